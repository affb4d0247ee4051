/*
 * Gets a dial string for a destination number on a background thread and posts it to the handler
 * as the obj of a message with what 0. The number is sent to HttpPostUtil.GetDNIS without a
 * leading "000". An empty or null reply falls back to a locally built string: the default DNIS
 * from Call000Status, a "," pause, the number and "%23". If anything throws, the message still
 * goes out with an empty string.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NZThrGetDNIS extends Thread {

    private static final String TAG = "NZThrGetDNIS";
    private Handler mHandler;
    private Context con_;
    private String destinationNumber_ = "";
    /**
     * Appended between the access number and the destination, and "%23" is appended at the end of
     * the locally built string.
     */
    private final String m_pauses = ",";
    private final String m_servicePrefix = "000";
    private final String m_EOD = "%23";
    private int m_callType = 0;
    /**
     * -1 means no forced access type; any value of 0 or more selects the GetDNIS and
     * GetDefaultDNIS overloads that take it.
     */
    private int m_fourcedAccessType = -1;

    public NZThrGetDNIS(Handler mHandl, Context con, String destinationNumber, int callType) {
        mHandler = mHandl;
        con_ = con;
        destinationNumber_ = destinationNumber;
        m_callType = callType;
    }

    public NZThrGetDNIS(Handler mHandl, Context con, String destinationNumber, int callType, int fourcedAccessType) {
        mHandler = mHandl;
        con_ = con;
        destinationNumber_ = destinationNumber;
        m_callType = callType;
        m_fourcedAccessType = fourcedAccessType;
    }

    /**
     * Posts a reply however GetDNIS ends; an exception leaves result as "".
     */
    public void run() {
        String result = "";

        try {
            result = GetDNIS(con_, destinationNumber_);
            Log.v(TAG, "DNIS[" + result + "]");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        Message response = Message.obtain(mHandler, 0, result);
        response.sendToTarget();
    }

    String GetDNIS(Context context, String PhoneNumber) {
        HttpPostUtil post = new HttpPostUtil();
        String dnis = "";
        // The caller's own number, taken from Utils.getPhoneNumber.
        String myNumber = Utils.getPhoneNumber(context);
        String destination = getDestNumber(PhoneNumber);
        if (m_fourcedAccessType < 0)
            dnis = post.GetDNIS(myNumber, destination, con_, m_callType);
        else
            dnis = post.GetDNIS(myNumber, destination, con_, m_callType, m_fourcedAccessType);

        // A null or empty server reply is replaced by a string built locally from the default
        // DNIS.
        if (dnis == null || dnis.length() == 0)
            dnis = reformatNumber(PhoneNumber, m_callType);
        return dnis;
    }

    /**
     * Example: "0005551234" becomes default + "," + "5551234" + "%23". Because the length must
     * exceed 3, "000" on its own is kept whole. Both branches fetch the same default and differ
     * only in whether the prefix is stripped.
     */
    String reformatNumber(String givenNumber, int callType) {
        String result = givenNumber;
        if ((result.length() > m_servicePrefix.length()) && result.startsWith(m_servicePrefix)) {
            String dest = result.substring(m_servicePrefix.length());
            String defaultdnis = "";
            if (m_fourcedAccessType < 0)
                defaultdnis = Call000Status.GetDefaultDNIS(con_, callType);
            else
                defaultdnis = Call000Status.GetDefaultDNIS(con_, callType, m_fourcedAccessType);
            result = defaultdnis + m_pauses + dest + m_EOD;
        } else {
            String defaultdnis = "";
            if (m_fourcedAccessType < 0)
                defaultdnis = Call000Status.GetDefaultDNIS(con_, callType);
            else
                defaultdnis = Call000Status.GetDefaultDNIS(con_, callType, m_fourcedAccessType);
            result = defaultdnis + m_pauses + givenNumber + m_EOD;
        }
        return result;
    }

    /**
     * Strips a leading "000" only when digits follow it: "000123" gives "123", while "000" and
     * "123" are returned unchanged.
     */
    String getDestNumber(String givenNumber) {
        String result = "";

        if ((givenNumber.length() > m_servicePrefix.length()) && givenNumber.startsWith(m_servicePrefix)) {
            result = givenNumber.substring(m_servicePrefix.length());
        } else {
            result = givenNumber;
        }
        return result;
    }
}
