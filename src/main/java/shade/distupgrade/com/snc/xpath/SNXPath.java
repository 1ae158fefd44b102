package shade.distupgrade.com.snc.xpath;

import java.util.Iterator;

import shade.distupgrade.org.apache.axiom.om.OMNode;
import shade.distupgrade.org.jaxen.BaseXPath;
import shade.distupgrade.org.jaxen.JaxenException;

/**
 * An XPath over axiom documents whose matches are walked one at a time: selectFirstNode starts
 * from a context node, selectNextNode gives the following matches in document order. With discard
 * set, each match is discarded from its document once the walk moves past it.
 */
public class SNXPath extends BaseXPath {

	private static final long serialVersionUID = 1L;

	private Iterator<?> fMatches;
	private Object fCurrent;
	private boolean fDiscard;

	public SNXPath(String xpath) throws JaxenException {
		this(xpath, new SNXPathNavigator());
	}

	SNXPath(String xpath, SNXPathNavigator navigator) throws JaxenException {
		super(xpath, navigator);
	}

	public void setDiscard(boolean discard) {
		fDiscard = discard;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		((SNXPathNavigator) getNavigator()).setNamespaceAware(namespaceAware);
	}

	/**
	 * The first match from the context node, or null; starts a new walk.
	 */
	public Object selectFirstNode(Object context) throws JaxenException {
		fMatches = selectNodes(context).iterator();
		fCurrent = null;
		return selectNextNode();
	}

	/**
	 * The next match of the walk, or null when there is none.
	 */
	public Object selectNextNode() throws JaxenException {
		if (fDiscard && fCurrent instanceof OMNode && ((OMNode) fCurrent).getParent() != null)
			((OMNode) fCurrent).discard();

		fCurrent = fMatches != null && fMatches.hasNext() ? fMatches.next() : null;
		return fCurrent;
	}
}
