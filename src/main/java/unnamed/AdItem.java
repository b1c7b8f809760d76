package unnamed;

import java.util.Vector;

public final class AdItem implements Paintable {
    public int slotId = 0;
    private Location target;
    private Vector targets;
    private static int instanceCounter = 0;

    public AdItem(byte kind) {
        type = kind;
        if (type == 14) {
            index = instanceCounter++;
            slotId = 50000 + index;
        }
        reset();
    }

    public final byte getKind() {
        return type;
    }

    public final String getKey() {
        return getField(23);
    }

    public final Location getTarget() {
        if (type != 14) {
            return target;
        }
        if (targets != null) {
            int size;
            if ((size = targets.size()) == 1) {
                return (Location) targets.elementAt(0);
            }
            Location here = MainScreenManager.getInstance().game.getValidPositionOrDefault();
            Location best = null;
            double bestDist = Double.MAX_VALUE;
            for (int j = 0; j < size; j++) {
                double dist;
                if ((dist = ((Location) targets.elementAt(j)).distanceTo(here)) < bestDist) {
                    bestDist = dist;
                    best = (Location) targets.elementAt(j);
                }
            }
            return best;
        }
        return null;
    }

    public final void reset() {
        requested = false;
        startTime = 0L;
        reported = false;
        timeout = 0L;
    }

    public final void clearRequested() {
        requested = false;
    }

    public final void sendImpression() {
        if (!requested) {
            requested = true;
            String adCode = getField(25);
            addShown(1);
            MainScreenManager.getInstance().game.listStore.sendSlotCommand(MainScreenManager.getInstance().game.settings.tagLine, adCode, 1, 1L, 0);
        }
    }

    public final void adjustShownCount() {
        try {
            addShown(Integer.parseInt(values[4]) - shownCount);
        } catch (Exception ignored) {
        }
    }

    public final void addShown(int amount) {
        shownCount += amount;
        MainScreenManager.getInstance().game.getResourceCache().decrementCount(amount, getKey());
    }

    public final void setPayload(boolean alt, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        if (alt) {
            if (target != null && !target.isOrigin()) {
                response = new LazyImage(bytes);
            }
        } else {
            payload = new LazyImage(bytes);
        }
    }

    public final boolean hasKey() {
        if (key != null) {
            return true;
        }
        return false;
    }

    public final LazyImage getPayload(boolean alt, boolean force) {
        if (alt) {
            return response;
        }
        if (!force) {
            if (payload != null) {
                return payload;
            }
            return null;
        }
        return null;
    }

    public final boolean hasResponse() {
        if (payload != null) {
            return true;
        }
        return false;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length - 1; i++) {
            sb.append(new StringBuffer().append(values[i]).append("^").toString());
        }
        sb.append(values[values.length - 1]);
        return sb.toString();
    }

    public final String getLabel() {
        return null;
    }

    public final void setField(int index, String value) {
        values[index] = value;
    }

    public final void setFieldByName(String[] nameVal) {
        int len = getFieldNames().length;
        boolean found = false;
        int i = 0;
        while (!found && i < len) {
            if (UnitFormatter.contains(nameVal[0], getFieldNames()[i])) {
                values[i] = nameVal[1];
                found = true;
            } else {
                i++;
            }
        }
    }

    private static String[] getFieldNames() {
        if (FIELD_NAMES == null) {
            FIELD_NAMES = UnitFormatter.splitToStrings("AdType#AdditionalText#AdDescription#MinDisplayDuration#MaxDisplayTimes#PriorAdTimeout#AdTimeToLive #phone#audio_url#audio_type#video_url#video_type#browse_url#Num_Branches#Sponsor_Image_URL#Sponsor_Landscape_Image_URL#Sponsor_Message#Sponsor_Phone_Number#Sponsor_Clickthrough_URL#Sponsor_Name#Sponsor_Video_URL#Sponsor_Video_Type#Sponsor_Sound_URL", '#');
        }
        return FIELD_NAMES;
    }

    public final String getField(int index) {
        String val = null;
        if (index < values.length) {
            val = values[index];
            if (index == 12 && val != null && val.indexOf("?LNT_USER_ID") > 0) {
                String pass = MainScreenManager.getInstance().game.settings.getUserName();
                String user = MainScreenManager.getInstance().game.settings.getPassword();
                String msisdn = MainScreenManager.getInstance().game.settings.userAgent;
                val = UnitFormatter.replaceAll(val, "?LNT_USER_ID", new StringBuffer().append("?user=").append(pass).append("&pass=").append(user).append("&msisdn=").append(msisdn).toString());
            }
        }
        return val;
    }

    public final void setBytes(byte[] data) {
    }

    public final byte[] getBytes2() {
        return null;
    }

    public final void paintItem(ScreenController mgr, int index, int width, int height, int y) {
        LazyImage py;
        if ((py = getPayload(false, false)) != null && py.getImage() != null) {
            mgr.addPanelWithAi(index, new TreeNode("", this), py, y, height);
        } else if (!UnitFormatter.isEmpty(getField(1))) {
            mgr.addPanelWithAi(index, new TreeNode(getField(1), this), (LazyImage) null, y, height);
        }
    }

    public final void setTarget(Location loc) {
        if (isValidTarget(loc)) {
            target = loc;
        }
    }

    // Rejects one fixed placeholder location.
    private static boolean isValidTarget(Location loc) {
        String marker;
        if (!(marker = new StringBuffer().append(loc.x).append("^").append(loc.y).append("^").append(loc.getZone()).toString()).equals("722562^9889402^30")) {
            return true;
        }
        return false;
    }

    public final void addTarget(Location loc) {
        if (loc != null && isValidTarget(loc)) {
            if (targets == null) {
                targets = new Vector();
            }
            targets.addElement(loc);
        }
    }

    public final void setBranchTarget(Location loc) {
        if (isValidTarget(loc)) {
            values[13] = "1";
            target = loc;
            addTarget(loc);
            return;
        }
        values[13] = "0";
    }

    public final void scheduleSend(MapView mapView) {
        LazyImage py;
        if ((py = getPayload(true, false)) == null) {
            return;
        }
        if (type != 14) {
            PlaceRecord placeRecord;
            (placeRecord = new PlaceRecord()).extraData = target;
            mapView.addOverlay(new MapMarker(shownCount, placeRecord, py, 33, 9));
        } else if (targets != null) {
            int numTargets = targets.size();
            for (int q = 0; q < numTargets; q++) {
                PlaceRecord placeRecord;
                (placeRecord = new PlaceRecord()).extraData = (Location) targets.elementAt(q);
                mapView.addOverlay(new MapMarker(shownCount, placeRecord, py, 33, 9));
            }
        }
    }

    public final void start(boolean sponsored) {
        timeout = Long.parseLong(getField(3)) * 1000L;
        startTime = System.currentTimeMillis();
        reported = sponsored;
    }

    public final void markActive() {
        if (isStarted()) {
            reported = true;
        }
    }

    public final boolean isStarted() {
        if (startTime > 0L) {
            return true;
        }
        return false;
    }

    public final boolean checkExpired() {
        TimedItem timedItem = null;
        if (isStarted()) {
            long now = System.currentTimeMillis();
            try {
                timedItem = MainScreenManager.getInstance().currentScreen.findTimedItem(this.slotId);
            } catch (Exception ignored) {
            }
            if (now - startTime > timeout && timedItem != null && !timedItem.subActive) {
                lastCheck = now;
                if (reported) {
                    MainScreenManager.getInstance().game.listStore.recordDisplayTime((now - startTime), getField(25));
                    MainScreenManager.getInstance().currentScreen.removeTimedItem(slotId);
                    releasePayload();
                    reset();
                } else {
                    timedItem.extendDuration(Long.parseLong(getField(3)) * 1000L);
                }
                return true;
            }
        }
        return false;
    }

    public final void stopTimer() {
        if (isStarted()) {
            lastCheck = System.currentTimeMillis();
            MainScreenManager.getInstance().game.listStore.recordDisplayTime(lastCheck - startTime, getField(25));
            reset();
            MainScreenManager.getInstance().currentScreen.removeTimedItem(slotId);
        }
    }

    private void releasePayload() {
        if (payload != null) {
            payload.releaseImage();
        }
    }

    public byte type;
    public String key;
    public String[] values = new String[27];
    public int shownCount;
    private boolean requested;
    private boolean reported;
    public int index;
    private long startTime;
    private long lastCheck;
    private long timeout;
    private LazyImage response;
    private LazyImage payload;
    private static String[] FIELD_NAMES;
}
