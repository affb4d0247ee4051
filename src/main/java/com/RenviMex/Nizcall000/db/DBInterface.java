/*
 * Reads and writes the T_CALL_LOG table that DBHelper creates. Each public data method opens a new
 * helper, runs one statement and closes it, so no connection is held between calls. Query results
 * come back newest first, as CallHistory or Country objects filled from the same six columns by
 * position.
 */
package com.RenviMex.Nizcall000.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBInterface 
{
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	private static final String RowId 			= "_id";

	private static final String Table_CALL_LOG 	= "T_CALL_LOG";
	private static final String Col_name 		= "name";
	private static final String Col_number 		= "number";
	private static final String Col_call_type 	= "call_type";
	private static final String Col_Date 		= "date";
	private static final String Col_duration 	= "duration";
	private static final String Col_stringDate	= "stringDate";
	
	
	public DBInterface(Context c)
	{
		context=c;
	}
	/**
	 * Replaces dbHelper on every call, so close() closes only the most recently opened helper.
	 */
	public DBInterface openWritable() 
	{
		dbHelper=new DBHelper(context);
		database=dbHelper.getWritableDatabase();
		return this;
	}

	public DBInterface openReadable() 
	{
		dbHelper=new DBHelper(context);
		database=dbHelper.getReadableDatabase();
		return this;
	}
	public DBInterface close()
	{
		dbHelper.close();
		return this;
	}

	//insert call log record
	public long insert_callLog(
			int call_type, 
			String name, 
			String number, 
			long date, 
			String stringDate, 
			int duration){

		long result=0;
		openWritable();
		ContentValues values=new ContentValues();
		values.put(Col_call_type, call_type);
		values.put(Col_name, name);
		values.put(Col_number, number);
		values.put(Col_Date, date);
		values.put(Col_stringDate, stringDate);
		values.put(Col_duration, duration);
	
		// Returns the new row id, or -1 when the insert fails, for example when another row
		// already has the same date under the table's unique constraint.
		result = database.insert(Table_CALL_LOG	, null, values);
		close();
		return result;
	}  
	
	
	
	public int deleteRecord(int RecId)
	{
		int result;
		openWritable();
		// The int id is concatenated into the clause, so no binding is needed. Returns the number
		// of rows removed, which is 0 or 1 because _id is the primary key.
		result=database.delete(Table_CALL_LOG, RowId+"="+RecId, null);
		close();
		return result;
	}
	public int deleteAllRecord()
	{
		int result;
		openWritable();
		// A null where clause deletes every row; the deleted count is returned.
		result=database.delete(Table_CALL_LOG,null, null);
		close();
		return result;
	}

	//For Get Record History
	public ArrayList<CallHistory> getAllCallLog(){
		ArrayList<CallHistory> callhistory=new ArrayList<CallHistory>();
		openReadable();
		// Sorted on the numeric date column, not on stringDate. cursorToCalss reads columns by
		// position, so this select list must stay in the same order.
		String SQL = "select _id,call_type, name,number,stringDate,duration from "+ Table_CALL_LOG+" order by date desc";
			Cursor cursor = database.rawQuery(SQL, null);		
	        // On an empty result the cursor ends up after the last row, so the loop does not run
	        // and an empty list is returned.
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()){
	        	CallHistory chistory=cursorToCalss(cursor);
		   		callhistory.add(chistory);
	        	cursor.moveToNext();
	        }
	        cursor.close();			
	        close();
	   		return 	callhistory;     
	}

	private CallHistory cursorToCalss(Cursor cursor){
		CallHistory callhistory=new CallHistory();
		callhistory.setId(cursor.getInt(0));							//_id	
		callhistory.setCallType(cursor.getInt(1));						//call_type	
		callhistory.setName(cursor.getString(2));						//name	
		callhistory.SetNumber(cursor.getString(3));						//number	
		callhistory.setDate(cursor.getString(4));						//stringDate
		callhistory.setDuration(cursor.getInt(5));						//duration	
		return callhistory;
	}

	
	//For Delete Record 
	public ArrayList<Country> getCallLog_For_Delete(){
			 ArrayList<Country>country=new ArrayList<Country>();
			 openReadable();
		 	
			 // Uses the same query and column order as getAllCallLog; curToCalss depends on that
			 // order.
			 String SQL = "select _id,call_type, name,number,stringDate,duration from "+ Table_CALL_LOG +" order by date desc";
			 Cursor cursor = database.rawQuery(SQL, null);		
		   	 cursor.moveToFirst();
		     while (!cursor.isAfterLast()){
		       	 Country conclass=curToCalss(cursor);
		    		country.add(conclass);
		       	 cursor.moveToNext();
		       	}
		    cursor.close();
		    close();
			return 	country;     
			
	}
	 private Country curToCalss(Cursor cursor) {
		 Country country=new Country();
   	 country.setId(cursor.getInt(0));							//_id	
   	 country.setCallType(cursor.getInt(1));						//call_type	
   	 country.setName(cursor.getString(2));						//name	
   	 country.SetNumber(cursor.getString(3));							//number							
   	 country.setDate(cursor.getString(4));						//stringDate
   	 country.setDuration(cursor.getInt(5));						//duration		
        return country;
		
	}
	
}
