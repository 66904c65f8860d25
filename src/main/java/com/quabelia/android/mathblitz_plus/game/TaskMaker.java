/*
 * Builds one arithmetic quiz task: a row of signed random numbers, its printed form such as "-8 -
 * 5 + 1 - 10 =", its sum, and four distinct answer choices in random order. getTask stores the
 * settings in a static field that every helper reads, so it must run before them. All randomness
 * goes through one shared generator that setSeedForRandom seeds.
 */
package com.quabelia.android.mathblitz_plus.game;

import com.quabelia.multinet.utils.MNRandom;

import java.util.ArrayList;

public class TaskMaker {

    private static final int GENERATE_QUESTION_MAX_TRY_COUNT = 3;
    // when an answer is generated an interval is used, roughly:
    // [questionAnswer - X, questionAnswer + X]
    // where X is calculated as:
    // round(GENERATE_ANSWER_SHIFT_FROM_MAX_SUBITEM * maxSubItem), at least GENERATE_ANSWER_SHIFT_MIN_VALUE
    private static final double GENERATE_ANSWER_SHIFT_FROM_MAX_SUBITEM = 0.2; // a number from 0 to 1
    private static final int GENERATE_ANSWER_SHIFT_MIN_VALUE = 5;

    private static GameSettings gameSettings;

    /**
     * The correct sum is passed separately because shuffling moves it away from slot 0 of the
     * choices.
     */
    static public Task getTask( GameSettings _gameSettings ) {
        gameSettings = _gameSettings;

        int[] questionArray = createQuestionArray();
        String question = createQuestionString( questionArray );
        int answer = calculateAnswer( questionArray );

        int[] answersArray = createAnswerArray( questionArray );
        answersArray = shuffleArray( answersArray );

        return new Task( question, answersArray, answer );
    }

    // --- private API

    // Make a list of signed numbers like -8, -5, 1, -10
    private static int[] createQuestionArray() {
        int questItems = gameSettings.getQuestionItemsCount();
        int maxVal = gameSettings.getQuestionSubItemMaxStartValue();
        boolean isNegativeAllowed = gameSettings.isNegativeSubResultAllowed();

        int currentResult = 0;
        int subItemIndex = 0;
        int tryCount = 0;

        int[] questionArray = new int[questItems];

        // If negatives are not allowed, a term that would push the running total below zero is
        // redrawn. For example, with a total of 3, a drawn -8 gives -5, so it is rejected and
        // tryCount rises. After three rejections in a row the sign is forced to plus, which keeps
        // the total growing.
        while ( subItemIndex < questItems ) {
            int sign;

            if ( tryCount < GENERATE_QUESTION_MAX_TRY_COUNT ) {
                // first 3 attempts pick a random sign
                if ( getRandom() % 2 != 0 ) {
                    sign = 1;
                }
                else {
                    sign = -1;
                }
            }
            else {
                // 4th attempt and above will generate a plus to break cycles
                sign = 1;
            }

            // from 1 to maxVal
            int nextSubItem;
            nextSubItem = getRandom() % maxVal + 1;
            nextSubItem *= sign;

            if ( !isNegativeAllowed && ( currentResult + nextSubItem ) < 0 ) {
                // check if negative result for next subitem is allowed
                tryCount++;
                continue;
            }

            questionArray[subItemIndex] = nextSubItem;
            // The retry count resets per term, so each term gets its own three signed attempts.
            tryCount = 0;
            subItemIndex++;
            currentResult += nextSubItem;
        }

        return questionArray;
    }

    private static int[] createAnswerArray( int[] questionArray ) {
        int[] answersArray = new int[4];

        int maxVal = gameSettings.getQuestionSubItemMaxStartValue();
        boolean isNegativeAllowed = gameSettings.isNegativeSubResultAllowed();

        // first in array is the correct answer
        answersArray[0] = calculateAnswer( questionArray );

        // With maxVal 10, round(2.0) gives 2, which is raised to 5; with maxVal 50 the shift is
        // 10.
        int answerShift = (int)Math.round( maxVal * GENERATE_ANSWER_SHIFT_FROM_MAX_SUBITEM );
        if ( answerShift < GENERATE_ANSWER_SHIFT_MIN_VALUE ) {
            answerShift = GENERATE_ANSWER_SHIFT_MIN_VALUE;
        }

        int answerMin = answersArray[0] - answerShift;
        // For example, an answer of 3 with a shift of 5 gives a minimum of -2, raised to 0. The
        // range then becomes 0 to 10 instead of -2 to 8, so it stays 2 * shift wide.
        if ( answerMin < 0 && !isNegativeAllowed ) {
            // min answer should not be negative when negative is not allowed
            answerMin = 0;
        }
        int answerMax = answerMin + 2 * answerShift;

        int index = 1;
        while ( index < answersArray.length ) {
            // For a correct answer of 7 and a shift of 5, decoys come from 2 + (random % 10).
            int nextAnswer= getRandom() % (answerMax - answerMin) + answerMin;

            // Only filled slots are checked, so the four choices end up distinct and no decoy
            // equals the correct answer; a clash simply draws again.
            if ( isArrayContainsValue( answersArray, nextAnswer, index )) {
                continue;
            }

            answersArray[index] = nextAnswer;
            index++;
        }

        return answersArray;
    }

    /**
     * The size limit matters because unfilled slots hold 0, which would falsely match a decoy of
     * 0.
     */
    private static boolean isArrayContainsValue( int[] answersArray, int answer, int size ) {
        // search for non-default values
        if ( size > answersArray.length ) {
            size = answersArray.length;
        }

        for ( int i = 0; i < size; i++ ) {
            if ( answersArray[i] == answer ) {
                return true;
            }
        }

        return false;
    }

    private static int calculateAnswer( int[] questionArray ) {
        int res = 0;
        for ( int val : questionArray ) {
            res += val;
        }

        return res;
    }

    /**
     * Each step takes a random element from the remaining list and removes it, so every value is
     * used exactly once; the input array is left in its original order.
     */
    private static int[] shuffleArray( int[] answersArray ) {
        // simple shuffle implementation
        int arraysLength = answersArray.length;
        int[] shuffleArr = new int[arraysLength];
        ArrayList< Integer > sourceArray = new ArrayList< Integer >( arraysLength );
        int i;

        for ( i = 0; i < arraysLength; i++ ) {
            sourceArray.add( answersArray[i] );
        }

        for ( i = 0; i < arraysLength; i++ ) {
            int sourceIndex = getRandom() % sourceArray.size();

            shuffleArr[i] = sourceArray.get( sourceIndex );

            sourceArray.remove( sourceIndex );
        }

        return shuffleArr;
    }

    private static String createQuestionString( int[] questionArray ) {
        StringBuilder sb = new StringBuilder(20);

        for ( int i = 0; i < questionArray.length; i++ ) {
            int posValue = questionArray[i];

            // A leading negative prints as "-8" with no gap, while later terms get spaced
            // operators such as "- 5" or "+ 1"; each term is followed by a space before the final
            // "=".
            if ( posValue < 0 ) {
                sb.append( '-' );
                if ( i > 0 ) {
                    sb.append( ' ' );
                }
                sb.append( posValue * -1 );
            }
            else {
                if ( i > 0 ) {
                    sb.append( "+ " );
                }
                sb.append( posValue );
            }

            sb.append( ' ' );
        }

        sb.append( "=" );

        return sb.toString();
    }

    /**
     * Every random draw in this class comes from this one shared generator, so the seed sets its
     * state for all later tasks.
     */
    public static void setSeedForRandom( long seed ) {
        MNRandom.mn.setSeed( seed );
    }

    private static int getRandom() {
        return MNRandom.mn.rand();
    }

}
