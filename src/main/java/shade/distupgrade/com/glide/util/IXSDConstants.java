/*
 * Holds XML Schema element and type names carrying the xsd: prefix, the attribute names nillable,
 * maxOccurs and minOccurs, and several ticket and entry element names, and inherits the members of
 * IConstants.
 */
package shade.distupgrade.com.glide.util;

public interface IXSDConstants extends IConstants {
    public final static String XSD_SCHEMA        = "xsd:schema";
    public final static String XSD_COMPLEXTYPE   = "xsd:complexType";
    public final static String XSD_SEQUENCE      = "xsd:sequence";
    public final static String XSD_ALL      = "xsd:all";
    public final static String XSD_ELEMENT       = "xsd:element";
    public final static String XSD_STRING        = "xsd:string";
    public final static String XSD_INTEGER       = "xsd:integer";
    public final static String XSD_DECIMAL      = "xsd:decimal";
    public final static String XSD_BOOLEAN       = "xsd:boolean";
    public final static String NILLABLE          = "nillable";
    /**
     * The xsd: prefix in the names above resolves only where the document declares this xmlns:xsd
     * attribute bound to the XML Schema namespace, as XML namespace rules require.
     */
    public final static String XMLNS_XSD         = "xmlns:xsd";
    public final static String TICKET_NEW        = "ticketNew";
    public final static String TICKET_UPDATE     = "ticketUpdate";
    public final static String TICKET_CANCEL     = "ticketCancel";
    public final static String TICKET_CLOSE      = "ticketClose";
    public final static String MAX_OCCURS        = "maxOccurs";
    public final static String MIN_OCCURS        = "minOccurs";
    public final static String ENTRY             = "entry";
    /**
     * The suffix is capitalised and has no separator, so appending it to ENTRY gives
     * "entryRecord".
     */
    public final static String RECORD_SUFFIX     = "Record";
    public final static String XSD_ANY_TYPE      = "xsd:anyType";
}
