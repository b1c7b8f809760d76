/*
 * Draws a bar chart of satellite signal strength on a fixed 0 to 50 scale, reading the satellite
 * list from the shared application state on every paint. Axes and scale labels are drawn first.
 * Each non-null satellite then gets one row: its label at the left and a bar whose length follows
 * its snr. The widget is display-only, so its value and text methods return null or do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SignalStrengthPanel extends AbstractWidget
{
	/**
	 * Read once when the panel is built; later changes to the application's night mode are not
	 * picked up. It only affects the label colour of satellites drawn in the second pass.
	 */
	private boolean nightMode;

	public SignalStrengthPanel(int id, String layoutId, String styleClassName, boolean visible)
	{
		super(id, layoutId, styleClassName, visible);
		this.nightMode = false;
		this.nightMode = MainScreenManager.getInstance().appState.nightMode;
	}

	public final boolean isSelectable()
	{
		return false;
	}

	public final Object getValue()
	{
		return null;
	}

	public final int getRefreshInterval()
	{
		return 0;
	}

	public final int getItemCount()
	{
		return 0;
	}

	public final String getText()
	{
		return null;
	}

	public final int measureExtra(int width, int height)
	{
		return 0;
	}

	public final void paintContents(int x, int y, int width, int height, Graphics graphics)
	{
		this.drawBars(MainScreenManager.getInstance().appState.getSatellites(), graphics, x, y, width, height);
	}

	private void drawBars(SatelliteList satellites, Graphics graphics, int x, int y, int width, int height)
	{
		Font font = AdList.getFont();
		int lineHeight = AdList.getLineHeight();
		// The bar area starts after room for a two-digit label plus a 5-pixel gap, and it ends 5
		// pixels before the right edge.
		int barLeft = x + font.stringWidth("99") + 5;
		int barRight = x + width - 5;
		// The axis sits 1.4 line heights below the top, which leaves space for the "0" and "50db"
		// labels drawn just above it.
		int axisY = y + (int) (1.4 * (double) lineHeight);
		graphics.setColor(0);
		graphics.drawLine(barLeft - 5, axisY, barRight, axisY);
		graphics.drawLine(barLeft, axisY - 5, barLeft, y + height);
		// Anchor 20 is TOP|LEFT and anchor 24 is TOP|RIGHT, so "50db" ends flush with the right
		// end of the axis.
		graphics.drawString("0", barLeft + 1, axisY - lineHeight + AdList.getTextOffset(), 20);
		graphics.drawString("50db", barRight, axisY - lineHeight + AdList.getTextOffset(), 24);
		if (satellites == null)
			return;
		int count = satellites.size();
		int rowStart = axisY + 5;
		int rowTop;
		int rowBottom = (rowTop = rowStart) + lineHeight;

		// first pass draws satellites in use, second pass the remaining ones
		for (int pass = 0; pass < 2; ++pass)
		{
			for (int index = 0; index < count; ++index)
			{
				SatelliteInfo satellite;
				if ((satellite = satellites.getSatellite(index)) != null)
				{
					if (pass == 0)
					{
						if (!satellite.visible)
							continue;
						graphics.setColor(1044495);
					}
					else
					{
						if (satellite.visible)
							continue;

						if (this.nightMode)
						{
							graphics.setColor(8882055);
						}
						else
						{
							graphics.setColor(15538979);
						}
					}

					// Anchor 36 is BOTTOM|LEFT, so the label's baseline area lines up with the
					// bottom of the current row.
					graphics.drawString(satellite.pseudoRandom, x, rowBottom, 36);
					// The bar is scaled linearly and rounded to nearest, for example snr 25 over a
					// 200-pixel span gives 25/50·200 + 0.5 = 100.5, which becomes 100.
					int barWidth = (int) ((double) satellite.snr / 50.0D * (double) (barRight - barLeft) + 0.5D);
					graphics.setColor(14739349);
					graphics.fillRoundRect(barLeft + 1, rowTop + 1, barWidth, lineHeight - 2, 4, 4);
					graphics.setColor(9738594);
					graphics.drawRoundRect(barLeft + 1, rowTop + 1, barWidth, lineHeight - 2, 4, 4);
					// Rows advance only after a satellite is drawn, so null entries and entries
					// skipped in a pass leave no gaps.
					rowTop = rowBottom;
					rowBottom += lineHeight;
				}
			}
		}

	}

	public final void setValue(Object value)
	{
	}

	public final void setText(String text)
	{
	}
}
