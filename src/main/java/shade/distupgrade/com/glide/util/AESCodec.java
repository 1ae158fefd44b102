/*
 * Encrypts and decrypts byte arrays, byte buffers and Base64 text with AES in CBC mode with PKCS5
 * padding, reusing one cipher and one MD5 digest per instance. A key or IV can be given directly
 * or derived from a byte, string or buffer seed: the seed is MD5-hashed after a fixed prefix kept
 * for each purpose, giving 16 bytes, which is an AES-128 key or one block of IV. The constructor
 * sets a default IV, but a key must be set before any encrypt or decrypt call.
 */
package shade.distupgrade.com.glide.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 
 * 
 * The AESCodec uses AES-128 (symmetric key cryptography) in
 * CBC mode (cipher block chaining) with PKCS5 padding. Keys and
 * initialization vectors are derived from seeds by MD5 hashing.
 * 
 */

public class AESCodec
{
  private static final String AES      = "AES"; 
  private static final String MD5      = "MD5";
  private static final String UTF8     = "UTF-8";
  
  // Constants for generating IV (initialization vectors) and keys from their seeds
  private static final byte[] IV_GEN_HASH_IV;
  private static final byte[] KEY_GEN_HASH_IV;
  
  // Populate static hash IVs with "random" contents (from a fixed seed)
  static
  {
    // A java.util.Random with a fixed seed yields the same bytes in every JVM, so both prefixes,
    // and thus every seed-derived key and IV, can be reproduced. Swapping the two nextBytes calls
    // would change both prefixes.
    Random rand;
    rand = new Random(46599287L);
    IV_GEN_HASH_IV = new byte[41];
    rand.nextBytes(IV_GEN_HASH_IV);
    
    KEY_GEN_HASH_IV = new byte[59];
    rand.nextBytes(KEY_GEN_HASH_IV);
  }

  private SecretKey      fKey;    // Symmetric key
  private IvParameterSpec   fIV;     // Initialization vector
  private Cipher            fCipher; // AES cipher in CBC mode, PKCS5Padding
  private MessageDigest     fHasher; // Reusable MD5 message digest
  
  public AESCodec()
  {
    try
    {
      fCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      fHasher = MessageDigest.getInstance(MD5);
      
      // A default IV lets encrypt and decrypt run after only a key has been set.
      setIV("Example Company is located in Example City, Example State.");
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.error("Unsupported cipher", e);
      throw new IllegalStateException("Unsupported cipher: " + AES);
    } catch (NoSuchPaddingException e)
    {
      Log.error("Unsupported padding"); // Should never happen
      throw new IllegalStateException("Unsupported padding: PKCS #5");
    }  
  }

  public void setKey(SecretKey key)
  {
    // A null key fails here with a NullPointerException before anything is stored.
    if(!AES.equals(key.getAlgorithm())) {
      Log.error("Setting key that's not in AES format");
      throw new IllegalArgumentException("Key is not in AES format");
    }
    
    fKey = key;
  }

  public void setKey(byte[] seed)
  {
    // The MD5 digest is always 16 bytes, so the key is 128 bits whatever the seed length.
    fKey = new SecretKeySpec(hash128(seed, KEY_GEN_HASH_IV), AES);
  }

  public void setKey(String seed)
  {
    setKey(bytes(seed));
  }
  
  public void setKey(ByteBuffer keyBuffer)
  {
    setKey(bytes(keyBuffer));
  }

  public SecretKey getKey()
  {
    return fKey;
  }

  public void setIV(IvParameterSpec ivSpec)
  {
    // Rejecting null keeps an IV in place for every cipher init.
    if(ivSpec == null) throw new IllegalStateException("Initialization vector may not be set to null");
    
    fIV = ivSpec;
  }
  
  public void setIV(byte[] seed)
  {
    setIV(new IvParameterSpec(hash128(seed, IV_GEN_HASH_IV)));
  }
  
  public void setIV(ByteBuffer seedBuffer)
  {
    setIV(bytes(seedBuffer));
  }

  public void setIV(String seed)
  {
    setIV(bytes(seed));
  }
  
  public IvParameterSpec getIV()
  {
    return fIV;
  }
  
  public byte[] encrypt(byte[] plainBytes)
  {
    if(fKey == null)
      throw new IllegalStateException("Cannot encrypt without a key");
    
    try
    {
      // The cipher is re-initialized on each call, so a key or IV set in between takes effect on
      // the next call.
      fCipher.init(Cipher.ENCRYPT_MODE, fKey, fIV);
      // PKCS5 always adds padding, so 20 plain bytes become 32 encrypted bytes and 16 become 32.
      return fCipher.doFinal(plainBytes);
    }
    catch (Exception e) {
      Log.error("Problem while encrypting", e);
      throw new IllegalStateException("Problem while encrypting");
    }
  }

  /**
   * Decrypts a byte array.
   * @param encryptedBytes The byte array to decrypt.
   * @return The decrypted byte array.
   */
  public byte[] decrypt(byte[] encryptedBytes)
  {
    if(fKey == null) 
      throw new IllegalStateException("Cannot decrypt without a key");
    
    try {
      fCipher.init(Cipher.DECRYPT_MODE, fKey, fIV);
      return fCipher.doFinal(encryptedBytes);
    }
    catch (Exception e) {
      throw new IllegalStateException("Problem while decrypting");
    }
  }
  
  public ByteBuffer encrypt(ByteBuffer plainBuffer)
  {
    return bytesToByteBuffer(encrypt(bytes(plainBuffer)));
  }
  
  public ByteBuffer decrypt(ByteBuffer encryptedBuffer)
  {
    return bytesToByteBuffer(decrypt(bytes(encryptedBuffer)));
  }
  
  public String encrypt(String plainText)
  {
    // The input must be Base64: it is decoded to bytes, encrypted, and the result is
    // Base64-encoded again.
    return bytesToString(encrypt(base64Bytes(plainText)));
  }
  
  public String decrypt(String encryptedText)
  {
    return bytesToString(decrypt(base64Bytes(encryptedText)));
  }
 
  // Helper methods
  
  private byte[] base64Bytes(String base64)
  {
    return Base64.decode(base64);
  }
  
  private byte[] bytes(String str)
  {
    if (str == null) { return null; }
    
    byte[] bytes = null;
    
    try {
      bytes = str.getBytes(UTF8);
    } 
    catch (UnsupportedEncodingException e) {
      Log.error("Unsupported character encoding");
      throw new IllegalStateException("Unsupported character encoding: " + UTF8);
    }
    
    return bytes;
  }
  
  private byte[] bytes(ByteBuffer bb)
  {
    if(bb == null) { return null; }
    
    ByteBufferUtil.flipper(bb);
    byte[] bytes = new byte[bb.limit()];
    bb.get(bytes);
    // Rewinding sets the position back to zero so the caller can read the same buffer again.
    bb.rewind();
    return bytes;
  }
  
  private String bytesToString(byte[] bytes)
  {
    return Base64.encode(bytes);
  }
  
  private ByteBuffer bytesToByteBuffer(byte[] bytes)
  {
    return ByteBuffer.wrap(bytes);
  }
  
  private byte[] hash128(byte[] key, byte[] iv)
  {
    // Reset clears any partial state, so the hash covers only the prefix followed by the seed.
    fHasher.reset();
    fHasher.update(iv);
    return fHasher.digest(key);
  }
}
