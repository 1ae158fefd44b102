package shade.distupgrade.com.glide.util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import shade.distupgrade.com.glide.sys.cache.LRUCache;
import shade.distupgrade.org.apache.commons.lang.ClassUtils;

public class ClassUtil {

	private static final String MSG_WRONG_CLASS = "ClassUtil: provided class name {0} was not an instance of {1}";
	private static final String MSG_INSTANTIATION_ERROR	= "ClassUtil - error trying to instantiate {0}. Error: {1}";
	private static final String MSG_CLASS_NOT_FOUND = "ClassUtil - class not found: {0}";

	/**
	 * Holds up to 100 hasClass answers keyed by loader hash and name hash, both positive and
	 * negative.
	 */
	private static final LRUCache fHasClassCache = new LRUCache(100);
	
	/**
	 * Creates an object instance from an arbitrary string name, or null if there was a problem. NB: consider 
	 * using newInstance with a specified class type.
	 * 
	 * Prints an error to the log using MessageFormat if there was a problem.
	 * 
	 * Usage:
	 * <pre>
	 * 	  Object o = ClassUtil.newInstance("mypkg.someClass");
	 * </pre>
	 * @param className The name of the class to instantiate
	 * @return	The instance, or null if there was a problem. 
	 */
	public static Object newInstance(String className) {
		return newInstance(className, Object.class);
	}

	/**
	 * Creates an object instance from an arbitrary string name, or null if there was a problem. 
	 *  
	 * Prints an error to the log using MessageFormat if there was a problem.
	 * 
	 * Usage:
	 * <pre>
	 * 	  MyClass o = (MyClass) ClassUtil.newInstance("mypkg.someClass", MyClass.class);
	 * </pre>
	 * @param className The name of the class to instantiate
	 * @param mustBe The type to check against; null is returned if the name is a valid class name but
	 * that class is not assignable to this type (Object.class to ensure any object will suffice).
	 * @return	The instance. null if there was a problem. 
	 */
	public static <T> T newInstance(String className, Class<T> mustBe) {
		if (className != null)
			className = className.trim();

		Class c = null;
		try {
			c = Class.forName(className);
		} catch (Exception e) {
			Object[] args = { className };
			Log.errorNoBroadcast(MessageFormat.format(MSG_CLASS_NOT_FOUND, args));
			return null;
		}
		
		return newInstance(c, mustBe);
	}

	
	/**
	 * Creates an object instance from a class, or null if there was a problem. 
	 *  
	 * Prints an error to the log using MessageFormat if there was a problem.
	 * 
	 * Usage:
	 * <pre>
	 * 	  MyClass o = ClassUtil.newInstance(SomeClass.class, MyClass.class);
	 * </pre>
	 * @param c The class to instantiate
	 * @param mustBe The type to check against; null is returned if the class is not assignable
	 * to this type (Object.class to ensure any object will suffice).
	 * @return	The instance. null if there was a problem. 
	 */
	public static <T> T newInstance(Class c, Class<T> mustBe) {
		try {
			// The type is checked before construction so no object of the wrong type is ever
			// built.
			boolean sanityCheck = mustBe.isAssignableFrom(c);

			if (sanityCheck) {
				// Needs a public no-argument constructor; otherwise the exception is logged and
				// null returned.
				Constructor<T> ctor =  c.getConstructor();
				return ctor.newInstance();
			} else {
				Object[] args =	{ c.getName(), mustBe.getName() };
				Log.errorNoBroadcast(MessageFormat.format(MSG_WRONG_CLASS, args));
			}
		} catch (Exception e) {
			Object[] args =	{ c.getName(), e.toString() };
			Log.errorNoBroadcast(MessageFormat.format(MSG_INSTANTIATION_ERROR, args));
		}   catch (Throwable t) {
			Log.warn("OAuth provoked " + t.getMessage());
		}
		return null;
	}

	
	/**
	 * Creates an object instance from an arbitrary string name, or null if there was a problem. 
	 *  
	 * Prints an error to the log using MessageFormat if there was a problem.
	 * 
	 * Usage:
	 * <pre>
	 * 	  MyClass o = ClassUtil.newInstance("mypkg.someClass", 
	 *        MyClass.class, new Class[] {String.class}, new Object[] {"Hello, world!"});
	 * </pre>
	 * @param className The name of the class to instantiate
	 * @param mustBe The required type; null is returned if the name is a valid class name but
	 * that class is not assignable to this type (Object.class to ensure any object will suffice).
	 * @param parameterTypes An array describing the parameters for the constructor argument; pass null if no parameters.		  
	 * @param parameters An array of arguments to pass to the constructor; pass null if no parameters.
	 * @return	The instance. null if there was a problem. 
	 */
	public static <T> T newInstance(String className, Class<T> mustBe, Class[] parameterTypes, Object[] parameters) {
		// Uses ClassUtil's own loader and no package search, so the name must be fully qualified.
		return newInstance(null, className, mustBe, null, parameterTypes, parameters);
	}
	
	/**
	 * Creates an object instance from an arbitrary string name, or null if there was a problem. 
	 *  
	 * Prints an error to the log using MessageFormat if there was a problem.
	 * 
	 * Usage: similar to {@link ClassUtil#newInstance(String, Class, Class[], Object[])} but allows for caller
	 *        to specify the ClassLoader and package prefixes to be searched (where the latter acts similar
	 *        to a java import statement).
	 * 
	 * 
	 * @param cl The ClassLoader to use. If passed null, defaults to ClassUtil.class.getClassLoader()
	 * @param name The name of the class to instantiate
	 * @param mustBe The required type; null is returned if the name is a valid class name but
	 * that class is not assignable to this type (Object.class to ensure any object will suffice).
	 * @param packages An array of package names to check, in order (e.g. similar to java imports); pass null for none
	 * @param parameterTypes An array describing the parameters for the constructor argument; pass null if no parameters.		  
	 * @param parameters An array of arguments to pass to the constructor; pass null if no parameters.
	 * @return	The instance. null if there was a problem. 
	 */
	public static <T> T newInstance(ClassLoader cl, String name, Class<T> mustBe, 
			String[] packages, Class[] parameterTypes, Object[] parameters) {
		T result = null;
		
		// A null loader falls back to the loader that loaded ClassUtil, not the thread context
		// loader.
		if (cl == null)
			cl = ClassUtil.class.getClassLoader();
		
		Class clazz = getClass(cl, name, mustBe, packages);
		if (clazz == null)
			return null;
		
		try {
			// A null parameterTypes array selects the no-argument constructor.
			Constructor ctor = clazz.getConstructor(parameterTypes);
			result = (T)ctor.newInstance(parameters);
			
		} catch (Exception e) {
			// The mustBe check happened in getClass; construction failures are logged and yield
			// null.
			Log.errorNoBroadcast(e);
		}
		return result;
	}

	/**
	 * Creates a set of objects by looking up class names declared in multiple property keys with a certain prefix in the 
	 * glide.properties.  Any strings that cannot be converted into instances (see 
	 * {@link #newInstance(String, Class)}) are logged and left out of the result.
	 * 
	 * Returns an empty ArrayList in any case when no good classes are present.
	 * 
	 * Example: the following key defines two filter classes under the same root/prefix:
	 * <pre>
	 * filterKeyRoot.a=FlexTextFilter
	 * filterKeyRoot.b=FlexTextFilter
	 *
	 * List filters = ClassUtil.newInstancesFromProperties("filterKeyRoot", Object.class);
	 * </pre>
	 * 
	 * 
	 * @param prefix The glide.properties key prefix that defines the root key that is used to calculate the set of objects
	 * @param mustBe The type that all these classes must be assignable to; non-matches are skipped with a log error, not included in collection.
	 * @return The created instances
	 */
	public static <T> ArrayList<T> newInstancesFromProperties(String prefix, Class<T> mustBe) {
		List<String> keys = GlideProperties.getKeysStartingWith(prefix);
		ArrayList<T> answer = new ArrayList<T>();
		for (String key : keys) {
			// Each matching key's value is a class name; bad names are logged inside newInstance
			// and skipped.
			String name = GlideProperties.get(key);
			T o = newInstance(name, mustBe);
			if (o != null)
				answer.add(o);
		}
		return answer;
	}
	
	public static List<Class> getClassesFromProperties(String prefix, Class mustBe) {
		List<String> keys = GlideProperties.getKeysStartingWith(prefix);
		List<Class> answer = new ArrayList<Class>();
		for (String key : keys) {
			String name = GlideProperties.get(key);
			Class klass = getClass(name, mustBe);
			if (klass != null)
				answer.add(klass);
		}
		
		return answer;
	}
	
	public static <T> List<T> getClassesInstancesFromProperties(String prefix, Class<T> mustBe) {
		return newInstancesFromProperties(prefix, mustBe);
	}
	
	/**
	 * Returns true if the class name is a valid class AND it is an instance of the provided type.
	 * @param name The fully qualified class name, must be in the classpath.
	 * @param mustBe The interface to test.
	 * @return
	 */
	public static boolean isAssignable(String name, Class mustBe) {
		// Loaded with no type limit first so a mismatch returns false instead of logging a
		// wrong-class error.
		Class clazz = getClass(name, Object.class);
		return clazz != null && ClassUtils.isAssignable(clazz, mustBe);
	}
	/**
	 * Returns the Class, if it exists, for a classname. Returns null if the class does not exist and logs 
	 * an error.  Uses the class loader of ClassUtil.
	 * 
	 * @param name
	 * @param mustBe
	 * @return
	 */
	public static Class getClass(String name, Class mustBe) {
		return getClass(null, name, mustBe, null);
	}
	/**
	 * Returns the class bearing the provided name, searched in the given packages. mustBe can be used to constrain
	 * the class instances to be descendents of that class. The name can be a binary class name with or
	 * without the package.
	 * 
	 * @param cl The ClassLoader to use. If passed null, defaults to ClassUtil.class.getClassLoader()
	 * @param name The class to check, may be a binary name independent of package or may include package 
	 * @param mustBe The class that the resulting class must subclass; pass Object for no restriction
	 * @param packages The packages to check, pass null if the name is wholly qualified (or you wish the default package).
	 * @return The Class. null if there was a problem. 
	 */
	public static Class getClass(ClassLoader cl, String name, Class mustBe, String[] packages) {
		
		if (name == null)
			return null;
		
		if (cl == null)
			cl = ClassUtil.class.getClassLoader();
		
		String cleanName = name.trim();
		Class result = null;
		String binaryName = null;
		try {
			// The existence check runs first so an absent class is reported as not found rather
			// than as a load error.
			binaryName = getBinaryClassName(cl, cleanName, packages);
			if (binaryName == null) {
				Object[] args = { cleanName };
				Log.errorNoBroadcast(MessageFormat.format(MSG_CLASS_NOT_FOUND, args));
				return null;
			}
			
			Class clazz = cl.loadClass(binaryName);

			boolean sanityCheck = mustBe.isAssignableFrom(clazz);
			
			if (sanityCheck) {
				result = clazz;
			} else {
				Object[] args =	{ binaryName, mustBe.getName() };
				Log.errorNoBroadcast(MessageFormat.format(MSG_WRONG_CLASS, args));
				return null;
			}
		} catch (Exception e) {
			// binaryName may still be null if the failure came while resolving it.
			Object[] args =	{ binaryName, e.toString() };
			Log.errorNoBroadcast(MessageFormat.format(MSG_INSTANTIATION_ERROR, args));
		}
		return result;
	}
	
	public static String getBinaryClassName(ClassLoader cl, String className, String[] packages) {
		if (className == null)
			return null;
		
		if (cl == null)
			cl = ClassUtil.class.getClassLoader();
		
		String[] pkgs = packages;
		// A dotted name is taken as already qualified and the package list is ignored; with no
		// packages only the bare name is tried.
		if (className.contains(".") || pkgs == null)
			pkgs = new String[] {""};
		
		String result = null;
		for (String pkg : pkgs) {
			// Packages are tried in order and the first match wins, like an import list.
			String testName = StringUtil.nil(pkg) ? className : pkg + "." + className;
			if (hasClass(cl, testName)) {
				result = testName;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true if the className exists in the class loader, else false.
	 * 
	 * @param className
	 * @return
	 */
	public static boolean hasClass(String className) {
		try {
			// Uses Class.forName, which initializes the class, unlike the loader-based overload.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {	
			// suppressed
		} catch (Throwable t) {
			Log.warn("Unexpected error in ClassUtil.hasClass(): " + t.getMessage());
		}
		return false;
	}

	/**
	 * Returns true if the className exists in the class loader, else false. The dots of the
	 * class name are replaced with slashes and ".class" is appended to look it up as a resource.
	 * Results are cached.
	 * 
	 * @param cl
	 * @param className
	 * @return
	 */
	public static boolean hasClass(ClassLoader cl, String className) {
		
		// Looked up as a resource, so the class is found without being loaded or initialized.
		String resource = className.replaceAll("\\.", "/");
		resource = resource + ".class";
		
		// The key holds the loader's hash code and the class name itself.
		String key = cl.hashCode() + ":" + className;
		
		Boolean cachedValue = (Boolean)fHasClassCache.get(key);
		if (cachedValue == null) {
			Boolean exists = new Boolean(fetchClassAsResource(cl, resource) != null);
			fHasClassCache.put(key, exists);
			return exists.booleanValue();
		}
		return cachedValue.booleanValue();
	}
	
	
	
	/**
	 * Attempts to fetch the resource. Returns null if did not fetch it.
	 * 
	 * @param cl
	 * @param resource
	 * @return
	 */
	private static URL fetchClassAsResource(ClassLoader cl, String resource) {
	    return cl.getResource(resource);
	}

	/**
	 * Invokes a no-parameter method via reflection on a given class instance.
	 * 
	 * @param obj The instance of the class to call
	 * @param methodName The method name
	 * @return The value the method returns, or null of the method returns void, or null if an exception occurs
	 */
	public static Object callMethod(Object obj, String methodName) {
		return callMethod(obj, methodName, null, null);
	}

	/**
	 * Invokes a method via reflection on a given class instance.
	 * 
	 * @param obj The instance of the class to call
	 * @param methodName The method name
	 * @param paramTypes Optional array of Class objects indicating parameter types to the method
	 * @param params Optional arguments to use in calling the method
	 * @return The value the method returns, or null of the method returns void, or null if an exception occurs
	 */
	public static Object callMethod(Object obj, String methodName, Class[] paramTypes, Object[] params) {
		Object answer = null;
		if (obj == null) {
			Log.warn("Attempted to invoke method " + methodName + " on null object");
			return null;
		}
		try {
			Class c = obj.getClass();
			Method m = c.getMethod(methodName, paramTypes);
			answer = m.invoke(obj, params);
		} catch (Exception e) {
			// obj is known non-null here, so getClass is safe to call in the handler.
			handleCallMethodException("Error invoking ${className}.${methodName}(): ${msg}", obj.getClass().getName(), 
					methodName,	e);
		}
		return answer;
	}

	/**
	 * Invokes a static method via reflection. Java does not allow static methods to be part of an
	 * interface, so you can't ensure that your static method is sure to exist.
	 *  
	 * @param className The class on which the static method should be invoked
	 * @param methodName The method name
	 * @param paramTypes Optional array of Class objects indicating parameter types to the method
	 * @param params Optional arguments to use in calling the method or null if none
	 * @return the value the method returns, or null of the method returns void, or null if an exception occurs
	 */
	public static Object callStaticMethod(String className, String methodName, Class[] paramTypes, Object[] params) {
		Object answer = null;

		try {
			// getClass returns null for an unknown name; getMethod then throws and the failure is
			// logged.
			Class c = getClass(className, Object.class);
			Method m = c.getMethod(methodName, paramTypes);
			answer = m.invoke(null, params);
		} catch (Exception e) {
			handleCallMethodException("Error invoking ${className}.${methodName}(): ${msg}", className, methodName, e);
		}
		return answer;
	}

	private static void handleCallMethodException(String pattern, 
			String className, String methodName, Exception except) {		

		// Method.invoke() wraps what the invoked method threw in an InvocationTargetException,
		// so unwrap it. Errors are rethrown; exceptions are logged as warnings.
		Throwable realThrown = except instanceof InvocationTargetException ? except.getCause() : except;
		// Errors from the invoked code are rethrown as is; only Exceptions are logged.
		if (!(realThrown instanceof Exception)) throw (Error)realThrown;
		Exception realExcept = (Exception)realThrown;
		
		String msg = realExcept.getMessage();
		if (msg == null)
			msg = "";
		ParamString ps = new ParamString(pattern, "className", className, "methodName", 
				methodName,	"msg", msg);
		Log.warn(ps.resolve(), realExcept);
	}

	
	/**
	 * Adds a URL to the system class loader by invoking its addURL method via reflection.
	 * 
	 * @param u The URL to add
	 * @throws IOException
	 */
	public static void addURL(URL u) throws IOException {
		addURL(ClassLoader.getSystemClassLoader(), u);
	}

	public static void addURL(ClassLoader loader, URL u) throws IOException {
		callClassLoaderMethod(loader, "addURL", URL.class, u);
	}

    public static void addRepository(ClassLoader loader, String repository) throws IOException {
        callClassLoaderMethod(loader, "addRepository", String.class, repository);
	}

    private static void callClassLoaderMethod(ClassLoader loader, String methodName, Class argClass,
            Object arg) throws IOException {

        try {
            // getDeclaredMethod throws rather than returning null, so the missing-method case ends
            // up in the catch as an IOException.
            Method method = loader.getClass().getDeclaredMethod(methodName, argClass);
            if (method == null) {
                Log.warn("Method not supported by this class loader: " + methodName);
                return;
			}

            // The loader methods are usually protected, so access must be forced before invoking.
            method.setAccessible(true);
            method.invoke(loader, arg);

        } catch(Throwable t) {
            t.printStackTrace();
            throw new IOException("Could not invoke method on class loader: " + methodName);
		}
	}

    /**
     * Returns the class name minus the package, if any
     * Example - java.lang.String => String
     * @param klass The class whose short name is returned
     */
    public static String getShortClassName(Class klass) {
        String name = klass.getName();
        int lastDotLoc = name.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1 and the whole name is returned.
        return name.substring(lastDotLoc + 1);
    }
}
