/*
 * Lets the user choose how local and international calls are placed, using radio lists that depend
 * on the region, and whether a default dialer is used for each. onCreate builds both radio groups
 * from string arrays and the stored settings, then sets the two checkboxes from the stored dialer
 * modes. Checking a box opens a single-choice dialog that updates mDefaultLocal or mDefaultIntl.
 * The OK button and the back key both map the checked radio ids back through the item lists and
 * store the access types and dialer modes with Call000Status, where 2 stands for an unchecked box.
 */
package com.RenviMex.Nizcall000.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.Call000WebInfo;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.ArrayList;

public class Help_AccessType extends Activity {

	/**
	 * Pairs the label and comment shown for one radio row with Index, the access-type constant
	 * that is stored in settings.
	 */
	class AccessType {
		String Title;
		String Comment;
		int Index;

		AccessType(String mTitle, String mComment, int mIndex) {
			Title = mTitle;
			Comment = mComment;
			Index = mIndex;
		}
	}

	/**
	 * Parallel resource arrays in which the same position holds a row's title and its comment.
	 * Add_Radio_Conrols reads fixed positions up to 2, so each array needs at least three entries
	 * for the KO region.
	 */
	String[] ArrayLocal;
	String[] ArrayIntl;
	String[] ALocalComment;
	String[] AIntlComment;

	/**
	 * Rebuilt by Add_Radio_Conrols, and read by position in click_ok and set_config, so the order
	 * of each list must match the radio ids.
	 */
	ArrayList<AccessType> ItemsLocal = new ArrayList<AccessType>();
	ArrayList<AccessType> ItemsIntl = new ArrayList<AccessType>();

	private int mLocation;
	/**
	 * Dialer mode for each call kind: 2 means the box is off, and any other value is the row
	 * picked in the default_dialer_use dialog.
	 */
	private int mDefaultLocal = 0;
	private int mDefaultIntl = 0;
	/**
	 * -1 until settings are read; a stored type that matches no row leaves the group unchecked
	 * until the first row is forced on.
	 */
	private int selectedLocal = -1;
	private int selectedIntl = -1;

	String localPath = "file:///android_asset/";
	String lang = "";
	String url = "";

	LinearLayout lLocal, lIntl;
	private CheckBox chkLocal, chkIntl;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		lang = this.getResources().getConfiguration().locale.getLanguage();

		setContentView(R.layout.help_accesstype);

		lLocal = (LinearLayout) findViewById(R.id.linearLayoutLocal);
		lIntl = (LinearLayout) findViewById(R.id.linearLayoutIntl);

		// Must run after lLocal and lIntl are found, because the radio groups are added into them.
		Add_Radio_Conrols();

		chkLocal = (CheckBox) findViewById(R.id.chkDialerLocal);
		chkIntl = (CheckBox) findViewById(R.id.chkDialerIntl);

		// Argument 0 selects local and 1 international, the same convention used by the
		// access-type getters and setters.
		mDefaultLocal = Call000Status.GetUseDefaultDialer(Help_AccessType.this,0);
		mDefaultIntl = Call000Status.GetUseDefaultDialer(Help_AccessType.this,1);

		// Only the stored value 2 leaves a box unchecked; every other value checks it.
		if(mDefaultLocal == 2) chkLocal.setChecked(false);
		else chkLocal.setChecked(true);

		if(mDefaultIntl == 2) chkIntl.setChecked(false);
		else chkIntl.setChecked(true);

		// Listeners are attached after the initial setChecked calls, so restoring the state does
		// not open a dialog.
		chkLocal.setOnCheckedChangeListener(mCheckChange);
		chkIntl.setOnCheckedChangeListener(mCheckChange);

	}

	/**
	 * One listener serves both boxes and tells them apart by view id. Unchecking does nothing
	 * here, because the off value 2 is written only when saving.
	 */
	CompoundButton.OnCheckedChangeListener  mCheckChange = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			if (buttonView.getId() == R.id.chkDialerLocal) {
				if(isChecked) {
					if(mDefaultLocal == 2) mDefaultLocal = 0; // checked: a choice, not off
					AlertDialog.Builder bld = new AlertDialog.Builder(Help_AccessType.this);
					bld.setTitle(R.string.help_local_call);
					// The confirm button only closes the dialog, since each row tap has already
					// stored its choice.
					bld.setPositiveButton(R.string.alert_confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}});
					// mDefaultLocal preselects a row; an off setting (2) starts on the first row.
					bld.setSingleChoiceItems(R.array.default_dialer_use, mDefaultLocal,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// The position in default_dialer_use is held in memory until click_ok
							// or the back key saves it.
							mDefaultLocal = which;
						}
					});
					bld.show();
				}
			} else if (buttonView.getId() == R.id.chkDialerIntl) {
				if(isChecked) {
					if(mDefaultIntl == 2) mDefaultIntl = 0; // checked: a choice, not off
					AlertDialog.Builder bld = new AlertDialog.Builder(Help_AccessType.this);
					bld.setTitle(R.string.help_intl_call);
					bld.setPositiveButton(R.string.alert_confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}});
					// Preselection follows the same rule as in the local dialog.
					bld.setSingleChoiceItems(R.array.default_dialer_use, mDefaultIntl,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							mDefaultIntl = which;
						}
					});
					bld.show();
				}
			}
		}
	};

	/**
	 * Reads the region, fills both item lists, then builds one RadioGroup per list with a comment
	 * TextView after each button.
	 */
	private void Add_Radio_Conrols() {
		mLocation = Call000Status.GetRegion(Help_AccessType.this);

		ArrayLocal = this.getResources().getStringArray(R.array.access_local);
		ArrayIntl = this.getResources().getStringArray(R.array.access_intl);
		ALocalComment = this.getResources().getStringArray(R.array.access_local_comment);
		AIntlComment = this.getResources().getStringArray(R.array.access_intl_comment);

		ItemsLocal.clear();
		ItemsIntl.clear();

		// KO gets two local rows and three international rows; US, CH and JP drop international
		// row 0; ETC keeps only the Wi-Fi row of each list.
		switch (mLocation) {
		case Call000Status.LOCATION_KO:
			ItemsLocal.add(new AccessType(ArrayLocal[0],ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1],ALocalComment[1], NizCallHandler.ACCESSTYPE_TOLLFREE));

			ItemsIntl.add(new AccessType(ArrayIntl[0],AIntlComment[0], NizCallHandler.ACCESSTYPE_FREEINTER));
			ItemsIntl.add(new AccessType(ArrayIntl[1],AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2],AIntlComment[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_US:
		case Call000Status.LOCATION_CH:
		case Call000Status.LOCATION_JP:
			ItemsLocal.add(new AccessType(ArrayLocal[0],ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1],ALocalComment[1], NizCallHandler.ACCESSTYPE_TOLLFREE));

			ItemsIntl.add(new AccessType(ArrayIntl[1],AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2],AIntlComment[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_ETC:
			ItemsLocal.add(new AccessType(ArrayLocal[0],ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[1],AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			break;
		}
		

		RadioButton[] rb = new RadioButton[ItemsLocal.size()];
		TextView[] tv = new TextView[ItemsLocal.size()];
		RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.VERTICAL);

		selectedLocal = Call000Status.GetAccessType(Help_AccessType.this, 0);

		for (int i = 0; i < ItemsLocal.size(); i++) {
			rb[i] = new RadioButton(this);
			rb[i].setTextColor(Color.parseColor("#000000"));
			rb[i].setText(ItemsLocal.get(i).Title);
			// The radio id equals the list position, so getCheckedRadioButtonId indexes ItemsLocal
			// directly. For example, in US the second international row has id 1, which maps to
			// ItemsIntl.get(1) and ACCESSTYPE_TOLLFREE.
			rb[i].setId(i);
			// Matching is done on the stored Index and not on position, because positions shift by
			// region: international Wi-Fi is row 1 in KO but row 0 in US.
			if (selectedLocal == ItemsLocal.get(i).Index) {
				rb[i].setChecked(true);
			}
			rg.addView(rb[i]);

			tv[i] = new TextView(this);
			tv[i].setText(ItemsLocal.get(i).Comment);
			tv[i].setTextSize(12);
			tv[i].setTextColor(Color.parseColor("#000000"));
			// Comment views sit inside the group under their buttons, and they do not change the
			// checked id.
			rg.addView(tv[i]);

		}
		// When no row matches the stored value, the first row is checked, so click_ok always finds
		// a selection.
		if (rg.getCheckedRadioButtonId() == -1) {
			rb[0].setChecked(true);
		}
		lLocal.addView(rg);

		RadioButton[] rbintl = new RadioButton[ItemsIntl.size()];
		TextView[] tvint = new TextView[ItemsIntl.size()];

		RadioGroup rgintl = new RadioGroup(this);
		rgintl.setOrientation(RadioGroup.VERTICAL);

		selectedIntl = Call000Status.GetAccessType(Help_AccessType.this, 1);

		for (int i = 0; i < ItemsIntl.size(); i++) {
			rbintl[i] = new RadioButton(this);
			rbintl[i].setText(ItemsIntl.get(i).Title);
			rbintl[i].setTextColor(Color.parseColor("#000000"));
			rbintl[i].setId(i);
			if (selectedIntl == ItemsIntl.get(i).Index) {
				rbintl[i].setChecked(true);
			}
			rgintl.addView(rbintl[i]);

			tvint[i] = new TextView(this);
			tvint[i].setText(ItemsIntl.get(i).Comment);
			tvint[i].setTextSize(12);
			tvint[i].setTextColor(Color.parseColor("#000000"));
			rgintl.addView(tvint[i]);

		}

		if (rgintl.getCheckedRadioButtonId() == -1) {
			rbintl[0].setChecked(true);
		}
		lIntl.addView(rgintl);

	}

	/**
	 * Closes the screen without saving anything.
	 */
	public void click_cancle(View v) {
		finish();
	}

	/**
	 * Settings are stored before validation runs, so they are kept even when a warning toast is
	 * shown and the screen stays open.
	 */
	public void click_ok(View v) {

		// Each layout's first child is the RadioGroup added by Add_Radio_Conrols.
		View child = lLocal.getChildAt(0);
		RadioGroup radio = (RadioGroup) child;
		selectedLocal = ItemsLocal.get(radio.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(Help_AccessType.this, 0, selectedLocal);

		View childIntl = lIntl.getChildAt(0);
		RadioGroup radioIntl = (RadioGroup) childIntl;
		selectedIntl = ItemsIntl.get(radioIntl.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(Help_AccessType.this, 1, selectedIntl);

		// An unchecked box stores 2, whatever mDefaultLocal holds.
		if(chkLocal.isChecked()) 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,0,mDefaultLocal);
		else 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,0,2);

		if(chkIntl.isChecked()) 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,1,mDefaultIntl);
		else 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,1,2);

		if (selectedIntl < 0)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_intl_validation), Toast.LENGTH_SHORT).show();

		else if (selectedLocal < 0)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_local_validation), Toast.LENGTH_SHORT).show();

		else {
			// The toast uses the application context, so it still appears while the activity
			// closes.
			finish();
			Toast.makeText(getApplicationContext(),	getResources().getString(R.string.alert_ok_setting),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The back key saves the same way as OK, but with no validation or toast, and returns true to
	 * consume the key. Other keys, and actions other than key-down, go to the default handling.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean KeyReturn = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (KeyCode) {
			case KeyEvent.KEYCODE_BACK:
				set_config();
				finish();
				break;
			default:
				KeyReturn = super.onKeyDown(KeyCode, event);
				break;
			}
		} else {
			KeyReturn = super.onKeyDown(KeyCode, event);
		}
		return KeyReturn;
	}

	/**
	 * Repeats the saving steps of click_ok; keep the two in step when changing either one.
	 */
	private void set_config() {

		View child = lLocal.getChildAt(0);
		RadioGroup radio = (RadioGroup) child;
		selectedLocal = ItemsLocal.get(radio.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(Help_AccessType.this, 0, selectedLocal);

		View childIntl = lIntl.getChildAt(0);
		RadioGroup radioIntl = (RadioGroup) childIntl;
		selectedIntl = ItemsIntl.get(radioIntl.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(Help_AccessType.this, 1, selectedIntl);

		if(chkLocal.isChecked()) 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,0,mDefaultLocal);
		else 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,0,2);

		if(chkIntl.isChecked()) 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,1,mDefaultIntl);
		else 
			Call000Status.SetUseDefaultDialer(Help_AccessType.this,1,2);

	}
	/**
	 * Closes this screen and opens the main tabs, with extras that ask for the help list on the
	 * info tab.
	 */
	public void click_guide_accesstype(View v) {
		finish();
		Intent intent = new Intent(
				getApplicationContext(),
				Call000MainTab.class);
			intent.putExtra("activity", "Help_Main_Expandable");
			intent.putExtra("tab", "info");
		Help_AccessType.this.startActivity(intent);
	}

	public void click_guide_local(View v) {

		url = localPath + lang + "_info_dome.htm";

		Intent intent = new Intent(Help_AccessType.this, Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getString(R.string.help_local_call_howto));
		startActivity(intent);
	}

	public void click_guide_intl(View v) {

		// Same path pattern as the local guide, with the _info_inter.htm suffix.
		url = localPath + lang + "_info_inter.htm";

		Intent intent = new Intent(Help_AccessType.this, Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getString(R.string.help_intl_call_howto));
		startActivity(intent);

	}

}
