/*
 * Lets the user pick a region from a spinner, then one access type for local calls and one for
 * international calls, each shown as a radio group built in code. Picking a region rebuilds both
 * groups from the string arrays loaded in onCreate and pre-checks the access types stored in
 * Call000Status. OK or the back key writes the region and both chosen access types back through
 * Call000Status, while cancel and the access-type guide button only close. The two other guide
 * buttons open bundled HTML pages in Call000WebInfo, chosen by the language resolved in onCreate.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.RenviMex.Nizcall000.Call000WebInfo;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.ArrayList;

public class Help_Loc_AccessType extends Activity {
	private CheckBox chkLocal;
	private CheckBox chkIntl;
	private Spinner spinner_location;
	private LinearLayout linear_loc_notice;
	/**
	 * Option titles for the two radio groups, loaded at the end of onCreate and indexed directly
	 * by Add_Radio_Conrols.
	 */
	String[] ArrayLocal;
	String[] ArrayIntl;
	String[] SLocal;
	String[] SIntl;
	private int nPos;
	/**
	 * Options offered for the current region. Radio button i gets id i, so a checked id is also
	 * the index of its AccessType in these lists.
	 */
	ArrayList<AccessType> ItemsLocal = new ArrayList<AccessType>();
	ArrayList<AccessType> ItemsIntl = new ArrayList<AccessType>();
	/**
	 * Pairs a display title with the NizCallHandler access type constant that gets stored when
	 * that option is chosen.
	 */
	class AccessType{
		String Title;
		int Index;
		AccessType(String mTitle, int mIndex)
		{
			this.Title = mTitle;
			this.Index = mIndex;
		}
	}
	/**
	 * Access types read from or written to Call000Status, slot 0 for local calls and slot 1 for
	 * international calls.
	 */
	private int selectedLocal=-1;
	private int selectedIntl =-1;
	LinearLayout lLocal;
	LinearLayout lIntl;
	/**
	 * Checked positions in the dialer dialogs of mCheckChange; they change only when the user taps
	 * a choice there.
	 */
	private int 	mDefaultLocal = 0;
	private int		mDefaultIntl = 0;
	/**
	 * Base for the guide page URLs built in click_guide_local and click_guide_intl.
	 */
	String localPath = "file:///android_asset/";
	String lang = "";			// language code of the guide pages: "en" or "ko"
	String url = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get Language 
		int mLang = Call000Status.GetLanguage(this);
		String[]SLang = getResources().getStringArray(R.array.slanguage); //Language values 
		lang = SLang[mLang] ;
		if ( lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("ko") ) //Languege check
		{}else{
			lang = "en" ;
		}
		
		setContentView(R.layout.help_location_accesstype);
		linear_loc_notice = (LinearLayout)findViewById(R.id.linear_loc_notice);
		
		spinner_location = (Spinner)findViewById(R.id.spinner_location);
		this.setSpinner_MyLocation();
		// The listener is attached after the selection is set, but Spinner reports its selection
		// after layout, so the first Add_Radio_Conrols call runs once onCreate has loaded
		// ArrayLocal and ArrayIntl.
		nPos = Call000Status.GetRegion(this);
		spinner_location.setSelection(nPos);
		spinner_location.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		
		lLocal = (LinearLayout)findViewById(R.id.linearLayoutLocal);
		lIntl = (LinearLayout)findViewById(R.id.linearLayoutIntl);
		
		ArrayLocal = getResources().getStringArray(R.array.access_local);
		ArrayIntl = getResources().getStringArray(R.array.access_intl);
		
	}
	/**
	 * Rebuilds both radio groups for region nPos. For example, LOCATION_KO offers three
	 * international options with free international first, US, CH and JP offer Wi-Fi and toll-free
	 * for both, and LOCATION_ETC offers only Wi-Fi.
	 */
	private void Add_Radio_Conrols()
	{
		ItemsLocal.clear();
		ItemsIntl.clear();
		switch (nPos) {
		case Call000Status.LOCATION_US:
		case Call000Status.LOCATION_CH:
		case Call000Status.LOCATION_JP:
			ItemsLocal.add(new AccessType(ArrayLocal[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1], NizCallHandler.ACCESSTYPE_TOLLFREE));
			ItemsIntl.add(new AccessType(ArrayIntl[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_KO:
			ItemsLocal.add(new AccessType(ArrayLocal[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1], NizCallHandler.ACCESSTYPE_TOLLFREE));
			ItemsIntl.add(new AccessType(ArrayIntl[0], NizCallHandler.ACCESSTYPE_FREEINTER));
			ItemsIntl.add(new AccessType(ArrayIntl[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_ETC:
			ItemsLocal.add(new AccessType(ArrayLocal[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[1], NizCallHandler.ACCESSTYPE_WIFI));
			break;
		default:
			break;
		}
		// The notice panel is shown only for the CH region.
		if(nPos == Call000Status.LOCATION_CH){
			linear_loc_notice.setVisibility(View.VISIBLE);
		}else{
			linear_loc_notice.setVisibility(View.GONE);
		}
		lLocal.removeAllViews();
		RadioButton[] rb = new RadioButton[ItemsLocal.size()];
		RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.VERTICAL);
		selectedLocal = Call000Status.GetAccessType(this, 0);
		for (int i=0; i< ItemsLocal.size(); i++)
		{
			rb[i] = new RadioButton(this);
			rb[i].setTextColor(Color.parseColor("#000000"));
			rb[i].setText(ItemsLocal.get(i).Title);
			// Using the loop index as the id lets click_ok and set_config map the checked button
			// straight back to ItemsLocal.
			rb[i].setId(i);
			if(  selectedLocal== ItemsLocal.get(i).Index)
				rb[i].setChecked(true);
			rg.addView(rb[i]);
		}
		// If the stored type is not offered in this region, the first option is checked instead,
		// e.g. a stored toll-free type with LOCATION_ETC checks Wi-Fi.
		if(rg.getCheckedRadioButtonId() == -1)
			rb[0].setChecked(true);
		lLocal.addView(rg);
		
		lIntl.removeAllViews();
		RadioButton[] rbintl = new RadioButton[ItemsIntl.size()];
		RadioGroup rgintl = new RadioGroup(this);
		rgintl.setOrientation(RadioGroup.VERTICAL);
		selectedIntl = Call000Status.GetAccessType(this, 1);
		for (int i=0; i< ItemsIntl.size(); i++)
		{
			rbintl[i] = new RadioButton(this);
			rbintl[i].setText(ItemsIntl.get(i).Title);
			rbintl[i].setTextColor(Color.parseColor("#000000"));
			rbintl[i].setId(i);
			if(  selectedIntl== ItemsIntl.get(i).Index)
				rbintl[i].setChecked(true);
			rgintl.addView(rbintl[i]);
		}
		if(rgintl.getCheckedRadioButtonId() == -1)
			rbintl[0].setChecked(true);
		lIntl.addView(rgintl);

	}
	/**
	 * For the two dialer checkboxes, shows a single-choice dialog from R.array.default_dialer_use.
	 * A tap stores the choice at once, and the confirm button only closes the dialog.
	 */
	CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if(buttonView.getId() == R.id.chkDialerLocal)
			{
				
				AlertDialog.Builder bld = new AlertDialog.Builder(Help_Loc_AccessType.this);
				bld.setTitle(R.string.help_local_call);
				bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				bld.setSingleChoiceItems(R.array.default_dialer_use, mDefaultLocal, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDefaultLocal = which;
					}
				});
				bld.show();
						
			}else if(buttonView.getId() == R.id.chkDialerIntl)
			{
					
				AlertDialog.Builder bld = new AlertDialog.Builder(Help_Loc_AccessType.this);
				bld.setTitle(R.string.help_intl_call);
				bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
								
					}
				});
				bld.setSingleChoiceItems(R.array.default_dialer_use, mDefaultIntl, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDefaultIntl = which;
					}
				});
				bld.show();
			}
			
		}
	}; 
	/**
	 * Spinner positions are used as region constants by GetRegion, SetRegion and the switch in
	 * Add_Radio_Conrols, so R.array.mylocation must list regions in the order of the Call000Status
	 * location values.
	 */
	private void setSpinner_MyLocation() 
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mylocation, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_location.setAdapter(adapter);
    }  
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Reading the spinner again gives the same value as pos, and the radio groups are
			// rebuilt for it.
			nPos = spinner_location.getSelectedItemPosition();
			Add_Radio_Conrols();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	public void click_cancle(View v)
	{
		finish();
	}
	/**
	 * Saves the region and both access types first, then validates them. On a negative type it
	 * shows a toast and keeps the screen open, but the values are already stored.
	 */
	public void click_ok(View v)
	{
		Call000Status.SetRegion(this, nPos);
		// The only child of each layout is the RadioGroup added by Add_Radio_Conrols, and its
		// checked id is the list index.
		View child = lLocal.getChildAt(0);
		RadioGroup radio= (RadioGroup)child;
		selectedLocal = ItemsLocal.get(radio.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(this, 0, selectedLocal);

		View childIntl = lIntl.getChildAt(0);
		RadioGroup radioIntl= (RadioGroup)childIntl;
		selectedIntl = ItemsIntl.get(radioIntl.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(this, 1, selectedIntl);
		
		if(selectedIntl< 0){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_intl_validation), Toast.LENGTH_SHORT).show();
			return;
		}
		if(selectedLocal< 0){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_local_validation), Toast.LENGTH_SHORT).show();
			return;
		}
		finish();		
		// The toast uses the application context, so it still shows after the activity finishes.
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_ok_setting), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Stores the same values as click_ok, without validation or toasts. The back key uses it.
	 */
	private void set_config(){
		Call000Status.SetRegion(this, nPos);
		View child = lLocal.getChildAt(0);
		RadioGroup radio= (RadioGroup)child;
		selectedLocal = ItemsLocal.get(radio.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(this, 0, selectedLocal);

		View childIntl = lIntl.getChildAt(0);
		RadioGroup radioIntl= (RadioGroup)childIntl;
		selectedIntl = ItemsIntl.get(radioIntl.getCheckedRadioButtonId()).Index;
		Call000Status.SetAccessType(this, 1, selectedIntl);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key saves and finishes only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
			set_config();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes without saving, like click_cancle.
	 */
	public void click_guide_accesstype(View v)
	{
		finish();
	}
	public void click_guide_local(View v)
	{
		url = localPath + lang + "_info_dome.htm";
		Intent intent = new Intent(getApplicationContext(), Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", this.getString(R.string.help_local_call_howto));
		startActivity(intent);
	}
	public void click_guide_intl(View v)
	{
		url = localPath + lang + "_info_inter.htm";
		Intent intent = new Intent(getApplicationContext(), Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", this.getString(R.string.help_intl_call_howto));
		startActivity(intent);
	}
}
