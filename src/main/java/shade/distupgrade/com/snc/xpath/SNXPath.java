package shade.distupgrade.com.snc.xpath;

import java.util.Iterator;

import shade.distupgrade.org.jaxen.BaseXPath;
import shade.distupgrade.org.jaxen.JaxenException;

/**
 * An XPath over axiom documents whose matches are walked one at a time: selectFirstNode starts
 * from a context node, selectNextNode gives the following matches in document order.
 */
public class SNXPath extends BaseXPath {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until selectFirstNode runs, so selectNextNode answers null before then.
	 */
	private Iterator<?> fMatches;

	public SNXPath(String xpath) throws JaxenException {
		this(xpath, new SNXPathNavigator());
	}

	SNXPath(String xpath, SNXPathNavigator navigator) throws JaxenException {
		super(xpath, navigator);
	}

	/**
	 * The walk discards nothing itself: its caller releases each match it was handed as the walk
	 * moves past it.
	 */
	public void setDiscard(boolean discard) {
	}

	/**
	 * Set on the navigator, so it changes every XPath made from it. The cast holds since both
	 * constructors take an SNXPathNavigator.
	 */
	public void setNamespaceAware(boolean namespaceAware) {
		((SNXPathNavigator) getNavigator()).setNamespaceAware(namespaceAware);
	}

	/**
	 * The first match from the context node, or null; starts a new walk.
	 */
	public Object selectFirstNode(Object context) throws JaxenException {
		// All matches are gathered here at once; another call replaces the walk in progress.
		fMatches = selectNodes(context).iterator();
		return selectNextNode();
	}

	/**
	 * The next match of the walk, or null when there is none.
	 */
	public Object selectNextNode() throws JaxenException {
		return fMatches != null && fMatches.hasNext() ? fMatches.next() : null;
	}
}
