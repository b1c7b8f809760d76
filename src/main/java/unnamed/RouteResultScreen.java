/*
 * Shows one page of route results from the session's mapTracker. enter builds a "found N results"
 * header, a distance and time summary on the first page, one panel per item, paging buttons and
 * menu commands, then restores focus. Items whose description parses to 1 are route headers; the
 * non-route items after a header are listed only while that header is expanded. handleCommand
 * refreshes menus on focus changes, pages through routeTo, and expands or collapses a header by
 * toggling it and rebuilding through enter. canLeave stores the focused widget in the session so
 * the next first entry can reselect it.
 */
package unnamed;

public final class RouteResultScreen extends LocationMenuScreen {

    /**
     * Expanded state of the last restored or toggled route item; it picks the Expand or Collapse
     * label in enter.
     */
    private boolean expanded;
    public Localizer texts = Localizer.getInstance();

    public final boolean isTermsAccepted() {
        return false;
    }

    /** Set on construction so that the first enter restores the saved focused item. */
    private boolean pendingEnter = false;

    public RouteResultScreen(ScreenController c, int id) {
        super(c, id);
        // Makes the first enter after construction restore the widget saved by canLeave.
        pendingEnter = true;
    }

    public RouteResultScreen() {
        // Uses screen id 113 and no controller.
        this(null, 113);
    }

    public final void enter(ScreenController c, int id) {

        TreeNode base = new TreeNode();
        TreeNode cmds = new TreeNode();
        Payload2 items[] = null;
        boolean isRoute = false;
        refresh();

        boolean collapsed = false;
        c.showTextMessage(texts.getString("RouteResult"));

        ListScroller r;
        r = MainScreenManager.getInstance().game.mapTracker;

        // The list is built when a tracker exists and its first item is absent or not of kind 20;
        // a first item of kind 20 skips the list, and a null tracker shows the ENoRoutCommit
        // dialog instead.
        if (r != null && (r.items == null || r.items[0] == null || r.items[0].getKind() != 20)) {

            // mostrare il tasto '<Prev' se non siamo sulla prima pagina.
            if (r != null && r.scrollOffset > 0) {
                // The Prev button (id 60) appears only when the page does not start at offset 0.
                c.addTextItemWithExtra(60, 0, AppConstants.PREVIOUS_ICON,
                        Localizer.getInstance().getString("LstPrv"));
            }
            //
            // Aggiungere la lista delle cose
            //
            if (r != null) {
                items = (Payload2[]) r.items;
            }
            if (items != null) {
                //
                // aggiungo in testa il numero di risultati
                //
                c.updateItemText(62,
                        new TreeNode(
                        new StringBuffer().append(texts.getString("Found")).append(" ").append(r.itemCount).append(" ").append(texts.getString("Rslts")).toString()));
                //
                // aggiungere anche la descrziion per ogni stop
                //
                if (r.scrollOffset == 0) {
                    // The summary depends on the whole route, not on the page, so it is added only
                    // on the first page.
                    c.addLabelAlt(62, AppConstants.LABEL_STYLE, AppConstants.INFO_ICON, buildRouteSummary());
                }

                Widget2 selectedObj = null;

                for (int i = 0; i < items.length; i++) {
                    //
                    // check if the item is a route or no
                    //
                    int number = r.remaining + i + 1;

                    String abel = number + ". " + items[i].name;

                    // A description parsing to 1 marks a route header; a description that is not a
                    // number throws NumberFormatException here.
                    isRoute = Integer.valueOf(items[i].description).intValue() == 1;

                    // Headers are prefixed "-" when expanded and "+" when collapsed. The collapsed
                    // variable becomes true after an expanded header, so the non-route items after
                    // it get panels until the next collapsed header.
                    if (isRoute) {
                        if (items[i].expanded) {
                            // Panel ids are 500 plus the index on the page. The icon side is 15%
                            // of the larger screen dimension, e.g. 480 on a 320x480 screen gives
                            // 72.
                            c.addPanelWithAi(500 + i, new TreeNode("-" + abel, items[i]), items[i].tryBuild((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100, ((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100), true), 0, AppConstants.LIST_ITEM_STYLE);
                            collapsed = true;
                        } else {

                            c.addPanelWithAi(500 + i, new TreeNode("+" + abel, items[i]), items[i].tryBuild((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100, ((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100), true), 0, AppConstants.LIST_ITEM_STYLE);
                            collapsed = false;
                        }

                    } else {
                        if (collapsed) {
                            c.addPanelWithAi(500 + i, new TreeNode(abel, items[i]), items[i].tryBuild((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100, ((Math.max(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight()) * 15) / 100), true), 0, AppConstants.LIST_ITEM_STYLE);
                        }
                    }

                }

                // The Next button appears while results remain past this page, e.g. remaining 10
                // plus 10 items is below an itemCount of 25.
                if (r.remaining + items.length < r.itemCount) {
                    c.addTextItem(61, 0,
                            texts.getString("LstNxt"));

                }

                /*
                 * lastly select the last item selected or the first if this
                 * is the first entering
                 */
                Object o = MainScreenManager.getInstance().game.getValue(screenId);

                // An Integer saved by the expand toggle is a page index. Hidden items have no
                // panel, so the search walks downward to the nearest existing one; if 503 and 504
                // are hidden, a saved 4 focuses 502.
                if (o != null && o instanceof Integer) {
                    int last = ((Integer) o).intValue();
                    for (int jj = last; jj >= 0; jj--) {
                        selectedObj = controller.findItem(500 + jj);
                        if (selectedObj != null) {
                            break;
                        }
                    }
                }

                // With no saved index, or none found, focus goes to the first panel, id 500.
                controller.focusItem(selectedObj == null ? 500 : selectedObj.screenId);

            } else {
                // Without items, fillSlots is called for route calculation instead of building a
                // list.
                MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.AD_Route_Calculation, false);
            }

        } else if (r == null) {
            showDialog(
                    texts.getString("ENoRoutCommit"), -1,
                    AppConstants.ALERT_ICON,
                    new TreeNode(texts.getString("BOk"),
                    new Integer(0)),
                    null, (byte) 2, screenId, false, true);
        }

        //
        // On the first enter restore the previously focused item.
        //

        Payload2 or = null;

        Object el;
        // On the first entry a Widget2 saved by canLeave is reselected and its Payload2 read; a
        // value of another type leaves or as null.
        if (pendingEnter && (el = MainScreenManager.getInstance().game.getValue(screenId)) != null && el instanceof Widget2) {
            c.setSelectedItem((Widget2) el);
            try {
                or = (Payload2) ((Widget2) el).getValue();
            } catch (ClassCastException e) {
            }
        }

        //
        // Aggiungi i tasti di standard per ognuna di queste forms
        //
        c.showNotice(300, texts.getString("BBack"));

        if (items != null) {
            // The Expand/Collapse command (6300) is offered when no item was restored or the
            // restored one is a route header, whose state then sets the label.
            if (or == null || or.description.equals("1")) {

                if (or != null) {
                    expanded = or.expanded;
                }

                TreeNode cmd = new TreeNode(texts.getString(expanded ? "Collapse" : "Expand"),
                        new Integer(6300));

                cmds.addChild(cmd);
                base.addChild(cmd);

            }

            TreeNode cmd;
            // The map item is added whenever the page has items.
            cmd = LocationMenuScreen.createMapMenuItem();

            cmds.addChild(cmd);
            base.addChild(cmd);
        }

        cmds.addChild(new TreeNode(texts.getString("MMain"), new Integer(301)));
        c.showMessage(120, texts.getString("BMenu"), cmds);
        if (base.getChildCount() > 0) {
            // The secondary menu 122 is shown only when it holds at least one command.
            c.showAlert(122, "", base);
        }
        // Cleared so later calls to enter, such as the rebuild after a toggle, do not restore the
        // saved widget again.
        pendingEnter = false;
    }

    public final int handleEvent(AdGroup e) {
        // Kind 20 shows the source name, or RouteNotFound when it is empty, as label 63 and
        // returns -20000; with no source it falls through to the base handler. Kind 4 flushes the
        // cache and returns this screen's id.
        if (e.kind == 20) {

            Object o = null;

            NamedPoint st = null;

            st = MainScreenManager.getInstance().game.mapTracker.source;

            if (st != null) {
                String description;
                description = st.name;

                description = UnitFormatter.isEmpty(description) ? texts.getString("RouteNotFound") : description;

                controller.addLabelAlt(63, AppConstants.MESSAGE_STYLE, 0, description);
                MainScreenManager.getInstance().game.getResourceCache().flush();
                return -20000;

            }
        } else if (e.kind == 4) {
            MainScreenManager.getInstance().game.getResourceCache().flush();
            return screenId;
        }

        return super.handleEvent(e);
    }

    /**
     * Rebuilds menus 122 and 120 for the focused item: Expand/Collapse only for a route header,
     * the map item for any item, MMain always. An empty 122 has its flag set on, and the show-map
     * command 800007 is enabled only when an item is focused.
     */
    private void updateRouteButtons(Payload2 currentItem) {
        TreeNode base;
        TreeNode cmds;
        base = null;
        cmds = null;

        base = new TreeNode();
        cmds = new TreeNode();

        if (currentItem != null) {
            if (Integer.valueOf(currentItem.description).intValue() == 1) {
                TreeNode cmd = new TreeNode(texts.getString(currentItem.expanded ? "Collapse" : "Expand"),
                        new Integer(
                        6300));

                cmds.addChild(cmd);
                base.addChild(cmd);
            }

            TreeNode cmd = LocationMenuScreen.createMapMenuItem();
            cmds.addChild(cmd);
            base.addChild(cmd);
        }

        cmds.addChild(new TreeNode(texts.getString("MMain"), new Integer(301)));

        if (base.getChildCount() > 0) {
            controller.updateMenuItem(122, base);
            controller.setFlagOff(122);
        } else {
            controller.setFlagOn(122);
        }
        controller.updateMenuItem(120, cmds);
        controller.setFlagOff(120);

        //
        // Anche il comando show mappa
        //
        boolean enabled = false;

        enabled = currentItem != null;

        controller.activateItems(800007, enabled);
    }

    public final int handleCommand(int cmd, int p, int item) {
        RouteList r;
        Payload2 items[];
        items = null;
        items
                = (Payload2[]) (r = MainScreenManager.getInstance().game.mapTracker).items;
        MapController sess = MainScreenManager.getInstance().game;
        // Ids from 500 to 500 plus the page length are focus moves onto a panel, so only the menus
        // are refreshed.
        if (items != null && cmd >= 500 && cmd <= 500 + items.length) {
            Payload2 item2 = (Payload2) controller.getCurrentLabelInfo().value;
            updateRouteButtons(item2);
            return 0;
        } else {
            Payload2 currentItem;
            switch (cmd) {

                // When no label is current, getCurrentLabelInfo yields null and the
                // NullPointerException breaks out to the shared place-selection step below.
                case -1: {
                    try {
                        currentItem = null;
                        // query the controller manager for the focused item
                        currentItem = (Payload2) (controller.getCurrentLabelInfo().value);
                        // update te command show the details
                        updateRouteButtons(currentItem);
                        return 0;
                    } catch (ClassCastException e) {
                        // chiaramente non uno dei casi aspettati
                        currentItem = null;
                        updateRouteButtons(currentItem);
                        return 0;
                    } catch (NullPointerException e) {
                        // no object selected
                        break;
                    }
                }

                // previous page
                case 60: {
                    // aggiorno la lista per chiamate successive
                    sess.getResourceCache().fillSlots(AppConstants.AD_Route_Calculation, false);
                    // Both paging commands refill the route slots and rerun routeTo with the
                    // current and pending items; 3 is passed for the previous page and 2 for the
                    // next.
                    sess.routeTo(sess.currentItem, sess.pendingItem, false, 3);
                    return 0;
                }

                // next page
                case 61: {
                    // aggiorno la lista per chiamate successive
                    sess.getResourceCache().fillSlots(AppConstants.AD_Route_Calculation, false);
                    sess.routeTo(sess.currentItem, sess.pendingItem, false, 2);
                    return 0;
                }
                // show map
                case 800007:
                    // Show map shares the final selection step after the switch.
                    break;

                // expand or collapse
                case 6300: {
                    // fine aggiorno il mio elemento corrente
                    Payload2 ublo = (Payload2) controller.getCurrentLabelInfo().value;
                    // After toggling, the focused panel's page index is saved as an Integer so the
                    // rebuilt list in enter refocuses the same entry.
                    ublo.toggleExpanded();
                    expanded = ublo.expanded;
                    // sfrutto l'enter
                    Widget2 sel = controller.getFocusedItem();
                    if (sel != null) {
                        controller.setSelectedItem(sel);
                        sess.setValue(screenId, new Integer(sel.screenId - 500));
                    }
                    controller.resetAll();
                    enter(controller, screenId);
                    return 0;
                }
                default:
                    return super.handleCommand(cmd, p, item);

            }

            // getPlace returns null when no label is current; otherwise its owner becomes the
            // marker position and the selection is finished with the route manager's scale and
            // mode.
            if (getPlace(-1) != null) {
                sess.routeManager.setMarkerPosition(getPlace(-1).getExtraData());
                ShortcutMenu.setLastTab((byte) 1, 103);
                return GpsRouteHelper.finishSelection(sess.routeManager.scale, sess.routeManager.routeMode, getPlace(-1));
            }
            return 0;
        }
    }

    public final String toString() {
        return "RouteResultScreenManager(" + screenId + ")";
    }

    /**
     * The index is not used: the result wraps the owner of the current label's payload in a new
     * PlaceRecord, or is null when no label is current.
     */
    public final PlaceRecord getPlace(int index) {

        if (controller.getCurrentLabelInfo() == null) {
            return null;
        }

        Payload2 it = (Payload2) controller.getCurrentLabelInfo().value;

        // no refferences, then create by new and return a new instance
        PlaceRecord ole = new PlaceRecord();

        ole.extraData = it.owner;

        return ole;
    }

    /**
     * Returns the route distance and time description shown above the
     * results list.
     */
    private String buildRouteSummary() {

        StringBuffer buff = new StringBuffer();

        /*
         * this doesn't depends on the stop to be desc but just on the page
         */
        try {
            buff.append(Localizer.getInstance().getString("RoutDst"));
            buff.append(" ");

            String[] strings = new String[2];

            double mtresDouble;
            double f;

            // The tracker distance is parsed as kilometres and turned into metres, e.g. "12.5"
            // becomes 12500; the formatter puts the number and the unit into the two slots.
            f = Double.parseDouble(MainScreenManager.getInstance().game.mapTracker.distance);
            mtresDouble = f * 1000;

            UnitFormatter.getInstance().formatDistance(mtresDouble,
                    MainScreenManager.getInstance().game.settings.unitSystem, strings, false, true, true);
            buff.append(strings[0]);
            buff.append(" ");
            buff.append(strings[1]);

            buff.append('\n');
            String time = MainScreenManager.getInstance().game.mapTracker.duration;
            String str = time.toString();
            // Any exception, such as an unparsable distance or duration, stops the appending and
            // leaves the text built so far.
            String result = formatTime(str);
            buff.append(result);

        } catch (Exception e) {
            // silently catch. used only for showing info
        }
        return buff.toString();
    }

    public final boolean canLeave(MapController sess) {
        Widget2 focused;
        // The focused widget is saved for restoring unless it is a TimedItem or InfoDialog, in
        // which case the saved value is cleared.
        if ((focused = controller.getFocusedItem()) != null && !(focused instanceof TimedItem) && !(focused instanceof InfoDialog)) {
            sess.setValue(screenId, focused);
        } else {
            sess.setValue(screenId, (Object) null);
        }
        return super.canLeave(sess);
    }

    /**
     *
     * @param seconds duration in seconds
     */
    private static String formatTime(String seconds) {

        Localizer loc = Localizer.getInstance();
        StringBuffer time = new StringBuffer(loc.getString("RoutTime"));

        time.append(" ");
        int hrs = 0;
        int min = 0;

        // Seconds are truncated to whole minutes, e.g. 5400 gives 90, then 1 hour and 30 minutes.
        min = Integer.parseInt(seconds);
        min /= 60;

        hrs = min / 60;

        int min2;
        min2 = 0;

        min2 = min % 60;

        // Under an hour at least 1 minute is shown, so 20 seconds reads as 1 minute; exactly 60
        // minutes shows only the RoutHr text.
        if (min < 60) {
            /*
             * less than one hour
             */
            time.append(String.valueOf(Math.max(1, min)));
            time.append(" ");
            time.append(loc.getString("RoutMin"));

        } else if (min == 60) {
            time.append(loc.getString("RoutHr"));
        } else {

            if (hrs == 1) {
                time.append(loc.getString("RoutHr"));
            } else if (hrs == 2) {
                // Two hours have their own localized string; three or more use the number followed
                // by RoutHrs.
                time.append(loc.getString("RoutTwoHrs"));
            } else {
                time.append(String.valueOf(hrs));
                time.append(" ");
                time.append(loc.getString("RoutHrs"));

            }
            // Leftover minutes are joined with the And text, so 5400 seconds reads as RoutHr, And,
            // 30 and RoutMin.
            if (min2 > 0) {
                time.append(" ");
                time.append(loc.getString("And"));
                time.append(" ");
                time.append(String.valueOf(min % 60));
                time.append(" ");
                time.append(loc.getString("RoutMin"));
            }

        }
        return time.toString();
    }
}
