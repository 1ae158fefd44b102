/*
 * An exception that carries a map of invalid parameter names to values and prints them as
 * comma-separated key=value pairs.
 */
package shade.distupgrade.com.glide.util;

import java.util.HashMap;
import java.util.Iterator;

public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    HashMap fInvalidParameters = null;

    public HashMap getInvalidParameters() {
        return fInvalidParameters;
    }

    public InvalidParameterException(HashMap invalidParameter) {
        fInvalidParameters = invalidParameter;
    }

    public String toString() {
        String ret = "";
        // Every key and value is cast to String, so a non-String entry causes a
        // ClassCastException. Pairs come out in HashMap order; for example {a=1, b=2} may print as
        // "a=1,b=2".
        Iterator keys = fInvalidParameters.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = (String) fInvalidParameters.get(key);
            ret += key + "=" + value;
            if (keys.hasNext()) {
                ret += ",";
            }
        }

        return ret;
    }
}
