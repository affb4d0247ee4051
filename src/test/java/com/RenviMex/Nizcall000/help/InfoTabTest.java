/*
 * Launches Call000MainTab with the SIP service bound and switches to its fifth tab to reach
 * Help_Main_Expandable. It checks where each menu entry leads, the language switch and the quit
 * prompt on Back. It also checks the quick guide, quick setting, how-to and version screens on
 * their own. Started activities are read one at a time from Robolectric's shadow queue, and
 * settings are read straight from the preferences file that Call000Status uses. Dialogs and
 * spinner callbacks need the main looper idled before their effects show.
 */
package com.RenviMex.Nizcall000.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.RenviMex.Nizcall000.AppHost;
import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.Call000Rate;
import com.RenviMex.Nizcall000.Call000RecommFriend;
import com.RenviMex.Nizcall000.Call000Recomm_FaceBook;
import com.RenviMex.Nizcall000.Call000WebInfo;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.RegPromotionCode;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.ServiceStandIn;

/** Jobs 28-32 and 37, and job 9's Back on the Info tab: the Info tab's menu, the language entry, the quick guide and settings, the how-to list, the version. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {
	@After
	public void settle() {
		AppHost.settle();
	}

	/**
	 * The service is bound before the launch, and the result is cast to Call000MainTab, so the
	 * intent must target that class.
	 */
	private static Call000MainTab mainTab(Intent intent) throws Exception {
		AppHost.bindSipService();
		return (Call000MainTab) AppHost.launch(intent).get();
	}

	private static Help_Main_Expandable infoTab() throws Exception {
		Call000MainTab main = mainTab(new Intent(AppHost.app(), Call000MainTab.class));
		// Tab index 4 is the Info tab, and getCurrentActivity gives the activity shown in that
		// tab.
		main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		return (Help_Main_Expandable) main.getCurrentActivity();
	}

	/** Taps an entry of the menu as the user does: opens its group, then taps the row. */
	private static Intent tapEntry(Help_Main_Expandable menu, int group, int child) {
		// The group is expanded first so that the child row has a flat list position to click. The
		// result is the next started activity, or null if the row started none.
		ExpandableListView list = menu.getExpandableListView();
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the key was never written.
	 */
	private static String pref(String name) {
		return AppHost.app().getSharedPreferences(Call000Status.PreferenceName, 0).getString(name, null);
	}

	@Test
	public void infoMenuOpensEachScreenWithItsExtras() throws Exception {
		Help_Main_Expandable menu = infoTab();
		// Each row holds group, child, screen class, TITLE extra and section extra, with null
		// where the extra is absent. Rates and Notice both open Call000Rate and differ only in the
		// section extra.
		Object[][] entries = { { 0, 0, Help_Quick_Guide.class, "Quick guide", null },
				{ 0, 1, Help_Quick_Setting.class, "Quick settings", null }, { 0, 2, Help_Sub_List.class, "How to call", null },
				{ 1, 0, Call000Rate.class, "Rates", "rate" }, { 1, 1, Call000Rate.class, "Notice", "notice" },
				{ 1, 2, RegPromotionCode.class, "Promotion code", null }, { 1, 3, Help_Version_Info.class, "Version", null },
				{ 2, 0, Call000RecommFriend.class, "By SMS", null }, { 2, 1, Call000Recomm_FaceBook.class, "On Facebook", null } };
		for (Object[] e : entries) {
			Intent started = tapEntry(menu, (Integer) e[0], (Integer) e[1]);
			assertEquals(((Class<?>) e[2]).getName(), started.getComponent().getClassName());
			assertEquals(e[3], started.getStringExtra("TITLE"));
			assertEquals(e[4], started.getStringExtra("section"));
			// Each started screen is also launched, so a screen that cannot build from its extras
			// fails the test.
			AppHost.launch(started);
		}
	}

	@Test
	public void languageEntryReopensTheMainTabOnTheInfoTabInThatLanguage() throws Exception {
		Help_Main_Expandable menu = infoTab();
		// Group 3, child 1 is expected to store LANGUAGE 1, finish the menu and reopen
		// Call000MainTab with language ko. The reopened tab host must land on tab 4 with the
		// Korean locale.
		Intent started = tapEntry(menu, 3, 1);
		assertEquals("1", pref("LANGUAGE"));
		assertTrue(menu.isFinishing());
		assertEquals(Call000MainTab.class.getName(), started.getComponent().getClassName());
		assertEquals("ko", started.getStringExtra("language"));

		Call000MainTab reopened = mainTab(started);
		assertEquals(4, reopened.getTabHost().getCurrentTab());
		assertTrue(reopened.getCurrentActivity() instanceof Help_Main_Expandable);
		assertEquals("ko", reopened.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void backOnTheInfoTabAsksBeforeQuitting() throws Exception {
		Help_Main_Expandable menu = infoTab();
		// Both halves of the Back press are sent. The quit dialog must appear without finishing
		// the menu or its parent, and only the positive button, once the looper has run, finishes
		// the parent.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.quit_nizcall_question), shadowOf(quit).getMessage().toString());
		assertFalse(menu.isFinishing() || menu.getParent().isFinishing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.getParent().isFinishing());
	}

	@Test
	public void quickGuideRowsOpenOneAtATimeAndClose() {
		Help_Quick_Guide guide = Robolectric.buildActivity(Help_Quick_Guide.class).setup().get();
		// Each row's title is taken to be the sibling just before it in the same parent, so the
		// layout must keep the title directly before its content.
		View calling = guide.findViewById(R.id.row_making_call), location = guide.findViewById(R.id.row_mylocation);
		ViewGroup rows = (ViewGroup) calling.getParent();
		View callingTitle = rows.getChildAt(rows.indexOfChild(calling) - 1), locationTitle = rows.getChildAt(rows.indexOfChild(location) - 1);
		assertEquals(View.GONE, calling.getVisibility());
		// Opening location closes calling, and a second tap on an open title closes it, so at most
		// one row is open at a time.
		callingTitle.performClick();
		assertEquals(View.VISIBLE, calling.getVisibility());
		locationTitle.performClick();
		assertEquals(View.GONE, calling.getVisibility());
		assertEquals(View.VISIBLE, location.getVisibility());
		locationTitle.performClick();
		assertEquals(View.GONE, location.getVisibility());
	}

	/**
	 * Each radio group is the first child of its container layout.
	 */
	private static RadioGroup radios(Activity a, int id) {
		return (RadioGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	/**
	 * Clicks the row that contains the value text, not the text view itself.
	 */
	private static void tapRowOf(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
	}

	/**
	 * Finds a view by its visible text, clicks it and returns the screen it started.
	 */
	private static Intent tapText(Activity a, String text) {
		AppHost.find(a.getWindow().getDecorView(), text).performClick();
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/**
	 * Opens the row's choice dialog, picks an item and confirms it, then idles the looper so the
	 * stored value and the row text update.
	 */
	private static void chooseDialer(Activity a, int row, int choice) {
		tapRowOf(a, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickSettingStoresRegionAccessTypesAndDialersAndOpensItsGuides() {
		// Language 1 selects the ko_ guide pages, while the labels asserted here stay in English.
		Call000Status.SetLanguage(AppHost.app(), 1);
		Help_Quick_Setting settings = Robolectric.buildActivity(Help_Quick_Setting.class).setup().get();
		assertEquals("USA", text(settings, R.id.txt_my_location_value));
		tapRowOf(settings, R.id.txt_my_location_value);
		((Spinner) settings.findViewById(R.id.spinner_location)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Radio ids map straight to stored values here: international id 0 gives ACCESSTYPE 0, and
		// local id 1 gives DOMESTICACCESSTYPE 1.
		radios(settings, R.id.linearLayoutIntl).check(0);
		radios(settings, R.id.linearLayoutLocal).check(1);
		tapRowOf(settings, R.id.txt_local_call_value);
		assertEquals("1", pref("REGION"));
		assertEquals("0", pref("ACCESSTYPE"));
		assertEquals("1", pref("DOMESTICACCESSTYPE"));
		assertEquals("Korea|Basic|Free", text(settings, R.id.txt_my_location_value) + "|"
				+ text(settings, R.id.txt_local_call_value) + "|" + text(settings, R.id.txt_intl_call_value));

		// Dialer item 1 stores DIALERLOCAL 1 and shows 'Always use Nizcall'. Item 0 stores
		// DIALERINTL 0.
		chooseDialer(settings, R.id.txt_de_local_call_value, 1);
		chooseDialer(settings, R.id.txt_de_intl_call_value, 0);
		assertEquals("1", pref("DIALERLOCAL"));
		assertEquals("0", pref("DIALERINTL"));
		assertEquals("Always use Nizcall", text(settings, R.id.txt_de_local_call_value));

		String[][] guides = { { "How to make local calls", "ko_info_dome.htm" },
				{ "How to make international calls", "ko_info_inter.htm" }, { "Roaming settings", "ko_intl_roaming_setting.htm" } };
		// Each guide link opens Call000WebInfo on a bundled asset page whose file name starts with
		// the language code, and the link text becomes the title.
		for (String[] guide : guides) {
			Intent page = tapText(settings, guide[0]);
			assertEquals(Call000WebInfo.class.getName(), page.getComponent().getClassName());
			assertEquals("file:///android_asset/" + guide[1], page.getStringExtra("URL"));
			assertEquals(guide[0], page.getStringExtra("TITLE"));
		}

		// Local id 0 is expected to store 6, not 0, and this is asserted only after Back.
		radios(settings, R.id.linearLayoutLocal).check(0);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("6", pref("DOMESTICACCESSTYPE"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void quickSettingOffersTheRegionsAccessTypesOnly() {
		// ACCESSTYPE is preset to 0 so the test can see it replaced once region 4 is chosen.
		AppHost.app().getSharedPreferences(Call000Status.PreferenceName, 0).edit().putString("ACCESSTYPE", "0").commit();
		Call000Status.SetLanguage(AppHost.app(), 2);
		Help_Quick_Setting settings = Robolectric.buildActivity(Help_Quick_Setting.class).setup().get();
		Spinner region = (Spinner) settings.findViewById(R.id.spinner_location);
		tapRowOf(settings, R.id.txt_my_location_value);
		// Region 2 shows the location notice and region 4 hides it. Idling lets the spinner's
		// selection callback run.
		region.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.linear_loc_notice).getVisibility());
		region.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, settings.findViewById(R.id.linear_loc_notice).getVisibility());
		RadioGroup intl = radios(settings, R.id.linearLayoutIntl);
		// Region 4 offers two international radios with id 0 checked, yet Back stores ACCESSTYPE
		// 6, whereas id 0 stored 0 in region 1. The stored code for a checked id therefore depends
		// on the region.
		assertEquals(2, intl.getChildCount());
		assertEquals(0, intl.getCheckedRadioButtonId());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("4", pref("REGION"));
		assertEquals("6", pref("ACCESSTYPE"));
		// Language 2 selects the en_ pages.
		assertEquals("file:///android_asset/en_info_inter.htm", tapText(settings, "How to make international calls").getStringExtra("URL"));
	}

	@Test
	public void howToListOpensItsFourPages() {
		// Item i must open page i, so the list order must match these four pages.
		Call000Status.SetLanguage(AppHost.app(), 1);
		Help_Sub_List howTo = Robolectric.buildActivity(Help_Sub_List.class).setup().get();
		ListView list = (ListView) howTo.findViewById(R.id.lstViewSub);
		String[][] pages = { { "Call modes", "ko_how_callmode.htm" }, { "Calling with the Nizcall dialer", "ko_how_nizcalldialer.htm" },
				{ "Calling with the phone's dialer", "ko_how_builtindialer.htm" }, { "Calling while roaming", "ko_how_roaming.htm" } };
		for (int i = 0; i < pages.length; i++) {
			list.performItemClick(null, i, i);
			Intent page = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(Call000WebInfo.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i][0], page.getStringExtra("TITLE"));
			assertEquals("file:///android_asset/" + pages[i][1], page.getStringExtra("URL"));
		}
	}

	private static Help_Version_Info version() {
		// The TITLE extra is what the header on R.id.left is expected to show.
		return Robolectric.buildActivity(Help_Version_Info.class, new Intent().putExtra("TITLE", "Version")).setup().get();
	}

	@Test
	public void versionShowsTheUpdateButtonWhenTheServerHasANewerOne() {
		// A server version of 1.0.1, above the installed 1.0.0, hides the up-to-date message and
		// shows an update button that opens the store listing for the package id.
		AppHost.server().setAppVersion("1.0.1");
		Help_Version_Info info = version();
		assertEquals("Version", text(info, R.id.left));
		assertTrue(text(info, R.id.txt_cur_version).endsWith(" 1.0.0"));
		assertEquals(View.GONE, info.findViewById(R.id.txt_version_msg).getVisibility());
		Button update = (Button) info.findViewById(R.id.btn_update);
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals("Update to the Latest Version 1.0.1", update.getText().toString());
		update.performClick();
		Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.RenviMex.Nizcall000", store.getDataString());
	}

	@Test
	public void versionIsUpToDateWhenTheSameOrUnreachableAndSpeaksKorean() {
		ServiceStandIn server = AppHost.server();
		// With the server version left as AppHost.server() sets it, the button is expected hidden
		// and the up-to-date message shown.
		Help_Version_Info same = version();
		assertEquals(View.GONE, same.findViewById(R.id.btn_update).getVisibility());
		assertEquals(View.VISIBLE, same.findViewById(R.id.txt_version_msg).getVisibility());
		// Language 1 switches the button text to Korean.
		Call000Status.SetLanguage(AppHost.app(), 1);
		server.setAppVersion("1.0.2");
		assertEquals("최신 버전 1.0.2 업데이트", text(version(), R.id.btn_update));
		// With the server stopped, the button stays hidden. The finally block calls
		// AppHost.server() again so that later tests have a server.
		ServiceStandIn.stop();
		try {
			assertEquals(View.GONE, version().findViewById(R.id.btn_update).getVisibility());
		} finally {
			AppHost.server();
		}
	}
}
