/*
 * Lets the user type integer values for two sides across five columns and posts the complete ones
 * for the event passed in the intent. Five clickable cells per side show the columns, and one
 * column at a time is loaded into the two edit fields. onClick is the single point that moves
 * data: it writes the fields back into scoreA/scoreB for the old column, repaints its cells,
 * switches selectedIndex and loads the new column into the fields. Enter moves from the A field to
 * the B field, then on to the next column. okAction saves the current column, posts the leading
 * complete columns and finishes on success.
 */
package com.alsania;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEventScorePost;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

public class EventScoreActivity extends AlsaniaPlainActivity implements View.OnClickListener, View.OnKeyListener {

	/*
	 * IN-OUT parameters
	 */
	public static final String EVENT_OBJECT = "event_object";
	public static final String SIDE_A = "sideA";
	public static final String SIDE_B = "sideB";

	/*
	 * Internal members
	 */
	private SportEvent event;
	private EditText scoreAEditText;
	private EditText scoreBEditText;
	/**
	 * Position i in each cell list is column i; both lists hold five cells, matching the arrays'
	 * length, because onClick uses a list position as an array index.
	 */
	private ArrayList<TextView> scoreATextViews = new ArrayList<TextView>();
	private ArrayList<TextView> scoreBTextViews = new ArrayList<TextView>();
	/**
	 * Column whose values are currently shown in the two edit fields; it starts at column 0.
	 */
	private int selectedIndex = 0;
	/**
	 * Per-column values, where -1 stands for "no value"; onCreate fills every slot with -1.
	 */
	private int[] scoreA = new int[5];
	private int[] scoreB = new int[5];

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_score);

		// Read only to be handed to the post in okAction.
		event = (SportEvent) getIntent().getSerializableExtra(EVENT_OBJECT);
		scoreAEditText = (EditText) findViewById(android.R.id.text1);
		scoreBEditText = (EditText) findViewById(android.R.id.text2); 

		scoreATextViews.add( (TextView) findViewById(R.id.scoreA1) );
		scoreATextViews.add( (TextView) findViewById(R.id.scoreA2) );
		scoreATextViews.add( (TextView) findViewById(R.id.scoreA3) );
		scoreATextViews.add( (TextView) findViewById(R.id.scoreA4) );
		scoreATextViews.add( (TextView) findViewById(R.id.scoreA5) );
		scoreBTextViews.add( (TextView) findViewById(R.id.scoreB1) );
		scoreBTextViews.add( (TextView) findViewById(R.id.scoreB2) );
		scoreBTextViews.add( (TextView) findViewById(R.id.scoreB3) );
		scoreBTextViews.add( (TextView) findViewById(R.id.scoreB4) );
		scoreBTextViews.add( (TextView) findViewById(R.id.scoreB5) );

		for (int i = 0; i < scoreATextViews.size(); i++)
		{
			final TextView tvA = scoreATextViews.get(i);
			tvA.setClickable(true);
			tvA.setOnClickListener(this);

			final TextView tvB = scoreBTextViews.get(i);
			tvB.setClickable(true);
			tvB.setOnClickListener(this);

			scoreA[i] = -1;
			scoreB[i] = -1;
		} 

		scoreAEditText.setOnKeyListener(this);
		scoreBEditText.setOnKeyListener(this);

		// Selecting column 0 while it is already selected stores the fields' parsed contents (-1
		// when they are empty), sets the cell texts and highlights the first column, so the first
		// paint goes through the same path as a tap.
		onClick( scoreATextViews.get(selectedIndex) );
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v)
	{
		// A cell from either row gives its column, so tapping the third B cell selects column 2,
		// just like the third A cell.
		int i = scoreATextViews.indexOf(v);
		if (i < 0)
			i = scoreBTextViews.indexOf(v);

		// Views that are not score cells give -1 and change nothing.
		if (i >= 0)
		{
			final TextView tvA = scoreATextViews.get(selectedIndex);
			tvA.setBackgroundColor(Color.TRANSPARENT);
			tvA.setTextColor(Color.WHITE);
			final TextView tvB = scoreBTextViews.get(selectedIndex);
			tvB.setBackgroundColor(Color.TRANSPARENT);
			tvB.setTextColor(Color.WHITE);

			// Must run before selectedIndex changes, since the fields still hold the old column's
			// values.
			scoreA[selectedIndex] = parseCurrentEditText(scoreAEditText);
			scoreB[selectedIndex] = parseCurrentEditText(scoreBEditText);
			if (scoreA[selectedIndex] >= 0)
				tvA.setText(""+scoreA[selectedIndex]);
			else
				tvA.setText(R.string.score_partial_no_result);
			if (scoreB[selectedIndex] >= 0)
				tvB.setText(""+scoreB[selectedIndex]);
			else
				tvB.setText(R.string.score_partial_no_result);

			selectedIndex = i;

			final TextView tvA1 = scoreATextViews.get(selectedIndex);
			tvA1.setBackgroundColor(Color.WHITE);
			tvA1.setTextColor( getResources().getColor( R.color.blue_color ) );
			final TextView tvB1 = scoreBTextViews.get(selectedIndex);
			tvB1.setBackgroundColor(Color.WHITE);
			tvB1.setTextColor( getResources().getColor( R.color.blue_color ) );

			// A value of -1 is shown as an empty field, which parses back to -1 on the next save.
			if (scoreA[selectedIndex] >= 0)
				scoreAEditText.setText(""+scoreA[selectedIndex]);
			else
				scoreAEditText.setText("");
			if (scoreB[selectedIndex] >= 0)
				scoreBEditText.setText(""+scoreB[selectedIndex]);
			else
				scoreBEditText.setText("");
		}
	}

	private int parseCurrentEditText(final EditText et)
	{
		int i = -1;
		// Empty or non-numeric text leaves -1; "-3" parses to -3, which the >= 0 checks treat like
		// no value.
		try { i = Integer.parseInt(et.getText().toString()); } catch (NumberFormatException e) {}

		return i;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Only Enter key-down is handled; returning false lets the default key handling still run.
		if (
				(event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)
				) {
			if ( v == scoreAEditText )
			{
				// Keeps the soft keyboard up while focus moves from the A field to the B field.
				getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
				scoreBEditText.requestFocus();
			}
			else
			{
				// Enter from the B field saves and advances one column, wrapping: from column 4,
				// (4 + 1) % 5 gives column 0.
				onClick( scoreATextViews.get((selectedIndex + 1) % scoreA.length) );
				scoreBEditText.requestFocus();
			}
		}

		return false;
	}

	public void okAction(final View v)
	{
		// Blocks repeated posts until onPostExecute makes the button clickable again.
		v.setClickable(false);

		// Selecting the current column again saves the values typed into the fields.
		onClick( scoreATextViews.get(selectedIndex) );

		final ArrayList<Integer> sA = new ArrayList<Integer>();
		final ArrayList<Integer> sB = new ArrayList<Integer>();
		// Only the leading run of columns with both values is sent: if columns 0 and 1 are
		// complete and column 2 lacks a B value, two values per side are posted even when column 3
		// is complete.
		for (int i = 0; i < scoreA.length; i++)
		{
			if ((scoreA[i] < 0) || (scoreB[i] < 0))
				break;

			sA.add( scoreA[i] );
			sB.add( scoreB[i] );
		}

		new AlsaniaEventScorePost(this, event, sA, sB)
		{
			@Override
			protected void onPostExecute(final AlsaniaConnectionError result)
			{
				v.setClickable(true);
				// A null result means the post succeeded; otherwise the screen stays open for a
				// retry.
				if (result != null)
				{
					Toast.makeText(EventScoreActivity.this, R.string.failed_to_set_score_msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					EventScoreActivity.this.setResult(Activity.RESULT_OK);
					EventScoreActivity.this.finish();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
