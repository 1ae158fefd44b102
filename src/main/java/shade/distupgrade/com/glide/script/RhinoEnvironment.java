package shade.distupgrade.com.glide.script;

import shade.distupgrade.org.mozilla.javascript.Context;
import shade.distupgrade.org.mozilla.javascript.ScriptableObject;

/**
 * The top-level scope that scripts share, with JavaScript's standard objects. It is made on first
 * use.
 */
public class RhinoEnvironment {

	private static ScriptableObject fScope;

	/**
	 * Synchronized so two first calls can't each build a scope. The Context is exited even when
	 * building throws.
	 */
	public static synchronized ScriptableObject get() {
		if (fScope == null) {
			Context cx = Context.enter();
			try {
				fScope = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return fScope;
	}
}
