/*
 * Plain JUnit checks, without Robolectric, of WordUtils and ListUtils on Contact and Favorites
 * objects built directly. WordUtils is tested on Hangul and Latin initial matching and on cleaning
 * and prefixing dial strings per region. ListUtils is tested on merging a filtered list back into
 * the original one and on sort order. Contact.isThis and Favorites.isThis are checked as the place
 * where substring search happens.
 */
package com.RenviMex.Nizcall000.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.RenviMex.Nizcall000.utils.Call000Status;

public class WordUtilsListUtilsTest {

	/**
	 * Uses the same name for every name field, 0 as the favourite flag and "" for the sixth field.
	 */
	private static Contact con(String id, String name) {
		return new Contact(id, null, name, name, 0, "", name);
	}

	private static ArrayList<Contact> list(Contact... items) {
		return new ArrayList<Contact>(Arrays.asList(items));
	}

	/**
	 * Joins names with a trailing comma; a null name appears as "null".
	 */
	private static String names(ArrayList<Contact> list) {
		String s = "";
		for (Contact c : list) s += c.getName() + ",";
		return s;
	}

	@Test
	public void hangulInitialSounds() {
		// Initials must match consecutive syllables: "ㅁㅅ" matches from mid-name, a full syllable
		// may stand for itself, but skipping 민 ("ㄱㅅ") or going past the name's length fails.
		assertTrue(WordUtils.isHangulInitialSound("김민수", "ㄱㅁㅅ"));
		assertTrue(WordUtils.isHangulInitialSound("김민수", "ㅁㅅ"));
		assertTrue(WordUtils.isHangulInitialSound("김민수", "김ㅁ"));
		assertFalse(WordUtils.isHangulInitialSound("김민수", "ㄱㅅ"));
		assertFalse(WordUtils.isHangulInitialSound("김민수", "ㄴ"));
		assertFalse(WordUtils.isHangulInitialSound("김민수", "ㄱㅁㅅㅇ"));
	}

	@Test
	public void plainInitials() {
		assertTrue(WordUtils.isInitialSound("John Smith", "js"));
		assertTrue(WordUtils.isInitialSound("Kim Min Su", "KMS"));
		assertFalse(WordUtils.isInitialSound("John Smith", "sj"));
		// An empty query, a null name or a null query never matches.
		assertFalse(WordUtils.isInitialSound("John Smith", ""));
		assertFalse(WordUtils.isInitialSound(null, "js"));
		assertFalse(WordUtils.isHangulInitialSound("김민수", null));
	}

	@Test
	public void substringComesFromIsThisNotTheInitialMatchers() {
		// Initial matching ignores substrings; isThis finds them, and for Favorites it ignores
		// case ("MIT" in "John Smith").
		assertFalse(WordUtils.isInitialSound("John Smith", "ohn"));
		assertTrue(con("1", "John Smith").isThis("ohn"));
		assertTrue(new Favorites("1", null, "John Smith", "John Smith", 0, "", "").isThis("MIT"));
		assertFalse(con("1", "John Smith").isThis("xyz"));
	}

	@Test
	public void mergeKeepsOrgOrderAndDropsExtrasAndDuplicates() {
		Contact ann = con("1", "Ann"), bob = con("2", "Bob"), cho = con("3", "Cho");
		// After setShowAll hides every entry, mergeList keeps only the original entries whose ids
		// appear in either list. It keeps them in original order and marks them shown. Unknown id
		// 9 and the duplicated id 3 add nothing, and the original objects are returned.
		ArrayList<Contact> org = ListUtils.setShowAll(list(ann, bob, cho), false, "Contact");
		ArrayList<Contact> merged = ListUtils.mergeList(org, list(bob), list(con("3", "x"), con("3", "x"), con("9", "Zed")), "Contact");
		assertEquals("Bob,Cho,", names(merged));
		assertSame(cho, merged.get(1));
		assertTrue(bob.getShow() && cho.getShow() && !ann.getShow());
		// With an empty second list, ids 3 and 1 from the third list still give original order:
		// Ann, then Cho.
		assertEquals("Ann,Cho,", names(ListUtils.mergeList(org, new ArrayList<Contact>(), list(con("3", "s"), con("1", "s")), "Contact")));
		Favorites f1 = new Favorites("1", null, "Ann", "Ann", 0, "", ""), f5 = new Favorites("5", null, "Eve", "Eve", 0, "", "");
		ArrayList<Favorites> favOrg = new ArrayList<Favorites>(Arrays.asList(f1, f5));
		ArrayList<Favorites> starred = new ArrayList<Favorites>(Arrays.asList(new Favorites("5", null, "s", "s", 0, "", ""), new Favorites("1", null, "s", "s", 0, "", "")));
		// Order follows the original favourites (1 then 5), not the starred list's order (5 then
		// 1).
		assertEquals(Arrays.asList(f1, f5), ListUtils.mergeList(ListUtils.setShowAll(favOrg, false, "Favorites"), new ArrayList<Favorites>(), starred, "Favorites"));
	}

	@Test
	public void sortOrder() {
		// Sorting puts symbols before digits, digits before Latin letters, and Hangul last, and it
		// compares Latin names without regard to case. A null name sorts first, and "ann" stays
		// ahead of "Ann".
		assertEquals("3D,Ann,bob,김민수,", names(ListUtils.sortList(list(con("1", "bob"), con("2", "Ann"), con("3", "김민수"), con("4", "3D")), 1, "en", "Contact")));
		assertEquals("#x,0a,Bo,가,박,", names(ListUtils.sortList(list(con("1", "가"), con("2", "Bo"), con("3", "0a"), con("4", "#x"), con("5", "박")), 1, "en", "Contact")));
		assertEquals("null,ann,Ann,", names(ListUtils.sortList(list(con("1", "ann"), con("2", null), con("3", "Ann")), 1, "en", "Contact")));
		ArrayList<Favorites> fav = new ArrayList<Favorites>(Arrays.asList(new Favorites("1", null, "Zed", "Zed", 0, "", ""), new Favorites("2", null, "amy", "amy", 0, "", "")));
		assertEquals("amy", ListUtils.sortList(fav, 1, "en", "Favorites").get(0).getName());
	}

	@Test
	public void stringReplaceKeepsDialDigits() {
		// Only digits, '+', '*' and '#' survive; null gives "".
		assertEquals("01012345678", WordUtils.StringReplace("010-1234-5678"));
		assertEquals("+821012345678", WordUtils.StringReplace("+82 10-1234-5678"));
		assertEquals("*#21#123", WordUtils.StringReplace("(*#21#) 1.2.3 ext"));
		assertEquals("", WordUtils.StringReplace(null));
	}

	@Test
	public void prefixReplacePerRegion() {
		// A home-country prefix becomes a leading 0 for KO and JP, stays as 1 for US, and is
		// dropped for CH. A foreign prefix becomes 000 plus the country code, numbers without '+'
		// are unchanged, and null gives "".
		assertEquals("01012345678", WordUtils.PrefixReplace(Call000Status.LOCATION_KO, "+821012345678"));
		assertEquals("12135551234", WordUtils.PrefixReplace(Call000Status.LOCATION_US, "+12135551234"));
		assertEquals("0312345678", WordUtils.PrefixReplace(Call000Status.LOCATION_JP, "+81312345678"));
		assertEquals("1012345678", WordUtils.PrefixReplace(Call000Status.LOCATION_CH, "+861012345678"));
		assertEquals("000821012345678", WordUtils.PrefixReplace(Call000Status.LOCATION_US, "+821012345678"));
		assertEquals("000441234", WordUtils.PrefixReplace(Call000Status.LOCATION_ETC, "+441234"));
		assertEquals("01012345678", WordUtils.PrefixReplace(Call000Status.LOCATION_US, "01012345678"));
		assertEquals("", WordUtils.PrefixReplace(Call000Status.LOCATION_KO, null));
	}
}
