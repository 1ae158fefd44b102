/*
 * Gives the inherited AKeyStore a fixed key at construction.
 */
package shade.distupgrade.com.glide.util;

class DefaultKeyStore extends AKeyStore
{
    public DefaultKeyStore()
    {
        setKey("<DEFAULT_KEY_PLACEHOLDER>");
    }
}
