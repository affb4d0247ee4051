package com.RenviMex.Nizcall000.contact;

import com.RenviMex.Nizcall000.utils.Call000Status;

public class WordUtils {
	// Choseong in Unicode order: syllable (c-0xAC00)/588 indexes this string.
	private static final String CHOSEONG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	/**
	 * True when search equals the first letters of consecutive words of name, ignoring case,
	 * e.g. ("John Smith","js").
	 */
	public static boolean isInitialSound(String name, String search) {
		if (name == null || search == null || search.length() == 0) {
			return false;
		}
		String strInitials = "";
		// trim comes first so leading blanks give no empty first word. An empty name still splits
		// to [""], which the length check skips.
		for (String word : name.trim().split("\\s+")) {
			if (word.length() > 0) {
				strInitials += word.charAt(0);
			}
		}
		// A match may start at any word, so ("Anna John Smith","js") is true as well.
		return strInitials.toUpperCase().indexOf(search.toUpperCase()) >= 0;
	}

	/**
	 * True when a run of name matches search character by character, a consonant jamo matching
	 * the initial of a syllable, e.g. ("김민수","ㄱㅁㅅ") and ("김민수","김ㅁ").
	 */
	public static boolean isHangulInitialSound(String name, String search) {
		if (name == null || search == null || search.length() == 0) {
			return false;
		}
		// Tries every start offset. A search longer than the name never enters the loop and gives
		// false.
		for (int i = 0; i + search.length() <= name.length(); i++) {
			int j = 0;
			while (j < search.length() && isSameSound(name.charAt(i + j), search.charAt(j))) {
				j++;
			}
			if (j == search.length()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSameSound(char c, char s) {
		// 0x3131 to 0x314E are the compatibility consonant jamo ㄱ to ㅎ. Clusters such as ㄳ are in
		// this range but are not in CHOSEONG, so they never match a syllable.
		if (s >= 0x3131 && s <= 0x314E && c >= 0xAC00 && c <= 0xD7A3) {
			// 588 is 21 vowels times 28 finals, e.g. 김 is 0xAE40, and 0xAE40 - 0xAC00 = 576, and
			// 576 / 588 = 0, which gives ㄱ.
			return CHOSEONG.charAt((c - 0xAC00) / 588) == s;
		}
		return c == s;
	}

	public static String checkSearchWord(String word) {
		return word == null ? "" : word.trim();
	}

	/**
	 * Section initial of an upper-cased name: digits give '0' unless spread, Hangul its choseong,
	 * symbols '#' unless spread. typeSymbolNumber is not used.
	 */
	public static char getFirstInitial(String upperName, boolean typeSymbolNumber, boolean spreadSymbol, boolean spreadNumber) {
		if (upperName == null || upperName.length() == 0) {
			return '#';
		}
		// The name must already be upper case. A lower-case Latin letter falls through to the
		// symbol case.
		char c = upperName.charAt(0);
		if (c >= '0' && c <= '9') {
			return spreadNumber ? c : '0';
		} else if (c >= 'A' && c <= 'Z') {
			return c;
		} else if (c >= 0xAC00 && c <= 0xD7A3) {
			return CHOSEONG.charAt((c - 0xAC00) / 588);
		}
		return spreadSymbol ? c : '#';
	}

	/** Keeps digits and + * #, e.g. "+82 10-1234-5678" becomes "+821012345678". */
	public static String StringReplace(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9+*#]", "");
	}

	/**
	 * Rewrites a leading +cc for the region: +82 to 0 (KO), +1 to 1 (US), +81 to 0 (JP), +86 to
	 * nothing (CH); any other +cc becomes 000cc. Numbers without + are returned unchanged.
	 */
	public static String PrefixReplace(int region, String number) {
		if (number == null) {
			return "";
		}
		if (!number.startsWith("+")) {
			return number;
		}
		String strCode = "";
		String strPrefix = "";
		if (region == Call000Status.LOCATION_US) {
			strCode = "+1"; strPrefix = "1";
		} else if (region == Call000Status.LOCATION_KO) {
			strCode = "+82"; strPrefix = "0";
		} else if (region == Call000Status.LOCATION_CH) {
			strCode = "+86"; strPrefix = "";
		} else if (region == Call000Status.LOCATION_JP) {
			strCode = "+81"; strPrefix = "0";
		}
		// With KO, "+821012345678" becomes "01012345678". With US, "+12125550100" becomes
		// "12125550100".
		if (strCode.length() > 0 && number.startsWith(strCode)) {
			return strPrefix + number.substring(strCode.length());
		}
		// Used for a foreign code, or when the region is none of the four, e.g. KO with "+4420..."
		// gives "0004420...".
		return "000" + number.substring(1);
	}
}
