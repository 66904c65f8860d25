// Stand-in for the MultiNet SDK (a game network that can't be reached here): the parameters of a
// two-player game that the network starts.
package com.quabelia.multinet;

public class MNGameParams {
    public final int gameSetId;
    public final int gameSeed;
    public final int playModel;

    public MNGameParams(int gameSetId, int gameSeed, int playModel) {
        this.gameSetId = gameSetId;
        this.gameSeed = gameSeed;
        this.playModel = playModel;
    }
}
