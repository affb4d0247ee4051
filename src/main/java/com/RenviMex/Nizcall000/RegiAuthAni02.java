/*
 * Second step of phone-line authentication: as soon as it is created, the activity asks the server
 * for the caller number it detected. IncomingHandler shows that number and enables the confirm
 * button only when the reply's result is 0. Confirming saves the displayed number through
 * Call000Status.SetAuthedANI and opens RegiStep03. The other button switches to SMS authentication
 * and passes the location through.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiAuthAni02 extends Activity {
	
	private TextView txt_authed_ani = null;
	private Button btn_AuthConfirm = null;
    /**
     * Location from the launching intent, only forwarded to RegiAuthSMS01.
     */
    private String	currentLocation = null;
    
    WaitDlg m_dlg = null;
    Handler m_authhandler = new IncomingHandler();	
    Hashtable<String, String> m_prevParam = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Window win = getWindow() ;
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.get_regi_auth_ani_02);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);
		
		txt_authed_ani 		= (TextView) findViewById(R.id.txt_authed_ani);
		btn_AuthConfirm 	= (Button) findViewById(R.id.btn_AuthConfirm);
		currentLocation     = getIntent().getStringExtra("NZCURRNTLOCATION");
		
		// The request is sent from onCreate, so each time the activity is recreated a new request
		// goes out.
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetAuthANI(this, param);
		RequestAuthAni(param, txt_authed_ani);
	}
	
	public void click_confirm_authed_ani(View v)
	{
		// Saves whatever text the view currently holds; on a successful reply the handler fills it
		// and enables btn_AuthConfirm.
		Call000Status.SetAuthedANI(getApplicationContext(), txt_authed_ani.getText().toString());
		
		Intent new_activity = new Intent(getApplicationContext(), RegiStep03.class);
		startActivity(new_activity);
		finish();
	}
	
	public void  Click_Goto_AuthSMS(View v)
	{
		Intent new_activity = new Intent(getApplicationContext() , RegiAuthSMS01.class);
		new_activity.putExtra("NZCURRNTLOCATION", currentLocation);
		startActivity(new_activity);	
		finish();
	}
	
	private void RequestAuthAni(Hashtable<String, String>param, View v)
	{
		m_prevParam = param;
    	NZThrSender sender = new NZThrSender(m_authhandler);
    	
    	String title   = getString(R.string.alert_title_auth);
    	String message = getString(R.string.alert_message_authdnis);
    	m_dlg = new WaitDlg(v.getContext(), v, title, message);
    	m_dlg.start();
    	
    	sender.init(param);
    	sender.start();    	
	}
	
	class IncomingHandler extends Handler
	{
		final static int max_retry = 0;
		int retry = 0;
		
		public void handleMessage(Message msg)
		{
			WaitDlg.stop(m_dlg);
			m_dlg = null;
			
			JSONObject jsonResponse = null;
			int result = 0;
			String authed_ani = "";
			
			String responseStr = (String)msg.obj;
			// An empty reply and a JSON error (including a missing ANI key) both become result 1.
			if(responseStr.length() == 0)
			{
				result = 1;
			}
			else
			{
				try 
				{
					jsonResponse = new JSONObject(responseStr);
					
					result = jsonResponse.getInt("RETURN");
					JSONObject jsonActions = jsonResponse.getJSONObject("MESSAGE");
					authed_ani = jsonActions.getString("ANI");
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					result = 1;
				}
			}
			
			// Only result 0 changes the screen; any other code leaves the number text and the
			// button as they were.
			switch (result) 
			{
			case 0:
				// jsonResponse is non-null exactly when parsing succeeded, and any failure has
				// already set result to 1, so this check holds whenever result is 0.
				if(jsonResponse != null)
				{
					txt_authed_ani.setText(authed_ani);
					btn_AuthConfirm.setEnabled(true);
				}
				
				retry = 0;
				break;	
			}
		}
	}
	
}
