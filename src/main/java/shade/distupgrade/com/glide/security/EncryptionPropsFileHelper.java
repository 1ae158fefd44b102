/*
 * Rewrites a properties file line by line. It replaces the values of given keys and, on request,
 * encrypts each value whose key has a matching "key.encrypt=true" entry. processPropsFile reads
 * the file with Properties only to find these requests, then encrypts them through the injected
 * ICryptoService. It copies the file to a ".backup" file and copies it back while substituting
 * values. Comments, line order and unrelated lines survive, because copyPropsFileWithKeyValues
 * copies text and does not re-store the Properties.
 */
package shade.distupgrade.com.glide.security;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import shade.distupgrade.com.glide.util.IOUtils;
import shade.distupgrade.com.glide.util.Log;
import shade.distupgrade.com.glide.util.StringUtil;

/**
* 
* An external script may request the encryption of a property by setting  
* 
* propertyName.encrypt=true 
* 
*  The crypto service can handle the encrypt=true request and make change to the property
*  to set propertyName={{ckp_name}}encrypted_value
* 
* 
*
*/
public class EncryptionPropsFileHelper
{
  public static final String ENCRYPT_REQUEST_SUFFIX = ".encrypt";
  private static final String FILE_BACKUP_SUFFIX = ".backup";
  private ICryptoService fCryptoService;

  public EncryptionPropsFileHelper(ICryptoService cryptoService)
  {
    fCryptoService = cryptoService;
  }

  /**
   * Maps each requested key to its current plain value. For example, "db.password.encrypt= TRUE "
   * together with "db.password=secret" gives db.password -> secret. Empty values are skipped, and
   * so are values that already carry the {{name}} prefix, so a second run does not encrypt a value
   * twice.
   */
  private Map<String, String> findEncryptionRequests(Properties props)
  {
    Map<String, String> encryptRequests = new HashMap<String, String>(8);
    Enumeration<?> eprops = props.propertyNames();
    while (eprops.hasMoreElements())
    {
      String key = (String) eprops.nextElement();
      if (!key.endsWith(ENCRYPT_REQUEST_SUFFIX))
        continue;
      String val = props.getProperty(key, "false");
      boolean valB = "true".equals(val.toLowerCase().trim());
      if (!valB)
        continue;
      // The suffix is cut off: "db.password.encrypt" is 19 characters, minus 8 leaves
      // "db.password".
      String keyReq = key.substring(0, key.length() - ENCRYPT_REQUEST_SUFFIX.length());
      String valReq = props.getProperty(keyReq, "");
      if (!StringUtil.nil(valReq) && !fCryptoService.isPrefixed(valReq))
      {
        encryptRequests.put(keyReq, valReq);
      }
    }
    return encryptRequests;
  }

  /**
   * A file that cannot be loaded is logged and left as it is. The file is only rewritten after the
   * encryption step, if any, has finished.
   */
  public void processPropsFile(String propsFileName, boolean doEncryption, Map<String, String> newValues)
  {
    Properties props = new Properties();
    File file = new File(propsFileName);
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(file);
      props.load(fis);
    }
    catch (Exception ex)
    {
      Log.error("Can't load properties from file: " + propsFileName, ex);
      return;
    }
    finally
    {
      IOUtils.closeQuietly(fis);
    }
    String propsFileNameBackup = propsFileName + FILE_BACKUP_SUFFIX;
    File propsFile = new File(propsFileName);
    File propsFileBackup = new File(propsFileNameBackup);
    try
    {
      // An old backup is removed so the copy below starts a new one.
      propsFileBackup.delete();
    }
    catch (Exception ex)
    {
    }
    // The map is copied because copyPropsFileWithKeyValues removes matched keys from the map it
    // gets, and the caller's map must stay as it was.
    Map<String, String> keyValues = (newValues == null) ? new HashMap<String, String>() : new HashMap<String, String>(
        newValues);
    if (doEncryption)
    {
      Map<String, String> encryptRequests = findEncryptionRequests(props);
      // When there is nothing to encrypt and nothing to replace, the method returns before the
      // file is touched.
      if (encryptRequests.isEmpty() && keyValues.isEmpty())
        return;
      for (Map.Entry<String, String> entry : encryptRequests.entrySet())
      {
        String clearText = entry.getValue();
        try
        {
          // Each value gets a randomly chosen provider. Any failure stops the whole update while
          // the file is still unchanged.
          String encrText = fCryptoService.encryptWithAnyCKP(clearText);
          entry.setValue(encrText);
        }
        catch (Exception ex)
        {
          Log.error("Failed to encrypt password!", ex);
          return;
        }
      }
      keyValues.putAll(encryptRequests);
    }
    try
    {
      // A null map copies the file verbatim, so the backup matches the original before anything is
      // written.
      copyPropsFileWithKeyValues(propsFileName, propsFileNameBackup, null);
    }
    catch (Exception ex)
    {
      Log.error("Can't backup the file: " + propsFileName + " -- cancelling attempt to update properties values!");
      return;
    }
    try
    {
      // The file is rewritten from the backup with substitutions. If that fails, the backup is
      // renamed back over the half-written file.
      copyPropsFileWithKeyValues(propsFileNameBackup, propsFileName, keyValues);
    }
    catch (Exception ex)
    {
      propsFileBackup.renameTo(propsFile);
      return;
    }
    try
    {
      propsFileBackup.delete();
    }
    catch (Exception ex)
    {
      Log.error("Failed to delete backup file: " + propsFileNameBackup, ex);
    }
  }
  
  /**
   * Matches each line, after StringUtil.stripWhiteSpaces, by the text before its first "=". For
   * example, with {a=1, b=2}, the source line "a=0" becomes "a=1", and "b=2" is appended at the
   * end. The map passed in is emptied of every key that is written out.
   */
  public void copyPropsFileWithKeyValues(String sourceFile, String destFile, Map<String, String> keyValues) throws Exception
  {
    BufferedReader br = null;
    BufferedWriter bw = null;
    try
    {
      br = new BufferedReader(new FileReader(sourceFile));
      bw = new BufferedWriter(new FileWriter(destFile));
      String line = null;
      do
      {
        line = br.readLine();
        if (line != null)
        {
          if (keyValues != null && !keyValues.isEmpty())
          {
            String lineNW = StringUtil.stripWhiteSpaces(line);
            int idxEq = lineNW.indexOf("=");
            // Lines with no "=" or with "=" as their first character are copied unchanged.
            if (idxEq > 0)
            {
              String key = lineNW.substring(0, idxEq);
              String val = keyValues.get(key);
              if (val != null)
              {
                line = key + "=" + val;
                // Removing the key makes only its first occurrence change. Later lines with the
                // same key stay as they are, and only keys never seen are appended below.
                keyValues.remove(key);
              }
            }
          }
          bw.write(line);
          bw.newLine();
        }
      } while (line != null);
      // keys not found in the source file are appended at the end
      if (keyValues != null && !keyValues.isEmpty())
      {
        Set<Map.Entry<String, String>> entries = keyValues.entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();)
        {
          Map.Entry<String, String> entry = iterator.next();
          line = entry.getKey() + "=" + entry.getValue();
          bw.write(line);
          bw.newLine();
        }
      }
      // Closing here flushes the output inside the try block. Write errors are then logged and
      // rethrown, which lets processPropsFile restore its backup.
      bw.close();
    }
    catch (Exception ex)
    {
      Log.error(ex);
      throw ex;
    }
    finally
    {
      IOUtils.closeQuietly(br);
      IOUtils.closeQuietly(bw);
    }
  }
}
