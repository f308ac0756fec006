package com.calnobex.app.helper;

/**
 * Search by Hangul initial sounds: a query such as "ㅎㄱㄷ" or "홍ㄱ" matches the name "홍길동".
 */
public class HangulUtils {
	private static final char[] INITIAL_SOUNDS = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ',
			'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

	private static boolean isInitialSound(char c) {
		for (char s : INITIAL_SOUNDS) if (s == c) return true;
		return false;
	}

	private static boolean isSyllable(char c) {
		return c >= 0xAC00 && c <= 0xD7A3;
	}

	/**
	 * Returns value with each syllable that lies under an initial sound of the query reduced to
	 * its own initial sound, at the first place where the query then matches; so the result
	 * contains the query exactly when value matches it. Where it matches nowhere, value comes back
	 * as it is.
	 */
	public static String getHangulInitialSound(String value, String search) {
		for (int start = 0; start + search.length() <= value.length(); start++) {
			char[] chars = value.toCharArray();
			boolean match = true;
			for (int i = 0; i < search.length() && match; i++) {
				char c = chars[start + i];
				char q = search.charAt(i);
				if (isInitialSound(q) && isSyllable(c)) {
					c = INITIAL_SOUNDS[(c - 0xAC00) / (21 * 28)];
					chars[start + i] = c;
				}
				match = c == q;
			}
			if (match) return new String(chars);
		}
		return value;
	}
}
