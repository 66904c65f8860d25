/*
 * Shows the instructions layout and closes when its back button is tapped, and keeps itself
 * registered with MNDirectUIHelper as the host activity only between onResume and onPause.
 */
package com.quabelia.android.mathblitz_plus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quabelia.multinet.MNDirectUIHelper;

public class InstructionsActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);

		findViewById(R.id.btn_back_from_instructions).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so the helper is not left holding this screen while it is paused.
		MNDirectUIHelper.setHostActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MNDirectUIHelper.setHostActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_from_instructions) {
			finish();
		}
	}
}
