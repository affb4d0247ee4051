/*
 * Keeps message texts keyed by message id and language, and reads one text back for a given pair.
 * Each public method has the same shape: open fills the helper and database fields, one insert,
 * delete, update or query runs, and close releases the helper. Delete and update turn the keys of
 * a condition set into an AND of equality tests whose values are bound as arguments. GetMessage
 * returns the text itself, and GetData wraps it in a nizDataSet.
 */
package com.RenviMex.Nizcall000.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Accessor for the Messages table. It uses the same database name NIZCALL and version 3 as
 * DBTemplate, so both helpers open the same file, and each makes its own table when it opens it.
 * Each call opens and closes its own connection.
 */
public class MessageManager {
	private static final String TAG = "MessageManager";

	private static final String DATABASE_NAME = "NIZCALL";
	private static final String DATABASE_TABLE_NAME = "Messages";
	private static final int DATABASE_VERSION = 3;

	/**
	 * No key constraint exists, so the same messageid and lang pair can be stored twice. Reads
	 * then take whichever row the cursor returns first.
	 */
	private static final String DATABASE_RATE_CREATE = 
		"CREATE TABLE if not exists " + DATABASE_TABLE_NAME + " (" +
			"messageid INTEGER, " +
			"lang INTEGER, " +
			"messageText TEXT" +
		")";
	
	/**
	 * These names are both the column names and the keys that insert reads from nizDataSet.
	 */
	public static final String MessageIDName = "messageid";
	public static final String LangIDName = "lang";
	public static final String TextName = "messageText";

	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Context mCtx = null;

	public MessageManager(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * DataBase Open Routine
	 */
	private int open() throws SQLException {
		// Returns 0 when ready, -101 without a context and -105 when no database is returned.
		// Exceptions from getWritableDatabase propagate.
		if(mCtx == null)
		{
			Log.e("m:dbMgr"," mCtx is Null");
			return	-101;
		}
		mDbHelper = new DatabaseHelper(mCtx);
		if(mDbHelper == null){
			Log.e(TAG," mDbHelper is Null");
			return	-102;
		}
		mDb = mDbHelper.getWritableDatabase();
		if(mDb == null)
		{
			mDbHelper.close();
			mDbHelper = null;
			return	-105;
		}
		// The file may have been made by another accessor of NIZCALL, so onCreate never ran.
		mDb.execSQL(DATABASE_RATE_CREATE);

		return	0;
	}

	/**
	 * BD Close
	 */
	private int close()
	{
		if(mDbHelper != null)
			mDbHelper.close();
		return	0;
	}

	/**
	 * Add Data to DataBase
	 * @param rateEntry nizDataSet include messageid, lang, messageText
	 */
	public int insert(nizDataSet rateEntry)
	{
		// Only these three keys are copied, and any other entries in rateEntry are ignored.
		ContentValues initialValues = new ContentValues();
		initialValues.put(MessageIDName, rateEntry.getData(MessageIDName));
		initialValues.put(LangIDName, rateEntry.getData(LangIDName));
		initialValues.put(TextName , rateEntry.getData(TextName));

		String szTable = DATABASE_TABLE_NAME;
		long nRet = -1;
		// Exceptions from open or insert are logged and turned into -102 after the helper is
		// closed. An insert failure comes back as -1.
		try{
			nRet = open();
			if(nRet < 0)
				return	(int)nRet;
			// nRet = row ID
			nRet = mDb.insert(szTable , null, initialValues);
			if(nRet < 0)
				return	(int)nRet;
			nRet = close();
			if(nRet < 0)
				return	(int)nRet;
		}
		catch(Exception e){
			Log.e(TAG, "Insert Error::"+e.toString());
			nRet = close();
			return	-102;
		}
		
		if(szTable.equals(""))
			return	-101;	

		return	(int)nRet;
	}
	
	
	/**
	 * Detele Field
	 */
	
	public int delete(nizDataSet condition)
	{
		int count;
		int nRet;
		String subquery = null;
		String[] szcondition = null;
		Hashtable<String,String> data= new Hashtable<String,String>(); // no condition: every row
		
		nRet = open();
		if(nRet < 0)
		{
			Log.e(TAG, "return Error = [" + nRet + "]");
			return	-102;
		}
		
		// A null or empty condition leaves both the clause and the arguments null, which deletes
		// every row.
		if(condition != null)
		{
			count = condition.size();
			if(count > 0)
			{
				subquery = "";
				szcondition = new String[count];
				data = condition.getDataList();
			}
		}

		count = 0;
		// Each placeholder and its value are added in the same pass, so they line up whatever
		// order Hashtable gives. For {messageid=5, lang=2} the clause is "messageid=? and lang=? "
		// with args {"5","2"}, or the same in reverse order.
		Enumeration<String> keys = data.keys();
		while(keys.hasMoreElements())
		{
			if(count != 0)
				subquery += " and ";
			String key = keys.nextElement();
			subquery += key + "=? ";
			szcondition[count] = data.get(key);
			count++;
		}
		// count becomes the number of deleted rows. Exceptions from open or delete are not caught.
		count = mDb.delete(DATABASE_TABLE_NAME, subquery, szcondition);

		nRet = close();
		if(nRet < 0)
		{
			Log.e(TAG, "return Error = [" + nRet + "]");
			return	-199;
		}
		return	count;
	}
	
	public nizDataSet GetData(String messageid,String lang)
	{
		nizDataSet	returnValue = null;
		Cursor cs;
		String sql;
		String[] szPara;

		// Returns null if open fails or no row matches. Otherwise the message text is stored in
		// the result under the MessageIDName key.
		int nRet = open();
		sql = "select messageText from Messages where messageid=? and lang=? ";
		szPara = new String[2]; 
		szPara[0] = messageid;
		szPara[1] = lang;
		if( nRet >= 0)
		{
			cs = mDb.rawQuery(sql,szPara);
			if(cs == null)
			{
				close();
				return	returnValue;
			}
			if(cs.getCount() == 0)
			{
				close();
				return	returnValue;
			}
			cs.moveToFirst();
			Hashtable<String,String> data = new Hashtable<String,String>(); 
			data.put(MessageIDName,cs.getString(0));
			returnValue = new nizDataSet(data);
			close();
		}

		return	returnValue;
	}
	
	public String GetMessage(String messageid,String lang)
	{
		String sztemp = null;
		Cursor cs;
		String sql;
		String[] szPara;

		// Returns null if open fails or nothing matches, and otherwise returns the text of the
		// first matching row.
		int nRet = open();
		// Both arguments are bound as strings. SQLite applies the INTEGER affinity of the columns
		// to them, so "2" matches a stored 2.
		sql = "select messageText from Messages where messageid=? and lang=? ";
		szPara = new String[2]; 
		szPara[0] = messageid;
		szPara[1] = lang;
		if( nRet >= 0)
		{
			cs = mDb.rawQuery(sql,szPara);
			if(cs == null)
			{
				close();
				return	sztemp;
			}
			if(cs.getCount() == 0)
			{
				close();
				return	sztemp;
			}
			cs.moveToFirst();
			sztemp = cs.getString(0);
			close();
		}

		return	sztemp;
	}
	
	public int update(nizDataSet value,nizDataSet condition)
	{
		int count = -101;
		int nRet;
		String subquery = null;
		String[] szcondition = null;
		Hashtable<String,String> data= new Hashtable<String,String>(); // no condition: every row
		
		// A null or empty value set returns -101 without opening the database.
		if(value == null)
		{
			Log.e(TAG,"update error : new value is null");
			return count;
		}
		if(value.size() == 0)
		{
			Log.e(TAG,"update error : new value has 0 entry");
			return count;
		}
		nRet = open();
		if(nRet < 0)
		{
			Log.e(TAG,"return Error = [" + nRet + "]");
			return	-102;
		}
		
		ContentValues db = new ContentValues();
		// Each key in value names a column to set, so a key that is not a Messages column makes
		// the update throw.
		Enumeration<String> keys = value.getDataList().keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			db.put(key, value.getData(key));
		}

		if(condition != null)
		{
			count = condition.size();
			if(count > 0)
			{
				subquery = "";
				szcondition = new String[count];
				data = condition.getDataList();
			}
		}

		count = 0;
		keys = data.keys();
		while(keys.hasMoreElements())
		{
			if(count != 0)
				subquery += " and ";
			String key = keys.nextElement();
			subquery += key + "=? ";
			szcondition[count] = data.get(key);
			count++;
		}
		// count becomes the number of changed rows. A null or empty condition updates every row.
		count = mDb.update(DATABASE_TABLE_NAME, db, subquery, szcondition);

		nRet = close();
		if(nRet < 0)
		{
			Log.e(TAG,"return Error = [" + nRet + "]");
			return	-199;
		}

		return	count;
	}

	/**
	 * SQl Class
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Opens the same NIZCALL file at version 3 as DBTemplate's helper.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_RATE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Drops only Messages. Once the stored version is 3, the other helper of this file
			// will not see an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
			onCreate(db);
		}
	}
}
