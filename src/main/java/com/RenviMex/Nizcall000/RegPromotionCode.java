package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a promotion code to look up the agent and amount, then shows the outcome in a result
 * TextView.
 */
public class RegPromotionCode extends Activity {

	private EditText txt_my_promo_code;
	
	//result display
	private TextView txt_reg_promo_result = null;
	private String m_agentCode = null;
	private String m_agentName = null;
	private String m_promoAmount = null;
	private String Title = "";
	
	WaitDlg m_dlg = null;
	
	Hashtable<String, String> m_prevParam = null;
	Handler m_reqpromoHandler = new ReqGetAgentHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		Intent intent = getIntent();
		Title = intent.getStringExtra("TITLE");
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.get_regi_promotion_code);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title2);
		TextView textViewLeft = (TextView)findViewById(R.id.left);
		textViewLeft.setText(Title);
		txt_my_promo_code = (EditText)findViewById(R.id.txt_my_promo_code);
		
		//result display
		txt_reg_promo_result = (TextView)findViewById(R.id.txt_reg_promo_result);
	}
	
	//click promotion registration code get information button
	public void click_reg_promo_code(View v){
		
		//promotion code
		String my_promo_cd = txt_my_promo_code.getText().toString().trim();
		
		//error message
		if (my_promo_cd.length() == 0){			
			CharSequence promo_msg = getResources().getString(R.string.alert_promotion_code);
			Toast.makeText(getApplicationContext(), promo_msg, Toast.LENGTH_SHORT).show();
			
		//execute promotion information request
		}else{
			//build request parameters
			m_prevParam = new Hashtable<String, String>();
			// The parameters are built only for a code that is non-empty after trimming, and they
			// are kept so a retry can resend them.
			MessageBuilder.CreateReqAgent(RegPromotionCode.this, m_prevParam, "1", my_promo_cd);
			
			//execute request
			RequestPromo(m_prevParam, txt_reg_promo_result);
		}
	}
	
	//promotion information request
	private void RequestPromo(Hashtable<String, String> param, View v)
	{
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqpromoHandler);
		String title =  getString(R.string.alert_promotion_code_hint);
		String message = getString(R.string.alert_message_promocode);
		// The wait dialog is tied to the view that is passed in; a retry passes the input field
		// instead of the result view.
		m_dlg = new WaitDlg(v.getContext(), v, title, message);
		m_dlg.start();
		sender.init(param);
		sender.start();
	}
	
	//result
	class ReqGetAgentHandler extends Handler
	{
		/**
		 * Only one automatic resend is allowed. The counter resets on a definite outcome (0, 1, 2
		 * or 3) and when the resend fails too.
		 */
		final static int max_retry = 1;
		int retry = 0;

		public void handleMessage(Message msg)
		{			
			WaitDlg.stop(m_dlg);	
			m_dlg = null;
			
			int result = 1;
			String response = (String)msg.obj;
			JSONObject json = null;
			if( response.length() == 0 ) {
				// An empty reply is mapped to -5 so it cannot be mistaken for a server code; it
				// falls through to the retry branch.
				result = -5;
			} else {
				try {
					json = new JSONObject(response);
					result = json.getInt("RETURN");
					
					// Codes 0 (registered) and 1 (already registered) both carry agent details. A
					// missing MESSAGE field goes to the catch.
					if (result == 0 || result == 1){
						JSONObject jmsg = json.getJSONObject("MESSAGE");
						
						m_agentCode = jmsg.getString("AGENTCODE");
						m_agentName = jmsg.getString("AGENTNAME");
						m_promoAmount = jmsg.getString("AMOUNT");
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure or a missing field is no definite outcome: json is cleared so
					// the check below sends it to the retry.
					result = 1;
					json = null;
				}
			}
			
			if((response.length() != 0)&&(result == 0 || result == 1)&& json != null){ //promotion registration confirmations
																			   // and have promotion code
				
				if (result == 0)
					txt_reg_promo_result.setText(getString(R.string.return_msg_promo_ok));
				else if(result == 1)
					txt_reg_promo_result.setText(getString(R.string.return_msg_promo_already));
				
				txt_reg_promo_result.append("\n" + "Agent["+m_agentName+"], "+"Amount["+m_promoAmount+"]");
				retry = 0;
				
			}else if(result == 2){ //agent registration
				txt_reg_promo_result.setText(getString(R.string.return_msg_promo_agent));
				retry = 0;
			}else if(result == 3){ //invalid promotion code
				txt_reg_promo_result.setText(getString(R.string.return_msg_promo_invalid));
				retry = 0;
			} else {
				if (retry < max_retry)
				{
					// result cannot be 2 here because the earlier branch handles it, so every
					// retry takes the else path.
					if( result == 2 ){					
						txt_reg_promo_result.setText(getString(R.string.return_msg_promo_invalid));
						retry = 0;
					}
					else {								
						retry++;
						RequestPromo(m_prevParam, txt_my_promo_code);
					}
				} else {
					txt_reg_promo_result.setText(getString(R.string.error_no_connection));
					retry = 0;
				}
			}
		}
	};
}
