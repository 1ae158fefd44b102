package shade.distupgrade.com.glide.util;

/**
 * A '*' call names no specific property, so recheck every value you depend on.
 */
public interface IPropertyChangeListener {

	/**
	 * The property(s) changed.
	 * Implementors should go through all the properties and check if the ones
	 * they care about have been changed.
	 * A property of name '*' means everything has been changed.
	 * Note, this can be triggered even though the actual value may have not
	 * been changed. In this case it will be called with old and new value
	 * being the same.
	 * @param name the property name
	 * @param oldValue old value
	 * @param newValue new value
	 */
	public void notify( String name, String oldValue, String newValue );
}
