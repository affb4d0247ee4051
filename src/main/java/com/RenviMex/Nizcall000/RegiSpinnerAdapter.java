/*
 * Gives a spinner's closed view and its drop-down list the same row: getView and getDropDownView
 * both go through getRow, which takes a recycled row or inflates rowLayout, then fills both text
 * views from the item at that position.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner rows of nations: the name in txtMmnuTitle, the dial code in txtMnuDesc.
 */
public class RegiSpinnerAdapter extends ArrayAdapter<RegiSpinnerModel> {
	private Activity activity;
	private int rowLayout;

	public RegiSpinnerAdapter(Activity activity, int rowLayout, ArrayList<RegiSpinnerModel> data) {
		super(activity, rowLayout, data);
		this.activity = activity;
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already holds the layout, so only a missing one is inflated, with
		// attachToRoot false because the spinner adds the row itself.
		if (row == null)
			row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		RegiSpinnerModel item = getItem(position);
		((TextView) row.findViewById(R.id.txtMmnuTitle)).setText(item.getNationName());
		((TextView) row.findViewById(R.id.txtMnuDesc)).setText(item.getNationCode());
		return row;
	}
}
