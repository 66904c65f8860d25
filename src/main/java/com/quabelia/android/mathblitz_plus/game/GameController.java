/*
 * Runs one game session. startGame resets the results, reports the starting score and time, starts
 * a repeating Handler timer and issues the first Task. Each setAnswer call scores the chosen
 * position and then either finishes a score-limited game or moves on to a new task. The timer task
 * recomputes the displayed seconds every 500 ms and finishes a timed game once gameLimitTime
 * passes. gameStartTime is shifted by pauseGame/resumeGame, and gameEventHandler is cleared by
 * stopGame, so no callbacks reach the old handler after a game stops.
 */
package com.quabelia.android.mathblitz_plus.game;

import android.os.Handler;

public class GameController {

	/**
	 * Handler() binds to the looper of the thread that builds the controller, so the timer ticks
	 * run on that thread.
	 */
	private Handler mHandler;
	private boolean scoreLimitedGame;
	private boolean timeLimitedGame;
	private long gameStartTime;
	private long gameLimitTime;
	private long pausedTime;
	private int dispTimerTime;
	private boolean gameInProgress;
	private Task currentTask;
	private GameSettings settings;
	private GameResults results;
	private IGameEventHandler gameEventHandler;
	
	private static final int MILLISEC_IN_SEC = 1000;
	
	private static final int STOPGAME_STOP = 0; 
	private static final int STOPGAME_TERMINATE = 1;
	private static final int STOPGAME_FINISH = 2;
	
	public GameController (GameSettings settings, GameResults results) {
		this.results = results;
		this.settings = settings;
		this.gameInProgress = false;
		this.mHandler = new Handler();
	}

	public void startGame (IGameEventHandler gameEventHandler) {
		// STOPGAME_STOP cancels any earlier timer and drops the old handler without firing a
		// terminate or finish callback.
		stopGame(STOPGAME_STOP);

		this.gameEventHandler = gameEventHandler;
		if (this.gameEventHandler != null) {
			gameEventHandler.onStartingGame();
		}
		// A negative target score means the game has no score limit.
		scoreLimitedGame = (settings.getTargetScore() >= 0);
		results.reset ();

		updateScore();
		
		timeLimitedGame = true;
		dispTimerTime = settings.getGameDuration();
		// A negative duration means the game is untimed: the displayed timer counts up from 0
		// instead of down.
		if (dispTimerTime < 0) {
			dispTimerTime = 0;
			timeLimitedGame = false;
		}
		updateTime();

		gameInProgress = true;
		gameStartTime = System.currentTimeMillis();
		startTimer();

		if (timeLimitedGame) {
			// The limit is computed after gameStartTime is set, because it is derived from that
			// value.
			gameLimitTime = calcLimitGameTime();
		}
			
		goToNextQuestion();
	}
	
	private long calcLimitGameTime ()
	{
		// For example, a 20 s game started at time t ends at t + 20000 ms.
		return gameStartTime + settings.getGameDuration() * MILLISEC_IN_SEC;
	}
	
	private void stopGame (int stopType) {
		gameInProgress = false;
		mHandler.removeCallbacks(mGameTimerTask);
		
		switch (stopType) {
			case STOPGAME_TERMINATE:
				if (gameEventHandler != null) {
					gameEventHandler.onTerminatingGame();
				}
				break;
				
			case STOPGAME_FINISH:
				if (gameEventHandler != null) {
					gameEventHandler.onFinishingGame();
				}
				break;
		}
		// Once the handler is cleared, later score, time and task updates go nowhere until the
		// next startGame.
		gameEventHandler = null;
	}
	
	public void terminateGame() {
		stopGame(STOPGAME_TERMINATE);
	}
	
	public void finishGame() {
		stopGame(STOPGAME_FINISH);
	}
	
	public void pauseGame()
	{
		// Only the pause moment is kept; resumeGame turns it into a shift of gameStartTime.
		pausedTime = System.currentTimeMillis();
		gameInProgress = false;
		mHandler.removeCallbacks(mGameTimerTask);
	}
	
	public void resumeGame()
	{
		if (!gameInProgress) {
			long currentTime = System.currentTimeMillis();
			long delta = currentTime - pausedTime;
			gameInProgress = true;
			
			// Moving the start later by the paused length keeps the pause out of the elapsed time;
			// a 3000 ms pause pushes both the start and the recomputed limit 3 s later.
			gameStartTime += delta;
			if (timeLimitedGame) {
				gameLimitTime = calcLimitGameTime();
			}
			startTimer();
		}
	}
	
	private void startTimer()
	{
		// Removing first keeps two tick chains from running at once; a delay of 0 runs the first
		// tick on the next pass of the looper.
		mHandler.removeCallbacks(mGameTimerTask);
		mHandler.postDelayed(mGameTimerTask, 0);
		
	}

	public void setAnswer (int answerPosition) {
		// currentTask must already have been set by startGame, which issues the first question.
		if (answerPosition == currentTask.getCorrectAnswerPosition()) {
			results.addRightAnswer();
		} else {
			results.addWrongAnswer();
		}
		updateScore();

		// The limit is checked after the score update, so the answer that reaches the target is
		// counted and reported before the game finishes.
		if (isTargetScoreReached()) {
			finishGame();
		} else {
			goToNextQuestion();
		}
	}
	
	private boolean isTargetScoreReached()
	{
		boolean finished = false;
		long currentTime = System.currentTimeMillis();
		if (scoreLimitedGame) {
			int curScores = results.getScore();
			if (curScores >= settings.getTargetScore()) {
				// The elapsed time in ms since the pause-adjusted start is recorded only for
				// score-limited games.
				int duration = (int) (currentTime - gameStartTime);
				results.saveDuration(duration);
				finished = true;
			}
		}
		return finished;
	}
	private Runnable mGameTimerTask = new Runnable() {
		   public void run() {
			   long currentTime = System.currentTimeMillis();
			   // For example, a 20 s game with 7400 ms elapsed gives 7 whole seconds and displays
			   // 20 - 7 = 13; negative values are clamped to 0.
			   int precTimerTime = (int) ((currentTime - gameStartTime) / MILLISEC_IN_SEC);
			   if (timeLimitedGame) {
				   precTimerTime = settings.getGameDuration() - precTimerTime;
			   }
			   if (precTimerTime < 0) {
				   precTimerTime = 0;
			   }
			   // Ticks run every 500 ms, but onTimerTick fires only when the whole-second value
			   // changes.
			   if (precTimerTime != dispTimerTime) {
				   dispTimerTime = precTimerTime;
				   updateTime();
			   }
			   // The tick is not rescheduled once the limit passes; finishGame also removes any
			   // pending tick.
			   if (timeLimitedGame && (gameLimitTime - currentTime <= 0)) {
				   finishGame();
			   } else {
				   mHandler.postDelayed(this, 500);
			   }
		   }
	};
	
	private void updateTime() {
		if (gameEventHandler != null) {
			gameEventHandler.onTimerTick(dispTimerTime, results.getScore());
		}
		
	}
	private void updateScore () {
		int score = results.getScore();
		if (gameEventHandler != null) {
			gameEventHandler.onUpdatingScore(score);
		}
	}
	
	private void goToNextQuestion() {
		currentTask = TaskMaker.getTask(settings);

		if (gameEventHandler != null) {
			gameEventHandler.onNextTask (currentTask);
		}
	}
		
	public void onAchievementUnlocked(int achievementId) {
		if (gameEventHandler != null) {
			gameEventHandler.onAchievementUnlocked(achievementId);
		}
	}	
}
