/*
 * Holds one multiple-choice question: the text, the candidate answers and the correct value. The
 * constructor looks up the correct value's index once, and GameController compares the player's
 * chosen position against it. The answers array is kept by reference.
 */
package com.quabelia.android.mathblitz_plus.game;

import android.util.Log;

public class Task {
	
	String questionString;
	int[]  answersArray;
	int    correctAnswer;
	int    correctAnswerPosition;
	
	public Task(String questionString, int[] answersArray, int correctAnswer) {
		this.questionString = questionString;
		this.answersArray = answersArray;
		this.correctAnswer = correctAnswer;
		this.correctAnswerPosition = determineCorrectAnswerPosition(answersArray, correctAnswer);
	}
	
	public String getQuestionString() {
		return questionString;
	}
	
	public int getCorrectAnswer() {
		return correctAnswer;
	}
	
	public int[] getPossibleAnswers() {
		return answersArray;
	}
	
	public int getCorrectAnswerPosition() {
		return correctAnswerPosition;
	}
	
	/**
	 * The first matching index wins when a value repeats; if the value is absent, -1 is returned,
	 * which no array index equals.
	 */
	private int determineCorrectAnswerPosition(int[] answers, int correctAnswer) {
		int position = -1;
		for (int i = 0; i < answers.length; ++i) {
			if (answers[i] == correctAnswer) {
				position = i;
				break;
			}
		}
		if (position < 0) {
			Log.w("Task", "determineCorrectAnswerPosition: Correct answer is absent in proposed answers");
		}
		
		return position;
	}
}
