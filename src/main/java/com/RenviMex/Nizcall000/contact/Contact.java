/*
 * Holds one address-book entry for list display and searching: ids, names, an optional photo, a
 * count kept as text, a member value, a search key and a show flag. The show flag starts false and
 * changes only through setShow.
 */
package com.RenviMex.Nizcall000.contact;

import android.graphics.Bitmap;

public class Contact {
	
	private String mID;
	private String mContactID;
	private String mName;
	private String mDisplayName;
	private String mCount;
	private String mMember;
	private String mSearchKey;
	private boolean mShow;
	
	private Bitmap contactPhoto;
	
	public String getID() {
		return mID;
	}
	public String getContactID() {
		return mContactID;
	}
	public String getName() {
		return mName;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public Bitmap getContactPhoto() {
		return contactPhoto;
	}	
	public String getCount() {
		return mCount;
	}	
	public String getMember() {
		return mMember;
	}
	public String getSearchKey() {
		return mSearchKey;
	}	
	
	public void setShow(boolean show) {
		mShow = show;
	}	
	public boolean getShow() {
		return mShow;
	}
	
	public Contact(String id, String contactID, String name, String displayName,
			Bitmap contactPhoto, 
			int count, String member, String searchKey) {
		mID = id;
		mContactID = contactID;
		mName = name;
		mDisplayName = displayName;
		this.contactPhoto = contactPhoto;
		// The count is stored as text, so 3 becomes "3".
		mCount = ""+count;
		mMember = member;
		mSearchKey = searchKey;
		mShow = false;
	}

	/**
	 * Same as the constructor above, but without a photo, so getContactPhoto returns null.
	 */
	public Contact(String id, String contactID, String name, String displayName,
			int count, String member, String searchKey) {
		mID = id;
		mContactID = contactID;
		mName = name;
		mDisplayName = displayName;
		mCount = ""+count;
		mMember = member;
		mSearchKey = searchKey;
		mShow = false;
	}
	
	/**
	 * Matches when either WordUtils initial-sound test accepts the search against the name, or
	 * when the name contains the search ignoring case. For the name "Kim", the search "ki" matches
	 * through the substring test.
	 */
	public boolean isThis(String search) {		
		boolean bResult = false;
		if (WordUtils.isInitialSound(mName, search)
				|| WordUtils.isHangulInitialSound(mName, search)
				|| mName.toUpperCase().indexOf(search.toUpperCase()) >= 0) {
			bResult = true;
		}

		return bResult;
	}	
}
