package shade.distupgrade.com.glide.util;

/**
 * 
 * Provides utility functions for working with common mathematical functions
 * used by Glide.  
 */
public class MathUtil {
	
	/**
	 *  Mask with the low 32 bits set
	 */
	public final static long MASK_32 = 0xFFFFFFFFL;

	/**
	 * @param num - the number to test
	 * @return the signum of num
	 */ 
	public static int signum(long num) {
		return (num == 0) ? 0 : ((num > 0) ? 1 : -1);
	}

	/**
	 * @param num - the number to test
	 * @return the signum of num 
	 */ 
	public static int signum(double num) {
		return (num == 0) ? 0 : ((num > 0) ? 1 : -1);
	}
	
	/**
	 * @return -1, 0, or 1 predicated on a signed 64-bit compareTo.  
	 * Returns 0 iff &lt;values&gt; a = b.
	 * Returns 1 iff &lt;values&gt; a &gt; b.
	 * Returns -1 iff &lt;values&gt; a &lt; b.
	 */ 
	public static int compSignum(long a, long b) {
		// Halving each side before subtracting keeps the difference within long range; a direct a
		// - b overflows, for example Long.MAX_VALUE - (-1). When the halves match, the low bits
		// break the tie.
		long c = ((a >> 1)-(b >> 1));
		return (c == 0) ? 
			signum((a&1) - (b&1)) : 
			signum(c);
	}

	/**
	 * @return -1, 0, or 1 based on the signum of &lt;a&gt; minus &lt;b&gt;.
	 */ 
	public static int compSignum(double a, double b) {
		// NaN on either side gives a difference that fails both tests in signum and so returns -1.
		return signum(a-b);
	}


	/**
	 * @return Same as compSignum but uses only the 32 low-order bits of <a> and <b> as an unsigned 32-bit integer. 
	 * That is, this method uses the low-order 32 bits of <a> and <b> and treats them like unsigned values. 
	 * Returns 0 iff <a> == <b>.
	 */ 
	public static int unsignedCompSignum(int a, int b) {
		// Masking widens each int to its unsigned value in a long, so -1 compares as 4294967295.
		return compSignum((0xFFFFFFFFL & a), (0xFFFFFFFFL & b));
	}

	/**
	 * Same as compSignum but treats <a> and <b> as unsigned 64-bit values.
	 */ 
	public static int unsignedCompSignum(long a, long b) {
		// An unsigned shift gives both halves as non-negative values below 2^63, so their
		// difference cannot overflow.
		long c = ((a >>> 1)-(b >>> 1));
		return (c == 0) ? 
			signum((a & 1) - (b & 1)) : 
			signum(c);
	}
}
