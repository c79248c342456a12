/*
 * Sends HTTP requests through one shared xUtils HttpUtils client and attaches the headers from
 * Util.getHeadInfo. Each response goes to the JsonParseService method chosen by an integer what
 * code, and that method posts the parsed result to the shared handler. When the network check
 * fails or a request fails, an HTTP_FAILURE message is posted instead. The JSESSIONID cookie is
 * captured after the session request and after login, registration or profile edits. It is kept in
 * NetworkTool.cookieStore and Constants.COOKIE; commonHttp and uploadHead reattach that store
 * before sending.
 */
package com.zalbera.meiyuguan.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.NetUtil;
import com.zalbera.meiyuguan.utiles.NetworkTool;
import com.zalbera.meiyuguan.utiles.Util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonRequestService {

	/**
	 * Created on first use by whichever of download, commonHttp, requestHeadHttp,
	 * commonHttpRequest or uploadHead runs first. uploadHead asks for 8000 ms, but if another call
	 * came first it gets the existing 5000 ms client.
	 */
	private static HttpUtils http = null;

	/**
	 * Only requestHeadHttp writes this field; the other methods take url as a parameter, which
	 * shadows it.
	 */
	private static String url;

	/**
	 * Copies every header from getHeadInfo onto the params and creates the params when null. If
	 * getHeadInfo throws NameNotFoundException, the stack trace is printed and the params are
	 * returned without those headers.
	 */
	public static RequestParams setHeader(Context context, RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		try {
			Map<String, String> headInfo = Util.getHeadInfo(context);
			Set<Map.Entry<String, String>> entrySet = headInfo.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				params.setHeader(entry.getKey(), entry.getValue());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 下载文件
	 */
	public static void download(Context context, String url, String path) {
		// When offline, a failure with no detail is posted. On success nothing is posted, so the
		// caller hears only about failures.
		boolean checkNet = NetUtil.checkNet(context);
		if (checkNet) {
			if (http == null) {
				http = new HttpUtils(5000);
			}
			http.download(url, path, new RequestCallBack<File>() {

				@Override
				public void onFailure(HttpException exception, String arg1) {
					JsonParseService.httpFailure(exception.getMessage());
				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

				}
			});
		} else {
			JsonParseService.httpFailure(null);
		}
	}

	/**
	 * Uses its own client rather than the shared one and ignores both outcomes; a
	 * NameNotFoundException from getHeadInfo propagates to the caller.
	 */
	@SuppressWarnings("static-access")
	public static void interfaceTest(Context context, String url) throws Exception {
		HttpUtils https = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		Map<String, String> headInfo = Util.getHeadInfo(context);
		Set<Map.Entry<String, String>> entrySet = headInfo.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			params.setHeader(entry.getKey(), entry.getValue());
		}
		https.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

			}
		});

	}

	public static void commonHttp(Context context, String url, RequestParams params, final int what) {
		boolean checkNet = NetUtil.checkNet(context);
		if (checkNet) {
			if (http == null) {
				http = new HttpUtils(5000);
			}
			// Attaching the saved cookie store sends the session cookie captured earlier by
			// requestHeadHttp or a login response.
			http.configCookieStore(NetworkTool.cookieStore);
			http.send(HttpRequest.HttpMethod.GET, url, setHeader(context, params), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Every success goes through parseSuccess, so the handler gets the "result"
					// value under what whatever the code is.
					JsonParseService.parseSuccess(arg0.result, what);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					JsonParseService.httpFailure(arg0.getMessage());
				}
			});

		} else {
			JsonParseService.httpFailure(null);
		}
	}

	/**
	 * Requests Constants.SERVICE_URL only to get a session: the response body is ignored and the
	 * client's cookie store is saved. Unlike the other methods, nothing is posted on failure or
	 * when offline.
	 */
	public static void requestHeadHttp(Context context, RequestParams params) {
		boolean checkNet = NetUtil.checkNet(context);
		if (checkNet) {
			if (http == null) {
				http = new HttpUtils(5000);
			}
			url = Constants.SERVICE_URL;
			http.send(HttpRequest.HttpMethod.GET, url, setHeader(context, params), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
					// Saving the store lets commonHttp and uploadHead reuse it through
					// configCookieStore; the loop keeps the first JSESSIONID value in
					// Constants.COOKIE.
					NetworkTool.cookieStore = dh.getCookieStore();
					CookieStore cs = dh.getCookieStore();
					List<Cookie> cookies = cs.getCookies();

					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							Constants.COOKIE = cookies.get(i).getValue();
							break;
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
			});
		}
	}

	/*************************************** 首页模块 ************************************************/
	/**
	 * 爆款列表
	 */
	public static void getHomeCompetitive(Context context, RequestParams params) throws Exception {
		// The last argument is the what code. It picks the parser in commonHttpRequest and is what the
		// handler receives.
		commonHttpRequest(context, params, Constants.INTERFACE_HOME_COMPETITIVE, Constants.PARSE_HOME_COMPETITIVE);
	}

	/**
	 * 大家列表
	 */
	public static void getHomeArtist(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_ARTIST, Constants.PARSE_HOME_ARTIST);
	}

	/**
	 * 最热资源
	 */
	public static void getHomeHotResources(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_HOME_HOT, Constants.PARSE_HOME_HOT);
	}

	/**
	 * 大家相关的资源
	 */
	public static void getAuthorRelateResources(Context context, RequestParams params) throws Exception {
		// Author-related and resource-related lists both use PARSE_RESOURCE_LIST, so the handler
		// cannot tell them apart by what alone.
		commonHttpRequest(context, params, Constants.INTERFACE_AUTHOR_RELATE_RESOURCE_LIST, Constants.PARSE_RESOURCE_LIST);
	}

	/**
	 * 资源相关的资源
	 */
	public static void getResourceRelateResources(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_RESOURCE_RELATE_RESOURCE_LIST, Constants.PARSE_RESOURCE_LIST);
	}

	/**
	 * 资源详情
	 */
	public static void getResourceDetail(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_RESOURCE, Constants.PARSE_RESOURCE);
	}

	/*************************************** 列表模块 ************************************************/

	/**
	 * 某频道下的全部
	 */
	public static void getCatalogList(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_CATALOG_LIST, Constants.PARSE_CATALOG_LIST);
	}

	/**
	 * 频道信息
	 */
	public static void getCatalog(Context context, RequestParams params) throws Exception {
		commonHttpRequest(context, params, Constants.INTERFACE_CATALOG, Constants.PARSE_CATALOG);
	}

	/**
	 * Shorthand for a GET through the general method below.
	 */
	public static void commonHttpRequest(Context context, RequestParams params, String url, int type) {
		commonHttpRequest(context, HttpRequest.HttpMethod.GET, params, url, type);
	}

	/**
	 * The what code does two jobs: it selects the parser in the success switch and it becomes
	 * msg.what for the handler. Codes missing from the switch are logged, but nothing is posted
	 * for them on success.
	 */
	public static void commonHttpRequest(Context context, HttpRequest.HttpMethod method, RequestParams params,
			String url, final int what) {
		boolean checkNet = NetUtil.checkNet(context);
		if (checkNet) {
			// Logs only whether a session cookie is set and masks its value.
			LogUtils.v(">>>>> Constans : " + (Constants.COOKIE != null ? "***" : null));
			LogUtils.d("请求地址：" + url);
			if (http == null) {
				http = new HttpUtils(5000);
			}
			http.send(method, url, setHeader(context, params), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.d(what + " success :" + arg0.result);
					// The literal codes 1, 2, 1010, 1011, 1810 and 1811 sit beside the named
					// constants. Duplicate case labels do not compile, so all these values are
					// distinct, and a new constant that collides with one of them breaks the
					// build.
					switch (what) {
					// 解析常识列表
					case 1:
					// Codes 1 and 2 both read a knowledgeList, with no total count.
					case 2:
						JsonParseService.parseKnowledge(arg0.result, what);
						break;
					// 解析资源列表
					case Constants.PARSE_HOME_COMPETITIVE:
					case Constants.PARSE_HOME_HOT:
					case Constants.PARSE_RESOURCE_LIST:
					case Constants.PARSE_RESOURCE_LIST_TITLE1:
					case Constants.PARSE_RESOURCE_LIST_TITLE2:
					case Constants.PARSE_RESOURCE_LIST_TITLE3:
					case Constants.PARSE_RESOURCE_LIST_TITLE4:
					case Constants.PARSE_RESOURCE_LIST_TITLE5:
					case Constants.PARSE_RESOURCE_LIST_TITLE6:
					case Constants.PARSE_RESOURCE_LIST_TITLE7:
					case Constants.PARSE_RESOURCE_LIST_TITLE8:
					case Constants.PARSE_RESOURCE_LIST_TITLE9:
					case Constants.PARSE_RESOURCE_LIST_TITLE10:
					case Constants.PARSE_RESOURCE_LIST_TITLE11:
					case Constants.PARSE_RESOURCE_LIST_TITLE12:
					case Constants.PARSE_RESOURCE_LIST_TITLE13:
					case 1810:
					case 1811:
						// Each code above reads resourceList and puts totalCount in arg1.
						JsonParseService.parseResourceList(arg0.result, what);
						break;
					case Constants.PARSE_CATALOG:
						JsonParseService.parseCatalog(arg0.result, what);
						break;
					// 解析频道列表
					case Constants.PARSE_CATALOG_LIST:
						JsonParseService.parseCatalogList(arg0.result, what);
						break;
					case Constants.CHECK_ACCOUNT_USED:
					case Constants.SEND_SMS:
					case Constants.USER_DO_FAV:
					case Constants.USER_CANCEL_FAV:
					case Constants.USER_LIKE:
					case Constants.FIND_PWD:
					case Constants.USER_DOWNLOAD:
						// These replies are posted as the whole JSONObject, so each receiver reads
						// its own fields.
						JsonParseService.parseCommonJSON(arg0.result, what);
						break;
					// 保存会话 cookie 后解析用户信息
					case Constants.REGIST:
					case Constants.LOGIN:
					case Constants.MODIFY_USER_INFO:
						// The session cookie is stored before parseUser posts, so Constants.COOKIE
						// is already set when the handler gets the user message.
						DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
						NetworkTool.cookieStore = dh.getCookieStore();
						CookieStore cs = dh.getCookieStore();
						List<Cookie> cookies = cs.getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if ("JSESSIONID".equals(cookies.get(i).getName())) {
								Constants.COOKIE = cookies.get(i).getValue();
								break;
							}
						}
						JsonParseService.parseUser(arg0.result, what);
						break;
					case Constants.GET_BANNERLIST:
						JsonParseService.parseBannerList(arg0.result, what);
						break;
					case Constants.USER_FAV_LIST:
						JsonParseService.parseFavList(arg0.result, what);
						break;
					case Constants.USER_GET_MY_GALLERY_INFO:
						JsonParseService.parseUserGallery(arg0.result, what);
						break;
					case Constants.USER_DO_MODIFY_GALLERY:
						JsonParseService.parseResultCode(arg0.result, what);
						break;
					case Constants.USER_GET_MY_GALLERY_IMG_LIST:
						JsonParseService.parseGalleryImgList(arg0.result, what);
						break;
					case Constants.USER_UPLOAD_GALLERY_IMG:
						JsonParseService.parseResultCode(arg0.result, what);
						break;
					case Constants.USER_DELETE_GALLERY_IMG:
						JsonParseService.parseResultCode(arg0.result, what);
						break;
					// 解析资源详情
					case Constants.PARSE_RESOURCE:
						JsonParseService.parseResource(arg0.result, what);
						break;
					case Constants.PARSE_RESOURCE_LIST_2:
						// Uses the same parser as the resource list codes above, with totalCount
						// in arg1.
						JsonParseService.parseResourceList(arg0.result, what);
						break;
					case 1010:
					case 1011:
						// Codes 1010 and 1011 read a promotionList.
						JsonParseService.parsePromotion(arg0.result, what);
						break;
					// 解析大家列表
					case Constants.PARSE_HOME_ARTIST:
						JsonParseService.parseArtist(arg0.result, what);
						break;
					// Unknown codes post nothing on success.
					default:
						break;
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.d(what + " failure :" + arg1);
					LogUtils.v(arg0.getMessage());
					LogUtils.d(arg1);
					// Only HTTP_FAILURE reaches the handler; what is logged but not sent, so the
					// handler cannot tell which request failed.
					JsonParseService.httpFailure(arg0.getMessage());
				}
			});

		} else {
			// When offline, the failure is posted before logging.
			JsonParseService.httpFailure(null);
			LogUtils.d(what + " failure !");
		}
	}

	/**
	 * POSTs the params to url with the saved cookie store attached; upload progress is only
	 * logged.
	 */
	public static void uploadHead(Context context, String url, RequestParams params, final int what) {
		boolean checkNet = NetUtil.checkNet(context);
		if (checkNet) {
			if (http == null) {
				http = new HttpUtils(8000);
			}
			http.configCookieStore(NetworkTool.cookieStore);
			LogUtils.v(">>>>>>>>>>  uploadHead");
			http.send(HttpRequest.HttpMethod.POST, url, setHeader(context, params), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					LogUtils.v(">>>>>>>>>>  start request");
					System.out.println("Start Request!!");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtils.v(">>>>>>>>>>  正在加载：共" + total + "个字节，当前：" + current);
					System.out.println("正在加载：共" + total + "个字节，当前：" + current);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.v(arg0.getMessage());
					LogUtils.d(arg1);
					JsonParseService.httpFailure(arg0.getMessage());
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Every success first posts the "result" value under what. For UPLOAD_HEAD a
					// second message carrying the parsed user follows, so the handler gets two
					// messages with the same code.
					JsonParseService.parseSuccess(arg0.result, what);
					switch (what) {
					case Constants.UPLOAD_HEAD:
						LogUtils.v(">>>>>>>>>> success arg0 : " + arg0.result);
						LogUtils.v(">>>>>>>>>> success what : " + what);
						JsonParseService.parseUser(arg0.result, what);
						break;
					default:
						break;
					}

				}
			});
		} else {
			JsonParseService.httpFailure(null);
		}
	}

}
