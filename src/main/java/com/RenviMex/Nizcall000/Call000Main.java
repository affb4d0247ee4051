/*
 * Screen with a tap-to-call button and a balance lookup. The balance request goes out on an
 * NZThrSender thread and its reply returns to IncomingHandler. m_prevParam and m_balancewindows
 * keep the last request and the target view, so the handler can resend the same request or write
 * an error into that view. Up to three resends follow before an error dialog chosen from the
 * RETURN code is shown.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Call000Main extends Activity {

	WaitDlg m_dlg;
	Handler m_requesthandler = new IncomingHandler();
	/**
	 * Holds the last balance request so a retry resends the identical parameters.
	 */
	Hashtable<String,String> m_prevParam = null;
	private TextView m_balancewindows = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.call000main);
      
	}
	
	public void Taptocall_click(View v){
		
		// ACTION_DIAL only opens the dialer with 000 filled in; the user still has to press call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000"));
    	startActivity(intent);		
	}
	public void GetBalance_click(View v) {		
		m_balancewindows = (TextView) findViewById(R.id.balancewindow);
		
    	Hashtable<String,String> param = new Hashtable<String,String>();
    	
		MessageBuilder.CreateGetBalance(this,param);
    			
    	RequestBalance(param,m_balancewindows);
	}
	/**
	 * The wait dialog is built from the view's context and started before the sender, so m_dlg is
	 * set when the handler stops it.
	 */
	private void RequestBalance(Hashtable<String,String> param,View v) {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_requesthandler);
    	
    	String title 	= this.getString(R.string.alert_title_balance);			
		String message 	= this.getString(R.string.alert_message_balance);
		m_dlg = new WaitDlg(v.getContext(), v, title, message);			
		m_dlg.start();		
		sender.init(param);
		sender.start();
    }
	

    class IncomingHandler extends Handler {
		static final int max_retry = 3;
		int retry = 0;
		
		public void handleMessage(Message msg) {
        	WaitDlg.stop(m_dlg);
			int res_result =0;
			String res_msg = (String) msg.obj;
			String balance = "";
			JSONObject res_jobj = null;
			// An empty reply maps to 100, the no-connection code. Because RETURN is read before
			// MESSAGE, a reply lacking MESSAGE or BALANCE becomes 1 even if its RETURN was
			// nonzero.
			if(res_msg.length()==0) {
				res_result = 100;
			} else {	
				try {
					res_jobj = new JSONObject(res_msg);
					res_result = res_jobj.getInt("RETURN");
					JSONObject msgObj = res_jobj.getJSONObject("MESSAGE");
					balance = msgObj.getString("BALANCE");

				} catch (JSONException e) {
					e.printStackTrace();
					res_result =1;
				}				
			}

	        if(res_result == 0) {
	        	 	        	
	        	ImageView img = (ImageView)findViewById(R.id.imgViewDollar);
				int region = Call000Status.GetRegion(Call000Main.this);
				DecimalFormat df;
	        	// The US region shows two decimals, 1234.5 giving "1,234.50"; any other region
	        	// rounds to whole units, 1234.56 giving "1,235".
	        	if(region == Call000Status.LOCATION_US){
	        		img.setImageResource(R.drawable.bu_balance);
	        		df = new DecimalFormat("#,##0.00");
	        	} else {
	        		img.setImageResource(R.drawable.bu_balance_kor);
	        		df = new DecimalFormat("#,##0");
					
				}	        	
	        	double dBalance = Double.valueOf(balance);
	        	String balanceStr = df.format(dBalance);
	        	m_balancewindows.setText(balanceStr);
	        	// update card PIN if the server sent one
	        	try {
	        		JSONObject actionsObj = res_jobj.getJSONObject("ACTIONS");
	        		String pin = actionsObj.getString("PIN");
	        		Call000Status.SetPIN(Call000Main.this, pin);			        		
				} catch (JSONException e) {
					//no action tab
				}
	        	
	        	retry = 0;
	        } else if (retry < max_retry) {
        		retry++;
        		RequestBalance(m_prevParam,m_balancewindows);
	        } else {
	        	String message; 
	        	// Codes 100, 1 and any unlisted code all show the no-connection text. 2, 3, 5 and
	        	// 101 get their own messages.
	        	switch(res_result) {
	        		case 100: message = Call000Main.this.getString(R.string.error_no_connection); break;
	        		case 2: message = "ECODE=NO_ANI "+Call000Main.this.getString(R.string.contact_cs);break;
	        		case 3: message = Call000Main.this.getString(R.string.error_cc_reject);break;
	        		case 5: //INVALID_PIN
	        				message = Call000Main.this.getString(R.string.error_pin_invalid_or_zero_balance); break;
	        		case 101:		message = Call000Main.this.getString(R.string.contact_cs);break;
	        		default:    message = Call000Main.this.getString(R.string.error_no_connection);break;	        		
	        	}
	        	retry = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(Call000Main.this);
				builder.setMessage(message)
				       .setCancelable(false)
				       .setPositiveButton(Call000Main.this.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {				               
				        	   m_balancewindows.setText(getString(R.string.error_fail_balance));
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();	
	        }
        }
    }	
}
