/*
 * Drives GameController on Robolectric's main looper and records what it reports through a Screen
 * handler; the looper's clock moves only when idle is called. A timed game must tick once a second
 * from 20 down to 0 and finish at exactly 20 s. A race must finish on its answers and keep its
 * elapsed time. A pause must stop the clock for its whole length, and termination must report no
 * finish.
 */
package com.quabelia.android.mathblitz_plus.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

    /** What the controller tells a game screen. */
    private static class Screen implements IGameEventHandler {
        /**
         * Timer values in the order they arrive; the tests read either the last one or how many
         * there are.
         */
        final List<Integer> ticks = new ArrayList<Integer>();
        Task task;
        int finished;
        int terminated;

        public void onStartingGame() { }
        public void onTerminatingGame() { terminated++; }
        public void onFinishingGame() { finished++; }
        public void onTimerTick(int timer, int score) { ticks.add(timer); }
        public void onUpdatingScore(int score) { }
        public void onNextTask(Task task) { this.task = task; }
        public void onAchievementUnlocked(int achievementId) { }
    }

    private final GameSettings settings = new GameSettings();
    private final GameResults results = new GameResults();
    /**
     * JUnit makes a new instance for each test, so every test starts with fresh settings, results
     * and controller.
     */
    private final GameController controller = new GameController(settings, results);
    private final Screen screen = new Screen();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aTimedGameCountsDownAndFinishesOnTime() {
        controller.startGame(screen);
        // There is one tick at the start and one per second, so at 3000 ms the screen has seen 20,
        // 19, 18 and 17.
        idle(3000);
        assertEquals("[20, 19, 18, 17]", screen.ticks.toString());
        idle(16999);
        assertEquals(0, screen.finished);
        // 3000 + 16999 + 1 = 20000 ms, the first moment the game counts as over.
        idle(1);
        assertEquals(1, screen.finished);
        assertEquals(Integer.valueOf(0), screen.ticks.get(screen.ticks.size() - 1));
        idle(5000);
        assertEquals(1, screen.finished);
        // Still 21 ticks, 20 down to 0, so no tick and no second finish follow the end.
        assertEquals(21, screen.ticks.size());
    }

    @Test
    public void aRaceFinishesOnItsScoreAndKeepsItsDuration() {
        settings.setMode(GameSettings.Mode.RACING);
        controller.startGame(screen);
        // The next position round the four answers is never the correct one.
        int wrong = (screen.task.getCorrectAnswerPosition() + 1) % 4;
        controller.setAnswer(wrong);
        for (int i = 0; i < 10; i++) {
            idle(1500);
            controller.setAnswer(screen.task.getCorrectAnswerPosition());
        }
        assertEquals(0, screen.finished);
        assertEquals(950, results.getScore());
        idle(700);
        controller.setAnswer(screen.task.getCorrectAnswerPosition());
        assertEquals(1, screen.finished);
        // Ten gaps of 1500 ms plus 700 ms make 15700 ms, and a last tick of 15 shows a timer
        // counting up in whole seconds.
        assertEquals(15700, results.getDuration());
        assertEquals(Integer.valueOf(15), screen.ticks.get(screen.ticks.size() - 1));
    }

    @Test
    public void aPauseShiftsTheEndByItsLength() {
        controller.startGame(screen);
        idle(5000);
        controller.pauseGame();
        idle(60000);
        // No tick arrives during the pause: the last one is still the one shown at 5 s.
        assertEquals(Integer.valueOf(15), screen.ticks.get(screen.ticks.size() - 1));
        controller.resumeGame();
        idle(14999);
        assertEquals(0, screen.finished);
        idle(1);
        assertEquals(1, screen.finished);
    }

    @Test
    public void aTerminatedGameEndsWithoutFinishing() {
        controller.startGame(screen);
        controller.terminateGame();
        idle(30000);
        assertEquals(1, screen.terminated);
        assertEquals(0, screen.finished);
    }
}
