package shade.distupgrade.com.glide.security;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import shade.distupgrade.com.glide.util.Base64;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.StringUtil;

/**
 * The encryption/decryption requests are prefixed with the name of the ICryptoKeyProvider to use:
 * 
 * {{CryptoKeyProviderName}}encrypted_text_here
 * 
 *
 */


@GlideScriptable(name = "GlideCryptoService")
public class CryptoService implements ICryptoService {
	
	/**
	 * Eagerly built singleton. The three default providers are registered once, when the class
	 * loads.
	 */
	private static CryptoService fInstance = new CryptoService();
	
	@GlideScriptable
	public static CryptoService getInstance() {
		return fInstance;
	}
	
	private Map<String, ICryptoKeyProvider> fCKPs;
	
	private CryptoService() {
		fCKPs = new HashMap<String, ICryptoKeyProvider>(8);
		// Registration stops at the first failing provider, and the error is only logged, so later
		// defaults may be missing.
		try
		{
			register(new CryptoKeyProviderGP(DFLT_CKP_GPAES_NAME, DFLT_AES_TRANSFORMATION, DFLT_SALT, DFLT_PADDING_SUFFIX));
			register(new CryptoKeyProviderGP(DFLT_CKP_GPDES_NAME, DFLT_DES_TRANSFORMATION, DFLT_SALT, DFLT_PADDING_SUFFIX));
			register(new CryptoKeyProviderDESede(DFLT_CKP_DESEDE_NAME,  (DFLT_SALT + DFLT_PADDING_SUFFIX).getBytes(ICryptoService.UTF_8)));
			
		}
		catch (Exception ex)
		{
			Log.error(ex);
		}
	}
	
	@Override
	public void register(ICryptoKeyProvider ckp)
	{
		// Re-registering a name with the same provider class replaces it with a warning. A
		// different class under the same name throws.
		if (ckp == null)
			throw new CryptoRuntimeException("NULL argument");
		String ckpName = ckp.getName();
		String ckpClassName = ckp.getClass().getName();
		if (fCKPs.containsKey(ckpName))
		{
			String ckpClassNameOld = this.fCKPs.get(ckpName).getClass().getName();
			if (!ckpClassName.equals(ckpClassNameOld))
			{
				final String msg = "CryptoService: attempt to re-register ckpName=" + ckpName + ", CryptoKeyProvider=" + ckpClassName + " with a different CryptoKeyProvider=" + ckpClassNameOld;
				Log.error(msg);
				throw new CryptoRuntimeException(msg);
			}
			Log.warn("CryptoService: re-regestering ckpName: " + ckpName + " with CryptoKeyProvider: " + ckpClassName);
		}
		fCKPs.put(ckpName, ckp);
	}
	
	@Override
	public List<String> getCryptoKeyProviderNames()
	{
		return new ArrayList<String>(fCKPs.keySet());
	}
	
	@Override
	public ICryptoKeyProvider getCryptoKeyProvider(String ckpName)
	{
		return fCKPs.get(ckpName);
	}
	
	@Override
	public String encrypt(String clearTxt, String ckpName)
	{
		// Null and empty input come back unchanged.
		if (StringUtil.nil(clearTxt))
			return clearTxt;
		if (isPrefixed(clearTxt))
			return clearTxt; //the idea is this is already encrypted ...
		String encrTxt = null;
		try
		{
			byte[] bytesEncrypted = encrypt0(ckpName, clearTxt.getBytes(ICryptoService.UTF_8));
			// Output format is {{ckpName}}Base64(ciphertext), which isPrefixed and decrypt rely
			// on.
			encrTxt = CKP_NAME_START_TAG + ckpName + CKP_NAME_END_TAG + Base64.encode(bytesEncrypted);
		}
		catch (Throwable th)
		{
			final String errMsg = "CryptoService: kpName=" + ckpName + " failed to encrypt string";
			Log.error(errMsg, th);
			throw new CryptoRuntimeException(errMsg, th);
		}
		return encrTxt;
	}
	
	/**
	 * An unknown ckpName throws here; encrypt wraps that in CryptoRuntimeException.
	 */
	byte[] encrypt0(String ckpName, byte[] bytesClear) throws Throwable
	{
		ICryptoKeyProvider ckp = getCryptoKeyProvider(ckpName);
		if (ckp == null)
			throw new CryptoRuntimeException("CryptoService: no CryptoKeyProvider found for ckpName=" + ckpName);
		//NOTE: the semantics of the ICryptoKeyProvider, it is 
		// either for electronic coding book (ECB mode) or for Cipher Block Chaining mode (CBC)
		// if it is for reg. mode, then do 
		// cipher.init(Cipher.ENCRYPT_MODE, ckp.getKey(), ckp.getIvParameterSpec())
		// if it is for ECB mode, then just 
		// cipher.init(Cipher.ENCRYPT_MODE, ckp.getKey())
		final Cipher cipher = Cipher.getInstance(ckp.getTransformation()); //really need factory, pool for cipher instances
		// The mode is taken from the transformation string: "/ECB/" initialises without an IV, and
		// any other mode passes the provider's IV.
		if (ckp.getTransformation().indexOf("/ECB/") > 0)
		{
			cipher.init(Cipher.ENCRYPT_MODE, ckp.getKey());
		}
		else {
			cipher.init(Cipher.ENCRYPT_MODE, ckp.getKey(), ckp.getIvParameterSpec());
		}
		return cipher.doFinal(bytesClear);
	}
	
	/**
	 * Just picks a random CKP to do the encryption with.
	 * 
	 * @param clearTxt
	 * @return
	 */
	@Override
	@GlideScriptable
	public String encryptWithAnyCKP(String clearTxt)
	{
		ICryptoKeyProvider ckp = getRandomCKP();
		if (ckp == null)
			throw new CryptoRuntimeException("CryptoService: no random CryptoKeyProvider found");
		return encrypt(clearTxt, ckp.getName());
	}
	
	@Override
	@GlideScriptable
	public String decrypt(String encrTxt)
	{
		// Null, empty and unprefixed text is returned as is, so plain values pass through.
		if (!isPrefixed(encrTxt))
			return encrTxt;
		// The name runs from after "{{" to the first "}}". Everything after that is the Base64
		// body.
		int idxEnd = encrTxt.indexOf(CKP_NAME_END_TAG);
		String encrTxt0 = encrTxt.substring(idxEnd + CKP_NAME_END_TAG.length());
		String ckpName = encrTxt.substring(CKP_NAME_START_TAG.length(), idxEnd);
		String clearTxt = null;
		try
		{
			byte[] decryptedBytes = decrypt0(ckpName, Base64.decode(encrTxt0)); 
			clearTxt = new String(decryptedBytes, ICryptoService.UTF_8);
		}
		catch (Throwable th)
		{
			// Only the first 10 characters of the input are logged.
			String msg = "CryptoService: kpName=" + ckpName + " failed to decrypt string starting with: " + encrTxt.substring(0, Math.min(10, encrTxt.length())) + "...";
			Log.error(msg, th);
			// Any decrypt failure, including an unknown provider or bad Base64, returns the input
			// unchanged instead of throwing.
			clearTxt = encrTxt;
		}
		return clearTxt;
	}
	
	byte[] decrypt0(String ckpName, byte[] encrBytes) throws Throwable
	{
		ICryptoKeyProvider ckp = getCryptoKeyProvider(ckpName);
		if (ckp == null)
			throw new CryptoRuntimeException("CryptoService: no CryptoKeyProvider found for ckpName=" + ckpName);
		//the semantics of the ICryptoKeyProvider, it is 
		// either for electronic coding book (ECB mode) or for Cipher Block Chaining mode (CBC)
		// if it is for reg. mode, then do 
		// cipher.init(Cipher.DECRYPT_MODE, ckp.getKey(), ckp.getIvParameterSpec())
		// if it is for ECB mode, then just 
		// cipher.init(Cipher.DECRYPT_MODE, ckp.getKey())
		final Cipher cipher = Cipher.getInstance(ckp.getTransformation()); //really need factory, pool for cipher instances
		if (ckp.getTransformation().indexOf("/ECB/") > 0)
		{
			cipher.init(Cipher.DECRYPT_MODE, ckp.getKey());
		}
		else {
			cipher.init(Cipher.DECRYPT_MODE, ckp.getKey(), ckp.getIvParameterSpec());
		}
		return cipher.doFinal(encrBytes);
	}
	
	/**
	 * Requires "{{" at index 0 and a non-empty name before the first "}}": "{{a}}x" passes,
	 * "{{}}x" does not.
	 */
	@Override
	public boolean isPrefixed(String txt) {
		if (StringUtil.nil(txt))
			return false;
		int idxStart = txt.indexOf(CKP_NAME_START_TAG);
		int idxEnd = txt.indexOf(CKP_NAME_END_TAG);
		return (idxStart == 0 && idxEnd > idxStart + CKP_NAME_START_TAG.length());
	}
	
	/**
	 * Picks one of the registered CKPs at random.
	 * 
	 * @return
	 */
	@Override
	public ICryptoKeyProvider getRandomCKP()
	{
		List<String> ckpNames = getCryptoKeyProviderNames();
		// Uniform index in [0, size). With no providers registered, get(0) throws
		// IndexOutOfBoundsException rather than returning null.
		int idx = (int) (ckpNames.size() * Math.random());
		String ckpName = ckpNames.get(idx);
		// Any name exactly three characters long is swapped for the default AES provider.
		if (ckpName.length() == 3) //avoiding 'eq()'
			ckpName = DFLT_CKP_GPAES_NAME;
		return getCryptoKeyProvider(ckpName);
	}
}
