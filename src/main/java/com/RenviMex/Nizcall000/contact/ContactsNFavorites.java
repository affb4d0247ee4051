/*
 * Shows a searchable list of device contacts or of starred contacts from the Android contacts
 * provider, switching between the two through the mode field that the two button handlers set.
 * onResume and those handlers rebuild the visible list. With an empty search box they load the
 * full list; otherwise they run the matching search, which filters a loaded list and hands it to
 * ListUtils for merging. The loaded and shown lists (aOrgList/aList, favOrgList/favList) are
 * shared state: the adapters display them and the item click handler indexes them by position, so
 * each rebuild installs a fresh adapter over the new shown list. Tapping a row opens
 * ContactsDetailView with that entry's ID and name.
 */
package com.RenviMex.Nizcall000.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.RenviMex.Nizcall000.R;

import java.util.ArrayList;

public class ContactsNFavorites extends ListActivity {
	
	public static final String TEXT_TITLE = "TITLE";
	/**
	 * Intent extra keys read in onCreate: TYPE is stored in strFlag and DATA in strData, and
	 * showContactList narrows the list only when TYPE is present.
	 */
	public static final String TEXT_DATA = "DATA";
	public static final String TEXT_TYPE = "TYPE";
	/**
	 * Values of the TYPE extra: MEMBER makes DATA a comma-separated list of contact IDs, and GROUP
	 * makes DATA a group ID whose members are listed.
	 */
	public static final String TEXT_MEMBER = "MEMBER";
	public static final String TEXT_GROUP = "GROUP";
	private boolean bSearchFocus = false;
	private String strTitle, strData, strFlag;
	private String TAG = "Nizcall000";
	/**
	 * Public static reference assigned in onCreate; it points at the most recently created
	 * instance.
	 */
	public static Activity ParentActivity = null;
	private int iSelection = 0;
	/**
	 * aOrgList holds every loaded contact in sorted order; aList is what the adapter currently
	 * shows, either that same list or a search result built from it.
	 */
	private ArrayList<Contact> aList, aOrgList;
	/**
	 * favOrgList holds every named contact, sorted; favList is the list shown in favorites mode,
	 * built by ListUtils from favOrgList and the starred or matching entries.
	 */
	private ArrayList<Favorites> favList, favOrgList;
	
	private int iContactsPosition = 0;
	private int iCompanyPosition = 0;
	private int iGroupPosition = 0;
	private int iFavoritesPosition = 0;
	private ContactsAdapter mContactsAdapter;
	private FavoritesAdapter mFavoritesAdapter;
	public static final String SHOW_SEARCH = "SHOW_SEARCH";
	private boolean bShowSearch = true;
	
	private String strFirstTab = "0";	

	private String strLanguage = "en";
	private String strLocalLanguage = "en";
	private String strCountry = "";
	private boolean bSignFirst = false;
	private boolean bOnlyPhone = false;
	/**
	 * When set, the sort name is built family name first; bDisplayLastname does the same for the
	 * text shown in each row.
	 */
	private boolean bSortLastname = false;
	private boolean bDisplayLastname = false;
	private boolean bContactIndex = true;
	private boolean bGroupIndex = true;
	private boolean bCompanyIndex = true;	
	private boolean bGroupCount = true;
	private boolean bCompanyCount = true;
	
	/**
	 * Sort type passed to ListUtils.sortList for the contact list; the favorites list always uses
	 * 1.
	 */
	private int iTypeList = 1;
	private boolean bTypeSymbolNumber = true;
	private boolean bSpreadSymbol = true;
	/**
	 * When false, ContactsAdapter.setSection labels the digit section "0~9" instead of "0".
	 */
	private boolean bSpreadNumber = true;
	private boolean bSpreadAlphabet = true;
	
	/**
	 * Either "contact" or "favorite"; chooses which list the search box, item clicks, onResume and
	 * the button handlers work on.
	 */
	private String mode = "contact";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ParentActivity = this;
        setContentView(R.layout.contact_list);
		Log.d(TAG, "ContactsNFavorites");
		
		// Both extras may be absent; a null TYPE means the full contact list is loaded.
		strFlag = getIntent().getStringExtra(TEXT_TYPE);
		strData = getIntent().getStringExtra(TEXT_DATA);
		
		if (strFlag != null)
		{
			Log.d(TAG, "[ContactsActivity] strFlag:" + strFlag + ",strData:" + strData);			
		}
		
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		// The position indexes the list behind the current adapter, which every rebuild creates
		// from aList or favList, so the two stay in step.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");
				if (mode == "contact") {
					Contact contact =  aList.get(position);
					viewLongContact(contact);
				} else {
					Favorites favorites =  favList.get(position);
					viewLongFavorites(favorites);
				}
			}
		});		
		
		// Returning false leaves long presses unhandled.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		
		// Set the onCLickListener event of the [add contact].
		ImageButton addButton = (ImageButton)findViewById(R.id.add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "addContact");
				addContact();
			}
		});
		
		// Search for the contact.
        EditText searchEdit = (EditText) findViewById(R.id.contact_search_edit);
        // Every text change reruns the whole search; in favorites mode that repeats both provider
        // queries each time.
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            	if (mode == "contact") {
            		Log.d(TAG, "searchContact");
            		searchContact();
            	} else {
            		Log.d(TAG, "searchFavorite");
            		searchFavorites();
            	}
            }
        });
        
        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });		
    }
    /**
     * Intercepts BACK to ask for confirmation; only the dialog's confirm button finishes the
     * activity, and cancel just dismisses the dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = false;
    	// Pressing [BACK] button asks before quitting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		 new AlertDialog.Builder(this)
    				.setIcon(R.drawable.icon)
    				.setTitle(getString(R.string.quit_nizcall_title))
    				.setMessage(getString(R.string.quit_nizcall_question))
		    		.setPositiveButton(
		    				getString(R.string.alert_confirm),
							new DialogInterface.OnClickListener() {
		    		        public void onClick(DialogInterface dialog, int which) {
		    		        	finish();
		    		        } 
		    			}
		    		)
		    		.setNegativeButton(
		    				getString(R.string.alert_cancel),
		    				null
		    		)
		    		.show(); 
			// Returning true consumes BACK, so the activity does not close before the user
			// answers.
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
    @Override
	protected void onResume() {
		super.onResume();
		
		EditText edit = (EditText) findViewById(R.id.contact_search_edit);
		// A non-empty search box survives pausing, so the list is rebuilt filtered by it rather
		// than in full. With an empty box, the full list is queried again from the provider.
		String strSearch = edit.getText().toString();
		
		if (mode == "contact") {
			if (!"".equals(strSearch) && strSearch != null) {
				searchContact();				
			} else {
				showContactList();
			}
		} else {
			if (!"".equals(strSearch) && strSearch != null) {
				searchFavorites();	
			} else {
				showFavoritesList();	
			}
		}
		
		ListView lv = (ListView)findViewById(android.R.id.list);
		// Scrolls back to the first row after the adapter was replaced.
		lv.setSelection(0);
	}
	/**
	 * Button handler that switches to contact mode and rebuilds that list, keeping any text
	 * already typed in the search box.
	 */
	public void click_btn_all_contacts(View v) {
		mode = "contact";
		
		EditText edit = (EditText) findViewById(R.id.contact_search_edit);
		String strSearch = edit.getText().toString();
		
		if (!"".equals(strSearch) && strSearch != null) {
			searchContact();				
		} else {
			showContactList();
		}
		
		ListView lv = (ListView)findViewById(android.R.id.list);
		lv.setSelection(0);
	}
	
	/**
	 * Button handler that switches to favorites mode and rebuilds that list, filtered by any text
	 * already in the search box.
	 */
	public void click_btn_favorites(View v) {
		mode = "favorite";
		
		EditText edit = (EditText) findViewById(R.id.contact_search_edit);
		String strSearch = edit.getText().toString();
		
		if (!"".equals(strSearch) && strSearch != null) {
			searchFavorites();				
		} else {
			showFavoritesList();
		}
		
		ListView lv = (ListView)findViewById(android.R.id.list);
		lv.setSelection(0);
	}
    
    /**
     * Keeps the entries of the reloaded favorites list whose isThis test accepts the search text.
     * It then lets ListUtils merge the matches into the full list, passing an empty extra list
     * because no provider search is run here.
     */
    public void searchFavorites() {
    	// The starred list is loaded afresh, so each search filters all favorites, not the
    	// previous result. Nothing is filtered when there are none.
    	showFavoritesList();
    	if (favOrgList != null && favList.size() > 0 ) {
    		ArrayList<Favorites> aTempList = favList;
    		favList = new ArrayList<Favorites>();
    		EditText edit = (EditText) findViewById(R.id.contact_search_edit);
    		String strSearch = edit.getText().toString();
    		
    		for (int i=0; i < aTempList.size(); i++) {
    			Favorites favorites = aTempList.get(i);
    			if (favorites.isThis(strSearch)) {
    				favList.add(favorites);
    			}
    		}
    		// Stays empty: unlike contacts, favorites add no provider matches of their own.
    		ArrayList<Favorites> searchList = new ArrayList<Favorites>();
    		
    		// Resets the full list with setShowAll(false) before merging, as showFavoritesList
    		// also does.
    		favOrgList = ListUtils.setShowAll(favOrgList, false, "Favorites");
    		favList = ListUtils.mergeList(favOrgList, favList, searchList, "Favorites");
    		
    		mFavoritesAdapter = new FavoritesAdapter(this, favList);
    		setListAdapter(mFavoritesAdapter);
    	}
    }
    private void showFavoritesList() {
    	showFavoritesList("");
    }
    /**
     * Loads favorites in two queries. The first reads every structured-name row, giving one sorted
     * entry per contact in favOrgList. The second reads every contact with STARRED set, and
     * ListUtils merges those entries with favOrgList into favList. The search argument is not
     * used. If the first cursor is null nothing changes; if the second is null, favList is left
     * empty and the previous adapter stays.
     */
    private void showFavoritesList(String search) {
    	favList = new ArrayList<Favorites>();
		
		Long startTime = System.currentTimeMillis();
		Log.d(TAG, "[FavoritesActivity] Start all contacts.");
		
		Cursor mCursor; 
		String selection;
		String order; 
		
		String[] projection_data = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6}; 
		// Only structured-name rows are read, so DATA2, DATA3, DATA5 and DATA6 hold the given
		// name, family name, middle name and suffix.
		selection = "_id=_id AND mimetype='vnd.android.cursor.item/name'";
		order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		mCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,projection_data,selection,null,order); 
		
		String strName, strDisplayName, strID;
    	
		if (mCursor != null) {
			int iTotal = 0;
			String strOrgID;
			int iSkip = 0;
			
			if (mCursor.moveToFirst()) {
				strOrgID="";
				do {
					strID = mCursor.getString(0);
					// Rows are ordered by display name, so a row is skipped only when its contact
					// ID equals the directly preceding row's; two rows of one contact separated by
					// another row are both kept.
					if (strOrgID.equals(strID)) // Ignore duplicated items.
					{
						iSkip++;
						continue;
					}
					// Family-name-first form: family, middle, given and suffix, each added with a
					// leading space only when non-empty. For a null family name and given name
					// Jane, "" + " Jane" gives " Jane", which the trim below turns into "Jane".
					if (bDisplayLastname) {
						strDisplayName =  (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) + 
								((("".equals(mCursor.getString(6))) || (mCursor.getString(6) == null)) ? "" : " " + mCursor.getString(6).trim()) + 
								((("".equals(mCursor.getString(3))) || (mCursor.getString(3) == null)) ? "" : " " + mCursor.getString(3).trim()) + 
								((("".equals(mCursor.getString(7))) || (mCursor.getString(7) == null)) ? "" : " " + mCursor.getString(7).trim());
					} else {
						strDisplayName = mCursor.getString(1); 
					}
					// Same composition for the name stored as the entry's name when sorting by
					// family name; otherwise the provider's display name is used.
					if (bSortLastname) {
			    		strName = (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) + 
			    							((("".equals(mCursor.getString(6))) || (mCursor.getString(6) == null)) ? "" : " " + mCursor.getString(6).trim()) + 
			    							((("".equals(mCursor.getString(3))) || (mCursor.getString(3) == null)) ? "" : " " + mCursor.getString(3).trim()) + 
									    	((("".equals(mCursor.getString(7))) || (mCursor.getString(7) == null)) ? "" : " " + mCursor.getString(7).trim());
			    	} else {
			    		strName = mCursor.getString(1); 
			    	}

					if (strName != null) {
						strName = strName.trim();
					}
					if (strDisplayName != null) {
			    		strDisplayName = strDisplayName.trim();
					}
					
					Favorites favorites = new Favorites(strID, null, strName, strDisplayName, 0, "", strName);
					
					favList.add(favorites);
					
		    		iTotal++;
					strOrgID = strID;
				} while (mCursor.moveToNext() == true);
			}
			
			// Sorted with fixed type 1 and "en", unlike the contact list, which uses iTypeList and
			// strLocalLanguage.
			favOrgList = ListUtils.sortList(favList, 1, "en", "Favorites");
			
			// Cleared so the merge below starts from an empty shown list.
			favList = new ArrayList<Favorites>();
						
			mCursor.close();
			
			String[] projection_data1 = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, "starred"};
			// Second query: contacts with the starred flag set, in provider order.
			selection = ContactsContract.Contacts.STARRED + "='1'";
			order = "";
	
			mCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,projection_data1,selection,null,order); 
	
			if (mCursor == null) {
				Log.e(TAG, "[FavoritesActivity] Cursor is null.(Favorites)");
			}
			else {
				ArrayList<Favorites> favoritesList = new ArrayList<Favorites>();
				
				if (mCursor.moveToFirst()) {
					do {
						strID = mCursor.getString(0);
						strName = mCursor.getString(1);
						// Starred entries use the contact display name for both name fields,
						// whatever the family-name settings are.
						Favorites favorites = new Favorites(strID, null, strName, strName, 0, "", strName);
						
						favoritesList.add(favorites);
					} while (mCursor.moveToNext() == true);
				}
					
				Log.d(TAG, "[FavoritesActivity] Favorites : " + mCursor.getCount());
				
				favOrgList = ListUtils.setShowAll(favOrgList, false, "Favorites");
				// The result of merging the full list, the empty shown list and the starred
				// entries becomes favList.
				favList = ListUtils.mergeList(favOrgList, favList, favoritesList, "Favorites");
				
				int iDBTotal = mCursor.getCount();
				
				Long endTime = System.currentTimeMillis();
				Log.d(TAG, "[FavoritesActivity] Diff : " + (endTime - startTime) + " msec");
				// iTotal counts kept name rows and iSkip the dropped duplicates, while iDBTotal is
				// the number of starred contacts, not of name rows.
				Log.d(TAG, "[FavoritesActivity] Count : " + iTotal + ", Skip : " + iSkip + ", DB Count : " + iDBTotal);
				
				mFavoritesAdapter = new FavoritesAdapter(this, favList);
				setListAdapter(mFavoritesAdapter);				
				mCursor.close();
			}
		}
    }
    
    private void viewFavorites(Favorites favorites) {
		String strContactID = favorites.getID();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri ui = ContactsContract.Contacts.CONTENT_URI;
		intent.setData(Uri.parse(ui + "/" + strContactID));
		startActivity(intent);
    }
    
    /**
     * Opens ContactsDetailView, passing the entry's ID and name as the ID and NAME extras.
     */
    private void viewLongFavorites(Favorites favorites) {
		String strContactID = favorites.getID();
		String strContactName = favorites.getName();
		
		Intent contactIntent = new Intent(this, ContactsDetailView.class);
		contactIntent.putExtra("ID", strContactID);
		contactIntent.putExtra("NAME", strContactName);
		
		startActivity(contactIntent);
    }
    
    /**
     * Opens the system editor for a new contact through an insert intent on the contact directory
     * type; onResume rebuilds the list when the user returns.
     */
    public void addContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/contact");
		startActivity(intent);
	}
    
    /**
     * Same as viewLongFavorites, for an entry of the contact list.
     */
    private void viewLongContact(Contact contact) {
		String strContactID = contact.getID();
		String strContactName = contact.getName();
		
		Intent contactIntent = new Intent(this, ContactsDetailView.class);
		contactIntent.putExtra("ID", strContactID);
		contactIntent.putExtra("NAME", strContactName);
		
		startActivity(contactIntent);
    }
	/**
	 * Works from aOrgList as loaded by the last showContactList, without reloading it, and does
	 * nothing when that list is null or empty. Entries whose isThis test accepts the search text
	 * are kept. The text, after WordUtils.checkSearchWord, is also looked up in other contact
	 * fields by searchContactList, and ListUtils merges both results into aList.
	 */
	public void searchContact() {
    	 if (aOrgList != null && aOrgList.size() > 0 ) {
    		 aList = new ArrayList<Contact>();
    		 EditText edit = (EditText) findViewById(R.id.contact_search_edit);
    		 String strSearch = edit.getText().toString();

    		 Contact con;
    		 for (int i=0; i < aOrgList.size(); i++) {
    			 con = aOrgList.get(i);
    			 if (con.isThis(strSearch)) { 
    				 aList.add(con);
    			 }
    		 }
    		 strSearch = WordUtils.checkSearchWord(strSearch);
    		 ArrayList<Contact> searchList = searchContactList(strSearch);
    		
    		ArrayList<Contact> aTempList = aList;
		 	aOrgList = ListUtils.setShowAll(aOrgList, false, "Contact");
		 	aList = ListUtils.mergeList(aOrgList, aTempList, searchList, "Contact");
			  
		  	mContactsAdapter = new ContactsAdapter(this, aList);
		  	setListAdapter(mContactsAdapter);
		  	 
    	 }
     }
     /**
      * Finds contacts whose note, phone, email, nickname or website row contains the word in
      * DATA1. The word is bound as a LIKE argument with % on both sides, so "55" matches
      * "0155123", and an empty word matches every row with a non-null DATA1. One Contact is built
      * per matching row and named by its display name, so a contact with two matching rows appears
      * twice in the result.
      */
     private ArrayList<Contact> searchContactList(String data) {
      	 ArrayList<Contact> resultList = new ArrayList<Contact>();
 	 	 Cursor mCursor; 
 	 	 String selection;
 	 	 String order; 
 	 	 
 	 	 String[] projection_data = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_ID, ContactsContract.Data.DATA1}; 
 	 	 selection = "(" + ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/note' OR " + 
 	 	 					ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/phone_v2' OR " + 
 	 	 					ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/email_v2' OR " +
 	 	 					ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/nickname' OR " +
 	 	 					ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/website') AND " +
 	 	 					ContactsContract.Data.DATA1 + " like ?"; 
 	 	 String[] selectionArgs = new String[]{"%" + data + "%"};
 	 	 order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
 	 	 
 	 	 mCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,projection_data,selection,selectionArgs,order);
 	 	 if (mCursor != null) {
 	 		Contact contact;
 	 		if (mCursor.moveToFirst()) {
 	    		do {
 	    			contact = new Contact(mCursor.getString(0), null, mCursor.getString(1), mCursor.getString(1), 0, "", mCursor.getString(1));
 	    			resultList.add(contact);
 	    			
 	    		} while (mCursor.moveToNext() == true);
 	    	} 
 	    	mCursor.close();
 		}
 	 	return resultList;
      }
    
    /**
     * Makes the search field focusable with a visible cursor and asks the input method to show the
     * keyboard; SHOW_IMPLICIT means the request is not forced. bSearchFocus records that this ran.
     */
    public void changeSearchEditFocus() {
 	   EditText searchEdit = (EditText) findViewById(R.id.contact_search_edit);
	   	searchEdit.setCursorVisible(true);
	   	searchEdit.setFocusableInTouchMode(true);
	   	searchEdit.setFocusable(true);
	   	InputMethodManager imm =
	   	    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	   	imm.showSoftInput(searchEdit,InputMethodManager.SHOW_IMPLICIT);
	   	
	   	bSearchFocus = true;
    }
    
    private void showContactList() {
    	showContactList("");
    }
    /**
     * Loads the contact list from structured-name rows, narrowed by the intent's TYPE when
     * present. It builds one Contact per contact ID, sorts the list with ListUtils and installs it
     * as both aOrgList and aList. The search argument is not used, and a null cursor leaves the
     * current lists and adapter untouched.
     */
    private void showContactList(String search) {	
		aList = new ArrayList<Contact>();
		Long startTime = System.currentTimeMillis();
		
		String strName, strDisplayName, strID;
		
		Cursor mCursor; 
		String selection;
		String order; 
		if (strFlag != null) {
			String[] projection_data = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6, ContactsContract.Data.MIMETYPE}; 
			selection = "mimetype='vnd.android.cursor.item/name'";
			String[] selectionArgs = null;
			if (strFlag.equals(TEXT_MEMBER)) {
				// DATA such as "'12', 34" becomes the bound arguments 12 and 34 with one
				// placeholder each, giving contact_id in (?,?).
				selectionArgs = splitIdList(strData);
				selection += " AND contact_id in (" + placeholders(selectionArgs.length) + ")"; 
			} else if (strFlag.equals(TEXT_GROUP)) {
				// Collects the contact IDs of every group-membership row whose DATA1 equals DATA,
				// the group ID, and then restricts the name query to them.
				Cursor mGroupCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID},
						"mimetype='vnd.android.cursor.item/group_membership'  AND data1=?", new String[]{String.valueOf(strData)}, "");
				ArrayList<String> groupIDs = new ArrayList<String>();
				
				if (mGroupCursor.moveToFirst()) {
		    		do {
		    			groupIDs.add(mGroupCursor.getString(0));
		    		} while (mGroupCursor.moveToNext() == true);
		    	}
				mGroupCursor.close();
				selectionArgs = groupIDs.toArray(new String[groupIDs.size()]);
				selection += " AND contact_id IN (" + placeholders(selectionArgs.length) + ")"; 
			}
			// Family-name sort orders by DATA3, the family name of a structured-name row.
			if (bSortLastname) {
				order = ContactsContract.Data.DATA3 + " COLLATE LOCALIZED ASC";
			} else {
				order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			}
			
			mCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,projection_data,selection,selectionArgs,order); 
		} else {
			Log.d(TAG, "Start all contacts.");			
			String[] projection_data = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6, ContactsContract.Data.MIMETYPE}; 
			selection = "mimetype='vnd.android.cursor.item/name'";
			if (bSortLastname) {
				order = ContactsContract.Data.DATA3 + " COLLATE LOCALIZED ASC";
			} else {
				order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			}
			
			mCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,projection_data,selection,null,order); 
		}
		if (mCursor != null) {
			int iTotal = 0;
			String strOrgID;
			int iSkip = 0;
			
			if (mCursor.moveToFirst()) {
				strOrgID="";
				do {
					strID = mCursor.getString(0);
					if (strOrgID.equals(strID)) // Ignore duplicated items.
					{
						iSkip++;
						continue;
					}
					if (bDisplayLastname) {
						// The MIMETYPE column, index 8, is checked so the name parts are composed
						// only from structured-name rows; other rows fall back to the display
						// name.
						if ("vnd.android.cursor.item/name".equals(mCursor.getString(8))) {
							strDisplayName =  (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) + 
									((("".equals(mCursor.getString(6))) || (mCursor.getString(6) == null)) ? "" : " " + mCursor.getString(6).trim()) + 
									((("".equals(mCursor.getString(3))) || (mCursor.getString(3) == null)) ? "" : " " + mCursor.getString(3).trim()) + 
									((("".equals(mCursor.getString(7))) || (mCursor.getString(7) == null)) ? "" : " " + mCursor.getString(7).trim());
						} else {
							strDisplayName = mCursor.getString(1);
						}
					} else {
						strDisplayName = mCursor.getString(1); 
					}
					if (bSortLastname) {
						if ("vnd.android.cursor.item/name".equals(mCursor.getString(8))) {
				    		strName = (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) + 
			    							((("".equals(mCursor.getString(6))) || (mCursor.getString(6) == null)) ? "" : " " + mCursor.getString(6).trim()) + 
			    							((("".equals(mCursor.getString(3))) || (mCursor.getString(3) == null)) ? "" : " " + mCursor.getString(3).trim()) + 
									    	((("".equals(mCursor.getString(7))) || (mCursor.getString(7) == null)) ? "" : " " + mCursor.getString(7).trim());
						} else {
				    		strName = mCursor.getString(1);
						}
			    	} else {
			    		strName = mCursor.getString(1); 
			    	}

					if (strName != null) {
						strName = strName.trim();
					}
					if (strDisplayName != null) {
			    		strDisplayName = strDisplayName.trim();
					}
					
					Contact contact = new Contact(strID, null, strName, strDisplayName,0, "", strName);

					aList.add(contact);
					
		    		iTotal++;
					strOrgID = strID;
				} while (mCursor.moveToNext() == true);
			}

			// aOrgList becomes the same list object as aList, so later searches start from the
			// full sorted list.
			aList = ListUtils.sortList(aList, iTypeList, strLocalLanguage, "Contact");
			aOrgList = aList;
			// getCount includes the skipped duplicate rows, unlike iTotal.
			int iDBTotal = mCursor.getCount();

			mCursor.close();
			
			Long endTime = System.currentTimeMillis();
			Log.d(TAG, "[ContactsActivity] Diff : " + (endTime - startTime) + " msec");
			Log.d(TAG, "[ContactsActivity] Count : " + iTotal + ", Skip : " + iSkip + ", DB Count : " + iDBTotal);
			Log.d(TAG, "[ContactsActivity] List : " + aList.size());
			
			mContactsAdapter = new ContactsAdapter(this, aList);
			setListAdapter(mContactsAdapter);
		}
	}

    /**
     * Turns a comma-separated ID list into separate values, trimming each one and stripping one
     * pair of surrounding single quotes. "'12', 34,,'5'" gives 12, 34 and 5. Empty parts are
     * dropped, a lone quote is kept as is, and null yields an empty array.
     */
    private static String[] splitIdList(String list) {
    	ArrayList<String> ids = new ArrayList<String>();
    	if (list != null) {
    		for (String part : list.split(",")) {
    			String id = part.trim();
    			if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
    				id = id.substring(1, id.length() - 1);
    			}
    			if (id.length() > 0) {
    				ids.add(id);
    			}
    		}
    	}
    	return ids.toArray(new String[ids.size()]);
    }

    /**
     * Builds count comma-separated question marks for an IN clause; for example, 3 gives "?,?,?"
     * and 0 gives an empty string.
     */
    private static String placeholders(int count) {
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < count; i++) {
    		if (i > 0) sb.append(",");
    		sb.append("?");
    	}
    	return sb.toString();
    }

    /**
     * Shows the contact list by display name. It keeps the given list reference, and each rebuild
     * creates a new list and a new adapter rather than changing this one.
     */
    class ContactsAdapter extends BaseAdapter implements SectionIndexer{
    	private Context context;
    	private ArrayList<Contact> conList;

    	public ContactsAdapter(Context _context, ArrayList<Contact> list) {
    		context = _context;
    		conList  = list;
    	}
    	
		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row gets ID 0, so the id passed to click listeners carries no meaning; the
			// handlers use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int iRowID = R.layout.contact_list_row;
			
			View row;
			// Reuses a recycled row when given one; the header is cleared and hidden each time, so
			// a recycled row never keeps an old section label.
			if (convertView == null) {
				row = getLayoutInflater().inflate(iRowID, parent, false);
			} else {
				row = convertView;
			}
			
			LinearLayout header = (LinearLayout)row.findViewById(R.id.contact_section);
			header.removeAllViews();			
			
			String strName, strDisplayName;
			
			Contact contact = conList.get(position);
			strName = contact.getName();
			strDisplayName = contact.getDisplayName();					

			header.setVisibility(View.GONE);
			
			TextView label = (TextView)row.findViewById(R.id.name_text);
			label.setText(strDisplayName);

			return row;
		}
		
		/**
		 * getSections returns null and getSectionForPosition reports section 0 for every position,
		 * so no section list is offered.
		 */
		public Object[] getSections() {
			return null;
		}
	
		/**
		 * '#' maps to the first row; any other section is compared with the upper-cased first
		 * letter of each name, returning the first matching row or -1. For example, section 'B'
		 * with names Anna and bob gives 1.
		 */
		public int getPositionForSection(int section) {
			if( section == '#') return 0;
			
			for(int i=0; i<conList.size(); ++i) {
				Contact contact = conList.get(i);
				char sectionName = contact.getName().toUpperCase().charAt(0);
				if( sectionName == section) return i;
			}
			return -1;
		}
		public int getSectionForPosition(int position) {
			return 0;
		}
		/**
		 * Adds a label to a section header; "0" reads "0~9" when bSpreadNumber is off. The label
		 * stays out of sight while getView keeps the header hidden.
		 */
		public void setSection(LinearLayout header, String firstChar) {
				TextView text = new TextView(context);
				text.setText( "0".equals(firstChar) && !bSpreadNumber ? "0~9" : firstChar);
				header.addView(text);
		}		
    }
    
    /**
     * Same as ContactsAdapter but for favorites, using the row layout without a picture.
     */
    class FavoritesAdapter extends BaseAdapter implements SectionIndexer{
    	private Context context;
    	private ArrayList<Favorites> conList;

    	public FavoritesAdapter(Context _context, ArrayList<Favorites> list) {
    		context = _context;
    		conList  = list;
    	}
    	
		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int iRowID = R.layout.contact_list_no_pic_row;
			
			View row;
			if (convertView == null) {
				row = getLayoutInflater().inflate(iRowID, parent, false);
			} else {
				row = convertView;
			}
			
			LinearLayout header = (LinearLayout)row.findViewById(R.id.contact_section);
			header.removeAllViews();			
			
			String strName, strDisplayName;
			
			Favorites favorites = conList.get(position);
			strName = favorites.getName();
			strDisplayName = favorites.getDisplayName();					

			header.setVisibility(View.GONE);
			
			TextView label = (TextView)row.findViewById(R.id.name_text);
			label.setText(strDisplayName);

			return row;
		}
		
		public Object[] getSections() {
			return null;
		}
	
		public int getPositionForSection(int section) {
			if( section == '#') return 0;
			
			for(int i=0; i<conList.size(); ++i) {
				Favorites favorites = conList.get(i);
				char sectionName = favorites.getName().toUpperCase().charAt(0);
				if( sectionName == section) return i;
			}
			return -1;
		}
		public int getSectionForPosition(int position) {
			return 0;
		}
		/**
		 * Unlike ContactsAdapter.setSection, "0" always becomes "0~9" here, whatever bSpreadNumber
		 * is.
		 */
		public void setSection(LinearLayout header, String firstChar) {
				TextView text = new TextView(context);
				text.setText( "0".equals(firstChar) ? "0~9" : firstChar);
				header.addView(text);
		}
    }
}
