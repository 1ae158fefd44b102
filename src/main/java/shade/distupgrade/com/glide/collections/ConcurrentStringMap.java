/*
 * Gives a ConcurrentHashMap typed to String keys and String values. Every constructor passes its
 * arguments through, and those that take no concurrency level use 1.
 */
package shade.distupgrade.com.glide.collections;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentStringMap extends ConcurrentHashMap<String,String> {

	private static final long serialVersionUID = 1L;

	public ConcurrentStringMap() {
		super(16, 0.75f, 1);
	}

	public ConcurrentStringMap(int size, float fillFactor) {
		super(size, fillFactor, 1);
	}

	public ConcurrentStringMap(int size, float fillFactor, int concurrencyLevel) {
		super(size, fillFactor, concurrencyLevel);
	}

	public ConcurrentStringMap(int size) {
		super(size, 0.75f, 1);
	}

	public ConcurrentStringMap(Map<String, String> map) {
		super(map);
	}

}
