package shade.distupgrade.com.glide.security;

import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shade.distupgrade.com.glide.util.Log;

/**
 * This is gerneric CKP.
 * 
 * It can implement any standard symetric key algo. provided by Java, 
 * however since it's working with bytes, it will likely make sense to 
 * do that for AES(128) -- 16 bytes, and DES -- 8 bytes key.
 * 
 * This really can be used for DES and AES.
 * 
 * 
 *
 */

public class CryptoKeyProviderGP implements ICryptoKeyProvider {

	/**
	 * DES keys and IVs are 8 bytes; AES uses 16 (AES-128).
	 */
	static final int BYTE_KEY_MIN_LEN = 8;
	static final int BYTE_KEY_AES_LEN = 16;
	
	private String fCkpName;
	private byte[] fByteKey;
	private String fTransformation;
	private String fAlgorithm;
	protected SecretKey fSecretKey;
	private IvParameterSpec fIvParameterSpec;
	
	/**
	 * 
	 * @param ckpName
	 * @param transformation
	 * @param byteKey MUST be 8 bytes or more!
	 */
	public CryptoKeyProviderGP(String ckpName, String transformation, byte[] byteKey)  {
		if (byteKey == null || byteKey.length == 0)
			throw new IllegalArgumentException("byteKey can't be null/empty!");
		if (byteKey.length < BYTE_KEY_MIN_LEN)
			throw new IllegalArgumentException("Encryption key should be 8 bytes or more");
		int idx = transformation.indexOf('/');
		// Rejects both a missing '/' and a leading '/', so fAlgorithm is never empty.
		if (idx <= 0)
		{
			final String errMsg = "CryptoKeyProvider: invalid transformation!  Expected format: ALG/MODE/Padding";
			Log.error(errMsg);
			throw new IllegalArgumentException(errMsg);
		}
		fCkpName = ckpName;
		fTransformation = transformation;
		fAlgorithm = fTransformation.substring(0, fTransformation.indexOf('/'));
		fByteKey = byteKey;
		// Key and IV length follow the algorithm prefix: AES gets 16 bytes, anything else 8. With
		// the default 29-byte salt plus suffix, AES takes the first 16 bytes and DES the first 8.
		final int reqSize = fAlgorithm.startsWith("AES") ? BYTE_KEY_AES_LEN : BYTE_KEY_MIN_LEN;
		byte[] iv = new byte[reqSize];  
		// Keys shorter than reqSize are zero-padded, e.g. a 10-byte key for AES leaves bytes 10 to
		// 15 as zero.
		System.arraycopy(fByteKey,  0,  iv, 0, Math.min(fByteKey.length, iv.length));
		fIvParameterSpec = new IvParameterSpec(iv);
		// the IV bytes double as the secret key
		fSecretKey = new SecretKeySpec(fIvParameterSpec.getIV(), this.fAlgorithm);
	}
	
	/**
	 * 
	 * @param ckpName
	 * @param transformation
	 * @param salt
	 */
	public CryptoKeyProviderGP(String ckpName, String transformation, String salt)  {
		// Same as the four-argument form with an empty padding suffix.
		this(ckpName, transformation, salt, "");
	}
	
	public CryptoKeyProviderGP(String ckpName, String transformation, String salt, String paddingSuffix)  {
		// String concatenation turns a null salt or suffix into "null" instead of throwing.
		this(ckpName, transformation, ("" + salt + paddingSuffix).getBytes(Charset.forName("UTF-8")));
	}
	

	@Override
	public String getTransformation()
	{
		return this.fTransformation;
	}
	
	@Override
	public String getAlgorithm()
	{
		return this.fAlgorithm;
	}
	
	@Override
	public String getName()
	{
		return fCkpName;
	}
	
	@Override
	public Key getKey()
	{
		return this.fSecretKey;
	}
	
	@Override
	public IvParameterSpec getIvParameterSpec()
	{
		return fIvParameterSpec;
	}
}
