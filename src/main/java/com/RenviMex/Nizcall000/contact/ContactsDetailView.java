/*
 * Shows one contact's phone numbers and email addresses as a list, then turns taps into calls,
 * messages or emails. onCreate reads the contact id and name from the launching intent, wires the
 * click and long-click handlers, and loads the rows; onResume reloads them. showContactDetail
 * queries the phone and email providers into aList, and ContactsDetailAdapter renders that same
 * list. A long press on a phone row stores the number in dialNumber and opens a rate dialog.
 * Placing a call starts Call000MainTab and finishes both this activity and its host.
 */
package com.RenviMex.Nizcall000.contact;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.dial.CallParam;
import com.RenviMex.Nizcall000.dial.NizCallHandler;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ContactsDetailView extends ListActivity {
	/**
	 * Intent extra keys read in onCreate: ID_DATA is the contact id used by every query, and
	 * NAME_DATA is the name shown in the header.
	 */
	public static final String ID_DATA = "ID";
	public static final String NAME_DATA = "NAME";
	
	/**
	 * Rows backing the list, indexed by list position in the click handlers; a fresh list replaces
	 * it on each showContactDetail call.
	 */
	private ArrayList<ContactDetail> aList;
	private String TAG = "Nizcall000";
	private ContactsDetailAdapter mContactsDetailAdapter;
	private ListView lv;
	/**
	 * Contact id from the launching intent; static, and reused by onResume and click_edit_contact.
	 */
	private static String strID;
	/**
	 * Host activity read from a static field on ContactsNFavorites; it is finished along with this
	 * one whenever a call is started.
	 */
	private ContactsNFavorites parent;
	/**
	 * Number of the last long-pressed row; read later by the quick-call dialog and its item
	 * handler.
	 */
	String dialNumber = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = (ContactsNFavorites) ContactsNFavorites.ParentActivity;
		setContentView(R.layout.contact_detail_view);
		strID = getIntent().getStringExtra(ID_DATA);
		String strName = getIntent().getStringExtra(NAME_DATA);
		
		Log.d(TAG, "[ContactsDetailActivity] ID : "+strID+", Name : "+strName);
		setText(strName);
		
		lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View view, int position,long id) {
				Log.d(TAG, "[ContactsDetailView] item click");
				// The position indexes aList directly, which works because the adapter wraps that
				// same list.
				ContactDetail contactDetail = aList.get(position);
				actionContact(view, contactDetail);
			}   			
		});
		
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
				ContactDetail contact = aList.get(position);
				int iType = contact.getType();
				// Strips only brackets and hyphens, so "(02)123-4567" becomes "021234567"; spaces
				// and other characters stay.
				dialNumber = contact.getData().replace("(", "").replace(")", "").replace("-", "");
				Log.v(TAG,dialNumber);
				// Opens the quick-call dialog and consumes the long press only for phone rows (home
				// or mobile); fax and email rows return false so the normal click path stays.
				if(iType == ContactDetail.TYPE_HOME || iType == ContactDetail.TYPE_MOBILE)
				{
					Show_Quick_Call_Dialog();
					return true;
	
				}
				else
					return false;  			
			}   			
		});
		
		showContactDetail(strID);
	}
	
	/**
	 * Builds a one- or two-item dialog with per-minute rates for dialNumber, using the region's
	 * rate table. Choosing an item opens Call000MainTab with the number and access type.
	 */
	private void Show_Quick_Call_Dialog()
	{
		RateManager ratemgr = new RateManager(getApplicationContext());
		CallParam cp = new CallParam();
		
		// ProcessDialedNumber fills cp, whose processedNumber_ is the key for the rate lookups
		// below. If it returns false, no dialog is shown.
		boolean bRet = NizCallHandler.ProcessDialedNumber(dialNumber, Call000Status.GetRegion(this), Utils.getPhoneNumber(this), cp); 
		if (bRet == true)
		{
			// A rate stays 0.0 when RateManager has no entry for that access type.
			double wifi_rate = 0.0;
			double tollfree_rate = 0.0;
			double access_rate;
			
			String region = Integer.toString(Call000Status.GetRegion(getApplicationContext()));
			nizDataSet wrateEntry = ratemgr.GetRate(region, cp.processedNumber_,Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
			if (wrateEntry != null)
			{
				wifi_rate = Double.parseDouble(wrateEntry.getDataList().get("rate"));
			}
			
			nizDataSet trateEntry = ratemgr.GetRate(region, cp.processedNumber_,Integer.toString(NizCallHandler.ACCESSTYPE_TOLLFREE));
			if (trateEntry != null)
			{
				tollfree_rate = Double.parseDouble(trateEntry.getDataList().get("rate"));
				// The toll-free access fee is added only when a toll-free rate entry exists;
				// otherwise the rate shown is 0.
				access_rate = Call000Status.GetExtraFee(this, NizCallHandler.ACCESSTYPE_TOLLFREE);
				tollfree_rate += access_rate;
			}
			
			String[] unit_cent_KRW = getResources().getStringArray(R.array.unit_cent_KRW);
			DecimalFormat df;
			String unitRate;
			// The US uses one decimal and unit string 0. Other regions use whole numbers and unit
			// string 1. For example, 1234.56 shows as "1,234.6" in the US and "1,235" elsewhere.
			if ( Call000Status.GetRegion(this) == Call000Status.LOCATION_US)
			{
				df = new DecimalFormat("#,##0.0");
				unitRate = unit_cent_KRW[0];
			}
			else
			{
				df = new DecimalFormat("#,##0");	
				unitRate = unit_cent_KRW[1];
			}
			
			String wifiRate = df.format(wifi_rate);
			String tollfreeRate = df.format(tollfree_rate);
			
			// Alert Dialog
			final ArrayList<String> quickList = new ArrayList<String>();
			String[] quick_call = getResources().getStringArray(R.array.quick_call);
			quickList.add(quick_call[0]+ " " + wifiRate + " "+unitRate);
			// LOCATION_ETC gets only the Wi-Fi item, so index 0 is always Wi-Fi and index 1, when
			// present, is toll-free.
			if ( Call000Status.GetRegion(this) != Call000Status.LOCATION_ETC)
			{
				quickList.add(quick_call[1]+ " " + tollfreeRate + " "+unitRate);
			}
			final CharSequence[] items = quickList.toArray(new CharSequence[quickList.size()]);
						
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getString(R.string.dialer_quick_call_title));
			builder.setIcon(R.drawable.icon);
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) { 
	            	Log.v(TAG,"Selected index "+String.valueOf(items[item]));
	            	Log.v(TAG,"DialNumber :"+dialNumber);
	            	
	            	Intent intent = new Intent(ContactsDetailView.this, Call000MainTab.class);
	        		intent.putExtra("recent", dialNumber);
	        		
	                // The item index maps to the access type: 0 is Wi-Fi, anything else is
	                // toll-free.
	                if (item==0)
	        			intent.putExtra("accesstype", Integer.toString(NizCallHandler.ACCESSTYPE_WIFI));
	        		else
	        			intent.putExtra("accesstype", Integer.toString(NizCallHandler.ACCESSTYPE_TOLLFREE));
	                
	        		startActivity(intent);
	        		// Both this screen and its host are closed, so returning from the call tab
	        		// skips the contacts screens.
	        		ContactsDetailView.this.finish();
	        		parent.finish();
            	} 
            });  
			
	        AlertDialog alert = builder.create();  
	        alert.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		// Reloads the rows so edits made in the system contacts app show on return.
		showContactDetail(strID);
	}
	
	private void showContactDetail(String id) {
		// A null or empty id leaves the list and photo as they are.
		if (id==null || "".equals(id)) return;
	
		// A new list and adapter are built on every call, so earlier rows are dropped rather than
		// duplicated.
		aList = new ArrayList<ContactDetail>();
		mContactsDetailAdapter = new ContactsDetailAdapter(this,aList);
		this.setListAdapter(mContactsDetailAdapter);
		Cursor mCursor = null;
		//Phone
		String order ="";		
		String[] projection_data = new String[] {
				Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME, Phone.PHOTO_ID
		};
		
		String selection = Phone.CONTACT_ID+" = ?";
		mCursor = this.getContentResolver().query(Phone.CONTENT_URI,projection_data, selection, new String[] { id }, order);
		
		if (mCursor!=null){
			if (mCursor.moveToFirst())
			{
				// The photo comes from the first phone row only. A contact with no phone rows
				// keeps whatever image the layout already has.
				String photoId = mCursor.getString(mCursor.getColumnIndex(Phone.PHOTO_ID));
				Log.d(TAG, "photoId :"+photoId);
				Bitmap photo;
				
				if(photoId!=null) {
					photo = queryContactBitmap(photoId);
				} else {
					photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_icon);
				}
				ImageView contactImage = (ImageView) findViewById(R.id.image_contact);
				contactImage.setImageBitmap(photo);
				
				do {
					// Column indexes follow projection_data: 0 is NUMBER and 1 is TYPE.
					int iType = mCursor.getInt(1);
					String strData = mCursor.getString(0);
					Log.d(TAG, "strData :"+strData);
					// Home and work fax become TYPE_FAX, and mobile becomes TYPE_MOBILE. Every
					// other phone type, such as work or other, is shown as TYPE_HOME.
					switch(mCursor.getInt(1))
					{
					case Phone.TYPE_FAX_HOME:   // Fax_Home
					case Phone.TYPE_FAX_WORK:
						iType = ContactDetail.TYPE_FAX;
						break;
					case Phone.TYPE_MOBILE:  // mobile
						iType = ContactDetail.TYPE_MOBILE;
						break;
					default:  //Phone.TYPE_HOME
						iType = ContactDetail.TYPE_HOME; 
					}
					ContactDetail contactDetail = new ContactDetail(iType, strData);
				
					aList.add(contactDetail);
				} while(mCursor.moveToNext());
			}
			mCursor.close();
			
			//Email
			String[] projection_data1 = new String[] {
					Email.DATA, Email.TYPE, Email.DISPLAY_NAME 
			};		
			
			selection = Email.CONTACT_ID+" = ?";
			// Email rows are appended after the phone rows, each typed TYPE_EMAIL regardless of
			// its provider type.
			mCursor = this.getContentResolver().query(Email.CONTENT_URI,projection_data1, selection, new String[] { id }, order);
			if (mCursor!=null){
				if (mCursor.moveToFirst())
				{
					do {
						String strData = mCursor.getString(0);
						int iType = ContactDetail.TYPE_EMAIL;
						ContactDetail contactDetail = new ContactDetail(iType, strData);
					
						aList.add(contactDetail);
					} while(mCursor.moveToNext());
				}
				mCursor.close();
			}
		}
	}		
	
	/**
	 * Returns null when no photo row matches or it holds no image, so the image view is cleared
	 * instead of showing the default icon.
	 */
	private Bitmap queryContactBitmap(String photoId) {
        Bitmap photoBitmap = null;
        Cursor photo = getContentResolver().query( 
        		ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                ContactsContract.Data._ID + "=?", new String[] { photoId }, null);

        // Only the first matching Data row is read.
        if (photo.moveToFirst()) {
            byte[] photoBlob = photo
                    .getBlob(photo.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            if (photoBlob != null)
                photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
        }
        photo.close();
        
        return photoBitmap;
    }
	
	private void setText(String message) {
		TextView text = (TextView) findViewById(R.id.contact_list_text);
		text.setText(message);
	}
	
	public void actionHandler(View v){
		// Finds the list row that contains the tapped view and acts on that row's entry.
		int iPos = lv.getPositionForView(v);
		ContactDetail contact = aList.get(iPos);
		int iType = contact.getType();
		String strData = contact.getData();
		// Only mobile rows send an SMS; every other type does nothing.
		switch(iType)
		{
		case ContactDetail.TYPE_MOBILE:
			sendSMS(strData);
			break;
		default:
		}
	}
	
	private void actionContact(View view,ContactDetail contact) {
		int iType = contact.getType();		
		String strData = contact.getData();
		// Fax rows are dialed like home and mobile rows.
		switch(iType)
		{
		case ContactDetail.TYPE_EMAIL:
			sendEmail(strData);
			break;
		case ContactDetail.TYPE_HOME:
			callPhone(strData);
			break;
		case ContactDetail.TYPE_MOBILE:
			callPhone(strData);
			break;
		case ContactDetail.TYPE_FAX:
			callPhone(strData);
			break;
		default:
		}
	}
	
	private void callPhone(String phone) {
		// WordUtils cleans the stored number first. Then the region-specific prefix replacement is
		// applied to the cleaned value.
		String phoneNo = WordUtils.StringReplace(phone);	
		phoneNo = WordUtils.PrefixReplace(Call000Status.GetRegion(getApplicationContext()), phoneNo);
		// The number is passed both through the static Call000MainTab.phone_no and as the "recent"
		// extra.
		Call000MainTab.phone_no = phoneNo;
		Intent intent = new Intent(this, com.RenviMex.Nizcall000.Call000MainTab.class);
		intent.putExtra("recent", phoneNo);
		startActivity(intent); 
		finish();
		parent.finish();
	}
	
	private void sendSMS(String phone) {
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number.
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phone)); 
		startActivity(intent);
	}
	
	private void sendEmail(String email)
	{
		// A mailto: URI with ACTION_SENDTO opens an email app addressed to the address.
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+email)); 
		startActivity(intent);
	}
	
	public void click_contact_back(View v)
	{
		onBackPressed();		
	}
	
	public void click_edit_contact(View v)
	{
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri ui = ContactsContract.Contacts.CONTENT_URI;
		// Appends the contact id to the Contacts content URI, so ACTION_VIEW opens that contact's
		// system page.
		intent.setData(Uri.parse(ui + "/" + strID));
		startActivity(intent);
	}
	
	/**
	 * Renders ContactDetail rows with a type label, formatted value, type icon and action icon.
	 * Its SectionIndexer methods report no sections.
	 */
	class ContactsDetailAdapter extends BaseAdapter implements SectionIndexer {
		private ArrayList<ContactDetail> conList;
		private Context context;
		
		public ContactsDetailAdapter(Context _context, ArrayList<ContactDetail> list){
			this.context = _context;
			this.conList = list;
		}
		
		public int getCount() {
			return conList.size();
		}
		
		public Object getItem(int position) {
			return conList.get(position);
		}
		
		/**
		 * Every row reports id 0. The click handlers look rows up by position instead.
		 */
		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * Inflates a fresh row on each call and does not reuse convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			final View row = inflater.inflate(R.layout.contact_detail_row, parent,false);
			
			ContactDetail contactDetail = conList.get(position);
			String strType = contactDetail.getTypeName();			
			
			int iType = contactDetail.getType();
			// The label set here replaces the value from getTypeName; unknown types get an empty
			// label.
			switch(iType)
			{
			case ContactDetail.TYPE_HOME:
				strType = "HOME";
				break;
			case ContactDetail.TYPE_MOBILE:
				strType = "MOBILE";
				break;
			case ContactDetail.TYPE_FAX:
				strType = "FAX";
				break;
			case ContactDetail.TYPE_EMAIL:
				strType = "EMAIL";
				break;
			default:
				strType = "";
			}
			
			TextView contact_type = (TextView)row.findViewById(R.id.data_type);
			contact_type.setTextSize(15F);
			contact_type.setText(strType);
			
			TextView data = (TextView)row.findViewById(R.id.data_text);
			String strData = contactDetail.getData();
			// Phone-type values are always formatted with the "KR" country, so WorldUtil applies
			// the Korean grouping rules.
			if(contactDetail.getType()==ContactDetail.TYPE_HOME || contactDetail.getType()==ContactDetail.TYPE_FAX || contactDetail.getType()==ContactDetail.TYPE_MOBILE) {
				strData = WorldUtil.chagePhoneNumber(contactDetail.getData(), "ko", "KR", contactDetail.getType());
			}
			data.setText(strData);
			
			ImageView imageContact = (ImageView) row.findViewById(R.id.image_contact);
			if(iType == ContactDetail.TYPE_HOME) {
				imageContact.setImageResource(R.drawable.ic_detail_phone);
			} else if(iType == ContactDetail.TYPE_FAX) {
				imageContact.setImageResource(R.drawable.ic_detail_fax);
			} else if(iType == ContactDetail.TYPE_MOBILE) {
				imageContact.setImageResource(R.drawable.ic_detail_mobile);
			} else if(iType == ContactDetail.TYPE_EMAIL) {
				imageContact.setImageResource(R.drawable.ic_detail_email);
			} else {
				imageContact.setImageResource(R.drawable.ic_detail_blank);			
			}
			
			// Only mobile rows show the SMS icon in the action slot; all others show the blank
			// icon.
			ImageView actionImage1 = (ImageView) row.findViewById(R.id.image_act1);
			if(iType == ContactDetail.TYPE_MOBILE) {
				actionImage1.setImageResource(R.drawable.ic_detail_sms);
			} else if(iType == ContactDetail.TYPE_EMAIL) {
				actionImage1.setImageResource(R.drawable.ic_detail_blank);	
			} else {
				actionImage1.setImageResource(R.drawable.ic_detail_blank);
			}
			
			return row;
		}
	
		public void setSection(LinearLayout header, String firstChar) {
		}
	
		/**
		 * With no sections, the position is -1 and the section is always 0.
		 */
		public int getPositionForSection(int section) {
			return -1;
		}
	
		public int getSectionForPosition(int position) {
			return 0;
		}
	
		public Object[] getSections() {
			return null;
		}
	}
}
