package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import shade.distupgrade.com.glide.collections.StringList;
import shade.distupgrade.com.google.common.base.Joiner;
import shade.distupgrade.com.google.common.base.Splitter;
import shade.distupgrade.com.google.common.collect.Maps;

@GlideScriptable(name="GlideStringUtil")
public class StringUtil
	implements IConstants, ICharsetConstants
{	
	final static String BR = "<br/>";
	
	private static char[] hexChar = {
		'0' , '1' , '2' , '3' ,
		'4' , '5' , '6' , '7' ,
		'8' , '9' , 'a' , 'b' ,
		'c' , 'd' , 'e' , 'f'};
	
	// an escape sequence used for url query string penetration
	private static final String ESC_SEQUENCE = "@99@"; 
	private static final String ESC_SEQUENCE1 = "@88@";
	private static final String ESC_SEQUENCE2 = "@77@";
	
	public static final String GLIDE_ARRAY_SEPARATOR 			= ",";
	public static final String GLIDE_KEY_VALUE_SEPARATOR 		= ":";

	private static IFastResolver fEscapeResolver; // set by glide 

	private static final RegexTransformSpec WHITESPACE_TO_SPACES  = new RegexTransformSpec(Pattern.compile("[\\r\\t\\n\\f]"), " ");
	private static final RegexTransformSpec STRIP_DUPE_SPACES = new RegexTransformSpec(Pattern.compile("  "), " ");
	
	public static final String EMPTY_STRING = "";
	
	private static final Pattern WORD_PATTERN = Pattern.compile("[\\w']+");

	public static final String ANY_PLATFORM_LINE_SEPARATOR = "\r?\n";
	public static final String WINDOWS_LINE_SEPARATOR = "\r\n";
	public static final String UNIX_LINE_SEPARATOR = "\n";

	private static final SecureRandom fRandom = new SecureRandom();
	
	@GlideScriptable
	public static boolean nil(String pValue) {
		return pValue == null || pValue.length() == 0;
	}
	
	@GlideScriptable
	public static boolean notNil(String pValue) {
		return !nil(pValue);
	}

    public static boolean isWhiteSpace(String s)
    {
        if (nil(s))
            return true;
        else
            s = s.trim();

        // trim removes every character up to U+0020, so control characters count as whitespace but
        // U+00A0 does not.
        if(s.length() == 0)
            return true;
        else
            return false;
    }

	/**
	 * Pads <code>s</code> with <code>c</code> up to a length of <code>n</code>.
	 * 
	 * @param s The string to pad. NOTE that the string itself is not modified
	 * @param n The length to pad the string to
	 * @param c The character to be used for padding.
	 * @param paddingLeft true to pad on the left, false to pad on the right
	 * @return padded String
	 */
    @GlideScriptable
	public static String pad(String s, int n, char c, boolean paddingLeft) {
		StringBuilder str = new StringBuilder(s);
		int strLength = str.length();
		if (n > 0 && n > strLength) {
			// Both branches add n - length characters. Left padding inserts while i < n - length,
			// and right padding appends for i from length+1 to n. Example: "ab" with n=5 gets
			// three pad characters. When n is no larger than the length, the string is returned
			// unchanged.
			for (int i = 0; i <= n; i++) {
				if (paddingLeft) {
					if (i < n - strLength) {
						str.insert(0,c);
					}
				} else {
					if (i > strLength) {
						str.append(c);
					}
				}
			}
		}
		
		return str.toString();
	}

	/**
	 * Counts off <code>n</code> characters from the right and returns the
	 * resulting substring.  If <code>n</code> is greater than the length of
	 * the string, it returns the complete string.
	 * 
	 * @param s The string to parse. NOTE that the string is not modified
	 * @param n The number of characters to grab from the right
	 * @return rightmost n characters
	 */
	@GlideScriptable
	public static String right(String s, int n) {
		if (s == null)
			return null;
		// Example: right("abcdef", 2) gives "ef".
		if (n >= s.length())
			return s;

		return s.substring(s.length() - n);
	}

	/**
	 * Strips the prefix (if present) and returns the new string.
	 * 
	 * @param value The string to strip the prefix from
	 * @param prefix The prefix
	 * @return String without the prefix
	 */
	public static String stripPrefix(String value, String prefix)
	{
		if (nil(value))
			return value;

		String answer = value;
		if (value.startsWith(prefix))
			answer = value.substring(prefix.length());
		return answer;
	}

	@GlideScriptable
	public static String stripSuffix(String value, String suffix)
	{
		if (nil(value))
			return value;

		String answer = value;
		if (value.endsWith(suffix))
		{
			// Because endsWith already holds, lastIndexOf finds the trailing occurrence. An empty
			// suffix leaves the value unchanged.
			int x = answer.lastIndexOf(suffix);
			answer = value.substring(0, x);
		}
		return answer;
	}

	/**
	 * Returns <code>ifNull</code> if <code>source</code> is <code>null</code>.
	 * Returns <code>source</code> if <code>source</code> is not
	 * <code>null</code>
	 * 
	 * @param source The string which will be tested for <code>null</code>
	 * @param ifNull The string that will be returned if <code>source</code> is
	 *            <code>null</code>
	 * @return <code>ifNull</code> if <code>source</code> is <code>null</code>,
	 *         <code>source</code> if it is not <code>null</code>
	 */
	public static String subNull(String source, String ifNull)
	{
		if (source == null && ifNull != null)
		{
			return ifNull;
		}
		else
		{
			return source;
		}
	}

	/**
	 * Returns <code>ifNull</code> if <code>source</code> is nil. Returns
	 * <code>source</code> if <code>source</code> is not nil
	 * 
	 * @param source The string which will be tested for nil
	 * @param ifNull The String that will be returned if <code>source</code> is
	 *            nil
	 * @return <code>ifNull</code> if <code>source</code> is nil,
	 *         <code>source</code> if it is not nil
	 */
	public static String subNil(String source, String ifNull)
	{
		if (nil(source))
		{
			return ifNull;
		}
		else
		{
			return source;
		}
	}

	/**
	 * Returns true if <code>s</code> == "true" or s == "1"
	 */
	public static boolean toBoolean(String s)
	{
		if (nil(s))
			return false;
		else
			s = s.trim();
		// "true" is matched in any case, but "1" must match exactly after trimming.
		if (s.equalsIgnoreCase("true") || s.equals("1"))
			return true;
		return false;
	}

	/**
	 * This defaults to using a comma as a separator
	 * 
	 * @see split
	 */
    @GlideScriptable
	public static StringList split(String s)
	{
		return split(s, ",");
	}

	/**
	* This defaults to using a comma as a separator
	* This version allows the caller to control whether the segments are trimmed.
	* Use trim = false when you have a format of [string,string] where it's necessary
	* to preserve spacing between segments.
	*
	* @see split
	*/
	public static StringList split(String s, boolean trim)
	{
		return split(s, ",", trim);
	}
	/**
	* Returns an array list of strings tokenized on the specified separator.
	* Ignores leading and trailing whitespace on each segment
	*/
    @GlideScriptable
	public static StringList split(String toDecode, String separator)
	{
		return split(toDecode, separator, true);
	}
    
    public static StringList split(String str, String separator, boolean trim)
	{
		StringList answer = new StringList();
		if (str == null)
			return answer;
		// StringTokenizer treats every character of separator as its own delimiter and yields no
		// empty tokens for adjacent delimiters, so "a,,b" gives [a, b]. A segment made only of
		// spaces still becomes an empty entry after trimming.
		StringTokenizer st = new StringTokenizer(str, separator);
		while (st.hasMoreTokens())
		{
			String value = st.nextElement().toString();
			if (trim)
				value = value.trim();
			answer.add(value);
		}
		return answer;
	}

	@GlideScriptable
	public static String join(List al, String separator)
	{
		return join(al, 0, separator);
	}

    @GlideScriptable
	public static String join(List al)
	{
		return join(al, ",");
	}

	public static String join(List al, int index, String separator)
	{
		if (al == null)
			return EMPTY_STRING;

		StringBuilder answer = new StringBuilder();
		// A null element leaves an empty slot but still gets its separator, so [a, null, b] gives
		// "a,,b". Every element is trimmed, and an index at or past the size gives "".
		for (int x = index; x < al.size(); x++)
		{
			if (x > index)
				answer.append(separator);
			Object o = al.get(x);
			if (o != null)
			{
				String s = o.toString();
				answer.append(s.trim());
			}
		}
		return answer.toString();
	}

    @GlideScriptable
	public static String join(Object[] ar)
	{
		return join(ar, ",");
	}

	public static String join(Object[] ar, String separator)
	{
		return join(new ArrayList(Arrays.asList(ar)), separator);
	}

	public static String encryptPassword(String aPassword) throws IllegalStateException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII passwords hash according
			// to that default. The result is 32 uppercase hex characters.
			return hexToString(digest.digest(aPassword.getBytes()));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	private static String hexToString(byte[] data)
	{
		char[] hexadecimals = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };
		char[] buffer = new char[data.length * 2];

		for (int i = 0; i < data.length; i++)
		{
			int low = data[i] & 0x0F;
			// Masking before the shift keeps sign extension out, so the byte 0xAB gives high 10
			// and low 11, written as "AB".
			int high = (data[i] & 0xF0) >> 4;

			buffer[i * 2] = hexadecimals[high];
			buffer[i * 2 + 1] = hexadecimals[low];
		}

		return new String(buffer);
	}

	/**
	 * Trims all quotes from a string value
	 * 
	 * @param value The string with quotes
	 * @return String with quotes stripped out
	 */
	public static String trimQuotes(String value)
	{
		StringBuilder answer = new StringBuilder();

		for (int x = 0; x < value.length(); x++)
		{
			// This removes every double quote, not only those at the ends, and keeps single
			// quotes.
			if (value.charAt(x) != '\"')
			{
				answer.append(value.charAt(x));
			}
		}
		return answer.toString();
	}

	/**
	 * Returns true is the <code>test</code> string matches any of the elements
	 * in <code>array</code>.
	 * 
	 * @param test The string to check
	 * @param array An array of values to test against
	 * @return boolean True if there is a match, false if no match
	 */
	public static boolean isMemberOf(String test, Object[] array)
	{
		for (Object anArray : array)
		{
			// A null test matches only a null element. equals is used, so "1" does not match
			// Integer 1.
			if (test == null)
			{
				if (null == anArray)
					return true;
			}
			else
			{
				if (test.equals(anArray))
					return true;
			}
		}
		return false;
	}

	public static boolean isPositiveInteger(String s)
	{
		if (nil(s))
			return false;

		for (int i = 0; i < s.length(); i++)
		{
			// Character.isDigit includes non-ASCII digits. Signs and decimal points are rejected,
			// and there is no check that the value fits in an int.
			if (Character.isDigit(s.charAt(i)))
				continue;
			else
				return false;
		}
		return true;
	}

    /**
     * Returns true if the string can be parsed as a number
     * @param s
     * @return
     */
    public static boolean isNumeric(String s)
    {
        try
        {
            // Double.parseDouble also accepts values like "NaN", "Infinity", "1e5", "1d", and
            // surrounding whitespace. Null fails and returns false.
            Double.parseDouble(s);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
    
	public static int parseInt(String sInt, int defaultValue) {
		int answer = defaultValue;
		// The literal text "null" is treated like an empty value. Any parse failure is logged and
		// the default is returned.
		if (!nil(sInt) && !"null".equals(sInt)) {
			try {
				answer = Integer.parseInt(sInt.trim());
			} catch (Exception e) {
				Log.error("Expensive integer conversion from: "+sInt,e);
			}
		}
		return answer;
	}

	public static int parseInt(String sInt) {
		return parseInt(sInt,0);
	}

	public static long parseLong(String sLong, long defaultValue) {
		long answer = defaultValue;
		if (!nil(sLong) && !"null".equals(sLong)) {
			try {
				answer = Long.parseLong(sLong.trim());
			} catch (Exception e) {
				Log.error("Failed long conversion from: "+sLong,e);
			}
		}
		return answer;
	}

    @GlideScriptable
	public static long parseLong(String sLong) {
		return parseLong(sLong, 0L);
	}

	public static double parseDouble(String sInt) {
		return parseDouble(sInt, 0);
	}

	public static double parseDouble(String sDouble, double defaultValue) {
		double answer = defaultValue;
		if (!nil(sDouble) && !"null".equals(sDouble)) {
			try {
				answer = Double.parseDouble(sDouble.trim());
			} catch (Exception e) {
				Log.error("Expensive double conversion from: "+sDouble,e);
			}
		}
		return answer;
	}

	/**
	 * Converts a byte array into a hexadecimal String representation.
	 * 
	 * @param b the byte array.
	 * @param l the number of bytes to convert.
	 * @return a hexadecimal string representation.
	 */
	public static String toHexString(byte[] b, int l)
	{
		StringBuilder sb = new StringBuilder(l * 2);
		for (int i = 0; i < l; i++)
		{
			// Example: the byte 0xF3 (-13) masks to 0xF0 and shifts to 15, giving "f3". Output is
			// lowercase, unlike hexToString. l must not exceed b.length.
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[(b[i] & 0x0f)]);
		}
		return sb.toString();
	}

	/**
	 * Converts a byte array into a hexadecimal String representation.
	 * 
	 * @param b
	 *            the byte array.
	 * @return a hexadecimal string representation.
	 */
	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder(b.length * 2);

		for (byte aB : b)
		{
			sb.append(hexChar[(aB & 0xf0) >>> 4]);
			sb.append(hexChar[(aB & 0x0f)]);
		}
		return sb.toString();
	}

	/**
	 * Converts a hexadecimal String into the corresponding byte array
	 * representation.
	 * <p>
	 * 
	 * @param s The string to convert.
	 * @return a corresponding array of bytes.
	 * @throws IllegalArgumentException If the hex string contains a non-even number of characters.
	 */
	public static byte[] fromHexString(String s)
	{
		int stringLength = s.length();
		if ((stringLength & 0x1) != 0)
		{
			throw new IllegalArgumentException("fromHexString requires an even number of hex characters");
		}
		byte[] b = new byte[stringLength / 2];

		for (int i = 0, j = 0; i < stringLength; i += 2, j++)
		{
			int high = charToNibble(s.charAt(i));
			int low = charToNibble(s.charAt(i + 1));
			// Example: "0aFf" gives {0x0a, (byte)0xff}. Case is ignored, and a non-hex character
			// throws from charToNibble.
			b[j] = (byte) ((high << 4) | low);
		}
		return b;
	}

	/**
	 * Convert a list of strings to a StringList object
	 * @param array - array of strings to convert
	 * @return
	 */
	public static ArrayList fromStringArray(String[] array)
	{
		return fromStringArray(array, array==null?0:array.length);
	}
	/**
	 * Convert a list of strings to a StringList object
	 * @param array - array of strings to convert
	 * @param size - expected size of resulting StringList
	 * @return
	 */
	public static ArrayList<String> fromStringArray(String[] array, int size)
	{
		if (array == null)
			return new StringList();
		
		// size is clamped to [0, array.length], so an array of 3 with size 5 gives 3 elements and
		// size -1 gives none.
		int sz = Math.min(array.length, Math.max(size, 0));
		return new StringList(Arrays.asList(array).subList(0,sz));
	}
	
	public static int charToNibble(char c)
	{
		if ('0' <= c && c <= '9')
		{
			return c - '0';
		}
		else if ('a' <= c && c <= 'f')
		{
			return c - 'a' + 0xa;
		}
		else if ('A' <= c && c <= 'F')
		{
			return c - 'A' + 0xa;
		}
		else
		{
			throw new IllegalArgumentException("Invalid hex character: " + c);
		}
	}

	/**
	 * Returns true if test contains only hexadecimal characters
	 */
	public static boolean isHex(String test) {
		// An empty string counts as hex.
		for (int x = 0; x < test.length(); x++) {
			char c = test.charAt(x);
			if ((('0' <= c) && (c <= '9')) || (('a' <= c) && (c <= 'f')) || (('A' <= c) && (c <= 'F')))
				continue;
			return false;
		}
		return true;
	}

	// When using Patterns don't make a new Pattern for everything.
	private static final Pattern fPatternBase64 = Pattern.compile("([a-zA-Z0-9+/]{64,76}=*(\\r\\n|\\n)*)*[a-zA-Z0-9+/]+=*(\\r\\n|\\n)*|[a-zA-Z0-9+/]+=*(\\r\\n|\\n)*");

	@GlideScriptable
	public static boolean isBase64(String test)
	{
		if (test == null)
			return true;
		// Null counts as Base64, but "" does not, because every alternative needs at least one
		// Base64 character. Lines of 64 to 76 characters may be separated by CRLF or LF.
		return fPatternBase64.matcher(test).matches();
	}

	public static String getStackTrace(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	@GlideScriptable
	public static String base64Encode(String s) 
	{
		return base64Encode(s.getBytes());
	}
	
	@GlideScriptable
	public static String base64Encode(byte[] bytes) 
	{
		// The property defaults to true. When it is false, the Base64 class in this package is
		// used instead, and base64DecodeAsBytes reads the same property.
		boolean useApacheCommons = GlideProperties.getBoolean("shade.distupgrade.com.glide.base64.use_apache_commons", true);
		if (useApacheCommons)
		{
			shade.distupgrade.org.apache.commons.codec.binary.Base64 apacheEncoder = new shade.distupgrade.org.apache.commons.codec.binary.Base64();
			return new String(apacheEncoder.encode(bytes));
		}
		else
		{
			return Base64.encode(bytes);
		}
	}
	
	@GlideScriptable
	public static String base64Decode(String s) {
		if (nil(s))
			return EMPTY_STRING;

		byte[] bytes = base64DecodeAsBytes(s);
		if (bytes.length == 0)
			return EMPTY_STRING;
		
		return new String(bytes);
	}
	
	@GlideScriptable
	public static byte[] base64DecodeAsBytes(String s) {
		byte[] bytes = new byte [] {};
		if (nil(s))
			return bytes;

		boolean useApacheCommons = GlideProperties.getBoolean("shade.distupgrade.com.glide.base64.use_apache_commons", true);
		if (useApacheCommons)
		{
			shade.distupgrade.org.apache.commons.codec.binary.Base64 apacheEncoder = new shade.distupgrade.org.apache.commons.codec.binary.Base64();
			return apacheEncoder.decode(s.getBytes());			
		}
		else
		{
			return Base64.decode(s);
		}
	}

	public static String toSentenceCase(String target)
	{
		// The whole string is lowercased first, so "hELLO" gives "Hello".
		target = target.toLowerCase();
		char[] cArray = target.toCharArray();
		if (cArray.length > 0)
		{
			cArray[0] = Character.toUpperCase(cArray[0]);
		}
		return new String(cArray);
	}

	/**
	 * @param target The string we're converting to title case
	 * @return The string converted to title case
	 */
    @GlideScriptable
	public static String toTitleCase(String target)
	{
		// String.split drops trailing empty pieces, so "a b " gives "A B", while the double space
		// in "a  b" is kept as "A  B".
		String[] split = target.split(" ");
		StringBuilder b = new StringBuilder(target.length());
		for (int i = 0; i < split.length; i++)
		{
			if (i > 0)
				b.append(" ");
			b.append(toSentenceCase(split[i]));
		}
		return b.toString();
	}

	public static String toUpperFirst(String target)
	{
		return StringUtil.toSentenceCase(target);
	}

	private static final Pattern fPatternTick = Pattern.compile("'");

	public static String makeEvalSafe(String value)
	{
		if (value == null)
			return value;
		
		// Each ' becomes \'.
		return fPatternTick.matcher(value).replaceAll("\\\\'");
	}

	private static final Pattern fPatternDot = Pattern.compile("\\.");

    @GlideScriptable
	public static String dotToUnderBar(String s)
	{
		if (s == null)
			return null;

		return fPatternDot.matcher(s).replaceAll("_");
	}

	public static String hexFormat(int i, int j)
	{
		String s = Integer.toHexString(i);
		return padHex(s, j);
	}

	public static String padHex(String s, int i)
	{
		StringBuffer tmpBuffer = new StringBuffer();
		StringUtil.padHex(s, i, tmpBuffer);
		return tmpBuffer.toString(); 
	}
    
    public static void padHex(String s, int i, StringBuffer sb)
    {
        if (s.length() < i)
        {
            // Zeros are prepended up to length i, and longer strings are kept whole. Example:
            // hexFormat(255, 4) gives "00ff" and padInt(7, 3) gives "007".
            for (int j = 0; j < i - s.length(); j++)
                sb.append('0');
        }
        sb.append(s);
    }

    public static void hexFormat(int toFormat, int chars, StringBuffer sb)
    {
        padHex(Integer.toHexString(toFormat), chars, sb);
    }
    
	public static String padInt(int val, int len)
	{
		String s = String.valueOf(val);
		return padHex(s, len);
	}
	
	public static String pair(String name, String value)
	{
		return name + "=" + value;
	}

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static String arrayListToLines(ArrayList outputLines)
	{
		return arrayListToLines(outputLines, LINE_SEPARATOR);
	}

	@GlideScriptable
	public static String arrayListToLines(ArrayList outputLines, String sep)
	{
		if (outputLines.size() == 0)
			return EMPTY_STRING;

		StringBuilder outBuffer = new StringBuilder();
		for (Object outputLine : outputLines)
		{
			// The separator follows every line, including the last: [a, b] gives "a\nb\n".
			outBuffer.append(outputLine).append(sep);
		}

		return outBuffer.toString();
	}

	/**
	 * Given a string of properties 'key=value,key2=value2' it sets them in the properties object
	 * @param properties
	 * @param propertyStr
	 */
	public static void setProperties(Properties properties, String propertyStr)
	{
		if (nil(propertyStr))
			return;

		// Only the first '=' splits a pair: "a=1,b=x=y,c" gives a=1, b="x=y" and c="". Nothing is
		// trimmed, and an empty piece between commas stores an empty key.
		String[] props = propertyStr.split(",");
		for (String prop : props)
		{
			String[] property = prop.split("=", 2);
			String name = property[0];
			String value = property.length > 1 ? property[1] : "";
			properties.put(name, value);
		}
	}
	
	/**
	 * Splits a comma separated list of fields into a trimmed StringList
	 * 
	 * @param fields
	 * @return
	 */
	public static StringList toArray(String fields)
	{
		StringList answer = new StringList();

		if (fields == null)
			return answer;

		StringTokenizer st = new StringTokenizer(fields, ",");
		while (st.hasMoreTokens())
		{
			String s = st.nextElement().toString().trim();
			answer.add(s);
		}
		return answer;
	}

	public static StringBuffer unzip(InputStream is)
		throws IOException
	{
		// GZIPInputStream reads the header here, so a bad header throws IOException. Later read
		// errors are logged by getStringFromStream and the partial text is kept.
		GZIPInputStream gis = new GZIPInputStream(is);
		return StringUtil.getStringFromStream(gis);
	}

	public static StringBuffer getStringFromStream(InputStream is, int maxLength)
	{
		StringBuffer answer = new StringBuffer();
		getStringFromStream(answer, is, maxLength);
		return answer;
	}

	@GlideScriptable
	public static StringBuffer getStringFromStream(InputStream is)
	{
		return getStringFromStream(is, -1);
	}

	public static void getStringFromStream(StringBuffer sb, InputStream is)
	{
		getStringFromStream(sb, is, -1);
	}

	public static void getStringFromStream(StringBuffer sb, InputStream is, int maxLength)
	{
		try
		{
			InputStreamReader iz = new InputStreamReader(is, "UTF-8");
			BufferedReader r = new BufferedReader(iz);
			// A maxLength of zero or less reads to end of stream. Input is decoded as UTF-8, and
			// errors are logged instead of thrown.
			char[] chars = new char[maxLength > 0 ? maxLength : 1024];
			int charsRead = 0;
			while (true)
			{
				int len;
				if ((len = r.read(chars, 0, chars.length)) < 0)
					break;
				sb.append(chars, 0, len);
				charsRead += len;
				if (maxLength > 0 && charsRead >= maxLength)
					break;
			}
		}
		catch (Exception e)
		{
			Log.error(e);
		}
	}

	public static String unzip(byte[] bs)
	{
		StringBuilder answer = new StringBuilder();
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bs);
			GZIPInputStream gis = new GZIPInputStream(bis);
			InputStreamReader iz = new InputStreamReader(gis, "UTF-8");
			BufferedReader r = new BufferedReader(iz);
			char[] chars = new char[1024];
			int len;
			// On a failure the text decoded so far is returned, which may be empty.
			while ((len = r.read(chars, 0, chars.length)) >= 0)
				answer.append(chars, 0, len);
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		return answer.toString();
	}

	public static byte[] zip(String s)
	{
		return CompressionUtil.compress(s);
	}

	public static String escapeLDAPDN(String dn)
	{
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < dn.length(); i++)
		{
			char c = dn.charAt(i);
			// '*' becomes \2a, '\' becomes \\ and '/' becomes \2f.
			if (c == '*')
				answer.append("\\2a");
			else if (c == '\\')
				answer.append("\\\\");
			else if (c == '/')
				answer.append("\\2f");
			else
				answer.append(c);
		}
		return answer.toString();
	}

	@GlideScriptable
	public static String escapeHTML(String source)
	{
		if (nil(source))
			return source;
		
		boolean changes = false;
		StringBuffer rc = new StringBuffer((int)(source.length() * 1.25));
		// Each character is escaped on its own, so existing entities are escaped again: "&lt;"
		// becomes "&amp;lt;". Single quotes are not touched.
		for (int x = 0; x < source.length(); x++)
		{
			char c = source.charAt(x);
			if (escapeChar(rc, c))
				changes = true;
		}

		// The original instance is returned when nothing needed escaping.
		if (!changes)
			return source;
		return rc.toString();
	}
    
    static boolean escapeChar(StringBuffer rc, char c)
    {
        switch (c)
        {
        case '<':
            rc.append("&lt;");
            return true;
        case '>':
            rc.append("&gt;");
            return true;
        case '&':
            rc.append("&amp;");
            return true;
        case '\u00AD':
            rc.append("&shy;");
            return true;
        case '"':
            rc.append("&quot;");
            return true;
        default:
            rc.append(c);
            return false;
        }
    }

	public static String makeQuerySafe(String encodedQuery)
	{
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// stay single. Example: a"b\ becomes a\"b\\.
		encodedQuery = encodedQuery.replaceAll("\\\\", "\\\\\\\\");
		encodedQuery = encodedQuery.replaceAll("\"", "\\\\\"");
		return encodedQuery;
	}

    @GlideScriptable
	public static String getRandomString(int length)
	{
		char[] pw = new char[length];
		for (int i = 0; i < length; i++)
		{
			int c = 'A';
			// A category is picked uniformly before a character within it, so each digit appears
			// with probability 1/30 and each letter with 1/78. The initial 'A' is always
			// overwritten because nextInt(3) is 0 to 2.
			int r1 = fRandom.nextInt(3);
			switch (r1)
			{
			case 0:
				c = '0' + fRandom.nextInt(10);
				break;
			case 1:
				c = 'a' + fRandom.nextInt(26);
				break;
			case 2:
				c = 'A' + fRandom.nextInt(26);
				break;
			}
			pw[i] = (char) c;
		}
		return new String(pw);
	}
	
    /**
     * Returns the numeric characters in the string
     * @param str
     * @return
     */
	@GlideScriptable
	public static String getNumeric(String str) {
		if (nil(str))
			return EMPTY_STRING;
        
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

    public static String getAlphaNumeric(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)) || Character.isLetter(str.charAt(i))) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }
    
    @GlideScriptable
    public static HashMap<String, String> decodeAttributes(String attributes)
    {
        HashMap<String, String> rc = new HashMap<String, String>();
        GlideVector gv = new GlideVector(attributes, false);
        for (int x = 0; x < gv.size(); x++)
        {
            String s = gv.get(x);
            // Only the first '=' splits, and a token with no '=' maps to null.
            String[] tokens = s.split("[=]", 2);
            if (tokens.length > 1)
                rc.put(tokens[0], tokens[1]);
            else
                rc.put(tokens[0], null);
        }
        return rc;
    }
    
    @GlideScriptable
    public static String serializeAttributes(Map<String, String> attributes)
    {
        StringBuilder rc = new StringBuilder();
        // Null or empty values are written as a bare key, which decodeAttributes reads back as
        // null. Order follows the map's keySet.
        for (String attribute : attributes.keySet())
        {
            String value = attributes.get(attribute);
            if (rc.length() > 0) rc.append(",");
            rc.append(attribute);
            if (!nil(value))
            {
                rc.append("=").append(value);
            }
        }
        return rc.toString();
    }
    
    @GlideScriptable
    public static String getHTMLValue(String value)
    {
        if (nil(value)) 
            return value;
        
        // This passes the current resolver, which stays null until setEscapeResolver is called.
        CodeEscaper e = new CodeEscaper(fEscapeResolver);
        return e.getHTMLValue(value);
    }
    
    public static String getHTMLValue(String value, String locMsg)
    {
        if (nil(value)) 
            return value;
        
        CodeEscaper e = new CodeEscaper(fEscapeResolver);
        return e.getHTMLValue(value, locMsg);
    }
    
    
    /**
     * Converts the value to a double by removing all commas. Returns the double
     * 
     * @param optionPrice 
     * @return
     */
    public static double toDouble(String optionPrice) {
        double rc = 0.0d;
        // Commas are removed before parsing, so "1,234.5" gives 1234.5. A failure logs a warning
        // and returns 0.
        String s = optionPrice.replaceAll(",", "");
        try {
            rc = Double.parseDouble(s);
        }
        catch (Exception e) {
            Log.warn("Unparseable double : " + optionPrice + " returning 0");
        }
        return rc;
    }
    
    /**
     * Removes nonascii curly single and double quote chars and replaces them with normal chars
     * @param value
     * @return
     */
    public static String fixSpecialQuotes(String value)
    {
        if (nil(value)) 
            return value;
        StringBuilder rc = new StringBuilder((int)(value.length() * 1.25));
        for (int x = 0; x < value.length(); x++)
        {
            char c = value.charAt(x);
            switch (c)
            {
            // U+2018 and U+2019 become ', and U+201C and U+201D become ".
            case 0x2018:
            case 0x2019: 
                rc.append("'"); break;
            case 0x201C:
            case 0x201D: 
                rc.append("\""); break;
            default:
                rc.append(c); break;
            }
        }
        return rc.toString();
    }
    
    public static String urlSubstitute(String url)
    {
        if (nil(url)) 
            return url;
        
        StringBuilder rc = new StringBuilder((int)(url.length() * 1.25));
        for (int x = 0; x < url.length(); x++)
        {
            char c = url.charAt(x);
            switch (c)
            {
            // Only space, LF and CR are percent-encoded here.
            case ' ':
                rc.append("%20"); break;
            case '\n':
                rc.append("%0a"); break;
            case '\r':
                rc.append("%0d"); break;
            default:
                rc.append(c); break;
            }
        }
        return rc.toString();
    }
    
    @GlideScriptable
    public static String urlEncode(String url)
    {
        String encoded = "";
        try 
        {
            // URLEncoder encodes a space as '+', not %20. A failure leaves "".
            encoded = URLEncoder.encode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.error(e);
        }
        return encoded;
    }
    
    public static String urlDecode(String url)
    {
        String decoded = "";
        try 
        {
            decoded = URLDecoder.decode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.error(e);
        }
        return decoded;
    }
    
    /**
     * Join using the Set sort order
     * @param set
     * @return
     */
    @GlideScriptable
    public static String join(Set set)
    {
        if (set == null) 
            return null;
        StringBuilder answer = new StringBuilder();
        // Unlike join(List), null elements are skipped without a separator, and a null set returns
        // null instead of "". Elements are not trimmed.
        for (Object o : set)
        {
            if (o == null)
                continue;
            if (answer.length() > 0)
                answer.append(",");
            answer.append(o.toString());
        }
        return answer.toString();
    }
    
    public static String join(Map map)
    {
        return join(map, ",", ":");
    }
    
    public static String join(Map map, String separator, String keyValueSeparator)
    {
        return join(map, separator, keyValueSeparator, true);
    }
    
    public static String join(Map map, String separator, String keyValueSeparator, boolean trim)
    {
        // This uses Guava's map joiner. Entry order follows the map's iteration order, and trim
        // touches only the ends of the whole result.
        String joinedMap = Joiner.on(separator).withKeyValueSeparator(keyValueSeparator).join(map);
        return trim?joinedMap.trim():joinedMap;
    }
    
    public static Map split(String s, String separator, String keyValueSeparator)
    {
        // Guava's map splitter splits on the whole separator string, unlike split(String, String).
        // Each entry must contain the key-value separator and keys must be unique, otherwise it
        // throws IllegalArgumentException.
        return Splitter.on(separator).withKeyValueSeparator(keyValueSeparator).split(s);
    }
    
    public static void setEscapeResolver(IFastResolver escapeResolver) {
    	StringUtil.fEscapeResolver = escapeResolver;
    }
    
    private static final Pattern fPatternLT = Pattern.compile("&lt;");
    private static final Pattern fPatternGT = Pattern.compile("&gt;");
    private static final Pattern fPatternSP = Pattern.compile("&nbsp;");
    private static final Pattern fPatternAMP = Pattern.compile("&amp;");
    private static final Pattern fPatternQUOT = Pattern.compile("&quot;");
    
    @GlideScriptable
    public static String unEscapeHTML(String label)
    {
        if (nil(label)) return EMPTY_STRING;
        String answer = StringUtil.fPatternLT.matcher(label).replaceAll("<");
        answer = StringUtil.fPatternGT.matcher(answer).replaceAll(">");
        answer = StringUtil.fPatternSP.matcher(answer).replaceAll(" ");
        answer = StringUtil.fPatternQUOT.matcher(answer).replaceAll("\"");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". Nil input returns ""
        // rather than the input itself.
        answer = StringUtil.fPatternAMP.matcher(answer).replaceAll("&");
        return answer;
    }

    /**
     * check to see if we're going to be over the max bytes needed to store a field value
     * in the database. if we are then we need to truncate this puppy
     * 
     * @param value
     */
    public static String truncateToUTF8Length(String value, int max)
    {
        if (value == null)
            return null;
        String rc = value;
        try
        {
            byte[] utf = value.getBytes("UTF-8");
            if (utf.length > max)
            {
                // handle the case that we're in the middle of a utf8 uchar
                // when the truncate takes place.
                // backup until we move before a single or top most byte in the series
                int index = max;
                byte b = utf[index];
                // Signed bytes of -65 or less (0x80 to 0xBF) are UTF-8 continuation bytes. The
                // loop backs up to the lead byte, and that lead byte is excluded because the kept
                // range is [0, index). Example: "aé" is 61 C3 A9 with max 2. Position 2 holds A9,
                // a continuation byte, so the loop steps back to C3 at index 1 and the result is
                // "a". If the loop reaches index 0 the result is empty.
                while(b <= -64 && index != 0)
                {
                    index--;
                    b = utf[index];
                }
                int edge = index;
                
                // we've got our offset or resetted. generate our new string
                rc = new String(utf, 0, edge, "UTF-8");
            }
        }
        catch (Exception e)
        {
            Log.error(e);
            // Dont return 'null' this has potential to cause problems
            // instead return a truncated value as best as you can.
            // Instead of null, just return the first few chars
            rc = value.substring(0, max);
        }
        return rc;
    }

    private static final Pattern fPatternLess = Pattern.compile("<");
    private static final Pattern fPatternGreater = Pattern.compile(">");
    private static final Pattern fPatternCR = Pattern.compile("\r");
    private static final Pattern fPatternQuote = Pattern.compile("\"");
    private static final Pattern fPatternBackSlash = Pattern.compile("\\\\");
    private static final Pattern fPatternNL = Pattern.compile("\n");

    @GlideScriptable
    public static String escapeForHomePage(String source)
    {
        if (nil(source)) 
            return source;

        // Backslashes are doubled first so that the backslash in the later \n replacement is not
        // doubled. Ticks, < and > become %27, %3c and %3e. CRs are dropped, and LF becomes the two
        // characters \n.
        source = fPatternBackSlash.matcher(source).replaceAll("\\\\\\\\");
        source = fPatternTick.matcher(source).replaceAll("%27");
        source = fPatternLess.matcher(source).replaceAll("%3c");
        source = fPatternGreater.matcher(source).replaceAll("%3e");
        source = fPatternCR.matcher(source).replaceAll("");
        source = fPatternNL.matcher(source).replaceAll("\\\\n");
        return source;
    }
    
    public static String escapeTitle(String source)
    {
        if (nil(source)) 
            return source;
        source = escapeTicks(source);
        source = fPatternCR.matcher(source).replaceAll("");
        source = fPatternNL.matcher(source).replaceAll("\\\\n");
        return source;
    }
    
    public static String escapeBackSlash(String source)
    {
        if (nil(source)) 
            return source;
        return fPatternBackSlash.matcher(source).replaceAll("\\\\\\\\");
    }

    @GlideScriptable
    public static String escapeAllQuotes(String source)
    {
        if (nil(source))
            return source;
        // Single quotes are removed, not escaped. Example: it's "x" gives its \"x\".
        source = fPatternTick.matcher(source).replaceAll("");
        return escapeDoubleQuotes(source);
    }
    
    public static String escapeDoubleQuotes(String source)
    {
        if (nil(source))
            return source;
        return fPatternQuote.matcher(source).replaceAll("\\\\\"");
    }
    
    public static String doubleQuotes(String source)
    {
    	if (nil(source))
    		return source;
    	// Each double quote becomes two double quotes.
    	return fPatternQuote.matcher(source).replaceAll("\"\"");
    }

    @GlideScriptable
    public static String escapeTicks(String source)
    {
        if (nil(source)) 
            return source;
        return fPatternTick.matcher(source).replaceAll("\\\\'");
    }
    
    private static final Pattern fNonNumbers      = Pattern.compile("[^0123456789]");
    private static final Pattern fNonAlphaNumeric = Pattern.compile("[^a-zA-Z0-9_]");
    
    public static String stripNonNumbers(String source)
    {
        if (nil(source))
            return source;
        // Only ASCII 0 to 9 survive here, while getNumeric keeps any Unicode digit.
        return fNonNumbers.matcher(source).replaceAll("");
    }
    
    /**
     * Replaces every character other than ASCII letters, digits and underscore with <code>rep</code>.
     * @param source
     * @param rep
     * @return
     */
    public static String replaceAllNonAlphaNumeric(String source, String rep)
    {
        if (nil(source))
            return source;
        // rep is a regex replacement string, so '$' and '\' in it have special meaning. The same
        // holds for pReplacement in regexTransform.
        return fNonAlphaNumeric.matcher(source).replaceAll(rep);
    }

    /**
     * Reverses urlWrap: restores '&' and shifts the escape sequences back up one level.
     * @param value
     * @return
     */
    public static String urlUnwrap(String value)
    {
        if (nil(value)) 
            return value;
        // Steps run in the reverse order of urlWrap, so each level moves up exactly once. Example:
        // "a@99@b@88@" becomes "a&b@88@" and then "a&b@99@".
        value = value.replaceAll(ESC_SEQUENCE, "&");
        value = value.replaceAll(ESC_SEQUENCE1, ESC_SEQUENCE);
        value = value.replaceAll(ESC_SEQUENCE2, ESC_SEQUENCE1);
        return value;
    }

    /**
     * Replaces '&' with an escape sequence, first shifting existing escape sequences down one level.
     * @param value
     * @return
     */
    @GlideScriptable
    public static String urlWrap(String value)
    {
        if (nil(value))
            return value;
        // Order matters. Existing @88@ moves down to @77@ and @99@ moves down to @88@ before '&'
        // takes @99@, so no existing text collides with the new escape. Example: "a&b@99@" becomes
        // "a@99@b@88@".
        value = value.replaceAll(ESC_SEQUENCE1, ESC_SEQUENCE2);
        value = value.replaceAll(ESC_SEQUENCE, ESC_SEQUENCE1);
        value = value.replaceAll("&", ESC_SEQUENCE);
        return value;
    }
    
	/**
	 * Convenience method here. we could probably just have done value.replaceAll() but this
	 * keeps the string comparison here rather than in multiple places
	 * <p>
	 * Takes the given value and performs a simple 'newline to br' parse. In
	 * essence this looks for \n and translates to <br/>.
	 * <p>
	 * Note: this method does not look or correct <br> elements in the string.
	 * 
	 * @param value
	 * @return This method is null safe. Returns null if passed null.
	 */
	@GlideScriptable
	public static String newLinesToBreaks(String value){
		if(value == null) return null;
		if(!value.contains("\n")) return value; //save the regex hit if we can
		return StringUtil.fPatternNL.matcher(value).replaceAll(BR);
	}

    /**
     * Simple utility method to check if a string contains another string.  This method guards against nulls and is 
     * null-safe.
     * 
     * @param pValue The "fullString" that we're checking.  If NULL then returns false
     * @param pTest The substring we're looking for inside "fullstring".  If NULL then returns false
     * @return True if "fullString" contains the string "test" AND both parameters are non-null, false otherwise.
     */
    public static boolean contains(String pValue, String pTest) {
        return (pValue != null && pTest != null) ? pValue.indexOf(pTest) >= 0 : false;
    }

    public static boolean containsOneOf(String fullString, StringList stringList) {
        if (fullString != null && stringList != null) {
            for (String str : stringList) {
                // An empty string in the list matches any fullString.
                if (fullString.indexOf(str) >= 0)
                    return true;
            }
        }
        return false;
    }

    public static String regexTransform(String pValue, String pFindRegex, String pReplacement) {
        String result = pValue;
        if (pValue != null && !nil(pFindRegex) && pReplacement != null) {
            result = regexTransform(pValue, Pattern.compile(pFindRegex), pReplacement);
        }
        return result;
    }

    public static String regexTransform(String pValue, Pattern pFindRegex, String pReplacement) {
        String result = pValue;
        if (pValue != null && pFindRegex != null && pReplacement != null) {
            result = pFindRegex.matcher(pValue).replaceAll(pReplacement);
        }
        return result;
    }

    public static String regexTransform(String pValue, RegexTransformSpec pTransformSpec) {
        String result = pValue;
        if (pValue != null && pTransformSpec != null) {
            result = regexTransform(pValue, pTransformSpec.getReplaceThis(), pTransformSpec.getReplaceWith());
        }
        return result;
    }

    public static String regexTransform(String pValue, RegexTransformSpec[] pTransformSpecs) {
        String result = pValue;
        if (pValue != null && pTransformSpecs != null) {
            for (RegexTransformSpec pTransformSpec : pTransformSpecs) {
                result = regexTransform(result, pTransformSpec);
            }
        }
        return result;
    }

    @GlideScriptable
    public static String normalizeWhitespace(String pValue) {
        String result = pValue;
        if (pValue != null) {
            // Only CR, TAB, LF and FF are mapped to spaces. Other control characters remain unless
            // they sit at the ends and trim removes them.
            result = regexTransform(result, StringUtil.WHITESPACE_TO_SPACES);
            result = result.trim();
            // Each pass halves runs of spaces, so the loop repeats until none remain. Example:
            // four spaces become two and then one.
            while (StringUtil.contains(result, "  "))
                result = regexTransform(result, StringUtil.STRIP_DUPE_SPACES);
        }
        return result;
    }

    /**
     * NULL-safe solution for determining whether two strings contain the same value.
     * If both a and b are null, they are considered "equal".
     * 
     * @param a
     * @param b
     * @return True if both strings are the same (or both are NULL), else FALSE
     */
	public static boolean areEqual(String a, String b) {
		return ObjectUtil.areEqual(a,b);
	}
	
	/**
	 * This mirrors the one above except they can also match ignoring case.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
    public static boolean areEqualIgnoreCase(String a, String b) {
 		
    	if (a == null) {
			return (b == null); // if both are null, return true, otherwise we know they are different.
		}
		// equalsIgnoreCase returns false when b is null.
		return a.equalsIgnoreCase(b);   	
	}

	/**
	 * NULL-safe solution for determining whether two strings do not contain the same value.
	 * If both a and b are null they are considered to be "equal" and false is returned.
	 * 
	 * @param a
	 * @param b
	 * @return True if both strings are different, false if both strings are null or the same.
	 */
	public static boolean areNotEqual(String a, String b) {
		return !areEqual(a, b);
	}

    public static String compress(String s)
    {
        byte[] cs = null;
        try
		{
			// UTF-8 is always supported, so the catch is never reached.
			cs = CompressionUtil.compress(s.getBytes("UTF-8"));
		}
        catch (UnsupportedEncodingException uee)
		{
		}
        return StringUtil.base64Encode(cs);
    }

    public static String decompress(String s)
    {
        if (StringUtil.nil(s))
            return s;
        
        byte[] cs = StringUtil.base64DecodeAsBytes(s);
        return CompressionUtil.expandToString(cs);
    }
    
    public static String serializeDate(Date d)
    {
        if (d == null)
            return null;
        // Spaces and colons in Date.toString become underscores.
        String s = d.toString().replace(' ', '_');
        return s.replace(':', '_');
    }
    
    public static String serializeProperties(Properties p)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // Properties.store writes a timestamp comment line first, so the same properties
            // serialize differently at different times.
            p.store(out, null);
        }
        catch (Exception e)
        {
            Log.error(e);
        }
        return out.toString();
    }

    public static String removeTrailingWhiteSpace(String s) {
        int i = s.length()-1;
        // Only ' ' counts here, so tabs and other whitespace stay.
        while (i >= 0 && s.charAt(i) == ' ')
            i--;
        if (i < 0)
            return s;
        i++;
        return s.substring(0, i);
    }
    
    public static String stripWhiteSpaces(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace does not count U+00A0.
            if (!Character.isWhitespace(s.charAt(i)) )
                sb.append(s.charAt(i));
        }
        return sb.toString();        
    }
    
    public static String[] toStringArray(Object[] objs)
    {
        if (objs == null)
            return null;
        String[] result = new String[objs.length];
        for (int i = 0; i < result.length; i++)
        {
            if (objs[i] == null)
                result[i] = null;
            else
                result[i] = objs[i].toString();
        }
        return result;
    }
    
    public static int sizeOf(String s) {
    	if (s == null) return 0;
    	// the rule of thumb -- string consists of 40 bytes of overhead and 2 bytes per char
    	return 40 + (1+s.length()/4)*8;
    }
    
    /**
     * Returns the maximum length of a string whose total size fits within a given byte limit under the same rule of thumb as ^sizeOf^
     * @param maxSize
     * @return
     */
    public static int maxLengthOfSize(int maxSize) {
    	if (maxSize < 48) return 0;
    	// This inverts sizeOf for sizes that are multiples of 8: 64 gives 11 because sizeOf(11) =
    	// 64 and sizeOf(12) = 72, and 48 gives 3.
    	return maxSize/2 - 24 + 3;
    }

    /**
     * Looks for the regular string variable expansion ${varname} and replaces the value with the properties passed in.
     * 
     * @param s - String to process.
     * @param properties - Properties to use for substitutions.
     * @return String s with variables expanded.
     */
    @GlideScriptable
    public static String substituteVariables(String s, Properties properties){
    	return substituteVariables(s, properties, true);
    }
    
    public static String substituteVariables(String s, Properties properties, boolean forceReplace){
    	boolean unexpandedVars = true;
    	int index = 0;
    	
    	while (unexpandedVars){
    		// check to see if the string contains any closed variables
    		int i = s.indexOf("${", index);
    		// The match needs a "${" and a later "}". The index only advances when a variable is
    		// skipped, so text brought in by a substitution is searched again for ${...}. Example:
    		// "a${x}b" with x=1 gives "a1b".
    		if (i > -1 && i < s.length() -1 && s.substring(i + 1, i + 2).equals("{") && s.indexOf("}", i + 2) > -1){
    			int start = i;
    			int end = start + 2 + s.substring(start + 2).indexOf("}");
    			String var = s.substring(start + 2, end);
    			if (var != null && var.length() > 0){
    				// check for the string in the properties table
    				var = resolveVar(var, properties);
    			}
    			// An unresolved or empty name is removed when forceReplace is true. Otherwise it
    			// is left in place and the search resumes one character past its "$".
    			if (var.length() == 0 && !forceReplace){
    				index = i+1; //skip past
    			} else {
    				s = s.substring(0, start) + var + s.substring(end+1);
    			}
    		} else {
    			unexpandedVars = false;
    		}
    	}
    	return s;
    }

    private static String resolveVar(String var, Properties properties)
     {
        // check for variable in the properties table
        if (var != null && properties != null && !properties.isEmpty())
         {
            String v = properties.getProperty(var);
            if (v != null)
               return v;
        }
         
        return EMPTY_STRING;
    }

    static char cleanChar(char c, boolean canRecurse)
    {
    	if (!Character.isLetterOrDigit(c))
    		return '_';
    	int n = c;
    	if (n < 128)
    		return c;
    	if (!canRecurse)
    		return '_';
    	String charAsString = "" + c;
    	// NFKD splits an accented letter into a base letter plus combining marks, and the first
    	// ASCII letter or digit is used: 'é' becomes 'e'. Recursion goes only one level deep
    	// through canRecurse=false.
    	String decomposed = Normalizer.normalize(charAsString, Normalizer.Form.NFKD);
    	for (int i = 0; i < decomposed.length(); i++)
    	{
    		c = decomposed.charAt(i);
    		c = cleanChar(c, false);
    		if (c != '_')
    			return c;
    	}
    	return '_';
    }
    
    public static String cleanName(String name)
    {
    	name = name.trim().toLowerCase();
    	StringBuilder sb = new StringBuilder(name.length());
        char c = 0;
        char last = 0;
    	for (int i = 0; i < name.length(); i++)
    	{
    		// Runs of '_' collapse to one, and leading and trailing '_' are dropped. Example: "
    		// Café Ünder--x " gives "cafe_under_x".
    		c = cleanChar(name.charAt(i), true);
    		if (c == '_' && (last == '_' || sb.length() == 0))
    			continue;
    		if (c == '_' && last == '_')
    			continue;
    		sb.append(c);
    		last = c;
    	}
    	if (last == '_')
    		sb.setLength(sb.length()-1);
    	return sb.toString();
    }
 
    /**
     * A simplified cleanName() which doesn't attempt to provide any internationalized character
     * cleanup and completely eliminates multiple underscores.
     * 
     * @param name
     * @return
     */
    public static String simpleCleanName(String name) {
    	name = name.trim().toLowerCase();
    	StringBuilder sb = new StringBuilder(name.length());
    	// Each character that is not a letter or digit becomes its own '_', so "a--b" gives
    	// "a__b". Non-ASCII letters are kept as they are.
    	for (int i = 0; i < name.length(); i++) {
    		if (Character.isLetterOrDigit(name.charAt(i))) 
    			sb.append(name.charAt(i));
    		else
    			sb.append("_");
    	}
    	return sb.toString();
    }
    
    public static String nibbleTerm(String s)
    {
    	// "a.b.c" gives "a.b", and a string with no dot gives null.
    	int i = s.lastIndexOf(".");
    	if (i == -1)
    		return null;
    	return s.substring(0, i);
    }

    @GlideScriptable
    public static boolean isEligibleSysID(String id)
    {
    	if (id == null)
    		return false;
    	// The id must be exactly 32 hex characters.
    	return id.length() == 32 && isHex(id);
    }
    
    public static String preserveLeadingSpaces(String s) {
    	int spaces = 0;
    	StringBuilder sb = new StringBuilder();
    	// Each leading space becomes U+00A0, so the spaces survive whitespace collapsing.
    	while (s.startsWith(" ")) {
    		s = s.substring(1);
    		spaces++;
    	}
    	for (int j = 0; j < spaces; j++) {
    		sb.append("\u00A0");
    	}
    	return sb.toString() + s;
    }
    
    public static String getTimeSensitiveToken(String id, long timeMillis) {
    	// reseed every whole minute to give 1 minute resolution
    	long seed = 60000L * (timeMillis / 60000L);
    	Random rand = new Random(seed + id.hashCode());
    	// skip first 19 random numbers
    	for (int i = 0; i < 19; i++) 
    		rand.nextLong();
    	
    	// java.util.Random is deterministic for a given seed. Long.toHexString drops leading
    	// zeros, so the token is 1 to 16 lowercase hex characters.
    	return Long.toHexString(rand.nextLong());
    	
    }

    public static String nullToEmpty(String s) {
    	return s == null?"":s;
    }
    
    @GlideScriptable
    public static String escapeQueryTermSeparator(String s) {
    	if (nil(s)) return s;
    	// A caret between two word characters is doubled, so "a^b" becomes "a^^b".
    	return s.replaceAll("(\\w)\\^(\\w)","$1\\^\\^$2");	
    }

    private static final Pattern fNonPrintable = Pattern.compile("[\"\\\\\\x00-\\x1f]");
    private static final Map<String,String> fEscapable = Maps.newHashMap();
    static {
    	fEscapable.put("\b","\\b");
    	fEscapable.put("\t","\\t");
    	fEscapable.put("\n","\\n");
    	fEscapable.put("\f","\\f");
    	fEscapable.put("\r","\\r");
    	fEscapable.put("\"","\\\"");
    	// appendReplacement treats a backslash as an escape, and every value here gets one more
    	// backslash in front of it. For the other entries that extra backslash escapes the value's
    	// own backslash. For this entry the three backslashes plus the added one make two escaped
    	// pairs, so a backslash in the input comes out as two literal backslashes.
    	fEscapable.put("\\","\\\\\\");
    }
    /**
     * Escapes control characters, double quotes and backslashes. 
     * For example, a newline becomes two characters, a backslash and the letter n.
     * Control characters without a short escape become a backslash-u escape.
     * 
     * @param s
     * @return
     */
    @GlideScriptable
    public static String escapeNonPrintable(String s) {
    	Matcher charMatcher = fNonPrintable.matcher(s);
    	if (!charMatcher.find()) 
    		return s;
    	
    	StringBuffer buf = new StringBuffer();
    	do {
    		String group = charMatcher.group();
    		String replace = fEscapable.get(group);
    		if (replace != null) {
                charMatcher.appendReplacement(buf, "\\"+replace);
    		} else {
    			int decimal = group.charAt(0);
    			charMatcher.appendReplacement(buf,"\\\\u00" +hexChar[(decimal & 0xf0)>>4]+hexChar[decimal & 0xf]);
    		}
    	} while (charMatcher.find());
    	charMatcher.appendTail(buf);
    	
    	return buf.toString();
    	
    }

    public static String getFirstWords(String fromString, int numberOfWords) {
    	if (fromString == null) return "";
    	StringList answer = new StringList();
    	Matcher matcher = WORD_PATTERN.matcher(fromString);
    	// A word is a run of letters, digits, '_' or apostrophe. A count of zero or less gives "".
    	while (matcher.find() && answer.size() < numberOfWords) {
    		answer.add(matcher.group());
    	}
    	return join(answer, " ");
    }
    
	public static String toWords (String identifier)
	{
		final String IDENT_SEPARATORS = "_-";
		return StringUtil.toWords(identifier, false, IDENT_SEPARATORS);
	}
	
    public static String toWords (String identifier, boolean upperCaseAll)
    {
		final String IDENT_SEPARATORS = "_-";
    	return StringUtil.toWords(identifier, upperCaseAll, IDENT_SEPARATORS);
    }
    
	public static String toWords (String identifier, boolean uppercaseAll, String separators)
	{
		if (StringUtil.nil(separators))
			throw new IllegalArgumentException("Expected separators");
		
		if (StringUtil.nil(identifier))
			return EMPTY_STRING;
		
		String words = EMPTY_STRING;
		boolean firstChar = true, firstWord = true, wasUpperCase = false;
		
		// Uppercase letters or separators start new words. A run of uppercase letters stays one
		// word with the next word: "HTMLParser" gives "Htmlparser" and "myFieldName" gives "My
		// field name". uppercaseAll only affects letters that follow a separator, so "my_field"
		// with uppercaseAll gives "My Field".
		for (char c:identifier.toCharArray())
		{
			if (separators.indexOf(c) != -1)
			{
				firstChar = true;
				firstWord = false;
				
				words += ' ';
				continue;
			}
				
			boolean isUpperCase = Character.isUpperCase(c);
			
			if ((isUpperCase && !wasUpperCase ) || separators.indexOf(c) != -1)
				words += (firstChar ? EMPTY_STRING : " "                  ) + 
					     (firstChar && (uppercaseAll || firstWord) ? Character.toUpperCase(c) : Character.toLowerCase(c))
					   ;
			else
				words += 
					     (firstChar && (uppercaseAll || firstWord) ? Character.toUpperCase(c) : Character.toLowerCase(c))
					   ;
			
			if (!Character.isWhitespace(c))
				firstChar=false;
		
			wasUpperCase = isUpperCase;
		}
		return words;
	}

}
