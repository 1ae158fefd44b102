package shade.distupgrade.com.glidesoft.util.xml;

import org.xml.sax.helpers.AttributesImpl;

/**
 * A list of attributes, by qualified name and value.
 */
public class GlideAttributesImpl extends AttributesImpl {
}
