package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import shade.distupgrade.com.google.common.collect.Lists;

/**
 * A collection of utilities commonly used for getting information out of an email object.
 * This generally returns the plain text from HTML emails.
 */
@GlideScriptable (name = "GlideEmailUtil")
public class EmailUtil implements ICharsetConstants {
	 protected static final String GLIDE_EMAIL_TEXT_PLAIN_STRIP_XHTML = "glide.email.text_plain.strip_xhtml";
	// defaulting the name split to use the ".", since
	// its a pretty common split.
	public static GlideProperty fNameSplit = new GlideProperty("glide.email.name_split","\\.");

	private static final int MEGABYTE = 1048576;
	private static final int DEFAULT_BODY_BYTES_LIMIT = MEGABYTE;
	public static final String COM_GLIDE_EMAIL_MAX_BODY_BYTES = "shade.distupgrade.com.glide.email.max_body_bytes";
	public static final String GLIDE_EMAIL_OUTBOUND_MAX_BODY_BYTES = "glide.email.outbound.max_body_bytes";
	public static final int GLIDE_EMAIL_WATERMARK_PADDING = 256;

	// create a list of pattern matchers for all the end tags that should be followed by a new line
	private static final List<Pattern> fEndTagPatterns = Lists.newArrayList();
	// create a pattern matcher for the break tag
	private static final Pattern fBreakPattern = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

	static {
		// fill fEndTagPatterns with escaped patterns for each tag we want to process
		fEndTagPatterns.add(compileEndTagPattern("p"));
		fEndTagPatterns.add(compileEndTagPattern("div"));
		fEndTagPatterns.add(compileEndTagPattern("tr"));
		fEndTagPatterns.add(compileEndTagPattern("li"));
	    // The h pattern matches h1 through h9 end tags in a single regex.
	    fEndTagPatterns.add(compileEndTagPattern("h\\d"));
	}

	private static Pattern compileEndTagPattern(String nameRe) {
		String tagRe = "</" + nameRe + "\\s*>";
		return Pattern.compile(tagRe, Pattern.CASE_INSENSITIVE);
	}

	private static String prepBreakTag(String htmlText) {
		return fBreakPattern.matcher(htmlText).replaceAll("\n");
	}

	private static String prepEndTags(String htmlText) {
		String result = htmlText;
		for (Pattern endTag : fEndTagPatterns) {
			// "$0" keeps the matched end tag and adds a newline after it, so that block boundaries
			// survive the HTML stripping.
			result = endTag.matcher(result).replaceAll("$0\n");
		}
		return result;
	}

	/**
	 * A class which is used to abstract user name data from emails.
	 * Flawed, simple, but should cover more users than the typical
	 * first.last@domain
	 *
	 **/
	public static class Name
	{
		private String fLastName = "";
		private String fFirstName = "";
		private String fDomain = "";

		/**
		 * A constructor to parse the name and domain from an email address
		 * 2 words assumed to be first.last ... with more words everything after the first will be last
		 * 1 word assumed to be last
		 * There is a property to override split character "glide.email.name_split" (default . (dot))
		 * @param emailAddress
		 */
		public Name(String emailAddress) {

			if (StringUtil.nil(emailAddress)) {
				return;
			}
			// The address must contain "@"; without one, parts has length 1 and parts[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] parts = emailAddress.split("@");

			String names = parts[0];
			fDomain = parts[1];

			ArrayList name = splitName(names);
			if (name.size() == 0) {
				Log.error("Name has no length.");
				return;
			}

			// "john.smith" gives first John and last Smith; "a.b.c" gives first A and last "B C";
			// "smith" gives only last Smith.
			if (name.size() == 2) {
				fFirstName = StringUtil.toUpperFirst((String)name.get(0));
				fLastName = StringUtil.toUpperFirst((String)name.get(1));
			} else if (name.size() == 1) {
				fLastName = StringUtil.toUpperFirst((String)name.get(0));
			} else {
				fFirstName = StringUtil.toUpperFirst((String)name.get(0));
				String long_last_name = "";
				for (int i = 1; name.size() > i; i++) {
					long_last_name += StringUtil.toUpperFirst((String)name.get(i));
					if ((name.size()-1) > i) {
						long_last_name += " ";
					}
				}
				fLastName = long_last_name;
			}
		}

		private ArrayList splitName(String names) {
			String nameSplit = fNameSplit.getValue();
			//The property is defaulted to "."
			if (nameSplit.equals(".") || StringUtil.nil(nameSplit)) {
				nameSplit = "\\.";
			}
			ArrayList list = StringUtil.split(names, nameSplit);
			//in case extra "."s exist and the names does not have a space
		    ArrayList name = new ArrayList();
		    // Empty pieces are dropped, so "john..smith" still yields two names.
		    for (int i=0; i < list.size(); i++) {
		    	if (!StringUtil.nil((String)list.get(i))){
		    		name.add(list.get(i));
		    	}
		    }
		    return name;
	    }


		public String getDomain() {
			return fDomain;
		}

		public String getFirstName() {
			return fFirstName;
		}

		public String getLastName() {
			return fLastName;
		}

		public String getUserId(){
			if (fFirstName.length() > 0) {
				return fFirstName.toLowerCase() + "." + fLastName.toLowerCase();
			} else {
				return fLastName.toLowerCase();
			}
		}
	}
	public String getTextPlain (InputStream is, String contentType, boolean stripHTML) throws IOException, ParseException {
	    ContentType cType = new ContentType(contentType);
	    String charSetName = cType.getParameter("charset");
	    BufferedReader reader = getBufferedReader (is, charSetName);
	    return getTextPlainInbound (reader, stripHTML);
	}

	private BufferedReader getBufferedReader(InputStream is,
			String charSetName) throws UnsupportedEncodingException {
		if (StringUtil.nil(charSetName))
			return new BufferedReader (new InputStreamReader(is));
		// ISO-8859-1 is read as WINDOWS-1252, a superset that also decodes the 0x80-0x9F range.
		if (charSetName.endsWith("8859-1")) {
			charSetName = "WINDOWS-1252";
		}
		return new BufferedReader (new InputStreamReader(is, charSetName));
	}

	private String getTextPlainInbound(BufferedReader reader, boolean stripHTML) throws IOException {
		BoundedStringBuilder boundedSb = new BoundedStringBuilder(getMaxInboundBodySize());
		String thisLine = null;
		// Reading stops at end of input or as soon as append returns false once the size cap is
		// reached.
		while ( ( thisLine = reader.readLine()) != null
		        && boundedSb.append(thisLine)
		        && boundedSb.append("\n")
		      ) {};
		String msgString = boundedSb.trimStringBuilder();
		return getTextPlain(msgString, stripHTML);
	}

	/**
	 * Calls getTextPlain(String, boolean), letting the strip property override stripHTML
	 * @param msgString
	 * @param stripHTML
	 * @return
	 */
	@GlideScriptable
	public String getTextPlainOutbound(String msgString, boolean stripHTML){
	  stripHTML = GlideProperties.getBoolean(GLIDE_EMAIL_TEXT_PLAIN_STRIP_XHTML, stripHTML);
	  return getTextPlain(msgString, stripHTML);
	}

	public String getTextPlainInbound (String msgString, boolean stripHTML) {
	    return getTextPlain(msgString, stripHTML);
	}

	public static String getTextPlain (String msgString, boolean stripHTML) {

		if (stripHTML) {

            // Style contents are emptied in both lower and upper case, since the regex itself is
            // case sensitive; mixed case tags are left alone.
            msgString = msgString.replaceAll("(?s)<style>.*?</style>", "<style></style>");
            msgString = msgString.replaceAll("(?s)<STYLE>.*?</STYLE>", "<STYLE></STYLE>");

            // prep message text for stripping producing new lines
            msgString = prepBreakTag(msgString);
            msgString = prepEndTags(msgString);

            // strip html characters
			StringReader sr = new StringReader(msgString);
			BufferedReader in = new BufferedReader (new RemoveHTMLReader(sr));
			String line;
			StringBuffer sbuf = new StringBuffer();
			try {
				while ((line = in.readLine()) != null) {
					sbuf.append (line + "\n");
				}
				in.close();
			} catch (IOException e) {
				Log.error(e);
			}

			msgString = sbuf.toString();
			// Entities are unescaped after the tags are removed, so that an escaped "&lt;" is not
			// taken for markup.
			msgString = StringUtil.unEscapeHTML(msgString);
		}
		return msgString;
	}

	// caps the total inbound body size
	public static int getMaxInboundBodySize() {
		int bodyPropertyValue = new GlideProperty(COM_GLIDE_EMAIL_MAX_BODY_BYTES, DEFAULT_BODY_BYTES_LIMIT).getInt();
		// A negative property value is clamped to 0.
		return (bodyPropertyValue >= 0 ? bodyPropertyValue : 0);
	}

	public static int getMaxOutboundBodySize() {
	  int bodyPropertyValue = new GlideProperty(GLIDE_EMAIL_OUTBOUND_MAX_BODY_BYTES, DEFAULT_BODY_BYTES_LIMIT).getInt();
	  // The watermark padding is reserved from the outbound limit; the default of 1048576 gives
	  // 1048320 bytes.
	  bodyPropertyValue = bodyPropertyValue - GLIDE_EMAIL_WATERMARK_PADDING;
	  return (bodyPropertyValue >= 0 ? bodyPropertyValue : 0);
	}

	 public static ArrayList breakArrayIntoChunks(ArrayList largeList, int chunkSize){
	        ArrayList chks = new ArrayList();
	        for(int i =0; i < largeList.size(); i+=chunkSize){
	            int toIndex = 0;
	            // The last chunk may be shorter; 10 items in chunks of 4 give sizes 4, 4 and 2.
	            if(largeList.size() - (i+chunkSize) < 0)
	                toIndex = largeList.size();
	            else
	                toIndex = i+chunkSize;
               // The chunks are subList views backed by largeList, so later structural changes to
               // largeList invalidate them.
               List chunk = largeList.subList(i, toIndex);
	            chks.add(chunk);
	        }
	        return chks;
	    }

}
