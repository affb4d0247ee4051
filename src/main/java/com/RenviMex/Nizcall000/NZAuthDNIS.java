/*
 * Runs the number-verification screen. Verify builds a request with MessageBuilder and hands it to
 * an NZThrSender tied to IncomeHandler, with a wait dialog shown until the reply arrives as a
 * string in the message. A successful reply stores the DNIS and dials it. When the screen resumes
 * with a DNIS stored, a second request goes to IncomingHandler, and its success reveals the
 * verified ANI and the Confirm button. Confirm saves the shown ANI and opens Call000Init with the
 * promotion code this screen received. Both request paths share m_dlg and m_prevParam, so only the
 * latest request's dialog and parameters are kept.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NZAuthDNIS extends Activity {

	private Button btn_Verify = null;
	private Button btn_Confirm = null;

	private TextView m_auth_ani = null;
	private TextView txt_help_dnis = null;
	private TextView txt_re_verify = null;
	private RelativeLayout pnl_org = null;
	private RelativeLayout pnl_auth = null;

	/**
	 * Wait dialog of the request in flight. Each handler stops it and sets it to null, and a newer
	 * request replaces the reference of an older one.
	 */
	WaitDlg m_dlg = null;

	/**
	 * DNIS replies go to the first handler and ANI replies to the second, and each handler keeps
	 * its own retry count.
	 */
	Handler m_requesthandler = new IncomeHandler();
	Handler m_authhandler = new IncomingHandler();

	Hashtable<String, String> m_prevParam = null;
	private Intent prevIntent = null;
	private String m_Promocode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Window win = getWindow();

		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.auth_dnis);

		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitle_title);

		btn_Verify = (Button) findViewById(R.id.btn_AuthDNIS);

		btn_Confirm = (Button) findViewById(R.id.btn_AuthConfirm);

		m_auth_ani = (TextView) findViewById(R.id.txt_authed_ani);
		txt_help_dnis = (TextView) findViewById(R.id.txt_help_dnis);
		txt_re_verify = (TextView) findViewById(R.id.txt_re_verify);

		pnl_org = (RelativeLayout) findViewById(R.id.pnl_org_title);
		pnl_auth = (RelativeLayout) findViewById(R.id.pnl_auth_ani);

		prevIntent = getIntent();
		// Carried unchanged to Call000Init when Confirm is pressed; it is null if the starting
		// intent had no such extra.
		m_Promocode = prevIntent.getStringExtra("promotioncode");

		btn_Verify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Hashtable<String, String> param = new Hashtable<String, String>();
				// MessageBuilder fills the empty table with the DNIS request fields before it is
				// sent.
				MessageBuilder.CreateGetAuthDNIS(NZAuthDNIS.this, param);

				RequestAuthDNIS(param, m_auth_ani);
			}
		});

		btn_Confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Stores whatever the ANI field shows. Confirm becomes visible only after
				// IncomingHandler has written a verified ANI there, and the error dialog hides it
				// again.
				Call000Status.SetAuthedANI(getApplicationContext(),
						m_auth_ani.getText().toString());

				Intent intent = new Intent(NZAuthDNIS.this, Call000Init.class);

				intent.putExtra("promotioncode", m_Promocode);

				startActivity(intent);

				NZAuthDNIS.this.finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// A stored DNIS means an earlier verify succeeded, for example when the user comes back
		// from the call IncomeHandler dialed, so the ANI is requested. With nothing stored, no
		// request is sent.
		String dnis = Call000Status.GetAuthDNIS(this);

		if (dnis != null && dnis.length() != 0) {

			Hashtable<String, String> param = new Hashtable<String, String>();
			MessageBuilder.CreateGetAuthANI(NZAuthDNIS.this, param);

			RequestAuthAni(param, m_auth_ani);
		}
	}

	private void RequestAuthDNIS(Hashtable<String, String> param, View v) {
		m_prevParam = param;

		NZThrSender sender = new NZThrSender(m_requesthandler);

		String title = getString(R.string.alert_title_auth);
		String message = getString(R.string.alert_message_authdnis);

		m_dlg = new WaitDlg(v.getContext(), v, title, message);

		m_dlg.start();

		sender.init(param);
		sender.start();

	}

	private void RequestAuthAni(Hashtable<String, String> param, View v) {
		m_prevParam = param;

		NZThrSender sender = new NZThrSender(m_authhandler);

		String title = getString(R.string.alert_title_auth);
		String message = getString(R.string.alert_message_balance);

		m_dlg = new WaitDlg(v.getContext(), v, title, message);

		m_dlg.start();

		sender.init(param);
		sender.start();
	}

	class IncomeHandler extends Handler {
		/**
		 * With max_retry 1, one click sends at most two requests. The first failure re-sends
		 * m_prevParam; the second shows the error dialog and resets the count.
		 */
		final static int max_retry = 1;
		int retry = 0;

		public IncomeHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			WaitDlg.stop(m_dlg);
			m_dlg = null;

			String responseStr = (String) msg.obj;

			int result = 1;
			String dnis = "";
			// An empty reply is coded 100, so the dialog reports no connection.
			if (responseStr.length() == 0) {
				result = 100;
			} else {
				JSONObject jsonResponse;
				try {
					jsonResponse = new JSONObject(responseStr);
					result = jsonResponse.getInt("RETURN");
					dnis = jsonResponse.getJSONObject("MESSAGE").getString(
							"DNIS");
				} catch (JSONException e) {
					e.printStackTrace();
					result = 1;
				}
			}

			if (result == 0) {
				// auth dnis response success

				Call000Status.SetAuthDNIS(NZAuthDNIS.this, dnis);

				String m_packageName = getPackageName();

				// ACTION_CALL dials the returned DNIS without a confirmation step. The gateway
				// extras carry this package and the same tel: URI, and the new-task flag is set on
				// the intent.
				Intent dialEvent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + dnis));

				dialEvent.putExtra(
						"com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE",
						m_packageName);
				dialEvent.putExtra("com.android.phone.extra.GATEWAY_URI",
						"tel:" + dnis);
				dialEvent.putExtra(
						"com.android.phone.extra.GATEWAY_PROVIDER_URI",
						"tel:" + dnis);

				dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(dialEvent);

				retry = 0;

			} else {

				if (retry < max_retry) {
					retry = retry + 1;
					RequestAuthDNIS(m_prevParam, m_auth_ani);
				} else {
					// show some error messages
					String resultMessage = getString(R.string.error_no_connection);

					// Codes 2, 3, 5 and 101 choose their own texts; 1, 100 and any other code keep
					// the no-connection message.
					switch (result) {
					case 2:
						resultMessage = "ECODE=NO_ANI "
								+ getString(R.string.contact_cs);
						break;
					case 3:
						resultMessage = getString(R.string.error_cc_reject);
						break;
					case 5:
						resultMessage = getString(R.string.error_pin_invalid_or_zero_balance);
						break;

					case 100:
						resultMessage = getString(R.string.error_no_connection);
						break;
					case 101:
						resultMessage = getString(R.string.contact_cs);
						break;
					case 1:
					default:
						break;
					}

					retry = 0;

					AlertDialog.Builder builder = new AlertDialog.Builder(
							NZAuthDNIS.this);
					builder.setMessage(resultMessage)
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.alert_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// After the error is acknowledged, the number field
											// shows a failure text in place of a number, which is
											// not offered for confirmation.
											m_auth_ani
													.setText(NZAuthDNIS.this
															.getString(R.string.error_fail_balance));
											btn_Confirm.setVisibility(View.GONE);
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		}
	}

	class IncomingHandler extends Handler {
		final static int max_retry = 0;
		int retry = 0;

		public IncomingHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			WaitDlg.stop(m_dlg);
			m_dlg = null;

			String responseStr = (String) msg.obj;

			int result = 1;
			String authed_ani = "";
			JSONObject jsonResponse = null;

			// An empty or unparsable reply leaves code 1. A failure changes nothing on screen and
			// shows no message.
			if (responseStr.length() == 0) {
				result = 1;
			} else {

				try {
					jsonResponse = new JSONObject(responseStr);
					result = jsonResponse.getInt("RETURN");
					authed_ani = jsonResponse.getJSONObject("MESSAGE")
							.getString("ANI");
				} catch (JSONException e) {
					e.printStackTrace();
					result = 1;
				}
			}

			// On success, the title panel gives way to the verified-number panel, Confirm appears,
			// and Verify is relabelled for verifying again.
			if (result == 0 && jsonResponse != null) {

				pnl_org.setVisibility(View.GONE);
				pnl_auth.setVisibility(View.VISIBLE);

				btn_Confirm.setVisibility(View.VISIBLE);

				btn_Verify.setText(R.string.verify_button_re);
				txt_re_verify.setVisibility(View.VISIBLE);

				m_auth_ani.setText(authed_ani);
				retry = 0;
			}

		}
	}
}
