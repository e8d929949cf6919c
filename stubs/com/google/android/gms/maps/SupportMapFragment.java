// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.SupportMapFragment (a plain
// stand-in, not the real library): a support-v4 Fragment showing an empty View, with one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public final GoogleMap getMap() {
		// Non-null even before onCreateView, unlike the Maps API fragment.
		return map;
	}
}
