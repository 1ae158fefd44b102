package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import shade.distupgrade.org.apache.commons.lang.ArrayUtils;

/**
 * Symmetric encryption of automation values using Triple DES in CTR mode,
 * with an MD5 hash appended to the plain text to verify decryption.
 * Decryption tries each key supplied by the key provider.
 */
@GlideScriptable( name="GlideAutomationEncrypter")
public class AutomationEncrypter extends Encrypter {
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	private static final String AUTOMATION_KEY_PROVIDER_CLASSNAME = "shade.distupgrade.com.glide.util.AutomationEncryptionKeyProvider";

	/**
	 * CTR with no padding keeps the ciphertext the same length as its input. The output is an
	 * 8-byte IV, then the encrypted value followed by its 16-byte MD5. A 5-byte value gives 8 + 5
	 * + 16 = 29 bytes, which is 40 Base64 characters.
	 */
	private static final String CIPHER_SPEC     = "DESede/CTR/NoPadding";
	/**
	 * Matches the 8-byte Triple DES block size.
	 */
	private static final int IV_LENGTH          = 8;
	private static final int HASH_LENGTH        = 16;
	private static final String HASH_ALGORITHM  = "MD5";
	private static final String CHARSET         = "UTF-8";

	//-------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------
    private MessageDigest fMd;
		
	{
		try {
			// If MD5 is missing, fMd stays null and every encrypt and decrypt call fails.
			// MessageDigest is not thread-safe, so an instance must not be shared across threads.
			fMd = MessageDigest.getInstance(HASH_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			// ignore -- MD5 is expected to be available
		}
	}
	
	/**
	 * Provider of the actual crypto keys.
	 */
	private static IAutomationEncryptionKeyProvider fKeyProvider = getKeyProvider();

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	/**
	 * Creates an encrypter using the current key
	 * @throws Exception 
	 */
	@GlideScriptable
	public AutomationEncrypter() throws Exception {
		super(fKeyProvider.getCurrentKey().getKeyBytes());
	}

	//-------------------------------------------------------------------------
	// Public functions
	//-------------------------------------------------------------------------
	/**
	 * Encrypts the supplied value using the current key.  
	 * The result is base 64 encoded.
	 */
	@GlideScriptable
	public String encrypt(String value){
        try {
            byte[] encVal = encryptBytes(value.getBytes(CHARSET));
            return new String(Base64.encodeToChar(encVal, false));
        } catch (UnsupportedEncodingException e) {
            Log.error("UTF-8 encoding is not supported on this system", e);
        }
        return null;
	}	

	/**
	 * Decrypts the given value by looping through all the loaded keys until we find a matching hash.
	 */
	public String decrypt(String encryptedValue) throws Exception {
		byte[] valDec = Base64.decode(encryptedValue);
		valDec = decryptBytes(valDec);
		return new String(valDec, CHARSET);
	}

	/**
	 * Encrypts plain text and returns the encrypted bytes
	 * @param plain Plain text bytes to encrypt
	 * @return Encrypted bytes
	 */
	public byte[] encryptBytes(byte[] plain) {

		byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV for each call, so equal values encrypt differently.
        new SecureRandom().nextBytes(iv);

        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        try {
			Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
			cipher.init(Cipher.ENCRYPT_MODE, fSecretKey, ivSpec);
			// The hash goes inside the ciphertext so decryptBytes can tell which key is the right
			// one.
			byte[] encVal = cipher.doFinal(ArrayUtils.addAll(plain, fMd.digest(plain)));
			encVal = ArrayUtils.addAll(iv, encVal);
			return encVal;
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}

	/**
	 * Decrypts the given encrypted bytes
	 * @param cipherText Encrypted bytes
	 * @return Decrypted bytes
	 */
	public byte[] decryptBytes(byte[] cipherText) throws Exception {
		List<AutomationEncryptionKey> keys = fKeyProvider.getKeys();
		byte[] decVal = null;
		byte[] iv = ArrayUtils.subarray(cipherText, 0, IV_LENGTH);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		byte[] encVal = ArrayUtils.subarray(cipherText, IV_LENGTH, cipherText.length);

		Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
		for (AutomationEncryptionKey key : keys) {
            // setup replaces fSecretKey. Afterwards this instance keeps the matching key, or the
            // last one tried, and later encryptBytes calls use it.
            super.setup(key.getKeyBytes());
            cipher.init(Cipher.DECRYPT_MODE, fSecretKey, ivSpec);  
            // With CTR a wrong key does not throw; it yields garbage, which the hash comparison
            // rejects.
            byte[] result = cipher.doFinal(encVal);
            byte[] hash = ArrayUtils.subarray(result, result.length - HASH_LENGTH, result.length);
            result = ArrayUtils.subarray(result, 0, result.length - HASH_LENGTH);
            if (Arrays.equals(hash, fMd.digest(result))) {
            	decVal = result;
            	break;
            }
        }
		
		// Reached when no key produced a matching hash, including when the provider has no keys.
		if (decVal == null) {
			throw new GeneralSecurityException("Unable to decrypt value");
		}

        return decVal;
	}
	
	private static IAutomationEncryptionKeyProvider getKeyProvider() {
		Object kp;
        try {
           // Loaded by name; the class must have a no-argument constructor and implement
           // IAutomationEncryptionKeyProvider.
           Class clazz = Class.forName(AUTOMATION_KEY_PROVIDER_CLASSNAME);
           kp = clazz.newInstance();
        }
        catch (Exception e) {
         throw new IllegalArgumentException("Couldn't instantiate requested AutomationKeyProvider class: com.glide.util.AutomationEncryptionKeyProvider", e);
        }
      
        if (!(kp instanceof IAutomationEncryptionKeyProvider)) {
           throw new IllegalArgumentException("Invalid AutomationKeyProvider class requested: " + kp);
        }

        return (IAutomationEncryptionKeyProvider) kp;
	}
}
