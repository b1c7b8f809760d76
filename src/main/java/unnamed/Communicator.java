/*
 * Keeps an outbound queue of ResourceRef messages guarded by lock, and starts a fixed array of
 * HttpWorker threads in the constructor, each given this instance. The remove methods drop queued
 * kind-0 entries by type code or by position. When a request finishes, dispatchMessage releases
 * its route timestamps, tells the MapController and then every registered Screen. pause and resume
 * share a static nesting count and notify screens only at the outermost call. It also sends pings
 * over a given HttpConnection, sends SMS on a short-lived thread, tallies byte counts and replaces
 * workers whose last request is older than the timeout.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Manages a pool of background HTTP workers, the outgoing message queue, and
 * the set of screens that display progress or results from server
 * transactions.
 */
public final class Communicator {

    ////////////////////////////////////////////////////////////
    //////////////////////// Variables ////////////////////////
    ////////////////////////////////////////////////////////////
    /** Time in milliseconds after which a worker thread is considered hung.
     *  Hung workers are forcibly replaced by {@link #checkWorkers()}. */
    private long threadTimeoutMs = 100000L;
    public static long minIntervalMs = 5000L;
    /**
     * Recomputed on every maybeSendPing call as settings.version minutes.
     */
    private long intervalMs = 60000L;
    /**
     * Set here only by resetTimers; a ping goes out only while now minus this is below intervalMs.
     */
    private long lastActivity;
    /**
     * Time of the last ping attempt, also set by resetTimers; pings are kept more than 5000 ms
     * apart.
     */
    private long lastSent;
    /** Outbound message queue. */
    private Vector messages;
    /** Number of parallel HTTP workers. */
    private static final int threadCount = AppConfig.getMaxPoints();
    /**
     * Slot i always holds the worker built with index i; checkWorkers replaces entries in place.
     */
    private HttpWorker[] workers;
    private Vector listeners;
    /**
     * Set by addMessage and cleared by takeMessage once the queue is empty; the remove methods
     * leave it unchanged.
     */
    public boolean hasMessages;
    /**
     * Guards the queue and pauseCount; the byte counters and timers synchronize on this object
     * instead.
     */
    public Object lock;
    private MapController host;
    public int sentBytes = 0;
    public int receivedBytes = 0;
    /**
     * Static, so pause nesting is shared by all Communicator instances.
     */
    public static int pauseCount = 0;
    public boolean paused = false;


    ////////////////////////////////////////////////////////////
    //////////////////////// Methods ///////////////////////////
    ////////////////////////////////////////////////////////////
    public final String toString() {
        return "Comm";
    }

    //________________________________________________ ADD MESSAGE
    public final void addMessage(ResourceRef v) {
        synchronized (lock) {
            // Appends at the end, so takeMessage(0) hands out messages oldest first.
            messages.addElement(v);
            hasMessages = true;
        }
    }

    //________________________________________________ TAKE MESSAGE
    public final ResourceRef takeMessage(int i) {
        if (i > messages.size()) {
            return null;
        }
        ResourceRef v = null;
        synchronized (lock) {
            try {
                // The 50 ms sleep happens while holding lock, so other queue operations wait
                // behind each take.
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            if (!messages.isEmpty()) {
                try {
                    // A non-ResourceRef element throws ClassCastException before removal, so it
                    // stays queued and null is returned.
                    v = (ResourceRef) messages.elementAt(i);
                    messages.removeElementAt(i);

                } catch (ClassCastException _ex) {
                }
            }
            // Clears the flag whenever the queue ends up empty, whether or not an element was
            // taken.
            if (messages.isEmpty()) {
                hasMessages = false;
            }
        }
        return v;
    }

    //________________________________________________ REMOVE MESSAGES OF TYPE
    public final void removeMessagesOfType(String type) {
        // Same removal, with no states marked for resend.
        removeMessagesOfTypeAndAck(type, null);
    }

    //________________________________________________ REMOVE MESSAGE OF TYPE AND ACK
    /**
     * Removes every queued message of a certain type.
     * When "RQMA" messages are removed, every state in {@code ss} whose id is
     * referenced by a removed message is marked to be sent again.
     *
     * @param type type of message that must be removed
     * @param ss states that must be re-sent, may be null
     */
    public final void removeMessagesOfTypeAndAck(String type, SessionState[] ss) {
        // A null type removes nothing.
        if (type == null) {
            return;
        }

        // the resource request reference
        ResourceRef rr;
        synchronized (lock) {
            for (int i = 0; i < messages.size(); i++) {
                // Only kind-0 entries are inspected; entries of other kinds stay queued whatever
                // their address.
                if (((ResourceRef) messages.elementAt(i)).kind == 0) {
                    rr = (ResourceRef) messages.elementAt(i);
                    String typeVal = rr.address;
                    // The type code is the four characters after the first '$'; with no '$',
                    // indexOf gives -1 and the first four characters are used. Example:
                    // "abc$RQMA7" gives posVal 4 and "RQMA".
                    int posVal = typeVal.indexOf("$") + 1;
                    // parsed message type
                    String pm = typeVal.substring(posVal, posVal + 4);
                    try {
                        if (pm.equals(type)) {
                            // the removed acknowledgment request referenced
                            // some states, those must be sent again
                            if (type.equals("RQMA") && ss != null) {
                                // Each timestamp of the removed request is matched against
                                // stateId; the first matching state gets kind 0 and the break
                                // skips later states with the same id.
                                for (int j = 0; j < rr.timestamps.length; j++) {
                                    for (int k = 0; k < ss.length; k++) {
                                        if (rr.timestamps[j] == ss[k].stateId) {
                                            // mark the state to be sent again
                                            ss[k].kind = 0;
                                            // state found, we break the loop
                                            break;
                                        }
                                    }
                                }
                            }

                            messages.removeElementAt(i);
                            // Steps back so the element shifted into slot i is checked next;
                            // without this it would be skipped.
                            i--;
                        }
                    } catch (Throwable t) {
                        // A failure on one entry is printed and the loop continues with the next.
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    //________________________________________________ REMOVE MESSAGES BY CODE
    public final void removeMessagesByCode(int pos) {
        // -1 stands for no position; nothing is removed.
        if (pos == -1) {
            return;
        }
        ResourceRef rr;
        synchronized (lock) {
            for (int i = 0; i < messages.size(); i++) {
                // As with removal by type, only kind-0 entries can match.
                if (((ResourceRef) messages.elementAt(i)).kind == 0) {
                    rr = (ResourceRef) messages.elementAt(i);
                    try {
                        if (rr.position == pos) {
                            messages.removeElementAt(i);
                            i--;
                        }
                    } catch (Throwable _ex) {
                        _ex.printStackTrace();
                    }
                }
            }
        }
    }

    //________________________________________________ START WORKER
    private void startWorkers(MapController c) {
        workers = new HttpWorker[threadCount];
        for (int i = 0; i < threadCount; i++) {
            // Only worker 0 gets true as its third argument; checkWorkers rebuilds replacements
            // with the same arguments.
            workers[i] = new HttpWorker(i, this, i == 0, c);
            workers[i].start();
        }
    }

    //________________________________________________ STOP WORKERS
    public final void stopWorkers() {
        // Requires the array filled by the constructor.
        for (int i = 0; i < threadCount; i++) {
            workers[i].shutdown();
        }
    }

    public Communicator(MapController c) {
        lock = new Object();
        messages = new Vector();
        hasMessages = false;
        host = c;
        // Workers start last, after the queue and lock exist, since each worker receives this
        // instance.
        startWorkers(c);
    }

    //________________________________________________ ADD LISTENER
    public final void addListener(Screen l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Registration is lazy and duplicates, by equals, are ignored.
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    //________________________________________________ REMOVE LISTENER
    public final void removeListener(Screen l2) {
        // Removing before any listener was added does nothing.
        if (listeners == null) {
            return;
        }
        listeners.removeElement(l2);
    }

    //________________________________________________ PAUSE
    public final void pause() {
        // paused is set on every call, before the nesting check.
        paused = true;
        synchronized (lock) {
            pauseCount++;
            // Only the outermost pause notifies screens. Example: pause, pause, resume calls
            // onCommPaused once and onCommResumed not yet.
            if (pauseCount > 1) {
                return;
            }
        }
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((Screen) listeners.elementAt(i)).onCommPaused();
        }

    }

    //________________________________________________ RESUME
    public final void resume() {
        synchronized (lock) {
            pauseCount--;
            // Screens are notified and paused is cleared only once the count drops to zero or
            // below.
            if (pauseCount > 0) {
                return;
            }
        }
        paused = false;
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((Screen) listeners.elementAt(i)).onCommResumed();
        }

    }

    //________________________________________________ DISPATCH MESSAGE
    public final void dispatchMessage(boolean flag, ResourceRef rr) {
        // Timestamps are released even when no listeners exist, but the host and screens hear of
        // the request only when listeners are registered.
        releaseResources(rr);
        if (listeners == null) {
            return;
        }
        // Kinds 1 through 6 force flag to false, so only other kinds, such as 0, can pass true on.
        if (rr.kind == 2 || rr.kind == 3 || rr.kind == 4 || rr.kind == 1 || rr.kind == 5 || rr.kind == 6) {
            flag = false;
        }

        host.handleMessageDone(rr);

        // A true flag while the game is offline shuts the game down before the screens are told.
        if (flag && MainScreenManager.getInstance().game.offline) {
            MainScreenManager.getInstance().game.shutdown();
        }

        for (int i = 0; i < listeners.size(); i++) {
            Screen cs = (Screen) listeners.elementAt(i);
            // Each screen gets the flag, the request kind and its position.
            cs.onRequestDone(flag, rr.kind, rr.position);
        }
    }

    //________________________________________________ RELEASE RESOURCES
    private void releaseResources(ResourceRef event) {
        if (event == null) {
            return;
        }

        int length;
        // Null or empty timestamps mean nothing to update, and refresh is skipped too.
        if (event.timestamps != null && event.timestamps.length > 0) {
            length = event.timestamps.length;
        } else {
            // nothing to release
            return;
        }

        for (int i = 0; i < length; i++) {
            host.routeManager.updateIfChanged(event.timestamps[i]);
        }
        // Refresh runs once after all updates rather than per timestamp.
        host.routeManager.refresh();
    }

    //________________________________________________ SEND PING
    public final void maybeSendPing(OutputStream os, HttpConnection hc) {
        long current = System.currentTimeMillis();
        // Example: version 3 gives intervalMs 180000, three minutes.
        intervalMs = MainScreenManager.getInstance().game.settings.version * 60000;
        // Pings only while there was activity within intervalMs and more than 5000 ms have passed
        // since the last ping; lastSent moves only when a ping was attempted.
        if ((current - lastActivity < intervalMs) && (current - lastSent > 5000L)) {
            sendPing(os, hc);
            lastSent = current;
        }
    }

    private boolean sendPing(OutputStream os, HttpConnection hc) {
        boolean ok = true;
        // First opens and closes a separate GET connection; its result does not affect ok.
        pingUrl("http://www.tracker.example/gprs/v4.html", hc);

        String ping = " ";
        try {
            // A null hc returns false, though the finally block still runs and closes the caller's
            // os.
            if (hc == null) {
                return false;
            }

            // The os argument is replaced by hc's own output stream.
            os = hc.openOutputStream();

            byte[] message = ping.getBytes();
            os.write(message, 0, message.length);
            addSentBytes(ping.getBytes().length);

            // getLength returns -1 when the length is unknown, so only a positive length is
            // counted as received.
            int bytesCounter = (int) hc.getLength();
            if (bytesCounter > 0) {
                addReceivedBytes(bytesCounter);
            }

        } catch (IOException e) {
            ok = false;
        } finally {
            // The nested finally closes hc even if closing os throws; any close failure makes the
            // result false.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                ok = false;
            } finally {
                try {
                    if (hc != null) {
                        hc.close();
                    }
                } catch (IOException a) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Only a failed open or setRequestMethod returns false; the connection is closed in finally
     * either way.
     */
    private static boolean pingUrl(String url, HttpConnection _cn) {
        try {
            HttpConnection cn = (HttpConnection) Connector.open(url);
            try {
                cn.setRequestMethod(HttpConnection.GET);
            } finally {
                cn.close();
            }
        } catch (IOException io) {
            return false;
        }
        return true;
    }

    //________________________________________________ SEND SMS
    private static final class SmsSender extends Thread {

        public String address;
        public int port;
        public String text;
        /**
         * Starts false and is set to true by run once the message has been sent.
         */
        public boolean success = false;

        SmsSender(String to, int port0, String text0) {
            address = to;
            port = port0;
            text = text0;
            success = false;
        }

        public final void run() {
            address = "sms://" + address;
            if (port != -1) {
                address = address + ":" + port;
            }

            MessageConnection conn = null;

            try {
                conn = (MessageConnection) Connector.open(address);
                if (conn == null) {
                    success = false;
                    return;
                }

                TextMessage toClient = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

                toClient.setAddress(address);
                toClient.setPayloadText(text);

                try {
                    conn.send(toClient);
                    success = true;
                } catch (Exception e) {
                    success = false;
                }
                // Closes after both outcomes; if close throws here, the outer catch sets success
                // back to false even after a good send.
                conn.close();


            } catch (Exception e) {
                // Any exception from open, newMessage or the cast lands here, and the connection
                // is closed if it was opened.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (IOException _ex) {
                    }
                }
                success = false;
            }

        }
    }

    public final void sendSms(String address, int port0, String text, Screen sc) {
        String k;
        SmsSender smsTask = new SmsSender(address, port0, text);
        smsTask.start();
        try {
            // Waits a fixed 1000 ms and reads success once, so a send still running then is
            // reported with the WSMS text.
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        k = smsTask.success ? "SmsWasSuccSent" : "WSMS";
        sc.showDialog(Localizer.getInstance().getString(k), -1, AppConstants.smsPopupStyle, null, (byte) 5, 5000L, sc.screenId, false, true);
    }

    /**
     * Synchronized on this, not on lock, so counting never waits behind queue operations.
     */
    public final synchronized void addSentBytes(int n) {
        this.sentBytes += n;
    }

    public final synchronized void addReceivedBytes(int n) {
        this.receivedBytes += n;
    }

    public final synchronized void resetTimers() {
        // Setting both times to now also blocks the next ping for 5000 ms.
        this.lastActivity = this.lastSent = System.currentTimeMillis();
    }

    public final void checkWorkers() {
        long cur;
        long last;
        cur = System.currentTimeMillis();

        for (int i = 0; i < threadCount; i++) {
            last = workers[i].lastRequestTime;
            // A lastRequestTime of -1 skips the slot; otherwise a worker whose lastRequestTime is
            // more than threadTimeoutMs (100 s) old is shut down and a fresh worker takes slot i
            // with the arguments startWorkers uses.
            if (last != -1L && cur - last > threadTimeoutMs) {
                workers[i].shutdown();
                workers[i] = new HttpWorker(i, this, i == 0, host);
                workers[i].start();
            }
        }
    }
}
