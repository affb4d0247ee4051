/*
 * Waits half a second on the intro layout. It then sends the user to Call000Init when
 * Call000Status reports a completed sign-up, and to RegiStep01 otherwise. The splash finishes
 * either way, so it is not left on the back stack.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
    private Timer myTimer;
    private TimerTask delayTask;

    @Override    
    public void onCreate(Bundle savedInstanceState) {            
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.intro);
        myTimer = new Timer();
        
        delayTask = new TimerTask(){
            // Runs on the Timer's own thread, not the UI thread. The timer is cancelled because
            // this single scheduled task is its only work.
            public void run(){

            	if( Call000Status.GetSignup(SplashScreen.this) == Call000Status.SignUP ){

	            	myTimer.cancel();  

	            	Intent intent = new Intent(SplashScreen.this
	    					, Call000Init.class);
	    			startActivity(intent);
	            	finish();
            	}else{
            		myTimer.cancel();
            		
            		Intent intent = new Intent(SplashScreen.this
            				, RegiStep01.class);
            		startActivity(intent);
            		finish();
            	}
            }
        };
        myTimer.schedule(delayTask, 500);
    }    

    public void onResume() {
    	super.onResume();
    }     
}
