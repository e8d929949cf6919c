/*
 * Displays one SportEvent in the cell_event_summary layout through ViewHelper. An event given
 * before the view exists is only stored, and it is drawn on the next onResume once a view is
 * present.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.R;
import com.alsania.helper.ViewHelper;
import com.alsania.model.SportEvent;

public class EventSummaryCellFragment extends Fragment {

	private SportEvent event;
	private boolean dirty = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 return inflater.inflate(R.layout.cell_event_summary, container, false);
	 }

	public void setSportEvent(SportEvent event) {
		this.event = event;
		if(getView()!=null) {
			ViewHelper.updateSummaryViewWithSportEvent(getView(), event);
		} else {
			dirty = true; //just flag dirty and update on resume
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 
		// dirty starts true, so the first resume after an event has been set draws it, even if
		// setSportEvent ran before the view was created.
		if(dirty && getView() != null &&  event != null) {
			ViewHelper.updateSummaryViewWithSportEvent(getView(), event);
			dirty = false;
		}
	}
}
