/*
 * Shows a GPS status page with status, longitude, latitude, altitude, speed and fix time as
 * centered rows with ids 200 to 205. For any GPS type other than 2 it also shows buttons 207 and
 * 208. The constructor calls isRefreshDue, which sets the help key and index, and then onReset,
 * which builds the view once. refreshState recomputes the same values and swaps them in with
 * updateItem, so both methods must use the same item ids. hasDevice remembers whether satellite
 * data was present, so the two buttons are changed only when that changes. handleCommand sends 207
 * and 208 to screens 1167 and 1168 and passes every other command to the superclass.
 */
package unnamed;

import com.welvemex.infra.location.api.LnBluetoothLocationProvider;

public final class GpsStatsScreen extends BaseScreen
{
	/**
	 * True when getMapData last returned non-null; this drives the selected state of buttons 207
	 * and 208.
	 */
	private boolean hasDevice;

	public GpsStatsScreen(AppHost view, int id)
	{
		super(view, id);
		this.isRefreshDue();
		this.onReset();
	}

	public int getRefreshInterval()
	{
		return 1000;
	}

	private AppHost onReset()
	{
		String speed;
		String alt;
		String lat;
		String lon;
		String acc;

		lon = "";
		lat = "";
		alt = "";
		speed = "";
		acc = "";


		Localizer local;
		MapController control;
		local = Localizer.getInstance();
		control = MainScreenManager.getInstance().appState;

		GpsFix fix = null;
		// A fix is read only when the login status is 2, the "OK" status in statusText; every
		// other status leaves all value fields empty.
		if (control.getLoginStatus() == 2)
		{
			fix = control.getSessionData();
		}

		// An empty longitude string is treated the same as having no fix.
		if (fix != null && fix.longitude.length() > 0)
		{
			String lonLbl;
			String latLbl;
			// For GPS types other than 2, the raw coordinate strings are parsed to floats by the
			// location provider; type 2 strings are shown as they are.
			if (Settings.getGpsType() != 2)
			{
				lonLbl = Float.toString(LnBluetoothLocationProvider.parseLongitude(fix.longitude));
				latLbl = Float.toString(LnBluetoothLocationProvider.parseLatitude(fix.latitude));
				
			}
			else
			{
				lonLbl = fix.longitude;
				latLbl = fix.latitude;
			}


			lon = StringUtil.truncate(lonLbl, 5);
			lat = StringUtil.truncate(latLbl, 5);

			String altLbl;
			// Units 0 keep the altitude as it is and multiply speed by 3.6, then add 0.5 before
			// the int cast so positive values round to the nearest integer; 3.0 gives 10.8 + 0.5 =
			// 11.3, which shows as 11.
			if (control.userProfile.units == 0)
			{
				altLbl = Double.toString(fix.altitude);
				speed = Integer.toString((int) (fix.speed * 3.6 + 0.5));
			}
			else
			{
				// Convert from meters to feet and from m/s to mph.
				altLbl = Double.toString(fix.altitude * 3.2808399d);
				// With the mph factor, 10.0 gives 22.37 + 0.5, which shows as 22.
				speed = Integer.toString((int) (fix.speed * 2.23693629d + 0.5));
			}

			alt = StringUtil.truncate(altLbl, 1);
			
			// Character 46 is '.', the same search refreshState makes, so "123519.00" shows as
			// "123519".
			int idx = fix.utcTime.indexOf(46);
			if (idx != -1)
			{
				acc = fix.utcTime.substring(0, idx);
			}
			else
			{
				acc = fix.utcTime;
			}
		}

		this.view.setTitle(local.getString("GPSStatsTitle"));
		this.view.addCenteredInput(200,
			local.getString("GPSStatsStatusLabel"), new TreeItem(
			statusText(control.getLoginStatus())), 0);
		this.view.addCenteredInput(201,
			local.getString("GPSStatsLonLabel"), new TreeItem(lon), 0);
		this.view.addCenteredInput(202,
			local.getString("GPSStatsLatLabel"), new TreeItem(lat), 0);
		this.view.addCenteredInput(203,
			local.getString("GPSStatsAltLabel"), new TreeItem(alt), 0);
		this.view.addCenteredInput(204,
			local.getString("GPSStatsSpeedLabel"), new TreeItem(
			speed), 0);
		this.view.addCenteredInput(205,
			local.getString("GPSStatsFixTimeLabel"), new TreeItem(acc),
			0);
		// Every row must be activated, since refreshState later updates items 200 to 205 by id.
		this.view.activateItem(200);
		this.view.activateItem(201);
		this.view.activateItem(202);
		this.view.activateItem(203);
		this.view.activateItem(204);
		this.view.activateItem(205);
		if (Settings.getGpsType() != 2)
		{
			this.view.addButton(207, "bottomButSmall", local
				.getString("GPSStatsConstButton"));
			this.view.addButton(208, "bottomButSmall", local
				.getString("GPSStatsSigButton"));
			// The buttons are shown as selected only when satellite data is available.
			this.hasDevice = control.getMapData() == null ? false : true;
			this.view.setItemSelected(207, this.hasDevice);
			this.view.setItemSelected(208, this.hasDevice);
		}

		// The options menu holds help (302) and main (301) entries, and 300 is the back soft key.
		TreeItem menuTree;
		menuTree = new TreeItem();
		menuTree.addChild(new TreeItem(local.getString("THlp"),
			new Integer(302)));

		menuTree.addChild(new TreeItem(local.getString("MMain"),
			new Integer(301)));
		this.view.showMenu(120, local.getString("MOptions"), menuTree);
		this.view.showSecondaryMessage(300, local
			.getString("BBack"));
		return this.view;
	}

	/**
	 * Sets the inherited itemKey to the title and help strings joined by "-", and sets itemIndex
	 * to 54.
	 */
	private void isRefreshDue()
	{
		Localizer local = Localizer.getInstance();

		itemKey = new StringBuffer().append(
			local.getString("GPSStatsTitle")).append("-").append(
			local.getString("THlp")).toString();

		itemIndex = 54;
	}

	public boolean refreshState()
	{
		// The superclass result is ignored, and this method always returns true.
		super.refreshState();
		MainScreenManager rm = MainScreenManager.getInstance();
		MapController control = rm.appState;

		GpsFix fix;
		fix = null;

		if(control.getLoginStatus() == 2)
		{
			fix = control.getSessionData();
		}

		String speed;
		String alt;
		String lat;
		String lon;
		String acc;

		lon = "";
		lat = "";
		alt = "";
		speed = "";
		acc = "";

		if (fix != null && fix.longitude.length() > 0)
		{
			String longValue;
			String latValue;
			if (Settings.getGpsType() != 2)
			{
				longValue = Float.toString(LnBluetoothLocationProvider.parseLongitude(fix.longitude));
				latValue = Float.toString(LnBluetoothLocationProvider.parseLatitude(fix.latitude));
			}
			else
			{
				longValue = fix.longitude;
				latValue = fix.latitude;
			}

			lon = StringUtil.truncate(longValue, 5);
			lat = StringUtil.truncate(latValue, 5);

			String altValue;
			if (control.userProfile.units == 0)
			{
				altValue = Double.toString(fix.altitude);
				// Convert from m/s to km/h.
				speed = Integer.toString((int) (fix.speed * 3.6 + 0.5));
			}
			else
			{
				altValue = Double.toString(fix.altitude * 3.2808399d);
				// Convert from m/s to mph.
				speed = Integer.toString((int) (fix.speed * 2.23693629d + 0.5));
			}
			alt = StringUtil.truncate(altValue, 1);
			int idx = fix.utcTime.indexOf('.');
			if (idx != -1)
			{
				acc = fix.utcTime.substring(0, idx);
			}
			else
			{
				acc = fix.utcTime;
			}
		}

		this.view.updateItem(200, new TreeItem(statusText(control
			.getLoginStatus()), null));
		this.view.updateItem(201, new TreeItem(lon, null));
		this.view.updateItem(202, new TreeItem(lat, null));
		this.view.updateItem(203, new TreeItem(alt, null));
		this.view.updateItem(204, new TreeItem(speed, null));
		this.view.updateItem(205, new TreeItem(acc, null));
		if (Settings.getGpsType() != 2)
		{
			SatelliteList devInfo = control.getMapData();
			boolean hasInfo = devInfo == null ? false : true;
			// setItemSelected is called only when availability flips, so an unchanged state causes
			// no redundant updates.
			if (hasInfo != this.hasDevice)
			{
				this.hasDevice = hasInfo;
				this.view.setItemSelected(207, this.hasDevice);
				this.view.setItemSelected(208, this.hasDevice);
			}
		}
		return true;
	}

	public String toString()
	{
		return null;
	}

	/**
	 * Maps statuses 0 to 3 to their localized texts; any other value gets the "Undefined" text.
	 */
	private static String statusText(int status)
	{
		String text;
		Localizer local;
		local = Localizer.getInstance();

		switch (status)
		{
		case 0:
		{
			text = local.getString("GPSStatsStatusOffline");
			break;
		}
		case 1:
		{
			text = local.getString("GPSStatsStatusNoSats");
			break;
		}
		case 2:
		{
			text = local.getString("GPSStatsStatusOK");
			break;
		}
		case 3:
		{
			text = local.getString("GPSStatsStatusDemo");
			break;
		}
		default:
		{
			text = local.getString("GPSStatsStatusUndefined");
			break;
		}
		}

		return text;
	}

	public int handleCommand(int command, int parameter, int cancel)
	{
		int nextScreenId;
		switch (command)
		{
		case 207:
		{
			nextScreenId = 1167;
			break;
		}
		case 208:
		{
			nextScreenId = 1168;
			break;
		}
		default:
		{
			nextScreenId = super.handleCommand(command, parameter, cancel);
			break;
		}
		}

		return nextScreenId;
	}
}
