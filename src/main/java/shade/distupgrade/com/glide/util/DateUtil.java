/*
 * Static date and time helpers: day and month names by index, the short-style current date and
 * time, formatting and parsing with a shared per-thread MM/dd/yy HH:mm:ss.SSS pattern or a
 * caller's pattern, moving a Calendar to the start or end of a period, and turning time spans into
 * text. The span path runs getDateTimeString through initDateTimeVars, setDateTimeMaxUnit,
 * initDateTimeTerms and getDateTimeAnswer, each reading and updating one DateUtilValues, then
 * optionally handleSpecial. timeDifferenceString feeds that path from two Dates. Most parse
 * helpers log a failure and return null or a fallback rather than throw.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@GlideScriptable(name = "GlideDateUtil")
public class DateUtil implements IDateConstants
{
    /**
     * The index is dayOfWeek minus one, so 1 reads entry 0 and 7 reads entry 6 of the name arrays;
     * anything outside 1 to 7 gives an empty string.
     */
    public static String getNameOfDay(int dayOfWeek, boolean bFullName)
    {
        if (dayOfWeek < 1 || dayOfWeek > 7) return "";
        if (bFullName)
            return DAY_NAMES[dayOfWeek - 1];
        else
            return DAYS_ABBREV[dayOfWeek - 1];
    }

    /**
     * Same 1 to 7 range as getNameOfDay, but 7 reads entry 0 and every other value reads its own
     * index, so 1 reads entry 1 and 6 reads entry 6.
     */
    public static String getNameOfDayMonday(int dayOfWeek, boolean bFullName)
    {
        if (dayOfWeek < 1 || dayOfWeek > 7) return "";

        if (dayOfWeek == 7)
            dayOfWeek = 0;

        if (bFullName)
            return DAY_NAMES[dayOfWeek];
        else
            return DAYS_ABBREV[dayOfWeek];
    }

    /**
     * month is zero-based, 0 to 11, the same numbering as Calendar.MONTH; any other value gives an
     * empty string.
     */
    public static String getNameOfMonth(int month, boolean bFullName)
    {
        if (month < 0 || month > 11) return "";

        if (bFullName)
            return MONTH_NAMES[month];
        else
            return MONTHS_ABBREV[month];
    }
    
    /**
     * Field type names accepted by isDateType; matching is exact and case-sensitive.
     */
    private static String DATE_TYPES[] = { "glide_date", "glide_date_time", "glide_duration", "glide_time", "glide_precise_time" };

    /**
     * Current date in the default locale's short style; a new DateFormat is made on each call.
     */
    public static String getDate()
    {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        return df.format(new Date());

    }

    public static String getTime()
    {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        return df.format(new Date());
    }

    /**
     * Joins getDate and getTime with one space; the two calls read the clock separately.
     */
    public static String getDateAndTime()
    {
        String s = getDate();
        s += " " + getTime();
        return s;
    }

    /**
     * Shared by the formatting and parsing methods below. SimpleDateFormat holds mutable state, so
     * each thread has its own instance.
     */
    static ThreadLocal<SimpleDateFormat> fDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS"));

    public static String getDateAndTimeAndMS()
    {
        return getDateAndTimeAndMS(new Date());
    }

    @GlideScriptable
    public static String getDateAndTimeAndMS(Date d)
    {
        return fDateFormat.get().format(d);

    }

    /**
     * Builds a formatter per call, so any pattern and locale can be used; an invalid pattern or
     * other failure is logged and gives an empty string instead of an exception.
     */
    public static String getDateAndTimeAndMS(Date d, String datePattern, Locale locale)
    {
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
            return dateFormat.format(d);
        }
        catch (Exception e)
        {
            Log.error(e);
        }
        return "";
    }

    /**
     * Parses with the shared per-thread pattern; DateFormat.parse reads from the start and ignores
     * trailing text, and text it cannot read is logged as a warning and gives null.
     */
    public static Date getDateFromDateAndTime(String dt)
    {

        Date d = null;

        try
        {
            return fDateFormat.get().parse(dt);
        }
        catch (Exception e)
        {
            Log.warn("Invalid date time: " + dt);
        }
        return d;
    }

    /**
     * Like the single-argument parse but with a per-call formatter for the given pattern and
     * locale; a bad pattern also ends in the warning and null.
     */
    public static Date getDateFromDateAndTime(String dt, String datePattern, Locale locale)
    {
        Date d = null;

        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
            return dateFormat.parse(dt);
        }
        catch (Exception e)
        {
            Log.warn("Invalid date time: " + dt);
        }
        return d;
    }

    /**
     * Moves to midnight of the same day: AM with 12-hour HOUR 0 is 00:00, and seconds and
     * milliseconds are cleared; the date fields are kept.
     */
    public static void setBeginningOfDay(Calendar cal)
    {
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Only the fields below the hour are cleared; the hour and date are kept.
     */
    public static void setBeginningOfHour(Calendar cal)
    {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void setBeginningOfMinute(Calendar cal)
    {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
    /**
     * PM with 12-hour HOUR 11 gives 23:59:59.999, the last millisecond of the same day.
     */
    public static void setEndOfDay(Calendar cal)
    {
        cal.set(Calendar.AM_PM, Calendar.PM);
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static void setEndOfHour(Calendar cal)
    {
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static void setEndOfMinute(Calendar cal)
    {
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    /**
     * The first day comes from the glide.ui.filter.first_day_of_week property, defaulting to 2,
     * which is Calendar.MONDAY; setting DAY_OF_WEEK keeps the time of day and picks the day within
     * the current week as the Calendar defines weeks.
     */
    public static void setBeginningOfWeek(Calendar cal)
    {
        int day = GlideProperties.getInt("glide.ui.filter.first_day_of_week", 2);
        cal.set(Calendar.DAY_OF_WEEK, day);
    }

    /**
     * Six days after the start day: with the default of 2 the result is the Sunday after that
     * Monday. The time of day is untouched, so pair this with setEndOfDay for a full bound.
     */
    public static void setEndOfWeek(Calendar cal)
    {
        setBeginningOfWeek(cal);
        cal.add(Calendar.DAY_OF_MONTH, 6);
    }

    public static void setBeginningOfMonth(Calendar cal)
    {
        cal.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * getActualMaximum gives the length of the calendar's current month, so February gives 28 or
     * 29 and April gives 30.
     */
    public static void setEndOfMonth(Calendar cal)
    {
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, max);
    }

    /**
     * Only MONTH changes; day of month and time are kept, so combine with setBeginningOfMonth and
     * setBeginningOfDay for the first instant of the year.
     */
    public static void setBeginningOfYear(Calendar cal)
    {
        cal.set(Calendar.MONTH, Calendar.JANUARY);
    }

    /**
     * Only MONTH changes; follow with setEndOfMonth and setEndOfDay to reach the last moment of
     * the year.
     */
    public static void setEndOfYear(Calendar cal)
    {
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
    }

    /**
     * Scans every entry without stopping early; null or any string not in DATE_TYPES gives false.
     */
    public static boolean isDateType(String internalType)
    {
        boolean answer = false;
        for (int x = 0; x < DATE_TYPES.length; x++)
        {
            if (DATE_TYPES[x].equals(internalType))
            {
                answer = true;
            }
        }
        return answer;
    }

    /**
     * difference is laterdate minus earlierdate in milliseconds. The long divisions truncate
     * toward zero before Math.floor runs, so floor changes nothing: 90,000 ms gives 1.0 minutes
     * and -90,000 ms gives -1.0, not -2.0. An unrecognised returnType gives 0.
     */
    public static double timeDifference(Date laterdate, Date earlierdate, String returnType)
    {

        long difference = laterdate.getTime() - earlierdate.getTime();

        if (returnType.equals("days"))
        {
            return Math.floor((difference / 1000) / 60 / 60 / 24);
        }
        else if (returnType.equals("hours"))
        {
            return Math.floor((difference / 1000) / 60 / 60);
        }
        else if (returnType.equals("minutes"))
        {
            return Math.floor((difference / 1000) / 60);
        }
        else if (returnType.equals("seconds"))
        {
            return Math.floor(difference / 1000);
        }
        else return 0;
    }

    /**
     * Splits a second count into whole units, largest first: 90,061 gives 1 day (86,400), the
     * remainder 3,661 gives 1 hour, and the remaining 61 gives 1 minute and 1 second.
     */
    @GlideScriptable
    public static String getDateTimeString(int secs, boolean special)
    {

        int days = 0;
        int hours = 0;
        int minutes = 0;
        days = secs / 86400;
        secs -= days * 86400;
        hours = secs / 3600;
        secs -= hours * 3600;
        minutes = secs / 60;
        secs -= minutes * 60;
        return getDateTimeString(days, hours, minutes, secs, special);
    }

    /**
     * A null maxUnit leaves the units unfolded.
     */
    public static String getDateTimeString(int days, int hours, int minutes, int secs, boolean special)
    {
        return getDateTimeString(days, hours, minutes, secs, special, null);
    }

    /**
     * Runs the steps in order on one DateUtilValues; folding by maxUnit must come before the
     * singular or plural choice so the labels match the folded counts. An empty or null answer is
     * returned as null.
     */
    public static String getDateTimeString(int days, int hours, int minutes, int secs, boolean special, String maxUnit)
    {
        DateUtilValues dateUtilValues = initDateTimeVars(days, hours, minutes, secs, special, maxUnit);
        
        setDateTimeMaxUnit(dateUtilValues);
        initDateTimeTerms(dateUtilValues);
        String ret = getDateTimeAnswer(dateUtilValues);

        if (special)
            ret = handleSpecial(ret);

        if (ret == null)
            return null;
        
        if (ret.length() > 0)
            return ret;
        
        return null;
    }

    protected static DateUtilValues initDateTimeVars(int days, int hours, int minutes, int seconds, boolean special, String maxUnit)
    {
        DateUtilValues dateUtilValues = new DateUtilValues();
        dateUtilValues.setDays(days);
        dateUtilValues.setHours(hours);
        dateUtilValues.setMinutes(minutes);
        dateUtilValues.setSeconds(seconds);
        dateUtilValues.setSpecial(special);
        dateUtilValues.setMaxUnit(maxUnit);
        return dateUtilValues;
    }

    /**
     * Folds larger units into maxUnit: with "hours", 1 day and 2 hours become 26 hours and 0 days;
     * with "seconds", 1 day, 1 hour and 1 minute add 90,060 to the seconds. null or any other unit
     * leaves the values unchanged.
     */
    protected static void setDateTimeMaxUnit(DateUtilValues dateUtilValues)
    {
        if (dateUtilValues.getMaxUnit() != null)
        {
            if ("hours".equals(dateUtilValues.getMaxUnit()))
            {
                dateUtilValues.setHours(dateUtilValues.getHours() + (dateUtilValues.getDays() * 24));
                dateUtilValues.setDays(0);
            }
            else if ("minutes".equals(dateUtilValues.getMaxUnit()))
            {
                dateUtilValues.setMinutes(dateUtilValues.getMinutes() + (dateUtilValues.getDays() * 60 * 24) + (dateUtilValues.getHours() * 60));
                dateUtilValues.setDays(0);
                dateUtilValues.setHours(0);
            }
            else if ("seconds".equals(dateUtilValues.getMaxUnit()))
            {
                dateUtilValues.setSeconds(dateUtilValues.getSeconds() + (dateUtilValues.getDays() * 60 * 60 * 24) + (dateUtilValues.getHours() * 3600) + (dateUtilValues.getMinutes() * 60));
                dateUtilValues.setDays(0);
                dateUtilValues.setHours(0);
                dateUtilValues.setMinutes(0);
            }
        }
    }

    /**
     * Singular only for exactly 1; 0 and every other count, negative ones included, take the
     * plural label.
     */
    protected static void initDateTimeTerms(DateUtilValues dateUtilValues)
    {
        if (dateUtilValues.getDays() == 1)
        {
            dateUtilValues.setText("day", "day");
        }
        else
        {
            dateUtilValues.setText("day", "days");
        }

        if (dateUtilValues.getHours() == 1)
        {
            dateUtilValues.setText("hour", "hour");
        }
        else
        {
            dateUtilValues.setText("hour", "hours");
        }

        if (dateUtilValues.getMinutes() == 1)
        {
            dateUtilValues.setText("minute", "minute");
        }
        else
        {
            dateUtilValues.setText("minute", "minutes");
        }

        if (dateUtilValues.getSeconds() == 1)
        {
            dateUtilValues.setText("second", "second");
        }
        else
        {
            dateUtilValues.setText("second", "seconds");
        }
    }

    /**
     * Days, hours and minutes appear only when positive, and seconds appear only when days, hours
     * and minutes are all zero, so 1 day and 5 seconds gives just "1 day", while all zeros gives
     * "0 seconds". The result is null only when nothing was appended, which takes a negative
     * count.
     */
    protected static String getDateTimeAnswer(DateUtilValues dateUtilValues)
    {
        StringBuffer answer = new StringBuffer();
        if (dateUtilValues.getDays() > 0)
        {
            answer.append(dateUtilValues.getDays() + " " + dateUtilValues.getText("day") + " ");
        }

        if (dateUtilValues.getHours() > 0)
        {
            answer.append(dateUtilValues.getHours() + " " + dateUtilValues.getText("hour") + " ");
        }

        if (dateUtilValues.getMinutes() > 0)
            answer.append(dateUtilValues.getMinutes() + " " + dateUtilValues.getText("minute"));
        if ((dateUtilValues.getDays() == 0) && (dateUtilValues.getMinutes() == 0) && (dateUtilValues.getHours() == 0))
            answer.append(dateUtilValues.getSeconds() + " " + dateUtilValues.getText("second"));

        // Trimming drops the trailing space left after a days or hours term with nothing following
        // it.
        String ret = answer.toString().trim();
        if (ret.length() > 0)
            return ret;
        
        return null;
    }

    /**
     * Only whole-day answers ending in " days" are rewritten, so "2 days 3 hours" is kept. The
     * checks run in sequence and a later match overwrites an earlier one: 400 days becomes "57
     * weeks", then "13 months", then "last year"; 45 days ends as "last month"; 8 days as "last
     * week"; 7 days or fewer are kept.
     */
    protected static String handleSpecial(String ret)
    {
        if (ret == null)
            return null;
        
        // "1 day" does not end with " days", so it is reworded here and not touched by the checks
        // below.
        if ("1 day".equals(ret))
        {
            ret = "yesterday";
        }

        String daysSuffix = " days";
        if (ret.endsWith(daysSuffix))
        {
            String[] words = ret.split(" ");
            int days = Integer.parseInt(words[0]);
            if (days > 7 && days < 14)
            {
                ret = "last week";
            }

            if (days >= 14)
            {
                int weeks = days / 7;
                ret = weeks + " " + "weeks";
            }

            if (days > 30 && days < 60)
            {
                ret = "last month";
            }

            if (days >= 60)
            {
                int months = days / 30;
                ret = months + " " + "months";
            }

            if (days > 365 && days < 730)
            {
                ret = "last year";
            }

            if (days >= 730)
            {
                int years = days / 365;
                ret = years + " " + "years";
            }
        }
        return ret;
    }

    /**
     * 0, 1 and 2 have words; any other value, negatives included, is printed as the number
     * followed by "times".
     */
    public static String getTimes(int value)
    {
        String answer = "";
        switch (value)
        {
            case 0:
                answer = "never";
                break;
            case 1:
                answer = "once";
                break;
            case 2:
                answer = "twice";
                break;
            default:
                answer = value + " " + "times";
                break;
        }

        return answer;
    }

    /**
     * now must be the later date. Only whole minutes survive, so seconds are passed as 0 and a gap
     * under a minute gives "0 seconds": 1,500 minutes splits into 1 day, 1 hour and 0 minutes and
     * prints "1 day 1 hour".
     */
    public static String timeDifferenceString(Date now, Date then, boolean decorative)
    {

        int minutes = (int) timeDifference(now, then, "minutes");
        int days = minutes / (60 * 24);
        int hours = (minutes - days * 24 * 60) / 60;
        minutes = minutes - days * 24 * 60 - hours * 60;

        return getDateTimeString(days, hours, minutes, 0, decorative);
    }

    /**
     * Expects text in the shared MM/dd/yy HH:mm:ss.SSS pattern; if it cannot be parsed the error
     * is logged and dt stays equal to now, giving "0 seconds".
     */
    public static String timeDifference(String date)
    {

        Date now = new Date();

        Date dt = now;

        try
        {
            dt = fDateFormat.get().parse(date);
        }
        catch (ParseException e)
        {
            Log.error(e);
        }
        return timeDifferenceString(now, dt, true);
    }

    public static String timeDifferenceString(Date date)
    {

        Date now = new Date();
        return timeDifferenceString(now, date, true);
    }


    /**
     * Format the amount of time given as a number of milliseconds as an iso
     * duration string The format is hh:mm:ss.millis
     *
     * @param millis
     * @return a String representation of the amount of time given
     */
    @GlideScriptable
    public static String formatDuration(long millis)
    {

        return formatISO(millis);
    }

    /**
     * Splits millis into hours, minutes, seconds and a remainder by repeated subtraction:
     * 3,723,004 gives 1 hour, 2 minutes, 3 seconds and 4 ms, printed as "1:02:03.004". Hours are
     * not padded and can pass 24; minutes and seconds get two digits from character arithmetic.
     */
    public static String formatISO(long millis)
    {
        int hours = (int) (millis / 3600000L);
        millis -= hours * 3600000L;
        int minutes = (int) (millis / 60000L);
        millis -= minutes * 60000L;
        int seconds = (int) (millis / 1000L);
        millis -= seconds * 1000L;
        int milliseconds = (int) millis;

        StringBuffer buf = new StringBuffer(32);
        buf.append(hours).append(':').append((char) ((minutes / 10) + '0')).append((char) ((minutes % 10) + '0')).append(':').append((char) ((seconds / 10) + '0')).append((char) ((seconds % 10) + '0')).append('.');
        // Pads milliseconds to three digits: 4 becomes "004" and 45 becomes "045".
        if (milliseconds < 10)
        {
            buf.append('0').append('0');
        }
        else if (milliseconds < 100)
        {
            buf.append('0');
        }
        buf.append(milliseconds);

        return buf.toString();

    }
    
	public static boolean isValid(String date, String format)
	{
		// Strict parsing of the whole text: out-of-range fields and trailing text are invalid.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form returns null instead of throwing, and its index shows how far
		// parsing got; a month value of 13 makes parse return null.
		return dateFormat.parse(date, pos) != null && pos.getIndex() == date.length();
	}
	  
	/**
	 * Normalises a date to yyyy-MM-dd: text with a slash after its first character is read as
	 * MM/dd/yy, otherwise text with a dash after its first character is read as yyyy-MM-dd. Text
	 * StringUtil.nil accepts, text with neither separator, and text that fails to parse come back
	 * unchanged, the last after logging.
	 */
	public static String setDate(Object value) {
		String newValue = value.toString();
		
		if(StringUtil.nil(newValue))
			return newValue;
		
		Date d = null;
		// The slash test comes first, so text holding both separators is read as MM/dd/yy.
		if(newValue.indexOf("/") > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");	
			sdf.setLenient(false); // an impossible month or day is not rolled over
			try {
				d = sdf.parse(newValue);
			} catch (ParseException e) {
				Log.error(e);
			}
		}
		else if(newValue.indexOf("-") > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setLenient(false);
			try {
				d = sdf.parse(newValue);
			} catch (ParseException e) {
				Log.error(e);
			}
		}
		
		// Reformatting runs only after a successful parse; a yyyy-MM-dd input is re-emitted in the
		// same pattern once its fields have passed the strict parse.
		if(d != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			newValue = sdf.format(d);
		}
		
		return newValue;
	}
}
