/*
 * Runs a Bluetooth device search through the JSR-82 DiscoveryAgent, lists each device found as a
 * menu item whose command is 500 plus its position, and on selection points the game's location at
 * a connection URL for that device. enter either reuses a device Vector cached in the game under
 * this screen's id or shows a countdown. show then starts the inquiry when a scan is requested.
 * The stack calls deviceDiscovered and inquiryCompleted, which fills the list through showDevices.
 * needsRepaint is polled for repaint flags and also ends an overlong inquiry, and canLeave cancels
 * any inquiry and restores the location unless a device was chosen.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothGpsScanScreen extends Screen implements DiscoveryListener {
    /**
     * Agent of the current inquiry; it is null before discovery, after completion and after
     * leaving, and cancelInquiry does nothing while it is null.
     */
    private DiscoveryAgent discoveryAgent;

    /**
     * Set by probeAtPort when the comm:AT5 port opens. It shifts device indices by one in
     * handleCommand and suppresses the no-device label.
     */
    private boolean atConnected = false;

    /**
     * RemoteDevice objects from the current inquiry, or a Vector restored in enter. Item 500 + i
     * maps back to element i, or i - 1 when the AT5 entry is present.
     */
    private Vector devices;

    private boolean inquiryRunning;

    /**
     * Offset of the next list item: each entry gets command 500 + deviceCount. It is reset only in
     * startDiscovery.
     */
    private int deviceCount = 0;

    /**
     * Suffix for devices without a name. It starts at 1 and is not reset here, so the numbering
     * continues across rescans.
     */
    private int unknownDeviceCount = 1;

    /**
     * Tells needsRepaint to report a repaint; needsRepaint clears it.
     */
    private boolean resultsChanged = false;

    /**
     * Set once a device item is chosen; canLeave then keeps the new location instead of restoring
     * the old one.
     */
    private boolean connectionStarted;

    /**
     * When true, show starts a new inquiry; enter clears it when cached results exist, and command
     * 5 sets it again.
     */
    private boolean scanRequested = true;

    /**
     * Cleared when leaving or after a selection; showDevices stops adding items once it is false.
     */
    private boolean screenActive = true;

    private boolean refreshPending = false;

    private long inquiryStartTime;

    /**
     * Id of the "please wait" dialog, or -1 before one is opened.
     */
    private int waitDialogId = -1;


    /**
     * Enters straight away only when a controller is given; the no-argument form passes null with
     * id 1163 and so skips enter.
     */
    public BluetoothGpsScanScreen(ScreenController controller, int id) {
        super(controller, id);
        if (controller != null) {
            enter(controller, id);
        }
    }

    public BluetoothGpsScanScreen() {
        this(null, 1163);
    }

    @Override
    public final void enter(ScreenController controller, int id) {
        MapController game = MainScreenManager.getInstance().game;
        Localizer localizer = Localizer.getInstance();
        super.enter(controller, id);
        controller.showTextMessage(localizer.getString("BTSearch"));
        MainScreenManager.getInstance().game.stopTracking();
        this.controller = controller;
        Vector cached;
        // A Vector stored under this screen's id counts as earlier results: it is taken, cleared
        // to null so it is used only once, and listed without a new scan.
        if ((cached = (Vector) game.getValue(super.screenId)) != null) {
            this.scanRequested = false;
            this.devices = cached;
            game.setValue(super.screenId, (Object) null);
            this.showDevices();
        }
        else {
            this.resultsChanged = false;
            // The countdown height is 18% of the available height, e.g. 400 gives 400 * 18 / 100 =
            // 72.
            controller.showCountdown(controller.getAvailableHeight() * 18 / 100);
        }

        this.connectionStarted = false;
        this.buildMenu();
    }

    private void buildMenu() {
        Localizer localizer = Localizer.getInstance();
        TreeNode menu;
        (menu = new TreeNode()).addChild(new TreeNode(localizer.getString("Scan"), new Integer(5)));
        menu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
        this.controller.showMessage(120, localizer.getString("BMenu"), menu);
        this.controller.showNotify(300, localizer.getString("BBack"));
    }

    @Override
    public final int handleCommand(int command, int arg1, int arg2) {
        MapController game = MainScreenManager.getInstance().game;
        Localizer localizer = Localizer.getInstance();
        if (command >= 500) {
            // An inquiry still running is cancelled before the chosen entry is used.
            if (this.inquiryRunning) {
                this.cancelInquiry();
            }

            // Device items start at 500; the serial AT5 receiver, when present, is the first one.
            String url;
            int item = command - 500;
            if (this.atConnected && item == 0) {
                url = "comm:AT5";
            } else {
                // With the AT5 entry first, item 1 is devices[0]; e.g. command 502 gives item 2
                // and index 1, and without AT5 index 2.
                int index = this.atConnected ? item - 1 : item;
                RemoteDevice device;
                String address = (device = (RemoteDevice) this.devices.elementAt(index)).getBluetoothAddress();
                StringBuffer buffer;
                url = (buffer = new StringBuffer()).append("btspp://").append(address).append(":1").toString();
            }
            MainScreenManager.getInstance().game.setLocation(url, true);
            this.connectionStarted = true;
            // Screen 122 turns route tracking on, marks the screen inactive and returns 10.
            if (super.screenId == 122) {
                game.routeManager.setTracking(true);
                this.screenActive = false;
                return 10;
            }

            if (super.screenId == 121) {
                if (super.screenId == 123) {
                    this.waitDialogId = super.showDialog(localizer.getString("PlsWait"), -1, AppConstants.dI, (byte) 5, super.screenId, false, false);
                    this.refreshPending = true;
                    int attempt;
                    for (attempt = 0; attempt < 4; ++attempt) {
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException interruptedException) {
                        }

                        if (game.getMapStatus() != -1) {
                            break;
                        }
                    }

                    if (game.getMapStatus() == -1) {
                        this.screenActive = false;
                        return 10;
                    } else {
                        PlaceRecord position;
                        (position = new PlaceRecord()).setCategoryCode("GPSPos");
                        game.dirty = false;
                        game.currentItem = position;
                        if (GpsRouteHelper.checkGpsPosition(this.controller, localizer.getString("GPSPos"), false, true)) {
                            return Screen.startRoute(true);
                        }
                    }
                } else {
                    // Centres the route view on a valid position or the default before returning
                    // 10.
                    game.routeManager.setViewCenter(game.getValidPositionOrDefault());
                    this.screenActive = false;
                    return 10;
                }
            } else {
                // Screen ids other than 121 and 122 just mark the screen inactive and return 10.
                this.screenActive = false;
                return 10;
            }
        }

        switch (command) {
            case 5:
                this.scanRequested = true;
                return super.screenId;
            case 6:
                this.cancelInquiry();
                return 0;
            default:
                return super.handleCommand(command, arg1, arg2);
        }
    }

    /**
     * Asks the agent only while an inquiry is recorded as running; the stack then reports the end
     * through inquiryCompleted, which clears the flag.
     */
    private void cancelInquiry() {
        if (this.inquiryRunning && this.discoveryAgent != null) {
            this.discoveryAgent.cancelInquiry(this);
        }
    }

    /**
     * Starts a device inquiry and returns null on success, or an error text for show to display.
     */
    private String startDiscovery() {
        // A fresh Vector drops earlier results, and the item offset restarts at 0.
        this.devices = new Vector();
        this.deviceCount = 0;
        this.inquiryRunning = true;
        this.discoveryAgent = null;
        // Blocks in 100 ms steps until the map reports ready, with no timeout.
        while (!MainScreenManager.getInstance().game.isMapReady()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
            }
        }

        // The AT5 serial probe runs only on platform "se" with sound enabled, before any Bluetooth
        // call, so that entry comes first in the list.
        if (AppConfig.getPlatform().equalsIgnoreCase("se") && AppConfig.isSoundEnabled()) {
            this.probeAtPort();
        }

        LocalDevice bluetoothLocalDevice;
        try {
            bluetoothLocalDevice = LocalDevice.getLocalDevice();
        } catch (BluetoothStateException bluetoothStateException) {
            StringBuffer buffer;
            return (buffer = new StringBuffer()).append("BluetoothStateException \n").append(bluetoothStateException.getMessage()).toString();
        }

        // A failure to set discoverable mode is ignored, and the inquiry is still attempted.
        try {
            bluetoothLocalDevice.setDiscoverable(10390323);
        } catch (BluetoothStateException bluetoothStateException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }

        this.discoveryAgent = bluetoothLocalDevice.getDiscoveryAgent();

        try {
            // This start time feeds the ten-minute cutoff in needsRepaint.
            this.inquiryStartTime = System.currentTimeMillis();
            this.discoveryAgent.startInquiry(10390323, this);
        } catch (Exception exception) {
            // Both failure paths return text beginning "BluetoothStateException", whatever
            // exception was caught.
            this.discoveryAgent.cancelInquiry(this);
            StringBuffer buffer;
            return (buffer = new StringBuffer()).append("BluetoothStateException \n").append(exception.getMessage()).toString();
        }

        return null;
    }

    /**
     * Opens comm:AT5 in read-write mode (3 is Connector.READ_WRITE) only to test that it exists,
     * closes it, then lists it as HGE-100. Any exception leaves atConnected false and adds
     * nothing.
     */
    private void probeAtPort() {
        try {
            Connection connection;
            if ((connection = (StreamConnection) Connector.open("comm:AT5", 3)) != null) {
                connection.close();
                this.atConnected = true;
                super.closeDialog(this.waitDialogId);
                // deviceCount was just reset in startDiscovery, so this entry takes command 500.
                this.controller.addTextItem(500 + this.deviceCount, 0, "HGE-100");
                ++this.deviceCount;
                this.resultsChanged = true;
            }
        } catch (Exception exception) {
            return;
        }

        return;
    }

    @Override
    public final int handleEvent(AdGroup event) {
        // Event kind 30, which needsRepaint posts on timeout, is answered with -20000 instead of
        // reaching the base handler.
        return event.kind == 30 ? -20000 : super.handleEvent(event);
    }

    @Override
    public final String toString() {
        StringBuffer buffer;
        return (buffer = new StringBuffer()).append("GPSScanManagerScreenManager(").append(super.screenId).append(")").toString();
    }

    /**
     * Only stores the device; items are created in showDevices once the inquiry completes.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        this.devices.addElement(device);
    }

    /**
     * Called by the stack when the inquiry ends, and directly from needsRepaint when cancelling
     * fails. If another screen is current, only the countdown is hidden.
     */
    public final void inquiryCompleted(int discoveryType) {
        super.closeDialog(this.waitDialogId);
        this.inquiryRunning = false;
        // Clearing the agent makes any later cancelInquiry call do nothing.
        this.discoveryAgent = null;
        if (super.screenId != MainScreenManager.getInstance().currentScreenId) {
            this.controller.hideCountdown();
            return;
        }

        this.showDevices();
        // Makes the next needsRepaint poll return true.
        this.refreshPending = true;
    }

    /**
     * Required by DiscoveryListener; this screen runs only device inquiries, so both service
     * callbacks are empty.
     */
    public final void serviceSearchCompleted(int transId, int respCode) {
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
    }

    /**
     * Polled for repaints, and also enforces the inquiry time limit.
     */
    public final boolean needsRepaint() {
        boolean refresh = super.needsRepaint();
        // Give up on an inquiry that has been running for ten minutes.
        if (this.inquiryRunning && System.currentTimeMillis() - this.inquiryStartTime >= 600000L) {
            this.inquiryStartTime = 0L;
            this.resultsChanged = true;
            refresh = true;

            try {
                super.closeDialog(this.waitDialogId);
                // If cancelling throws, completion is run directly so the dialog and list are
                // still handled.
                this.discoveryAgent.cancelInquiry(this);
            } catch (Throwable throwable) {
                try {
                    this.inquiryCompleted(5);
                } catch (Throwable throwable1) {
                }
            }

            // Posts event kind 30, which handleEvent answers with -20000.
            MainScreenManager.getInstance().handleCommand(new AdGroup(30, null, null));
        }

        // One poll consumes both flags, so each change reports a single repaint.
        if (this.resultsChanged || this.refreshPending) {
            refresh = true;
            this.resultsChanged = false;
            this.refreshPending = false;
        }

        return refresh;
    }

    @Override
    public final boolean canLeave(MapController game) {
        this.screenActive = false;
        this.cancelInquiry();
        if (!this.connectionStarted) {
            // Without a chosen entry, the location goes back to settings.cellTitle.
            game.setLocation(game.settings.cellTitle, false);
        }

        this.discoveryAgent = null;
        MainScreenManager.collectGarbage();
        return true;
    }

    /**
     * Adds one text item per stored device, numbered on from deviceCount; after the AT5 entry the
     * devices therefore start at 501.
     */
    private void showDevices() {
        // The "no device" label appears only when there are no devices and no AT5 entry, and the
        // screen is still active.
        if (this.devices.size() == 0 && !this.atConnected && this.screenActive) {
            this.controller.addLabel(-1, AppConstants.am, Localizer.getInstance().getString("ENoDev"));
        }

        int index = 0;

        while (index < this.devices.size() && this.screenActive) {
            String name;
            try {
                RemoteDevice device;
                // getFriendlyName(false) uses a cached name without querying the device. An empty
                // name or any exception gives "UnknownDev N" and advances N.
                if (UnitFormatter.isEmpty(name = (device = (RemoteDevice) this.devices.elementAt(index)).getFriendlyName(false))) {
                    name = new StringBuffer().append(Localizer.getInstance().getString("UnknownDev")).append(" ").append(this.unknownDeviceCount).toString();
                    ++this.unknownDeviceCount;
                }
            } catch (Throwable throwable) {
                name = new StringBuffer().append(Localizer.getInstance().getString("UnknownDev")).append(" ").append(this.unknownDeviceCount).toString();
                ++this.unknownDeviceCount;
            }

            if (this.screenActive) {
                this.controller.addTextItem(500 + this.deviceCount, 0, name);
            }

            // The offset advances for each device, so command 500 + offset keeps matching the
            // index mapping in handleCommand.
            ++this.deviceCount;
            this.resultsChanged = true;
            ++index;
        }

        this.controller.hideCountdown();
    }

    @Override
    public final void show() {
        if (this.scanRequested) {
            this.waitDialogId = super.showDialog(Localizer.getInstance().getString("PlsWait"), -1, AppConstants.dI, new TreeNode(Localizer.getInstance().getString("BBack"), new Integer(300)), null, (byte) 5, super.screenId, false, true);
            String error = this.startDiscovery();
            // On error the dialog and countdown are closed, the inquiry is marked not running, and
            // the error text is shown.
            if (error != null) {
                super.closeDialog(this.waitDialogId);
                this.inquiryRunning = false;
                this.controller.hideCountdown();
                this.controller.showTextMessage(error);
            }
        }
    }
}
