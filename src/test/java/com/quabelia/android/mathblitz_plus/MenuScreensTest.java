/*
 * Robolectric tests of the achievements, high-score and instructions screens, each reached by a
 * tap from a new start screen through the Screens helpers. Records are seeded through the app's
 * LocalRecords before a screen opens, so the screen shows them when it is created. Reset dialogs
 * are answered first with no and then with yes, to check that only yes clears both the records and
 * the labels. Back and menu buttons are checked by whether the screen finishes. For high scores,
 * its result is also fed back to the achievements screen that opened it.
 */
package com.quabelia.android.mathblitz_plus;

import static com.quabelia.android.mathblitz_plus.Screens.app;
import static com.quabelia.android.mathblitz_plus.Screens.idle;
import static com.quabelia.android.mathblitz_plus.Screens.returnResult;
import static com.quabelia.android.mathblitz_plus.Screens.tap;
import static com.quabelia.android.mathblitz_plus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quabelia.android.mathblitz_plus.game.LocalRecords;
import com.quabelia.multinet.MNDirectUIHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Each test gets its own start screen, and the records below are read from that screen's
     * application.
     */
    private final StartGameActivity start = Robolectric.setupActivity(StartGameActivity.class);
    private final LocalRecords records = app(start).localRecords;

    /** Taps the screen's reset button and answers the question. */
    private static void reset(android.app.Activity screen, int resetId, int answer) {
        screen.findViewById(resetId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(answer).performClick();
        idle(0);
    }

    @Test
    public void achievementsScreenShowsUnlocksAndResetsOnYes() {
        records.unlockAchievement(0);
        records.unlockAchievement(3);
        AchievementsActivity screen = tap(start, R.id.btn_achievements, AchievementsActivity.class).get();
        assertTrue(screen.findViewById(R.id.ach_id0).isSelected());
        assertFalse(screen.findViewById(R.id.ach_id1).isSelected());
        assertTrue(screen.findViewById(R.id.ach_id3).isSelected());

        // No leaves both the stored unlock and the selected marker as they were.
        reset(screen, R.id.btn_achievements_reset, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(records.isAchievementUnlocked(3));
        assertTrue(screen.findViewById(R.id.ach_id3).isSelected());

        // Yes clears both unlocked ids, 0 and 3, in the records and on screen.
        reset(screen, R.id.btn_achievements_reset, DialogInterface.BUTTON_POSITIVE);
        assertFalse(records.isAchievementUnlocked(3));
        assertFalse(screen.findViewById(R.id.ach_id3).isSelected());
        assertFalse(screen.findViewById(R.id.ach_id0).isSelected());

        screen.findViewById(R.id.btn_menu).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void highScoresScreenShowsRecordsResetsAndGoesBack() {
        records.updateJuniorScore(300);
        records.updateRaceScore(65004);
        AchievementsActivity achievements = tap(start, R.id.btn_achievements, AchievementsActivity.class).get();
        // The high-score screen is opened from the achievements screen, so its result is later
        // handed back there.
        HighScoreActivity scores = tap(achievements, R.id.btn_high_score, HighScoreActivity.class).get();
        assertEquals("300", text(scores, R.id.lbl_junior_score));
        // The advanced record was never set, so its label shows N/A.
        assertEquals("N/A", text(scores, R.id.lbl_advanced_score));
        // The race record is in milliseconds: 65004 is 1 minute, 5 seconds and 4 ms, shown as
        // 1:05.004.
        assertEquals("1:05.004", text(scores, R.id.lbl_racing_score));

        reset(scores, R.id.btn_high_score_reset, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(300, records.juniorRecord());
        assertEquals("300", text(scores, R.id.lbl_junior_score));
        reset(scores, R.id.btn_high_score_reset, DialogInterface.BUTTON_POSITIVE);
        assertEquals("N/A", text(scores, R.id.lbl_junior_score));
        assertEquals("N/A", text(scores, R.id.lbl_racing_score));
        // After the reset the race record holds Long.MAX_VALUE, and its label shows N/A.
        assertEquals(Long.MAX_VALUE, records.raceRecord());

        // The achievements button finishes the scores screen with a result that leaves the
        // achievements screen open; the menu button below returns a result that also closes it.
        scores.findViewById(R.id.btn_achievements).performClick();
        returnResult(achievements, scores);
        assertFalse(achievements.isFinishing());

        scores = tap(achievements, R.id.btn_high_score, HighScoreActivity.class).get();
        scores.findViewById(R.id.btn_menu).performClick();
        returnResult(achievements, scores);
        assertTrue(achievements.isFinishing());
    }

    @Test
    public void instructionsScreenShowsHowToPlayAndGoesBack() {
        InstructionsActivity screen = tap(start, R.id.btn_info, InstructionsActivity.class).get();
        // Once resumed, the instructions screen is the helper's host activity.
        assertSame(screen, MNDirectUIHelper.getHostActivity());
        ArrayList<View> shown = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(shown, screen.getString(R.string.instruction),
                View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the window shows the instruction string.
        assertEquals(1, shown.size());
        screen.findViewById(R.id.btn_back_from_instructions).performClick();
        assertTrue(screen.isFinishing());
    }
}
