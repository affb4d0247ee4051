/*
 * Carries one dialed number's classification: NizCallHandler.ProcessDialedNumber fills it, and
 * BarocallDialer reads callType_, processedNumber_ and defaultDialer_.
 */
package com.RenviMex.Nizcall000.dial;

import com.RenviMex.Nizcall000.utils.Call000Status;

public class CallParam {
    public int result_;
    public int location_;
    public int callType_;
    public String dialedNumber_;
    public String processedNumber_;
    public String prefix_;
    public int defaultDialer_;    

    /**
     * Until ProcessDialedNumber overwrites them, the defaults describe a failed domestic US call
     * with no dialer integration.
     */
    public CallParam () {
        result_ = NizCallHandler.RESULT_NOK;
        location_ = Call000Status.LOCATION_US;
        callType_ = NizCallHandler.CALLTYPE_DOMESTIC;
        dialedNumber_ = "";
        processedNumber_ = "";
        prefix_ = "";
        defaultDialer_ = NizCallHandler.DialerIntegrate_NONE; //default value: 2
    }
}
