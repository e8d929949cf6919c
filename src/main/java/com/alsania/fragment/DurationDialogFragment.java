/*
 * Shows a dialog with a number picker of durations in 15-minute steps and reports the choice to a
 * DurationFragmentListener. The picker's value is an index, and both directions convert through
 * VALUES_STEP: a preset duration is divided by it to select a row, and the chosen row is
 * multiplied by it on OK. setSelectedDuration must be called before the dialog is created for the
 * preset to take effect on it.
 */
package com.alsania.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.alsania.R;

import net.simonvt.numberpicker.NumberPicker;

public class DurationDialogFragment extends DialogFragment {

	private AlertDialog alertDialog;
	private NumberPicker numberPicker;
	private static final int VALUES_STEP = 15;
	private static final int MAX_VALUES = 200; // upper bound of displayed minutes
	private int minutes;
	private DurationFragmentListener durationListener;

	public DurationDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context themedContext;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Light_NoTitleBar);
		}

		LayoutInflater inflater =  (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fragmentView = inflater.inflate(R.layout.fragment_duration_picker, null);

		numberPicker = (NumberPicker)fragmentView.findViewById(R.id.numberPicker);
		// 200 / 15 = 13, so there are 14 entries, labelled 0, 15, ... 195; the labels are only
		// text, and the picker's own value stays the index 0 to 13.
		String [] values = new String[MAX_VALUES/VALUES_STEP + 1];
		for(int i=0;i<values.length; i++) {
			values[i] = Integer.toString(i*VALUES_STEP);
		}

		numberPicker.setDisplayedValues(values);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(values.length-1);
		
		// Integer division rounds the preset down to a step, so 50 minutes selects index 3, shown
		// as 45. A preset of 0 or less skips setValue, leaving the picker at its initial value.
		if(minutes>0) {
			numberPicker.setValue(minutes/VALUES_STEP);
		}
		
		// keep the picker from taking focus
		numberPicker.setFocusable(false);
		numberPicker.setFocusableInTouchMode(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setView(fragmentView)

		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				if (durationListener != null) {
					// Converts the index back to minutes, so index 4 becomes 60.
					durationListener.onDurationSelected(numberPicker.getValue()*VALUES_STEP);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (durationListener != null) {
					durationListener.onDurationCanceled();
				}
			}
		});

		alertDialog = builder.create();
		return alertDialog;
	}
	
	public interface DurationFragmentListener {
		void onDurationSelected(int minutes);
		void onDurationCanceled();
	}

	/**
	 * @return the durationListener
	 */
	public DurationFragmentListener getDurationListener() {
		return durationListener;
	}

	/**
	 * @param durationListener the durationListener to set
	 */
	public void setDurationListener(DurationFragmentListener durationListener) {
		this.durationListener = durationListener;
	}
	
	public void setSelectedDuration(int minutes) {
		this.minutes = minutes;
	}

}
