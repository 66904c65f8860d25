// Stand-in for the MultiNet SDK (a game network that can't be reached here): the network's view,
// a plain view bound to the activity that hosts it.
package com.quabelia.multinet;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class MNDirectView extends View {
    private Activity hostActivity;
    private String page;

    public MNDirectView(Context context) {
        super(context);
        setFocusable(true);
    }

    public void setHostActivity(Activity activity) {
        hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    /** The network page the view shows, such as "Leaderboard:100"; null before any. */
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
