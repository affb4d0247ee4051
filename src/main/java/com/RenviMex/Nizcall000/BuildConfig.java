package com.RenviMex.Nizcall000;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
