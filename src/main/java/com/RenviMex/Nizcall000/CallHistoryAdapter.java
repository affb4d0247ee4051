/*
 * Supplies call-log rows to a list view from a list of CallHistory records that the adapter holds
 * by reference, so changes to that list appear once the view redraws. Each row is inflated from
 * the layout id given to the constructor, or reused when the list passes one back, and is then
 * filled from the record at its position.
 */
package com.RenviMex.Nizcall000;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.db.CallHistory;

import java.util.ArrayList;

class CallHistoryAdapter extends BaseAdapter {
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<CallHistory> arSrc;
	int layout;

	public CallHistoryAdapter(Context context, int alayout,
			ArrayList<CallHistory> aarSrc) {
		maincon = context;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
	}

	public int getCount() {
		return arSrc.size();
	}

	/**
	 * Returns the caller's name rather than the record, so code that reads items through the
	 * adapter gets a String.
	 */
	public String getItem(int position) {
		return arSrc.get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		// A row is inflated only when none is passed in. A recycled row keeps its views, and every
		// field below is overwritten, so nothing from an earlier record remains.
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
		}

		ImageView img_calltype = (ImageView) convertView
				.findViewById(R.id.img_calltype);
		img_calltype.setImageResource(Call000CallLog_Main
				.Get_CallType_Image(arSrc.get(pos).getCallType()));

		TextView txt_disp_name = (TextView) convertView
				.findViewById(R.id.txt_displayname);
		txt_disp_name.setText(arSrc.get(pos).getName());

		TextView txt_duration = (TextView) convertView
				.findViewById(R.id.txt_duration);

		// The duration is split into whole minutes and leftover seconds: 125 gives 2 and 5, shown
		// as "2 min 5 sec".
		int du = arSrc.get(pos).getDuraton();
		int min = du / 60;
		int sec = du % 60;
		String duration = min + " min " + sec + " sec";

		txt_duration.setText(duration);
		TextView txt_disp_number = (TextView) convertView
				.findViewById(R.id.txt_disp_number);
		txt_disp_number.setText(arSrc.get(pos).getNumber());

		TextView txt_date = (TextView) convertView.findViewById(R.id.txt_date);
		txt_date.setText(arSrc.get(pos).getDate());
		return convertView;

	}
}
