/*
 * Places an outgoing call through a SIP service when this screen starts. onCreate starts
 * SipService on a separate thread and onResume binds it. When the connection arrives, the service
 * is started and its registration is renewed or its accounts are reloaded, and then message 1 is
 * posted to m_callHandler. Message 1 either asks the user which dialer to use or goes straight to
 * DoMVoIPCall, which sends a prefix request through NZThrSender. The handler treats message 0 as
 * that request's JSON reply and either places the SIP call or resends the request.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.service.SipService;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NZInCallActivity extends Activity {
	
	private static final String TAG = "NZInCallActivity";
	
	
	/**
	 * Created in onCreate and read by the start thread, so it must be set before that thread runs.
	 */
	Intent serviceIntent = null;
	private ISipService service = null;
	/**
	 * Records whether any bind succeeded; onDestroy unbinds only when this is true.
	 */
	private boolean bound = false;
	
	WaitDlg m_dlg;

	/**
	 * Kept because the SIP address is built later, in the reply handler, after the request thread
	 * returns.
	 */
	String mDialedDestination_ = "";
	
	/**
	 * Parameters of the last prefix request, so each retry resends exactly the same request.
	 */
	Hashtable<String, String> mprevParam_ = null;
	
	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper, the
	 * main thread.
	 */
	Handler m_callHandler = new CallHandlerWiFi();
	
	private ServiceConnection connection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {}
        // service is assigned before message 1 is posted, so the dial step finds the interface
        // already set.
        public void onServiceConnected(ComponentName className, IBinder binder) {
        	NZInCallActivity.this.service = ISipService.Stub.asInterface(binder);
        	Log.d(TAG, "SIP service binded");
        	try {
				service.sipStart();
				String currentREG = Call000Status.GetCurrentRegMVoIP(NZInCallActivity.this);
				String URL2REG = Call000Status.GetURLREGMVOIP(NZInCallActivity.this);
				// A stored URL that differs from the configured one means a new registration is
				// needed and the new URL is recorded first; otherwise the existing accounts are
				// reloaded.
				if( currentREG.compareTo(URL2REG) != 0 ) {
					Log.d(TAG, "Make new registration");
					Call000Status.SetCurrentRegMVoIP(NZInCallActivity.this, URL2REG);
					service.SetSIPRegistration(URL2REG, Call000Status.GetPIN(NZInCallActivity.this), Utils.getESN(NZInCallActivity.this));
				} else {
					service.addAllAccounts();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	
        	// Message 1 starts the dial flow in CallHandlerWiFi.
        	Message retMsg = Message.obtain(m_callHandler, 1, Integer.valueOf(0));
  		  	m_callHandler.sendMessage(retMsg);
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        
        Intent src_intent = getIntent();
        // The flag is put on this same intent further down, so a later onCreate that receives the
        // marked intent opens Call000Init and finishes instead of starting the service again.
        boolean handledIntent = src_intent.getBooleanExtra("NIZCALLHandledIntent", false);
        if (handledIntent) {
            Intent intent = new Intent(this, Call000Init.class);
            startActivity(intent);
            finish();

        } else {
            src_intent.putExtra("NIZCALLHandledIntent", true);
            if( serviceIntent == null )
            	serviceIntent = new Intent(this, SipService.class);
            // Starting runs off the main thread, while binding happens separately in onResume, so
            // the connection may arrive before or after this thread finishes.
            Thread th_startSIP = new Thread("StartSipInCallActivity") {
    			public void run() {
    		    	startService(serviceIntent);
    		    	Log.d(TAG, "SIP service Intent fired");
    		    }  			
    		};
    		th_startSIP.start();
        }
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	// The bind is only attempted while no interface is held. It uses the application context,
    	// and onDestroy unbinds through the same context.
    	if( service == null ) {
    		boolean ret = getApplicationContext().bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
    		Log.v(TAG, ret ? "sip service bound" : "sip service binding failed");
    		// Using |= keeps bound true once any attempt has succeeded.
    		bound |= ret;
    	}    		
    	
	}

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// The binding made in onResume ends with this screen.
    	if( bound )
    		getApplicationContext().unbindService(connection);
	}

    /**
     * Records the destination, builds the prefix request, keeps its parameters for retries, shows
     * a wait dialog and starts the sender thread. The reply arrives as message 0.
     */
    private void DoMVoIPCall(Context con, String destination)
	{
    	mDialedDestination_ = destination;
		
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetMVoIPPrefix(con, param, destination);
		mprevParam_ = param;
		NZThrSender sender = new NZThrSender(m_callHandler);
		
		String title =  "Connecting..";
		String message = "Connecting through WiFi/Cellular network..";
		m_dlg = new WaitDlg(con, title, message);
		m_dlg.start();
		sender.init(param);
		sender.start();
	}
    
    class CallHandlerWiFi extends Handler
	{
    	/**
    	 * DoMVoIPCall sends once; after that, failures resend while retry is below 3, so at most
    	 * four requests are sent before the alert appears.
    	 */
    	final static int max_retry = 3;
    	int retry = 0;
    	CheckBox dialerSelectAuto = null;  
    	public void handleMessage(Message msg)
		{
    		int do_what = msg.what;
    		
			if( do_what == 0 ) { // returned
			
				WaitDlg.stop(m_dlg);
			
				// An empty reply or unparsable JSON keeps result at 1, which takes the retry
				// branch.
				int result = 1;
				String prefix = "";
				String reply = (String)msg.obj;
				JSONObject json = null;
				if( reply.length() == 0 ) {
					result = 1;
				} else {
					try {
						json = new JSONObject(reply);
						result = json.getInt("RETURN");
					} catch (JSONException e) {
						e.printStackTrace();
						result = 1;
					}
				}
				
				if( result == 0 && json != null ) {
					try {
						// A missing ACTIONS or PREFIX is ignored and leaves prefix empty, so the
						// call goes to the bare destination.
						JSONObject jmsg = json.getJSONObject("ACTIONS");
						prefix = jmsg.getString("PREFIX");
					} catch (JSONException e) {
						// Error is OK
					}
						
					// Success clears the counter, so a later failure starts again with the full
					// three resends.
					retry = 0;
					Log.v(TAG, service == null ? "Service is still null damm it":"Woo ~~ we have service interface");
					
					// If the remote calls throw, acctId stays -1, which forces both the
					// re-initialisation and the re-registration below.
					int acctId = -1;
					int errcount = -1;
					try {
						acctId = service.getNizcallREGID();
						errcount = service.getNizcallErrorCount();
					} catch (RemoteException e1) {
						e1.printStackTrace();
						acctId = -1;
					}
					
					if( acctId < 1 || errcount != 0 ) {
						Call000Status.DoInitJobForAppLaunch(NZInCallActivity.this);
					}
					// Let's make a mVoIP call with service binding first
					String currentMVOIPURL = Call000Status.GetCurrentRegMVoIP(NZInCallActivity.this);
					// The service registers again when the configured URL has changed, no valid
					// account id exists, or errors were counted.
					if( currentMVOIPURL.compareTo(Call000Status.GetURLREGMVOIP(NZInCallActivity.this)) != 0 || acctId < 1 || errcount != 0)
					{					
						try {
							Log.d(TAG, "Make new registration acctId["+acctId+"] errorcount["+errcount+"]");
							Call000Status.SetCurrentRegMVoIP(NZInCallActivity.this, Call000Status.GetURLREGMVOIP(NZInCallActivity.this));
							service.SetSIPRegistration(Call000Status.GetURLREGMVOIP(NZInCallActivity.this), Call000Status.GetPIN(NZInCallActivity.this), Utils.getESN(NZInCallActivity.this));
							try {
								// Waits 700 ms on this handler's thread before the account id is
								// read again below.
								Thread.sleep(700);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} 
					try {
						// Read again because the registration above may have produced a new
						// account id.
						acctId = service.getNizcallREGID();
						Log.d(TAG, "acctId to use mVoIP call = acctId["+acctId+"] errorcount["+errcount+"]");
						
						// For example, prefix "12", destination "000555" and registration "host"
						// give "sip:12000555@host".
						service.makeCall("sip:" + prefix + mDialedDestination_ + "@" + Call000Status.GetCurrentRegMVoIP(NZInCallActivity.this), acctId);
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Let's finish
					finish();
				} else {
					// Resends the saved parameters with a fresh wait dialog until max_retry
					// resends have been made.
					if( retry < max_retry ) {
						retry++;
					
						Toast.makeText(NZInCallActivity.this, "connecting", Toast.LENGTH_SHORT).show();
						
						NZThrSender sender = new NZThrSender(m_callHandler);
						
						String title =  "connecting";
						String message = "connecting";
						m_dlg = new WaitDlg(NZInCallActivity.this, title, message);
						m_dlg.start();
						sender.init(mprevParam_);
						sender.start();
					} else {
						retry = 0;
						// Notify user and finish the activity
						final String confirm = "OK";
						
						// The alert cannot be cancelled, so the OK button is the only way to
						// finish the activity.
						AlertDialog.Builder builder = new AlertDialog.Builder(NZInCallActivity.this);
						final String message = "Can not connect Nizcall service...";
						builder.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	
											public void onClick(DialogInterface dialog, int id) {
												finish();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						
						// The activity finishes when the user has read the alert and taps OK.
					}
				}
			} else if (do_what == 1) {
				// Message 1 is only posted after service is assigned, so the sleeping branch runs
				// only if service is null when the message is handled; the loop then polls every
				// 700 ms on this thread.
				while(true) {
					if( service != null ) {						
						//
						// DoMVoIPCall
						//
						Log.d(TAG, "DoMVoIPCall");
						CharSequence[] items = {"Call using Nizcall", "Call without Nizcall"};
						
						// The call type, numbers and dialer mode all come from the launching
						// intent, with the NizCallHandler constants as defaults.
						int calltype = getIntent().getIntExtra("NizCallCallType", NizCallHandler.CALLTYPE_INTERNATIONAL);
						String destination_dnis = getIntent().getStringExtra("DefaultDNISAccess");
						String destination = getIntent().getStringExtra("Destination");
						int defaultDialer = getIntent().getIntExtra("DefaultDailerPOPUP", NizCallHandler.DialerIntegrate_NONE);
						// In popup mode the user picks a dialer; any other mode goes straight to
						// DoMVoIPCall.
						if(  defaultDialer == NizCallHandler.DialerIntegrate_POPUP) {// ask the user which dialer to use
							AlertDialog.Builder builder = new AlertDialog.Builder(NZInCallActivity.this);
							LayoutInflater selectInflater = LayoutInflater.from(NZInCallActivity.this);
							View selectDlg = selectInflater.inflate(R.layout.dialerselection, null);
							dialerSelectAuto = (CheckBox)selectDlg.findViewById(R.id.usenizcallauto);
							builder.setView(selectDlg);
							builder.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									Log.v(TAG, "Selected index " + String.valueOf(items[item]));
									Log.v(TAG, dialerSelectAuto.isChecked() ? "Keep the selection is checked":"don't store selection");								
									
									// When the box is ticked, the choice is stored for this call
									// type: AUTO for Nizcall, NONE for the normal dialer.
									boolean save = dialerSelectAuto.isChecked();
									
									if (item == 0) {// NizCall
										if(save)
											Call000Status.SetUseDefaultDialer(NZInCallActivity.this, calltype, NizCallHandler.DialerIntegrate_AUTO);
										
										if (calltype == NizCallHandler.CALLTYPE_INTERNATIONAL) {
											// International calls get "000" in front of the DNIS
											// number, so "123" becomes "000123". The Nizcall path
											// uses DefaultDNISAccess, not Destination.
											DoMVoIPCall(NZInCallActivity.this, "000" + (destination_dnis));
										} else {
											DoMVoIPCall(NZInCallActivity.this, destination_dnis);
										}
									}
									else{
										if(save) 
											Call000Status.SetUseDefaultDialer(NZInCallActivity.this, calltype, NizCallHandler.DialerIntegrate_NONE);
										//do dialer.
										
										
										Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"9999999999" + destination));
										// The phone dialer is started in a new task, and this
										// activity finishes right after.
										it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										NZInCallActivity.this.startActivity(it);
										//STOP RUNNING ACTIVITY.
										finish();
									}
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else { // automatically select
							// The same "000" rule applies as in the popup branch.
							if( calltype == NizCallHandler.CALLTYPE_INTERNATIONAL ) {
								DoMVoIPCall(NZInCallActivity.this, "000"+destination_dnis);
							} else {
								DoMVoIPCall(NZInCallActivity.this, destination_dnis);
							}
						}
						// END of DoMVoIPCall
						break;
					} else {
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.e(TAG, "Sleep error -- cwson");
						}
						Log.d(TAG, "Waiting SIP service binding");
					}
				}
			}
		}
	}
}
