/*
 * Static helpers: date labels relative to today, a digit-only check, reading the device number and
 * device ID from TelephonyManager, string storage in one named SharedPreferences file, and
 * bracketing a leading area code. getPhoneNumber falls back to Call000Status.GetAuthedANI when the
 * SIM gives no usable number. formatNumber looks up prefixes in DataCacheWrapper.getStates().
 */
package com.RenviMex.Nizcall000.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final String[] DEFAULT_24H_DATE_FORMATS = { "HH:mm",
			"EEE HH:mm ", "EEE dd/MM", "dd/MM/yyyy" };
	public static final String[] DEFAULT_12H_DATE_FORMATS = { "h:mm AA",
			"EEE h:mm AA", "EEE dd/MM", "dd/MM/yyyy" };

	/**
	 * A helper method that forms a date string in "DateFormat"<br>
	 * The DateFormat algorithm:<br>
	 * <ul>
	 * <li/>Today <string[0]>
	 * <li/>This week <string[1]>
	 * <li/>Up to a week before this week <string[2]>
	 * <li/>Other <string[3]>
	 * </ul>
	 * @param formats
	 *            The DateFormat strings, see {@link #DEFAULT_12H_DATE_FORMATS}
	 *            and {@link #DEFAULT_24H_DATE_FORMATS}
	 * @param milliseconds
	 *            The time to format
	 * @return the formatted date
	 */
	public static CharSequence formatDate(String[] formats, long milliseconds) {
		// Both calendars are cut back to midnight, so the difference below counts whole calendar
		// days rather than elapsed hours.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);

		Calendar posted = new GregorianCalendar();
		posted.setTimeInMillis(milliseconds);
		posted.set(Calendar.MILLISECOND, 0);
		posted.set(Calendar.SECOND, 0);
		posted.set(Calendar.MINUTE, 0);
		posted.set(Calendar.HOUR_OF_DAY, 0);

		long daysDiff = (today.getTimeInMillis() - posted.getTimeInMillis())
				/ DateUtils.DAY_IN_MILLIS;
		// Take today as Wednesday (DAY_OF_WEEK 4). Two days ago gives formats[1], 9 days ago gives
		// 9 ≤ 11 and formats[2], and 12 days ago gives formats[3]. A future date gives a negative
		// difference, which lands on formats[1].
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		if (daysDiff <= dayOfWeek + 7) {
	            if (daysDiff == 0) {
	                return DateFormat.format(formats[0], milliseconds);
	            } else if (daysDiff <= dayOfWeek) {
	                return DateFormat.format(formats[1], milliseconds);
	            } else {
	                return DateFormat.format(formats[2], milliseconds);
	            }
	        } else {
	            return DateFormat.format(formats[3], milliseconds);
	        }
		}

	/**
	 * The pattern allows zero digits, so an empty sequence returns true; "12a" returns false.
	 */
	static public boolean isnumber(CharSequence dest) {
        Pattern pattern;
        pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(dest);
        return matcher.find();
    }
	
    @SuppressWarnings("deprecation")
	static public String getPhoneNumber(Context context){
	  TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  String phone="";
	  if(tMgr ==  null)
		  phone="";
	  else
	  {
		  try
		  {
			  if (tMgr.getLine1Number() != null)
			  {
				  phone = tMgr.getLine1Number().replaceAll("\\D","");
				  if(phone.length() < 1)
					  phone = Call000Status.GetAuthedANI(context);
				  // The length check keeps a lone "1" from becoming an empty string.
				  if(phone.length() > 1)
				  {
					  if(phone.startsWith("1"))
					  {
						  phone = phone.substring(1);
					  }
				  }
			  }
			  else
			  {
				  phone.replaceAll("\\D","");
				  phone = Call000Status.GetAuthedANI(context);

				  if(phone.length() > 1)
				  {
					  if(phone.startsWith("1"))
					  {
						  phone = phone.substring(1);
					  }
				  }
			  }
		  }
		  catch (Exception e) {	
			 e.printStackTrace();
			 Log.e("m:getPhoneNumber", ""+e.toString());
			 phone = Call000Status.GetAuthedANI(context);
		  }
	  }
      return phone;
    }
    
	/**
	 * Returns the device ID from TelephonyManager. The result is "" when there is no
	 * TelephonyManager or the call throws, and may be null when the call returns null.
	 */
	static public String getESN(Context context){
	  TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  String esn="";
	  if(tMgr ==  null)
		  esn="";
	  else
	  {
		  try
		  {
			  esn = tMgr.getDeviceId();
		  }
		  catch (Exception e) {	
			 e.printStackTrace();
			 Log.e("m:getESN", ""+e.toString());
		  }
		  Log.d("ESN ", "" + esn); // getDeviceId gives null without telephony
	  }
      return esn;
    }    
	    
  	/**
  	 * Stores the string under key in the private preferences file "FacebookCon". commit writes
  	 * synchronously before returning.
  	 */
  	public static void setAppPreferences(Activity context,String key, String secret){
  		SharedPreferences pref = context.getSharedPreferences("FacebookCon", Context.MODE_PRIVATE);
  		SharedPreferences.Editor prefEditor = pref.edit();
  		prefEditor.putString(key, secret);
  		prefEditor.commit();
  	}
	  
  	/**
  	 * Reads from the same "FacebookCon" file and returns "" when the key is absent.
  	 */
  	public static String getAppPreferences(Activity context,String key){
  		SharedPreferences pref = context.getSharedPreferences("FacebookCon", Context.MODE_PRIVATE);
  		return pref.getString(key, "");
  	}
    
    protected static HashMap<String,String> states = new HashMap<String,String>();
    
    /**
     * For numbers shorter than 13 characters, tries prefixes of 2, 3, 4 and then 5 characters
     * against the states map, and the first one found is bracketed. With "55" in the map,
     * "5512345678" becomes "(55)12345678". A prefix as long as the whole number is never tried. A
     * null map or no match returns the input unchanged.
     */
    public static CharSequence formatNumber(CharSequence number)
    {
		HashMap<String, String> states = DataCacheWrapper.getStates();
		String phone = number.toString();

		if ((number.length() < 13) && (states != null))
		{

	    	if ((number.length() > 2 ) && (states.containsKey(phone.substring(0, 2))))
	    	{
	    		number =  "(" + phone.substring(0, 2) + ")" +  phone.substring(2);
	    	}
	    	else
	    	{
	    		if ((number.length() > 3 ) && (states.containsKey(phone.substring(0, 3))))
	    		{
	    			number =  "(" + phone.substring(0, 3) + ")" + phone.substring(3);
	    		}
	    		else
	    		{
	    			if ((number.length() > 4 ) && (states.containsKey(phone.substring(0, 4))))
	    			{
	    				number =  "(" + phone.substring(0, 4) + ")" + phone.substring(4);
	    			}
	    			else
	    			{
	    				if ((number.length() > 5 ) && (states.containsKey(phone.substring(0, 5))))
	    				{
	    					number =  "(" + phone.substring(0, 5) + ")" + phone.substring(5);
	    				}
	    			}
	    		}
	    	}
		}
        return number;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    } 

}
