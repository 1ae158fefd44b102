package shade.distupgrade.com.glide.util;

/**
 * Joins the text of a series of email body parts into a single body.
 */
public interface BodyPartJoiner {
  /** One megabyte in bytes (or characters) */
  public static final int MEGABYTE = (1024 * 1024);
  /**
   * System property setting the maximum number of bytes to import from a single email message
   * @see Bounded
   */
  public static final String COM_GLIDE_EMAIL_MAX_BODY_BYTES = "shade.distupgrade.com.glide.email.max_body_bytes";
  /** SystemProperty to control the maximum length of the body copied to the system (in bytes!) */
  public static final GlideProperty EMAIL_BODY_BYTES_MAX = new GlideProperty(COM_GLIDE_EMAIL_MAX_BODY_BYTES, 16 * MEGABYTE);
  /**
   * Append a string containing the data from a single body part of the message.
   * @param message Where to join the body part. WARNING: Must not be null!!!
   * @param bodypart The new body part to join.
   * @return true iff all of the body part was joined.
   */
  boolean join(StringBuilder message, String bodypart);
  
  /**
   * Always import the entire body of the message.
   */
  public static class Unbounded implements BodyPartJoiner {
    public Unbounded() { }
    @Override
    public boolean join(StringBuilder message, String bodypart) {
      // No limit: always appends everything and returns true.
      message.append(bodypart);
      return true;
    }
  }
  
  /**
   * Import only a limited amount of the body of the message.
   * A body part that crosses the limit is truncated, and body parts
   * joined after the limit was exceeded are dropped.
   */
  public static class Bounded implements BodyPartJoiner {
    private final int fCharLimit;
    /**
     * @param charLimit Do not copy more than this many characters of the body
     */
    public Bounded(int charLimit) {
      fCharLimit = charLimit;
    }
    /**
     * Construct an instance where the limit is half the value of
     * EMAIL_BODY_BYTES_MAX.
     */
    public Bounded() {
      // With the default 16 MB property, 16777216 / 2 gives a limit of 8388608 characters.
      this(EMAIL_BODY_BYTES_MAX.getInt() / 2);
    }
    @Override
    public boolean join(StringBuilder message, String bodypart) {
      int messageLength = message.length();
      int bodypartLength = bodypart.length();
      // Only reached when the message is already over the limit, so the whole part is dropped. A
      // message exactly at the limit goes on to the next check instead.
      if (messageLength > fCharLimit) {
        Log.info("Large email dropping a " + bodypartLength + " character body part");
        return false;
      }
      // For a limit of 10, a message of 7 and a part of 5, 3 characters are copied and 2 dropped.
      // At exactly the limit nothing is copied but false is still returned.
      if ((messageLength + bodypartLength) > fCharLimit) {
        // copy a part of the body to the system
        int charsToCopy = fCharLimit - messageLength;
        Log.info("Large email truncating " + (bodypartLength - charsToCopy) + " characters from a body part");
        message.append(bodypart.substring(0, charsToCopy));
        return false;
      }
      message.append(bodypart);
      return true;
    }
  }

  
}
