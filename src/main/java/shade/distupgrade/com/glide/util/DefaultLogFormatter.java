/*
 * Formats java.util.logging records as one line: the record's time as MM/dd/yy HH:mm:ss, its
 * milliseconds in parentheses, the current thread's name, the level name unless INFO, then the
 * message, followed by any stack trace.
 */
package shade.distupgrade.com.glide.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class DefaultLogFormatter extends Formatter
{
    /** The line separator string, from the <code>line.separator</code> system property. */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public String format(LogRecord record)
    {
        long logMillis = record.getMillis();
        Date dt = new Date(logMillis);

        // The shared pattern has one dot, before the milliseconds, so the split leaves the date
        // and time in entry 0 and the milliseconds in entry 1.
        String[] dateArray = DateUtil.getDateAndTimeAndMS(dt).split("\\.");

        // INFO lines carry no level word; other levels get their name and a space.
        String level = record.getLevel().equals(Level.INFO) ? "" : record.getLevel().getName() + " ";
        String stack = "";

        Throwable throwable = record.getThrown();
        if (throwable != null)
        {
            StringWriter sWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sWriter));
            sWriter.flush();
            stack = sWriter.toString() + LINE_SEPARATOR;
        }
        StringBuffer result = new StringBuffer();
        result.append(dateArray[0]);
        result.append(" (" + dateArray[1] + ") ");
        result.append(Thread.currentThread().getName());
        result.append(" ");
        result.append(level);
        result.append(record.getMessage() + LINE_SEPARATOR);
        result.append(stack);

        return result.toString();
    }
}
