// Stand-in for the MultiNet SDK (a game network with sign-in that can't be reached here): the
// events that MNDirect and its session send to the game.
package com.quabelia.multinet;

import com.quabelia.multinet.core.MNSession;

public interface IMNDirectEventHandler {
    void mnDirectErrorOccurred(MNErrorInfo error);
    void mnDirectSessionStatusChanged(int statusCode);
    void mnDirectSessionReady(MNSession session);
    void mnDirectDoStartGameWithParams(MNGameParams gameParams);
    void mnDirectDidReceiveGameMessage(String message, MNUserInfo sender);
    void mnDirectDoCancelGame();
    void mnDirectDoFinishGame();
    void mnDirectViewDoGoBack();
}
