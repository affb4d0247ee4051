/*
 * Shows the device's contacts, or only the starred ones, in a scrolling list with a search box,
 * and opens a detail screen for a tapped row. A mode string decides whether the list, the search
 * and the tap handlers work on the Contact lists or on the Favorites lists. The two tab buttons
 * set the mode, and onResume reloads the list for the current mode. Loading queries the contacts
 * provider for structured-name rows, builds one entry per contact and passes the result to
 * ListUtils for sorting and merging before a new adapter is installed. The intent extras TYPE and
 * DATA can narrow the contact list to given contact IDs or to one group's members.
 */
package com.RenviMex.Nizcall000.contact;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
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

/**
 * As a ListActivity it takes its list from the contact_list layout, which must hold a ListView
 * with the platform list ID for getListView and setListAdapter to work.
 */
public class ContactsFav extends ListActivity {
	/**
	 * Neither adapter is ever updated in place: each load or search builds a new adapter around
	 * the new list and installs it.
	 */
	private ContactsAdapter mContactsAdapter;
	private FavoritesAdapter mFavoritesAdapter;
	/**
	 * aOrgList is the full list from the last contact load, and contact searches filter from it.
	 * aList is the list on screen, and the click handlers index into it by position, so it must be
	 * the same list the current adapter was built on.
	 */
	private ArrayList<Contact> aOrgList;
	/**
	 * Favorites counterpart of aOrgList; favList is the shown list that the click handlers index
	 * in favorite mode.
	 */
	private ArrayList<Favorites> favOrgList;
	private ArrayList<Contact> aList;
	private ArrayList<Favorites> favList;
	
	/**
	 * Set to true only by changeSearchEditFocus.
	 */
	private boolean bSearchFocus = false;
    /**
     * TEXT_TYPE and TEXT_DATA are the keys of the intent extras read in onCreate; TEXT_MEMBER and
     * TEXT_GROUP are the TYPE values that showContactList recognises.
     */
    public static final String TEXT_GROUP     = "GROUP";
    public static final String TEXT_MEMBER    = "MEMBER";
    public static final String TEXT_TYPE      = "TYPE";
    public static final String TEXT_DATA      = "DATA";
    public static final String TEXT_TITLE     = "TITLE";
    public static final String SHOW_SEARCH    = "SHOW_SEARCH";
    /**
     * Copies of the DATA and TYPE extras; when TYPE is absent strFlag is null and every contact is
     * loaded.
     */
    private String strData;
    private String strFlag;
    private String strTitle;
    
    /**
     * Holds "contact" or "favorite". It is compared with == against the same literals; that
     * matches only because Java interns string literals, so it must only ever be assigned
     * literals.
     */
    private String mode = "contact";
    
    private String TAG = "Nizcall000";
    
    private int iSelection = 0;
    
    private int iContactsPosition = 0;
    private int iCompanyPosition = 0;
    private int iGroupPosition = 0;
    private int iFavoritesPosition = 0;
	
    private boolean bShowSearch = true;

	/**
	 * Display and sorting settings. No method of this class assigns them, so the list loaders and
	 * adapters always see these initial values.
	 */
	private static final int iMinFontSize = 10;
	private String strFontSize = "16";
	private String strFirstTab = "0";
	private String strLanguage = "en";
	private String strLocalLanguage = "en";
	private String strCountry = "";
	private boolean bSignFirst = false;
    private boolean bOnlyPhone = false;
    private boolean bSortLastname = false;
    private boolean bDisplayLastname = false;
    private boolean bContactIndex = true;
    private boolean bGroupIndex = true;
    private boolean bCompanyIndex = true;
    private boolean bGroupCount = true;
    private boolean bCompanyCount = true;
    private int iTypeList = 1;
    private boolean bTypeSymbolNumber = true;
    private boolean bSpreadSymbol = true;
    private boolean bSpreadNumber = true;
    private boolean bSpreadAlphabet = true;
    private int iIndexTitleSize = 26;
	private String strIndexFontSize = "20";
	/**
	 * Colours are ARGB ints with alpha in the top byte: 0xFFFFFFFF is opaque white, 0xFF000000
	 * opaque black and 0x00000000 fully transparent.
	 */
	private int iIndexTitleColor = 0xFFFFFFFF;
	private int iFontColor = 0xFF000000;
	private int iFontBGColor = 0xFFFFFFFF;
	private int iTabColor = 0x00000000;
	private String strDetailFontSize = "20";
	
	private int iIndexTitleBGColor = 0xFF3399CC;
	
	/**
	 * Loads no data itself; onResume, which always follows onCreate, fills the list for the first
	 * time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.contact_list);
    	
    	getListView().setBackgroundColor(iFontBGColor);
    	
    	// Both extras are null when the activity is started without them.
    	strFlag = getIntent().getStringExtra(TEXT_TYPE);
        strData = getIntent().getStringExtra(TEXT_DATA);
        
        if (strFlag != null) {
            Log.d(TAG, "[ContactsActivity] strFlag:" + strFlag + ",strData:" + strData);
        }
        
    	
        ListView lv = getListView();
        // Turns on the ListView's built-in type-to-filter support, separate from the search box
        // below.
        lv.setTextFilterEnabled(true);
        
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position indexes aList in contact mode and favList otherwise, so it relies on
			// the installed adapter having been built on that same list.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemClick");
				if(mode == "contact"){
					Contact contact = aList.get(position);
					viewLongContact(contact);
				} else {
					Favorites favorites = favList.get(position);
					viewLongFavorites(favorites);
				}
			}
    	});
    	
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(mode == "contact"){
					Contact contact = aList.get(position);
					viewLongContact(contact);
				} else {
					Favorites favorites = favList.get(position);
					viewLongFavorites(favorites);
				}
				// Returning true consumes the long press, so no click opens the screen again.
				return true;
			}
    	});

    	// Opens the system editor for a new contact; the list picks the new contact up when
    	// onResume reloads it.
    	ImageButton addButton = (ImageButton)findViewById(R.id.add_button);
    	addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "addContact");
				ContactsFav.this.addContact();
			}
    	});

    	EditText searchEdit = (EditText)findViewById(R.id.contact_search_edit);
    	// Any edit to the text, including clearing it, triggers a search for the current mode.
    	searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to the search text runs the search of the list shown again.
				if (mode == "contact") {
					Log.d(TAG, "searchContact");
					ContactsFav.this.searchContact();
				} else {
					Log.d(TAG, "searchFavorite");
					ContactsFav.this.searchFavorites();
				}
			}

    	});
    	searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
    	});
    
	}

    /**
     * Switches to the contact list. With search text present it reuses aOrgList from an earlier
     * load rather than querying names again, then scrolls back to the top.
     */
    public void click_btn_all_contacts(View v) {
        mode = "contact";
            EditText edit = (EditText)findViewById(R.id.contact_search_edit);
            String strSearch = edit.getText().toString();
            // getText().toString() gives an empty string for an empty field, so the empty test is
            // what picks the full reload.
            if (!"".equals(strSearch) &&
                strSearch != null) {
                searchContact();
            } else {
                showContactList();
            }
        getListView().setSelection(0);
    }
	
    /**
     * Switches to favorites and redisplays them, filtered when the search box holds text, then
     * scrolls to the top.
     */
    public void click_btn_favorites(View v) {
    	mode = "favorite";
	        EditText edit = (EditText)findViewById(R.id.contact_search_edit);
			String strSearch = edit.getText().toString();
			if (!"".equals(strSearch) &&
				strSearch != null) {
				searchFavorites();
			} else {
				showFavoritesList();
			}
		getListView().setSelection(0);
	}
	
	/**
	 * Filters the freshly loaded favorites by each entry's own isThis test against the search
	 * text, then merges the matches back with the full name list through ListUtils and installs
	 * the result.
	 */
	public void searchFavorites() {
		// The starred list is loaded afresh, so each search filters all favorites, not the
		// previous result.
		showFavoritesList();
		if (favOrgList == null) return;
    	// If there are no favorites there is nothing to filter, and the current adapter is kept.
    	if (favList.size() <= 0) return;
		
		// aTempList keeps the freshly loaded list, and favList is refilled with the matching
		// entries in their original order.
		ArrayList<Favorites> aTempList = favList;
    	favList = new ArrayList<Favorites>();

		EditText edit = (EditText)findViewById(R.id.contact_search_edit);
		String strSearch = edit.getText().toString();
		for (int i=0;i<aTempList.size();i++) {
			Favorites favorites = aTempList.get(i);
			if (favorites.isThis(strSearch)) {
				favList.add(favorites);
			}
		}
		
		// Left empty, so the merge for favorites gets no provider-side matches, unlike
		// searchContact, which passes the results of searchContactList.
		ArrayList<Favorites> searchList  = new ArrayList<Favorites>();
		
	    // The same two-step pattern as in showFavoritesList and searchContact: mark the full list
	    // with setShowAll(false), then let mergeList combine it with the current matches.
	    favOrgList = ListUtils.setShowAll(favOrgList,false,"Favorites");
	    
	    favList = ListUtils.mergeList(favOrgList,favList,searchList,"Favorites");
	    
		mFavoritesAdapter = new FavoritesAdapter(this,favList);
	    setListAdapter(mFavoritesAdapter);
    }
	
	private void showFavoritesList() {
        showFavoritesList("");
    }
	
	/**
	 * Runs two queries. The first turns every structured-name row into a Favorites entry and keeps
	 * the sorted result as favOrgList. The second reads the starred contacts, and ListUtils merges
	 * those with favOrgList into the shown favList.
	 */
	private void showFavoritesList(String search) {
	
		favList = new ArrayList<Favorites>();
		int iSkip = 0;
        int iTotal = 0;
        Long startTime = System.currentTimeMillis();
        Log.d(TAG, "[FavoritesActivity] Start all contacts.");
      
    	
	    String[] projection_data = {
	                                ContactsContract.Data.CONTACT_ID,
	                                ContactsContract.Data.DISPLAY_NAME,
	                                StructuredName.DISPLAY_NAME,
	                                StructuredName.GIVEN_NAME,
	                                StructuredName.FAMILY_NAME,
	                                StructuredName.PREFIX,
	                                StructuredName.MIDDLE_NAME,
	                                StructuredName.SUFFIX
	    };
	    
		// The _ID=_ID term holds for every row with a row ID, so the MIME type test is the
		// condition that actually narrows the rows to name rows.
		String selection = ContactsContract.Data._ID+"="+ContactsContract.Data._ID+" AND " 
		           + ContactsContract.Data.MIMETYPE+"='"+StructuredName.CONTENT_ITEM_TYPE+"'";
		
	    // COLLATE LOCALIZED is Android's locale-aware SQLite collation, so names sort in the
	    // device language's alphabet order.
	    String order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	    Cursor mCursor = getContentResolver().query(Data.CONTENT_URI,projection_data,selection,null,order);
	    
	    if (mCursor != null) {
	        String strDisplayName;
	        String strName;
	        String strOrgID = "";
	        // On an empty result the loop is skipped and favOrgList becomes the sorted empty list.
	        if (mCursor.moveToFirst()) {
	            do {
	                String strID = mCursor.getString(0);
	                
	                // rows of an already added contact are skipped
	                if (strOrgID.equals(strID)) {
	                    // Only the ID of the last added row is remembered, so only repeats that
	                    // arrive right after each other are dropped.
	                    iSkip++;
	                    continue;
	                }
	                // Builds family, middle, given and suffix with single spaces between non-empty
	                // parts; prefix, column 5, is not part of it. For family "Lee", no middle
	                // name, given "Ann" and suffix "Jr" this gives "Lee Ann Jr". With no family
	                // name it starts with a space, " Ann", which the trim below removes.
	                if (bDisplayLastname) {
	                    strDisplayName = (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) +
	                                     ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : " ") +
	                                     ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : mCursor.getString(6).trim()) +
	                                     ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : " ") +
	                                     ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : mCursor.getString(3).trim()) +
	                                     ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : " ") +
	                                     ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : mCursor.getString(7).trim());
	                } else {
	                    strDisplayName = mCursor.getString(1);
	                }
	                
	                // strName is the key used for sorting and matching, while strDisplayName is
	                // the text drawn in the row; both use the same composition when their flag is
	                // set.
	                if (bSortLastname) {
	                    strName = (mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) +
	                              ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : " ") +
	                              ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : mCursor.getString(6).trim()) +
	                              ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : " ") +
	                              ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : mCursor.getString(3).trim()) +
	                              ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : " ") +
	                              ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : mCursor.getString(7).trim());
	                } else {
	                    strName = mCursor.getString(1);
	                }
	                
	                if (strName != null) {
	                    strName = strName.trim();
	                }
	                
	                if (strDisplayName != null) {
	                    strDisplayName = strDisplayName.trim();
	                }
	                // Built with the same argument layout as the Contact entries in
	                // showContactList, with strName passed as both the third and the last
	                // argument.
	                Favorites favorites = new Favorites(strID,null,strName,strDisplayName,0,"",strName);
	                
	                favList.add(favorites);
	                iTotal++;
	                strOrgID = strID;
	                
	
	            } while (mCursor.moveToNext());
	            
	        }
	        
	        // Sorted with a fixed list type 1 and "en" rather than iTypeList and strLocalLanguage.
	        // favList is then emptied, so the merge below starts from no prior matches.
	        favOrgList = ListUtils.sortList(favList,1,"en","Favorites");
			favList = new ArrayList<Favorites>();
			mCursor.close();
			
		    String[] projection_data1 = {
		                                 ContactsContract.Contacts._ID,
		                                 ContactsContract.Contacts.DISPLAY_NAME,
		                                 ContactsContract.Contacts.STARRED
		    };
		    
		    // STARRED='1' selects the contacts marked as favorites. No sort order is given, so the
		    // rows come in the provider's default order.
		    selection = ContactsContract.Contacts.STARRED+"='1'";
		    order = "";
		    mCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,projection_data1,selection,null,order);
		    
			// If the starred query fails, favList stays empty but no adapter is installed, so the
			// previous list remains on screen.
			if (mCursor == null) {
			    Log.e(TAG, "[FavoritesActivity] Cursor is null.(Favorites)");
			} else {
				ArrayList<Favorites> favoritesList = new ArrayList<Favorites>();
				if (mCursor.moveToFirst()) {
				    do {
				        String strID = mCursor.getString(0);
				        strName = mCursor.getString(1);
				        
				        
				        // Starred entries take the contact's display name for both name fields,
				        // whatever bDisplayLastname says.
				        Favorites favorites = new Favorites(strID,null,strName,strName,0,"",strName);
				        
				        favoritesList.add(favorites);
					
				    } while (mCursor.moveToNext());
				 }
				 
				// The count is read before the cursor is used for iDBTotal.
				Log.d(TAG, "[FavoritesActivity] Favorites : "+mCursor.getCount());
				
				// The shown list is whatever mergeList builds from the full name list, the empty
				// favList and the starred entries.
				favOrgList = ListUtils.setShowAll(favOrgList,false,"Favorites");
				favList = ListUtils.mergeList(favOrgList,favList,favoritesList,"Favorites");
				
				// iDBTotal counts starred rows, while iTotal and iSkip count rows of the earlier
				// name query, so the logged numbers come from two different queries.
				int iDBTotal = mCursor.getCount();
				Long endTime = System.currentTimeMillis();
				Long diffTime = endTime - startTime;
				Log.d(TAG, "[FavoritesActivity] Diff : "+diffTime+" msec");
				Log.d(TAG, "[FavoritesActivity] Count : "+iTotal+", Skip : "+iSkip+", DB Count : "+iDBTotal);
				mFavoritesAdapter = new FavoritesAdapter(ContactsFav.this,favList);
				setListAdapter(mFavoritesAdapter);
				mCursor.close();
			}
	    }
	}
	
	/**
	 * Opens the platform contact viewer; the URI is the contacts content URI with the ID appended
	 * as a path segment, so ID "42" gives that URI followed by "/42".
	 */
	private void viewFavorites(Favorites favorites) {
        String strContactID = favorites.getID();
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        Uri ui = ContactsContract.Contacts.CONTENT_URI;
        
        intent.setData(Uri.parse(ui+"/"+strContactID));

        startActivity(intent);
    }
	
	/**
	 * Passes the entry's ID and name under the extras "ID" and "NAME" to ContactsDetailView.
	 */
	private void viewLongFavorites(Favorites favorites) {
        String strContactID = favorites.getID();
        String strContactName = favorites.getName();
        
        Intent contactIntent = new Intent(this,ContactsDetailView.class);
        contactIntent.putExtra("ID",strContactID);
        contactIntent.putExtra("NAME",strContactName);
        startActivity(contactIntent);
    }

	
	/**
	 * Runs after onCreate and again whenever the user returns from the detail or editor screens,
	 * so edits made there show up on return.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
		// The layout is inflated again on every resume, and the lookups below find the views of
		// this new inflation.
		setContentView(R.layout.contact_list);
		EditText edit = (EditText)findViewById(R.id.contact_search_edit);
		String strSearch = edit.getText().toString();
	    if(mode == "contact"){
			if (!"".equals(strSearch) &&
				strSearch != null) {
				searchContact();
		    } else {
		        showContactList();
		    }
		}else{
		    if (!"".equals(strSearch) &&
				strSearch != null) {
				searchFavorites();
			} else {
				showFavoritesList();
			}
		}
		
		// Every resume scrolls the list back to the first row.
		getListView().setSelection(0);
	}
	
	public void addContact() {
		// ACTION_INSERT with the contacts directory MIME type asks the system contacts app to open
		// its new-contact editor.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(Contacts.CONTENT_TYPE);
		startActivity(intent);
	}
	
	/**
	 * Same hand-off as viewLongFavorites, used for rows in contact mode.
	 */
	private void viewLongContact(Contact contact) {
        String strContactID = contact.getID();
        String strContactName = contact.getName();
        
        Intent contactIntent = new Intent(this,ContactsDetailView.class);
        contactIntent.putExtra("ID",strContactID);
        contactIntent.putExtra("NAME",strContactName);
        startActivity(contactIntent);
    }
	
	/**
	 * Filters aOrgList in memory by each contact's isThis test, adds contacts whose note, phone,
	 * email, nickname or website contains the search word, and installs the merged result.
	 * aOrgList itself is not reloaded.
	 */
	public void searchContact() {
		// Returns before touching the adapter when no contacts have been loaded, so the current
		// list stays unchanged.
		if (aOrgList == null) return;
    	if (aOrgList.size() <= 0) return;
		
    	aList = new ArrayList<Contact>();

		EditText edit = (EditText)findViewById(R.id.contact_search_edit);
		String strSearch = edit.getText().toString();
		for (int i=0;i<aOrgList.size();i++) {
			Contact con = aOrgList.get(i);
			if (con.isThis(strSearch)) {
				aList.add(con);
			}
		}
		// The word is adjusted only for the provider query below; the in-memory filter above
		// already used the raw text.
		strSearch = WordUtils.checkSearchWord(strSearch);
		
		ArrayList<Contact> searchList = searchContactList(strSearch);
		
	    // setShowAll returns the list that is stored back as aOrgList, so later searches start
	    // from the marked list.
	    aOrgList = ListUtils.setShowAll(aOrgList,false,"Contact");
	    aList = ListUtils.mergeList(aOrgList,aList,searchList,"Contact");
	    
	    
		
	    mContactsAdapter = new ContactsAdapter(this,aList);
	    setListAdapter(mContactsAdapter);
	    
	}
	
	/**
	 * Returns one Contact per data row whose main value contains the word. A contact with two
	 * matching rows, for example a phone and an email, appears twice in the result.
	 */
	private ArrayList<Contact> searchContactList(String data) {
    	ArrayList<Contact> resultList = new ArrayList<Contact>();
    
	    String[] projection_data = {
	                                ContactsContract.Data.CONTACT_ID,
	                                ContactsContract.Data.DISPLAY_NAME,
	                                ContactsContract.Data.PHOTO_ID,
	                                CommonDataKinds.Phone.NUMBER
	    };
	    
        // Note, phone, email, nickname and website rows all keep their main value in DATA1, so one
        // LIKE test covers all five kinds.
        String selection = 
        	   "(" + Data.MIMETYPE+"='"+Note.CONTENT_ITEM_TYPE+"' OR "+Data.MIMETYPE+"='"+Phone.CONTENT_ITEM_TYPE+"' OR "+Data.MIMETYPE+"='"+Email.CONTENT_ITEM_TYPE+"' OR "+Data.MIMETYPE+"='"+Nickname.CONTENT_ITEM_TYPE+"' OR "+Data.MIMETYPE+"='"+Website.CONTENT_ITEM_TYPE+"') AND "+Data.DATA1+" like ?";
        // The word is bound as an argument rather than pasted into the SQL, and the % on both
        // sides turns LIKE into a substring test, so "555" becomes "%555%". A % or _ inside the
        // word still acts as a LIKE wildcard.
        String[] selectionArgs = new String[]{"%" + data + "%"};
        
        String order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        
        Cursor mCursor =getContentResolver().query(Data.CONTENT_URI,projection_data,selection,selectionArgs,order);
	    if (mCursor != null) {
	        if (mCursor.moveToFirst()) {
	            do {
	                // The contact's display name fills every name field, whatever bDisplayLastname
	                // or bSortLastname say.
	                Contact contact = new Contact(mCursor.getString(0),null,mCursor.getString(1),mCursor.getString(1),0,"",mCursor.getString(1));
	                resultList.add(contact);
	            } while (mCursor.moveToNext());
	        }
	        mCursor.close();
	    }
	    
	    return resultList;
	}
	
	/**
	 * Makes the search box focusable by touch and asks for the soft keyboard. SHOW_IMPLICIT means
	 * the system may decline when the user did not explicitly ask for input.
	 */
	public void changeSearchEditFocus() {
		EditText searchEdit = (EditText)findViewById(R.id.contact_search_edit);
		searchEdit.setCursorVisible(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
	    bSearchFocus = true;
	}
	
	private void showContactList() {
        showContactList("");
    }
	
	/**
	 * Loads name rows, either for every contact or, when the TYPE extra is set, for listed IDs or
	 * one group's members. It builds one Contact per contact ID, sorts the result and makes it
	 * both aOrgList and the shown aList.
	 */
	private void showContactList(String search) {
		
		aList = new ArrayList<Contact>();
		int iSkip = 0;
        int iTotal = 0;
        Long startTime = System.currentTimeMillis();
        
        Cursor mCursor;
        String strDisplayName;
        String strName;
        String strOrgID;
        
	    String selection;
	    String order;
	    String[] projection_data;
		if (strFlag != null) {
			projection_data = new String[]{ContactsContract.Data.CONTACT_ID,
                                           ContactsContract.Data.DISPLAY_NAME,
                                           StructuredName.DISPLAY_NAME,
                                           StructuredName.GIVEN_NAME,
                                           StructuredName.FAMILY_NAME,
                                           StructuredName.PREFIX,
                                           StructuredName.MIDDLE_NAME,
                                           StructuredName.SUFFIX,
                                           Data.MIMETYPE};
			
	        // Only structured-name rows are read, so each contact contributes its name row or
	        // rows.
	        selection = Data.MIMETYPE+"='"+StructuredName.CONTENT_ITEM_TYPE+"'";
	        ArrayList<String> selectionArgs = new ArrayList<String>();
	        
	        // DATA holds comma-separated contact IDs: "12, 15" becomes the arguments "12" and "15"
	        // and the clause "contact_id in (?,?)". If DATA is null no IDs are added and the list
	        // is "()".
	        if (strFlag.equals(TEXT_MEMBER)) {
	        	if (strData != null) {
	        		for (String id : strData.split(",")) {
	        			selectionArgs.add(id.trim());
	        		}
	        	}
	        	selection += " AND " + ContactsContract.Data.CONTACT_ID + " in (" + placeholders(selectionArgs.size()) + ")";
	        }
	        else if (strFlag.equals(TEXT_GROUP)) {
	        	String[] group_projection = {Data.CONTACT_ID};
	        	// Collects the contact IDs of every group-membership row whose group row ID equals
	        	// DATA. The ID is bound as an argument, and these IDs then feed the IN list below.
	        	Cursor mGroupCursor = getContentResolver().query(Data.CONTENT_URI,group_projection,CommonDataKinds.GroupMembership.MIMETYPE+"='"+CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'" + " AND " + CommonDataKinds.GroupMembership.GROUP_ROW_ID+"=?",new String[]{String.valueOf(strData)},"");
	        	if (mGroupCursor.moveToFirst()) {
	        		do {
	        			selectionArgs.add(mGroupCursor.getString(0));
	        		} while (mGroupCursor.moveToNext());
	        	}
	        	mGroupCursor.close();
	        	selection += " AND " + ContactsContract.Data.CONTACT_ID + " IN (" + placeholders(selectionArgs.size()) + ")";
	        }
	        
	        // For structured-name rows DATA3 is the family name, so this sorts by surname at query
	        // time.
	        if (bSortLastname) {
	          order = ContactsContract.Data.DATA3 + " COLLATE LOCALIZED ASC"; 
	        } else {
	          order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	        }
	        mCursor = getContentResolver().query(Data.CONTENT_URI,projection_data,selection,selectionArgs.toArray(new String[selectionArgs.size()]),order);
		} else {
		    Log.d(TAG, "Start all contacts.");
	    	
		    projection_data = new String[]{ContactsContract.Data.CONTACT_ID,
		                                   ContactsContract.Data.DISPLAY_NAME,
		                                   StructuredName.DISPLAY_NAME,
		                                   StructuredName.GIVEN_NAME,
		                                   StructuredName.FAMILY_NAME,
		                                   StructuredName.PREFIX,
		                                   StructuredName.MIDDLE_NAME,
		                                   StructuredName.SUFFIX,
		                                   Data.MIMETYPE};
			
	        selection = Data.MIMETYPE+"='"+StructuredName.CONTENT_ITEM_TYPE+"'";
	        
	        if (bSortLastname) {
	          order = ContactsContract.Data.DATA3 + " COLLATE LOCALIZED ASC"; 
	        } else {
	          order = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	        }
	        mCursor = getContentResolver().query(Data.CONTENT_URI,projection_data,selection,null,order);
		}
		
	    // When the query returns no cursor, nothing changes: aOrgList, aList's adapter and the
	    // count label keep their earlier state.
	    if (mCursor != null) {
	        strOrgID = "";
	        if (mCursor.moveToFirst()) {
	            do {
	                String strID = mCursor.getString(0);
	                
	                // rows of an already added contact are skipped
	                if (strOrgID.equals(strID)) { 
	                    iSkip++;
	                    continue;
	                }
	                if (bDisplayLastname) {
	                    // Column 8 is the MIME type. Every row here is a name row because of the
	                    // selection, so the composed surname-first name is used; the contact
	                    // display name is only a fallback for other row types.
	                    strDisplayName = (StructuredName.CONTENT_ITEM_TYPE.equals(mCursor.getString(8)) ? ((mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) +
	                            ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : mCursor.getString(6).trim()) +
	                            ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : mCursor.getString(3).trim()) +
	                            ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : mCursor.getString(7).trim())) : mCursor.getString(1));
	                } else {
	                    strDisplayName = mCursor.getString(1);
	                }
	                
	                if (bSortLastname) {
	                    strName = (StructuredName.CONTENT_ITEM_TYPE.equals(mCursor.getString(8)) ? ((mCursor.getString(4) == null ? "" : mCursor.getString(4).trim()) +
	                            ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(6)) || mCursor.getString(6) == null ? "" : mCursor.getString(6).trim()) +
	                            ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(3)) || mCursor.getString(3) == null ? "" : mCursor.getString(3).trim()) +
	                            ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : " ") +
	                            ("".equals(mCursor.getString(7)) || mCursor.getString(7) == null ? "" : mCursor.getString(7).trim())) : mCursor.getString(1));
	                } else {
	                    strName = mCursor.getString(1);
	                }
	                
	                if (strName != null) {
	                    strName = strName.trim();
	                }
	                
	                if (strDisplayName != null) {
	                    strDisplayName = strDisplayName.trim();
	                }
	                
	                // The Contact holds the ID, the key name and the display name.
	                Contact contact = new Contact(strID,null,strName,strDisplayName,0,"",strName);
	                aList.add(contact);
	                iTotal++;
	                strOrgID = strID;
	            } while (mCursor.moveToNext());
	            // Only updated when at least one row was read; an empty result leaves the previous
	            // count text.
	            setText("Count:"+iTotal);
	            
	        }
	        
	        // After this aOrgList and aList are the same list object, until a search assigns a new
	        // list to aList.
	        aList = ListUtils.sortList(aList,iTypeList,strLocalLanguage,"Contact");
	        aOrgList = aList;
	        // Counts every row the cursor returned, including skipped repeats, so it equals iTotal
	        // plus iSkip.
	        int iDBTotal = mCursor.getCount();
	        mCursor.close();
	        
			Long endTime = System.currentTimeMillis();
			Long diffTime = endTime - startTime;
			Log.d(TAG, "[ContactsActivity] Diff : "+diffTime+" msec");
			Log.d(TAG, "[ContactsActivity] Count : "+iTotal+", Skip : "+iSkip+", DB Count : "+iDBTotal);
			Log.d(TAG, "[ContactsActivity] List : "+aList.size());
			mContactsAdapter = new ContactsAdapter(this,aList);
			setListAdapter(mContactsAdapter);
	    }
	}
	
	/**
	 * Writes the message into the text view above the list.
	 */
	private void setText(String message) {
        TextView text = (TextView)findViewById(R.id.contact_list_text);
        text.setText(message);
    }
	
	/**
	 * Builds the comma-separated "?" list for an IN clause: 3 gives "?,?,?", and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Same viewer launch as viewFavorites, for a contact entry.
	 */
	private void viewContact(Contact contact) {
        String strContactID = contact.getID();
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        Uri ui = ContactsContract.Contacts.CONTENT_URI;
        
        intent.setData(Uri.parse(ui+"/"+strContactID));

        startActivity(intent);
    }
	
	/**
	 * Draws contact rows with an index title over the first row of each initial, computed by
	 * comparing each row with the row above it.
	 */
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {
		
		private Context context;
		private ArrayList<Contact> conList;
		
		public ContactsAdapter(Context _context,ArrayList<Contact> list) {
			context = _context;
			conList = list;
		}

		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return conList.get(position);
		}

		/**
		 * Every row reports ID 0, which is why the click listeners look rows up by position
		 * instead of by ID.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, so each header starts
		 * empty and setSection adds exactly one title to it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int iRowID = R.layout.contact_list_row;
			
			View row = getLayoutInflater().inflate(iRowID,parent,false);
			LinearLayout header = (LinearLayout)row.findViewById(R.id.contact_section);
				
			Contact contact = conList.get(position);
			
			String strLabel = contact.getName();
			String strDisplayLabel = contact.getDisplayName();
			
			// A header is shown when the row's initial differs from the previous row's. If
			// getFirstInitial gives A, A and B for three rows, headers appear on rows 0 and 2 and
			// the middle header is hidden.
			if (bContactIndex) {
			  char firstChar = WordUtils.getFirstInitial(strLabel.toUpperCase(),bTypeSymbolNumber,bSpreadSymbol,bSpreadNumber);
			    
			    if (position == 0) {
			      setSection(header,""+firstChar);
			    }
			    else {
			      Contact preLabel = conList.get(position-1);
			      String strPreLabel = preLabel.getName();
			      
			      char preFirstChar = WordUtils.getFirstInitial(strPreLabel.toUpperCase(),bTypeSymbolNumber,bSpreadSymbol,bSpreadNumber);
			      if (firstChar != preFirstChar) {
			        setSection(header,""+firstChar);
			      }
			      else {
			        header.setVisibility(View.GONE);
			      }
			    }
			} else {
			  header.setVisibility(View.GONE);
			}
			
			TextView label = (TextView)row.findViewById(R.id.name_text);
			label.setTextSize(20);
		    label.setText(strDisplayLabel);
		    label.setTextColor(iFontColor);
		    label.setBackgroundColor(iFontBGColor);
			return row;
		}
		
		/**
		 * Adds one title view to the header, using the index title colour and size fields.
		 */
		public void setSection(LinearLayout header,String firstChar) {
			TextView text = new TextView(context);
			
			text.setTextColor(iIndexTitleColor);
			
			// When numbers are not spread out, all digit names fall under the "0" initial, and
			// that header is labelled "0~9".
			text.setText("0".equals(firstChar) && !bSpreadNumber ? "0~9" : firstChar);
			text.setTextSize(iIndexTitleSize);
			text.setPadding(5,0,0,0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}

		/**
		 * section is compared as a character code with each name's uppercased first character. For
		 * names "Ann" and "Bob", 'B' returns 1. '#' always maps to the top, and a letter no name
		 * starts with gives -1.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section == '#') {
				return 0;
			}
			else{
				for (int i=0;i<conList.size();i++) {
					Contact l = conList.get(i);
					char firstChar = l.getName().toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		/**
		 * Returns no section array, so the list has no section labels to show.
		 */
		@Override
		public Object[] getSections() {
			return null;
		}
		
	}
	
	/**
	 * Draws favorite rows from the layout without a picture, at text size 22. The section header
	 * is hidden on every row, so no index titles appear.
	 */
	class FavoritesAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private ArrayList<Favorites> conList;
		
		public FavoritesAdapter(Context _context,ArrayList<Favorites> list) {
			context = _context;
			conList = list;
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int iRowID = R.layout.contact_list_no_pic_row;
			
			View row = getLayoutInflater().inflate(iRowID,parent,false);
			LinearLayout header = (LinearLayout) row.findViewById(R.id.contact_section);
				
			Favorites favorites = conList.get(position);
			
			String strLabel = favorites.getName();
			String strDisplayLabel = favorites.getDisplayName();
			
		    header.setVisibility(View.GONE);
			
			TextView label = (TextView)row.findViewById(R.id.name_text);
			label.setTextSize(22);
		    label.setText(strDisplayLabel);
		    label.setTextColor(iFontColor);
		    label.setBackgroundColor(iFontBGColor);
			return row;
		}
		
		/**
		 * Unlike the contact version, it colours the header background and labels any "0" section
		 * "0~9", regardless of bSpreadNumber.
		 */
		public void setSection(LinearLayout header,String firstChar) {
			TextView text = new TextView(context);
			
			header.setBackgroundColor(iIndexTitleBGColor);
			text.setTextColor(iFontColor);
			
			text.setText("0".equals(firstChar) ? "0~9" : firstChar);
			text.setTextSize(20);
			text.setPadding(5,0,0,0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}

		/**
		 * Same lookup as the contact adapter: the first favorite whose uppercased name starts with
		 * the section character, 0 for '#', and -1 when none matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section == '#') {
				return 0;
			}
			else{
				for (int i=0;i<conList.size();i++) {
					Favorites l = conList.get(i);
					char firstChar = l.getName().toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
		
	}
}
