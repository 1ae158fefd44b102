/*
 * Declares attribute-name strings as shared constants. Interface fields are implicitly public,
 * static and final, so any implementing class can refer to them unqualified, and changing a value
 * changes it for every user.
 */
package shade.distupgrade.com.glide.util;

public interface IAttributes {

	public static final String ATTRIBUTE_MODEL_CLASS = "model_class";
	public static final String ATTRIBUTE_MODEL_FIELD = "model_field";

	public static final String ATTRIBUTE_M2M_NEW = "m2m_new";

	public static final String NO_ATTACHMENTS = "no_attachments";

	public static final String NO_AUDIT_DELETE = "no_audit_delete";

	public static final String NO_UPDATE = "no_update";

	public static final String NO_SYSTEM_FIELDS = "no_system_fields";

	public static final String NO_TRUNCATE = "no_truncate";

	public static final String GROUPBY_ACL_CHECK = "groupby_acl_check";

	public static final String CACHE_KEYS = "cache_keys";

	

}
