/*
 * Returns an empty prefix for any username and destination given.
 */
package com.RenviMex.Nizcall000;

public class NizCallMVoIP {
	
	public String GetMVoIPPrefix(String username, String destination) {
		return "";
	}

}
