/*
 * Stand-in for JSR-120 javax.wireless.messaging.BinaryMessage: only the members the MIDlets call.
 */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {

    byte[] getPayloadData();
}
