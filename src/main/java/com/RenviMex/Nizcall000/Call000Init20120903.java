/*
 * Entry activity that either registers the device or, once registered, places a pending call or
 * checks for a newer rate table before opening the main tabs. On first run it copies the database,
 * sends a get-card request with a promotion code through NZThrSender, and handles the reply in
 * IncomingHandler, which retries and stores the returned PIN. When already registered, dial extras
 * from the launching intent become ACTION_CALL intents. Without them, a status request goes to
 * RateUpdateHandler, which compares rate versions and drives download, import and a status swap of
 * rate rows. Both handlers share progressDialog_, m_dlg and the static newRateVer_.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.RenviMex.Nizcall000.db.DBFileCopier;
import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.test.RateTest;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.CompatibilityModel;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrDownLoadFile;
import com.RenviMex.Nizcall000.utils.NZThrRateImport;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Call000Init20120903 extends Activity {
	private static final String TAG = "Call000Init";
	/**
	 * Extra keys read by the phone app for gateway calls: the provider package and the URI the
	 * call is actually routed through.
	 */
	private final String m_packageNameTag = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
	private final String m_URITag = "com.android.phone.extra.GATEWAY_URI";
	private Intent prevIntent = null;
	Handler m_loginhandler = new IncomingHandler();
	WaitDlg m_dlg;
	/**
	 * Default promotion code, replaced in onCreate by a non-empty "promotioncode" extra and reused
	 * by every signup retry.
	 */
	String m_Promocode = "GOCALL000";
	Handler m_rateHandler = new RateUpdateHandler();
	/**
	 * Static, so it outlives this activity instance; set only when the server reports a higher
	 * version, and written to Call000Status only after an import finishes with result 0.
	 */
	private static Integer newRateVer_ = 0;
	/**
	 * Created on each start message (arg1 0); progress and finish messages for the same worker
	 * assume it already exists.
	 */
	private ProgressDialog progressDialog_;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		prevIntent = this.getIntent();
		// A relaunch with an intent already marked as handled drops the three dial extras, so the
		// reads below return null and the activity falls through to CheckAppStatus instead of
		// dialing again.
		boolean usedIntent = prevIntent.getBooleanExtra("NIZCALLHandledIntent", false);
		if (usedIntent == true) {
			prevIntent.removeExtra("DefaultDNISAccess");
	    	prevIntent.removeExtra("Destination");
	    	prevIntent.removeExtra("DialedNumber");
		} else {
			// mark the intent as handled
			prevIntent.putExtra("NIZCALLHandledIntent", true);
		}
				
		// Any state other than SignUP, including a first launch, goes to registration; dialing and
		// rate checks only happen once signup is recorded.
		if(Call000Status.GetSignup(this) != Call000Status.SignUP) {
			/* dbfile copier */
			new DBFileCopier(this);
			
			m_Promocode = prevIntent.getStringExtra("promotioncode");
			// A missing or empty extra both fall back to the default code, so the request never
			// carries an empty promotion code.
			if(m_Promocode == null || m_Promocode.length() == 0) { m_Promocode = "GOCALL000"; }
			Do_SignUP();
		} else {

			RateTest rt = new RateTest(this);
			rt.RateTest_getrate();
			
			// These extras were cleared above if the intent had already been handled.
			String numberFromBaroCallDialer = prevIntent.getStringExtra("DefaultDNISAccess");
	    	String destFromBaroCallDialer = prevIntent.getStringExtra("Destination");
	    	String dialedFromBaroCallDialer = prevIntent.getStringExtra("DialedNumber");

			String modelnumber = android.os.Build.MODEL;			
			// DefaultDNISAccess wins over Destination: it is dialed directly, while Destination is
			// dialed through the gateway extras together with DialedNumber.
			if(numberFromBaroCallDialer!=null){
			    // On models that CompatibilityModel reports as Galaxy S3, the UI thread pauses 700
			    // ms before the call intent is started.
			    if (CompatibilityModel.IsGalaxyS3(modelnumber)) {
			    	try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
			    }
				Intent dialEvent 	= new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+numberFromBaroCallDialer));
				startActivity(dialEvent);
				finish();
			} else if(destFromBaroCallDialer != null) {
				/* call the dialed number, routed through the gateway URI */

			    if (CompatibilityModel.IsGalaxyS3(modelnumber)) {
			    	try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
			    }
				String m_packageName = this.getPackageName();
				try {
					// The call shows DialedNumber, but the gateway URI names Destination and this
					// package as provider. Start failures are only logged, and the activity
					// finishes either way.
					Intent dialEvent 	= new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dialedFromBaroCallDialer));	
					dialEvent.putExtra(m_packageNameTag, m_packageName);
					dialEvent.putExtra(m_URITag, "tel:"+destFromBaroCallDialer );
					dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					startActivity(dialEvent);
				} catch(Exception e) { e.printStackTrace(); }
				finish();
			} else {

				// With no dial extras, the reply to this status request is handled by
				// RateUpdateHandler with what 0.
				CheckAppStatus();
			}
		}
	}
	
	/**
	 * Same two dial modes as onCreate. A default DNIS is dialed as is; otherwise dialedNumber is
	 * called with dnis as the gateway URI. It returns without finishing the activity.
	 */
	private void DoDial(String dialedNumber,String dnis,boolean isDefaultDNIS){
		
		String modelnumber = android.os.Build.MODEL;
		
		/* dial */
		if(isDefaultDNIS){
			// this is defaultdnis, just dial like normal case
			
			if (CompatibilityModel.IsGalaxyS3(modelnumber)) {
				try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			Intent dialEvent;
			dialEvent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dnis));					
			startActivity(dialEvent);				
		} else {
			// dial the number and pass the dnis as gateway URI
			if (CompatibilityModel.IsGalaxyS3(modelnumber)) {
				try { Thread.sleep(700); } catch (InterruptedException e) { e.printStackTrace(); }
			}
			String m_packageName = this.getPackageName();
			try {
				Intent dialEvent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + dialedNumber) );
				dialEvent.putExtra(m_packageNameTag, m_packageName);
				dialEvent.putExtra(m_URITag, "tel:" + dnis);
				dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		return;
	}
	
	/**
	 * The wait dialog is started before the sender thread, so m_dlg is set when IncomingHandler
	 * stops it on the what-0 reply.
	 */
	private void Do_SignUP() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetCard(this, param, m_Promocode);

		NZThrSender sender = new NZThrSender(m_loginhandler);
		String title = this.getString(R.string.alert_title_register);
		String message = this.getString(R.string.alert_message_register);
		m_dlg = new WaitDlg(this, title, message);
		m_dlg.start();

		sender.init(param);
		sender.start();
	}
	

	/**
	 * Uses m_rateHandler, not m_loginhandler, so the reply is judged for its RATEVERSION rather
	 * than for a PIN.
	 */
	private void CheckAppStatus() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetStauts(this,param);

		NZThrSender sender = new NZThrSender(m_rateHandler);
		String title = "Preparing service..";
		String message = "Please wait ...";
		m_dlg = new WaitDlg(this, title, message);
		m_dlg.start();
		
		sender.init(param);
		sender.start();
	}

    /**
     * Version "0" and file name "ratefile.txt" match the RatePath that RateUpdateHandler passes to
     * NZThrRateImport once this download ends with arg2 0.
     */
    private void DoDownloadAndUpdateRate() {
		//download ratefile
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("RateFileURL", "http://directcall.example/defaultrate.txt");
		param.put("RateVersion", "0");
		param.put("ratefile.txt", "ratefile.txt");
		NZThrDownLoadFile sender = new NZThrDownLoadFile(m_rateHandler);
		sender.init(this, param);
		sender.start();
	}
    
	/**
	 * Used as a one-shot delay. With 1000 ms total and a 2000 ms interval, no tick fires before
	 * onFinish opens Call000MainTab about a second later and closes this screen.
	 */
	public class IntroCount extends CountDownTimer{
		public IntroCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);    		
		}

		@Override
		public void onFinish() {			
			Intent intent = new Intent(Call000Init20120903.this, Call000MainTab.class);	
			startActivity(intent);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {}
	}
    
	/**
	 * Handles the signup reply. Its retry count lives in the handler instance, so it persists
	 * across the resent requests.
	 */
	class IncomingHandler extends Handler {
		static final int max_retry = 3;
		int retry = 0;

		public void handleMessage(Message msg) {
			// Message protocol shared with the worker threads: what 100 is download and 110 is
			// import, with arg1 0 for start, 1 for progress (arg2 percent) and 2 for finish (arg2
			// result). What 0 carries the server reply string in obj.
			if (msg.what == 100) {
				if (msg.arg1 == 0) { // start fire from sender
					progressDialog_ = new ProgressDialog(Call000Init20120903.this);
					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog_.setMessage("Downloading...");
					progressDialog_.show();
					progressDialog_.setProgress(0);
					Log.d(TAG, "RateDownload Start msg");
				} else if (msg.arg1 == 2) { // finish fire from sender. arg2 = result
					Log.d(TAG, "RateDownload Stop msg");
					progressDialog_.setProgress(100);
					progressDialog_.dismiss();
				} else if (msg.arg1 == 1) { // progress fire from sender. arg2 = percentage(int)
					progressDialog_.setProgress(msg.arg2);
				}
			} else if (msg.what == 110) {
				if (msg.arg1 == 0) { // start fire from sender
					progressDialog_ = new ProgressDialog(Call000Init20120903.this);
					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog_.setMessage("Importing...");
					progressDialog_.show();
					progressDialog_.setProgress(0);
					Log.d(TAG, "RateInsert Start msg");
				} else if (msg.arg1 == 2) { // finish fire from sender. arg2 = result
					Log.d(TAG, "RateInsert Stop msg");
					progressDialog_.setProgress(100);
					progressDialog_.dismiss();
					
					
				} else if (msg.arg1 == 1) { // progress fire from sender. arg2 = percentage(int)
					progressDialog_.setProgress(msg.arg2);
				}

			} else if (msg.what == 0) {
				// Both an empty reply and unparsable JSON count as failure (1). Otherwise RETURN
				// from the reply decides.
				WaitDlg.stop(m_dlg);
				int res_result =0;
				String res_msg = (String) msg.obj;
				JSONObject res_jobj = null;
				if(res_msg.length() == 0) {
					res_result = 1;
				} else {	
					try {
						res_jobj = new JSONObject(res_msg);
						res_result = res_jobj.getInt("RETURN");

					} catch (JSONException e) {
						e.printStackTrace();
						res_result =1;
					}
				}

				// If ACTIONS or PIN is missing, the JSONException is swallowed, so neither PIN nor
				// signup state is stored, yet the navigation below still runs.
				if(res_result == 0 && res_jobj != null) {

					try {
						JSONObject actionsObj = res_jobj.getJSONObject("ACTIONS");
						String pin = actionsObj.getString("PIN");
						Call000Status.SetPIN(Call000Init20120903.this, pin);
						Call000Status.SetSignUp(Call000Init20120903.this, Call000Status.SignUP);
						/* rate test */						
						RateTest rt = new RateTest(Call000Init20120903.this);
						rt.RateTest_getrate();
					} catch (JSONException e) {
						//no action tab
					}


					// A stored Destination extra is dialed directly, without gateway extras.
					// Otherwise the main tabs open.
					retry = 0;
					String numberFromBaroCallDialer = prevIntent.getStringExtra("Destination");
					if(numberFromBaroCallDialer != null) {
						Intent dialEvent 	= new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+numberFromBaroCallDialer));	
						startActivity(dialEvent);
						finish();
					} else {
						Intent intent = new Intent(Call000Init20120903.this, Call000MainTab.class);					
						startActivity(intent);
						finish();
					}

				} else if (retry < max_retry) {
					retry++;
					Toast.makeText(Call000Init20120903.this, "Trying to login ...", Toast.LENGTH_SHORT).show();

					Hashtable<String, String> param = new Hashtable<String, String>();
					MessageBuilder.CreateGetCard(Call000Init20120903.this, param, m_Promocode);

					NZThrSender sender = new NZThrSender(m_loginhandler);
					String title = Call000Init20120903.this.getString(R.string.alert_title_register);
					String message = Call000Init20120903.this.getString(R.string.alert_message_register);
					m_dlg = new WaitDlg(Call000Init20120903.this, title, message);
					m_dlg.start();

					sender.init(param);
					sender.start();					
				} else {
					// Resetting first lets a later signup attempt in this handler get three
					// retries again. The dialog is not cancelable, and confirming finishes the
					// activity.
					retry = 0;
					String confirm = Call000Init20120903.this.getString(R.string.alert_confirm);
					AlertDialog.Builder builder = new AlertDialog.Builder(Call000Init20120903.this);
					String message = Call000Init20120903.this.getString(R.string.error_no_connection);
					builder.setMessage(message).setCancelable(false).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}	
			} else {
				Log.e(TAG, "Unknown message for Call000Init handler msgId"+ msg.what);	
			}
		}
	}
	
	/**
	 * Handles the status reply and then the download and import phases. Every outcome schedules
	 * IntroCount, except a download that succeeds, which starts the import instead.
	 */
	class RateUpdateHandler extends Handler {
		static final int max_retry = 3;
		int retry = 0;

		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (msg.arg1 == 0) { // start fire from sender
					progressDialog_ = new ProgressDialog(Call000Init20120903.this);
					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog_.setMessage("Downloading...");
					progressDialog_.show();
					progressDialog_.setProgress(0);
					Log.d(TAG, "RateDownload Start msg");
				} else if (msg.arg1 == 2) { // finish fire from sender. arg2 = result
					Log.d(TAG, "RateDownload Stop msg");
					progressDialog_.setProgress(100);
					progressDialog_.dismiss();
					// Only a successful download starts the import, which reports back to this
					// same handler under what 110. A failed download skips straight to the main
					// tabs and keeps the current rates.
					if(msg.arg2 == 0) {//0 success 
						//------------do update rate -------------//
						Hashtable<String, String> param = new Hashtable<String, String>();
						
						param.put("RatePath", "ratefile.txt");
						param.put("RateVersion", "0");
						
						NZThrRateImport sender = new NZThrRateImport(m_rateHandler);
						sender.init(Call000Init20120903.this, param);
						sender.start();															
						
					} else {
						/* go to main tab */
						IntroCount is = new IntroCount(1000, 2000);
						is.start();
					}
				} else if (msg.arg1 == 1) { // progress fire from sender. arg2 = percentage(int)
					progressDialog_.setProgress(msg.arg2);
				}
			} else if (msg.what == 110) {
				if (msg.arg1 == 0) { // start fire from sender
					progressDialog_ = new ProgressDialog(Call000Init20120903.this);
					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog_.setMessage("Importing...");
					progressDialog_.show();
					progressDialog_.setProgress(0);
					
					// Before import, the live rows (status 0) are parked as status 2, so they can
					// be restored if the import fails.
					RateManager rm = new RateManager(Call000Init20120903.this);
					/*****************************
					 * set all to status 0 -> 2
					 */
					
					Hashtable<String, String> Condition = new Hashtable<String, String>();
					
					nizDataSet conditionQuery = new nizDataSet(Condition);
					Hashtable<String, String> updateContent = new Hashtable<String, String>();
					nizDataSet contentQuery = new nizDataSet(updateContent);
					
					Condition.put("status", "0");
					updateContent.put("status", "2");
					rm.update(contentQuery,conditionQuery);
					
					Log.d(TAG, "RateInsert Start msg");
				} else if (msg.arg1 == 2) { // finish fire from sender. arg2 = result
					Log.d(TAG, "RateInsert Stop msg");
					progressDialog_.setProgress(100);
					progressDialog_.dismiss();
					
					RateManager rm = new RateManager(Call000Init20120903.this);
					
					Hashtable<String, String> param = new Hashtable<String, String>();					
					nizDataSet conditionQuery = new nizDataSet(param);					
					Hashtable<String, String> updateContent = new Hashtable<String, String>();
					nizDataSet contentQuery = new nizDataSet(updateContent);					
					Hashtable<String, String> condition_param = new Hashtable<String, String>();
					nizDataSet condition_query = new nizDataSet(condition_param);
					
					// Success drops the parked old rows (2) and makes status-3 rows live (0), then
					// saves newRateVer_. Failure drops status-3 rows and restores the parked ones,
					// and the stored version is left unchanged.
					if(msg.arg2 == 0) {
						/**********************
						 *  remove old (status 2)
						 *  status 3 -> 0
						 */
						param.put("status", "2");
						updateContent.put("status", "0");
						condition_param.put("status", "3");
						rm.delete(conditionQuery);
						rm.update(contentQuery, condition_query);
						//update RATE VERSION !!!
						Call000Status.SetRateVersion(Call000Init20120903.this, newRateVer_.toString());						
						
					} else {
						/*************************
						 *   remove new (status 3)
						 *   status 2 -> 0
						 */
						param.put("status", "3");
						updateContent.put("status", "0");
						condition_param.put("status", "2");
						rm.delete(conditionQuery);
						rm.update(contentQuery, condition_query);
					}					
					
					/* go to maintab */
					IntroCount is = new IntroCount(1000, 2000);
					is.start();
				} else if (msg.arg1 == 1) { // progress fire from sender. arg2 = percentage(int)
					progressDialog_.setProgress(msg.arg2);
				}
			} else if (msg.what == 0) {
				WaitDlg.stop(m_dlg);
				int res_result =0;
				String res_msg = (String) msg.obj;
				JSONObject res_jobj = null;
				if(res_msg.length() == 0) {
					res_result = 1;
				} else {	
					try {
						res_jobj = new JSONObject(res_msg);
						res_result = res_jobj.getInt("RETURN");

					} catch (JSONException e) {
						e.printStackTrace();
						res_result =1;
					}
				}

				// Example: server RATEVERSION "5" against a stored 3 gives 5 > 3, so newRateVer_
				// becomes 5 and a download starts. A "3" is not greater, so the main tabs open. A
				// missing MESSAGE or RATEVERSION also falls to the main tabs.
				if(res_result == 0 && res_jobj != null) {

					try {
						JSONObject m = res_jobj.getJSONObject("MESSAGE");						
						String ratever = m.getString("RATEVERSION");
						Integer iver = Integer.parseInt(ratever);
						if(iver>Call000Status.GetRateVersion(Call000Init20120903.this)){
							//getnewrate
							newRateVer_ = iver;
							DoDownloadAndUpdateRate();
							
						} else {
							/* rates are current, go to main tab */
							IntroCount is = new IntroCount(1000, 2000);
							is.start();							
						}

					} catch (JSONException e) {
						IntroCount is = new IntroCount(1000, 2000);
						is.start();						
					}

				} else {
					/* else, go to Call000 Main Tab */
					IntroCount is = new IntroCount(1000, 2000);
					// A failed or empty status reply is not retried here; startup continues with
					// the current rates.
					is.start();
					 
				}												
			} else {
				Log.e(TAG, "Unknown message for Call000Init handler msgId"+ msg.what);	
			}
		}
	}    

}
