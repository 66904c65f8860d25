// Stand-in for the MultiNet SDK (a game network that can't be reached here): keeps the activity
// that hosts the network's popups; the stand-in shows none of them.
package com.quabelia.multinet;

import android.app.Activity;

public class MNDirectUIHelper {
    private static Activity hostActivity;

    public static void setHostActivity(Activity activity) {
        hostActivity = activity;
    }

    public static Activity getHostActivity() {
        return hostActivity;
    }

    /** The dashboard is the network's own screen; the stand-in has none to show. */
    public static void showDashboard() {
    }
}
