/*
 * Manages a call-rate SQLite database named NIZCALL. On construction it overwrites the database
 * file with a bundled asset copy when the file is missing or the stored rate version is below
 * DATABASE_VERSION. After that it serves insert, delete, update and prefix-lookup queries on the
 * CallRates table. Each data method opens its own helper through open(), runs its statement and
 * closes through close(), so no connection is kept between calls. RateImport parses a
 * pipe-separated rate file into nizDataSet rows, bulk-inserts them and reports start, progress and
 * stop as Messages to the Handler it receives, which it keeps in mHandler for the Send*MSG
 * methods.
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
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DBFileCopier{
	private static final String TAG = "RateManager"; 	
	/**
	 * These column-name constants serve both as nizDataSet keys, filled by ParseRateFile, and as
	 * CallRates column names in insert. Renaming one breaks the mapping between parsed fields and
	 * table columns.
	 */
	public static final String RatePathName = "RatePath";
	public static final String RateVersionName = "RateVersion";
	public static final String RateIDName = "rateId";
	public static final String RegionName = "regionId";
	public static final String KindName = "kind";
	public static final String CountrCodeName = "country_code";
	public static final String RateName = "rate";
	public static final String StatusName = "status";
	public static final String CountryName = "country"; 
	public static final String RateFileURL = "RateFileURL";
	public static final String LocalRateFilePath = "ratefile.txt";

	
	/**
	 * Replaced by a new helper on every open(), so after any data method this points to the most
	 * recently created helper.
	 */
	private DBFileCopier.DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Handler mHandler = null;
	private Context mCtx = null;
	/**
	 * Passed to SQLiteOpenHelper and also compared with the version stored through Call000Status.
	 * Raising it makes the next constructor copy the asset database over the existing file.
	 */
	private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "NIZCALL";
    private static final String DATABASE_RATE_TABLE_NAME = "CallRates";    
    /**
     * Used as Message.what for all three progress messages; receivers tell them apart by arg1 (0
     * start, 1 progress, 2 stop).
     */
    private static final int MSGID=110;
	/**
	 * Nothing in this class executes this statement, because DatabaseHelper.onCreate is empty. The
	 * CallRates table therefore has to exist in the copied database file.
	 */
	private static final String DATABASE_RATE_CREATE =
					"CREATE TABLE if not exists CallRates ("+
					"rateId INTEGER, " +
					"regionId INTEGER, " +
					"kind INTEGER, " +
					"country_code VARCHAR, " +
					"rate FLOAT, " +
					"country VARCHAR, " +
					"status INTEGER"+
					")";
	
    /**
     * Opens the NIZCALL database without creating or migrating any schema: onCreate does nothing
     * and onUpgrade only logs and calls onCreate, so tables come only from the copied file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        Context myContext = null; 
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            myContext = context;
        }

       @Override
        public void onCreate(SQLiteDatabase db) {
        }
        
       @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG+"::DatabaseHelper", "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data");
            onCreate(db);
        }
    }	

    public DBFileCopier(Context ctx) {
            this.mCtx = ctx;

            mDbHelper = new DBFileCopier.DatabaseHelper(mCtx);
            int DBVersion = DATABASE_VERSION;

            int CurrentDBVersion = Call000Status.GetRateVersion(ctx);

            // Example: a stored version of 2 is below 3 and triggers a copy; a stored version of 3
            // with an existing file skips it. The helper is closed at the end in both cases.
            if ((checkDataBase() != true) || (CurrentDBVersion<DBVersion))
            {				
	            Log.d(TAG,"Try to Replace DB file ");				
				try {
					copyDataBase();
	                Toast.makeText(ctx, "Updating rates....", Toast.LENGTH_LONG).show();                    

                    // Stored only after copyDataBase returns. An IOException leaves the old
                    // version in place, so the next instance attempts the copy again.
                    Call000Status.SetRateVersion(ctx, Integer.toString(DBVersion)); 
					}
				catch (IOException e) {
							e.printStackTrace();
							Log.e(TAG,"Exception in replacing DB file");	
					        Toast.makeText(ctx, "Exception while updating rates...", Toast.LENGTH_LONG).show();				
					}
				}
			else {
                Log.d(TAG,"We already have DB file");				
		          }
			mDbHelper.close();
  }

    /**
     * Tests only that the file exists at the path copyDataBase writes to, not its contents or
     * schema.
     */
    private boolean checkDataBase() {
		File dbFile = null;
		// This checks the path copyDataBase writes to.
		dbFile = mCtx.getDatabasePath(DATABASE_NAME);
		// look for database file
		return dbFile.exists();
	}
  

    /**
     * Returns this for chaining; mDb stays usable until the helper is closed.
     */
    public DBFileCopier openDB() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();	      
        return this;
    }
    
    /**
     * Truncates the database file (append is false) and writes the asset NIZCALL into it in 1 KB
     * chunks. read returns -1 at end of stream, which ends the loop.
     */
    private void copyDataBase() throws IOException {
    	InputStream myInput;
    	OutputStream myOutput;
    	// Open the SQLiteOpenHelper so the database directory exists
    	openDB();
    	// Open your local db file from assets as the input stream
    	myInput = mCtx.getAssets().open(DATABASE_NAME);
    	// Open the db file as the output stream
    	myOutput = new FileOutputStream(mCtx.getDatabasePath(DATABASE_NAME), false);
    	// transfer byte to inputfile to outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer)) > 0) {
    		myOutput.write(buffer, 0, length);
    	}
    	// Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }

    /**
     * Performs the same byte copy as copyDataBase, but reads a file from the app's private files
     * directory by name and closes the helper afterwards.
     */
    public void copyDataBase2(String path) throws IOException {
    	InputStream myInput;
    	OutputStream myOutput;
    	// Open the SQLiteOpenHelper so the database directory exists
    	openDB();
    	// Open the local file from app storage as the input stream
    	myInput = mCtx.getApplicationContext().openFileInput(path);
    	// Open the db file as the output stream
    	myOutput = new FileOutputStream(mCtx.getDatabasePath(DATABASE_NAME), false);
    	// transfer byte to inputfile to outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer)) > 0) {
    		myOutput.write(buffer, 0, length);
    	}
    	// Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	close();
    }

    /**
     * Creates a fresh DatabaseHelper on every call and opens it for writing. Returns 0 on success
     * or a negative code: -101 with no context, -105 when no database comes back. Callers pass
     * these codes on or replace them with their own.
     */
    private int open() throws SQLException{
       	if (mCtx==null) {
    			Log.e("m:dbMgr", " mCtx is Null");
    			return -101;
    			}
            mDbHelper = new DatabaseHelper(mCtx);   
    		if (mDbHelper==null) {
    			Log.e(TAG," mDbHelper is Null");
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
     * Always returns 0, so the callers' checks for a negative result never fire through this
     * method.
     */
    private int close(){
       	 if (mDbHelper != null) {
            mDbHelper.close();
         }
       	 return 0;
    }

	// insert 
    public int insert(nizDataSet RateEntry) {

    	// Copies the seven rate fields of the entry into one row. Returns the row id from
    	// SQLiteDatabase.insert cast to int, or a negative code: open()'s code, -1 when the insert
    	// fails, or -102 when an exception is thrown.
    	long nRet=0;
		final String szTable = DATABASE_RATE_TABLE_NAME;

        ContentValues initialValues = new ContentValues();

	    initialValues.put(RateIDName,RateEntry.getData(RateIDName));												        
	    initialValues.put(RegionName ,RateEntry.getData(RegionName));												        
	    initialValues.put(KindName,RateEntry.getData(KindName));												        
	    initialValues.put(CountrCodeName, RateEntry.getData(CountrCodeName));
	    initialValues.put(RateName,RateEntry.getData(RateName));
	    initialValues.put(CountryName,RateEntry.getData(CountryName));
	    initialValues.put(StatusName,RateEntry.getData(StatusName));


	    try {
		    nRet = open(); 
  			if (nRet < 0) { 
				return (int)nRet;
	    		}

            nRet = mDb.insert(szTable, null, initialValues);
			if (nRet < 0) { 
			close();
			return (int)nRet;
				}
		nRet = close(); 
		if (nRet < 0) { 
			return (int)nRet;
			}
	      
    	} catch (Exception e) {
          	Log.e("m:insert", "RateManager Insert Error::"+ e.toString());
         	nRet = close(); //close DB
         	return -102;
  	}	
       if (szTable.equals("")) return -101;
       else return (int)nRet;
    }
    
    // insert 
    public int insert(nizDataSet[] RateEntry,Handler  ProgressHandler) {

        // Inserts every entry over one open connection and stops at the first failed row, logging
        // its index and returning -1. Otherwise it returns 0. Progress goes through
        // SendProgressMSG, which posts to mHandler.
        long nRet=0;

    	final String szTable = DATABASE_RATE_TABLE_NAME;

		// One ContentValues object is reused for every row. Each pass overwrites all seven keys,
		// so no value from an earlier entry carries over.
		ContentValues initialValues = new ContentValues();
       	//SQl statement open
	    try {
		    nRet = open(); 
  			if (nRet < 0) { 
				return (int)nRet;
	    		}
    	} catch (Exception e) {
           	Log.e("m:insert", "RateManager Insert Error::"+ e.toString());
     	 	nRet = close(); //close DB
     		return -102;
     	}	
  		
    	for(int i=0;i<RateEntry.length;i++)
    	{
    		nizDataSet entry = RateEntry[i];
    	     initialValues.put(RateIDName,entry.getData(RateIDName));												        
    		    initialValues.put(RegionName ,entry.getData(RegionName));												        
    		    initialValues.put(KindName,entry.getData(KindName));												        
    		    initialValues.put(CountrCodeName, entry.getData(CountrCodeName));
    		    initialValues.put(RateName,entry.getData(RateName));
    		    initialValues.put(CountryName,entry.getData(CountryName));
    		    initialValues.put(StatusName,entry.getData(StatusName));
    		
     		   nRet = mDb.insert(szTable, null, initialValues);    		   
    		  if (nRet < 0) {
            	Log.e(TAG,"Rate Inserting error in line "+i);      		  
    		  close(); //close DB
        	return (int)nRet; //return error
        	}
           // Percentage of rows done before this one. With 4 entries it sends 0, 25, 50 and 75;
           // 100 is never sent from here, and the stop message marks completion.
           SendProgressMSG(i*100 / RateEntry.length);
    		} //end for

		nRet = close(); //close db	
		if (nRet < 0) {
      		return (int) nRet; //return error
      		}
      	
      	return 0;
    }

// delete
    public int delete(nizDataSet condition) 
    {
        // Deletes rows that match every key/value pair in condition and returns the number
        // deleted, -102 if open fails, or -199 if close reports an error. A null or empty
        // condition leaves where and values null, which makes SQLiteDatabase.delete remove every
        // row.
        int nRet;
        int count = 0;
    	final String szTable = DATABASE_RATE_TABLE_NAME;
        
        Enumeration<String> items;
        String key;
		int index = 0;		

		//delete condition
		String where = null;
		String[] values = null;
		
		Hashtable<String, String> param = null;
        
		nRet = open(); //open db
  		if (nRet < 0) {  
  	    	Log.e(TAG,"return Error = ["+nRet+"]");
			return -102;	
      		}
		//build condition
		if (null != condition) {
			count = condition.size();
			if (count > 0) {
				where = "";
				values = new String[count];				
				
				param = condition.getDataList();
			}
		}

		// Builds "k1=? and k2=? " with each value bound at the same index as its key, so the
		// Hashtable's unspecified key order does not matter. For example, {regionId=2, kind=1}
		// gives two placeholders and two arguments.
		if (param != null) {
			items = param.keys();
			while (items.hasMoreElements()) {

				if (0 != index) {
					where = where + " and ";
				}
				key = items.nextElement();
				where = where + key + "=? ";
				values[index] = param.get(key);
				index++;
			}
		}
		
		//delete statement
		count = mDb.delete(szTable, where, values);
    
		nRet = close();
		if (nRet < 0) {
 	    	Log.e(TAG,"return Error = ["+nRet+"]");
			return -199;
  		}    	

		return count;
    }

    
    /**
     * Sets each key of NewValue as a column value on rows that match all pairs in condition and
     * returns the affected count. Returns -101 when NewValue is null or empty and -102 if open
     * fails. As in delete, a null or empty condition updates every row.
     */
    public int update(nizDataSet NewValue, nizDataSet condition) {
    	long count = 0; 		
		String where = null;
		String[] args = null;
		String key;
		int ii = 0;		
		int need = 0; 
		int nRet = 0;
				
		Enumeration<String> items;
		Hashtable<String, String> param = null;		

    	final String szTable = DATABASE_RATE_TABLE_NAME;

     	if (NewValue == null) {
    		Log.e(TAG, "update error : new value is null");
    		return -101;
    	}
     	
    	need = NewValue.size(); 	
    	if (need == 0) {
    		Log.e(TAG, "update error : new value has 0 entry");
    		return -101;
    	}     	
    	
        nRet = open(); //open db
  		if (nRet < 0) { 
  	    	Log.e(TAG,"return Error = ["+nRet+"]");				
  	    	return -102;
      		}
  		
		ContentValues updatevalues = new ContentValues(); 
		// NewValue's keys are used as column names directly, so each key must name a CallRates
		// column.
		Enumeration<String> newvalues = NewValue.getDataList().keys();
		
		while (newvalues.hasMoreElements()) { 
			key = newvalues.nextElement(); 
			updatevalues.put(key, NewValue.getData(key)); 
			}
		
		//update condition
		if (null != condition) {
			need = condition.size();
			if (need > 0) {
				where = "";
				args = new String[need];				
				param = condition.getDataList();
			}
		}

		// Builds the where clause and arguments the same way as delete.
		if (param != null) {
			items = param.keys();
			while (items.hasMoreElements()) {

				if (0 != ii) {
					where = where + " and ";
					}
				key = items.nextElement();
				where = where + key + "=? ";
				args[ii] = param.get(key);
				ii++;
			}
		}

        count = mDb.update(szTable, updatevalues, where, args);    		
        nRet = close();
        if (nRet < 0) {
 	    	Log.e(TAG,"return Error = ["+nRet+"]");				
 	    	return -199;
       		}    	

        return (int)count;
        }   

    
    
    
///////////////////////////////////////////////////////////////////get     
    public nizDataSet GetRate(String regionID, String countryCode, String strKind)
    {
    	// Returns a nizDataSet with country_code, rate and country for the best-matching code in
    	// the region. Returns null when open fails or no row matches. The rateId is fixed at 0.
    	nizDataSet entry=null;
        int nRet;

    	// Among codes with rateId 0 in the given region that are prefixes of the number (? LIKE
    	// code||'%'), the subquery takes the greatest string. A prefix sorts below its extensions,
    	// so this is the longest match: for 5255123 with codes 52 and 5255, it picks 5255.
    	String SQL = "select r1."+
    			  CountrCodeName+",r1."+
    			  RateName+",r1.Country"+
    			 " from Callrates r1 "+
    			 " where r1."+ RateIDName + "=? and r1."+RegionName+"=? and "+
    			 " r1."+CountrCodeName+" = (select max(r2."+CountrCodeName+")"+
    			 " from Callrates r2 where ? like r2."+CountrCodeName+"||'%' and r2."+
    			 RateIDName+"=? and r2."+RegionName+"=?)";
    	
		// The arguments follow the placeholder order: rateId, regionId and the number for the
		// outer query, then rateId and regionId again for the subquery.
		String[] selectArgs =new String[5];
		selectArgs[0] = "0";
		selectArgs[1] = regionID;
		selectArgs[2] = countryCode;
		selectArgs[3] = "0";
		selectArgs[4] = regionID;

		nRet = open(); //open db
  		if (nRet < 0) {
    		return null;
      		}    	
    	
    	Cursor cs = mDb.rawQuery(SQL, selectArgs);
        if (cs == null) { 
         	close(); 
        	return null;} 
        if (cs.getCount()==0) 
         	{cs.close();
         	close(); 
         	return null;} 
                       
        // Only the first row is read, even if several rows share the winning code.
        cs.moveToFirst();
        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put(CountrCodeName, cs.getString(0));
        param.put(RateName, cs.getString(1));
        param.put(CountryName, cs.getString(2));
        entry = new nizDataSet(param);
        cs.close();
        close();
        
        return entry;
    }
    

//Rate interface

    public int RateImport(String path,String shortpath,int inAsset,Handler  ProgressHandler) {

    	 // Reads path from assets when inAsset is 1, otherwise from private files, and inserts the
    	 // parsed rows. When parsing yields null, nothing is inserted, no start message is sent,
    	 // and 0 is both sent in the stop message and returned.
    	 int nRet = 0;
    	 // Stored in a field because the Send*MSG methods take no handler argument. The value
    	 // stays set after the import ends.
    	 mHandler = ProgressHandler;

    	 nizDataSet[] RateList = ParseRateFile(path,inAsset);
         Log.d(TAG,"Parsed rate file Entry["+(RateList != null ? RateList.length : 0)+"]");
         if (RateList != null) {  		 
   	      	SendStartMSG();             
    		 nRet = insert(RateList,mHandler);
         } 
    	 
    	 SendStopMSG(nRet);
		return nRet;    	 
     }

    	/**
    	 * Reads one rate per line, splitting on | into rateId, regionId, kind, country_code, rate
    	 * and country. Fields after the sixth are ignored, and status is set to "3". Returns null
    	 * when the file cannot be opened or read, when any line has fewer than six fields (an
    	 * empty line has zero), or when the file has no lines.
    	 */
    	private nizDataSet[] ParseRateFile(String RateFilePath,int inAsset) {	
    		String strLine = null;
    		BufferedReader br = null;
		 	ArrayList<nizDataSet> rateList = new ArrayList<nizDataSet>();
    		String seperator = "|";
    		int linenumber = 0;
    		
    		try{
       		int count = 0; 
       		if (inAsset == 1)
                br = new BufferedReader(new InputStreamReader(mCtx.getAssets().open(RateFilePath)));
			else
                br = new BufferedReader(new InputStreamReader(mCtx.getApplicationContext().openFileInput(RateFilePath)));

       		 while ((strLine = br.readLine()) != null)   {
	    		 // StringTokenizer returns no empty tokens, so a||b gives two fields and an empty
	    		 // field shifts later values into earlier columns.
	    		 StringTokenizer st = new StringTokenizer(strLine, seperator);
	    		 count = 0;

       			 linenumber++;	 
       		     Hashtable<String, String> param = new Hashtable<String, String>();
       		     nizDataSet entry = new nizDataSet(param);
	    		 while(st.hasMoreTokens()) {
	    		 count++;
	    		 switch(count)
	    				{							
						case 1:
							param.put(RateIDName , st.nextToken());												        
							break;
    						case 2:
    							param.put(RegionName ,st.nextToken());												        
    							break;
    						case 3:
    							param.put(KindName , st.nextToken());												        
    							break;
    						case 4:
    							param.put(CountrCodeName, st.nextToken());
    							break;
    						case 5:
    							param.put(RateName , st.nextToken());
    							break;
    						case 6:
    							param.put(CountryName, st.nextToken());
    							break;
    						default:
    							// skip extra fields
    							st.nextToken();
    							break;
						}
    				}
	    		 //have to check count
	    		 if (count<6) 
						{
        				 return null;
	    				}   
	    		 param.put(StatusName,"3");   		 
	    		 rateList.add(entry);
	    		 count = 0;
    		 	} 
	    	}  catch (Exception e) {
	    		 Log.e(TAG,"Error in parsing ratefile "+e.toString());
	    		 Log.e(TAG,"Error in parsing ratefile  = ["+RateFilePath+"]"+ " line number["+linenumber+"]");
	    		 return null;
	    	}catch(Error er) {
	    		 Log.e(TAG,"Error in parsing ratefile "+er.toString());
	    		 Log.e(TAG,"Error in parsing ratefile  = ["+RateFilePath+"]"+ " line number["+linenumber+"]");
	    		 return null;
	    	}
    		 
    		 // An empty list is returned as null, so RateImport treats an empty file the same as a
    		 // parse failure.
    		 return rateList.size() == 0 ? null:rateList.toArray(new nizDataSet[rateList.size()]);
    	}

    /**
     * Posts arg1 0 to mark the start; obj is always Integer 0 in all three messages.
     */
    private void SendStartMSG(){
   		if (mHandler != null) {
   			Message prg = Message.obtain(mHandler,MSGID,Integer.valueOf(0));
       		prg.arg1 = 0;
       		mHandler.sendMessage(prg);
   			}  	
       } 

    /**
     * Posts arg1 1 with the percentage in arg2.
     */
    private void SendProgressMSG(int per){
   		if (mHandler != null) {
   			Message prg = Message.obtain(mHandler,MSGID,Integer.valueOf(0));
       		prg.arg1 = 1;
       		prg.arg2 = per;
       		mHandler.sendMessage(prg);
   			}  	
       } 
       
    /**
     * Posts arg1 2 with the import result in arg2: 0 on success, or the negative code from insert.
     */
    private void SendStopMSG(int ret){
   		if (mHandler != null) {
   			Message prg = Message.obtain(mHandler,MSGID,Integer.valueOf(0));
       		prg.arg1 = 2;
       		prg.arg2 = ret;
       		mHandler.sendMessage(prg);
   			}  	
       } 

  }
