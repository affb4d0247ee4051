/*
 * Sets up a re-verification screen with a custom title and looks up its use-new and use-last
 * buttons. Each click method shows a short toast naming the click, and the verify-again one also
 * builds the DNIS request parameters. RequestAuthDNIS shows a wait dialog and hands the parameters
 * to an NZThrSender tied to IncomeHandler. IncomeHandler treats the reply as the
 * first-verification screen does: success stores the DNIS and dials it, and failure is counted and
 * then reported.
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
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NZAuth_RE extends Activity {
	private TextView txt_ani_last = null;
	private TextView txt_ani_new = null;

	private Button btn_use_new = null;
	private Button btn_use_last = null;

	WaitDlg m_dlg = null;
	/**
	 * Reply handler for RequestAuthDNIS; its retry count lasts as long as this screen instance.
	 */
	Handler m_requesthandler = new IncomeHandler();
	Hashtable<String, String> m_prevParam = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Window win = getWindow();

		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.auth_re_verify);

		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitle_title);

		btn_use_new = (Button) findViewById(R.id.btn_use_new);
		btn_use_last = (Button) findViewById(R.id.btn_use_last);

	}

	protected void Click_btn_verify_again(View v) {
		Toast.makeText(getApplicationContext(), "Click_btn_verify_again",
				Toast.LENGTH_SHORT).show();
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetAuthDNIS(NZAuth_RE.this, param);
	}

	protected void Click_btn_use_last(View v) {
		Toast.makeText(getApplicationContext(), "Click_btn_use_last",
				Toast.LENGTH_SHORT).show();
	}

	protected void Click_btn_use_new(View v) {
		Toast.makeText(getApplicationContext(), "Click_btn_use_new",
				Toast.LENGTH_SHORT).show();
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

	class IncomeHandler extends Handler {
		/**
		 * Here a failure below the limit only raises the count, with no resend and no message.
		 * With max_retry 1, the first failed reply passes silently and the next one shows the
		 * dialog.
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
			// An empty reply maps to 100 (no connection); a reply that will not parse, or that
			// lacks a field, maps to 1.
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

				Call000Status.SetAuthDNIS(NZAuth_RE.this, dnis);

				String m_packageName = getPackageName();

				// On code 0 the DNIS is saved and dialed with ACTION_CALL, with this package and
				// the tel: URI passed as gateway extras.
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
				} else {
					// show some error messages
					String resultMessage = getString(R.string.error_no_connection);

					// Codes 2, 3, 5 and 101 get specific texts; any other code keeps the
					// no-connection message.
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

					// The count restarts after each reported error, so the next failure is silent
					// again.
					retry = 0;

					AlertDialog.Builder builder = new AlertDialog.Builder(
							NZAuth_RE.this);
					builder.setMessage(resultMessage)
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.alert_confirm),
									new DialogInterface.OnClickListener() {
										// Acknowledging only closes the dialog and leaves the
										// screen as it was.
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}

		}
	}
}
