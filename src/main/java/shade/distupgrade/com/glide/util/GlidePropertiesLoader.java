package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import shade.distupgrade.com.glide.security.EncryptionPropsFileHelper;
import shade.distupgrade.com.glide.security.ICryptoService;

public class GlidePropertiesLoader {
	/**
	 * Loading problems are logged and never thrown, except an IOException while listing classpath
	 * resources.
	 */
	private static Logger LOG = Logger.getLogger(GlidePropertiesLoader.class.getName());

	public static final String FILENAME_GLIDE_COMMONS_PROPERTIES = "glide.commons.properties";
	public static final String FILENAME_GLIDE_PROPERTIES = "glide.properties";
	public static final String FILENAME_GLIDE_DB_PROPERTIES = "glide.db.properties";

	public static final String DIRNAME_PROPERTIES = "properties";
	public static final String DIRNAME_CONF = "conf";
	public static final String DIRNAME_OVERRIDES_D = "overrides.d";
	public static final String DIRNAME_OVERRIDES_D_CONVERGE = "overrides.d.converge";

	public static final String PROPERTY_GLIDE_PROPERTIES_FILENAME = "glide_properties";

	public static final String PROPERTY_GLIDE_HOME_DIST = "glide.home.dist";

	/**
	 * The leading "X" is removed at class load, giving "com/glide/util/".
	 */
	public static final String PROPERTIES_PATH = getPropertiesPath();
	private static String getPropertiesPathRaw()
	{
		String result = "";
        result+="Xcom/";
        result+="glide/";
        result+="util/";
        return result;
	}	
	private static String getPropertiesPath()
	{
		return GlidePropertiesLoader.getPropertiesPathRaw().replaceFirst("^X","");
	}
	
	private final GlidePropertiesController	fProperties;
	/**
	 * Property file values are decrypted with the crypto service
	 * if they carry its prefix
	 */
	private final ICryptoService fCryptoService;
	
	public GlidePropertiesLoader(GlidePropertiesController properties, ICryptoService cryptoService) {
		fProperties = properties;
		fCryptoService = cryptoService;
	}

	/**
	 * Start up and load Glide properties.
	 *
	 * Main configuration file for Glide is "glide.properties" which may be
	 * overridden by a configuration file specified in the properties "glide_properties".
	 *
	 * If this is the case, then we need to search for it.
	 */
	// In summary, this process runs in following order:
	// glide.commons.properties from classpath
	// glide.properties from classpath (all matching resources)
	// glide.properties (or the name given by glide_properties) from GLIDE_HOME/properties directory
	// glide.properties from glide.home.dist/conf directory
	// glide.db.properties from glide.home.dist/conf directory
	// any .properties files from glide.home.dist/conf/overrides.d directory (sorted by file name)
	// any .properties files from glide.home.dist/conf/overrides.d.converge directory (sorted by file name)
	public void loadProperties(String glideHome, Properties loadProps) {
		//////////////////////////////
		// Load from the classpath	
		loadResource(PROPERTIES_PATH + FILENAME_GLIDE_COMMONS_PROPERTIES);	
		// Every copy of glide.properties on the classpath is loaded, in the order the class loader
		// lists them, so later copies win.
		loadResources(PROPERTIES_PATH + FILENAME_GLIDE_PROPERTIES);
		
		////////////////////////
		// Look in the GLIDE_HOME directory
		String glidePropsFile = loadProps.getProperty(PROPERTY_GLIDE_PROPERTIES_FILENAME);
		// A missing or empty glide_properties falls back to "glide.properties".
		if (StringUtil.nil(glidePropsFile))
			glidePropsFile = FILENAME_GLIDE_PROPERTIES;
		
		loadGlideHomePropertyFile(glideHome, glidePropsFile);
				
		String glideHomeDist = loadProps.getProperty(PROPERTY_GLIDE_HOME_DIST);
		// Without glide.home.dist, the conf and overrides directories are skipped entirely.
		if(glideHomeDist!=null) {
			loadGlideHomeDistPropertyFiles(glideHomeDist);
		}
	}

	public Properties loadResource(InputStream inputStream) throws IOException {
		Properties result = new Properties();
		result.load(inputStream);
		return result;
	}

	public void loadResource(InputStream inputStream, String resourceDescription) {
		try {
			Properties loader = loadResource(inputStream);

			fProperties.importProperties(loader);
			LOG.fine("Loaded resource: " + resourceDescription);
		} catch (Exception e) {
			LOG.severe(e.getClass().getName() +  " loading resource: " + resourceDescription + ": " + e.getMessage());
		}		
	}

	public void loadResource(String name) {
		// resources are loaded with the thread's context class loader
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream inputStream = null;
		try {
			inputStream = classLoader.getResourceAsStream(name);
			if (inputStream == null) {
				LOG.info("Resource: " + name + " not found on the classpath");
			} else {
				loadResource(inputStream, "classpath:" + name);
			}
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	public void loadResources(String name) {
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			Enumeration enumeration = classLoader.getResources(name);
			while (enumeration.hasMoreElements()) {
				URL resourceUrl = (URL)enumeration.nextElement();
				InputStream inputStream = null;
				try {
					inputStream = resourceUrl.openStream();
					loadResource(inputStream, resourceUrl.toExternalForm());
				} finally {
						IOUtils.closeQuietly(inputStream);
				}
			}
		} catch (IOException e) {
			// Failure to list resources stops startup, unlike a failure to read one resource,
			// which is only logged.
			throw new RuntimeException(e);
		}
	}

	public void loadPropertyFile(File propertiesFile) {
		LOG.info("Loading properties file: " + propertiesFile.getAbsolutePath());

		//encrypt properties if needed
		encryptPropsFile(propertiesFile);
		        
		InputStream inputStream = null;
		Properties fileProps = null;
		String resourceDescription = "file:" + propertiesFile.getPath();
		try {
			inputStream = new FileInputStream(propertiesFile);
			fileProps = loadResource(inputStream);
			//decrypt if needed
			decryptProps(fileProps);
			//finally import the values
			fProperties.importProperties(fileProps);
			LOG.fine("Loaded resource: " + resourceDescription);
		} catch (FileNotFoundException e) {
			LOG.info("Property file: " + propertiesFile.getPath() + " not found");
		} catch (Exception e) {
			LOG.severe(e.getClass().getName() +  " loading resource: " + resourceDescription + ": " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	//encrypt the properties file if its not encrypted
	private void encryptPropsFile(File propertiesFile){
        EncryptionPropsFileHelper propsFileHelper = new EncryptionPropsFileHelper(fCryptoService);
        try{
            propsFileHelper.processPropsFile(propertiesFile.getAbsolutePath(), true, null);
        }catch(Exception ex){
            // this should not halt this process, just log it
            LOG.warning("Failed to encrypt values in properties file: "+propertiesFile.getAbsolutePath()+"... Error: "+ex.getMessage());
        }
	}        	
	private void decryptProps(Properties props){
	    Enumeration<?> eprops = props.propertyNames();
	    while(eprops.hasMoreElements()){
	        String key = (String)eprops.nextElement();
	        String val = props.getProperty(key);
	        if(!StringUtil.nil(val)){
	            if(fCryptoService.isPrefixed(val)){
	                try{
	                    String valDecr = fCryptoService.decrypt(val);
	                    props.setProperty(key,valDecr);
	                }catch(Exception ex){
	                    //this should not halt the process just log it
	                    LOG.warning("Failed to decrypt property with key="+key+", error: "+ex.getMessage());	                    
	                }
	            }
	        }
	    }	    
	}


	private void loadGlideHomePropertyFile(String glideHome, String glidePropsFile) {
		File propDir = new File(glideHome, DIRNAME_PROPERTIES);
		File propsFile = new File(propDir, glidePropsFile);
		if (propsFile.exists()) {
			loadPropertyFile(propsFile);
		}
	}

	private void loadGlideHomeDistPropertyFiles(String glideHomeDist) {
		// glide.home.dist/conf/glide.properties ; glide.db.properties
		File confDir = new File(glideHomeDist, DIRNAME_CONF);

		File confMain = new File(confDir, FILENAME_GLIDE_PROPERTIES);
		if (confMain.exists()) {
			loadPropertyFile(confMain);
		}

		File confDb = new File(confDir, FILENAME_GLIDE_DB_PROPERTIES);
		if (confDb.exists()) {
			loadPropertyFile(confDb);
		}

		File overrideDir = new File(confDir, DIRNAME_OVERRIDES_D);
		
		List overrideFiles = null;

	    try {
			// A missing directory ends in FileNotFoundException, which is ignored so the step is
			// optional. Files load in ascending name order, so the last name wins on conflicts.
			overrideFiles = FileUtil.getFilesSortedByFilenameAsc(overrideDir);
			
			for (Iterator iterator = overrideFiles.iterator(); iterator.hasNext();) {
			    File file = (File)iterator.next();
			    
				if (file.getName().endsWith(".properties"))
					loadPropertyFile(file);
			}
		} catch(FileNotFoundException e) {
		}
		
		File overrideDirConverge = new File(confDir, DIRNAME_OVERRIDES_D_CONVERGE);
		
		List overrideFilesConverge = null;

	    try {
			// The converge directory is loaded after overrides.d, so its values take precedence.
			overrideFilesConverge = FileUtil.getFilesSortedByFilenameAsc(overrideDirConverge);
			
			for (Iterator iterator = overrideFilesConverge.iterator(); iterator.hasNext();) {
			    File file = (File)iterator.next();
			    
				if (file.getName().endsWith(".properties"))
					loadPropertyFile(file);
			}
		} catch(FileNotFoundException e) {
		}

	}

	//used to override properties by setting JVM system properties, e.g. -Dglide.xxx
	public void loadSystemProperties(){
	    Properties sysProps = System.getProperties();
	    Properties glideProps = new Properties();
	    for(Map.Entry<Object, Object> e : sysProps.entrySet()){
	        String sysKey = (String)e.getKey();
	        if(null==sysKey)
	            continue;
	        //our variables start with glide
	        if(!sysKey.startsWith("glide"))
	            continue;
	        glideProps.setProperty(sysKey, sysProps.getProperty(sysKey));
	    }
	    if(glideProps.isEmpty())
	        return;
	    fProperties.importProperties(glideProps);
	}
}
