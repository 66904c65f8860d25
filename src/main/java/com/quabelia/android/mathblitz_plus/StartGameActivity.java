/*
 * Builds the start menu: it starts analytics, initializes the MNDirect SDK once per application
 * using a flag kept on the application object, then inflates the layout and makes this activity
 * the click and focus listener of five image buttons. Each game button stores a mode in the shared
 * app settings and opens SinglePlayerActivity, after bringing the SDK's default game set id in
 * line with those settings. onMultiNetOnline and onMultiNetOffline show or hide the network info
 * panel by posting to the UI thread. onResume and onPause give the UI helper this activity as its
 * host only while it is in the foreground.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quabelia.android.mathblitz_plus.game.GameSettings;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectButton;
import com.quabelia.multinet.MNDirectUIHelper;

public class StartGameActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{
	
    /** The tracker */ 
	GoogleAnalyticsTracker tracker;
	
	private MathGameApp app;
	
	private ImageView joniorBtn;
	private ImageView advancedBtn;
	private ImageView racingBtn;
	private ImageView achieventsBtn;
	private ImageView instructionBtn;
	
	private ImageView networkAvatar;
	
	private RelativeLayout multinetInfoLayout;
	
	private static final int QUABELIA_BUTTON_RED_ID = 0;
	private static final int QUABELIA_BUTTON_GREEN_ID = 2;
     
    private int[] quabeliaButtonStates = 
    {
    	 R.drawable.net_icon_disconnected,
    	 R.drawable.net_icon_offline,
    	 R.drawable.net_icon_online	 
    };
    
    /**
     * Takes an index into quabeliaButtonStates, so id must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private Drawable getQuabeLiaStatus(int id) {
    	return getResources().getDrawable(quabeliaButtonStates[id]);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Started Google Analytics tracker		 
		tracker = GoogleAnalyticsTracker.getInstance();		 
		tracker.start("UA-00000000-0", this);	
		tracker.dispatch();
							
		// Set before the SDK opens any connection, so Java networking prefers IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses","false");
		
		app = (MathGameApp)getApplication();
		// The flag lives on the application object, so a recreated activity skips this block. The
		// flag is set only after every call here returns without throwing; a non-numeric
		// mn_game_id makes parseInt throw NumberFormatException.
		if(!app.isMnDirectInitialized()) {			
			// Initialize MNDirect SDK
			MNDirect.init(Integer.parseInt(getString(R.string.mn_game_id)), 
					getString(R.string.mn_game_api_secret), 
					app.new AppMNDirectHandler(), 
					this);
	
			MNDirect.handleApplicationIntent(getIntent());		
			MNDirect.getView().setHostActivity(this);
			
			MNDirectButton.initWithLocation(53);
									
			app.setMnDirectInitialized(true);			
		}
		
		setContentView(R.layout.startgame);
		
		// Runs on every creation, unlike the block above, so the SDK default always starts from
		// the current settings.
		MNDirect.setDefaultGameSetId(app.getSettings().getGamesetId());
		
		joniorBtn = (ImageView)findViewById(R.id.btn_junior);
		advancedBtn = (ImageView)findViewById(R.id.btn_advanced);
		racingBtn = (ImageView)findViewById(R.id.btn_racing);
		achieventsBtn = (ImageView)findViewById(R.id.btn_achievements);
		instructionBtn = (ImageView)findViewById(R.id.btn_info);
		
		networkAvatar = (ImageView)findViewById(R.id.title_img_avatar);
		
		multinetInfoLayout = (RelativeLayout)findViewById(R.id.multinet_info_layout);				
			
	    joniorBtn.setOnClickListener(this);
	    joniorBtn.setOnFocusChangeListener(this);
	    advancedBtn.setOnClickListener(this);
	    advancedBtn.setOnFocusChangeListener(this);
	    racingBtn.setOnClickListener(this);
	    racingBtn.setOnFocusChangeListener(this);
	    achieventsBtn.setOnClickListener(this);
	    achieventsBtn.setOnFocusChangeListener(this);
	    instructionBtn.setOnClickListener(this);
	    instructionBtn.setOnFocusChangeListener(this);

	    app.setStartGameActivity(this);
	    
	    String version = null;
	    TextView lblVersion = (TextView)findViewById(R.id.lbl_version);
	    try {
	        // If the lookup fails, the label keeps whatever text the layout gave it.
	        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	        version = pi.versionName;

	        lblVersion.setText(version);
	    } catch (PackageManager.NameNotFoundException e) {
	    	
	    }
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		
		// Together with onResume, this keeps the helper's host set only while this activity is in
		// the foreground.
		MNDirectUIHelper.setHostActivity( null );
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		
		MNDirectUIHelper.setHostActivity( this );
	}
    
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {		
	}	
	
	private Intent getGameIntent(View v)
	{		
		// Writes only on a mismatch. For example, settings id 3 against an SDK default of 1 sets
		// the default to 3.
		if (app.isMnDirectInitialized() && (MNDirect.getDefaultGameSetId() != app.getSettings().getGamesetId())) {
			MNDirect.setDefaultGameSetId(app.getSettings().getGamesetId());
		}
		
		return new Intent(v.getContext(), SinglePlayerActivity.class);		
	}
	
	@Override
	public void onClick(View v) {	
		Intent intent = null;
		
		// An id matching none of the branches leaves intent null, so the click starts nothing.
		if(v.getId() == R.id.btn_info)
		{			
			intent = new Intent(v.getContext(), InstructionsActivity.class);			
		}
		else if((v.getId() == R.id.btn_achievements))
		{			
			intent = new Intent(v.getContext(), AchievementsActivity.class);			
		}
		else if((v.getId() == R.id.btn_junior))
		{
			app.getSettings().setMode(GameSettings.Mode.JUNIOR);
			intent = getGameIntent(v);			
		}
		else if((v.getId() == R.id.btn_advanced))
		{
			app.getSettings().setMode(GameSettings.Mode.ADVANCED);
			intent = getGameIntent(v);
		}
		else if((v.getId() == R.id.btn_racing))
		{
			app.getSettings().setMode(GameSettings.Mode.RACING);
			intent = getGameIntent(v);
		}		
		
		if(intent!=null)
			startActivity(intent);			
	}	

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy. Once app is null, any later use of it in this activity
		// throws NullPointerException.
		app.clear();
		app = null;
		
		super.onDestroy();
		
		// Stops Google Analytics tracker
		tracker.stop();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if(v instanceof ImageView)
		{
			ImageView i = (ImageView)v;
			
			// A focused button is drawn at alpha 150 of 255, about 59% opaque, and set back to
			// fully opaque when focus leaves. Views that are not ImageViews are left unchanged.
			if(hasFocus)
				i.setAlpha(150);
			else
				i.setAlpha(255);
		}
		
	}
		
	
	public void onMultiNetOnline() {			
			
		// Posting through runOnUiThread lets these methods be called from any thread. INVISIBLE
		// hides the panel but keeps its space in the layout.
		runOnUiThread(new Runnable() { public void run() { multinetInfoLayout.setVisibility(View.VISIBLE);}});
	}
	
	public void onMultiNetOffline() {	
		
		runOnUiThread(new Runnable() { public void run() { multinetInfoLayout.setVisibility(View.INVISIBLE);}});
		
	}
}
