/*
 * Runs the start-up screen: it shows the version label, places the brand and sponsor logos on the
 * logo panel, and decides when to leave for the next screen. refreshState, called repeatedly,
 * performs one-time controller initialisation through the static initialized flag. Once the app is
 * online or the map is ready, and the sponsor logo has been shown for 5000 ms or none is
 * configured, it calls tryNavigate(101). handleEvent reacts to logo download events by refreshing
 * the logos and navigating. tryNavigate either opens the target screen or shows a welcome dialog
 * whose Continue posts 602, gated by the shared awaitingRetry, retryAt, shownAt and finished
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OpeningSequenceScreen extends ScreenController {
   /**
    * Set once a welcome dialog is shown; from then on tryNavigate returns false for every command.
    */
   private boolean opened = false;
   /**
    * Static so that failure handling in refreshPanel forces the next refreshState call to report a
    * change.
    */
   private static boolean pendingRefresh = false;
   /**
    * Time the sponsor logo was placed. It stays 0 if no logo was placed, so the 5000 ms checks in
    * refreshState pass at once.
    */
   private long shownAt;
   /**
    * Cleared by acceptsState, after which notifySoundDownload no longer places logos.
    */
   private boolean active = true;
   private boolean awaitingRetry = false;
   private long retryAt;
   private boolean finished = false;
   /**
    * Static, so controller initialisation happens once for all instances of this screen.
    */
   private static boolean initialized = false;
   private boolean loaded = false;

   public OpeningSequenceScreen(FormScreen form, int id) {
      super(form, id);
   }

   public final void onEnter(FormScreen form, int id) {
      super.onEnter(form, id);
      this.display.setTitle("");
      form.addLabelStyled(0, "label", "bottom-right", new StringBuffer().append("v").append(AppSingleton.getInstance().getProperty("MIDlet-Version", "")).toString());
      form.showMainMenuBar();
      form.setTouchEnabled(false);
      this.notifySoundDownload();
   }

   /**
    * Counts the available logos: the brand logo comes from an ImageCache entry with a non-null
    * key, the sponsor logo from DataStore. A single logo is shown alone with 10 (sponsor) or 34
    * (brand); two logos are shown as brand then sponsor. The display timer starts only when
    * sponsorship is enabled and a sponsor logo exists.
    */
   private void notifySoundDownload() {
      Image brandLogo = null;
      int logoCount = 0;
      MenuItem brandEntry;
      if ((brandEntry = ImageCache.getInstance().getResource("brand-logo-name")).key != null) {
         brandLogo = (Image)brandEntry.value;
         ++logoCount;
      }

      Image sponsorLogo;
      if ((sponsorLogo = DataStore.getInstance().getSponsorshipLogo()) != null) {
         ++logoCount;
      }

      if (logoCount > 0 && this.display.getLogoPanel() != null && this.active) {
         if (logoCount == 1) {
            if (sponsorLogo != null) {
               this.display.setLogos(new Image[]{sponsorLogo}, new int[]{10});
            } else if (brandLogo != null) {
               this.display.setLogos(new Image[]{brandLogo}, new int[]{34});
            }
         } else {
            this.display.setLogos(new Image[]{brandLogo, sponsorLogo}, new int[]{34, 10});
         }

         if (!AppContext.getInstance().controller.isSponsorshipEnabled()) {
            return;
         }

         if (sponsorLogo != null) {
            this.shownAt = System.currentTimeMillis();
         }
      }

   }

   /**
    * Uses settings.welcomeMessage unless it is empty or the literal "No resource", and otherwise
    * falls back to defaultWelcomeMessage. Returns null when the chosen text also fails that test.
    */
   private static String throttleElapsed() {
      MapController controller;
      String message;
      if (!StringUtils.isEmpty(message = (controller = AppContext.getInstance().controller).settings.welcomeMessage) && !"No resource".equals(message)) {
         message = controller.settings.welcomeMessage;
      } else {
         message = controller.settings.defaultWelcomeMessage;
      }

      if (!StringUtils.isEmpty(message) && !"No resource".equals(message)) {
         return message;
      } else {
         return null;
      }
   }

   /**
    * Returns false without acting while a dialog has been opened or a sound or brand prompt is
    * active; otherwise it handles the command and returns true.
    */
   public final boolean tryNavigate(int command) {
      if (!this.opened && !ScreenController.soundPromptActive && !ScreenController.brandPromptActive) {
         MapController controller;
         boolean proceed;
         if ((controller = AppContext.getInstance().controller).offlineMode) {
            // Offline, only 101 or 1025 during setup step 1 can proceed. When sponsorship is
            // enabled, they are held unless more than 5000 ms have passed since retryAt with
            // awaitingRetry set, or a restart is pending with dirty settings, or the app title is
            // "G301". A paused controller also blocks them.
            proceed = (command == 101 || command == 1025) && controller.setupStep == 1;
            if (proceed && controller.isSponsorshipEnabled() && (!this.awaitingRetry || System.currentTimeMillis() - this.retryAt <= 5000L) && (!controller.restartPending || !controller.settingsDirty) && !AppConfig.getAppTitle().equals("G301")) {
               proceed = false;
            }

            if (proceed && controller.paused) {
               proceed = false;
            }
         } else {
            // Online, 101 and 1025 proceed only after awaitingRetry has been set.
            proceed = command == 101 || command == 1025;
            if (proceed && this.awaitingRetry) {
               proceed = true;
            } else {
               proceed = false;
            }
         }

         if (proceed) {
            try {
               // With no welcome message, 101 and 1025 open their screen only while the map is not
               // ready. With a message, a dialog is shown instead unless the controller is paused
               // or an exit was requested.
               String message = throttleElapsed();
               this.display.closeDialog();
               if (StringUtils.isEmpty(message)) {
                  if (command != 101 && command != 1025) {
                     AppContext.getInstance().openScreen(command);
                  } else if (!controller.mapReady) {
                     AppContext.getInstance().openScreen(command);
                  }
               } else if (!controller.paused && !exitRequested) {
                  this.display.showDialog(message, (byte)5, new MenuItem(StringResources.getInstance().translate("BCont"), new Integer(602)), (MenuItem)null);
                  this.opened = true;
               }
            } catch (Exception e) {
               // Any exception falls back to a fixed dialog that posts the same 602 command,
               // unless the controller is paused.
               if (!controller.paused) {
                  this.display.showDialog("Enjoy", (byte)5, new MenuItem("Continue", new Integer(602)), (MenuItem)null);
               }
            }

            this.finished = true;
         } else if (command > 0 && command != 101 && command != 1025) {
            AppContext.getInstance().openScreen(command);
            this.display.closeDialog();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Reports a change when the superclass does, when pendingRefresh was set, or once finished is
    * true. Screen 99 skips the start-up logic entirely.
    */
   public final boolean refreshState() {
      boolean changed = super.refreshState();
      if (pendingRefresh) {
         pendingRefresh = false;
         changed = true;
      }

      if (this.screenId == 99) {
         return changed;
      } else {
         if (AppContext.getInstance().controller != null) {
            if (!initialized) {
               initialized = true;
               this.openMainScreen();
               AppContext.getInstance().controller.initialize();
               this.loaded = true;
               AppContext.getInstance().controller.cacheStore.refresh();
            }

            // awaitingRetry is set only after this call, so on the first pass the online branch of
            // tryNavigate does not proceed; on the next call, with awaitingRetry true, it
            // navigates.
            if (this.loaded && !AppContext.getInstance().controller.offlineMode && (System.currentTimeMillis() - this.shownAt > 5000L || StringUtils.isEmpty(AppContext.getInstance().controller.settings.sponsorLogoId))) {
               this.tryNavigate(101);
               AppContext.getInstance().controller.showingTerms = true;
               this.finished = true;
               this.awaitingRetry = true;
            }

            // Applies the same navigation whenever the map is ready, in either mode.
            if (AppContext.getInstance().controller.mapReady && (System.currentTimeMillis() - this.shownAt > 5000L || StringUtils.isEmpty(AppContext.getInstance().controller.settings.sponsorLogoId))) {
               this.tryNavigate(101);
               this.finished = true;
               this.awaitingRetry = true;
            }
         }

         if (!changed && !this.finished) {
            return false;
         } else {
            return true;
         }
      }
   }

   public final int handleEvent(UiEvent event) {
      Message2[] messages;
      String resource;
      // Kind 26 is handled here only when no sponsor logo id is set; otherwise it reaches the
      // superclass.
      if (event.kind == 26) {
         if (StringUtils.isEmpty(AppContext.getInstance().controller.settings.sponsorLogoId)) {
            this.notifySoundDownload();
            this.tryNavigate(101);
            this.awaitingRetry = true;
            return -20000;
         }
      } else if (event.kind == 28) {
         // For kind 28 only the first item's resourceName is checked. A brand logo refreshes the
         // logos; other resources return 0 without reaching the superclass.
         if ((resource = (messages = (Message2[])event.items)[0].resourceName).equals(AppContext.getInstance().controller.settings.brandLogoId)) {
            this.notifySoundDownload();
            return 0;
         }

         if (resource.equals(AppContext.getInstance().controller.settings.sponsorLogoId)) {
            this.notifySoundDownload();
            if (AppConfig.isOfflineAllowed()) {
               this.tryNavigate(101);
            }

            // Starts the 5000 ms window that the offline branch of tryNavigate waits out before
            // letting 101 through.
            this.retryAt = System.currentTimeMillis();
            this.awaitingRetry = true;
            return -20000;
         }

         return 0;
      }

      // Kind 21 returns 1161 on screen 99 and navigates when offline. Otherwise it uses session
      // value 1161 as the target; a missing or non-Integer value is caught, leaving 0 and falling
      // through to the superclass.
      if (event.kind == 21) {
         if (this.screenId == 99) {
            return 1161;
         }

         if (AppContext.getInstance().controller.offlineMode) {
            this.tryNavigate(101);
            return -20000;
         }

         int target = 0;

         try {
            target = (Integer)AppContext.getInstance().controller.getSessionValue(1161);
         } catch (Exception e) {
         }

         if (target != 0) {
            return target;
         }
      }

      int result;
      // Superclass results of 101 and 1025 are turned into 0; every other result passes through
      // unchanged.
      if ((result = super.handleEvent(event)) != 101 && result != 1025) {
         return result;
      } else {
         return 0;
      }
   }

   public final boolean allowsBack() {
      return AppContext.getInstance().controller.offlineMode;
   }

   public final String toString() {
      return "OpeningSequenceScreenManager";
   }

   private void openMainScreen() {
      AppContext.getInstance().controller.addUpdateListener(this);
   }

   public final boolean acceptsState(MapController controller) {
      this.active = false;
      return super.acceptsState(controller);
   }

   /**
    * Status 2 clears the session key and state, ends the busy state, clears stored sounds, flags
    * pendingRefresh and shows an error for 5000 ms. Status 1 with a restart pending arms
    * awaitingRetry. Every other status goes to the superclass.
    */
   public final void refreshPanel(boolean success, int status, int code) {
      if (status == 2) {
         this.display.setTimeout(2000);
         MapController controller;
         (controller = AppContext.getInstance().controller).settings.sessionKey = "";
         controller.settings.sessionState = "0";
         controller.setBusyState(false);
         DataStore.getInstance().clearSounds();
         pendingRefresh = true;
         this.display.showMessage(StringResources.getInstance().translate("EComTarProb"), (byte)5, System.currentTimeMillis() + 5000L);
      } else if (status == 1 && AppContext.getInstance().controller.restartPending) {
         this.awaitingRetry = true;
      } else {
         super.refreshPanel(success, status, code);
      }
   }
}
