package shade.distupgrade.com.snc.commons.networks;

import java.net.InetAddress;

/**
 * An IPv4 address, held as its four bytes.
 */
public class IPAddressV4 {

	private final byte[] fAddress;

	public IPAddressV4(InetAddress address) {
		// An IPv6 address gives 16 bytes and is refused below.
		this(address.getAddress());
	}

	protected IPAddressV4(byte[] address) {
		if (address == null || address.length != 4)
			throw new IllegalArgumentException("Not an IPv4 address");
		// Copied here and in getAddressAsBytes, so no caller's array can change the address.
		fAddress = address.clone();
	}

	/**
	 * The address in dotted form, such as "10.0.0.1", or null if it isn't one.
	 */
	public static IPAddressV4 getIPAddressV4Instance(String address) {
		byte[] bytes = parse(address);
		return bytes == null ? null : new IPAddressV4(bytes);
	}

	/**
	 * True for four dotted decimal parts of 0 to 255 each.
	 */
	public static boolean validate(String address) {
		return parse(address) != null;
	}

	protected static byte[] parse(String address) {
		if (address == null)
			return null;

		// The -1 keeps trailing empty parts, so "1.2.3.4." has five parts and fails.
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4)
			return null;

		byte[] answer = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Digits only, so no sign or space inside a part, and at most three keep parseInt
			// small; "010" reads as 10.
			if (!parts[i].matches("[0-9]{1,3}"))
				return null;
			int part = Integer.parseInt(parts[i]);
			if (part > 255)
				return null;
			answer[i] = (byte) part;
		}
		return answer;
	}

	public byte[] getAddressAsBytes() {
		return fAddress.clone();
	}

	public String getAddressAsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fAddress.length; i++) {
			if (i > 0)
				sb.append('.');
			// Bytes are signed: 200 is held as -56, and the mask gives 200 back.
			sb.append(fAddress[i] & 0xff);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getAddressAsString();
	}
}
