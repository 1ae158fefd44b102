/*
 * Holds table, column and map-name strings for import maps and inherits the members of IConstants.
 * USER_LDAP_MAPPING, unlike the other values, is uppercase with spaces.
 */
package shade.distupgrade.com.glide.util;

public interface IMapConstants extends IConstants {
    public final static String SYS_IMPEX_ENTRY = "sys_impex_entry";
    public final static String SYS_IMPEX_MAP = "sys_impex_map";
    public final static String COALESCE = "coalesce";
    public final static String MAP = "map";
    public final static String VAR = "var";
    public final static String VAR_NAME = "var_name";
    public final static String EXTERNAL_NAMES = "external_names";

    // map names
    public final static String USER_LDAP_MAPPING = "USER LDAP MAPPING";
}
