package com.branevex.utils;

/**
 * Null-safe string checks and small text helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	// Null, empty or "unknown" in any case counts as missing.
	public static boolean isEmptyOrUnknown(String s) {
		return isEmpty(s) || "unknown".equalsIgnoreCase(s);
	}

	public static String capitalizeFirstLetter(String s) {
		if (isEmpty(s)) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	// Doubles single quotes for use inside an SQL string literal.
	public static String escapeSQL(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("'", "''");
	}

	public static int getLevenshteinDistance(String s, String t) {
		int n = s.length();
		int m = t.length();
		int[] prev = new int[m + 1];
		int[] cur = new int[m + 1];
		for (int j = 0; j <= m; j++) {
			prev[j] = j;
		}
		for (int i = 1; i <= n; i++) {
			cur[0] = i;
			for (int j = 1; j <= m; j++) {
				int cost = s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1;
				cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] tmp = prev;
			prev = cur;
			cur = tmp;
		}
		return prev[m];
	}
}
