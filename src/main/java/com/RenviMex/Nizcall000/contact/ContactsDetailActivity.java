/*
 * Lists the phone numbers and email addresses of one contact, whose id and name arrive as the ID
 * and NAME intent extras. onCreate sets up the title and the list. showContactDetail then reads
 * the phone rows, followed by the email rows, for that id from the contacts provider into aList,
 * which the adapter shows in the same order. Tapping a row hands a phone number to Call000MainTab
 * or opens a mail composer for an email, and actionHandler opens an SMS composer for a mobile row.
 * Because aList is shared by the click handlers and the adapter, list positions and aList indexes
 * match.
 */
package com.RenviMex.Nizcall000.contact;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.R;

import java.util.ArrayList;

public class ContactsDetailActivity extends ListActivity {
	private String TAG = "Nizcall000";	
	private ArrayList<ContactDetail> aList;
	private ContactsDetailAdapter mContactsDetailAdapter; 
    public static final String ID_DATA = "ID";
    public static final String NAME_DATA = "NAME";
    
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_view);
		
		String strID = getIntent().getStringExtra(ID_DATA);
		String strName = getIntent().getStringExtra(NAME_DATA);
		
		Log.d(TAG, "[ContactsDetailActivity] ID : " + strID + ", Name : " + strName);

		// The name is shown both as the window title and, at 30 scaled pixels, in the header text
		// view.
		this.setTitle(strName);
		TextView title = (TextView)findViewById(R.id.contact_detail_title);
		title.setText(strName);
		title.setTextSize(30);		
        
		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "[ContactsDetailActivity] item click");
				// The row position indexes aList directly because the adapter shows
				// that same list in order.
				ContactDetail contactDetail = aList.get(position);
				actionContact(view, contactDetail);
			}
		});
		
		// This debug text is replaced by a count line when showContactDetail finds any phone or
		// email rows.
		setText("ID : " + strID + "," + strName);
		showContactDetail(strID);
				
	}
	
	/**
	 * Finds the row containing the given view with getPositionForView. Only mobile rows are acted
	 * on, by opening an SMS composer for that number; other types do nothing.
	 */
	public void actionHandler(View v){
		ListView list = getListView();
		int iPos = list.getPositionForView(v);
		
		ContactDetail contact = aList.get(iPos);
		int iType = contact.getType();
        String strData = contact.getData();
        
        if( iType == ContactDetail.TYPE_MOBILE ){
        	sendSMS(strData);
        }
	}
	
	/**
	 * Home, mobile and fax rows all go to callPhone, email rows go to sendEmail, and unknown codes
	 * are ignored.
	 */
	private void actionContact(View view, ContactDetail contact){
        
        int iType = contact.getType();
        String strData = contact.getData();
        
        switch (iType) {
			case ContactDetail.TYPE_HOME:
				callPhone(strData);
				break;
			case ContactDetail.TYPE_MOBILE:
				callPhone(strData);
				break;
			case ContactDetail.TYPE_FAX:
				callPhone(strData);
				break;
			case ContactDetail.TYPE_EMAIL:
				sendEmail(strData);
				break;
			default:
				break;
		}
        

	}
	private void callPhone(String phone){
        // The number travels through the static field Call000MainTab.phone_no rather than the
        // intent, so it must be set before the activity is started.
        Call000MainTab.phone_no = phone;
		
		Intent intent = new Intent(ContactsDetailActivity.this, Call000MainTab.class);
		startActivity(intent);		
	}
	
	private void sendSMS(String phone){
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone));		
		startActivity(intent);
	}
	
	private void sendEmail(String email){
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
		startActivity(intent);
	}	
	
	/**
	 * Does nothing for a null or empty id. Otherwise it replaces aList and the adapter, then
	 * appends the phone rows followed by the email rows.
	 */
	private void showContactDetail ( String id ){
        if( id == null || "".equals(id) ){
        	return;
        }

        aList = new ArrayList<ContactDetail>();
        // The adapter keeps this same list object, so the rows appended below are the ones it
        // displays.
        mContactsDetailAdapter = new ContactsDetailAdapter(this, aList);
        setListAdapter(mContactsDetailAdapter);

        String order = "";
        String strCount;

        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = { id };

        // Column order matters: the loop reads NUMBER at index 0 and TYPE at index 1.
        String[] projection_data = { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
        Cursor mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection_data, selection, selectionArgs, order);
        if (mCursor != null) {
        	if (mCursor.moveToFirst()) {
                	int iTotal = 0;
	        	do {
	        		int iType = mCursor.getInt(1);
	        		String strData = mCursor.getString(0);
	        		
	        		// Provider phone types are folded into the three local phone codes. Home,
	        		// work, other and any unlisted type become TYPE_HOME, both fax types become
	        		// TYPE_FAX, and only mobile keeps TYPE_MOBILE.
	        		switch (iType) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            iType = ContactDetail.TYPE_HOME;
                                            break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            iType = ContactDetail.TYPE_MOBILE;
                                            break;			
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            iType = ContactDetail.TYPE_HOME;
                                            break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                            iType = ContactDetail.TYPE_FAX;
                                            break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                            iType = ContactDetail.TYPE_FAX;
                                            break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                            iType = ContactDetail.TYPE_HOME;
                                        break;
                                    default:
                                        iType = ContactDetail.TYPE_HOME;
                                        break;
                                }

	        		ContactDetail contactDetail = new ContactDetail(iType, strData);
	        		aList.add(contactDetail);
	        		iTotal++;
	        	} while (mCursor.moveToNext());

	        	// For three numbers and contact id 42, this shows "Count:3, 42". The email pass
	        	// below overwrites it with its own count when the contact has email rows.
	        	strCount = "Count:" + iTotal + ", " + id;
	        	setText(strCount);
            }
        	
        	mCursor.close();

        	String[] projection_data1 = { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME };
            // The same selectionArgs holding the id are reused; only the column in the selection
            // changes, to the email contact id.
            selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";        
            mCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection_data1, selection, selectionArgs, order);
            if (mCursor != null) {
            	if (mCursor.moveToFirst()) {
                    int iTotal = 0;
    	        	do {
                        String strData = mCursor.getString(0);
                        // Email rows take no type from the provider; each gets TYPE_EMAIL and the
                        // address from column 0.
                        int iType = ContactDetail.TYPE_EMAIL;
                        ContactDetail contactDetail = new ContactDetail(iType, strData);
                        aList.add(contactDetail);
    	        		iTotal++;
    	        	} while (mCursor.moveToNext());
    	        	
    	        	strCount = "Count:" + iTotal + ", " + id;
    	        	setText(strCount);
                }
            	
            	mCursor.close();
        	}
    	}

	}
	
	private void setText(String message){
		TextView text =(TextView)findViewById(R.id.contact_list_text);
		text.setText(message);
	}

	/**
	 * Shows the shared detail list, one row per entry. Its section-indexer methods return fixed
	 * values: -1 for any section, 0 for any position and null for the section list.
	 */
	class ContactsDetailAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private ArrayList<ContactDetail> conList;
		
		public ContactsDetailAdapter(Context _context, ArrayList<ContactDetail> list) {
			context = _context;
			conList = list;
		}

		/**
		 * 사용되는 Getter들
		 */
		public int getCount() {
			return conList.size();
		}

		public Object getItem(int position) {
			return conList.get(position);
		}

		/**
		 * Every row reports id 0, which is why the click handler looks rows up by position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 전체 row를 만들어 주는 함수 position - 해당 row의 위치
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row for the position from the contact_detail_row layout.
			LayoutInflater inflater = getLayoutInflater(); // get layout
			
			View row = inflater.inflate(R.layout.contact_detail_row, parent, false);
			
			ContactDetail contactDetail = conList.get(position);
			// The type label is the numeric code as text, for example "900" for an email row.
			String strType = contactDetail.getTypeName();
			int iType = contactDetail.getType();
			
			TextView type = (TextView) row.findViewById(R.id.data_type);
			type.setText(strType);
			TextView data = (TextView) row.findViewById(R.id.data_text);
			
			String strData = contactDetail.getData();
	    	// Phone rows are formatted by WorldUtil.chagePhoneNumber with fixed "ko" and "KR"
	    	// arguments and the row type. Email rows show the address as stored.
	    	if( contactDetail.getType() == ContactDetail.TYPE_HOME 
	    			|| contactDetail.getType() == ContactDetail.TYPE_FAX
	    			|| contactDetail.getType() == ContactDetail.TYPE_MOBILE ){
	    		strData = WorldUtil.chagePhoneNumber(contactDetail.getData(), "ko", "KR", contactDetail.getType());
	    	}

			data.setText(strData);

            ImageView imageContact = (ImageView)row.findViewById(R.id.image_contact);
            if( iType == ContactDetail.TYPE_HOME ){
                    imageContact.setImageResource(R.drawable.ic_detail_phone);
            }else if( iType == ContactDetail.TYPE_FAX ){
                    imageContact.setImageResource(R.drawable.ic_detail_fax);
            }else if( iType == ContactDetail.TYPE_MOBILE ){
                    imageContact.setImageResource(R.drawable.ic_detail_mobile);
            }else if( iType == ContactDetail.TYPE_EMAIL ){
                    imageContact.setImageResource(R.drawable.ic_detail_email);
            }else{
                    imageContact.setImageResource(R.drawable.ic_detail_blank);
            }

            ImageView actionImage1 = (ImageView)row.findViewById(R.id.image_act1);
			// Only mobile rows get the SMS action icon, which matches actionHandler sending an SMS
			// only for mobile rows.
			if( iType == ContactDetail.TYPE_MOBILE ){
				actionImage1.setImageResource(R.drawable.ic_detail_sms);
			}else if( iType == ContactDetail.TYPE_EMAIL ){
                    actionImage1.setImageResource(R.drawable.ic_detail_blank);
            }else{
				actionImage1.setImageResource(R.drawable.ic_detail_blank);
            }	
			
			return row;
		}

		public void setSection(LinearLayout header, String firstChar) {
		}

		public int getPositionForSection(int section) {
			return -1;
		}

		public int getSectionForPosition(int arg0) {
			return 0;
		}

		public Object[] getSections() {
			return null;
		}

	}
}
