/*
 * Plays sounds and media on one long-running background thread and downloads sound files into
 * AppStorage. run switches on the shared static mediaLocator. While it is null, arrays queued by
 * queueIndices or addToQueue are loaded from storage, joined into one buffer and played. Once play
 * sets a locator, the media is either played from it directly on low-memory devices or requested
 * through the controller and played after onStreamReady hands over the stream. startPlayer blocks
 * on this object's monitor until playerUpdate notifies it or a time limit passes, and postEvent
 * clears the locator so the loop returns to the queue. startDownload, storeSound, removeSound and
 * onStreamReady share counters that decide when finishDownload runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Player;

/**
 * Singleton class that plays as background thread
 */

public final class MediaPlayerThread
        extends Thread
        implements javax.microedition.media.PlayerListener
{
    //////////////////////////////////////////////////////////////////////////////////
    //                            Data members
    //////////////////////////////////////////////////////////////////////////////////

    private Vector queue;
    /**
     * Holds the per-name byte arrays of the queue entry being played; cleared after playback.
     */
    private byte[][] byteStreamArray;
    /**
     * Source of the current player when it is not built from a locator; closePlayer closes it.
     */
    private InputStream inputStream;
    private static final String defaultType = AppConfig.getAudioMimeType();
    /**
     * Mime type for the next player; postEvent resets it to the default.
     */
    private static String       mimeType;
    private Player player;
    private MapController controller;
    /**
     * Checked once per loop pass, so a replaced thread stops only after its current pass, which
     * may include a whole playback.
     */
    private boolean terminateThread;

   private static MediaPlayerThread instance;

   /**
    * expectedCount caps loadedCount in storeSound; 0 means no cap.
    */
   public int expectedCount, loadedCount;

   /**
    * dataTransactionCount is the number of files the current download requested, and 0 when none
    * is running. failureCount counts every reply, stored or failed, and finishDownload runs once
    * it reaches dataTransactionCount.
    */
   private int dataTransactionCount, failureCount;

   /**
    * loadFailed marks a failed single file and terminateDownload a failed tar archive. After a tar
    * failure, further replies are still counted but no longer stored.
    */
   private boolean loadFailed, terminateDownload;
 
   /**
    * Shared with run: null selects the queue, and anything else selects the single media set by
    * play.
    */
   private static String mediaLocator;

   /**
    * Applied as the mute state of each new player's volume control.
    */
   private boolean mutingOn;

   private javax.microedition.media.control.VolumeControl volumeControl;

   /**
    * Level passed to the volume control; at 0, startPlayer skips playback while the game needs a
    * refresh.
    */
   public int volume;

    //////////////////////////////////////////////////////////////////////////////////
    //                            Internal methods
    //////////////////////////////////////////////////////////////////////////////////

    private MediaPlayerThread(MapController controller) {
         queue = new Vector();
         this.controller = controller;
         terminateThread = false;
         // volume stays 0 when there is no controller or no settings.
         if (controller != null && controller.settings != null) {
            volume = controller.settings.getVolume();
         }
         mutingOn = false;
    }

    public static MediaPlayerThread getInstance() {
        // A new thread is made when none exists or the current one holds no controller; the old
        // one is told to end.
        if (instance == null
            || instance.controller == null)
        {
            MainScreenManager mgr = MainScreenManager.getInstance();
            MapController g = mgr != null ? mgr.game : null;
            if (instance != null) {
                instance.terminateThread = true;
            }
            instance = new MediaPlayerThread(g);
            // The shared locator, mime type and play state are reset together with each new
            // thread.
            mediaLocator = AppConstants.emptyValue;
            mimeType = defaultType;
            playState = STATE_IDLE;
            instance.setPriority(MAX_PRIORITY);
            instance.start();
        }
        return instance;
    }

    /**
     * Prepares the given media for playback by the thread.
     * @param locator String
     * @param type String mime type
     * @param kind byte media type
     * @return MediaPlayerThread
     */
    public static MediaPlayerThread play(String locator, String type, byte kind) {
        // Only sets the shared fields and returns at once; the thread's next loop pass acts on
        // them.
        instance = getInstance();
        mediaLocator = locator;
        mimeType = type;
        // PENDING makes run request the media once before it starts polling for the stream.
        playState = STATE_PENDING;
        mediaType = kind;
        return instance;
    }
    
    /**
     * All names from one call form one queue entry and are played as one joined stream.
     */
    public synchronized void queueIndices(int[] indices) {
        String[] names = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            int len;
            names[i] = "" + indices[i];
            // Names are padded with zeros to at least three digits, so 7 becomes 007, the same
            // form startDownload probes with 001.
            if ((len = names[i].length()) < 3) {
                names[i] = UnitFormatter.getInstance()
                                        .padLeft(names[i], 3 - len, '0');
            }
            names[i] = names[i] + AppConfig.getAudioExtension();
        }
        addToQueue(names);        
    }

    public synchronized void queueIndex(int index) {
        queueIndices(new int[] { index });
    }
    
    /**
     * Basic thread routine
     */
    public final void run() {
        while (!terminateThread) {
            try {
                if (mediaLocator == null) {
                    // Queue mode: with nothing queued, the thread sleeps 500 ms and polls again.
                    String[] names = pollQueue();
                    if (names == null) try {
                        // wait half a second
                        Thread.sleep(500);
                        continue;
                    } catch (Exception ex) {
                        continue;
                    }
                    byteStreamArray = new byte[names.length][];
                    byteStreamArray = loadBytes(names);
                    int length = 0;
                    // Names that could not be loaded have a null entry and are skipped, so the
                    // buffer holds only the sounds that were found, in queue order.
                    for (int i = 0; i < names.length; i++) {
                        if (byteStreamArray[i] != null) {
                            length += byteStreamArray[i].length;
                        }
                    }
                    byte[] buffer = new byte[length];
                    int ind = 0;
                    for (int i = 0; i < names.length; i++) {
                        if (byteStreamArray[i] != null) {
                            System.arraycopy(byteStreamArray[i], 0,
                                             buffer, ind, byteStreamArray[i].length);
                            ind += byteStreamArray[i].length;
                        }
                    }
                    inputStream = new ByteArrayInputStream(buffer);
                    try {
                        if (inputStream != null) {
                            // Blocks until the sound ends, fails or reaches its time limit. Errors
                            // are swallowed, so the loop moves on to the next entry.
                            startPlayer();
                        }
                    } catch (Exception ex) {
                    }
                    byteStreamArray = null;
                    // A one-second gap between queue entries.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {}
                } else {
                    try {
                        // Type 6 is only requested; onStreamReady stores it instead of playing it.
                        if (mediaType == 6) {
                            if (playState == STATE_PENDING) {
                                playState = STATE_IDLE;
                                requestDownload();
                            }
                        } else {
                            // On low-memory devices the platform opens the locator itself.
                            if (AppConfig.isLowMemory()) {
                                startPlayer();
                            } else {
                                // STREAM is set by onStreamReady for types 3 and 4. After
                                // playback, postEvent(22) clears the locator and returns to queue
                                // mode, and continue skips the trailing sleep.
                                if (playState == STATE_STREAM) {
                                    startPlayer();
                                    postEvent(22);
                                    continue;
                                } else {
                                    // The request is sent only once; later passes just wait for
                                    // the stream.
                                    if (playState == STATE_PENDING) {
                                        playState = STATE_IDLE;
                                        requestDownload();
                                    }
                                    try {
                                        // wait half a second
                                        Thread.sleep(500);
                                    } catch (Exception ex) {}
                                }
                            }
                         }
                    } catch (Exception ex) {
                        // Any failure in locator mode drops the locator and reports command 23.
                        postEvent(23);
                    }
                }
            } catch (Throwable t) {
                // on any failure free memory
                MainScreenManager.collectGarbage();
            }
            // wait a bit
            try {
                Thread.sleep(200);
            } catch (Exception ex) {}
        }
        // thread terminated
    }

    /**
     * Builds, starts and then waits for one player, and closes it before returning. Video (type 4)
     * waits until notified; other media wait for the duration plus one second, or for timeout when
     * the duration is unknown. For example, a duration of 3000000 microseconds waits 4000 ms. The
     * wait releases this object's monitor, so the synchronized queue methods stay usable during
     * playback.
     */
    private void startPlayer() throws Exception {
        // With volume 0 and a pending refresh, nothing is played at all.
        if (MainScreenManager.getInstance().game.needsRefresh()) {
            if (volume == 0) {
                return;
            }
        }
        if (AppConfig.isLowMemory() && mediaLocator != null) {
            player = javax.microedition.media.Manager.createPlayer(mediaLocator);
            
        } else {
            player = javax.microedition.media.Manager.createPlayer(inputStream, mimeType);
        }
        player.addPlayerListener(this);
        
        // Realize and prefetch come before reading controls, because JSR-135 players expose
        // controls only once realized.
        player.realize();
        player.prefetch();
        // Not every player offers volume control; without it, level and mute are left as the
        // player has them.
        volumeControl = (javax.microedition.media.control.VolumeControl)
                            ((javax.microedition.media.Controllable) player)
                                .getControl("VolumeControl");
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
            volumeControl.setMute(mutingOn);
        }
        try {
            player.start();
        } catch (Exception ex) {
        }
        if (mediaType == 4) {
            javax.microedition.media.control.VideoControl vc =
                (javax.microedition.media.control.VideoControl)
                  ((javax.microedition.media.Controllable) player)
                  .getControl("VideoControl");
            // Video is shown on its own canvas; the CLOSED event later returns to the previous
            // display.
            DisplayManager.show(new VideoCanvas(vc, player));
        }
        synchronized (this) {
            if (mediaType == 4) {
                wait();
            } else {
                long durationTime = -1;
                try {
                    durationTime = player.getDuration();
                } catch (Exception ex) {
                }
                if (durationTime > 0) {
                    // duration is in microseconds; wait one extra second
                    wait(durationTime / 1000 + 1000);
                } else {
                    wait(timeout);
                }
            }
        }
        // Closes the player if playerUpdate has not already done so.
        stopPlayer();
    }

    /**
     * <b>NOTE:</b> the following player events are reported:
     * <ul>
     *  <li>BUFFERING_STARTED</li>
     *  <li>BUFFERING_STOPPED</li>
     *  <li>STARTED</li>
     *  <li>STOPPED</li>
     *  <li>END_OF_MEDIA</li>
     *  <li>DURATION_UPDATED</li>
     *  <li>DEVICE_UNAVAILABLE</li>
     *  <li>DEVICE_AVAILABLE</li>
     *  <li>VOLUME_CHANGED</li>
     *  <li>SIZE_CHANGED</li>
     *  <li>ERROR</li>
     *  <li>CLOSED</li>
     * </ul>
     * @param p Player
     * @param event String
     * @param eventData Object
     */
    public final void playerUpdate(Player p, String event, Object eventData) {
        // Exceptions raised while handling a player event are swallowed.
        try {
            if (event.equals(
                javax.microedition.media.PlayerListener.STARTED))
            {
                // STARTED clears the locator through postEvent, so locator mode does not start the
                // same media again.
                postEvent(22);
            } else if (event.equals(
                javax.microedition.media.PlayerListener.END_OF_MEDIA))
            {
                // Closing the player produces the CLOSED event, which wakes startPlayer.
                closePlayer(p);
            } else if (event.equals(
                javax.microedition.media.PlayerListener.CLOSED))
            {
                // Video clean-up: return to the previous display and clear the media type.
                if (mediaType == 4) {
                    DisplayManager.show(DisplayManager.getPrevious());
                    mediaType = -1;
                }
                synchronized (this) {
                    notify();
                }
            } else if (event.equals(
                javax.microedition.media.PlayerListener.ERROR))
            {
                // On an error the player is closed and the waiting startPlayer is woken at once.
                closePlayer(p);
                synchronized (this) {
                    notify();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Puts run back into queue mode with the default mime type and the idle state, then hands
     * command to MainScreenManager wrapped in an AdGroup.
     */
    private static void postEvent(int command) {
        mediaLocator = null;
        mimeType = defaultType;
        playState = STATE_IDLE;
        MainScreenManager mgr = MainScreenManager.getInstance();
        mgr.handleCommand(new AdGroup(command, null, null));
    }


    //////////////////////////////////////////////////////////////////////////////////
    //                            Queue management
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Add string array to queue
     * @param names String[]
     */
    public final synchronized void addToQueue(String[] names) {
        queue.addElement(names);
    }

    /**
     * Clear queue from cached elements
     */
    public final synchronized void clearQueue() {
        queue.removeAllElements();
    }

    /**
     * Poll next string array from queue
     * @return String[]
     */
    private synchronized String[] pollQueue() {
        // Returns the oldest entry first, or null when the queue is empty.
        if (queue.size() > 0) {
            String[] names = (String[]) queue.elementAt(0);
            queue.removeElementAt(0);
            return names;
        }
        return null;
    }

    /**
     * Loads the byte arrays for the given names from the storage.
     * @return byte[][] the byte-arrays that where loaded
     */
    private static byte[][]
        loadBytes(String[] uriList)
    {
        byte[][] bytesArray = null;
        // read array
        if ((bytesArray = AppStorage.getInstance().loadAudios(uriList)) != null) {
            return bytesArray;
        }
        return null;
    }

    private static byte[] readBytes(String uri) {
        byte[] bytes = null;
        // read array
        if ((bytes = AppStorage.getInstance().loadAudio(uri)) != null) {
            return bytes;
        }
        return null;
    }

    /**
     * Asks the controller to fetch the locator as the current media type.
     */
    private void requestDownload() {
        controller.sendBytes(mediaLocator, mediaType);
    }

    /**
     * Requests every sound file listed in settings and mutes the game until finishDownload runs.
     * It returns at once while a download is still counted as running. Without force, nothing is
     * fetched when 001 plus the audio extension is already stored.
     */
    public final void startDownload(boolean force) {
        MapController game = MainScreenManager.getInstance().game;
        if (dataTransactionCount > 0) {
            return;
        }
        game.setMuted(true);
        String clientName = game.clientName;
        // The client name used in the path falls back to settings.charset.
        if (clientName == null) {
            clientName = game.settings.charset;
        }
        if (force || readBytes("001" + AppConfig.getAudioExtension()) == null) {
            String rootUri = null;
            // Each file is requested from downloadBase + locale + "/" + client name + "/" + file
            // name. With no base configured, the game is unmuted and nothing is sent.
            if ((rootUri = game.settings.downloadBase) != null) {
                rootUri += AppConfig.getLocale() + "/" + clientName + "/";
            }
            if (rootUri == null || rootUri.equals("")) {
                game.setMuted(false);
                return;
            }
            String[] fileNames = game.settings.soundFiles;
            loadFailed = false;
            terminateDownload = false;
            failureCount = 0;
            loadedCount = 0;
            // Every requested file must be answered through storeSound, removeSound or
            // onStreamReady before finishDownload runs.
            dataTransactionCount = fileNames.length;
            boolean containsTar = true;
            for (int i = 0; i < fileNames.length; i++) {
                // Names ending in tar are requested as type 2 and all other files as type 5.
                if (fileNames[i].endsWith("tar")) {
                    containsTar = false;
                    game.sendBytes(rootUri + fileNames[i], (byte) 2); // tar archive
                } else {
                    game.sendBytes(rootUri + fileNames[i], (byte) 5);
                }
            }
            // single files are only counted when no tar archive is requested
            if (containsTar) {
                expectedCount = fileNames.length;
            } else {
                expectedCount = 0;
            }
        } else {
            // sounds are already stored, so unmute
            game.setMuted(false);
        }
    }

    public final void onStreamReady(InputStream stream, byte mediaType) {
        // Type 6 is read fully, saved as sponsor audio, and followed by command 38; it does not
        // count as a download reply.
        if (mediaType == 6) {
            byte[] bytes = readAll(stream);
            AppStorage.getInstance().saveSponsorAudio(bytes);
            postEvent(38);
            return;
        } else if (mediaType == 3
                   || mediaType == 4)
        {
            // Types 3 and 4 are only handed over; run plays them when it sees STREAM.
            this.inputStream = stream;
            playState = STATE_STREAM;
            return;
        }
        // Any other type counts as a download reply. Its entries are stored by name, each adding
        // one to loadedCount, unless a tar failure has stopped the download.
        failureCount++;
        if (!terminateDownload) {
            String uri;
            StreamEntryReader reader = new StreamEntryReader(stream);
            AppStorage storage = AppStorage.getInstance();
            Payload entry;
            while (true) {
                try {
                    // readEntry returns null at the end of the stream; an error on one entry is
                    // ignored and reading goes on.
                    if ((entry = reader.readEntry()) == null) {
                        break;
                    }
                    uri = entry.name;
                    ByteHolder holder = new ByteHolder(entry.data);
                    storage.addAudio(uri, holder);
                    loadedCount++;
                } catch (Throwable t) {
                }
            }
        }
        if (failureCount >= dataTransactionCount) {
            finishDownload();
        }
    }

    /**
     * Ends a download: unmutes the game and clears dataTransactionCount so that startDownload may
     * run again. It shows a failure dialog on the current screen when a single file failed and no
     * tar did.
     */
    private void finishDownload() {
        // The sound language (charset) is updated only when more than one file loaded and no tar
        // failed.
        if (!terminateDownload && controller.clientName != null) {
            if (loadedCount > 1) {
                controller.settings.charset = controller.clientName;
            }
        }
        controller.setMuted(false);
        dataTransactionCount = 0;
        if (loadFailed && !terminateDownload) {
            MainScreenManager mgr = MainScreenManager.getInstance();
            mgr.currentScreen.showDialog(
                Localizer.getInstance().getString("MessageFailedDownloadingSound"),
                -1, AppConstants.DIALOG_LAYOUT, 
                new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)),
                null, (byte) 2, -1, false, true);
        }
    }

    /**
     * Reply for one downloaded file, stored under its name without the path. A null urn returns
     * without being counted. Example: x/y/001 plus the extension is stored as 001 plus the
     * extension.
     */
    public final void storeSound(String urn, byte[] content) {
        if (urn == null) {
            return;
        }
        failureCount++;
        if (!terminateDownload) {
            String filename = stripPath(urn);
            String uri = filename;
            try {
                if (content != null) {
                    AppStorage storage = AppStorage.getInstance();
                    ByteHolder holder = new ByteHolder(content);
                    storage.addAudio(uri, holder);
                    // With expectedCount set, loadedCount never climbs past it; at 0, every stored
                    // file counts.
                    if (expectedCount == 0 || expectedCount > loadedCount) {
                        loadedCount++;
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (failureCount >= dataTransactionCount) {
            finishDownload();
        }
    }

    /**
     * Failure reply. A failed tar stops storing for the rest of the download. A failed single file
     * still adds to loadedCount and sets loadFailed for the dialog.
     */
    public final void removeSound(String urn) {
        failureCount++;
        if (!terminateDownload) {
            if (urn.endsWith("tar")) {
                terminateDownload = true;
            } else {
                loadedCount ++;
                loadFailed = true;
            }
        }
        if (failureCount >= dataTransactionCount) {
            finishDownload();
        }
    }

     /**
      * Keeps the text after the last slash, so x/y/z.tar gives z.tar; text without a slash is
      * returned as is.
      */
     private static String stripPath(String uri) {
        int slashIndex = -1;
        if ((slashIndex = uri.lastIndexOf('/')) > -1) {
            StringBuffer strBuf = new StringBuffer(uri);
            strBuf.delete(0, slashIndex + 1);
            return strBuf.toString();
        }
        return uri;
    }

    /**
     * Does nothing when no player exists or it is already closed.
     */
    public final void stopPlayer() {
        if (player != null
            && player.getState() != javax.microedition.media.Player.CLOSED)
        {
            closePlayer(player);
        }
    }

    /**
     * Closes the input stream before the player; an IOException there does not prevent the player
     * from being closed.
     */
    private void closePlayer(Player p) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ex) {}
        p.close();
    }

    /**
     * Reads to the end of the stream one byte at a time into a 32767-byte buffer and returns a
     * copy of the used part; an IOException gives null.
     */
    private static byte[] readAll(InputStream is) {
        byte[] data = null;
        byte[] read = null;
        try {
            int read1 = 0,
                read2 = 0,
                total = 0;
            read = new byte[32767]; 
            while ((read1 = is.read()) != -1) {
                read[total++] = (byte) read1;
            }
            data = new byte[total];
            System.arraycopy(read, 0, data, 0, total);
            return data;
        } catch (IOException ex) {
        }
        return null;
    }

    /**
     * Idle: nothing requested. Pending: set by play and not yet asked for. Stream: the
     * stream has arrived and is ready to play.
     */
    private static byte STATE_IDLE    = 0,
                        STATE_PENDING = 1,
                        STATE_STREAM  = 2;

    /**
     * run and postEvent change it, and it is public so other code can read it.
     */
    public static byte playState;

    /**
     * Shared by play, run, startPlayer and playerUpdate; 4 means video, and 6 means a stream that
     * is stored rather than played.
     */
    private static byte mediaType;

    private long timeout = 10000; // 10s

}
