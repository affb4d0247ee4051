/*
 * Pairs one contact value with a type code. Home, mobile and fax phone codes and an email code are
 * defined, and getTypeName gives the code as text, for example "2" for mobile.
 */
package com.RenviMex.Nizcall000.contact;

public class ContactDetail {
    public static final int TYPE_HOME 		= 1;
	public static final int TYPE_MOBILE 	= 2;
	public static final int TYPE_FAX 		= 5;
	public static final int TYPE_EMAIL 		= 900;
	
	private int mType;
	private String mData;
	
	public int getType() {
		return mType;
	}	
	public String getData() {
		return mData;
	}

	public String getTypeName() {
		return "" + mType;
	}
	
	public ContactDetail(int type, String data) {
		mType = type;
		mData = data;
	}

}
