/*
 * Second SMS verification step: the user enters the code received by SMS, and the screen sends it
 * with the auth ID and number from the starting intent, or asks for a new SMS. Each request has
 * MessageBuilder fill a table and stores that table in m_prevParam. It then shows a WaitDlg and
 * starts an NZThrSender bound to one of two Handlers. The handler stops the dialog, reads RETURN
 * from the JSON reply, and then moves on, shows an error, or resends m_prevParam. A confirmed code
 * marks the number as authenticated and replaces this screen with RegiStep03.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiAuthSMS02 extends Activity 
{
	/**
	 * Dialog of the request in flight; each handler stops it and clears this field before looking
	 * at the reply.
	 */
	WaitDlg m_dlg = null;
	/**
	 * Parameters of the last request, kept so a handler can resend exactly the same request.
	 */
	Hashtable<String, String> m_prevParam = null;
	Handler m_reqsmsHandler = new ReqSMSHandler();
	Handler m_reqsmsConfirmHandler = new ReqSMSAuthConfirmHandler();
	private TextView txt_sms_vcode, txt_result_sms_vcode;
	/**
	 * m_authID is replaced whenever a resend reply carries MESSAGE.AUTHID, so the next confirm
	 * uses the newest ID.
	 */
	private String m_authID, m_anino;
	
	 /** Called when the activity is first created. */
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 Window win = getWindow();
		 win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		 setContentView(R.layout.get_regi_auth_sms_02);
		 win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);
		 
		 txt_sms_vcode = (TextView) findViewById(R.id.txt_sms_vcode);
		 txt_result_sms_vcode = (TextView) findViewById(R.id.txt_result_sms_vcode);
		 
		 m_authID = getIntent().getStringExtra("m_authID");
		 m_anino = getIntent().getStringExtra("m_anino");

	 }
		 
	 public void Click_Confirm_AuthSMS(View v)
	 {
		 // Trimming makes a code of only spaces count as empty, so the hint toast shows and no
		 // request is sent.
		 String vcode = txt_sms_vcode.getText().toString().trim();
		 
		 if(vcode.length() == 0)
		 {
			 Toast.makeText(getApplicationContext(), 
			         getResources().getString(R.string.verify_sms_vcode_hint), Toast.LENGTH_SHORT).show();
		 }		 
		 else
		 {
			 m_prevParam = new Hashtable<String, String>();
    		 MessageBuilder.CreateReqAuthSMSConfirm(this, m_prevParam, m_anino, m_authID, vcode);
			 RequestAuthSMSConfirm(m_prevParam, txt_sms_vcode);				 
		 }		 
	 }
	
	 /**
	  * Used both by the first confirm and by the handler's retry; v only anchors the wait dialog.
	  */
	 private void RequestAuthSMSConfirm(Hashtable<String, String> param, View v)
	 {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqsmsConfirmHandler);

		// Show alert while waiting
		String title = getString(R.string.alert_title_auth);
		String message = getString(R.string.alert_message_authsms);
		m_dlg = new WaitDlg(v.getContext(), v, title, message);
		// The dialog starts before the sender thread, so it is up when the reply reaches the
		// handler that stops it.
		m_dlg.start();
		sender.init(param);
		sender.start();	    
	 }
	 
	 public void Click_Resend_AuthSMS(View v)
	 {
		 m_prevParam = new Hashtable<String, String>();
		 MessageBuilder.CreateReqAuthSMS(this, m_prevParam, m_anino);
		 RequestAuthSMS(m_prevParam, txt_sms_vcode);		 
	 }
	
	 /**
	  * Same sequence as RequestAuthSMSConfirm, but replies go to ReqSMSHandler.
	  */
	 private void RequestAuthSMS(Hashtable<String, String> param, View v)
	 {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqsmsHandler);

		// Show alert while waiting
		String title = getString(R.string.alert_title_auth);
		String message = getString(R.string.alert_message_authsms);
		m_dlg = new WaitDlg(v.getContext(), v, title, message);
		m_dlg.start();
		sender.init(param);
		sender.start();	    
	 }
	    
	 /**
	  * Confirm replies: RETURN 0 or 3 is success; -1, 1, 2, 4 and 5 each show their message; any
	  * other value, including -5 for an empty reply, leads to a resend.
	  */
	 class ReqSMSAuthConfirmHandler extends Handler
	 {
		 /**
		  * With max_retry 1, an unrecognised result is resent once; a second unrecognised result
		  * leaves the screen unchanged and resets the count for the next confirm.
		  */
		 static final int max_retry = 1;
		 /**
		  * Shared by all confirm replies of this activity; every outcome except a resend sets it
		  * back to 0.
		  */
		 int retry = 0;
	
		 @Override
		 public void handleMessage(Message msg)
		 {
	    	
		     WaitDlg.stop(m_dlg);
		     m_dlg = null;
	
		     int result;
		     JSONObject jobj = null;
		     // The sender delivers the reply text in msg.obj; an empty string means no reply.
		     String responseStr = (String) msg.obj;
	
		     if (responseStr.length() == 0)
		     {
		    	 result = -5;
		     } 
		     else
		     {
		    	 try 
		    	 {
		    		 jobj = new JSONObject(responseStr);
		    		 result = jobj.getInt("RETURN");
		    	 } 
		    	 catch (JSONException e) 
		    	 {
		    		 e.printStackTrace();
		    		 // A reply that is not JSON or lacks RETURN becomes code 1, so on a first
		    		 // reply it shows the number error instead of being resent.
		    		 result = 1;
		    	 }
		     }
	    	        
		     if( (result == 0 || result == 3) && jobj != null)
		     {
		    	 retry = 0;
		    	 // Records m_anino as the authenticated number before this screen closes and
		    	 // RegiStep03 opens.
		    	 Call000Status.SetAuthedANI(getApplicationContext(), m_anino);

		    	 finish();
		    	 Intent intent = new Intent(RegiAuthSMS02.this, RegiStep03.class);
		    	 startActivity(intent);
		     }
		     else
		     {	 
		    	 // True only when retry is 0. After a resend, even a known code such as 5 falls to
		    	 // the else branch and leaves the text unchanged.
		    	 if (retry < max_retry) 
		    	 {
		    		if(result == -1)
		    		{
		    			txt_result_sms_vcode.setText(getString(R.string.return_msg_sms_authid));//error code : -1 , invalid authid
		    			retry = 0;
		    		}
		    		else if(result == 1)
		    		{
		    			txt_result_sms_vcode.setText(getString(R.string.return_msg_sms_ani));//error code : 1 , A mistake of user registration number
		    			retry = 0;
		    		}
		    		else if(result == 2)
		    		{
		    			txt_result_sms_vcode.setText(getString(R.string.return_msg_sms_device));//error code : 2, Mismatch device ID
		    			retry = 0;
		    		}
		    		else if(result == 4)
		    		{
		    			txt_result_sms_vcode.setText(getString(R.string.return_msg_sms_time));//error code : 4, timeout
		    			retry = 0;
		    		}
		    		else if(result == 5)
		    		{
		    			txt_result_sms_vcode.setText(getString(R.string.return_msg_sms_code));//error code : 5, wrong verification code
		    			retry = 0;
		    		}
		    		else
		    		{	
		    			retry++;
		    			// Sends the stored m_prevParam again, so the same code is resubmitted
		    			// rather than one read from the field now.
		    			RequestAuthSMSConfirm(m_prevParam, txt_sms_vcode);
		    		}	    					    	
		    	 }
		    	 else
		    		 retry = 0;
		     }
		 }	  
	 }
	
	 /**
	  * Resend replies: only a parsed reply with RETURN 0 succeeds, which just resets the count.
	  * Any other reply appends the network message and, up to two times, sends the stored request
	  * again.
	  */
	 class ReqSMSHandler extends Handler
	 {
		 static final int max_retry = 2;
		 int retry = 0;
	
		 @Override
		 public void handleMessage(Message msg)
		 {
	    	
		     WaitDlg.stop(m_dlg);
		     m_dlg = null;
	
		     int result;
		     JSONObject jobj = null;
		     String responseStr = (String) msg.obj;
	
		     if (responseStr.length() == 0)
		     {
		    	 // An empty reply counts as failure code 1 here, unlike the -5 used for confirm
		    	 // replies.
		    	 result = 1;
		     } 
		     else
		     {
		    	 try 
		    	 {
		    		 jobj = new JSONObject(responseStr);
		    		 result = jobj.getInt("RETURN");
		    		 
		    		 JSONObject jobj_msg = jobj.getJSONObject("MESSAGE");
		    		 // m_authID is overwritten here before RETURN is checked. A reply missing
		    		 // MESSAGE or AUTHID throws and counts as failure even when RETURN was 0.
		    		 m_authID = jobj_msg.getString("AUTHID"); 
		    		 
		    	 } 
		    	 catch (JSONException e) 
		    	 {
		    		 e.printStackTrace();
		    		 result = 1;
		    	 }
		     }
	    	        
		     if(result == 0 && jobj != null)
		     {
		    	 retry = 0;
		     }
		     else
		     {
		    	 if (retry < max_retry) 
		    	 {
		    		retry++;
		    		// append rather than setText: a reply that keeps failing adds the message
		    		// three times. At retry 0 and retry 1 it appends and resends; at retry 2 it
		    		// appends once more and stops.
		    		txt_result_sms_vcode.append(getString(R.string.return_msg_sms_network));
		    		// Here the wait dialog is anchored to the result text rather than the code
		    		// field.
		    		RequestAuthSMS(m_prevParam, txt_result_sms_vcode);
		    	 }
		    	 else
		    	 {
		    		retry = 0;
		    		txt_result_sms_vcode.append(getString(R.string.return_msg_sms_network));
		    	 }
		     }	    	 
		 }	  
	 }
	
	
}
