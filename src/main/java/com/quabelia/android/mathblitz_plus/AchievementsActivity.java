/*
 * Shows which achievements are unlocked, using the selected state of one image per achievement,
 * with the values read from app.localRecords. A confirmed reset clears the stored achievements and
 * redraws the images. The high-score screen is opened for a result, and this screen closes itself
 * when that result is BACK_TO_MAIN_MENU. While resumed, the activity is registered as the
 * MNDirectUIHelper host.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.multinet.MNDirectUIHelper;

public class AchievementsActivity extends Activity implements View.OnClickListener {
	/**
	 * onCreate reads one entry per achievement up to GameResults.ACHIEVEMENT_TOTAL_COUNT, so this
	 * array must hold at least that many view ids, with position k belonging to achievement k.
	 */
	private static final int[] achViewIdList =	{ R.id.ach_id0, R.id.ach_id1, R.id.ach_id2, R.id.ach_id3,
                                                  R.id.ach_id4, R.id.ach_id5
                                                };

	private ImageView[] achPlaces;
	private MathGameApp app;

	/**
	 * Sets each slot selected when its achievement is unlocked, so the layout's selected state
	 * carries the lock status; it runs on create and again after a reset.
	 */
	private void updateAchievementsList() {
		for (int id = 0; id < GameResults.ACHIEVEMENT_TOTAL_COUNT; ++id) {
			achPlaces[id].setSelected(app.localRecords.isAchievementUnlocked(id));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements);
		app = (MathGameApp)getApplication();

		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_achievements_reset).setOnClickListener(this);
		findViewById(R.id.btn_high_score).setOnClickListener(this);

		// Filled before updateAchievementsList runs, because that method indexes every slot.
		achPlaces = new ImageView[GameResults.ACHIEVEMENT_TOTAL_COUNT];
		for (int i = 0; i < GameResults.ACHIEVEMENT_TOTAL_COUNT; ++i) {
			achPlaces[i] = (ImageView) findViewById(achViewIdList[i]);
		}

		updateAchievementsList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and set again on resume, so the helper refers to this activity only
		// while it is in the foreground.
		MNDirectUIHelper.setHostActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MNDirectUIHelper.setHostActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// HighScoreActivity's menu button returns BACK_TO_MAIN_MENU, which closes this screen too;
		// its achievements button returns no result, so this screen stays open.
		if (resultCode == UIConstants.BACK_TO_MAIN_MENU) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			// BACK_TO_MAIN_MENU is the same code this class reacts to in onActivityResult.
			setResult(UIConstants.BACK_TO_MAIN_MENU);
			finish();
		}
		else if (v.getId() == R.id.btn_achievements_reset) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.yousure);

			dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()	{
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clearing alone would leave the images showing the old state; the list is
					// redrawn from localRecords right after.
					app.localRecords.clearAchievements();
					updateAchievementsList();
				}
			});

			dialogBuilder.show();
		}
		else if (v.getId() == R.id.btn_high_score) {
            Intent intent = new Intent(v.getContext(), HighScoreActivity.class);
            // onActivityResult checks only resultCode, so the request code 1 is not inspected.
            startActivityForResult(intent, 1);
		}
	}

}
