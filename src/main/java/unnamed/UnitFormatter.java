/*
 * Formats distances, speeds and durations into a two-slot result array (value text in slot 0, unit
 * label in slot 1) through a lazily created singleton that holds the unit labels. It also offers
 * static helpers for splitting, joining, replacing, width-based wrapping, charset conversion and a
 * few unit and time conversions. Text drawing enters through drawText or drawTextBoxed, which
 * first rewrites vertical anchors to top and may paint a rounded background box. It then takes one
 * of three paths: drawWithFix with run reversal when the heb-english-fix property is true, a
 * prefix-and-clip path when rtlDetectionOff is set, or BidiOrder reordering through toVisualOrder
 * otherwise. The static fields rtlDetectionOff, charsetName and hebrewPrefixed are shared by all
 * callers, and hebrewPrefixed is written by addHebrewPrefix and read right after that call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Only the distance and speed formatters and setUnitLabels need the instance; they read its label
 * fields at format time.
 */
public final class UnitFormatter {

	/**
	 * Fixed at class load from AppConfig.getIconSize() returning 1. When true, toVisualOrder skips
	 * direction detection and drawTextBoxed uses the prefix-and-clip path; addHebrewPrefix clears
	 * it for its own check and restores it before returning.
	 */
	private static boolean rtlDetectionOff = AppConfig.getIconSize() == 1;

	/**
	 * Direction codes from detectDirection; fixMixedText tests detectDirection(...) > 0, so
	 * DIR_NONE must stay the only non-positive value.
	 */
	private static int DIR_NONE = 0;
	private static int DIR_HEBREW = 1;
	private static int DIR_ARABIC = 2;

	/**
	 * Cache for detectCharset; null until the first call, then never null again.
	 */
	private static String charsetName = null;

	private static Random random = new Random();


	/**
	 * Read once at class load with a default of false; when true, every drawTextBoxed call goes
	 * through drawWithFix and skips both the prefix path and the BidiOrder path.
	 */
	private static final boolean hebEnglishFix = AppConfig2.getInstance().getBooleanProperty("heb-english-fix", false);

	/**
	 * Created on the first getInstance call and reused afterwards, so setUnitLabels changes the
	 * labels every caller of getInstance sees.
	 */
	private static UnitFormatter instance = null;

	/**
	 * Unit labels copied verbatim into result[1] by the format methods; the showUnit and forSpeech
	 * flags decide which one is used.
	 */
	private String feetUnit;
	private String footUnit;
	private String mileUnit;
	public String milesUnit;

	private String mphUnit;

	private String meterUnit;
	private String metersUnit;

	private String kmUnit;
	public String kilometersUnit;

	private String kmhUnit;

	/**
	 * Arguments are positional in setUnitLabels order: the four literals fill feetUnit, mileUnit,
	 * meterUnit and kmUnit, while UnitSettings.unitLabels entries 11, 12, 15, 14, 13 and 16 fill
	 * footUnit, milesUnit, mphUnit, metersUnit, kilometersUnit and kmhUnit in that order.
	 */
	private UnitFormatter() {
		setUnitLabels("feet",   UnitSettings.unitLabels[11],
				"mile", UnitSettings.unitLabels[12],
				UnitSettings.unitLabels[15],
				"meter", UnitSettings.unitLabels[14],
				"km", UnitSettings.unitLabels[13],
				UnitSettings.unitLabels[16]);
	}


	/**
	 * Creates the single instance with the constructor's default labels on first use.
	 */
	public static UnitFormatter getInstance() {
		if(instance == null) {
			instance = new UnitFormatter();
		}
		return instance;
	}
	

	/**
	 * Every part goes through Integer.parseInt, so an empty part, as in "1,,2" or "1,", or any
	 * non-number throws NumberFormatException; null text gives null. Example: "10;20" with ';'
	 * gives {10, 20}.
	 */
	public static int[] splitToInts(String text, char separator) {
		String[] result;
		int[] result2 = null;
		if((result = splitToStrings(text, separator)) != null) {
			result2 = new int[result.length];
			for(int i = 0; i < result.length; i++) {
				result2[i] = Integer.parseInt(result[i]);
			}
		}
		return result2;
	}

	/**
	 * Returns separators + 1 parts and keeps empty ones: "a,,b" gives ["a","","b"], and "a," gives
	 * ["a",""]. Text without the separator gives a one-element array; null text gives null.
	 */
	public static String[] splitToStrings(String text, char separator) {
		String[] result;
		int separatorPosition;
		int pos, newPos, strCount = 1;
		int end, idx;

		if (text == null)
			return null;
		if ((separatorPosition = text.indexOf(separator)) == -1) {
			result = new String[1];
			result[0] = text;

		} else {
			// Each separator found adds one part to the count that started at 1, so "a,b,c" counts
			// 3.
			for (pos = separatorPosition; pos != -1; pos = text.indexOf(separator, pos + 1)) {
				strCount++; // count the parts
			}

			result = new String[strCount];

			idx = 0;
			end = 0;
			pos = 0;
			newPos = text.indexOf(separator);

			// Each pass copies text from pos up to the next separator; once none is left, newPos
			// becomes text.length() so the final part runs to the end. Trace for "a,,b": newPos 1
			// gives "a", then newPos 2 gives "", then newPos 4 gives "b".
			while (idx < result.length) {
				result[idx] = text.substring(pos, newPos);

				idx++;
				pos = newPos + 1;
				end = newPos;

				if ((newPos = text.indexOf(separator, end + 1)) == -1) {
					newPos = text.length();
				}
			}
		}
		return result;
	}



	/**
	 * Greedy line breaking by pixel width from the font. Null or empty text gives {""}; a null
	 * font, or text whose whole width is positive and fits, comes back as one line. Spaces are
	 * soft break points, a hyphen or comma that still fits is a break point kept at the end of its
	 * line, and '\n', '\r', "\r\n" and '\t' each end the line at once. A word with no earlier
	 * break point on its line is cut at the char that overflows.
	 */
	public static String[] wrapText(String s, int width, AppFont font) {
		if (s == null || s.length() == 0) {
			return new String[]{""};
		}
		// An OutOfMemoryError while measuring the whole string is swallowed and the text is then
		// wrapped by measuring each char below.
		try {
			int w;
			if (font == null || (w = font.stringWidth(s)) <= width && w > 0) {
				return new String[]{s};
			}
		} catch (OutOfMemoryError ome) { }

		String[] result = null;
		Vector v = null;
		int limit = width;
		int spaceCharWidth = font.charWidth(' ');
		int hyphenCharWidth = font.charWidth('-');
		int commaCharWidth = font.charWidth(',');


		char c;
		int i, len;
		int strWidth = 0;
		int lineStartIndex;

		// set to 2 when the last newline was a "\r\n" pair
		int newlineLength = 0;
		int drop; // total dropped white-spaces
		// The last break point on the current line: where the next line would start before dropped
		// white-space, the width of the text before it, and its kind (0 space or none yet, 1
		// hyphen or comma, 2 hard break).
		int brkIndex = 0;
		int brkWidth = 0;
		int brkClass = 0;


		i = drop = lineStartIndex = 0;
		len = s.length();

		v = new Vector();

		for (; i < len; i++) {
			c = s.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				// Any white-space char first counts as a hard break; a plain space is downgraded
				// to a soft one right after.
				brkClass = 2;
				brkIndex = i;
				brkWidth = strWidth;

				if (c == ' ') {
					brkClass = 0;
					strWidth += spaceCharWidth;

				} else {
					// possible 2-char line-break
					if (c == '\r' && i + 1 < len && s.charAt(i + 1) == '\n') {
						// Skipping the '\n' here and recording 2 makes the line end at the '\r'
						// and the next line start after the pair.
						i++;
						newlineLength = 2;
					}
				}

			} else if (
					(c == '-' && (strWidth + hyphenCharWidth) <= limit) ||
					(c == ',' && (strWidth + commaCharWidth) <= limit)
			) {
				// char is comma or hyphen
				brkIndex = i + 1;
				// The break is after the hyphen or comma, so it stays on the current line;
				// brkClass 1 then holds until the next white-space or break, and the next overflow
				// cuts there without dropping a char.
				brkWidth = strWidth + ((c == '-') ? hyphenCharWidth : commaCharWidth);
				brkClass = 1;
				strWidth = brkWidth;

			} else {
				strWidth += font.charWidth(c);
			}

			// Break when a hard break was seen or the width passed the limit. Example: limit 30,
			// 'a' and 'b' 10 wide, space 5: "ab cd" overflows at 'c' (35), so "ab" is emitted, the
			// space is dropped, and the next line starts at 'c' carrying width 15.
			if (brkClass == 2 || strWidth > limit) {

				boolean forceBreak = false;

				// brkIndex still equal to the line start means no space was seen on this line, so
				// the line is cut before char i and that char begins the next line.
				if (brkClass == 0 && brkIndex == lineStartIndex) {
					// no break opportunity before limit has been reached
					brkIndex = i;
					brkWidth = strWidth - font.charWidth(c);
					forceBreak = true;

				} else if (brkClass == 1) {
					// comma/hyphen
					forceBreak = true;
				}


				String str = s.substring(lineStartIndex, brkIndex);
				v.addElement(str);

				lineStartIndex = brkIndex;

				// Only space and hard breaks skip the break char; a forced or hyphen/comma break
				// keeps every char.
				if (!forceBreak) {
					// space or newline: drop the white-space
					lineStartIndex += newlineLength != 0 ? 2 : 1;
					newlineLength = 0;
				}

				// Resetting brkIndex to the new line start is what lets the no-break-point test
				// work on the next line; strWidth keeps only the width measured after the break
				// point.
				brkIndex = lineStartIndex;
				drop = brkWidth;
				strWidth -= drop;

				brkClass = 0;
			}

		}

		// Text after the last break becomes the final line; a trailing newline adds no empty line,
		// since the start index already equals the length.
		if (lineStartIndex < len) {
			String str = s.substring(lineStartIndex, len);
			v.addElement(str);
		}

		int count = v.size();
		result = new String[count];

		for (i = 0; i < count; i++) {
			result[i] = new String((String) v.elementAt(i));
		}

		return result;
	}





	/**
	 * Probes encodings with getBytes: "UTF8" first, then "UTF-8", which wins when both are
	 * supported; if neither is supported the name falls back to "UTF8". The result is cached in
	 * charsetName, so the probes run once.
	 */
	public static String detectCharset() {
		if (charsetName == null) {
			try {
				String s = "\uFFFD1";
				s.getBytes("UTF8");
				charsetName = "UTF8";
			} catch (UnsupportedEncodingException uee) {
			}
			try {
				String s = "1\uFFFD";
				s.getBytes("UTF-8");
				charsetName = "UTF-8";
			} catch (UnsupportedEncodingException uee) {
			}
			if (charsetName == null) {
				charsetName = "UTF8";
			}
		}
		return charsetName;
	}



	/**
	 * Empty text gives an empty array without probing; otherwise the text is encoded with
	 * detectCharset's name, and an UnsupportedEncodingException falls back to the platform default
	 * encoding.
	 */
	public static byte[] toBytes(String str) {
		try {
			if (str.length() == 0) {
				return new byte[0];
			} else {
				if (detectCharset() != null) {
					return str.getBytes(detectCharset());
				} else {
					return str.getBytes();
				}
			}
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	/**
	 * Decodes with the same charset name toBytes uses, so the two round-trip; an unsupported name
	 * falls back to the platform default.
	 */
	public static String fromBytes(byte[] bytes) {
		try {
			return new String(bytes, detectCharset());
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}




	/**
	 * Scans left to right and the first char in U+0590–U+05FF or U+0600–U+06FF decides, so text
	 * whose first such char is Arabic gives DIR_ARABIC even if Hebrew follows. Empty or plain text
	 * gives DIR_NONE.
	 */
	private static final int detectDirection(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= (char) 1424 && str.charAt(i) <= (char) 1535) {
				return DIR_HEBREW;
			} else if (str.charAt(i) >= (char) 1536 && str.charAt(i) <= (char) 1791) {
				return DIR_ARABIC;
			}
		}
		return DIR_NONE;
	}

	/**
	 * Result flag of the last addHebrewPrefix call; drawTextBoxed reads it right after that call
	 * to decide whether to clip off the added char.
	 */
	public static boolean hebrewPrefixed = false;

	/**
	 * Because rtlDetectionOff is cleared just before the check, detection always runs here for
	 * non-empty input, and the old value is put back before returning. U+05D1 is prepended only
	 * when the text holds Hebrew or Arabic chars and an ASCII letter comes before the first of
	 * them, so Latin text followed by a Hebrew word is prefixed while text starting with Hebrew is
	 * returned as is.
	 */
	private static String addHebrewPrefix(String input) {
		String add = null;
		boolean tempRtlOff = rtlDetectionOff;
		rtlDetectionOff = false;

		int dir = DIR_NONE;
		if (input.length() != 0) {
			if (!rtlDetectionOff) {
				dir = detectDirection(input);
			}
		}
		if ((dir == DIR_HEBREW || dir == DIR_ARABIC) && isLatinFirst(input)) {
			hebrewPrefixed = true;
			add = new StringBuffer().append('\u05D1').append(input).toString(); // add heb char
		} else {
			hebrewPrefixed = false;
			add = input;
		}

		rtlDetectionOff = tempRtlOff;
		return add;
	}

	/**
	 * True when an ASCII letter appears before any char in U+0590–U+06FF; digits and symbols are
	 * skipped, and text with neither gives false.
	 */
	private static boolean isLatinFirst(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= '\u0590' && c <= '\u05ff') || (c >= '\u0600' && c <= '\u06ff')) {
				return false;
			} else if ((str.charAt(i) >= 'a' && str.charAt(i) <= 'z') ||
					(str.charAt(i) >= 'A' && str.charAt(i) <= 'Z')) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Reorders without forcing, so text with no Hebrew or Arabic char comes back unchanged.
	 */
	private static String visualOrderDefault(String str) {
		return toVisualOrder(str, false);
	}

	/**
	 * Null, empty and the literal "null" in any case are returned as is; while rtlDetectionOff is
	 * set only forceReverse reorders. BidiOrder runs at paragraph level 1 over one line spanning
	 * the whole buffer, with the Hebrew encoder for Hebrew text and the Arabic one otherwise,
	 * including forced Latin text. Output char i is str.charAt(indexes[i]), so the encoded buffer
	 * must yield at least one index per char of str.
	 */
	public static String toVisualOrder(String str, boolean forceReverse) {
		if (isEmpty(str)) { // check if it's empty
			return str;
		}

		int dir = DIR_NONE;
		if (str.length() != 0) {
			if (!rtlDetectionOff) {
				dir = detectDirection(str);
			}
		}
		if (forceReverse == false && dir == DIR_NONE) {
			return str; // leave latin text unchanged
		}

		byte[] buf = null;
		if (dir == DIR_HEBREW) {
			buf = CharsetEncoder.HEBREW.encode(str);
		} else {
			buf = CharsetEncoder.ARABIC.encode(str);
		}
		int[] indexes = null;

		BidiOrder order = new BidiOrder(buf, (byte) 1/*paragraph's embedded level*/);
		indexes = order.reorder(new int[]{buf.length});

		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			bf.append(str.charAt(indexes[i]));
		}
		return bf.toString();
	}
	
	

	/**
	 * Prepends exactly numberOfZeros copies of pad without looking at str's length: padLeft("7",
	 * 2, '0') gives "007", and a count of zero or less leaves the text unchanged.
	 */
	public static String padLeft(String str, int numberOfZeros, char pad) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numberOfZeros; i++) {
			sb.append(pad);
		}
		sb.append(str);
		return sb.toString();
	}



	/**
	 * Uses 1609.344 m per mile and 0.3048 m per foot. Under a quarter mile (402.336 m) the value
	 * is whole feet rounded down: 300 m gives 984. Otherwise miles are floored to tenths: 5000 m
	 * gives 3.1, shown as "3.1" with dart and "3" without; from a quarter mile up to one mile the
	 * non-dart value is "1", so 800 m (0.4) shows "1".
	 */
	private void formatImperial(double meters,
				String[] result, boolean forSpeech,
				boolean showUnit, boolean dart) {
		double miles = meters / 1609.344;
		if (miles < 0.25) {
			// < 1/4 mile then use feet
			double feet = Math.floor(meters / 0.3048);
			result[0] = "" + (int) feet; // "200" feet, foot
			result[1] = showUnit ? feetUnit : footUnit;

		} else {
			double remainMiles = Math.floor(miles * 10) / 10.0;
			if(dart) {
				result[0] = "" + remainMiles; // 3.2, mile
			} else {
				result[0] = (remainMiles >= 1) ? ("" + (int) remainMiles) : "1"; // 3, mile
			}
			result[1] = forSpeech ? mileUnit : milesUnit;
		}
	}

	/**
	 * Under 1000 m the value is whole meters truncated, so 999.9 gives "999". From 1000 m it is
	 * floored to tenths of a kilometer: 2250 m gives 2.2, shown as "2.2" with dart and "2"
	 * without; dart output is Double's text, so exactly 1000 m shows "1.0".
	 */
	private void formatMetric(double meters,
				String[] result, boolean forSpeech,
				boolean showUnit, boolean dart) {
		if (meters < 1000) {
			// less than 1 kilometer then use meters
			result[0] = "" + (int) meters; // 400, meters
			result[1] = showUnit ? meterUnit : metersUnit;

		} else {
			if(dart) {
				result[0] = "" + (Math.floor(meters / 100) / 10); // 2.2, kilometer
			} else {
				result[0] = "" + (int) (Math.floor(meters / 100) / 10); // 2, kilometer
			}
			result[1] = forSpeech ? kmUnit : kilometersUnit;
		}
	}


	/**
	 * units 1 selects imperial and any other value metric; result needs at least two slots and is
	 * overwritten in place.
	 */
	public final void formatDistance(double meters,
			int units, String[] result, boolean useSpeechLabel,
			boolean showUnit, boolean dart) {
			if (units == 1) {
				formatImperial(meters, result, useSpeechLabel, showUnit, dart);
			} else {
				formatMetric(meters, result, useSpeechLabel, showUnit, dart);
			}
		}

		
		
	/**
	 * 3.6 converts m/s to km/h, and adding 0.5 before the int cast rounds half up for non-negative
	 * speeds: 19.5 m/s is 70.2, shown as "70".
	 */
	private void formatSpeedKmh(double metersPerSecond, String[] result) {
		// round to integer
		result[0] = "" + (int) (metersPerSecond * 3.6 + 0.5); // 70
		result[1] = kmhUnit;
	}

	private void formatSpeedMph(double metersPerSecond, String[] result) {
		// The factor is 3600 / 1609.344, miles per hour per m/s; 14.3 m/s is about 31.99 and
		// rounds to "32".
		result[0] = "" + (int) (metersPerSecond * 2.236936292054402 + 0.5); // 32
		result[1] = mphUnit;
	}
	

	/**
	 * units 1 selects mph and any other value km/h.
	 */
	public final void formatSpeed(double metersPerSecond, int units, String[] result) {
		if (units == 1) {
			formatSpeedMph(metersPerSecond, result);
		} else {
			formatSpeedKmh(metersPerSecond, result);
		}
	}
	
		
	
	/**
	 * Seconds are truncated to whole minutes and anything under a minute shows as one minute, so
	 * 30 s gives "00:01" and 3725 s (62 min) gives "01:02". Hours are not wrapped, so 100 hours
	 * gives "100:00".
	 */
	public static void formatDuration(int seconds, String[] result) {
		String mzero = "", hzero = "";
		int minutes = seconds / 60;

		if (minutes == 0) {
			minutes = 1; 
		}

		int hh = minutes / 60;
		int mm = minutes % 60;

		if (mm < 10) {
			mzero = "0";
		}
		if (hh < 10) {
			hzero = "0";
		}

		result[0] = hzero + hh + ":" + mzero + mm; // hh:mm
		result[1] = ""; // empty
	}
		
	

	/**
	 * Replaces all ten labels at once on the shared instance; later format calls pick up the new
	 * ones.
	 */
	public final void setUnitLabels(String feetUnit, String footUnit, 
			String mileUnit, String milesUnit,  String mphUnit,
			String meterUnit, String metersUnit, String kmUnit, 
			String kilometersUnit, String kmhUnit) {
		this.feetUnit = feetUnit;
		this.footUnit = footUnit;
		this.mileUnit = mileUnit;
		this.milesUnit = milesUnit;
		this.mphUnit = mphUnit;
		this.meterUnit = meterUnit;
		this.metersUnit = metersUnit;
		this.kmUnit = kmUnit;
		this.kilometersUnit = kilometersUnit;
		this.kmhUnit = kmhUnit;
	}



	/**
	 * Null or empty input gives null, not "". A null delim joins with nothing between: {"a","b"}
	 * with "," gives "a,b" and with null gives "ab".
	 */
	public static String joinWith(String[] sorts, String delim) {
		String result = null;
		if (sorts == null || sorts.length <= 0) {
			return result;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sorts.length - 1; i++) {
			sb.append(sorts[i]);
			if (delim != null) {
				sb.append(delim);
			}
		}
		sb.append(sorts[sorts.length - 1]);
		result = sb.toString();
		return result;
	}

	/**
	 * Matches are found in the unchanged strTask, left to right and not overlapping, while shft
	 * carries the length change already applied to sBuf. Example replaceAll("aXbX", "X", "YY"):
	 * the match at 1 makes "aYYbX" and shft 1, so the match at 3 is edited at 4, giving "aYYbYY".
	 * Null arguments or an empty strOld return strTask unchanged.
	 */
	public static String replaceAll(String strTask, String strOld, String strNew) {

		if (strTask == null || strNew == null || strOld == null || strOld.equals("")) {
			return strTask;
		}

		int indxFnd = strTask.indexOf(strOld);

		if (indxFnd == -1) {
			return strTask;
		}

		int fndLen = strOld.length();
		int sizeDiff = strNew.length() - fndLen;
		int shft = 0;

		StringBuffer sBuf = new StringBuffer(strTask);

		do {
			sBuf.delete(shft + indxFnd, shft + indxFnd + fndLen);
			sBuf.insert(shft + indxFnd, strNew);

			shft += sizeDiff;
		} while ((indxFnd = strTask.indexOf(strOld, indxFnd + fndLen)) != -1);

		return new String(sBuf);
	}

	/**
	 * Same as drawTextBoxed without the background box.
	 */
	public static final void drawText(Painter painter, String text, int x, int y, int anchor, LayoutNode stringStyle) {
		drawTextBoxed(painter, text, x, y, anchor, stringStyle, false);
	}

	/**
	 * The code treats anchor bits 2 and 32 as vertical center and bottom, 0x10 as top, and 0xd as
	 * the horizontal bits (1 center, 4 left, 8 right); stringStyle.getTop() serves as the text
	 * height and stringStyle.getLeft() is added to y as a vertical offset when drawing.
	 */
	public static final void drawTextBoxed(Painter painter, String text, int x, int y, int anchor, LayoutNode stringStyle, boolean drawBackground) {

		// turn vertically centered or bottom anchors into top anchors
		switch (anchor & 0x32) {

		// Only an exact vertical-center or bottom value is rewritten: y moves up by half or all of
		// getTop() and the anchor becomes top with its horizontal bits kept. Example: anchor 33
		// with getTop() 20 moves y up 20 and becomes 17.
		case 2:
			y -= stringStyle.getTop() / 2;
			anchor = 0x10 | anchor & 0xd;
			break;

		case 32:
			y -= stringStyle.getTop();
			anchor = 0x10 | anchor & 0xd;
			break;

		}

		if(drawBackground) {
			drawBackground(painter, text, x, y, anchor, stringStyle);
			// drawBackground restores the caller's color, so the text color from style value 2
			// must be set after it.
			painter.setColor(stringStyle.getInt((byte) 2));
		}

		if(hebEnglishFix) {
			drawWithFix(painter, text, x, y, anchor, stringStyle);
		}else{
			painter.setFont(stringStyle.getFont());
			if(rtlDetectionOff) {
				// The text may gain a prefix char here; hebrewPrefixed records whether it did.
				text = addHebrewPrefix(text);
				if(AppConfig.isMultiTouch()){
					text = fixMixedText(text);
				}

				// The added U+05D1 is kept out of sight by a clip as wide as the text minus that
				// char's width; the clip is saved first and restored after drawing.
				if(hebrewPrefixed) {
					// clip prefixed/added hebrew latter;
					int cx = painter.getClipX(), cy = painter.getClipY();
					int cw = painter.getClipWidth(), ch = painter.getClipHeight();

					int breadth = Painter.measureChar(stringStyle.getFont(), '\u05D1'); // get width of 'ב'
					int len = Painter.measureString(stringStyle.getFont(), text); // get text string width

					len -= breadth; // modify len cos added heb is prefixed

					// set clipping and draw text
					switch(anchor) {
					case 17: // top, horizontally centered
						painter.clipRect(x - (len /2), y, len, stringStyle.getTop());
						painter.drawString(text, x + (breadth /2), y + stringStyle.getLeft(), anchor);
						break;
					case 20: // top left
						painter.clipRect(x, y, len, stringStyle.getTop());
						painter.drawString(text, x, y + stringStyle.getLeft(), anchor);
						break;
					// Anchor 24 sets its clip and then continues into the default draw, which
					// shifts x right by the prefix width; other anchors draw with that shift under
					// the unchanged clip.
					case 24: // top right
						painter.clipRect(x - len, y, len, stringStyle.getTop());
					default:
						painter.drawString(text, x + breadth, y + stringStyle.getLeft(), anchor);
					}
					painter.setClip(cx, cy, cw, ch); // reset clip
				}else{
					painter.drawString(text, x, y + stringStyle.getLeft(), anchor);
				}

			}else{
				// Without the prefix path, text is reordered by toVisualOrder; text with no Hebrew
				// or Arabic char passes through unchanged.
				painter.drawString(UnitFormatter.visualOrderDefault(text), x, y + stringStyle.getLeft(), anchor);
			}
		}
	}
	
	/**
	 * Any exception while reading the style's layers skips the box entirely. The box width is the
	 * text width minus stringStyle.measure(), its height is getTop(), and it grows on every side
	 * by the border thickness from style value 3. Fill and border use corners of 10, the border
	 * one pixel outside the fill, and the clip is widened one more pixel so the border is not cut;
	 * clip and color are restored at the end.
	 */
	private static void drawBackground(Painter painter, String text, int x, int y, int anchor, LayoutNode stringStyle) {
		int primLayer;
		int secLayer;
		try{
			CanvasElement canvas = stringStyle.getStyle();
			primLayer = canvas.primaryLayer;
			secLayer = canvas.secondaryLayer;
		}catch(Exception e){
			return;
		}

		// save clip and color
		int cx = painter.getClipX(), cy = painter.getClipY();
		int cw = painter.getClipWidth(), ch = painter.getClipHeight();
		int originalColor = painter.getColor();

		int textWidth = Painter.measureString(stringStyle.getFont(), text);
		int textHeight = stringStyle.getTop();
		int borderThickness = stringStyle.getInt((byte) 3);
		int textHolderPadding = textWidth - stringStyle.measure();

		// modify x using horizontal alignment
		switch(anchor & 0xd) {
			case 1: // center
				x -= textWidth / 2;
				break;
			case 8: // right
				x -= textWidth;
				break;
			default:
				break;
		}

		// let's modify y before drawing background
		switch(anchor & 0x32) {
			case 2: // vertical center
				y -= textHeight / 2;
				break;
			case 32: // bottom
				y -= textHeight;
				break;
			default:
				break;
		}

		// When rtlDetectionOff is set and the text holds Hebrew or Arabic chars, the box moves
		// right by stringStyle.measure().
		if(rtlDetectionOff && detectDirection(text) != DIR_NONE){
			x += stringStyle.measure();
		}
		
		//draw box for text holder
		painter.setClip(x - borderThickness -1, y - borderThickness -1,
			textHolderPadding + (borderThickness * 2) + 2,
			textHeight + (borderThickness * 2) + 2
		);

		painter.setColor(primLayer);
		painter.fillRoundRect(
			x - borderThickness, y - borderThickness,
			textHolderPadding + (borderThickness * 2),
			textHeight + (borderThickness * 2),
			10, 10
		);

		//draw border
		painter.setColor(secLayer);
		painter.drawRoundRect(
			x - borderThickness -1, y - borderThickness -1,
			textHolderPadding + (borderThickness * 2) +1,
			textHeight + (borderThickness * 2) +1,
			10, 10
		);

		// reset clip and original color
		painter.setClip(cx, cy, cw, ch);
		painter.setColor(originalColor);
	}

	// fix hebrew and english style
	private static void drawWithFix(Painter g, String str, int x2, int y2, int anchor, LayoutNode style) {
		g.setFont(style.getFont());
		if (str.length() != 0) {
			if (AppConstants.isRtl()) {
				if(detectDirection(str) == DIR_NONE) {
					g.drawString(str, x2, y2 + style.getLeft(), anchor); //default drawing
					return;
				}
				str = reverseHebrewRuns(str);
				drawCharByChar(g, str, x2, y2 + style.getLeft(), style.getFont(), anchor);
			} else {
				str = reverseMixedRuns(str);
				drawCharByChar(g, str, x2, y2 + style.getLeft(), style.getFont(), anchor);
			}
		}
	}

	/**
	 * Reverses in place each stretch from a Hebrew char to the last Hebrew char before a Latin-1,
	 * Cyrillic or ASCII letter or a digit; spaces and punctuation between Hebrew chars are
	 * reversed with them. A run still open at the end is reversed through the last char, trailing
	 * non-Hebrew included. With Hebrew letters h1, h2, "h1 h2 9" becomes "h2 h1 9". Null or text
	 * shorter than two chars is returned as is.
	 */
	private static String reverseHebrewRuns(String input) {
		StringBuffer str = null;
		if (input != null && input.length() > 1) {
			boolean colecting = false;
			str = new StringBuffer(input);
			int start = 0, stop = 0;
			for (int i = 0; i < str.length(); i++) {
				if (!colecting) {
					if (isHebrew(str.charAt(i))) {
						colecting = true;
						start = stop = i;
					}
				} else { // collecting chars now
					if (isHebrew(str.charAt(i))) { // update
						stop = i;
					} else if (isLetter(str.charAt(i)) || isDigit(str.charAt(i))) {
						/*
						 * found non-hebrew character, so stop collecting and
						 * reverse
						 */
						colecting = false;
						reverseRange(str, start, stop);
					}
				}
			}
			if (colecting == true) {
				reverseRange(str, start, str.length() - 1);
			}
			return str.toString();
		}
		return input;
	}
	
	/**
	 * Splits the text into segments with a state machine and pushes each onto a stack; popping at
	 * the end lays the segments out in reverse order. Chars that are not digits, letters, Hebrew
	 * or in isPunctuation, such as spaces outside a run and ',' or '.' outside a number, become
	 * one-char segments. Each run segment goes through extractRun with the flag its state picks.
	 * Null or one-char text is returned as is.
	 */
	private static String reverseMixedRuns(String input) {
		StringBuffer str = null;
		if (input != null && input.length() > 1) {
			Stack buffers = new Stack(); // stack to store string parts
			str = new StringBuffer(input);
			// lookFor remembers where a digit or symbol run began after a space, so that if a
			// following letter switches language the segment can be split there.
			int state = NONE, start = 0, stop = 0, lookFor = -1;
			boolean spaceFound = false;

			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (state == NONE) { // just looping
					if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) {
							state = NUM_OR_SYMBOL;
							start = stop = i;
							if (isDigit(c)) {
								// findNumberEnd returns the last index of the number, such as the
								// '5' of "12.5", and the loop's i++ continues after it.
								i = findNumberEnd(str, i);
								stop = i;
							}
						} else if (isLetter(c)) {
							state = ENGLISH;
							start = stop = i;
						} else {
							state = HEBREW;
							start = stop = i;
						}
					} else { // found other char, so put it in stack
						buffers.push(extractRunOf(c));
						start = i + 1; // skip the char
					}
				} else if (state == NUM_OR_SYMBOL) {  // we were looking for digit
					if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) {
							if (isDigit(c)) {
								i = findNumberEnd(str, i);
							}
						} else if (isLetter(c)) {
							stop = i;
							state = ENGLISH;
						} else { // found hebrew, so change state
							stop = i;
							state = HEBREW;
						}
					} else { // found other chars, so put it in stack
						buffers.push(extractRun(str, start, i - 1, false));
						state = NONE;
						start = i + 1;
						buffers.push(extractRunOf(c)); // char at i
					}
				} else if (state == ENGLISH) { // we were looking for english
					// Spaces and tabs stay inside an English run but set spaceFound, which decides
					// whether a following digit, symbol or Hebrew char starts a new segment.
					if (c == ' ' || c == '\t') {
						spaceFound = true; // set space found
					} else if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) {
							if (spaceFound) {
								state = NUMBER_FIRST;
								lookFor = i; // store index at which we see digit or symbol
								if (isDigit(c)) {
									i = findNumberEnd(str, i);
								}
							} else {
								if (isDigit(c)) { // found complete number
									i = findNumberEnd(str, i);
								}
								stop = i;
							}
							spaceFound = false; // reset to look for new space
						} else if (isLetter(c)) {
							stop = i; // collect more char
							spaceFound = false;
						} else { // found hebrew
							// Hebrew after a space ends the English run: the English text up to
							// stop is pushed, then the gap up to i - 1, and a Hebrew run begins at
							// i.
							if (spaceFound) { // push previous reversed text
								buffers.push(extractRun(str, start, stop, true));
								buffers.push(extractRun(str, stop + 1, i - 1, false));
								state = HEBREW;
								start = stop = i;
							} else {
								stop = i;
							}
							spaceFound = false; // reset space found
						}
					} else { // found all other chars, so reverse previous text
						// push reversed text
						buffers.push(extractRun(str, start, stop, true));
						// push the rest including char at i
						buffers.push(extractRun(str, stop + 1, i , false));
						state = NONE;
						start = i + 1;
						spaceFound = false;
					}
				} else if (state == HEBREW) {
					if (c == ' ' || c == '\t') {  // space found, so set flag
						spaceFound = true;
					} else if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) {
							if (spaceFound) {
								// A digit or symbol after a space in Hebrew text is held at
								// lookFor until the next letter shows whether it stays with the
								// Hebrew run or starts English text.
								state = HEBREW_FIRST;
								lookFor = i; // store index at which we see digit or symbol
								if (isDigit(c)) {
									i = findNumberEnd(str, i);
								}
							} else {
								if (isDigit(c)) {
									stop = i = findNumberEnd(str, i);
								} else {
									stop = i;
								}
							}
							spaceFound = false;
						} else if (isLetter(c)) {
							// English after a space ends the Hebrew segment at i - 1, spaces
							// included, and starts an English run at i.
							if (spaceFound) {
								// push all chars collected before the english char
								buffers.push(extractRun(str, start, i - 1, false));
								// switch to collect english
								state = ENGLISH;
								start = stop = i;
								spaceFound = false;
							} else {
								stop = i; // collect more char
							}
						} else { // found hebrew chars, so collect them
							stop = i;
							spaceFound = false;
						}
					} else { // found other chars, so put it in stack
						buffers.push(extractRun(str, start, stop, false));
						state = NONE;
						buffers.push(extractRunOf(c));
						spaceFound = false;
						start = i + 1;
					}
				} else if (state == HEBREW_FIRST) {
					// A space returns to HEBREW with stop moved to the space, so the held digits
					// or symbols join the Hebrew segment.
					if (c == ' ' || c == '\t') {
						spaceFound = true;
						state = HEBREW;
						stop = i;
					} else if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) { // found digit or symbol
							if (isDigit(c)) {
								i = findNumberEnd(str, i);
							}
						} else if (isLetter(c)) { // found english
							// An English letter after held digits or symbols splits them off: the
							// Hebrew part and the gap before lookFor are pushed, and the English
							// run starts at lookFor so the held part goes with it.
							buffers.push(extractRun(str, start, stop, false));
							buffers.push(extractRun(str, stop + 1, lookFor - 1, false));
							state = ENGLISH;
							start = lookFor;
							stop = i;
						} else { // found hebrew again
							state = HEBREW;
							stop = i;
						}
						spaceFound = false;
					} else {  // found other char
						buffers.push(extractRun(str, start, i - 1, true));
						state = NONE;
						start = i + 1;
						buffers.push(extractRunOf(c));
						spaceFound = false;
					}
					
				} else if (state == NUMBER_FIRST) {
					// Held digits or symbols join the English run if a letter follows; if Hebrew
					// follows, the English part and the gap are pushed and the held part starts
					// the Hebrew run at lookFor.
					if (isDigit(c) || isPunctuation(c) || isLetter(c) || isHebrew(c)) {
						if (isDigit(c) || isPunctuation(c)) { // found digit or symbol
							if (isDigit(c)) {
								i = findNumberEnd(str, i);
							}
						} else {
							if (isLetter(c)) {  // change state to english again
								state = ENGLISH;
								stop = i;
							} else {  // found hebrew, reverse prev part, change state and continue
								state = HEBREW;
								buffers.push(extractRun(str, start, stop, true));
								buffers.push(extractRun(str, stop + 1, lookFor - 1, false));
								start = lookFor;  // new reference point
								stop = i;
							}
						}
					} else { // found other chars (white-space too), reverse prev string and put it in buffer
						buffers.push(extractRun(str, start, stop, true));
						buffers.push(extractRun(str, stop + 1, i - 1, false));
						state = NONE;
						start = i + 1;
						buffers.push(extractRunOf(c));
					}
					spaceFound = false; // reset search for space
				}
			}
			
			// append remain chars to the end of the stack
			if(start < str.length()) {
				// A run still open at the end is pushed with the flag its state uses inside the
				// loop.
				if (state == NONE) {	
					buffers.push(extractRunOf(str.charAt(str.length() -1)));
				} else if (state == NUM_OR_SYMBOL) {
					buffers.push(extractRun(str, start, str.length() - 1, false));
				} else if (state == ENGLISH) {
					buffers.push(extractRun(str, start, str.length() - 1, true));
				} else if (state == HEBREW) {
					buffers.push(extractRun(str, start, str.length() - 1, false));
				} else if (state == HEBREW_FIRST) {
					buffers.push(extractRun(str, start, str.length() - 1, false));
				} else if (state == NUMBER_FIRST) {
					buffers.push(extractRun(str, start, str.length() - 1, true));
				}
			}
			
			// reset the string
			str = new StringBuffer();
			// Popping reverses the segment order, placing the last segment first.
			while (!buffers.empty()) {
				str.append(buffers.pop());
			}
			return str.toString();
		}
		return input; // for null or one character
	}

	/**
	 * One-char segment for the stack.
	 */
	private static StringBuffer extractRunOf(char c) {
		return new StringBuffer(new StringBuffer().append(c).append("").toString());
	}

	/**
	 * Anchor 17 centers and 24 right-aligns on the full measured width; any other value draws from
	 * x. Each char is drawn at anchor 20 and x advances by its measured width.
	 */
	private static final void drawCharByChar(Painter painter, String s, int x, int y, AppFont font, int anchor) {
		if (s == null) {
			return;
		}
		painter.setFont(font);
		char _char;

		int width = Painter.measureString(font, s);
		
		if (anchor == 17) {
			x -= width / 2;
		} else if (anchor == 24) {
			x -= width;
		}

		for (int i = 0; i < s.length(); i++) {
			_char = s.charAt(i);
			painter.drawChar(_char, x, y, 20);
			x += Painter.measureChar(font, _char);
		}
	}

	/**
	 * Returns null for a null buffer or an empty or out-of-range span. With isHebrew true, chars
	 * keep their order except that each Hebrew run is reversed: "x h1h2 y" becomes "x h2h1 y".
	 * With false, the span is reversed as a whole except that runs of ASCII, Latin-1 or Cyrillic
	 * letters and digits keep their inner order: "ab, c" becomes "c ,ab". recognized tracks
	 * whether the scan is inside a run of the kind sought, and found_start marks where the current
	 * run began.
	 */
	private static StringBuffer extractRun(StringBuffer input, int start, int stop, boolean isHebrew) {
		StringBuffer output = null;
		if (input == null || start < 0 || stop >= input.length() || stop < start) {
			return null;
		}

		int recognized = NONE;
		if (isHebrew) { // a hebrew run starts unrecognized
			recognized = NONE;
		} else {  // an english run starts recognized
			recognized = ENGLISH;
		}
		int found_start = start; // used to store the start of the current part
		// create new stringbuffer with equal length
		output = new StringBuffer(stop - start + 1);

		for (int i = start; i <= stop; i++) {  // collect only between this region
			char c = input.charAt(i);
			if (recognized == NONE) {
				if (isHebrew) {  // if looking for hebrew run
					if (isHebrew(c)) {
						recognized = HEBREW; // found hebrew
						// append previous chars (non-hebrew)
						for (int x = found_start; x < i; x++) {
							output.append(input.charAt(x));
						}
						found_start = i; // change point to new start
					}
				} else {
					if (!isLetter(c) && !isDigit(c)) { // found char that is neither letter nor digit
						recognized = ENGLISH;
						// prepend previous chars
						for (int x = i - 1; x >= found_start; x--) {
							output.insert(0, input.charAt(x));
						}
						found_start = i;
					}
				}
			} else {
				if (isHebrew) { // if looking for hebrew run, collect until non-hebrew
					if (!isHebrew(c)) {
						recognized = NONE; // found non-hebrew and stop now
						// append previous chars (reversed)
						for (int x = i - 1; x >= found_start; x--) {
							output.append(input.charAt(x));
						}
						found_start = i;
					}
				} else {
					if (isLetter(c) || isDigit(c)) { // found letter or digit
						recognized = NONE;
						// prepend previous chars (reversed)
						for (int x = found_start; x < i; x++) {
							output.insert(0, input.charAt(x));
						}
						found_start = i; // set current loc
					}
				}
			}
		}

		// Flushes the last run with the same rule the loop applies.
		if (found_start <= stop) { // check if  we have more un-processed chars
			if (recognized == NONE) { // append chars
				if (isHebrew) { // look for hebrew run
					for (int x = found_start; x <= stop; x++) {
						output.append(input.charAt(x));
					}
				} else {
					for (int x = stop; x >= found_start; x--) {
						output.insert(0, input.charAt(x));
					}
				}
			} else { // reverse char as well
				if (isHebrew) {
					for (int x = stop; x >= found_start; x--) {
						output.append(input.charAt(x));
					}
				} else {
					for (int x = found_start; x <= stop; x++) {
						output.insert(0, input.charAt(x));
					}
				}
			}
		}
		return output;
	}

	/**
	 * Swaps inward from both ends; a span with stop before start or outside the buffer is ignored.
	 */
	private static void reverseRange(StringBuffer input, int start, int stop) {
		if (input == null || start < 0 || stop >= input.length() || stop < start) {
			return;
		}

		char c;
		while (start <= stop) {
			c = input.charAt(start);
			input.setCharAt(start, input.charAt(stop));
			input.setCharAt(stop, c);
			start++;
			stop--;
		}
	}

	/**
	 * Scanner states for reverseMixedRuns; extractRun reuses NONE, HEBREW and ENGLISH as its
	 * recognition states.
	 */
	private final static int NONE = 0;
	private final static int HEBREW = 1;
	private final static int ENGLISH = 2;
	private final static int NUM_OR_SYMBOL = 3;
	private final static int NUMBER_FIRST = 4;
	private final static int HEBREW_FIRST = 5;

	/**
	 * ASCII letters, U+00C0–U+00FF and U+0410–U+044F count as letters; Hebrew and digits are
	 * tested separately.
	 */
	private static boolean isLetter(char c) {
		return isAsciiLetter(c) || isLatin1Letter(c) || isCyrillic(c);
	}

	private static boolean isAsciiLetter(char c) {
		return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
	}

	private static boolean isLatin1Letter(char c) {
		return (c >= '\u00C0' && c <= '\u00FF');
	}

	private static boolean isCyrillic(char c) {
		return (c >= '\u0410' && c <= '\u044f');
	}

	private static boolean isHebrew(char c) {
		return (c >= '\u0590' && c <= '\u05ff');
	}

	private static boolean isDigit(char c) {
		return (c >= '0' && c <= '9');
	}

	/**
	 * Returns the index of the last char of a number starting at start, or -1 for a null buffer or
	 * invalid start. Digits and dots between digit groups are taken, and a dot not followed by a
	 * digit is still included: in "v12.5km" from 1 the result is 4, and in "3.a" from 0 it is 1.
	 */
	private static int findNumberEnd(StringBuffer input, int start) {
		if (input == null) {
			return -1;
		}
		int last = input.length() - 1;
		if (start < 0 || start > last) { // not valid index
			return -1;
		}

		boolean expectInt = true;

		for (int x = start; x <= last; x++) {
			char c = input.charAt(x);
			if (isDigit(c) || c == '.') {
				if (expectInt == true) {
					if (c == '.') {
						expectInt = false;
					}
				} else {
					if (isDigit(c)) {// in this case, we expect number next to '.'
						expectInt = true;
					} else { // stop, cos we found char after '.'
						return x - 1;
					}
				}

			} else {
				return x - 1;
			}
		}
		return last;
	}

	/**
	 * Only these nine chars; '.' and ',' are not included, so in reverseMixedRuns they split
	 * segments unless findNumberEnd takes a '.' inside a number.
	 */
	private static boolean isPunctuation(char c) {
		return ((c == '_') || (c == '-') || (c == '\'') || (c == '"') || (c == '(') || (c == ')')
				|| (c == '/') || (c == '\\') || (c == '@'));
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	//	String util methods
	//
	////////////////////////////////////////////////////////////////////////////////////
	public static final boolean isEmpty(String str) {
		// Null, "", and "null" in any case count as empty; white-space does not.
		return isBlankOrNull(str, false);
	}

	/**
	 * With trim true, text of only white-space also counts as blank.
	 */
	public static final boolean isBlankOrNull(String str, boolean trim) {
		return str == null || str.equals("") || str.equalsIgnoreCase("null")
				|| (trim && str.trim().equals(""));
	}

	/**
	 * Case-insensitive linear search that stops at the first hit; null entries never match.
	 */
	public static final boolean containsIgnoreCase(String[] base, String target) {
		boolean found = false;
		for (int i = 0, len = base.length; !found && i < len; i++) {
			if (target.equalsIgnoreCase(base[i])) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Mirrors only when the text has a Hebrew or Arabic char and also either a hit from
	 * containsNumber or one from containsLtrChars; every other combination is returned unchanged.
	 */
	private static String fixMixedText(String source) {

		boolean hasHebrew = detectDirection(source) > 0;   // check if string has Hebrew char
		boolean hasLatin = containsLtrChars(source);       // check if string has Latin char
		boolean hasDigit = containsNumber(source);         // check if string has Digit

		if(hasHebrew && hasDigit) {
			return mirrorBrackets(source);
		}else if((hasLatin && hasHebrew) || hasDigit ){  // fix mixed Digit & Latin text
			if(!(hasLatin && hasHebrew) && hasDigit) {
				return source;
			}
			return mirrorBrackets(source);
		}else{
			return source;
		}
	}

	/**
	 * Walks the chars once, swapping each bracket pair and reversing in place each run of ASCII
	 * letters, digits, '-' and '.'. A run ended by another char keeps a trailing '.' at its end:
	 * "v2. x" becomes "2v. x", and "AB12 x" becomes "21BA x". Any exception during the walk makes
	 * the result the literal "Fix Error".
	 */
	private static String mirrorBrackets(String source) {
		 boolean collectRun = false;
		 StringBuffer pearl = new StringBuffer();
		 int startIndex = 0;
		 int index = 0;

		 char[] chars = new char[source.length()];
		 pearl.setLength(0);
		 source.getChars(0, chars.length, chars, 0);

		try{
			for(int i = 0; i < chars.length; i++) {
				char c = chars[i];

				switch(c) {
					case '(':  c = ')'; break;
					case ')':  c = '('; break;
					case '<':  c = '>'; break;
					case '>':  c = '<'; break;
					case '[':  c = ']'; break;
					case ']':  c = '['; break;
					case '{':  c = '}'; break;
					case '}':  c = '{'; break;
				 }

				 if(collectRun) {
					 if(	(c >= '0' && c <= '9') ||  // collect number or latin string
							(c >= 'A' && c <= 'Z') ||
							(c >= 'a' && c <= 'z') ||
							(c == '-') || (c == '.')
					 ){
						pearl.append(c);
					 }else{
						collectRun = false;  // do the reversing

						// keep a trailing '.' at the end
						if(pearl.toString().endsWith(".")) {
							pearl.deleteCharAt(pearl.length() - 1);
							pearl.reverse();
							pearl.append(".");
						}else{
							pearl.reverse();
						}
						// copy reversed run
						for(index = 0; index < pearl.length(); index++) {
							chars[index + startIndex] = pearl.charAt(index);
						}
					 }
					// Chars U+0080–U+009A end a run but are left in place by skipping the
					// write-back; outside a run they never start one.
					if(c >= '\u0080' && c <= '\u009a') {
						c = chars[i];
						continue;
					}
					chars[i] = c;
				 }else{
					 if(	!(c >= '\u0080' && c <= '\u009a')
							&&
							((c >= '0' && c <= '9') ||	// discover Latin like number start
								(c >= 'A' && c <= 'Z') ||
								(c >= 'a' && c <= 'z') ||
								(c == '-') || (c == '.')
							)
					 ){
						 collectRun = true;   // collect run and do the reversing
						 startIndex = i;
						 pearl.setLength(0);
						 pearl.append(c);
					 }else {
						 chars[i] = c;
					 }
				 }
			}
			if(collectRun) { // copy run in case it hasn't finished
				pearl.reverse();
				// copy reversed run
				for(index = 0; index < pearl.length(); index++)  {
					chars[index + startIndex] = pearl.charAt(index);
				}
			}
			return new String(chars);
		}catch(Exception e){
		}
		return "Fix Error";
	 }

	/**
	 * True at the first '.' or char strictly between '0' and '9'; fixMixedText uses it as its
	 * digit test.
	 */
	private static boolean containsNumber(String source) {
		int length = source.length();
		for(int i = 0; i < length; i++){
			char s = source.charAt(i);
			if(s == '.' ||
				(s > '0' && s < '9')
			) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Effectively true at the first char from 'A' to 'z', which includes the six symbols between
	 * 'Z' and 'a', from '{' to U+007F, or U+FFFD.
	 */
	private static boolean containsLtrChars(String str) {
		int length = str.length();
		for(int i = 0; i < length; i++) {
			char c = str.charAt(i) ;
			if((c < ' ' || c >= 'A')
					&& (c >= 'A' && c <= 'z' || c >= '{' && c <= '\u007f' || c == '\uFFFD')){
				 return true;
			}
		}
		return false;
	}

	/**
	 * Parses with Float.parseFloat, so a non-number throws NumberFormatException, and rounds half
	 * away from zero: "21.5" gives 70.7, so 71, and "-40" gives -40.
	 */
	public static int celsiusToFahrenheit(String celcius) {
		float local = Float.parseFloat(celcius);
		float tmpFahr = local * 9.0F / 5.0F + 32.0F;
		return (int) (tmpFahr + (tmpFahr >= 0 ? 0.5 : -0.5));
	}

	/**
	 * Uses 5/8 mile per km and rounds half up for non-negative values: "10" gives 6.25, so "6",
	 * and "1" gives 0.625, so "1".
	 */
	public static String kmToMiles(String kilometers) {
		float kms = Float.parseFloat(kilometers);
		float miles = (5*kms / 8);
		return String.valueOf((int)(miles + 0.5));
	}

	/**
	 * indexOf-based, so an empty with always counts as contained.
	 */
	public static boolean contains(String target, String with) {
		if(target.indexOf(with) != -1){
			return true;
		}
		return false;
	}

	/**
	 * Five chunks from randomHexDigits joined with no separator, all drawn from the shared static
	 * Random.
	 */
	public static String newGuid() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(randomHexDigits(1));
		buffer.append(randomHexDigits(1));
		buffer.append(randomHexDigits(1));
		buffer.append(randomHexDigits(1));
		buffer.append(randomHexDigits(1));

		return buffer.toString();
	}

	private static String randomHexDigits(int numberOfNum) {
		StringBuffer buffer = new StringBuffer();
		for (int x = 0; x < numberOfNum; x++) {
			// The int product wraps on overflow, and its hex form is 1 to 8 lowercase digits. A
			// newGuid is therefore 5 to 40 chars long.
			buffer.append(Integer.toHexString(random.nextInt() * 15));
		}

		return buffer.toString();
	}

	/**
	 * Returns the first index at or after from whose element contains has as a substring, or -1; a
	 * from outside 0 to length - 1 gives -1 at once. Example: {"ab","cd","bcd"} with "cd" from 0
	 * gives 1.
	 */
	public static int indexOfFrom(String[] base, String has, int from) {
		int len = base.length;
		if(from < 0 || from >= len) {
			return -1;
		}

		for(int i = from; i < len; i++) {
			if(base[i].indexOf(has) != -1 ) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Truncates rather than rounds, working on Double.toString's text: 2.999 with 1 gives "2.9".
	 */
	public static String formatWithDecimals(double number, int decimal) {
		return truncateDecimals(Double.toString(number), decimal);
	}

	/**
	 * Keeps precision chars after the '.', so "3.14159" with 2 gives "3.14", and precision 0 keeps
	 * the dot, giving "3.". If the text is too short for that width, the substring throws and the
	 * text is returned whole: "3.5" with 3 stays "3.5".
	 */
	public final static String truncateDecimals(String number, int precision) {
		String doubleLiteral = null;
		try{
			int decimalPointIndex = number.indexOf('.');
			int doubleLiteralWidth = decimalPointIndex + (precision + 1);
			doubleLiteral = number.substring(0, doubleLiteralWidth);
		}catch(IndexOutOfBoundsException e){
			doubleLiteral = number;
		}
		return doubleLiteral;
	}

	/**
	 * Reads the hour from the two chars before the first ':' of Date.toString(), which is its
	 * HH:mm:ss field in the default time zone. Hours 0 to 5 and 19 to 23 count as night, so 18:59
	 * is day and 19:00 is night.
	 */
	public static boolean isNight(){
		String str = new Date().toString();
		int index = str.indexOf(':');

		str = str.substring(index - 2, index);

		int time = Integer.parseInt(str);
		if(time < 6 || time > 18) {
			return true;
		}
		return false;
	}
}
