/*
 * Checks Invocable, which calls JavaScript through Rhino: a script constructor built by name with
 * arguments and exposed as a Java interface, and a script object whose functions are invoked by
 * name. A Rhino Context is entered before each test and exited after it, since scripts are
 * evaluated with a Context on the current thread.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import shade.distupgrade.com.glide.script.RhinoEnvironment;
import shade.distupgrade.org.mozilla.javascript.Context;
import shade.distupgrade.org.mozilla.javascript.RhinoException;
import shade.distupgrade.org.mozilla.javascript.ScriptableObject;

public class InvocableTest {

    /**
     * Its method name must match the script's prototype method, greet.
     */
    public interface Greeter {
        Object greet(Object name);
    }

    private Context fContext;

    @Before
    public void enter() {
        fContext = Context.enter();
    }

    @After
    public void exit() {
        Context.exit();
    }

    @Test
    public void callsScriptFunctionsThroughAnInterface() throws Throwable {
        fContext.evaluateString(RhinoEnvironment.get(), "function Greeter(prefix) { this.prefix = prefix; }"
                + " Greeter.prototype.greet = function(name) { return this.prefix + name; };", "test", 1, null);
        // Invocable builds a Greeter with the prefix "hi " and routes each interface call to the
        // script method of the same name.
        Greeter greeter = new Invocable("Greeter", new Object[] { "hi " }).getInterface(Greeter.class);
        // toString is applied because the script may return its own string type rather than
        // java.lang.String.
        assertEquals("hi bob", greeter.greet("bob").toString());

        ScriptableObject object = (ScriptableObject) fContext.evaluateString(RhinoEnvironment.get(),
                "({ twice: function(x) { return x * 2; } })", "test", 1, null);
        Invocable invocable = new Invocable(object);
        // Script numbers come back as a Number, so intValue is compared; 21 times 2 gives 42.
        assertEquals(42, ((Number) invocable.invoke("twice", new Object[] { 21 })).intValue());
        try {
            // A function name the object does not have must throw RhinoException.
            invocable.invoke("missing", null);
            fail("a missing function was called");
        } catch (RhinoException expected) {
        }
    }
}
