/*
 * Builds a panel holding three children, each found again by its fixed id: a next-turn image
 * (1000), a progress bar (1007) and a current-street label (1008). The setters look a child up and
 * hand it the value. The two size methods report the turn image's inner size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RouteVisualPanel extends ContainerPanel
{
	public RouteVisualPanel(int id)
	{
		super(id, "route-visual-indication", "route-visual-indication", false, false);
		this.addChild(new ImageItem(1000, (Image) null, "next-turn", "next-turn"));
		this.addChild(new BarGauge(1007, "progress-bar", "progress-bar"));
		this.addChild(new TextLabel("menubar", 1008, "current-street", ""));
	}

	public final void setNextTurnImage(Image image)
	{
		((ImageItem) this.getChildById(1000)).setValue(image);
	}

	public final void setProgress(double[] progress)
	{
		Widget widget;
		if ((widget = this.getChildById(1007)) != null)
		{
			widget.setValue(progress);
		}
	}

	public final void setCurrentStreet(String street)
	{
		Widget widget;
		if ((widget = this.getChildById(1008)) != null)
		{
			widget.setText(street);
		}
	}

	public final int redraw()
	{
		Widget widget;
		// Preferred width minus both side insets, for example 40 − 2 − 3 = 35 pixels; this is 0
		// when the image child is absent.
		return (widget = this.getChildById(1000)) != null ? widget.getPreferredWidth() - widget.getLeftInset() - widget.getRightInset() : 0;
	}

	public final int computeMaxChildHeight()
	{
		Widget widget;
		return (widget = this.getChildById(1000)) != null ? widget.getPreferredHeight() - widget.getTopInset() - widget.getBottomInset() : 0;
	}
}
