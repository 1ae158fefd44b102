/*
 * Edits a properties file while keeping its layout. The constructor reads every line as UTF-8,
 * setProperty and deleteProperty only record pending changes in memory, and save rewrites the file
 * from the stored lines. Lines whose key has a pending change are replaced or dropped, all other
 * lines are copied unchanged, and pending keys not found in the file are appended at the end.
 * Nothing reaches disk until save is called.
 */
package shade.distupgrade.com.glide.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//TODO: add a supports multi-line properties with the \\ operator as in for example:
//adapters.some.super.very.long.property.that.goes.on.and.on.and.on=au || gb || \\
//xxxxxxxx || qqqqqqqq

public class GlidePropertiesWriter implements ICharsetConstants {
   /**
    * Group 1 is the key up to the first '=', with surrounding spaces trimmed, so "  a.b = c"
    * yields "a.b"; lines without '=' never match.
    */
   protected static final Pattern PROPERTIES_PATTERN = Pattern.compile("\\s*([^=]+?)\\s*=.*");

   private final ArrayList fLines = new ArrayList();
   /**
    * Pending changes, key to new value or DELETE_STRING; a later call for the same key replaces
    * the earlier one.
    */
   private final HashMap fProperties = new HashMap();
   /**
    * A value equal to this marker means the key is removed on save, so setting a property to this
    * exact text deletes it.
    */
   protected static final String DELETE_STRING = "DELETEME_DELETEME_DELETEME";
   private boolean fIsValid;
   private File fPropertiesFile;

   /**
    * fIsValid stays false only when reading throws; a null or missing file leaves no lines and
    * still counts as valid.
    */
   public GlidePropertiesWriter(File f) {
      fPropertiesFile = f;
      try {
         load();
         fIsValid = true;
      }
      catch (Exception e) {
         Log.warn("Unable to find properties", e);
      }
   }

   private void load() throws FileNotFoundException, IOException {
      if(fPropertiesFile != null && fPropertiesFile.exists()) {
         InputStream is = new FileInputStream(fPropertiesFile);
         load(is);
         is.close();
      }
   }

   private void load(InputStream is) throws IOException {
      InputStreamReader isr = new InputStreamReader(is, "UTF-8");
      BufferedReader reader = new BufferedReader(isr);
 
      String line;
      while((line = reader.readLine()) != null) {
         fLines.add(line);
      }
       
      reader.close();
      isr.close();
   }
   
   
   public void save() throws FileNotFoundException {
      ArrayList usedProps = new ArrayList();

      FileOutputStream fos = new FileOutputStream(fPropertiesFile.getAbsolutePath());
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8)); // as load reads it
      for (int i = 0; i < fLines.size(); i++) {
         String line = (String) fLines.get(i);

         Matcher matcher = PROPERTIES_PATTERN.matcher(line);
         if (matcher.find()) {
            String propName = matcher.group(1);
            // A key that appears on several lines is rewritten or dropped on each of them.
            if (fProperties.containsKey(propName)) {
               String value = (String) fProperties.get(propName);
               if (!DELETE_STRING.equals(value))
                  pw.println(propName + "=" + (String) fProperties.get(propName));
               usedProps.add(propName);
            }
            else {
               pw.println(line);
            }
         }
         else {
            pw.println(line);
         }
      }
      boolean headerSpace = false;
      Iterator it = fProperties.keySet().iterator();
      while (it.hasNext()) {
         String key = (String) it.next();
         String value = (String) fProperties.get(key);
         // Keys already written in place are skipped, and deleted keys never found in the file
         // produce no output; one blank line precedes the appended keys, printed only if at least
         // one is appended.
         if (!usedProps.contains(key) && !value.equals(DELETE_STRING)) {
            if (!headerSpace) {
               pw.println("");
               headerSpace = true;
            }            
            pw.println(key + "=" + (String) fProperties.get(key));
         }
      }

      pw.close();
      IOUtils.closeQuietly(fos);
   }

   public void setProperty(String name, String value) {
      fProperties.put(name, value);
   }

   public void deleteProperty(String name) {
      fProperties.put(name, DELETE_STRING);
   }

   public boolean isValid() {
      return fIsValid;
   }
}
