/*
 * Callback giving the finished resource and its playback position.
 */
package com.zalbera.meiyuguan.service;

import com.zalbera.meiyuguan.bean.ResourceVO;

public interface OnPlayCompleteListener {
    
    public void onPlayComplete(ResourceVO resourceVO,int currentPosition);
    
}
