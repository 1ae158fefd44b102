package shade.distupgrade.com.snc.commons.networks;

import java.util.Arrays;

/**
 * A 48-bit MAC address, read from six hex parts of one or two digits separated by ':' or '-'.
 */
public class MACAddress {

	/**
	 * Organizationally unique identifiers of virtual machines' adapters: VMware, VirtualBox,
	 * Hyper-V, Xen, Parallels.
	 */
	private static final long[] KNOWN_VIRTUAL_OUIS = { 0x000569L, 0x000c29L, 0x001c14L, 0x005056L, 0x080027L,
			0x00155dL, 0x00163eL, 0x001c42L };

	/**
	 * The 48 bits sit at the low end, so the value is never negative.
	 */
	private final long fAddress;

	/**
	 * @throws IllegalArgumentException if the text is no MAC address
	 */
	public MACAddress(String mac) {
		// Separators may be mixed and a part may be one digit: "0:1a-2:3:4:5" is valid.
		if (mac == null || !mac.trim().matches("[0-9a-fA-F]{1,2}([:\\-][0-9a-fA-F]{1,2}){5}"))
			throw new IllegalArgumentException("Invalid MAC address: " + mac);

		long address = 0;
		for (String part : mac.trim().split("[:\\-]"))
			address = (address << 8) | Integer.parseInt(part, 16);
		fAddress = address;
	}

	/**
	 * The address, or null if the text is no MAC address
	 */
	public static MACAddress getMACAddressInstance(String mac) {
		try {
			return new MACAddress(mac);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private int firstByte() {
		return (int) (fAddress >> 40) & 0xff;
	}

	public boolean isMulticast() {
		// The lowest bit of the first byte marks a group address.
		return (firstByte() & 0x01) != 0;
	}

	/**
	 * True for a globally unique address, false for a locally administered one
	 */
	public boolean isGlobal() {
		// Bit 0x02 of the first byte is set for a locally administered address.
		return (firstByte() & 0x02) == 0;
	}

	public boolean isKnownVirtual() {
		// The top 24 bits: 00:0c:29:ab:cd:ef gives 0x000c29.
		long oui = fAddress >> 24;
		return Arrays.stream(KNOWN_VIRTUAL_OUIS).anyMatch(known -> known == oui);
	}

	public long getAddressAsLong() {
		return fAddress;
	}

	/**
	 * Six lowercase two-digit hex parts separated by ':', such as "00:1a:2b:3c:4d:5e"
	 */
	public String getAddressAsString() {
		StringBuilder sb = new StringBuilder();
		for (int shift = 40; shift >= 0; shift -= 8) {
			if (sb.length() > 0)
				sb.append(':');
			sb.append(String.format("%02x", (fAddress >> shift) & 0xff));
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Equal by value, so "00-1A-2B-3C-4D-5E" equals "0:1a:2b:3c:4d:5e".
		return o instanceof MACAddress && ((MACAddress) o).fAddress == fAddress;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(fAddress);
	}

	@Override
	public String toString() {
		return getAddressAsString();
	}
}
