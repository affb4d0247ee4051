/*
 * Shows a read-only list of device and account settings as title/value rows. onCreate fills the
 * infomenu list from Call000Status and Utils, then binds an adapter that reads that list by
 * position, so the list must be built before setAdapter.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.Utils;

import java.util.ArrayList;

public class Call000MyDeviceInfo extends Activity {

	/**
	 * One row: the label shown as the title and the value shown under it, which is whatever the
	 * getter returned.
	 */
	class InfoMenu {
		String Name;
		String Desc;
		InfoMenu(String aTitle, String aDesc) {
			Name = aTitle;
			Desc = aDesc;
		}
	}

	ArrayAdapter<CharSequence> mAdapter;
	ArrayList<InfoMenu> infomenu = new ArrayList<Call000MyDeviceInfo.InfoMenu>();
	ListView listVInfo;
	InfoListAdapter Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		// The custom title feature has to be requested before setContentView, and its layout can
		// be set only after that.
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.call000mydevice_info);

		win.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitle_title);

		MakeMenuList();

		listVInfo = (ListView) findViewById(R.id.listViewInfo);
		Adapter = new InfoListAdapter(this);
		listVInfo.setAdapter(Adapter);
	}

	/**
	 * Clearing first keeps a second call from duplicating rows. The nine rows are added in a fixed
	 * order that becomes their list position; for example, position 2 is ESN.
	 */
	private void MakeMenuList() {
		String AppVersion = Call000Status.GetAppVersion(this);
		String DefaultDNIS = Call000Status.GetDefaultDNIS(this,1);
		String AniNo = Utils.getPhoneNumber(this);
		String PinNo = Call000Status.GetPIN(this);
		String URL_Mode = Call000Status.GetUrlMode(this);
		Call000Status.GetURLRechargeCC_KOR(this);
		String URL_CC= Call000Status.GetURLRechargeCC(this);
		String URL_Get_Balance=Call000Status.GetURLGetBalance(this);
		String ESN = Utils.getESN(this);
		int Region = Call000Status.GetRegion(this);

		infomenu.clear();
		infomenu.add(new InfoMenu("Ani No", AniNo));
		infomenu.add(new InfoMenu("PIN No", PinNo));
		infomenu.add(new InfoMenu("ESN", ESN));
		infomenu.add(new InfoMenu("App Version", AppVersion));
		// Region is an int, so it is turned into text for the row.
		infomenu.add(new InfoMenu("Region", Integer.toString(Region)));
		infomenu.add(new InfoMenu("URL Mode", URL_Mode));
		infomenu.add(new InfoMenu("Default DNIS", DefaultDNIS));
		infomenu.add(new InfoMenu("URL KOR CC", URL_CC));
		infomenu.add(new InfoMenu("URL Get Balance", URL_Get_Balance));
	}

	class InfoListAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;

		public InfoListAdapter(Context context) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
		
			return infomenu.size();
		}

		@Override
		public String getItem(int position) {
		
			// Returns only the label, not the value.
			return infomenu.get(position).Name;
		}

		@Override
		public long getItemId(int position) {
		
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only a null convertView inflates a new one.
			// It is not attached here because the ListView adds it to parent itself.
			if (convertView == null)
				convertView = Inflater.inflate(R.layout.my_device_info, parent,
						false);
		
			
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtMmnuTitle);
			TextView txtDesc = (TextView) convertView.findViewById(R.id.txtMnuDesc);
			// Colors and sizes are set on every bind, sizes in scaled pixels: 20 for the title and
			// 15 for the value.
			txtTitle.setTextColor(Color.BLACK);
			txtDesc.setTextColor(Color.BLUE);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txtTitle.setText(infomenu.get(position).Name);
			txtDesc.setText(infomenu.get(position).Desc);
			return convertView;
		}

	}
}
