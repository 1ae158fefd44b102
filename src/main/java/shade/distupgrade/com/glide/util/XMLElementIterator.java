package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import org.w3c.dom.Element;

/**
 * Minimal interface for iterating over a set of Elements
 * 
 */
@GlideScriptable(name="GlideXMLElementIterator")
public interface XMLElementIterator {
	/**
	 * Should return false once next has no element left to give.
	 */
	@GlideScriptable
    public boolean hasNext();

	@GlideScriptable
    public Element next();
}
