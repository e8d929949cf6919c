/*
 * Builds a fixed, sorted list of every country the default locale knows and serves it to a spinner
 * as rows of display name plus flag icon. The constructor fills two arrays once, with the name and
 * ISO code of each country at the same index, and nothing changes them afterwards. Row views read
 * the name from one array and derive a drawable name from the other, while getItem and
 * getCountryIndex work on codes.
 */
package com.alsania.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.text.Collator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountriesAdapter implements SpinnerAdapter {

	private String[] countries;
	private String[] codes;
	private Context context;
	private int cellLayout;
	private int dropDownLayout;

	public CountriesAdapter(Context context, int dropDownLayout, int cellLayout) {
		this.context = context;
		this.cellLayout = cellLayout;
		this.dropDownLayout = dropDownLayout;

		// PRIMARY strength makes the map sort and compare names ignoring case and accents. Two
		// names that are equal at this strength share one entry, which keeps the first name and
		// the later code.
		Collator collator = Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.PRIMARY);
		TreeMap<String, String> countriesCodes = new TreeMap<String, String>(
				collator);

		String[] isoCodes = Locale.getISOCountries();
		for (String code : isoCodes) {
			Locale loc = new Locale("", code);
			String name = loc.getDisplayCountry();
			countriesCodes.put(name, code);
		}
		countries = new String[countriesCodes.size()];
		codes = new String[countriesCodes.size()];
		int index = 0;
		// TreeMap iterates in collator order, so index i of countries and codes always refers to
		// the same country.
		for (Map.Entry<String, String> countryCode : countriesCodes.entrySet()) {
			countries[index] = countryCode.getKey();
			codes[index] = countryCode.getValue();
			index++;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.cellLayout, null);
		}

		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);
		textView.setText(countries[position]);

		ImageView icon = (ImageView) convertView
				.findViewById(android.R.id.icon);
		// For code "FR" the lookup is for drawable flag_fr. getIdentifier returns 0 when no such
		// drawable exists, and the icon is then hidden but keeps its space.
		String flagName = "flag_"
				+ codes[position].toLowerCase(Locale.US);
		int flagRes = context.getResources().getIdentifier(flagName,
				"drawable", context.getPackageName());
		if (flagRes > 0) {
			icon.setImageResource(flagRes);
			icon.setVisibility(ImageView.VISIBLE);
		} else {
			icon.setVisibility(ImageView.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down layout is inflated here, so getView gets a non-null view and only fills
		// it; both layouts need text1 and icon views.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.dropDownLayout, null);
		}

		return getView(position, convertView, parent);
	}

	/**
	 * No-op: the arrays are fixed after construction, so there is never a change to report.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	@Override
	public int getCount() {
		return countries.length;
	}

	@Override
	public Object getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Upper-casing first makes the match case-insensitive, so "fr" finds "FR". Returns -1 when the
	 * code is absent, and a null code throws NullPointerException.
	 */
	public int getCountryIndex(String countryCode) {
		countryCode = countryCode.toUpperCase(Locale.US);

		for (int index = 0; index < codes.length; index++) {
			if (codes[index].equals(countryCode)) {
				return index;
			}
		}

		return -1;
	}
}
