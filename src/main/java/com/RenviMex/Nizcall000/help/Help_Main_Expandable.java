/*
 * Builds a two-level list from GROUPS: the children of the first three groups are the titles in
 * TITLES, and those of the language group come from R.array.language. A tap on a child either
 * stores the chosen language and reopens the main tab, or opens the SCREENS class at the same
 * group and position, passing its title. TITLES and SCREENS are read by the same indexes and must
 * stay aligned entry for entry.
 */
package com.RenviMex.Nizcall000.help;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.Call000Rate;
import com.RenviMex.Nizcall000.Call000RecommFriend;
import com.RenviMex.Nizcall000.Call000Recomm_FaceBook;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.RegPromotionCode;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Info tab: the help and service screens in groups, and the language choice, which reopens the
 * main tab on this tab in the chosen language.
 */
public class Help_Main_Expandable extends ExpandableListActivity {
	private static final String NAME = "name";
	private static final int[] GROUPS = { R.string.info_group_help, R.string.info_group_service,
			R.string.alert_title_recommend, R.string.info_group_language };
	/**
	 * Index in GROUPS of the one group with no row in TITLES or SCREENS; onCreate and onChildClick
	 * test for it before indexing those arrays, so it must stay past their last row.
	 */
	private static final int LANGUAGE_GROUP = 3;
	// each entry's title (its TITLE extra) and the screen it opens, by group and position
	private static final int[][] TITLES = {
			{ R.string.help_title_quick_guide, R.string.help_title_quick_setting, R.string.help_title_howto },
			{ R.string.info_rate, R.string.info_notice, R.string.alert_promotion_code, R.string.info_version },
			{ R.string.info_sms, R.string.info_facebook } };
	/**
	 * Read at the same group and child as TITLES; the rate and notice entries share Call000Rate
	 * and are told apart only by the section extra.
	 */
	private static final Class<?>[][] SCREENS = {
			{ Help_Quick_Guide.class, Help_Quick_Setting.class, Help_Sub_List.class },
			{ Call000Rate.class, Call000Rate.class, RegPromotionCode.class, Help_Version_Info.class },
			{ Call000RecommFriend.class, Call000Recomm_FaceBook.class } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int g = 0; g < GROUPS.length; g++) {
			// Each group and child is a one-key map under NAME, which the adapter maps to text1 of
			// the built-in list layouts.
			groups.add(entry(getString(GROUPS[g])));
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			if (g == LANGUAGE_GROUP) {
				// Position child indexes this array here and R.array.slanguage in onChildClick, so
				// the two arrays must list the languages in the same order.
				for (String language : getResources().getStringArray(R.array.language))
					items.add(entry(language));
			} else {
				for (int title : TITLES[g])
					items.add(entry(getString(title)));
			}
			children.add(items);
		}
		setListAdapter(new SimpleExpandableListAdapter(this,
				groups, android.R.layout.simple_expandable_list_item_1, new String[] { NAME }, new int[] { android.R.id.text1 },
				children, android.R.layout.simple_list_item_1, new String[] { NAME }, new int[] { android.R.id.text1 }));
	}

	private static Map<String, String> entry(String name) {
		Map<String, String> entry = new HashMap<String, String>();
		entry.put(NAME, name);
		return entry;
	}

	// Back reaches the focused tab's activity, not the main tab: hand it to the main tab, which asks before quitting.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return getParent().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
		Intent intent;
		if (group == LANGUAGE_GROUP) {
			// Stores the choice by list position, then reopens the main tab with the matching
			// R.array.slanguage entry as its language extra.
			Call000Status.SetLanguage(this, child);
			intent = new Intent(this, Call000MainTab.class);
			intent.putExtra("language", getResources().getStringArray(R.array.slanguage)[child]);
			startActivity(intent);
			// Finishing the tab also closes the main tab that holds it.
			finish();
			return true;
		}
		intent = new Intent(this, SCREENS[group][child]);
		intent.putExtra("TITLE", getString(TITLES[group][child]));
		// Both Call000Rate entries sit in the service group: position 0 gets section "rate" and
		// position 1 gets "notice".
		if (SCREENS[group][child] == Call000Rate.class)
			intent.putExtra("section", child == 0 ? "rate" : "notice");
		startActivity(intent);
		return true;
	}
}
