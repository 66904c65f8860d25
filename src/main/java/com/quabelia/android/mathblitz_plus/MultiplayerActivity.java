/*
 * Runs a timed math game against other players and shows a two-sided scoreboard, with the local
 * user on the left and one opponent on the right. onCreate checks that the network layer is
 * initialized and that game params exist, seeds the task generator from the game seed, then builds
 * the score proxy and starts the game controller. The controller calls back onStartingGame,
 * onTimerTick, onUpdatingScore and onFinishingGame or onTerminatingGame, and local scores are
 * posted through the proxy. Scoreboard updates arrive in onScoresUpdated, are stored in
 * curScoreBoard and are drawn by run on the UI thread. Each exit goes through finishGameActivity,
 * where only the first call sets the result.
 */
package com.quabelia.android.mathblitz_plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelia.android.mathblitz_plus.game.IQuabeLiaGameEventHandler;
import com.quabelia.android.mathblitz_plus.game.TaskMaker;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNScoreProgressProvider;

/**
 * The activity itself is the Runnable passed to runOnUiThread in onScoresUpdated, so run redraws
 * the scoreboard.
 */
public class MultiplayerActivity extends GameActivity
    implements
        IQuabeLiaGameEventHandler,
        Runnable,
        MNScoreProgressProvider.IEventHandler,
        MathGameApp.OpponentAvatarEvent,
        MathGameApp.OurAvatarEvent {
  /** Avatar dimension, which is displayed in scoreboard */
  private static final int AVATAR_IMAGE_DIMENSION = 55;
  /**
   * Sticker backgrounds picked by colorScoreBoardFields: green for a player in first place, red
   * for the other one in that case, and blue when nobody is first.
   */
  private static final int fieldGreen = R.drawable.sticker_green;
  private static final int fieldBlue = R.drawable.sticker_blue;
  private static final int fieldRed = R.drawable.sticker_red;
  private static final String POS_FIRST = "1st";
  private static final String POS_FIRST_POSTFIX = "st";
  private static final String POS_SECOND_POSTFIX = "nd";
  private static final String POS_THIRD_POSTFIX = "rd";
  private static final String POS_TH_POSTFIX = "th";
  /**
   * Written by onScoresUpdated and read by run on the UI thread; run copies it to a local first,
   * so a board swapped in mid-redraw does not mix two boards.
   */
  private MNScoreProgressProvider.ScoreItem curScoreBoard[];
  private MNGameParams gameQuabeLiaParams;
  private ScoreProgressProxy ingameScoreProgress;
  /**
   * Made visible only in the progress play model; otherwise it keeps the visibility set by the
   * layout.
   */
  protected View mutliplayerPlugin;
  /* multiplayer plugin fields */
  protected TextView lblLeftUserName;
  protected TextView lblLeftUserScore;
  protected TextView lblLeftUserStatus;
  protected TextView lblRightUserName;
  protected TextView lblRightUserScore;
  protected TextView lblRightUserStatus;
  protected ImageView fldLeftAvater;
  protected ImageView fldRightAvatar;
  protected View fldLeftUser;
  protected View fldRightUser;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mutliplayerPlugin = findViewById(R.id.multiplay_plugin);
    lblLeftUserName = (TextView) findViewById(R.id.lbl_left_user_name);
    lblLeftUserScore = (TextView) findViewById(R.id.lbl_left_user_score);
    lblLeftUserStatus = (TextView) findViewById(R.id.lbl_left_user_status);
    lblRightUserName = (TextView) findViewById(R.id.lbl_right_user_name);
    lblRightUserScore = (TextView) findViewById(R.id.lbl_right_user_score);
    lblRightUserStatus = (TextView) findViewById(R.id.lbl_right_user_status);
    fldLeftAvater = (ImageView) findViewById(R.id.fld_left_avatar);
    fldRightAvatar = (ImageView) findViewById(R.id.fld_right_avatar);
    fldLeftUser = findViewById(R.id.fld_left_user);
    fldRightUser = findViewById(R.id.fld_right_user);
    // Registered before the checks, so finishGameActivity, which clears the registration, undoes
    // it on either failure path.
    app.setGameActivity(this);
    if (!app.isMnDirectInitialized()) {
      Log.e("MultiplayerActivity",
          "onCreate: QuabeLia mnDirect is null. Can't continue. Finish activity");
      finishGameActivity(UIConstants.BACK_TO_CALLER);
    } else {
      gameQuabeLiaParams = app.getQuabeLiaGameParams();
      if (gameQuabeLiaParams == null) {
        Log.e("MultiplayerActivity",
            "onCreate: QuabeLia Game params is null. Can't continue. Finish activity");
        finishGameActivity(UIConstants.BACK_TO_CALLER);
      } else {
        app.getSettings().setModeByGamesetId(gameQuabeLiaParams.gameSetId);
        TaskMaker.setSeedForRandom(gameQuabeLiaParams.gameSeed);
        initUI();
        // The proxy reads gameQuabeLiaParams.playModel in its constructor, so it must be built
        // after gameQuabeLiaParams is assigned above.
        ingameScoreProgress =
            new ScoreProgressProxy(MNDirect.getSession(), this);
        // start the Game
        gameController.startGame(this);
        // Avatar callbacks are cleared again in onDestroy, so the app does not call into a
        // destroyed activity.
        app.setOpponentAvatarEvent(this);
        app.setOurAvatarEvent(this);
      }
    }
  }

  @Override
  public void onDestroy() {
    app.setOpponentAvatarEvent(null);
    app.setOurAvatarEvent(null);
    ingameScoreProgress = null;
    gameQuabeLiaParams = null;
    curScoreBoard = null;
    super.onDestroy();
    // Runs after super.onDestroy, once this screen is gone.
    MNDirectUIHelper.showDashboard();
  }

  @Override
  protected void onStop() {
    // Leaving the screen stops the score exchange and ends the game, so a stopped activity never
    // keeps playing in the background.
    ingameScoreProgress.stop();
    gameController.terminateGame();
    super.onStop();
  }

  /**
   * The stickers start blue and both statuses start at "1st" until the first scoreboard arrives;
   * in progress mode the single-score labels are hidden in favour of the plugin.
   */
  private void initUI() {
    // 4096: progress play model
    if (gameQuabeLiaParams.playModel == 4096) {
      lblScore.setVisibility(View.INVISIBLE);
      lblScoreCaption.setVisibility(View.INVISIBLE);
      mutliplayerPlugin = findViewById(R.id.multiplay_plugin);
      mutliplayerPlugin.setVisibility(View.VISIBLE);
    }
    fldLeftUser.setBackgroundResource(R.drawable.sticker_blue);
    fldRightUser.setBackgroundResource(R.drawable.sticker_blue);
    lblLeftUserName.setText("");
    lblRightUserName.setText("");
    lblLeftUserScore.setText("0");
    lblRightUserScore.setText("0");
    lblLeftUserStatus.setText(POS_FIRST);
    lblRightUserStatus.setText(POS_FIRST);
  }

  /**
   * Synchronized, and guarded by isFinishing, so the first caller's result code wins and later
   * calls do nothing, whichever thread they come from.
   */
  private synchronized void finishGameActivity(int resultCode) {
    if (!isFinishing()) {
      app.setGameActivity(null);
      setResult(resultCode);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Avatars that loaded while the screen was away are applied here, scaled to 55x55 by
    // compressAvatar; the loaded callbacks further down set them unscaled.
    if (app.oppAvatarImg != null) {
      fldRightAvatar.setImageBitmap(compressAvatar(app.oppAvatarImg));
    }
    if (app.ourAvatarImg != null) {
      fldLeftAvater.setImageBitmap(compressAvatar(app.ourAvatarImg));
    }
  }

  /**
   * Fits the image inside a 55x55 square while keeping its aspect ratio, and centres it on a new
   * transparent ARGB bitmap. A null image, or one already 55x55, is returned as is. Example:
   * 110x80 gives scale 55/110 = 0.5, so 55x40 drawn at (0, 7). Smaller images are scaled up: 30x20
   * gives 55x36 at (0, 9).
   */
  private Bitmap compressAvatar(Bitmap srcBitmap) {
    Bitmap destBitmap = srcBitmap;
    if (srcBitmap != null) {
      int srcWidth = srcBitmap.getWidth();
      int srcHeight = srcBitmap.getHeight();
      if (srcWidth != AVATAR_IMAGE_DIMENSION || srcHeight != AVATAR_IMAGE_DIMENSION) {
        // The scale comes from the longer side, so that side becomes exactly 55 and the other side
        // is no longer than 55.
        float scaleFactor =
            (float) AVATAR_IMAGE_DIMENSION
                / (srcWidth > srcHeight ? srcWidth : srcHeight);
        int newWidth = (int) (srcWidth * scaleFactor);
        int newHeight = (int) (srcHeight * scaleFactor);
        int origX = (AVATAR_IMAGE_DIMENSION - newWidth) / 2;
        int origY = (AVATAR_IMAGE_DIMENSION - newHeight) / 2;
        destBitmap =
            Bitmap.createBitmap(AVATAR_IMAGE_DIMENSION, AVATAR_IMAGE_DIMENSION,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(srcBitmap, null, new Rect(origX, origY, origX + newWidth, origY
            + newHeight), null);
      }
    }
    return destBitmap;
  }

  @Override
  protected void onBackToMenuButtonClick(View v) {
    // BACK_TO_MAIN_MENU is set first. Any finishGameActivity call that follows during termination
    // is ignored, so it is the result that stays.
    finishGameActivity(UIConstants.BACK_TO_MAIN_MENU);
    gameController.terminateGame();
  }

  @Override
  public void onQuabeLiaCanceledGame() {
    // The controller is null-checked because these callbacks can arrive from the network layer at
    // any time.
    if (gameController != null) {
      gameController.terminateGame();
    }
    finishGameActivity(UIConstants.BACK_TO_CALLER);
  }

  @Override
  public void onQuabeLiaFinishedGame() {
    if (gameController != null) {
      gameController.finishGame();
    }
    finishGameActivity(UIConstants.BACK_TO_CALLER);
  }

  @Override
  public void onScoresUpdated(MNScoreProgressProvider.ScoreItem scoreboard[]) {
    curScoreBoard = scoreboard;
    /*
     * we need to display these changes on Ui-thread
     */
    runOnUiThread(this);
  }

  @Override
  public synchronized void run() {
    MNScoreProgressProvider.ScoreItem userItem = null;
    MNScoreProgressProvider.ScoreItem oppItem = null;
    // A null board leaves the scoreboard unchanged.
    MNScoreProgressProvider.ScoreItem board[] = curScoreBoard;
    if (board != null) {
      long userId = MNDirect.getSession().getMyUserId();
      // The loop stops once both entries are found, and the opponent is the first non-user entry
      // in board order. Example: [B place 1, me place 2, C place 3] gives opponent B and stops at
      // index 1.
      for (int i = 0; i < board.length && ((userItem == null) || (oppItem == null)); ++i) {
        MNScoreProgressProvider.ScoreItem item = board[i];
        if (item.userInfo.userId == userId) {
          userItem = item;
        } else if (oppItem == null) {
          oppItem = item;
        }
      }
      if (userItem == null) {
        // current user is not on the scoreboard yet, so is placed after everyone listed
        userItem =
            new MNScoreProgressProvider.ScoreItem(MNDirect.getSession().getMyUserInfo(), 0,
                board.length + 1);
      }
      // Names of more than 10 characters are cut to their first 10 plus "...".
      lblLeftUserName
          .setText(userItem.userInfo.userName.length() <= 10 ? userItem.userInfo.userName : userItem.userInfo.userName
              .substring(0, 10) + "...");
      // %,d uses the default locale's grouping, e.g. 12345 is shown as "12,345" in English
      // locales.
      String scoresStr = String.format("%,d", userItem.score);
      lblLeftUserScore.setText(scoresStr);

      if (oppItem != null) {
        // Called on every redraw that has an opponent.
        app.updateOpponentImage(oppItem.userInfo);
        colorScoreBoardFields(userItem.place, oppItem.place);
        lblRightUserName
            .setText(oppItem.userInfo.userName.length() <= 10 ? oppItem.userInfo.userName : oppItem.userInfo.userName
                .substring(0, 10) + "...");
        scoresStr = String.format("%,d", oppItem.score);
        lblRightUserScore.setText(scoresStr);
      } else {
        // With no opponent the user is shown as first; the right side keeps the red sticker, but
        // its name, score and status are blanked below.
        colorScoreBoardFields(1, 2);
        lblRightUserName.setText("");
        lblRightUserScore.setText("");
        lblRightUserStatus.setText("");
      }
    }
  }

  /**
   * Both first makes both fields green. One first makes it green and the other red. Neither first
   * makes both blue.
   */
  private void colorScoreBoardFields(int userPlace, int opponentPlace) {
    if (userPlace == 1 && userPlace == opponentPlace) {
      fldLeftUser.setBackgroundResource(fieldGreen);
      fldRightUser.setBackgroundResource(fieldGreen);
      lblLeftUserStatus.setText(POS_FIRST);
      lblRightUserStatus.setText(POS_FIRST);
    } else if (userPlace == 1) {
      fldLeftUser.setBackgroundResource(fieldGreen);
      fldRightUser.setBackgroundResource(fieldRed);
      lblLeftUserStatus.setText(POS_FIRST);
      lblRightUserStatus.setText(getPlace(opponentPlace));
    } else if (opponentPlace == 1) {
      fldLeftUser.setBackgroundResource(fieldRed);
      fldRightUser.setBackgroundResource(fieldGreen);
      lblLeftUserStatus.setText(getPlace(userPlace));
      lblRightUserStatus.setText(POS_FIRST);
    } else {
      fldLeftUser.setBackgroundResource(fieldBlue);
      fldRightUser.setBackgroundResource(fieldBlue);
      lblLeftUserStatus.setText(getPlace(userPlace));
      lblRightUserStatus.setText(getPlace(opponentPlace));
    }
  }

  /**
   * Builds the English ordinal, with 11, 12 and 13 (also 111 and the like) taking "th". Examples:
   * 1 gives "1st", 11 gives "11th", 22 gives "22nd", 113 gives "113th", and 0 gives "0th".
   */
  private String getPlace(final int place) {
    final int reminder1 = place % 10;
    final int reminder2 = place % 100;

    String postfix;
    if (reminder1 == 1 && reminder2 != 11) {
      postfix = POS_FIRST_POSTFIX;
    } else if (reminder1 == 2 && reminder2 != 12) {
      postfix = POS_SECOND_POSTFIX;
    } else if (reminder1 == 3 && reminder2 != 13) {
      postfix = POS_THIRD_POSTFIX;
    } else {
      postfix = POS_TH_POSTFIX;
    }
    return new StringBuilder(4).append(place).append(postfix).toString();
  }

  @Override
  public void onStartingGame() {
    // Score exchange starts only when the game starts, and the own name is shown before the first
    // scoreboard replaces it.
    ingameScoreProgress.start();
    lblLeftUserName.setText(MNDirect.getSession().getMyUserName());
  }

  @Override
  public void onFinishingGame() {
    super.onFinishingGame();
    // Exchange stops before scores are posted, so no progress update follows the final score.
    ingameScoreProgress.stop();
    app.postScoresOnlyIfLoggedIn();
    finishGameActivity(UIConstants.BACK_TO_CALLER);
  }

  @Override
  public void onTerminatingGame() {
    ingameScoreProgress.stop();
    // A terminated game is also cancelled on the network side, unlike a normal finish.
    MNDirect.cancelGame();
    finishGameActivity(UIConstants.BACK_TO_CALLER);
  }

  @Override
  public void onTimerTick(int newTime, int userScores) {
    // Every tick and every score change post the current total; outside the progress model the
    // proxy drops them.
    ingameScoreProgress.postScore(userScores);
    super.onTimerTick(newTime, userScores);
  }

  @Override
  public void onUpdatingScore(int userScores) {
    ingameScoreProgress.postScore(userScores);
    super.onUpdatingScore(userScores);
  }

  @Override
  public void oppAvatarLoaded(final Bitmap image) {
    // May be called from a loader thread, so the view is only touched on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        fldRightAvatar.setImageBitmap(image);
      }
    });
  }

  @Override
  public void ourAvatarLoaded(final Bitmap image) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        fldLeftAvater.setImageBitmap(image);
      }
    });
  }

  /* score progress provider, active only in progress model */
  private class ScoreProgressProxy {
    /**
     * Non-null only in the progress play model, so postScore, start and stop do nothing in every
     * other model.
     */
    private MNScoreProgressProvider psp;

    /* for progress model */
    public ScoreProgressProxy(MNSession session, MNScoreProgressProvider.IEventHandler eventHandler, int refreshInterval, int updateDelay) {

      // Reads the outer activity's gameQuabeLiaParams, so it needs that field to be set before the
      // proxy is built.
      if (gameQuabeLiaParams.playModel == 4096) {
        psp = new MNScoreProgressProvider(session, refreshInterval, updateDelay);
        psp.addEventHandler(eventHandler);
      }

    }

    public ScoreProgressProxy(MNSession session, MNScoreProgressProvider.IEventHandler eventHandler) {
      this(session, eventHandler, 0, 0);
    }

    public void postScore(int score) {
      if (psp != null) {
        psp.postScore(score);
      }
    }

    public void start() {
      if (psp != null) {
        psp.start();
      }
    }

    public void stop() {
      if (psp != null) {
        psp.stop();
      }
    }

  }
}
