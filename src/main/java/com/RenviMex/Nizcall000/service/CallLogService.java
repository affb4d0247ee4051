/*
 * Watches the device call log and, on each change, either rewrites an entry or copies the newest
 * entry into the app's own database. onStartCommand registers a single CallObserver on the
 * call-log URI. Its onChange reads the last DNIS and last dialed number stored in Call000Status.
 * When a DNIS is stored, replaceCallLog removes the log rows with that number and inserts one
 * outgoing row for the dialed number, and both stored values are then cleared. When there is no
 * DNIS, or nothing matched, InsertCall2DB normalizes the newest row by date and writes it through
 * DBInterface.
 */
package com.RenviMex.Nizcall000.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.RenviMex.Nizcall000.db.DBInterface;
import com.RenviMex.Nizcall000.utils.Call000Status;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallLogService extends Service {

    private final static String LOG_TAG = "Nizcall000";

    /**
     * Created in onCreate, which runs before any onStartCommand, so it exists before the observer
     * can call onChange.
     */
    private DBInterface dbHelper;
    /**
     * Stays null until the first start command, so it also serves as the "already registered" flag
     * that onStartCommand and onDestroy test.
     */
    private ContentObserver observer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DBInterface(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // One observer is registered at the first start command; later starts keep it.
        if (observer == null) {
            observer = new CallObserver(new Handler());
            getContentResolver().registerContentObserver(
                    android.provider.CallLog.Calls.CONTENT_URI, false, observer);
            Log.d(LOG_TAG, "start call log observer");
        }
        // If the process is killed, the service is not recreated without a new start request, so
        // no observer exists until then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "서비스 종료", Toast.LENGTH_LONG).show();
        if (observer != null)
            getContentResolver().unregisterContentObserver(observer);

    }

    /**
     * Deletes each call-log row whose number equals phoneNumber exactly, one delete per _ID, and
     * returns how many rows the cursor visited. info is overwritten on every row, so it ends with
     * the values of the final row in the provider's default order. Any Exception is logged, and
     * the count reached so far is returned.
     */
    private int deleteNumber(String phoneNumber, CallInfo info) {
        int deletedrownumber = 0;
        try {
            String[] strNumberArr = {phoneNumber};
            String strOrder = "";

            Cursor managedCursor = this.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, "number = ? ", strNumberArr,
                    strOrder);

            if (managedCursor.moveToFirst()) {
                Log.v(LOG_TAG, "Delete CallLog[" + phoneNumber + "]");
                do {
                    int idOfRowToDelete = managedCursor.getInt(managedCursor
                            .getColumnIndex(CallLog.Calls._ID));// _id
                    int duration = managedCursor.getInt(managedCursor
                            .getColumnIndex(CallLog.Calls.DURATION));

                    long calltime = managedCursor.getLong(managedCursor
                            .getColumnIndex(CallLog.Calls.DATE));

                    // keep the time and duration of the last deleted entry for re-insertion
                    info.calltime = calltime;
                    info.duration = duration;

                    this.getContentResolver()
                            .delete(CallLog.Calls.CONTENT_URI,
                                    CallLog.Calls._ID + "= ? ",
                                    new String[]{String.valueOf(idOfRowToDelete)});

                    // Counts visited rows; the delete call's own return value is not checked.
                    deletedrownumber++;
                } while (managedCursor.moveToNext());
            }
            managedCursor.close();
        } catch (Exception ex) {
            Log.v(LOG_TAG, "Exception, unable to remove # from call log: "
                    + ex.toString());
        }
        return deletedrownumber;
    }

    /**
     * Returns 1 once at least one row is removed and a replacement inserted, otherwise 0. For
     * example, two rows holding oldnumber give delnum 2, one inserted row and a result of 1.
     * Deletion goes through this service's resolver, while the insert uses the contentResolver
     * argument.
     */
    public int replaceCallLog(ContentResolver contentResolver, String oldnumber, String newnumber) {
        CallInfo info = new CallInfo();

        int delnum = deleteNumber(oldnumber, info);

        int replaced = 0;

        if (delnum > 0) {

            String name2log = getContactName(newnumber);

            // A number with no contact match is stored with an empty cached name instead of null.
            if (name2log == null) {
                name2log = "";
            }

            // re-add the call log with the new number

            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, newnumber);

            values.put(CallLog.Calls.DATE, Long.valueOf(info.calltime));

            values.put(CallLog.Calls.DURATION, Integer.valueOf(info.duration));

            // The replacement is always typed outgoing and flagged new, whatever the deleted rows'
            // type was.
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);

            values.put(CallLog.Calls.NEW, 1);
            values.put(CallLog.Calls.CACHED_NAME, name2log);
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");

            Log.d(LOG_TAG, "Call Log replace " + oldnumber + " --> " + newnumber);

            contentResolver.insert(CallLog.Calls.CONTENT_URI, values);

            replaced = 1;
        }
        return replaced;
    }

    /**
     * Looks up the number through the phone-lookup filter URI and returns the first match's
     * display name, or null when the cursor is null or empty.
     */
    private String getContactName(String number2lookup) {
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number2lookup));
        Cursor cursor = cr.query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String contactName = null;
        if (cursor != null && cursor.moveToFirst()) {
            contactName =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }


    /**
     * Out-parameter holder filled by deleteNumber. It keeps its 0 defaults when nothing is
     * deleted, and replaceCallLog reads it only when delnum > 0.
     */
    private class CallInfo {

        public long calltime;
        public int duration;

    }

    class CallObserver extends ContentObserver {
        public CallObserver(Handler handler) {
            // The superclass receives a Handler created on the constructing thread, so onChange is
            // posted to that thread's looper.
            super(new Handler());

        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        /**
         * A successful replacement clears both stored numbers, so any later notification finds no
         * DNIS and takes the database branch.
         */
        @Override
        public void onChange(boolean selfChange) {
            Log.d(LOG_TAG, "call onChange");
            String number2handle = Call000Status.GetLastDNIS(CallLogService.this);
            boolean callogreplaced = false;

            if (number2handle != null && number2handle.length() > 0) {
                int replaced = replaceCallLog(getContentResolver(),
                        number2handle, Call000Status.GetLastDialed(CallLogService.this));

                // The stored numbers are cleared only after a replacement, so a change that
                // matched no row leaves them for the next notification to try again.
                if (replaced > 0) {
                    Call000Status.SetLastDialed(CallLogService.this, "");
                    Call000Status.SetLastDNIS(CallLogService.this,"");
                    callogreplaced = true;
                }
            }

            if (!callogreplaced) {

                // Sorted newest first, so moveToFirst below lands on the most recent call.
                Cursor mCallCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        null, null, null, android.provider.CallLog.Calls.DATE + " DESC");

                // With an empty call log, nothing is written to the database.
                if (mCallCursor.getCount() > 0) {
                    mCallCursor.moveToFirst();
                    try {
                        InsertCall2DB(mCallCursor, dbHelper);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to log call history.", e);
                    }
                }
                mCallCursor.close();

            }
        }

        /**
         * Reads the row at the cursor's current position, normalizes its number, falls back to the
         * number for a missing name, formats the date as "MM/dd HH:mm", and logs the row id
         * returned by insert_callLog.
         */
        private void InsertCall2DB(Cursor cursor, DBInterface db) {
            final int ididx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls._ID);
            String id = cursor.getString(ididx);
            Log.d(LOG_TAG, id);
            final int nameidx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
            final int numidx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            final int duridx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls.DURATION);
            final int typeidx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls.TYPE);
            final int dateidx = cursor
                    .getColumnIndex(android.provider.CallLog.Calls.DATE);

            String sdate;
            long date = cursor.getLong(dateidx);

            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
            int region = Call000Status.GetRegion(getBaseContext());

            // normalize international prefixes to the local number format
            String number = cursor.getString(numidx);
            // Examples: with region LOCATION_KO, "821012345678" becomes "01012345678" and
            // "000821012345678" also becomes "01012345678". In any region, "01100082123" loses
            // three characters and becomes "00082123". Only the first matching branch applies.
            if ((region == Call000Status.LOCATION_KO) && number.startsWith("82"))
                number = "0" + number.substring(2);
            else if ((region == Call000Status.LOCATION_KO) && number.startsWith("00082")) {
                number = "0" + number.substring(5);
            } else if (number.startsWith("01100082")) {
                number = number.substring(3);
            }

            String name = cursor.getString(nameidx);

            // The name fallback uses the number after normalization.
            if (name == null || name.equalsIgnoreCase(""))
                name = number;

            // Because of the fallback above, a number "-1" with no cached name gives name "-1",
            // which this step turns into "unknown" with an empty number.
            if (name.equals("-1") || (number.equals("-1"))) {
                name = "unknown";
                number = "";
            }

            int type = cursor.getInt(typeidx);

            sdate = formatter.format(new Date(date));
            int duration = cursor.getInt(duridx);

            Log.d(LOG_TAG, Long.toString(db.insert_callLog(type, name,
                    number, date, sdate, duration)));
        }

    }
}
