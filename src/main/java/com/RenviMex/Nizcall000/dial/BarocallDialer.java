/*
 * Intercepts outgoing calls and reroutes them through an access number (DNIS). onReceive reads the
 * dialed number, handles a bypass prefix and two diagnostic codes, then calls shouldBypass.
 * shouldBypass classifies the number through NizCallHandler.ProcessDialedNumber into the per-call
 * CallParam cp_ and decides whether to leave the call alone. A call that is not bypassed either
 * opens a sign-up, in-call or manual-dial activity, or is replaced by an automatic call that
 * CallDNIS places to the number from GetDNIS. setResultData(null) cancels the original call, and
 * setResultData(number) lets it proceed with that number.
 */
package com.RenviMex.Nizcall000.dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.RenviMex.Nizcall000.AuthSMS;
import com.RenviMex.Nizcall000.Call000Init;
import com.RenviMex.Nizcall000.Call000MyDeviceInfo;
import com.RenviMex.Nizcall000.NZInCallActivity;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.CompatibilityModel;
import com.RenviMex.Nizcall000.utils.HttpPostUtil;
import com.RenviMex.Nizcall000.utils.Utils;

public class BarocallDialer extends BroadcastReceiver {
	private static final String TAG = "BarocallDialer";

    /**
     * Separator placed between the access number and the destination in the string reformatNumber
     * builds; in a tel: number a comma is a dialing pause.
     */
    private final String m_pauses = ",";
    /**
     * Stripped by reformatNumber and getDestNumber only when the number is longer than the prefix
     * itself.
     */
    private final String m_servicePrefix = "000";
    private final String m_EOD = "%23"; //URL encode for #
    /**
     * Set by CallDNIS to this app's package and sent as the gateway provider package extra.
     */
    private String m_packageName = "";   
    /**
     * Recreated on every onReceive and filled by shouldBypass; the later branches of onReceive
     * read callType_, processedNumber_ and defaultDialer_ from it.
     */
    private CallParam cp_;
    /**
     * shouldBypass treats an intent that carries this extra as already processed, so every call
     * that CallDNIS places carries it.
     */
    private final String m_packageNameTag = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
    private final String m_URITag2 = "com.android.phone.extra.GATEWAY_PROVIDER_URI";
    private final String m_URITag = "com.android.phone.extra.GATEWAY_URI";
    /**
     * Context of the current broadcast, set at the start of onReceive; shouldBypass and
     * reformatNumber read it, so they must not run before onReceive sets it.
     */
    private Context con_;

    
    public BarocallDialer() {
        super();        
        con_ = null;
    }    
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// The intent contains a phone number under the EXTRA_PHONE_NUMBER key
    	
        String phoneNumber = null;
        // Must be set before shouldBypass runs, because shouldBypass passes con_ to Call000Status
        // and Utils.
        con_ = context;
        // A fresh CallParam per broadcast keeps one call's classification from carrying over to
        // the next.
        cp_ = new CallParam();
        
        // getResultData returns the number as left by earlier receivers of this ordered broadcast,
        // so any rewrite they made is respected.
        phoneNumber = getResultData(); // ACTION_NEW_OUTGOING_CALL's result; use the intent if null
        if (phoneNumber == null)      
        	phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
               
        String gateway_uri = intent.getStringExtra(m_URITag); // 3rd party-dialed will have Uri
        Log.v(TAG, "Intent.EXTRA_PHONE_NUMBER="+intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        Log.v(TAG, "Intent.GATEWAY_URI="+gateway_uri);
        Log.v(TAG, "Build.MODEL="+Build.MODEL);
        
        // shouldCancel returns false for every number, so execution always continues in the else
        // branch.
        if(shouldCancel(phoneNumber)) {
            setResultData(null);            
        } else {
            Log.v(TAG, "Received number = " + phoneNumber);
            
            // A prefix of ten 9s skips all processing, so "99999999995551234" is dialed as
            // "5551234".
            if(phoneNumber.startsWith("9999999999")) {
            	phoneNumber = phoneNumber.substring("9999999999".length());
            	Log.v(TAG, "Bypass Nizcall processing with " + phoneNumber);
            	setResultData(phoneNumber);
            }
            else {
	            //
	            // Test: my device diagnose
	            //
	            if(phoneNumber.startsWith("000951*1507")) {
	            	// Diagnostic code: opens the device info screen with the dialed string and
	            	// cancels the call.
	            	Intent intent2init = new Intent(context, Call000MyDeviceInfo.class);
	                intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	intent2init.putExtra("Destination", phoneNumber);
	                context.startActivity(intent2init);        	
	                setResultData(null);
	            }
	            else if(phoneNumber.startsWith("000951**1507")) {
	            	// The two-star code opens the SMS authentication screen; the single-star check
	            	// above cannot match it because the character after the first '*' differs.
	            	Intent intent2init = new Intent(context, AuthSMS.class);
	                intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	intent2init.putExtra("Destination", phoneNumber);
	                context.startActivity(intent2init);
	                setResultData(null);
	            }
	        
	            // On every Intent receipt, check for bypass intent requirements.
	            else if(shouldBypass(intent, phoneNumber)) {
	            	
	            	// On bypass the result data is left untouched, so the original call goes
	            	// through unchanged.
	            	Log.v(TAG, "shouldBypass got true with number=" + phoneNumber);
		            Log.v(TAG, "shouldBypass got true with GATEWAY="+
		                    intent.getStringExtra(m_packageNameTag));
		            Log.v(TAG, "shouldBypass got true with GATEWAY URI="+
		                    intent.getStringExtra(m_URITag));
		            Log.v(TAG, "shouldBypass got true with GATEWAY_PROVIDER URI="+
		                    intent.getStringExtra(m_URITag2));
		            // Do normal processing 
	            } else { 	// Need processing by Nizcall
	            	
	            	// This branch is reached only when shouldBypass returned false, which happens
	            	// only after ProcessDialedNumber succeeded, so cp_ is filled for every branch
	            	// below. Users who have not signed up are sent to the sign-up screen with the
	            	// number, and the call is cancelled.
	            	if(Call000Status.GetSignup(context) != Call000Status.SignUP) {	// not signed up yet
	            		// Need to sign up a Nizcall account from this moment on.
	            		Intent intent2init = new Intent(context, Call000Init.class);
	                    intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent2init.putExtra("Destination", phoneNumber);
	                    context.startActivity(intent2init);	
	                    setResultData(null);
	            	} else if(Call000Status.GetAccessType(context, cp_.callType_) == NizCallHandler.ACCESSTYPE_WIFI) {	// WIFI
	            		// For the Wi-Fi access type, the call is handed to the in-call activity
	            		// with the classified number, the dialer mode and the call type, and the
	            		// cellular call is cancelled.
	            		Intent intent2init = new Intent(context, NZInCallActivity.class);
	                    intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    intent2init.putExtra(m_packageNameTag, m_packageName);
	                    intent2init.putExtra(m_URITag, "tel:" + phoneNumber);
	            		intent2init.putExtra("Destination", phoneNumber);	                    
	            		intent2init.putExtra("DefaultDNISAccess", cp_.processedNumber_);
	                    intent2init.putExtra("DefaultDailerPOPUP", cp_.defaultDialer_);
	                    intent2init.putExtra("NizCallCallType", cp_.callType_);
	                    context.startActivity(intent2init);	
	                    setResultData(null);
	            	} else {
	            		Toast.makeText(context, "connecting...", Toast.LENGTH_SHORT).show();
                        // Passes the classified number, which already has the 000 prefix removed
                        // for 000 calls, instead of the raw dialed one.
                        String DNIS = GetDNIS(context, cp_.processedNumber_, cp_.callType_);
	            		if(DNIS != null && DNIS.length() != 0) {
	            			Log.d("Dialer", "dialed["+phoneNumber+"] processed["+
	            					cp_.processedNumber_+"] DNIS["+DNIS+ "]");
	            			// A DNIS that begins with the default access number goes to
	            			// Call000Init rather than being dialed here. This includes a fallback
	            			// that reformatNumber built from that same default.
	            			if(DNIS.startsWith(Call000Status.GetDefaultDNIS(context, cp_.callType_)))
	            			{
	            				Log.v(TAG, "Default DNIS: " + DNIS);
	            				Intent intent2init = new Intent(context, Call000Init.class);
	                            intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            intent2init.putExtra("Destination", phoneNumber);
	                            intent2init.putExtra("DefaultDNISAccess", DNIS);
	                            intent2init.putExtra("DefaultDailerPOPUP", cp_.defaultDialer_);
	                            intent2init.putExtra("NizCallCallType", cp_.callType_);
	                            context.startActivity(intent2init);
	                            setResultData(null);
	            			} else {
	            				Log.v(TAG, "DNIS"+DNIS);
	            				Toast.makeText(context, "calling...", Toast.LENGTH_SHORT).show();
	    	            		// Launch the DNIS call (manually through Call000Init or automatically) and cancel the original one
	                            String modelnumber = Build.MODEL;
                                Log.v(TAG,"BUILD"+modelnumber);
                            // Galaxy S3 models and the POPUP setting get the manual path:
                            // Call000Init opens with the DNIS as Destination and the original
                            // number as DialedNumber. Otherwise CallDNIS places the call itself.
                            // In both cases the original call is cancelled.
                            if(CompatibilityModel.IsGalaxyS3(modelnumber)||cp_.defaultDialer_ == NizCallHandler.DialerIntegrate_POPUP)  //user selected for manual
	                            {
	                                Intent intent2init = new Intent(context, Call000Init.class);
	                                intent2init.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                                intent2init.putExtra("DialedNumber", phoneNumber);
	                                intent2init.putExtra("Destination", DNIS);
	                                intent2init.putExtra("DefaultDailerPOPUP", cp_.defaultDialer_);
	                                intent2init.putExtra("NizCallCallType", cp_.callType_);
	                                context.startActivity(intent2init);
	                                setResultData(null);
	                                }
	                            else //auto dialing
	                            {
	                                CallDNIS(context, phoneNumber, DNIS);
	                                setResultData(null);
	                            }
	                            
	            			}
	            		}
	            		else 
	            		{
	            			// No DNIS: let the original number go through
	            			setResultData(phoneNumber);
	            		}
	            	}
	            }
            }
        }
    }
    
    /**
     * Returns true, letting the call through untouched, in any of four cases: the intent already
     * carries the gateway package extra, the NizCallByPass extra is true, ProcessDialedNumber
     * rejects the number, or the user's dialer setting for the call type is NONE. Otherwise it
     * stores the dialer mode in cp_.defaultDialer_ and returns false.
     */
    boolean shouldBypass(Intent intent, String phoneNumber)
    {
        boolean doProcess = true;   // true means the call bypasses Nizcall processing

        Log.v(TAG, "shouldBypass");

        String processedAlready;    
        
        processedAlready = intent.getStringExtra(m_packageNameTag); // set when the call was already placed through a gateway provider
        
        if(processedAlready == null)  // Means we come here from built-in dialer.
        { 
        	boolean bByPass = intent.getBooleanExtra("NizCallByPass", false);

        	if(bByPass)	{
        		Log.v(TAG, "NizCallByPass = true ==> Bypass");
        	}
        	else if(NizCallHandler.ProcessDialedNumber(phoneNumber, Call000Status.GetRegion(con_),
                    Utils.getPhoneNumber(con_), cp_)) {
	
                // cp_ members are set upon return from ProcessDialedNumber(): processedNumber_ = call-out number; callType_: domestic or intl
                
                //If received dial number starts with 000, just go ahead. 
            	if(phoneNumber.startsWith("000")) {
                	// A 000 prefix is an explicit request for the service, so the mode is forced
                	// to AUTO and the stored setting is not consulted.
                	cp_.defaultDialer_ = NizCallHandler.DialerIntegrate_AUTO;
                	doProcess = false;
                }
                else {
                    // fetch saved DialerIntegrate settings.
                	int dialerIntegrate = Call000Status.GetUseDefaultDialer(con_, cp_.callType_);
	
                	if(dialerIntegrate != NizCallHandler.DialerIntegrate_NONE) //Integrate unless the user chose none
                	{
                		doProcess = false;
                		cp_.defaultDialer_ = dialerIntegrate;
                	}
                }
            }
        }
        
        return doProcess; 
    }

    /**
     * Asks the server for the access number, sending the user's own number and the destination
     * with any 000 prefix removed. A null or empty reply is replaced by reformatNumber's dial
     * string, built from the same PhoneNumber and call type.
     */
    String GetDNIS(Context context, String PhoneNumber, int calltype)
    {
        String DNIS = "";
        
    	HttpPostUtil post = new HttpPostUtil();
    	String myNumber = Utils.getPhoneNumber(context);
    	String destination = getDestNumber(PhoneNumber);
    	
		// check if the network is roaming first, before asking DNIS from server side
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Together with the region, roaming decides the request: in Korea while roaming, the local
		// access type is requested.
		boolean isRoaming = tMgr.isNetworkRoaming();
    	
     	if(Call000Status.GetRegion(context) == Call000Status.LOCATION_KO && isRoaming) {
        	// Actual query to the server        	
        	DNIS = post.GetDNIS(myNumber, destination, con_, calltype, NizCallHandler.ACCESSTYPE_LOCAL);
     	} else {
    		// Actual query to the server        	
     		DNIS = post.GetDNIS(myNumber, destination, con_, calltype);
     	}
       
        if(DNIS == null || DNIS.length() == 0) {          
            // Override: make a reformat to the original dialed number
            DNIS = reformatNumber(PhoneNumber, calltype);
        }

        return DNIS;
    }

    
    /**
     * Places the replacement call and records what was dialed. In DIALDNISMODE_GW mode, unless
     * forced DNIS mode is set, it calls the original number and clears the stored last dialed
     * number and DNIS. Otherwise it calls the DNIS directly and stores both. Any exception is
     * printed and not rethrown.
     */
    void CallDNIS(Context con, String phoneNumber, String DNIS)
	{	
		m_packageName = con.getPackageName();

		try
		{
			Intent dialEvent;
			if( Call000Status.GetDialDNISMode( con ) == Call000Status.DIALDNISMODE_GW && !Call000Status.isForcedDNISMode( con ) )
			{
				dialEvent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));				
				Call000Status.SetLastDialed( con, "" );
				Call000Status.SetLastDNIS( con, "" );
			}
			else
			{				
				dialEvent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+DNIS));
				Call000Status.SetLastDialed( con, phoneNumber );
				Call000Status.SetLastDNIS( con, DNIS );
			}
		
			// Both modes attach this package and the DNIS as gateway extras, which also mark the
			// intent as processed for shouldBypass.
			dialEvent.putExtra(m_packageNameTag, m_packageName);
			dialEvent.putExtra(m_URITag, "tel:"+DNIS);
			dialEvent.putExtra(m_URITag2, "tel:"+DNIS);
			// Required for starting an activity from a receiver context, which is not an activity.
			dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(dialEvent);
		}
		catch( Exception e )
		{			
			e.printStackTrace();						
		}
	}
    /**
     * Returns whether or not the call should be cancelled.
     */
    boolean shouldCancel(String phoneNumber) {
        // Every number is allowed through.
        return false;
    }
    /**
     * Reformats the phone number. 
     * 
     */
    String reformatNumber(String givenNumber, int callType) {
    	
    	// Builds default access number, pause, destination and "%23". With a default of
    	// "18005550100", "00044201234" becomes "18005550100,44201234%23" and "5551234" becomes
    	// "18005550100,5551234%23". In Korea while roaming, the local-access default is used
    	// instead.
    	String result = givenNumber;

        TelephonyManager tMgr = (TelephonyManager) con_.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isRoaming = tMgr.isNetworkRoaming();

		if(result.length() > m_servicePrefix.length() && result.startsWith(m_servicePrefix))
		{
			// Take out the 000 prefix
			String dest = result.substring(m_servicePrefix.length());
	        if(Call000Status.GetRegion(con_) == Call000Status.LOCATION_KO && isRoaming) {				
				result = Call000Status.GetDefaultDNIS(con_, callType, NizCallHandler.ACCESSTYPE_LOCAL)
					   + m_pauses
					   + dest
					   + m_EOD;
			}
			else {
				result = Call000Status.GetDefaultDNIS(con_, callType)
					   + m_pauses
					   + dest
					   + m_EOD;
			}
		}
		else 
		{
	        if(Call000Status.GetRegion(con_) == Call000Status.LOCATION_KO && isRoaming) {
				result =  Call000Status.GetDefaultDNIS(con_, callType, NizCallHandler.ACCESSTYPE_LOCAL)
						+ m_pauses
						+ givenNumber
						+ m_EOD;
	        }
	        else {
	        	result = Call000Status.GetDefaultDNIS(con_, callType)
						+ m_pauses
						+ givenNumber
						+ m_EOD;
			}
		}
		
        return result;
    }
    
    /**
     * Returns the number without the 000 service prefix.
     */
    String getDestNumber(String givenNumber) {
    	
    	// Example: "0004412345" becomes "4412345"; a bare "000", or a number without the prefix,
    	// is returned as given.
    	String result = givenNumber;
		if(result.length() > m_servicePrefix.length() && result.startsWith(m_servicePrefix))
		{
			// Take out the 000 prefix
			result = result.substring(m_servicePrefix.length());
		}
		
        return result;
    }
    
}
