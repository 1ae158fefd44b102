package shade.distupgrade.com.glide.security;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

/**
 * This represents the  encryption/decryption.
 * 
 * In order to avoid heavy objects, like SecretKeyFactory,
 * the usage of SecretKeyFactory will be hidden behind the 
 * implementations of this interface and the construction of CryptoKeyProviders
 * will be governed by the developer.
 * 
 *
 */
public interface ICryptoKeyProvider {
	
	/**
	 * Registry key, and the name written between "{{" and "}}" in encrypted text.
	 */
	String getName();
	
	/**
	 * Format is ALG/MODE/Padding. CryptoService checks it for "/ECB/" to decide whether to use the
	 * IV.
	 */
	String getTransformation();
	
	String getAlgorithm();
	
	Key getKey();
	
	/**
	 * May return NULL; the IV is only used for
	 * transformations that are not in ECB (electronic coding block) mode,
	 * such as CBC (Cipher block chaining) mode.
	 * 
	 * @return
	 */
	IvParameterSpec getIvParameterSpec();
}
