/*
 * Keeps an approximate byte count for an ArrayList. Each add, set or remove adjusts a running
 * payload total with MemoryMeasurer. A tracked capacity follows ArrayList's 1.5x growth and is
 * updated only in add and trimToSize. sizeBytes then adds overhead for the backing slots to that
 * total.
 */
package shade.distupgrade.org.json;

import java.util.ArrayList;

/**
 * Modified Arraylist that computes and keeps track of the 
 * used memory.
 * The capacity tracking mimics the growth policy of ArrayList.
 *
 * @see SizeAwareHashMap
 */
public class SizeAwareArrayList extends ArrayList<Object> {

	private static final long serialVersionUID = 2354464992987656995L;
	
	private static final int DEFAULT_CAPACITY = 10;
	static final int SHALLOW_SIZE = 40;
	
	// ArrayList API does  not provide capacity
	private int fCapacity = 0;
	/**
	 * Sum of the measured sizes of the stored elements, kept only while measuring is enabled.
	 */
	private int fPayloadSizeBytes;
	private boolean fEnabledSizeMeasuring;

	public SizeAwareArrayList() {
		this.fEnabledSizeMeasuring = true;
	}

	public SizeAwareArrayList(boolean enabledSizeMeasuring) {
		this.fEnabledSizeMeasuring = enabledSizeMeasuring;
	}

	@Override
	public boolean add(Object e) {
		boolean result = super.add(e);
		if (fEnabledSizeMeasuring) {
			this.fPayloadSizeBytes += MemoryMeasurer.measureSize(e);
		}
		// Runs after the element is stored, so size() already counts it when compared with the
		// tracked capacity.
		calcCapacity();
		return result;
	}

	@Override
	public Object set(int index, Object element) {
		Object oldObj = super.set(index, element);
		if (fEnabledSizeMeasuring) {
			fPayloadSizeBytes += MemoryMeasurer.measureSize(element)
					- MemoryMeasurer.measureSize(oldObj);
			// Rounds the running total up to a multiple of 8 after each replacement.
			fPayloadSizeBytes = MemoryMeasurer.alignObjectSize(fPayloadSizeBytes);
		}
		return oldObj;
	}

	@Override
	public Object remove(int index) {
		Object obj = super.remove(index);
		// A removed null element measured 0 bytes, so nothing is subtracted for it.
		if (fEnabledSizeMeasuring && obj != null) {
			this.fPayloadSizeBytes -= MemoryMeasurer.measureSize(obj);
		}
		return obj;
	}

	@Override
	public void trimToSize() {
		super.trimToSize();
		this.fCapacity = size();
	}

	@Override
	public void clear() {
		super.clear();
		// Capacity is left as it was, as with ArrayList.clear.
		this.fPayloadSizeBytes = 0;
	}

	public int sizeBytes() {
		return MemoryMeasurer.alignObjectSize(overheadSizeBytes() + fPayloadSizeBytes);
	}

	/**
	 * With 0 elements and capacity 0 this is 56; capacity 15 gives 56 + 2*8*4 = 120.
	 */
	private int overheadSizeBytes() {
		int size = size();
		if (size == 0) {
			if (fCapacity == 0) {
				return SizeAwareArrayList.SHALLOW_SIZE + 16;
			}
		}
		// 4 bytes per element slot of the backing array
		return SizeAwareArrayList.SHALLOW_SIZE + 16
				+ 2
				* (Math.round((fCapacity + 1) / 2))
				* 4;
	}

	private void calcCapacity() {
		int newCapacity = DEFAULT_CAPACITY;
		if (size() > fCapacity) {
			// Growth by half rounded down, floored at 10: 10 becomes 15 on the 11th add, and 15
			// becomes 22.
			newCapacity = fCapacity + (fCapacity >> 1);
			if (newCapacity < DEFAULT_CAPACITY) {
				newCapacity = DEFAULT_CAPACITY;
			}
			fCapacity = newCapacity;
		}
		if(fCapacity < DEFAULT_CAPACITY) fCapacity = DEFAULT_CAPACITY;
	}
}
