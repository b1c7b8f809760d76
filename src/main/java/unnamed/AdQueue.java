package unnamed;

import java.util.Vector;

public final class AdQueue {
    /**
     * Set when the ads were requested because the user moved on; a banner fetched then is shown at once.
     */
    public boolean forced;
    public int maxActive;
    private int currentIndex;
    private int adCount;
    private int tipCount;
    private int adTotal;
    private int tipTotal;
    public boolean active;
    public Vector ads;
    private int listSize;
    public Location position;
    private long lastTime;
    private long stableSince = -1L;

    public AdQueue() {
        reset();
        forced = false;
        maxActive = AppConfig.getColumns();
    }

    public final void reset() {
        listSize = 0;
        adTotal = 0;
        tipTotal = 0;
        adCount = -1;
        tipCount = 0;
        active = false;
        lastTime = System.currentTimeMillis();
        stableSince = -1L;
    }

    public final void cancelPending() {
        active = false;
    }

    public final boolean isAvailable() {
        if (active && listSize > 0) {
            return true;
        }
        return false;
    }

    /**
     * True while an ad is being shown.
     */
    public final boolean isShowing() {
        return countFetched() > 0;
    }

    private int countFetched() {
        int fetched = 0;
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                if (((AdItem) ads.elementAt(i)).isStarted()) {
                    fetched++;
                }
            }
        }
        return fetched;
    }

    public final void fillSlots(int slotIndex, boolean scheduleMode) {
        if (ads == null) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        int started = countFetched();
        int limit = Math.min(maxActive, ads.size());
        for (int i = 0; i < limit - started; i++) {
            int idx;
            if ((idx = selectAd()) != -1) {
                show(slotIndex, scheduleMode, -1, false);
            }
        }
    }

    public final void show(int slotIndex, boolean sendImpression, int adIndex, boolean forceNext) {
        showAdAt(slotIndex, sendImpression, adIndex, 0L, false, false, forceNext);
    }

    public final void showAdAt(int slotIndex, boolean sendImpression, int adIndex, long duration, boolean requeue, boolean loop, boolean forceNext) {
        if (adIndex != -1) {
            currentIndex = adIndex;
        }
        AdItem adItem;
        String adCode = (adItem = (AdItem) ads.elementAt(currentIndex)).getField(25);
        MainScreenManager.getInstance().game.listStore.sendSlotCommand(MainScreenManager.getInstance().game.settings.tagLine, adCode, 1, 1L, 0);
        if (duration <= 0L) {
            duration = Long.parseLong(adItem.getField(3)) * 1000L;
        }
        adItem.start(sendImpression);
        LazyImage gfx;
        if ((gfx = takePayload(true)) == null) {
            String caption;
            if ((caption = takeText(true)) != null) {
                MainScreenManager.getInstance().currentScreen.showTimedItem(adItem.slotId, caption, null, slotIndex, adItem, duration, requeue, loop, forceNext);
            }
        } else {
            MainScreenManager.getInstance().currentScreen.showTimedItem(adItem.slotId, null, gfx, slotIndex, adItem, duration, requeue, loop, forceNext);
        }
    }

    public final synchronized void activate() {
        if (adTotal == 0) {
            adTotal = -1;
        } else {
            adCount = adTotal;
        }
        tipCount = tipTotal;
        active = true;
        lastTime = System.currentTimeMillis();
        refresh();
    }

    public final void refresh() {
        MapView mapView;
        if ((mapView = MainScreenManager.getInstance().game.routeManager) == null) {
            return;
        }
        mapView.clearOverlays();
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                Location loc;
                if ((loc = ((AdItem) ads.elementAt(i)).getTarget()) != null && loc.isValid() && ((AdItem) ads.elementAt(i)).getPayload(true, false) != null) {
                    ((AdItem) ads.elementAt(i)).scheduleSend(mapView);
                }
            }
        }
    }

    public final boolean hasUnfilled() {
        for (int i = 0; i < listSize; i++) {
            if ((AdItem) ads.elementAt(i) != null && ((AdItem) ads.elementAt(i)).hasKey() && !((AdItem) ads.elementAt(i)).hasResponse()) {
                return true;
            }
        }
        return false;
    }

    public final void addAd(AdItem adItem) {
        if (ads == null) {
            ads = new Vector();
        }
        if (ads.size() > 0) {
            String value = adItem.getField(25);
            for (int i = 0; i < ads.size(); i++) {
                if (value.equals(((AdItem) ads.elementAt(i)).getField(25))) {
                    ads.removeElementAt(i);
                    break;
                }
            }
        }
        if (ads.size() >= AppConfig.getSelectedIndex()) {
            ads.removeElementAt(0);
        }
        ads.addElement(adItem);
        listSize = ads.size();
    }

    public static int indexOf(String target, String[] options) {
        int length = options.length;
        boolean found = false;
        int idx = 0;
        while (found == false && idx < length) {
            if (target.equals(options[idx])) {
                found = true;
            } else {
                idx++;
            }
        }
        if (found) {
            return idx;
        }
        return -1;
    }

    private int getAdLimit() {
        MapController mapController;
        PageSet prefs = (mapController = MainScreenManager.getInstance().game).settings;
        int limit = adCount;
        if (prefs.focusMode == 1) {
            limit += tipCount;
        }
        return limit;
    }

    private int nextIndex() {
        MapController mapController;
        PageSet prefs = (mapController = MainScreenManager.getInstance().game).settings;
        int candidate = listSize > 0 ? (currentIndex + 1) % listSize : 0;
        int mode = prefs.focusMode;
        boolean allowEmpty = mapController.checkAllowed(2010000) == 1;
        String adKey = null;
        for (int scanned = 0; scanned < listSize; scanned++) {
            adKey = ((AdItem) ads.elementAt(candidate)).getKey();
            if (!allowEmpty || adKey.equals("Tip") && mode == 1) {
                return candidate;
            }
            candidate = (candidate + 1) % listSize;
        }
        return -1;
    }

    private int selectAd() {
        if (getAdLimit() == 0) {
            return -1;
        }
        currentIndex = nextIndex();
        if (currentIndex == -1) {
            return -1;
        }
        boolean selected = false;
        int minDisplay = 0;
        if (ads != null && listSize > 0) {
            int scanned = 0;
            long now = System.currentTimeMillis();
            while (selected == false && scanned < listSize) {
                try {
                    minDisplay = Integer.parseInt(((AdItem) ads.elementAt(currentIndex)).getField(4));
                } catch (NumberFormatException ignored) {
                    minDisplay = -1;
                }
                String target;
                if (((AdItem) ads.elementAt(currentIndex)).shownCount < minDisplay && !UnitFormatter.isEmpty(target = ((AdItem) ads.elementAt(currentIndex)).getField(6))) {
                    try {
                        long limit = Long.parseLong(target) * 1000L;
                        if (now - lastTime > limit) {
                            ((AdItem) ads.elementAt(currentIndex)).adjustShownCount();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (minDisplay != 0 && ((AdItem) ads.elementAt(currentIndex)).shownCount >= minDisplay) {
                    currentIndex = (currentIndex + 1) % listSize;
                    scanned++;
                    continue;
                }
                selected = true;
            }
        }
        if (selected) {
            return currentIndex;
        }
        return -1;
    }

    private LazyImage takePayload(boolean view) {
        LazyImage res;
        if ((res = ((AdItem) ads.elementAt(currentIndex)).getPayload(false, false)) != null && view) {
            ((AdItem) ads.elementAt(currentIndex)).addShown(1);
        }
        return res;
    }

    public final AdItem getCurrentAd() {
        AdItem ad = null;
        try {
            ad = (AdItem) ads.elementAt(currentIndex);
        } catch (Exception ignored) {
        }
        return ad;
    }

    private String takeText(boolean view) {
        String txt;
        if ((txt = ((AdItem) ads.elementAt(currentIndex)).getField(1)) != null && view) {
            ((AdItem) ads.elementAt(currentIndex)).addShown(1);
        }
        return txt;
    }

    public final void decrementCount(int amount, String adKey) {
        if (adKey.equals("Tip")) {
            tipCount -= amount;
            return;
        }
        adCount -= amount;
    }

    public final void requestNext() {
        try {
            int screenId;
            if ((screenId = MainScreenManager.getInstance().currentScreenId) == 1024 || countFetched() > 0) {
                return;
            }
            long now = System.currentTimeMillis();
            if (position.distanceTo(MainScreenManager.getInstance().game.getValidPositionOrDefault()) > 50000.0 && stableSince == -1L) {
                stableSince = now;
            }
            if (stableSince != -1L && now - stableSince > 30000L && now - lastTime >= 300000L) {
                forced = true;
                stableSince = -1L;
                MainScreenManager.getInstance().game.sendSmsRequest(";Mode=Ads", 9, 34);
            }
        } catch (NullPointerException ignored) {
        }
    }

    public final void markAllActive() {
        if (ads == null) {
            return;
        }
        for (int q = 0; q < ads.size(); q++) {
            ((AdItem) ads.elementAt(q)).markActive();
        }
    }

    public final boolean anyExpired() {
        if (ads == null) {
            return false;
        }
        boolean hadExpired = false;
        for (int i = 0; i < ads.size(); i++) {
            if (((AdItem) ads.elementAt(i)).checkExpired()) {
                hadExpired = true;
            }
        }
        return hadExpired;
    }

    public final void flush() {
        if (ads == null) {
            return;
        }
        for (int j = 0; j < ads.size(); j++) {
            ((AdItem) ads.elementAt(j)).stopTimer();
        }
    }

    public final int addData(String requestKey, byte[] payload) {
        for (int i = 0; i < listSize; i++) {
            if (requestKey.equalsIgnoreCase(((AdItem) ads.elementAt(i)).key)) {
                ((AdItem) ads.elementAt(i)).setPayload(false, payload);
                return i;
            }
        }
        return -1;
    }

    public final void clearRequests() {
        for (int i = 0; i < listSize; i++) {
            ((AdItem) ads.elementAt(i)).clearRequested();
        }
    }

    public final void updateCounts() {
        for (int i = 0; i < listSize; i++) {
            String value = ((AdItem) ads.elementAt(i)).getField(4);
            int remaining;
            try {
                remaining = Integer.parseInt(value) - ((AdItem) ads.elementAt(i)).shownCount;
            } catch (Exception ignored) {
                remaining = 0;
            }
            String adKey;
            if ((adKey = ((AdItem) ads.elementAt(i)).getKey()).equals("Tip")) {
                tipTotal += remaining;
            } else if (adKey.equals("Ad")) {
                adTotal += remaining;
            }
        }
    }

}
