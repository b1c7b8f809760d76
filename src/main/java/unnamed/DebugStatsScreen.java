/*
 * Builds a debug overlay of five text rows and, on each updateStats call, fills them with render
 * timing, the current GPS position, azimuth and speed, the garbage-collection count and heap
 * figures from Runtime. paint times how long the superclass paint takes and keeps it in frameTime,
 * which the next updateStats subtracts from the root container's timestamp for the "PT" value.
 * layout ignores the sizes it is given and lays out against the full canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DebugStatsScreen extends LayoutContainer
{
	/**
	 * Milliseconds spent in super.paint during the most recent paint; stays 0 until the first
	 * paint.
	 */
	private long frameTime = 0;

	public DebugStatsScreen()
	{
		super(2002, "STYLE_NAME_STATISTIC_DATA", "top-full", false);

		// Child ids 1 to 5 are the rows that updateStats looks up with getChildById, so the ids
		// here and there must match.
		this.addChild(new WrappedTextItem("statictic-format", 1,
			"STYLE_NAME_STATISTIC_DATA", ""));

		this.addChild(new WrappedTextItem("statictic-format", 2,
			"STYLE_NAME_STATISTIC_DATA", ""));

		this.addChild(new WrappedTextItem("statictic-format", 3,
			"STYLE_NAME_STATISTIC_DATA", ""));

		this.addChild(new WrappedTextItem("statictic-format", 4,
			"STYLE_NAME_STATISTIC_DATA", ""));

		this.addChild(new WrappedTextItem("statictic-format", 5,
			"STYLE_NAME_STATISTIC_DATA", ""));

		this.maxRows = 8;
	}

	public void updateStats()
	{
		MainScreenManager rm;
		MapController navController;
		rm = MainScreenManager.getInstance();

		navController = rm.appState;
		// With no app state the method returns at once and the rows keep their previous text,
		// which is empty before the first successful update.
		if (navController == null)
		{
			return;
		}

		// Heap figures are shifted right by 10 to give KiB, so 2,097,152 free bytes shows as 2048
		// k. The percentage divides as float before scaling, so 1 MB free of 4 MB total gives
		// 25.0%. For usedmem the subtraction binds tighter than the shift, so the used bytes are
		// shifted as a whole. A NullPointerException anywhere in this block is caught and ignored,
		// and rows set before it keep their new text.
		try
		{
			// free memory
			String usedMemory = new StringBuffer().append(" freemem=").append(
				(int) (Runtime.getRuntime().freeMemory() >> 10)).append(" k ")
				.toString();

			// percentage of free memory
			usedMemory = new StringBuffer().append(usedMemory).append(
				(float) Runtime.getRuntime().freeMemory()
					/ Runtime.getRuntime().totalMemory() * 100.0F).append("%")
				.toString();

			// total mem
			String totalMemory = new StringBuffer().append(" totalmem=").append(
				(int) (Runtime.getRuntime().totalMemory() >> 10)).append(" k")
				.toString();

			// current consumption
			String currentMemory = new StringBuffer().append("usedmem=").append(
				(int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
					.freeMemory() >> 10)).append(" k").toString();

			// A null location is shown as "no reception" instead of coordinates.
			MapPoint gpsCoord = navController.getCurrentLocation();
			double azimuth = navController.getGpsValue();

			String azimuthStr = new StringBuffer().append("GPS ").toString();

			azimuthStr = new StringBuffer().append(azimuthStr).append(
				gpsCoord != null ? gpsCoord.toString() : "no reception")
				.toString();
			String position = new StringBuffer().append(azimuthStr).append(
				" azi ").append(azimuth).append(" spd ").append(
				navController.getSessionData().speed).toString();

			String calc = "";
			String timestamp = " PC ";
			// Without a parent, the PC and PT values are left out and row 1 shows only " PC "
			// followed by the RT label.
			if (this.parent != null)
			{

				timestamp = new StringBuffer().append(timestamp).append(
					getRootContainer().redraw()).toString();

				calc = new StringBuffer().append(" PT ").append(
					getRootContainer().getTimestamp() - frameTime).toString();
			}
			getChildById(1).setText(
				new StringBuffer().append(timestamp).append(calc).append(" RT ")
					.append(navController.screen.label).toString());

			// Trimming removes any leading or trailing spaces from the joined position text.
			getChildById(2).setText(position.trim());
			getChildById(3).setText(
				new StringBuffer().append("gc calls ").append(
					MainScreenManager.gcCount).toString());

			getChildById(4).setText(
				new StringBuffer().append(usedMemory).append(totalMemory)
					.toString());

			getChildById(5).setText(
				new StringBuffer().append(currentMemory).append(" ").append(
					MainScreenManager.getInstance().currentScreenId).toString());

		}
		catch (NullPointerException x)
		{

		}
	}

	public Object canExit()
	{
		return null;
	}

	public int getWidth2()
	{
		return -1000;
	}

	public void paint(Graphics g)
	{
		// The time is measured around super.paint only, so this class's own work is not counted in
		// frameTime.
		long start = System.currentTimeMillis();
		super.paint(g);
		frameTime = System.currentTimeMillis() - start;
	}

	public String allowsBack()
	{
		String back = super.allowsBack();
		return back;
	}

	public void layout(int w, int tw, int h, int th)
	{		
		// The canvas size replaces both the available and the target size given to layout.
		w = MainScreenManager.getCanvas().getWidth();
		h = MainScreenManager.getCanvas().getHeight();
		super.layout(w, w, h, h);
		// need to override w/ our real size
		this.width = getPreferredWidth();
	}

}
