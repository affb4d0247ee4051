/*
 * Shows either a notice page or a rate page inside a WebView, chosen by the "section" extra, and
 * titles the screen with the "TITLE" extra. Both loaders install RateWebClient, which keeps link
 * clicks in the view, toggles the progress bar and toasts load errors. They also install a chrome
 * client that feeds load progress to the bar.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;
import com.RenviMex.Nizcall000.utils.cmsHTTP;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Call000Rate extends Activity {
	private WebView webRate;
	private ProgressBar mprogress;
	private String rateURL = "";
	private String section = "";
	private String Title = "";
	String lang = "";
	private TextView txt_Title;
	WaitDlg m_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "section" extra is required, since it is compared without a null check here and in
		// onResume. Any value other than "notice" (case ignored) loads the rate page.
		section = intent.getStringExtra("section");
		Title = intent.getStringExtra("TITLE");

		int mLang = Call000Status.GetLanguage(this);
		String[] SLang;

		SLang = getResources().getStringArray(R.array.slanguage);

		// The stored language index picks a code from slanguage and must be in range.
		lang = SLang[mLang];

		// Only English and Korean pages exist; fall back to English
		if (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("ko"))
			;
		else
			lang = "en";

		// requestWindowFeature must come before setContentView, and the layout must be set before
		// the left title view can be found.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.call000rate);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title2);

		TextView left = (TextView) findViewById(R.id.left);
		
		left.setText(Title);

		if (section.equalsIgnoreCase("notice"))
			loadNotice_GET();
		else
			loadRate_GET();
	}

	private void loadNotice_GET() {
		// The language travels in the query string, as the notice address followed by "?lang=ko".
		rateURL = Call000Status.GetURLNOTICE(this)+"?lang=" + lang;

		mprogress = (ProgressBar) findViewById(R.id.progress);
		webRate = (WebView) findViewById(R.id.webViewRate);

		webRate.setWebViewClient(new RateWebClient());

		WebSettings set = webRate.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		webRate.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mprogress.setProgress(progress);
			}
		});

		webRate.loadUrl(rateURL);
	}

	/**
	 * Despite its name, this sends a POST: the form below becomes the request body through
	 * postUrl.
	 */
	public void loadRate_GET() {
		String anino = Utils.getPhoneNumber(this);
		String pin = Call000Status.GetPIN(this);

		// The number and PIN go in the request body, not in the address.
		rateURL = Call000Status.GetURLGetRate(this);
		// For example, it builds lang=en&anino= followed by the number, then &pin= followed by the
		// PIN; getBytes encodes it in the platform default charset.
		String form = "lang=" + lang + "&anino=" + anino + "&pin=" + pin;

		mprogress = (ProgressBar) findViewById(R.id.progress);
		webRate = (WebView) findViewById(R.id.webViewRate);

		webRate.setWebViewClient(new RateWebClient());

		WebSettings set = webRate.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		webRate.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mprogress.setProgress(progress);
			}
		});

		webRate.postUrl(rateURL, form.getBytes());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (section.equalsIgnoreCase("notice"))
			loadNotice_GET();
		else
			loadRate_GET();
	}

	/**
	 * Sends only lang and anino as name/value pairs through cmsHTTP. The WebView and UTF-8
	 * encoding are handed to it before getPost is called.
	 */
	public void loadRate_POST() {
		webRate = (WebView) findViewById(R.id.webViewRate);
		webRate.setWebViewClient(new RateWebClient());

		String anino = Utils.getPhoneNumber(this);

		ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();

		httpParams.add(new BasicNameValuePair("lang", lang));
		httpParams.add(new BasicNameValuePair("anino", anino));

		cmsHTTP cmsHttp = new cmsHTTP();

		cmsHttp.webview = webRate;
		cmsHttp.encoding = "UTF-8";
		rateURL = Call000Status.GetURLGetRate(this);
		cmsHttp.getPost(rateURL, httpParams);
	}

	class RateWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			// mprogress must already be assigned by a loader before any page starts.
			mprogress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mprogress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// The toast shows the connection error text, with the WebView's description on the
			// next line.
			String errorMsg = getString(R.string.error_no_connection);
			Toast.makeText(Call000Rate.this,
					errorMsg + " \n " + description, Toast.LENGTH_SHORT).show();
		}
	}
}
