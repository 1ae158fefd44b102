package shade.distupgrade.com.glide.util;

import java.nio.ByteBuffer;

public class ByteBufferUtil {

   public static final String ASCII_DELIMITER = "As ASCII: ";

   public static String toString(ByteBuffer buffer) {
      return toString(buffer, 256, false);
   }

   /**
    * Given a ByteBuffer, return a String representation of its data
    * in hex format, up to the position (or the limit when the position is 0).
    *
    * Follows the format from 'od' command,
    * grouping by 16 bytes per line.
    *
    * @param buffer      The buffer to print.
    * @param limit       The maximum number of bytes to print.
    * @param asText      If true include the ASCII value of printable chars
    */
   public static String toString(ByteBuffer buffer, int limit, boolean asText) {
      StringBuilder allText   = asText ? new StringBuilder() : null; 
      StringBuilder sb        = new StringBuilder();

      sb.append("ByteBuffer: position(").append(buffer.position()).append("), ");
      sb.append("limit(").append(buffer.limit()).append("), ");
      sb.append("capacity(").append(buffer.capacity()).append(")\n");

      StringBuilder line = new StringBuilder();

      StringBuilder text = asText ? new StringBuilder() : null;

      int lenMatch = 0;
      // A position of 0 is taken to mean the buffer is already flipped for reading, so the limit
      // marks the data end.
      int pos = buffer.position() > 0 ? buffer.position() : buffer.limit();
      int posLimit = Math.min(limit, pos);

      for (int i = 0; i < posLimit; i++) {
         // will convert negative values to unsigned values (0-255)
         int thisByte = (0xFF & buffer.get(i));
         String hexByte = StringUtil.padHex(Integer.toHexString(thisByte).toLowerCase(), 2);

         if (i % 16 == 0) {
            line.append("    ");
            // Offsets use two hex digits for dumps of up to 256 bytes and four otherwise.
            String offset = StringUtil.padHex(Integer.toHexString(i).toLowerCase(), limit <= 256 ? 2 : 4);
            line.append(offset).append(":");
         }

         line.append(" ");
         
         if (i % 8 == 0) {
             line.append("  ");
             if (asText)
                 text.append(" ");
         }

         line.append(hexByte);

         if (asText) {
            // Per-line text turns CR and LF into dots, while the combined text keeps them so line
            // breaks survive.
            boolean isCRLF = thisByte == 10 || thisByte == 13;
            boolean isCTL = thisByte < 32 || thisByte > 127;
            text.append(isCTL ? '.' : (char)thisByte);
            allText.append((isCTL && !isCRLF) ? '.' : (char)thisByte);
         }

         if ((i % 16 == 15) || ((i+1) >= posLimit)) {
            if (lenMatch == 0) {
               // The width of the first full line is remembered so a shorter final line is padded
               // to align its text column.
               lenMatch = line.length();
            }
            
            if (asText) {
               // Three extra spaces separate the hex column from the text column.
               int pad = 3 + lenMatch - line.length();
               for (int n = 0; n < pad; n++) {
                  line.append(' ');
               }
               line.append(text);
               text.setLength(0);
            }

            line.append("\n");
            sb.append(line);
            line.setLength(0);
         }
      }

      if (asText) {
          sb.append(ASCII_DELIMITER);
          sb.append(allText);
          sb.append('\n');
      }
      
      return sb.toString();
   }
   
   /**
    * Flips the buffer unless it is null or its position is already 0.
    * @param buff
    */
   public static void flipper(ByteBuffer buff) {
       // Flipping at position 0 would set the limit to 0 and hide the data, so such buffers are
       // left alone.
       if (buff != null && buff.position() != 0) {
           buff.flip();  // change from write mode to read mode
       }
   }

}
