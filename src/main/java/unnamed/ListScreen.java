/*
 * Provides the shared behaviour of list screens that show places, favorites, coupons, events or
 * profiles in a tree view and act on the selected row. handleCommand turns numeric menu commands
 * into actions: choosing a route source or destination, showing the place on a chosen map type
 * through openPlace, dialing, showing coupon or event text, and starting the add-favorite flow.
 * Adding a favorite takes two steps. Command 5010 opens a KeypadTextBox with this screen as its
 * listener, and commandAction later checks the typed name and saves the place. Most actions read
 * the row through takeSelection, which also records the address in the shared place store, and
 * keep it as the stage attribute on the shared application state.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class ListScreen extends Screen2
   implements CommandListener {

   /**
    * Created again on each add-favorite command. commandAction reads it without a null check, so
    * the box must exist before any command reaches this listener.
    */
   private KeypadTextBox nameBox;
   /**
    * Upper bound checked by canAddFavorite. Once the stored favorites reach this count, command
    * 5010 shows an error instead of opening the name box.
    */
   public int maxFavorites = 30;
	/** Indicates if the an adress was added to the list of favorites. */
	public boolean favoriteAdded;

   public ListScreen(FormManager host, int flags) {
      super(host, flags);
   }

   public String toString() {
      return null;
   }

   /**
    * @param current map type: 0=vector, 1=road, 2=aerial, 3=hybrid
    */
   private int openPlace(int type, int current, Address place) {
      // Sponsor statistics come first. When the cache has a record for 4, two values of types 10
      // and 4 are logged for the current user. They use the record's first field and its third
      // field, which is parsed as an int.
      SponsorStatsRecorder cache = MainScreenManager.getInstance().appState.cache;
      String[] rec = cache.findRecord(4);
      if (rec != null) {
         cache.recordValue(MainScreenManager.getInstance().appState.userProfile.userId,
            rec[0], 10, 1, Integer.parseInt(rec[2]));
         cache.recordValue(MainScreenManager.getInstance().appState.userProfile.userId,
            rec[0], 4, 1, Integer.parseInt(rec[2]));
      }
      // With a place, the map is centred on it and the zoom is always applied. Without one, the
      // zoom changes only when the requested map type differs from the current one.
      if (place != null) {
         MainScreenManager.getInstance().appState.setLocation(place.geoPoint);
         MainScreenManager.getInstance().appState.screen.setZoom(type,
            current);
      } else if (MainScreenManager.getInstance().appState.screen.zoomType != current) {
         MainScreenManager.getInstance().appState.screen.setZoom(type, current);
      }
      if (!MainScreenManager.isListScreen(stage)) { // Disable auto follow outside list screens
         MainScreenManager.getInstance().appState.screen.setAutoFollow(false);
      }
      // The return value is the next stage: 1103 is kept when already on it, and any other stage
      // leads to 1100.
      return stage == 1103 ? 1103 : 1100;
   }

   /**
    * Finds the selected Address among the transaction's items by reference identity and stores its
    * index, cast to a byte, in appState.flags. Nothing changes when the row holds no Address,
    * there is no transaction, or no item matches.
    */
   public void syncSelectedPlace() {
      TreeItem item = view.getCurrentItemData();
      if (item != null) {
         Address c = null;
         if (item.value != null && item.value instanceof Address) {
            c = (Address) item.value;
            FrameState sel = MainScreenManager.getInstance().appState.transaction;
            ViewPart[] arr;
            // Looking for selected object index
            if (sel != null && (arr = sel.items) != null) {
               for (int i = 0; i < arr.length; i++) {
                  if (c == arr[i]) {
                     MainScreenManager.getInstance().appState.flags = (byte) i;
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * platformRequest returns true when the MIDlet must exit before the request can proceed. In
    * that case the record is kept in the cache and the user is asked to confirm exiting, with
    * buttons that send commands 0 and 307. On false, a statistic is logged from rec instead, and
    * its second and third fields must parse as ints.
    */
   public final void launchUrl(String url, String[] rec) {
      try {
         boolean ok = ((MIDlet) MainScreenManager.getInstance().appState.midlet).platformRequest(url);
         MapController midlet = MainScreenManager.getInstance().appState;
         if (ok) {
            midlet.cache.addRecord(rec);
            LocalizedStrings ls = LocalizedStrings.getInstance();
            view.showStatusMessage(
               ls.getString("MsgConfirmExitBrowse"),
               (byte) 5,
               new TreeItem(ls.getString("BNo"),
                  new Integer(0)),
               new TreeItem(ls.getString("BCont"),
                  new Integer(307)));
         } else {
            midlet.cache.recordValue(midlet.userProfile.userId, rec[0],
               Integer.parseInt(rec[1]), 1, Integer.parseInt(rec[2]));
         }
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }

   public boolean isAvailable(MapController appState) {
      // Re-syncing before each availability check keeps appState.flags in step with the row
      // selected at that moment.
      syncSelectedPlace();
      return super.isAvailable(appState);
   }

   /**
    * Returns the next stage id for commands that navigate and 0 when the screen stays. Unknown
    * commands are passed to the superclass.
    */
   public int handleCommand(int cmd, int x, int y) {

      LocalizedStrings ls = LocalizedStrings.getInstance();
      MapController appState = MainScreenManager.getInstance().appState;

      switch (cmd) {
         case 306:
            // The top Layout is popped, filled with the selection, its item is cleared, and it is
            // pushed back before its stored result is returned. The pop and push stay paired so
            // the prefs stack depth is unchanged.
            Layout ml = (Layout) MainScreenManager.getInstance().prefs.pop();
            ml.place = takeSelection(3);
            ml.item = null;
            appState.setAttribute(stage, takeSelection(-1));
            MainScreenManager.getInstance().prefs.push(ml);
            return ml.result;

         case 5010: {

            if (canAddFavorite())
            {
               // The box's OK and Cancel commands come back to commandAction here, because
               // attachListener replaces the box's own listener with this screen.
               nameBox = new KeypadTextBox(5049,
                  ls.getString("WFavoritName"));
               nameBox.attachListener(this);
               // getWidth2 copies the item text into the TextBox and shows it.
               nameBox.getWidth2();
            }
            else
            {
               view.showStatusMessage(ls.getString("EFavoritFull"),
                  (byte) 5,
                  new TreeItem(ls.getString("CommandOk"),
                     new Integer(0)), null);
            }
            break;
         }

         case 5000:
            // The selection becomes the route source, matching the Src entry of createRouteMenu;
            // the screen stays.
            appState.lastRequest = takeSelection(1);
            appState.setAttribute(stage, appState.lastRequest);
            break;

         case 5001:
            // The selection becomes the route destination, and stage 1121 follows.
            appState.pendingRequest = takeSelection(0);
            appState.setAttribute(stage, appState.pendingRequest);
            return 1121;

         case 5044: // My position select
            // The session is reset first. The source is then replaced by a placeholder Address
            // named GPSPos, and the selection becomes the destination. Routing starts only when
            // the GPS check passes; otherwise the screen stays.
            appState.resetSession();
            Address curPos = new Address();
            curPos.setName("GPSPos");
            MainScreenManager.getInstance().
               appState.gpsRequested = false;
            appState.lastRequest = curPos;
            appState.pendingRequest = takeSelection(-1);
            appState.setAttribute(stage, appState.pendingRequest);
            if (GpsHelper.checkGpsRequirement(this.view, ls.getString("GPSPos"), false,
               true)) {
               return startRouting(true);
            }
            break;

         // view on vector, hybrid, aerial or road map
         case 5041:
            // Each map command passes its map type to openPlace: 5041 vector (0), 5042 hybrid (3),
            // 5043 aerial (2), and 5050 road (1), which passes 50000 where the others pass -1.
            appState.setAttribute(stage, takeSelection(-1));
            return openPlace(-1, 0, takeSelection(-1));

         case 5042:
            appState.setAttribute(stage, takeSelection(-1));
            return openPlace(-1, 3, takeSelection(-1));

         case 5043:
            appState.setAttribute(stage, takeSelection(-1));
            return openPlace(-1, 2, takeSelection(-1));

         case 5050:
            appState.setAttribute(stage, takeSelection(-1));
            return openPlace(50000, 1, takeSelection(-1));

         case 5045:
            // The selection is stored under stage 1023 itself, and that stage follows.
            appState.setAttribute(1023, takeSelection(4));
            return 1023;

         case 5046:
            dialSelected();
            break;

         case 5051: {
            // The coupon text is shown only when the Address carries a non-empty CouponContent
            // property; otherwise nothing happens.
            Address coupon = (Address) view.getCurrentItemData().value;
            String desc = coupon.getProperty("CouponContent");
            if (!StringUtil.isEmpty(desc))
            {
               view.dismiss(2000);
               view.showStatusMessage(desc, (byte) 5,
                  new TreeItem(ls.getString("CommandOk"),
                     new Integer(0)), null);
            }

            break;
         }

         case 5052: {
            // A short event with summaries shows its summary in a dialog whose OK sends 5053, and
            // the current row is reselected. An event with more text opens stage 120 with the
            // event, an empty string and the MoreInfo title. An event with neither falls through
            // to 5053, which only reselects the row.
            EventInfo event = (EventInfo) view.getCurrentItemData().value;
            boolean hasMoreText = event.hasMoreText();
            if (!hasMoreText
               && event.getSummaryCount() > 0) {
               Widget selTmp = view.getSelectedItem();
               LayoutContainer adr = new LayoutContainer(selTmp.key, "");
               adr.offsetY = selTmp.offsetY;
               view.showStatusMessage(event.getSummary(false),
                  (byte) 5,
                  new TreeItem(ls.getString("CommandOk"),
                     new Integer(5053)), null);
               view.setCurrentItem(adr);
               break;
            } else if (hasMoreText) {
               appState.
                  setAttribute(120, new Object[]
                     {event, "", ls.getString("MoreInfo")}
                  );
               return 120;
            }
            // falls through
         }

         case 5053: {
            // Reselect the current widget in the layout
            Widget selTmp = view.getSelectedItem();
            // The new LayoutContainer carries only the selected widget's key and offsetY, which is
            // what setCurrentItem needs to find the row again.
            LayoutContainer adr = new LayoutContainer(selTmp.key, "");
            adr.offsetY = selTmp.offsetY;
            view.setCurrentItem(adr);
            break;
         }
	 default:
		 return super.handleCommand(cmd, x, y);
      }

      // Commands that break out of the switch keep the current screen.
      return 0;
   }

   private boolean canAddFavorite() {
      // A null favorites array counts as empty, so adding is allowed.
      TreeItem[] fav = StorageManager.getInstance().getFavorites();
      if (fav != null && fav.length >= maxFavorites)
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * flags is not read. Every call returns the current row's Address and adds it to the shared
    * place store, so cases such as 5041, which call it twice, hand the store the same Address
    * twice.
    */
   public Address takeSelection(int flags) {
      Address c = (Address) view.getCurrentItemData().value;

      MainScreenManager.getInstance().appState.placeStore.add(c, true);

      return c;
   }

   /**
    * The Route submenu's children send 5000 to select the place as source and 5001 to select it as
    * destination. Their labels join SelectAs with Src or Dst.
    */
   public TreeItem createRouteMenu() {
      TreeItem menu;

      menu = new TreeItem(LocalizedStrings.getInstance().getString("TRout"), new Integer(5054));
      menu.addChild(
         new TreeItem(new StringBuffer().append(LocalizedStrings.getInstance().getString("SelectAs"))
         .append(LocalizedStrings.getInstance().getString("Src")).toString(),
            new Integer(5000)));
      menu.addChild(new TreeItem(new StringBuffer().append(LocalizedStrings.getInstance().getString("SelectAs"))
         .append(LocalizedStrings.getInstance().getString("Dst")).toString(),
         new Integer(5001)));

      return menu;
   }

   /**
    * Map view menu with all map types.
    */
   public final TreeItem createDefaultMapMenu() {
      return createMapMenu( -1);
   }

   /**
    * exceptCommand names a map type to leave out (0 vector, 1 road, 2 aerial, 3 hybrid), and -1
    * keeps all of them. The road entry also needs Settings to report raster support as 1. For
    * example, createMapMenu(2) gives vector, hybrid and, with raster support, road.
    */
   public static TreeItem createMapMenu(int exceptCommand) {
      LocalizedStrings ls = LocalizedStrings.getInstance();
      TreeItem menu = new TreeItem(ls.getString("TMap"),
         new Integer(5040));

      if (exceptCommand != 0) {
         menu.addChild(new TreeItem(ls.
            getString("MMapVector"),
            new Integer(5041)));
      }
      if (exceptCommand != 2) {
         menu.addChild(new TreeItem(ls.
            getString("MMapAerial"),
            new Integer(5043)));
      }
      if (exceptCommand != 3) {
         menu.addChild(new TreeItem(ls.
            getString("MMapHybrid"),
            new Integer(5042)));
      }

      if (exceptCommand != 1)
      {
         if (Settings.getRasterSupport() == 1)
         {
            menu.addChild( new TreeItem(ls.
               getString("MMapRoad"),
               new Integer(5050)));
         }
      }

      return menu;
   }

   public static TreeItem createFavoriteMenu() {
      TreeItem menu;
      menu = new TreeItem(LocalizedStrings.getInstance().getString("AddToFavorit"),
         new Integer(5010));

      return menu;
   }

   public static void addLastEntry(TreeItem menu) {
      // Copies the label and command of the item in the top Layout without popping it. Nothing is
      // added when the stack is empty; otherwise the peeked item must be non-null.
      if (!MainScreenManager.getInstance().prefs.isEmpty()) {
         Layout ml = (Layout) MainScreenManager.getInstance().prefs.peek();
         menu.addChild(new TreeItem(ml.item.label,
            (Integer) ml.item.value));
      }
   }

   public final void dialSelected() {

      String link = null;
      // On stage 1024 the row holds ProfileData and its value 7 is dialed. Elsewhere the row holds
      // an Address and its field 20 is dialed.
      if (stage == 1024)
      {
         ProfileData profile;
         profile = (ProfileData) view.getCurrentItemData().value;
         link = profile.getValue(7);
      } else {
         Address adr;
         adr = (Address) view.getCurrentItemData().value;
         link = adr.getField(20);
      }

      dial(link);
   }

   public final void dial(String link) {
      // Links that StringUtil reports as empty are ignored. Others are normalized and sent as a
      // tel: URL.
      if (!StringUtil.isEmpty(link)) {
         link = normalizePhone(link);

         try {
            ((MIDlet) MainScreenManager.getInstance().appState.midlet).
               platformRequest(new StringBuffer("tel:").append(link).toString());
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Keeps only the digits, plus a leading '+' when there is one. For example, "+1 (555) 12-3"
    * becomes "+1555123".
    */
   public static String normalizePhone(String url) {
      if (url == null || url.length() == 0) {
         return "";
      }
      int len = url.length();
      char ch;
      StringBuffer sb = new StringBuffer();

      if (url.charAt(0) == '+') {
         sb.append(url.charAt(0));
      }

      for (int i = 0; i < len; i++) {
         ch = url.charAt(i);
         if (Character.isDigit(ch)) {
            sb.append(url.charAt(i));
         }
      }

      return sb.toString();
   }

   public void commandAction(Command command,
                             Displayable screen) {
      LocalizedStrings ls = LocalizedStrings.getInstance();
      favoriteAdded = false;
      // Every command goes to the name box first, so on OK it stores the trimmed text, and either
      // button returns to the previous screen. Only OK is then checked and saved here.
      nameBox.commandAction(command, screen);
      if (command == nameBox.okCommand) {
         Address c = takeSelection(2);

         // If from map scr. allow to set empty or default name
         if (MainScreenManager.isListScreen(stage)) {
            // On list screens an empty name stops the flow with an error, and nothing is saved.
            if (nameBox.text.equals("")) {
               view.showStatusMessage(ls.getString(
                  "EFavoritNameEmpty"),
                  (byte) 5,
                  new TreeItem(ls.getString("CommandOk"),
                     new Integer(0)), null);
               return;
            }
         }

         // The typed name goes into token before the uniqueness check runs.
         c.token = nameBox.text;

         if (!isUniquePlace(c)) {
            view.showStatusMessage(ls.getString(
               "EFavoritExist"),
               (byte) 5,
               new TreeItem(ls.getString("CommandOk"),
                  new Integer(0)), null);
            return;
         }

         if (MainScreenManager.isListScreen(stage)) {
            // On list screens the saved favorite also gets the fixed name FavoritFromMap.
            c.setName("FavoritFromMap");
         }

         StorageManager.getInstance().saveFavorite(c);
         MainScreenManager.getInstance().appState.setAttribute(stage, c);
         String name = c.getTypeName();
         // A trailing space is added only to a non-empty type name, so the confirmation has no
         // doubled space when the name is empty.
         if (name.length() > 0) {
            name = new StringBuffer(name).append(" ").toString();
         }

         favoriteAdded = true;

         view.showStatusMessage(ls.getString("EFavoritTheItem") +
            " " + name + ls.getString("EFavoritOkAdd"),
            (byte) 5,
            new TreeItem(ls.getString("CommandOk"),
               new Integer(0)), null);
      }
   }

   /**
    * A place counts as a duplicate when any stored favorite has an equal geoPoint, or when its own
    * type name is non-empty and equals a favorite's type name. A null list means the place is
    * unique. Each favorite's value must be an Address.
    */
   public static boolean isUniquePlace(Address c) {
      TreeItem[] list = StorageManager.getInstance().getFavorites();
      String name = c.getTypeName();
      if (list != null) {
         for (int i = 0; i < list.length; i++) {
            if ( ( (Address) list[i].value).geoPoint.equals(c.geoPoint)
               ) {
               return false;
            } else if (!StringUtil.isEmpty(c.getTypeName()) &&
               name.equals( ( (Address) list[i].value).getTypeName())) {
               return false;
            }

         }
      }
      return true;
   }
}
