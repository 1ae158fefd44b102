package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Helpers for escaping and applying regular expressions with Java {@link Pattern} s and {@link Matcher} s.
 * 
 * 
 */
@GlideScriptable(name="GlideRegexUtil")
public class RegexUtil {

    private static final String _SPECIAL_CHARS = "([\\\\*+\\[\\](){}\\-<>\\$.?\\^|])";
    private static final Pattern SPECIAL_CHARS = Pattern.compile(_SPECIAL_CHARS);
    private static final Pattern SPECIAL_CHARS_ESCAPED = Pattern.compile("\\\\" + _SPECIAL_CHARS);

    @GlideScriptable
    public static Matcher matcher(Pattern pat, String value) {
        return pat.matcher(value);
    }

    public static String escapeRegex(String inStr) {
        if (StringUtil.nil(inStr)) return inStr;
        Matcher match = SPECIAL_CHARS.matcher(inStr);
        // Each listed metacharacter gets a backslash in front: "a.b*" becomes "a\.b\*".
        return match.replaceAll("\\\\$1");
    }

    public static String unescapeRegex(String inStr) {
        // Only backslashes before the listed characters are removed, so escapes such as \d stay
        // intact.
        Matcher match = SPECIAL_CHARS_ESCAPED.matcher(inStr);
        return match.replaceAll("$1");
    }

    /**
     * Builds a regex sequence that matches the elements of the input String array. Prevents regex strings from interfering with the regex string being
     * built.
     * 
     * Nulls and empty strings are not properly handled.
     * 
     * @param delimiters
     *            The list of tokens to match against
     */
    public static String buildDelimitersPattern(String[] delimiters) {
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        for (String delim : delimiters) {
            // Each token matches literally: {",", "a|b"} gives ",|a\|b".
            sb.append(prefix).append(escapeRegex(delim));
            prefix = "|";
        }
        return sb.toString();
    }
}
