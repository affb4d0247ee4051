/*
 * Downloads a file on a background thread, saves it as a private app file, passes it to
 * DBFileCopier.copyDataBase2 and then deletes it. init must be called before start, because run
 * reads the context and parameters it stores. Progress goes to the handler as messages with what
 * 100. arg1 is 0 for start, 1 for progress with the percentage in arg2, and 2 for stop with arg2
 * set to 0 on success or 1 on any exception.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.RenviMex.Nizcall000.db.DBFileCopier;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class NZThrDownLoadFile extends Thread {
    private static final String TAG = "NZThrDownLoadFile";
    /**
     * Shared what value for every message; arg1 tells start, progress and stop apart.
     */
    private static final int MSGID = 100;

    private Context mCtx_;
    private Handler mHandler;
    private Hashtable<String, String> param_;

    /**
     * A null handler is allowed; no messages are sent then.
     */
    public NZThrDownLoadFile(Handler mHandl) {
        mHandler = mHandl;
    }

    public void init(Context con, Hashtable<String, String> param) {
        mCtx_ = con;
        param_ = param;
    }

    public void run() {
        // The URL comes from the "RateFileURL" entry, and the local file name is the value stored
        // under the key "ratefile.txt".
        String fileurl = param_.get("RateFileURL");
        String ratefile = param_.get("ratefile.txt");
        InputStream input;
        FileOutputStream output;

        SendStartMSG();

        try {
            URL url = new URL(fileurl);
            URLConnection connection = url.openConnection();
            // A connect longer than 3 s or any single read longer than 5 s throws, which ends in a
            // stop message with result 1.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());

            // Removes any earlier file with this name before a new one is opened; a missing file
            // just makes deleteFile return false.
            mCtx_.getApplicationContext().deleteFile(ratefile);
            output = mCtx_.getApplicationContext().openFileOutput(ratefile, Context.MODE_PRIVATE);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // Reads in chunks of up to 1024 bytes and sends one progress message per chunk. The
            // percentage is computed in long to avoid overflow, so 512 of 2048 bytes gives 25.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress, when the server gave the length....
                if (fileLength > 0)
                    SendProgressMSG((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // The output is flushed and closed before the copy, so the copier reads the complete
            // file.
            output.flush();
            output.close();
            input.close();

            DBFileCopier dbCopier = new DBFileCopier(mCtx_);
            dbCopier.copyDataBase2(ratefile);
            Log.v(TAG, "Downloaded DB copied");

            // The deletion result is only logged; a failed delete still counts as success.
            boolean deleted = mCtx_.getApplicationContext().deleteFile(ratefile);
            if (deleted)
                Log.v(TAG, "Deleted Downloaded DB  after copying");
            else
                Log.v(TAG, "Deleting failed Downloaded DB after copying");

        } catch (Exception e) {
            Log.e(TAG, "Rate file download error" + e.toString());
            SendStopMSG(1);
            return;
        }
        Log.d(TAG, "Rate downloaded ");
        SendStopMSG(0);	//0 for complete
    }

    private void SendStartMSG() {	//0 for start
        if (mHandler != null) {
            // The obj is the boxed Integer 0; the message kind is carried in arg1.
            Message prg = Message.obtain(mHandler, MSGID, 0);
            prg.arg1 = 0;	//start
            mHandler.sendMessage(prg);
        }

        return;
    }

    /**
     * Sends the percentage in arg2, from 0 to 100 when the server reports a length.
     */
    private void SendProgressMSG(int progress) {
        if (mHandler != null) {
            Message prg = Message.obtain(mHandler, MSGID, 0);
            prg.arg1 = 1;	// 1 for progress
            prg.arg2 = progress;
            mHandler.sendMessage(prg);
        }

        return;
    }

    /**
     * result goes in arg2: 0 after a successful download and copy, 1 after an exception.
     */
    private void SendStopMSG(int result) {	//2 for stop
        if (mHandler != null) {
            Message prg = Message.obtain(mHandler, MSGID, 0);
            prg.arg1 = 2;	//stop
            prg.arg2 = result;
            mHandler.sendMessage(prg);
        }

        return;
    }
}
