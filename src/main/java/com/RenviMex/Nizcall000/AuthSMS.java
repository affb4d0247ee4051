/*
 * Drives a phone-verification screen with three buttons: request an SMS code, confirm the typed
 * code, and look up a promo code. Each click fills a new parameter table through MessageBuilder
 * and passes it to a Request method. That method shows a WaitDlg and starts an NZThrSender bound
 * to the matching Handler. The handler receives the reply string in msg.obj, reads its RETURN
 * code, and writes the raw reply plus a status note to the result view. It may resend the same
 * table once or twice, and the handlers share m_dlg, m_prevParam and the values parsed from
 * replies.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSMS extends Activity {
	private TextView	m_txt_code = null;
	private TextView	m_txt_phone = null;
	private TextView	m_txt_promo = null;
	private TextView	m_txt_result = null;
	private Button		m_btn_reqsmscode = null;
	private	Button		m_btn_reqsmsauth = null;
	private Button		m_btn_reqpromo = null;
	/**
	 * Taken from MESSAGE.AUTHID in the SMS-request reply and sent with the confirm request, so it
	 * stays null if confirm is pressed before any such reply.
	 */
	private String		m_authID = null;
	private	String		m_agentCode = null;
	private String		m_agentName = null;
	private String		m_promoAmount = null;
	
	/**
	 * Holds the wait dialog for the request in flight; every handler stops it and clears it before
	 * reading the reply.
	 */
	WaitDlg				m_dlg = null;
	/**
	 * Holds the last request's parameters so a handler can resend exactly the same table on retry.
	 */
	Hashtable<String, String>	m_prevParam = null;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	this.setContentView(R.layout.auth_sms);
	
	m_txt_code = (TextView)this.findViewById(R.id.txt_code);
	m_txt_phone = (TextView)this.findViewById(R.id.txt_phone);
	m_txt_promo = (TextView)this.findViewById(R.id.txt_promo);
	m_txt_result = (TextView)this.findViewById(R.id.textView1);
	
	m_btn_reqsmscode = (Button)this.findViewById(R.id.btn_reqsmscode);
	m_btn_reqsmsauth = (Button)this.findViewById(R.id.btn_reqsmsauth);
	m_btn_reqpromo = (Button)this.findViewById(R.id.btn_reqpromo);
	
	m_btn_reqsmscode.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// A new table on each click keeps fields from an earlier request out of this one.
			m_prevParam = new Hashtable<String, String>(); 
			MessageBuilder.CreateReqAuthSMS(AuthSMS.this, m_prevParam, m_txt_phone.getText().toString());
			RequestAuthSMS(m_prevParam, m_txt_phone);
		}
		
	});
	
	m_btn_reqsmsauth.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			m_prevParam = new Hashtable<String, String>(); 
			// The confirm request takes the device's phone number from Utils, not the phone field,
			// together with the stored auth id.
			MessageBuilder.CreateReqAuthSMSConfirm(AuthSMS.this, m_prevParam, Utils.getPhoneNumber(AuthSMS.this), m_authID, m_txt_code.getText().toString());
			RequestAuthSMSConfirm(m_prevParam, m_txt_code);
		}
		
	});
	
	m_btn_reqpromo.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			m_prevParam = new Hashtable<String, String>(); 
			MessageBuilder.CreateReqAgent(AuthSMS.this, m_prevParam, "1", m_txt_promo.getText().toString());
			RequestPromo(m_prevParam, m_txt_promo);
		}
		
	});
}

	/**
	 * One handler lives as long as the activity, so its retry count carries across clicks until it
	 * is reset.
	 */
	Handler m_reqsmsHandler = new ReqSMSHandler();
	/**
	 * The dialog starts before the sender so that the handler always has a dialog to stop when the
	 * reply arrives.
	 */
	private void RequestAuthSMS(Hashtable<String, String> param, View v) {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqsmsHandler);
		m_dlg = new WaitDlg(v.getContext(), v, "인증요청", "문자인증요청");
		m_dlg.start();
		sender.init(param);
		sender.start();
	}

	class ReqSMSHandler extends Handler {
		/**
		 * A limit of 2 allows three sends in all: retry goes 0→1 (resend), 1→2 (resend), then at 2
		 * it resets and stops.
		 */
		final static int max_retry	= 2;
		int	retry = 0; 
	public void handleMessage(Message msg) {
		WaitDlg.stop(m_dlg);
		
		m_dlg = null;
		String responseStr = (String)msg.obj;
		JSONObject jsonRes = null;
		// Starting at 1 makes an empty reply count as a failure without any parsing.
		int	iret = 1;
		if (responseStr.length() == 0)
			;
		else {
			try {
				jsonRes = new JSONObject(responseStr);
				iret = jsonRes.getInt("RETURN");
				JSONObject jMessage = jsonRes.getJSONObject("MESSAGE");
				// If MESSAGE or AUTHID is absent, getString throws and iret becomes 1. A reply
				// with RETURN 0 but no AUTHID is therefore retried like a failure.
				m_authID = jMessage.getString("AUTHID");
				
			} catch (JSONException e) {
				e.printStackTrace();
				iret = 1; // other
			}
		}
		
		// An empty reply leaves the previous text in place, and the status note is appended after
		// it.
		if (responseStr.length() > 0)
			m_txt_result.setText(responseStr);
		
		if (iret != 0 || jsonRes == null) {
			
			if (retry < max_retry) {
				retry++;
				m_txt_result.append(" : 뭔가 문제가 있음");
				RequestAuthSMS(m_prevParam, m_txt_phone);
				return;
			} else {
				retry = 0;
				m_txt_result.append(" : 뭔가 문제가 있음");
				return;
			}
		} 
		
		retry = 0;
		m_txt_result.append(" : 잘 처리되었음");

		
	}
	}
	
	Handler	m_reqsmsConfirmHandler = new ReqSMSAuthConfirmHandler();
	private void RequestAuthSMSConfirm(Hashtable<String, String> param, View v) {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqsmsConfirmHandler);
		m_dlg = new WaitDlg(v.getContext(), v, "인증요청", "문자인증요청");
		m_dlg.start();
		sender.init(param);
		sender.start();
	}
	
	class ReqSMSAuthConfirmHandler extends Handler {
		/**
		 * Allows a single resend, and only for RETURN codes the handler does not list.
		 */
		final static int max_retry	= 1;
		int	retry = 0; 
	public void handleMessage(Message msg) {
		WaitDlg.stop(m_dlg);
		
		m_dlg = null;
		String responseStr = (String)msg.obj;
		JSONObject jsonRes = null;
		int	iret = 1;
		if (responseStr.length() == 0)
			iret = -5;
		else {
			try {
				jsonRes = new JSONObject(responseStr);
				iret = jsonRes.getInt("RETURN");
			} catch (JSONException e) {
				e.printStackTrace();
				iret = 1; // other
			}
		}
		
		if (responseStr.length() > 0)
			m_txt_result.setText(responseStr);
		
		// RETURN 0 and 3 both count as success, but only when the reply parsed as JSON.
		if (iret == 0 || iret == 3) {
			if (jsonRes != null) {
				m_txt_result.append(" : 인증 성공");
				retry = 0;
				return;
			}
		} 
		
		// Codes -1, 1, 2, 4 and 5 show a reason and are not resent. Any other code, such as -5 for
		// an empty reply, resends once. A parse failure sets 1 and so is never resent.
		if (retry < max_retry) {
			if (iret == -1)
				m_txt_result.append(" :   AUTHID가 없네.. ");
			else if (iret == 1)
				m_txt_result.append(" :   처음 요청하고 ANI가 다른 경우");
			else if (iret == 2)
				m_txt_result.append(" :   처음 요청하고 Device가 다른 경우");
			else if (iret == 4)
				m_txt_result.append(" :   인증 요청 후 30이상 경과");
			else if (iret == 5)
				m_txt_result.append(" :   입력한 코드가 틀림");
			else {
				retry++;
				RequestAuthSMSConfirm(m_prevParam, m_txt_code);
				return;
			}
			retry = 0;
		} else
			retry = 0; // the resend failed too
		
		return;		
	}
	}
	
	Handler m_reqpromoHandler = new ReqGetAgentHandler();
	private void RequestPromo(Hashtable<String, String> param, View v) {
		m_prevParam = param;
		NZThrSender sender = new NZThrSender(m_reqpromoHandler);
		m_dlg = new WaitDlg(v.getContext(), v, "code", "프로모션처리 중...");
		m_dlg.start();
		sender.init(param);
		sender.start();
	}
	
	class ReqGetAgentHandler extends Handler {
		final static int	max_retry = 1;
		int	retry = 0;	
	public void handleMessage(Message msg) {
		WaitDlg.stop(m_dlg);
		m_dlg = null;
		String responseStr = (String)msg.obj;
		JSONObject jsonRes = null;
		// Starts at -5 so an empty reply falls through to the resend branch.
		int	iret = -5;
		if (responseStr.length() == 0)
			iret = -5;
		else {
			try {
				jsonRes = new JSONObject(responseStr);
				iret = jsonRes.getInt("RETURN");
				
				// MESSAGE is read only for codes 0 and 1. For other codes the agent fields keep
				// whatever an earlier reply set.
				if ((iret == 0)|| (iret == 1)) {
					JSONObject jMessage = jsonRes.getJSONObject("MESSAGE");
					m_agentCode = jMessage.getString("AGENTCODE");
					m_agentName = jMessage.getString("AGENTNAME");
					m_promoAmount = jMessage.getString("AMOUNT");
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
				iret = 1; // other
				jsonRes = null; // a missing field counts as a failed reply
			}
		}
		
		if (responseStr.length() > 0)
			m_txt_result.setText(responseStr);
		
		// Codes 2 and 3 end without a resend. Other failures, such as -5 or a parse failure (iret
		// 1 with jsonRes cleared), resend once.
		if ((iret != 0 && iret != 1) || jsonRes == null) {
			if (iret == 2) { // agentcode가 없으면 retry안한다.
				m_txt_result.append( " :   promo code에 해당하는 agent가 없음");
				retry = 0;
				return;
				
			} else if (iret == 3) {
				m_txt_result.append( " :   없는 promo code");
				retry = 0;
				return;
			} else {
				if (retry < max_retry) {
					if (iret == 2) {
						m_txt_result.append(" :   없는 promo code");
						retry = 0;
						return;
					}	
					retry++;
					RequestPromo(m_prevParam, m_txt_promo);
					return;
				}
				retry = 0; // the resend failed too
			}
			return;
		}
		if (iret == 0)
			m_txt_result.append(" : code 사용");
		else if (iret == 1)
			m_txt_result.append(" : code 이미 사용했음");
		// The name and amount are from this reply, because reaching here requires code 0 or 1 with
		// MESSAGE parsed successfully.
		m_txt_result.append(" Agent[" + m_agentName + "], Amount["+ m_promoAmount + "]");
		retry = 0;
		return;
	}
	}
}
