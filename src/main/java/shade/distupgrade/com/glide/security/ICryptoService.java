package shade.distupgrade.com.glide.security;

import java.nio.charset.Charset;
import java.util.List;

/**
 * The implementation of this MUST be thread safe.
 * 
 * 
 * It's best to implement as a singleton!
 * 
 *
 */
public interface ICryptoService {

	
	/**
	 * CBC, so the provider's IV is passed to the cipher. The two DES defaults are ECB and use no
	 * IV.
	 */
	public final static String DFLT_AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	public final static String DFLT_DES_TRANSFORMATION = "DES/ECB/PKCS5Padding"; //DES in ECB is weak -- security through obscurity
	public final static String DFLT_DESEDE_TRANSFORMATION = "DESede/ECB/PKCS5Padding"; //DESede in ECB is weak -- security through obscurity
	/**
	 * Salt plus suffix give 29 UTF-8 bytes, the key material for all three default providers.
	 */
	public final static String DFLT_SALT = "CryptoSalt";
	public final static String DFLT_PADDING_SUFFIX = "CryptoPaddingSuffix";
	public final static String DFLT_CKP_GPAES_NAME = "dflt-gpaes";
	public final static String DFLT_CKP_DESEDE_NAME = "dflt-desede";
	public final static String DFLT_CKP_GPDES_NAME = "dflt-gpdes";
	
	
	/**
	 * This is a pseudo tag, while not really XML, the "start/end" tags 
	 * are prepended to the encrypted string in order for them to be auto detected.
	 * This is the start tag.
	 */
	public final static String CKP_NAME_START_TAG = "{{"; 
	/**
	 * A provider name must not contain "}}", since decrypt splits at its first occurrence.
	 */
	public final static String CKP_NAME_END_TAG = "}}";
	
	/**
	 * Used in both directions so encryption and decryption round-trip the same bytes.
	 */
	public final static Charset UTF_8 = Charset.forName("UTF-8");
	
	/**
	 * @param ckp
	 */
	void register(ICryptoKeyProvider ckp);
	
	List<String> getCryptoKeyProviderNames();
	
	ICryptoKeyProvider getCryptoKeyProvider(String ckpName);
	
	/**
	 * The CKP name is encoded in the text before the encrypted part.
	 * 
	 * Structure:
	 * 
	 * {{ckp-token}}encrypted-base64-code
	 * 
	 * Note: if the plain text is already prefixed, then the plain text text is returned (to avoid double encryption).
	 * 
	 * @param clearTxt
	 * @return clearTxt unchanged if it is NULL or empty or already prefixed.
	 */
	String encrypt(String clearTxt, String ckpName);
	
	/**
	 * Encrypts with a randomly picked crypto key provider.
	 * Note: if the plain text is already prefixed, then the plain text text is returned (to avoid double encryption).
	 * 
	 * @param clearTxt
	 * @return prefixed encrypted string
	 */
	String encryptWithAnyCKP(String clearTxt);
	
	/**
	 * The {{ckp-token}} is extracted from the enc. string and then the encr. str. is decrypted.
	 * If the string can't be decrypted, for any reason, the original string is returned,
	 * instead of throwing.
	 * 
	 * 
	 * @param encrTxt
	 * @return
	 */
	String decrypt(String encrTxt);
	
	/**
	 * Checks if the text starts with specific crypto service related tag.
	 * 
	 * This should be true, if the  token part is non-empty.
	 * @param txt
	 * @return
	 */
	boolean isPrefixed(String txt);
	
	/**
	 * Uniform choice over the registered providers; see CryptoService for the three-character-name
	 * rule.
	 */
	ICryptoKeyProvider getRandomCKP();
}
