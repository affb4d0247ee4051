package com.RenviMex.Nizcall000.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * List helpers for Contact and Favorites, which share no supertype; type ("Contact" or
 * "Favorites") selects the cast.
 */
public class ListUtils {

	private static boolean isFavorites(String type) {
		return "Favorites".equals(type);
	}

	/**
	 * Any type other than "Favorites" casts to Contact, so a type that does not match the elements
	 * throws ClassCastException.
	 */
	private static String getID(Object item, String type) {
		return isFavorites(type) ? ((Favorites) item).getID() : ((Contact) item).getID();
	}

	private static String getName(Object item, String type) {
		String strName = isFavorites(type) ? ((Favorites) item).getName() : ((Contact) item).getName();
		// A null name becomes "", so the sort comparator and getGroup never see null.
		return strName == null ? "" : strName;
	}

	private static void setShow(Object item, boolean show, String type) {
		if (isFavorites(type)) {
			((Favorites) item).setShow(show);
		} else {
			((Contact) item).setShow(show);
		}
	}

	public static <T> ArrayList<T> setShowAll(ArrayList<T> list, boolean show, String type) {
		for (T item : list) {
			setShow(item, show, type);
		}
		return list;
	}

	/**
	 * Shows each org element whose ID is in current or extra and returns them in org order; extras
	 * not in org are dropped.
	 */
	public static <T> ArrayList<T> mergeList(ArrayList<T> org, ArrayList<T> current, ArrayList<T> extra, String type) {
		// The IDs of current and extra go into one set, so an ID in both, or repeated, counts
		// once.
		HashSet<String> ids = new HashSet<String>();
		for (T item : current) {
			ids.add(getID(item, type));
		}
		for (T item : extra) {
			ids.add(getID(item, type));
		}
		ArrayList<T> result = new ArrayList<T>();
		// An org element whose ID is in neither list is not added, and its show flag is left as it
		// was.
		for (T item : org) {
			if (ids.contains(getID(item, type))) {
				setShow(item, true, type);
				result.add(item);
			}
		}
		return result;
	}

	// 0 symbols and digits, 1 Latin, 2 Hangul, 3 other letters
	private static int getGroup(String name) {
		// An empty name, including a null one mapped to "", sorts with symbols and digits.
		if (name.length() == 0) {
			return 0;
		}
		// 0xAC00 to 0xD7A3 is the block of precomposed Hangul syllables.
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return 1;
		} else if (c >= 0xAC00 && c <= 0xD7A3) {
			return 2;
		}
		return Character.isLetter(c) ? 3 : 0;
	}

	/** Sorts in place by name: symbols and digits, Latin ignoring case, then Hangul. Stable. */
	public static <T> ArrayList<T> sortList(ArrayList<T> list, int typeList, String language, final String type) {
		// typeList and language are not used. Collections.sort is stable, so elements with equal
		// names keep their order.
		Collections.sort(list, new Comparator<T>() {
			public int compare(T a, T b) {
				String strA = getName(a, type);
				String strB = getName(b, type);
				int iGroup = getGroup(strA) - getGroup(strB);
				// Group first, then name, e.g. "#1" (0), "bob" and "Carl" (1, compared ignoring
				// case), then "김" (2).
				return iGroup != 0 ? iGroup : strA.compareToIgnoreCase(strB);
			}
		});
		return list;
	}
}
