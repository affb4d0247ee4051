/*
 * Lets the user choose a region, an access type for local and for international calls, and a
 * default-dialer option for each, all stored through Call000Status. onCreate reads the region and
 * language, fills the region spinner and builds the two radio groups with Add_Radio_Conrols.
 * Picking a spinner item sets region and rebuilds those groups. set_config writes the region and
 * the checked access types back to storage; it runs on Back, which then finishes, and before every
 * section toggle. Read_Config runs from onResume, after each toggle and after each dialog confirm,
 * and refreshes the summary text views from the stored values.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.RenviMex.Nizcall000.Call000WebInfo;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.ArrayList;

public class Help_Quick_Setting extends Activity{

	/**
	 * Summary labels that Read_Config fills from stored settings.
	 */
	private TextView txt_de_intl_call_value, txt_de_local_call_value, txt_intl_call_value, txt_local_call_value, txt_my_location_value;
	private Spinner spinner_location;
	private LinearLayout lmylocation, lLocal, lIntl, linear_loc_notice;
	private RadioButton	rdo_mobile, rdo_wifi_only;
	private RadioGroup rdoMobileGroup;
	
	/**
	 * Options currently offered, in display order. A radio button's id is its position in these
	 * lists, and set_config depends on that to map a checked button back to an AccessType.
	 */
	ArrayList<AccessType> ItemsLocal = new ArrayList<AccessType>();
	ArrayList<AccessType> ItemsIntl = new ArrayList<AccessType>();
	
	/**
	 * These hold access-type codes (NizCallHandler.ACCESSTYPE_*), not list positions.
	 */
	private int selectedLocal = -1;
	private int selectedIntl = -1;
	private int mLang = -1;
	private int roaming = -1;
	
	String	localPath = "file:///android_asset/";
	String lang = "";
	String url = "";
	
	/**
	 * Key of the expanded section ("local", "intl", "loc") or "". It is static, separate from
	 * Help_Quick_Guide.curToggle, and onCreate clears it.
	 */
	public static String curToggle = ""; // 토글 상태
	
	/**
	 * Position in R.array.mylocation. It is also compared with Call000Status.LOCATION_* values, so
	 * the array order and those codes line up.
	 */
	private int region;
	
	/**
	 * Indices into R.array.default_dialer. Dialog taps overwrite them right away; only a confirm
	 * stores them.
	 */
	private int mDefaultLocal = 0;
	private int mDefaultIntl = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_quick_setting);	
		curToggle = ""; // the sections start collapsed

		// Location 
		linear_loc_notice = (LinearLayout)findViewById(R.id.linear_loc_notice);
		lmylocation = (LinearLayout)findViewById(R.id.row_mylocation);
		txt_my_location_value = (TextView) findViewById(R.id.txt_my_location_value);
		txt_local_call_value = (TextView) findViewById(R.id.txt_local_call_value);
		txt_intl_call_value = (TextView) findViewById(R.id.txt_intl_call_value);
		txt_de_local_call_value = (TextView) findViewById(R.id.txt_de_local_call_value);
		txt_de_intl_call_value = (TextView) findViewById(R.id.txt_de_intl_call_value);

		// The region is read first because the spinner selection and Add_Radio_Conrols both depend
		// on it.
		region = Call000Status.GetRegion(getApplicationContext());
		
		mLang = Call000Status.GetLanguage(getApplicationContext());
		String[] sLang = getResources().getStringArray(R.array.slanguage);
		// mLang indexes R.array.slanguage. Any code other than en or ko is replaced with en for
		// the page URLs.
		lang = sLang[mLang];
		if(!(lang.equalsIgnoreCase("en")||lang.equalsIgnoreCase("ko"))){
			lang = "en";
		}
		
		spinner_location = (Spinner) findViewById(R.id.spinner_location);
		
		// The adapter must be set before setSelection so the stored region position exists in the
		// spinner.
		setSpinner_MyLocation();		
		
		spinner_location.setSelection(region);
		spinner_location.setOnItemSelectedListener(new MyOnItemSelectedListener());		
		
		// Both containers must be found before Add_Radio_Conrols, which fills them.
		lLocal = (LinearLayout)findViewById(R.id.linearLayoutLocal);
		lIntl = (LinearLayout)findViewById(R.id.linearLayoutIntl);
		
		Add_Radio_Conrols();
	}
	private void setSpinner_MyLocation(){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mylocation, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_location.setAdapter(adapter);
	}
	/**
	 * Title is the radio label, Comment is the text shown under it, and Index is the access-type
	 * code that gets stored.
	 */
	class AccessType{
		String Title;
		String Comment;
		int Index;
		AccessType(String mTitle, String mComment, int mIndex){
			Title = mTitle;
			Comment = mComment;
			Index = mIndex;
		}
	}
	String[] ArrayLocal, ArrayIntl, ALocalComment, AIntlComment, SLocal, SIntl ;
	/**
	 * Rebuilds both radio groups for the current region. US, CH and JP offer Wi-Fi and toll-free
	 * for both call types, with the international entries taken from array positions 1 and 2. KO
	 * puts FREEINTER from position 0 first in the international list. ETC offers only Wi-Fi. Any
	 * other region value adds no options.
	 */
	private void Add_Radio_Conrols(){
		
		// Clearing first keeps a rebuild after a spinner change from appending the options a
		// second time.
		ItemsLocal.clear();
		ItemsIntl.clear();
		ArrayLocal = getResources().getStringArray(R.array.access_local);
		ArrayIntl = getResources().getStringArray(R.array.access_intl);
		ALocalComment = getResources().getStringArray(R.array.access_local_comment);
		AIntlComment = getResources().getStringArray(R.array.access_intl_comment);
		// The offered access types depend on the selected region
		switch(region){
		case Call000Status.LOCATION_US:
		case Call000Status.LOCATION_CH:
		case Call000Status.LOCATION_JP:
			ItemsLocal.add(new AccessType(ArrayLocal[0], ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1], ALocalComment[1], NizCallHandler.ACCESSTYPE_TOLLFREE));
			
			ItemsIntl.add(new AccessType(ArrayIntl[1], AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2], AIntlComment[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_KO:
			ItemsLocal.add(new AccessType(ArrayLocal[0], ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsLocal.add(new AccessType(ArrayLocal[1], ALocalComment[1], NizCallHandler.ACCESSTYPE_TOLLFREE));
			
			ItemsIntl.add(new AccessType(ArrayIntl[0], AIntlComment[0], NizCallHandler.ACCESSTYPE_FREEINTER));
			ItemsIntl.add(new AccessType(ArrayIntl[1], AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			ItemsIntl.add(new AccessType(ArrayIntl[2], AIntlComment[2], NizCallHandler.ACCESSTYPE_TOLLFREE));
			break;
		case Call000Status.LOCATION_ETC:
			ItemsLocal.add(new AccessType(ArrayLocal[0], ALocalComment[0], NizCallHandler.ACCESSTYPE_WIFI));
			
			ItemsIntl.add(new AccessType(ArrayIntl[1], AIntlComment[1], NizCallHandler.ACCESSTYPE_WIFI));
			break;
		default:
			break;
		}
		
		// The China notice appears only when region is CH and the location section is open.
		if(region==Call000Status.LOCATION_CH && lmylocation.getVisibility()==View.VISIBLE)
			linear_loc_notice.setVisibility(View.VISIBLE);
		else
			linear_loc_notice.setVisibility(View.GONE);
		
		// Old views are removed so the new RadioGroup is child 0, which set_config reads with
		// getChildAt(0).
		lLocal.removeAllViews();
		RadioButton[] rb = new RadioButton[ItemsLocal.size()];	
		
		TextView[] tv = new TextView[ItemsLocal.size()];
        RadioGroup rg = new RadioGroup(this); 
        rg.setOrientation(RadioGroup.VERTICAL);
        selectedLocal = Call000Status.GetAccessType(getApplicationContext(),NizCallHandler.CALLTYPE_DOMESTIC);
        
        for(int i=0; i<ItemsLocal.size(); i++){
        	rb[i]  = new RadioButton(this);
        	rb[i].setTextColor(Color.parseColor("#000000"));
        	rb[i].setText(ItemsLocal.get(i).Title);
        	// The id equals the list position i. Example: in region US, the toll-free button gets
        	// id 1, and ItemsLocal.get(1) is the toll-free entry.
        	rb[i].setId(i);      	
        	if(selectedLocal == ItemsLocal.get(i).Index){
        		rb[i].setChecked(true);        		       		
        	}                                
            rg.addView(rb[i]);                              
            
            // The comment TextViews sit inside the RadioGroup between the buttons. They have no
            // bearing on the checked id.
            tv[i] = new TextView(this);
            tv[i].setText(ItemsLocal.get(i).Comment);
            tv[i].setTextSize(14.f);
            tv[i].setTextColor(Color.parseColor("#000000"));
            tv[i].setPadding(10, 0, 0, 0);
            
            rg.addView(tv[i]);            
        }
        
        // If the stored type is not offered in this region, the first option is checked instead.
        if (rg.getCheckedRadioButtonId() == -1)
        {
          rb[0].setChecked(true);
        }                     
        
        lLocal.addView(rg);
        
        lIntl.removeAllViews();
		RadioButton[] rbintl = new RadioButton[ItemsIntl.size()];		
		
		TextView[] tvint = new TextView[ItemsIntl.size()];
        RadioGroup rgintl = new RadioGroup(this); 
        rgintl.setOrientation(RadioGroup.VERTICAL);
        // Same build as the local group, using the international list and stored type.
        selectedIntl = Call000Status.GetAccessType(getApplicationContext(),NizCallHandler.CALLTYPE_INTERNATIONAL);
        
        
        for(int i=0; i<ItemsIntl.size(); i++){
        	rbintl[i]  = new RadioButton(this);
        	rbintl[i].setText(ItemsIntl.get(i).Title);
        	rbintl[i].setTextColor(Color.parseColor("#000000"));
        	rbintl[i].setId(i);	
        	if(selectedIntl == ItemsIntl.get(i).Index){
        		rbintl[i].setChecked(true);        		       		
        	}          	
            rgintl.addView(rbintl[i]);
            
            tvint[i] = new TextView(this);
            tvint[i].setText(ItemsIntl.get(i).Comment);
            tvint[i].setTextSize(14.f);
            tvint[i].setTextColor(Color.parseColor("#000000"));
            tvint[i].setPadding(10, 0, 0, 0);
            
            rgintl.addView(tvint[i]);
        }
        
        // Example: with FREEINTER stored and the region switched from KO to US, nothing matches,
        // so the first US option (Wi-Fi) is checked.
        if (rgintl.getCheckedRadioButtonId() == -1)
        {
          rbintl[0].setChecked(true);
        }
        
        lIntl.addView(rgintl);
        
	}
	/**
	 * Saves the region, then maps each group's checked id through the item list to an access-type
	 * code. Example: in KO, international id 2 maps to ItemsIntl.get(2), which is TOLLFREE.
	 */
	private void set_config(){
		Call000Status.SetRegion(getApplicationContext(), region);		
		//Local
        RadioGroup radio = (RadioGroup) lLocal.getChildAt(0);
        
        selectedLocal = ItemsLocal.get(radio.getCheckedRadioButtonId()).Index;        
        Call000Status.SetAccessType(getApplicationContext(), NizCallHandler.CALLTYPE_DOMESTIC, selectedLocal);

		//INTL
        RadioGroup radioIntl = (RadioGroup) lIntl.getChildAt(0);
        selectedIntl = ItemsIntl.get(radioIntl.getCheckedRadioButtonId()).Index;
        Call000Status.SetAccessType(getApplicationContext(), NizCallHandler.CALLTYPE_INTERNATIONAL, selectedIntl);        
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event saves and closes the screen. Repeated key events go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			set_config();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 @Override
	 public void onResume() {
		 super.onResume();
		 // Reloads the summary each time the screen returns to the foreground.
		 Read_Config();
	 }
	/**
	 * Reads stored values and uses them as indices. region indexes mylocation, the access codes
	 * index access_list_local and access_list, and the dialer options index default_dialer. It
	 * overwrites region from storage, which is why the toggles call set_config first to keep a
	 * spinner change.
	 */
	private void Read_Config(){
		region = Call000Status.GetRegion(getApplicationContext());
		
		String SLocation[] = getResources().getStringArray(R.array.mylocation);
		
		txt_my_location_value.setText(SLocation[region]);	
		
		selectedIntl = Call000Status.GetAccessType(getApplicationContext(), NizCallHandler.CALLTYPE_INTERNATIONAL);
		String SIAccessList[] = getResources().getStringArray(R.array.access_list);
		selectedLocal = Call000Status.GetAccessType(getApplicationContext(), NizCallHandler.CALLTYPE_DOMESTIC);
		String SLAccessList[] = getResources().getStringArray(R.array.access_list_local);
		
		txt_local_call_value.setText(SLAccessList[selectedLocal]);
		txt_intl_call_value.setText(SIAccessList[selectedIntl]);
		
		mDefaultLocal = Call000Status.GetUseDefaultDialer(getApplicationContext(), NizCallHandler.CALLTYPE_DOMESTIC);
		mDefaultIntl = Call000Status.GetUseDefaultDialer(getApplicationContext(), NizCallHandler.CALLTYPE_INTERNATIONAL);	
		String SDefaultDialer[] = getResources().getStringArray(R.array.default_dialer);
		txt_de_local_call_value.setText(SDefaultDialer[mDefaultLocal]);	
		txt_de_intl_call_value.setText(SDefaultDialer[mDefaultIntl]);	
	}
	public void click_guide_local(View v){
		// The Intent carries the page URL and a title under "URL" and "TITLE" to Call000WebInfo.
		url = localPath+lang+"_info_dome.htm";
		Intent intent = new Intent(getApplicationContext(), Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getString(R.string.help_local_call_howto));
		startActivity(intent);
	}
	public void click_guide_intl(View v){
		url = localPath+lang+"_info_inter.htm";
		Intent intent = new Intent(getApplicationContext(), Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getString(R.string.help_intl_call_howto));
		startActivity(intent);
	}
	public void click_roaming_setting(View v){
		url = localPath+lang+"_intl_roaming_setting.htm";
		Intent intent = new Intent(getApplicationContext(), Call000WebInfo.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getString(R.string.help_btn_roaming_setting));
		startActivity(intent);
	}
	
	public void click_rows_roaming_data(View v){

	}
	
	/**
	 * Saves the current choices first so the Read_Config at the end shows them. It then toggles
	 * the local section and hides the other sections and the notice.
	 */
	public void click_rows_local_call(View v){
		set_config();
		if(curToggle.equalsIgnoreCase("local")){
			lLocal.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			lLocal.setVisibility(View.VISIBLE);
			curToggle = "local";
		}
		lIntl.setVisibility(View.GONE);
		lmylocation.setVisibility(View.GONE);
		linear_loc_notice.setVisibility(View.GONE);
		
		Read_Config();
	}
	public void click_rows_intl_call(View v){
		set_config();
		
		if(curToggle.equalsIgnoreCase("intl")){
			lIntl.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			lIntl.setVisibility(View.VISIBLE);
			curToggle = "intl";
		}
		lLocal.setVisibility(View.GONE);
		lmylocation.setVisibility(View.GONE);
		linear_loc_notice.setVisibility(View.GONE);
		Read_Config();
	}	
	public void click_rows_my_location(View v){
		set_config();
		
		if(curToggle.equalsIgnoreCase("loc")){
			lmylocation.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			lmylocation.setVisibility(View.VISIBLE);
			curToggle = "loc";
		}
		lIntl.setVisibility(View.GONE);
		lLocal.setVisibility(View.GONE);
		// The notice is evaluated after the toggle, so closing the location section also hides it.
		if(region==Call000Status.LOCATION_CH && lmylocation.getVisibility()==View.VISIBLE)
			linear_loc_notice.setVisibility(View.VISIBLE);
		else
			linear_loc_notice.setVisibility(View.GONE);
		Read_Config();
	}
	public void click_rows_default_local_call(View v){
	    // Tapping an item only changes mDefaultLocal. Confirm stores that value and refreshes the
	    // summary. Cancel stores nothing; the field keeps the tapped index until the next
	    // Read_Config reloads it.
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	      bld.setTitle(R.string.help_local_call);
	      
	      bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which){
	        	Call000Status.SetUseDefaultDialer(Help_Quick_Setting.this, NizCallHandler.CALLTYPE_DOMESTIC, mDefaultLocal);	
	        	Read_Config();
	       	}});	      
	      
	        bld.setSingleChoiceItems(R.array.default_dialer, mDefaultLocal, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            mDefaultLocal = which;
	           }});
	      
	        bld.setNegativeButton(R.string.alert_cancel, null);
	        bld.show();
	}
	public void click_rows_default_intl_call(View v){
	    // Same flow as the local dialog, using mDefaultIntl and CALLTYPE_INTERNATIONAL.
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	      bld.setTitle(R.string.help_intl_call);
	      
	      bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which){
	        	Call000Status.SetUseDefaultDialer(Help_Quick_Setting.this, NizCallHandler.CALLTYPE_INTERNATIONAL, mDefaultIntl);
	        	Read_Config();
	       	}});	      
	      
	        bld.setSingleChoiceItems(R.array.default_dialer, mDefaultIntl, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            mDefaultIntl = which;
	           }});
	      
	        bld.setNegativeButton(R.string.alert_cancel, null);
	        bld.show();
	}
	
	/**
	 * Spinner position becomes the region and the radio groups are rebuilt for it. Nothing is
	 * saved until set_config runs.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	     
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			region = spinner_location.getSelectedItemPosition();
			
			Add_Radio_Conrols();
		 }
	 
		public void onNothingSelected(AdapterView<?> arg0) {
		 
		}
	 }
}
