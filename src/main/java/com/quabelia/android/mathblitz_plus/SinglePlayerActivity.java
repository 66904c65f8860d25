package com.quabelia.android.mathblitz_plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SinglePlayerActivity extends GameActivity {
        
	private boolean isHomePressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
												
		gameController.startGame(this);
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		gameController.pauseGame();		
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		isHomePressed = false;
		gameController.resumeGame();
	}	
	
	@Override
	protected void onStop() {		
		super.onStop();
		
		// The game is terminated only when the activity stops without having saved state.
		if(!isHomePressed)
		{
			gameController.terminateGame();
		}
	}
	
	@Override
	protected void onBackToMenuButtonClick(View v) {
		gameController.terminateGame();
		
		finish();
	}
	
	@Override
	public void onFinishingGame() {
		super.onFinishingGame();

		app.postScoresOnlyIfLoggedIn();
		Intent intent = new Intent(this, GameResultsActivity.class);		
		startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// BACK_TO_CALLER restarts the game and BACK_TO_MAIN_MENU closes this screen. Any other code
		// leaves the activity as it is.
		if(resultCode == UIConstants.BACK_TO_CALLER)
		{
			gameController.startGame(this);			
		}
		else if(resultCode == UIConstants.BACK_TO_MAIN_MENU)
		{
			finish();			
		}
	}
	
	@Override 
	protected void onSaveInstanceState(Bundle oustState) {
		// Runs when the system may reclaim the activity, such as on Home, before onStop, so onStop
		// keeps the game alive. onResume clears the flag again.
		isHomePressed = true;
		super.onSaveInstanceState(oustState);
	}
	
}
