/*
 * Shows the app's own call history in a list and lets the user redial, pick a rate for a quick
 * call, or delete entries. The activity switches between two list modes: "all", where tapping a
 * row opens Call000MainTab with the number, and "delete", where rows carry checkboxes for batch
 * removal. Get_All_CallLog and Get_Delete_ListView each swap the adapter, the listeners and the
 * visible controls, and set the static mode that Click_DeleteChecked reads to toggle between them.
 * Entries are read and removed through DBInterface, and rates for the quick-call dialog come from
 * RateManager.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.contact.WordUtils;
import com.RenviMex.Nizcall000.db.CallHistory;
import com.RenviMex.Nizcall000.db.Country;
import com.RenviMex.Nizcall000.db.DBInterface;
import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.dial.CallParam;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Layout callbacks such as Click_DeleteChecked, Click_Chk_All and Click_Delete_OK are public with
 * a single View argument, the shape needed for onClick handlers named in the layout XML.
 */
public class Call000CallLog_Main extends Activity {
	private String TAG = "Nizcall000";	
	
	private DBInterface dbHelper;
	
	ArrayList<Country> countryList;
	CallLogDeleteAdapter dataAdapter = null;
	ArrayAdapter<CallHistory> aAdapter;
	
	private ListView CallLoglist;
	
	ArrayList<CallHistory> callHistoryList;
	CallHistoryAdapter callAdapter = null;
	
	private View footer;
	private CheckBox chkAll;
	private Button btnDeleteOK;
	private Button btnDeleteChecked;
	
	/**
	 * Filled by Click_Delete_OK with the checked row ids and read later by that method's confirm
	 * dialog, so it must hold the ids from the most recent press.
	 */
	public StringBuffer responseText;
	
	
	/**
	 * Maps an android.provider.CallLog type constant to its row icon; any other value, such as a
	 * voicemail type, falls back to the incoming-call icon.
	 */
	public static Integer Get_CallType_Image(Integer calltype) {
		Integer imageRes;
		
		switch (calltype) {
		case CallLog.Calls.INCOMING_TYPE:
			imageRes = R.drawable.ic_incoming_call;
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			imageRes = R.drawable.ic_outgoing_call;
			break;
		case CallLog.Calls.MISSED_TYPE:
			imageRes = R.drawable.ic_missed_call;			
			break;
		default: 
			imageRes = R.drawable.ic_incoming_call;			
			break;
		}

		return imageRes;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recents);

		dbHelper = new DBInterface(this);

		CallLoglist = (ListView)this.findViewById(R.id.list);
				
		chkAll = (CheckBox) this.findViewById(R.id.chkAll);
		btnDeleteOK = (Button)this.findViewById(R.id.delteCallLogOK);
		btnDeleteChecked = (Button)this.findViewById(R.id.deleteChecked);
				
		Get_All_CallLog();
	}

	
	/**
	 * Rebuilds the list on every return to the screen, so entries added or deleted elsewhere
	 * appear; on first launch this runs right after onCreate's own load and resets the screen to
	 * "all" mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Get_All_CallLog();
	}
	
	/**
	 * Static, so the value outlives this instance and is shared with any other instance; it is
	 * "all" or "delete" once a list has been built.
	 */
	public static String mode = "";
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
         public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
        	 
        		// A long press opens Show_Quick_Call_Dialog for the row's number. Returning
        		// true consumes the event, so the short-click listener does not also fire.
        		dialNumber = callHistoryList.get(position).getNumber();
        		Show_Quick_Call_Dialog();
        	 
        	 return true;
        	 
         }
     };
     /**
      * Set by the long-press listener just before Show_Quick_Call_Dialog runs, which reads it both
      * for the rate lookup and for the intent it starts.
      */
     String dialNumber = "";
     
     
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> a, View v, int position, long id) {			 
			// The number is passed through WordUtils twice, the second time with the current
			// region, and the main tab opens only if something is left; on an empty result the tap
			// does nothing.
			String tempnum = callHistoryList.get(position).getNumber();
			tempnum = WordUtils.StringReplace(tempnum);
			tempnum = WordUtils.PrefixReplace(Call000Status.GetRegion(getApplicationContext()), tempnum);
			if (tempnum.length() > 0) {
				Intent intent = new Intent(Call000CallLog_Main.this, Call000MainTab.class);
				intent.putExtra("recent", tempnum);
				startActivity(intent);
				Call000CallLog_Main.this.finish();
			}
			
			
		}
	};
	
	/**
	 * Installed in delete mode so a tap on a row no longer opens the dialer; checking is done by
	 * each row's own checkbox listener.
	 */
	private AdapterView.OnItemClickListener onRowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> a, View v, int position, long id) {
			
	 
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so the back key is consumed: the activity stays open until the user confirms
		// in the dialog, and other keys go to the default handling.
		boolean bRval = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(Call000CallLog_Main.this)
			.setIcon(R.drawable.icon)
			.setTitle(getString(R.string.quit_nizcall_title))
			.setMessage(getString(R.string.quit_nizcall_question))
			.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					Call000CallLog_Main.this.finish();
				}
			})
			.setNegativeButton(getString(R.string.alert_cancel), null)
			.show();
		} else {
			bRval = super.onKeyDown(keyCode, event);
		}

		return bRval;
	}
		
	public void Click_DeleteChecked(View v) {
		
		if (mode == "all") {
			Get_Delete_ListView();
		} else {
			
			Get_All_CallLog();			
		}
		
	}
	
	/**
	 * Reloads every entry from the database into a new adapter each time, so the list never shows
	 * stale rows after a delete.
	 */
	private void Get_All_CallLog() {
		
		mode = "all";
		btnDeleteChecked.setText(getString(R.string.calllog_delete_checked));
		
		callHistoryList = dbHelper.getAllCallLog();
		callAdapter = new CallHistoryAdapter(this,R.layout.recent_rows, callHistoryList);
		
		// The select-all checkbox and the delete button belong to delete mode only, so they are
		// hidden here and shown again in Get_Delete_ListView.
		chkAll.setVisibility(View.GONE);
		btnDeleteOK.setVisibility(View.GONE);
		
		CallLoglist.setAdapter(callAdapter);
	
				
		CallLoglist.setOnItemClickListener(onItemClickListener);
		CallLoglist.setOnItemLongClickListener(onItemLongClickListener);
	}
	
	private void Show_Quick_Call_Dialog() {
		
		RateManager ratemgr = new RateManager(getApplicationContext());
		CallParam cp = new CallParam();
		
		// ProcessDialedNumber fills cp.processedNumber_, which the rate lookups need; when it
		// returns false no dialog appears at all.
		boolean bRet = NizCallHandler.ProcessDialedNumber(dialNumber, Call000Status.GetRegion(this),		
				Utils.getPhoneNumber(this), cp);
		
		if (bRet == true) {
		
		double wifi_rate = 0;		
		double tollfree_rate = 0;
		double access_rate = 0;
		
		String region = Integer.toString(Call000Status.GetRegion(getApplicationContext()));
		// Both rates start at 0, so a number with no rate entry shows "0" rather than failing.
		nizDataSet wrateEntry = ratemgr.GetRate(region, cp.processedNumber_, Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
		if (wrateEntry != null) {
			wifi_rate = Double.parseDouble(wrateEntry.getDataList().get("rate").toString());
		}
				
		nizDataSet trateEntry = ratemgr.GetRate(region, cp.processedNumber_, Integer.toString(NizCallHandler.ACCESSTYPE_TOLLFREE));
		if (trateEntry != null) {
			tollfree_rate = Double.parseDouble(trateEntry.getDataList().get("rate").toString());
			// The toll-free price shown includes the access fee for that type: a rate of 30 with
			// an extra fee of 5 is listed as 35.
			access_rate = Call000Status.GetExtraFee(this, NizCallHandler.ACCESSTYPE_TOLLFREE);
			tollfree_rate += access_rate;
		}
		
		String[] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW);		
		
		DecimalFormat df; 
		String unitRate;
		// US prices keep one decimal and take the first unit label; every other region rounds to
		// whole units with the second label. For example, 2.5 shows as "2.5" in the US, and 1234.0
		// shows as "1,234" elsewhere.
		if (Call000Status.GetRegion(this) == Call000Status.LOCATION_US) {
			df = new DecimalFormat ("#,##0.0");
			unitRate = unit_cent_KRW[0];
		} else {
			df = new DecimalFormat ("#,##0");
			unitRate = unit_cent_KRW[1];
		}
				
		String wifiRate = df.format(wifi_rate);
		String tollfreeRate = df.format(tollfree_rate);
				
		
		ArrayList<String> quickList = new ArrayList<String>();
        String[] quick_call = getResources().getStringArray(R.array.quick_call);
        quickList.add(quick_call[0] + " " + wifiRate + " " + unitRate);
        // The toll-free option is left out for LOCATION_ETC, so the list then has only the wifi
        // entry at index 0.
        if (Call000Status.GetRegion(this) != Call000Status.LOCATION_ETC) {
        	quickList.add(quick_call[1] + " " + tollfreeRate + " " + unitRate);
        }
        CharSequence[] items = quickList.toArray(new CharSequence[quickList.size()]);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialer_quick_call_title));
		builder.setIcon(R.drawable.icon);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		 
		        Log.v(TAG,"Selected index " + String.valueOf(items[item]));
		        Intent intent = new Intent(getApplicationContext(), Call000MainTab.class);
				intent.putExtra("recent", dialNumber);
		        
		        // The index matches the order the items were added: 0 is always wifi, and any
		        // other index can only be the toll-free entry.
		        if (item == 0) {
		        	// wifi
		        	intent.putExtra("accesstype", Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
		        } else {
		        	// tollfree
		        	intent.putExtra("accesstype", Integer.toString(NizCallHandler.ACCESSTYPE_TOLLFREE));
		        }
				
				startActivity(intent);	
				Call000CallLog_Main.this.finish();
		    }
		});
	
		AlertDialog alert = builder.create();	 
		alert.show();
		}
		
	}
	
	/**
	 * Loads entries from a separate query that yields Country objects carrying an id, a name, a
	 * date, a call type and a selected flag, and shows them with checkboxes.
	 */
	private void Get_Delete_ListView() {
		
		mode = "delete";		
		btnDeleteChecked.setText(getString(R.string.calllog_all));
		
		countryList = dbHelper.getCallLog_For_Delete();		
		
			
		dataAdapter = new CallLogDeleteAdapter(this,R.layout.recent_checked_row, countryList);
		
		chkAll.setVisibility(View.VISIBLE);
		btnDeleteOK.setVisibility(View.VISIBLE);
		
		CallLoglist.setAdapter(dataAdapter);
				
		CallLoglist.setOnItemClickListener(onRowClickListener);
		
	}
	
	public void Click_Chk_All(View v) {

		// Reads the adapter's own copy of the list; it holds the same Country objects the adapter
		// draws, so changing their flags and then calling notifyDataSetChanged updates every
		// visible checkbox.
		ArrayList<Country> cList = dataAdapter.countryList;
		
		if (this.chkAll.isChecked()) {
			for (int i = 0; i < cList.size(); i++) {
				cList.get(i).setSelected(true);
			}
		} else {
			for (int i = 0; i < cList.size(); i++) {
				cList.get(i).setSelected(false);
			}
		}
		dataAdapter.notifyDataSetChanged();
	}
	
	public void Click_Delete_OK(View v) {
		
		// Ids are joined with "@" after each one: ids 3 and 7 give "3@7@".
		responseText = new StringBuffer();		
				
		ArrayList<Country> countryList = dataAdapter.countryList;
		for (int i = 0; i < countryList.size(); i++) {
			
			Country country = countryList.get(i);
			if (country.isSelected()) {
				responseText.append(Integer.toString(country.getId()));
				responseText.append("@");
			}
						
		}
				
		// An empty buffer means no row was checked, so a toast is shown and no confirm dialog
		// opens.
		if (responseText.toString().equalsIgnoreCase("")) {
			String msg = getString(R.string.calllog_delete_alert);
			Toast.makeText(Call000CallLog_Main.this, msg,
					   Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		new AlertDialog.Builder(Call000CallLog_Main.this)
		.setTitle(R.string.calllog_delete_title)
		.setMessage(R.string.calllog_delete_body_checked)
		.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			int retVal = 1; // stays 1 only when every checked row is deleted
			String strDelete = responseText.toString();			

			// String.split drops the trailing empty piece, so "3@7@" yields ["3","7"] and parseInt
			// never sees an empty string.
			String[] arrayDelete = strDelete.split("@");
			for (int i = 0; i < arrayDelete.length; i++) {
				  if (dbHelper.deleteRecord(Integer.parseInt(arrayDelete[i])) != 1)
					  retVal = -1;
			}
						
			if (retVal == 1) {

				Toast.makeText(getApplicationContext(), 
						getString(R.string.calllog_delete_ok), Toast.LENGTH_SHORT).show();
				// Both outcomes return to "all" mode with a fresh list; only the toast differs.
				Get_All_CallLog();
			} else {
										
				Toast.makeText(getApplicationContext(), 
						getString(R.string.calllog_delete_fail), Toast.LENGTH_SHORT).show();
				Get_All_CallLog();
			}
			
		}
		})
		.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		
		/* User clicked Cancel */
		}
		}).show();
		
		
	}
	
	public void Click_Delete_Cancel(View v) {
		Get_All_CallLog();
	}
	
	
	public void Click_DeleteAll(View v) {
		
		new AlertDialog.Builder(Call000CallLog_Main.this)
		.setTitle(R.string.calllog_delete_title)
		.setMessage(R.string.calllog_delete_body)
		.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			int retVal = dbHelper.deleteAllRecord();
						
			// A count of 0 is reported as a failure, which includes the case where the log was
			// already empty.
			if (retVal >= 1) {
				Toast.makeText(Call000CallLog_Main.this, 
						getString(R.string.calllog_delete_ok), Toast.LENGTH_SHORT).show();
				Get_All_CallLog();
			} else {
				
				Toast.makeText(Call000CallLog_Main.this, getString(R.string.calllog_delete_fail),
						Toast.LENGTH_SHORT).show();
				Get_All_CallLog();
			}
			
		}
		})
		.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		
		/* User clicked Cancel */
		}
		}).show();
	}
	
	
	private class CallLogDeleteAdapter extends ArrayAdapter<Country> {
	
		 /**
		  * Holds its own list, filled by copying the constructor's list, which Click_Chk_All and
		  * Click_Delete_OK read; only the list reference is new, and the Country objects are
		  * shared.
		  */
		 private ArrayList<Country> countryList = new ArrayList<Country>();
		
		public CallLogDeleteAdapter (Context context, int textViewResourceId, ArrayList<Country> countryList) {
			
			super(context, textViewResourceId, countryList);
			this.countryList.addAll(countryList);
			
		}		
		 
		private class ViewHolder {
			TextView disp_name;
			TextView date;
			CheckBox id;
			ImageView calltype;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A recycled row keeps its holder in the view tag, so findViewById and the listener
			// setup run only when a new row is inflated.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.recent_checked_row, null);
	 
				holder = new ViewHolder();
				holder.disp_name = (TextView) convertView.findViewById(R.id.t_disp_name);
				holder.date = (TextView) convertView.findViewById(R.id.t_date);
				holder.id = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.calltype = (ImageView) convertView.findViewById(R.id.i_ctype);
				convertView.setTag(holder);
	 
				// Created once per inflated row, the listener finds its Country through the
				// checkbox tag, and getView resets that tag on each bind. A recycled row therefore
				// updates whichever entry it currently shows.
				holder.id.setOnClickListener( new View.OnClickListener() {  
					public void onClick(View v) {  
						CheckBox cb = (CheckBox) v ;  
						Country country = (Country) cb.getTag();  
						
						country.setSelected(cb.isChecked());  
					}  
				});  
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			Country country = countryList.get(position);
			holder.disp_name.setText(country.getName());
			holder.date.setText(country.getDate());
			// The checked state is always restored from the model, because a recycled view still
			// shows the state of the row it last drew.
			holder.id.setChecked(country.isSelected());
			holder.id.setTag(country);
			int calltype = country.getCallType();
			
			holder.calltype.setImageResource(Get_CallType_Image(calltype));
			
			return convertView;
			
		}
		
	}	

}
