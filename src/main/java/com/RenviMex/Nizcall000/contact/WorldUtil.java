/*
 * Inserts hyphens into digit strings by length, using Korean or US grouping. Any other input,
 * length, type or failure returns the number unchanged.
 */
package com.RenviMex.Nizcall000.contact;

import android.util.Log;

public class WorldUtil {
	private static final int TYPE_PHONE = 1;
	private static final int TYPE_MOBILE = 2;
	
	/**
	 * Only "KR" and "US" are handled; any other country returns phone as given.
	 */
	public static String chagePhoneNumber(String phone, String language, String country, int type) {
		String strPhone = phone;
		
		if("KR".equals(country)) {
			strPhone = changeKorea(phone, type);
		} else if("US".equals(country)) {
			strPhone = changeUnitedState(phone, type);
		}
		return strPhone;
	}
	
	private static int checkPhone(int type){
		return 0;
	}
	
	/**
	 * Type 2 gets mobile grouping and type 1 gets landline grouping. Any other type is logged, and
	 * any length without a rule is returned as is.
	 */
	private static String changeKorea(String phone, int type) {
		String strPhone = phone;
		try {
			if(type ==TYPE_MOBILE) {
				int iSize = phone.length();
				if(iSize == 10) {
					// Ten digits split 3-3-4, so "0111234567" becomes "011-123-4567"; eleven
					// digits split 3-4-4, so "01012345678" becomes "010-1234-5678".
					strPhone = phone.substring(0,3)+"-"+phone.substring(3,6)+"-"+phone.substring(6,10);
				} else if(iSize == 11) {
					strPhone = phone.substring(0,3)+"-"+phone.substring(3,7)+"-"+phone.substring(7,11);
				}
			} else if(type==TYPE_PHONE) {
				int iSize = phone.length();
				if(iSize == 7) {
					// Seven digits split 3-4, so "1234567" becomes "123-4567"; eight digits split
					// 4-4, so "12345678" becomes "1234-5678".
					strPhone = phone.substring(0,3)+"-"+phone.substring(3,7);
				} else if(iSize == 8) {
					strPhone = phone.substring(0,4)+"-"+phone.substring(4,8);
				} else if(iSize == 9){
					// Nine digits split 2-3-4, so "021234567" becomes "02-123-4567".
					strPhone = phone.substring(0,2)+"-"+phone.substring(2,5)+"-"+phone.substring(5,9);
				} else if(iSize == 10){
					// "02" is a two-digit area code
					if("02".equals(phone.substring(0,2))) {
						strPhone = phone.substring(0,2)+"-"+phone.substring(2,6)+"-"+phone.substring(6,10);
					} else {
						strPhone = phone.substring(0,3)+"-"+phone.substring(3,6)+"-"+phone.substring(6,10);
					}
				} else if(iSize ==11) {
					strPhone = phone.substring(0,3)+"-"+phone.substring(3,7)+"-"+phone.substring(7,11);
				}
			} else {
				Log.e("ContactsPlus", "[WorldUtil] miss type. TYPE:"+type);
			}	
		} catch (Exception e) {
			Log.e("ContactPlus", "[WorldUtil] Exception(Korea) : "+phone+","+type);
			strPhone = phone;
		}
		return strPhone;
	}
	
	/**
	 * Only ten-digit values are grouped, 3-3-4, so "2125551234" becomes "212-555-1234"; the type
	 * is used only in the log message.
	 */
	private static String changeUnitedState(String phone, int type) {
		String strPhone = phone;
		try {
			int iSize = phone.length();
			if(iSize==10) {
				strPhone = phone.substring(0,3)+"-"+phone.substring(3,6)+"-"+phone.substring(6,10);
			}
		} catch(Exception e) {
			Log.e("ContactPlus", "[WorldUtil] Exception(UnitedState) : "+phone+","+type);
			strPhone = phone;
		}
		return strPhone;
	}
}
