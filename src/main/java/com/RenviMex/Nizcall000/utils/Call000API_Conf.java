/*
 * Exposes the build's debug flag as one constant, D, for other classes.
 */
package com.RenviMex.Nizcall000.utils;

import com.RenviMex.Nizcall000.BuildConfig;

public class Call000API_Conf {
	// Debug log switch
	public static final boolean D = BuildConfig.DEBUG;
}
