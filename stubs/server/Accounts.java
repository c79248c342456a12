package server;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (MuseumServer).
 * Users of the server, kept in memory: accounts by phone or by third-party uid, sessions (JSESSIONID cookie), SMS
 * codes ("sent" to the server's log), profile and avatar, favourites, likes, download notices and the user's gallery.
 */
class Accounts {

	/** 第三方登录签名的盐, 与客户端 LoginFragment.generateSign 相同 */
	static final String SIGN_SALT = "YOUR_SIGN_SALT";
	static final String REGISTER_TEMPLATE = "98773";

	static class User {
		int userId;
		String userName;
		String password;
		String nickName;
		String headUrl;
		String sex;
		/** resourceId -> 收藏 */
		final LinkedHashMap<Integer, Fav> favs = new LinkedHashMap<Integer, Fav>();
		final Set<Integer> likes = new HashSet<Integer>();
		String galleryName;
		String summary;
		long galleryTime;
		final List<Img> imgs = new ArrayList<Img>();

		JSONObject vo() {
			JSONObject o = new JSONObject(true);
			o.put("userId", userId);
			o.put("userName", userName);
			o.put("nickName", nickName);
			o.put("headUrl", headUrl);
			o.put("sex", sex);
			return o;
		}
	}

	static class Fav {
		int favId;
		int resourceId;
		long time;
	}

	static class Img {
		int imgId;
		String imgUrl;
		long time;
	}

	private final MuseumServer server;
	private final Content content;
	private final Media media;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, String> findPwdCodes = new HashMap<String, String>();
	private final Map<String, String> registerCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;
	private int nextId = 1;

	Accounts(MuseumServer server, Content content, Media media) {
		this.server = server;
		this.content = content;
		this.media = media;
	}

	synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	/** 请求所带 JSESSIONID 对应的用户, 没有有效会话时为 null */
	synchronized User user(MuseumServer.Req req) {
		for (String id : req.sessionIds) {
			User u = sessions.get(id);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/*************************************** 注册与登录 ************************************************/

	synchronized JSONObject userExists(MuseumServer.Req req) {
		String phone = req.param("userName");
		if (!isPhone(phone)) {
			return MuseumServer.fail(1002, "手机号格式不正确");
		}
		if (users.containsKey(phone)) {
			return MuseumServer.fail(1005, "该手机号已注册");
		}
		return MuseumServer.ok("该手机号可以注册");
	}

	/** 注册短信: 验证码由客户端生成, 放在第一个 msgs 里; 这里没有短信网关, 写到日志 */
	synchronized JSONObject sendSms(MuseumServer.Req req) {
		String phone = req.param("mobile");
		List<String> msgs = req.params("msgs");
		if (!isPhone(phone)) {
			return MuseumServer.fail(1002, "手机号格式不正确");
		}
		if (!REGISTER_TEMPLATE.equals(req.param("templateId"))) {
			return MuseumServer.fail(1002, "短信模板不存在");
		}
		if (msgs.isEmpty() || Content.empty(msgs.get(0))) {
			return MuseumServer.fail(1002, "短信内容为空");
		}
		StringBuilder text = new StringBuilder("模板 " + REGISTER_TEMPLATE + ":");
		for (String m : msgs) {
			text.append(' ').append(m);
		}
		registerCodes.put(phone, msgs.get(0));
		sms(phone, msgs.get(0), text.toString());
		return MuseumServer.ok("发送成功");
	}

	synchronized JSONObject register(MuseumServer.Req req) {
		String phone = req.param("userName");
		String pwd = req.param("userPwd");
		if (!isPhone(phone)) {
			return MuseumServer.fail(1002, "手机号格式不正确");
		}
		if (pwd == null || pwd.length() < 6) {
			return MuseumServer.fail(1002, "密码不能少于6位");
		}
		if (users.containsKey(phone)) {
			return MuseumServer.fail(1005, "该手机号已注册");
		}
		String code = registerCodes.get(phone);
		if (code == null || !code.equals(Content.str(req.param("code")).trim())) {
			return MuseumServer.fail(1003, "验证码错误");
		}
		registerCodes.remove(phone);
		User u = newUser(phone);
		u.password = pwd;
		u.nickName = "用户" + phone.substring(phone.length() - 4);
		String head = server.data().getString("defaultHeadUrl");
		u.headUrl = head == null ? "" : head.substring(head.lastIndexOf('/') + 1);
		openSession(req, u);
		JSONObject o = MuseumServer.ok("注册成功");
		o.put("users", u.vo());
		return o;
	}

	/** type=local: 手机号与密码; type=qq|wx|weibo: 第三方 uid, 首次登录时建号 */
	synchronized JSONObject login(MuseumServer.Req req) {
		String type = Content.str(req.param("type"));
		User u;
		if (type.equals("local")) {
			u = users.get(Content.str(req.param("userName")));
			if (u == null || u.password == null || !u.password.equals(req.param("userPwd"))) {
				return MuseumServer.fail(1001, "用户名或密码错误");
			}
		} else if (type.equals("qq") || type.equals("wx") || type.equals("weibo")) {
			String uid = req.param("uid");
			if (Content.empty(uid)) {
				return MuseumServer.fail(1002, "缺少第三方账号");
			}
			String headUrl = Content.str(req.param("headURL"));
			String sex = Content.str(req.param("sex"));
			String sign = md5(SIGN_SALT + headUrl + sex + uid);
			if (!sign.equalsIgnoreCase(Content.str(req.param("sign")))) {
				return MuseumServer.fail(1006, "签名错误");
			}
			String key = type + "_" + uid;
			u = users.get(key);
			if (u == null) {
				u = newUser(key);
				String nickName = req.param("nickName");
				u.nickName = Content.empty(nickName) ? "用户" + u.userId : nickName;
				u.headUrl = headUrl;
				u.sex = Content.empty(sex) ? null : sex;
			}
		} else {
			return MuseumServer.fail(1002, "不支持的登录方式");
		}
		openSession(req, u);
		JSONObject o = MuseumServer.ok("登录成功");
		o.put("users", u.vo());
		return o;
	}

	/** 找回密码: 验证码由服务器生成并保存 */
	synchronized JSONObject sendFindPwdSms(MuseumServer.Req req) {
		String phone = req.param("userName");
		if (!isPhone(phone)) {
			return MuseumServer.fail(1002, "手机号格式不正确");
		}
		if (!users.containsKey(phone)) {
			return MuseumServer.fail(1007, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		findPwdCodes.put(phone, code);
		sms(phone, code, "找回密码验证码 " + code);
		return MuseumServer.ok("验证码已发送");
	}

	synchronized JSONObject findUserPwd(MuseumServer.Req req) {
		String phone = Content.str(req.param("userName"));
		String pwd = req.param("pwd");
		User u = users.get(phone);
		if (u == null || u.password == null) {
			return MuseumServer.fail(1007, "该手机号未注册");
		}
		String code = findPwdCodes.get(phone);
		if (code == null || !code.equals(Content.str(req.param("code")).trim())) {
			return MuseumServer.fail(1003, "验证码错误");
		}
		if (pwd == null || pwd.length() < 6) {
			return MuseumServer.fail(1002, "密码不能少于6位");
		}
		u.password = pwd;
		findPwdCodes.remove(phone);
		return MuseumServer.ok("密码重置成功");
	}

	/*************************************** 个人资料 ************************************************/

	/** 一次改一项: nickName, oldPwd/newPwd 或 sex */
	synchronized JSONObject modifyUserInfo(MuseumServer.Req req) {
		User u = req.user;
		if (req.has("nickName")) {
			String nickName = Content.str(req.param("nickName")).trim();
			if (nickName.isEmpty()) {
				return MuseumServer.fail(1002, "昵称不能为空");
			}
			u.nickName = nickName;
		} else if (req.has("newPwd")) {
			if (u.password == null) {
				return MuseumServer.fail(1008, "第三方账号不能修改密码");
			}
			if (!u.password.equals(req.param("oldPwd"))) {
				return MuseumServer.fail(1008, "原密码错误");
			}
			String pwd = req.param("newPwd");
			if (pwd.length() < 6) {
				return MuseumServer.fail(1002, "密码不能少于6位");
			}
			u.password = pwd;
		} else if (req.has("sex")) {
			String sex = req.param("sex");
			if (!"1".equals(sex) && !"2".equals(sex)) {
				return MuseumServer.fail(1002, "请选择性别");
			}
			u.sex = sex;
		} else {
			return MuseumServer.fail(1002, "没有要修改的内容");
		}
		JSONObject o = MuseumServer.ok("修改成功");
		o.put("users", u.vo());
		return o;
	}

	/** 头像: headData=data:image/jpeg;base64,..., 存为 upload/head/<文件名> */
	synchronized JSONObject uploadHead(MuseumServer.Req req) {
		User u = req.user;
		String head = Content.str(req.param("headData"));
		int comma = head.indexOf("base64,");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(comma < 0 ? head : head.substring(comma + "base64,".length()));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			return MuseumServer.fail(1009, "头像数据无效");
		}
		String name = u.userId + "_" + (nextId++) + ".jpg";
		media.put("upload/head/" + name, bytes);
		u.headUrl = name;
		JSONObject o = MuseumServer.ok("上传成功");
		o.put("users", u.vo());
		return o;
	}

	/*************************************** 收藏、点赞、下载 ************************************************/

	synchronized JSONObject doUserFav(MuseumServer.Req req) {
		int id = req.intParam("resourceId", 0);
		if (content.findResource(id) == null) {
			return MuseumServer.fail(1010, "作品不存在");
		}
		if (!req.user.favs.containsKey(id)) {
			Fav f = new Fav();
			f.favId = nextId++;
			f.resourceId = id;
			f.time = System.currentTimeMillis();
			req.user.favs.put(id, f);
		}
		return MuseumServer.ok("收藏成功");
	}

	synchronized JSONObject cancelUserFav(MuseumServer.Req req) {
		if (req.user.favs.remove(req.intParam("resourceId", 0)) == null) {
			return MuseumServer.fail(1011, "尚未收藏该作品");
		}
		return MuseumServer.ok("取消收藏成功");
	}

	/** 收藏列表, 新的在前. resource.resourceImgUrl 相对于 resource/img/ (客户端这样拼缩略图地址) */
	synchronized JSONObject favList(MuseumServer.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Fav f : req.user.favs.values()) {
			JSONObject r = content.findResource(f.resourceId);
			if (r == null) {
				continue;
			}
			JSONObject vo = content.vo(r);
			String img = Content.str(vo.getString("resourceImgUrl"));
			vo.put("resourceImgUrl", img.startsWith("resource/img/") ? img.substring("resource/img/".length()) : img);
			JSONObject o = new JSONObject(true);
			o.put("favId", f.favId);
			o.put("userId", req.user.userId);
			o.put("resourceId", f.resourceId);
			o.put("type", "resource");
			o.put("addTime", (int) (f.time / 1000));
			o.put("addTimeDateFormat", date(f.time));
			o.put("resource", vo);
			rows.add(0, o);
		}
		return Content.list("userFavList", rows, req, false);
	}

	synchronized JSONObject doUserLike(MuseumServer.Req req) {
		int id = req.intParam("resourceId", 0);
		if (content.findResource(id) == null) {
			return MuseumServer.fail(1010, "作品不存在");
		}
		if (!req.user.likes.add(id)) {
			return MuseumServer.fail(1004, "您已经点过赞了");
		}
		return MuseumServer.ok("点赞成功");
	}

	synchronized JSONObject downloadNotify(MuseumServer.Req req) {
		int id = req.intParam("resourceId", 0);
		if (content.findResource(id) == null) {
			return MuseumServer.fail(1010, "作品不存在");
		}
		return MuseumServer.ok("已记录");
	}

	/*************************************** 我的画廊 ************************************************/

	/** userGallery 为 null 表示还没有画廊 */
	synchronized JSONObject gallery(MuseumServer.Req req) {
		User u = req.user;
		JSONObject o = MuseumServer.ok();
		if (u.galleryName != null) {
			JSONObject g = new JSONObject(true);
			g.put("userId", u.userId);
			g.put("galleryName", u.galleryName);
			g.put("summary", u.summary);
			g.put("visabled", "1");
			g.put("addTime", u.galleryTime);
			g.put("addTimeDateFormat", date(u.galleryTime));
			o.put("userGallery", g);
		}
		return o;
	}

	synchronized JSONObject modifyGallery(MuseumServer.Req req) {
		String name = Content.str(req.param("galleryName")).trim();
		String summary = Content.str(req.param("summary")).trim();
		if (name.isEmpty() || summary.isEmpty()) {
			return MuseumServer.fail(1002, "画廊名称或简介不能为空");
		}
		User u = req.user;
		if (u.galleryName == null) {
			u.galleryTime = System.currentTimeMillis();
		}
		u.galleryName = name;
		u.summary = summary;
		return MuseumServer.ok("修改成功");
	}

	/** 画廊图片, 新的在前 */
	synchronized JSONObject galleryImgList(MuseumServer.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Img img : req.user.imgs) {
			JSONObject o = new JSONObject(true);
			o.put("imgId", img.imgId);
			o.put("imgUrl", img.imgUrl);
			o.put("userId", req.user.userId);
			o.put("addTime", (int) (img.time / 1000));
			o.put("addTimeDateFormat", date(img.time));
			o.put("validate", "1");
			rows.add(0, o);
		}
		return Content.list("userImgList", rows, req, false);
	}

	/** multipart: 文件 img 与文本 imgFileName; 只收 .jpg */
	synchronized JSONObject uploadUserImg(MuseumServer.Req req) {
		MuseumServer.Part part = req.files.get("img");
		if (part == null || part.bytes.length == 0) {
			return MuseumServer.fail(1002, "没有收到图片");
		}
		String name = Content.empty(req.param("imgFileName")) ? part.fileName : req.param("imgFileName");
		if (name == null || !name.toLowerCase().endsWith(".jpg")) {
			return MuseumServer.fail(1012, "只能上传jpg格式的图片");
		}
		Img img = new Img();
		img.imgId = nextId++;
		img.imgUrl = "upload/gallery/" + req.user.userId + "/" + img.imgId + ".jpg";
		img.time = System.currentTimeMillis();
		media.put(img.imgUrl, part.bytes);
		req.user.imgs.add(img);
		return MuseumServer.ok("上传成功");
	}

	synchronized JSONObject delUserImg(MuseumServer.Req req) {
		int id = req.intParam("imgId", 0);
		for (Img img : req.user.imgs) {
			if (img.imgId == id) {
				req.user.imgs.remove(img);
				media.remove(img.imgUrl);
				return MuseumServer.ok("删除成功");
			}
		}
		return MuseumServer.fail(1013, "图片不存在");
	}

	/*************************************** 工具 ************************************************/

	private User newUser(String userName) {
		User u = new User();
		u.userId = nextUserId++;
		u.userName = userName;
		users.put(userName, u);
		return u;
	}

	private void openSession(MuseumServer.Req req, User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b) {
			id.append(String.format("%02X", x));
		}
		sessions.put(id.toString(), u);
		req.newSession = id.toString();
	}

	private void sms(String phone, String code, String text) {
		lastSms.put(phone, code);
		server.log("SMS to " + phone + ": " + text);
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/** 32 位小写十六进制 MD5 (UTF-8) */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(MuseumServer.UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
