package com.RenviMex.Nizcall000.mvoip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.api.SipCallSession;
import com.RenviMex.Nizcall000.mvoip.service.SipService;

/*
 * Basic dialer using the {@link ISipService} aidl interface.
 * Layout is simply : a text field for destination, and 2 buttons "call" and "hangup"
 * Main steps:
 *   - create and start the service
 *   - register account
 *   - make call
 *   - hangup the calls
 */
public class DialerActivity extends Activity {
	
	EditText dst;
	Button callBtn, hangupBtn;
	Intent serviceIntent = null;
	String destination = "";
	private ISipService service;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        dst = (EditText) findViewById(R.id.destinationNumber);
        callBtn = (Button) findViewById(R.id.callbtn);
        hangupBtn = (Button) findViewById(R.id.hangupbtn);
        
        callBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				destination = dst.getText().toString();
				// A tap before onServiceConnected has run does nothing.
				if(destination.length() != 0 && service != null) {
					try {
						service.makeCall(destination, 1);
					} catch (RemoteException e) {
						e.printStackTrace();
					} 
				}
			}
        });
        
        hangupBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (service == null)
					return; // not connected yet: no call to hang up
				try {
					// Hangs up every active call, not only the one dialed from this screen.
					SipCallSession[] callsInfo = service.getCalls();
					for(SipCallSession callInfo : callsInfo) {
						service.hangup(callInfo.getCallId(), 0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
        });

        if (serviceIntent == null) {
			serviceIntent = new Intent(this, SipService.class);
		}
		
        // Starting the service first keeps it running after this activity unbinds; binding then
        // gives access to its interface.
        Thread t = new Thread("StartSip") {
        	@Override
        	public void run() {
        		// Start the service
				startService(serviceIntent);
				//Let's connect to the service
				bindService(new Intent(DialerActivity.this, SipService.class), connection, Context.BIND_AUTO_CREATE);
				
        	}
        };
        t.start();
    }
    
    
    
    private ServiceConnection connection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Converts the binder into a proxy so calls cross into the service process.
			service = ISipService.Stub.asInterface(binder);
			
			// Start the SIP stack and register the account
			try {
				// The stack starts before registration, and both happen on every reconnection.
				service.sipStart();
				service.SetSIPRegistration("serverrrrrr", "uuuuser", "passs");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
		}
	};
}
