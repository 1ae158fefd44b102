/*
 * Gives a HashMap typed to String keys and String values, with constructors that pass through to
 * HashMap.
 */
package shade.distupgrade.com.glide.collections;

import java.util.HashMap;
import java.util.Map;

public class StringMap extends HashMap<String,String> {

	private static final long serialVersionUID = 1L;

	public StringMap() {
		super();
	}

	public StringMap(int size, float fillFactor) {
		super(size, fillFactor);
	}

	public StringMap(int size) {
		super(size);
	}

	public StringMap(Map<String, String> map) {
		super(map);
	}

}
