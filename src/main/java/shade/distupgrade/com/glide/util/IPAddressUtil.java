package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import shade.distupgrade.com.snc.commons.networks.IPAddressV4;

/**
 * These are static helpers for IPv4 strings; every check here handles four dotted parts only.
 */
@GlideScriptable(name="GlideIPAddressUtil")
public class IPAddressUtil {

    @GlideScriptable
    public static boolean isValid(String ipAddress) {
        return IPAddressV4.validate(ipAddress);
    }

    @GlideScriptable
    public static boolean isValidNicIP(String ipAddress) {
        if (!isValid( ipAddress ))
            return false;

        // Well-formed addresses can still fail here, since the all-zero, broadcast and loopback
        // addresses are not accepted as NIC addresses.
        boolean isInvalid = ipAddress.equals( "0.0.0.0" ) || ipAddress.equals( "255.255.255.255" ) || ipAddress.equals( "127.0.0.1" );
        return !isInvalid;
    }

    /*
     * Convert a hex IP address (LeftToRight2, LeftToRight2, LeftToRight2, LeftToRight2) to a String
     * 00:15:c5:c1 becomes "0.21.197.193"
     */
    public static String hex2String( String hexAddress ) {
        if( StringUtil.nil( hexAddress ) ) return null;
        String address = hexAddress.toUpperCase();

        Integer temp;
        String ip;
        // Expects exactly four two-digit hex pairs with three one-character separators; separators
        // aren't checked, so 0A-00-00-01 gives 10.0.0.1.
        if (address.length() != 11 )
            return null;
        try {
            temp = Integer.valueOf( address.substring( 0, 2 ), 16);
            ip = temp.toString();
            ip += "." ;
            temp = Integer.valueOf( address.substring( 3, 5 ), 16);
            ip += temp.toString() ;
            ip += "." ;
            temp = Integer.valueOf( address.substring( 6, 8 ), 16);
            ip += temp.toString() ;
            ip += "." ;
            temp = Integer.valueOf( address.substring( 9, 11 ), 16);
            ip += temp.toString() ;
        } catch ( Exception e) {
            return null;
        }
        // The built string must also pass isValid, or null is returned.
        if ( IPAddressUtil.isValid( ip ) )
            return ip;
        else
            return null;
    }

    /*
     * Checks if an IP address matches a pattern whose dot separated parts are either "*",
     * an exact value or a range such as "10-20"
     */
    public static boolean checkIPMatching(String pattern, String address) {
        // Only these two full wildcards short-circuit; any other pattern is split on dots.
        if (pattern.equals( "*.*.*.*" ) || pattern.equals( "*" ) )
            return true;

        String[] mask = pattern.split( "\\.");
        String[] ip_address = address.split( "\\.");
        // Only as many parts as the mask has are compared, so 10.* matches 10.1.2.3.
        for (int i = 0; i < mask.length; i++) {
            if(mask[i].equals( "*")) {
                continue;
            }
            // The exact match compares text, so 010 does not equal 10.
            if(mask[i].equals( ip_address[i] )) {
                continue;
            }
            if(mask[i].contains("-")){
                 int min = Integer.parseInt(mask[i].split( "-")[0]);
                 int max = Integer.parseInt(mask[i].split( "-")[1]);
                 // Reversed bounds are swapped, so 20-10 acts as 10-20; for example, 10.0-255.*.1
                 // matches 10.5.7.1.
                 if (max < min) {
                     int c = min; min = max;  max = c;
                 }
                 int ip = Integer.parseInt(ip_address[i]);
                 if ((ip >= min) && (ip <= max))
                     continue;

            }
            return false;
        }
        return true;
    }

    /**
     * Determine if the given IP is a valid IPv4 address
     * @param ip to check for IPv4 format
     * @return result A boolean indicated whether or not the IP is a IPv4 address
     */
    public static boolean isIPv4Address( String ip ) {
        return null != textToNumericFormatV4( ip );
    }

    /**
     * Convert IPv4-address in text presentation form to its numeric form. 
     * <p>
     * The input string must consist of four dot separated decimal numbers between 0 and 255, the output is a byte[].
     * </p>
     * 
     * @param ipStr - a String representing an IPv4 address in standard format
     * @return a byte array representing the IPv4 numeric address, or null if the input is not such an address
     */
    public static byte[] textToNumericFormatV4(String ipStr) {
        if (ipStr == null || ipStr.length() == 0) {
            return null;
        }
 
        // Limit -1 keeps trailing empty parts, so 1.2.3.4. splits into five parts and is rejected
        // instead of passing as four.
        String[] elements = ipStr.split("\\.", -1);   // split into the dot delimited elements
        if (elements.length != 4) {
        	return null;                      // must be 4 decimal numbers
        }

        byte[] bytes = new byte[4];
        try {
	        for ( int i=0; i<4; i++ ) {
	            int byteval = Integer.parseInt( elements[i]);   // convert to an integer
	            if ( byteval < 0 || byteval > 255 )    // check the range, and
	                return null;
	            // Values above 127 become negative bytes; for example, 200 is stored as -56.
	            bytes[i] = (byte)( byteval & 0xFF );
	        }
        } catch ( NumberFormatException nfe ) {
        	// Empty or non-numeric parts, as in 1..2.3, end up here and return null.
        	return null;
        }
        return bytes;
    }
}
