// Stand-in for the MultiNet SDK (a game network that can't be reached here): the live scoreboard
// of a two-player game. It knows only the local player, so each posted score gives a board of one.
package com.quabelia.multinet.providers;

import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;

import java.util.ArrayList;
import java.util.List;

public class MNScoreProgressProvider {

    public interface IEventHandler {
        void onScoresUpdated(ScoreItem[] scoreboard);
    }

    public static class ScoreItem {
        public final MNUserInfo userInfo;
        public final long score;
        public final int place;

        public ScoreItem(MNUserInfo userInfo, long score, int place) {
            this.userInfo = userInfo;
            this.score = score;
            this.place = place;
        }
    }

    private final MNSession session;
    private final List<IEventHandler> handlers = new ArrayList<IEventHandler>();
    private boolean started;

    public MNScoreProgressProvider(MNSession session, int refreshInterval, int updateDelay) {
        this.session = session;
    }

    public void addEventHandler(IEventHandler handler) {
        handlers.add(handler);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void postScore(int score) {
        if (!started) {
            return;
        }
        ScoreItem[] scoreboard = { new ScoreItem(session.getMyUserInfo(), score, 1) };
        for (IEventHandler handler : handlers) {
            handler.onScoresUpdated(scoreboard);
        }
    }
}
