/*
 * Builds an information screen from an argument array stored in appState under the screen's stage
 * number. Stage 120 expects a DayEntry, a message and a title; when the message is empty, it
 * records the entry as the last search if none exists and sends it on. Every other stage expects a
 * message, a title and an Integer code, which is sent as a key request when the message is null.
 * Both paths then add the soft-key menu. handleEvent rewrites the stored array on two event kinds
 * and asks the navigator to update.
 */
package unnamed;

public class InfoScreen extends Screen2 {

    private DayEntry results = null;

    public InfoScreen(FormManager view, int id) {
        super(view, id);
        onReset();
    }

    public final void onReset() {
        // Here args must hold a DayEntry, a String message and a String title, in that order; a
        // null message fails at equals.
        if (stage == 120) {
            Object[] args = (Object[]) MainScreenManager.getInstance().appState.getAttribute(stage);
            results = (DayEntry) args[0];
            String msg = (String) args[1];
            String titl = (String) args[2];
            view.setTitle(titl);
            if (!msg.equals("")) {
                view.addSideLabel(600, "label_wrapped", "top-full", msg);
            } else {
                FrameState lastT;
                // lastSearch is created only when none exists, so an earlier search is kept.
                if ((lastT = MainScreenManager.getInstance().appState.lastSearch) == null) {
                    String acq = results.getValue(22);
                    String pn;
                    // When value 1 of the entry is empty, the first profile entry found for value
                    // 22 becomes the entry's fallback.
                    if (StringUtil.isEmpty((pn = results.getValue(1)))) {
                        results.setFallback(
                                MainScreenManager.getInstance().appState.profile.lookup(acq)[0]);
                    }
                    // Value 22 must parse as an int; otherwise parseInt throws
                    // NumberFormatException.
                    MainScreenManager.getInstance().appState.lastSearch =
                            new FrameState(Integer.parseInt(acq));
                }
                MainScreenManager.getInstance().appState.sendSearchResult(results);
                view.addSideLabel(600,
                        "label_wrapped",
                        "top-full",
                        "");

                MainScreenManager.getInstance().appState.getNavigator().setItemVisible("image-message-bottom",
                        false);
            }
        }
        if (stage != 120) {

            // For other stages the array holds a message, a title and an Integer, in that order.
            Object args[] = (Object[]) MainScreenManager.getInstance().appState.getAttribute(stage);
            String message = (String) args[0];
            String title = (String) args[1];
            int ac = ((Integer) args[2]).intValue();
            // Stage 118 with no message shows an empty title instead of the stored one.
            if (stage == 118 && StringUtil.isEmpty(message)) {
                view.setTitle("");
            } else {
                view.setTitle(title);
            }
            // With a null message, the bottom message image is hidden, the stored Integer is sent
            // as a one-element key request and an empty label is added.
            if (message != null) {
                view.addSideLabel(600, "label_wrapped", "top-full", message);
            } else {
                MainScreenManager.getInstance().appState.getNavigator().setItemVisible("image-message-bottom",
                        false);
                MainScreenManager.getInstance().appState.sendKeyRequest(new int[] {
                        ac
                });
                view.addSideLabel(600,
                        "label_wrapped",
                        "top-full",
                        "");
            }
        }
        // Runs on every reset, so the menu and back key are added after the content.
        isRefreshDue();
    }

    /**
     * Menu entries carry command ids 601 and 301 and the back key carries 300; the soft-key labels
     * fall back to "Menu" and "Back" until localized strings are loaded.
     */
    public void isRefreshDue() {
        TreeItem menu = new TreeItem();
        menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("ClsMenu"),
                new Integer(601)));
        menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MMain"),
                new Integer(301)));
        view.showMenu(120,
                LocalizedStrings.getInstance().loaded ? LocalizedStrings.getInstance().getString(
                        "BMenu") : "Menu", menu);
        view.showSecondaryMessage(300, LocalizedStrings.getInstance().loaded ? LocalizedStrings
                .getInstance().getString("BBack") : "Back");
    }

    public int handleCommand(int cmd, int arg1, int arg2) {
        return MainScreenManager.getInstance().mapCommand(cmd);
    }

    /**
     * Both handled events rebuild the stored array and return stage; all other events, and event
     * 25 with no lastSearch, go to the superclass.
     */
    public int handleEvent(ItemGroup e) {
        // Event 17 replaces the stored message with the value removed from appState at the event's
        // offset and keeps the other two entries.
        if (e.startIndex == 17) {
            Object args[] = (Object[]) MainScreenManager.getInstance().appState.getAttribute(stage);
            String address = MainScreenManager.getInstance().appState.removeValue(e.offset);
            MainScreenManager.getInstance().appState
                    .setAttribute(stage, new Object[] {
                            address, (String) args[1], (Integer) args[2]
                    });
            MainScreenManager.getInstance().appState.getNavigator().update();
            return stage;
        } else if (e.startIndex == 25
                && MainScreenManager.getInstance().appState.lastSearch != null) {
            // The text comes from the last search's head if set. Otherwise it is the event owner's
            // text, or the NoRslt string when that is missing or empty, replaced by the results'
            // text when results holds entries.
            String message = "";
            Address address;
            if ((address = MainScreenManager.getInstance().appState.lastSearch.head) != null) {
                message = MainScreenManager.getInstance().appState.lastSearch.head
                        .toText(true);
            } else {
                Span s = e.owner;
                message = (s == null || StringUtil.isEmpty((message = s.text))) ? LocalizedStrings
                        .getInstance().getString("NoRslt") : message;
                if (results != null && results.count() > 0) {
                    message = results.toText(true);
                }
            }
            // The new array has a null first entry, the text second and the MoreInfo string third.
            MainScreenManager.getInstance().appState
                    .setAttribute(stage, new Object[] {
                            null, message,
                            LocalizedStrings.getInstance().getString("MoreInfo")
                    });
            MainScreenManager.getInstance().appState.getNavigator().update();
            return stage;
        }
        return super.handleEvent(e);
    }

    public String toString() {
        return null;
    }

    public final boolean isAvailable(MapController appState) {
        return super.isAvailable(appState);
    }

}
