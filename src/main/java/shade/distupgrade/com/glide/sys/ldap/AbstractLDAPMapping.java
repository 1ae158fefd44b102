package shade.distupgrade.com.glide.sys.ldap;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import shade.distupgrade.com.glide.util.DebugLogProperty;
import shade.distupgrade.com.glide.util.DebugLogger;
import shade.distupgrade.com.glide.util.ElementIterator;
import shade.distupgrade.com.glide.util.GlideProperties;
import shade.distupgrade.com.glide.util.IConstants;
import shade.distupgrade.com.glide.util.StringUtil;
import shade.distupgrade.com.glide.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * LDAP parameters
 *
 * This class is used to store and retrieve user specific user LDAP parameters.
 *
 * The mapping is there to identify which fields on the LDAP system should be
 * loaded into corresponding Glide fields.
 *
 */

public abstract class AbstractLDAPMapping implements IConstants {

    protected static final String USER_LDAP_MAPPING = "USER LDAP MAPPING";
    protected static final String LDAP_MAPPING = "LDAP Mapping";

    protected String fTarget;

    protected boolean fTargetIsID;

    protected Hashtable fMapping;
    protected String fCoalesceName;
    protected DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.LDAP_DEBUG_PROPERTY, this.getClass().getSimpleName());

    /**
     * Basic AbstractLDAPMapping constructor.
     */
    public AbstractLDAPMapping() {}

    /**
     * Load parameter set for this guide
     *
     * @param target String
     */
    public AbstractLDAPMapping(String target) {
        // load() runs in the constructor, before subclass field initializers run.
        fTarget = target;
        load();
    }

    /**
     * Load parameter set for this guide ID
     *
     * @param ID String
     */
    public void setID(String ID) {
        // The flag is set before load() so load() can tell an ID from a name.
        fTargetIsID = true;
        fTarget = ID;
        load();
    }

    /**
     * Load definition of this parameter set
     */
    protected void load() {}

    /**
     * Run script which sets parameters dynamically
     */
    public void runScript(Hashtable result) {}

    /**
     * Check if parameters were defined after we last loaded them
     *
     * @return boolean true if parameters have changed
     */
    public boolean isObsolete() {
        Hashtable mapping = fMapping;
        // The mapping counts as changed only when load() replaces fMapping with a different
        // object. The check compares references, not contents, and it reloads as a side effect.
        load();
        return mapping != fMapping;
    }

    /**
     * Get the parameter set defined by the XML data
     *
     * @return Hashtable
     */
    protected Hashtable loadXML() {
        String path = GlideProperties.get("glide.home");
        File f = new File(path);
        f = new File(f, "properties" + File.separator + "users");
        f = new File(f, "ldapmap.xml");
        // The file is read from glide.home/properties/users/ldapmap.xml. If it is absent, null is
        // returned rather than an empty table.
        if (!f.exists()) return null;
        Document d = XMLUtil.load(f);
        Element el = locateTarget(d);
        return loadXML(el);
    }

    /**
     * Get the parameter set defined by the XML data
     *
     * @param el Element
     * @return Hashtable
     */
    protected Hashtable loadXML(Element el) {
        Hashtable answer = new Hashtable();
        ElementIterator ei = new ElementIterator(el);
        while ((el = ei.next()) != null) {
            String name = el.getLocalName();
            String value = el.getAttribute("attribute");
            // The "attribute" attribute takes precedence over the element text. Elements with
            // neither are skipped.
            if (StringUtil.nil(value)) value = XMLUtil.getAllText(el);
            if (StringUtil.nil(value)) continue;
            CommonLDAPParameters l = new CommonLDAPParameters(value, name, el);
            // Entries are keyed by element local name, so a repeated element replaces the earlier
            // one.
            answer.put(name, l);
        }
        return answer;
    }

    /**
     * Get the parameter set defined by the XML data
     *
     * @param d Document
     * @return Element
     */
    protected Element locateTarget(Document d) {
        NodeList nl = d.getElementsByTagName("ldap");
        Element el = null;
        // Only the first ldap element is used. Without one, null is returned.
        if (nl.getLength() > 0) el = (Element) nl.item(0);
        return el;
    }

    /**
     * Get the attribute names that are in the LDAP mapping
     *
     * @return ArrayList containing the attributes related to the provided mapping record
     */
    public ArrayList getAttributes() {
        ArrayList answer = new ArrayList();
        if (fMapping == null) return answer;
        Iterator it = fMapping.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            CommonLDAPParameters attr = (CommonLDAPParameters) fMapping.get(key);
            String name = attr.getAttributeName();
            // Mappings without an LDAP attribute name are not requested. Order follows Hashtable
            // iteration, not the XML.
            if (StringUtil.nil(name)) continue;
            answer.add(name);
        }
        return answer;
    }

    /**
     * Let the mapping record muck with the results
     *
     * @param results table of glide fields and their value
     * @param id LDAP field name
     * @param value String
     */
    public void addResult(Hashtable results, String id, Object value) {
        if (fMapping == null) return;
        Iterator it = fMapping.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            CommonLDAPParameters attr = (CommonLDAPParameters) fMapping.get(key);
            // Every mapping whose LDAP attribute equals id writes its Glide field. The value must
            // be a String.
            if (!id.equals(attr.getAttributeName())) continue;
            value = attr.getGlideValue((String) value);
            results.put(attr.getGlideName(), value);
        }
    }

    /**
    * This method gives the field used to coalesce LDAP updates
    *
    * @return glide field name that the guide maps LDAP coalesce property to
    */
    public String getCoalesceName() {
        // user_name is used when no coalesce field is set.
        if (StringUtil.nil(fCoalesceName)) return "user_name";
        return fCoalesceName;
    }

}
