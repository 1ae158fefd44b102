package shade.distupgrade.com.snc.commons.networks;

/**
 * An IPv4 netmask: ones from the left, then zeros. It is read from dotted decimal
 * ("255.255.255.0"), hex ("0xffffff00" or "ffffff00") or a prefix length ("24" or "/24").
 */
public class IPNetmaskV4 extends IPAddressV4 {

	/**
	 * @throws IllegalArgumentException if the text is no netmask
	 */
	public IPNetmaskV4(String netmask) {
		super(toBytes(netmask));
	}

	private static byte[] toBytes(String netmask) {
		if (netmask == null)
			throw new IllegalArgumentException("Null netmask");

		String s = netmask.trim();
		long bits;
		if (s.indexOf('.') >= 0) {
			byte[] bytes = parse(s);
			if (bytes == null)
				throw new IllegalArgumentException("Invalid netmask: " + netmask);
			bits = 0;
			for (byte b : bytes)
				bits = (bits << 8) | (b & 0xff);
		} else if (s.matches("(0[xX])?[0-9a-fA-F]{8}")) {
			// The last eight digits are read, so "0x" is dropped; an eight-digit decimal string is
			// read as hex too.
			bits = Long.parseLong(s.substring(s.length() - 8), 16);
		} else if (s.matches("/?[0-9]{1,2}") && Integer.parseInt(s.replace("/", "")) <= 32) {
			// "/24" shifts 0xffffffff left by 8 and masks to 32 bits: 0xffffff00. "/0" shifts by
			// 32 and gives 0.0.0.0.
			bits = (0xffffffffL << (32 - Integer.parseInt(s.replace("/", "")))) & 0xffffffffL;
		} else {
			throw new IllegalArgumentException("Invalid netmask: " + netmask);
		}

		// the ones must be contiguous: the inverted mask plus one is a power of two
		long inverted = ~bits & 0xffffffffL;
		if ((inverted & (inverted + 1)) != 0)
			throw new IllegalArgumentException("Invalid netmask: " + netmask);

		return new byte[] { (byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits };
	}
}
