/*
 * Draws a vertical gauge of seven rounded segments, filled from the bottom by value/maxValue.
 * setValue takes a double[] {max, value}, and canExit returns the pair in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BarGauge extends AbstractWidget {

	/**
	 * Either field at -1 means unset and paints an empty gauge.
	 */
	private double maxValue=-1, value=-1;

	public BarGauge(int id, String text, String styleName) {
		super(id, text, styleName, false);
	}

	public final boolean isRefreshDue() {
		return false;
	}

	public final Object canExit() {
		double[] ratios = {this.maxValue, this.value};
		return ratios;
	}

	public final String allowsBack() {
		return null;
	}

	public final void setText(String str) {
	}

	public final int measureExtra(int first, int second) {
		return 0;
	}

	public final int refreshState() {
		return (this.width);
	}

	public final int getRefreshInterval() {
		return this.height;
	}

	public final void paintContents(int x, int y, int w, int h, Graphics g) {
		double fraction;
		int intlVert=0;
		
		if (this.maxValue==-1 || this.value==-1 || this.value==-1)
			fraction=0;
		else if ((fraction=(this.value/this.maxValue)*7)<0)
			fraction=0;
		else if (fraction>7)
			fraction=7;
		
		int segDepth=(h-8)/7;
		
		intlVert=(h-(7*segDepth)-6)/2;
		
		for (int i=7;i>(7-fraction);i--)
		{
			// partially filled top segment is drawn shorter
			int inset=0;
			// Example: h=78, value 5 and max 10 give fraction 3.5 and segDepth 10, so segments 7
			// down to 4 are painted, and segment 4 gets inset 5, making it half height.
			if (i-1<=(7-fraction))
				inset=segDepth-(int)(segDepth*(i-(7-fraction)));
			try{
				g.setColor(StyleSheet.colorPalette[i-1]);
				g.fillRoundRect(x+1+1+1,
						y+1+intlVert+1*(i-1)+segDepth*(i-1)+inset+1,
						w-1-2-2,segDepth-inset-2,4,4); 
		}
			catch (ArrayIndexOutOfBoundsException e){}
	}

	}

	public final void setValue(Object value) {
		
		this.maxValue=((double[])value)[0];
		this.value=((double[])value)[1];
	}
}
