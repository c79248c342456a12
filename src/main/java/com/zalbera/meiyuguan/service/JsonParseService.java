/*
 * Turns JSON response strings into bean objects and posts each one as a Message to a single static
 * Handler, with the caller's type code as what. setHandler must run before any parse or failure
 * method. Each call goes to whichever handler was set last. Totals and result codes travel in arg1
 * and arg2, and login status travels in a Bundle. Each method parses the body again for every
 * field it reads.
 */
package com.zalbera.meiyuguan.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.bean.Banner;
import com.zalbera.meiyuguan.bean.CatalogVO;
import com.zalbera.meiyuguan.bean.FavResVO;
import com.zalbera.meiyuguan.bean.KnowledgeVO;
import com.zalbera.meiyuguan.bean.MyGalleryImgListVO;
import com.zalbera.meiyuguan.bean.MyGalleryInfoVO;
import com.zalbera.meiyuguan.bean.PromotionVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;

import java.util.List;

public class JsonParseService {

	/**
	 * Created on the first getInstance call; the instance holds no state of its own, since the
	 * handler is static.
	 */
	private static JsonParseService instance;

	/**
	 * Shared target of every message; setHandler on the instance writes this static field, so all
	 * callers share the value.
	 */
	private static Handler handler;

	private JsonParseService() {

	}

	public static JsonParseService getInstance() {
		if (instance == null) {
			instance = new JsonParseService();
		}
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		JsonParseService.handler = handler;
	}

	/**
	 * The handler receives only what = HTTP_FAILURE; the errorMsg argument is not attached to the
	 * message.
	 */
	public static void httpFailure(String errorMsg) {
		Message msg = Message.obtain(handler);
		msg.what = Constants.HTTP_FAILURE;
		handler.sendMessage(msg);
	}

	/**
	 * Sends the raw value under the top-level "result" key, whatever its JSON type, so the
	 * receiver must cast it itself.
	 */
	public static void parseSuccess(String obj, int type) {
		JSONObject parseObject = JSON.parseObject(obj);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = parseObject.get("result");
		handler.sendMessage(msg);
	}

	/**
	 * Sends the whole parsed JSONObject and leaves field lookup to the receiver.
	 */
	public static void parseCommonJSON(String obj, int type) {
		JSONObject parseObject = JSON.parseObject(obj);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = parseObject;
		handler.sendMessage(msg);
	}

	/**
	 * 解析登录信息
	 */
	public static void parseUser(String obj, int type) {
		UserVO user = JSON.parseObject(JSON.parseObject(obj).getString("users"), UserVO.class);
		Message msg = Message.obtain(handler);
		Bundle bundle = new Bundle();
		// getIntValue gives 0 when resultCode is absent, so a missing code reaches the handler as
		// 0.
		bundle.putInt("resultCode", JSON.parseObject(obj).getIntValue("resultCode"));
		bundle.putString("resultMsg", JSON.parseObject(obj).getString("resultMsg"));
		msg.what = type;
		msg.obj = user;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 解析频道
	 * 
	 * @param obj
	 * @param type
	 */
	public static void parseCatalogList(String obj, int type) {
		List<CatalogVO> catalogList = JSON.parseArray(JSON.parseObject(obj).getString("catalogList"), CatalogVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = catalogList;
		handler.sendMessage(msg);
	}

	/**
	 * 解析频道
	 * 
	 * @param obj
	 * @param type
	 */
	public static void parseCatalog(String obj, int type) {
		CatalogVO catalog = JSON.parseObject(JSON.parseObject(obj).getString("catalog"), CatalogVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = catalog;
		// arg1 carries totalCount for paging; it is 0 when the key is absent.
		msg.arg1 = JSON.parseObject(obj).getIntValue("totalCount");
		handler.sendMessage(msg);
	}

	/**
	 * 解析资源列表
	 */
	public static void parseResourceList(String obj, int type) {
		List<ResourceVO> resourceList = JSON.parseArray(JSON.parseObject(obj).getString("resourceList"),
				ResourceVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = resourceList;
		// arg1 carries totalCount as in parseCatalog, for paging the resource list.
		msg.arg1 = JSON.parseObject(obj).getIntValue("totalCount");
		handler.sendMessage(msg);
	}

	/**
	 * 解析大家列表
	 */
	public static void parseArtist(String obj, int type) {

		List<AuthorVO> artist = JSON.parseArray(JSON.parseObject(obj).getString("authorList"), AuthorVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = artist;
		// Same totalCount convention in arg1 as the other paged lists.
		msg.arg1 = JSON.parseObject(obj).getIntValue("totalCount");
		handler.sendMessage(msg);
	}

	/**
	 * 解析常识列表
	 */
	public static void parseKnowledge(String obj, int type) {
		List<KnowledgeVO> knowledgeList = JSON.parseArray(JSON.parseObject(obj).getString("knowledgeList"),
				KnowledgeVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		// No count is sent here; Message.obtain resets fields, so arg1 stays 0.
		msg.obj = knowledgeList;
		handler.sendMessage(msg);
	}

	/**
	 * 解析宣传推广列表
	 * 
	 * @param obj
	 * @param type
	 */
	public static void parsePromotion(String obj, int type) {
		List<PromotionVO> promotionList = JSON.parseArray(JSON.parseObject(obj).getString("promotionList"),
				PromotionVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		// Like parseKnowledge, only the list is sent and arg1 and arg2 stay 0.
		msg.obj = promotionList;
		handler.sendMessage(msg);
	}

	/**
	 * 解析资源详情
	 */
	public static void parseResource(String obj, int type) {
		ResourceVO resource = JSON.parseObject(JSON.parseObject(obj).getString("resource"), ResourceVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = resource;
		handler.sendMessage(msg);
	}

	/**
	 * 解析banner资源列表
	 */
	public static void parseBannerList(String obj, int type) {
		List<Banner> resourceList = JSON.parseArray(JSON.parseObject(obj).getString("bannerList"), Banner.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = resourceList;
		handler.sendMessage(msg);
	}

	/**
	 * 解析用户收藏列表
	 */
	public static void parseFavList(String obj, int type) {
		List<FavResVO> favResList = JSON.parseArray(JSON.parseObject(obj).getString("userFavList"), FavResVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = favResList;
		// arg2 holds resultCode and arg1 holds totalCount, so the receiver reads status and paging
		// from one message.
		msg.arg2 = JSON.parseObject(obj).getIntValue("resultCode");
		msg.arg1 = JSON.parseObject(obj).getIntValue("totalCount");
		handler.sendMessage(msg);
	}

	/**
	 * 解析用户画廊信息
	 */
	public static void parseUserGallery(String obj, int type) {
		MyGalleryInfoVO userGallery = JSON.parseObject(JSON.parseObject(obj).getString("userGallery"),
				MyGalleryInfoVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = userGallery;
		// Here arg1 is resultCode, not totalCount as in the list parsers.
		msg.arg1 = JSON.parseObject(obj).getIntValue("resultCode");
		handler.sendMessage(msg);
	}

	/**
	 * 解析画廊图片列表
	 */
	public static void parseGalleryImgList(String obj, int type) {
		List<MyGalleryImgListVO> galleryResList = JSON
				.parseArray(JSON.parseObject(obj).getString("userImgList"), MyGalleryImgListVO.class);
		Message msg = Message.obtain(handler);
		msg.what = type;
		msg.obj = galleryResList;
		// The status comes from the "result" key here rather than "resultCode", again in arg2.
		msg.arg2 = JSON.parseObject(obj).getIntValue("result");
		msg.arg1 = JSON.parseObject(obj).getIntValue("totalCount");
		handler.sendMessage(msg);
	}

	/**
	 * 解析返回码
	 * 
	 * @param obj
	 * @param type
	 */
	public static void parseResultCode(String obj, int type) {
		Message msg = Message.obtain(handler);
		msg.what = type;
		// arg1 holds resultCode and obj holds the resultMsg string; no bean is parsed.
		msg.arg1 = JSON.parseObject(obj).getIntValue("resultCode");
		msg.obj = JSON.parseObject(obj).getString("resultMsg");
		handler.sendMessage(msg);
	}

}
