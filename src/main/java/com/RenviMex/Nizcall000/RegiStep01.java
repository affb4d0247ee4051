/*
 * First registration step: the user picks a display language from radio buttons built out of
 * resource arrays, and the choice is saved and applied as the locale. A location lookup follows.
 * NZGetMyLocation reports to locationResult, which reverse-geocodes the fix to a country code and
 * posts it, with elapsed times, to LocationHandler. The handler closes this screen and routes on
 * the country and on whether the device reports a phone number, opening RegiStep03, RegiAuthAni01
 * or RegiAuthSMS01. m_dlg is shared by the click and the handler, and the handler acts only while
 * it is set.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.NZGetMyLocation;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RegiStep01 extends Activity 
{
	/**
	 * Checked radio button id, which equals the language's index in the language and slanguage
	 * arrays.
	 */
	private int selectedLang;
	private Button saveRegistrationButton;
	private static final String TAG = "RegiStep01";
	LinearLayout lLang;
	Handler locationHandler_ = new LocationHandler();
	WaitDlg m_dlg = null;
	/**
	 * Start of the lookup; arg1 and arg2 of each location message are milliseconds since this
	 * time.
	 */
	long starttime_;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.get_regi_01);
		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle_title);

		saveRegistrationButton = (Button) this.findViewById(R.id.buttonSaveRegistration);
		lLang = (LinearLayout)findViewById(R.id.linearLayoutLang);
		
		//Creat Radio Button to Controls
		Add_Radio_Conrols();

		saveRegistrationButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// View Radio Group
				RadioGroup rg = (RadioGroup) lLang.getChildAt(0);
				
				// Get Selected Radio Button
				selectedLang = rg.getCheckedRadioButtonId();
				
				// Set Language
				Call000Status.SetLanguage(RegiStep01.this, selectedLang);
				
				// Set Resource String
				String[] SLang = getResources().getStringArray(R.array.slanguage);
				// The radio button ids are set to their array index in Add_Radio_Conrols, so the
				// checked id indexes slanguage; one button is always checked there.
				setLocale(SLang[selectedLang]);
				
				// Location
				{
					starttime_ = System.currentTimeMillis();
					String title = "Updating your location ...";
					String message = "Please wait ...";
					m_dlg = new WaitDlg(RegiStep01.this, title, message);
					m_dlg.start();
					NZGetMyLocation myLocation = new NZGetMyLocation();
					// If getLocation returns false, the dialog is stopped and the user goes
					// straight to RegiAuthAni01 without a location extra.
					if ( myLocation.getLocation(RegiStep01.this, locationResult) != true) {
						WaitDlg.stop(m_dlg);
						finish();
						Intent intent = new Intent(RegiStep01.this, RegiAuthAni01.class);
						startActivity(intent);
					}
				}
			}				
		});
	}
	/**
	 * One button per entry of the language array; slanguage is indexed with the same i, so it
	 * needs at least as many entries. A button starts checked when its slanguage code matches the
	 * locale language, e.g. locale language ko checks the button whose slanguage entry is ko.
	 */
	private void Add_Radio_Conrols()
	{
		String[] ALang = getResources().getStringArray(R.array.language);
		String[] SLang = getResources().getStringArray(R.array.slanguage);
		String curlang = getResources().getConfiguration().locale.getLanguage();
		
		RadioButton[] rb = new RadioButton[ALang.length];
		RadioGroup rg = new RadioGroup(this); //create the RadioGroup
		rg.setOrientation(RadioGroup.VERTICAL);
		for(int i=0; i < ALang.length; i++)
		{
			rb[i]  = new RadioButton(this);
			rb[i].setTextColor(Color.parseColor("#FFFFFF"));
			rb[i].setText(ALang[i]);
			// Id equals index; the click handler depends on this both to index slanguage and to
			// store the language.
			rb[i].setId(i);
			if(curlang.equalsIgnoreCase(SLang[i]))
				rb[i].setChecked(true);
			rg.addView(rb[i]);
		}
		// A device language that is not in the list starts on the first one.
		if (rg.getCheckedRadioButtonId() == -1)
			rg.check(0);
		
		lLang.addView(rg);
	}
	
	/**
	 * Sets the code as the default locale and applies it to the base context's resources, so
	 * resource strings loaded afterwards use that language.
	 */
	public void setLocale(String charicter) {
		Locale locale = new Locale(charicter);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	// Location 
	// Define the callback method that receives location updates 
	NZGetMyLocation.LocationResult locationResult = new NZGetMyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location, int locationSource) {
			
			// arg1 carries the time to get a fix; arg2 also includes the geocoding time.
			long locendtime = System.currentTimeMillis();
			// Check if location was found 
			if ( locationSource == NZGetMyLocation.LOCATION_SOURCE_NO) {
				// Unable to get the location 
				Message response = Message.obtain(locationHandler_, locationSource, "No Location" );
				response.arg1 = (int) (locendtime - starttime_);
				response.sendToTarget();
				
			} else {
				// Uses the default locale that setLocale set during the click.
				Geocoder geoCoder = new Geocoder(
						RegiStep01.this, Locale.getDefault());
				try {
					List<Address> addresses = 
							geoCoder.getFromLocation(
									location.getLatitude(), 
									location.getLongitude(), 
									1);

					long endtime = System.currentTimeMillis();
					
					// Only one address is requested, so at most one message is sent. No address is
					// an address error, so the handler still goes on.
					if (addresses == null || addresses.isEmpty())
						throw new IOException("no address");
					for (Address a : addresses) 
					{
						Log.v(TAG, "The Country Code is " + a.getCountryCode());
						Message response = Message.obtain(locationHandler_, locationSource, a.getCountryCode() );
						response.arg1 = (int) (locendtime - starttime_);
						response.arg2 = (int) (endtime - starttime_);
						response.sendToTarget();
					}
				} catch (IOException e) 
				{
					
					long endtime = System.currentTimeMillis();
					// what -100 marks a geocoding failure, including an empty result; the handler
					// treats it like no location.
					Message response = Message.obtain(locationHandler_, -100 , "Address error" );
					response.arg1 = (int) (locendtime - starttime_);
					response.arg2 = (int) (endtime - starttime_);
					response.sendToTarget();
				}
			}
		}
	};

	// Callback    
	class LocationHandler extends Handler {
		/**
		 * Acts only while m_dlg is set and clears it immediately, so later messages for the same
		 * lookup are dropped. msg.what names the source, and both -100 and LOCATION_SOURCE_NO
		 * become UNKNOWN.
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			String currentLocation="";
		    if(m_dlg != null)
		    {
		    	WaitDlg.stop(m_dlg);
		    	m_dlg = null;
		    	
		        // A what outside these cases leaves currentLocation empty. That matches no named
		        // country and reaches the last branch, opening RegiAuthSMS01 with an empty
		        // location extra.
		        switch(msg.what){
		        case -100:
		        	//location address error
		        	currentLocation = "UNKNOWN";
		        	break;
		        case NZGetMyLocation.LOCATION_SOURCE_NO:
		        	//no location found
		        	currentLocation = "UNKNOWN";
		        	break;
		        case NZGetMyLocation.LOCATION_SOURCE_GPS:
		        	currentLocation = (String)msg.obj;
		        	break;
		        case NZGetMyLocation.LOCATION_SOURCE_NETW:
		        	currentLocation = (String)msg.obj;
		        	break;
		        case NZGetMyLocation.LOCATION_SOURCE_LAST_GPS:
		        	currentLocation = (String)msg.obj;
		        	break;
		        case NZGetMyLocation.LOCATION_SOURCE_LAST_NETW:
		        	currentLocation = (String)msg.obj;
		        	break;
		        }
		        
		        RegiStep01.this.finish();
				// An empty phone number rules out both direct jumps to RegiStep03.
				String get_ani = Utils.getPhoneNumber(RegiStep01.this);
		        
				// Branch order matters: US, KR or CN with a number saves the region and skips to
				// RegiStep03. The same countries without a number fall through to the third
				// branch, e.g. KR with an empty number opens RegiAuthAni01 with NZCURRNTLOCATION
				// KR.
				if( get_ani.length() != 0 && (currentLocation.equalsIgnoreCase("US") || currentLocation.equalsIgnoreCase("KR") || currentLocation.equalsIgnoreCase("CN")) )//jump to RegStep03
				{		
	    		    int region = 0;
	    		    if(currentLocation.equalsIgnoreCase("US"))
	    			  region = Call000Status.LOCATION_US;
				    else if(currentLocation.equalsIgnoreCase("KR"))
				      region = Call000Status.LOCATION_KO;
				    else if(currentLocation.equalsIgnoreCase("CN"))
				      region = Call000Status.LOCATION_CH;
				    
				    Call000Status.SetRegion(getApplicationContext(),region);
					Intent intent = new Intent(RegiStep01.this, RegiStep03.class);
					startActivity(intent);
				}
				else if(currentLocation.equalsIgnoreCase("UNKNOWN"))
				{
					Intent intent = new Intent(RegiStep01.this, RegiAuthAni01.class);
					intent.putExtra("NZCURRNTLOCATION", currentLocation);
					startActivity(intent);
				}
				else if(currentLocation.equalsIgnoreCase("US") || currentLocation.equalsIgnoreCase("KR") || currentLocation.equalsIgnoreCase("CN"))
				{					
		    		
				    Intent intent = new Intent(RegiStep01.this, RegiAuthAni01.class);
					intent.putExtra("NZCURRNTLOCATION", currentLocation);
					startActivity(intent);
				} 
				else if(get_ani.length() != 0 && (currentLocation.equalsIgnoreCase("JP") || currentLocation.equalsIgnoreCase("PH")))//jump to RegStep03
				{
					// JP or PH with a number skips to RegiStep03 without saving a region here.
					Intent intent = new Intent(RegiStep01.this, RegiStep03.class);
					startActivity(intent);
				}
				else
				{    	    					    				
					// Every other country, and JP or PH without a number, goes to RegiAuthSMS01
					// with the country code.
					Intent intent = new Intent(RegiStep01.this, RegiAuthSMS01.class);
					intent.putExtra("NZCURRNTLOCATION", currentLocation);
					startActivity(intent);
				}				
		    }
		}

	}
}
