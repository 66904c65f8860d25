/*
 * Holds the parameters of one game mode. setMode fills in the duration in seconds, the target
 * score, the question item count and the gameset id from per-mode constants. setModeByGamesetId
 * maps those ids back to a mode, and any unknown id falls back to JUNIOR. JUNIOR (20 s) and
 * ADVANCED (90 s) are timed and have no target score, while RACING has no time limit and ends at
 * 1000 points. The constructor starts in JUNIOR.
 */
package com.quabelia.android.mathblitz_plus.game;

public class GameSettings {

    static public final int QUABELIA_GAME_ID = 0;
    static public final String QUABELIA_GAME_SECRETS = "YOUR_QUABELIA_GAME_SECRET";
    
	/**
	 * GameResults.getScore multiplies the right and wrong answer counts by these values.
	 */
	public static final int ANSWER_RIGHT_SCORE = 100; 
	public static final int ANSWER_WRONG_SCORE = -50;
	public static final int DELAY_BEETWEN_TASKS = 1000;
	
	private static final int QUESTION_SUB_ITEM_MAX_START_VALUE = 10;
	private static final boolean NEGATIVE_SUBRESULT_ALLOWED = false;
	
	public enum Mode {
		JUNIOR,
		ADVANCED,
		RACING;
	}
	
	public static final int GAMESET_ID_JUNIOR = 0;
    public static final int GAMESET_ID_ADVANCED = 100;
    public static final int GAMESET_ID_RACING = 1000;
	
	private static final int TIME_LIMIT_JUNIOR = 20;
	private static final int SCORE_LIMIT_JUNIOR = -1;
	private static final int QUEST_ITEMS_JUNIOR = 3;
	
	private static final int TIME_LIMIT_ADVANCED = 90;
	private static final int SCORE_LIMIT_ADVANCED = -1;
	private static final int QUEST_ITEMS_ADVANCED = 4;
	
	/**
	 * -1 makes GameController run an untimed game whose timer counts up.
	 */
	private static final int TIME_LIMIT_RACING = -1;
	private static final int SCORE_LIMIT_RACING = 1000;
	private static final int QUEST_ITEMS_RACING = 3;

	private Mode mode;
	private int gameDuration;		// game duration in seconds; -1 - limitless
	private int targetScore;		// score that finishes the game; -1 - no limitation
	private int questionItemsCount;
	private int gamesetId;
	
	public GameSettings () {
		setMode(Mode.JUNIOR);
	}
	
	/**
	 * Every field that depends on the mode is reassigned here, so switching modes never leaves
	 * values from an earlier mode behind.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		switch (this.mode) {
		
		case ADVANCED:
			gameDuration = TIME_LIMIT_ADVANCED;				
			targetScore = SCORE_LIMIT_ADVANCED;				
			questionItemsCount = QUEST_ITEMS_ADVANCED;		
			gamesetId = GAMESET_ID_ADVANCED;
			break;
			
		case RACING:
			gameDuration = TIME_LIMIT_RACING;				
			targetScore = SCORE_LIMIT_RACING;				
			questionItemsCount = QUEST_ITEMS_RACING;		
			gamesetId = GAMESET_ID_RACING;
			break;
			
		case JUNIOR:
		default:
			gameDuration = TIME_LIMIT_JUNIOR;
			targetScore = SCORE_LIMIT_JUNIOR;
			questionItemsCount = QUEST_ITEMS_JUNIOR;
			gamesetId = GAMESET_ID_JUNIOR;
			break;
		}
	}
	
	public Mode getMode() {
		if (mode == null) {
			setMode(Mode.JUNIOR);
		}
		return mode;
	}
	
	public int getGameDuration() {
		return gameDuration;
	}
	
	public int getTargetScore() {
		return targetScore;
	}
	
	public int getQuestionItemsCount() {
		return questionItemsCount;
	}
	
	public int getGamesetId() {
		return gamesetId;
	}
	
	/**
	 * This is the same for every mode and is not changed by setMode.
	 */
	public int getQuestionSubItemMaxStartValue() {
		return QUESTION_SUB_ITEM_MAX_START_VALUE; 
	}
	
	public boolean isNegativeSubResultAllowed() {
		return NEGATIVE_SUBRESULT_ALLOWED;
	}
	
	public void setModeByGamesetId(int gamesetId) {
		// For example, 100 selects ADVANCED, while 42 selects JUNIOR through the default branch.
		switch (gamesetId) {
		
		case GAMESET_ID_ADVANCED:
			setMode(Mode.ADVANCED);
			break;
			
		case GAMESET_ID_RACING:
			setMode(Mode.RACING);
			break;
			
		case GAMESET_ID_JUNIOR:
		default:
			setMode(Mode.JUNIOR);
			break;
		}
	}
}
