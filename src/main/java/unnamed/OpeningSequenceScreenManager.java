/*
 * Runs the start-up splash: it shows a brand image and a sponsor image, downloads either one when
 * it is not stored, and decides when to move on to the first real screen. needsRepaint is polled.
 * On its first call with a game it registers this screen as a listener, restores state, loads the
 * images and loads the list store. After that it calls navigateTo(101) once the 5 s sponsor window
 * has passed or a sponsor URL is empty. Events 26, 28 and 39 reload the images, and some of them
 * set skipPending, which navigateTo's exit rule reads. The static request flags keep each download
 * to one attempt per run.
 */
package unnamed;

public final class OpeningSequenceScreenManager extends Screen {
    /**
     * Static, so each download is requested at most once even if the screen is recreated.
     */
    public static boolean brandRequested = false;
    /**
     * Cleared when a brand download starts, so the one-time start-up in needsRepaint then skips
     * loading images.
     */
    public boolean brandReady = true;

    public static boolean sponsorRequested = false;
    private static boolean forceExit = false;
    /**
     * Start of the 5 s window, recorded only when the sponsor image is shown with SMS enabled;
     * while it stays 0 the window counts as already passed.
     */
    private long startTime;
    /**
     * Cleared by canLeave so no images are set once leaving has begun.
     */
    private boolean showOpening = true;
    /**
     * Set when the sponsor download is done or skipped, or a request succeeds; navigateTo needs it
     * to end the sequence.
     */
    private boolean skipPending = false;
    /**
     * Time the sponsor download event arrived; the offline exit can wait 5 s past it.
     */
    private long friendUpdateTime;
    private boolean finished = false;
    /**
     * Lets the exit branch in navigateTo run only once.
     */
    private boolean exitHandled = false;
    private static boolean initialized = false;
    private static boolean sequenceStarted = false;

    public OpeningSequenceScreenManager(ScreenController screenController, int i) {
        super(screenController, i);
    }

    public OpeningSequenceScreenManager() {
        this(null, 100);
    }

      public final void enter(ScreenController screenController, int id) {
        super.enter(screenController, id);
        this.controller.showTextMessage((String) null);
        screenController.addLabelAlt(0, AppConstants.TITLE_STYLE, AppConstants.TITLE_LAYOUT, new StringBuffer().append("v").append(AppConfig.getServerPath()).toString());
        screenController.setMode(false);
        loadBrandImages();
    }

     private void loadBrandImages() {
        MapController game = MainScreenManager.getInstance().game;
        LazyImage  brandImage = null;
         Object  sponsorImage = null;
        int count = 0;
 
        String brandName;
        String sponsorName;
        // When the display width is less than the available height, the files named "portrait"
        // are chosen.
        if (this.controller.getMenuLabel() < this.controller.getAvailableHeight()) {
            brandName = "Brand_portrait.png";
            sponsorName = "sponsorship_portrait.png";
        } else {
            brandName = "Brand_landscape.png";
            sponsorName = "sponsorship_landscape.png";
        }
        // A non-null name means the image is cached, and the node's value is then the LazyImage.
        TreeNode brandNode = ImageCache.getInstance().loadImageResult(brandName);
        String brandUrl = game.settings.brandUrl;
         
          if (brandNode.name != null) {
            brandImage = (LazyImage) brandNode.value;
            count++;
        } else if (!brandRequested && !UnitFormatter.isEmpty(brandUrl)) {
            brandReady = false;
            // The download file name follows isAhead, not the orientation chosen above.
            ImageCache.getInstance().downloadBrandImage(brandUrl, MainScreenManager.isAhead() ? "Brand_landscape.png" : "Brand_portrait.png");
            brandRequested = true;
        }
		
		// The sponsor image is read from storage on each call; a null image means it is not stored
		// yet.
		sponsorImage = new LazyImage(AppStorage.getInstance().loadSponsorImage(sponsorName));
		// isAhead picks the audio URL instead of the image URL as the sponsor source.
		String sponsorUrl = MainScreenManager.isAhead() ? game.settings.sponsorAudioUrl : game.settings.sponsorImageUrl;
		if (((LazyImage) sponsorImage).getImage() != null) {
		  count++;
        } else if (!sponsorRequested && !UnitFormatter.isEmpty(sponsorUrl)) {
		   	ImageCache.getInstance();
			ImageCache.requestDownload(sponsorUrl);
            sponsorRequested = true;
		}

        // count is how many images are available (0 to 2). The options are only set while the
        // screen's background exists and before onPrepare clears showOpening.
        if (count > 0 && this.controller.getCanvas() != null && showOpening) {
            // With one image the sponsor is preferred over the brand.
            if (count == 1) {
                if (((LazyImage) sponsorImage).getImage() != null) {
                    this.controller.setOptions(new LazyImage [] {(LazyImage)sponsorImage}, new int[]{10});
                } else if (brandImage != null) {
                    this.controller.setOptions(new LazyImage [] {(LazyImage)brandImage}, new int[]{34});
                }
            } else if (count == 2) {
				this.controller.setOptions(new LazyImage [] {(LazyImage) brandImage, (LazyImage) sponsorImage}, new int[]{34,10});
			}
            // Without SMS enabled the window start is not recorded.
            if (!game.isSmsEnabled()) {
                return;
            }
            if (((LazyImage) sponsorImage).getImage()!= null) {
                startTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The service's message (resource 10); sponsorFallback when it is empty or the literal "No resource". Returns
     * null if both are unusable.
     */
    private static String pickSponsorUrl() {
        String url;
        if (UnitFormatter.isEmpty(url = MainScreenManager.getInstance().game.settings.systemMessage) || "No resource".equals(url)) {
            url = MainScreenManager.getInstance().game.settings.sponsorFallback;
        }
        if (!UnitFormatter.isEmpty(url) && !"No resource".equals(url)) {
            return url;
        }
        return null;
    }

    /**
     * Key 101 is first replaced by the game's startup code, e.g. a startup code of 5 fails the
     * exit test and switches straight to screen 5. Offline, exit needs key 101 or 1021,
     * targetState 1 and no pending exit, plus one of these: SMS disabled, skipPending with 5 s
     * past the sponsor event, or a loaded game with a ready route. Online it needs only the key
     * and skipPending.
     */
    public final boolean navigateTo(int key) {
		 MainScreenManager instance = MainScreenManager.getInstance();
         if (key == 101) {
            key = (instance.game).getStartupCode();
        }
          MapController game = instance.game;
         // decides whether the opening sequence may end now
         boolean exit;
         if (game.offline) {
             exit = (key == 101 || key == 1021) && game.targetState == 1
                     && (!game.isSmsEnabled() || skipPending && System.currentTimeMillis() - friendUpdateTime > 5000L || game.loaded && game.routeReady)
                     && !game.exitPending;
         } else {
             exit = (key == 101 || key == 1021) && skipPending;
         }
		 if (exit && !exitHandled) {
                exitHandled = true;
                try {
                    String sponsorUrl;
                    if (UnitFormatter.isEmpty(sponsorUrl = OpeningSequenceScreenManager.pickSponsorUrl())) {
                        if (key == 101 || key == 1021) {
                            // For the start keys the switch is made only when the game has no map.
                            if (!game.hasMap) {
                                game.started = true;
                                instance.switchScreen(key);
                            }
                        } else {
                            instance.switchScreen(key);
                        }
                    } else {
                        showDialog(sponsorUrl, -1, AppConstants.DIALOG_STYLE, new TreeNode(Localizer.getInstance().getString("BCont"), new Integer(602)), null, (byte)5, screenId, false, false);
                    }
                } catch (Exception exception) {
                    // Any exception still shows a fixed message with Continue (602), and finished
                    // is set either way.
                    showDialog("Enjoy", -1, AppConstants.DIALOG_STYLE, new TreeNode("Continue", new Integer(602)), null, (byte)5, screenId, false, false);
                }
                finished = true;
			 } else if (key > 0 && key != 101 && key != 1021) {
                 instance.switchScreen(key);
            }
            return true;
    }

    public final boolean needsRepaint() {
        boolean updated = super.needsRepaint();
        MainScreenManager instance = MainScreenManager.getInstance();
        MapController game = instance.game;
        if (forceExit) {
            forceExit = false;
            updated = true;
        }
        // Screen id 99 returns only the base result and runs none of the start-up work.
        if (this.screenId == 99) {
            return updated;
        }
        if (game != null) {
            // One-time start-up, shared across instances through the static flag.
            if (!initialized) {
                initialized = true;
                registerListener();
                instance.game.restoreState();
                if (brandReady) {
                    loadBrandImages();
                }
                sequenceStarted = true;
                instance.game.listStore.load();
            }
            // Online, this runs on each poll once started; exitHandled inside navigateTo keeps the
            // exit itself to one time.
            if (sequenceStarted && !instance.game.offline && (System.currentTimeMillis() - startTime > 5000L || UnitFormatter.isEmpty(instance.game.settings.sponsorImageUrl) || UnitFormatter.isEmpty(instance.game.settings.sponsorAudioUrl))) {
                navigateTo(101);
                game.exitPending = true;
                finished = true;
                skipPending = true;
            }
            // With a map, the same timing test applies online or offline.
            if (instance.game.hasMap && (System.currentTimeMillis() - startTime > 5000L || UnitFormatter.isEmpty(instance.game.settings.sponsorImageUrl) || UnitFormatter.isEmpty(instance.game.settings.sponsorAudioUrl))) {
                navigateTo(101);
                finished = true;
                skipPending = true;
            }
        }
        // finished keeps the repaint result true after the exit.
        if (!updated && !finished) {
            return false;
        }
        return true;
    }

    public final int handleEvent(AdGroup event) {
        if (event.kind == 39) {
            loadBrandImages();
            return -20000;
        }
        // Event 26 ends the sequence at once when either sponsor URL is empty; otherwise the
        // superclass handles it.
        if (event.kind == 26) {
            if (UnitFormatter.isEmpty(MainScreenManager.getInstance().game.settings.sponsorImageUrl) || UnitFormatter.isEmpty(MainScreenManager.getInstance().game.settings.sponsorAudioUrl)) {
                loadBrandImages();
                navigateTo(101);
                skipPending = true;
                return -20000;
            }
        } else if (event.kind == 28) {
            StringRecord stringRecord;
            // Event 28 names a finished download in its first StringRecord. A brand file only
            // reloads the images, and any name other than a sponsor URL returns 0.
            String url = (stringRecord = ((StringRecord[]) event.items)[0]).text;
            if (url.equals("Brand_portrait.png") || url.equals("Brand_landscape.png")) {
                loadBrandImages();
            } else if (url.equals(MainScreenManager.getInstance().game.settings.sponsorImageUrl) || url.equals(MainScreenManager.getInstance().game.settings.sponsorAudioUrl)) {
                loadBrandImages();
                if(AppConfig.isAutoLocate() && !UnitFormatter.isEmpty(url)) {
                    navigateTo(101);
                }
                // Starts the 5 s window checked by navigateTo on the offline path.
                friendUpdateTime = System.currentTimeMillis();
                skipPending = true;
                return -20000;
            }
            return 0;
        }
        int event2;
        // A superclass result of 101 becomes 0, keeping this screen.
        if ((event2 = super.handleEvent(event)) == 101) {
            return 0;
        }
        return event2;
    }

    public final boolean isStackable() {
        // Stacked only while the game is offline.
        return MainScreenManager.getInstance().game.offline;
    }

    public final String toString() {
        return new StringBuffer().append("OpeningSequenceScreenManager(").append(this.screenId).append(")").toString();
    }
    private void registerListener() {
        MainScreenManager.getInstance().game.addListener(this);
    }

    public final boolean canLeave(MapController state) {
        this.showOpening = false;
        return super.canLeave(state);
    }
    public final void onRequestDone(boolean left, byte index, int index2) {
        // Index 1 with a loaded game allows the exit; index 0 shows a communication-problem dialog
        // with Exit (305); anything else goes to the superclass.
        if (index == 1 && MainScreenManager.getInstance().game.loaded) {
            this.skipPending = true;
        } else if (index == 0) {
            showDialog(Localizer.getInstance().getString("EComProb"), -1, AppConstants.DIALOG_STYLE, new TreeNode(Localizer.getInstance().getString("MExit"), new Integer(305)), null, (byte)2, -1, false, true);
        } else {
            super.onRequestDone(left, index, index2);
        }
    }

    public final boolean handlesBack() {
        return true;
    }

}
