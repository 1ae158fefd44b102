package shade.distupgrade.com.glideapp.ecc;

/**
 * Marks the classes that serve the ECC queue.
 */
public interface IECC {
}
