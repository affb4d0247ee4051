/*
 * Hosts the app's five-tab home screen. It applies the saved language to the resources, builds the
 * dialer, recent-calls, contacts, recharge and info tabs, and may open on the info tab. Extras
 * from the launching intent choose the info tab's activity, decide the starting tab and fill two
 * static fields. Each creation also starts CallLogService, and the back key asks before closing
 * the activity.
 */
package com.RenviMex.Nizcall000;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.RenviMex.Nizcall000.contact.ContactsNFavorites;
import com.RenviMex.Nizcall000.service.CallLogService;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.Locale;

public class Call000MainTab extends TabActivity {
	private Intent prevIntent = null;
	
	/**
	 * Copied from the "recent" extra on every onCreate, so it is null when the launching intent
	 * has none; being static, it can be read through the class after this activity is gone.
	 */
	public static String phone_no;
	/**
	 * Holds the "accesstype" extra of the latest launch, set the same way as phone_no.
	 */
	public static String prev_accesstype;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prevIntent = getIntent();

		// The stored language is an index into the slanguage array, so it must lie within that
		// array's bounds. The chosen code becomes the default locale and is pushed into the base
		// context's resources before setContentView, so the tab labels below load in that
		// language.
		int mLang = Call000Status.GetLanguage(this);
		String[] sLang = getResources().getStringArray(R.array.slanguage);
		
		Locale locale = new Locale(sLang[mLang]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.call000maintab);
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		String ActivityName = prevIntent.getStringExtra("activity");
		String IsChanged = prevIntent.getStringExtra("language");
		String setTab = prevIntent.getStringExtra("tab");
		
		prev_accesstype= prevIntent.getStringExtra("accesstype");
		phone_no = prevIntent.getStringExtra("recent");
		
		
		// The info tab is started by an implicit intent whose action is this name; without an
		// "activity" extra it falls back to Help_Main_Expandable.
		if (ActivityName == null)
			ActivityName = "Help_Main_Expandable";

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("Tab Call")
				.setIndicator(getString(R.string.tab_menu_call),
						res.getDrawable(R.drawable.tab_keypad))
				.setContent(new Intent(this, NZDialer3Button.class));
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("Tab Recent")
				.setIndicator(getString(R.string.tab_menu_recent),
						res.getDrawable(R.drawable.tab_recent))
				.setContent(new Intent(this, Call000CallLog_Main.class));
		tabHost.addTab(spec);
		
		spec = tabHost
				.newTabSpec("Tab Contact")
				.setIndicator(getString(R.string.tab_menu_contact),
						res.getDrawable(R.drawable.tab_contacts))
				.setContent(new Intent(this, ContactsNFavorites.class));
		tabHost.addTab(spec);
		
		spec = tabHost
				.newTabSpec("Tab Recharge")
				.setIndicator(getString(R.string.tab_menu_recharge),
						res.getDrawable(R.drawable.tab_recharge))
				.setContent(new Intent(this, Call000Recharge.class));
		tabHost.addTab(spec);
	
		
		spec = tabHost
				.newTabSpec("Tab Info")
				.setIndicator(getString(R.string.tab_menu_help),
						res.getDrawable(R.drawable.tab_setting))
				.setContent(new Intent(ActivityName));
		
		tabHost.addTab(spec);
		tabHost.setBackgroundColor(Color.parseColor("#202020"));
		// getChildAt finds an indicator view only once its tab exists, so these five calls must
		// stay after the last addTab.
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_button_background);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_button_background);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_button_background);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_button_background);
		tabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_button_background);
		
		tabHost.getTabWidget().setStripEnabled(false);
		
		// Either a "language" or a "tab" extra, with any value, opens the screen on the info tab
		// at index 4; otherwise the TabHost keeps its first tab, the dialer.
		if(IsChanged != null || setTab != null)
		{
			tabHost.setCurrentTab(4);
		}

		// Started on each creation; if the service is already running it just receives the intent
		// again.
		Intent confService = new Intent(this, CallLogService.class);
		startService(confService);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the key, so the activity closes only through the
		// dialog's confirm button, which calls finish. The cancel button has no listener and only
		// dismisses the dialog. Other keys get the default handling.
		boolean bHandled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(getString(R.string.quit_nizcall_title))
			.setMessage(getString(R.string.quit_nizcall_question))
			.setPositiveButton(getString(R.string.alert_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					})
			.setNegativeButton(getString(R.string.alert_cancel), null)
			.show();
			break;
			default: bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
	
}
