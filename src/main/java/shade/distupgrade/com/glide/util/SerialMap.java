package shade.distupgrade.com.glide.util;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * SerialMap is a HashMap that can be serialized down to an XML format of:
 * <serial_name>
 *  <entry key="..." value="..."/>
 *  [..]
 * </serial_name>
 */
public class SerialMap extends HashMap {
	
	private static final long serialVersionUID = 1L;
	private static final String ENTRY = "entry";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	private String fSerialName;
	
	public SerialMap(){
		super();
	}
	
	public void serialize(MarkupWriter mw){
		// Keys and values are written through toString. An exception while writing is logged, and
		// the writer may hold a partial element.
		Iterator it = keySet().iterator();
		try{
		mw.open(fSerialName);
		while (it.hasNext()){
			String id = it.next().toString();
			String value = get(id).toString();
			mw.open(ENTRY);
			mw.setAttribute(KEY, id);
			mw.setAttribute(VALUE, value);
			mw.close(ENTRY);
		}
		mw.close(fSerialName);
		}
		catch(Exception e){
			Log.error(e);
		}
	}
	
	public void deserialize(Element root){
		Element answers;
		if (fSerialName == null){
			answers = root;
		}
		else {
			// A null serial name means the given element itself holds the entries.
			answers = XMLUtil.getElementByTagName(root, fSerialName);
		}
		NodeList nl = answers.getChildNodes();
		for (int x = 0; x < nl.getLength(); x++){
			if (!(nl.item(x) instanceof Element))
				continue; // whitespace and comments between entries
			Element variable = (Element)nl.item(x);
			// An absent attribute reads as an empty string. A repeated key keeps the last value,
			// and every value comes back as a String.
			String id = variable.getAttribute(KEY);
			String value = variable.getAttribute(VALUE);
			put(id, value);
		}
	}
	
	/**
	 * @return a name that will be placed at the top of an XML tree
	 * ie: <a> [key/value pairs] </a>
	 */
	public String getSerialName() {
		return fSerialName;
	}

	/**
	 * @param serialName a name that will be placed at the top of an XML tree
	 * ie: <a> [key/value pairs] </a>
	 */
	public void setSerialName(String serialName) {
		fSerialName = serialName;
	}
	
	@Override
	public String toString(){
		MarkupWriter mw = new MarkupWriter();
		serialize(mw);
		return mw.toString();
	}
	
	public void fromString(String xml){
		// Null or empty input leaves the map unchanged; existing entries are never cleared.
		if (StringUtil.nil(xml))
			return;
		Document d = XMLUtil.parse(xml);
		deserialize(d.getDocumentElement()); 
	}
}
