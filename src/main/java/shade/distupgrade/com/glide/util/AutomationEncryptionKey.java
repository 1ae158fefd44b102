package shade.distupgrade.com.glide.util;

import java.math.BigInteger;

/**
 * Wrapper object for each automation encryption/decryption key
 * Contains functionality to easily retrieve decoded key bytes
 * 
 */
public class AutomationEncryptionKey {
	private String fKey;
	
	/**
	 * Primary constructor
	 * @param key	Key string, either a decimal number or base64 encoded
	 */
	public AutomationEncryptionKey(String key) {
		fKey = key;
	}

	/**
	 * Getter for the decoded key bytes
	 */
	public byte[] getKeyBytes() {
		try {
			// A key made only of digits is always read as a decimal number, even if it is valid
			// Base64. toByteArray is big-endian two's complement and may add a leading zero byte:
			// 255 gives {0x00, 0xFF}.
			BigInteger b = new BigInteger(fKey);
			return b.toByteArray();
		} catch (NumberFormatException e) {
			return Base64.decode(fKey);
		}
	}
	
	/**
	 * Getter for the encoded key string
	 */
	public String getKey() {
		return fKey;
	}
}
