package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The GlideGregorianCalendar is a GregorianCalendar whose first day of week
 * and minimal days in first week are taken from the property
 * glide.ui.date_format.first_day_of_week.
 */
@GlideScriptable (name = "GlideGregorianCalendar")
public class GlideGregorianCalendar extends GregorianCalendar {

	private static GlideProperty fFirstDayOfWeek = new GlideProperty(
			"glide.ui.date_format.first_day_of_week", 2);
	private static final long serialVersionUID = 1L; // avoid warning

    @GlideScriptable
    public GlideGregorianCalendar() {
    	super();
    	setMinimalDaysInFirstWeek (getInstanceMinimalDaysInFirstWeek());
    	setFirstDayOfWeek (getInstanceFirstDayOfWeek());
    }
    
    public GlideGregorianCalendar(Calendar other) {
		super();
		setMinimalDaysInFirstWeek (other.getMinimalDaysInFirstWeek());
		setFirstDayOfWeek (other.getFirstDayOfWeek());
		// The week settings are copied before the time, so field computation uses the other
		// calendar's week rules.
		setTime(other.getTime());
	}

    @GlideScriptable
    public static int getInstanceFirstDayOfWeek() {
        return fFirstDayOfWeek.getInt();
    }
    
    public static int getInstanceMinimalDaysInFirstWeek() {
    	// derived from the configured first day of week
    	int fdow = fFirstDayOfWeek.getInt();
    	// The minimal days are derived from the first day of week; the default 2 gives (2 + 2) % 7
    	// = 4, and 7 gives 2.
    	fdow = (fdow + 2) % 7;
        return fdow;
    }
}
