/*
 * getPost URL-encodes each pair in the charset named by encoding, joins them as name=value pairs
 * with &, and has webview POST those bytes to url. Both public fields must be set before the call,
 * and an unknown encoding is only logged, with nothing posted.
 */
package com.RenviMex.Nizcall000.utils;

import android.util.Log;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Posts a form to a page and shows the reply in the given WebView.
 */
public class cmsHTTP {
	public WebView webview;
	public String encoding;

	public void getPost(String url, ArrayList<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), encoding)).append('=')
						.append(URLEncoder.encode(pair.getValue(), encoding));
			}
			webview.postUrl(url, form.toString().getBytes(encoding));
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e("cmsHTTP", "" + e.toString());
		}
	}
}
