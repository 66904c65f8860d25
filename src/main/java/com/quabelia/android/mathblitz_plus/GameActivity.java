/*
 * Abstract base for the game screen, driven through IGameEventHandler callbacks from the
 * GameController that the application supplies. onStartingGame blanks the screen and arms
 * firstTask; onNextTask then shows the first task at once and posts later ones through a Handler
 * after GameSettings.DELAY_BEETWEN_TASKS. A tapped answer locks the four buttons, marks the choice
 * right or wrong, passes its index to the controller and checks the score and speed achievements.
 * onFinishingGame stores the local record for the current gameset and checks the all-right
 * achievements. Unlocked achievements show an animated banner only while MNDirect is offline, and
 * subclasses decide what the back button does.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelia.android.mathblitz_plus.game.GameController;
import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.android.mathblitz_plus.game.GameSettings;
import com.quabelia.android.mathblitz_plus.game.IGameEventHandler;
import com.quabelia.android.mathblitz_plus.game.Task;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;

public abstract class GameActivity  extends Activity implements IGameEventHandler {

    protected MathGameApp app;
    protected GameController gameController;
    protected Task curTask;
	protected TextView lblTime;
	protected TextView lblScore;
    protected View lblScoreCaption;
	protected TextView lblExpression;
	/**
	 * Index i in btnAnswers, imgAnswers and the task's answer positions all refer to the same
	 * answer slot, for four slots.
	 */
	protected TextView[] btnAnswers;
	protected ImageView[] imgAnswers;
	protected ImageView btnBackToMenu;

	/**
	 * Indexed by achievement id and loaded in takeUIElements; the image and name arrays are filled
	 * in the same order.
	 */
	protected Drawable[] achivementImages = null;
	protected Drawable[] achivementTextImages = null;

	// our temporary achievement layout
	private LinearLayout achievementsLayout;

	/**
	 * True only between onStartingGame and the first onNextTask of a game.
	 */
	private boolean firstTask;
    private Handler mHandler;

    /**
     * The arrays are allocated here, before onCreate, so takeUIElements only has to fill the four
     * slots.
     */
    protected GameActivity() {
        btnAnswers = new TextView[4];
        imgAnswers = new ImageView[4];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        app = (MathGameApp) getApplication();
        takeUIElements();
        mHandler = new Handler();

        gameController = app.getGameController();
        app.setGameActivity(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		MNDirectUIHelper.setHostActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MNDirectUIHelper.setHostActivity(this);
	}

    @Override
    public void onDestroy() {
        gameController = null;
        super.onDestroy();
    }

    private void takeUIElements() {

        btnBackToMenu = (ImageView) findViewById(R.id.btn_back_from_game);
        btnBackToMenu.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) { onBackToMenuButtonClick(v);	}});
 
		lblTime = (TextView) findViewById(R.id.lbl_game_time);
		lblScore = (TextView) findViewById(R.id.lbl_game_score);
        lblScoreCaption = findViewById(R.id.lbl_game_score_caption);
		lblExpression = (TextView) findViewById(R.id.lbl_game_expression);

        lblExpression.setText(" ");

        btnAnswers[0] = (TextView) findViewById(R.id.lbl_game_answer1);
        btnAnswers[1] = (TextView) findViewById(R.id.lbl_game_answer2);
        btnAnswers[2] = (TextView) findViewById(R.id.lbl_game_answer3);
        btnAnswers[3] = (TextView) findViewById(R.id.lbl_game_answer4);
        for (int i = 0; i < 4; i++) {
            btnAnswers[i].setText(" ");
            btnAnswers[i].setOnClickListener(new View.OnClickListener(){
                                             public void onClick(View v){
                                                 onAnswerButtonClick(v); } });
        }

        imgAnswers[0] = (ImageView) findViewById(R.id.game_answer_1);
        imgAnswers[1] = (ImageView) findViewById(R.id.game_answer_2);
        imgAnswers[2] = (ImageView) findViewById(R.id.game_answer_3);
        imgAnswers[3] = (ImageView) findViewById(R.id.game_answer_4);

		// prepare information about achievements
		int[] aResId = {R.drawable.achievement_0,
				R.drawable.achievement_1,
				R.drawable.achievement_2,
				R.drawable.achievement_3,
				R.drawable.achievement_4,
				R.drawable.achievement_5};

		// Resource position k becomes entry k, which is the achievement id onAchievementUnlocked
		// uses to pick both the image and the name.
		achivementImages = new Drawable[aResId.length];
		for (int i = 0 ; i < aResId.length ; i++) {
			achivementImages[i] = getResources().getDrawable(aResId[i]);
		}

		int[] aTextResId = {
				R.drawable.achievement_0_name,
				R.drawable.achievement_1_name,
				R.drawable.achievement_2_name,
				R.drawable.achievement_3_name,
				R.drawable.achievement_4_name,
				R.drawable.achievement_5_name};

		achivementTextImages = new Drawable[aTextResId.length];
		for (int i = 0 ; i < aTextResId.length ; i++) {
			achivementTextImages[i] = getResources().getDrawable(aTextResId[i]);
		}
    }

    /**
     * A hidden mark uses INVISIBLE, so it keeps its layout space; the correct flag is applied as
     * the selected state only when the mark is shown.
     */
    private void showResultByMode(View v, boolean isVisible, boolean correct) {
        if (isVisible) {
            v.setSelected(correct);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the button whose id matches the tapped view, locks all four so another tap cannot
     * answer the same task twice, marks that slot, then hands the index to the controller; the
     * achievement checks read the results as the app returns them after setAnswer.
     */
    protected void onAnswerButtonClick(View control) {
        for(int i = 0; i < 4; i++) {
            if(btnAnswers[i].getId() ==  control.getId()) {
                disableAllAnswerButtons();

                // Example: if the correct position is 2 and the third button (i = 2) is tapped,
                // its mark is shown selected; tapping any other slot shows it unselected.
                if(i == curTask.getCorrectAnswerPosition()) {
                    showResultByMode(imgAnswers[i], true, true);
                } else {
                    showResultByMode(imgAnswers[i], true, false);
                }
                gameController.setAnswer(i);

				// check results for achievements
				GameResults results = app.getResults();
				GameSettings settings = app.getSettings();
                // TOP_JUNIOR, TOP_ADVANCED
                int score = results.getScore();
                int gameModeId = settings.getGamesetId();
                // As in onFinishingGame, other gamesets unlock no score achievement.
                if (gameModeId == GameSettings.GAMESET_ID_JUNIOR) {
                    // Uses >=, so reaching the threshold exactly unlocks, and the request is sent
                    // again on each later answer while the score stays at or above it.
                    if (score >= GameResults.ACHIEVEMENT_ID_TOP_JUNIOR_UNLOCK_SCORE) {
                        app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_TOP_JUNIOR);
                    }
                } else if (gameModeId == GameSettings.GAMESET_ID_ADVANCED) {
                    if (score >= GameResults.ACHIEVEMENT_ID_TOP_ADVANCED_UNLOCK_SCORE) {
                        app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_TOP_ADVANCED);
                    }
                }
                // QUICK, SUPER_QUICK
                if (results.getQuickAchievementState().isQuickUnlocked()) {
                    app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_QUICK);
                }
                if (results.getQuickAchievementState().isSuperQuickUnlocked()) {
                    app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_SUPER_QUICK);
                }

				// Stops the scan once the tapped button is found, so at most one answer is handled
				// per tap.
				break;
            }
        }
    }    
   
    protected abstract void onBackToMenuButtonClick(View control);

    protected final void  disableAllAnswerButtons() {
        for(TextView btn: btnAnswers) {
            btn.setEnabled(false);
        }
    }

    protected final void enableAllAnswerButtons() {
        for(TextView btn: btnAnswers) {
            btn.setEnabled(true);
        }
    }

    protected final void resetAllAnswerButtonsToNeutral() {
        for(ImageView iv: imgAnswers) {
            showResultByMode(iv, false, true);
        }
    }

    protected final void emptyAllAnswerButtons(){
        for(TextView btn: btnAnswers) {
            btn.setText("");
        }
    }

    /**
     * Kept in a field so removeCallbacks can cancel exactly this instance before it is posted
     * again.
     */
    private Runnable mOnNextTask = new Runnable() {
        public void run() {
            showNextTask();
        }
    };

    /**
     * Reads curTask when it runs, not when it was posted, so a delayed call shows whatever task is
     * current at that moment; getPossibleAnswers must return at least four values.
     */
    private void showNextTask(){
        int[] answer = curTask.getPossibleAnswers();
        for(int idx = 0 ; idx < 4; idx++) {
            btnAnswers[idx].setText(String.valueOf(answer[idx]));
        }
        resetAllAnswerButtonsToNeutral();
        enableAllAnswerButtons();

        String expr = curTask.getQuestionString();
        // Example: an expression of 17 characters gets size 36, and one of exactly 16 gets 42.
        if (expr.length() > 16) {
            // For expressions longer than 16 characters use a smaller font
            lblExpression.setTextSize(36);
        } else {
            lblExpression.setTextSize(42);
        }
        lblExpression.setText(expr);
    }

	public void onStartingGame() {
        // Re-arms the immediate display for the first task of each new game and blanks the
        // question and the answers.
        firstTask = true;
        lblExpression.setText("");
        emptyAllAnswerButtons();
	}

	public void onNextTask(Task newTask) {
        curTask = newTask;
        // the first task is shown at once, later ones after a delay
        if(firstTask) {
            showNextTask();
            firstTask = false;
        } else {
            // Removing the pending run first leaves at most one delayed display queued; if tasks
            // arrive faster than the delay, only the latest is shown.
            mHandler.removeCallbacks(mOnNextTask);
            mHandler.postDelayed(mOnNextTask, GameSettings.DELAY_BEETWEN_TASKS);
        }
	}

    /**
     * Stores the score for Junior or Advanced and the duration for Racing; an all-right
     * achievement needs at least one right and zero wrong answers, so a game with 0 right and 0
     * wrong unlocks nothing.
     */
    public void onFinishingGame() {
		GameResults results = app.getResults();

		// check if new score is also a new record
		int gamesetId = app.getSettings().getGamesetId();

		if (gamesetId == GameSettings.GAMESET_ID_JUNIOR) {
			app.localRecords.updateJuniorScore(results.getScore());
			if (results.getRightAnswers() > 0) {
				if (results.getWrongAnswers() == 0) {
					app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_ALL_RIGHT_JUNIOR);
    			}
			}
		}
		else if (gamesetId == GameSettings.GAMESET_ID_ADVANCED) {
			app.localRecords.updateAdvancedScore(results.getScore());
			if (results.getRightAnswers() > 0) {
				if (results.getWrongAnswers() == 0) {
    				app.unlockAchievementRequest(GameResults.ACHIEVEMENT_ID_ALL_RIGHT_ADVANCED);
				}
			}
		}
		else if (gamesetId == GameSettings.GAMESET_ID_RACING) {
			// Racing records the duration, not the score.
			app.localRecords.updateRaceScore(results.getDuration());
		}
    }

	public void onTerminatingGame() {
	}

	public void onTimerTick(int newTime, int userScores) {
		String s = String.valueOf(newTime);
		// Shows newTime as a plain decimal number.
		lblTime.setText(s);
	}

	public void onUpdatingScore(int newScore) {
		String s;
		// Racing shows progress toward the target, for example 1234 of 5000 as "1,234/5,000";
		// other gamesets show only the grouped score, and the grouping separator follows the
		// default locale.
		if (app.getSettings().getGamesetId() == GameSettings.GAMESET_ID_RACING) {
			s = String.format("%,d/%,d",
					newScore, app.getSettings().getTargetScore());
		}
		else {
			s = String.format("%,d", newScore);
		}
		lblScore.setText(s);
	}

	// this function is for achievement showing
	public void onAchievementUnlocked(final int achievementId) {
		// The banner is shown only when MNDirect is offline, and the id is bounds-checked against
		// achivementImages before either array is indexed.
		if (!MNDirect.isOnline()) {
			if( achivementImages != null
				&& achievementId < achivementImages.length
				&& achivementImages[achievementId] != null) {

                // The view work is posted through runOnUiThread, so it runs on the UI thread
                // whichever thread calls this method.
                runOnUiThread(new Runnable(){
                    public void run() {
		                achievementsLayout = (LinearLayout) findViewById(R.id.achievements_layout);
		                ImageView achImg  = (ImageView) findViewById(R.id.game_ach_img);
		                ImageView achTextImg  = (ImageView) findViewById(R.id.game_ach_text_img);
		                achImg.setImageDrawable(achivementImages[achievementId]);
		                achTextImg.setImageDrawable(achivementTextImages[achievementId]);
		                Animation attenuation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.achievement_animation);
		                attenuation.setAnimationListener(new Animation.AnimationListener(){
		                    public void onAnimationStart(Animation animation) {
		                        // The layout is visible only while the animation runs and is
		                        // hidden again when it ends.
		                        achievementsLayout.setVisibility(View.VISIBLE);
		                    }
		                    public void onAnimationRepeat(Animation animation) {
		                    }
		                    public void onAnimationEnd(Animation animation) {
		                        achievementsLayout.setVisibility(View.INVISIBLE);
		                    }
		                });
		                achievementsLayout.startAnimation(attenuation);
		            }
		        });
			}
		}
	}
}
