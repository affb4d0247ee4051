package com.RenviMex.Nizcall000.db;

import java.util.Enumeration;
import java.util.Hashtable;

public class nizDataSet {
	Hashtable<String,String> Param = null;
	
	public nizDataSet(Hashtable<String,String> pParam){
		Param = pParam;
	}
	
	/**
	 * Returns "" rather than null for a missing key or a missing table, so callers cannot tell an
	 * absent key from an empty value.
	 */
	public String getData(String szKey){
		if(Param==null)
			return "";
		
		Enumeration<String> keys = Param.keys();
		
		if(keys==null)
			return "";
		
		while(keys.hasMoreElements()) {
            String key = keys.nextElement();
            if(key.equals(szKey)){
            	return Param.get(key);
            }
        }
        
		return "";
	}
	
	public Hashtable<String, String> getDataList(){
		return Param;
	}
	
	/**
	 * Unlike getData, this throws when the table is null.
	 */
	public int size(){
		return Param.size();
	}
}
