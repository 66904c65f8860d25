/*
 * Holds the app-wide game state and connects the MultiNet session to the screens. Settings,
 * results and the game controller are created lazily, and clear() drops them so they are rebuilt
 * on next use. Player and opponent avatars are downloaded on background threads and passed to
 * registered callbacks. Achievements are tracked twice: persistently in LocalRecords, and in
 * memory in a flag array that mirrors what the server reports and is rebuilt on each login.
 * onCreate must run before unlockAchievementRequest, because localRecords is created there.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quabelia.android.mathblitz_plus.game.GameController;
import com.quabelia.android.mathblitz_plus.game.GameResults;
import com.quabelia.android.mathblitz_plus.game.GameSettings;
import com.quabelia.android.mathblitz_plus.game.IQuabeLiaGameEventHandler;
import com.quabelia.android.mathblitz_plus.game.LocalRecords;
import com.quabelia.multinet.IMNDirectEventHandler;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNErrorInfo;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNAchievementsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate, and reports crashes with a toast.
 */
@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY", 
		forceCloseDialogAfterToast = false,
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text
		)

public class MathGameApp extends Application implements MNAchievementsProvider.IEventHandler {
	
	/**
	 * The download thread invokes this callback, not the UI thread, so an implementation that
	 * touches views must switch threads itself.
	 */
	public interface OpponentAvatarEvent {
		void oppAvatarLoaded(Bitmap oppAvImage);
	}
	
	/**
	 * Null means our avatar is not loaded yet; updateOurAvatar relies on this, and going offline
	 * resets it to null.
	 */
	public Bitmap ourAvatarImg = null;
	public Bitmap oppAvatarImg = null;
	/**
	 * The userId of the opponent whose image is held; it stays 0 until the first download
	 * finishes.
	 */
	public long oppAvatarId = 0;
	private OpponentAvatarEvent opponentAvatarHandle = null;
	
	public interface OurAvatarEvent {
		void ourAvatarLoaded(Bitmap ourAvImage);
	}
	
	/**
	 * Only one listener is kept; each setter call replaces the previous one.
	 */
	private OurAvatarEvent ourAvatarHandle = null;
	
	public void setOpponentAvatarEvent(OpponentAvatarEvent handle){
		opponentAvatarHandle = handle;
	}
	
	/**
	 * Decodes the bundled resource again on each call and returns a new Bitmap.
	 */
	public Bitmap getDefaultAvatar(){
		Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(),
				R.drawable.sticker_avatar);
		return bmp;
	}
	
	public void setOurAvatarEvent(OurAvatarEvent handle){
		ourAvatarHandle = handle;
	}
	
	// Returns null if the image cannot be downloaded or decoded
	private Bitmap downloadImageByUrl(String url){
		URL ourUrl = null;
		Bitmap bmp = null;
		
		try {
			ourUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
        try {
            HttpURLConnection conn= (HttpURLConnection)ourUrl.openConnection();    
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect(); 

            InputStream is = conn.getInputStream();
            BitmapFactory.Options bmo = new BitmapFactory.Options();
            bmo.outHeight = 50;
            bmo.outWidth = 50;
            // decodeStream yields null when the data is not a decodable image, so the method
            // returns null and callers substitute the default avatar.
            bmp = BitmapFactory.decodeStream(is, null, bmo);
            is.close();
            conn.disconnect();

        } catch (IOException e) {
        	e.printStackTrace();
        }
        return bmp;
	}
	
	/**
	 * Always downloads, whatever image is held. The image and id are stored before the listener is
	 * notified, and the listener is read at that moment, so a listener set during the download
	 * still receives the image.
	 */
	public void updateOpponentImageForce(final MNUserInfo uInfo){
		
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		    	
		    	  oppAvatarImg = downloadImageByUrl(uInfo.getAvatarUrl());
				  if (oppAvatarImg == null){
					  oppAvatarImg = getDefaultAvatar();
				  }
				  
				  oppAvatarId = uInfo.userId;
				  if (opponentAvatarHandle != null){
					  opponentAvatarHandle.oppAvatarLoaded(oppAvatarImg);
				  }
		    	}
		});

		thread.start(); 
	}
	
	/**
	 * Skips the download when the id matches the one held: with 7 held, a call for user 7 does
	 * nothing and a call for user 9 downloads. oppAvatarId changes only when the thread finishes.
	 */
	public void updateOpponentImage(MNUserInfo uInfo){
		
		  if (uInfo.userId != oppAvatarId){
			  updateOpponentImageForce(uInfo);
		  }
	}
	
	public void updateOurAvatarForce(){
		// The URL is read on the calling thread, so an MNDirect session with user info must exist
		// when this is called.
		final String ourAvatarUrl = MNDirect.getSession().getMyUserInfo().getAvatarUrl();
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		    	  ourAvatarImg = downloadImageByUrl(ourAvatarUrl);
				  if (ourAvatarImg == null){
					  ourAvatarImg = getDefaultAvatar();
				  }
				  
				  if (ourAvatarHandle != null) {
					  ourAvatarHandle.ourAvatarLoaded(ourAvatarImg);
				  }
		    	}
		  });
		thread.start(); 
	}
	
	/**
	 * Downloads only while no avatar is held; the offline handler clears it, so the next login
	 * reloads it.
	 */
	public void updateOurAvatar(){
		  if (ourAvatarImg == null){
			  updateOurAvatarForce();
		  }
	}

	@Override
	public void onCreate() {
		// ACRA is initialised before the achievement array and the local records are set up, so
		// failures while loading the records are also reported.
		super.onCreate();
		
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
		// One flag per achievement id, all false until the server list or a callback marks them.
		unlockedAchievements = new boolean[ GameResults.ACHIEVEMENT_TOTAL_COUNT ];
		
		localRecords = new LocalRecords( this );
		localRecords.Load();
	}

	private MNAchievementsProvider	achievementsPlugin;
	public LocalRecords localRecords;

	public void setMNAchievementsPlugin(MNAchievementsProvider plugin) {
		// Shuts down the old provider before replacing it; passing null, as clear() does, shuts it
		// down and leaves no provider.
		if (achievementsPlugin != null) achievementsPlugin.shutdown();
		
		achievementsPlugin = plugin;
	}

	public MNAchievementsProvider getMNAchievementsPlugin() {
		return achievementsPlugin;
	}

	/**
	 * Server-side unlock flags indexed by achievement id; mark and is ignore ids at or above the
	 * length.
	 */
	private boolean[] unlockedAchievements;
	
	/**
	 * The local step and the server step are independent. The local record is written and the game
	 * activity notified only on the first unlock. The request is then sent whenever we are online
	 * and the server flags do not show the achievement. For example, id 3 unlocked earlier while
	 * offline skips the local step but is still sent once online.
	 */
	public void unlockAchievementRequest( int achievementID ) {
		
		if( !localRecords.isAchievementUnlocked(achievementID) )
		{
			localRecords.unlockAchievement(achievementID);
			
			if( gameActivity != null )
			{
				gameActivity.onAchievementUnlocked(achievementID);
			}
		}
    	
    	// Sending does not set the flag; only onPlayerAchievementUnlocked does, so repeated calls
    	// before that callback send again.
    	if( MNDirect.isOnline() && !isAchievementUnlocked(achievementID) ) {
    		sendUnlockAchievementRequest(achievementID);
    	}
    }
	
	public void sendUnlockAchievementRequest(int achievementId) {
		if (achievementsPlugin != null) {
			achievementsPlugin.unlockPlayerAchievement(achievementId);
		}
	}

	public void markAchievementAsUnlocked(int achievementId) {
		// Only the upper bound is checked; larger ids are silently ignored.
		if (achievementId < unlockedAchievements.length) {
			unlockedAchievements[achievementId] = true;
		}
	}

	public boolean isAchievementUnlocked(int id) {
		return id < unlockedAchievements.length && unlockedAchievements[id];
	}

	public void clearAchievements() {
		// A fresh array resets every flag to false.
		unlockedAchievements = new boolean[ GameResults.ACHIEVEMENT_TOTAL_COUNT ];
	}

	private GameSettings        settings;
	private GameResults			results;
	private GameController		gameController;
	
    private boolean isMnDirectInitializedFlag;
    
    private MNGameParams      quabeliaGameParams;
    private Activity          quabeliaViewActivity;
    
    private StartGameActivity startGameActivity;
    private GameActivity      gameActivity;
    
    /**
     * Turns MultiNet session callbacks into actions on this application's state and activities.
     */
    public class AppMNDirectHandler implements IMNDirectEventHandler {
    	
        @Override
        public void mnDirectErrorOccurred( MNErrorInfo error ) {
        	
        }
        
        /**
         * Starts true, so the first login notifies the start screen once; later notifications
         * happen only when the state actually changes.
         */
        private boolean isOffline = true;

        @Override
        public void mnDirectSessionStatusChanged( int statusCode ) {
            // 50: logged in, 0: offline
            if( statusCode == 50 ) {

            	// Flags are reset and then refilled from the provider's list, so after each login
            	// the array matches the server exactly.
            	clearAchievements();

                MNAchievementsProvider plugin = getMNAchievementsPlugin();
                
                if( plugin != null ) {
                    MNAchievementsProvider.PlayerAchievementInfo[]  unlockedAchievements = plugin.getPlayerAchievementsList();
                    
                    for (MNAchievementsProvider.PlayerAchievementInfo unlockedAchievement : unlockedAchievements) {
						markAchievementAsUnlocked(unlockedAchievement.id);
					}
                }

                if( isOffline ) {
                    getStartGameActivity().onMultiNetOnline();
                    isOffline = false;
                }

                // Downloads our avatar only if none is held, for example after the offline branch
                // cleared it.
                updateOurAvatar();
            }else if( statusCode == 0 ) {
                if( !isOffline ) {
                    getStartGameActivity().onMultiNetOffline();
                    isOffline = true;
                }
                // Clearing the image forces a fresh download at the next login.
                ourAvatarImg = null;
            }
        }

        @Override
        public void mnDirectSessionReady( MNSession session ) {
            // A new provider is made for each session, with this application registered so that
            // server unlock events reach onPlayerAchievementUnlocked; the setter shuts down the
            // previous provider.
            MNAchievementsProvider plugin = new MNAchievementsProvider(session);
            plugin.addEventHandler( MathGameApp.this );
            setMNAchievementsPlugin( plugin );
        }

        @Override
        public void mnDirectDoStartGameWithParams( MNGameParams gameParams )
        {
            // The params are stored before MultiplayerActivity starts, so getQuabeLiaGameParams
            // can return them from then on.
            setQuabeLiaGameParams(gameParams);

            Intent intent = new Intent(MNDirect.getView().getContext(), MultiplayerActivity.class );
            MNDirect.getView().getContext().startActivity( intent );
        }

        @Override
        public void mnDirectDidReceiveGameMessage( String s, MNUserInfo userInfo ) {

        }

        @Override
        public void mnDirectDoCancelGame() {
            // Forwarded only when the current game activity implements the handler interface.
            IQuabeLiaGameEventHandler handler = getGameEventHandler();

            if( handler != null ) {
                handler.onQuabeLiaCanceledGame();
            }
        }

        @Override
        public void mnDirectDoFinishGame() {
            IQuabeLiaGameEventHandler handler = getGameEventHandler();

            if( handler != null ) {
                handler.onQuabeLiaFinishedGame();
            }
        }

        @Override
        public void mnDirectViewDoGoBack() {
            // Finishes whichever activity is showing the MultiNet view, then forgets it even when
            // none was set.
            Activity showingActivity = getQuabeLiaViewActivity();

            if( showingActivity != null ) {
                Log.i("QuabeLiaNetActivity", "mnDirectViewDoGoBack:");
                showingActivity.finish();
            }

            setQuabeLiaViewActivity(null);
        }
    };

	/**
	 * Shuts down the achievement provider first, then the MultiNet session if it was started, then
	 * drops cached game state and activity references. localRecords, the avatars and the start
	 * activity are kept.
	 */
	public void clear(){
		
		setMNAchievementsPlugin(null);
		
		if( isMnDirectInitialized() ) {
			MNDirect.shutdownSession();
			setMnDirectInitialized( false );
		}

		unlockedAchievements = new boolean[ GameResults.ACHIEVEMENT_TOTAL_COUNT ];
		settings = null;
		results = null;
		gameController = null;

        quabeliaGameParams = null;

        gameActivity = null;
        quabeliaViewActivity = null;
	}
	
	public GameSettings getSettings() {
		// Created on first use, and again after clear() sets it to null.
		if (settings == null) {
			settings = new GameSettings();
		}
		return settings;
	}

	public GameResults getResults() {
		if (results == null) {
			results = new GameResults();
		}
		return results;
	}
	
	public GameController getGameController() {
		if (gameController == null) {
			// The controller is built from the same settings and results objects the getters
			// return, so all three stay consistent until clear() drops them together.
			gameController = new GameController(getSettings(), getResults());
		}
		return gameController;
	}
	
	public void setMnDirectInitialized( boolean value ) {
		isMnDirectInitializedFlag = value;
	}

	public boolean isMnDirectInitialized() {
		return isMnDirectInitializedFlag;
	}

    public MNGameParams getQuabeLiaGameParams() {
        return quabeliaGameParams;
    }

    public void setQuabeLiaGameParams( MNGameParams gameParams ) {
        this.quabeliaGameParams = gameParams;
    }

    public Activity getQuabeLiaViewActivity() {
        return quabeliaViewActivity;
    }

    public void setQuabeLiaViewActivity( Activity activity ) {
        this.quabeliaViewActivity = activity;
    }

    public IQuabeLiaGameEventHandler getGameEventHandler() {
        // Returns null when no game activity is set or it does not implement the handler.
        // QuabeLia cancel and finish events are then ignored.
        return gameActivity instanceof IQuabeLiaGameEventHandler ? (IQuabeLiaGameEventHandler)gameActivity : null;
    }

    public StartGameActivity getStartGameActivity() {
        return startGameActivity;
    }

    public void setStartGameActivity( StartGameActivity startGameActivity ) {
        this.startGameActivity = startGameActivity;
    }

    public GameActivity getGameActivity() {
        return gameActivity;
    }

    public void setGameActivity( GameActivity gameActivity ) {
        this.gameActivity = gameActivity;
    }

    public void postScoresOnlyIfLoggedIn() {
        postScores( false );
    }

    public void postScoresEvenIfNotLoggedIn() {
        postScores( true );
    }

    /**
     * Nothing is posted until MultiNet is initialised. Racing mode posts the duration and other
     * modes post the score. Online, the score is posted directly; offline, it is queued as pending
     * only when the flag is true, so postScoresOnlyIfLoggedIn drops it.
     */
    private void postScores( boolean postImmediatelyIfNotLoggedIn ) {
	    if( isMnDirectInitialized() ) {
            int scoreToPost = 0;

            if( getSettings().getMode() == GameSettings.Mode.RACING ) {
                scoreToPost = getResults().getDuration();
            }else {
                scoreToPost = getResults().getScore();
            }

            if (MNDirect.isOnline()) {
                MNDirect.postGameScore(scoreToPost);
            }else if( postImmediatelyIfNotLoggedIn ) {
                MNDirect.postGameScorePending(scoreToPost);
            }
        }
    }

	/**
	 * The provider calls this when its achievement list changes; it does nothing here.
	 */
	@Override
	public void onGameAchievementListUpdated() {
		
	}
	
	@Override
	public void onPlayerAchievementUnlocked(final int achievement) {
		if (!isAchievementUnlocked(achievement)) {
			markAchievementAsUnlocked(achievement);
			
			if (gameController != null) {
				gameController.onAchievementUnlocked(achievement);
			}

			getResults().unlockAchievement(achievement);
		}
	}
}
