/*
 * Checks a string against one precompiled mobile-number pattern, which must match the whole
 * string.
 */
package com.fenveto.util;

import java.util.regex.Pattern;

public class EmailUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland China mobile number: 11 digits, 13x to 19x. */
	public static boolean isMobileNO(String mobiles) {
		// Null gives false instead of throwing.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
