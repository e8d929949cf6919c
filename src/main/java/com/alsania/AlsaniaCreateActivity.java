/*
 * Base screen whose title bar uses R.layout.titlebar_cancel, set up the same way as the other base
 * activities, with a cancel handler that closes the screen.
 */
package com.alsania;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 
 * Basic activity with Cancel button.
 * 
 */
public class AlsaniaCreateActivity extends FragmentActivity {

	protected TextView backTextView;

	@Override
	public void setContentView(int layoutResID) {
		// requests the custom title before adding the contentView.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.setContentView(getLayoutInflater().inflate(layoutResID, null));

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_cancel);
			backTextView = (TextView) findViewById(R.id.backTV);
		}
	}

	public void cancelAction(View v) {
		// No result is set, so a caller that started this for a result receives the default
		// RESULT_CANCELED.
		finish();
	}

}
