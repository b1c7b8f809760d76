/*
 * Stand-in for JSR-120 javax.wireless.messaging.TextMessage: only the members the MIDlets call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
