/*
 * Stand-in for a phone's SMS service (JSR-120), which MicroEmulator 2.0.4 lacks: MicroEmulator's
 * Connector opens "sms://..." through this class.
 *
 * - "sms://+number[:port]" (client): send() prints the message on standard output.
 * - "sms://:port" (server): accepts messages from this machine on TCP 127.0.0.1:port (the SMS port
 *   itself, or the system property sms.loopback.port when set). Each line sent there is one text
 *   message, "<sender> <text>", e.g.  echo "+15550100 LNT#..." > /dev/tcp/127.0.0.1/PORT
 *   It reaches the MessageListener and receive().
 */
package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, Runnable {

    private String url;

    private ServerSocket server;

    private final Vector inbox = new Vector();

    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.url = name;
        String rest = name.substring("sms://".length());
        if (rest.startsWith(":")) {
            int port = Integer.getInteger("sms.loopback.port", Integer.parseInt(rest.substring(1))).intValue();
            c.server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(c, "sms-inbox");
            t.setDaemon(true);
            t.start();
        }
        return c;
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                for (String line; (line = in.readLine()) != null;) {
                    int sp = line.indexOf(' ');
                    Text m = new Text();
                    m.address = "sms://" + (sp < 0 ? "" : line.substring(0, sp));
                    m.text = sp < 0 ? line : line.substring(sp + 1);
                    deliver(m);
                }
                s.close();
            } catch (IOException e) {
                // closed, or a sender went away
            }
        }
    }

    private void deliver(Message m) {
        MessageListener l;
        synchronized (inbox) {
            inbox.addElement(m);
            inbox.notifyAll();
            l = listener;
        }
        if (l != null) {
            l.notifyIncomingMessage(this);
        }
    }

    public Message newMessage(String type) {
        Text m = new Text();
        m.address = url;
        return m;
    }

    public void send(Message message) throws IOException {
        if (server != null) {
            throw new IOException("server connection " + url + " cannot send");
        }
        System.out.println("[sms] to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException {
        if (server == null) {
            throw new IOException("client connection " + url + " cannot receive");
        }
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                if (server.isClosed()) {
                    throw new IOException("connection closed");
                }
                try {
                    inbox.wait(1000);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
            Message m = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return m;
        }
    }

    public void setMessageListener(MessageListener l) {
        synchronized (inbox) {
            listener = l;
        }
    }

    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private static final class Text implements TextMessage {
        String address;

        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String a) {
            address = a;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String t) {
            text = t;
        }
    }
}
