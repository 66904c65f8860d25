/*
 * Unit tests of FastAchievementState. registerRightAnswer takes a time in milliseconds and returns
 * true on the call that unlocks quick (three right answers within 10 s) or super quick (five
 * within 10 s), and false when nothing new unlocks.
 */
package com.quabelia.android.mathblitz_plus.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FastAchievementStateTest {

    @Test
    public void threeRightAnswersWithinTenSecondsAreQuick() {
        FastAchievementState state = new FastAchievementState();
        assertFalse(state.registerRightAnswer(0));
        assertFalse(state.registerRightAnswer(4000));
        // From 0 to 10000 is exactly 10 s, which still counts; once quick is unlocked, a further
        // answer returns false.
        assertTrue(state.registerRightAnswer(10000));
        assertTrue(state.isQuickUnlocked());
        assertFalse(state.isSuperQuickUnlocked());
        assertFalse(state.registerRightAnswer(10001));

        FastAchievementState slow = new FastAchievementState();
        slow.registerRightAnswer(0);
        slow.registerRightAnswer(4000);
        // From 0 to 10001 is just over 10 s, so quick stays locked.
        assertFalse(slow.registerRightAnswer(10001));
        assertFalse(slow.isQuickUnlocked());
    }

    @Test
    public void fiveRightAnswersWithinTenSecondsAreSuperQuickAfterOlderOnesLeaveTheQueue() {
        FastAchievementState state = new FastAchievementState();
        // Quick unlocks at 92000 from the answers at 90000, 91000 and 92000.
        long[] times = { 0, 20000, 40000, 60000, 80000, 90000, 91000, 92000 };
        for (long time : times) {
            state.registerRightAnswer(time);
        }
        assertTrue(state.isQuickUnlocked());
        assertFalse(state.isSuperQuickUnlocked());
        // At 93000 the last five answers start at 80000, which is 13 s earlier; at 94000 they run
        // from 90000 to 94000, only 4 s apart.
        assertFalse(state.registerRightAnswer(93000));
        assertTrue(state.registerRightAnswer(94000));
        assertTrue(state.isSuperQuickUnlocked());
    }

    @Test
    public void aWrongAnswerBreaksTheStreakButKeepsWhatWasUnlocked() {
        FastAchievementState state = new FastAchievementState();
        state.registerRightAnswer(0);
        state.registerRightAnswer(1000);
        // The wrong answer ends the run, so 2000, 3000 and 4000 must make a new run of three on
        // their own.
        state.registerWrongAnswer();
        assertFalse(state.registerRightAnswer(2000));
        assertFalse(state.registerRightAnswer(3000));
        assertTrue(state.registerRightAnswer(4000));
        // A later wrong answer does not lock quick again.
        state.registerWrongAnswer();
        assertTrue(state.isQuickUnlocked());
    }
}
