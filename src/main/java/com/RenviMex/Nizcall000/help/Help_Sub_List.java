/*
 * Lists four how-to topics and opens the matching bundled HTML page in Call000WebInfo. onCreate
 * reads the stored language code, fills infomenu, and attaches InfoListAdapter, which draws the
 * names in infomenu. A tap builds an asset URL from the language code and the tapped position,
 * then starts Call000WebInfo with that URL and the item's name as the title.
 */
package com.RenviMex.Nizcall000.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.Call000WebInfo;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.util.ArrayList;

public class Help_Sub_List extends Activity{
	
	ArrayAdapter<CharSequence> mAdapter;	
	ArrayList<SubMenu> infomenu = new ArrayList<SubMenu>();
	ListView listVInfo;
	InfoListAdapter Adapter;	
	String url = "";
	String localPath = "file:///android_asset/";
	String lang = "";
	int mLang;	
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_sub_list);
		
		// The language code is read once here. The en fallback is applied when an item is clicked.
		mLang = Call000Status.GetLanguage(this);
		String[] SLang = getResources().getStringArray(R.array.slanguage);
		lang = SLang[mLang];
		
		makeMenuList();		
	
		listVInfo = (ListView)findViewById(R.id.lstViewSub);		
		Adapter = new InfoListAdapter(this);
		listVInfo.setAdapter(Adapter);	
		listVInfo.setOnItemClickListener(listener);
	} 
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			
			// Any code other than en or ko becomes en before the page name is added.
			if(!(lang.equalsIgnoreCase("en")||lang.equalsIgnoreCase("ko"))){
				lang = "en";
			}
			url = localPath+lang;
			String mTitle = infomenu.get(position).Name;
			switch(position){
			case 0:
				url += "_how_callmode.htm";
				break;
			case 1:
				url += "_how_nizcalldialer.htm";
				break;
			case 2:
				url += "_how_builtindialer.htm";
				break;
			default:
				url += "_how_roaming.htm";
				break;
			}
			Intent i = new Intent(Help_Sub_List.this, Call000WebInfo.class);
			i.putExtra("TITLE", mTitle);
			i.putExtra("URL", url);
			startActivity(i);						
		}			
	};	

		/**
		 * The order of the adds fixes the positions the click listener switches on. Reordering
		 * them changes which page each item opens.
		 */
		private void makeMenuList(){	
			Resources res = getResources();
			
			infomenu.clear();
			infomenu.add(new SubMenu(res.getString(R.string.help_howto_callmode)));		// 0
			infomenu.add(new SubMenu(res.getString(R.string.help_howto_nizcalldialer)));	// 1
			infomenu.add(new SubMenu(res.getString(R.string.help_howto_builtindialer)));// 2
			infomenu.add(new SubMenu(res.getString(R.string.help_howto_roaming)));		// 3
		}
		class SubMenu{
			String Name;
			SubMenu(String aTitle){
				this.Name = aTitle;
			}
		}
	 	/**
	 	 * Reads the outer infomenu directly, so the row count and text follow that list.
	 	 */
	 	class InfoListAdapter extends BaseAdapter{
	 		LayoutInflater Inflater;
	 		Context maincon;
	 		public InfoListAdapter(Context context)
	 		{
	 			maincon = context;
	 			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 		}
	 		public int getCount(){
	 			return infomenu.size();
	 		}
	 		public String getItem(int position){
	 			return infomenu.get(position).Name;
	 		}
	 		public long getItemId(int position){
	 			return position;
	 		}
	 		public View getView(int position, View convertView, ViewGroup parent){
	 			// A recycled row view is reused, and only its text is reset for the new position.
	 			if(convertView==null){
	 				convertView = Inflater.inflate(R.layout.help_sub_row, parent, false);
	 			}	
	 			
	 			TextView txtName = (TextView)convertView.findViewById(R.id.g_name);
	 			txtName.setText(infomenu.get(position).Name);
	 			
		 		return convertView;	 				 			
	 		}
	 	}
}
