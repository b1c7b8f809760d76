package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scale bar.
 */
public class ScaleBarOverlay extends AbstractWidget {

	/** Supported scale values. */
	public int[] scaledValues;
	
	/** The current scale index. */
	public int index;
	
	/** Scale bar left margin. */
	public int margin;
	
	/** The length of the scale bar. */
	public int length;
	
	/** The extended scale steps. */
	public static int[] extendedScaleSteps = 
		{5000,10000,25000,50000,100000,250000,500000,
			1000000,2500000,5000000,10000000,
			25000000,50000000,100000000 };
	
	/** The active scale steps. */
	public static int[] scaleSteps;
	
	/** The bottom offset of the scale bar. */
	private int mode;
	
	/** Constants for driving vertical line drawing. */
	public static int firstLargeIndex;
	public static int stepCount;

	/**
	 * Constructor
	 * 
	 * @param value the initial scale value
	 * @param enabled ignored
	 */
	public ScaleBarOverlay(int maxDistance, int value, boolean enabled) {
		this(maxDistance, value, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param value the initial scale value
	 * @param mode the bottom offset of the scale bar
	 */
	public ScaleBarOverlay(int maxDistance, int value, int mode) {
		super(maxDistance,"map",false);
		
		// The index is -1 when the value is not exactly a table step. Painting with zoomType 0
		// indexes scaledValues with it, so callers must pass a table value.
		this.index = navigateTo(value);
		this.mode = mode;
		// 1.6 font heights; for example, a 15 px font gives 24.
		this.margin = 16*style.getFontHeight()/10;
		
		scaledValues = new int[hideView().length];
		for (int i=0; i<scaledValues.length; i++) {
			// Values are in 1/10000 m per pixel. Steps at or above MapView.zoomThreshold are
			// multiplied again by 8.982708287, and formatScale divides that back out when useMasl
			// is true.
			scaledValues[i] = (int)(hideView()[i]*1.694914);
			if (hideView()[i]>=MapView.zoomThreshold) {
				// stepCount means "none found yet". Because the field is static, the first
				// instance fixes it for all later instances.
				if (firstLargeIndex==stepCount) {
					firstLargeIndex = i;
				}
				scaledValues[i] = (int)(scaledValues[i]*8.982708287);
			}
		}
		anchor = 7;
	}
	
	/**
	 * Sets the scale value.
	 * 
	 * @param scaleValue the scale value to set
	 */
	public void setValue(Object scaleValue) {
		index = navigateTo(((Integer)scaleValue).intValue());
	}

	/**
	 * Not used.
	 * 
	 * @param newText ignored
	 */
	public void setText(String newText) {
	}

	public int measureExtra(int maxx, int maxy) {
		return 0;
	}

	public Object canExit() {
		return null;
	}

	public String allowsBack() {
		return null;
	}

	public void paintContents(int maxx, int maxy, int targetX, int targetY, Graphics g) {
		Canvas map = MainScreenManager.getCanvas();
		int w = map.getWidth();
		int h = map.getHeight();
		g.setClip(0,0,w,h);
		int sv;
		MapView view = MainScreenManager.getInstance().appState.screen;
		
		// zoom
		if (view.zoomType==0) {
			sv = scaledValues[index];
		
		// floating pointer
		} else { 
			// Free zoom uses the same 1/10000 m-per-pixel unit, rounded. For example, 1.6949 m/px
			// gives 16949.
			sv = (int)((view.metersPerPixel*10000)+0.5);
		}
		
		// draw scale bar
		String label = formatScale(sv,map.getWidth(),view.zoomType==0 && index>=firstLargeIndex);
		drawScaleBar(g, 8, h-this.mode-margin/2,label);
	}
	
	/**
	 * Draws a scale bar.
	 * 
	 * @param g the graphics context
	 * @param startX scale bar start x
	 * @param startY scale bar start y
	 * @param scaleText the scale 
	 */
	public final void drawScaleBar(Graphics g, int startX, int startY, String scaleText) {
		g.setColor(0xFF000000);
		StringUtil.drawString(g, scaleText, startX, startY-style.getFontHeight(), Graphics.TOP | Graphics.LEFT,style);
		
		// The 3 px bar is split into quarters. 1 px white stripes fill the 2nd and 4th quarters.
		// For example, length 100 draws 24 px stripes at +25 and +75.
		int interval = this.length/4;
		long position = startX + interval;

		g.setColor(0xFF000000);
		g.fillRect(startX, startY, this.length , 3);
		g.setColor(0xffffff);

		while(position < (startX + this.length)){
			g.fillRect((int) position, startY+1, interval-1, 1);
			position += 2*interval;
		}
	}
	
	/**
	 * Gets the formatted scale string
	 * 
	 * @param scale the scale value
	 * @param length magnified screen width
	 * @param useMasl whether the scale index is in the large range
	 * 
	 * @return the formatted scale string
	 */
	public final String formatScale(int scale, int length, boolean useMasl) {
		// maxHorizontalLength is one fifth of the screen width in pixels. For example, 16949 gives
		// 1.6949 m/px.
		float distance = (float)scale/10000;

		// conversions
		if (useMasl) {
			distance /= 8.982708287;
		}
	
		int maxHorizontalLength = length/5;

		int scaleBarLength = 0;
		
		boolean isLargeScale = false;		

		if (MainScreenManager.getInstance().appState.userProfile.maxHistory==0) { // metric
			// The label is rounded first and the bar's pixel length recomputed from it. For
			// example, width 240 gives 48 px and 81 m, which rounds to 80 m, so length 47. From
			// 1000 m the label switches to whole km by integer division, so 2500 gives 2.
			scaleBarLength = roundScale((int)(maxHorizontalLength*distance));
			this.length = (int)(scaleBarLength/distance);
			if (scaleBarLength>=1000) {
				isLargeScale = true;
				scaleBarLength /= 1000;
			}
		} else { // english
			// 32808/10000 converts metres to feet. Below 4500 ft the value is rounded. Above that
			// it goes to whole miles: 5280 ft, with +2640 rounding at the half-mile, then rounded
			// like the label.
			int scaleFeet = (int)((long)(distance*32808.0F)*maxHorizontalLength/10000L);
			if (scaleFeet<4500) {
				scaleBarLength = roundScale(scaleFeet);
			} else {
				isLargeScale = true;
				scaleBarLength = 5280*roundScale((scaleFeet+2640)/5280);
			}
			// 0.3048037 converts feet back to metres to size the bar in pixels.
			this.length = (int)(0.3048037F*scaleBarLength/distance);
			if (isLargeScale) {
				scaleBarLength = roundScale(scaleBarLength/5280);
			}
		}
		
		String unit;
		if (!isLargeScale) {
			if(MainScreenManager.getInstance().appState.userProfile.maxHistory==0){
				unit = LocalizedStrings.getInstance().getString("ScaleM");
			} else {
				unit = (LocalizedStrings.getInstance().getString("FeetMap"));
			}
		} else {
			if(MainScreenManager.getInstance().appState.userProfile.maxHistory==0){
				unit = (LocalizedStrings.getInstance().getString("ScaleKM")) ;
			} else {
				unit = (LocalizedStrings.getInstance().getString("MilesMap")) ;
			}
		}
		
		return new StringBuffer().append(scaleBarLength).append(" ").append(unit).toString();
	}
	
	/**
	 * Rounds scale labels.
	 * 
	 * @param currentValue current scale value
	 * 
	 * @return scale label
	 */
	private static int roundScale(int currentValue) {
		// Rounds one digit at a time from the right, half up, leaving one significant digit. For
		// example, 81 gives 80, and 149 gives 150 then 200.
		int exp = String.valueOf(currentValue).length()-1;
		int mult = 1;
		for (int i = 0; i < exp; i++) {
			mult *= 10;
			currentValue = currentValue + 5 * (mult / 10);
			currentValue = (currentValue / mult) * mult;
		}
		return currentValue;
	}
	
	public boolean isRefreshDue() {
		return false;
	}

	public int getRefreshInterval() {
		return 0;
	}

	public int refreshState() {
		return 0;
	}

	/**
	 * Gets the index of a scale
	 * 
	 * @param scaleValue the scale value
	 * 
	 * @return the index of <code>scaleValue</code> in the table, or -1
	 */
	public final int navigateTo(int scaleValue) {
		for (int i=0; i<hideView().length; i++) {
			// Only exact matches count; values between steps return -1.
			if (scaleValue==hideView()[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gets the active scale steps.
	 * 
	 * @return the active scale steps
	 */
	public int[] hideView() {
		return scaleSteps;
	}
	
	static {
		// These are the default 10 steps. Big-scale support swaps in the 14-step table, and
		// firstLargeIndex then starts at stepCount.
		scaleSteps = new int[] { 5000,10000,25000,50000,100000,250000,500000,1000000,2500000,5000000 };
		firstLargeIndex = 0;

		if (Settings.getBigScaleSupport()==1) {
			scaleSteps = extendedScaleSteps;
		}
		stepCount = scaleSteps.length;
		firstLargeIndex = stepCount;
	}
}
