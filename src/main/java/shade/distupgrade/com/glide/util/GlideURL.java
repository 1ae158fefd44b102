package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.HashMap;
import java.util.Iterator;

@GlideScriptable(name = "GlideURL")
public class GlideURL {

    /**
     * Path for the URL (without any of the parameters or anchors, i.e.
     * http://localhost:8080/path).
     */
    protected String fPath;

    /*
     * stores the parameters as a map
     */
    
    @SuppressWarnings("rawtypes")
	protected HashMap fMap = new HashMap();
    
    /**
     * Builds an empty URL
     *
     */
    protected GlideURL() {
    }
    
    /**
     * Builds a URL object from a string.
     *
     */
    @GlideScriptable
    public GlideURL(String url) {
        this();
        parse(url);
    }

    /**
     * Returns the value of the given parameter.
     *
     * @param name a String
     * @return a String
     */
    
    @GlideScriptable
    public String get (String name) {
        // Missing parameters read as the empty string, never null.
        Object obj = fMap.get(name);
        
        if (obj == null)
            return "";
        return obj.toString();
    }

    /**
     * Returns the parameter map itself.
     */
    public HashMap getParameters() {
        // The live map is returned, so changes through it alter this URL.
        return fMap;
    }

    
    /**
     * Sets a new string parameter to the url
     * 
     * @param name String name of parameter
     * @param value String value of parameter
     *
     */
    @GlideScriptable
	public final void set (String name, String  value) {
        fMap.put(name, value);
    }
    
    /**
     * Wrap the set method so that we can convert arg to a string for storage.
     */ 
    public final void set (String name, boolean arg) {
        set(name, Boolean.toString(arg));
    }
    
    /**
     * Wrap the set method so that we can convert arg to a string for storage.
     */
    public final void set (String name, long arg) {
        set(name, new Long(arg).toString());
    }

    /**
     * Returns the path for this GlideURL (the part up to the first
     * question mark)
     */
    public String getPath() {
        return fPath;
    }

    /**
     * Builds the URL object from a string.
     *
     * @param url the url string, like: {@code http://localhost:8080/path?name=value&name2=value2}
     *
     */
    private void parse (String url) {
        // A null or empty url leaves fPath null, and toString then starts with "null".
        if ( StringUtil.nil(url))
            return;

        // Splitting with a limit of 2 keeps any later '?' inside the query text; with no '?' there
        // is one part, the whole string becomes the path and no parameters are read.
        String[] parts = url.split("\\?", 2);
        fPath = parts[0];
        
        if (parts.length != 2)
            return;
        
        parts = parts[1].split("&");
        
        for (int i=0; i<parts.length; i++) {
            // The limit of 2 keeps '=' characters inside the value; an entry with no '=' is stored
            // with an empty value, and a repeated key keeps only its last value.
            String[] entry = parts[i].split("\\=", 2);
            String key = entry[0];
            String val = "";
            if (entry.length == 2)
                 val = entry[1];
            set(key, StringUtil.urlDecode(val == null ? "" : val));
        }
    }

    
    /*
     * converts the url object to a string (inverse of parse)
     * 
     * example {@code http://localhost:8080/path?name=value&name2=value2}
     * 
     * @return a String
     */
    @Override
    @GlideScriptable
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(fPath);
        
        if (fMap.isEmpty())
            return sb.toString();
        
        sb.append("?");
        
        Iterator it = fMap.keySet().iterator();
        
        while (it.hasNext()) {
            // Map iteration order is not insertion order, so the parameters come out in hash order
            // rather than the order they were parsed or set in.
            String key = it.next().toString();
            String val = (String) fMap.get(key);

            // Empty values are dropped, so a parameter parsed as "name=" does not survive a round
            // trip.
            if ( StringUtil.nil(val))
                continue;

            sb.append(key);
            sb.append("=");
            sb.append(StringUtil.urlEncode(val == null ? "" : val));
            
            // The separator depends on whether any key follows; one left by a skipped empty
            // value at the end is cut below.
            if (it.hasNext())
                sb.append("&");
        }
        if (sb.charAt(sb.length() - 1) == '&')
            sb.setLength(sb.length() - 1);
        
        return sb.toString();
    }
    
    /**
     * Given a URL to a file, returns the page name.
     * Strips out parameters.
     * 
     * @return a String
     */
    public String getPageName() {
        String path = getPath();
        // Now strip directories
        //
        String[] dirs = path.split("/");
        if (( dirs != null ) && ( dirs.length > 0 ))
        {
           
           // Only the last segment is used; a path ending in '/' yields no segment from split, so
           // getPageNameFromEndPoint sees an earlier one.
           return getPageNameFromEndPoint(dirs[ dirs.length - 1 ]);
        }
        
        return null;
    }
    
    /**
     * Strips any parameters from the last path segment and cleans it up.
     * @param pageName the last path segment
     * @return the cleaned page name, or null if the segment is empty
     */
    private String getPageNameFromEndPoint(String pageName) {
       if ( StringUtil.nil(pageName) )
          return null;
       
       // Now strip any parameters
       //
       int index = pageName.indexOf('?');
       // An index of 0 means the segment starts with '?', and it is then kept whole.
       if ( index > 0 )
          pageName = pageName.substring(0, index);
       
       // Clean up the path
       //
       pageName = HTTPUtil.cleanupPath(pageName);
       
       return pageName;
    }

}
