/*
 * Robolectric tests of single-player games. Each game is opened from the start screen and driven
 * by tapping answers and moving the main looper's clock forward, so the game timers run without
 * real waiting. The tests cover scoring, the one-second pause after each answer, the time limits
 * of the junior, advanced and racing modes, and the results screen. They also cover achievements
 * and their popup, records kept across an application restart, and the time left being kept while
 * the game is in the background.
 */
package com.quabelia.android.mathblitz_plus;

import static com.quabelia.android.mathblitz_plus.Screens.answer;
import static com.quabelia.android.mathblitz_plus.Screens.app;
import static com.quabelia.android.mathblitz_plus.Screens.fromStart;
import static com.quabelia.android.mathblitz_plus.Screens.idle;
import static com.quabelia.android.mathblitz_plus.Screens.next;
import static com.quabelia.android.mathblitz_plus.Screens.returnResult;
import static com.quabelia.android.mathblitz_plus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.android.mathblitz_plus.game.LocalRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    @Test
    public void juniorGameScoresAnswersAndEndsAtTwentySeconds() {
        SinglePlayerActivity game = fromStart(R.id.btn_junior, SinglePlayerActivity.class).get();
        assertEquals("20", text(game, R.id.lbl_game_time));
        // numbersIn splits the expression on its operators, so a junior task has three numbers.
        assertEquals(3, numbersIn(text(game, R.id.lbl_game_expression)));
        Set<String> answers = new HashSet<String>();
        for (int id : Screens.ANSWERS) {
            answers.add(text(game, id));
        }
        // The four answer buttons show four different values.
        assertEquals(4, answers.size());

        // A right answer shows a selected mark on its slot, scores 100 and locks all four buttons.
        int slot = answer(game, true);
        View mark = game.findViewById(Screens.MARKS[slot]);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.isSelected());
        assertEquals("100", text(game, R.id.lbl_game_score));
        for (int id : Screens.ANSWERS) {
            assertFalse(game.findViewById(id).isEnabled());
        }
        String firstTask = text(game, R.id.lbl_game_expression);

        // At 800 ms the task is unchanged; by 1000 ms the mark is hidden and the buttons are
        // unlocked.
        idle(800);
        assertEquals(firstTask, text(game, R.id.lbl_game_expression));
        idle(200);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertTrue(game.findViewById(Screens.ANSWERS[0]).isEnabled());

        slot = answer(game, false);
        mark = game.findViewById(Screens.MARKS[slot]);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertFalse(mark.isSelected());
        // A wrong answer takes away 50 points, so the score drops from 100 to 50, and its mark is
        // not selected.
        assertEquals("50", text(game, R.id.lbl_game_score));

        // Time spent so far is 800 + 200 + 15000 = 16000 ms, so 20 − 16 = 4 seconds are left.
        idle(15000);
        assertEquals("4", text(game, R.id.lbl_game_time));
        // At 19700 ms nothing has been started yet; at 20000 ms the results screen opens.
        idle(3700);
        assertNull(shadowOf(game).getNextStartedActivity());
        idle(300);
        GameResultsActivity results = next(game, GameResultsActivity.class).get();
        // The results screen shows the game's right and wrong counts and the final score.
        assertEquals("1", text(results, R.id.lbl_answers_correct));
        assertEquals("1", text(results, R.id.lbl_answers_wrong));
        assertEquals("50", text(results, R.id.lbl_game_scores));
    }

    @Test
    public void advancedGameAsksFourNumbersForNinetySeconds() {
        SinglePlayerActivity game = fromStart(R.id.btn_advanced, SinglePlayerActivity.class).get();
        assertEquals("90", text(game, R.id.lbl_game_time));
        assertEquals(4, numbersIn(text(game, R.id.lbl_game_expression)));
        // At 89700 ms the label shows 1, and the game ends at 90000 ms.
        idle(89700);
        assertEquals("1", text(game, R.id.lbl_game_time));
        assertNull(shadowOf(game).getNextStartedActivity());
        idle(300);
        next(game, GameResultsActivity.class);
    }

    @Test
    public void racingCountsUpToOneThousandPointsAndKeepsItsTime() {
        SinglePlayerActivity game = fromStart(R.id.btn_racing, SinglePlayerActivity.class).get();
        assertEquals("0", text(game, R.id.lbl_game_time));
        // Racing counts time upward from 0 and shows the score against a target of 1,000.
        assertEquals("0/1,000", text(game, R.id.lbl_game_score));
        idle(2000);
        assertEquals("2", text(game, R.id.lbl_game_time));
        // Nine right answers, two seconds apart, give 900; the tenth, made at once, reaches 1,000
        // and ends the race.
        for (int i = 0; i < 9; i++) {
            answer(game, true);
            idle(2000);
        }
        assertEquals("900/1,000", text(game, R.id.lbl_game_score));
        assertNull(shadowOf(game).getNextStartedActivity());
        answer(game, true);

        // About 2000 + 9 × 2000 = 20000 ms have passed when the tenth answer lands, so the range
        // check allows from 20000 up to just under 25000.
        int duration = app(game).getResults().getDuration();
        assertTrue(String.valueOf(duration), duration >= 20000 && duration < 25000);
        // This first race sets the race record to its duration.
        assertEquals(duration, app(game).localRecords.raceRecord());
        GameResultsActivity results = next(game, GameResultsActivity.class).get();
        // The time is shown as minutes:seconds.milliseconds, so 20000 appears as 0:20.000.
        assertEquals(String.format("0:%02d.%03d", duration / 1000, duration % 1000), text(results, R.id.lbl_game_scores));
    }

    @Test
    public void resultsScreenLocksItsButtonsThenPlaysAgainOrGoesBack() {
        SinglePlayerActivity game = fromStart(R.id.btn_junior, SinglePlayerActivity.class).get();
        idle(20000);
        GameResultsActivity results = next(game, GameResultsActivity.class).get();
        View playAgain = results.findViewById(R.id.btn_play_again);
        // During the first seconds play-again is disabled and a tap does nothing; after 3001 ms it
        // works.
        assertFalse(playAgain.isEnabled());
        playAgain.performClick();
        assertFalse(results.isFinishing());

        idle(3001);
        assertTrue(playAgain.isEnabled());
        playAgain.performClick();
        // The returned result starts a new game on the same screen, back at 20 seconds.
        returnResult(game, results);
        assertEquals("20", text(game, R.id.lbl_game_time));
        idle(20000);

        results = next(game, GameResultsActivity.class).get();
        idle(3001);
        // Going back from the results screen also closes the game.
        results.findViewById(R.id.btn_back_from_results).performClick();
        returnResult(game, results);
        assertTrue(game.isFinishing());
    }

    @Test
    public void achievementsUnlockOnceShowThePopupAndLandInTheRecords() {
        SinglePlayerActivity game = fromStart(R.id.btn_junior, SinglePlayerActivity.class).get();
        MathGameApp app = app(game);
        View popup = game.findViewById(R.id.achievements_layout);
        // Answers at 0, 1 and 2 s make three right answers within 10 s, so the third one unlocks
        // quick, together with TOP_JUNIOR.
        answer(game, true);
        idle(1000);
        answer(game, true);
        idle(1000);
        assertFalse(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_QUICK));
        answer(game, true);
        assertTrue(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_QUICK));
        assertTrue(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_TOP_JUNIOR));
        // The popup becomes visible only when the screen is drawn, which runs its animation.
        assertEquals(View.INVISIBLE, popup.getVisibility());
        Screens.draw(game);
        assertEquals(View.VISIBLE, popup.getVisibility());
        Animation shown = popup.getAnimation();

        // The fourth right answer leaves the same animation in place. The fifth, with five right
        // answers inside 10 s, unlocks super quick and starts a new animation.
        idle(1000);
        answer(game, true);
        assertSame(shown, popup.getAnimation());
        idle(1000);
        answer(game, true);
        assertTrue(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_SUPER_QUICK));
        assertNotSame(shown, popup.getAnimation());
        assertFalse(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_ALL_RIGHT_JUNIOR));
        // ALL_RIGHT_JUNIOR unlocks only when the game ends with no wrong answer.
        idle(20000);
        assertTrue(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_ALL_RIGHT_JUNIOR));
        assertFalse(app.localRecords.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_TOP_ADVANCED));
    }

    @Test
    public void recordsSurviveARestart() {
        SinglePlayerActivity game = fromStart(R.id.btn_junior, SinglePlayerActivity.class).get();
        answer(game, true);
        idle(20000);
        MathGameApp app = app(game);
        // Runs application start-up again, as a restart would; the records read next must hold
        // what the finished game stored.
        app.onCreate();
        LocalRecords records = app.localRecords;
        assertEquals(100, records.juniorRecord());
        // Advanced was never played, so its record stays Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, records.advancedRecord());
        assertTrue(records.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_ALL_RIGHT_JUNIOR));
        // Quick stays locked because this game had only one right answer.
        assertFalse(records.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_QUICK));
    }

    @Test
    public void leavingTheGameKeepsTheTimeThatWasLeft() {
        ActivityController<SinglePlayerActivity> controller = fromStart(R.id.btn_junior, SinglePlayerActivity.class);
        SinglePlayerActivity game = controller.get();
        // After 5 s, 20 − 5 = 15 seconds are left.
        idle(5000);
        assertEquals("15", text(game, R.id.lbl_game_time));
        // Home, in the order that Android uses for the app's target: state is saved before onStop
        // below API 28 and after it from 28 on.
        boolean savedBeforeStop = game.getApplicationInfo().targetSdkVersion < 28;
        controller.pause();
        if (savedBeforeStop) {
            controller.saveInstanceState(new Bundle());
        }
        controller.stop();
        if (!savedBeforeStop) {
            controller.saveInstanceState(new Bundle());
        }
        // Thirty seconds in the background do not count: after resuming, 15 seconds are still
        // shown.
        idle(30000);
        controller.restart().resume();
        idle(100);
        assertEquals("15", text(game, R.id.lbl_game_time));
        // The answer pause still works after resuming: the mark hides and the buttons unlock
        // within 1 s.
        View mark = game.findViewById(Screens.MARKS[answer(game, true)]);
        idle(1000);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertTrue(game.findViewById(Screens.ANSWERS[0]).isEnabled());
        // 1000 + 13800 = 14800 ms of the remaining 15000 have passed, so the game still runs; 200
        // ms more end it.
        idle(13800);
        assertNull(shadowOf(game).getNextStartedActivity());
        idle(200);
        next(game, GameResultsActivity.class);
    }

    private static int numbersIn(String expression) {
        return expression.split(" [+-] ").length;
    }
}
