/*
 * Shows the installed version of the app and compares it with a version string fetched over HTTP
 * from an address that Call000Status supplies. onCreate reads the installed versionName and calls
 * DownloadHtml synchronously for the server value. It then shows either the update button or the
 * up-to-date message. DownloadHtml yields an empty string when the request fails or the status is
 * not OK, and onCreate treats that as a match. Click_Update opens the store listing for this
 * package.
 */
package com.RenviMex.Nizcall000.help;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Help_Version_Info extends Activity {
	private TextView txt_cur_version;
	private TextView txt_version_msg;
	private Button btn_Update;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Intent intent = getIntent();
    	String Title = intent.getStringExtra("TITLE");

    	// The custom title must be requested before setContentView, because Android throws if the
    	// order is reversed.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	
        setContentView(R.layout.version_info);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title2);
        
        TextView tv_left = (TextView)findViewById(R.id.left);
        tv_left.setText(Title);
		
        txt_cur_version = (TextView)findViewById(R.id.txt_cur_version);
        
        btn_Update = (Button)findViewById(R.id.btn_update);
        
        txt_version_msg = (TextView)findViewById(R.id.txt_version_msg);
        
		PackageInfo packageInfo = null;
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String local_version = packageInfo.versionName;
		
		// Appends the version, after a space, to whatever label text the layout already holds.
		txt_cur_version.setText(txt_cur_version.getText().toString() + " " + local_version);

		String url = Call000Status.GetURLVERSION(this);
		// Runs the download on the calling thread and waits for it to finish, so the screen
		// appears only once the request ends or times out (at most ten seconds each to connect
		// and to read).
		String server_version = DownloadHtml(url).trim();
		
		// A failed download counts as a match, so the update button stays hidden.
		if(server_version.equals(""))
			server_version = local_version;
		
		// This is plain string equality, so local "1.0.3" against server "1.0.2" still shows the
		// button, since any difference counts.
		if(!local_version.equals(server_version)){
			if(Call000Status.GetLanguage(this) == Call000Status.LANG_KO)
				btn_Update.setText("최신 버전 " + server_version + " 업데이트");
			else
				btn_Update.setText("Update to the Latest Version " + server_version);
			
			btn_Update.setVisibility(View.VISIBLE);
			txt_version_msg.setVisibility(View.GONE);
		}else{
			btn_Update.setVisibility(View.GONE);
			txt_version_msg.setVisibility(View.VISIBLE);
		}
	}
	
	private String DownloadHtml(String addr) {

		String line = "";

		try {
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				// Connecting and reading are each limited to ten seconds.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setUseCaches(false);

				// Only a 200 response is read; any other status leaves the result empty.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStreamReader isr = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(isr);

					line = br.readLine();

					// Keeps characters 1 to 5 of the first line, so "[1.2.3]" becomes "1.2.3"; a
					// shorter line throws here, and the untrimmed line is returned.
					line = line.substring(1, 6);
					br.close();
				}

			}
			conn.disconnect();
		} catch (Exception e) {
		}
		// An empty response leaves no line to read
		return line == null ? "" : line;
	}
	
	public void Click_Update(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.RenviMex.Nizcall000"));
		startActivity(intent);

	}
}
