/*
 * Runs a phone keypad screen that builds a dial string from button presses, shows per-mode call
 * rates and the account balance, and places calls in one of three access modes. A WiFi call asks
 * the server for a prefix through NZThrSender, then hands a SIP URI to the bound ISipService.
 * Other modes ask NZThrGetDNIS for an access number and dial it through the system phone app.
 * Background threads report back to Handler subclasses on this activity; these stop the shared
 * WaitDlg held in m_dlg, resend failed requests a limited number of times and show errors. The
 * field number is the dial string that every keypad, long-press, dial and handler path reads or
 * resets. onPause releases the tone generator and onResume creates it again.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.dial.CallParam;
import com.RenviMex.Nizcall000.dial.NZPlan;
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
 * Acts as both click and long-click listener for every keypad key, the call button and the three
 * mode buttons, so both callbacks dispatch on the view id; onLongClick sets mLongClick so the
 * click that follows a long press is ignored.
 */
public class NZDialer3Button extends Activity
implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Static, so the value is shared by every instance of this screen; onCreate refreshes it from
	 * Call000Status only after Set_LocationText may already have stored the WiFi mode.
	 */
	static private int callMode = NizCallHandler.ACCESSTYPE_WIFI;
	static private final String TAG = "NZDialer";
	private TextView numText = null;
	private TextView txt_destination = null;
	private TextView m_balancewindows = null; 
	private TextView txt_plan = null;
	private Button btn_wifi_rate = null;
	private Button btn_basic_rate = null;
	private Button btn_free_rate = null;
	private ImageButton btn_call = null;
	private TextView txt_help_nation = null;
	private TextView txt_help_recommand = null;
	private TextView txt_help_rate = null;
	private TextView txt_cur_loc = null;
	private LinearLayout linear_line;
	private View popupview = null;
	private ImageView img_get_rate =null;
	private PopupWindow popup = null;
	// Local tone generator
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * Each key tone lasts 150 ms at volume 80 on ToneGenerator's 0 to 100 scale, played on the
	 * music stream so the media volume keys adjust it.
	 */
	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_RELATIVE_VOLUME = 80;
	private ToneGenerator mToneGenerator;
	private Vibrator mVibrator;
	private long[] mVibratePattern;
	/**
	 * Passed as the repeat index to Vibrator.vibrate, where -1 plays the pattern once.
	 */
	private static final int VIBRATE_NO_REPEAT = -1;
	String localPath = "file:///android_asset/";
	private String number = "";	
	/**
	 * Region index, used both to pick a name from the mylocation array and as the checked row of
	 * the location dialog, which writes it before it is saved.
	 */
	private int mLocation = 0;
	/**
	 * Set by onLongClick and cleared at the end of every onClick, so only the click that ends a
	 * long press is skipped.
	 */
	private boolean mLongClick = false;
	/**
	 * The number as typed, kept when a DNIS request starts so DNISHandler can dial or record it
	 * even after number has been changed.
	 */
	private String m_prevDialedNumber_ = "";
	
	
	/**
	 * Guards mToneGenerator, which onPause releases and onResume recreates while playTone may be
	 * using it.
	 */
	private Object mToneGeneratorLock = new Object();
	/**
	 * Both keypad preferences are reloaded from Call000Status in each onResume through
	 * Get_Keypad_Setting.
	 */
	Boolean mDTMFToneEnabled = true;
	private boolean prefVibrateOn = true;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_3call_button);

		//Set Main
		numText = (TextView) findViewById(R.id.num_container);
		txt_plan = (TextView) findViewById(R.id.txt_plan); 
		btn_wifi_rate = (Button) findViewById(R.id.btn_wifi_rate);
		btn_basic_rate = (Button) findViewById(R.id.btn_basic_rate);
		btn_free_rate = (Button) findViewById(R.id.btn_free_rate);
		txt_destination = (TextView) findViewById(R.id.txt_destination);
		img_get_rate = (ImageView)findViewById(R.id.img_get_rate);
		txt_destination.setText("");
		txt_cur_loc = (TextView) findViewById(R.id.txt_cur_loc);
		btn_call = (ImageButton)findViewById(R.id.call);
		linear_line = (LinearLayout)findViewById(R.id.linear_line_keypad);
		
		//Set Popup
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		int mDisWitdh = dis.getWidth();
		int mDisHeight = dis.getHeight()-500;
        
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int popupWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);	
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, dm);
		popupview = View.inflate(this, R.layout.popup_view, null);
		// The popup spans the full display width and is 140 dp tall; the constructor asks for
		// focus but the next line turns it off, so key presses keep reaching onKeyDown, which
		// dismisses it.
		popup = new PopupWindow(popupview, mDisWitdh,height,true);
		popup.setFocusable(false);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		
		txt_help_nation = (TextView)popupview.findViewById(R.id.txt_help_nation);
		txt_help_rate = (TextView)popupview.findViewById(R.id.txt_help_rate);
		txt_help_recommand = (TextView)popupview.findViewById(R.id.txt_help_recommand);

		// Order matters here: Set_LocationText may store the WiFi mode for regions without the
		// other buttons, and the mode is read back only afterwards; initVibrationPattern runs
		// before Get_Keypad_Setting, while prefVibrateOn still has its default true, so the
		// pattern is built whatever the user preference is.
		Set_LocationText();
		initVibrationPattern();
		Get_Keypad_Setting();
		
		callMode = Call000Status.GetCallMode(getApplicationContext());
		Set_CallMode_Button(callMode);
		
		// A null phone_no is treated as a fresh launch, so launch-time setup runs here; a non-null
		// value is instead loaded into the dial string at the end of onCreate.
		if( Call000MainTab.phone_no == null ) 
		{
			Call000Status.DoInitJobForAppLaunch(this);
		}
		
		if( serviceIntent == null ) {
		  serviceIntent = new Intent(this, SipService.class);
		}
		
		// Start SIP at loading this page
		Thread t1 = new Thread("StartSip") { 
      public void run() { 			  			  
			  startService(serviceIntent);
      } 
    }; 
    t1.start();

		ImageButton buttonOne = (ImageButton) findViewById(R.id.one);
		buttonOne.setOnClickListener(this);
		
		ImageButton buttonTwo = (ImageButton) findViewById(R.id.two);
		buttonTwo.setOnClickListener(this);
		
		ImageButton buttonThree = (ImageButton) findViewById(R.id.three);
		buttonThree.setOnClickListener(this);
		
		ImageButton buttonFour = (ImageButton) findViewById(R.id.four);
		buttonFour.setOnClickListener(this);
		
		ImageButton buttonFive = (ImageButton) findViewById(R.id.five);
		buttonFive.setOnClickListener(this);
		
		ImageButton buttonSix = (ImageButton) findViewById(R.id.six);
		buttonSix.setOnClickListener(this);
		
		ImageButton buttonSeven = (ImageButton) findViewById(R.id.seven);
		buttonSeven.setOnClickListener(this);
		
		ImageButton buttonEight = (ImageButton) findViewById(R.id.eight);
		buttonEight.setOnClickListener(this);
		
		ImageButton buttonNine = (ImageButton) findViewById(R.id.nine);
		buttonNine.setOnClickListener(this);
		
		ImageButton buttonZero = (ImageButton) findViewById(R.id.zore); //button 0
		buttonZero.setOnClickListener(this);
		// Zero, backspace and call also take long presses: zero appends a plus sign, backspace
		// clears the whole string, and call opens the quick call dialog.
		buttonZero.setOnLongClickListener(this);
		
		ImageButton buttonStar = (ImageButton) findViewById(R.id.star);
		buttonStar.setOnClickListener(this);
		
		ImageButton buttonSharp = (ImageButton) findViewById(R.id.sharp);
		buttonSharp.setOnClickListener(this);
		
		ImageButton buttonBackspace = (ImageButton) findViewById(R.id.backspace);
		buttonBackspace.setOnClickListener(this);
		buttonBackspace.setOnLongClickListener(this);
		
		ImageButton buttonCall = (ImageButton) findViewById(R.id.call);
		buttonCall.setOnClickListener(this);	
		buttonCall.setOnLongClickListener(this);		
		
		btn_basic_rate.setOnClickListener(this);
		btn_wifi_rate.setOnClickListener(this);
		btn_free_rate.setOnClickListener(this);
		
		Button btnclose =  (Button) popupview.findViewById(R.id.btn_close);
		btnclose.setOnClickListener(new Button.OnClickListener() 
		{	  
		  @Override  
		  public void onClick(View v) 
		  {  
			  popup.dismiss();  
		  }  
		});  
		
		Button btn_never_show =  (Button) popupview.findViewById(R.id.btn_never_show);
		// Sets the flag that the mode buttons test with GetPopUpPage before they show the help
		// popup.
		btn_never_show.setOnClickListener(new Button.OnClickListener() 
		{	  
		  @Override  
		  public void onClick(View v) 
		  {  
			  //save sharedpreference
			  Call000Status.SetPopUpPage(getApplicationContext(), true);
			  popup.dismiss();
		  }  
		});  
		
		String text = Call000MainTab.phone_no;
		if( text != null ) {
		  number = text;
		  Set_Num_Container();
		}
    }
	
	/**
	 * Any key press closes the help popup. Back is consumed and replaced by a confirm dialog that
	 * finishes the activity only on confirm; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( popup != null ){
			// Popup window
			popup.dismiss();
		}
		
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			new AlertDialog.Builder(this)
	           .setIcon(R.drawable.icon)
	           .setTitle(getString(R.string.quit_nizcall_title))
	           .setMessage(getString(R.string.quit_nizcall_question))
	           .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener()
	            {             	
	                public void onClick(DialogInterface dialog, int whichButton)
	                { 
	                	NZDialer3Button.this.finish();	                	 
	                }
	        }).setNegativeButton(getString(R.string.alert_cancel), null).show();
			return true;
		} 		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only a stored value of 1 turns a feature on; any other value, including 0, turns it off.
	 */
	private void Get_Keypad_Setting()
	{
		// key 0: DTMF tone, key 1: haptic feedback
		int ksound = Call000Status.GetKeypadSetting(getApplicationContext(), 0);
		if( ksound == 1 )
			mDTMFToneEnabled = true;
		else
			mDTMFToneEnabled = false;		
		
		int kvibrate = Call000Status.GetKeypadSetting(getApplicationContext(), 1);
		if( kvibrate == 1 )
			prefVibrateOn = true;
		else
			prefVibrateOn = false;
	}
	
	// Call modes: 6 = WiFi, 1 = basic, 0 = free
	private void Set_CallMode_Button(int callmode_type)
	{
		// Each case updates the button look and also persists the mode, so doCall later dials in
		// whatever was chosen here. Any value other than the three access types leaves both the
		// buttons and the stored mode unchanged.
		switch(callmode_type)
		{
			case NizCallHandler.ACCESSTYPE_WIFI:
				btn_call.setBackgroundResource(R.drawable.call_btn_wifi);
				btn_basic_rate.setSelected(false);
				btn_wifi_rate.setSelected(true);
				btn_free_rate.setSelected(false);
				Call000Status.SetCallMode(getApplicationContext(), NizCallHandler.ACCESSTYPE_WIFI);
				break;
				
			case NizCallHandler.ACCESSTYPE_TOLLFREE:
				btn_call.setBackgroundResource(R.drawable.call_btn_basic);
				btn_basic_rate.setSelected(true);
				btn_wifi_rate.setSelected(false);
				btn_free_rate.setSelected(false);
				Call000Status.SetCallMode(getApplicationContext(), NizCallHandler.ACCESSTYPE_TOLLFREE);
				break;
				
			case NizCallHandler.ACCESSTYPE_FREEINTER:
				btn_call.setBackgroundResource(R.drawable.call_btn_free);
				btn_basic_rate.setSelected(false);
				btn_wifi_rate.setSelected(false);
				btn_free_rate.setSelected(true);
				Call000Status.SetCallMode(getApplicationContext(), NizCallHandler.ACCESSTYPE_FREEINTER);
				break;
				
		}
	}

	/**
	 * Releasing the generator frees the audio resource while the screen is hidden; playTone only
	 * logs and skips while it is null.
	 */
	@Override
	public void onPause() {
			super.onPause();
			// Popup window
			if(popup != null)
				popup.dismiss();
			// onResume makes the tone generator again
			synchronized (mToneGeneratorLock) {
				if (mToneGenerator != null)
					mToneGenerator.release();
				mToneGenerator = null;
			}
	}
	
	// Implemented onclick method for viewing popup window  
	@Override
	public void onClick(View view) {
		
		// A long press is followed by a click on release because onLongClick returns false. This
		// flag drops that click, so a long press on zero adds only the plus sign and not a plus
		// followed by a zero.
		if (!mLongClick) {
			// Any key except the three mode buttons closes the help popup; the mode buttons leave
			// it open so they can fill and show it.
			if( (view.getId() !=  R.id.btn_basic_rate) && (view.getId() !=  R.id.btn_wifi_rate )
					&& (view.getId() !=  R.id.btn_free_rate) ){
				if(popup != null)
					popup.dismiss();
			}
			
			switch (view.getId()) {
			case R.id.btn_wifi_rate:
				// The help popup appears below the keypad row only while the never-show flag is
				// unset; the mode switch happens either way.
				if(!Call000Status.GetPopUpPage(getApplicationContext())){
					Drawable d = getResources().getDrawable(R.drawable.btn_callmode_state_selected_wifi);
	            	  popup.setBackgroundDrawable(d);				
					popup.showAsDropDown(linear_line);		
					txt_help_nation.setText(getString(R.string.pop_wifi_nation));
					txt_help_rate.setText(getString(R.string.pop_wifi_rate));
					txt_help_recommand.setText(getString(R.string.pop_wifi_recommand)+" ");
				}	
				Set_CallMode_Button(NizCallHandler.ACCESSTYPE_WIFI);
				break;
				
			case R.id.btn_basic_rate:
				if(!Call000Status.GetPopUpPage(getApplicationContext())){
					Drawable d = getResources().getDrawable(R.drawable.btn_callmode_state_selected_basic);
	            	  popup.setBackgroundDrawable(d);							
					popup.showAsDropDown(linear_line);
					txt_help_nation.setText(getString(R.string.pop_basic_nation));
					txt_help_rate.setText(getString(R.string.pop_basic_rate));
					txt_help_recommand.setText(getString(R.string.pop_basic_recommand));
				}	
				Set_CallMode_Button(NizCallHandler.ACCESSTYPE_TOLLFREE);
				break;
				
			case R.id.btn_free_rate:
				if(!Call000Status.GetPopUpPage(getApplicationContext())){
					Drawable d = getResources().getDrawable(R.drawable.btn_callmode_state_selected_free);
	            	  popup.setBackgroundDrawable(d);		
					popup.showAsDropDown(linear_line);
					txt_help_nation.setText(getString(R.string.pop_free_nation));
					txt_help_rate.setText(getString(R.string.pop_free_rate));
					txt_help_recommand.setText(getString(R.string.pop_free_recommand));
				}
				Set_CallMode_Button(NizCallHandler.ACCESSTYPE_FREEINTER);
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
			case R.id.zore:
				number += "0";
				playTone(ToneGenerator.TONE_DTMF_0);
				break;
			case R.id.star:
				playTone(ToneGenerator.TONE_DTMF_S);
				number += "*";
				break;
			case R.id.sharp:
				playTone(ToneGenerator.TONE_DTMF_P);
				number += "#";
				break;
			case R.id.backspace:
				if (number != null && number.length() > 0) {
					number = number.substring(0, number.length() - 1);
				}
				break;
			case R.id.call:
				// With digits present, the call goes out in the stored mode. An empty string
				// instead recalls the last dialed number, which Set_Num_Container then shows, so a
				// second press dials it.
				if( number.length() > 0 ) 
				{
					doCall();
				} else {
					// Latest dialed number
					number = Call000Status.GetLastDialNumber(getApplicationContext());
				}									
				break;
			default:
				break;
			}

			// Vibration and the display refresh follow every short click, including presses on the
			// mode buttons.
			vibrate();
			Set_Num_Container();
		}
		mLongClick = false;
	}
	
	void playTone(int tone) {
		// Silent and vibrate ringer modes suppress the tone even when the keypad preference
		// enables it.
		if (mDTMFToneEnabled) {

			AudioManager audioManager = 
				(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
				return;
			}

			synchronized (mToneGeneratorLock) {
				if (mToneGenerator == null) {
					Log.w(TAG, "playTone: mToneGenerator == null, tone: "+ tone);
					return;
				}
				// Start the new tone (will stop any playing tone)
				mToneGenerator.startTone(tone, TONE_LENGTH_MS);
			}
		}
	}
	
	/**
	* Vibrate on screen tap depending on user preferences.
	*/
	private synchronized void vibrate() {
		if (prefVibrateOn) {
			if (mVibrator == null) {// init mVibrator
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			mVibrator.vibrate(mVibratePattern, VIBRATE_NO_REPEAT);
		}
	}
	  /**
	   * Copies the int array resource into the long[] that Vibrator expects; if the resource is
	   * missing, vibration is switched off and the copy is skipped.
	   */
	  private void initVibrationPattern() {
		  int[] pattern = getResources().getIntArray(R.array.config_virtualKeyVibePattern);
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
	
	/**
	 * Dials in the mode last stored by Set_CallMode_Button, read from Call000Status rather than
	 * from the static callMode field.
	 */
	private void doCall() {
	
		int accessType = Call000Status.GetCallMode(getApplicationContext());
		
		Do_Dial(accessType);
	}	
	
	// Set show digit by size	
	private void Set_Num_Container()
	{
		// Up to 15 characters use the normal digit style, and longer strings, such as one of 16
		// characters, use the big digit style. An empty string shows the hint text and also resets
		// the three mode buttons and the destination label that click_btn_get_rate fills.
		if( (number.length() > 0 ) &&  (number.length() <= 15) )
		{
			numText.setTextAppearance(this, R.style.num_container_digit);
			numText.setText(number);
		}
		else if(number.length() > 15 )
		{
			numText.setTextAppearance(this, R.style.num_container_big_digit);
			numText.setText(number);
		}
		else 
		{
			numText.setTextAppearance(this, R.style.num_container_defualt);
			numText.setText(getResources().getString(R.string.dialer_num_comment));
			btn_wifi_rate.setText(getString(R.string.btn_wifi_text));
			btn_basic_rate.setText(getString(R.string.btn_basic_text ));
			btn_free_rate.setText(getString(R.string.btn_free_text));
			txt_destination.setText("");
		}	
	}
	
	/**
	 * Returning false leaves the long press unconsumed, which is why onClick checks mLongClick.
	 * The call button opens the quick call dialog only when a number has been typed.
	 */
	@Override
	public boolean onLongClick(View view) {
		
		if( popup != null )
			popup.dismiss();
		
		
		switch (view.getId()) {
		case R.id.call:
			
			if(number.length() > 0)
			{
				Show_Quick_Call_Dialog();
			}
				
			break;
			
		case R.id.backspace:
			number = "";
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
	 * Shows nothing when ProcessDialedNumber rejects the number. Both rates come from the rate
	 * entry looked up for the WiFi access type, and the basic figure adds the toll-free extra fee:
	 * a rate of 30 with a fee of 5 lists 30 and 35. A missing entry leaves both figures at 0.
	 */
	private void Show_Quick_Call_Dialog(){
		
		 RateManager ratemgr = new RateManager( this );
		 CallParam cp = new CallParam();         					
		
        boolean bRet = NizCallHandler.ProcessDialedNumber(number, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp );
			
		if(bRet == true)
 		{
			double wifi_rate = 0;
			double tollfree_rate = 0;								
			String strRate = null;   		
			nizDataSet wrateEntry = null;		 
			
			String region = Integer.toString(Call000Status.GetRegion(this));
			
			wrateEntry = ratemgr.GetRate(region, cp.processedNumber_, Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
			
			if ( wrateEntry != null ) {
				strRate = wrateEntry.getDataList().get("rate");
				wifi_rate = Double.parseDouble(strRate);
			}
			 
			if ( wrateEntry != null ) {
				strRate = wrateEntry.getDataList().get("rate");
				tollfree_rate = Double.parseDouble(strRate);
				 
				double access_rate = Call000Status.GetExtraFee(NZDialer3Button.this, NizCallHandler.ACCESSTYPE_TOLLFREE);
				tollfree_rate = tollfree_rate + access_rate;
			 }
			
			String unitRate;
			DecimalFormat df;
			String str_wifi_rate;
			String str_tollfree_rate;		
			unitRate =  null;
			
			 String[] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW); 		 

			 
			/// Exchange Rate Define
	         if ( Call000Status.GetRegion(NZDialer3Button.this) == Call000Status.LOCATION_US ) {   	        	 	       	
	        	 df   = new DecimalFormat("#,##0.0");
	        	 unitRate =  unit_cent_KRW[0];
	         }
	         else {	        	
	        	 df = new DecimalFormat("#,##0");
	        	 unitRate =  unit_cent_KRW[1];
	         }   
	         
	         str_wifi_rate = df.format(wifi_rate);
	         str_tollfree_rate = df.format(tollfree_rate);
	         
	         final ArrayList<String> quickList = new ArrayList<String>();
	         
	         String[] quick_call = getResources().getStringArray(R.array.quick_call); 	
	        	        
	        quickList.add(quick_call[0]+" "+str_wifi_rate+" "+unitRate); //wifi
	        // Region ETC gets only the WiFi row, so row 0 always means WiFi and any other row
	        // means toll-free.
	        if  ( Call000Status.GetRegion(NZDialer3Button.this) != Call000Status.LOCATION_ETC) {	
	        	quickList.add(quick_call[1]+" "+str_tollfree_rate+" "+unitRate); //basic
	        }	        
	        
	        final CharSequence[] items = quickList.toArray(new CharSequence[quickList.size()]); 
	 		
	 		AlertDialog.Builder builder = new AlertDialog.Builder(NZDialer3Button.this);
	 		builder.setTitle(getString(R.string.dialer_quick_call_title));
	 		builder.setIcon(R.drawable.icon);
	 		builder.setItems(items, new DialogInterface.OnClickListener() 
	 		{
	 			public void onClick(DialogInterface dialog, int item) {	 	
	 				Log.v(TAG, "Selected index " + items[item]);
	 				if ( item == 0 ) {
	 					Do_Dial(NizCallHandler.ACCESSTYPE_WIFI);
		 			}
		 			else {
		 				Do_Dial(NizCallHandler.ACCESSTYPE_TOLLFREE);
		 			}
	 			}
	 		});
	 		AlertDialog alert = builder.create();
	 		alert.show();        				
 		}
		
	}	
	
	/**
	 * Normalizes the typed number with ProcessDialedNumber, which fills cp with the processed
	 * number and call type. It then routes by access type: WiFi goes through DoMVoIPCall, and
	 * anything else goes through a DNIS request.
	 */
	private void Do_Dial(int accessType) {
		   
		CallParam cp = new CallParam();

		boolean dialable = NizCallHandler.ProcessDialedNumber(number, Call000Status.GetRegion(this),
        Utils.getPhoneNumber(this), cp);
		
		Log.v(TAG, "Dialable["+dialable+"], Dialed["+number+"], CallType["+cp.callType_+"], processed["+cp.processedNumber_+"]");
		
		// Outside region KO, an undialable number gets an offer to prepend 000, so 44123 becomes
		// 00044123 on confirm; in region KO nothing happens. The new string is only shown, and it
		// is dialed on the next press.
		if( dialable == false )
		{
			if( Call000Status.GetRegion(this) != Call000Status.LOCATION_KO ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage( getString(R.string.dialer_alert_for_intl) )
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) {
				        	    number =  "000"+number; 
				                numText.setText(number);
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else {
			// Saved before dialing; this is the number that a press on the call button with an
			// empty string recalls.
			Call000Status.SetLastDialNumber(getApplicationContext(), number);
			Log.v(TAG, "Dialing["+cp.processedNumber_+"] AccessType["+accessType+"]");
			
			if( accessType == NizCallHandler.ACCESSTYPE_WIFI ) {
				// International numbers that lack the 000 prefix get it added, so a processed
				// 81312345678 is sent as 00081312345678.
				if( cp.callType_ == NizCallHandler.CALLTYPE_INTERNATIONAL &&
				  !cp.processedNumber_.startsWith("000") ) 
				{
				  
				  DoMVoIPCall( this, "000"+cp.processedNumber_ );
				} else {
				  
				  DoMVoIPCall( this, cp.processedNumber_ );
				}
			} else {
				// A new DNISHandler is made for each dial, and m_prevDialedNumber_ keeps the typed
				// number for it.
				m_prevDialedNumber_ = number;
				m_dnisHandler = new DNISHandler();

				Toast.makeText(this, "connecting", Toast.LENGTH_SHORT).show();
				
				TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		        boolean isRoaming = tMgr.isNetworkRoaming();
		        NZThrGetDNIS sender = null;
		        
		        // While roaming in region 1, request the DNIS with access type 2
		        if( Call000Status.GetRegion(this) == Call000Status.LOCATION_KO && isRoaming ) {
	            sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_, NizCallHandler.ACCESSTYPE_LOCAL);
		          
	          } else {
	            sender = new NZThrGetDNIS(m_dnisHandler, this, cp.processedNumber_, cp.callType_, accessType);
	          }
		        
		        String title = "connecting"; 
		        String message = "connecting";	        
				// The wait dialog stored in m_dlg is stopped by DNISHandler when the DNIS reply
				// arrives.
				m_dlg = new WaitDlg(this, title, message);
				m_dlg.start();

				sender.start();
			}
		}
	}

	/**
	 * Refreshes the location label and the set of visible mode buttons from the stored region,
	 * which is used as an index into the mylocation array and so must lie within it. Region KO
	 * shows all three buttons. US, CH and JP hide the free button and switch from free mode to
	 * WiFi. ETC shows only WiFi and forces WiFi mode. Any other region leaves visibility as it
	 * was.
	 */
	private void Set_LocationText() {
		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRoaming = tMgr.isNetworkRoaming();
        String roaming = "";
        if( isRoaming ) 
          roaming = " : Roaming";
		
		mLocation = Call000Status.GetRegion(this);
		
		String[] SLocation = getResources().getStringArray(R.array.mylocation);
		TextView txtlocation = (TextView) findViewById(R.id.txt_location);
		txtlocation.setText(SLocation[mLocation]);
		
		//Change Txt Location
		if( Call000Status.GetLanguage( getApplicationContext()) == Call000Status.LANG_KO )
			txt_cur_loc.setText("내 위치"+roaming);
		else
			txt_cur_loc.setText("I'm in"+roaming);
		
		if( mLocation == Call000Status.LOCATION_KO )
		{
			btn_basic_rate.setVisibility(View.VISIBLE);
			btn_free_rate.setVisibility(View.VISIBLE);
			btn_wifi_rate.setVisibility(View.VISIBLE);
		}
		else if( (mLocation == Call000Status.LOCATION_US) ||
				(mLocation == Call000Status.LOCATION_CH) ||
				(mLocation == Call000Status.LOCATION_JP) )
		{
			btn_basic_rate.setVisibility(View.VISIBLE);
			btn_free_rate.setVisibility(View.GONE);
			btn_wifi_rate.setVisibility(View.VISIBLE);
			
			if(Call000Status.GetCallMode(getApplicationContext())==NizCallHandler.ACCESSTYPE_FREEINTER)
				Set_CallMode_Button(NizCallHandler.ACCESSTYPE_WIFI);
		}
		else if( mLocation == Call000Status.LOCATION_ETC )
		{
			btn_basic_rate.setVisibility(View.GONE);
			btn_free_rate.setVisibility(View.GONE);
			btn_wifi_rate.setVisibility(View.VISIBLE);
			Set_CallMode_Button(NizCallHandler.ACCESSTYPE_WIFI);
		}
	
	}
	
	/**
	 * Reloads settings that the help and setting screens may have changed, and recreates the tone
	 * generator released in onPause; if creating it fails, tones simply stay off.
	 */
	@Override
	public void onResume() {		
			super.onResume();

			// Popup window
			if(popup != null)
				popup.dismiss();
			
			Set_LocationText();
			Get_Keypad_Setting();
			Set_Num_Container();		
			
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
			if( service == null ) {
				// Binds through the application context. onServiceConnected sets service, and that
				// stops later resumes from binding again.
				Log.v(TAG, getApplicationContext().bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE) ? "sip service bound" : "sip service binding failed");
      }
	}	
	
	/**
	 * Picking a row only updates mLocation; the confirm button stores it as the region and
	 * refreshes the labels and buttons.
	 */
	public void click_cur_location( View view ) {
		if( popup != null )
			popup.dismiss();
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(R.string.help_mylocation);
		
		bld.setPositiveButton( R.string.alert_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				Call000Status.SetRegion(getApplicationContext(), mLocation);
				Set_LocationText();
			}
		});				
		
		bld.setSingleChoiceItems(R.array.mylocation, mLocation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mLocation = which;
			}
		});
        bld.setNegativeButton( R.string.alert_cancel, null );
        bld.show();		
	}
	
	public void click_btn_howtouse( View view ) {
		if( popup != null )
			popup.dismiss();
		
		Intent intent = new Intent(this, Help_Quick_Guide.class);
        startActivity(intent);
	}
	
	public void click_btn_quick_setting( View view ) {
		if( popup != null )
			popup.dismiss();
		
		Intent intent = new Intent(this, Help_Quick_Setting.class);
        startActivity(intent);
	}
	
	/**
	 * Disables the rate image until IncomeHandler re-enables it at the end of the balance reply.
	 * It then starts a balance request and, when a number is typed, fills the mode buttons with
	 * rates.
	 */
	public void click_btn_get_rate( View view ) {
		if( popup != null )
			popup.dismiss();
		
		img_get_rate.setEnabled(false);
		img_get_rate.setClickable(false);
		
		m_balancewindows = (TextView)findViewById(R.id.txt_balance_value);
		TextView txt_balance = (TextView)findViewById(R.id.txt_balance);
		m_balancewindows.setVisibility(View.VISIBLE);
		txt_balance.setVisibility(View.VISIBLE);
		
		Hashtable<String, String> param = new Hashtable<String, String>();
		MessageBuilder.CreateGetBalance(this, param);
		RequestBalance(param, m_balancewindows);
		
		RateManager ratemgr = new RateManager( this );
	
		String inputNum = number;
		if(inputNum.length()!=0)
        {				
			double wifi_rate = 0;
			double tollfree_rate = 0;
			double callrate=0;
			String strRate = null;	
			
			String region = Integer.toString(Call000Status.GetRegion(this));
			nizDataSet wrateEntry = null;
			
			CallParam cp = new CallParam();
	         					
            boolean bRet = NizCallHandler.ProcessDialedNumber(inputNum, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp );
			
			if(bRet == false)
 			{
				btn_basic_rate.setText(getString(R.string.error_fail_balance));
        		btn_wifi_rate.setText(getString(R.string.error_fail_balance));
        		btn_free_rate.setText(getString(R.string.error_fail_balance));
 			}
			else
			{				
			wrateEntry = ratemgr.GetRate(region, cp.processedNumber_, Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
			
			 if ( wrateEntry != null ) {
					// With a rate of 30, a toll-free extra of 5 and a free-international extra of
					// 2, WiFi shows 30, basic shows 35, and callrate becomes 32 for the free
					// check.
					strRate = wrateEntry.getDataList().get("rate");
					wifi_rate = Double.parseDouble(strRate);
					tollfree_rate = Double.parseDouble(strRate);

					 // extra fee
					 double access_rate = Call000Status.GetExtraFee(NZDialer3Button.this, NizCallHandler.ACCESSTYPE_TOLLFREE);
					 callrate = tollfree_rate + Call000Status.GetExtraFee(NZDialer3Button.this, NizCallHandler.ACCESSTYPE_FREEINTER);
					 tollfree_rate = tollfree_rate + access_rate;
				 }
			
				String[] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW); 
				String unitRate = null;
				DecimalFormat df;
		         if ( Call000Status.GetRegion( NZDialer3Button.this ) == Call000Status.LOCATION_US ) {
		        	 df   = new DecimalFormat("#,##0.0");
		        	 unitRate = unit_cent_KRW[0];
		         }
		         else {
		        	 df = new DecimalFormat("#,##0");
		        	 unitRate = unit_cent_KRW[1];
		         }
		        			 
				 String str_wifi_rate = df.format(wifi_rate);
				 String str_tollfree_rate = df.format(tollfree_rate);
			        
				 btn_basic_rate.setText( str_tollfree_rate+" "+unitRate );
				 btn_wifi_rate.setText( str_wifi_rate+" "+unitRate);

				 if( wrateEntry!=null ){
					/// Calling Free Nation Set
					if ( Call000Status.GetRegion( NZDialer3Button.this ) == Call000Status.LOCATION_KO ) {
							TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
					        boolean isRoaming = tMgr.isNetworkRoaming();
					       
							// The free mode is offered only when callrate is at or below
							// GetFreeCallRate and the phone is not roaming.
							if(callrate <= Call000Status.GetFreeCallRate(this)&& isRoaming == false){
								 btn_free_rate.setText( getString(R.string.alert_free_nation));
							}
							else{
								btn_free_rate.setText( getString(R.string.alert_not_free_nation));
							}
							
							int plan_index;
							// Checks up to 8 stored plans. A plan matches when its trimmed name
							// equals the country with Mobile and Land removed, ignoring case, so
							// Japan Mobile becomes Japan. A match shows a WiFi rate of 0 and the
							// unlimited label and ends the loop. Each non-matching plan hides the
							// label, and if every slot is null the label is left unchanged.
							for (plan_index = 0; plan_index < 8; plan_index++)
							{
								NZPlan plan = Call000Status.GetPlan(this, plan_index);
								if (plan != null)
								{
									String plan_name = plan.name.trim();
									String dest_name = wrateEntry.getDataList().get("country").replace("Mobile", "").replace("Land", "").trim();
									
									//country
									if (plan_name.equalsIgnoreCase(dest_name) )
									{
										btn_wifi_rate.setText("0 "+unitRate);
										txt_plan.setText(getString(R.string.plan_unlimited));
										txt_plan.setVisibility(View.VISIBLE);										
										break;
									}	
																		
									txt_plan.setVisibility(View.INVISIBLE);
								} 		    	
							}
					}
					else {
						btn_free_rate.setText( getString(R.string.alert_not_free_nation));
						txt_plan.setVisibility(View.INVISIBLE);
					}
					 
					 // The country is shown only when a rate entry was found; otherwise every mode
					 // button shows the failure text.
					 txt_destination.setText(" → "+wrateEntry.getDataList().get("country") );
				}else {
					 btn_basic_rate.setText(getString(R.string.error_fail_balance));
	        		 btn_wifi_rate.setText(getString(R.string.error_fail_balance));
	        		 btn_free_rate.setText(getString(R.string.error_fail_balance));
	        		 
	        		 txt_plan.setVisibility(View.INVISIBLE);
				}
			
			}
			
        }
	}
	
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; IncomingHandler does
	 * not place a call while it is null.
	 */
	private ISipService service = null;
  private ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder binder) {
        service = ISipService.Stub.asInterface(binder);
        Log.v(TAG, "SIP binded");
        
        try {
          service.sipStart(); 
          
          String currentREG = Call000Status.GetCurrentRegMVoIP(getApplicationContext());
          String URL2REG = Call000Status.GetURLREGMVOIP(getApplicationContext());

          if( (currentREG.compareTo(URL2REG) == 0) &&
              service.getNizcallREGID() >= 1 ) {
            // Already registered
            service.addAllAccounts();
          } else {
            Log.d(TAG, "Make new registration in dialer");
            Call000Status.SetCurrentRegMVoIP(getApplicationContext(), URL2REG);
            service.SetSIPRegistration(URL2REG,
                Call000Status.GetPIN(getApplicationContext()),
                Utils.getESN(getApplicationContext()));                      
          }
          
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onServiceDisconnected(ComponentName className) {
        service = null;
        Log.v(TAG, "SIP unbinded");
      }   
  };
	
	// Handles the balance request response
	class IncomeHandler extends Handler 
	{
		final static int max_retry = 1;
		int retry = 0;

		@Override
		public void handleMessage(Message msg) 
		{
		  // m_dlg is cleared first because RequestBalance sends only while m_dlg is null;
		  // otherwise a resend would be dropped.
		  WaitDlg.stop(m_dlg);
      m_dlg = null;

			int result = 0;
			String balance = "";
			
			String reply = (String) msg.obj;
			JSONObject jobject = null;
			if(reply.length() ==0)
				result = 100;
			else
			{
				try
				{
					jobject = new JSONObject(reply);
					result = jobject.getInt("RETURN");
					JSONObject member = jobject.getJSONObject("MESSAGE");
					balance = member.getString("BALANCE");
				}	
				catch(JSONException e)
				{
					e.printStackTrace();
					result = 1;
				}
			}
			
			
			if( result == 0 )
			{
				int location = Call000Status.GetRegion(NZDialer3Button.this);
				
				DecimalFormat  df;				
				ImageView img = (ImageView) findViewById(R.id.img_bal_unit);
				img.setVisibility(View.VISIBLE);
				// The US region shows two decimals, so 1234.5 appears as 1,234.50; other regions
				// show whole numbers with the other unit image.
				if( location == Call000Status.LOCATION_US ) {
				  df = new DecimalFormat("#,##0.00");
				  img.setImageResource(R.drawable.bu_balance);
				}
        else {
          df = new DecimalFormat("#,##0");
          img.setImageResource(R.drawable.bu_balance_kor);
        }
				double dBalance = Double.valueOf(balance);
				String strBalance = df.format(dBalance);
				
				m_balancewindows.setText(strBalance);
				
				// A PIN inside an ACTIONS block replaces the stored PIN; a reply without one keeps
				// the old PIN.
				try
        {
          JSONObject actions = null; 
          actions = jobject.getJSONObject("ACTIONS");
          String pin = actions.getString("PIN"); 
          Call000Status.SetPIN(NZDialer3Button.this, pin);
        }catch(JSONException e)
        {
          
        }
		
				retry = 0;
			}
			else
			{
				// retry belongs to the single handler instance, so with max_retry 1 a failed reply
				// is resent once. The counter resets on the next success or after the error is
				// shown.
				if( retry < max_retry )
				{
					retry++;
					RequestBalance(m_prevParam, m_balancewindows);
				}
				else
				{
					String strMsg = getString(R.string.error_no_connection);
					
					// Codes 2, 3, 5, 100 and 101 have their own text; any other failure keeps the
					// no-connection message.
					switch(result)
          {
             
            case 2:
              strMsg = "ECODE=NO_ANI "+getString(R.string.contact_cs);
              break;
              
            case 3:
              strMsg = getString(R.string.error_cc_reject);
              break;
              
              case 5:
              
                strMsg = getString(R.string.error_pin_invalid_or_zero_balance);
                break;
                
              case 100:
                strMsg = getString(R.string.error_no_connection);
                break;
              
              case 101:
                strMsg = getString(R.string.contact_cs);
                break;                
          }
					
					retry = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(NZDialer3Button.this);
				   builder.setMessage(strMsg)
				          .setCancelable(false)
				          .setPositiveButton(getString(R.string.alert_confirm), 
				        		  new DialogInterface.OnClickListener() {
				                 		public void onClick(DialogInterface dialog, int id) {              		  
				                 			m_balancewindows.setText(getString(R.string.error_fail_balance));				                 			
				                 		}
				                     }
				          );				         
				   AlertDialog alert = builder.create();
				   alert.show();
				}
			}
			
			img_get_rate.setEnabled(true);
			img_get_rate.setClickable(true);
		}
	}

	/**
	 * Sends only while no wait dialog is open, so a request made while another flow holds m_dlg is
	 * dropped. The parameters are kept in m_prevParam for IncomeHandler's resend, and the dialog
	 * is anchored to the given view.
	 */
	private void RequestBalance(Hashtable<String, String> param, View v) {	
        if (m_dlg == null) {     	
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
	 * Handles the reply to the prefix query sent by DoMVoIPCall and places the WiFi call through
	 * the SIP service. An empty reply or unparsable JSON counts as result 1.
	 */
	class IncomingHandler extends Handler 
  {
    final static int max_retry = 3;
    int retry = 0;

    @Override
    public void handleMessage(Message msg) 
    {
      WaitDlg.stop(m_dlg);
      m_dlg = null;

      int result = 0;
      String prefix="";
      
      String reply = (String) msg.obj;
      JSONObject jobject = null;
      JSONObject actions = null;
      if(reply.length() ==0)
        result = 1;
      else
      {
        try
        {
          jobject = new JSONObject(reply);
          result = jobject.getInt("RETURN");
        }
        catch(JSONException e)
        {
          e.printStackTrace();
          result = 1;
        }
      }

      
      // A call is attempted only with RETURN 0, parsed JSON and the SIP service connected (else the
      // request is resent, which gives the connection time); PREFIX stays empty if the ACTIONS
      // block is absent, and the URI is then built without a prefix.
      if( result == 0 && jobject != null && service != null)
      {
        try
        {
          actions = jobject.getJSONObject("ACTIONS");
          prefix = actions.getString("PREFIX"); 

        }catch(JSONException e)
        {
          
        }
        
        // A new registration is made when the current registrar URL differs from the configured
        // one, when the service has no id of 1 or more, or when it reports errors. A
        // RemoteException leaves acctId at -1, which forces this path.
        retry = 0;
        
        
        String currentMVOIPURL = Call000Status.GetCurrentRegMVoIP(con_);
        int acctId = -1;
        int errorcount = -1;
        
        try {
          
          acctId = service.getNizcallREGID();
          errorcount = service.getNizcallErrorCount();
        } catch (RemoteException e1) {
          e1.printStackTrace();
          acctId = -1;
        }
        
        if( !currentMVOIPURL.equals( Call000Status.GetURLREGMVOIP(con_) ) || 
            acctId < 1 || errorcount != 0 ) 
        {
          try {
            Log.d(TAG, "Make new registration acctId["+acctId+"] errorcount["+errorcount+"]");
            Call000Status.SetCurrentRegMVoIP(con_, Call000Status.GetURLREGMVOIP(con_));
            service.SetSIPRegistration(Call000Status.GetURLREGMVOIP(con_), 
                                       Call000Status.GetPIN(con_),
                                       Utils.getESN(con_));          
            try {
              // Waits 700 ms on this handler's thread after requesting registration, before the id
              // is read again for the call.
              Thread.sleep(700);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }          
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        } 
        
        try {
          acctId = service.getNizcallREGID();
          
          Log.d(TAG, "acctId to use mVoIP call = acctId["+acctId+"] errorcount["+errorcount+"]");
          
          // SIP URI: sip:<prefix><destination>@<current registrar>
          service.makeCall("sip:"+prefix+mDialedDestination_+"@"+Call000Status.GetCurrentRegMVoIP(con_), acctId);
          
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      else
      {
        
        // Up to 3 resends go through m_loginhandler, which is this same handler, using the saved
        // mprevParam_; after that the counter resets and a plain alert is shown.
        if( retry < max_retry )
        {
          retry++;
          
          Toast.makeText(con_, "connecting", Toast.LENGTH_SHORT).show();
          
          NZThrSender sender = new NZThrSender(m_loginhandler);
            String title = "connecting";
            String message = "connecting";
            
          m_dlg = new WaitDlg(con_, title, message);
          m_dlg.start();
            
          sender.init(mprevParam_);
          sender.start();
        }
        else
        {
          retry = 0;
          
          String title = "OK";
          
          AlertDialog.Builder builder = new AlertDialog.Builder(con_);
          String strMsg = "Can not connect Nizcall service...";
           builder.setMessage(strMsg)
                  .setCancelable(false)
                  .setPositiveButton(title, new DialogInterface.OnClickListener() 
                  {
                      public void onClick(DialogInterface dialog, int id) {
                      }
                  });
           AlertDialog alert = builder.create();
           alert.show();
        }
      }
      
      // The dial string is cleared whether the call was placed, a resend is pending or the attempt
      // failed; a resend uses mDialedDestination_, not number.
      number = "";
    }
  }
	
	/**
	 * On message 1, acts only when Call000MainTab.phone_no is set, and dials the current dial
	 * string. With no stored access type it uses the stored mode through doCall; otherwise it uses
	 * the type parsed from prev_accesstype, and parseInt throws if that text is not a decimal
	 * number.
	 */
	class CallHandlerWiFi extends Handler
	{
		int retry = 0;
		
		@Override
		public void handleMessage(Message msg) 
		{
			if( msg.what == 1 )
			{
				String phone_no = Call000MainTab.phone_no;
				String call_type = Call000MainTab.prev_accesstype;
				
				if( (phone_no!=null) && (call_type == null) ){					
			         doCall();
				}
				else if( (phone_no!=null) && (call_type != null) ){
					int c_type = Integer.parseInt(call_type);
					Do_Dial(c_type);
				}
			}
		}
	}

	/**
	 * Receives the access number from NZThrGetDNIS; an empty reply does nothing. In gateway mode,
	 * unless forced DNIS mode is set, the typed number is dialed and the last-dialed records are
	 * cleared. Otherwise the DNIS itself is dialed and both records are stored. The gateway extras
	 * carry this package name and the DNIS in both cases.
	 */
	class DNISHandler extends Handler
	{
		final static int max_retry = 3;
		int retry = 0;
		
		@Override
		public void handleMessage(Message msg) 
		{
			WaitDlg.stop(m_dlg);
			m_dlg = null;
			
			String dnis = (String) msg.obj;
			Log.v(TAG, "DNIS["+dnis+"]");
			
			if( dnis.length() != 0  )
			{
				String m_packageName= NZDialer3Button.this.getPackageName();
				
				try {
					Intent dialEvent = null;
					if( Call000Status.GetDialDNISMode( NZDialer3Button.this ) == Call000Status.DIALDNISMODE_GW
					  && !Call000Status.isForcedDNISMode( NZDialer3Button.this ) )
					{
						dialEvent  = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+m_prevDialedNumber_));
						Call000Status.SetLastDialed(NZDialer3Button.this, "");
            Call000Status.SetLastDNIS(NZDialer3Button.this, "");
					}
					else
					{
            dialEvent  = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+dnis));
            Call000Status.SetLastDialed(NZDialer3Button.this, m_prevDialedNumber_);
            Call000Status.SetLastDNIS(NZDialer3Button.this, dnis);
					}
					
					dialEvent.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE", m_packageName);
					dialEvent.putExtra("com.android.phone.extra.GATEWAY_URI", "tel:"+dnis);
					dialEvent.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_URI", "tel:"+dnis);

					// FLAG_ACTIVITY_NEW_TASK starts the call screen as its own task. Any exception
					// from starting it is logged and leaves number unchanged.
					dialEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 						
					startActivity(dialEvent);
	
					//Reset number
					number = "";
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Starts the prefix query only when no wait dialog is open. The context, destination and
	 * request are saved in fields because IncomingHandler reads them later, for the SIP URI and
	 * for resends.
	 */
	private void DoMVoIPCall(Context con, String destination)
	{
	  if (m_dlg == null) {        
	    con_ = con;
	    
	    mDialedDestination_ = destination;
	    
	    Hashtable<String, String> param = new Hashtable<String, String>();  
	    MessageBuilder.CreateGetMVoIPPrefix(con, param, destination); //query
	    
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
	 * A single handler instance per activity, so its retry counter carries over between balance
	 * requests until it is reset.
	 */
	Handler m_requesthandler = new IncomeHandler();
	Hashtable<String, String> m_prevParam = null;
	
	/**
	 * Shared by the balance, prefix and DNIS flows. Each handler stops it and sets it to null, and
	 * RequestBalance and DoMVoIPCall do not start while it is set.
	 */
	WaitDlg m_dlg = null;
	
	Context con_ = null;
	Hashtable<String, String> mprevParam_ = null;
	Handler m_loginhandler = new IncomingHandler();
	
	/**
	 * Replaced by a new DNISHandler on each non-WiFi dial.
	 */
	Handler m_dnisHandler = null;
	Handler m_wifiHandler = null;
	
	/**
	 * The destination given to DoMVoIPCall, used in the SIP URI once the prefix reply arrives.
	 */
	String mDialedDestination_ = "";
	Intent serviceIntent = null;	
    
}
