/*
 * One DatePattern's tokens drive both directions over a single Calendar that format and parse both
 * change. format loads the date into that calendar and writes each token. parse clears the
 * calendar, reads digits token by token into its fields, and leaves range checking to the
 * non-lenient getTime.
 */
package shade.distupgrade.com.glide.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Formats and parses dates by the tokens of a DatePattern. Each field is written zero padded to
 * its width (one-letter fields unpadded) and read as exactly that many digits (one or two for
 * one-letter fields); each literal must match. Two-digit years are taken as 2000 to 2099. A date
 * whose fields are out of range, such as month 13, is refused. Not thread safe.
 */
class GlideDateParser { // package-private

    private final FormatToken[] fTokens;
    private final Calendar fCalendar = new GregorianCalendar();

    GlideDateParser(DatePattern pattern) {
        fTokens = pattern.getPattern();
        // Non-lenient, so getTime throws IllegalArgumentException for out-of-range fields instead
        // of rolling them over; parse turns that into a ParseException.
        fCalendar.setLenient(false);
    }

    void setTimeZone(TimeZone zone) {
        // The zone applies to both format and parse.
        fCalendar.setTimeZone(zone);
    }

    String format(Date date) {
        StringBuffer sb = new StringBuffer();
        format(date, sb);
        return sb.toString();
    }

    void format(Date date, StringBuffer appendTo) {
        fCalendar.setTime(date);
        for (FormatToken token : fTokens) {
            if (token.fCode == DatePattern.P_LITERAL) {
                appendTo.append(token.fLiteral);
                continue;
            }
            int value = fCalendar.get(field(token.fCode));
            // Calendar months start at 0, so January is written as 1. For years, 2024 % 100 gives
            // 24. For 12-hour codes, HOUR runs 0 to 11, so noon and midnight are written as 12.
            if (token.fCode == DatePattern.P_MM || token.fCode == DatePattern.P_M)
                value++;
            else if (token.fCode == DatePattern.P_yy || token.fCode == DatePattern.P_y)
                value %= 100;
            else if ((token.fCode == DatePattern.P_hh || token.fCode == DatePattern.P_h) && value == 0)
                value = 12;
            String digits = String.valueOf(value);
            // Pads up to the width only: day 5 with width 2 gives "05", and a five-digit year is
            // not cut to 4.
            for (int i = digits.length(); i < width(token.fCode); i++)
                appendTo.append('0');
            appendTo.append(digits);
        }
    }

    Date parse(String s) throws ParseException {
        // Cleared so fields the pattern lacks take the calendar's defaults, such as the 1970 epoch
        // date for a pattern of only "HH:mm".
        fCalendar.clear();
        int pos = 0;
        for (FormatToken token : fTokens) {
            if (token.fCode == DatePattern.P_LITERAL) {
                if (pos >= s.length() || s.charAt(pos) != token.fLiteral)
                    throw new ParseException("Unparseable date: " + s, pos);
                pos++;
                continue;
            }
            int start = pos;
            // One-letter fields read greedily up to two digits, so "M/d" reads "12/5" as 12 and 5.
            // Wider fields read at most their width.
            int max = width(token.fCode) == 1 ? 2 : width(token.fCode);
            while (pos < s.length() && pos - start < max && Character.isDigit(s.charAt(pos)))
                pos++;
            // Too few digits fail, such as "dd" against "5/".
            if (pos - start < width(token.fCode))
                throw new ParseException("Unparseable date: " + s, start);

            int value = Integer.parseInt(s.substring(start, pos));
            // Month "13" becomes 12, which getTime then refuses. For 12-hour codes, an hour of 12
            // becomes HOUR 0.
            if (token.fCode == DatePattern.P_MM || token.fCode == DatePattern.P_M)
                value--;
            else if (token.fCode == DatePattern.P_yy || token.fCode == DatePattern.P_y)
                value += 2000;
            else if ((token.fCode == DatePattern.P_hh || token.fCode == DatePattern.P_h) && value == 12)
                value = 0;
            fCalendar.set(field(token.fCode), value);
        }
        // Trailing characters after the last token are refused.
        if (pos != s.length())
            throw new ParseException("Unparseable date: " + s, pos);

        try {
            return fCalendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: " + s, 0);
        }
    }

    private static int field(int code) {
        switch (code) {
            case DatePattern.P_yyyy:
            case DatePattern.P_yy:
            case DatePattern.P_y:
                return Calendar.YEAR;
            case DatePattern.P_MM:
            case DatePattern.P_M:
                return Calendar.MONTH;
            case DatePattern.P_dd:
            case DatePattern.P_d:
                return Calendar.DAY_OF_MONTH;
            case DatePattern.P_HH:
            case DatePattern.P_H:
                return Calendar.HOUR_OF_DAY;
            case DatePattern.P_hh:
            case DatePattern.P_h:
                return Calendar.HOUR;
            case DatePattern.P_mm:
            case DatePattern.P_m:
                return Calendar.MINUTE;
            default:
                // The default covers the seconds codes and any other code.
                return Calendar.SECOND;
        }
    }

    private static int width(int code) {
        switch (code) {
            case DatePattern.P_yyyy:
                return 4;
            case DatePattern.P_yy:
            case DatePattern.P_MM:
            case DatePattern.P_dd:
            case DatePattern.P_HH:
            case DatePattern.P_hh:
            case DatePattern.P_mm:
            case DatePattern.P_ss:
                return 2;
            default:
                // Every one-letter code, and any code not listed, has width 1.
                return 1;
        }
    }
}
