/*
 * Base for picker screens that return a result. It installs R.layout.titlebar_selector as the
 * custom title and finds its cancel text view. cancelAction reports RESULT_CANCELED to the caller;
 * SearchActivity and SportSelectionListActivity extend this class.
 */
package com.alsania;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Basic activity with Cancel button.
 * 
 * 
 */
public class AlsaniaPlainActivity extends FragmentActivity {

	protected TextView cancelTextView;

	@Override
	public void setContentView(int layoutResID) {
		// requests the custom title before adding the contentView.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.setContentView(getLayoutInflater().inflate(layoutResID, null));

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_selector);
			// Stays null when the custom title is not supported.
			cancelTextView = (TextView) findViewById(R.id.cancelTV);
		}
	}

	public void cancelAction(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
