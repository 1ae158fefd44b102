/*
 * Decrypts RSA data with OAEP padding (SHA-256 with MGF1) through the BouncyCastle "BC" provider.
 * The constructor turns PKCS#8 bytes into a private key once, the instance method reuses that key,
 * and the static method accepts any PrivateKey.
 */
package shade.distupgrade.com.glide.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSADecrypter {

	PrivateKey fPrivateKey;

	private static final String ALGORITHM_WITH_PADDING = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

	private static final String BOUNCY_CASTLE_PROVIDER = "BC";

	static final String RSA = "RSA";
	
	public RSADecrypter(byte[] pkcs8EncodedPrivateKey) throws InvalidKeySpecException {
		KeySpec spec = new PKCS8EncodedKeySpec(pkcs8EncodedPrivateKey);
		try {
			// A missing "BC" provider or RSA algorithm becomes an unchecked
			// IllegalArgumentException, while malformed key bytes still raise the checked
			// InvalidKeySpecException.
			KeyFactory kf = KeyFactory.getInstance(RSA, BOUNCY_CASTLE_PROVIDER);
			fPrivateKey = kf.generatePrivate(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unexpected algorithm exception", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("BouncyCastle not installed. Please reinflate.", e);
		}
	}

	public byte[] decryptBytes(byte[] plaintext) throws GeneralSecurityException {

		return decryptBytes(plaintext, fPrivateKey);

	}

	public static byte[] decryptBytes(byte[] plaintext, PrivateKey pkcs8EncodedPrivateKey) throws GeneralSecurityException {

		// A fresh Cipher per call keeps calls from sharing cipher state.
		Cipher cipher = Cipher.getInstance(ALGORITHM_WITH_PADDING, BOUNCY_CASTLE_PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, pkcs8EncodedPrivateKey);

		// Throws a GeneralSecurityException such as BadPaddingException when the bytes were not
		// made with the matching public key and these same OAEP settings.
		return cipher.doFinal(plaintext);

	}
}
