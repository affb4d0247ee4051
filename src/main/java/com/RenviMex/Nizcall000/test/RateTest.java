/*
 * Drives RateManager by hand with fixed rate entries, and chains a rate-file download into an
 * import on background threads. The insert, lookup, delete and update helpers each build
 * nizDataSet parameter tables and log what RateManager returns. Do_RateDownload and Do_RateImport
 * start worker threads that report back through m_rateHandler. IncomingHandler opens a progress
 * dialog on a start message, updates it on progress messages and closes it on a finish message. A
 * finished download with arg2 0 starts the import.
 */
package com.RenviMex.Nizcall000.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.db.nizDataSet;
import com.RenviMex.Nizcall000.utils.NZThrDownLoadFile;
import com.RenviMex.Nizcall000.utils.NZThrRateImport;

import java.util.Hashtable;

public class RateTest {
    private static final String TAG = "RateTest";
    private Context mCtx_;
    /**
     * Replaced by every start message of either flow and used by the progress and finish messages
     * that follow, so those must arrive after their start message.
     */
    private ProgressDialog progressDialog_;

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so RateTest must be built
     * on a thread that has one; the dialogs it opens also need that thread.
     */
    public Handler m_rateHandler = new IncomingHandler();

    public RateTest(Context con) {
        mCtx_ = con;
    }

    /**
     * Inserts two rows under rateId, regionId and kind "0" with country codes "1" and "1213", at
     * rates "0.02" and "0.1" and status "3". The lookups in RateTest_getrate use numbers against
     * these rows.
     */
    private void RateTest_insert() {
        RateManager ratemgr = new RateManager(mCtx_);
        Hashtable<String, String> param = new Hashtable<String, String>();

        param.put("rateId", "0");
        param.put("regionId", "0");
        param.put("kind", "0");
        param.put("country_code", "1");
        param.put("rate", "0.02");
        param.put("country", "USA");
        param.put("status", "3");

        nizDataSet rateEntry = new nizDataSet(param);
        ratemgr.insert(rateEntry);

        Hashtable<String, String> param2 = new Hashtable<String, String>();
        param2.put("rateId", "0");
        param2.put("regionId", "0");
        param2.put("kind", "0");
        param2.put("country_code", "1213");
        param2.put("rate", "0.1");
        param2.put("country", "USA-LA");
        param2.put("status", "3");

        nizDataSet rateEntry2 = new nizDataSet(param2);
        ratemgr.insert(rateEntry2);
    }

    /**
     * Runs three lookups with first argument "0" and one with "1", logging code, rate and country,
     * or a "no rate" line when GetRate returns null. Which stored code a number hits is decided
     * inside GetRate.
     */
    public void RateTest_getrate() {
        RateManager ratemgr = new RateManager(mCtx_);
        nizDataSet rateEntry = ratemgr.GetRate("0", "1310951", "0");

        if (rateEntry != null) {
            Log.d(TAG, "RateEntry code " + rateEntry.getDataList().get("country_code"));
            Log.d(TAG, "RateEntry rate " + rateEntry.getDataList().get("rate"));
            Log.d(TAG, "RateEntry code " + rateEntry.getDataList().get("country"));
        } else {
            Log.d(TAG, "No rate available for the 1310951");
        }

        nizDataSet rateEntry2 = ratemgr.GetRate("0", "1213", "0");

        if (rateEntry2 != null) {
            Log.d(TAG, "RateEntry2 code " + rateEntry2.getDataList().get("country_code"));
            Log.d(TAG, "RateEntry2 rate " + rateEntry2.getDataList().get("rate"));
            Log.d(TAG, "RateEntry2 code " + rateEntry2.getDataList().get("country"));
        } else {
            Log.d(TAG, "No rate available for the 1213");
        }

        nizDataSet rateEntry3 = ratemgr.GetRate("0", "82212345678", "0");

        if (rateEntry3 != null) {
            Log.d(TAG, "RateEntry2 code " + rateEntry3.getDataList().get("country_code"));
            Log.d(TAG, "RateEntry2 rate " + rateEntry3.getDataList().get("rate"));
            Log.d(TAG, "RateEntry2 code " + rateEntry3.getDataList().get("country"));
        } else {
            Log.d(TAG, "No rate available for the 82212345678");
        }

        nizDataSet rateEntry4 = ratemgr.GetRate("1", "1310951", "0");

        if (rateEntry4 != null) {
            Log.d(TAG, "KOR - RateEntry code " + rateEntry4.getDataList().get("country_code"));
            Log.d(TAG, "KOR - RateEntry rate " + rateEntry4.getDataList().get("rate"));
            Log.d(TAG, "KOR - RateEntry code " + rateEntry4.getDataList().get("country"));
        } else {
            Log.d(TAG, "KOR - No rate available for the 1310951");
        }

    }

    /**
     * Deletes by rateId, regionId, kind "0" and country_code "1", then logs the count RateManager
     * returns.
     */
    private void RateTest_delrate() {
        RateManager ratemgr = new RateManager(mCtx_);
        Hashtable<String, String> param = new Hashtable<String, String>();

        param.put("rateId", "0");
        param.put("regionId", "0");
        param.put("kind", "0");
        param.put("country_code", "1");
        nizDataSet rateEntry = new nizDataSet(param);
        int nRet = ratemgr.delete(rateEntry);

        Log.d(TAG, "Rate delete " + nRet);
    }

    /**
     * The first nizDataSet holds the new column values (rate "10") and the second holds the
     * matching fields (country_code "1213"); the count returned is logged.
     */
    private void RateTest_updaterate() {
        RateManager ratemgr = new RateManager(mCtx_);
        Hashtable<String, String> updateparam = new Hashtable<String, String>();
        updateparam.put("rate", "10");
        nizDataSet updateEntry = new nizDataSet(updateparam);

        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("rateId", "0");
        param.put("regionId", "0");
        param.put("kind", "0");
        param.put("country_code", "1213");
        nizDataSet conditionEntry = new nizDataSet(param);

        int nRet = ratemgr.update(updateEntry, conditionEntry);

        Log.d(TAG, "Rate update " + nRet);
    }

    /**
     * Calls RateImport directly on the calling thread, so no handler messages or dialog are
     * involved.
     */
    private void Rate_Import(String path) {
        RateManager ratemgr = new RateManager(mCtx_);
        ratemgr.RateImport(path, "0", 0, null);
    }

    /**
     * Starts a background import of ratefile.txt; progress arrives on m_rateHandler as what 110.
     */
    private void Do_RateImport() {
        Hashtable<String, String> param = new Hashtable<String, String>();

        param.put("RatePath", "ratefile.txt");
        param.put("RateVersion", "0");

        NZThrRateImport sender = new NZThrRateImport(m_rateHandler);
        // init must come before start so the thread has the context and the path and version it
        // reads.
        sender.init(mCtx_, param);
        sender.start();
    }

    /**
     * Starts a background download of the rate file; progress arrives on m_rateHandler as what
     * 100, and a successful finish starts the import.
     */
    private void Do_RateDownload() {
        Hashtable<String, String> param = new Hashtable<String, String>();

        param.put("RateFileURL", "http://rates.example/defaultrate.txt");
        param.put("RateVersion", "0");
        // The file name used here as key and value matches the RatePath that Do_RateImport later
        // passes to the import thread.
        param.put("ratefile.txt", "ratefile.txt");
        NZThrDownLoadFile sender = new NZThrDownLoadFile(m_rateHandler);
        sender.init(mCtx_, param);
        sender.start();
    }

    class IncomingHandler extends Handler {
        static final int max_retry = 3;

        int retry = 0;

        // what: 100 = rate download, 110 = rate import; arg1: 0 = start, 1 = progress, 2 = finished
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (msg.arg1 == 0) {
                    progressDialog_ = new ProgressDialog(mCtx_);
                    progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog_.setMessage("Downloading...");
                    progressDialog_.show();
                    progressDialog_.setProgress(0);
                    Log.d(TAG, "RateDownload Start msg");
                } else if (msg.arg1 == 2) {
                    Log.d(TAG, "RateDownload Stop msg");
                    progressDialog_.setProgress(100);
                    progressDialog_.dismiss();
                    // Only a finished download with arg2 0 chains into the import; any other arg2
                    // just closes the dialog.
                    if (msg.arg2 == 0) {
                        Do_RateImport();
                    }
                } else if (msg.arg1 == 1) {
                    // arg2 goes straight to the dialog, whose maximum stays at the default 100,
                    // the same value the finish branch sets.
                    progressDialog_.setProgress(msg.arg2);
                }
            } else if (msg.what == 110) {
                if (msg.arg1 == 0) {
                    progressDialog_ = new ProgressDialog(mCtx_);
                    progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog_.setMessage("Importing...");
                    progressDialog_.show();
                    progressDialog_.setProgress(0);
                    Log.d(TAG, "RateInsert Start msg");
                } else if (msg.arg1 == 2) {
                    Log.d(TAG, "RateInsert Stop msg");
                    progressDialog_.setProgress(100);
                    progressDialog_.dismiss();
                } else if (msg.arg1 == 1) {
                    progressDialog_.setProgress(msg.arg2);
                }
            } else {
                // Messages with any other what value are only logged and change no state.
                Log.e(TAG, "Unknown message for Call000Init handler msgId" + msg.what);
            }
        }
    }
}
