// Stand-in for the MultiNet SDK (a game network with sign-in that can't be reached here): the
// entry point the game calls. It keeps one session for a local player, offline until a test logs
// that player in through MNSession.logIn, and keeps scores as the network's leaderboard would.
package com.quabelia.multinet;

import android.app.Activity;
import android.content.Intent;

import com.quabelia.multinet.core.MNSession;

public class MNDirect {
    private static final long LOCAL_PLAYER_ID = 1;
    private static final String LOCAL_PLAYER_NAME = "Player";

    private static MNSession session;
    private static MNDirectView view;
    private static int defaultGameSetId;

    public static void init(int gameId, String apiSecret, IMNDirectEventHandler handler, Activity activity) {
        view = new MNDirectView(activity);
        session = new MNSession(new MNUserInfo(LOCAL_PLAYER_ID, LOCAL_PLAYER_NAME, null), handler);
        handler.mnDirectSessionReady(session);
    }

    /** The stand-in is started by no intent of the network's. */
    public static boolean handleApplicationIntent(Intent intent) {
        return false;
    }

    public static MNDirectView getView() {
        return view;
    }

    public static MNSession getSession() {
        return session;
    }

    public static boolean isOnline() {
        return session != null && session.isUserLoggedIn();
    }

    public static void setDefaultGameSetId(int gameSetId) {
        defaultGameSetId = gameSetId;
    }

    public static int getDefaultGameSetId() {
        return defaultGameSetId;
    }

    public static void postGameScore(int score) {
        if (isOnline()) {
            session.postScore(score);
        }
    }

    /** Kept by the session and posted at its next login. */
    public static void postGameScorePending(int score) {
        if (session != null) {
            session.setPendingScore(score);
        }
    }

    /** The view's pages: the leaderboard now, or a page to open after the next login. */
    public static void execAppCommand(String name, String param) {
        if ("jumpToLeaderboard".equals(name)) {
            view.setPage("Leaderboard:" + defaultGameSetId);
        } else if ("setAfterLoginPage".equals(name)) {
            session.setAfterLoginPage(param);
        }
    }

    /** The stand-in has no other player to tell that the game was cancelled. */
    public static void cancelGame() {
    }

    public static void shutdownSession() {
        if (session != null) {
            session.shutdown();
        }
    }
}
