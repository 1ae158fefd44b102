package shade.distupgrade.com.glide.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Provides for simple handling of an XML document represented by a {@link Document} object. Methods
 * on this class include conveniences such as creating a text string from a document.
 *
 * @see XMLUtil
 */
public class XMLUtilTransform implements ICharsetConstants{
    /**
     * Null or empty means no stylesheet is compiled, and newTransformer returns an identity
     * transform instead.
     */
    private String fTransformationSource;

	/**
	 * The output properties for the transformation.
	 */
	private HashMap fOutputProperties;

	/**
	 * The document this object represents.
	 */
	private Document fDocument;

	/**
	 * Constructs a new XMLUtilTransform on the given document
	 *
	 * @param d the document to be the target of various operations made available here
	 */
	public XMLUtilTransform(Document d) {
		super();
		fDocument = d;
		fOutputProperties = new HashMap();
	}

	/**
	 * Set the XML representation of a transform to apply before outputting the string (see {@link #getString()}.
	 *
	 * @param s the XML representation of a transform to apply before outputting the string.
	 * @see #getString()
	 */
	public void setTransformSource(String s) {
		// Stored as text and compiled again on every write, so later changes take effect on the
		// next call.
		fTransformationSource = s;
	}

	/**
	 * Set the output properties for the transformation specified by {@link #setTransformSource(String)}.
	 *
	 * @param properties the properties to set.
	 * @param values the values of the corresponding properties
	 */
	public void setOutputProperties(String[] properties, String[] values) {
		if (properties == null) return;

		for (int i = 0; i < properties.length; i++) {
			// Values must be at least as long as properties, or this throws
			// ArrayIndexOutOfBoundsException; extra values are ignored.
			setOutputProperty(properties[i], values[i]);
		}
	}

	/**
	 * Adds the output property to be set for the transformation specified
	 * by {@link #setTransformSource(String)}.
	 *
	 * @param property the property to set
	 * @param value the value to give to that property
	 */
	public void setOutputProperty(String property, String value) {
		// A repeated key replaces the earlier value; properties persist across calls to write.
		fOutputProperties.put(property, value);
	}

	/**
	 * Obtains a string representation of the XMLDocument using the default
	 * document writer.
	 *
	 * @return a string representation of the XMLDocument
	 */
	public String getString() {
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Any failure inside write is only logged, so a failed transform yields whatever partial
		// bytes were written, possibly an empty string.
		write(os);
		
		String answer = null;
		try {
			os.close();
			// Decoded as UTF-8 whatever output encoding property was set, so a different encoding
			// is misread here.
			answer = os.toString("UTF-8");
		} catch (Exception e) {
			Log.error(e);
		} catch (OutOfMemoryError oom){
	        Log.error(oom);
	        // Only an out-of-memory failure gets a marker document; other failures return null.
	        answer = "<xmlutil error=\"OutOfMemory\"/>";
	    }
		
		return answer;
	}

	/**
	 * Obtains a byte[] representation of the XMLDocument in GZIP format (compressed)
	 * encoded by Base64.
	 *
	 * @return a String containing the Base64 encoded GZIP
	 */
	public String getStringCompressed() {
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bs);
			write(gz);
			// Closing the GZIP stream writes its trailer; encoding before this would give a
			// truncated archive.
			gz.close();
			return Base64.encode(bs.toByteArray());
		} catch (Exception e) {
			Log.error(e);
			// Null signals failure, but write errors are swallowed first and may still produce a
			// valid but incomplete archive.
			return null;
		}
	}

	/**
	 * write the document to an output stream. This appropriately applies the transformation to the stream properties
	 * specified in this object. Therefore, if a transformation is specified (see {@link #setTransformSource}), and
	 * this method is expected to model the result of {@link #getString}, but writing to the output stream.
	 *
	 * @param out the destination of the output.
	 * @see #getString()
	 * @see #setTransformSource(String)
	 */
	public void write(OutputStream out) {
		try {
			Transformer transformer = newTransformer();

			// Properties are applied after the transformer is built, so they override any output
			// settings in the stylesheet.
			Iterator it = fOutputProperties.keySet().iterator();
			String key;
			while (it.hasNext()) {
				key = (String)it.next();

				String value = (String)fOutputProperties.get(key);

				transformer.setOutputProperty(key, value);
			}

			transformer.transform(new DOMSource(fDocument), new StreamResult(out));
		} catch (Exception e) {
			// Errors are logged and not rethrown; callers cannot tell a failed write from a
			// successful one.
			Log.error(e);
		}
	}

	/**
	 * Obtain a new transformer factory.
	 *
	 * @return a XSLT transformer factory
	 */
	public static TransformerFactory getTransformerFactory() {
		// A new factory on each call, so no factory state is shared between transforms.
		return TransformerFactory.newInstance();
	}

	/**
	 * returns a new instance of a {@link Transformer} compiled from the transformation source
	 * applied to {@link #setTransformSource(String)}. If there is no transformation applied,
	 * returns a Transformer that applies no transform -- but this is <em>not</em> performance
	 * competitive with just writing the stream (e.g., via {@link #write(OutputStream)}.
	 * This method allows somewhat advanced users to get access to the transformation.
	 *
	 * @return a new instance of a {@link Transformer} compiled from the transformation source
	 */
	public Transformer newTransformer() throws javax.xml.transform.TransformerConfigurationException {
        if (StringUtil.nil(fTransformationSource)) {
            return getTransformerFactory().newTransformer();
        } else {
            // getBytes uses the platform default charset, so a stylesheet with non-ASCII text may
            // be misdecoded.
            ByteArrayInputStream bais = new ByteArrayInputStream(fTransformationSource.getBytes());
            return getTransformerFactory().newTransformer(new StreamSource(bais));
        }
	}

}
