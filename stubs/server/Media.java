package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (MuseumServer).
 * The server's files: pictures at the paths the seed data names (and their _mobile_thumb.jpg thumbnails) as small
 * plain placeholder images, audio and video at the data's paths, the APK of the latest version, and what users
 * uploaded (avatars under upload/head/, gallery pictures).
 */
class Media {

	static final String THUMB = "_mobile_thumb.jpg";
	private static final Pattern FILE = Pattern.compile("[\\w./-]+\\.(jpg|jpeg|png|mp3|mp4)", Pattern.CASE_INSENSITIVE);

	/** A file to send. */
	static class Item {
		final String type;
		final byte[] bytes;

		Item(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final JSONObject data;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();

	Media(JSONObject data) {
		this.data = data;
	}

	/** path: no leading slash, slashes collapsed */
	Item get(String path) throws IOException {
		byte[] up = uploads.get(path);
		if (up != null) {
			return new Item(type(path), up);
		}
		JSONObject v = data.getJSONObject("version");
		if (v != null && path.equals(clean(v.getString("downloadUrl")))) {
			return new Item("application/vnd.android.package-archive", apk());
		}
		Set<String> known = paths();
		boolean thumb = path.endsWith(THUMB) && known.contains(path.substring(0, path.length() - THUMB.length()) + ".jpg");
		if (!known.contains(path) && !thumb) {
			return null;
		}
		byte[] bytes = made.get(path);
		if (bytes == null) {
			bytes = make(path, thumb);
			made.put(path, bytes);
		}
		return new Item(type(path), bytes);
	}

	void put(String path, byte[] bytes) {
		uploads.put(path, bytes);
	}

	void remove(String path) {
		uploads.remove(path);
	}

	/** 一个最小的 APK (zip), 写明版本 */
	byte[] apk() throws IOException {
		JSONObject v = data.getJSONObject("version");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		String text = "<manifest package=\"com.zalbera.meiyuguan\" android:versionCode=\"" + v.getIntValue("num")
				+ "\" android:versionName=\"" + v.getString("versionName") + "\"/>\n";
		zip.write(text.getBytes(MuseumServer.UTF8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** 数据里出现的全部文件路径 */
	private Set<String> paths() {
		Set<String> out = new HashSet<String>();
		collect(data, out);
		return out;
	}

	private static void collect(Object o, Set<String> out) {
		if (o instanceof JSONObject) {
			for (Object v : ((JSONObject) o).values()) {
				collect(v, out);
			}
		} else if (o instanceof JSONArray) {
			for (Object v : (JSONArray) o) {
				collect(v, out);
			}
		} else if (o instanceof String) {
			String s = (String) o;
			if (!s.startsWith("http") && FILE.matcher(s).matches()) {
				out.add(clean(s));
			}
		}
	}

	static String clean(String path) {
		String p = path == null ? "" : path.replaceAll("/+", "/");
		return p.startsWith("/") ? p.substring(1) : p;
	}

	private static byte[] make(String path, boolean thumb) throws IOException {
		String p = path.toLowerCase();
		if (p.endsWith(".mp3")) {
			return mp3();
		}
		if (p.endsWith(".mp4")) {
			return mp4();
		}
		// 纯色占位图, 颜色随路径而变
		int w = thumb ? 80 : 160;
		int h = thumb ? 60 : 120;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, p.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** 十帧静音的 MPEG-1 Layer III (128 kbit/s, 44.1 kHz) */
	private static byte[] mp3() {
		int frame = 417;
		byte[] b = new byte[frame * 10];
		for (int i = 0; i < 10; i++) {
			b[i * frame] = (byte) 0xFF;
			b[i * frame + 1] = (byte) 0xFB;
			b[i * frame + 2] = (byte) 0x90;
			b[i * frame + 3] = (byte) 0xC4;
		}
		return b;
	}

	/** 只有 ftyp 与 free 两个 box 的 MP4 */
	private static byte[] mp4() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm',
				'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e' };
	}

	static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
}
