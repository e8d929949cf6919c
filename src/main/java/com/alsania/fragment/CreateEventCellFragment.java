/*
 * Inflates the create-event cell without attaching it to the container, because the fragment
 * manager adds the returned view itself.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.R;

/**
 * The last page of the event summaries: the "create event" cell.
 */
public class CreateEventCellFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cell_create_event, container, false);
	}
}
