package com.RenviMex.Nizcall000.dial;

/**
 * Plain holder with defaults of zero and empty strings.
 */
public class NZPlan {
	
	public int planId = 0;
	public String name = "";
	public String type = "";
	public String expDate = "";
}
