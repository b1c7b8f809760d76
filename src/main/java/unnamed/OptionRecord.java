/*
 * Stores eight typed option values in a Record under indices 0 to 7. getAdjustedByte reads index 4
 * and, outside landscape orientation, toggles its lowest bit.
 */
package unnamed;

public final class OptionRecord extends Record {
   public OptionRecord(String name, OptionRecord parent) {
      super(name, parent, 8);
   }

   public OptionRecord(String name, OptionRecord parent, byte value0, int value1, byte value2, int value3, byte value4, byte value5, byte value6, boolean value7) {
      this(name, parent);
      this.set((byte)0, value0);
      this.set((byte)1, value1);
      this.set((byte)2, value2);
      this.set((byte)3, value3);
      this.set((byte)4, value4);
      this.set((byte)5, value5);
      this.set((byte)6, value6);
      this.set((byte)7, value7);
   }

   public final byte getAdjustedByte() {
      byte value = this.get((byte)4);
      // swaps each even value with its odd neighbour when not in landscape
      if (!Orientation.isLandscape()) {
         // For example, 2 becomes 3 and 3 becomes 2; -1 is odd, so it becomes -2.
         if (value % 2 == 0) {
            ++value;
         } else {
            --value;
         }
      }

      return value;
   }
}
