/*
 * Mutable holder for one span being turned into text: day, hour, minute and second counts, an
 * optional maxUnit, the special flag, and unit labels keyed by name. DateUtil's getDateTimeString
 * steps fill and rewrite it in turn, so a single instance carries the values from one step to the
 * next.
 */
package shade.distupgrade.com.glide.util;

import java.util.HashMap;

public class DateUtilValues
{
    protected int fDays = 0, fHours = 0, fMinutes = 0, fSeconds = 0;
    protected String fMaxUnit = "";
    protected boolean fSpecial;
    /**
     * Filled under the keys "day", "hour", "minute" and "second" by initDateTimeTerms; getText
     * gives null for a key never set.
     */
    protected HashMap<String, String> fTexts = new HashMap<String, String>();
    
    public void setText(String key, String value)
    {
        fTexts.put(key, value);
        
    }
    
    public String getText(String key)
    {
        return fTexts.get(key);
        
    }

    public int getDays()
    {
        return fDays;
    }

    public void setDays(int days)
    {
        fDays = days;
    }

    public int getHours()
    {
        return fHours;
    }

    public void setHours(int hours)
    {
        fHours = hours;
    }

    public int getMinutes()
    {
        return fMinutes;
    }

    public void setMinutes(int minutes)
    {
        fMinutes = minutes;
    }

    public int getSeconds()
    {
        return fSeconds;
    }

    public void setSeconds(int seconds)
    {
        fSeconds = seconds;
    }

    public String getMaxUnit()
    {
        return fMaxUnit;
    }

    public void setMaxUnit(String maxUnit)
    {
        fMaxUnit = maxUnit;
    }

    public boolean isSpecial()
    {
        return fSpecial;
    }

    public void setSpecial(boolean special)
    {
        fSpecial = special;
    }
    
    
}
