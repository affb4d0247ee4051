/*
 * Holds one nation entry (image, name, abbreviation and code), with each field an empty string
 * until it is set.
 */
package com.RenviMex.Nizcall000;

public class RegiSpinnerModel 
{
	private String Image="";
	private String NationName="";
	private String NationAB="";
	private String NationCode="";
	
	
	public void setNationName(String NationName){
		this.NationName = NationName;
	}
	
	public void setNationCode(String NationCode){
		this.NationCode = NationCode;
	}
	
	public void setImage(String Image){
		this.Image = Image;
	}
	
	public void setNationAB(String NationAB){
		this.NationAB = NationAB;
	}

	public String getNationName(){
		return NationName;
	}
	
	public String getNationCode(){
		return NationCode;
	}
	
	public String getImage(){
		return Image;
	}
	
	public String getNationAB(){
		return NationAB;
	}	

	/**
	 * Returns only the abbreviation, so anything that renders items through toString shows
	 * NationAB.
	 */
	public String toString(){
		return NationAB;
	}
}
