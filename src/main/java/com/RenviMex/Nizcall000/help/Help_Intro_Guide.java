/*
 * Shows a web page under a custom title bar, taking the page address and title from the intent
 * extras "URL" and "TITLE". The never-show checkbox only records its state in mCheck. The close
 * button stores that state through Call000Status.SetIntroPage, opens the main tabs and finishes.
 */
package com.RenviMex.Nizcall000.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.utils.Call000Status;

public class Help_Intro_Guide extends Activity {

	private String URL = "";
	private String Title = "";

	private Boolean mCheck=false;

	private CheckBox chkNeverShow;

	private WebView webVInfo;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		URL = intent.getStringExtra("URL");
		Title = intent.getStringExtra("TITLE");

		// The window feature must be requested before setContentView, and setFeatureInt must come
		// after it to install the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.intro_web_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title2);

		TextView left = (TextView)findViewById(R.id.left);
		left.setText(Title);

		webVInfo = (WebView) findViewById(R.id.webViewRate);
		webVInfo.loadUrl(URL);

		chkNeverShow = (CheckBox)findViewById(R.id.chkNeverShow);
		chkNeverShow.setOnCheckedChangeListener(mCheckChange);
	}

	/**
	 * Only tracks the box state; nothing is stored until the close button is pressed.
	 */
	CompoundButton.OnCheckedChangeListener  mCheckChange = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.chkNeverShow) {
				if(isChecked) mCheck=true;
				else mCheck=false;
			}
		}
	};

	/**
	 * Leaving by the back key skips this method, so the checkbox state is not stored.
	 */
	public void Click_btn_Close (View v) {
		Call000Status.SetIntroPage(getApplicationContext(),mCheck);
		Intent intent = new Intent(getApplicationContext(), Call000MainTab.class);
		startActivity(intent);

		finish();
	}

}
