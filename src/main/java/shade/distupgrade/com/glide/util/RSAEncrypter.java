/*
 * Encrypts bytes with an RSA public key parsed once from X.509-encoded bytes, using the same OAEP
 * SHA-256 MGF1 transformation and "BC" provider as RSADecrypter, so its output can be decrypted
 * there.
 */
package shade.distupgrade.com.glide.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypter {

	PublicKey fPublicKey;

	private static final String ALGORITHM_WITH_PADDING = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

	private static final String BOUNCY_CASTLE_PROVIDER = "BC";

	static final String RSA = "RSA";


	public RSAEncrypter(byte[] x509EncodedKeyBytes) throws InvalidKeySpecException {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(x509EncodedKeyBytes);
		try {
			// A missing provider or algorithm becomes an IllegalArgumentException; bad key bytes
			// throw InvalidKeySpecException.
			KeyFactory kf = KeyFactory.getInstance(RSA, BOUNCY_CASTLE_PROVIDER);
			fPublicKey = kf.generatePublic(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unexpected algorithm exception", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("BouncyCastle not installed. Please reinflate.", e);
		}
	}

	public byte[] encryptBytes(byte[] plain) throws GeneralSecurityException {

		Cipher cipher = Cipher.getInstance(ALGORITHM_WITH_PADDING, BOUNCY_CASTLE_PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, fPublicKey);

		// OAEP with SHA-256 caps input at key bytes minus 66, e.g. 256 − 66 = 190 bytes for a
		// 2048-bit key, and each call returns one 256-byte block.
		return cipher.doFinal(plain);

	}
}
