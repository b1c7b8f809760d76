/*
 * Turns a string into bytes after appending a fixed tail taken from the first constructor
 * argument. The one-argument constructor stores AppConstants.appVersion in charset.
 */
package unnamed;

public final class TextEncoder {
   public byte[] buffer = null;
   public int offset = 0;
   public long[] timestamps;
   public final String charset;
   public final byte encoding;
   public final String suffix;
   public int lengthHint;

   public TextEncoder(String prefix) {
      this(prefix, (byte)0, AppConstants.appVersion, (byte)0);
   }

   public TextEncoder(String prefix, String suffix, byte encoding) {
      this(prefix, (byte)0, suffix, encoding);
   }

   /**
    * The first argument goes to suffix and the third to charset.
    */
   private TextEncoder(String prefix, byte method, String suffix, byte encoding) {
      this.charset = suffix;
      this.suffix = prefix;
      this.encoding = encoding;
   }

   private static byte[] toBytes(String dis) {
      return StringUtil.getBytes(dis);
   }

   /**
    * Example: with suffix "x", encode("ab") converts "abx" through StringUtil.getBytes.
    */
   public final byte[] encode(String sb) {
      StringBuffer sb1 = new StringBuffer(sb);
      sb1.append(this.suffix);
      return toBytes(sb1.toString());
   }
}
