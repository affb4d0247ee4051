/*
 * Stores call rates in the CallRates table of the SQLite database NIZCALL and finds the rate for a
 * dialed number. Each public method calls open to create a helper and a writable database, runs
 * one statement, and calls close before it returns normally, so no connection is kept between
 * calls. Insert, delete and update take nizDataSet maps whose keys are column names, and delete
 * and update turn condition keys into an AND of equality tests. GetRate picks the row whose
 * country code is the longest prefix of the dialed number.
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

public class DBTemplate {
	private static final String TAG = "RateManager";

	private static final String DATABASE_NAME = "NIZCALL";
	private static final String DATABASE_RATE_TABLE_NAME = "CallRates";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, which drops this
	 * table and all its rows.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * The table has no key or unique constraint, so inserting the same rateId and regionId twice
	 * stores two rows. Because of "if not exists", open can run this statement on every call.
	 */
	private static final String DATABASE_RATE_CREATE = 
		"CREATE TABLE if not exists " + DATABASE_RATE_TABLE_NAME + " (" +
			"rateId INTEGER, " +
			"regionId INTEGER, " +
			"kind INTEGER, " +
			"country_code VARCHAR, " +
			"rate FLOAT, " +
			"country VARCHAR, " +
			"status INTEGER" +
		")";
	
	/**
	 * These names are both the SQL column names and the keys read from nizDataSet, so renaming one
	 * changes the schema and the keys callers must supply.
	 */
	public static final String RateIDName = "rateId";
	public static final String RegionName = "regionId";
	public static final String KindName = "kind";
	public static final String CountrCodeName = "country_code";
	public static final String RateName = "rate" ;
	public static final String CountryName = "country" ;
	public static final String StatusName = "status" ;

	/**
	 * open sets these fields and close releases them, and each public call replaces them with a
	 * new helper and database.
	 */
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Context mCtx = null;

	public DBTemplate(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * DataBase Open Routine
	 */
	private int open() throws SQLException {
		// Returns 0 once a writable database is ready, -101 when there is no context and -105 when
		// no database is returned. An exception from getWritableDatabase is not caught here.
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
	 * @param rateEntry nizDataSet include RateID, Region, kind, CountryCode, Country, Rate, Status
	 */
	public int insert(nizDataSet rateEntry)
	{
		// Copies only these seven keys, so any other key in rateEntry is ignored.
		ContentValues initialValues = new ContentValues();
		initialValues.put(RateIDName, rateEntry.getData(RateIDName));
		initialValues.put(RegionName, rateEntry.getData(RegionName));
		initialValues.put(KindName, rateEntry.getData(KindName));
		initialValues.put(CountrCodeName, rateEntry.getData(CountrCodeName));
		initialValues.put(RateName, rateEntry.getData(RateName));
		initialValues.put(CountryName , rateEntry.getData(CountryName));
		initialValues.put(StatusName, rateEntry.getData(StatusName));

		String szTable = DATABASE_RATE_TABLE_NAME;
		long nRet = -1;
		// Any exception in this block, including one thrown from open, is logged, the helper is
		// closed and -102 is returned. SQLiteDatabase.insert returns -1 on failure, and that value
		// is passed back.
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
			Log.e("m:insert", TAG + " Insert Error::"+e.toString());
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
			Log.e("RateManager","return Error = [" + nRet + "]");
			return	-102;
		}
		
		// With a null or empty condition, subquery and szcondition stay null, and
		// SQLiteDatabase.delete then runs with no WHERE clause.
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
		// Hashtable key order is not fixed, but each value goes into szcondition in the same pass
		// that adds its placeholder, so they line up. For {kind=1, status=0} the clause is "kind=?
		// and status=? " with args {"1","0"}, or the same with both in reverse order.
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
		// count becomes the number of deleted rows, which is the return value. Exceptions from
		// open or delete reach the caller.
		count = mDb.delete(DATABASE_RATE_TABLE_NAME, subquery, szcondition);

		nRet = close();
		if(nRet < 0)
		{
			Log.e("RateManager","return Error = [" + nRet + "]");
			return	-199;
		}
		return	count;
	}
	
	
	/**
	 * 
	 * @param regionId this is Base Rate  regionId=ID or 0 recommand 0
	 * @param CountryCode Dailing number
	 * @return	nizDataSet of Country_code(key:country_code), rate(key:rate), country(key:country) 
	 */
	public nizDataSet GetRate(String regionId,String CountryCode,String accessType)
	{
		nizDataSet	returnValue = null;
		Cursor cs;
		String sql;
		String[] szPara;

		// Returns null when open fails, the cursor is null or no row matches. Otherwise it returns
		// a set with one row's country code, rate and country.
		int nRet = open();
		// The subquery keeps only the codes that start the dialed number and takes the largest.
		// The column has TEXT affinity, and every match is a prefix of the same string, so the
		// largest in text order is the longest. With codes "1" and "1212" and the number
		// "12125551234", both match and "1212" is chosen.
		sql = "select r1.country_code,r1.rate,r1.Country from " +
						"Callrates r1 " +
						" where r1.rateId=? and r1.regionId=? and " +
						" r1.country_code = (select max(r2.country_code) from Callrates r2 where ? like r2.country_code||'%' and r2.rateId=? and r2.regionId=?)";
		// Arguments follow the order of the five placeholders: rateId is fixed at "0" in both the
		// outer query and the subquery, regionId appears twice, and the dialed number sits in the
		// LIKE test.
		szPara = new String[5]; 
		szPara[0] = "0";
		szPara[1] = regionId;
		szPara[2] = CountryCode;
		szPara[3] = "0";
		szPara[4] = regionId;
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
			// Several rows can share the chosen code, rateId and regionId, and only the first one
			// the cursor returns is read.
			cs.moveToFirst();
			Hashtable<String,String> data = new Hashtable<String,String>(); 
			data.put(CountrCodeName,cs.getString(0));
			data.put(RateName, cs.getString(1));
			data.put(CountryName, cs.getString(2));
			returnValue = new nizDataSet(data);
			close();
		}

		return	returnValue;
	}
	
	public int update(nizDataSet value,nizDataSet condition)
	{
		int count = -101;
		int nRet;
		String subquery = null;
		String[] szcondition = null;
		Hashtable<String,String> data= new Hashtable<String,String>(); // no condition: every row
		
		// A null or empty value set returns -101 before the database is opened.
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
		// Each key of value becomes a column to set, so an unknown key makes SQLite throw when the
		// update runs.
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
		// count becomes the number of changed rows. The WHERE clause is built the same way as in
		// delete.
		count = mDb.update(DATABASE_RATE_TABLE_NAME, db, subquery, szcondition);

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
		 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the file's stored
		 * version is lower than DATABASE_VERSION.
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
			// Only CallRates is dropped. After the upgrade the file's stored version is 3, so a
			// helper that opens the file later sees no upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RATE_TABLE_NAME);
			onCreate(db);
		}
	}
}
