/*
 * Abstract base for venue screens. It installs R.layout.titlebar_venues as the custom title and
 * offers home, search and back handlers. Each subclass must supply onVenuesListAction. Unlike the
 * other bases, it looks up listImageView whether or not the title is supported.
 */
package com.alsania;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * Basic activity with title on top with specific logic for venues.
 * 
 */
public abstract class AlsaniaVenuesBaseActivity extends FragmentActivity {

	protected TextView backTextView;

	protected ImageView listImageView;

	@Override
	public void setContentView(int layoutResID) {
		// requests the custom title before adding the contentView.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.setContentView(getLayoutInflater().inflate(layoutResID, null));

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_venues);
			backTextView = (TextView) findViewById(R.id.backTV);
		}
		// Searched in the whole window; this is null if neither the content nor the title contains
		// R.id.listImageView.
		listImageView = (ImageView) findViewById(R.id.listImageView);
	}

	public void homeAction(View v) {
		Intent intent = new Intent(this, InitialActivity.class);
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

	/**
	 * Subclasses must implement this; the base class never calls it.
	 */
	public abstract void onVenuesListAction(View v);

}
