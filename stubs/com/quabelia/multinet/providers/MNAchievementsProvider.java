// Stand-in for the MultiNet SDK (a game network that can't be reached here): the player's
// achievements as the network keeps them.
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

import java.util.ArrayList;
import java.util.List;

public class MNAchievementsProvider {

    public interface IEventHandler {
        void onGameAchievementListUpdated();
        void onPlayerAchievementUnlocked(int achievementId);
    }

    public static class PlayerAchievementInfo {
        public final int id;

        public PlayerAchievementInfo(int id) {
            this.id = id;
        }
    }

    private final MNSession session;
    private final List<IEventHandler> handlers = new ArrayList<IEventHandler>();
    private final List<PlayerAchievementInfo> unlocked = new ArrayList<PlayerAchievementInfo>();

    public MNAchievementsProvider(MNSession session) {
        this.session = session;
    }

    public void addEventHandler(IEventHandler handler) {
        handlers.add(handler);
    }

    public void shutdown() {
        handlers.clear();
    }

    public PlayerAchievementInfo[] getPlayerAchievementsList() {
        return unlocked.toArray(new PlayerAchievementInfo[0]);
    }

    /** Reaches the network only while the player is logged in. */
    public void unlockPlayerAchievement(int achievementId) {
        if (!session.isUserLoggedIn()) {
            return;
        }
        for (PlayerAchievementInfo info : unlocked) {
            if (info.id == achievementId) {
                return;
            }
        }
        unlocked.add(new PlayerAchievementInfo(achievementId));
        for (IEventHandler handler : handlers) {
            handler.onPlayerAchievementUnlocked(achievementId);
        }
    }
}
