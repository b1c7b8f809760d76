/*
 * Single background thread that plays sounds one at a time. playFile sets a static locator and
 * PLAY state that the run loop either hands to the owner (platform kind 0) or plays directly;
 * handleDownload supplies a stream in STREAM state; playSequence queues lists of numbered files
 * read from SettingsStore. startPlayer blocks until playerUpdate reports the player closed, so
 * playback is serial, and resetAndNotify ends a request by posting event 22 on start or 23 on
 * failure. requestSoundPack and handleDownload fetch and store the sound archive.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends Thread implements PlayerListener
{
	// list of filenames
	private Vector queue = new Vector();
	private static final String defaultMediaType = DeviceInfo.getMp3MimeType(); 
	private static String mediaType ;
	private static String mediaLocator;
	private GameState owner;
	private boolean stopped;
	private static SoundPlayer instance;
	public int fileCount;
        public int lastStatus;
	private Player player;

	private VolumeControl volumeControl;   
	/**
	 * The player playerUpdate last saw closed; startPlayer waits until it equals the player it
	 * started.
	 */
	private Player closedPlayer;


	private boolean muted;
	public int volume;
	
        private static byte STATE_IDLE = 0;
        private static byte STATE_PLAY= 1;
        private static byte STATE_STREAM= 2;

	/**
	 * Shared by playFile, handleDownload and resetAndNotify; the run loop reads it to decide which
	 * request to serve.
	 */
	private static byte state;
	private InputStream[] streams;
	private InputStream currentStream;
	private static byte mediaKind;
	private SoundPlayer( GameState owner) 
	{
		super();
		this.owner = owner;
		stopped = false;
                if (owner!=null) {
                    if (owner.userProfile!=null) {
                        volume = owner.userProfile.getVolume();
                    }
                }
		
		muted = false;
	}
	
	public static SoundPlayer getInstance()
	{
		// A new instance is made when there is none or it has no owner, then reset to idle and
		// started at top priority.
		if (instance==null || instance.owner==null) 
                {
                    AppContext ctx;
                    instance = new SoundPlayer( (ctx = AppContext.getInstance())!=null?ctx.appState:null);
                    mediaLocator = AppConstants.emptyValue;
                    mediaType = defaultMediaType;
                    state = STATE_IDLE;
                    instance.setPriority( Thread.MAX_PRIORITY );
                    instance.start();
		}
		return instance;
	}
	
	/**
	 * Only records the request; the run loop plays it.
	 */
	public static SoundPlayer playFile(String fileName,String mediaType_,byte kind) {
		instance = getInstance();
                mediaLocator = fileName;
		mediaType = mediaType_;
                state = STATE_PLAY ;
		mediaKind =kind;
		return instance;
	}	
	
	public final synchronized void playSequence( int[] indexes)
	{
		String[] fileNames = new String[indexes.length];
		for (int i=0; i< indexes.length;i++) {
                        // Indexes below 100 are padded by 3 - digits zeros, so 7 becomes 007 and 1
                        // gives the 001 name requestSoundPack checks for.
                        fileNames[i] = indexes[i]+"";
                        int digits = fileNames[i].length();
                        if (digits<3) {
                            StringUtil.initialize();
                            fileNames[i] = StringUtil.pad( fileNames[i], 3-digits, '0');
                        }
                        fileNames[i]+= DeviceInfo.getMp3Extension();  
		}
		enqueue (fileNames);
		
	}	
	
	public final synchronized void playIndex (int index) {
		playSequence (new int[] { index });
	}
	
	public final void run()
	{
		while (!stopped) {
			if (mediaLocator!=null) {
				try {
                                 // Platform kind 0 serves STREAM by playing the downloaded stream
                                 // and PLAY by passing the locator to the owner, then pauses 500
                                 // ms; other platforms play the locator directly.
                                 if (DeviceInfo.getPlatformKind()==0) {
                                    if (state==STATE_STREAM) {
                                        // resetAndNotify clears the locator first, so startPlayer
                                        // falls back to currentStream with the default media type.
                                        resetAndNotify(22);
                                        startPlayer();
					continue;
                                     }  
                                    if (state==STATE_PLAY) {  
                                         state = STATE_IDLE;
                                         playCurrent();
                                    }
                                    try {
					Thread.sleep (500);
                                    } catch (Exception e) {;}

                                  }  else startPlayer();
				} catch (Exception e) {
					// A failure posts event 23, whose reset clears the locator, so the request is
					// dropped rather than retried.
					Logger.logError (this, "file can not be played: "+mediaLocator);
					resetAndNotify(23);
				}
			} else {
				String[] fileNames = dequeue();
				if (fileNames==null) {
					try {
						Thread.sleep( 500);
					} catch (Exception e) {
						continue;
					}
				} else {
					// All streams of a sequence are opened before the first plays; those that open
					// as null are skipped.
					streams = new InputStream[ fileNames.length];
					for (int i=0;i<fileNames.length;i++) {
						streams[i] = openStream (fileNames[i]);
					}
					for (int i=0;i<fileNames.length;i++) {
						try {
                                                    currentStream = streams[i];
                                                    if (currentStream!=null)
							startPlayer();
							
						} catch (Exception e) {
							Logger.logError (this, "file can not be played"+fileNames[i]);
						}
					}
                                        streams = null;
                                        try {
						// One second pause after each sequence before the next is dequeued.
						Thread.sleep( 1000);
					} catch (Exception e) {}
                                    
                                    
				}
			}
		}
	}
	
        private void startPlayer()  throws Exception {
            
            // A non-null locator takes precedence over currentStream.
            if (mediaLocator!=null) player = Manager.createPlayer( mediaLocator);    
            else player = Manager.createPlayer( currentStream, mediaType);

            try {
                player.addPlayerListener( this);
                player.realize();
                player.prefetch();
                volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
                volumeControl.setLevel(volume);
                volumeControl.setMute(muted);
                player.start();
            } catch (Exception e) {
                // On failure the listener is removed and the player closed before rethrowing to
                // run.
                player.removePlayerListener( this);
                player.close();
                throw e;
            }
            // Kind 4 shows the video on a VideoScreen; playerUpdate returns to the previous screen
            // on close.
            if (mediaKind == 4) {
                VideoControl videoControl = 	(VideoControl) ((Controllable)player).getControl("VideoControl");
		VideoScreen vscr = new VideoScreen(videoControl,player);
		ScreenNavigator.show(vscr);
             }
             // wait releases the monitor, so the synchronized queue methods still run while a
             // sound plays; playerUpdate's notify ends the wait.
             synchronized( this) {
                    while (closedPlayer != player) wait();
              }
        }
	
	public void playerUpdate
	(Player player, String event, Object eventData)
	{
            try {
		// started ends the request with event 22; endOfMedia closes the stream and player, which
		// in turn produces closed.
		if ( event.equals( "started")) {
                    resetAndNotify(22);
		} else if (event.equals( "endOfMedia")) {
                    try {
                        if (currentStream!=null) currentStream.close();
                    } catch (IOException e) {}
                    player.close();
                }
		if (event.equals( "closed")) {
                    if (mediaKind == 4) {
			ScreenNavigator.show(ScreenNavigator.getPrevious());
                    }
                    synchronized( this) { closedPlayer = player; notify();  }
                    
                }
            } catch (Exception e) {}
	}
	
	
	/**
	 * Static so both the run loop and the listener can end a request: the locator is cleared, type
	 * and state reset, and an event of the given type sent.
	 */
	private static void resetAndNotify(int type) {
                    mediaLocator = null;
                    mediaType = defaultMediaType;
                    state = STATE_IDLE;
                    AppContext.getInstance().handleEvent(new Event( type, null, null));
		
	}
	
	
	private synchronized void enqueue (String[] fileNames) {
		queue.addElement (fileNames);
	}	
	public final synchronized void clearQueue() {	
		queue.removeAllElements();
	}	
	
	
	
	
	/**
	 * Removes and returns the oldest queued sequence, or null when the queue is empty.
	 */
	private synchronized String[] dequeue() {
		if (queue.size()>0) {
			String[] elements = (String[])queue.elementAt (0);
			queue.removeElementAt (0);
			return elements;
		} else {
			return null;
		}
	}
	
	
	private InputStream openStream (String filename) {
		String segment = null;
		InputStream stream =  openResource (filename);
		if (stream!=null) return stream;
		return null;
	}
	
	
        
	private static InputStream openResource (String fileName)
	{
            return SettingsStore.getInstance().getSound2(fileName);
	}	
	
        /**
         * Hands the locator and kind to the owner instead of playing it here.
         */
        private void  playCurrent () {
            owner.sendTypedText(mediaLocator,mediaKind); 
        }
        
        public final void requestSoundPack(boolean withLog){
            
            GameState gameState = AppContext.getInstance().appState;
            gameState.setFlag(true);
 
            String soundBaseUrl;
            // The pending URL, if any, is the version path, else the profile's sound path.
            String version = gameState.pendingUrl;
            if (version == null) {
                version = gameState.userProfile.soundPath;
            }
            String file001Name = "001"+ DeviceInfo.getMp3Extension(); 
   
            // Unless withLog is set, an existing 001 file means the pack is present and nothing is
            // requested.
            if (!withLog && openResource( file001Name) != null ) {
                gameState.setFlag(false);
                return;
            }
            if ( (soundBaseUrl= gameState.userProfile.soundBaseUrl)!=null) {
                // Request URL is base + device id / version / sounds.tar; a missing or empty base
                // clears the flag and requests nothing.
                soundBaseUrl+=DeviceInfo.getDeviceId()+"/"+version+"/"; 
            }    
     
            if (soundBaseUrl == null || soundBaseUrl.equals("")) {
                gameState.setFlag(false);
            } else {
                gameState.sendTypedText( soundBaseUrl + "sounds.tar", (byte)2 );
            }    
            
        }
        
	
        public final void handleDownload(InputStream downloadStream, byte responseType) {
            // Types 3 and 4 are played, not unpacked: the stream is stored and STREAM state lets
            // run play it.
            if (responseType ==3 || responseType==4) {
                currentStream = downloadStream;
                state = STATE_STREAM;
                return;
            }    

            GameState gameState = AppContext.getInstance().appState;	

            Vector tarFiles = new Vector();
            RecordReader tarReader = new RecordReader( downloadStream);
            
            try {
            // Extraction errors are only logged, and whatever tarFiles holds afterwards is used.
            tarReader.readAll( tarFiles);
            } catch (Exception e) {
                    Logger.logException( this, "In handleResponse(): cant extract content from tarArchive to Vector of tarFiles", e);
            }
            if (tarFiles.size()>0) {
                    fileCount = tarFiles.size();
                    final String[] fileNames   = new String[ tarFiles.size()];
                    final byte[][] fileContents = new byte[ tarFiles.size()][];

                    for (int i=0; i< tarFiles.size(); i++) {
                     RecordBuffer tarContent = (RecordBuffer) tarFiles.elementAt( i);
                     fileNames[i] = tarContent.text;
                     fileContents[i] = tarContent.bytes;
                    }

                    // writes the extracted sounds in the background
                    Thread bgWriter = new Thread (new Runnable() {
                    public final void run() {
                        SettingsStore.getInstance().saveSounds(fileNames, fileContents);

                         }	
                    }
                    );
                    // Saving runs on a low-priority thread, so this call returns before the files
                    // are written.
                    bgWriter.setPriority( Thread.MIN_PRIORITY);
                    bgWriter.start();
          } else {
		// An empty archive clears the flag.
		gameState.setFlag(false);
		return;
             }
	}

        
        /**
         * Adopts the pending URL as the sound path when there is one, and clears the flag either
         * way.
         */
        public final void applyPendingSettings() {
	   if (owner.pendingUrl!=null) 
	     owner.userProfile.soundPath = owner.pendingUrl;
	    owner.setFlag(false);	
	}
}
