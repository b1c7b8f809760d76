/*
 * Declares a pair of methods: one returns a byte array, the other accepts one.
 */
package unnamed;

public interface ByteSerializable {
    byte[] getBytes2();

    void setBytes(byte[] bytes);
}
