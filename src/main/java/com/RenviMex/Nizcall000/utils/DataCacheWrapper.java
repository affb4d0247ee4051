package com.RenviMex.Nizcall000.utils;

import java.util.HashMap;

/**
 * Area-code prefixes (Korean, as dialled at home) that Utils.formatNumber puts in brackets.
 */
public class DataCacheWrapper {
	/**
	 * Each key maps to itself, so the map acts as a set. getStates hands out this one shared
	 * instance, and a caller's change affects every user.
	 */
	private static final HashMap<String, String> states = new HashMap<String, String>();

	static {
		for (String code : new String[] { "02", "031", "032", "033", "041", "042", "043", "044",
				"051", "052", "053", "054", "055", "061", "062", "063", "064", "070" })
			states.put(code, code);
	}

	public static HashMap<String, String> getStates() {
		return states;
	}
}
