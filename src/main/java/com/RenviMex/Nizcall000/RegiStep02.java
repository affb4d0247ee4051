/*
 * Second registration step: the user picks a region from a spinner, must keep the agreement and
 * privacy boxes ticked, and may enter a promotion code. onCreate also writes fixed dialer, keypad
 * and access settings through Call000Status. The region is saved on each spinner change and again
 * on Next. Next closes this screen and opens NZAuthDNIS when there is no phone number and the
 * region is US, KO or CH, or Call000Init otherwise, passing the promotion code either way.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.Utils;

public class RegiStep02 extends Activity {
	private CheckBox chkAgreement;
	private CheckBox chkPrivacy;
	private EditText txtPromotionCode;
	
	Spinner spin;
	/**
	 * The spinner position is used directly as the region code, and click_Next compares it with
	 * Call000Status LOCATION constants.
	 */
	private int region;
	ArrayAdapter<CharSequence> adspin;
	
	private static final String TAG = "RegiStep02";
	private String url="", localPath="file:///android_asset/", lang="";	
	private String m_Promocode = "";
	
	/**
	 * These are boxed Booleans and stay null until a checkbox event fires; setChecked in onCreate
	 * makes sure both are set before click_Next unboxes them.
	 */
	private Boolean selectedAgreement; 
	private Boolean selectedPrivacy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.get_regi_02);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);
	
		// The stored language is the radio index saved by RegiStep01, so it indexes slanguage the
		// same way.
		int mLang = Call000Status.GetLanguage(RegiStep02.this);
		String[] SLang = getResources().getStringArray(R.array.slanguage);
		lang = SLang[mLang];
		if ( !lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("ko") ) {
			// Just set default value to EN
			// We only support EN, KR.
			lang = "en";
		}

		txtPromotionCode = (EditText) findViewById(R.id.txtPromotionCode);
		
		// Select location
		spin = (Spinner) findViewById(R.id.myLocation);
		spin.setPrompt(getResources().getString(R.string.reg_txt_location_title));
		adspin = ArrayAdapter.createFromResource(this,
				R.array.mylocation, android.R.layout.simple_spinner_item);
		adspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adspin);
		
		// A country code from the previous step preselects a row: US 0, KR 1, CN 2, JP 3. Any
		// other code, or none, keeps the adapter's first row.
		String currentLocation = getIntent().getStringExtra("NZCURRNTLOCATION");
		if (currentLocation != null) {
			Log.v(TAG, "Retrived location is "+currentLocation);
			if ( currentLocation.equalsIgnoreCase("US") )
				spin.setSelection(0);
    		else if( currentLocation.equalsIgnoreCase("KR") )
				spin.setSelection(1);
			else if( currentLocation.equalsIgnoreCase("CN") )
				spin.setSelection(2);
			else if( currentLocation.equalsIgnoreCase("JP") )
				spin.setSelection(3);
		} 

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Each change saves the position at once; click_Next saves it again before
				// leaving.
				region = position;
				Call000Status.SetRegion(RegiStep02.this,region);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
		
		// Check Agreement, Check Privacy
		chkAgreement = (CheckBox) findViewById(R.id.chkAgreement);
		chkPrivacy = (CheckBox) findViewById(R.id.chkPrivacy);
		
		// To chkBox ShowClick
		chkAgreement.setOnCheckedChangeListener(mCheckChange);	
		chkPrivacy.setOnCheckedChangeListener(mCheckChange);
		
		// set check
		chkAgreement.setChecked(true);
		chkPrivacy.setChecked(true);
		
		// Set Defualt Dialer 
		Call000Status.SetUseDefaultDialer(getApplicationContext(), 0, 2);
		Call000Status.SetUseDefaultDialer(getApplicationContext(), 1, 2);
		
		// Set Keypad Setting
		Call000Status.SetKeypadSetting(getApplicationContext(), 0, 1);
		Call000Status.SetKeypadSetting(getApplicationContext(), 1, 0);
		
		// Set Access Code
		Call000Status.SetAccessType(this, 0, 6);
		Call000Status.SetAccessType(this, 1, 1);
        	
	}
	
	/**
	 * One listener for both boxes, told apart by view id; it only copies the checked state into
	 * the Booleans that click_Next reads.
	 */
	CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if(buttonView.getId() == R.id.chkAgreement)
			{
				if(isChecked)
				{
					selectedAgreement = true;
				}
				else
				{
					selectedAgreement = false;
				}
			} 
			else if(buttonView.getId() == R.id.chkPrivacy)
			{
				if(isChecked)
				{
					selectedPrivacy = true;
				}
				else
				{
					selectedPrivacy = false;
				}
			}
		}
	};
	
	
	public void click_Agreement(View v) 
	{		
		url = localPath + lang;
		url += "_agreement.htm";
		// Show the page in the web info activity
		Intent intent = new Intent(this, Call000WebInfo.class);
		intent.putExtra("TITLE",getString(R.string.reg_txt_agreement));
		intent.putExtra("URL", url);
		startActivity(intent);
		
	}
	
	public void click_Privacy(View v) 
	{		
		url = localPath + lang;
		url += "_privacy.htm";
		// Show the page in the web info activity
		Intent intent = new Intent(this, Call000WebInfo.class);
		intent.putExtra("TITLE",getString(R.string.reg_txt_privacy));
		intent.putExtra("URL", url);
		startActivity(intent);
		
	}
	
	public void click_Next(View v) 
	{
		// Agreement is tested first, so with both boxes unticked only the agreement toast appears.
		if( !selectedAgreement )
		{
			Toast.makeText(this, getResources().getString(R.string.reg_alert_agreement), Toast.LENGTH_SHORT).show();
		}
		else if( !selectedPrivacy )
		{
			Toast.makeText(this, getResources().getString(R.string.reg_alert_privacy), Toast.LENGTH_SHORT).show();
		}		
		else
		{			
			Call000Status.SetRegion(this, region);
			
			// get promotion code 
			m_Promocode = txtPromotionCode.getText().toString();
			RegiStep02.this.finish();

			String get_ani = Utils.getPhoneNumber(this);
			
			// No number and region US, KO or CH goes to NZAuthDNIS; a present number, or a region
			// such as JP, goes to Call000Init.
			if(get_ani.length() == 0 && (region == Call000Status.LOCATION_US || region == Call000Status.LOCATION_KO || region == Call000Status.LOCATION_CH))
			{
				Intent intent = new Intent(this, NZAuthDNIS.class);
				intent.putExtra("promotioncode", m_Promocode);
	    		startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this, Call000Init.class);
				intent.putExtra("promotioncode", m_Promocode);
	    		startActivity(intent);
			}				

		}
				
	}

	
}
