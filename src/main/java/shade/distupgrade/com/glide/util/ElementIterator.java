package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Iterates over the child elements of a parent element, optionally only those
 * whose tag name or local name matches a given name.
 */
@GlideScriptable(name = "GlideElementIterator")
public class ElementIterator {

	String fName;
	// just stores index used - not part of interface
	int fIndex = 0; // the number of nodes inspected so far
	Element fParent;// the starting element
	Node fCurrent; // the current traversal object

	/**
	 * Constructor taking an Element parent, and the name of elements to be retrieved.
	 */
	@GlideScriptable
	public ElementIterator(Element parent, String name) {
		this(parent);
		this.fName = name;
	}

	/**
	 * Constructor taking an Element parent.
	 * @param parent the element used as the base.
	 */
	@GlideScriptable
	public ElementIterator(Element parent) {
		this.fParent = parent;
		this.fCurrent = parent;
	}

	/**
	 * Advances to the next child element matching the name, if any.
	 * Errors are logged and the iteration continues.
	 * @return the next matching child element or null
	 */
	@GlideScriptable
	public Element next() {
		Element e = null;
		while (true) {
			try {
				while (true) {
					// The first call steps to the parent's first child; later calls continue from
					// the sibling of the last node returned.
					if (fParent == fCurrent) {
						fCurrent = fParent != null ? fParent.getFirstChild() : null;
					} else {
						fCurrent = fCurrent != null ? fCurrent.getNextSibling() : null;
					}
					if (fCurrent == null) {
						return e;
					}

					// Every node inspected is counted, including text and other non element nodes
					// that are skipped.
					fIndex++;
					if (!(fCurrent instanceof Element)) {
						continue;
					}

					Element element = (Element) fCurrent;
					// A null or empty name matches every child element.
					if (fName == null || fName.length() == 0) {
						return element;
					}
					if (fName.equals(element.getTagName())) {
						return element;
					}

					// The local name is checked as well, so a namespace qualified element such as
					// "ns:item" also matches "item".
					if (fName.equals(element.getLocalName())) {
						return element;
					}
				}
			} catch (Exception ex) {
				Log.error(ex);
			}
		}
	}

	/**
	 * Returns the node the iterator is currently positioned on.
	 * @return the current node.
	 */
	@GlideScriptable
	public Node getCurrent() {
		return fCurrent;
	}

}
