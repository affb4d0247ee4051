/*
 * Startup activity that chooses, from the stored signup state and the launching intent's extras,
 * whether to register the device, send a status request and refresh rate data, or place a call at
 * once. onCreate picks one path: a signup request answered by IncomingHandler, a status request
 * answered by RateUpdateHandler, or a direct DoDial. Both handlers receive background-thread
 * results as Messages (what 0 for a server reply, 100 and 110 for rate download and install) and
 * share the progressDialog_ and m_dlg fields. The status path ends, directly or after a rate
 * update, with IntroCount, whose timer opens the main tabs or the intro guide and closes this
 * activity.
 */
package com.RenviMex.Nizcall000;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.RenviMex.Nizcall000.db.DBFileCopier;
import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.dial.NZPlan;
import com.RenviMex.Nizcall000.help.Help_Intro_Guide;
import com.RenviMex.Nizcall000.service.CallLogService;
import com.RenviMex.Nizcall000.test.RateTest;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.CompatibilityModel;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrDownLoadFile;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Call000Init extends Activity {
	private static final String TAG = "Call000Init";  

	/**
	 * Wait dialog for the request in flight; it is replaced on every request, including retries,
	 * and stopped by whichever handler receives the what 0 reply.
	 */
	WaitDlg m_dlg;
	
	/**
	 * Gateway extras keys; DoDial always puts the DNIS in the gateway URI extras, whichever number
	 * the call itself uses.
	 */
	private final String m_packageNameTag = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
	private final String m_URITag = "com.android.phone.extra.GATEWAY_URI";
	/**
	 * Stays false unless the user picks the second chooser item, so the no-popup path dials with
	 * this default.
	 */
	private boolean m_useDefaultDialer = false;
	/**
	 * Base for the bundled intro pages; the language code and page name are appended to it.
	 */
	private String localPath = "file:///android_asset/";
	/**
	 * Kept so IncomingHandler can still read the Destination extra after the signup reply arrives.
	 */
	private Intent prevIntent = null;

	/**
	 * Used as both total time and tick interval in milliseconds, so each IntroCount finishes about
	 * half a second after start.
	 */
	private static final Integer splash_secoond = 500;
	/**
	 * Static so the value outlives the request; it is set just before a download starts and
	 * written as the stored rate version when the download or install reports success.
	 */
	private static Integer newRateVer_ = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);

		//////////////////////////////////////////////////////////////
		// Initialize Database in this context
		DBFileCopier db_initializer = new DBFileCopier(this);
		
		startService(new Intent(this, CallLogService.class));

		prevIntent = getIntent();

		// An intent already marked as handled has its dial extras removed, so a second pass over
		// the same intent goes to CheckAppStatus instead of dialing again.
		boolean usedIntent = prevIntent.getBooleanExtra("NIZCALLHandledIntent", false);
		if (usedIntent) {
			prevIntent.removeExtra("DefaultDNISAccess");
			prevIntent.removeExtra("Destination");
			prevIntent.removeExtra("DialedNumber");
		} else {
			prevIntent.putExtra("NIZCALLHandledIntent", true);
		}
		
		int signup_status = Call000Status.GetSignup(this);
		// Any status other than SignUP takes the registration path, even when dial extras are
		// present.
		if (signup_status != Call000Status.SignUP) {
			String get_ani = Utils.getPhoneNumber(this);
			// Without a readable phone number registration cannot proceed; the only way out of
			// this dialog closes the activity.
			if (get_ani.length() == 0) {
				String btnLabel = getString(R.string.alert_confirm);
				AlertDialog.Builder builder = new AlertDialog.Builder(Call000Init.this);
				String message = getString(R.string.error_no_ani);
				builder.setMessage(message)
					.setCancelable(false)
					.setIcon(R.drawable.icon)
					.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				m_Promocode = prevIntent.getStringExtra("promotioncode");
				// A missing or empty promotioncode extra falls back to the fixed default code.
				if (m_Promocode == null || m_Promocode.length() == 0) m_Promocode = "GOCALL000";
    			Do_SignUP();
			}
		} else {
			final String numberFromBaroCallDialer = prevIntent.getStringExtra("DefaultDNISAccess");
			final String destFromBaroCallDialer = prevIntent.getStringExtra("Destination");
			final String dialedFromBaroCallDialer = prevIntent.getStringExtra("DialedNumber");
	
			// Dialing happens only when at least one of the first two extras is present;
			// DialedNumber alone is not enough.
			if (numberFromBaroCallDialer == null && destFromBaroCallDialer == null) {
				CheckAppStatus();
			} else {
				final CharSequence[] items = { "Call using Nizcall", "Call without Nizcall" };
				// Defaults: callType 1, and popup 2, so the chooser appears only when the extra is
				// exactly 0.
				final int callType = getIntent().getIntExtra("NizCallCallType", 1);
				final int needPopUp = getIntent().getIntExtra("DefaultDailerPOPUP", 2);

				Log.v(TAG, "PopUp="+needPopUp+", callType="+callType);
				if (needPopUp == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater selectInflater =LayoutInflater.from(this);
					final View selectLayout = selectInflater.inflate(R.layout.dialerselection, null);
					final CheckBox dialerSelectAuto = (CheckBox)selectLayout.findViewById(R.id.usenizcallauto);
					builder.setView(selectLayout);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Log.v(TAG, "Selected index " + String.valueOf(items[item]));
							Log.v(TAG, dialerSelectAuto.isChecked() ? "Keep the selection is checked" : "don't store selection");
							boolean keepSelection = dialerSelectAuto.isChecked();
							
							// Item 0 routes through this app and item 1 through the default
							// dialer; with the box ticked the choice is stored per callType as 1
							// or 2.
							if (item == 0) {
								m_useDefaultDialer = false;
								if (keepSelection) Call000Status.SetUseDefaultDialer(Call000Init.this, callType, 1);
							} else {
								m_useDefaultDialer = true;
								if (keepSelection) Call000Status.SetUseDefaultDialer(Call000Init.this, callType, 2);
							}
							
							// Arguments depend on which extra exists: with DefaultDNISAccess the
							// Destination is the dialed number and DefaultDNISAccess the DNIS;
							// otherwise DialedNumber is dialed and Destination is the DNIS.
							if (numberFromBaroCallDialer != null) {
								DoDial(destFromBaroCallDialer, numberFromBaroCallDialer, m_useDefaultDialer);
								Call000Init.this.finish();
							} else if(destFromBaroCallDialer != null) {
								DoDial(dialedFromBaroCallDialer, destFromBaroCallDialer, m_useDefaultDialer);
								Call000Init.this.finish();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Same dispatch without asking, using m_useDefaultDialer as it stands.
					if (numberFromBaroCallDialer != null) {
						DoDial(destFromBaroCallDialer, numberFromBaroCallDialer, m_useDefaultDialer);
						Call000Init.this.finish();
					} else if(destFromBaroCallDialer != null) {
						DoDial(dialedFromBaroCallDialer, destFromBaroCallDialer, m_useDefaultDialer);
						Call000Init.this.finish();
					}
				}
			} 
		}
	}
	
	/**
	 * Places the call either through the default dialer with a fixed prefix, or through this app's
	 * routing, where the stored dial mode decides whether the phone dials the number itself or the
	 * DNIS.
	 */
	private void DoDial(String dialedNumber, String dnis, boolean useDefaultDialer) {
		String modelnumber = android.os.Build.MODEL;

		Log.v(TAG, "DoDial("+dialedNumber+","+dnis+","+useDefaultDialer+")");

		if (useDefaultDialer) {
			Intent dialEvent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + "9999999999" + dialedNumber));
			dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			this.startActivity(dialEvent);
		} else {
			// On this model the calling thread pauses 700 ms before the call intent is built.
			if (CompatibilityModel.IsGalaxyS3(modelnumber)) {

				try { 
					Thread.sleep(700);
				} catch(InterruptedException ex) { 
					ex.printStackTrace();
				}
			}
			String m_packageName = this.getPackageName();

			try {
				Intent intent1;
				// Gateway mode dials the number directly and clears the stored last-dialed pair; a
				// forced DNIS mode from the server overrides it, so the DNIS is dialed and both
				// values are stored.
				if (Call000Status.GetDialDNISMode(this) == Call000Status.DIALDNISMODE_GW && !Call000Status.isForcedDNISMode(this)) {
					intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialedNumber));
					Call000Status.SetLastDialed(this, "");
					Call000Status.SetLastDNIS(this, "");
				} else {
					intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dnis));
					Call000Status.SetLastDialed(this, dialedNumber);
					Call000Status.SetLastDNIS(this, dnis);
				}
				intent1.putExtra(m_packageNameTag, m_packageName);
				intent1.putExtra(m_URITag, "tel:" + dnis);
				intent1.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_URI", "tel:" + dnis);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				this.startActivity(intent1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

    
    /**
     * Promotion code sent with each signup request; set in onCreate and reused by
     * IncomingHandler's retries.
     */
    String m_Promocode = "GOCALL000";

    	/**
    	 * Builds the signup request into param, shows the wait dialog, then starts the sender,
    	 * whose reply reaches m_loginhandler as what 0; the dialog must exist before the reply so
    	 * the handler can stop it.
    	 */
    	private void Do_SignUP() {
    		Hashtable<String, String> param = new Hashtable<String, String>();	
    	
    		MessageBuilder.CreateGetCard(this, param, m_Promocode);
    	
    		NZThrSender sender = new NZThrSender(m_loginhandler); 		
    		
    		String title = getString(R.string.alert_title_register);
    		String message = getString(R.string.alert_message_register);

    		m_dlg = new WaitDlg(this, title, message);
    		m_dlg.start();

    		sender.init(param);
    		sender.start();
	}
		
    // Handler to process server responses
    	@SuppressLint("HandlerLeak") Handler m_loginhandler = new IncomingHandler();
    	/**
    	 * Clears rate rows left in status 2 or 3, the states a rate install uses for outgoing old
    	 * rows and incoming new rows, then sends the status request answered by m_rateHandler.
    	 */
    	private void CheckAppStatus() {
    		RateManager rm = new RateManager(this);
    		
    		Hashtable<String,String> delete = new Hashtable<String,String>();
    		delete.put("status", "2");
    		nizDataSet del = new nizDataSet(delete);
    		rm.delete(del);
    		
    		delete = new Hashtable<String,String>();
    		delete.put("status", "3");
    		del = new nizDataSet(delete);
    		rm.delete(del);
    		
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

    	@SuppressLint("HandlerLeak") Handler m_rateHandler = new RateUpdateHandler();
    	
    	/**
    	 * Downloads the rate file for the given version; version "12" gives a URL ending in 12.db,
    	 * and progress comes back to m_rateHandler as what 100 or 110.
    	 */
    	private void DoDownloadAndUpdateRate(String version) {
    		Hashtable<String,String> param = new Hashtable<String, String>();
    		param.put("RateFileURL", Call000Status.GetURLRATEFILE(this)+"NIZCALL"+version+".db");
    		param.put("RateVersion", version);
    		param.put("ratefile.txt", "ratefile"+version);
    		NZThrDownLoadFile sender = new NZThrDownLoadFile(m_rateHandler);
    		sender.init(this, param);
    		sender.start();
    	}
    	
	/**
	 * Shared by both handlers; a start message must arrive before progress or stop, since those
	 * use the dialog it creates.
	 */
	private ProgressDialog progressDialog_;

	/**
	 * Handles the status reply and the rate download and install progress; every path through what
	 * 0 ends by starting IntroCount or a rate download.
	 */
	class RateUpdateHandler extends Handler {
		static final int max_retry = 3;
		int retry = 0;

		@Override
    		public void handleMessage(Message msg) {
    			// arg1 is the phase (0 start, 1 progress with percent in arg2, 2 stop) and on stop
    			// arg2 0 means success.
    			if (msg.what == 100) { // RATE DOWNLOAD
    				if (msg.arg1 == 0) { // start
    					progressDialog_ = new ProgressDialog(Call000Init.this);
    					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    					progressDialog_.setMessage("Downloading...");
    					progressDialog_.show();
    					progressDialog_.setProgress(0);
    					Log.d(TAG, "RateDownload Start msg");
    				} else if (msg.arg1 == 2) { // stop
    					Log.d(TAG, "RateDownload Stop msg");
    					progressDialog_.setProgress(100);
    					progressDialog_.dismiss();
    					// Both outcomes continue to the splash timer; only success stores
    					// newRateVer_ as the rate version.
    					if (msg.arg2 == 0) { // Success
    						Call000Status.SetRateVersion(Call000Init.this,newRateVer_.toString());
    						IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
    						counter.start();
    					} else {
    						IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
    						counter.start();
    					}
    				} else if (msg.arg1 == 1) { // progress
    					progressDialog_.setProgress(msg.arg2);
    				}
    			} else if (msg.what == 110) { // RATE INSTALL
    				if (msg.arg1 == 0) { // start
    					progressDialog_ = new ProgressDialog(Call000Init.this);
    					progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    					progressDialog_.setMessage("Importing...");
    					progressDialog_.show();
    					progressDialog_.setProgress(0);
    					Log.d(TAG, "RateInsert Start msg");
    				} else if (msg.arg1 == 2) { // stop
    					Log.d(TAG, "RateInsert Stop msg");
    					progressDialog_.setProgress(100);
    					progressDialog_.dismiss();
    					RateManager rm = new RateManager(Call000Init.this);
    					
    					Hashtable<String, String> newdelete = new Hashtable<String, String>();
    					nizDataSet del1 = new nizDataSet(newdelete);
    					
    					Hashtable<String, String> recoverupdate = new Hashtable<String, String>();
    					nizDataSet update1 = new nizDataSet(recoverupdate);
    					
    					Hashtable<String, String> newupdateparam = new Hashtable<String, String>();
    					nizDataSet update2 = new nizDataSet(newupdateparam);
    					
    					Hashtable<String, String> recoverdelparam = new Hashtable<String, String>();
    					nizDataSet delete2 = new nizDataSet(recoverdelparam);
    					
    					Hashtable<String, String> recoverdelparam2 = new Hashtable<String, String>();
    					nizDataSet delete3 = new nizDataSet(recoverdelparam2);
    					
    					// Old rows are parked in status 2 before new rows move from 3 to 0, so the
    					// final delete of status 2 removes only the old set.
    					if (msg.arg2 == 0) { // Successful
    						newdelete.put("status", "2");
    						recoverdelparam2.put("status", "0");
    						recoverupdate.put("status", "2");
    						recoverdelparam.put("status", "3");
    						newupdateparam.put("status", "0");
    						// old rates 0 -> 2, new rates 3 -> 0, then drop the old ones
    						rm.update(update1, update2);
    						rm.update(delete3, delete2);
    						rm.delete(del1);
    						Call000Status.SetRateVersion(Call000Init.this,newRateVer_.toString());
    					} else { // Failure
    						// A failed install discards the partly imported status 3 rows and
    						// leaves the current rates untouched.
    						newdelete.put("status", "3");
    						rm.delete(del1);
    					}
    					IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
    					counter.start();
    				} else if (msg.arg1 == 1) { // progress
    					progressDialog_.setProgress(msg.arg2);
    				}
    			} else if (msg.what == 0) {
    				// The reply ends the wait, whatever its content.
    				WaitDlg.stop(m_dlg);
    	
    				String respStr = (String) msg.obj;
    				JSONObject jobjResp = null;
    				int retCode = 1;
    			
    				// An empty body or JSON without a readable RETURN counts as failure (retCode
    				// 1).
    				if (respStr.length() == 0) { 
    					retCode = 1; 
    				} else {
   					try {
    						jobjResp = new JSONObject(respStr);
    						retCode = jobjResp.getInt("RETURN");
    					} catch (JSONException e) {
    						retCode = 1;
    						e.printStackTrace();
    					}
    				}
    				// Only RETURN 0 stores the authenticated number and reads plans and MESSAGE
    				// settings.
    				if (retCode == 0 && jobjResp != null) {
					Call000Status.SetAuthedANI(Call000Init.this,Utils.getPhoneNumber(Call000Init.this));

					Double default_rate = 34.0;
					Double dRate = 45.0;
					Double KPDRate = 0.5;

					Double hsdpausd = 50.0;
					Double hsdpdkrw = 5.0;
					
					try {
						JSONArray jarPlans = jobjResp.getJSONArray("PLANS");
						
						ArrayList<NZPlan> newplans = new ArrayList<NZPlan>();
									
						// Every PLANS entry needs PLANID as a number plus NAME, TYPE and EXPDATE.
						for(int i=0; i< jarPlans.length(); i++){
							NZPlan nzPlan = new NZPlan();
							
							JSONObject job= jarPlans.getJSONObject(i);
							nzPlan.planId=Integer.parseInt(job.getString("PLANID"));
							nzPlan.name=job.getString("NAME");
							nzPlan.type=job.getString("TYPE");
							nzPlan.expDate =job.getString("EXPDATE");
							newplans.add(nzPlan);
						}
						// An empty PLANS array leaves the stored plans unchanged.
						if (newplans.size()>0)
						{
							NZPlan[] planarray=newplans.toArray(new NZPlan[newplans.size()]);				
							Call000Status.SetPlans(Call000Init.this, planarray);
						}
					} catch(Exception e) {
						Call000Status.SetPlans(Call000Init.this, null);
					}
					
					try {
						JSONObject jobjMessages = jobjResp.getJSONObject("MESSAGE");
						// Each setting has its own try, so a missing or non-numeric field is
						// skipped without stopping the ones after it.
						try {				
							Double default_KPD_rate = Double.parseDouble(jobjMessages.getString("FreeCallRate"));
							Call000Status.SetFreeCallRate(Call000Init.this,default_KPD_rate.toString());
						} catch(Exception e) {
						}
						try {
							Double f1588 = Double.parseDouble(jobjMessages.getString("TollFreeFeeKR"));
							Call000Status.SetTollFreeFee(Call000Init.this,Call000Status.LOCATION_KO,f1588.toString());
						} catch(Exception e) {
						}
						 try {
						Double local_number = Double.parseDouble(jobjMessages.getString("LocalFeeUS"));
						Call000Status.SetTollFreeFee(Call000Init.this,Call000Status.LOCATION_US,local_number.toString()); 
						} catch(Exception e) {
						}
						 
						 try {						 
							 Double f1588 = Double.parseDouble(jobjMessages.getString("TollFreeFeeCH"));
							Call000Status.SetTollFreeFee(Call000Init.this,Call000Status.LOCATION_CH,f1588.toString());
						} catch (Exception e) {
						}
						 
						 try {						
							Double f1588 = Double.parseDouble(jobjMessages.getString("TollFreeFeeJP"));
							Call000Status.SetTollFreeFee(Call000Init.this,Call000Status.LOCATION_JP,f1588.toString());
						} catch (Exception e) {
						}

						// Default PIN-less dnis in Korea
						try {
							String defaultdnis = jobjMessages.getString("DefaultDNISKR1588");
							// Korea has two default DNIS slots, 0 for this entry and 1 for the
							// next; the other locations use slot 1.
							Call000Status.SetDefaultDNIS(Call000Init.this,Call000Status.LOCATION_KO,0,defaultdnis);
						} catch (Exception e) {
						}

						try {
							String defaultdnis = jobjMessages.getString("DefaultDNISKR080");
							Call000Status.SetDefaultDNIS(Call000Init.this,Call000Status.LOCATION_KO,1,defaultdnis);
						} catch (Exception e) {
						}

						try {
							String defaultdnis = jobjMessages.getString("DefaultDNISCH");
							Call000Status.SetDefaultDNIS(Call000Init.this,Call000Status.LOCATION_CH,1,defaultdnis);
						} catch (Exception e) {
						}

						try {
							String defaultdnis = jobjMessages.getString("DefaultDNISJP");
							Call000Status.SetDefaultDNIS(Call000Init.this,Call000Status.LOCATION_JP,1,defaultdnis);
						} catch (Exception e) {
						}
						// Default PIN-less dnis in US
						try {
							String defaultdnis = jobjMessages.getString("DefaultDNISUS");
							Call000Status.SetDefaultDNIS(Call000Init.this,Call000Status.LOCATION_US,1,defaultdnis);
						} catch (Exception e) {
						}

						// DIALMODE "1" forces dialing through the DNIS
						try {
							// A missing DIALMODE leaves the stored forced mode as it was; any
							// value other than "1" turns it off.
							String DIALMODE = jobjMessages.getString("DIALMODE");
							if (DIALMODE != null && DIALMODE.equals("1")) {
								Call000Status.SetForcedDNISMode(Call000Init.this, true);
							} else {
								Call000Status.SetForcedDNISMode(Call000Init.this, false);
							}
						} catch (Exception e) {
						}

						try {
							String rateversion = jobjMessages.getString("RATEVERSION");
							Integer ratever = Integer.parseInt(rateversion);
							// Example: with stored version 5, a server value of "6" starts a
							// download, while "5" or "4" goes straight to the splash timer.
							if (ratever > Call000Status.GetRateVersion(Call000Init.this)) {
								newRateVer_ = ratever;
								DoDownloadAndUpdateRate(rateversion);
								return;
							} else {
								IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
								counter.start();
								return;
							}
						} catch(Exception e) {
						}
					} catch (JSONException e) {
						IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
						counter.start();
						return;
					}
					IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
					counter.start();
    				} else {
					IntroCount counter = new IntroCount(splash_secoond,splash_secoond);
					counter.start();
    				}
    			} else {
    				Log.e(TAG, "Unknown message for Call000Init handler msgId"+msg.what);
    			}
    		}
    	}
    
 
    	/**
    	 * Handles the signup reply; on failure it resends the signup request itself, counting
    	 * attempts in retry.
    	 */
    	class IncomingHandler extends Handler {
    		static final int max_retry = 3;
    		int retry = 0;

			@Override
			public void handleMessage(Message msg) {
				// Download and install messages here only drive the progress dialog; the result in
				// arg2 triggers no further action.
				if (msg.what == 100) { // RATE DOWNLOAD
					if (msg.arg1 == 0) { // start
						progressDialog_ = new ProgressDialog(Call000Init.this);
    						progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    						progressDialog_.setMessage("Downloading...");
						progressDialog_.show();
						progressDialog_.setProgress(0);
						Log.d(TAG, "RateDownload Start msg");
					} else if (msg.arg1 == 2) { // stop
						Log.d(TAG, "RateDownload Stop msg");
						progressDialog_.setProgress(100);
						progressDialog_.dismiss();
						if (msg.arg2 == 0) {
						} else {
						}
					} else if (msg.arg1 == 1) { // progress
						progressDialog_.setProgress(msg.arg2);
					}
				} else if (msg.what == 110) { // RATE INSTALL
					if (msg.arg1 == 0) { // start
						progressDialog_ = new ProgressDialog(Call000Init.this);
    						progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    						progressDialog_.setMessage("Importing...");
						progressDialog_.show();
						progressDialog_.setProgress(0);
						Log.d(TAG, "RateInsert Start msg");
					} else if (msg.arg1 == 2) { // stop
						Log.d(TAG, "RateInsert Stop msg");
						progressDialog_.setProgress(100);
						progressDialog_.dismiss();
	
						if (msg.arg2 == 0) { // Successful
						} else { // Failure
						}
	
					} else if (msg.arg1 == 1) { // progress
						progressDialog_.setProgress(msg.arg2);
					}
				} else if (msg.what == 0) {
					WaitDlg.stop(m_dlg);
    	
					String respStr = (String) msg.obj;
					JSONObject jobjResp = null;
					int retCode = 1;
			
					if (respStr.length() == 0) { 
						retCode = 1; 
					} else {
   						try {
    							jobjResp = new JSONObject(respStr);
							retCode = jobjResp.getInt("RETURN");
    						} catch (JSONException e) {
    							retCode = 1;
							e.printStackTrace();
    						}
					}
					// Signup succeeded only when RETURN is 0; anything else goes to the retry
					// branch.
					if (retCode == 0 && jobjResp != null) {
						JSONObject  myACTIONS;

						try {
							// A missing ACTIONS or PIN is caught silently: the signup flag stays
							// unset, but the flow below still runs.
							myACTIONS = jobjResp.getJSONObject("ACTIONS");
    					    		String PIN = myACTIONS.getString("PIN");
							Call000Status.SetPIN(Call000Init.this, PIN);
							
							Call000Status.SetSignUp(Call000Init.this, Call000Status.SignUP);
    						
							new RateTest(Call000Init.this).RateTest_getrate();
						} catch(JSONException e) {
						}
	    					
						retry = 0;
						
						// With a Destination extra the call goes straight to that number and the
						// activity closes.
						final String destFromBaroCallDialer = prevIntent.getStringExtra("Destination");
						if (destFromBaroCallDialer != null) {
							Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+destFromBaroCallDialer));
							startActivity(callIntent);
							Call000Init.this.finish();
						} else {
							boolean registrationIsSet = false;
							// Same routing as IntroCount.onFinish: main tabs once the intro flag
							// is set, otherwise the intro guide.
							registrationIsSet = Call000Status.GetIntroPage(getApplicationContext());
							if (registrationIsSet) {
								Intent intent = new Intent(Call000Init.this, Call000MainTab.class);
								startActivity(intent);

								finish();

							} else {	
								int mLang = Call000Status.GetLanguage(Call000Init.this);

								String lang;
								String[] sLang = getResources().getStringArray(R.array.slanguage);
	
								lang = sLang[mLang];
								String url = localPath + lang + "_intro_01.htm";

								Intent intent = new Intent(Call000Init.this, Help_Intro_Guide.class);
			
								intent.putExtra("URL", url);
								intent.putExtra("TITLE", getResources().getString(R.string.intro_page_title));
								startActivity(intent);
	
								finish();
							}
						}		
					} else { // Retry to login. 
						// Up to three resends: after the first failure retry becomes 1, after the
						// fourth failed reply retry is 3 and the error dialog appears, so four
						// attempts in all.
						if (retry < max_retry) {
							retry++;
							Toast.makeText(Call000Init.this, "Trying to login ...", Toast.LENGTH_SHORT).show();
							Hashtable<String, String> param = new Hashtable<String, String>();	
		
							MessageBuilder.CreateGetCard(Call000Init.this, param, m_Promocode);
	
							NZThrSender sender = new NZThrSender(m_loginhandler); 		
				
							String title = getString(R.string.alert_title_register);
							String message = getString(R.string.alert_message_register);

							m_dlg = new WaitDlg(Call000Init.this, title, message);
							m_dlg.start();

							sender.init(param);
							sender.start();	
	
						} else {
							// Reset so a later signup starts counting from zero; the dialog's
							// button closes the activity.
							retry = 0;
							String btnLabel = getString(R.string.alert_confirm);
							AlertDialog.Builder builder = new AlertDialog.Builder(Call000Init.this);
							String message = getString(R.string.error_no_connection);
							builder.setMessage(message).setCancelable(false)
							.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				} else {
					Log.e(TAG, "Unknown message for Call000Init handler msgId"+msg.what);
				}
			}
		}

	/**
	 * Splash delay after the status and rate work; only onFinish acts, opening the next screen and
	 * closing this activity.
	 */
	public class IntroCount extends CountDownTimer {
		public IntroCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		
		@Override
		public void onFinish() {
				boolean registrationIsSet = false;
				registrationIsSet = Call000Status.GetIntroPage(getApplicationContext());
				if (registrationIsSet) {
					Intent intent = new Intent(Call000Init.this, Call000MainTab.class);
					startActivity(intent);	
					finish();
				} else {	
					int mLang = Call000Status.GetLanguage(Call000Init.this);

					String lang;
					String url;
					String[] sLang = getResources().getStringArray(R.array.slanguage);

					lang = sLang[mLang];
					url = localPath + lang + "_intro_01.htm";

					Intent intent = new Intent(Call000Init.this, Help_Intro_Guide.class);
					intent.putExtra("URL", url);
					intent.putExtra("TITLE", getResources().getString(R.string.intro_page_title));
					startActivity(intent);

					finish();
				}
			}
		}	
}
