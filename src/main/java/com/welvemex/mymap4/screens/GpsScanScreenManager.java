/*
 * Runs a Bluetooth device search screen and turns the chosen device into a connection URL for the
 * map controller. After construction, open either restores a device list saved in the session or
 * shows a notice. checkMandatoryUpdate then starts a GIAC inquiry through startScan, and
 * deviceDiscovered collects devices. inquiryCompleted (or the 10-minute timeout in refreshState)
 * lists them as text items whose ids start at 500. handleCommand maps a selected id back to the
 * devices vector, and acceptsState saves the list and cancels any inquiry on leaving. The fields
 * devices, itemCount and atConnectionOpen must stay in step so that item ids line up with vector
 * indices.
 */
package com.welvemex.mymap4.screens;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.FormHelper;
import unnamed.FormScreen;
import unnamed.Logger;
import unnamed.MapController;
import unnamed.MenuItem;
import unnamed.PlaceRecord;
import unnamed.ScreenController;
import unnamed.StringResources;
import unnamed.StringUtils;
import unnamed.UiEvent;

public
class GpsScanScreenManager
extends ScreenController
implements
	DiscoveryListener
{
	// Members
	private Vector devices;
	/**
	 * True from startScan until inquiryCompleted runs or startScan reports an error.
	 */
	private boolean inquiring;
	private DiscoveryAgent discoveryAgent;
	/**
	 * Offset of the next list item id, which is 500 + itemCount. When the AT item is added first
	 * it takes 500, so device k gets 501 + k.
	 */
	private int itemCount = 0;
	/**
	 * Numbers devices that have no readable name, starting at 1. startScan does not reset it, so
	 * the numbering continues across scans.
	 */
	private int unknownDeviceCount = 1;
	/**
	 * This flag and updatePending only make the next refreshState return true once, after which
	 * both are cleared.
	 */
	private boolean refreshNeeded = false;
	private boolean connecting;
	private boolean searchEnabled = true;
	private boolean active = true;
	private boolean updatePending = false;
	/**
	 * Set by the help command 302 so that acceptsState stores the found devices when the screen is
	 * left.
	 */
	private boolean saveDevices;
	private boolean atConnectionOpen = false;
	/**
	 * Set just before startInquiry. refreshState measures the 600000 ms timeout from this value.
	 */
	private long inquiryStartTime;
	

	// Methods
	
	public
	GpsScanScreenManager(FormScreen destination, int newScreenId)
	{
		// The message text is set before open. When the destination is null, opening is left to a
		// later open call.
		super(destination, newScreenId);
		
		notifySoundDownload();
		if (destination != null) {
			open(destination, newScreenId);
		}
	}

	public
	GpsScanScreenManager()
	{
		// Uses screen id 1163, the same key under which acceptsState stores the device list.
		this(null, 1163);
	}
	public final void
	open(FormScreen display, int screenId)
	{
		MapController mapController =
			AppContext.getInstance().mapController;
		StringResources translator =
			StringResources.getInstance();
		
		super.open(display, screenId);
		
		display.setTitle(
			translator.translate("BTSearch"));
		
		AppContext.getInstance().mapController.stopRouting();
		
		super.display = display;
		
		// A list saved under this screen id is shown without scanning. Clearing the session value
		// means the next open scans again.
		Vector savedDevices = (Vector) mapController.getSessionValue(super.screenId);
		if (savedDevices != null) {
			this.searchEnabled = false;
			this.devices = savedDevices;
			mapController.setSessionValue(super.screenId, null);
			
			refreshDeviceList();
		}
		else {
			refreshNeeded = false;
			// The notice takes 18% of the content height; for example, 200 pixels gives 36.
			display.addNotice(
				display.getContentHeight() * 18 / 100);
		}
		
		connecting = false;
		buildMenu();
	}
	
	public final void
	buildMenu()
	{
		StringResources translator =
			StringResources.getInstance();
		
		// Menu
		MenuItem menu = new MenuItem();
		menu.addSubItem(
			new MenuItem(translator.translate("Scan"), new Integer(5)));
		menu.addSubItem(
			new MenuItem(translator.translate("THlp"), new Integer(302)));
		menu.addSubItem(
			new MenuItem(translator.translate("MMain"), new Integer(301)));
		super.display.setMenuItems(
			120, 
			translator.translate("BMenu"), 
			menu);
		
		// Back Button
		super.display.addSecondaryButton(300, translator.translate("BBack"));
	}
	public final int
	handleCommand(int cmd, int modifier1, int modifier2)
	{
		MapController mapController =
			AppContext.getInstance().mapController;
		StringResources translator =
			StringResources.getInstance();
		String connectUrl = null;
		
		// Found devices are listed with command ids starting at 500
		if (cmd >= 500) {
			// Any running inquiry is cancelled before connecting to the chosen device.
			if (inquiring) {
				throttleElapsed();
			}
			// With the AT item present, cmd 500 selects comm:AT5 and cmd 502 gives index 2, then
			// 1, which is devices[1]. Without the AT item, cmd 502 selects devices[2].
			int deviceIndex = cmd - 500;
			if (atConnectionOpen && deviceIndex == 0) {
				connectUrl = "comm:AT5";
			}
			else {
				if (atConnectionOpen) {
					deviceIndex--;
				}
				RemoteDevice device =
					(RemoteDevice) devices.elementAt(deviceIndex);
				String address =
					device.getBluetoothAddress();
				connectUrl = new StringBuffer().append("btspp://").append(address).append(":1").toString();
			}
			
			// The URL is handed to the map controller through setAppLanguage with true. connecting
			// then stops acceptsState from resetting the session mode value.
			AppContext.getInstance().mapController.setAppLanguage(connectUrl, true);
			connecting = true;
			// Screen 122 pauses the map session and leaves at once, and every screen other than
			// 121 also leaves at once. Only screen 121 goes on to wait for the map.
			if (super.screenId == 122) {
				mapController.mapView.pauseSession(true);
				active = false;
				return 10;
			}
			if (super.screenId != 121) {
				active = false;
				return 10;
			}
			super.display.addMessage(translator.translate("PlsWait"), (byte) 5, null, null);
			updatePending = true;
			// Blocks the calling thread for up to 4 × 10 s = 40 s, polling after each sleep until
			// getMapState is no longer -1.
			for (int i = 0; i < 4; i++) {
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {}
				if (mapController.getMapState() != -1) {
					break;
				}
			}
			// If the map state is still -1 after the wait, the screen gives up and returns 10.
			if (mapController.getMapState() == -1) {
				active = false;
				return 10;
			}
			PlaceRecord place = new PlaceRecord();
			place.setType("GPSPos");
			mapController.fullScreen = false;
			mapController.savedScene = place;
			// When openForm returns false, control falls into the switch below. Since cmd is at
			// least 500 it reaches the default branch.
			if (FormHelper.openForm(super.display, translator.translate("GPSPos"), false, true)) {
				return startRouting(true);
			}
		}
		
		switch (cmd) {
			case 5:
			{
				// Re-enables searching and returns this screen's own id, so checkMandatoryUpdate
				// scans again.
				searchEnabled = true;
				return super.screenId;
			}
			case 6:
			{
				throttleElapsed();
				return 0;
			}
			case 302:
			{
				saveDevices = true;
				return super.handleCommand(cmd, modifier1, modifier2);
			}
			default:
			{
				return super.handleCommand(cmd, modifier1, modifier2);
			}
		}
	}
	
	private void
	throttleElapsed()
	{
		// Cancelling is only attempted while an inquiry runs and an agent exists, so calling this
		// repeatedly is harmless.
		if (!inquiring || discoveryAgent == null) {
			return;
		}
		discoveryAgent.cancelInquiry(this);
	}
	private String
	startScan()
	{
		// Clears the found devices and item ids before a new inquiry. unknownDeviceCount is left
		// as it is.
		devices = new Vector();
		itemCount = 0;
		atConnectionOpen = false;
		inquiring = true;
		discoveryAgent = null;
		// Polls every 100 ms until the map is idle. There is no time limit on this wait.
		while (AppContext.getInstance().mapController.isMapIdle() == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		// The AT-port probe runs only when the service name is "se" and the cache is enabled.
		if((AppConfig.getServiceName().equalsIgnoreCase("se")) &&
                        AppConfig.isCacheEnabled())
                {
					//Try to connect to HGE-100
					openAtConnection();
                }
                LocalDevice device;
		try {
			device = LocalDevice.getLocalDevice();
		} catch (BluetoothStateException e) {
			return new StringBuffer().append("BluetoothStateException \n").append(e.getMessage()).toString();
		}
		
		// Failures to become discoverable are ignored, and the inquiry still starts.
		try
		{
		  device.setDiscoverable(DiscoveryAgent.GIAC);
		}catch(BluetoothStateException e)
		{
		}catch(IllegalArgumentException e)
		{
		}
		
		discoveryAgent = device.getDiscoveryAgent();
		try {
			inquiryStartTime = System.currentTimeMillis();
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
		}
		catch (Exception e) {
			// On failure the inquiry is cancelled and an error text is returned.
			// checkMandatoryUpdate shows that text as a label.
			discoveryAgent.cancelInquiry(this);
			return new StringBuffer().append("BluetoothStateException \n").append(e.getMessage()).toString();
		}
		// A null result tells the caller the inquiry started.
		return null;
	}

	private void openAtConnection()
	{
	    try
	    {
		    // Opens and at once closes the comm port only as a probe. If no exception is thrown,
		    // the HGE-100 item is added with id 500 + itemCount.
		    StreamConnection atConnection = (StreamConnection) Connector.open("comm:AT5", Connector.READ_WRITE);
		    if (atConnection != null)//normally null cannot happen
		    {
		    	atConnection.close();
		    	atConnectionOpen = true;
		    	super.display.removeMessage(1999);
		    	super.display.addText(500 + itemCount, "top-full", "HGE-100");
				itemCount++;
				refreshNeeded = true;
		    }
	    }
	    catch (Exception e)
	    {
	    }
	}
	
	public final int handleEvent(UiEvent event)
	{
		int destinationId = 0;
		
		switch (event.kind) {
		
			// Event kind 30, which refreshState posts on timeout, is mapped to -20000. Every other
			// event goes to the superclass.
			case 30: {
				destinationId = -20000;
			} break;
			
			default: {
				destinationId =
					super.handleEvent(event);
			}
		}
		
		return destinationId;
	}
	
	public String
	toString()
	{
		return "GPSScanManagerScreenManager";
	}
	
	public void
	deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
	{
		// Only the device is stored here; names are fetched later in refreshDeviceList.
		devices.addElement(btDevice);
	}
	public void
	inquiryCompleted(int discType)
	{
		super.display.removeMessage(1999);
		inquiring = false;
		discoveryAgent = null;
		// The list is built only when this screen is the devices screen. Otherwise only the notice
		// is hidden.
		if (super.screenId == AppContext.getInstance().devicesScreenId) {
			refreshDeviceList();
			updatePending = true;
			return;
		}
		else {
			super.display.hideNotice();
			return;
		}
	}
	public void
	serviceSearchCompleted(int transID, int respCode) {
		// not used
	}
	public void
	servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		
	}
	
	public final boolean
	refreshState()
	{
		boolean isChanged = super.refreshState();
		// 600000 ms is 10 minutes. Zeroing the start time does not stop this check from firing
		// again while inquiring stays true.
		if (inquiring && System.currentTimeMillis() - inquiryStartTime >= 600000) {
			inquiryStartTime = 0;
			refreshNeeded = true;
			isChanged = true;
			
			try {
				super.display.removeMessage(1999);
				discoveryAgent.cancelInquiry(this);
			}
			catch (Throwable e) {
				Logger.log((byte) 2, this, e.getMessage());
				try {
					inquiryCompleted(DiscoveryListener.INQUIRY_TERMINATED);
				}
				catch (Throwable e1) {}
			}
			// The posted event kind 30 reaches handleEvent, which returns -20000.
			AppContext.getInstance().postEvent(new UiEvent(30, null, null)); 
		}
		
		if (refreshNeeded || updatePending) {
			isChanged = true;
			refreshNeeded = false;
			updatePending = false;
		}
		return isChanged;
	}
	public final boolean
	acceptsState(MapController mapController)
	{
		// Stores only a non-empty list, and only after command 302, under key 1163. The default
		// constructor opens with that same key.
		if (devices.size() != 0 && saveDevices) {
			mapController
				.setSessionValue(1163, devices);
			saveDevices = false;
		}
		
		active = false;
		throttleElapsed();
		// When the screen is left without a device being chosen, the session value keyed by the
		// selected mode is set to false.
		if (!connecting) {
			int mode = mapController.settings.selectedMode;
			mapController
				.setSessionValue(mode, false);
		}
		discoveryAgent = null;
		AppContext.getInstance().popScreen();
		return true;
	}
	public final void notifySoundDownload() {
		super.messageText = new StringBuffer().append(StringResources.getInstance().translate("BTSearch")).append("-")
		.append(StringResources.getInstance().translate("THlp")).toString();
		super.messageCode = 50;
	}
	
	private void refreshDeviceList() {
		if (devices.size() == 0 && !atConnectionOpen && active)// atConnectionOpen is necessary to check, because we can find HGE-100 without bt scan
			super.display.addLabel(-1, "label_wrapped", StringResources.getInstance().translate("ENoDev"));
		// The loop stops as soon as active turns false, for example after a connection or after
		// acceptsState.
		for (int deviceIdx = 0; deviceIdx < devices.size() && active; deviceIdx++) {
			RemoteDevice bluetoothDevice = null;
			String name;
			try
			{
				bluetoothDevice = (RemoteDevice) devices.elementAt(deviceIdx);
				// With false, JSR-82 may return a cached name instead of asking the device. An
				// empty name or any exception gives a label such as "UnknownDev 3".
				name = bluetoothDevice.getFriendlyName(false);
				if (StringUtils.isEmpty(name)) {
					name = new StringBuffer().append(StringResources.getInstance().translate("UnknownDev")).append(" ").append(
							unknownDeviceCount).toString();
					unknownDeviceCount++;
				}
			}
			catch (Throwable e)
			{
				name = new StringBuffer().append(StringResources.getInstance().translate("UnknownDev")).append(" ").append(
						unknownDeviceCount).toString();
				unknownDeviceCount++;
			}
			if (active)
				super.display.addText(500 + itemCount,
					"top-full", name);
			// itemCount advances even when the item is not added, which keeps later ids equal to
			// 500 + offset.
			itemCount++;
			refreshNeeded = true;

		}
		super.display.hideNotice();
	}
	public final void checkMandatoryUpdate() {
		// Scanning only starts while searchEnabled is true. A list restored in open clears it, so
		// that list is not overwritten.
		if (searchEnabled) {
			super.display.addMessage(
				StringResources.getInstance().translate("PlsWait"),
				(byte) 5,
				new MenuItem(StringResources.getInstance().translate("BBack"), new Integer(300)),
				null);
			String error = startScan();
			// When an error occurs, the inquiry state is reset, the wait message and notice are
			// removed, and the error text is shown as a label.
			if (error != null) {
				inquiring = false;
				discoveryAgent = null;
				super.display.removeMessage(1999);
				super.display.hideNotice();
				super.display.addLabel(-1, "label_wrapped", error);
				refreshNeeded = true;
			}
		}
		
	}
}
