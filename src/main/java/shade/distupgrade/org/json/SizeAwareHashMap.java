/*
 * Keeps an approximate byte count for a HashMap with String keys. put and remove adjust a payload
 * total of measured keys and values. sizeBytes adds an overhead built from the entry count and a
 * bucket capacity. That capacity is a high-water mark and does not shrink when entries are
 * removed.
 */
package shade.distupgrade.org.json;

import java.util.HashMap;

/**
 * Modified hashmap that computes and keeps track of the 
 * used memory.
 * The capacity tracking mimics the sizing policy of HashMap.
 *
 * @see SizeAwareArrayList
 */
public class SizeAwareHashMap 
	extends HashMap<String, Object> {
	
	private static final long serialVersionUID = -183496183957084999L;

	static final float DEFAULT_LOAD_FACTOR = 0.75f;
	static final int DEFAULT_INITIAL_CAPACITY = 1 << 4;
	static final int SHALLOW_SIZE = 56;
	
	
	private int fPayloadSizeBytes = 0;
	private boolean fEnabledSizeMeasuring;
	private int fMaxCapacity = 0;
	
	
	public SizeAwareHashMap() {
		this.fEnabledSizeMeasuring = true;
	}
	
	public SizeAwareHashMap(boolean enabledSizeMeasuring) {
		this.fEnabledSizeMeasuring = enabledSizeMeasuring;
	}
		
	@Override
	public Object put(String key, Object value) {
		// Checked before super.put, because afterwards the key is always present and a new key
		// would look like a replacement.
		boolean contains = containsKey(key);	
		Object oldVal =  super.put(key, value);
		
		if (fEnabledSizeMeasuring) {
			if (!contains) {
				fPayloadSizeBytes += MemoryMeasurer.measureSize(key);
				fPayloadSizeBytes += MemoryMeasurer.measureSize(value);
			}  else {
				// A replaced key is already counted, so only the change in value size is applied.
				fPayloadSizeBytes += MemoryMeasurer.measureSize(value) - MemoryMeasurer.measureSize(oldVal);
			}			
		}
		return oldVal;
	}
	
	@Override
	public Object remove(Object key) {
		boolean contains = containsKey(key);
		Object obj = super.remove(key);
		
		// An absent key removes nothing, so nothing is subtracted.
		if (fEnabledSizeMeasuring &&  contains) {
			this.fPayloadSizeBytes -= MemoryMeasurer.measureSize(key);
			this.fPayloadSizeBytes -= MemoryMeasurer.measureSize(obj);
		}
		
		return obj;
	}
	
	public int sizeBytes() {
		return MemoryMeasurer.alignObjectSize(overheadSizeBytes() + fPayloadSizeBytes);
	}
	
	private int overheadSizeBytes() {
		int size = size();
		if (size == 0) {
			if (fMaxCapacity == 0) {
				return SHALLOW_SIZE;
			}
		}
		// With 13 entries the capacity is 32, so the overhead is 72 + 416 + 128 = 616 bytes.
		int capacity = hashMapCapacity(size);
		fMaxCapacity = Math.max(capacity, fMaxCapacity);
		
		// 32 bytes per entry, 4 bytes per bucket slot
		return ((SHALLOW_SIZE + 16) + (32 * size))  + fMaxCapacity * 4;
	}

	/**
	 * Returns a power of two size for the given target capacity. 
	 */
	private int hashMapCapacity(int size) {
		// The size divided by 0.75, truncated: 13 entries give 17.
		int cap = (int) (size / DEFAULT_LOAD_FACTOR);
		if (cap <= DEFAULT_INITIAL_CAPACITY)
			return DEFAULT_INITIAL_CAPACITY;
		// Sets every bit below the highest set bit of cap - 1, then adds one, giving the smallest
		// power of two at least cap: 17 becomes 32.
		int n = cap - 1;
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;
		n |= n >>> 8;
		n |= n >>> 16;
		return (n < 0) ? 1 : n + 1;
	}
}
