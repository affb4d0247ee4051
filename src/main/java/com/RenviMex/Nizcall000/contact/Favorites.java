/*
 * Holds one favorite contact entry as strings, plus a show flag that starts false. isThis tests
 * whether a search string matches the name.
 */
package com.RenviMex.Nizcall000.contact;

public class Favorites {
	private String mID;
	private String mContactID;
	private String mName;
	private String mDisplayName;
	private String mCount;
	private String mMember;
	private String mSearchKey;
	private boolean mShow;
	
	public String getID(){ return mID; }
	public String getContactID() { return mContactID;}			
	public String getName() {return mName;}
	public String getDisplayName(){return mDisplayName;}
	public String getCount(){return mCount;}
	public String getMember() {return mMember;}
	public String getSearchKey(){return mSearchKey;}
	public void setShow(boolean show){mShow = show;}
	public boolean getShow(){return mShow;}
	
	public Favorites(String id,String contactID,String name,String displayName,int count,String member,String searchKey) {
		this.mID = id;	
		this.mContactID = contactID;
		this.mName = name;
		this.mDisplayName = displayName;
		// The int count is stored as its decimal string, so 3 becomes "3".
		this.mCount = count+"";
		this.mMember = member;
		this.mSearchKey = searchKey;
		this.mShow = false;
	}
	
	/**
	 * A name matches if either of the WordUtils initial-sound checks passes, tried in that order.
	 * Failing those, it matches on a case-insensitive substring, so searching "min" matches "Kim
	 * Minsu" because "MIN" is found at index 4.
	 */
	public boolean isThis(String search) {
		boolean bResult = false;
		if(WordUtils.isInitialSound(mName, search)) {
			bResult = true;
		} else if(WordUtils.isHangulInitialSound(mName, search)) {
			bResult = true;
		} else if(mName.toUpperCase().indexOf(search.toUpperCase())>=0) {
			bResult = true;
		}
		return bResult;
	}
}
