package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.Adler32;

import shade.distupgrade.org.mozilla.javascript.Context;
import shade.distupgrade.org.mozilla.javascript.Function;
import shade.distupgrade.org.mozilla.javascript.Scriptable;

/**
 * Encapsulation of the adler32 checksum algorithm. To use this directly simply initialize with the
 * string, and then call the get() method on the instance to get the checksum.
 * 
 */
@GlideScriptable(name="GlideChecksum")
public class Checksum {

	/* 
	 * The string this instance is calculating the checksum for.
	 */
	private String fData;

	/**
	 * Creates a checksum seeded with the provided data. The get will return
	 * the checksum of the seed string.
	 * @param data
	 */
	@GlideScriptable
	public Checksum(String data) {
		fData = data;
	}

	/**
	 * Constructor when the data is not known.
	 */
	public Checksum() {
	}

	public static String jsFunction_get(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Checksum checksum = (Checksum) thisObj;
		return checksum.get();
	}

	@GlideScriptable
	public String get() {
		Adler32 cksum = new Adler32();
		cksum.update(getDataBytes(), 0, getDataLength());
		// The Adler32 value is unsigned 32-bit, held in a long so it prints without going
		// negative.
		return new Long(cksum.getValue()).toString();
	}

	public static String jsFunction_getMD5(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Checksum checksum = (Checksum) thisObj;
		return checksum.getMD5();
	}

	@GlideScriptable
	public String getMD5() {
		try
		{
			MessageDigest complete = MessageDigest.getInstance("MD5");
			complete.update(getDataBytes(), 0, getDataLength());
			byte ba[] = complete.digest();
			
			return StringUtil.toHexString(ba);
		}
		catch (Exception e)
		{
			Log.error(e);
			// Any failure, including an unavailable digest, is logged and reported as null.
			return null;
		}
	}

  public byte[] getDataBytes() {
	  // fData is null when the no-argument constructor was used; get and getMD5 then throw.
	  return fData.getBytes();
  }

  public int getDataLength() {
	  return getDataBytes().length;
  }

  public static String calculateMD5CheckSum(InputStream fis) {
	  byte ba[] = null;
	  	try {
	      byte[] buffer = new byte[1024];
	      MessageDigest complete = MessageDigest.getInstance("MD5");
	      int numRead;
	      do {
	          // Reads until end of stream; a zero-length read is skipped rather than hashed.
	          numRead = fis.read(buffer);
	          if (numRead > 0) {
	              complete.update(buffer, 0, numRead);
	          }
	      } while (numRead != -1);

	      // The stream is closed only on success; on an exception it stays open.
	      fis.close();
	      ba = complete.digest();
	      
	  	}
	  	catch (Exception e) {
	  		Log.error(e);
	  		return null;
	  	}
	  return StringUtil.toHexString(ba);
  }

  public static String calculateMD5CheckSum(File f)
  {
	  try
	  {
		  return calculateMD5CheckSum(new FileInputStream(f));
	  }
	  catch (Exception e)
	  {
		  Log.error(e);
		  return null;
	  }
  }

  public static String calculateMD5CheckSum(String absolutePath)
  {
	  File f = new File(absolutePath);
	  
	  if ((f.exists()) && (f.canRead()))
	  {
		  return calculateMD5CheckSum(f);
	  }
	  
	  // A missing or unreadable path throws rather than returning null like the other overloads.
	  throw new IllegalArgumentException("Illegal checksum file: " + absolutePath);
  }
}
