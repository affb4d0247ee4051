/*
 * Plain holder for a plan's id, name, type and expiry text.
 */
package com.RenviMex.Nizcall000.dial;

public class NZPlan {
	
	public int planId = 0;
	public String name = "";
	public String type = "";
	public String expDate = "";
}
