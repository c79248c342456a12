/*
 * Static helpers shared by the screens, none of which keeps any state except lastClickTime. Most
 * work from a Context: toasts, a recursive typeface walk over a view tree, and unit conversions
 * and device checks that read the display metrics or Build fields. Two file helpers, one writing
 * text into Constants.CACHE_PATH and one draining a stream, print their IOExceptions instead of
 * throwing. Request headers and the device id are passed through from Utils unchanged.
 */
package com.zalbera.meiyuguan.utiles;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obretec.utils.Utils;
import com.zalbera.meiyuguan.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * 通用工具：提示、字体、尺寸换算、缓存文件和设备信息
 */
public class Util {

	/** 两次点击间隔小于此值(毫秒)视为重复点击 */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * One static field shared by every caller, so two taps on different buttons within 500 ms also
	 * count as a double click. It starts at 0, so the first call always returns false.
	 */
	private static long lastClickTime;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the default font (simfang) on every TextView under view. Callers that want simhei on a
	 * single view set it after this call. A null view is ignored.
	 */
	public static void applyFont(Context context, View view) {
		applyFont(context, view, Constants.TF_SIMFANG);
	}

	/**
	 * Walks the view tree and sets typeface on every TextView (buttons, edit texts and radio buttons
	 * included).
	 */
	public static void applyFont(Context context, View view, Typeface typeface) {
		if (view == null) {
			// A null child or root ends that branch quietly, so callers can pass a view that may
			// not be inflated yet.
			return;
		}
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recursion reaches nested groups at any depth. Views that are neither TextView nor
			// ViewGroup, such as ImageView, are skipped.
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(context, group.getChildAt(i), typeface);
			}
		}
	}

	/** 屏幕宽度(像素) */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp 转 px，四舍五入。例如密度 3 时 dip2px(50) 为 150 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. For example, density 1.5 and 33dp give
		// 49.5 + 0.5 = 50.0, so 50.
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp 转 px，四舍五入 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, so the result changes with it as
		// well as with screen density.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * Writes content as UTF-8 to Constants.CACHE_PATH + fileName, replacing an earlier file of that
	 * name. A failure is only printed.
	 */
	public static void writeStringToDisk(String fileName, String content) {
		File dir = new File(Constants.CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Writer writer = null;
		try {
			// FileOutputStream without append truncates any existing file of that name. The
			// charset is named explicitly, so the file is UTF-8 whatever the platform default.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "utf-8");
			// A null content still creates the file, leaving it empty.
			writer.write(content == null ? "" : content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the whole stream and closes it. Returns null if reading fails.
	 */
	public static byte[] InputStreamToByte(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// read returns -1 only at end of stream. Each chunk may be shorter than the 4096-byte
			// buffer, so only len bytes are copied.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// Bytes read before the failure are discarded. The finally block still closes the
			// stream before this null is returned.
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when called again within DOUBLE_CLICK_INTERVAL of the previous call.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// The time is stored before returning, so every call, fast or not, becomes the reference
		// for the next one.
		lastClickTime = time;
		// The check interval >= 0 keeps a clock set backwards from being reported as a double
		// click.
		return interval >= 0 && interval < DOUBLE_CLICK_INTERVAL;
	}

	/** 请求头，交给 com.obretec.utils.Utils */
	public static Map<String, String> getHeadInfo(Context context) throws NameNotFoundException {
		return Utils.getHeadInfo(context);
	}

	/** 设备号，交给 com.obretec.utils.Utils */
	public static String getDeviceId(Context context) {
		return Utils.getDeviceId(context);
	}

	/**
	 * A tablet is a screen whose smallest width is at least 600dp, or the device named by
	 * Constants.DEVICE_CUSTOM_TYPE ("MANUFACTURER MODEL", the same form as Constants.DEVICE_TYPE).
	 */
	public static boolean isPad(Context context) {
		String deviceType = getPhoneManufacturer() + " " + getPhoneModel();
		// The named device is checked first, so it counts as a tablet whatever its screen size.
		// The comparison ignores case.
		if (deviceType.equalsIgnoreCase(Constants.DEVICE_CUSTOM_TYPE)) {
			return true;
		}
		Configuration config = context.getResources().getConfiguration();
		// smallestScreenWidthDp does not change with rotation, so a phone in landscape still
		// counts as a phone.
		return config.smallestScreenWidthDp >= 600;
	}

	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 毫秒转 "mm:ss"，满一小时为 "HH:mm:ss" */
	public static String getTimestrFromMilliseconds(int ms) {
		// Integer division drops the leftover milliseconds. For example, 3723999 ms gives 3723 s,
		// so second 3, minute 62 % 60 = 2, hour 1, and the result is "01:02:03".
		int totalSeconds = ms / 1000;
		int second = totalSeconds % 60;
		int minute = (totalSeconds / 60) % 60;
		int hour = totalSeconds / 3600;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		// Under an hour, minutes are not wrapped. For example, 65000 ms gives 65 s, which is
		// "01:05".
		return String.format("%02d:%02d", minute, second);
	}
}
