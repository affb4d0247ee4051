/*
 * Keeps a table of call rates in a local SQLite database named NIZCALL, seeded on first
 * construction by copying a prebuilt database file from the app assets. The insert, update, delete
 * and lookup methods each open the database through a fresh helper, run one operation and close it
 * again, so no connection is kept between these calls. RateImport reads a pipe-separated rate file
 * and turns each line into a data set. It bulk-inserts those sets and reports start, progress and
 * stop to a Handler it stores in a field, which the progress messages read.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RateManagerCopyVersion {
	
	//# define
	private static final String	TAG = "RateManager";
	/**
	 * Used as the what code of every message sent to the handler, and arg1 then tells the kind: 0
	 * start, 1 progress, 2 stop.
	 */
	private static final int    MSGID = 110;
	
	//DB Define
	private static final String DATABASE_NAME = "NIZCALL";
	private static final String DATABASE_RATE_TABLE_NAME = "CallRates";
	private static final int    DATABASE_VERSION = 3;
	private static final String DATABASE_RATE_CREATE =
	     "CREATE TABLE if not exists "+DATABASE_RATE_TABLE_NAME+ 
	     " (rateId INTEGER, regionId INTEGER, kind INTEGER, country_code VARCHAR, rate FLOAT,"+
	     " country VARCHAR, status INTEGER)";
	        
	//config define
	public static final String RateFileURL			= "RateFileURL";
	public static final String RatePathName			= "RatePath";
	public static final String RateVersionName		= "RateVersion"; 
	public static final String LocalRateFilePath	= "ratefile.txt";
	
	//data define
	public static final String RateIDName			= "rateId";
	public static final String RegionName			= "regionId";
	public static final String KindName				= "kind";
	public static final String CountrCodeName		= "country_code";
	public static final String RateName				= "rate";
	public static final String CountryName			= "country";
	public static final String StatusName			= "status";

	//   Member definition
	private DatabaseHelper	mDbHelper = null;
	private SQLiteDatabase	mDb = null;
	/**
	 * Set by RateImport and read by the three message senders, so nothing is reported until an
	 * import has stored a handler here.
	 */
	private Handler			mHandler = null;
	private Context 	 	mCtx = null; 
    
	/**
	 * Copies the bundled database only when no file exists yet at the database path; an existing
	 * file is left untouched, so a changed asset does not replace an already copied database.
	 */
	public RateManagerCopyVersion(Context context){
		mCtx = context;
		mDbHelper = new DatabaseHelper(mCtx);

		   boolean exist = checkDataBase();
			if (!exist)
				try {
					copyDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// the connection openDB made for the copy
			mDbHelper.close();
			

	}
	   /**
	    * Builds the same path that copyDataBase writes to, /data/data/<package>/databases/NIZCALL,
	    * and only reports whether a file is already there.
	    */
	   private boolean checkDataBase() {
			 		
			         
		        String DB_PATH = "/data/data/" + mCtx.getApplicationContext().getPackageName()
					+ "/databases/";

		        String myPath = DB_PATH + DATABASE_NAME ;
		    	File f = new File(myPath);
		        return f.exists();
			    

		}
	
	   public RateManagerCopyVersion openDB() throws SQLException {

			mDb = mDbHelper.getWritableDatabase();
			return this;
		
	
		}
	   
	   private void copyDataBase() throws IOException {

			   // Opening first lets the helper create the databases directory and an empty file,
			   // which the copy below overwrites; with append set to false the output stream
			   // truncates that file before writing.
			   this.openDB();

		  // Open your local db as the input stream
	        InputStream myInput = mCtx.getAssets().open(DATABASE_NAME);
	 
	        // Path to the just created empty db
	        String outFileName = DATABASE_NAME ;
	        
	        String DB_PATH = "/data/data/"+ mCtx.getApplicationContext().getPackageName()	+ "/databases/";
	 
	        //Open the empty db as the output stream
	        OutputStream myOutput = new FileOutputStream(DB_PATH + outFileName,false);
	 
	        // transfer bytes from the inputfile to the outputfile
	        byte[] buffer = new byte[1024];
	    

	        int length;
	        // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
	        while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	        }
	        
	        myOutput.flush();
	        
	        myOutput.close();
	        myInput.close();
	 
	    }
	
	/**
	 * Builds a new helper on every call and stores a writable handle in mDb; returns 0 on success,
	 * -101 without a context and -105 when no database handle comes back.
	 */
	private int open() throws SQLException {
		if (mCtx == null) {
			Log.e("m:dbMgr"," mCtx is Null");
			return -101;
		}

		mDbHelper = new DatabaseHelper(mCtx);
		
		if (mDbHelper == null) {
		
			Log.e("RateManager"," mDbHelper is Null");
			return -102;
		}
		mDb = mDbHelper.getWritableDatabase();
		
		if (mDb == null) {

			mDbHelper.close();
			mDbHelper = null;
			
			return -105;
		}
		return 0;
	}

	/**
	 * Closing the helper also closes the handle held in mDb; the result is always 0.
	 */
	private int close() {

		if (mDbHelper != null) {
			
			mDbHelper.close();
		}

		return 0;
	}

	/**
	 * Returns 0 on success because nRet is overwritten by the result of close, -1 when SQLite
	 * rejects the row, a negative open code, or -102 when any step throws.
	 */
	public int insert(nizDataSet rateEntry) {

		ContentValues initialValues = new ContentValues();
		
		initialValues.put(RateIDName, rateEntry.getData(RateIDName));
		initialValues.put(RegionName, rateEntry.getData(RegionName));
		initialValues.put(KindName, rateEntry.getData(KindName));
		initialValues.put(CountrCodeName, rateEntry.getData(CountrCodeName));
		initialValues.put(RateName, rateEntry.getData(RateName));
		initialValues.put(CountryName, rateEntry.getData(CountryName));
		initialValues.put(StatusName, rateEntry.getData(StatusName));
		
		long nRet = 0;
		String szTable = DATABASE_RATE_TABLE_NAME;

		try {

			if ((nRet =open()) < 0)
				return (int) nRet;

			if ((nRet =mDb.insert(szTable, null, initialValues)) < 0)
				return (int) nRet;

			if ((nRet =close()) < 0)
				return (int) nRet;
			
		} catch (Exception e) {
			Log.e("m:insert","RateManager Insert Error::" +e.toString());
			close();
			return -102;
		}
		if (szTable.equals(""))
			return -101;

		return (int) nRet;
	}

	/**
	 * Opens once for the whole batch and reuses one ContentValues; all seven keys are set again
	 * for each entry, so no value carries over from the previous row.
	 */
	public int insert(nizDataSet[] rateEntryArray,Handler mHandler) {

		ContentValues initialValues = new ContentValues();
		long nRet = 0;
		String szTable = DATABASE_RATE_TABLE_NAME;
		
		try {

			if ((nRet =open()) < 0)
				return (int) nRet;
			
		} catch (Exception e) {
			Log.e("m:insert","RateManager Insert Error::" +e.toString());
			close();
			return -102;
		}

		for( int i = 0 ;i < rateEntryArray.length; i++){
		
			nizDataSet rateEntry = rateEntryArray[i];		
		
			initialValues.put(RateIDName, rateEntry.getData(RateIDName));
			initialValues.put(RegionName, rateEntry.getData(RegionName));
			initialValues.put(KindName, rateEntry.getData(KindName));
			initialValues.put(CountrCodeName, rateEntry.getData(CountrCodeName));
			initialValues.put(RateName, rateEntry.getData(RateName));
			initialValues.put(CountryName, rateEntry.getData(CountryName));
			initialValues.put(StatusName, rateEntry.getData(StatusName));

		
			// No transaction wraps the loop, so rows inserted before a failing one stay in the
			// table when this returns -1.
			if ((nRet =mDb.insert(szTable, null, initialValues)) < 0)
			{
				Log.e(TAG,"Rate Inserting error in line " + i);
				close();
				return (int) nRet;
			}				
			
			// Percent done before this row counts, e.g. with 4 entries it sends 0, 25, 50 and 75;
			// it goes through the handler held in the field, and the stop message from RateImport
			// marks the end.
			SendProgressMSG ((i*100)/rateEntryArray.length);
		}

		if ((nRet =close()) < 0)
			return (int) nRet;

		return 0;
	}	
	
	/**
	 * Returns the number of deleted rows, or -102 if the database cannot be opened.
	 */
	public int delete(nizDataSet condition) {

		int count, nRet = 0;

		Hashtable<String, String> param = null;
		String whereClause = null;
		String[] whereArgs = null;

		if ((nRet = open()) < 0) {
			Log.e(TAG,"return Error = [" + nRet + "]");
			return -102;
		}

		// Only a non-empty condition produces a where clause, and whereArgs is sized to the
		// condition's entry count.
		if (condition != null) {

			if ((count = condition.size()) > 0) {
				whereClause = "";
				whereArgs = new String[count];

				param = condition.getDataList();
			}
		}

		// without conditions every row is affected
		if (param != null) {
			Enumeration<String> keys = param.keys();

			int index = 0;
			// Joins each key as key=? with and, taking its argument in the same enumeration step,
			// e.g. {regionId=5, kind=1} can become regionId=? and kind=? with args 5 and 1; the
			// key order follows the Hashtable, but each key stays paired with its own argument.
			while (keys.hasMoreElements()) {
				if (index != 0)
					whereClause = whereClause + " and ";

				String key = keys.nextElement();
				whereClause = whereClause+ key + "=? ";
				whereArgs[index] = param.get(key);
				index++;
			}
		}

		count = mDb.delete(DATABASE_RATE_TABLE_NAME,  whereClause, whereArgs);
		
		if ((nRet = close()) < 0) {
			Log.e(TAG,"return Error = [" + nRet + "]");
			return -199;
		}
		
		return count;
	}

	/**
	 * Rejects a null or empty value set with -101 before opening; otherwise copies every key of
	 * value into the new column values and returns the number of rows changed.
	 */
	public int update(nizDataSet value, nizDataSet condition) {

		int count, nRet = 0;
		
		if(value == null){
			Log.e(TAG,"update error : new value is null");
			return -101;
			
		}
		if(value.size() == 0){
			Log.e(TAG,"update error : new value has 0 entry");
			return -101;
		}
		if ((nRet = open()) < 0) {
			Log.e(TAG,"return Error = [" + nRet + "]");
			return -102;
		}
		

		
		ContentValues updatevalues = new ContentValues();
		Enumeration<String> valuekeys = value.getDataList().keys();
		
		while (valuekeys.hasMoreElements()) {
			String key = valuekeys.nextElement();
			updatevalues.put(key, value.getData(key));
		}
		
		Hashtable<String, String> param = null;
		String whereClause = null;
		String[] whereArgs = null;		
		
		if (condition != null) {

			if ((count = condition.size()) > 0) {
				whereClause = "";
				whereArgs = new String[count];

				param = condition.getDataList();
			}
		}
		

		
		// without conditions every row is affected
		if (param != null) {
			Enumeration<String> keys = param.keys();
			int index = 0;
			while (keys.hasMoreElements()) {
				
				if (index != 0)
					whereClause = whereClause + " and ";

				String key = keys.nextElement();
				whereClause = whereClause+ key + "=? ";
				whereArgs[index] = param.get(key);
				index++;
			}
		}

		count= mDb.update(DATABASE_RATE_TABLE_NAME, updatevalues, whereClause, whereArgs); 

		
		if ((nRet = close()) < 0) {
			Log.e(TAG,"return Error = [" + nRet + "]");
			return -199;
		}
		
		return count;
	}

	/**
	 * Returns country code, rate and country of the best match, or null when opening fails or no
	 * code matches; rateId is always bound to 0.
	 */
	public nizDataSet GetRate(String regionId,String CountryCode,String accessType){
		
		int nRet = 0;
		// longest country code prefix matching the dialed number
		String query =  "select r1.country_code,r1.rate,r1.Country from Callrates r1  where r1.rateId=? and r1.regionId=? and " +
						" r1.country_code = (select max(r2.country_code) from Callrates r2 where ? like r2.country_code||'%' and r2.rateId=? and r2.regionId=?)";
	
		// Order follows the placeholders: outer rateId and regionId, then the dialed number and
		// the subquery's rateId and regionId; among codes that are prefixes of the same number a
		// longer one sorts higher as text, so max picks it, e.g. for 8210 both 8 and 82 match and
		// 82 wins.
		String[] queryArgs = {"0", regionId, CountryCode, "0", regionId};
		Cursor cs = null;
		
		nizDataSet result = null;
		
		if ((nRet = open()) < 0) 			
			return null;

		cs= mDb.rawQuery(query,queryArgs);
		if(cs== null){
			close();
			return result;
		}
		
		if(cs.getCount()==0)	{
			cs.close();
			close();
			return result;
		}
		
		// Only the first row is read when several rows share the chosen code.
		cs.moveToFirst();
		
		Hashtable<String,String> param = new Hashtable<String,String>();
		
		param.put(CountrCodeName,cs.getString(0));
		param.put(RateName,cs.getString(1));
		param.put(CountryName,cs.getString(2));
		result = new nizDataSet(param);
		
		cs.close();
		close();
		return result;
	}
	
	
	
	/**
	 * Stores the handler before inserting; when parsing yields nothing, no start message is sent
	 * and the stop message carries 0.
	 */
	public int RateImport(String filepath,String version,int isInAsset,Handler handler){
		
		int nRet = 0;
		mHandler = handler;
		nizDataSet[] ratelist  = ParseRateFile(filepath,isInAsset);
		
		Log.d("RateManager","Parsed rate file Entry["+(ratelist == null ? 0 : ratelist.length)+"]");
		if(ratelist != null){
			
			SendStartMSG();
			nRet = insert( ratelist,mHandler);
		}
		
		SendStopMSG(nRet);
		return nRet;
	}
	
	/**
	 * Returns null when the file cannot be read, is empty, or has any line with fewer than six
	 * fields, so one short or blank line discards the whole import.
	 */
	private nizDataSet[] ParseRateFile(String path,int isInAsset){
		
		nizDataSet[] resultSet;
		ArrayList<nizDataSet> rateList = new ArrayList<nizDataSet>();
		
		String line;
		String seperator = "|";
		
		BufferedReader br = null;
		int tockennumber = 0;
		int linenumber = 0;
		
		try{
			// 1 reads from the app assets; any other value opens a file in the app's private files
			// directory.
			if(isInAsset==1){
				InputStream is = mCtx.getAssets().open(path);
				br = new BufferedReader(new InputStreamReader(is));
			}
			else
			{
				FileInputStream fis = mCtx.getApplicationContext().openFileInput(path);
				br = new BufferedReader(new InputStreamReader(fis)); 
			}
			
			while( (line = br.readLine()) != null)
			{
				linenumber++;
				// StringTokenizer skips empty fields, so a||b yields two tokens and a missing
				// column shifts the later values one column to the left.
				StringTokenizer st = new StringTokenizer(line,seperator);
				
				Hashtable<String,String> param = new Hashtable<String,String>();
				nizDataSet entry = new nizDataSet(param);
				
				while(st.hasMoreTokens())
				{					
					
					tockennumber++;
					
					// Token position picks the column: rateId, regionId, kind, country_code, rate,
					// country.
					switch(tockennumber){						
						case 1 :{
								param.put(RateIDName,st.nextToken());
								break;
							}
						case 2 :{
								param.put(RegionName,st.nextToken());
								break;
							}
						case 3 :{
								param.put(KindName,st.nextToken());
								break;
							}
						case 4 :{
								param.put(CountrCodeName,st.nextToken());
								break;
							}
						case 5 :{
								param.put(RateName ,st.nextToken());
								break;
							}
						case 6 :{
								param.put(CountryName,st.nextToken());
								break;
							}
					}
				}	
				
				if(tockennumber < 6)
				{
					return null;
				}
				// Every parsed row gets status 3, since the file carries no status column.
				param.put(StatusName,"3");	
				rateList.add(entry);
				
				// Reset so the next line starts again at the first column.
				tockennumber = 0;
			}
		}catch(Exception e){
			
			Log.e(TAG,"Error in parsing ratefile " + e.toString());

			Log.e(TAG,"Error in parsing ratefile  = ["+path+"] line number["+linenumber+"]");
			
			return null;
		}catch(Error e){
			
			Log.e(TAG,"Error in parsing ratefile " + e.toString());

			Log.e(TAG,"Error in parsing ratefile  = ["+path+"] line number["+linenumber+"]");
			return null;
		}
		
		if(rateList.size() == 0)
			resultSet = null;
		else{
			resultSet = new nizDataSet[rateList.size()];
			resultSet = rateList.toArray(resultSet);
		}
		
		
		return resultSet;
	}
	
	
			
/**
 * onCreate creates nothing, so the table comes from the copied asset, and onUpgrade only logs and
 * calls onCreate, leaving existing tables as they are.
 */
private static class DatabaseHelper extends SQLiteOpenHelper {
		
		Context myContext = null;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			myContext =context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG + "::" + DatabaseHelper.class.getSimpleName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");

			
			onCreate(db);
			
		}
	}
	
	private void SendStartMSG() {
		if (mHandler != null) {
			// The message object is always Integer 0, and the kind is carried in arg1.
			Message prg = Message.obtain(mHandler, MSGID, (Integer)0);
			prg.arg1 = 0;
			mHandler.sendMessage(prg);
		}
	}

	/**
	 * arg2 carries the percentage computed by the bulk insert.
	 */
	private void SendProgressMSG(int progress) {
		if (mHandler != null) {
			Message prg = Message.obtain(mHandler, MSGID, (Integer)0);
			prg.arg1 = 1;
			prg.arg2 = progress;
			mHandler.sendMessage(prg);
		}
	}

	/**
	 * arg2 carries the import result, 0 on success or a negative code.
	 */
	private void SendStopMSG(int result) {
		if (mHandler != null) {
			Message prg = Message.obtain(mHandler, MSGID, (Integer)0);
			prg.arg1 = 2;
			prg.arg2 = result;
			mHandler.sendMessage(prg);
		}
	}
	
}
