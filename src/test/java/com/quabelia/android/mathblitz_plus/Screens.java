package com.quabelia.android.mathblitz_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Moves through the app's screens as a player would: taps, the clock, the screen each one opens. */
final class Screens {

    static MathGameApp app(Activity activity) {
        return (MathGameApp) activity.getApplication();
    }

    /** Taps the view and opens the screen that the tap starts, which must be of the given type. */
    static <T extends Activity> ActivityController<T> tap(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return next(from, type);
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The start screen, then the game that its button opens. */
    static <T extends Activity> ActivityController<T> fromStart(int buttonId, Class<T> type) {
        return tap(Robolectric.setupActivity(StartGameActivity.class), buttonId, type);
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static final int[] ANSWERS = { R.id.lbl_game_answer1, R.id.lbl_game_answer2,
            R.id.lbl_game_answer3, R.id.lbl_game_answer4 };

    /** Taps the right answer of the task on screen, or a wrong one; a locked answer takes no tap. */
    static int answer(GameActivity game, boolean right) {
        int correct = game.curTask.getCorrectAnswerPosition();
        int slot = right ? correct : (correct + 1) % 4;
        View button = game.findViewById(ANSWERS[slot]);
        if (button.isEnabled()) {
            button.performClick();
        }
        return slot;
    }

    /** Draws the screen once, as a frame on the device would, which runs its animations. */
    static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int[] MARKS = { R.id.game_answer_1, R.id.game_answer_2, R.id.game_answer_3,
            R.id.game_answer_4 };
}
