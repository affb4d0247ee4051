/*
 * Keeps call rates in an SQLite table and finds the rate for a dialed number. Rates come from a
 * pipe-separated text file, read from the app's assets or its private storage. Each line is parsed
 * into a nizDataSet row tagged with status "3" and bulk-inserted, while an optional Handler gets
 * start, progress and stop messages. Each public method opens the database itself and closes the
 * helper before it returns, so no connection is held between calls. mDb and mHandler are the
 * instance state those calls share.
 */
package com.RenviMex.Nizcall000.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.RenviMex.Nizcall000.utils.Call000Status;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RateManager {
	private static final String TAG = "RateManager";
	private static final String DATABASE_NAME = "NIZCALL";
	private static final String DATABASE_RATE_TABLE_NAME = "CallRates";
	private static final int DATABASE_VERSION = 3;
	
	public final static String RateVersionName ="RateVersion";
	public final static String RateFileURL = "RateFileURL";
	public final static String RatePathName = "RatePath";
	public final static String IsRateInAsset = "IsRateInAsset";
	public final static String LocalRateFilePath = "ratefile.txt";

	public final static String  RateIDName     		= "rateId";
	public final static String  RegionName       	= "regionId";
	public final static String  KindName        	= "kind";
	public final static String  CountrCodeName      = "country_code";
	public final static String  RateName       		= "rate";
	public final static String  CountryName 	    = "country";
	public final static String  StatusName  	    = "status";
	
	/**
	 * The UNIQUE key includes status, so the same rateId, regionId and country_code can exist once
	 * per status value, for example once as active and once as updating.
	 */
	private static final String DATABASE_RATE_CREATE =
			"CREATE TABLE if not exists " + DATABASE_RATE_TABLE_NAME+" ("+
			RateIDName            	+" INTEGER NOT NULL  , "+
			RegionName            	+" INTEGER NOT NULL  , "+
			KindName            	+" INTEGER NOT NULL , "+
			CountrCodeName          +" VARCHAR NOT NULL  , "+
			RateName           		+ " FLOAT NOT NULL , "+
			CountryName				+" VARCHAR NOT NULL ,  "+
			StatusName			 	+" INTEGER NOT NULL , "+
			"UNIQUE("+RateIDName+" ,"+RegionName+" ,"+CountrCodeName+", "+StatusName+"))";
	
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Handler		mHandler = null;
	private Context		mCtx = null;

	// 0 = Active   
	// 1 = !!! not used !!!
	// 2 = Old
	// 3 = Updating
	
	public final static String  RateTagActive	= "0";
	public final static String  RateTagOld		= "2";
	public final static String  RateTagUpdating = "3";
	
	
	public RateManager(Context ctx) {
		mCtx = ctx ;
	}
	
		
	/**
	 * Returns 0 on success, -101 when there is no Context, or -105 when no writable database was
	 * obtained. Each call builds a new helper, replacing the one held from any earlier call.
	 */
	private int open() throws SQLException
	{
		int lRet =0;
		if(mCtx==null){
			Log.e("m:dbMgr", " mCtx is Null");
			return -101;
		} else {
			mDbHelper = new DatabaseHelper(mCtx);
			if(mDbHelper == null)
			{
				Log.e(TAG, " mDbHelper is Null");
				return -102;
			} else {
				mDb = mDbHelper.getWritableDatabase();
				if(mDb==null){
					mDbHelper.close();
					mDbHelper=null;
					return -105;
				}
				// The file may have been made by another accessor of NIZCALL, so onCreate never ran.
				mDb.execSQL(DATABASE_RATE_CREATE);
			}
		}
		return lRet ;
	}
	
	private int close()
	{
		if(mDbHelper!=null)
			mDbHelper.close();
		return 0 ;
	}
	
	/**
	 * mDb.insert reports a failed row, such as a UNIQUE clash, as -1, and that value is returned.
	 * On success the result comes from close(), so the caller gets 0, not the new row id.
	 */
	public  int insert(nizDataSet initialValues)
	{
			String szTable = DATABASE_RATE_TABLE_NAME ;        
			long nRet = 0;
			
			ContentValues values = new ContentValues();
			
			values.put(RateIDName, 		initialValues.getData(RateIDName));
			values.put(RegionName, 		initialValues.getData(RegionName)); 
			values.put(KindName, 		initialValues.getData(KindName));
			values.put(CountrCodeName, 	initialValues.getData(CountrCodeName));
			values.put(RateName, 	   	initialValues.getData(RateName));            
			values.put(CountryName, 	initialValues.getData(CountryName)); 
			values.put(StatusName, 		initialValues.getData(StatusName)); 
			try {
				
				nRet = open();
				if(nRet<0)
				{
					return (int)nRet;
				}
				
				nRet = mDb.insert(szTable, null, values);
				if(nRet<0) {
					close();
					return (int)nRet;
				}
				
				nRet = close();
				if(nRet<0)
					return (int)nRet;
			} catch(Exception e){
				Log.e("m:insert", "RateManager Insert Error::"+e.toString());
				nRet = close();
				return -102;
			}
			if(szTable.equals(""))
				return -101;
			return (int)nRet;
	}
	
	/**
	 * Opens the database once for the whole array. The same ContentValues is reused, and all seven
	 * keys are overwritten on every pass. An insert that returns -1 stops the loop and returns -1,
	 * and rows inserted before it stay in the table.
	 */
	public  int insert(nizDataSet[] initialValues, Handler aHandler)
	{	
		
		String szTable = DATABASE_RATE_TABLE_NAME ;        
		
		ContentValues values = new ContentValues();

		long nRet;
		try {
			nRet = open();
			if(nRet<0)
			{
				return (int)nRet;
			}
		} catch(Exception e){
			Log.e("m:insert", "RateManager Insert Error::"+e.toString());
			close();
			return -102;
		}
		
		nizDataSet entry;
		for(int i=0;i<initialValues.length;i++){
			entry = initialValues[i];
			values.put(RateIDName, 		entry.getData(RateIDName));
			values.put(RegionName, 		entry.getData(RegionName)); 
			values.put(KindName, 		entry.getData(KindName));
			values.put(CountrCodeName, 	entry.getData(CountrCodeName));
			values.put(RateName, 	   	entry.getData(RateName));            
			values.put(CountryName, 	entry.getData(CountryName)); 
			values.put(StatusName,      entry.getData(StatusName)); 
			
			nRet = mDb.insert(szTable, null, values);
			if(nRet<0)
			{
				Log.e(TAG,"Rate Inserting error in line "+i);
				close();
				return (int)nRet;
			}
			
			// Percent done before this row. With four rows it sends 0, 25, 50 and 75, and the stop
			// message sent later by RateImport marks the end. Messages go to mHandler, which
			// RateImport sets.
			SendProgressMSG((100*i)/initialValues.length);
		}
		close();
		return 0;
	}
	
	/**
	 * A null or empty clause leaves the where clause null, so every row is deleted. Otherwise each
	 * key becomes "key=? " joined by " and ", and its values fill the arguments in the same
	 * enumeration order. Returns the number of rows removed, or -102 if open fails.
	 */
	public  int delete(nizDataSet clause)
	{
		
		long nRet = 0;
		String wClause = null;
		String[] wClauseParam = null;
		Hashtable<String,String> dataList=null ;
		
		nRet = open();
		if(nRet<0){
			Log.e(TAG,"return Error = ["+nRet+"]");
			return -102;
		}
		
		if(clause!=null){
			int i=0;
			int pCount = clause.size();
			if(pCount>0){
				wClause = "" ;
				wClauseParam = new String[pCount] ;
				dataList = clause.getDataList();
			
				Enumeration<String> keys = dataList.keys();
				for(i=0;keys.hasMoreElements();i++){
					if(i!=0)
						wClause = wClause + " and " ;
					String nam  = keys.nextElement();
					wClause = wClause+nam+"=? " ;
					wClauseParam[i] = dataList.get(nam);
				}
			}
		}
		
		int count = mDb.delete(DATABASE_RATE_TABLE_NAME, wClause, wClauseParam);	
		
		
		nRet = close() ;
		if(nRet<0){
			Log.e(TAG,"return Error = ["+nRet+"]");
			return -199;
		}
		return count;
		
	}
	
	/**
	 * A null or empty newValue is rejected with -101 before the database is opened. The clause is
	 * built the same way as in delete, so a null or empty clause updates every row. Returns the
	 * number of rows changed.
	 */
	public  int update(nizDataSet newValue, nizDataSet clause)
	{
		
		long nRet = 0;
		String key, nam;
		String wClause = null;
		String[] wClauseParam = null;
		Hashtable<String,String> dataList=null ;
		
		if(newValue==null){
			Log.e(TAG,"update error : new value is null");
			return -101;
		} 
		
		if(newValue.size()==0){
			Log.e(TAG,"update error : new value has 0 entry");
			return -101;
		}
		
		nRet = open();
		if(nRet<0){
			Log.e(TAG,"return Error = ["+nRet+"]");
			return -102;
		}
		
		ContentValues values = new ContentValues();
		
		Enumeration<String> keys = newValue.getDataList().keys();
		while(keys.hasMoreElements()){
			nam = keys.nextElement();
			values.put(nam, newValue.getData(nam));
		}
		
		if(clause!=null){
			int i=0;
			int pCount = clause.size();
			if(pCount>0){
				wClause = "" ;
				wClauseParam = new String[pCount] ;
				dataList = clause.getDataList();
			
				keys = dataList.keys();
				for(i=0;keys.hasMoreElements();i++){
					if(i!=0)
						wClause = wClause + " and " ;
					key  = keys.nextElement();
					wClause = wClause+key+"=? " ;
					wClauseParam[i] = dataList.get(key);
				}
			}
		}
		
		int count = mDb.update(DATABASE_RATE_TABLE_NAME, values, wClause, wClauseParam);	
		
		
		nRet = close() ;
		if(nRet<0){
			Log.e(TAG,"return Error = ["+nRet+"]");
			return -199;
		}
		return count;
	}
	
	/**
	 * Returns country_code, rate and country for the best match, or null when open fails or no row
	 * matches. SQLite identifiers ignore case, so "Callrates" and "Country" resolve to the
	 * declared table and column.
	 */
	public nizDataSet GetRate(String regionId, String CountryCode, String accessType) {
		
		int nRet = open();
		
		String Query;
		
		// longest country_code prefix of the given number
		Query = "select r1.country_code,r1.rate,r1.Country from Callrates r1 "+
				" where r1.rateId=? and r1.regionId=? and "+
				" r1.country_code = (select max(r2.country_code) from Callrates r2 where "+
				"? like r2.country_code||'%' and r2.rateId=? and r2.regionId=?)"; 
		
		Cursor cs = null;
		String RegionId = "0";
		String AccesTypeId = "0";
		
		// LOCATION_US maps to regionId "0" and every other region maps to "1". rateId is always
		// queried as "0".
		if(regionId.equals(Integer.toString(Call000Status.LOCATION_US)))
			RegionId = "0";
		else
			RegionId = "1";
		
		String[] args = {
				AccesTypeId, RegionId, CountryCode,AccesTypeId, RegionId
								};

		if(nRet<0)
			return null;

		cs = mDb.rawQuery(Query,args);
		
		if(cs==null){
			close();
			return null;
		}
		if(cs.getCount() == 0){
			cs.close();
			close();
			return null;
		}
		
		cs.moveToFirst();
		
		String key="";
		String data = "";
		Hashtable<String,String> param = null;
		param = new Hashtable<String,String>();
		
		key= CountrCodeName;
		data = cs.getString(0);
		param.put(key, data);

		key=RateName;
		data = cs.getString(1);
		param.put(key, data);

		key=CountryName;
		data = cs.getString(2);
		param.put(key, data);

		nizDataSet returnValue = new nizDataSet(param) ;
		
		cs.close();
		close();
		
		return returnValue;
	}
	
	

	/**
	 * Returns 1 when parsing yields no rows; otherwise it returns the bulk insert result, 0 on
	 * success or negative on failure. The stop message carries the same value in arg2, and it is
	 * sent on both paths.
	 */
	public int RateImport(String path, String name, int isInAsset, Handler aHandler){
		int err=0;
		
		mHandler = aHandler;
		nizDataSet[] aRates=ParseRateFile(path,isInAsset);
		
		
		if(aRates != null)
		{
			Log.d(TAG, "Parsed rate file Entry["+aRates.length+"]" );
			SendStartMSG();
			
			err = insert(aRates, mHandler);
		}
		else
		{
			Log.d(TAG, "No Parsed rate file Entry[0]" );
			err=1;
		}
		SendStopMSG(err);
		return err;
	}
	
	///////////////////////////////////////////////////
	///        PRIVATE FUNCTIONS
	///////////////////////////////////////////////////
	private nizDataSet[] ParseRateFile(String aFileName, int isInAsset) 
	{
		// Rows are parsed in full before any insert, so a bad line means nothing from the file is
		// stored.
		BufferedReader br = null;
		Hashtable<String,String> dataList = null;
		String data, colname ; 
			
		nizDataSet ratesList[] = null;
		ArrayList<nizDataSet> entryList = new ArrayList<nizDataSet>();
		nizDataSet rEntry = null;
		String seperator = "|";
		String strLine;
		int columns=6;
		int column=0;
		int line=0;
		try
		{
			if(isInAsset == 1)
				br = new BufferedReader(new InputStreamReader(mCtx.getAssets().open(aFileName)));
			else
				br = new BufferedReader(new InputStreamReader(mCtx.getApplicationContext().openFileInput(aFileName)));
			// A line "1|0|2|44|0.05|UK" yields rateId 1, regionId 0, kind 2, country_code 44, rate
			// 0.05 and country UK, plus status "3".
			while ((strLine = br.readLine()) != null)   {
				line++;
				// StringTokenizer skips empty tokens, so "a||b" gives two tokens. An empty field
				// therefore shifts every later field one column left.
				StringTokenizer st = new StringTokenizer(strLine,seperator) ;
				 column=0;
				 
				 dataList = new Hashtable<String,String>(); 
				 rEntry = new nizDataSet(dataList);
				 
				 while (st.hasMoreTokens()) {
					
					 column++;
					 
					 switch (column) {
					 case 1:
						 colname = RateIDName;
						 break;
					 case 2:
						 colname = RegionName;
						 break;
					 case 3:
						 colname = KindName;
						 break;
					 case 4:
						 colname = CountrCodeName;
						 break;
					 case 5:
						 colname = RateName;
						 break;
					 case 6:
						 colname = CountryName;
						 break;
					 default:
						 // extra columns are skipped
						 colname = st.nextToken();
						 continue;
					 }
					 
					 data = st.nextToken() ;
					 if(colname.length()>0 && data !=null)
					 {
						 dataList.put(colname, data) ;
					 }
				 }
				 
				// Any line with fewer than six tokens, a blank line included, makes the whole
				// parse return null.
				if(column<columns)
				 {
					 return null;
				 }
				
				dataList.put(StatusName, RateTagUpdating);
				
				entryList.add(rEntry);
			 }
		}catch(Exception e)
		{
			Log.e(TAG, "Error in parsing ratefile "+e.toString());
			Log.e(TAG, "Error in parsing ratefile  = ["+aFileName+"] line number["+line+"]");
			return null;
		}
		catch(Error e)
		{
			Log.e(TAG, "Error in parsing ratefile "+e.toString());
			Log.e(TAG, "Error in parsing ratefile  = ["+aFileName+"] line number["+line+"]");
			return null;
		}
		
		// An empty file also gives null, which RateImport reports as 1.
		if(entryList.size()==0)
			
			return null;
		else
		{
			ratesList = new nizDataSet[entryList.size()];
			ratesList=entryList.toArray(ratesList);
			return ratesList;
		}
	}
	
	 /**
	  * onCreate runs only when the database file is first created. open() also runs the CREATE
	  * statement for the case where the file already exists without this table.
	  */
	 private static class DatabaseHelper extends SQLiteOpenHelper
	 {
		 
		 DatabaseHelper(Context context)
	     {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	     }

	     @Override
	     public void onCreate(SQLiteDatabase db)
	     {
	            db.execSQL(DATABASE_RATE_CREATE);
	     }

	     /**
	      * Any version change drops the rate table and recreates it empty, so stored rates must be
	      * imported again.
	      */
	     @Override
	     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	     {
	            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                           + newVersion + ", which will destroy all old data");
	            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_RATE_TABLE_NAME);
	            onCreate(db);
	     }
	}
	 /**
	  * Every progress message uses this what code with obj set to Integer 0. arg1 is 0 for start,
	  * 1 for progress with the percent in arg2, and 2 for stop with the result code in arg2.
	  */
	 private static final int MSGID=110;

		
	/**
	 * Does nothing when no Handler was given, as do the progress and stop senders.
	 */
	private void SendStartMSG(){
		
		if(mHandler!=null)
		{
			Message prg = Message.obtain(mHandler,MSGID,0);
			prg.arg1 = 0;//progress start 0 or progress  1 or stop 2
			mHandler.sendMessage(prg);
		}
		
	}
	
	private void SendProgressMSG(int num){
		if(mHandler!=null)
		{
			Message prg = Message.obtain(mHandler,MSGID,0);
			prg.arg1 = 1;
			prg.arg2 = num;
			mHandler.sendMessage(prg);
		}
		
	}
	
	private void SendStopMSG(int err)
	{
		if(mHandler!=null)
		{
			Message prg = Message.obtain(mHandler,MSGID,0);
			prg.arg1 = 2;
			prg.arg2 = err;
			mHandler.sendMessage(prg);
		}
	}
}
