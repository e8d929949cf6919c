/*
 * Static helpers that turn date strings into GregorianCalendar values and count whole years
 * between two calendars. Null, empty or "null" text, in any case, and text that fails to parse all
 * give a null result.
 */
package com.alsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Calendar {

	/**
	 * Parses yyyy-MM-dd in the default locale and time zone, so the time is local midnight. Only
	 * the leading part of the text is read, so a trailing time is ignored.
	 */
	public static GregorianCalendar parseDate(String date) {
		GregorianCalendar result = null;
		if (date != null && date.length() != 0
				&& !date.equalsIgnoreCase("null")) {
			// Lenient by default, so an out-of-range month such as 13 rolls into the next year
			// instead of failing.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try {
				Date d = df.parse(date);
				result = new GregorianCalendar();
				result.setTime(d);
			} catch (Exception e) {
				// The error is printed and swallowed and null is returned, so callers must check
				// for null.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same rules as parseDate, but the text needs hours and minutes after a literal T. Seconds are
	 * not read, and text without the time fails and returns null.
	 */
	public static GregorianCalendar parseCalendar(String date) {
		GregorianCalendar result = null;
		if (date != null && date.length() != 0
				&& !date.equalsIgnoreCase("null")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
			try {
				Date d = df.parse(date);
				result = new GregorianCalendar();
				result.setTime(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Counts completed years from first to last by comparing month and day and ignoring the time
	 * of day. The result can be negative when last is earlier.
	 */
	public static int getDiffYears(java.util.Calendar first,
			java.util.Calendar last) {
		int diff = last.get(java.util.Calendar.YEAR)
				- first.get(java.util.Calendar.YEAR);
		// Example: first in month 6, day 15, and last five years later in month 3 gives 5, then
		// this check drops it to 4. The same month and day keeps 5.
		if (first.get(java.util.Calendar.MONTH) > last
				.get(java.util.Calendar.MONTH)
				|| (first.get(java.util.Calendar.MONTH) == last
						.get(java.util.Calendar.MONTH) && first
						.get(java.util.Calendar.DAY_OF_MONTH) > last
						.get(java.util.Calendar.DAY_OF_MONTH))) {
			diff--;
		}
		return diff;
	}
}
