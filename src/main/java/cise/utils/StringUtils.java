package cise.utils;

import java.util.regex.Pattern;

/**
 * Utilities on strings
 */
public class StringUtils {

	/**
	 * Pad a value on its left up to the given length
	 * 
	 * @param value
	 *            to pad
	 * @param pad
	 *            the string repeated on the left
	 * @param length
	 *            the length to reach
	 * @return the padded value
	 */
	public static String lpad(String value, String pad, int length) {
		StringBuilder padded = new StringBuilder(value);
		// A value already at or past the length is returned unchanged; a pad of several characters
		// can overshoot, lpad("7","ab",4) giving "abab7".
		while (padded.length() < length)
			padded.insert(0, pad);
		return padded.toString();
	}

	/**
	 * Split a text on a separator, keeping the empty fields
	 * 
	 * @param text
	 *            to split
	 * @param separator
	 *            between the fields
	 * @return the fields of the text
	 */
	public static String[] arrayFromString(String text, String separator) {
		// Quoting makes the separator literal, not a regex; the limit -1 keeps trailing empty
		// fields, so "a;;" splits into three.
		return text.split(Pattern.quote(separator), -1);
	}
}
