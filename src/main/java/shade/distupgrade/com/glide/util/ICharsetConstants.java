/*
 * Gives standard charset labels as strings, such as UTF_8, which HTTPUtil passes to
 * String.getBytes when checking file names.
 */
package shade.distupgrade.com.glide.util;

public interface ICharsetConstants {
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String UTF_8  = "UTF-8";

	public static final String WINDOWS_1252  = "WINDOWS-1252";
	
	public static final String CHARSET = "charset";
	
	public static final String _8859 = "8859";
	public static final String _8859_1 = "8859-1";
}
