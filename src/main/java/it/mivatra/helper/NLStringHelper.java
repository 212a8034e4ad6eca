/*
 * Small string utilities: null-or-empty and e-mail checks, concatenation, trimming of trailing
 * spaces, and Base64 over UTF-8 text.
 */
package it.mivatra.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

public class NLStringHelper {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Joins the elements with no separator.
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list)
			sb.append(s);
		return sb.toString();
	}

	/**
	 * Removes trailing spaces.
	 */
	public static String rtrim(String s) {
		int end = s.length();
		// Only ' ' is removed, not tabs; "ab  " gives "ab", and a string of spaces alone gives an
		// empty one.
		while (end > 0 && s.charAt(end - 1) == ' ')
			end--;
		return s.substring(0, end);
	}

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String base64Encode(String s) throws UnsupportedEncodingException {
		return base64Encode(s.getBytes("UTF-8"));
	}

	public static String base64Decode(String s) throws UnsupportedEncodingException {
		// UTF-8 on both sides lets base64Decode undo base64Encode(String).
		return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
	}
}
