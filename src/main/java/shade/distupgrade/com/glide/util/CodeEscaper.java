/*
 * Turns user text into HTML-safe markup, letting text between [code] and [/code] through unescaped
 * when the allow_codetag property is on. Both getHTMLValue overloads check the optional
 * IFastResolver cache first, run escapeCodedText, post-process, then store the result.
 * simpleEscape skips tag handling and only writes to the cache. The cache is keyed by the raw
 * value alone, so whichever method stores first decides what the getHTMLValue overloads later
 * return for that value.
 */
package shade.distupgrade.com.glide.util;

import java.util.regex.Pattern;

class CodeEscaper implements IProperties {
	private static final GlideProperty fAllowCode = new GlideProperty("glide.ui.security.allow_codetag", true);
	private static final GlideProperty fAllowDeepHtmlValidation = new GlideProperty("glide.ui.allow_deep_html_validation", false);
	private static final GlideProperty fAllowCodeTagScript = new GlideProperty("glide.ui.security.codetag.allow_script", false);
		
	/**
	 * Tags are matched one character at a time; both start with '[', so one '[' can advance both
	 * matches.
	 */
	private static final char[] CODE_START = "[code]".toCharArray();
	private static final char[] CODE_END = "[/code]".toCharArray();
	
	/**
	 * The first three patterns match entity-escaped text ('&lt;' for '<'); the two Text patterns
	 * match raw tag fragments.
	 */
	private static final Pattern fPatternBR	     = Pattern.compile("&lt;br/&gt;");
	private static final Pattern fPatternHTML    = Pattern.compile("&lt;html&gt;|html&gt;|&lt;html|&lt;/html&gt;|/html&gt;|&lt;/html");
	private static final Pattern fPatternBODY    = Pattern.compile("&lt;body&gt;|&lt;body|&lt;/body&gt;|/body&gt;|&lt;/body");
	private static final Pattern fPatternTextHTML    = Pattern.compile("<html>|html>|<html|</html>|/html>|</html");
	
	private static final Pattern fPatternTextBODY    = Pattern.compile("<body>|<body|</body>|/body>|</body");
	private static final Pattern fPatternNL	   = Pattern.compile("\n");

	private IFastResolver fEscapeResolver;

	CodeEscaper(IFastResolver escapeResolver) {
		fEscapeResolver = escapeResolver;
	}

	String getHTMLValue(String value) {
		if (fEscapeResolver != null) {
			String s = fEscapeResolver.get(value);
			if (s != null)
				return s;
		}

		String s = escapeCodedText(value);

		// remove any sign of html or body tags just in case the code tag escaper missed it
		
		if (s.contains("body") || s.contains("html")) {
			// Raw html and body tag fragments are stripped after escaping; the contains check
			// saves two regex passes when neither word occurs.
			s = fPatternTextHTML.matcher(s).replaceAll("");
			s = fPatternTextBODY.matcher(s).replaceAll("");		
		}

		s = fPatternBR.matcher(s).replaceAll("<br/>");

		if (fEscapeResolver != null)
			fEscapeResolver.put(value, s);

		return s;
	}

	String getHTMLValue(String value, String locMsg) {
		if (fEscapeResolver != null) {
			String s = fEscapeResolver.get(value);
			if (s != null)
				return s;
		}

		String s = escapeCodedText(value);
		// Output that XMLUtil rejects as HTML is escaped again as a whole and prefixed with locMsg
		// in bold.
		if (fAllowDeepHtmlValidation.isTrue() && !XMLUtil.isValidHTML(s)) {
			s = StringUtil.escapeHTML(s);
			// just in case the html escaper missed it
			// this removes any escaped html or body tags in the whole field
			if (s.contains("body") || s.contains("html")) {
				s = fPatternHTML.matcher(s).replaceAll("");
				s = fPatternBODY.matcher(s).replaceAll("");
			}
			s = "<b>(" + locMsg + ")</b><br/>".concat(s);
		}

		s = fPatternBR.matcher(s).replaceAll("<br/>");

		if (fEscapeResolver != null)
			fEscapeResolver.put(value, s);

		return s;
	}

	/**
	 * startMatch and endMatch count tag characters matched so far, and startCount counts open
	 * [code] blocks, so '[code][code]x[/code]' still leaves one open. Completed tags are dropped
	 * from the output.
	 */
	private String escapeCodedText(String value) {
		char[] cv = value.toCharArray();
		StringBuffer sb = new StringBuffer((int) (value.length() * 1.2));

		int startMatch = 0;
		int endMatch = 0;
		int startCount = 0;

		for (int i = 0; i < cv.length; i++) {
			char c = cv[i];

			boolean opChar = false;

			if (CODE_START[startMatch] == c) {
				startMatch++;
				if (startMatch == CODE_START.length) {
					startCount++;
					startMatch = 0;
				}
				opChar = true;
			}

			// Once the end tag has matched past '[', any partial start match is abandoned, since
			// '/' cannot continue '[code]'.
			if (startCount > 0 && CODE_END[endMatch] == c) {
				endMatch++;
				if (endMatch == CODE_END.length) {
					startCount--;
					endMatch = 0;
				} else if (endMatch > 1)
					startMatch = 0;

				opChar = true;
			}

			// Held-back tag characters are written back unescaped before this character; only an
			// end prefix longer than one is rewritten.
			if (!opChar) {
				if (startMatch > 0) {
					for (int j = 0; j < startMatch; j++)
						sb.append(CODE_START[j]);
				}

				if (endMatch > 1) {
					for (int j = 0; j < endMatch; j++)
						sb.append(CODE_END[j]);
				}

				startMatch = 0;
				endMatch = 0;

				// Inside an open block, characters pass raw and newlines are dropped.
				if (fAllowCode.isTrue() && startCount > 0) {
					if (c != '\n')
						sb.append(c);
				} else
					escapeReplaceChar(sb, c);
			}
		}
		String result = sb.toString();
		// Script escaping covers code blocks too unless allow_script is true.
		if (fAllowCodeTagScript.isFalse())
			result = SecurityUtils.escapeScript(result);
		return result;
	}

	/**
	 * The returned flag marks a replaced tab; escapeCodedText ignores it.
	 */
	private boolean escapeReplaceChar(StringBuffer sb, char c) {
		switch (c) {
		case '\t':
			sb.append(' ');
			return true;

		default:
			StringUtil.escapeChar(sb, c);
		}

		return false;
	}

	String simpleEscape(String value) {
		// The br restore runs only when escapeHTML returns a different String instance; every
		// newline then becomes <br/>.
		String s = StringUtil.escapeHTML(value);

		if (s != value)
			s = fPatternBR.matcher(s).replaceAll("<br/>");
		
		s = fPatternNL.matcher(s).replaceAll("<br/>");		
		
		if (fEscapeResolver != null)
			fEscapeResolver.put(value, s);

		return s;
	}
}
