package shade.distupgrade.com.glide.util;

/**
 * Day and month name tables, indexed as Calendar does: days from Sunday, months from January.
 */
public interface IDateConstants {

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so a day is looked up as DAY_NAMES[day - 1].
	 */
	String[] DAY_NAMES = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	String[] DAYS_ABBREV = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * Calendar.MONTH starts at 0 for JANUARY, so it indexes these tables directly.
	 */
	String[] MONTH_NAMES = { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };

	String[] MONTHS_ABBREV = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
}
