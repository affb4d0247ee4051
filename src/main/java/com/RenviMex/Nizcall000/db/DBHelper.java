/*
 * Creates and versions the SQLite file DB_NIZCALL.db, which holds the T_CALL_LOG call history
 * table; DBInterface opens it through this helper for every read and write. Raising versionNumber
 * makes onUpgrade drop the table and recreate it empty.
 */
package com.RenviMex.Nizcall000.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {	
		
	private static int versionNumber=5;

	private static final String DBname = "DB_NIZCALL.db";
	private static final String Table_CALL_LOG = "T_CALL_LOG";

	
	private String TAG="Nizcall000";
	
	public DBHelper(Context context) {
		super(context, DBname, null, versionNumber);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//name of column And Creating  of table
		String columns_calllog = "(_id integer primary key autoincrement, call_type integer , name text , number text , date integer , stringDate text, duration integer ,unique (date) )";

		// Because of unique (date), a second insert with the same date value fails, so two calls
		// logged at the same timestamp cannot both be stored.
		String sql_tbl_calllog = "CREATE TABLE " +Table_CALL_LOG + columns_calllog;
		try {
	    	     Log.d(TAG, "creating table ["+Table_CALL_LOG+"].");
	    	     db.execSQL(sql_tbl_calllog);
	    	    
				} 
		catch (Exception ex) {
	    	   Log.e(TAG, "Exception in Create_SQL", ex);
				}
		}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Version of Database changed: drop old data and recreate in onCreate
		try {
		    //drop table
	    		Log.d(TAG, "creating table ["+Table_CALL_LOG+"].");
	    		// Every upgrade discards all call history; onCreate then rebuilds the table empty.
	    		db.execSQL("DROP TABLE IF EXISTS " +Table_CALL_LOG);
		}
		catch (Exception ex) {
	    		   Log.e(TAG, "Excetion in Drop", ex);
		}
		onCreate(db);
		}

}
