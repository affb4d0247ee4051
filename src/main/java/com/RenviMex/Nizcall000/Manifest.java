/*
 * Holds the SIP use and SIP configuration permission names as string constants.
 */
package com.RenviMex.Nizcall000;

public final class Manifest {
  public static final class permission {
    public static final String USE_SIP = "android.permission.USE_SIP";
    
    public static final String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
    
  }
}
