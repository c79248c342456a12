package com.zalbera.meiyuguan.fragment;

/**
 * VR虚拟画廊：网页，地址同样在参数webviewUrl中
 */
public class VRGalleryFragment extends WebViewFragment {

}
