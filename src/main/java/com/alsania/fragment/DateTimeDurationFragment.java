/*
 * Lets the user pick a start date, a start time and a duration in minutes, and hands the resulting
 * start and end Calendars to a listener when button1 is pressed. onCreateView seeds startDate and
 * endDate from the arguments (or now and one hour later) and shows them. It also prebuilds a date
 * picker, a time picker and a DurationDialogFragment, which the three row layouts open from
 * onClick. Changing the date or time replaces startDate and shifts endDate by the same amount,
 * keeping the duration; choosing a duration moves only endDate. The fragment keeps no duration
 * field: it recomputes it as endDate minus startDate in whole minutes.
 */
package com.alsania.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alsania.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeDurationFragment extends Fragment implements
		View.OnClickListener, DurationDialogFragment.DurationFragmentListener {
	/**
	 * Argument keys whose values must be Serializable Calendar instances; either may be missing.
	 */
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";

	private TextView dateTextView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;

	private DatePickerDialog startDatePickerDialog;
	private TimePickerDialog startTimePickerDialog;
	private DurationDialogFragment durationDialog;

	private View startDateLayout;
	private View startTimeLayout;
	private View endTimeLayout;

	private Calendar startDate;
	private Calendar endDate;

	private DateFormat dateFormat = DateFormat.getDateInstance();
	private DateFormat timeFormat = DateFormat.getTimeInstance();

	private OnStartEndTimeListener timeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_date_time_duration2, null);

		// When arguments exist they overwrite both fields, including values given through the
		// setters; a missing key yields null and falls through to the defaults below.
		if (getArguments() != null) {
			startDate = (Calendar) getArguments().getSerializable(START_DATE);
			endDate = (Calendar) getArguments().getSerializable(END_DATE);
		}

		if (startDate == null) {
			startDate = Calendar.getInstance();
		}
		
		if (endDate == null) {
			endDate = Calendar.getInstance();
			// The default end is one hour after the start: 60 * 60 * 1000 = 3,600,000 ms.
			endDate.setTimeInMillis(startDate.getTimeInMillis() + 60 * 60
					* 1000);
		}

		dateTextView = (TextView) v.findViewById(R.id.dateView);
		startTimeTextView = (TextView) v.findViewById(R.id.startTimeView);
		endTimeTextView = (TextView) v.findViewById(R.id.endTimeView);

		dateTextView.setText(dateFormat.format(startDate.getTime()));
		startTimeTextView.setText(timeFormat.format(startDate.getTime()));
		// Duration in whole minutes, truncated by integer division; for the default one-hour span
		// 3,600,000 / 60000 = 60, shown as 60 followed by the short minutes label.
		int minutes = (int) ((endDate.getTimeInMillis() - startDate
				.getTimeInMillis()) / 60000L);
		endTimeTextView.setText(minutes + getString(R.string.minutes_short_lbl));

		startDateLayout = v.findViewById(R.id.startDatelayout);
		startDateLayout.setOnClickListener(this);

		startTimeLayout = v.findViewById(R.id.startTimeLayout);
		startTimeLayout.setOnClickListener(this);

		endTimeLayout = v.findViewById(R.id.endTimeLayout);
		endTimeLayout.setOnClickListener(this);

		

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// This calls the private setStartDate(int, int, int) overload, not the public
				// Calendar setter.
				setStartDate(year,monthOfYear,dayOfMonth);
			}
		};

		// On Honeycomb and later the dialog gets the Holo light no-action-bar theme; older
		// platforms use the default dialog theme. The picker starts on startDate as it is at this
		// moment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			startDatePickerDialog = new DatePickerDialog(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
					dateListener, startDate.get(Calendar.YEAR),
					startDate.get(Calendar.MONTH),

					startDate.get(Calendar.DAY_OF_MONTH));
		} else {
			startDatePickerDialog = new DatePickerDialog(getActivity(),
					dateListener, startDate.get(Calendar.YEAR),
					startDate.get(Calendar.MONTH),

					startDate.get(Calendar.DAY_OF_MONTH));
		}

		TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				setStartTime(hourOfDay,minute);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			startTimePickerDialog = new TimePickerDialog(
					getActivity(),
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
					startTimeSetListener, startDate.get(Calendar.HOUR_OF_DAY),
					startDate.get(Calendar.MINUTE),

					android.text.format.DateFormat.is24HourFormat(getActivity()));
		} else {
			startTimePickerDialog = new TimePickerDialog(getActivity(),
					startTimeSetListener, startDate.get(Calendar.HOUR_OF_DAY),
					startDate.get(Calendar.MINUTE),

					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}

		durationDialog = new DurationDialogFragment();
		durationDialog.setDurationListener(this);
		// Preselects the current duration so the duration dialog opens on it.
		durationDialog.setSelectedDuration(minutes);
		
		View button = v.findViewById(android.R.id.button1);
		button.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored row layouts; the only other view given
		// this listener is button1, which falls to the last branch.
		if (v==startDateLayout) {
			startDatePickerDialog.show();
		} else if (v==startTimeLayout) {
			startTimePickerDialog.show();
		} else if (v==endTimeLayout) {
			durationDialog.show(getFragmentManager(), "DurationFragment");
		} else {
			if(timeListener!=null){
				// The fragment's own Calendar instances are passed, so a listener that changes
				// them also changes this fragment's state.
				timeListener.onStartEndTime(startDate, endDate);
			}
		}
	}

	public OnStartEndTimeListener getOnStartEndTimeListener() {
		return timeListener;
	}

	public void setOnStartEndTimeListener(
			OnStartEndTimeListener timeListener) {
		this.timeListener = timeListener;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		// This only replaces the field; the text views are not refreshed here.
		this.startDate = startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	/**
	 * A dialog that allows the user to select a time
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the time from the "calendar" argument as the default values for the picker
			Calendar c = (Calendar) getArguments().get("calendar");
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		}
	}

	/**
	 * Callback for the final start and end; it is invoked only from onClick, and only when a
	 * listener is set.
	 */
	public interface OnStartEndTimeListener {
		public void onStartEndTime(Calendar startDate, Calendar endDate);
	}


	private void setStartDate(int year, int monthOfYear, int dayOfMonth){
		// The duration must be measured before startDate is replaced, since it comes from the old
		// start. Example: 10:00 to 10:45 gives 45; after picking a new day the start keeps 10:00
		// and the end becomes that day at 10:45.
		int minutes = (int) ((endDate.getTimeInMillis() - startDate
				.getTimeInMillis()) / 60000L);
		// The GregorianCalendar constructor zeroes seconds and milliseconds, so the new start
		// always falls on a whole minute.
		startDate = new GregorianCalendar(year, monthOfYear, dayOfMonth,
				startDate.get(Calendar.HOUR_OF_DAY), startDate
						.get(Calendar.MINUTE));
		dateTextView.setText(dateFormat
				.format(startDate.getTime()));
		endDate.setTimeInMillis(startDate.getTimeInMillis()
				+ minutes * 60 * 1000);
	}
	private void setStartTime(int hourOfDay, int minute) {
		// This follows the same order as setStartDate: duration first, then the new start, then
		// the end shifted by that duration. Changing 10:00 to 11:30 with 45 minutes gives an end
		// of 12:15.
		int minutes = (int) ((endDate.getTimeInMillis() - startDate
				.getTimeInMillis()) / 60000L);
		startDate = new GregorianCalendar(startDate
				.get(Calendar.YEAR), startDate
				.get(Calendar.MONTH), startDate
				.get(Calendar.DAY_OF_MONTH),

				hourOfDay, minute);
		startTimeTextView.setText(timeFormat
				.format(startDate.getTime()));
		endDate.setTimeInMillis(startDate.getTimeInMillis()
				+ minutes * 60 * 1000);
	}

	@Override
	public void onDurationSelected(int minutes) {
		// Only the end moves; 45 minutes puts it 2,700,000 ms after the start.
		endDate.setTimeInMillis(startDate.getTimeInMillis()
				+ minutes * 60 * 1000);
		endTimeTextView.setText(minutes + getString(R.string.minutes_short_lbl));
		// Keeps the dialog's preselection in step, so reopening it shows the chosen value.
		durationDialog.setSelectedDuration(minutes);
	}

	@Override
	public void onDurationCanceled() {
		
	}
	
}
