/*
 * Shows the network layer's shared view as the whole screen. onCreate initializes MNDirect once
 * per app, using a flag held by the app, syncs the default game set with the settings, and handles
 * two intent extras. POST_SCORES sets the leaderboard page to open after login and posts scores;
 * SHOW_LEADERBOARD jumps straight to the leaderboard. Because the view is shared, onDestroy
 * removes it from its parent and clears its host.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quabelia.multinet.MNDirect;

public class QuabeLiaNetActivity extends Activity {
  /**
   * Only the presence of these extras is checked; their values are never read.
   */
  public static final String POST_SCORES = "POST_SCORES";
  public static final String SHOW_LEADERBOARD = "SHOW_LEADERBOARD";
  private MathGameApp app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    app = (MathGameApp) getApplication();

    if (!app.isMnDirectInitialized()) {
      MNDirect.init(Integer.parseInt(getString(R.string.mn_game_id)),
          getString(R.string.mn_game_api_secret), app.new AppMNDirectHandler(), this);
      app.setMnDirectInitialized(true);
    }

    if (MNDirect.getDefaultGameSetId() != app.getSettings().getGamesetId()) {
      MNDirect.setDefaultGameSetId(app.getSettings().getGamesetId());
    }

    if (getIntent().hasExtra(POST_SCORES)) {

      // Example: game set 3 gives the page "Leaderboard:3".
      MNDirect.execAppCommand("setAfterLoginPage", "Leaderboard:"
          + app.getSettings().getGamesetId());

      app.postScoresEvenIfNotLoggedIn();
    }
    if (getIntent().hasExtra(SHOW_LEADERBOARD)) {
      MNDirect.execAppCommand("jumpToLeaderboard", null);
    }
    app.setQuabeLiaViewActivity(this);
    setContentView(MNDirect.getView());
    MNDirect.getView().setHostActivity(this);
    MNDirect.getView().requestFocus();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked again on every resume, so the default game set follows the current settings.
    if (MNDirect.getDefaultGameSetId() != app.getSettings().getGamesetId()) {
      MNDirect.setDefaultGameSetId(app.getSettings().getGamesetId());
    }
  }

  @Override
  public void onDestroy() {
    // Any failure is logged and caught, so super.onDestroy still runs.
    try {
      View view = MNDirect.getView();
      if (view != null) {
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
          // A view can have only one parent, so it must be removed here before another activity
          // can call setContentView with it.
          vg.removeView(view);
        }
        MNDirect.getView().setHostActivity(null);
      }
    } catch (Throwable err) {
      Log.e("QuabeLiaNetActivity", "onDestroy:", err);
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // BACK_TO_MAIN_MENU is the code MultiplayerActivity sets on back-to-menu. Other results
    // leave this screen open.
    if (resultCode == UIConstants.BACK_TO_MAIN_MENU) {
      finish();
    }
  }
}
