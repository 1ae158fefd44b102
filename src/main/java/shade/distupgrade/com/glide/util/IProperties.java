package shade.distupgrade.com.glide.util;

/**
 * Names of Glide properties.
 */
public interface IProperties {
}
