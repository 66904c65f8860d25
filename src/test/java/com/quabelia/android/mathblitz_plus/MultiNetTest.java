/*
 * Robolectric tests of how the app reacts to the MultiNet layer. The test calls the app's own
 * AppMNDirectHandler callbacks and drives the MNDirect session (log in, log out, posted scores) as
 * the network would, then checks the screens. Two-player games start through the handler with a
 * game-set id and a seed, and scoreboards are pushed straight into
 * MultiplayerActivity.onScoresUpdated. Avatars download on another thread, so one test serves an
 * image from a local HTTP server and await runs the main looper until the image reaches the
 * screen. Score posting is checked both offline, where a network screen opens and posts at login,
 * and online.
 */
package com.quabelia.android.mathblitz_plus;

import static com.quabelia.android.mathblitz_plus.Screens.answer;
import static com.quabelia.android.mathblitz_plus.Screens.app;
import static com.quabelia.android.mathblitz_plus.Screens.idle;
import static com.quabelia.android.mathblitz_plus.Screens.next;
import static com.quabelia.android.mathblitz_plus.Screens.returnResult;
import static com.quabelia.android.mathblitz_plus.Screens.tap;
import static com.quabelia.android.mathblitz_plus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.android.mathblitz_plus.game.GameSettings;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.providers.MNScoreProgressProvider.ScoreItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiNetTest {

    private final StartGameActivity start = Robolectric.setupActivity(StartGameActivity.class);
    private final MathGameApp app = app(start);
    /**
     * An inner-class handler bound to this app, so calling its methods acts as the network's
     * callbacks would.
     */
    private final MathGameApp.AppMNDirectHandler network = app.new AppMNDirectHandler();
    /**
     * The session's own user; its score item is expected on the left side of the scoreboard.
     */
    private final MNUserInfo me = MNDirect.getSession().getMyUserInfo();

    private ActivityController<MultiplayerActivity> twoPlayerGame(int gameSetId, int seed) {
        // The game-set id and seed decide the tasks: the first test checks that the same pair
        // gives the same first expression.
        network.mnDirectDoStartGameWithParams(new MNGameParams(gameSetId, seed, 4096));
        return next(start, MultiplayerActivity.class);
    }

    private static void scoreboard(MultiplayerActivity game, ScoreItem... items) {
        // Delivers the items as the network would, then runs the UI work they post.
        game.onScoresUpdated(items);
        idle(0);
    }

    /** Waits, at most 10 s, for a download on another thread and what it hands to the screen. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle(0);
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static Bitmap rightAvatar(MultiplayerActivity game) {
        // Assumes the avatar view holds a BitmapDrawable once the image has arrived.
        return ((BitmapDrawable) ((ImageView) game.findViewById(R.id.fld_right_avatar)).getDrawable()).getBitmap();
    }

    private static int background(View view) {
        // The resource id that the view's background was created from, which tells which sticker
        // colour is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void aSeededTwoPlayerGameShowsTheScoreboardAndEndsWhenTheNetworkSays() throws Exception {
        MultiplayerActivity game = twoPlayerGame(GameSettings.GAMESET_ID_ADVANCED, 7).get();
        assertEquals(GameSettings.Mode.ADVANCED, app.getSettings().getMode());
        // The multiplayer scoreboard is shown and the single-player score label is hidden.
        assertEquals(View.VISIBLE, game.findViewById(R.id.multiplay_plugin).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.lbl_game_score).getVisibility());
        // After one second the advanced task has four numbers: splitting on " + " or " - " gives
        // four parts.
        idle(1000);
        String task = text(game, R.id.lbl_game_expression);
        assertEquals(4, task.split(" [+-] ").length);

        // Serves a real PNG from the app's resources, so the downloaded bitmap has a known size.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/sticker_green.png"));
        // Port 0 lets the system pick a free port; the chosen port is read back when the avatar
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            MNUserInfo opponent = new MNUserInfo(2, "Opponent", "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png");
            // The opponent's item comes first, yet the user still appears on the left, so the side
            // depends on the user and not on the order of the items: the opponent is 1st with 500
            // and the user 2nd with 300.
            scoreboard(game, new ScoreItem(opponent, 500, 1), new ScoreItem(me, 300, 2));
            // Waits until the app has stored the opponent's avatar and the very same bitmap object
            // is on screen.
            await(() -> app.oppAvatarImg != null && rightAvatar(game) == app.oppAvatarImg);
        } finally {
            server.stop(0);
        }
        assertEquals(48, rightAvatar(game).getWidth());
        assertEquals("Player", text(game, R.id.lbl_left_user_name));
        assertEquals("300", text(game, R.id.lbl_left_user_score));
        assertEquals("2nd", text(game, R.id.lbl_left_user_status));
        assertEquals("Opponent", text(game, R.id.lbl_right_user_name));
        assertEquals("500", text(game, R.id.lbl_right_user_score));
        assertEquals("1st", text(game, R.id.lbl_right_user_status));
        // Place 2 on the left is drawn red and place 1 on the right green, matching the colour
        // table in the next test.
        assertEquals(R.drawable.sticker_red, background(game.findViewById(R.id.fld_left_user)));
        assertEquals(R.drawable.sticker_green, background(game.findViewById(R.id.fld_right_user)));

        // A finish from the network closes the game with result code 0; the back button further
        // down closes it with 1.
        network.mnDirectDoFinishGame();
        assertTrue(game.isFinishing());
        assertEquals(0, shadowOf(game).getResultCode());

        // The same game-set id and seed again give the same first task as before.
        MultiplayerActivity again = twoPlayerGame(GameSettings.GAMESET_ID_ADVANCED, 7).get();
        idle(1000);
        assertEquals(task, text(again, R.id.lbl_game_expression));
        // A cancel from the network also closes the game.
        network.mnDirectDoCancelGame();
        assertTrue(again.isFinishing());

        MultiplayerActivity third = twoPlayerGame(GameSettings.GAMESET_ID_JUNIOR, 8).get();
        third.findViewById(R.id.btn_back_from_game).performClick();
        assertTrue(third.isFinishing());
        assertEquals(1, shadowOf(third).getResultCode());
    }

    @Test
    public void scoreboardPlacesColoursAndNames() throws Exception {
        MultiplayerActivity game = twoPlayerGame(GameSettings.GAMESET_ID_JUNIOR, 1).get();
        MNUserInfo noAvatar = new MNUserInfo(3, "Ninechars", null);
        // The places cover the ordinal cases: 1st, 2nd and 3rd; 11th, 12th and 13th, which take
        // "th"; 21st; and 112th.
        int[][] places = { { 1, 1 }, { 1, 2 }, { 3, 1 }, { 4, 11 }, { 12, 13 }, { 21, 112 } };
        String[][] shown = { { "1st", "1st" }, { "1st", "2nd" }, { "3rd", "1st" }, { "4th", "11th" },
                { "12th", "13th" }, { "21st", "112th" } };
        int green = R.drawable.sticker_green, red = R.drawable.sticker_red, blue = R.drawable.sticker_blue;
        // Each row gives the left and right colours: for example places 1 and 2 give green and
        // red, 3 and 1 give red and green, and 4 and 11 give blue and blue.
        int[][] colours = { { green, green }, { green, red }, { red, green }, { blue, blue }, { blue, blue },
                { blue, blue } };
        for (int i = 0; i < places.length; i++) {
            scoreboard(game, new ScoreItem(me, 0, places[i][0]), new ScoreItem(noAvatar, 0, places[i][1]));
            String row = Arrays.toString(places[i]);
            assertEquals(row, shown[i][0], text(game, R.id.lbl_left_user_status));
            assertEquals(row, shown[i][1], text(game, R.id.lbl_right_user_status));
            assertEquals(row, colours[i][0], background(game.findViewById(R.id.fld_left_user)));
            assertEquals(row, colours[i][1], background(game.findViewById(R.id.fld_right_user)));
        }
        // A user without an avatar URL still ends up with an image stored and shown, 55 pixels
        // wide.
        await(() -> app.oppAvatarImg != null && rightAvatar(game) == app.oppAvatarImg);
        assertEquals(55, rightAvatar(game).getWidth());

        // Names of up to ten characters are shown whole; an eleven-character name is cut to its
        // first ten characters plus "...".
        assertEquals("Ninechars", text(game, R.id.lbl_right_user_name));
        scoreboard(game, new ScoreItem(me, 0, 1), new ScoreItem(new MNUserInfo(4, "Tencharact", null), 0, 2));
        assertEquals("Tencharact", text(game, R.id.lbl_right_user_name));
        scoreboard(game, new ScoreItem(me, 0, 1), new ScoreItem(new MNUserInfo(5, "Elevenchars", null), 0, 2));
        assertEquals("Elevenchar...", text(game, R.id.lbl_right_user_name));

        // With a single item, the score is grouped as 1,234 and the right status is left empty.
        scoreboard(game, new ScoreItem(me, 1234, 1));
        assertEquals("1,234", text(game, R.id.lbl_left_user_score));
        assertEquals("", text(game, R.id.lbl_right_user_status));
    }

    @Test
    public void postingOfflineOpensTheNetworkScreenWhichPostsAtLoginAndComesBack() {
        // A junior game with one right answer ends after 20 s; after a further 3001 ms the post
        // button on the results screen responds.
        SinglePlayerActivity game = tap(start, R.id.btn_junior, SinglePlayerActivity.class).get();
        answer(game, true);
        idle(20000);
        GameResultsActivity results = next(game, GameResultsActivity.class).get();
        idle(3001);
        ImageView post = (ImageView) results.findViewById(R.id.lbl_tap_to_post_res);
        post.performClick();
        // While offline, tapping post dims the button to alpha 100 and opens the network screen.
        assertEquals(100, post.getImageAlpha());

        ActivityController<QuabeLiaNetActivity> controller = next(results, QuabeLiaNetActivity.class);
        QuabeLiaNetActivity net = controller.get();
        // The network screen is opened with the POST_SCORES extra and hosts the MNDirect view, and
        // nothing is posted before login.
        assertTrue(net.getIntent().hasExtra(QuabeLiaNetActivity.POST_SCORES));
        assertSame(net, MNDirect.getView().getHostActivity());
        assertNotNull(MNDirect.getView().getParent());
        assertTrue(MNDirect.getSession().getPostedScores().isEmpty());

        // Resuming the network screen sets the default game set back to junior, the mode just
        // played, over the racing id set just before.
        MNDirect.setDefaultGameSetId(GameSettings.GAMESET_ID_RACING);
        controller.pause().resume();
        assertEquals(GameSettings.GAMESET_ID_JUNIOR, MNDirect.getDefaultGameSetId());

        // Logging in posts the single score of 100 and opens the page named Leaderboard:0.
        MNDirect.getSession().logIn();
        assertEquals(Arrays.asList(100), MNDirect.getSession().getPostedScores());
        assertEquals("Leaderboard:0", MNDirect.getView().getPage());

        // Going back from the network layer finishes the network screen. Its result restores the
        // button's alpha to 255 and closes the results screen with result code 1.
        network.mnDirectViewDoGoBack();
        assertTrue(net.isFinishing());
        returnResult(results, net);
        assertEquals(255, post.getImageAlpha());
        assertTrue(results.isFinishing());
        assertEquals(1, shadowOf(results).getResultCode());
    }

    @Test
    public void postingOnlineShowsTheLeaderboard() {
        // While logged in, one right advanced answer gives 100, which postScoresOnlyIfLoggedIn
        // posts at once.
        MNDirect.getSession().logIn();
        app.getSettings().setMode(GameSettings.Mode.ADVANCED);
        app.getResults().addRightAnswer();
        app.postScoresOnlyIfLoggedIn();
        assertEquals(Arrays.asList(100), MNDirect.getSession().getPostedScores());

        GameResultsActivity results = Robolectric.setupActivity(GameResultsActivity.class);
        idle(3001);
        // Tapping post while online opens the network screen with SHOW_LEADERBOARD and page
        // Leaderboard:100, without posting the score a second time.
        QuabeLiaNetActivity net = tap(results, R.id.lbl_tap_to_post_res, QuabeLiaNetActivity.class).get();
        assertTrue(net.getIntent().hasExtra(QuabeLiaNetActivity.SHOW_LEADERBOARD));
        assertEquals("Leaderboard:100", MNDirect.getView().getPage());
        assertEquals(1, MNDirect.getSession().getPostedScores().size());
    }

    @Test
    public void loginAndLogoutShowAndHideTheNetworkPanelAndCarryAchievements() throws Exception {
        View panel = start.findViewById(R.id.multinet_info_layout);
        // The network panel on the start screen stays hidden until login; after login the user's
        // own avatar loads.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        MNDirect.getSession().logIn();
        idle(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        await(() -> app.ourAvatarImg != null);

        SinglePlayerActivity game = tap(start, R.id.btn_junior, SinglePlayerActivity.class).get();
        // Three right answers one second apart unlock quick in the app, in the game results and in
        // the local records.
        for (int i = 0; i < 3; i++) {
            answer(game, true);
            idle(1000);
        }
        int quick = GameResults.ACHIEVEMENT_ID_QUICK;
        assertTrue(app.isAchievementUnlocked(quick));
        assertTrue(app.getResults().isAchievementUnlocked(quick));
        assertTrue(app.localRecords.isAchievementUnlocked(quick));
        assertNull(game.findViewById(R.id.achievements_layout).getAnimation());

        // Logging out hides the panel, drops the user's avatar and leaves MNDirect offline.
        MNDirect.getSession().logOut();
        idle(0);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertNull(app.ourAvatarImg);
        assertFalse(MNDirect.isOnline());

        // After the app's achievements are cleared, the next login brings quick back, while super
        // quick, never earned, stays locked.
        app.clearAchievements();
        MNDirect.getSession().logIn();
        idle(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(app.isAchievementUnlocked(quick));
        assertFalse(app.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_SUPER_QUICK));
    }
}
