/*
 * Lets the user pick a region and ask the server for a call-in number for phone-line
 * authentication, then dials that number. Tapping the button builds request parameters and shows a
 * wait dialog. It then hands the parameters to a sender, whose reply arrives at IncomeHandler on
 * the activity's thread. On success the handler stores the number and the current time in
 * Call000Status and places the call. If the activity resumes within a minute of that stored time,
 * it closes and opens RegiAuthAni02, passing the location along.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiAuthAni01 extends Activity {
	
	private TextView txt_help_auth_ani01 = null;
     /**
      * Location code from the launching intent, possibly null; it sets the initial spinner item
      * and is forwarded unchanged to RegiAuthAni02.
      */
     private String	currentLocation = null;
	
	private Spinner		spinner_nation;
	ArrayAdapter<CharSequence> adapter;
	
	/**
	 * The spinner position is stored as the region number directly, so reordering
	 * R.array.location_aniauth changes the value saved through Call000Status.SetRegion.
	 */
	private int	region;
	
	WaitDlg   m_dlg = null;
	Handler   m_requesthandler = new IncomeHandler();
	
	/**
	 * Parameters of the last request, kept so IncomeHandler can resend the same request on retry.
	 */
	Hashtable<String, String> m_prevParam = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		Window win = getWindow() ;
		
		// Window features must be requested before setContentView, or Android throws; the title
		// layout itself can only be set after the content is in place.
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.get_regi_auth_ani_01);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);
		
		spinner_nation		= (Spinner) findViewById(R.id.spinner);
		txt_help_auth_ani01	= (TextView) findViewById(R.id.txt_help_auth_ani01);
		
		//SPINNER SETTINGS
		adapter = ArrayAdapter.createFromResource(this, R.array.location_aniauth, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_nation.setPrompt(getResources().getString(R.string.reg_txt_location_title));
		spinner_nation.setAdapter(adapter);

		currentLocation = getIntent().getStringExtra("NZCURRNTLOCATION");
		// US, KR and CN select positions 0, 1 and 2, and any other non-null code falls back to
		// position 1. With no extra, the spinner keeps its default item.
		if(currentLocation!=null)
		{
			if(currentLocation.equalsIgnoreCase("US"))
			{
				spinner_nation.setSelection(0);
			}
			else if (currentLocation.equalsIgnoreCase("KR"))
			{
				spinner_nation.setSelection(1);
			}
			else if (currentLocation.equalsIgnoreCase("CN"))
			{
				spinner_nation.setSelection(2);
			}
			else
			{
				spinner_nation.setSelection(1);
			}
		}
		
		//SPINNER EVENT HANDLER
		spinner_nation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	 region = position;
		    	 Call000Status.SetRegion(RegiAuthAni01.this, region);
		      }
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
	}
	
	public void click_auth_by_phone(View v)
	{
		// A new table on each tap; CreateGetAuthDNIS fills in the request fields.
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetAuthDNIS(getApplicationContext(), param);
		RequestAuthDNIS(param, txt_help_auth_ani01);
	}
	
	private void RequestAuthDNIS(Hashtable<String, String>param, View v)
	{
		m_prevParam = param;
    	NZThrSender sender = new NZThrSender(m_requesthandler);
    	
    	String title   = getString(R.string.alert_title_auth);
    	String message = getString(R.string.alert_message_authdnis);
    	// The wait dialog is anchored to the passed view, and handleMessage stops it before
    	// looking at the reply.
    	m_dlg = new WaitDlg(v.getContext(), v, title, message);
    	m_dlg.start();
    	
    	sender.init(param);
    	sender.start();    	
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// a DNIS call was placed within the last minute: go on to the ANI check
		long dnis_set_time = Call000Status.GetAuthDNISTime(getApplicationContext());
		long cur_time = System.currentTimeMillis();
		// Integer division truncates. A number stored 60,999 ms ago gives 60 and forwards; 61,000
		// ms gives 61 and stays. Anything under one second gives 0 and also stays.
		long elapsed_time = (cur_time - dnis_set_time) / 1000;
		if(elapsed_time > 0 && elapsed_time < 61)
		{
			// finish comes before starting the next screen, so Back does not return here.
			this.finish();
			
			Intent new_activity = new Intent(getApplicationContext(), RegiAuthAni02.class);
			new_activity.putExtra("NZCURRNTLOCATION", currentLocation);
			startActivity(new_activity);
		}
	}
	
	class IncomeHandler extends Handler
	{
		/**
		 * One retry: after a failed first reply, m_prevParam is sent once more, and a second
		 * failure shows the error dialog.
		 */
		final static int max_retry = 1;
		/**
		 * The counter belongs to the handler and is reset after success or after the final
		 * failure, so the next tap starts with a full retry.
		 */
		int retry = 0;
		
		public void handleMessage(Message msg)
		{
			WaitDlg.stop(m_dlg);
			m_dlg = null;
			
			String responseStr = (String)msg.obj;
			int result = 0;
			String dnis = "";
			
			// An empty reply counts as no connection (100). Malformed JSON, or a missing RETURN,
			// MESSAGE or DNIS key, becomes 1.
			if(responseStr.length() == 0)
			{
				result = 100;
			}
			else
			{
				JSONObject jsonResponse;
				
				try 
				{
					jsonResponse = new JSONObject(responseStr);
					result = jsonResponse.getInt("RETURN");
					JSONObject jsonActions = jsonResponse.getJSONObject("MESSAGE");
					dnis = jsonActions.getString("DNIS");
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					result = 1;
				}
			}
			
			if (result == 0)
			{
				// onResume compares this stored time with the clock to decide whether to move on
				// to RegiAuthAni02.
				Call000Status.SetAuthDNISTime(getApplicationContext(), System.currentTimeMillis());
				Call000Status.SetAuthDNIS(getApplicationContext(), dnis);
				
				String m_packageName = getPackageName();
		        // ACTION_CALL dials at once instead of opening the dialer. The same tel: URI is
		        // also passed in the gateway extras, together with this package name.
		        Intent dialEvent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dnis));
		        dialEvent.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE", m_packageName);
		        dialEvent.putExtra("com.android.phone.extra.GATEWAY_URI", "tel:" + dnis);
		        dialEvent.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_URI", "tel:" + dnis);
		        dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(dialEvent);
				
				retry = 0;
			}
			else if(retry < max_retry)
			{
				retry++;
				// Any nonzero result, server codes such as 3 or 5 included, triggers the retry
				// before an error is shown.
				RequestAuthDNIS(m_prevParam, txt_help_auth_ani01);
			}
			else
			{
				String title_msg = getString(R.string.error_no_connection);
				
				// Codes with no case here, such as 1 from a parse failure, keep the default
				// no-connection message.
				switch(result)
				{
				case 3:
					title_msg = getString(R.string.error_cc_reject);
					break;
					
				case 5:
					title_msg = getString(R.string.error_pin_invalid_or_zero_balance);
					break;
				
				case 100:
					title_msg = getString(R.string.error_no_connection);
					break;
					
				case 2:
					title_msg = "ECODE=NO_ANI "+getString(R.string.contact_cs);
					break;
					
				case 101: 	 
					title_msg = getString(R.string.contact_cs);
					break;
				}
					
				retry = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(RegiAuthAni01.this);
				builder.setMessage(title_msg)
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.alert_confirm), 
				    	   	 new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   // After the user confirms, the help text is replaced with the
				        	   // failure notice and the activity stays open for another try.
				        	   txt_help_auth_ani01.setText(getString(R.string.error_fail_balance));
				        	   return;
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
