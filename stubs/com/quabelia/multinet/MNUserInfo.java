// Stand-in for the MultiNet SDK (a game network that can't be reached here): a player.
package com.quabelia.multinet;

public class MNUserInfo {
    public final long userId;
    public final String userName;
    private final String avatarUrl;

    public MNUserInfo(long userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
