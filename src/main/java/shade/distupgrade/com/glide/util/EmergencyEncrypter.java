package shade.distupgrade.com.glide.util;

/**
 * An extension of the Encrypter class which uses the key of the default key store,
 * for cases which require encryption before a password can be entered.
 *
 */

public class EmergencyEncrypter extends Encrypter
{
	/**
	 * The key store is shared by all instances and is created when the class is initialized.
	 */
	private final static AKeyStore fDefaultKey = new DefaultKeyStore ();

	/**
	 * Create the encrypter.
	 */
	public EmergencyEncrypter() throws Exception
	{
		// The key is taken before any password is available, since getKeyStore is static.
		super (getKeyStore().getKey());
	}
	
	/**
	 * Acquire the key store, which for the base class is the default.
	 *
	 * @return AKeyStore - a reference to a keystore.
	 */
	protected static AKeyStore getKeyStore()
	{
		return fDefaultKey;
	}
}
