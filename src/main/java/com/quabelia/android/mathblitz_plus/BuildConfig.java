package com.quabelia.android.mathblitz_plus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
