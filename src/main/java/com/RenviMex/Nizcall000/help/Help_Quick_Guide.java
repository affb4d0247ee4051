/*
 * Shows a quick guide as five collapsible rows, with at most one open at a time. onCreate looks up
 * the rows and hides them all. Each click_rows_ method checks the shared static curToggle against
 * its own key. If they match, it hides its row and clears the key; otherwise it shows its row and
 * stores its key. Either way it then hides the other four rows.
 */
package com.RenviMex.Nizcall000.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.RenviMex.Nizcall000.R;

public class Help_Quick_Guide extends Activity{

	/**
	 * Name of the row currently expanded, or "" when none is. It is static, so onCreate clears it
	 * when it hides every row.
	 */
	public static String curToggle = "";
	/**
	 * Row views found in onCreate. Every click handler uses all five, so they must be set before
	 * any click arrives.
	 */
	LinearLayout row_making_call, row_my_localtion, row_call_mode, row_roaming, row_default_dialer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_quick_guide);
		
		row_making_call = (LinearLayout)findViewById(R.id.row_making_call);
		row_my_localtion = (LinearLayout)findViewById(R.id.row_mylocation);
		row_call_mode = (LinearLayout)findViewById(R.id.row_call_mode);
		row_roaming = (LinearLayout)findViewById(R.id.row_roaming);
		row_default_dialer = (LinearLayout)findViewById(R.id.row_default_dialer);
		
		// All rows start collapsed.
		curToggle = "";
		row_making_call.setVisibility(View.GONE);
		row_my_localtion.setVisibility(View.GONE);
		row_call_mode.setVisibility(View.GONE);
		row_roaming.setVisibility(View.GONE);
		row_default_dialer.setVisibility(View.GONE);
	}
	
	public void click_rows_my_location(View v){
		// The key check ignores case. A second tap on an open row gives "mylocation" equal to
		// curToggle, so the row closes and the key goes back to "".
		if(curToggle.equalsIgnoreCase("mylocation")){
			row_my_localtion.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			row_my_localtion.setVisibility(View.VISIBLE);
			curToggle = "mylocation";
		}
		// The other rows are hidden whatever branch ran. This is what keeps at most one row open
		// when the user taps a different row while another is expanded.
		row_making_call.setVisibility(View.GONE);
		row_call_mode.setVisibility(View.GONE);
		row_roaming.setVisibility(View.GONE);
		row_default_dialer.setVisibility(View.GONE);
	}
	public void click_rows_call_mode(View v){
		if(curToggle.equalsIgnoreCase("callmode")){
			row_call_mode.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			row_call_mode.setVisibility(View.VISIBLE);
			curToggle = "callmode";
		}
		row_making_call.setVisibility(View.GONE);
		row_my_localtion.setVisibility(View.GONE);
		row_roaming.setVisibility(View.GONE);
		row_default_dialer.setVisibility(View.GONE);
	}
	public void click_rows_making_call(View v){

		if(curToggle.equalsIgnoreCase("makecall")){
			row_making_call.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			row_making_call.setVisibility(View.VISIBLE);
			curToggle = "makecall";
		}
		row_my_localtion.setVisibility(View.GONE);
		row_call_mode.setVisibility(View.GONE);
		row_roaming.setVisibility(View.GONE);
		row_default_dialer.setVisibility(View.GONE);
	}
	public void click_rows_default_dialer(View v){
		if(curToggle.equalsIgnoreCase("dialer")){
			row_default_dialer.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			row_default_dialer.setVisibility(View.VISIBLE);
			curToggle = "dialer";
		}
		row_making_call.setVisibility(View.GONE);
		row_my_localtion.setVisibility(View.GONE);
		row_call_mode.setVisibility(View.GONE);
		row_roaming.setVisibility(View.GONE);
		
	}
	public void click_rows_roaming(View v){
		if(curToggle.equalsIgnoreCase("roaming")){
			row_roaming.setVisibility(View.GONE);
			curToggle = "";
		}
		else{
			row_roaming.setVisibility(View.VISIBLE);
			curToggle = "roaming";
		}
		row_making_call.setVisibility(View.GONE);
		row_my_localtion.setVisibility(View.GONE);
		row_call_mode.setVisibility(View.GONE);
		row_default_dialer.setVisibility(View.GONE);
	}
}
