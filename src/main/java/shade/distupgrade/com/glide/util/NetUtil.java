package shade.distupgrade.com.glide.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shade.distupgrade.com.snc.commons.networks.IPNetmaskV4;
import shade.distupgrade.com.snc.commons.networks.MACAddress;

public class NetUtil {

	/**
	 * No match may start right after a hex digit or right after a hex group and its separator, and
	 * nothing hex or separator may follow the sixth group. A longer run such as
	 * "00:11:22:33:44:55:66:77" therefore yields no match at all. Both ':' and '-' are accepted,
	 * so "00-1A-2B-3C-4D-5E" matches too.
	 */
	private static final Pattern PAT_MAC_STD = Pattern.compile(
		"(?<![0-9a-fA-F]{1,2}[:\\-]0?)(?<![0-9a-fA-F])" +
		"[0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-]" +
		"[0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}" +
		"(?![0-9a-fA-F:\\-])"
		, Pattern.MULTILINE | Pattern.DOTALL);
	private static final Pattern PAT_MAC_SOL = Pattern.compile(
		"(?<= \\D{0,5}P\\D{0,5} {1,8})" +
		// only MACs preceded by a short field containing a 'P' flag are matched
		"[0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-]" +
		"[0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}[:\\-][0-9a-fA-F]{1,2}" +
		"(?![0-9a-fA-F:\\-])"
		, Pattern.MULTILINE | Pattern.DOTALL);
	
	public static String formatMacAddress(String mac) {
		// Any exception while parsing yields null instead of propagating.
		String result = null;
		MACAddress macAddr = null;
		try {
			macAddr = new MACAddress(mac);
			result = macAddr.getAddressAsString();
		}
		catch (Exception e) { }
		return result;
	}
	
	public static String formatNetmask(String netmask) {
		// Returns null when the netmask cannot be parsed, the same as formatMacAddress.
		String result = null;
		IPNetmaskV4 mask = null;
		try {
			mask = new IPNetmaskV4(netmask);
			result = mask.getAddressAsString();
		}
		catch (Exception e) { }
		return result;
	}

	/**
	 * Finds the MAC addresses of the local system by parsing the output of the
	 * platform's network configuration command. Returns all distinct addresses
	 * that are global, not multicast and not of a known virtual adapter.
	 * Network interface "up/down" status is not checked.
	 */
	public static List getLocalMACAddresses() {

		List result = new ArrayList();
		String cmd = null;
		Pattern pat = PAT_MAC_STD;

		if (SystemUtil.isMacOSX()) {
		    cmd = "ifconfig -a";
		} else if (SystemUtil.isWindows()) {
		    cmd = "ipconfig /all";
		} else if (SystemUtil.isLinux()) {
		    cmd = "ifconfig -a";
		} else if (SystemUtil.isSolaris()) {
			cmd = "arp -a";
			pat = PAT_MAC_SOL;
		}
		// Other platforms are not probed, so the caller gets an empty list.
		if (cmd == null) {
			return result;
		}

		String output = runCommand(cmd);	
		// no output from the command -- nothing found
		if (StringUtil.nil(output)) {
			return result;
		}
		// use a temporary Set to uniquify the addresses found
		Set set = new HashSet();

		Matcher mat = pat.matcher(output);
		while (mat.find()) {
			String matched = mat.group();
			MACAddress mac = MACAddress.getMACAddressInstance(matched);
			// could happen if we caught something not quite a valid MAC
			if (mac == null) {
				continue;
			}
			if (mac.isMulticast()){
				// This is not expected for normal devices
				continue;
			}
			if (!mac.isGlobal()) {
				// locally administered addresses can't consistently identify systems
				continue;
			}
			if (mac.isKnownVirtual()){
				// Known virtual adapter MAC address
				continue;
			}

			set.add(mac);
		}

		// The order follows the HashSet, not the order in the command output.
		result.addAll(set);
		return result;
	}

	private static String runCommand(String cmd) {

		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			// Closing stdin first means a command that reads input does not wait for it.
			proc.getOutputStream().close();
			String stdout = readStream(proc.getInputStream());
			String errout = readStream(proc.getErrorStream());
			// Error output is only logged, and stdout is returned even when stderr is non-empty.
			if (StringUtil.notNil(errout)) {
				Log.warn(errout);
			}
			return stdout;
		} catch (IOException e) {
			return null;
		}

	}

	private static String readStream(InputStream is)
		throws IOException {

		// Lines are rejoined with '\n' whatever the platform line ending, and the result ends with
		// a newline once any line was read.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append('\n');
		}
		br.close();
		return sb.toString();

	}
}
