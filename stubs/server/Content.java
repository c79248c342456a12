package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the stand-in server (MuseumServer).
 * The museum's content, read from the seed data on every request: venues and catalogs, works, authors, banners,
 * exhibitions, the knowledge library, hot words and the latest app version. Replies carry the property names of the
 * app's beans (ResourceVO, AuthorVO, CatalogVO, Banner, PromotionVO, KnowledgeVO).
 */
class Content {

	static final String[] RESOURCE_KEYS = { "resourceId", "resourceName", "resourceType", "resourceSort", "label",
			"resourceImgUrl", "bannerImgUrl", "audioTime", "resourceDesc", "epoch", "partYear", "nationality",
			"resourceFileList" };
	static final String[] AUTHOR_KEYS = { "authorId", "authorName", "partYear", "authorSort", "authorDesc",
			"authorImgUrl", "nationality" };
	static final String[] CATALOG_KEYS = { "catalogId", "catalogName", "catalogImg", "catalogDesc" };
	static final String[] BANNER_KEYS = { "bannerId", "position", "name", "resourceId", "jumpUrl", "sort", "addTime",
			"coverUrl" };
	static final String[] PROMOTION_KEYS = { "promotionId", "type", "promotionName", "promotionDesc",
			"promotionImgUrl", "resourceIdList" };
	static final String[] KNOWLEDGE_KEYS = { "knowledgeId", "knowledgeName", "knowledgeLevel", "parentKnowledgeId",
			"knowledgeSort", "knowledgeDesc", "catalogId" };

	private final JSONObject data;
	/** 随机列表的洗牌种子, 每次启动一个, 翻页时顺序不变 */
	private final long shuffleSeed = new Random().nextLong();

	Content(JSONObject data) {
		this.data = data;
	}

	/*************************************** 首页 ************************************************/

	JSONObject bannerList(MuseumServer.Req req) {
		String position = req.param("position");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : objects("banners")) {
			if (empty(position) || position.equals(b.getString("position"))) {
				rows.add(b);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Float.compare(a.getFloatValue("sort"), b.getFloatValue("sort"));
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : rows) {
			JSONObject o = pick(b, BANNER_KEYS);
			if (o.getString("jumpUrl") == null) {
				o.put("jumpUrl", "");
			}
			out.add(o);
		}
		return list("bannerList", out, req, false);
	}

	JSONObject authorList(MuseumServer.Req req) {
		String abroad = req.param("isAbroad");
		String epoch = req.param("epoch");
		String field = req.param("field");
		String initial = req.param("inital");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : objects("authors")) {
			if (!empty(abroad) && !same(abroad, a.getString("isAbroad"))) continue;
			if (!empty(epoch) && !same(epoch, a.getString("epoch"))) continue;
			if (!empty(field) && !same(field, a.getString("field"))) continue;
			if (!empty(initial) && !initialIn(a.getString("initial"), initial)) continue;
			rows.add(author(a));
		}
		return list("authorList", rows, req, false);
	}

	/** 热门: 按点击量; 带 catalogId 时只取该馆. 换一批会一直翻页, 所以页数循环 */
	JSONObject hotResourceList(MuseumServer.Req req) {
		List<JSONObject> rows = catalogOrAll(req);
		return list("resourceList", vos(byHits(rows)), req, true);
	}

	JSONObject resourceListByCatalog(MuseumServer.Req req) {
		return list("resourceList", vos(inCatalog(req.intParam("catalogId", 0))), req, false);
	}

	JSONObject randomResourceList(MuseumServer.Req req) {
		List<JSONObject> rows = catalogOrAll(req);
		Collections.shuffle(rows, new Random(shuffleSeed + req.intParam("catalogId", 0)));
		return list("resourceList", vos(rows), req, true);
	}

	JSONObject newestResourceList(MuseumServer.Req req) {
		List<JSONObject> rows = catalogOrAll(req);
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = str(b.getString("addTime")).compareTo(str(a.getString("addTime")));
				return c != 0 ? c : b.getIntValue("resourceId") - a.getIntValue("resourceId");
			}
		});
		return list("resourceList", vos(rows), req, true);
	}

	/** 精品: 带讲解音频的图片作品, 按点击量 */
	JSONObject competitiveResourceList(MuseumServer.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : objects("resources")) {
			if ("image".equals(r.getString("resourceType")) && audioUrl(r) != null) {
				rows.add(r);
			}
		}
		return list("resourceList", vos(byHits(rows)), req, false);
	}

	/*************************************** 场馆与分类 ************************************************/

	JSONObject catalogList(MuseumServer.Req req) {
		int parent = req.intParam("parentCatalogId", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : objects("catalogs")) {
			if (c.getIntValue("parentCatalogId") == parent) {
				rows.add(c);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("catalogSort") - b.getIntValue("catalogSort");
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : rows) {
			out.add(pick(c, CATALOG_KEYS));
		}
		return list("catalogList", out, req, false);
	}

	JSONObject catalog(MuseumServer.Req req) {
		JSONObject c = find("catalogs", "catalogId", req.intParam("catalogId", 0));
		if (c == null) {
			JSONObject o = MuseumServer.fail(1010, "分类不存在");
			o.put("totalCount", 0);
			return o;
		}
		JSONObject o = MuseumServer.ok();
		o.put("totalCount", inCatalog(c.getIntValue("catalogId")).size());
		o.put("catalog", pick(c, CATALOG_KEYS));
		return o;
	}

	/** 时间轴: 场馆下某地域 (isAbroad) 某时期 (epoch) 的作品 */
	JSONObject timesLineResourceList(MuseumServer.Req req) {
		String abroad = req.param("isAbroad");
		String epoch = req.param("epoch");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : inCatalog(req.intParam("catalogId", 0))) {
			if (!empty(abroad) && !same(abroad, r.getString("isAbroad"))) continue;
			if (!empty(epoch) && !same(epoch, r.getString("epoch"))) continue;
			rows.add(r);
		}
		return list("resourceList", vos(rows), req, false);
	}

	/*************************************** 作品 ************************************************/

	JSONObject resource(MuseumServer.Req req) {
		JSONObject r = find("resources", "resourceId", req.intParam("resourceId", 0));
		if (r == null) {
			return MuseumServer.fail(1010, "作品不存在");
		}
		JSONObject o = MuseumServer.ok();
		o.put("resource", vo(r));
		return o;
	}

	/** 艺术家的作品 (authorId) 或分类的作品 (catalogId) */
	JSONObject resourceList(MuseumServer.Req req) {
		List<JSONObject> rows;
		if (req.has("authorId")) {
			int authorId = req.intParam("authorId", 0);
			rows = new ArrayList<JSONObject>();
			for (JSONObject r : objects("resources")) {
				if (authorIds(r).contains(authorId)) {
					rows.add(r);
				}
			}
		} else {
			rows = inCatalog(req.intParam("catalogId", 0));
		}
		return list("resourceList", vos(rows), req, false);
	}

	/** 相关作品: 同作者 3 分, 同分类 2 分, 每个相同标签 1 分; 不含作品本身 */
	JSONObject relateResourceList(MuseumServer.Req req) {
		JSONObject self = find("resources", "resourceId", req.intParam("resourceId", 0));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (self != null) {
			final Map<JSONObject, Integer> scores = new IdentityHashMap<JSONObject, Integer>();
			for (JSONObject r : objects("resources")) {
				int score = relation(self, r);
				if (r != self && score > 0) {
					rows.add(r);
					scores.put(r, score);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					int c = scores.get(b) - scores.get(a);
					return c != 0 ? c : a.getIntValue("resourceId") - b.getIntValue("resourceId");
				}
			});
		}
		return list("resourceList", vos(rows), req, false);
	}

	JSONObject knowledgeList(MuseumServer.Req req) {
		int parent = req.intParam("parentKnowledgeId", 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject k : objects("knowledge")) {
			if (k.getIntValue("parentKnowledgeId") == parent) {
				rows.add(k);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("knowledgeSort") - b.getIntValue("knowledgeSort");
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject k : rows) {
			out.add(pick(k, KNOWLEDGE_KEYS));
		}
		return list("knowledgeList", out, req, false);
	}

	/** 热门搜索: 每个热词取点击量最高、尚未列出的匹配作品 */
	JSONObject hotSearchResourceList(MuseumServer.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray words = data.getJSONArray("hotWords");
		if (words != null) {
			for (int i = 0; i < words.size(); i++) {
				for (JSONObject r : byHits(search(words.getString(i)))) {
					if (!rows.contains(r)) {
						rows.add(r);
						break;
					}
				}
			}
		}
		return list("resourceList", vos(rows), req, false);
	}

	JSONObject searchList(MuseumServer.Req req) {
		return list("resourceList", vos(search(req.param("key"))), req, false);
	}

	JSONObject promotionList(MuseumServer.Req req) {
		String type = req.param("type");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : objects("promotions")) {
			if (empty(type) || same(type, p.getString("type"))) {
				out.add(pick(p, PROMOTION_KEYS));
			}
		}
		return list("promotionList", out, req, false);
	}

	/** 版本检查: name 与 seed 的 version.name 相同且 num 较新时回 appInfo[0], 否则空数组 */
	JSONObject version(MuseumServer.Req req, Media media) throws IOException {
		JSONObject v = data.getJSONObject("version");
		JSONArray info = new JSONArray();
		if (v != null && v.getString("name") != null && v.getString("name").equals(req.param("name"))
				&& v.getIntValue("num") > req.intParam("num", 0)) {
			JSONObject a = new JSONObject(true);
			a.put("downloadUrl", v.getString("downloadUrl"));
			a.put("desc", str(v.getString("desc")));
			a.put("num", v.getIntValue("num"));
			a.put("size", media.apk().length);
			info.add(a);
		}
		JSONObject o = MuseumServer.ok();
		o.put("appInfo", info);
		return o;
	}

	/*************************************** 数据 ************************************************/

	JSONObject findResource(int id) {
		return find("resources", "resourceId", id);
	}

	/** ResourceVO as the app's bean binds it, with its authors as AuthorVO */
	JSONObject vo(JSONObject r) {
		JSONObject o = pick(r, RESOURCE_KEYS);
		JSONArray authors = new JSONArray();
		for (JSONObject a : authorsOf(r)) {
			authors.add(author(a));
		}
		o.put("authorList", authors);
		return o;
	}

	private List<JSONObject> vos(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			out.add(vo(r));
		}
		return out;
	}

	private JSONObject author(JSONObject a) {
		return pick(a, AUTHOR_KEYS);
	}

	/** 带 catalogId 时是该分类的作品, 否则全部作品 */
	private List<JSONObject> catalogOrAll(MuseumServer.Req req) {
		return req.has("catalogId") ? inCatalog(req.intParam("catalogId", 0)) : objects("resources");
	}

	/** 作品的作者, 跳过 seed 中没有的 */
	private List<JSONObject> authorsOf(JSONObject r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int id : authorIds(r)) {
			JSONObject a = find("authors", "authorId", id);
			if (a != null) {
				out.add(a);
			}
		}
		return out;
	}

	/** 分类及其全部下级分类里的作品, 按 seed 中的顺序 */
	List<JSONObject> inCatalog(int catalogId) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(catalogId);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (JSONObject c : objects("catalogs")) {
				if (ids.contains(c.getIntValue("parentCatalogId")) && ids.add(c.getIntValue("catalogId"))) {
					grown = true;
				}
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : objects("resources")) {
			if (ids.contains(r.getIntValue("catalogId"))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** 关键字匹配作品名、标签、作者、年代、地域 */
	private List<JSONObject> search(String key) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (empty(key)) {
			return rows;
		}
		String k = key.trim().toLowerCase();
		for (JSONObject r : objects("resources")) {
			StringBuilder text = new StringBuilder();
			text.append(str(r.getString("resourceName"))).append('\n').append(str(r.getString("label"))).append('\n')
					.append(str(r.getString("partYear"))).append('\n').append(str(r.getString("nationality")));
			for (JSONObject a : authorsOf(r)) {
				text.append('\n').append(str(a.getString("authorName")));
			}
			if (text.toString().toLowerCase().contains(k)) {
				rows.add(r);
			}
		}
		return rows;
	}

	private int relation(JSONObject self, JSONObject r) {
		int score = 0;
		for (int id : authorIds(self)) {
			if (authorIds(r).contains(id)) {
				score += 3;
				break;
			}
		}
		if (self.getIntValue("catalogId") == r.getIntValue("catalogId")) {
			score += 2;
		}
		for (String label : str(self.getString("label")).split(",")) {
			if (!label.trim().isEmpty() && ("," + str(r.getString("label")) + ",").contains("," + label.trim() + ",")) {
				score += 1;
			}
		}
		return score;
	}

	private static List<JSONObject> byHits(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.getIntValue("hits") - a.getIntValue("hits");
				return c != 0 ? c : a.getIntValue("resourceId") - b.getIntValue("resourceId");
			}
		});
		return out;
	}

	private static List<Integer> authorIds(JSONObject r) {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray a = r.getJSONArray("authorIds");
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				ids.add(a.getIntValue(i));
			}
		}
		return ids;
	}

	private static String audioUrl(JSONObject r) {
		JSONArray files = r.getJSONArray("resourceFileList");
		return files == null || files.isEmpty() ? null : files.getJSONObject(0).getString("audioUrl");
	}

	/** "AD" 表示首字母 A 到 D */
	private static boolean initialIn(String initial, String range) {
		if (empty(initial)) {
			return false;
		}
		char c = Character.toUpperCase(initial.trim().charAt(0));
		String r = range.trim().toUpperCase();
		char from = r.charAt(0);
		char to = r.charAt(r.length() - 1);
		return c >= from && c <= to;
	}

	List<JSONObject> objects(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray(key);
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				out.add(a.getJSONObject(i));
			}
		}
		return out;
	}

	private JSONObject find(String key, String idKey, int id) {
		for (JSONObject o : objects(key)) {
			if (o.getIntValue(idKey) == id) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject from, String[] keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			if (from.get(k) != null) {
				o.put(k, from.get(k));
			}
		}
		return o;
	}

	/** 分页列表: totalCount 为全部匹配数; cpage 从 1 开始; 没有 pageSize 时给全部; wrap 时页码循环 */
	static JSONObject list(String key, List<?> rows, MuseumServer.Req req, boolean wrap) {
		JSONObject o = MuseumServer.ok();
		o.put("totalCount", rows.size());
		o.put(key, new ArrayList<Object>(page(rows, req, wrap)));
		return o;
	}

	static <T> List<T> page(List<T> rows, MuseumServer.Req req, boolean wrap) {
		int size = req.intParam("pageSize", 0);
		if (size <= 0) {
			return rows;
		}
		long cpage = Math.max(1, req.intParam("cpage", 1));
		long from = (cpage - 1) * size;
		if (wrap && !rows.isEmpty()) {
			long pages = (rows.size() + size - 1) / size;
			from = ((cpage - 1) % pages) * size;
		}
		if (from >= rows.size()) {
			return Collections.emptyList();
		}
		return rows.subList((int) from, (int) Math.min(rows.size(), from + size));
	}

	private static boolean same(String param, String value) {
		return value != null && param.trim().equals(value.trim());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String str(String s) {
		return s == null ? "" : s;
	}
}
