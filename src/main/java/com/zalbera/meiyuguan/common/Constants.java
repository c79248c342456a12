/*
 * Gathers the app's shared settings and lookup values in one static holder: server flags, device
 * fields, storage paths, request codes, parameter keys, endpoint URLs and the integer codes that
 * tag each request and its parsing. Some fields are mutable statics meant to be set at startup,
 * while the path and URL strings are computed once when the class is first loaded. Derived strings
 * copy the values they were built from at that moment, so reassigning a source field later leaves
 * them unchanged.
 */
package com.zalbera.meiyuguan.common;

import android.graphics.Typeface;
import android.os.Environment;

/**
 * 项目通用常量
 */
public class Constants {

    /**
     * 判断是本地还是外网地址
     */
    public static final boolean ISLOCAL = true;

    /**
     * debug?
     */
    public static boolean DEBUG = true;

    /**
     * 是否为平板设备
     */
    public static boolean IS_PAD = false;
    
    //帖子最大字数
    public static final int MAX_POST_CONTENT = 4000;
    //帖子标题最大字数
    public static final int MAX_POST_TITLE = 50;
    
    
	/**
	 * Device identity fields start as null, since they have no initializer, and hold whatever the
	 * app later assigns.
	 */
	public static String DEVICE_ID;
	public static String DEVICE_TYPE;

	//http连接失败
	public static final int HTTP_FAILURE = 0;
	
    //选中图片的键
    public static final String KEY_PICK_IMGS = "pick_imgs";

	/**
	 * Typefaces also default to null, so any reader must handle the case where nothing has set
	 * them yet.
	 */
	public static Typeface TF_SIMFANG;
	public static Typeface TF_SIMHEI;
	
	public static String BAIDU_LOCATION = "";
	
	/** service host **/

	public static String SERVICE_URL = "http://app.example/";
	/**
	 * Unlike SERVICE_URL, this one is final, so it keeps its initial text even if SERVICE_URL is
	 * reassigned.
	 */
	public static final String SERVICE_WEB_URL = "http://app.example/";

	
	public static final String DOC_AGREEMENT = "file:///android_asset/agreement.htm";

	/** file path **/
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Stays null until filled in, so code reading it must check first.
	 */
	public static String[] SDCARDS = null;
	/**
	 * Built from SDCARD_PATH while the class initializes, so the external storage root is read
	 * once, when the class loads.
	 */
	public static String CACHE_PATH = SDCARD_PATH + "/TWmeiyuguan/cache/";
	/**
	 * The relative folder names below are joined in declaration order, so baseDir must stay above
	 * them; if it were declared later they would read null and become "null/temp".
	 */
	public static String baseDir = "TWmeiyuguan";
	/**
	 * Relative, with no leading slash or storage prefix, so callers supply the root; for example,
	 * tempDir becomes "TWmeiyuguan/temp".
	 */
	public static String tempDir = baseDir+"/temp";
	public static String imageDir = baseDir+"/images";
	public static String configDir = baseDir+"/config";
	public static String downloadDir = baseDir+"/download";
	public static String logDir = baseDir+"/log";
	/**
	 * The absolute image folder ends with a slash so a file name can be appended directly.
	 */
	public static String IMAGE_SDCARD_PATH = SDCARD_PATH + "/TWmeiyuguan/images/";
	
	//资源下载路径
	public static String RESOURCE_DOWNLOAD_PATH = SDCARD_PATH + "/TWmeiyuguan/resource/download/";
	//资源下载解密路径
	public static String RESOURCE_DECRYPT_PATH = SDCARD_PATH + "/TWmeiyuguan/resource/download/decrypt/";
					
	/**
	 * Absolute path of a single log file, unlike logDir, which is a relative folder.
	 */
	public static String FILE_ERR_LOG = SDCARD_PATH + "/TWmeiyuguan/log.txt";
	/**
	 * These two hold key names, not the cookie or credential values themselves.
	 */
	public static String COOKIE = "cookie";
	public static String HTTP_AUTH = "httpAuth";

	/**
	 * Each request code is distinct, so when several pickers or cameras return to the same screen
	 * the result can be matched to the request that started it.
	 */
	public static final int REQUESTCODE_PICK_IMAGE = 8013;//选择图库中的照片
	public static final int REQUEST_CODE_CAPTURE = 8014;//拍照
	public static final int REQUEST_CODE_GALLERY = 8000;//相册
	public static final int REQUEST_CODE_CROP = 8001;//裁剪
	
	
	//参数传递使用的键值
	public static final String TAG_SERIALIZE_ARG = "serializeArg";
	/**
	 * Sender and receiver must use the same constant for each extra; note that TAG_ACCOUNT_TYPE
	 * maps to the plain key "type".
	 */
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_CATALOG_ID = "catalogId";
	public static final String TAG_CATALOG = "catalog";
	public static final String TAG_AUTHOR_ID = "authorId";
	public static final String TAG_AUTHOR = "author";
	public static final String TAG_EPOCH = "epoch";
	public static final String TAG_WEBVIEW_URL = "webviewUrl";
	public static final String TAG_PROMOTION = "promotion";
	public static final String TAG_ABROAD = "isAbroad";
	public static final String TAG_ACCOUNT_TYPE = "type";
	public static final String TAG_RESOURCE = "resource";
	public static final String TAG_RESOURCEFILESORT = "resourceFileSort";
	public static final String TAG_RESOURCEFILE = "resourcefile";
	
	//账号、密码键值
	public static final String TAG_ACCOUNT="userName";
	/**
	 * Paired with TAG_ACCOUNT as the keys under which the login name and password are passed or
	 * stored.
	 */
	public static final String TAG_PASSWORD="userPwd";
	//美术知识库id
	public static final int CONST_STADIUM_LIBARY_ID = -10299;
	/**
	 * The display name for the knowledge-library entry, used together with the id above.
	 */
	public static final String CONST_STADIUM_LIBARY_NAME = "美术知识库";

	
	/**
	 * A non-final device model string, compared or replaced at runtime as needed.
	 */
	public static String DEVICE_CUSTOM_TYPE = "HUAWEI T1-821w";
	
	/**
	 * A final string compiled into the class; its text is kept as written.
	 */
	public static final String XMLKEY = "dev@app.example";
	/**
	 * Screen titles are non-final, so they can be replaced at runtime; TITLE_LIB repeats
	 * CONST_STADIUM_LIBARY_NAME but is a separate field.
	 */
	public static String TITLE_STADIUM = "场馆";
	public static String TITLE_ARTIST = "艺术家";
	public static String TITLE_ABOUT_US = "关于我们";
	public static String TITLE_SETTING = "设置";
	public static String TITLE_LIB = "美术知识库";
	public static String TITLE_PROMOTION = "展览";

	/**
	 * url interface
	 */

	public static final String PREFIX_HTTP = "http://";
	/**
	 * A loopback address with an explicit port, which reaches a server on the device itself.
	 */
	public static final String ADDRESS_LOCAL_SERVER = "http://127.0.0.1:8061";

	/** 首页获取推荐列表服务 **/
	public static final String INTERFACE_HOME_COMPETITIVE = SERVICE_URL
			+ "/clientservice/getCompetitiveResourceList.do";
	/** 首页获取艺术家服务 **/
	public static final String INTERFACE_ARTIST = SERVICE_URL + "/clientservice/getAuthorList.do";

	// /** 首页获取推荐列表服务 (随机) **/
	public static final String INTERFACE_RANDOM = SERVICE_URL+ "/clientservice/getRandomResourceList.do";
	// /** 首页获取推荐列表服务 (最新) **/
	public static final String INTERFACE_NEWEST = SERVICE_URL+ "/clientservice/getNewestResourceList.do";

	/** 版本号更新 **/
	public static final String INTERFACE_VERSION = SERVICE_URL + "/service/version/latestVersion.do";
	
	/** 热门作品列表 **/
	public static final String INTERFACE_HOME_HOT = SERVICE_URL + "/clientservice/getHotResourceList.do";
	/** (裂变效果(美术分类),美术知识库) 分类目录列表服务接口 **/
	public static final String INTERFACE_CATALOG_LIST = SERVICE_URL + "/clientservice/getCatalogList.do";

	/** (裂变效果) **/
	public static final String INTERFACE_CATALOG = SERVICE_URL + "/clientservice/getCatalog.do";
	/** (时间轴的服务接口) **/
	public static final String INTERFACE_TIME_LINE = SERVICE_URL + "/clientservice/getTimesLineResourceList.do";
	/** (获取单个资源项的服务接口) **/
	public static final String INTERFACE_RESOURCE = SERVICE_URL + "/clientservice/getResource.do";


	/** (搜素艺术家相关的作品列表服务接口) **/
	public static final String INTERFACE_AUTHOR_RELATE_RESOURCE_LIST = SERVICE_URL
			+ "/clientservice/getResourceList.do";
	/** (搜索资源项相关的作品服务接口) **/
	public static final String INTERFACE_RESOURCE_RELATE_RESOURCE_LIST = SERVICE_URL
			+ "/clientservice/getRelateResourceList.do";
	/** 获取知识库 列表 **/
	public static final String INTERFACE_KNOWLEDGE_LIST = SERVICE_URL + "/clientservice/getKnowledgeList.do";
	/** 热门搜索词排行 **/
	public static final String INTERFACE_HOT_SEARCH_LIST = SERVICE_URL + "/clientservice/getHotSearchResourceList.do";
	/** 搜索列表 **/
	public static final String INTERFACE_SEARCH_LIST = SERVICE_URL + "/clientservice/getSearchList.do";

	/** 收藏资源 **/
	public static final String INTERFACE_ADD_FAV = SERVICE_URL + "/clientservice/doUserFav.do";

	/** 取消收藏资源 **/
	public static final String INTERFACE_CANCEL_FAV = SERVICE_URL + "/clientservice/cancelUserFav.do";
	/** 获取收藏资源列表 **/
	public static final String INTERFACE_FAV_LIST = SERVICE_URL + "/clientservice/getFavList.do";
	/** 点赞 **/
	public static final String INTERFACE_ADD_LIKE = SERVICE_URL + "/clientservice/doUserLike.do";

	/** 展览列表 **/
	public static final String INTERFACE_PROMOTION_LIST = SERVICE_URL + "/clientservice/getPromotionList.do";
	
	/**
	 * A request code kept apart from the other home-page parse codes.
	 */
	public static final int PARSE_HOME_ARTIST = 1111;

	/**服务接口返回结果解析**/
	public static final int PARSE_HOME_COMPETITIVE = 10;
	/**
	 * These integer codes tag a request so its response can be routed to the matching parse step;
	 * the dispatching code compares them by value.
	 */
	public static final int PARSE_HOME_HOT = 12;
	public static final int PARSE_ARTIST_RELATE = 12;
	public static final int PARSE_CATALOG_LIST = 14;
	public static final int PARSE_CATALOG = 13;
	public static final int PARSE_RESOURCE_LIST = 102;
	public static final int PARSE_RESOURCE_LIST_2 = 104;
	public static final int PARSE_RECOMMEND = 103;
	/**
	 * Single-resource and resource-list codes sit in the low 100s, away from the home and catalog
	 * codes in the 10s.
	 */
	public static final int PARSE_RESOURCE = 101;
	/**展览解析**/
	public static final int PARSE_PROMOTION = 15;
	/**资源列表标题解析**/
	public static final int PARSE_RESOURCE_LIST_TITLE1 = 111;
	/**
	 * The title codes run consecutively, so title n has the code 110 + n; for example, TITLE5 is
	 * 115 and TITLE13 is 123.
	 */
	public static final int PARSE_RESOURCE_LIST_TITLE2 = 112;
	public static final int PARSE_RESOURCE_LIST_TITLE3 = 113;
	public static final int PARSE_RESOURCE_LIST_TITLE4 = 114;
	public static final int PARSE_RESOURCE_LIST_TITLE5 = 115;
	public static final int PARSE_RESOURCE_LIST_TITLE6 = 116;
	public static final int PARSE_RESOURCE_LIST_TITLE7 = 117;
	public static final int PARSE_RESOURCE_LIST_TITLE8 = 118;
	public static final int PARSE_RESOURCE_LIST_TITLE9 = 119;
	public static final int PARSE_RESOURCE_LIST_TITLE10 = 120;
	public static final int PARSE_RESOURCE_LIST_TITLE11 = 121;
	public static final int PARSE_RESOURCE_LIST_TITLE12 = 122;
	public static final int PARSE_RESOURCE_LIST_TITLE13 = 123;

	//搜索之热词解析
	public static final int PARSE_SEARCH_HOTKEY = 30;
	//搜索列表解析
	public static final int PARSE_SEARCH_RESULT = 31;
	//判断帐号是否使用中
	public static final int CHECK_ACCOUNT_USED = 32;
	//发送短信
	public static final int SEND_SMS = 33;
	//注册
	public static final int REGIST = 34;
	//登入
	public static final int LOGIN = 35;
	//修改用户信息
	public static final int MODIFY_USER_INFO = 36; 
	//上传头像
	public static final int UPLOAD_HEAD = 37;
	//首页轮播条
	public static final int GET_BANNERLIST = 38;
	//添加收藏
	public static final int USER_DO_FAV = 40;
	//取消收藏
	public static final int USER_CANCEL_FAV = 41;
	//点赞
	public static final int USER_LIKE = 42;
	//获取收藏列表
	public static final int USER_FAV_LIST = 43;
	//找回密码
	public static final int FIND_PWD = 44;
	//提交下载记录
	public static final int USER_DOWNLOAD = 45;
	//获取我的画廊信息
	public static final int USER_GET_MY_GALLERY_INFO = 46;
	//提交修改画廊信息
	public static final int USER_DO_MODIFY_GALLERY = 47;
	//获取我的画廊图片列表
	public static final int USER_GET_MY_GALLERY_IMG_LIST = 48;
	//提交画廊图片
	public static final int USER_UPLOAD_GALLERY_IMG = 49;
	//删除画廊图片
	public static final int USER_DELETE_GALLERY_IMG = 50;
	

	// 时间轴
	public static final int TIMELINE_INLAND_1 = 21;
	/**
	 * Domestic timeline codes occupy 21 to 25 and foreign ones 26 to 28, so a range check on the
	 * value separates the two groups.
	 */
	public static final int TIMELINE_INLAND_2 = 22;
	public static final int TIMELINE_INLAND_3 = 23;
	public static final int TIMELINE_INLAND_4 = 24;
	public static final int TIMELINE_INLAND_5 = 25;
	public static final int TIMELINE_FOREIGN_1 = 26;
	public static final int TIMELINE_FOREIGN_2 = 27;
	public static final int TIMELINE_FOREIGN_3 = 28;
	
	/**
	 * Like the interface URLs above, this is concatenated from SERVICE_URL once, at class
	 * initialization.
	 */
	public static final String INTERFACE_GET_BANNERLIST = SERVICE_URL +"/clientservice/getBannerList.do";
	/**
	 * Fetches resources filtered by catalog, built on the same SERVICE_URL prefix.
	 */
	public static final String INTERFACE_GET_RESOURCE_BY_CATALOG = SERVICE_URL +"/clientservice/getResourceListByCatalog.do";
	/**
	 * Reports a download to the server; pairs with the USER_DOWNLOAD request code.
	 */
	public static final String INTERFACE_DOWNLOAD_NOTIFY = SERVICE_URL +"/clientservice/downloadNotify.do";
	
	
	/**
	 * The account endpoints below each pair with a request code above; for example, this one goes
	 * with CHECK_ACCOUNT_USED (32).
	 */
	public static final String INTERFACE_CHECK_ACCOUNT_USED = SERVICE_URL + "/clientservice/userExists.do";
	/**
	 * Sends a registration SMS, while the next endpoint sends the one for password recovery.
	 */
	public static final String INTERFACE_SEND_SMS = SERVICE_URL + "/clientservice/sendSMS.do";
	public static final String INTERFACE_SEND_FINDPWD_SMS = SERVICE_URL + "/clientservice/sendFindPwdSMS.do";
	/**
	 * Completes password recovery under the FIND_PWD (44) request code.
	 */
	public static final String INTERFACE_FINDPWD = SERVICE_URL + "/clientservice/findUserPwd.do";
	/**
	 * Login and registration pair with LOGIN (35) and REGIST (34).
	 */
	public static final String INTERFACE_LOGIN = SERVICE_URL + "/clientservice/login.do";
	public static final String INTERFACE_REGIST = SERVICE_URL + "/clientservice/register.do";
	/**
	 * Profile updates pair with UPLOAD_HEAD (37) and MODIFY_USER_INFO (36).
	 */
	public static final String INTERFACE_UPLOAD_HEAD = SERVICE_URL + "/clientservice/uploadHead.do";
	public static final String INTERFACE_MODIFY_USER_INFO = SERVICE_URL + "/clientservice/modifyUserInfo.do";
	/**
	 * The gallery endpoints pair with request codes 46 to 50 in the same order: read info, modify,
	 * list images, upload and delete.
	 */
	public static final String INTERFACE_GET_MY_GALLERY_INFO = SERVICE_URL + "/clientservice/getGallery.do";
	public static final String INTERFACE_DO_MODIFY_GALLERY = SERVICE_URL + "/clientservice/doModifyGallery.do";
	public static final String INTERFACE_GET_MY_GALLERY_IMG_LIST = SERVICE_URL + "/clientservice/getMyGalleryImgList.do";
	public static final String INTERFACE_UPLOAD_GALLERY_IMG = SERVICE_URL + "/clientservice/uploadUserImg.do";
	/**
	 * Closes the gallery group; like every URL here, it keeps the SERVICE_URL value from class
	 * load even if that field is later reassigned.
	 */
	public static final String INTERFACE_DELETE_GALLERY_IMG= SERVICE_URL + "/clientservice/delUserImg.do";
}
