package shade.distupgrade.com.glide.communications;

/**
 * Names used by the HTTP classes.
 */
public interface IHTTPConstants {
}
