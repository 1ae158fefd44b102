package shade.distupgrade.org.json;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class contains functions to measure the real size of Java objects.
 * It is used to monitor the memory consumption of properties in order to detect 
 * Out Of Memory problems caused by client code.
 * 
 * Objects are handled depending on their runtime type; anything that is not a
 * known value type is counted with a default shallow size.
 */
public class MemoryMeasurer {
	
	/**
	 * Size estimates assume 8-byte object alignment; the BigInteger and BigDecimal figures add one
	 * extra alignment unit.
	 */
	static final int NUM_BYTES_OBJECT_ALIGNMENT = 8;
	static final int SIZEOF_BOOLEAN_WRAPPER = 16;
	static final int SIZEOF_BYTE_WRAPPER = 16;
	static final int SIZEOF_SHORT_WRAPPER = 16;
	static final int SIZEOF_INTEGER_WRAPPER = 16;
	static final int SIZEOF_FLOAT_WRAPPER = 16;
	static final int SIZEOF_DOUBLE_WRAPPER = 24;
	static final int SIZEOF_LONG_WRAPPER = 24;
	static final int SIZEOF_BIGINTEGER_WRAPPER = 56 + NUM_BYTES_OBJECT_ALIGNMENT;
	static final int SIZEOF_BIGDECIMAL_WRAPPER = 32 + NUM_BYTES_OBJECT_ALIGNMENT;
	
	/**
	 * Character.SIZE is 16 bits, so 2 bytes per char.
	 */
	static final int BYTES_PER_CHAR = Character.SIZE / 8;

	// java.lang.String object: shallow size (=24) + array header (=16)
	static final int STRING_OVERHEAD = 40;
	
	static final int DEFAULT_OBJECT_SHALLOW_SIZE = 16;
	
	/**
	 * Aligns the size of an object to the next multiple 8
	 * (if the architecture aligns memory objects to 8 byte boundaries).
	 * @param sizeBytes The size to align in bytes.
	 * @return The size rounded up to the next multiple of 8.
	 */
	public static int alignObjectSize(int sizeBytes) {
		// Rounds up to a multiple of 8, e.g. 41 becomes 48 and 40 stays 40.
		sizeBytes += NUM_BYTES_OBJECT_ALIGNMENT - 1;
		return sizeBytes - (sizeBytes % NUM_BYTES_OBJECT_ALIGNMENT);
	}
	
	/**
	 * Calculates the memory consumption of the specified object in bytes, i.e.,
	 * the memory used to allocate the object and its properties.
	 * @param o The object to measure.
	 * @return The size allocated by this object in bytes.
	 */
	public static int measureSize(Object o) {
		// Null and JSONObject.NULL count as zero bytes.
		if(o == null || o == JSONObject.NULL) return 0;
		
		int size = 0;
		
		// Each branch casts so the typed overload is chosen; without the cast this method would
		// recurse on itself.
		if (o instanceof String) { 
			return measureSize((String) o);
		} else if (o instanceof Byte) {
			return measureSize((Byte) o);
		} else if (o instanceof Short) {
			return measureSize((Short) o);
		} else if (o instanceof Boolean) {
			return measureSize((Boolean) o);
		} else if (o instanceof Integer) {
			return measureSize((Integer) o);
		} else if (o instanceof Long) {
			return measureSize((Long) o);
		} else if (o instanceof Float) {
			return measureSize((Float) o);
		} else if (o instanceof Double) {
			return measureSize((Double) o);
		} else if (o instanceof BigInteger) {
			return measureSize((BigInteger) o);
		} else if (o instanceof BigDecimal) {
			return measureSize((BigDecimal) o);
		} else if (o instanceof JSONObject) {
			return measureSize((JSONObject) o);
		} else if (o instanceof JSONArray) {
			return measureSize((JSONArray) o);
		} else {
			// When trying to measure any other value type, just return default one
			size += DEFAULT_OBJECT_SHALLOW_SIZE;
		}
		
		return size;
	}
	
	public static int measureSize(JSONArray obj) {
		if (obj == null) {
            return 0;
        }
		return obj.sizeBytes();
	}
	
	public static int measureSize(JSONObject obj) {
		if (obj == null) {
            return 0;
        }
		return obj.sizeBytes();
	}
	
	public static int measureSize(String s) {
		if(s == null) return 0;
		// E.g. a 5-char string: 40 + 10 = 50, aligned to 56.
		return alignObjectSize(STRING_OVERHEAD + s.length() * BYTES_PER_CHAR);
	}
	
	public static int measureSize(Byte b) {
		return SIZEOF_BYTE_WRAPPER;
	}
	
	public static int measureSize(Short s) {
		return SIZEOF_SHORT_WRAPPER;
	}
	
	public static int measureSize(Boolean b) {
		return SIZEOF_BOOLEAN_WRAPPER;
	}
	
	public static int measureSize(Double d) {
		return SIZEOF_DOUBLE_WRAPPER;
	}
	
	public static int measureSize(Long l) {
		return SIZEOF_LONG_WRAPPER;
	}
	
	public static int measureSize(Integer i) {
		return SIZEOF_INTEGER_WRAPPER;
	}
	
	public static int measureSize(Float f) {
		return SIZEOF_FLOAT_WRAPPER;
	}
	
	public static int measureSize(BigInteger b) {
		return SIZEOF_BIGINTEGER_WRAPPER;
	}
	
	public static int measureSize(BigDecimal b) {
		return SIZEOF_BIGDECIMAL_WRAPPER;
	}
}
