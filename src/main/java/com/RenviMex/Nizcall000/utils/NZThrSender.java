/*
 * Calls HttpPostUtil.GetMsg with the parameters given to init on a background thread and posts the
 * reply string to the handler as the obj of a message with what 0.
 */
package com.RenviMex.Nizcall000.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Hashtable;

public class NZThrSender extends Thread{
	private Handler mHandler;
	private Hashtable<String, String> param_;
	
	public NZThrSender(Handler mHandl)
	{
		mHandler = mHandl;
	}
	public void init(Hashtable<String, String> param) {
		param_ = param;
			}

   public void run() {
	   	String result = "";
        HttpPostUtil hputil = new  HttpPostUtil();
		try
		{
			// If GetMsg throws an Exception, result stays "" and that empty string is still
			// posted.
			result = hputil.GetMsg(param_);		
		}
		catch(Exception e)
		{
			Log.e("m:thdSendMessage:run", "" + e.toString());
		}

		Message response = Message.obtain(mHandler, 0, result);
		response.sendToTarget();		
	}
}
