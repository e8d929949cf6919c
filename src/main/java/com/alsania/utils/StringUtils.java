/*
 * Upper-cases and strips accents so that texts can be compared ignoring case and accents.
 */
package com.alsania.utils;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

	/**
	 * Upper-cases the text and strips its accents, e.g. "é" gives "E".
	 */
	public static String capitalizeAndDeAccent(String text) {
		// Upper-cases with the device locale first. On a Turkish device "i" becomes "İ", which NFD
		// splits into "I" plus a combining dot that the next line removes. A null text throws.
		String decomposed = Normalizer.normalize(text.toUpperCase(Locale.getDefault()), Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
