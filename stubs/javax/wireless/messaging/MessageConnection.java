/*
 * Stand-in for JSR-120 javax.wireless.messaging.MessageConnection: only the members the MIDlets
 * call. Connector.open("sms://...") returns stubs/org/microemu/cldc/sms/Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
