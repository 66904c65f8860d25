/*
 * Shows the local Junior, Advanced and Racing records from app.localRecords, with
 * Integer.MIN_VALUE or Long.MAX_VALUE standing for "no record", shown as the na string. A
 * confirmed reset clears the records and redraws the labels. The menu button finishes with
 * BACK_TO_MAIN_MENU, and the achievements button finishes with no result. While resumed, the
 * activity is registered as the MNDirectUIHelper host.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabelia.multinet.MNDirectUIHelper;

public class HighScoreActivity extends Activity implements View.OnClickListener {
    TextView lblJunior;
    TextView lblAdvanced;
    TextView lblRacing;
    MathGameApp app;

    /**
     * Each label starts as the na string and is replaced only when its record differs from the
     * sentinel; scores are printed without grouping, and the race time uses the same m:ss.mmm
     * layout as the results screen.
     */
    private void updateViewRecords() {
        String juniorStr, advancedStr, raceTimeStr;

        juniorStr = app.getString(R.string.na);
        advancedStr = app.getString(R.string.na);
        raceTimeStr = app.getString(R.string.na);

        if (app.localRecords.juniorRecord() != Integer.MIN_VALUE) {
        	juniorStr = String.valueOf(app.localRecords.juniorRecord());
        }
        if (app.localRecords.advancedRecord() != Integer.MIN_VALUE) {
        	advancedStr = String.valueOf(app.localRecords.advancedRecord());
        }
        if (app.localRecords.raceRecord() != Long.MAX_VALUE) {
        	// format duration
			long duration = app.localRecords.raceRecord();
			// Example: 59999 ms gives minutes 0, seconds 59 and ms 999, which is shown as
			// "0:59.999".
			long duration_minutes = duration/1000/60;
			long duration_seconds = duration/1000 - duration_minutes*60;
			long duration_mseconds = duration - duration_minutes*60*1000 - duration_seconds*1000;
			raceTimeStr = String.format("%d:%02d.%03d", duration_minutes, duration_seconds, duration_mseconds);
        }

        lblJunior.setText(juniorStr);
        lblAdvanced.setText(advancedStr);
        lblRacing.setText(raceTimeStr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highscore);

    	lblJunior = (TextView) findViewById(R.id.lbl_junior_score);
    	lblAdvanced = (TextView) findViewById(R.id.lbl_advanced_score);
    	lblRacing = (TextView) findViewById(R.id.lbl_racing_score);

    	findViewById(R.id.btn_menu).setOnClickListener(this);
    	findViewById(R.id.btn_high_score_reset).setOnClickListener(this);
    	findViewById(R.id.btn_achievements).setOnClickListener(this);

    	app = (MathGameApp)getApplication();

        updateViewRecords();
    }

    /**
     * Menu returns BACK_TO_MAIN_MENU so the achievements screen closes too. The achievements
     * button finishes with no result, so the achievements screen stays open.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_menu) {
        	setResult(UIConstants.BACK_TO_MAIN_MENU);
            finish();
        }
        else if (v.getId() == R.id.btn_high_score_reset) {
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        	dialogBuilder.setMessage(R.string.yousure);

            dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) { }
            });

            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                	// Redraws right after clearing, so the labels show whatever clearRecords
                	// leaves without reopening the screen.
                	app.localRecords.clearRecords();
                	updateViewRecords();
                }
            });

            dialogBuilder.show();
        }
        else if (v.getId() == R.id.btn_achievements) {
        	// return to the previous screen
        	finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // detach host activity
        MNDirectUIHelper.setHostActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on resume and cleared on pause, so the helper refers to this activity only while it
        // is in the foreground.
        MNDirectUIHelper.setHostActivity(this);
    }

}
