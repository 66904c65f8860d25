/*
 * Shows the finished game's results from the application: the right and wrong counts, plus either
 * the score or, in Racing mode, the duration as m:ss.mmm. For LOCKED_TIME ms the back and
 * play-again buttons stay disabled until run() re-enables them, and each click handler also checks
 * the elapsed time itself. The post label opens QuabeLiaNetActivity, either to post scores when
 * MNDirect is not initialized or offline, or otherwise to show the leaderboard. Whatever that
 * screen returns, this one closes with BACK_TO_MAIN_MENU.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.android.mathblitz_plus.game.GameSettings;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;

public class GameResultsActivity extends Activity implements Runnable {

	private ImageView backToMainMenu;
	private ImageView playAgain;
	private TextView lblRightAnswers;
	private TextView lblWrongAnswers;
	private TextView lblTotalScores;
	private ImageView lblTotalScoresTitle;
	private ImageView lblTapToPost;

	private Handler handler;
	private long startTime;
	/**
	 * Lock period in milliseconds, here 3 seconds.
	 */
	private static final int LOCKED_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameresult);

		backToMainMenu = (ImageView) findViewById(R.id.btn_back_from_results);
        playAgain = (ImageView) findViewById(R.id.btn_play_again);
		backToMainMenu.setEnabled(false);
        playAgain.setEnabled(false);

		handler = new Handler();
		// Schedules run() to re-enable the two buttons after the lock period; onDestroy removes it
		// if it has not run yet.
		handler.postDelayed(this, LOCKED_TIME);
		startTime = System.currentTimeMillis();

		lblRightAnswers = (TextView) findViewById(R.id.lbl_answers_correct);
		lblWrongAnswers = (TextView) findViewById(R.id.lbl_answers_wrong);
		lblTotalScores = (TextView) findViewById(R.id.lbl_game_scores);
		lblTotalScoresTitle = (ImageView) findViewById(R.id.lbl_game_scores_title);
		lblTapToPost = (ImageView) findViewById(R.id.lbl_tap_to_post_res);

		MathGameApp app = (MathGameApp)getApplication();
		final GameResults scores = app.getResults();
		GameSettings settings = app.getSettings();

        // True when MNDirect is not initialized or is offline; because of &&, isOnline is only
        // called after initialization is confirmed.
        final boolean useTapToPost = !(app.isMnDirectInitialized() && MNDirect.isOnline());

		lblRightAnswers.setText(String.valueOf(scores.getRightAnswers()));
		lblWrongAnswers.setText(String.valueOf(scores.getWrongAnswers()));

		if (useTapToPost) {
			lblTapToPost.setImageResource(R.drawable.game_result_tap_here);
		}
		else {
			lblTapToPost.setImageResource(R.drawable.game_result_go_to_leaderboard);
		}

		if (settings.getMode() == GameSettings.Mode.RACING) {
			lblTotalScoresTitle.setImageResource(R.drawable.game_result_time);
			long duration = scores.getDuration();
			// Example: 125430 ms gives minutes 2, seconds 125 - 120 = 5, and ms 125430 - 120000 -
			// 5000 = 430, which is shown as "2:05.430".
			long duration_minutes = duration/1000/60;
			long duration_seconds = duration/1000 - duration_minutes*60;
			long duration_mseconds = duration - duration_minutes*60*1000 - duration_seconds*1000;
			String durationStr = String.format("%d:%02d.%03d", duration_minutes, duration_seconds, duration_mseconds);
			lblTotalScores.setText(durationStr);
		}
		else {
			lblTotalScoresTitle.setImageResource(R.drawable.game_result_score);
			int score = scores.getScore();
			String scoreStr = String.format("%,d", score);
			lblTotalScores.setText(scoreStr);
		}

		backToMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The elapsed-time check backs up the disabled state; the post label is never
				// disabled, so its handler relies on this check alone.
				if (System.currentTimeMillis() - startTime > LOCKED_TIME) {
					// BACK_TO_MAIN_MENU means back to menu and BACK_TO_CALLER means play again;
					// the caller decides what to do with them.
					setResult(UIConstants.BACK_TO_MAIN_MENU);
			        finish();
				}
			}
		});

		playAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - startTime > LOCKED_TIME) {
                    setResult(UIConstants.BACK_TO_CALLER);
					finish();
				}
			}
		});

        lblTapToPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - startTime > LOCKED_TIME) {
					// Dims the label while the network screen is open; onActivityResult restores
					// it to full alpha, 255.
					lblTapToPost.setAlpha(100);
					if (useTapToPost) {
						// this means that either MultiNet is not initialized
						// or it is offline
						MathGameApp app = (MathGameApp)getApplication();
						app.postScoresEvenIfNotLoggedIn();
					}
					Intent intent = new Intent(v.getContext(), QuabeLiaNetActivity.class);
					// Only one of the two boolean extras is set, chosen by the same useTapToPost
					// flag that picked the label image.
					intent.putExtra(useTapToPost ? QuabeLiaNetActivity.POST_SCORES : QuabeLiaNetActivity.SHOW_LEADERBOARD, true);
					startActivityForResult(intent, 0);
				}
			}
		});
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
		// Removes the pending run() so it cannot touch the buttons after the activity is
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the network screen, whatever its result, ends the results screen with
		// BACK_TO_MAIN_MENU.
		lblTapToPost.setAlpha(255);
		setResult(UIConstants.BACK_TO_MAIN_MENU);
		finish();
	}

	@Override
	public void run() {
		backToMainMenu.setEnabled(true);
        playAgain.setEnabled(true);
	}
}
