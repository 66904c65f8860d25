// Stand-in for the MultiNet SDK (a game network with sign-in that can't be reached here): the
// session of the local player. Only a test's own call logs the player in or out (logIn, logOut);
// each reports status 50 or 0 to the handler, as the network would.
package com.quabelia.multinet.core;

import com.quabelia.multinet.IMNDirectEventHandler;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MNSession {
    public static final int STATUS_LOGGED_IN = 50;
    public static final int STATUS_OFFLINE = 0;

    private final MNUserInfo myUserInfo;
    private IMNDirectEventHandler handler;
    private boolean loggedIn;
    private Integer pendingScore;
    private String afterLoginPage;
    private final List<Integer> postedScores = new ArrayList<Integer>();

    public MNSession(MNUserInfo myUserInfo, IMNDirectEventHandler handler) {
        this.myUserInfo = myUserInfo;
        this.handler = handler;
    }

    public MNUserInfo getMyUserInfo() {
        return myUserInfo;
    }

    public long getMyUserId() {
        return myUserInfo.userId;
    }

    public String getMyUserName() {
        return myUserInfo.userName;
    }

    public boolean isUserLoggedIn() {
        return loggedIn;
    }

    public void logIn() {
        loggedIn = true;
        if (pendingScore != null) {
            postScore(pendingScore);
            pendingScore = null;
        }
        if (afterLoginPage != null) {
            MNDirect.getView().setPage(afterLoginPage);
        }
        if (handler != null) {
            handler.mnDirectSessionStatusChanged(STATUS_LOGGED_IN);
        }
    }

    public void logOut() {
        loggedIn = false;
        if (handler != null) {
            handler.mnDirectSessionStatusChanged(STATUS_OFFLINE);
        }
    }

    public void postScore(int score) {
        postedScores.add(score);
    }

    public void setPendingScore(int score) {
        pendingScore = score;
    }

    public void setAfterLoginPage(String page) {
        afterLoginPage = page;
    }

    /** The scores that reached the network's leaderboard, oldest first. */
    public List<Integer> getPostedScores() {
        return postedScores;
    }

    /** Ends the session: the player is offline and the game hears nothing more from it. */
    public void shutdown() {
        loggedIn = false;
        handler = null;
    }
}
