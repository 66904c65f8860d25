/*
 * Declares two no-argument callbacks, named for a finished game and a canceled game.
 */
package com.quabelia.android.mathblitz_plus.game;

public interface IQuabeLiaGameEventHandler {
    public void onQuabeLiaFinishedGame();
    public void onQuabeLiaCanceledGame();
}
