/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which no
 * registry serves: only the members the MIDlets call. See stubs/org/microemu/cldc/sms.
 */
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
