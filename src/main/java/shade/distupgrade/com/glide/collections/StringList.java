/*
 * Gives an ArrayList of Strings that scripts can create as GlideStringList. It adds a varargs
 * constructor and an asList factory that add the values in the given order.
 */
package shade.distupgrade.com.glide.collections;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Collection;

@GlideScriptable(name = "GlideStringList")
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

    /**
     * Glide scriptable.  This exists so scripts can call
     * new GlideStringList().
     */
	@GlideScriptable
    public StringList() {
		super();
	}

	public StringList(Collection<String> c) {
		super(c);
	}
	
	public StringList(int size) {
		super(size);
	}
	
	/**
	 * Each argument is appended in order, and duplicates and nulls are kept as given. A null array
	 * fails with NullPointerException in the for-each loop.
	 */
	public StringList(String... strings) {
		for(String s: strings)
			this.add(s);
	}
	
	public static StringList asList(String... list) {
		return new StringList(list);
	}
}
