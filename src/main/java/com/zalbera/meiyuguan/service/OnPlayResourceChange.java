/*
 * Callback giving the resource that playback switched to.
 */
package com.zalbera.meiyuguan.service;

import com.zalbera.meiyuguan.bean.ResourceVO;

public interface OnPlayResourceChange {
    
    public void onChange(ResourceVO resourceVO);
    
}
