package com.zalbera.meiyuguan.app;

import android.support.v4.content.FileProvider;

/**
 * 授权com.obretec.cultureplatform的FileProvider（UploadGalleryFragment申请相机权限后用它）。
 * 一个FileProvider只能登记一个授权，所以另设此类。
 */
public class CulturePlatformFileProvider extends FileProvider {

}
