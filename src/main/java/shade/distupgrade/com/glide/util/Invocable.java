/*
 * Lets Java code call a Rhino script object through an ordinary interface. getInterface builds a
 * dynamic proxy with this handler. Each proxied call is forwarded by method name to the script
 * object's function, and any Java object Rhino had wrapped is unwrapped before it is returned.
 */
package shade.distupgrade.com.glide.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import shade.distupgrade.com.glide.script.RhinoEnvironment;
import shade.distupgrade.org.mozilla.javascript.Context;
import shade.distupgrade.org.mozilla.javascript.NativeJavaObject;
import shade.distupgrade.org.mozilla.javascript.ScriptableObject;

/**
 * Simple wrapper allowing dynamic invocation of JavaScript functions through Java interfaces
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class Invocable implements InvocationHandler {
    ScriptableObject fScriptObject;

    public Invocable(ScriptableObject scriptObject) {
        fScriptObject = scriptObject;
    }

    public Invocable(String scriptIncludeName, Object[] constructorArgs) throws Exception {
        // Calls the named script constructor in the scope from RhinoEnvironment.get(). A Rhino
        // Context must already be current on the calling thread.
        fScriptObject = (ScriptableObject) Context.getCurrentContext().newObject(RhinoEnvironment.get(), scriptIncludeName, constructorArgs);
    }

    public <T> T getInterface(Class<?> exposedInterface) {
        // The proxy implements only the given interface and is defined in that interface's class
        // loader.
        return (T) Proxy.newProxyInstance(exposedInterface.getClassLoader(), new Class[] { exposedInterface }, this);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only the name is passed on, so overloaded interface methods all reach the same script
        // function and parameter types are ignored.
        return invoke(method.getName(), args);
    }

    public Object invoke(String method, Object[] args) throws Throwable {
        if (args == null) {
            // A proxy passes null for a method with no parameters; an empty array keeps
            // callMethod's argument list valid.
            args = new Object[0];
        }
        Object result = ScriptableObject.callMethod(fScriptObject, method, args);
        if (result instanceof NativeJavaObject) {
            // Returns the wrapped Java object rather than Rhino's wrapper. Other results, such as
            // strings, numbers or script objects, are returned as they are.
            result = ((NativeJavaObject) result).unwrap();
        }

        return result;
    }
}
