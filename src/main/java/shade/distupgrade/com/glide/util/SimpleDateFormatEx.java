package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Like SimpleDateFormat, but with extended support for the pattern letter 'w' (week of year),
 * and D (day of week). This extension to SimpleDateFormat is so that user generated date formats
 * can easily support week of the year/day of the week fields.
 */


@GlideScriptable(name="GlideSimpleDateFormatEx")

public class SimpleDateFormatEx extends SimpleDateFormat implements IConstants {

	private static final long serialVersionUID = 1L;
	private static final int TYPE_INTERNAL  = 0;
	private static final int TYPE_EXTENDED  = 1;
	private static final int TYPE_DEFAULT  = 2;

	private int fStringPos;
	private int fFormatPos;

	private int fType;
	private GlideDateParser fGlideParser;

	@GlideScriptable
	public SimpleDateFormatEx(String pattern) {
		// Only the exact pattern "yyyy-MM-dd HH:mm:ss" takes the internal path. Any pattern
		// containing 'w', 'D' or 'h' goes through the hand-written parser, and every other pattern
		// uses plain SimpleDateFormat.
		super(pattern);

		// This optimization means that we need to be careful when we add 'w' or 'D' to the
		// internal pattern -- make sure to update this when that happens
		if ( "yyyy-MM-dd HH:mm:ss".equals(pattern) ) {
			fType = TYPE_INTERNAL;
			fGlideParser = new GlideDateParser(new DatePattern(pattern));
		}
		else if ( pattern.contains("w") || pattern.contains("D") || pattern.contains("h") ) {
			fType = TYPE_EXTENDED ;
		} else {
			fType = TYPE_DEFAULT;
		}
	}

  /**
	 * Sets the time zone for the format.
   *
   * @param zone
   */
  public void setTimeZone(TimeZone zone) {
  	super.setTimeZone(zone);

  	// The parser exists only for the internal pattern, so both clocks are kept on the same zone
  	// here.
  	if (fGlideParser != null) {
  		fGlideParser.setTimeZone(zone);
  	}
  }

	@GlideScriptable
	public final String formatEx(Date date) {
		if ( fType == TYPE_INTERNAL) {
			return fGlideParser.format(date);
		}
		return super.format(date);
	}

	/**
	 * Formats a date-time value using the underlying <code>SimpleDateFormat</code> and optionally the
	 * extended 'w' and 'D' parts of the pattern (week and day of week)
	 *
	 * @param date The date to format
	 */
	@Override
  public StringBuffer format(Date date, StringBuffer appendTo, FieldPosition pos) {

    if ( fType == TYPE_EXTENDED) {
	    appendTo.append(formatExtended(date, pos));
    	return appendTo;
    }
    if ( fType == TYPE_INTERNAL) {
	    fGlideParser.format(date, appendTo);
			return appendTo;
    }
	  return super.format(date,appendTo,pos);
  }

	/**
	 * Parses a string into a date-time value using the underlying <code>SimpleDateFormat</code> and optionally
	 * the extended 'w' and 'D' parts of the pattern (week and day of week)
	 *
	 * @param s String to parse
	 * @throws ParseException
	 */
	@GlideScriptable
  public Date parse(String s) throws ParseException {
		if ( s == null ) 
			return null;
    if ( fType == TYPE_EXTENDED)
	    return parseExtended(s);
    // The internal parser is used only when the input has exactly the pattern's length of 19
    // characters. Shorter or longer input falls back to SimpleDateFormat.
    if ( fType == TYPE_INTERNAL && "yyyy-MM-dd HH:mm:ss".length() == s.length())
    	return parseInternal(s);
	  return super.parse(s);
  }

	private Date parseInternal(String s) throws ParseException {
  	return fGlideParser.parse(s);
	}

	/**
  * Uses SimpleDateFormat to format the date-time and then substitutes the correct values
  * for the 'w' and 'D' in the string
	 *
	 * @param d Date to format
	 * @param pos Field position
   */
	private String formatExtended(Date d, FieldPosition pos) {
		// Format the date normally
		String origPattern = toPattern();
		// The 'w', 'D' and year letters are quoted so SimpleDateFormat prints them literally. The
		// original pattern is restored right after, so this method changes shared state and the
		// instance must not be used from several threads at once.
		String pattern = getExtendedPattern();
		applyPattern(pattern);
		StringBuffer apply = new StringBuffer();
		super.format(d,apply,pos);
		applyPattern(origPattern);

		// Determine week of the year and day of the week
		Calendar temp = new GlideGregorianCalendar();
		temp.setTimeZone(getTimeZone());
		temp.setTime(d);

		// Take into account that the first day of the week may not be Sunday
		int dayOfWeek = 	(7 + temp.get(Calendar.DAY_OF_WEEK) - (temp.getFirstDayOfWeek() - 1)) % 7;
		if ( dayOfWeek == 0 ) {
			dayOfWeek = 7;
		}

		int weekInYear = temp.get(Calendar.WEEK_OF_YEAR);

		// Take into account that the last week of the previous year might be the first
		// week of the new year -- this is locale dependent...
		int month = temp.get(Calendar.MONTH);
		int year = temp.get(Calendar.YEAR);
		// A late-December date can fall in week 1 and an early-January date in week 52 or 53. The
		// year is shifted so that it matches the week number.
		if ( (weekInYear == 1) && month == Calendar.DECEMBER) {
			year++;
		}
		if ( (weekInYear >= 52) && month == Calendar.JANUARY) {
			year--;
		}

		// Because Calendar doesn't understand y correctly, we just implement it
		// ourselves by taking the real year modulo 100 (ie, ignoring the hundreds
		// part of the year)

		String s = apply.toString();
		// The longer tokens are replaced first, because replacing "y" first would also consume the
		// letters of "yy" and "yyyy". The letters stand as private-use markers (see
		// getExtendedPattern), so month and day names keep their own letters.
		s = s.replaceAll("\uE001\uE001\uE001\uE001", StringUtil.padInt(year,4));
		s = s.replaceAll("\uE001\uE001", StringUtil.padInt(year % 100,2));
		s = s.replaceAll("\uE001",String.valueOf(year % 100));
		s = s.replaceAll("\uE002\uE002", StringUtil.padInt(weekInYear,2));
		s = s.replaceAll("\uE002", String.valueOf(weekInYear));
		s = s.replaceAll("\uE003", String.valueOf(dayOfWeek));
		return s;
	}

	/**
	 * Parse the date while taking into account that the date may include the extended elements, week,
	 * and day of the week
	 * @param s String to parse
	 * @return Date representation of the string
	 * @throws ParseException
	 */
	private Date parseExtended(String s) throws ParseException {

		// A null or blank input yields the current time rather than an error.
		if (StringUtil.nil(s)) {
			return new Date();
		}

		GlideGregorianCalendar g = new GlideGregorianCalendar();

		Calendar cal = Calendar.getInstance(getTimeZone());
		// clear() makes every field not given in the pattern default to the epoch value instead of
		// the current time.
		cal.clear();
		cal.setMinimalDaysInFirstWeek(g.getMinimalDaysInFirstWeek());
		cal.setFirstDayOfWeek(g.getFirstDayOfWeek());

		String format = toPattern();
		fFormatPos = 0;
		fStringPos = 0;

		int weekInYear = -1;
		int dayOfWeek = -1;

		String token;
		while ( (token = getNextToken(format)) != null) {
			if ( "yyyy".equals(token) ) {
				cal.set(Calendar.YEAR, getTokenValue(s, 4, 4));
			} else if ("yy".equals(token) ) {
				// Calendar interprets yy as 1900->1999, where glide interprets it
				// relative to the 2 digit year start date

				// First, figure out what year the date would be (ignoring
				// 2000->2099 behavior)
				int yr = getTokenValue(s, 2, 2) + 1900;
				cal.set(Calendar.YEAR,yr);
				// If it's before the 2 digit year start, then just add 100 to the year
				if (cal.getTime().compareTo(get2DigitYearStart()) < 0 ) {
					cal.set(Calendar.YEAR, yr + 100);
				}
			} else if ( "y".equals(token) ) {
				cal.set(Calendar.YEAR, getTokenValue(s, 1, 2));
			} else if ( "MM".equals(token) ) {
				cal.set(Calendar.MONTH, getTokenValue(s, 2, 2) - 1);
			} else if ( "M".equals(token)  ) {
				cal.set(Calendar.MONTH,getTokenValue(s, 1, 2) - 1);
			} else if ( "dd".equals(token)  ) {
				cal.set(Calendar.DAY_OF_MONTH,getTokenValue(s, 2, 2));
			} else if ( "d".equals(token)  ) {
				cal.set(Calendar.DAY_OF_MONTH,getTokenValue(s, 1, 2));
			} else if ( "hh".equals(token)  ) {
         cal.set(Calendar.HOUR,getTokenValue(s, 2, 2));
			} else if ( "h".equals(token)  ) {
				cal.set(Calendar.HOUR,getTokenValue(s, 1, 2));
			} else if ( "HH".equals(token)  ) {
				cal.set(Calendar.HOUR_OF_DAY,getTokenValue(s, 2, 2));
			} else if ( "H".equals(token)  ) {
				cal.set(Calendar.HOUR_OF_DAY,getTokenValue(s, 1, 2));
			} else if ( "mm".equals(token)  ) {
				cal.set(Calendar.MINUTE,getTokenValue(s, 2, 2));
			} else if ( "m".equals(token)  ) {
				cal.set(Calendar.MINUTE,getTokenValue(s, 1, 2));
			} else if ("ss".equals(token) ) {
				cal.set(Calendar.SECOND,getTokenValue(s, 2, 2));
			} else if ("s".equals(token) ) {
				cal.set(Calendar.SECOND,getTokenValue(s, 1, 2));
			} else if ("a".equals(token)) {
				// If the marker indicates that it's after noon, but the hour of the day
				// indicates it's before noon, then add 12 hours; 12 before noon is hour 0

				// Parse the AM/PM
				char ampm = s.charAt(fStringPos);
				if (ampm == 'A') {
					ampm = 'a';
				}
				if (ampm == 'P') {
					ampm = 'p';
				}
				if (ampm != 'a' && ampm != 'p') {
					throw new ParseExceptionEx(s);
				}
				fStringPos += s.regionMatches(true, fStringPos + 1, "M", 0, 1) ? 2 : 1; // past "AM", "PM" or the letter alone

				// Update accordingly
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				// This assumes the hour was already set. That means 'a' must come after the hour
				// token in the pattern.
				if (ampm == 'p' && hour < 12) {
					cal.add(Calendar.HOUR,12);
				} else if (ampm == 'a' && hour == 12) {
					cal.set(Calendar.HOUR_OF_DAY, 0);
				}
			} else if ("ww".equals(token)) {
				weekInYear = getTokenValue(s, 2, 2);
			} else if ("w".equals(token)) {
				weekInYear = getTokenValue(s, 1, 2);
			} else if ("D".equals(token)) {
				// This maps a digit counted from the locale's first weekday onto
				// Calendar.DAY_OF_WEEK, 1 to 7.
				dayOfWeek = 	(7 + getTokenValue(s, 1,1) + g.getFirstDayOfWeek() - 1) % 7;
				if (dayOfWeek == 0) {
					dayOfWeek = 7;
				}
			} else if (Character.isLetter(token.charAt(0))) {
				// Other pattern letters (text months, weekday names, milliseconds, zones) are read
				// by SimpleDateFormat, one field at a time; a weekday name is only read.
				SimpleDateFormat field = new SimpleDateFormat(token, getDateFormatSymbols());
				ParsePosition pos = new ParsePosition(fStringPos);
				Date value = field.parse(s, pos);
				if (value == null) {
					throw new ParseExceptionEx(s);
				}
				fStringPos = pos.getIndex();
				char letter = token.charAt(0);
				if (letter == 'M') {
					cal.set(Calendar.MONTH, field.getCalendar().get(Calendar.MONTH));
				} else if (letter == 'S') {
					cal.set(Calendar.MILLISECOND, field.getCalendar().get(Calendar.MILLISECOND));
				} else if (letter == 'z' || letter == 'Z' || letter == 'X') {
					// the zone alone parses as the epoch in that zone
					cal.set(Calendar.ZONE_OFFSET, (int) -value.getTime());
					cal.set(Calendar.DST_OFFSET, 0);
				}
			} else {
				// If we reach this point it must be a 'character' token
				// It must be parsable as well
				if (fStringPos >= s.length() || !token.equals(s.substring(fStringPos, fStringPos+token.length()))) {
					throw new ParseExceptionEx(s);
				} else {
					fStringPos += token.length(); // Advance the string
				}
			}
		}


		// If either day of the week or week of the year was defined, then
		// use it. Note that trouble will occur if it didn't agree w/ the date
		if ( dayOfWeek != -1) {
			// Week and weekday are applied last, so they override the month and day parsed
			// earlier.
			cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		}
		if ( weekInYear != -1)  {
			cal.set(Calendar.WEEK_OF_YEAR, weekInYear);
		}

		return cal.getTime();
	}

	/**
	 * Like toPattern, but with 'w', 'D' and the year quoted as private-use markers, U+E002, U+E003
	 * and U+E001, so that they are output literally.
   * @return
   */
  private String getExtendedPattern() {
		String pattern =  toPattern();

		if ( pattern.indexOf("ww") != -1) {
			pattern = pattern.replaceAll("ww", "'\uE002\uE002'");
		} else {
			pattern = pattern.replaceAll("w", "'\uE002'");
		}
		pattern = pattern.replaceAll("D", "'\uE003'");
		if ( pattern.indexOf("yyyy") != -1) {
			pattern = pattern.replaceAll("yyyy", "'\uE001\uE001\uE001\uE001'");
		} else if ( pattern.indexOf("yy") != -1) {
			pattern = pattern.replaceAll("yy", "'\uE001\uE001'");
		} else {
			pattern = pattern.replaceAll("y", "'\uE001'");
		}

		// Removing "''" merges quoted runs that sit next to each other. It also drops any literal
		// single quote in the pattern.
		return pattern.replaceAll("''","");
  }

	/**
	 * Return the next token from the format string -- a run of the same character
   * @param format
   * @return
   */
  private String getNextToken(String format) {
		// fFormatPos and fStringPos are instance state, so parsing is not reentrant.
		if ( fFormatPos >= format.length() ) {
			return null;
		}

  	StringBuffer token = new StringBuffer();
  	char ch = format.charAt(fFormatPos++);
  	token.append(ch);

  	// Now collect the rest of the run of the same character
  	while ( fFormatPos < format.length() &&
  		      (format.charAt(fFormatPos) == ch)  ) {
  		fFormatPos++;
	  	token.append(ch);
  	}
  	return token.toString();
  }

  /**
   * Retuns the value of a token that is parsable as a number -- takes a min and max length
   * for the string
  	* @param s			String being parsed
  	* @param minLen	Min # of chars allowed for the token value
  	* @param maxLen	Max # of chars allowed for the token value
  	* @return
  	* @throws ParseException
  	*/
  private int getTokenValue(String s, int minLen, int maxLen) throws ParseException {

  	if ( fStringPos >= s.length() ) {
  		throw new ParseExceptionEx(s);
  	}

  	int val = 0;
  	int chCnt = 0;
  	// This reads up to maxLen digits and stops at the first character that is not a digit. Fewer
  	// than minLen digits is an error.
  	while ( (chCnt < maxLen) && (fStringPos < s.length())  ) {
  		char ch = s.charAt(fStringPos);
  		if ( ch < '0' || ch > '9' ) {
  			break;
  		}
  		val = (val * 10) + (ch - '0');
  		fStringPos++;
  		chCnt++;
  	}

  	if ( chCnt < minLen ) {
  		throw new ParseExceptionEx(s);
  	}
  	return val;
  }


  /**
	 * Specialized ParseException that includes details about the string and format
	 *
	 */
	class ParseExceptionEx extends ParseException {

		private static final long serialVersionUID = 1L;

		public ParseExceptionEx(String s) {
    	// The error offset is the read position at the moment the exception is built.
    	super("Invalid character: " + s + " for format " +  toPattern(),fStringPos);
    }
	}

}
