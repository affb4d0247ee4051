/*
 * Runs a rate import on a background thread by passing the "RatePath", "RateVersion" and
 * "IsRateInAsset" parameters, plus the handler, to RateManager.RateImport. init must be called
 * before start. The thread itself posts no messages; it only logs whether RateImport returned 0.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.RenviMex.Nizcall000.db.RateManager;

import java.util.Hashtable;

public class NZThrRateImport extends Thread {
    private static final String TAG = "NZThrRateImport";

    private Hashtable<String, String> param_;


    private Handler mHandler;
    private Context mCtx_;

    public NZThrRateImport(Handler mHandl) {
        mHandler = mHandl;
    }

    public void init(Context con, Hashtable<String, String> param) {
        mCtx_ = con;
        param_ = param;
    }

    public void run() {
        String filepath = param_.get("RatePath");
        String rateVersion = param_.get("RateVersion");
        String isRateInAssetStr = param_.get("IsRateInAsset");
        int isRateInAsset = 0;

        try {
            // A missing or non-numeric "IsRateInAsset" value makes parseInt throw, leaving the
            // flag at 0.
            isRateInAsset = Integer.parseInt(isRateInAssetStr);
        } catch (Exception e) {
        }

        RateManager ratemgr = new RateManager(mCtx_);
        // The handler is passed straight through to RateImport; a return of 0 counts as success
        // and anything else as failure.
        if (ratemgr.RateImport(filepath, rateVersion, isRateInAsset, mHandler) == 0) {
            Log.d(TAG, "Rate imported ");
        } else {
            Log.d(TAG, "Rate imported failed");
        }
    }
}
