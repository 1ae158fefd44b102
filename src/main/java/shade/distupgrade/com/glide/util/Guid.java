package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

import shade.distupgrade.com.snc.commons.networks.MACAddress;

/**
 * Simple utility class to generate a 128-bit GUID represented as a 32-character hex string.
 * This class exposes no constructor.
 * 
 * Individual ID strings are built from:
 * <ul>
 * <li> a timestamp (milliseconds since 2011-01-01 GMT, shifted right by 10 bits)
 * <li> a per-thread counter taken from blocks reserved across threads
 * <li> four caller-supplied values (the inverted MAC address and process hash, or random numbers)
 * </ul>
 * 
 * The timestamp can be extracted again with getTimestamp.
 */
@GlideScriptable (name = "GlideGuid")
public class Guid {
    
    public static final int GUID_BYTES = 32;
    
    /* Character representations of the numbers 0-f */
    private static final char[] HEX_CHARS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /* Base time (2011-01-01 00:00:00 GMT) */
    private static final long  BASE_TIME     = getBaseTime();

    /* Inverted local MAC address (random if none is found) */
    private static final long  MAC           = ~getMAC();

    /* 2 byte process identifier */
    private static final long  PROC_ID       = getProcessHashcode();
    
    /* Random number generators */
    private static Random      fRandom       = new Random(System.nanoTime());
    private static Random      fSecureRandom = new SecureRandom();

    
    private static class Counter {
        private Counter() {
            initNewBlock();
        }
        
        /**
         * Each thread holds its own Counter, so the count needs no lock once a block is reserved.
         */
        private final static ThreadLocal COUNTER = new ThreadLocal();
        private final static int BLOCK_SIZE = 199;
        private static int fBlockBase = 0;
        
        private static Counter get() {
            Counter counter = (Counter)COUNTER.get();
            if (counter == null) 
                COUNTER.set(counter = new Counter());
            return counter;
        }
        
        /**
         * Synchronized so two threads never reserve the same block; for example the first three
         * calls return 0, 199 and 398.
         */
        private static synchronized int getBlockBase() {
            int result = fBlockBase;
            fBlockBase += BLOCK_SIZE;
            return result;
        }

        /**
         * A block runs from its base to base+198, so after 199 ids a thread moves on to a fresh
         * block.
         */
        private void inc() {
            // once the current block is used up, reserve another one
            if (fCount != fBlockEnd)
                fCount++;
            else
                initNewBlock();
        }
        
        private void initNewBlock() {
            fCount =       getBlockBase();
            fBlockEnd  = (fCount + BLOCK_SIZE) - 1;
        }

        private int  fCount;
        private int fBlockEnd;

        private int getCount() {
            return fCount;
        }
    }

    /**
     * Generate a new guid 
     * @return the new guid
     */
    @GlideScriptable
    static public String generate(Object obj) {
        // The argument is ignored; the id comes from MAC and process values, so it is unique per
        // host and process together with time and count.
        return generate(MAC, PROC_ID, MAC, MAC);
    }
    
    /**
     * Generate a new guid element based on a random number
     * @return the new guid
     */
    @GlideScriptable
    static public String generateRand() {
        return generate(fRandom.nextLong(), fRandom.nextLong(), fRandom.nextLong(), fRandom.nextLong());
    }
    
    /**
     * Generate a new guid element based on a secure random number
     * @return the new guid
     */
    @GlideScriptable
    static public String generateSecureRand() {
        return generate(fSecureRandom.nextLong(), fSecureRandom.nextLong(), fSecureRandom.nextLong(), fSecureRandom.nextLong());
    }
    
    /**
     * Generate GUID using the provided elements together with the timestamp and count.
     * @return a 32-character hex string representing the 128-bit GUID
     */
    static private String generate(long p1, long p2, long p3, long p4)
    {
        // time since the base time in units of 1024ms
        int time    = (int)(System.currentTimeMillis() - BASE_TIME >> 10);
        // the per-thread counter
        Counter counter = Counter.get();
        int count   = counter.getCount();

        // result = 128 bits (32 hex chars)
        char[] result = new char[GUID_BYTES];
        // timestamp + counter (bits 0-3), timestamp (bits 4-11), timestamp + counter (bits 12-15)
        result [ 0] = getHexNibble(time,  count, 0);
        // Characters 0 to 7 and 10 to 15 each hold two time bits in the low half and two count
        // bits in the high half, covering bits 0 to 31 of both values except time bits 4 to 11,
        // which fill characters 2 and 3 alone.
        result [ 1] = getHexNibble(time,  count, 2);
        result [ 2] = getHexNibble(time,         4);
        result [ 3] = getHexNibble(time,         8);
        result [ 4] = getHexNibble(time,  count,12);
        result [ 5] = getHexNibble(time,  count,14);
        // timestamp + counter (bits 16-19)
        result [ 6] = getHexNibble(time,  count,16);
        result [ 7] = getHexNibble(time,  count,18);
        // first element (bits 40-47)
        result [ 8] = getHexNibble(p1,           44);
        result [ 9] = getHexNibble(p1,           40);
        // timestamp + counter (bits 20-31)
        result [ 10] = getHexNibble(time, count, 20);
        result [ 11] = getHexNibble(time, count, 22);
        result [ 12] = getHexNibble(time, count, 24);
        result [ 13] = getHexNibble(time, count, 26);
        result [ 14] = getHexNibble(time, count, 28);
        result [ 15] = getHexNibble(time, count, 30);
        // second and third elements (bits 0-15)
        result [ 16] = getHexNibble(p2,           0);
        result [ 17] = getHexNibble(p2,           4);
        result [ 18] = getHexNibble(p2,           8);
        result [ 19] = getHexNibble(p2,          12);
        result [ 20] = getHexNibble(p3,           0);
        result [ 21] = getHexNibble(p3,           4);
        result [ 22] = getHexNibble(p3,           8);
        result [ 23] = getHexNibble(p3,          12);
        
        // fourth element (bits 16-39)
        int rshift = 16;
        for (int i = 24; i < 30; i++, rshift += 4)
            result [ i] = getHexNibble(p4, rshift);
                 
        // counter (bits 4-11)
        result[ 30] = getHexNibble(count, 8);
        result[ 31] = getHexNibble(count, 4);

        // The counter is only incremented after its value has been used for this id.
        counter.inc();
        
        return new String(result);
    }

    /**
     * Convert the given guid object into a timestamp.  Return -1 if given guid
     * is malformed.
     * @param guid guid to convert into a timestamp
     * @return long: timestamp of guid
     */
    static public long getTimestamp(String guid)
    {
        int l;
        byte ba[] ; 
        
        if (guid == null) 
            return -1;
        // Make sure looks like a guid (32-chars)?
        if (guid.length() != GUID_BYTES)
            return -1;
        
        try
        {
            ba = StringUtil.fromHexString(guid);
            // Checks the string is valid hex of 16 bytes; bad characters fail into the catch and
            // return -1.
            if ( ba.length != 16 )
                return -1;
            
            // Reassemble the time bits spread over the first 16 characters (reverse of generate).
            l    =  extractMe(guid.charAt(0));
            // Each interleaved character gives back only its low two time bits, matching the
            // layout written by generate.
            l   |= (extractMe(guid.charAt(1)) << 2);
            l   |= (StringUtil.charToNibble(guid.charAt(2)) << 4);
            l   |= (StringUtil.charToNibble(guid.charAt(3)) << 8);
            l   |= (extractMe(guid.charAt(4)) << 12);
            l   |= (extractMe(guid.charAt(5)) << 14);
            l   |= (extractMe(guid.charAt(6)) << 16);
            l   |= (extractMe(guid.charAt(7)) << 18);
            // And the rest of the time info
            l   |= (extractMe(guid.charAt(10)) << 20);
            l   |= (extractMe(guid.charAt(11)) << 22);
            l   |= (extractMe(guid.charAt(12)) << 24);
            l   |= (extractMe(guid.charAt(13)) << 26);
            l   |= (extractMe(guid.charAt(14)) << 28);
            l   |= (extractMe(guid.charAt(15)) << 30);
            
            long answer = l;
            // A zero or negative time part is rejected as malformed.
            if ( answer <= 0 )
                return -1;
            
            // Multiply it out and there it is
            answer = (answer << 10) + BASE_TIME ;
            return answer;
        }
        catch ( Exception any )
        { 
            return -1;
        }
    }


    /**
     * Returns the low two bits of the nibble for the given hex character.
     * @param c
     * @return
     */
    static private byte extractMe (char c) {
        byte b = (byte)StringUtil.charToNibble(c);
        return (byte) (b & 3);
    }
    
    
    /*
     * This method accepts 2 strings.
     * The first string is the id of the application, the second is
     * the version number of the application.
     * It returns a String which is a UUID (without dashes) that is the same constant for every
     * application/version combination. It is built from CRC32 checksums, with the version
     * nibble set to 4 and the variant nibble set to one of 8, 9, a, b.
     */
    public static String build(String id_app, String version) {
        CRC32 objCrc = new CRC32();
        
        objCrc.update(id_app.getBytes());
        // The CRC is not reset between updates, so ver covers the app id followed by the version.
        long app = objCrc.getValue();

        objCrc.update(version.getBytes());
        long ver = objCrc.getValue();
            
        objCrc.reset();
        
        // The products may overflow; that wraps silently and the result is still fixed for each
        // input pair.
        long msbits = app*ver;
        long lsbits = ver*ver;

        StringBuffer uuid = new StringBuffer(new UUID(msbits, lsbits).toString());
        // Position 14 in the dashed UUID text is the version digit and 19 is the variant digit.
        uuid.replace(14,15,"4");
        uuid.replace(19,20,convertSecondReservedVersion4GUIDCharacter(uuid.substring(19,20)));

        return uuid.toString().replaceAll("[-]","");    
}

    
    /**
     * Retrieve the hex nibble made of two bits of the counter and two bits of the
     * timestamp at the given shift
     * @param time: timestamp
     * @param count: counter
     * @param shift
     * @return the appropriate character
     */
    private static char getHexNibble(int time, int count, int shift) {
        // Builds one hex digit: two count bits on top, two time bits below.
        return HEX_CHARS[((3 & (count >>> shift)) << 2) | (3 & (time >>> shift))];
    }

    private static char getHexNibble(long value, int shift) {
            return HEX_CHARS[(int)(0xf & (value >>> shift)) ];
    }

    private static long getBaseTime()  {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(2011,0,1,0,0,0);
        // NOTE: this assumes that all glides are using a time consistent with UTC/GMT/UNIX timestamp
        return cal.getTimeInMillis();
    }
    
    private static long getMAC() {
        List macs = NetUtil.getLocalMACAddresses();
        if (macs.size() > 0) {
            MACAddress mac = (MACAddress)macs.get(0);
            return mac.getAddressAsLong();
        }
        long candidate = new Random(System.currentTimeMillis()).nextLong();
        // clip to 48 bits and set a marker bit
        candidate = candidate & 0xffffffffffffl;
        candidate = candidate | 0x20000000000l;
        return candidate;
    }

    private static short getProcessHashcode() {
        int intHash = SystemUtil.getProcessHashcode();
        // Folds the high 16 bits into the low 16 before the short cast, so both halves affect the
        // id.
        return (short) (intHash ^ (intHash >> 16));
    }

    /*
     * Only valid values for second '-4xxx-Ayyy-etc' is 8, 9, a, b.  We'll let 
     * last 2 bits of next character determine this
     */
    private static String convertSecondReservedVersion4GUIDCharacter(String uuid20thCharStr) {
        // Uses the character code mod 4, so any input char maps to one of 8, 9, a or b.
        switch(uuid20thCharStr.charAt(0) % 4) {
            case 0 : return "8";
            case 1 : return "9";
            case 2 : return "a";
            case 3 : return "b";
            default: return uuid20thCharStr;
        }
    }
}
