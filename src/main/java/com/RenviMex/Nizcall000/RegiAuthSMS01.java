/*
 * Sends an SMS verification request for a phone number the user types, after they pick a country
 * from a spinner built from R.array.array_nation. Picking a country stores its dialling code in
 * nation_cd and a region number in Call000Status. The send button checks the inputs and asks for
 * confirmation before the request is built and handed to a sender. ReqSMSHandler receives the
 * reply and resends up to twice on failure. On success it opens RegiAuthSMS02 with the returned
 * auth id and the typed number.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiAuthSMS01 extends Activity {
	
	private EditText
    txt_my_phone_number;
	private Spinner spinner_nation;
	 /**
	  * setListData fills this list before the adapter is created; the adapter displays these
	  * entries.
	  */
	 public ArrayList<RegiSpinnerModel> CustomListViewValuesArr = new ArrayList<RegiSpinnerModel>();
 	 RegiSpinnerAdapter adapter;
	     /**
	      * Auth id from the latest reply, passed to RegiAuthSMS02 as the m_authID extra.
	      */
	     private String m_authID = null;
	     private TextView txt_sms_result = null;
	    private String	currentLocation = null;
	    /**
	     * Dialling code of the selected country, read from the row's description text; null until
	     * the listener receives a selection.
	     */
	    private String nation_cd = null;
	    
	    AlertDialog.Builder bld = null;
	    WaitDlg   m_dlg = null;
	    Hashtable<String, String> m_prevParam = null;
	
	Handler m_reqsmsHandler = new ReqSMSHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Window win = getWindow() ;
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.get_regi_auth_sms_01);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);

		spinner_nation = (Spinner) findViewById(R.id.spin_nation_sms);
		txt_my_phone_number = (EditText)findViewById(R.id.txt_my_sms_number);
		txt_sms_result = (TextView) findViewById(R.id.txt_sms_result);
		
		setListData();
		adapter = new RegiSpinnerAdapter(this, R.layout.nation_code_detail_row, CustomListViewValuesArr);
		spinner_nation.setPrompt(getResources().getString(R.string.reg_txt_location_title));
		spinner_nation.setAdapter(adapter);
		
		currentLocation = getIntent().getStringExtra("NZCURRNTLOCATION");
		if(currentLocation!=null)
		{
			// getIndex returns 0 when no entry matches, so an unknown location selects the first
			// country.
			int pos = getIndex(spinner_nation ,currentLocation);
			spinner_nation.setSelection(pos);
		}
		
			//SPINNER EVENT HANDLER
		spinner_nation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	 ((TextView) view.findViewById(R.id.txtMmnuTitle)).getText().toString();
		    	   // The code is read from the displayed row view, not from
		    	   // CustomListViewValuesArr.
		    	   nation_cd = ((TextView)view.findViewById(R.id.txtMnuDesc)).getText().toString();
		    	   int region;
		    	   
		    	   // Codes 1, 82, 86 and 81 map to regions 0 to 3, matching RegiAuthAni01; everything
		    	   // else becomes 4.
		    	   if(nation_cd.equalsIgnoreCase("1"))
				    {
		    		   region = Call000Status.LOCATION_US;
				    }
				    else if(nation_cd.equalsIgnoreCase("82"))
				    {
				    	region = Call000Status.LOCATION_KO;
				    }
				    else if(nation_cd.equalsIgnoreCase("86"))
				    {
				    	region = Call000Status.LOCATION_CH;
				    }
				    else if(nation_cd.equalsIgnoreCase("81"))
				    {
				    	region = Call000Status.LOCATION_JP;
				    }
				    else
				    {
				    	region = Call000Status.LOCATION_ETC;
				    }
				    
		    	   Call000Status.SetRegion(RegiAuthSMS01.this.getApplicationContext(), region);
		      }
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
	}
	
	
	/**
	 * Each array entry needs at least three '#'-separated parts (name, code, abbreviation in that
	 * order), or parts[2] throws ArrayIndexOutOfBoundsException. For example, "Name#82#XX" yields
	 * code 82.
	 */
	public void setListData()
    {
        Resources res =getResources();
        // Cleared first, so calling this again does not duplicate entries.
        CustomListViewValuesArr.clear();
        String[] nationA = res.getStringArray(R.array.array_nation);
        for(int i =0; i< nationA.length;i++)
        {
            
            final String[] parts = nationA[i].split("#");
            String nation_nm = parts[0];
            String nation_cd = parts[1];
            String nation_ab = parts[2];    
            
            final RegiSpinnerModel model = new RegiSpinnerModel(); 
        
            model.setNationName(nation_nm); 
            model.setNationCode(nation_cd);
            model.setNationAB(nation_ab);
            
            /******** Take Model Object in ArrayList **********/
            CustomListViewValuesArr.add(model);  
        
        }        
       
    }
	
	/**
	 * Linear scan that compares each item's toString with the location, ignoring case. Returns the
	 * first matching position, or 0 when nothing matches.
	 */
	private int getIndex(Spinner spinner, String myString)
	{

	 int index = 0;

	 for (int i=0;i<spinner.getCount();i++)
	 {
	  String sp_nation = spinner.getItemAtPosition(i).toString();
	  if (sp_nation.equalsIgnoreCase(myString))
	     {
	      index = i;
	      break;
	     }
	 }

	   return index;

	}
	
	
	public void click_auth_sms(View v)
	{
		// Only surrounding spaces are trimmed; the only check is that the number is non-empty.
		String my_phone_number = txt_my_phone_number.getText().toString().trim();
		if(my_phone_number.length() == 0)
		{			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_phonenumber_hint), Toast.LENGTH_SHORT).show();
		    
		}
		else if(nation_cd.length() == 0)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_region), Toast.LENGTH_SHORT).show();
			
		}
		else
		{
			String msg = new StringBuilder(my_phone_number)
							   .append(getString(R.string.verify_sms_message1))
							   .append(getString(R.string.verify_sms_message2))
							   .toString();
			
			bld = new AlertDialog.Builder(this);
			bld.setTitle(getString(R.string.verify_button_sms));
			bld.setMessage(msg);
			bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,int which) 
								{
									// Parameters are built only when the user confirms, and are
									// kept in m_prevParam so retries resend the same request.
									m_prevParam = new Hashtable<String,String>();
									MessageBuilder.CreateReqAuthSMS(getApplicationContext(), m_prevParam, my_phone_number);
									RequestAuthSMS(m_prevParam, txt_my_phone_number);
								}
							});
			bld.show();
		}
	}
	
	private void RequestAuthSMS(Hashtable<String, String>param, View v)
	{
		m_prevParam = param;
    	NZThrSender sender = new NZThrSender(m_reqsmsHandler);
    	
    	String title   = getString(R.string.alert_title_auth);
    	String message = getString(R.string.alert_message_authsms);
    	m_dlg = new WaitDlg(v.getContext(), v, title, message);
    	m_dlg.start();
    	
    	sender.init(param);
    	sender.start();    	
	}
	
	class ReqSMSHandler extends Handler
	{
		/**
		 * Up to two resends: after three failed replies in a row, the network message is shown and
		 * nothing more is sent.
		 */
		final static int max_retry = 2;
		int retry = 0;
		
		public void handleMessage(Message msg)
		{
			WaitDlg.stop(m_dlg);
			m_dlg = null;
			
			JSONObject jsonResponse = null;
			int result = 0;
			
			String responseStr = (String)msg.obj;
			// An empty reply and a JSON error (including a missing AUTHID) both count as result 1.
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
					
					// m_authID is written before the result is checked, so a reply with a nonzero
					// RETURN that still carries an AUTHID overwrites it.
					m_authID = jsonActions.getString("AUTHID");
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					result = 1;
				}
			}
			
			if(result == 0 && jsonResponse != null)
			{   
				retry = 0;
				// finish comes first so Back from RegiAuthSMS02 skips this screen. The number is
				// read from the field again at this point, not taken from the request.
				finish();
				
				Intent intent = new Intent(RegiAuthSMS01.this, RegiAuthSMS02.class);
				intent.putExtra("m_authID", m_authID);
				intent.putExtra("m_anino", txt_my_phone_number.getText().toString().trim());
				startActivity(intent);				
			}
			else if(retry < max_retry)
			{
				retry++;
				// The same network message is shown for every failure, even when the server
				// answered with a nonzero code.
				txt_sms_result.setText(getString(R.string.return_msg_sms_network));
				RequestAuthSMS(m_prevParam, txt_my_phone_number);
			}
			else
			{
				// Reset so the next confirmed send again gets two resends.
				retry = 0;
				txt_sms_result.setText(getString(R.string.return_msg_sms_network));
			}
			
		}
	}
	
	
}
