package com.RenviMex.Nizcall000.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class nizDBMgr {
	private static final String DATABASE_NAME = "NIZCALL";
	public static final String CALLERIDName = "CALLER_ID";
	public static final String CALLEEName = "CALLEE_ID";
	public static final String MSGTYPEName = "MSGTYPE";
	/**
	 * The column name ends with a space, so every use of this constant, including the
	 * ContentValues key in insert, carries that trailing space; SQLite trims it in DDL and
	 * queries, but changing the text changes the key string.
	 */
	public static final String DIRECTIONName = "DIRECTION ";
	public static final String INDEXName = "IDX";
	public static final String MSGName = "MSG";
	public static final String REGDATEName = "REG_DATE";
	public static final String READName = "READ";
	public static final String MYNumberName = "PHONE_NUMBER";
	
	static final String CALLERIDProperty = " VARCHAR NOT NULL ";
	static final String CALLEEProperty = " VARCHAR  ";
	static final String INDEXProperty = " INTEGER PRIMARY KEY  NOT NULL  UNIQUE ";
	static final String DIRECTIONProperty = " VARCHAR NOT NULL ";
	static final String MSGTYPEProperty = "  VARCHAR NOT NULL ";
	static final String MSGProperty = " TEXT   ";
	static final String REGDATEProperty = " VARCHAR NOT NULL ";
	static final String READProperty = " INTEGER DEFAULT 0 ";

	private static final String DATABASE_SMSCDR_TABLE = "SMSCDR";
	private static final String DATABASE_PHONEBOOK_TABLE = "PHONE_BOOK";

	private static final int DATABASE_VERSION = 3;
	private static final String seperator = " , ";
	private static final int ENUM_GET_MSG = 1;
	private static final int ENUM_GET_PHONEBOOK = 3;

	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Context mCtx = null;
	private static final String TAG = "DbMgr";

	public nizDBMgr(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns 0 on success or a negative code: -101 no context, -105 no writable database. Each
	 * public method opens and closes around a single operation.
	 */
	public int open() throws SQLException {
		if (mCtx == null) {
			Log.e("m:dbMgr", " mCtx is Null");
			return -101;
		}

		mDbHelper = new DatabaseHelper(mCtx);

		if (mDbHelper == null) {
			Log.e("m:dbMgr", " mDbHelper is Null");
			return -102;
		}

		mDb = mDbHelper.getWritableDatabase();

		if (mDb == null) {
			mDbHelper.close();
			mDbHelper = null;
			return -105;
		}
		// The file may have been made by another accessor of NIZCALL, so onCreate never ran.
		mDb.execSQL(DATABASE_SMSCDR_CREATE);
		mDb.execSQL(DATABASE_PHONE_BOOK_CREATE);

		return 0;
	}

	public int close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}

		return 0;
	}

	/**
	 * msgkind 1 writes a message row and 3 writes a phone book row; any other value inserts
	 * nothing and returns -101.
	 */
	public int insert(int msgkind, nizDataSet sms) {
		ContentValues initialValues = new ContentValues();
		String szTable = "";
		long nRet = 0;

		switch (msgkind) {
		case ENUM_GET_MSG: // 통화관련한 정보를 저장하기 위함
			initialValues.put(DIRECTIONName, sms.getData(DIRECTIONName));
			initialValues.put(MSGTYPEName, sms.getData(MSGTYPEName));
			initialValues.put(CALLERIDName, sms.getData(CALLERIDName));
			initialValues.put(MSGName, sms.getData(MSGName));
			initialValues.put(REGDATEName, sms.getData(REGDATEName));
			szTable = DATABASE_SMSCDR_TABLE;

			try {
				nRet = open();
				if (nRet < 0)
					return (int) nRet;
				nRet = mDb.insert(szTable, null, initialValues);
				if (nRet < 0) {
					close();
					return (int) nRet;
				}
				nRet = close();
				if (nRet < 0)
					return (int) nRet;
			} catch (Exception e) {
				Log.e("m:insert", "SMSCDR Insert Error::" + e.toString());
				nRet = close();
				return -102;
			}

			break;
		case ENUM_GET_PHONEBOOK: // 전화번호부에 저장하기 위함
			initialValues.put("NAME", sms.getData("NAME"));
			initialValues.put("DID", sms.getData("DID"));
			initialValues.put("CONTRY", sms.getData("CONTRY"));
			initialValues.put("CC", sms.getData("CC"));
			szTable = DATABASE_PHONEBOOK_TABLE;

			try {
				nRet = open();
				if (nRet < 0)
					return (int) nRet;
				// The insert result is not checked here; a duplicate DID, the primary key, is only
				// reported through the log.
				mDb.insert(DATABASE_PHONEBOOK_TABLE, "", initialValues);
				nRet = close();
			} catch (Exception e) {
				Log.e("m:insert", "PhoneBook Insert Error:" + e.toString());
				nRet = close();
				return -102;
			}

			break;
		}

		// szTable is set by both branches, so only an unknown msgkind returns -101.
		if (szTable.equals("")) {
			return -101;
		}

		return (int) nRet;
	}

	public int delete(int msgkind, String sKey) {
		int nRet = 0;

		// A null key or a negative msgkind is rejected.
		if (sKey == null || msgkind < 0) {
			Log.e("m:DBMGR:delete:param-chk", "sql Key is Null");
			return -101;
		}

		nRet = open();

		if (0 > nRet) {
			Log.e("m:DBMGR:open", "return Error = [" + nRet + "]");
			return -102;
		}

		// Only msgkind 0 deletes anything; other values open and close the database and return 0.
		switch (msgkind) {
		case 0: // 전화번호부 DID를 키로 삭제
			nRet = mDb.delete(DATABASE_PHONEBOOK_TABLE, "DID = ?",
					new String[] { sKey.trim() });
			if (0 > nRet) {
				Log.e("m:DBMGR:delete:", "return(msgKind[" + msgkind
						+ "]) Error = [" + nRet + "]");
				return -103;
			}
		}

		nRet = close();
		if (0 > nRet) {
			Log.e("m:DBMGR:delete:close", "return Error = [" + nRet + "]");
		}

		return 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_SMSCDR_CREATE);
			db.execSQL(DATABASE_PHONE_BOOK_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Only SMSCDR is dropped; PHONE_BOOK survives an upgrade because its CREATE uses "if
			// not exists", so phone book rows are kept while message rows are lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SMSCDR_TABLE);
			onCreate(db);
		}
	}

	public long fetchIdx(int msgkind) throws SQLException {
		try {
			long nRet = open();
			if (nRet < 0)
				return nRet;

			String szSql = "SELECT COUNT(*) CNT, MAX(IDX) FROM SMSCDR";
			Cursor cs = mDb.rawQuery(szSql, null);
			long cnt = 0;

			if (cs.moveToNext()) {
				// COUNT(*) is checked first because MAX(IDX) is NULL on an empty table; parsing
				// only when the count is not "0" avoids parsing a null string. Example: 5 rows
				// with IDX up to 12 returns 12, not 5.
				if (!cs.getString(0).equals("0")) {
					cnt = Integer.parseInt(cs.getString(1));
				}
			}
			cs.close();
			nRet = close();
			if (nRet < 0)
				return nRet;

			return cnt;
		} catch (Exception e) {
			Log.e("m:fetchIdx", "Error:" + e.toString());
		}

		return -102;
	}

	/**
	 * Counts unread rows addressed to this number as callee; a null number becomes the text
	 * "null".
	 */
	public long fetchUnreadMsg(String mynumber) {
		try {
			long nRet = open();
			if (nRet < 0)
				return nRet;

			String szSql = "SELECT COUNT(*) CNT FROM SMSCDR WHERE READ=0 AND CALLEE_ID=?";
			Cursor cs = mDb.rawQuery(szSql, new String[] { String.valueOf(mynumber) });
			long cnt = 0;

			if (cs.moveToNext()) {
				if (!cs.getString(0).equals("0")) {
					cnt = Integer.parseInt(cs.getString(0));
				}
			}
			cs.close();
			nRet = close();
			if (nRet < 0)
				return nRet;

			return cnt;
		} catch (Exception e) {
			Log.e("m:fetchUnreadMsg", "Error:" + e.toString());
		}

		return -102;
	}

	public int markAsReadMsg(String number) {
		try {
			int nRet = open();
			if (nRet < 0){
				return nRet;
			}

			// With a non-empty number the update is limited to rows where that number is the
			// caller or the callee; an empty or null number drops the filter and marks every
			// unread row in SMSCDR as read.
			String szSql = " AND (CALLER_ID=? OR CALLEE_ID=?)";
			Object[] bindArgs = new Object[] { number, number };
			if(number==null || number.length()==0){
				szSql="";
				bindArgs = new Object[0];
			}
			szSql = "UPDATE SMSCDR SET READ=1 WHERE READ=0"+szSql;
			try {
				// Any SQL failure here is swallowed, so the method still closes and returns the
				// close() result, 0, as if the update succeeded.
				mDb.execSQL(szSql, bindArgs);
			} catch (Exception e) {
			}
			
			nRet = close();
			if (nRet < 0)
				return nRet;

			return nRet;
		} catch (Exception e) {
			Log.e("m:fetchUnreadMsg", "Error:" + e.toString());
		}

		return -102;
	}

	/**
	 * msgkind 1 lists the phone book and 2 lists messages for one caller; other values return 0
	 * with rParam unchanged. Results are appended to rParam, not replacing its contents.
	 */
	public long fetchCallerAll(int msgkind, Hashtable<String, String> pParam,
			ArrayList<nizDataSet> rParam) {
		long nRet = 0;

		switch (msgkind) {
		case 1:
			nRet = getPhoneBookList(rParam);
			break;
		case 2:
			nRet = getLocalSmsList(pParam, rParam);
			break;
		}

		return nRet;
	}
	
	public long fetchCallerAllWithNewMsg(int msgkind, Hashtable<String, String> pParam,
			ArrayList<nizDataSet> rParam) {
		long nRet = 0;

		switch (msgkind) {
		case 1:
			nRet = getPhoneBookListWithNewMsg(rParam);
			break;
		case 2:
			nRet = getLocalSmsList(pParam, rParam);
			break;
		case 3:
			nRet = getChatListWithNewMsg(pParam, rParam);
			break;
		}

		return nRet;
	}	

	public Cursor fetchData(long rowId) throws SQLException {
		return null;
	}

	private int getPhoneBookList(ArrayList<nizDataSet> rParam)
			throws SQLException {
		try {
			int nRet = open();
			if (nRet < 0)
				return nRet;

			String szSql = "SELECT NAME,DID,CONTRY FROM PHONE_BOOK";
			Cursor cs = mDb.rawQuery(szSql, null);

			Hashtable<String, String> vParam;
			while (cs.moveToNext()) {
				vParam = new Hashtable<String, String>();

				vParam.put("NAME", cs.getString(0));
				vParam.put("DID", cs.getString(1));
				vParam.put("CONTRY", cs.getString(2));

				rParam.add(new nizDataSet(vParam));
			}
			cs.close();
			nRet = close();
			if (nRet < 0)
				return nRet;
			return nRet;
		} catch (Exception e) {
			Log.e("m:getPhoneBookList", "" + e.toString());
		}

		return -102;
	}
	
	private int getPhoneBookListWithNewMsg(ArrayList<nizDataSet> rParam)
			throws SQLException {
		try {
			int nRet = open();
			if (nRet < 0)
				return nRet;

			// Unread counts match caller_id against the country code joined to the DID, so SMSCDR
			// caller IDs must be stored in that full form. Example: CC "82" and DID "1012345678"
			// match caller_id "821012345678".
			String szSql = "SELECT pb.NAME,pb.DID,pb.CONTRY, (select COUNT(*) CNT FROM SMSCDR WHERE READ=0 and caller_id=pb.cc||pb.did) as UNREAD FROM PHONE_BOOK pb";
			
			Cursor cs = mDb.rawQuery(szSql, null);

			Hashtable<String, String> vParam;
			while (cs.moveToNext()) {
				vParam = new Hashtable<String, String>();

				// NULL columns become empty strings so callers never get null from getData for
				// these keys.
				if(!cs.isNull(0)) vParam.put("NAME", cs.getString(0)); else vParam.put("NAME","");
				if(!cs.isNull(1)) vParam.put("DID", cs.getString(1)); else vParam.put("DID","");
				if(!cs.isNull(2)) vParam.put("CONTRY", cs.getString(2));  else vParam.put("CONTRY","");
				if(!cs.isNull(3)) vParam.put("UNREADCNT", cs.getString(3));  else vParam.put("UNREADCNT","");
				
				rParam.add(new nizDataSet(vParam));
			}
			cs.close();
			nRet = close();
			if (nRet < 0)
				return nRet;
			return nRet;
		} catch (Exception e) {
			Log.e("m:getPhoneBookList", "" + e.toString());
		}

		return -102;
	}
	
	private int getChatListWithNewMsg(Hashtable<String, String> pParam, ArrayList<nizDataSet> rParam)
			throws SQLException {
		try {
			int nRet = open();
			if (nRet < 0)
				return nRet;

			Enumeration<String> keys = pParam.keys();
			String	szSql;
			
			String szMyNumber="";
			String szCondition="";
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				if(key.equals(MYNumberName)){
					szMyNumber = pParam.get(key);
				}
				if(key.equals(MSGTYPEName)){
					// The message type is pasted into the SQL text unbound, and the condition
					// built here is not used by the query below, which lists every distinct
					// caller.
					szCondition = " and " + MSGTYPEName + "='"+pParam.get(key)+"' ";
				}
			}
			szSql = "select distinct(caller_id) from smscdr order by caller_id";
	
			Hashtable<String, String> tParam = new Hashtable<String, String>();
			
			Cursor cs = mDb.rawQuery(szSql, null);

			Hashtable<String, String> vParam;
			while (cs.moveToNext()) {
				vParam = new Hashtable<String, String>();

				if(!cs.isNull(0)) vParam.put("CALLERID", cs.getString(0)); else vParam.put("CALLERID","");
				
				rParam.add(new nizDataSet(vParam));
			}
			cs.close();
			nRet = close();
			if (nRet < 0)
				return nRet;
			return nRet;
		} catch (Exception e) {
			Log.e("m:getPhoneBookList", "" + e.toString());
		}

		return -102;		
	}

	private long getLocalSmsList(Hashtable<String, String> pParam,
			ArrayList<nizDataSet> rParam) throws SQLException {
		int nRet;

		if (pParam == null)
			return -101;

		Enumeration<String> keys = pParam.keys();

		if (keys == null)
			return -102;

		String sCallerID = "";
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key.equals(CALLERIDName)) {
				sCallerID = pParam.get(key);
			}
		}

		// A caller ID is required; without CALLER_ID in pParam nothing is queried and -103 is
		// returned.
		if (sCallerID.equals("")) {
			return -103;
		}

		String szSql = "SELECT " + INDEXName + seperator + DIRECTIONName + " "
				+ seperator + CALLERIDName + seperator
				+ CALLEEName + seperator + REGDATEName + seperator + MSGName
				+ " FROM " + DATABASE_SMSCDR_TABLE + " ";
		szSql = szSql + " WHERE " + "(" + CALLERIDName + "=?) ";
		szSql = szSql + " ORDER BY " + INDEXName + " ASC";

		try {
			nRet = open();
			if (nRet < 0)
				return nRet;

			Cursor cs = mDb.rawQuery(szSql, new String[] { sCallerID });

			Hashtable<String, String> vParam;
			while (cs.moveToNext()) {
				vParam = new Hashtable<String, String>();

				// Only caller, date and message are copied; IDX, direction and callee are selected
				// but not returned.
				vParam.put(CALLERIDName, cs.getString(2)); // 발신자
				vParam.put(REGDATEName, cs.getString(4)); // 전송시간
				vParam.put(MSGName, cs.getString(5)); // MSG

				rParam.add(new nizDataSet(vParam));
			}
			cs.close();

			close();
		} catch (Exception e) {
			Log.e("m:getLocalSmsList", "Error:" + e.toString());
			return -104;
		}

		// On success this is the result of open(), 0; close() at the end is not checked.
		return nRet;
	}

	private static final String DATABASE_SMSCDR_CREATE = "CREATE TABLE if not exists "
			+ DATABASE_SMSCDR_TABLE
			+ " ("
			+ INDEXName
			+ INDEXProperty
			+ seperator
			+ DIRECTIONName
			+ DIRECTIONProperty
			+ seperator
			+ MSGTYPEName
			+ MSGTYPEProperty
			+ seperator
			+ CALLERIDName
			+ CALLERIDProperty
			+ seperator
			+ CALLEEName
			+ CALLEEProperty
			+ seperator
			+ MSGName
			+ MSGProperty
			+ seperator
			+ REGDATEName
			+ REGDATEProperty
			+ seperator
			+ READName
			+ READProperty + ")";

	private static final String DATABASE_PHONE_BOOK_CREATE = "CREATE TABLE if not exists PHONE_BOOK ("
			+ "NAME VARCHAR NOT NULL "
			+ "," + " DID VARCHAR PRIMARY KEY  NOT NULL "
			+ ", CONTRY VARCHAR NOT NULL " + ", CC VARCHAR NOT NULL " + ")";

} // end class
