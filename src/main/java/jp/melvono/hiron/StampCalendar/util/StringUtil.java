/*
 * Turns loosely typed text into numbers by first dropping unwanted characters, returning 0 for
 * null, empty or unparsable input instead of throwing.
 */
package jp.melvono.hiron.StampCalendar.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	static public float parseFloat(String number) {
		if (number == null)
			return 0;
		if (number.length() == 0)
			return 0;

		String intStr = number;

		Pattern p = Pattern.compile("[^0-9.]");
		Matcher m = p.matcher(intStr);
		intStr = m.replaceAll("");

		// 最初の . 以外を取り除く
		String[] split = intStr.split("\\.");
		// Example: "a1.2.3b" becomes "1.2.3", then "1" + "." + "23" gives 1.23, while ".5" keeps
		// its leading dot and parses as 0.5.
		if (split.length > 1) {
			intStr = split[0] + "." + intStr.substring(split[0].length() + 1).replace(".", "");
		}

		float fl = 0;
		try {
			fl = Float.parseFloat(intStr);
		} catch (Exception e) {
			fl = 0;
		}

		return fl;
	}

	static public int parseInt(String number) {
		if (number == null)
			return 0;
		if (number.length() == 0)
			return 0;

		String intStr = number;

		// Signs are stripped too, so "-5" gives 5. Digits too long for an int make parseInt throw,
		// and 0 is returned.
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(intStr);
		intStr = m.replaceAll("");

		int it = 0;
		try {
			it = Integer.parseInt(intStr);
		} catch (Exception e) {
			it = 0;
		}

		return it;
	}
}
