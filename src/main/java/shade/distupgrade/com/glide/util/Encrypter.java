package shade.distupgrade.com.glide.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Symmetric encryption with a Triple DES key: the key of the default key store, unless a subclass
 * hands in its own. Encrypted values are base 64 encoded.
 */
public class Encrypter {

	private static final String ALGORITHM = "DESede";
	private static final String CIPHER_SPEC = "DESede/ECB/PKCS5Padding";

	/**
	 * The key store is shared by all instances and is created when the class is initialized.
	 */
	private final static AKeyStore fDefaultKey = new DefaultKeyStore();

	protected SecretKey fSecretKey;

	/**
	 * Create the encrypter with the key of the default key store.
	 */
	public Encrypter() throws Exception {
		this(getKeyStore().getKey());
	}

	public Encrypter(byte[] key) throws Exception {
		setup(key);
	}

	/**
	 * Acquire the key store, which for this class is the default.
	 */
	protected static AKeyStore getKeyStore() {
		return fDefaultKey;
	}

	/**
	 * Makes the secret key from the first 24 bytes of key.
	 */
	protected void setup(byte[] key) throws GeneralSecurityException {
		// DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException for a shorter key.
		fSecretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(key));
	}

	public String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, fSecretKey);
			// UTF-8 on both sides, so any string survives a round trip.
			return Base64.encode(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Failure is logged and gives null here, whereas decrypt throws.
			Log.error(e);
			return null;
		}
	}

	/**
	 * @throws GeneralSecurityException if the value was not encrypted with this key
	 */
	public String decrypt(String encryptedValue) throws Exception {
		// A new Cipher for each call, so calls on one instance never share cipher state.
		Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
		cipher.init(Cipher.DECRYPT_MODE, fSecretKey);
		return new String(cipher.doFinal(Base64.decode(encryptedValue)), StandardCharsets.UTF_8);
	}
}
