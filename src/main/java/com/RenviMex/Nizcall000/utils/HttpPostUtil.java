/*
 * GetMsg turns a request table into a form body, posts it to the table's URL entry with 10-second
 * connect and read timeouts, and returns the whole reply read as UTF-8. GetDNIS fills a table
 * through MessageBuilder, posts it with GetMsg and reads DNIS from the JSON reply's MESSAGE object
 * when RETURN is 0; any other reply or any exception gives "".
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a request table as a UTF-8 form to its "URL" entry and gives back the reply ("" on failure).
 */
public class HttpPostUtil {
	private static final String TAG = "HttpPostUtil";
	private static final int TIMEOUT = 10000;

	public String GetMsg(Hashtable<String, String> param) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : param.entrySet()) {
				// The URL entry is the target, not a field, so it stays out of the form.
				if (e.getKey().equals(Call000Status.APPURL_PName))
					continue;
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(param.get(Call000Status.APPURL_PName)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends exactly body.length bytes with that Content-Length instead of buffering or
			// chunking the body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "" + e.toString());
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public String GetDNIS(String myNumber, String dest, Context con, int callType) {
		// Without an explicit access type, the one Call000Status.GetAccessType gives for this
		// callType is sent.
		return GetDNIS(myNumber, dest, con, callType, Call000Status.GetAccessType(con, callType));
	}

	public String GetDNIS(String myNumber, String dest, Context con, int callType, int accessType) {
		try {
			Hashtable<String, String> param = new Hashtable<String, String>();
			MessageBuilder.CreateCommon(con, param, Call000Status.GetURLGETDNIS(con));
			MessageBuilder.PutAccount(con, param, myNumber);
			param.put(Call000Status.p_receiver, dest);
			param.put(Call000Status.APIACCESSTYPE_PName, Integer.toString(accessType));

			// An empty reply from a failed GetMsg makes the JSONObject constructor throw, which
			// ends in the catch and the "" return; a RETURN other than 0 also falls through to "".
			JSONObject reply = new JSONObject(GetMsg(param));
			if (reply.getInt("RETURN") == 0)
				return reply.getJSONObject("MESSAGE").getString("DNIS");
		} catch (Exception e) {
			Log.e(TAG, "" + e.toString());
		}
		return "";
	}
}
