/*
 * Generates tasks from fixed seeds and checks each one by reparsing its question text. In every
 * mode, each of 500 seeds must give a sum with the mode's item count, whose running total never
 * drops below zero and whose value is the correct answer. It must also offer four distinct
 * non-negative choices, with the right one at its stated position. The same seed must repeat the
 * same tasks.
 */
package com.quabelia.android.mathblitz_plus.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TaskMakerTest {

    @Test
    public void eachTaskIsARightSumWithFourDistinctAnswersAndNoNegativeRunningTotal() {
        GameSettings settings = new GameSettings();
        for (GameSettings.Mode mode : GameSettings.Mode.values()) {
            settings.setMode(mode);
            for (int seed = 0; seed < 500; seed++) {
                TaskMaker.setSeedForRandom(seed);
                Task task = TaskMaker.getTask(settings);
                // The text is split on single spaces, so "7 + 3 - 5 =" gives 7, +, 3, -, 5, =; the
                // loop reads pairs at 1 and 3, the total goes 7, 10, 5 and items ends at 3.
                String[] parts = task.getQuestionString().split(" ");
                assertEquals("=", parts[parts.length - 1]);
                // Only the later items are checked against the range 1 to 10; the first number is
                // not.
                int total = Integer.parseInt(parts[0]);
                int items = 1;
                for (int i = 1; i < parts.length - 1; i += 2) {
                    int item = Integer.parseInt(parts[i + 1]);
                    assertTrue(item >= 1 && item <= 10);
                    // Any sign other than "+" counts as a minus.
                    total += "+".equals(parts[i]) ? item : -item;
                    assertTrue(task.getQuestionString(), total >= 0);
                    items++;
                }
                assertEquals(settings.getQuestionItemsCount(), items);
                assertEquals(total, task.getCorrectAnswer());

                int[] answers = task.getPossibleAnswers();
                Set<Integer> distinct = new HashSet<Integer>();
                for (int answer : answers) {
                    assertTrue(answer >= 0);
                    distinct.add(answer);
                }
                // There must be four distinct values among the answers; the array length itself is
                // not checked.
                assertEquals(4, distinct.size());
                assertEquals(total, answers[task.getCorrectAnswerPosition()]);
            }
        }
    }

    @Test
    public void theSameSeedGivesTheSameTasks() {
        GameSettings settings = new GameSettings();
        settings.setMode(GameSettings.Mode.ADVANCED);
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        for (StringBuilder tasks : new StringBuilder[] { first, second }) {
            // Reseeding before each pass makes both passes start from the same random state.
            TaskMaker.setSeedForRandom(12345);
            for (int i = 0; i < 20; i++) {
                Task task = TaskMaker.getTask(settings);
                tasks.append(task.getQuestionString()).append(java.util.Arrays.toString(task.getPossibleAnswers()));
            }
        }
        assertEquals(first.toString(), second.toString());
    }
}
