/*
 * Runs checks before a move between two form items and collects address items into groups.
 * moveItemChecked first verifies that both endpoints have labels and different addresses, then
 * applies the GPS rules to the source label. The GPS rules depend on the login status and the
 * configured GPS device. When one fails, a status message with reply codes is shown and false is
 * returned. countItems caches the grouped address items as the application attribute 2102, and
 * collectGroups and addGroupItems build them from the user profile.
 */
package unnamed;

import java.util.Vector;

public final class GpsHelper {

    public static boolean moveItem(FormManager formManager, int from,
            int to, boolean moveVia, boolean isRecalculable) {
        return moveItemChecked(formManager, from, to, moveVia, 
                isRecalculable, false);
    }

    /**
     * Returns false after the first failed check; each failing check has already shown its own
     * status message.
     */
    public static boolean moveItemChecked(FormManager formManager, int from,
            int to, boolean moveVia, boolean isRecalculable, boolean gpsUserObserved) {
        TreeItem source = null;
        TreeItem destination = null;
        source = formManager.getItemData(from);
        destination = formManager.getItemData(to);
        if (!checkEndpoints(formManager, source, destination)) {
            return false;
        }
        boolean gpsVerified = false;
        if (!(gpsVerified = checkGps(formManager, source.label, moveVia,
                isRecalculable, gpsUserObserved))) {
            return false;
        }
        return true;
    }

    /**
     * Rejects a missing endpoint, an empty label, or two endpoints holding the same Address
     * instance; the test is by reference, not by value. If either value cannot be cast to Address,
     * the ClassCastException is caught and the same message is shown.
     */
    private static boolean checkEndpoints(FormManager formManager,
            TreeItem beg, TreeItem end) {
        if (beg == null || StringUtil.isEmpty(beg.label) || end == null
                || StringUtil.isEmpty(end.label)) {
            formManager.showStatusMessage(
                    LocalizedStrings.getInstance().getString("DestAndSourceShouldBeOk"),
                    (byte) 2,
                    new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                    new Integer(-1)), null);
            return false;
        }
        try {
            if ((Address) beg.value == (Address) end.value) {
                formManager.showStatusMessage(
                        LocalizedStrings.getInstance().getString("DestAndSourceShouldBeOk"),
                        (byte) 2,
                        new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                        new Integer(-1)), null);
                return false;
            }
        } catch (Exception ec) {
            formManager.showStatusMessage(
                    LocalizedStrings.getInstance().getString("DestAndSourceShouldBeOk"),
                    (byte) 2,
                    new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                    new Integer(-1)), null);
            return false;
        }
        return true;
    }

    /**
     * Applies the same GPS rules as a move, with the last flag fixed to false.
     */
    public static boolean checkGpsRequirement(FormManager formManager, 
            String item,boolean isRecalculable, boolean gpsUserObserved) {
        return checkGps(formManager, item, isRecalculable, gpsUserObserved, 
                false);
    }

    /**
     * For a label other than the GPS position, fails with a prompt when gpsUserObserved is set and
     * ok is not, and passes otherwise. For the GPS-position label, it passes only when the
     * GPS-enabled check succeeds. That check runs when the login status is nonzero and a GPS
     * device is set, or when ok is true. On success the current location is stored as the last
     * request.
     */
    private static boolean checkGps(FormManager formManager, String item,
            boolean isRecalculable, boolean gpsUserObserved, boolean ok) {
        boolean gpsEnabled = false;
        Address gpsAddress = null;
        // A fresh Address is created on every call, though it is only stored when the GPS-position
        // path succeeds.
        gpsAddress = new Address();
        if (!item.equals(LocalizedStrings.getInstance().getString("GPSPos")) 
                && gpsUserObserved && !ok) {
            formManager.showStatusMessage(
                    LocalizedStrings.getInstance().getString("SelectGPSPos"),
                    (byte) 2,
                    new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                    new Integer(0)), null);
            return false;
        }
        if (item.equals(LocalizedStrings.getInstance().getString("GPSPos"))) {

            if ((MainScreenManager.getInstance().appState.getLoginStatus() != 0 
                    && !MainScreenManager.getInstance().appState.userProfile.gpsDevice.equals(""))
                    || ok) {
                if (!(gpsEnabled = checkGpsEnabled(formManager, isRecalculable, 
                        gpsUserObserved))) {
                    return false;
                }
                if (item.equals(LocalizedStrings.getInstance().getString("GPSPos"))) {
                    gpsAddress.setLabel("GPSPos");
                    gpsAddress.position = MainScreenManager.getInstance().appState.
                            buildLocation();
                    MainScreenManager.getInstance().appState.lastRequest = gpsAddress;
                }
                return true;
            }

            // With a device set but the first condition unmet (for example, a login status of 0),
            // the user is asked to check GPS. With no device, a yes/no prompt returns reply 125
            // for recalculable requests and 126 otherwise.
            if (!MainScreenManager.getInstance().appState.userProfile.gpsDevice.equals("")) {
                formManager.showStatusMessage(
                        LocalizedStrings.getInstance().getString("CheckGPS"),
                        (byte) 2,
                        new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                        new Integer(0)), null);
            } else {
                if (isRecalculable) {
                    formManager.showStatusMessage(
                            LocalizedStrings.getInstance().getString("SetGPS"),
                            (byte) 2,
                            new TreeItem(LocalizedStrings.getInstance().getString("BYes"), 
                            new Integer(125)),
                            new TreeItem(LocalizedStrings.getInstance().getString("BNo"), 
                            new Integer(0)));
                } else {
                    formManager.showStatusMessage(
                            LocalizedStrings.getInstance().getString("SetGPS"),
                            (byte) 2,
                            new TreeItem(LocalizedStrings.getInstance().getString("BYes"), 
                            new Integer(126)),
                            new TreeItem(LocalizedStrings.getInstance().getString("BNo"), 
                            new Integer(0)));
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Fails only at login status 1, choosing the message and reply code (123 or 124) from the
     * flags. Every other status passes.
     */
    private static boolean checkGpsEnabled(FormManager formManager, 
            boolean isRecalculable, boolean gpsUserObserved) {

        if (MainScreenManager.getInstance().appState.getLoginStatus() == 1) {
            if (isRecalculable) {
                formManager.showStatusMessage(
                        LocalizedStrings.getInstance().getString("WGPSForSearch"),
                        (byte) 2,
                        new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                        new Integer(123)), null);
            } else if (gpsUserObserved) {
                formManager.showStatusMessage(
                        LocalizedStrings.getInstance().getString("WGPS"),
                        (byte) 2,
                        new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                        new Integer(123)), null);
            } else {
                formManager.showStatusMessage(
                        LocalizedStrings.getInstance().getString("WGPS"),
                        (byte) 2,
                        new TreeItem(LocalizedStrings.getInstance().getString("BOk"), 
                        new Integer(124)), null);
            }
            return false;
        }
        return !false;
    }

    /**
     * Uses the two vectors cached under attribute 2102 when present. Otherwise it builds the
     * grouped names for the current country and for other countries, caches them, and stores
     * element k of each under attributes 1022 and 10222. The size of the requested vector is
     * returned.
     */
    public static int countItems(int k, boolean isSameAsCurrentCountry) {
        MapController mapController = MainScreenManager.getInstance().appState;
        Object[] newCache = new Object[2];
        Object[] objArray = null;
        Vector vecAddressItemNames = null;
        Vector vecAddressItemValues = null;
        if ((objArray = (Object[]) mapController.getAttribute(2102)) != 
                null) {
            vecAddressItemNames = (Vector) objArray[0];
            vecAddressItemValues = (Vector) objArray[1];
        } else {
            vecAddressItemNames = collectGroups(true);
            newCache[0] = vecAddressItemNames;
            vecAddressItemValues = collectGroups(false);
            newCache[1] = vecAddressItemValues;
            mapController.setAttribute(2102, newCache);
            mapController.setAttribute(1022, 
                    vecAddressItemNames.elementAt(k));
            mapController.setAttribute(10222, 
                    vecAddressItemValues.elementAt(k));
        }
        if (isSameAsCurrentCountry) {
            return vecAddressItemNames.size();
        }
        return vecAddressItemValues.size();
    }

    /**
     * Returns 1022 or 10222 when more than one grouped item exists, and 10221 or 10223 for one or
     * none. The choice depends on whether current-country items were asked for.
     */
    public static int getItemResource(boolean isSameAsCurrentCountry) {
        int n = countItems(0, isSameAsCurrentCountry);
        if (isSameAsCurrentCountry) {
            if (n > 1) {
                return 1022;
            }
            return 10221;
        } else {
            if (n > 1) {
                return 10222;
            }
            return 10223;
        }
    }

    /**
     * Selects each address item whose group's address matches the current country (or does not,
     * when the flag is false). The group index is the item's integer value divided by 100, so a
     * value of 305 selects groups[3].
     */
    public static Vector collectGroups(boolean isSameAsCurrentCountry) {
        Vector vecAddressItemNames = new Vector();
        TreeItem[] addressItemValues = MainScreenManager.getInstance().appState.
                userProfile.getAddressItems();
        String currentCountry = MainScreenManager.getInstance().appState.
                userProfile.country;
        for (int i = 0; i < addressItemValues.length; ++i) {
            Integer addressGID = (Integer) addressItemValues[i].value;
            MapObject addressGroup = MainScreenManager.getInstance().appState.
                    userProfile.groups[addressGID.intValue() / 100];
            if ((isSameAsCurrentCountry && addressGroup.address.equals(currentCountry))
                    || !isSameAsCurrentCountry && !addressGroup.address.equals(currentCountry)) {
                addGroupItems(addressGroup, vecAddressItemNames);
            }
        }
        return vecAddressItemNames;
    }

    /**
     * Merges items by name. An unseen name gets a new node with this group as its child. A known
     * name gets the group added only if no child already has that group's label, so repeated calls
     * do not duplicate groups.
     */
    private static void addGroupItems(MapObject group, Vector items) {
        String groupName = group.name;
        TreeItem item = null;
        String itemName = null;
        for (int i = 0; i < group.getItemCount(); ++i) {
            itemName = group.getItem(i).name;
            Integer gid = group.getItem(i).groupId;
            int index;
            if ((index = indexOfItem(itemName, items)) == -1) {
                item = new TreeItem(itemName);
                item.addChild(new TreeItem(groupName, gid));
                items.addElement(item);
            } else {
                item = (TreeItem) items.elementAt(index);
                if (!containsGroup(item, groupName)) {
                    item.addChild(new TreeItem(groupName, gid));
                }
            }
        }
    }

    private static int indexOfItem(String itemName, Vector items) {
        for (int i = 0; i < items.size(); ++i) {
            TreeItem item = (TreeItem) items.elementAt(i);
            if (item.label.equals(itemName)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsGroup(TreeItem item, String groupName) {
        for (int i = 0; i < item.getChildCount(); ++i) {
            TreeItem group = item.getChild(i);
            String groupLabel = group.label;
            if (groupLabel.equals(groupName)) {
                return true;
            }
        }
        return false;
    }
}
