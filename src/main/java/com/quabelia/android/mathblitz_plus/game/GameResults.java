/*
 * Collects one game's right and wrong answer counts, the score derived from them, a duration that
 * is stored only once, per-achievement flags and the quick-answer streak state. reset replaces the
 * flag array and the FastAchievementState object, so a reference obtained from
 * getQuickAchievementState before a reset no longer reflects the current game. addRightAnswer
 * passes the current wall-clock time to the streak tracker and ignores its return value.
 */
package com.quabelia.android.mathblitz_plus.game;

public class GameResults {
	private int rightAnswers;
	private int wrongAnswers;
	private int gameDuration;
	private boolean durationAlreadySaved;
	private boolean[] unlockedAchievements;
	private FastAchievementState quickAchievementsState;
	
	public static int ACHIEVEMENT_ID_ALL_RIGHT_JUNIOR = 0;
	public static int ACHIEVEMENT_ID_ALL_RIGHT_ADVANCED = 1;
	public static int ACHIEVEMENT_ID_TOP_JUNIOR = 2;
	public static int ACHIEVEMENT_ID_TOP_ADVANCED = 3;
	public static int ACHIEVEMENT_ID_QUICK = 4;
	public static int ACHIEVEMENT_ID_SUPER_QUICK = 5;
	/**
	 * The last id plus one, 6, sizes the flag arrays here and in LocalRecords.
	 */
	public static int ACHIEVEMENT_TOTAL_COUNT = ACHIEVEMENT_ID_SUPER_QUICK + 1; 

	public static int ACHIEVEMENT_ID_TOP_JUNIOR_UNLOCK_SCORE = 300;
	public static int ACHIEVEMENT_ID_TOP_ADVANCED_UNLOCK_SCORE = 1000;
	
	public int getRightAnswers() {
		return rightAnswers;
	}

	public int getWrongAnswers() {
		return wrongAnswers;
	}

	public FastAchievementState getQuickAchievementState() {
		return quickAchievementsState;
	}
	
	public GameResults() {
		reset();
	}
	
	public void reset() {
		rightAnswers = 0;
		wrongAnswers = 0;
		// -1 marks that no duration has been saved yet.
		gameDuration = -1;
		durationAlreadySaved = false;
		unlockedAchievements = new boolean[ACHIEVEMENT_TOTAL_COUNT];
		quickAchievementsState = new FastAchievementState();
	}
	
	public void addRightAnswer () {
		rightAnswers++;
		quickAchievementsState.registerRightAnswer(System.currentTimeMillis());
	}
	
	public void addWrongAnswer () {
		wrongAnswers++;
		quickAchievementsState.registerWrongAnswer();
	}
	
	public int getScore() {
		// For example, 7 right and 2 wrong answers give 700 - 100 = 600; the score goes negative
		// when wrong answers dominate.
		return rightAnswers * GameSettings.ANSWER_RIGHT_SCORE + wrongAnswers * GameSettings.ANSWER_WRONG_SCORE;
	}
	
	public void saveDuration(int duration) {
		// Only the first call stores a value; later calls are logged and ignored until reset.
		if (!durationAlreadySaved) {
			gameDuration = duration;
			durationAlreadySaved = true;
		} else {
			android.util.Log.w("GameResults", "saveDuration: Game Duration had been saved already");
		}
		
	}
	
	public int getDuration() {
		return gameDuration;
	}
	
	public void unlockAchievement(int achievementId) {
		// Ids at or beyond the array length are ignored.
		if (achievementId < unlockedAchievements.length) {
		    unlockedAchievements[achievementId] = true;
		}
	}
	
	public boolean isAchievementUnlocked(int id) {
		return (id < unlockedAchievements.length && unlockedAchievements[id]);
	}

}
