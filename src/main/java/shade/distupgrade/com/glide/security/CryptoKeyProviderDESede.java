package shade.distupgrade.com.glide.security;

import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Only meant to be used internally for a default CKP.
 * 
 * NOTE: DESede requires 24 bytes long key.
 * 
 *
 */
public class CryptoKeyProviderDESede extends CryptoKeyProviderGP implements ICryptoKeyProvider {

	/**
	 * 
	 * @param ckpName
	 * @param byteKey MUST be 24 bytes or more!
	 */
	public CryptoKeyProviderDESede(String ckpName, byte[] byteKey) {
		// The superclass runs first, enforcing the 8-byte minimum and setting fSecretKey from the
		// first 8 bytes. The key built below replaces it.
		super(ckpName, ICryptoService.DFLT_DESEDE_TRANSFORMATION,  byteKey);
		if (byteKey.length < 24)
			throw new IllegalArgumentException("Encryption key should be 24 bytes or more");
		try {
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getAlgorithm());
			// DESedeKeySpec reads only the first 24 bytes, so longer keys are truncated.
			KeySpec keySpec = new DESedeKeySpec(byteKey);
			fSecretKey = keyFactory.generateSecret(keySpec);
		} catch (Exception ex) {
			throw new CryptoRuntimeException(ex);
		}
	}
	
	/**
	 * Null is fine here: the transformation is ECB, and CryptoService passes no IV for ECB.
	 */
	@Override
	public IvParameterSpec getIvParameterSpec() {
		return null;
	}
}
