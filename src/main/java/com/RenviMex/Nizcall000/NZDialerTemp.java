/*
 * Runs a dialer screen whose keypad builds a number string, with tone and vibration feedback, and
 * shows it in a text view styled by its length. Pressing call runs the number through
 * NizCallHandler into a CallParam. The access type then picks one of two routes. One route asks
 * the server for a prefix (NZThrSender, then IncomingHandler) and places a SIP call through the
 * bound ISipService. The other asks for a gateway number (NZThrGetDNIS, then DNISHandler) and
 * hands the call to the phone app. The fields number and m_dlg are shared by every path: m_dlg
 * holds the wait dialog of the request in flight, and each response handler stops it and sets it
 * back to null. The tone generator and the service binding are made in onResume, and the tone
 * generator is released in onPause.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.dial.CallParam;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.help.Help_Quick_Guide;
import com.RenviMex.Nizcall000.help.Help_Quick_Setting;
import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.service.SipService;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.MessageBuilder;
import com.RenviMex.Nizcall000.utils.NZThrGetDNIS;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each keypad button sends its clicks here, and the view id alone decides the action in onClick
 * and onLongClick.
 */
public class NZDialerTemp extends Activity implements View.OnClickListener, View.OnLongClickListener { 
	
  private static final String TAG = "NZDialer";	
  /**
   * Volume handed to the ToneGenerator constructor, on ToneGenerator's 0 to 100 scale relative to
   * the stream's volume.
   */
  private static final int TONE_RELATIVE_VOLUME = 80;
  /**
   * Duration in milliseconds of each key tone passed to startTone.
   */
  private static final int TONE_LENGTH_MS = 150;
  private ToneGenerator mToneGenerator;
  /**
   * The tone stream is also made the activity's volume-control stream in onResume, so the hardware
   * volume keys adjust the same stream the key tones use.
   */
  private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

  private Vibrator mVibrator;
  /**
   * A repeat index of -1 makes Vibrator.vibrate play the pattern once.
   */
  private static final int VIBRATE_NO_REPEAT = -1;

  /**
   * Region index set by Set_LocationText and used to index the mylocation and unit arrays.
   */
  private int mLocation;
  /**
   * Access types for call type 1 and call type 0, used as indexes into the access_list arrays.
   */
  private int mIntlAccess;
  private int mLocalAccess;
  
  private TextView numText = null;
  private TextView txt_contactName = null;
  private TextView txt_rate_value = null;
  private TextView txt_destination = null;
  private TextView m_balancewindows = null;
  private TextView txt_cur_loc = null;     
  private ImageView img_get_rate = null;
  private Button btn_change_callmode;
  String localPath = "file:///android_asset/";	
  /**
   * The entered number, shared by the keypad, both dial paths, the quick-call dialog and the rate
   * lookup. DNISHandler clears it after it launches a call, and IncomingHandler clears it after
   * every response it handles.
   */
  private String number = "";
  /**
   * Set by onLongClick so that the short click delivered after a long press is ignored once;
   * onClick resets it.
   */
  private boolean mLongClick = false;	
  /**
   * Raw entered number kept for DNISHandler, which builds the tel: URI from it when the gateway
   * number arrives.
   */
  private String m_prevDialedNumber_ = "";
  /**
   * Guards mToneGenerator, which playTone reads and onPause and onResume release and recreate.
   */
  private Object mToneGeneratorLock = new Object();
  Boolean mDTMFToneEnabled = true;	
  private long[] mVibratePattern;
  private boolean prefVibrateOn = true;
  Intent serviceIntent = null;

  /**
   * Stays null until the binding completes. IncomingHandler treats a null service like a failed
   * response and resends its request.
   */
  private ISipService service = null;
  /**
   * On connect this starts SIP. It keeps the existing registration when the stored URL equals the
   * configured one and the service reports an id of at least 1; otherwise it stores the configured
   * URL and registers again with the PIN and ESN.
   */
  private ServiceConnection connection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder binder) {
      service = ISipService.Stub.asInterface(binder);
      Log.v(TAG,"SIP binded");
      
      try {
		service.sipStart();
		String currentREG = Call000Status.GetCurrentRegMVoIP(NZDialerTemp.this);
		String URL2REG = Call000Status.GetURLREGMVOIP(NZDialerTemp.this);
		    	     	     	
		// compareTo returning 0 means the two URL strings are equal.
		if(currentREG.compareTo(URL2REG)==0 && service.getNizcallREGID() >=1){
			service.addAllAccounts();
		}
		else{
			Log.d(TAG,"Make new registration in dialer");
			// The URL is stored before registering, so later checks in IncomingHandler compare
			// against the URL just registered.
			Call000Status.SetCurrentRegMVoIP(NZDialerTemp.this, URL2REG);
	    	service.SetSIPRegistration(URL2REG,
	    					 		Call000Status.GetPIN(NZDialerTemp.this),
	    					 		Utils.getESN(NZDialerTemp.this));	    					 		
	    }
	    
	  	} catch (RemoteException e) {
			e.printStackTrace();
	  	}
    }

    public void onServiceDisconnected(ComponentName className) {
      // Cleared so that the next onResume binds the service again.
      service = null;
      Log.v(TAG,"SIP unbinded");
    }
  };  
   
  /**
   * Receives balance responses; m_prevParam keeps the last request so IncomeHandler can resend it
   * on failure.
   */
  Handler m_requesthandler = new IncomeHandler(); 
  Hashtable<String, String> m_prevParam = null;
  
  /**
   * A non-null dialog marks a request in flight. RequestBalance and DoMVoIPCall do nothing while
   * it is set, and every handler stops it and sets it to null.
   */
  WaitDlg m_dlg = null;
  /**
   * Context saved by DoMVoIPCall for IncomingHandler's registration lookups and dialogs.
   */
  Context con_ = null;
  /**
   * Prefix request parameters that IncomingHandler resends on retry.
   */
  Hashtable<String, String> mprevParam_ = null;

  /**
   * Receives the mVoIP prefix response.
   */
  Handler m_loginhandler = new IncomingHandler();
  /**
   * Replaced with a new DNISHandler on every gateway-number request.
   */
  Handler m_dnisHandler = null;
  Handler m_wifiHandler = null;
  /**
   * Destination appended after the server prefix in the SIP URI built by IncomingHandler.
   */
  String mDialedDestination_ = "";
  
  @Override    
  public void onCreate(Bundle savedInstanceState) {
	  
	  super.onCreate(savedInstanceState);
	  // The layout must be set before the findViewById calls below, or they return null.
	  setContentView(R.layout.dialer_temp);
	  
	  numText = (TextView)findViewById(R.id.num_container);        	
	  txt_contactName = (TextView)findViewById(R.id.txt_contact_name);
	  txt_rate_value = (TextView)findViewById(R.id.txt_rate_value);
	  txt_destination = (TextView)findViewById(R.id.txt_destination);
	  img_get_rate = (ImageView)findViewById(R.id.img_get_rate);
	  
	  txt_rate_value.setText("");
	  txt_destination.setText("");       
	      
	  btn_change_callmode = (Button)findViewById(R.id.txt_addcontact);
	  txt_cur_loc = (TextView)findViewById(R.id.txt_cur_loc);
	  	    
	  // Set_LocationText needs btn_change_callmode and txt_cur_loc, which are found just above.
	  // initVibrationPattern runs while prefVibrateOn still holds its default of true, so a
	  // pattern is built even when the stored setting later turns vibration off, and enabling it
	  // from onResume finds a pattern ready.
	  Set_LocationText();        
	  initVibrationPattern();
	  Get_Keypad_Setting();
      
	  // A null shared phone_no is taken as a fresh launch that still needs the app's init job.
	  if(Call000MainTab.phone_no == null)
		  Call000Status.DoInitJobForAppLaunch(this);
      
      if(serviceIntent == null){
          serviceIntent = new Intent(this, SipService.class);
      }
      // The service is started on a worker thread. Binding happens separately in onResume with
      // BIND_AUTO_CREATE.
      Thread t = new Thread("StartSip"){
          public void run(){
                  NZDialerTemp.this.startService(serviceIntent);
          }
      };
      t.start();
      
      ImageButton button = (ImageButton)findViewById(R.id.one);        
      button.setOnClickListener(this);
      ImageButton button1 = (ImageButton)findViewById(R.id.two);        
      button1.setOnClickListener(this);
      ImageButton button2 = (ImageButton)findViewById(R.id.three);        
      button2.setOnClickListener(this);
      ImageButton button3 = (ImageButton)findViewById(R.id.four);        
      button3.setOnClickListener(this);        
      ImageButton button4 = (ImageButton)findViewById(R.id.five);        
      button4.setOnClickListener(this);
      ImageButton button5 = (ImageButton)findViewById(R.id.six);        
      button5.setOnClickListener(this);
      ImageButton button6 = (ImageButton)findViewById(R.id.seven);        
      button6.setOnClickListener(this);
      ImageButton button7 = (ImageButton)findViewById(R.id.eight);        
      button7.setOnClickListener(this);
      ImageButton button8 = (ImageButton)findViewById(R.id.nine);        
      button8.setOnClickListener(this);

      // Zero, backspace and call also take long clicks, for '+', clear and the quick-call dialog.
      ImageButton button9 = (ImageButton)findViewById(R.id.zore);        
      button9.setOnClickListener(this);                
      button9.setOnLongClickListener(this);

      ImageButton button10 = (ImageButton)findViewById(R.id.star);        
      button10.setOnClickListener(this);
      ImageButton button11 = (ImageButton)findViewById(R.id.sharp);        
      button11.setOnClickListener(this);
      
      ImageButton button12 = (ImageButton)findViewById(R.id.backspace);        
      button12.setOnClickListener(this);
      button12.setOnLongClickListener(this);
      
      ImageButton button13 = (ImageButton)findViewById(R.id.call);        
      button13.setOnClickListener(this);
      button13.setOnLongClickListener(this);
      
      // A number left in the shared phone_no field is loaded into the field and shown at launch.
      String localclickdial = Call000MainTab.phone_no;

      if(localclickdial != null) {
		  number = localclickdial;
		  Set_Num_Container();
      }	    	  	         	 	    
  }    
    
  @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean result = false;
    
    // exit or not
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back opens a confirm dialog instead of leaving. Only its positive button finishes the
      // activity.
      new AlertDialog.Builder(this) 
      .setIcon(R.drawable.icon)
      .setTitle(getString(R.string.quit_nizcall_title))
      .setMessage(getString(R.string.quit_nizcall_question))
      .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      NZDialerTemp.this.finish();
      }})
       .setNegativeButton(getString(R.string.alert_cancel), null).show();
      
      // Returning true consumes the Back key, so the default handling, which would finish the
      // activity, never runs.
      result = true;      
      } else {
	
	  result = super.onKeyDown(keyCode, event);

      }
      
      return result;

  }    

  /**
   * Setting index 0 is the key sound and index 1 the key vibration. Only a stored value of 1 turns
   * either on, and any other value turns it off.
   */
  private void Get_Keypad_Setting()
  {
	  int ksound = Call000Status.GetKeypadSetting(getApplicationContext(), 0);
		
	  if(ksound == 1)
		  mDTMFToneEnabled = true;
	  else
		  mDTMFToneEnabled = false;
		
	  int kvibrate = Call000Status.GetKeypadSetting(getApplicationContext(), 1);
		
	  if(kvibrate == 1)
		  prefVibrateOn = true;
	  else
		  prefVibrateOn = false;	
  }
  
  public void onClick(View view) {
    // A released long click also fires a short click,
    // so skip the short click that follows a long click.
	
	if(mLongClick == false)
	{  	    
      switch ( view.getId() ) {
      case R.id.call:
    	  // A call press with an empty field does not dial. It loads the last dialed number into
    	  // the field, so a second press dials it.
    	  if(number.length() > 0) {
    	    doCall();
    	  } else { // get last number dialed
    		  number = Call000Status.GetLastDialNumber(getApplicationContext());
    	}
    	break;
      case R.id.backspace:	    	      	   
    	// Backspace on an empty number leaves it empty.
    	if (number != null && number.length() > 0){
    	  number = number.substring(0, number.length() - 1);	
    	}
    	break;
      case R.id.one:	       
        playTone(ToneGenerator.TONE_DTMF_1);
        number += "1";	
        break;
      case R.id.two:
        playTone(ToneGenerator.TONE_DTMF_2);
        number += "2";        
        break;
      case R.id.three:
        playTone(ToneGenerator.TONE_DTMF_3);
        number += "3";        
        break;
      case R.id.four:
        playTone(ToneGenerator.TONE_DTMF_4);
        number += "4";        
        break;
      case R.id.five:
        playTone(ToneGenerator.TONE_DTMF_5);
        number += "5";        
        break;
      case R.id.six:
        playTone(ToneGenerator.TONE_DTMF_6);
        number += "6";        
        break;
      case R.id.seven:
        playTone(ToneGenerator.TONE_DTMF_7);
        number += "7";        
        break;
      case R.id.eight:
        playTone(ToneGenerator.TONE_DTMF_8);
        number += "8";        
        break;
      case R.id.nine:
        playTone(ToneGenerator.TONE_DTMF_9);
        number += "9";        
        break;
      case R.id.star:
        playTone(ToneGenerator.TONE_DTMF_S);
        number += "*";        
        break;
      case R.id.zore:
    	number += "0";
    	playTone(ToneGenerator.TONE_DTMF_0);
        break;
      case R.id.sharp:
        playTone(ToneGenerator.TONE_DTMF_P);
        number += "#";
        break;
      default:
          break;
      }
      
        // Vibration and the display refresh run for every short click, call and backspace
        // included.
        vibrate();
      
        Set_Num_Container();	        
    }	
    
    // The flag is reset after each click, so only one short click is skipped per long press.
    mLongClick = false;	
  }

  /**
   * Returns without sound when key tones are off, when the ringer is silent or on vibrate, or when
   * the generator is null, which happens while paused or after it failed to be created.
   */
  void playTone(int tone) {
	if(mDTMFToneEnabled == false)
		return;
	  
	AudioManager audioManager =
		      (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int ringerMode = audioManager.getRingerMode();
    
    if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
     || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
        
    	return;
    }

    synchronized (mToneGeneratorLock) {
    	if (mToneGenerator == null) {
			Log.w(TAG, "playTone: mToneGenerator == null, tone: "
					+ tone);
			return;
		}


        // Start the new tone (will stop any playing tone)
        mToneGenerator.startTone(tone, TONE_LENGTH_MS);
    }
  } 
  
  /**
   * The vibrator is fetched on first use. The method is synchronized so two calls cannot both
   * fetch it.
   */
  private synchronized void vibrate() {
      if (!prefVibrateOn) {
          return;
      }

      if (mVibrator == null) {
          mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      }

      mVibrator.vibrate(mVibratePattern, VIBRATE_NO_REPEAT);
  }

  /**
   * Vibrator takes a long[] pattern, so the int resource array is copied element by element. A
   * null resource turns vibration off, and that same flag stops the copy loop from reading the
   * null array.
   */
  private void initVibrationPattern() {
      int[] pattern = getResources().getIntArray(
              R.array.config_virtualKeyVibePattern);
      if (pattern == null) {
          Log.e(TAG, "Vibrate pattern is null.");
          prefVibrateOn = false;
      }
      if (prefVibrateOn) {
          mVibratePattern = new long[pattern.length];
          for (int i = 0; i < pattern.length; i++) {
              mVibratePattern[i] = pattern[i];
          }
      }
  } 
 
  private void doCall() 
  {  	   
  	CallParam cp = new CallParam();
  	// ProcessDialedNumber fills cp.callType_ and cp.processedNumber_ and returns whether the
  	// number can be dialed.
  	boolean bDialable = NizCallHandler.ProcessDialedNumber(number, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp);  		 
  	Log.v(TAG,"Dialable["+bDialable+"], Dialed["+number+"], CallType["+cp.callType_+"], processed["+cp.processedNumber_+"]");
    	  	
  	if(bDialable == false) {
  		// In any region other than 1, a number that cannot be dialed brings up a dialog whose
  		// confirm button prefixes "000" to the field without dialing. The user must press call
  		// again. In region 1 nothing happens.
  		if ( Call000Status.GetRegion(this) != 1) {
  			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  	    	builder.setMessage(getString(R.string.dialer_alert_for_intl))            	
	  	    	.setCancelable(false)
		  	    .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
		  	    	public void onClick(DialogInterface dialog, int id)
		  	    	{	            	   
		  	    		number = "000" + number;
		  	    		numText.setText(number);
		  	    	}
				});    
  	    	AlertDialog alert = builder.create();  
		   	alert.show();
  	  	} 	
  	} else {
		  // save last dialed number in cache
		  Call000Status.SetLastDialNumber(getApplicationContext(),number);

		  // The access type comes from the stored setting for this call type. Do_Dial instead
		  // takes it from its caller.
		  int acctype = Call000Status.GetAccessType(this, cp.callType_);
	
		  Log.v(TAG,"Dialing["+cp.processedNumber_+"] AccessType["+acctype+"]");
	
		  //for mvoip
		  if(acctype == 6){	
				// For example, call type 1 with processed number "12345" sends "00012345". Do_Dial
				// skips the prefix when the number already starts with "000"; this path does not
				// check.
				if(cp.callType_ == 1)
				{	  // for MVoIP, we need to send int'l call with "000" prefix
					DoMVoIPCall(this,"000"+cp.processedNumber_);				
				}
				else
					DoMVoIPCall(this,cp.processedNumber_);
		  }
		  else{
			  TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			  boolean IsRoaming = tMgr.isNetworkRoaming();		      		
		  		
			  // The raw entered number, not the processed one, is what DNISHandler later dials.
			  m_prevDialedNumber_ = number;  
			  m_dnisHandler = new DNISHandler();
			  Toast.makeText(this, "connecting", Toast.LENGTH_SHORT).show();
			  NZThrGetDNIS sender;				
		    
			  // In region 1 while roaming, the request uses the five-argument constructor with a
			  // fixed last argument of 2; otherwise the four-argument one is used.
			  if(Call000Status.GetRegion(this) == 1 && IsRoaming) {
				  sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_, 2);	    		  
			  }
			  else	    		 		    		  
				  sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_);
			  			  
			  // The wait dialog is started before the thread, so DNISHandler's WaitDlg.stop finds
			  // it set. This path does not check m_dlg first.
			  m_dlg = new WaitDlg(this, "connecting", "connecting");
			  m_dlg.start();
			  sender.start();		      
		  }
  	}  
  }
  
  private void Set_Num_Container()
  {
	  // Up to 15 characters use the normal digit style and 16 or more use the big style. An empty
	  // number shows the prompt text and also clears the rate and destination.
	  if(number.length() > 0 && number.length()<=15) {
		  numText.setTextAppearance(this, R.style.num_container_digit);
		  numText.setText(number);
	  } else if(number.length() > 0 && number.length()>15){
		  numText.setTextAppearance(this, R.style.num_container_big_digit);
		  numText.setText(number);
	  } else {
		  numText.setTextAppearance(this, R.style.num_container_defualt);
		  numText.setText(getResources().getString(R.string.dialer_num_comment));	 
		  txt_rate_value.setText("");
		  txt_destination.setText("");
	  }
  }  
  
  /**
   * Scans every phone row and strips each stored number to digits only. It returns the display
   * name of the first row whose digits end with inputNum, or "" if none does. For example, "+1
   * (555) 010-2000" becomes "15550102000", which matches input "0102000". An empty inputNum
   * matches the first row.
   */
  private String Get_Match_Contact_Num(String inputNum)
  {
	  String name = "";
	  
      Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
      while(phones.moveToNext())
      {
    	  String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
    	  name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));

          phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
    	  
          if(phoneNumber.endsWith(inputNum)) {
        	  break;
          } else {
        	  // The name is reset on each miss, so finishing the loop without a match returns ""
        	  // rather than the last row's name.
        	  name = "";	  
          }
      }
      
      phones.close();
	  
	  return name;	  
  }
    
  /**
   * Queries the phone rows of each contact, removes only '-' characters and needs an exact match.
   * The loop keeps going after a match, so the last matching contact's name is returned.
   */
  private String Get_Match_Contact_Num_orig(String inputNum)
  {
      ContentResolver cr = getContentResolver();
      Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
      int ididx = cursor.getColumnIndex(Contacts._ID);
      int nameidx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
      
      String retName = "";
      while (cursor.moveToNext()) 
      {
          String name = cursor.getString(nameidx);
          String id   = cursor.getString(ididx);
          Cursor pCur = cr.query(Phone.CONTENT_URI, null,  Phone.CONTACT_ID +" = ?", new String[]{id}, null);
          int numidx = pCur.getColumnIndex(Phone.NUMBER);
                    
          while (pCur.moveToNext()) 
          {
            String contactNumber = pCur.getString(numidx).replace("-", "");
            if(contactNumber.equals(inputNum))
            	retName = name;            
          }
          pCur.close();      			      			
      }
      cursor.close();	  	  
	  return retName;	  
  }  
  
  /**
   * Returns false, so the long press is not consumed and a click still follows on release. Setting
   * mLongClick makes onClick drop that click.
   */
  public boolean onLongClick(View view) {
    switch ( view.getId() ) {
    case R.id.call:
    	  // A long press on call with an empty number shows nothing and only refreshes the
    	  // display.
    	  if(number.length() > 0) {    		    	    	
    	    Show_Quick_Call_Dialog();
    	  }    	
    	  break;
        case R.id.backspace:
      	  number="";
      	  break;
        case R.id.zore:
      	  number += "+";
      	  break;
        default:
            break;
      }
        mLongClick = true;
	    numText.setText(number);	    
	    Set_Num_Container();
 	
	    return false;
  }
  
  /**
   * Shows two choices priced from the rate table for access type 6. Choice 0 dials with access
   * type 6 and any other choice with access type 1. Region 4 gets only the first choice. Nothing
   * is shown when the number cannot be dialed.
   */
  private void Show_Quick_Call_Dialog()
  {
  	  RateManager ratemgr = new RateManager(this);
  	  CallParam cp = new CallParam();	
	  boolean bRet = NizCallHandler.ProcessDialedNumber(number, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp);
  	 
	  if(bRet == true) {
		  
		  double wifi_rate = 0.0d;
	      double tollfree_rate = 0.0d;
	      String region = Integer.toString(Call000Status.GetRegion(this));		   
		   
	      // Both listed rates are read from this one lookup. When it finds nothing, both stay 0
	      // and are shown as zero.
	      nizDataSet wrateEntry = ratemgr.GetRate(region, cp.processedNumber_, Integer.toString(6));
		  
	      if(wrateEntry != null)
	    	  wifi_rate = Double.parseDouble(wrateEntry.getDataList().get("rate"));
		  
		  if(wrateEntry != null)
			  tollfree_rate = Double.parseDouble(wrateEntry.getDataList().get("rate"));
		  
		  if(wrateEntry != null) {
			  // Only the second choice adds the extra fee for access type 1. For example, a rate
			  // of 10 with a fee of 2 lists 10 and 12.
			  double access_rate = Call000Status.GetExtraFee(this,1);
			  tollfree_rate += access_rate;
		  }
		  
		  // call rate/min view
		  
		  String [] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW);    
		  DecimalFormat df = null;
		  String unitRate="";
		  // Region 0 shows one decimal, so 12.34 appears as "12.3". Other regions show whole
		  // numbers with grouping, so 1234.6 appears as "1,235".
		  if(Call000Status.GetRegion(this) == 0) {					
			  df = new DecimalFormat("#,##0.0");
			  unitRate = unit_cent_KRW[0];
		  	  } else {
			  df = new DecimalFormat("#,##0");
			  unitRate = unit_cent_KRW[1];
		  } 
		  
		  String wifiRate = df.format(wifi_rate);
		  String tollfreeRate = df.format(tollfree_rate);
				
		  ArrayList<String> quickList = new ArrayList<String>();
		  String [] quick_call = getResources().getStringArray(R.array.quick_call);
		  
		  quickList.add(quick_call[0] + " " + wifiRate + " " + unitRate);
		  
		  if (Call000Status.GetRegion(this) != 4)
			  quickList.add(quick_call[1] + " " + tollfreeRate + " " + unitRate);
		  		  
		  final CharSequence[] items = quickList.toArray(new CharSequence[quickList.size()]);
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(getString(R.string.dialer_quick_call_title));
		  builder.setIcon(R.drawable.icon);
		  builder.setItems(items, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        Log.v(TAG, "Selected index "+String.valueOf(items[item]));	    	        
	    	        
	    	        if(item == 0)
	    	        	Do_Dial(6);
	    	        else
	    	        	Do_Dial(1);
	    	    }
	    	  });
		  AlertDialog alert = builder.create();
		  alert.show();
	  }
  }
  	
  /**
   * Runs the same steps as doCall, but takes the access type from the caller, which is either the
   * quick-call dialog or CallHandlerWiFi.
   */
  private void Do_Dial(int accesstype)
  {		  	  		  
		
		CallParam cp = new CallParam();
		boolean bDialable = NizCallHandler.ProcessDialedNumber(number, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp);  		 
		Log.v(TAG,"Dialable["+bDialable+"], Dialed["+number+"], CallType["+cp.callType_+"], processed["+cp.processedNumber_+"]");
    	  	
	  	if(bDialable == false)
	  	{
	  		if ( Call000Status.GetRegion(this) != 1) { 	  		
		  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(getString(R.string.dialer_alert_for_intl))            	
		    	.setCancelable(false)
			    .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id)
			    	{	            	   
			    		number = "000" + number;
			    		numText.setText(number);
			    	}
				});    
		    	AlertDialog alert = builder.create();
			   	alert.show();
	  		}
	  	}
	  	else
	  	{  		  	
		  // save last dialed number in cache
		  Call000Status.SetLastDialNumber(getApplicationContext(),number);
		  
		  Log.v(TAG,"Dialing["+cp.processedNumber_+"] AccessType["+accesstype+"]");
		  
		  if(accesstype == 6){	
				// The "000" prefix is added only to call type 1 numbers that do not already start
				// with it, so a number the user prefixed after the alert is not prefixed twice.
				if(cp.callType_ == 1 && cp.processedNumber_.startsWith("000") != true)
					DoMVoIPCall(this,"000"+cp.processedNumber_);
				else
					DoMVoIPCall(this,cp.processedNumber_);
		  } else {		  			  	
			  m_prevDialedNumber_ = number;
			  
			  m_dnisHandler = new DNISHandler();
			  Toast.makeText(this, "connecting", Toast.LENGTH_SHORT).show();
		      TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		      boolean IsRoaming = tMgr.isNetworkRoaming();
		      
		      NZThrGetDNIS sender;
		      
		      // Roaming in region 1 forces the last argument to 2. Otherwise the chosen access
		      // type is passed through.
		      if(Call000Status.GetRegion(this) == 1 && IsRoaming)
		    	  sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_, 2);
		      else	    		  		    	  
			  sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_, accesstype);
			  			  
			  m_dlg = new WaitDlg(this, "connecting", "connecting");
			  m_dlg.start();		      
			  sender.start();	    
		  }	    		          
		    
	}  
  }

  /**
   * Fills the header from stored settings: the region name, a "location" label whose text depends
   * on the language setting and notes roaming, the call mode, and the currency unit. Each stored
   * value is used directly as an array index, so it must be within its array's bounds.
   */
  private void Set_LocationText()
  {  	  
      TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      boolean IsRoaming = tMgr.isNetworkRoaming(); 
      String roaming = "";
      if(IsRoaming) {
    	  roaming = " Roaming";
      }
      
      mLocation = Call000Status.GetRegion(this);	    
   	  
	  String []SLocation = getResources().getStringArray(R.array.mylocation);    
	  
	  TextView txtlocation = (TextView) findViewById(R.id.txt_location);
	  
	  txtlocation.setText(SLocation[mLocation]);
	    
	  if(Call000Status.GetLanguage(getApplicationContext()) == 1)
		  txt_cur_loc.setText("내 위치:" + roaming);
	  else
	      txt_cur_loc.setText("I'm in" + roaming);
       
	  mIntlAccess = Call000Status.GetAccessType(this,1);
	  
	  String []SAccessList = getResources().getStringArray(R.array.access_list);	  
	  
	  mLocalAccess = Call000Status.GetAccessType(this, 0);
	  
	  String []SLAccessList = getResources().getStringArray(R.array.access_list_local);
	  
	  // For example, a local access of 0 and an international access of 6 show SLAccessList[0] + "
	  // / " + SAccessList[6].
	  String callmode = SLAccessList[mLocalAccess] + " / " + SAccessList[mIntlAccess];
	  
	  txt_contactName.setText(callmode);	  
	  btn_change_callmode.setText(getString(R.string.help_title_quick_setting));	   
	  
	  TextView txt_unit_value = (TextView) findViewById(R.id.txt_unit_value);
	    
	  String [] unit_USD_WON = getResources().getStringArray(R.array.unit_USD_WON);
	    	  
	  String unitValue="";
	  // Region 1 uses unit entry 1 and every other region uses entry 0.
	  if(mLocation == 1)
		  unitValue = unit_USD_WON[1];
	  else
		  unitValue = unit_USD_WON[0];
    
	  txt_unit_value.setText(unitValue);
  }  
  
  @Override
  public void onPause() {
	  // The generator is released here because onResume creates a new one on each resume.
	  super.onPause();
	  // onResume makes the tone generator again
	  synchronized (mToneGeneratorLock) {
	      if (mToneGenerator != null)
	          mToneGenerator.release();
	      mToneGenerator = null;
	  }
  }

  @Override
  public void onResume() {
	  super.onResume();
	  // Settings are read again on every resume, so changes made on the quick-setting screen
	  // appear on return.
	  Set_LocationText();
	  Get_Keypad_Setting();
	  Set_Num_Container();
				
	  // The tone generator is created on each resume; a RuntimeException leaves it null and
	  // playTone then stays silent.
	  synchronized (mToneGeneratorLock) {
	      if (mToneGenerator == null) {
	          try {
	              mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
	              setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
	          } catch (RuntimeException e) {
	              Log.w(TAG, "Exception caught while creating local tone generator: " + e);
	              mToneGenerator = null;
	          }
	      }
	  }
    
	  // The service is bound only while service is null, and through the application context. The
	  // result of bindService is only logged.
	  if (service == null) {
	      Log.v(TAG,getApplicationContext().bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE)
	           ?"sip service bound":"sip service binding failed");
	  }  
  }
    
  /**
   * Opens the same quick-setting screen as click_btn_accesstype.
   */
  public void click_btn_addcontracts()
  { 
	  Intent intent = new Intent(this, Help_Quick_Setting.class);
	  startActivity(intent);  
  }  
  
  public void click_btn_howtouse(View v)
  {
	  Intent intent = new Intent(this, Help_Quick_Guide.class);	  
	  startActivity(intent);
  }
  
  public void click_btn_accesstype(View v)
  {
	  Intent intent = new Intent(this, Help_Quick_Setting.class);
	  startActivity(intent);
  }
  
  /**
   * Disables the rate button until IncomeHandler enables it again and shows the balance views. It
   * then requests the balance, and if a number is entered it also looks up that number's rate.
   * With an empty number only the balance is fetched.
   */
  public void click_btn_get_rate(View v)   
  { 		  
	img_get_rate.setEnabled(false);
	img_get_rate.setClickable(false);
	  
    m_balancewindows = (TextView)findViewById(R.id.txt_balance_value);
    TextView txt_balance = (TextView)findViewById(R.id.txt_balance);
      
    m_balancewindows.setVisibility(View.VISIBLE);
    txt_balance.setVisibility(View.VISIBLE);

    String unitRate = "";
    String [] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW);	        
    
    Hashtable<String, String> param = new Hashtable<String, String>();
	    
	MessageBuilder.CreateGetBalance(this, param);
	    
	// The balance request is sent only if no other request is in flight, since RequestBalance
	// checks m_dlg.
	RequestBalance(param, m_balancewindows);    
	      
	RateManager ratemgr = new RateManager(this);

	String inputNum = number;
	
	if(inputNum.length() != 0) 
	{  		
	   String region = Integer.toString(Call000Status.GetRegion(this));
	   CallParam cp = new CallParam();
	   boolean bRet = NizCallHandler.ProcessDialedNumber(inputNum, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp);
	   if(bRet == false) {
		   txt_rate_value.setText(" : " + getString(R.string.error_fail_balance));
	   } else {	      
 		   String accesstype = Integer.toString(Call000Status.GetAccessType(this, cp.callType_));
 		   nizDataSet rateEntry = ratemgr.GetRate(region, cp.processedNumber_, accesstype);
 	    	      
 		   double base_rate = 0.0d;
 		   double callrate = 0.0d;
 		   String rate = "";
 		   
 		   if(rateEntry!= null) {
 			   base_rate = Double.parseDouble(rateEntry.getDataList().get("rate"));
 			   // The shown rate is the table rate plus the extra fee for the access type. For
 			   // example, a base of 10 with a fee of 2 gives 12.
 			   callrate = base_rate + Call000Status.GetExtraFee(this, Call000Status.GetAccessType(this,cp.callType_));
 		    		
 			   DecimalFormat df = null;
 			   
 			   if(Call000Status.GetRegion(this) == 0) {					
 					df = new DecimalFormat("#,##0.0");
 		    		unitRate = unit_cent_KRW[0];
 		    	    } else {
 		    	       df = new DecimalFormat("#,##0");
 		    	       unitRate = unit_cent_KRW[1];
 		    	    }   		    
 		   
 			   rate = df.format(callrate);
 		   }		   		  
 	      	
 		   if(rateEntry != null ) { 		   		   		   
 			   // Outside region 0 with access type 0, the price itself is not shown. The total is
 			   // compared with the free-call threshold instead, and a total equal to the threshold
 			   // counts as free, so 12 against 12 shows the free message.
 			   if(Call000Status.GetRegion(this) != 0 && Call000Status.GetAccessType(this,cp.callType_) == 0) { // free call check
 				   if(callrate <= Call000Status.GetFreeCallRate(this)) 
 					   txt_rate_value.setText(" : " + getString(R.string.alert_free_nation)); 	  
 				   else 		    			   		   	
 					   txt_rate_value.setText(" : " + getString(R.string.alert_not_free_nation));
 				   txt_destination.setText(" → " + rateEntry.getDataList().get("country"));	    	   	
 			   } else {
 				   txt_rate_value.setText(" : " + rate + " " + unitRate);	    	 
 				   txt_destination.setText(" → " + rateEntry.getDataList().get("country"));
 			   }
 		   } else {
 			   txt_rate_value.setText(" : " + getString(R.string.error_fail_balance)); // no matching rate
 		   } 
	   }
	   	      	      
	}    
  }     
    
  /**
   * Saves the parameters for IncomeHandler's retry, then starts the wait dialog before the sender
   * thread. The dialog is tied to the given view's context. Nothing happens while another request
   * holds m_dlg.
   */
  private void RequestBalance(Hashtable<String, String> param, View v)
  {		  
	  if(m_dlg == null) { 
		  m_prevParam = param;		      	    
		  NZThrSender sender = new NZThrSender(m_requesthandler);
		  String title = getString(R.string.alert_title_balance);
		  String message = getString(R.string.alert_message_balance);
		  m_dlg = new WaitDlg(v.getContext(), v, title, message);
		  m_dlg.start();
		  
		  sender.init(param);
		  sender.start();
	  }
  }
  
  /**
   * Saves the context and destination that IncomingHandler uses later, then requests the server
   * prefix for the destination. Nothing happens while another request holds m_dlg.
   */
  private void DoMVoIPCall(Context con, String destination)
  {
  	if(m_dlg == null) {
  		this.con_ = con;
  		mDialedDestination_ = destination;
  		Hashtable<String, String> param = new Hashtable<String, String>();	  
  	    
  		MessageBuilder.CreateGetMVoIPPrefix(con, param, destination);
	  	    
  		mprevParam_ = param;	  
  		NZThrSender sender = new NZThrSender(m_loginhandler);
	    String title = "Connecting..";
  		String message = "Connecting..";
	    m_dlg = new WaitDlg(con, title, message);
	    m_dlg.start();
     
  		sender.init(param);
  		sender.start();
  	}
  }

  /**
   * On message 1 it redials from the shared Call000MainTab fields. A null prev_accesstype uses
   * doCall with the stored access type; otherwise Do_Dial gets the parsed value. Any other message
   * is ignored.
   */
  class CallHandlerWiFi extends Handler {
    int retry = 0;

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
    	  String phone_no = Call000MainTab.phone_no;
    	  String call_type = Call000MainTab.prev_accesstype;
    	  if (phone_no != null && call_type == null) {
    		  doCall();
    	  } else if (phone_no != null && call_type != null) {
    		  Do_Dial(Integer.parseInt(call_type));
    	  }
      }
    }
  }

  /**
   * Handles the gateway-number reply. The dialog is closed first in every case. An empty reply
   * does nothing more.
   */
  class DNISHandler extends Handler {
    static final public int max_retry = 3;

    int retry = 0;

    @Override
    public void handleMessage(Message msg) {      
      
      WaitDlg.stop(m_dlg);
      m_dlg = null;
      
      String dnis = (String) msg.obj;
      
      Log.v(TAG,"DNIS["+dnis+"]");

	      if(dnis.length()!=0)
	      {
	    	  String m_packageName = getPackageName();
	    	   try {
	    	       // The call goes to the number the user entered. The phone app's gateway extras
	    	       // name this package and the tel: URI of the returned number, so the call is
	    	       // routed through that number.
	    	       Intent dialEvent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_prevDialedNumber_));
	    	       dialEvent.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE", m_packageName);
	    	       dialEvent.putExtra("com.android.phone.extra.GATEWAY_URI", "tel:"+dnis);
	    	       // The NEW_TASK flag is added to the call intent before it is started.
	    	       dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    	       
	    	       startActivity(dialEvent);
	    	       
	    	       // The field is cleared only after the call intent starts. If startActivity
	    	       // throws, the number stays for another try.
	    	       number = "";	    	       
	    	   }
	    	   catch(Exception e){
	    	       e.printStackTrace();   
	    	    }
	      }
      }
    }

  /**
   * Handles the balance reply. The reply is JSON with an integer RETURN and a MESSAGE.BALANCE
   * string. An empty reply counts as result 100 and unparseable JSON as result 1.
   */
  class IncomeHandler extends Handler {
    static final public int max_retry = 1;

    int retry = 0;
      
    @Override
    public void handleMessage(Message msg) {      
      
      WaitDlg.stop(m_dlg);
      m_dlg = null;
      
      JSONObject obj = null;

      String resultstr = (String) msg.obj;

      String balance = "";

      // 100 is the no-connection code used in the switch below, so an empty reply shows the
      // no-connection message.
      int result = 100;
      
      if (resultstr.length() == 0) {
          result = 100;
      } else {
			try {
				obj = new JSONObject(resultstr);
					
				result = obj.getInt("RETURN");
				JSONObject msgobj = obj.getJSONObject("MESSAGE");
				balance = msgobj.getString("BALANCE");
			} catch (JSONException e) {
				e.printStackTrace();
				result = 1; // error with response data
			}
      }      
       
      if (result == 0) {
				
	          String myBalance = "";
	          int region = Call000Status.GetRegion(NZDialerTemp.this);
	          ImageView img = (ImageView) findViewById(R.id.img_bal_unit );
	          img.setVisibility(View.VISIBLE);
	          
	          DecimalFormat df = null;
	          // Region 0 shows two decimals and other regions whole numbers. For example, "1234.5"
	          // becomes "1,234.50" in region 0. Elsewhere it becomes "1,234", because
	          // DecimalFormat's default half-even rounding keeps the even 4.
	          if(region == 0) {
	        	  df = new DecimalFormat("#,##0.00");
	        	  img.setImageResource(R.drawable.bu_balance ); // change image 	        	  	        	
	          } else {
	        	  df = new DecimalFormat("#,##0");
		          img.setImageResource(R.drawable.bu_balance_kor ); // change image
	          }
	          
	          double dBalance = Double.valueOf(balance);
	          myBalance = df.format(dBalance);
	          
	          m_balancewindows.setText(myBalance);
	                                     
	          try {
	        	  JSONObject msgobj = obj.getJSONObject("ACTIONS");
	        	  String pin = msgobj.getString("PIN");
	        	  Call000Status.SetPIN(NZDialerTemp.this, pin);
	          } catch (JSONException e) {
	        	  // Pin를 가져오기를 실패하더라도 무시한다.
	          }
				
	          // The retry count lives in the single m_requesthandler instance and is shared by
	          // every balance request, so it is reset after each success.
	          retry = 0;
      } else { // fail

    	  // retry before showing an error
    	  if (retry < max_retry) {
          	++retry;
          	RequestBalance(m_prevParam, m_balancewindows);
          } else {
          	String message = getString(R.string.error_no_connection);
        	  
          	// Codes 1 and 4, and any code not listed, keep the default no-connection message.
          	switch (result) {
          	case 1:
          		break;
          	case 2:
          		message = new String("ECODE=NO_ANI "+getString(R.string.contact_cs));
          		break;
          	case 3:
          		message = new String(getString(R.string.error_cc_reject));
          		break;
          	case 4:
          		break;
          	case 5:
          		message = new String(
          		getString(R.string.error_pin_invalid_or_zero_balance));
          		break;
          	case 100:
          		message = new String(getString(R.string.error_no_connection));
          		break; // no connection
          	case 101:
          		message = new String(getString(R.string.contact_cs));
          		break;
          	default:
          		break;
          	}
          	// Reset so that the next balance press again gets one silent retry.
          	retry = 0;
            
			AlertDialog.Builder builder = new AlertDialog.Builder(NZDialerTemp.this);
			builder.setMessage(message)            	
			.setCancelable(false)
			.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id)
            	{	            	   
            		m_balancewindows.setText(getString(R.string.error_fail_balance));
            	}
			});
          	
			AlertDialog alert = builder.create();
 		    alert.show();

      
          }
      }
      
      // The button is enabled again after every reply, including while a retry is in flight.
      img_get_rate.setEnabled(true);
      img_get_rate.setClickable(true);
      
    }      
  }

  /**
   * Handles the mVoIP prefix reply. On success it makes sure a SIP registration exists and then
   * places the call. Otherwise it resends the saved request up to three times before showing an
   * error.
   */
  class IncomingHandler extends Handler 
  { // for mVoIP
    static final public int max_retry = 3;
    int retry = 0;
      
    @Override
    public void handleMessage(Message msg) {      
      
      WaitDlg.stop(m_dlg);
      m_dlg = null;
      
      String prefix = "";
   
      String resultstr = (String) msg.obj;
      
      JSONObject jsonObj = null;	    	
      // An empty reply or bad JSON is treated as result 1, which takes the retry branch below.
      int result = 1;
            
      if (resultstr.length() == 0) {
          result = 1;
      } else {
			try {
				jsonObj = new JSONObject(resultstr);
				result = jsonObj.getInt("RETURN");
			} catch (JSONException e) {
				e.printStackTrace();
				result = 1; // error with response data
			}
      }      
            
	  // Without the SIP service connected yet, the request is resent like a failed one.
	  if (result == 0 && jsonObj != null && service != null) 
      {	
		    try {
				JSONObject actionobj = jsonObj.getJSONObject("ACTIONS");
				// A reply without ACTIONS.PREFIX leaves the prefix as "", and the call is still
				// placed with the bare destination.
				prefix = actionobj.getString("PREFIX");
			} catch (JSONException e1) {
			}
				
				retry = 0;
				// do sip registration
				String currentMVOIPURL = Call000Status.GetCurrentRegMVoIP(con_);
				
				int acctId;
				// errorcount stays -1, and acctId becomes -1, if the service call throws. Either
				// value fails the reuse check below and forces a new registration.
				int errorcount = -1;
				
				try {				
					acctId = service.getNizcallREGID();
					errorcount = service.getNizcallErrorCount();
				} catch (RemoteException e) {
					e.printStackTrace();
					acctId = -1;
				}
				
	    	    // The existing registration is reused only if the stored URL equals the configured
	    	    // one, the service reports an id of at least 1 and an error count of 0.
	    	    if(currentMVOIPURL.equals(Call000Status.GetURLREGMVOIP(con_)) && acctId >= 1 && errorcount == 0){
	    	     	//do nothing
	    	    } else {
	    	    	try {
	    	    		
	    	    		Log.d(TAG,"Make new registration acctId["+acctId+"] errorcount["+errorcount+"]");  
	    	    		Call000Status.SetCurrentRegMVoIP(con_, Call000Status.GetURLREGMVOIP(con_));	                    	
		    	    	service.SetSIPRegistration(Call000Status.GetURLREGMVOIP(con_),
		    	    					 		Call000Status.GetPIN(con_),
		    	    					 		Utils.getESN(con_));
		    	    	
		    	    	try {
							// Blocks this handler's thread for 700 ms after a new registration,
							// before the account id is read again for the call.
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		    	    	
					} catch (RemoteException e) {
						e.printStackTrace();
					}	    	                      
	    	    }
				
	    	    //make call with prefix
	    	    try {

	    	    	// The id is read again because a new registration above can change it.
	    	    	acctId=	service.getNizcallREGID();
	    	    	
	    	    	Log.d(TAG,"acctId to use mVoIP call = acctId["+acctId+"] errorcount["+errorcount+"]");
	    	    	
					// For example, prefix "99", destination "00012345" and URL "host" give
					// "sip:9900012345@host".
					service.makeCall("sip:" + prefix + mDialedDestination_  + "@" + Call000Status.GetCurrentRegMVoIP(con_), acctId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		    
      }
      else {
    	  // Each retry resends mprevParam_ with a new sender and wait dialog. After three retries
    	  // the counter resets and an alert with a do-nothing OK button is shown.
    	  if (retry < max_retry) {
	          	++retry;
	          	Toast.makeText(con_, "connecting", Toast.LENGTH_SHORT).show();
	          	NZThrSender sender = new NZThrSender(m_loginhandler);
	            String title = "connecting";
	     		String message = "connecting";
	            m_dlg = new WaitDlg(con_, title, message);
	            m_dlg.start();
	     
	     		sender.init(mprevParam_);
	     		sender.start();
	          
	          } else {
	        	retry = 0;
	            String confirm = "OK";
				AlertDialog.Builder builder = new AlertDialog.Builder(con_);
				String message = "Can not connect Nizcall service...";
				builder.setMessage(message)            	
				.setCancelable(false)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) {	            	   

	            	}
				});
				builder.create().show();	  		      
	          }
      }      
      // This runs after every reply, including ones that start a retry, so the field is empty
      // while a retry is in flight.
      number="";
    }      
  }  
}
