/*
 * A RelativeLayout row that shows a title at the left edge and a detail text at the right edge,
 * both vertically centred, with an optional icon placed just left of the detail text. The XML
 * constructor reads the title, detail, colours, text appearances and icon from the
 * GenericDetailCell styleable attributes into fields. Both constructors then call init(), which
 * builds the three child views from those fields. The setters update a field and push it straight
 * into the matching child view, so they rely on init() having run, which each constructor ensures.
 */
package com.alsania.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.R;

public class GenericDetailCell extends RelativeLayout {

	/**
	 * These fields mirror the current state of the child views: init() reads them once, and each
	 * setter keeps field and view in step.
	 */
	private String title;
	private String detail;
	private int titleColor;
	private int detailColor;
	private int titleTextAppearance;
	private int detailTextAppearance;
	private int detailIcon;
    private TextView titleTextView;
    private TextView detailTextView;
    private ImageView iconView;

	/**
	 * Used from code: no attributes are read, so every field keeps its Java default (null texts,
	 * zero colours and ids), and init() takes the fallback typeface and size branches.
	 */
	public GenericDetailCell(Context context) {
		super(context);
		init();
	}

	public GenericDetailCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only attributes given in the XML or the theme are read; for absent ones the getters
		// below return their defaults (null for the strings, black for the title colour, the app's
		// green colour resource for the detail colour, 0 for the resource ids).
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.GenericDetailCell, 0, 0);

		try {

			title = a.getString(R.styleable.GenericDetailCell_title);
			detail = a.getString(R.styleable.GenericDetailCell_detail);
			titleColor = a.getColor(R.styleable.GenericDetailCell_titleColor,
					Color.BLACK);
			detailColor = a.getColor(R.styleable.GenericDetailCell_detailColor,
					getResources().getColor(R.color.alsania_green));
			titleTextAppearance = a.getResourceId(
					R.styleable.GenericDetailCell_titleTextAppearance, 0);
			detailTextAppearance = a.getResourceId(
					R.styleable.GenericDetailCell_detailTextAppearance, 0);
	        detailIcon = a.getResourceId(R.styleable.GenericDetailCell_detailIcon, 0);
			
		} finally {
			// Recycling in finally returns the TypedArray to the framework even if a lookup
			// throws; the array must not be read after this point.
			a.recycle();
		}

		
		// init() must come after the attribute reads because it builds the child views from the
		// fields filled in above.
		init();
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleTextView.setText(this.title);
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
		this.detailTextView.setText(this.detail);
	}
	
	public int getDetailColor() {
		return detailColor;
	}

	public void setDetailColor(int detailColor) {
		this.detailColor = detailColor;
		this.detailTextView.setTextColor(this.detailColor);
		invalidate();
		requestLayout();
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		this.titleTextView.setTextColor(this.titleColor);
		invalidate();
		requestLayout();
	}

	public int getTitleTextAppearance() {
		return titleTextAppearance;
	}

	public void setTitleTextAppearance(int texttAppearance) {
		this.titleTextAppearance = texttAppearance;
		// As in init(), the colour is set after the appearance so it overrides the appearance's.
		this.titleTextView.setTextAppearance(getContext(), this.titleTextAppearance);
		this.titleTextView.setTextColor(this.titleColor);
		invalidate();
		requestLayout();
	}

	public int getdetailTextAppearance() {
		return detailTextAppearance;
	}

	public void setDetailTextAppearance(int texttAppearance) {
		this.detailTextAppearance = texttAppearance;
		this.detailTextView.setTextAppearance(getContext(), this.detailTextAppearance);
		this.detailTextView.setTextColor(this.detailColor);
		invalidate();
		requestLayout();
	}
	
	public void setDetailIcon(int imageResource) {
		this.detailIcon = imageResource;
		// A value of 0 or below means no icon: the image is cleared instead of loading a resource,
		// so passing 0 removes an icon set earlier.
		if (imageResource > 0) {
			iconView.setImageResource(imageResource);
		} else {
			iconView.setImageBitmap(null);
		}
		// Showing or clearing the icon changes the wrap-content icon's measured size, so a new
		// layout pass is requested and not only a redraw.
		invalidate();
		requestLayout();
	}
	
	
	private void init() {
		titleTextView  = new TextView(getContext());
		// A resource id of 0 means no appearance was given, so a sans-serif 15sp fallback is used
		// instead.
		if(titleTextAppearance > 0) {
			titleTextView.setTextAppearance(getContext(), titleTextAppearance);
		} else {
			titleTextView.setTypeface(Typeface.SANS_SERIF);
			titleTextView.setTextSize(15);
		}
		titleTextView.setTextColor(titleColor);
		titleTextView.setText(title);
		titleTextView.setId(android.R.id.text1);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTextView.setLayoutParams(titleParams);
		addView(titleTextView);	
		
		detailTextView  = new TextView(getContext());
		// The detail view needs this fixed id because the icon's LEFT_OF rule below refers to it;
		// changing one without the other breaks the icon's placement.
		detailTextView.setId(android.R.id.text2);
		if(detailTextAppearance > 0) {
			detailTextView.setTextAppearance(getContext(), detailTextAppearance);
		} else {
			detailTextView.setTypeface(Typeface.SANS_SERIF);
			detailTextView.setTextSize(15);
		}
		detailTextView.setTextColor(detailColor);
		detailTextView.setText(detail);
		detailTextView.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		detailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		detailParams.addRule(RelativeLayout.CENTER_VERTICAL);
		detailTextView.setLayoutParams(detailParams);
		addView(detailTextView);
		
		iconView = new ImageView(getContext());
		iconView.setId(android.R.id.icon);
		// Without a positive resource id the icon view is still added, just empty, so a later
		// setDetailIcon call has a view to fill.
		if(detailIcon > 0) {
			iconView.setImageResource(detailIcon);
		}
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors the icon immediately to the left of the detail text, so the icon moves as the
		// detail text widens or narrows.
		iconParams.addRule(RelativeLayout.LEFT_OF, android.R.id.text2);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView.setLayoutParams(iconParams);
		addView(iconView);
	}
}
