/*
 * Static helpers that read identity and version data through an Android Context. getHeadInfo packs
 * a device id and the version name into the header map that Version sends with update checks.
 * getDeviceId walks a chain of identifiers until one is found. The version and package getters
 * read the app's own PackageInfo and return a default instead of throwing.
 */
package com.obretec.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Throws NameNotFoundException if the app's own package info cannot be read; Version catches
	 * it.
	 */
	public static Map<String, String> getHeadInfo(Context context) throws NameNotFoundException {
		Map<String, String> info = new HashMap<String, String>();
		info.put("X-DEVICE-NUM", getDeviceId(context));
		
    	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String versionName = packageInfo.versionName;
		info.put("X-VERSION", versionName);
		
		return info;
	}
	
	/**
	 * Tries the telephony device id first. An id made only of zeros falls back to the subscriber
	 * id, then the Wi-Fi MAC address, then ANDROID_ID. A null device id falls back to the MAC
	 * address, then ANDROID_ID, and any exception ends at ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {

		String tmDevice = null;
		try {
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();

			tmDevice = tm.getDeviceId();
			if (tmDevice != null) {
				// matches() tests the whole string, so this is true only for an id consisting of
				// zeros alone.
				Pattern pattern = Pattern.compile("0*");
				Matcher matcher = pattern.matcher(tmDevice);
				if (matcher.matches()) {
					tmDevice = tm.getSubscriberId();
					if (tmDevice == null) {
						if (info != null) {
							tmDevice = info.getMacAddress();
							if (tmDevice == null) {
								tmDevice = Secure.getString(
										context.getContentResolver(),
										Secure.ANDROID_ID);
							}
						} else {
							tmDevice = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
						}
					}
				}
			} else {
				tmDevice = info.getMacAddress();
				if (tmDevice == null || "".equals(tmDevice)) {
					if (info != null) {
						tmDevice = info.getMacAddress();
						if (tmDevice == null || "".equals(tmDevice)) {
							tmDevice = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
						}
					} else {
						tmDevice = Secure.getString(context.getContentResolver(),  Secure.ANDROID_ID);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmDevice = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}

		return tmDevice;
	}
	
public static String getVersionName(Context context) {
        
        // Returns "0" if the package lookup fails.
        String version = "";
        try {
        
        	PackageManager manager = context.getPackageManager();
        	PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }
	
	/**
	 * The integer versionCode is returned as a string, or "0" on failure; Version sends it as the
	 * "num" parameter.
	 */
	public static String getVersionCode(Context context) {
        
        String version = "";
        try {
        
        	PackageManager manager = context.getPackageManager();
        	PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode+"";
            
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }
	
	/**
	 * Returns an empty string if the lookup fails; DownloadService puts this in its broadcast, and
	 * Version derives a tag from it.
	 */
	public static String getPackage(Context context) {
        
        String version = "";
        try {
        
        	PackageManager manager = context.getPackageManager();
        	PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.packageName;
            
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }
}
