/*
 * Classifies a dialed number by the user's region as domestic or international and rewrites it
 * into country-code form for the routing service. ProcessDialedNumber writes everything into the
 * caller's CallParam and returns true exactly when it sets result_ to RESULT_OK. Checks run in a
 * fixed order: null and length, the 000 service prefix, then rules for Korea, the US, China and
 * Japan. Any other region is treated as international and left unchanged. BarocallDialer compares
 * Call000Status settings against the integer codes declared here.
 */
package com.RenviMex.Nizcall000.dial;

import com.RenviMex.Nizcall000.utils.Call000Status;

public class NizCallHandler {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOK = 1;
    
    public static final int CALLTYPE_DOMESTIC = 0;
    public static final int CALLTYPE_INTERNATIONAL = 1;
    
    /**
     * POPUP leads BarocallDialer to the manual Call000Init screen, AUTO to an automatic call, and
     * NONE to no rerouting.
     */
    public static final int DialerIntegrate_POPUP = 0;
    public static final int DialerIntegrate_AUTO = 1;
    public static final int DialerIntegrate_NONE = 2;
    
    /**
     * BarocallDialer uses LOCAL for roaming in Korea and WIFI to hand the call to the in-call
     * activity.
     */
    public static final int ACCESSTYPE_FREEINTER = 0;
    public static final int ACCESSTYPE_TOLLFREE = 1;
    public static final int ACCESSTYPE_LOCAL = 2;
    public static final int ACCESSTYPE_RESERVE1 = 3;
    public static final int ACCESSTYPE_RESERVE2 = 4;
    public static final int ACCESSTYPE_RESERVE3 = 5;
    public static final int ACCESSTYPE_WIFI = 6;
    
    /**
     * Only its length of four is used: the prefix_ for Korean 15/16/18 numbers is their first four
     * digits.
     */
    private static final String m_KoreaSpecialPrefix = "15XX";
    private static final String m_Prefix = "000";
    /**
     * Korean international prefixes, checked in this order; "000" is handled before this list is
     * reached.
     */
    private static final String[] m_InternationalPrefixes = {
        "001",
        "002",
        "005",
        "006",
        "008",
        "003",
        "007"
        }; 
    /**
     * Serves as a length template: after 003 or 007, the next two digits also belong to the
     * prefix, so five characters are cut off.
     */
    private static final String m_InternationalPrefixesSpecial = "007XX";    
    private static final String m_InternationalPrefixesUS = "011";
    
    // US dialing option: 1 treats long numbers without a leading 1 as international
    private static int m_DialingLogix_US = 0;
    
    /**
     * Records dialedNumber and location before any rule is applied. anino, the user's own number,
     * is used only for US seven-digit numbers.
     */
    public static boolean ProcessDialedNumber(String dialedNumber, int location, String anino, CallParam param) {
        boolean ret = false;
        
        if(dialedNumber == null) {
            param.result_ = RESULT_NOK;
            return ret;
        }
        
        param.dialedNumber_ = dialedNumber;
        param.location_ = location;
        
        // Numbers of four characters or fewer are rejected, which also keeps the charAt(1) check
        // below in range.
        if(dialedNumber.length() <= m_Prefix.length() + 1) {
            param.result_ = RESULT_NOK;
            return ret;
        }        
        //Check if number starts with 000
        if(dialedNumber.startsWith(m_Prefix)) {            
            // In every region, a 000 number is international with the prefix removed, so
            // "0004420123456" becomes "4420123456".
            param.result_ = RESULT_OK;
            param.callType_ = CALLTYPE_INTERNATIONAL;
            param.processedNumber_ =  dialedNumber.substring(m_Prefix.length());
            param.prefix_ = m_Prefix;
            return true;
        }

        if(location == Call000Status.LOCATION_KO) { // KOREA
            boolean isIntl = false;
            String intlPrefix = ""; 
            for(String prefix : m_InternationalPrefixes) {
                if(dialedNumber.startsWith(prefix)) {                    
                    isIntl = true;
                    intlPrefix = prefix;
                    break;
                }
            }
            if(isIntl) {                
                String processedNumber = "";
                // "0070012025550100" keeps "00700" as the prefix and routes "12025550100", while
                // "00112025550100" drops only "001".
                if(intlPrefix.startsWith("007") || intlPrefix.startsWith("003")) {
                    if(dialedNumber.length() < m_InternationalPrefixesSpecial.length()) {
                        param.result_ = RESULT_NOK;
                        return ret;
                    }
                    processedNumber = dialedNumber.substring(m_InternationalPrefixesSpecial.length());
                    intlPrefix = dialedNumber.substring(0, m_InternationalPrefixesSpecial.length());
                }
                else {                    
                    processedNumber = dialedNumber.substring(intlPrefix.length());
                }
                param.result_ = RESULT_OK;
                param.callType_ = CALLTYPE_INTERNATIONAL;
                param.processedNumber_ = processedNumber;
                param.prefix_ = intlPrefix;
                return true;
            }

            //Check if number starts with 15xx
            if ((dialedNumber.startsWith("15") || // Phone Rental            
                 dialedNumber.startsWith("16") || // Phone Rental
                 dialedNumber.startsWith("18")) // Phone Rental
                && dialedNumber.length() == 8) {
                if(dialedNumber.length() < m_InternationalPrefixesSpecial.length()) {                
                    param.result_ = RESULT_NOK;
                    return ret;
                }
                param.result_ = RESULT_OK;
                param.callType_ = CALLTYPE_DOMESTIC;
                // Example: "15881234" becomes "8215881234" with prefix "1588".
                param.processedNumber_ = "82" + dialedNumber;
                param.prefix_ = dialedNumber.substring(0, m_KoreaSpecialPrefix.length());
                return true;            
            }

            // Check if number starts with 0
            if(dialedNumber.charAt(0) == '0' &&
               dialedNumber.charAt(1) >= '1' &&
               dialedNumber.charAt(1) <= '7') {
                // For 0 followed by 1 through 7, the leading 0 gives way to 82, so "0212345678"
                // becomes "82212345678".
                param.result_ = RESULT_OK;
                param.callType_ = CALLTYPE_DOMESTIC;
                param.processedNumber_ =  "82" + dialedNumber.substring(1);
                param.prefix_ = "0";
                return true;
            }
            
            // For All Other cases that are not listed above
            param.result_ = RESULT_OK;
            // Any other Korean number, such as one starting 08, 09 or without a leading 0, goes
            // out unchanged as international.
            param.callType_ = CALLTYPE_INTERNATIONAL;
            param.processedNumber_ = dialedNumber;
            param.prefix_ = "";
            return true;            
        }

        if(location == Call000Status.LOCATION_US) { // US
            if(dialedNumber.startsWith(m_InternationalPrefixesUS)) {
                param.result_ = RESULT_OK;
                param.callType_ = CALLTYPE_INTERNATIONAL;
                // Example: "01144201234" becomes "44201234" with prefix "011".
                param.processedNumber_ = dialedNumber.substring(m_InternationalPrefixesUS.length());
                param.prefix_ = m_InternationalPrefixesUS.substring(0, m_InternationalPrefixesUS.length());
                return true;
            }
            else {
                int dialLength = dialedNumber.length();
                // Local number 7 digit
                if(dialLength == 7) { 
                    // A seven-digit number borrows the first three characters of anino, so anino
                    // must have at least ten.
                    if(anino == null ||
                       anino.length() < 10) {
                        param.result_ = RESULT_NOK;
                        return ret;
                    }
    
                    param.result_ = RESULT_OK;
                    param.callType_ = CALLTYPE_DOMESTIC;
                    // Example: anino "2025550100" and dialed "5551234" give "12025551234".
                    param.processedNumber_ = "1" + anino.substring(0, 3) + dialedNumber;
                    param.prefix_ = "";
                    return true;
                }
                // 10digit local -> 1 + 10 digit
                else if(dialLength == 10) {
                    // With m_DialingLogix_US at 1, a ten-digit number starting 821 to 826 is taken
                    // as Korean, dialed without an exit code. With the initial 0, every ten-digit
                    // number becomes "1" plus the number, so "2025550100" becomes "12025550100".
                    if((dialedNumber.startsWith("821") ||
                        dialedNumber.startsWith("822") ||
                        dialedNumber.startsWith("823") ||
                        dialedNumber.startsWith("824") ||
                        dialedNumber.startsWith("825") ||
                        dialedNumber.startsWith("826")) &&
                        m_DialingLogix_US == 1) {
                        param.result_ = RESULT_OK;
                        param.callType_ = CALLTYPE_INTERNATIONAL;
                        param.processedNumber_ = dialedNumber;
                        param.prefix_ = "";
                    }
                    else {
                        param.result_ = RESULT_OK;
                        param.callType_ = CALLTYPE_DOMESTIC;
                        param.processedNumber_ = "1" + dialedNumber;
                        param.prefix_ = "";
                    }
                    return true;
                }
                
                // international number -> 00000...
                else if(dialLength >= 11) {
                    // If start with 1, then domestic
                    if(dialedNumber.charAt(0) == '1') {
                        // Eleven or more digits starting with 1 already include the US country
                        // code, so they are kept as dialed.
                        param.result_ = RESULT_OK;
                        param.callType_ = CALLTYPE_DOMESTIC;
                        param.processedNumber_ = dialedNumber;
                        param.prefix_ = "";
                        return true;
                    }
                    // else if preference selected for dialing without 00 (international call) then
                    else if(m_DialingLogix_US == 1) {
                        param.result_ = RESULT_OK;
                        param.callType_ = CALLTYPE_INTERNATIONAL;
                        param.processedNumber_ = dialedNumber;
                        param.prefix_ = "";
                        return true;
                    }
                    // nothing, leave the number intact and let the phone LEC try to handle it.
                    else {
                        // Returning false makes shouldBypass let the call through to the carrier
                        // unchanged.
                        param.result_ = RESULT_NOK;
                        return false;
                    }
                }
                else {
                    // Only lengths 5, 6, 8 and 9 reach this branch, and they are rejected.
                    param.result_ = RESULT_NOK;
                    return ret;
                }
            }
        }

        if(location == Call000Status.LOCATION_CH) { // CHINA
            param.result_ = RESULT_OK;
            param.callType_ = CALLTYPE_DOMESTIC;
            // China: "86" is prepended to every number, whatever its first digit.
            param.processedNumber_ =  "86" + dialedNumber;
            param.prefix_ = "";
            return true;
        }
        
        if(location == Call000Status.LOCATION_JP) { // JAPAN
            param.result_ = RESULT_OK;
            param.callType_ = CALLTYPE_DOMESTIC;
            if(dialedNumber.charAt(0) == '0') {
               // Example: "0312345678" becomes "81312345678"; a number without a leading 0 just
               // gets "81" in front.
               param.processedNumber_ =  "81" + dialedNumber.substring(1);  // 81 replaces the leading 0
            }
            else {
               param.processedNumber_ =  "81" + dialedNumber;
            }
            param.prefix_ = "";
            return true;            
        }

        // For All Other cases that are not listed above
        param.result_ = RESULT_OK;
        // Any region other than KO, US, CH or JP ends here.
        param.callType_ = CALLTYPE_INTERNATIONAL;
        param.processedNumber_ = dialedNumber;
        param.prefix_ = "";
        return true;
    }    
}
