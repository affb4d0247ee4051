/*
 * Shows the registration consent step: two check boxes for the agreement and the privacy terms,
 * links that open the matching local HTML page, and a next action. The check-box listener copies
 * each box's state into a Boolean field. click_Next reads those fields and moves on to Call000Init
 * only when both are true. onCreate must run first, because it picks the page language and sets
 * both boxes.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;

public class RegiStep03 extends Activity {
	private static final String TAG = "RegiStep03";
	/**
	 * Stays null until the listener first runs for the agreement box, and click_Next unboxes it,
	 * so the listener must have set it before then.
	 */
	private Boolean selectedAgreement;
	private Boolean selectedPrivacy;
	private CheckBox chkAgreement;
	private CheckBox chkPrivacy;
	private String url = "";
	private String localPath = "file:///android_asset/";
	private String lang = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// The custom title must be requested before setContentView, and its layout can only be
		// applied afterwards with setFeatureInt.
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.get_regi_03);

		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);
		
		int mLang = Call000Status.GetLanguage(this);
		String[] SLang = getResources().getStringArray(R.array.slanguage);		
		lang = SLang[mLang];
		// Page names are built only for "en" and "ko", so any other code, for example "ja",
		// becomes "en".
		if( !lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("ko") ){
			lang = "en";
		}
		
		chkAgreement = (CheckBox)findViewById(R.id.chkAgreement);
		chkPrivacy = (CheckBox)findViewById(R.id.chkPrivacy);
		
		// The listener is attached before setChecked(true) so that the initial checks reach the
		// Boolean fields that click_Next reads.
		chkAgreement.setOnCheckedChangeListener(mCheckChange);
		chkPrivacy.setOnCheckedChangeListener(mCheckChange);
		chkAgreement.setChecked(true);
		chkPrivacy.setChecked(true);
	}

	CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if( buttonView.getId() == R.id.chkAgreement ){
				if( isChecked ){
					selectedAgreement = true;
				}else{
					selectedAgreement = false;
				}
			}else if( buttonView.getId() == R.id.chkPrivacy ){
				if( isChecked ){
					selectedPrivacy = true;
				}else{
					selectedPrivacy = false;
				}
			}
		}
	};
	public void click_Agreement(View v){
		url = localPath + lang;
		url = url + "_agreement.htm";	
		
		Intent intent = new Intent(RegiStep03.this, Call000WebInfo.class);
		intent.putExtra("TITLE", getString(R.string.reg_txt_agreement));		
		intent.putExtra("URL", url);		
		startActivity(intent);
	}
	public void click_Privacy(View v){
		url = localPath + lang;
		url = url + "_privacy.htm";
		
		Intent intent = new Intent(RegiStep03.this, Call000WebInfo.class);
		intent.putExtra("TITLE", getString(R.string.reg_txt_privacy));		
		intent.putExtra("URL", url);		
		startActivity(intent);
	}

	public void click_Next(View v) {
		// Agreement is tested first, so when both boxes are clear only the agreement warning is
		// shown.
		if (!selectedAgreement) {
			Toast.makeText(RegiStep03.this,
					getResources().getString(R.string.reg_alert_agreement),
					Toast.LENGTH_SHORT).show();
		} else if(!selectedPrivacy){
			Toast.makeText(RegiStep03.this,
					getResources().getString(R.string.reg_alert_privacy),
					Toast.LENGTH_SHORT).show();
		}else {
			finish();
			Intent intent = new Intent(RegiStep03.this, Call000Init.class);
			startActivity(intent);
		}
	}

}
