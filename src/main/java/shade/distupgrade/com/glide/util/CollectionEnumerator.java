/*
 * Adapts a Collection to the Enumeration interface for scripts. The iterator is taken once at
 * construction, so elements are walked once, in the collection's iteration order.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

@GlideScriptable(name = "GlideCollectionEnumerator")
public class CollectionEnumerator implements Enumeration {
	private Iterator fIterator;

	public CollectionEnumerator(Collection c) {
		fIterator = c.iterator();
	}

	@Override
	@GlideScriptable
	public boolean hasMoreElements() {

		return fIterator.hasNext();
	}

	@Override
	@GlideScriptable
	public Object nextElement() {

		return fIterator.next();
	}

}
