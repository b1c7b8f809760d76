/*
 * Starts the application and listens for SMS on a server-mode connection. The first startApp call
 * runs initGame, which builds and shows the map screens, and then opens the SMS connection with
 * this object as its listener. Later startApp calls, such as a resume from pause, only repaint.
 * Incoming messages reach processMessage either through the listener callback or through a
 * separate thread started when the platform launched the app for a waiting push message.
 * processMessage stores the text, sender and count in public fields that other code reads.
 */
package locatioNet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.KeyCanvas;
import unnamed.DisplayManager;
import unnamed.DisplaySwitchException;
import unnamed.MainScreenManager;
import unnamed.UnitFormatter;
import unnamed.MapController;

/**
 * Entry point of the application; also receives SMS on the port from AppConfig.getSmsPort() as the
 * connection's MessageListener.
 */
public class MapMIDlet extends MIDlet implements MessageListener { 
	
	/**
	 * Created only by startMessageThread; shutdown interrupts it if it exists.
	 */
	public Thread messageThread;
	private MessageConnection messageConnection;
	private Message receivedMessage;
	/**
	 * lastMessageText, senderAddress and messageCount are written only in processMessage.
	 * messageCount rises by one for each message received, so a reader can spot a new message by
	 * comparing counts.
	 */
	public String lastMessageText = "";
	public String senderAddress = "";
    public int messageCount = 0;
	private MapController mapCanvas;
    public boolean paused = true;
    /**
     * Becomes true at the end of initGame, and from then on startApp skips setup.
     */
    public boolean initialized = false;
	 
    public void startApp() throws MIDletStateChangeException {
        try {
            paused = false;
            if (initialized) {
                showCanvas();
                return;
            }
            // Game setup runs before the SMS connection opens. An exception from either is printed
            // and swallowed, and startApp returns normally.
            initGame();
            initSmsConnection();
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initSmsConnection() {
        String address = new StringBuffer().append("sms://:")
                                           .append(AppConfig.getSmsPort())
                                           .toString();
        if (messageConnection == null) {
            try {
                // Push registration is skipped when the platform name is blackberry, in any case.
                // The filter "*" accepts any sender, and a failed registration is ignored so that
                // the connection is still opened.
                if (!AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
                    try {
                        PushRegistry.registerConnection(address, "locatioNet.MapMIDlet", "*");
                    }
                    catch (Exception e) {
                    }
                }
                // If opening fails, the IOException is printed and messageConnection stays null.
                messageConnection = (MessageConnection)Connector.open(address);
                messageConnection.setMessageListener(this);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // A pending push connection means the MIDlet was launched by an incoming message
        String[] connections = PushRegistry.listConnections(true);
        // listConnections(true) returns only connections that have input waiting, so the message
        // that launched the app is read at once.
        if (connections != null && connections.length>0) {
             startMessageThread();
        }
    }
    
    public final void startMessageThread() {
        Runnable task = new Runnable() {
            private final MapMIDlet midlet = MapMIDlet.this;
            public final void run() {
                midlet.processMessage(midlet.messageConnection);
            }
        };
        messageThread = new Thread(task);
        messageThread.start();
    }
    
    /**
     * The messaging implementation calls this when a message arrives, and the message is read on
     * that calling thread.
     */
    public void notifyIncomingMessage(MessageConnection connection) {
        processMessage(connection);
    }

    /**
     * Synchronized so that the push thread and the listener callbacks cannot interleave their
     * updates to the shared fields. An IOException leaves every field unchanged.
     */
    private synchronized void processMessage(MessageConnection connection) {
        try {
            receivedMessage = connection.receive();
            if (receivedMessage != null) {
                String messageText;
                if (receivedMessage instanceof TextMessage ) {
                    messageText = ((TextMessage)receivedMessage).getPayloadText();
                    senderAddress = ((TextMessage)receivedMessage).getAddress();
                } else {
                    // Binary payload is rendered as space-separated hex bytes
                    StringBuffer hexOutput = new StringBuffer();
                    // Each byte becomes two lowercase hex digits and a space; for example, bytes
                    // 0x05 and 0xAB give "05 ab ".
                    byte [] data = ((BinaryMessage)receivedMessage).getPayloadData();
                    for (int i=0;i<data.length;i++) {
                        int v = data[i] & 0xff;
                        if (v<16) hexOutput.append("0");
                        hexOutput.append(Integer.toHexString(v));
                        hexOutput.append(' ');
                    }
                    senderAddress = ((BinaryMessage)receivedMessage).getAddress();
                    messageText = hexOutput.toString();
                }
                if (!UnitFormatter.isEmpty(senderAddress)) {
                    int start = senderAddress.indexOf("+");
                    if (start == -1) {
                        start = senderAddress.indexOf("//");
                        if (start != -1) start += 2;
                    }
                    if (start!=-1)
                        senderAddress = senderAddress.substring(start);
                    int eon = senderAddress.indexOf(":");
                    if (eon>=0)
                        senderAddress = senderAddress.substring(0,eon);
                    senderAddress = new StringBuffer()
                                        .append(" ")
                                        .append(senderAddress)
                                        .toString();
                }
                // If a binary message's text does not start with LNT (case ignored), that text is
                // replaced by the raw payload decoded with the platform default charset.
                if (receivedMessage instanceof BinaryMessage && !messageText.toUpperCase().startsWith("LNT"))
                    messageText = new String(((BinaryMessage)receivedMessage).getPayloadData());
                lastMessageText = messageText;
                messageCount++;
            }
        } catch (IOException e) {}
    }

    /**
     * Order matters: AppConfig2 must hold the MIDlet before MapController is built, and the
     * screen manager must exist before gameState is set on it. If the display cannot switch to the
     * game screen the app is destroyed.
     */
    private void initGame() {
        initialized = false;
        AppConfig2.getInstance().midlet = this;
        mapCanvas = new MapController(this);
        MainScreenManager.getOrCreate(mapCanvas);
       
        MainScreenManager.getInstance().gameState = new KeyCanvas(MainScreenManager.getInstance());
        MainScreenManager.getGameState().midlet = this;
        
        mapCanvas.initialize();

        MainScreenManager.getInstance().switchScreen(100);
        
        DisplayManager.init(this, MainScreenManager.getGameState());
        try {
            DisplayManager.show(MainScreenManager.getGameState());
        } catch (DisplaySwitchException e) {
            try {
                destroyApp(true);
            } catch (MIDletStateChangeException e1) {
                e1.printStackTrace();
            }
        }
        initialized = true;
    }

    public final void showCanvas() {
        paused = false;
        ((Canvas)MainScreenManager.getGameState()).repaint();
    }

    public void pauseApp() {
        paused = true;
        MainScreenManager.getInstance().resetAll();
    }

    public void destroyApp(boolean arg0)
        throws MIDletStateChangeException {
        shutdown();
    }

    /**
     * Each step sits in its own try that catches Throwable, so a failure in one step does not skip
     * the later ones, and notifyDestroyed is reached in every case.
     */
    public final void shutdown() {
        try { 
            MainScreenManager.getInstance().game.stop(true);
        } catch (Throwable t) {
        }
        
        try {
            if (messageConnection != null) {
                // The listener is removed before close so that no callback arrives while the
                // connection is closing.
                messageConnection.setMessageListener(null);
                messageConnection.close();
            }
        } catch (Throwable e) {
        }
        
        try {
            if (messageThread != null)
                messageThread.interrupt();
        } catch (Throwable e) {
        } finally {
            notifyDestroyed();
        }    
    }
    
    public final void callNumber(final String number) {
        try {
            // For example, "123" becomes "tel:123". Failures are printed rather than thrown.
            platformRequest(new StringBuffer()
                                    .append("tel:")
                                    .append(number)
                                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean openUrl(String url) {
        try {
            // The boolean from platformRequest, which says whether the MIDlet must exit first, is
            // discarded. The method returns false in every case and ignores exceptions.
            platformRequest(url);
        } catch (Exception e) {
        }
        return false;
    }
}
