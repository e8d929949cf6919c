/*
 * Base screen with the custom title bar. It overrides setContentView to ask for the custom-title
 * window feature, inflate the layout and then install R.layout.titlebar. It also offers click
 * handlers to go home, open search, or close the screen.
 */
package com.alsania;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 
 * Basic activity with title on top.
 * 
 */
public class AlsaniaBaseActivity extends FragmentActivity {

	protected TextView backTextView;

	@Override
	public void setContentView(int layoutResID) {
		// requests the custom title before adding the contentView.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.setContentView(getLayoutInflater().inflate(layoutResID, null));

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			// Stays null when the custom title is not supported.
			backTextView = (TextView) findViewById(R.id.backTV);
		}
	}

	public void homeAction(View v) {
		Intent intent = new Intent(this, InitialActivity.class);
		// CLEAR_TOP finishes the activities above an existing InitialActivity instead of stacking
		// a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void searchAction(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void backAction(View view) {
		finish();
	}
}
