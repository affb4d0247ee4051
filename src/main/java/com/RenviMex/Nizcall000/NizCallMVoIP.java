package com.RenviMex.Nizcall000;

public class NizCallMVoIP {
	
	/**
	 * This always returns an empty string and ignores both arguments.
	 */
	public String GetMVoIPPrefix(String username, String destination) {
		return "";
	}

}
