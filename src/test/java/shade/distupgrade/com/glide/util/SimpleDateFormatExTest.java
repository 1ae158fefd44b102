/*
 * Checks SimpleDateFormatEx against fixed UTC instants for a 24-hour pattern, a 12-hour pattern
 * with an AM/PM marker, and named days, months and zones. It then checks DateUtil's date
 * conversion and strict validity checks, properties read from a comma list and through
 * GlidePropertiesController, and the tokens DatePattern reads from a pattern. UTC is set on each
 * format, so the expected milliseconds do not depend on the machine's zone.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;

public class SimpleDateFormatExTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void internalPatternFormatsParsesAndRefusesBadDates() throws ParseException {
        SimpleDateFormatEx format = new SimpleDateFormatEx("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(UTC);
        // 97445000 ms is one day, 86400000, plus 3 h 4 min 5 s, 11045000, so 1970-01-02 03:04:05;
        // formatEx and format must agree.
        assertEquals("1970-01-02 03:04:05", format.formatEx(new Date(97445000L)));
        assertEquals("1970-01-02 03:04:05", format.format(new Date(97445000L)));
        // 951834305000 is 2000-02-29 14:25:05 UTC, a leap day that must parse.
        assertEquals(951834305000L, format.parse("2000-02-29 14:25:05").getTime());
        // Each must be refused: 29 February in 2001, which is not a leap year, a month containing
        // a letter, and slashes where the pattern has dashes.
        for (String bad : new String[] { "2001-02-29 14:25:05", "2000-1x-29 14:25:05", "2000/02/29 14:25:05" }) {
            try {
                format.parse(bad);
                fail(bad + " was parsed");
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void extendedPatternHandlesTwelveHourClock() throws ParseException {
        SimpleDateFormatEx format = new SimpleDateFormatEx("yyyy-MM-dd hh:mm a");
        format.setTimeZone(UTC);
        // A one-letter p is taken as PM, so 02:25 p is 14:25, 951834300000.
        assertEquals(951834300000L, format.parse("2000-02-29 02:25 p").getTime());
        assertEquals("2000-02-29 02:25 PM", format.format(new Date(951834300000L)));
        // 951783300000 is 51000000 ms, 14 h 10 min, before 14:25, so 00:15, which the 12-hour
        // clock writes as 12:15 AM and parses back.
        assertEquals("2000-02-29 12:15 AM", format.format(new Date(951783300000L)));
        assertEquals(951783300000L, format.parse("2000-02-29 12:15 AM").getTime());
        try {
            format.parse("2000-02-29 02:25 x");
            fail("a bad marker was parsed");
        } catch (ParseException expected) {
        }

        SimpleDateFormatEx named = new SimpleDateFormatEx("hh:mm:ss.SSS a, EEE dd MMM yyyy z");
        named.setTimeZone(UTC);
        // PST is eight hours behind UTC, so 14:25:05.042 PST is the same clock time in UTC plus
        // eight hours; the .042 is milliseconds.
        assertEquals(951834305042L + 8 * 3600000L, named.parse("02:25:05.042 PM, Tue 29 Feb 2000 PST").getTime());
        SimpleDateFormatEx week = new SimpleDateFormatEx("EEEE d MMMM yyyy w");
        week.setTimeZone(UTC);
        // Only the start is checked because w, the week number, follows it.
        assertTrue(week.format(new Date(951834300000L)).startsWith("Tuesday 29 February 2000 "));
    }

    @Test
    public void datesAreCheckedStrictlyAndPropertiesReadWhole() {
        // A month/day/two-digit-year date becomes yyyy-MM-dd; month 13 is not valid, so that input
        // comes back unchanged, and a date already in yyyy-MM-dd stays as it is.
        assertEquals("2024-03-15", DateUtil.setDate("03/15/24"));
        assertEquals("13/15/24", DateUtil.setDate("13/15/24"));
        assertEquals("2024-03-15", DateUtil.setDate("2024-03-15"));
        // isValid is strict: 30 February fails instead of rolling over as lenient parsing would,
        // and trailing text fails instead of being ignored.
        assertTrue(DateUtil.isValid("2024-02-29", "yyyy-MM-dd"));
        assertFalse(DateUtil.isValid("2024-02-30", "yyyy-MM-dd"));
        assertFalse(DateUtil.isValid("2024-02-03 and more", "yyyy-MM-dd"));

        Properties props = new Properties();
        // Pairs are split at commas and each pair at its first =, so b gets an empty string and c
        // keeps x=y whole.
        StringUtil.setProperties(props, "a=1,b=,c=x=y");
        assertEquals("", props.get("b"));
        assertEquals("x=y", props.get("c"));

        GlidePropertiesController controller = new GlidePropertiesController();
        controller.setProperty("view.a", "1");
        // getPropertiesStartingWith filters by prefix, and imported properties must show up there
        // as well.
        assertEquals("1", controller.getPropertiesStartingWith("view.").get("view.a"));
        Properties imported = new Properties();
        imported.setProperty("view.b", "2");
        controller.importProperties(imported);
        assertEquals("2", controller.getPropertiesStartingWith("view.").get("view.b"));
    }

    @Test
    public void datePatternReadsTokens() {
        // Seven tokens: four fields and the three literals between them.
        DatePattern pattern = new DatePattern("yyyy-M-dd h");
        FormatToken[] tokens = pattern.getPattern();
        int[] codes = { DatePattern.P_yyyy, DatePattern.P_LITERAL, DatePattern.P_M, DatePattern.P_LITERAL,
                DatePattern.P_dd, DatePattern.P_LITERAL, DatePattern.P_h };
        assertEquals(codes.length, tokens.length);
        for (int i = 0; i < codes.length; i++)
            assertEquals(codes[i], tokens[i].fCode);
        assertEquals('-', tokens[1].fLiteral);
        // 11 is the character count of the pattern yyyy-M-dd h.
        assertEquals(11, pattern.getLength());
    }
}
