/*
 * Shows a page in a WebView, taking the URL and title from the launching intent, with JavaScript
 * and zoom controls turned on, and sends special link schemes to other activities through
 * InfoWebClient.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Call000WebInfo extends Activity{

	private String URL = "";
	private String Title = "";
	private WebView webVInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//get URL and Title data
		Intent intent = getIntent();
		// The title goes into the custom title bar, and the URL is loaded once the WebView is set
		// up.
		URL = intent.getStringExtra("URL");
		Title = intent.getStringExtra("TITLE");

		//custom_title set
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// rate Info View
		setContentView(R.layout.call000rate);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title2);
		TextView left = (TextView) findViewById(R.id.left);

		left.setText(Title);

		webVInfo = (WebView)findViewById(R.id.webViewRate);
		webVInfo.setWebViewClient(new InfoWebClient());
 
		WebSettings set = webVInfo.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true); 
		webVInfo.loadUrl(URL);

	}

	/**
	 * Catches every navigation. tel: opens the dialer with that number. mailto: opens a plain-text
	 * send chooser with a fixed recipient. settingmobile: and settingwifi: open system settings,
	 * and web: opens a fixed site in the browser. Anything else loads in the same WebView.
	 */
	class InfoWebClient extends WebViewClient{

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// tel: 로 시작하는 url는 전화를 걸수 있도록
				if(url.startsWith("tel:"))
				{
					Intent i = new Intent(Intent.ACTION_DIAL);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				// mailto: 로 시작하는 url는 이메일을 걸수 있도록
				else if(url.startsWith("mailto:"))
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@support.example"});
					startActivity(Intent.createChooser(sendIntent, "Send email"));
				}

				else if(url.startsWith("settingmobile:"))
				{
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
				else if(url.startsWith("settingwifi:"))
				{
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
				else if(url.startsWith("web:"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.company.example"));
					startActivity(intent);
				}
				else
					view.loadUrl(url);
				// Returning true stops the WebView from handling the URL itself, which is why
				// ordinary links are loaded explicitly above.
				return true;
			}
	
	}
}
