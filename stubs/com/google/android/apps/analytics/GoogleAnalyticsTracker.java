// Stand-in for the Google Analytics tracker (an outside analytics service that can't be had here):
// only the members the app calls. It tracks nothing and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void start(String accountId, Context context) {
    }

    public void dispatch() {
    }

    public void stop() {
    }
}
