package com.seltavik.cg.utils;

import java.util.Locale;

/**
 * Sound-alike codes for search: American Soundex of each word, space-separated, as the soundex columns hold them.
 */
public class PhoneticEncoder {

	private static final String CODES = "01230120022455012623010202";

	public static String soundex(String text) {
		StringBuilder result = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			String code = soundexWord(word);
			if (code.length() > 0) {
				if (result.length() > 0)
					result.append(' ');
				result.append(code);
			}
		}
		return result.toString();
	}

	private static String soundexWord(String word) {
		String letters = word.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z]", "");
		if (letters.isEmpty())
			return "";
		StringBuilder code = new StringBuilder().append(letters.charAt(0));
		char last = CODES.charAt(letters.charAt(0) - 'A');
		for (int i = 1; i < letters.length() && code.length() < 4; i++) {
			char c = letters.charAt(i);
			char digit = CODES.charAt(c - 'A');
			if (digit != '0' && digit != last)
				code.append(digit);
			if (c != 'H' && c != 'W')
				last = digit;
		}
		while (code.length() < 4)
			code.append('0');
		return code.toString();
	}
}
