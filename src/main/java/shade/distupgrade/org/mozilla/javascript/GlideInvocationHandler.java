package shade.distupgrade.org.mozilla.javascript;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * An invocation handler that names the class it stands in for.
 */
public interface GlideInvocationHandler extends InvocationHandler {

	/**
	 * The class whose method m the proxy forwards to.
	 */
	Class<?> getProxiedClass(Method m);
}
