/*
 * Receives GameController's session events: start, terminate, finish, timer ticks with seconds and
 * score, score changes, new tasks and achievement unlocks.
 */
package com.quabelia.android.mathblitz_plus.game;

public interface IGameEventHandler {
	public void onStartingGame();
	public void onTerminatingGame();
	public void onFinishingGame();
	public void onTimerTick(int timer, int score);
	public void onUpdatingScore(int score);
	public void onNextTask(Task task);
	public void onAchievementUnlocked(int achievementId);
}
