/*
 * Static regex checks for a phone number and a nickname. The whole string must match, and null
 * returns false instead of throwing.
 */
package com.zalbera.meiyuguan.utiles;

import java.util.regex.Pattern;

/**
 * 文本校验
 */
public class TextHandler {

	// 11位手机号，1开头，第二位3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 1-16个汉字、字母、数字、下划线或减号
	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]{1,16}$");

	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean validateNickname(String nickname) {
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}
}
