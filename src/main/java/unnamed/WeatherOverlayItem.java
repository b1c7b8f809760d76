/*
 * Paints a non-interactive grid cell whose text is drawn as glyphs cut from one shared numbers
 * strip image. In mode 0, set by the int constructor, it shows a wind speed with a kph or mph unit
 * image and a direction arrow below. In mode 1 it shows a main line ending in an extra glyph and a
 * second line below it. AppConfig.getLevels supplies the x boundaries of the glyphs in the strip:
 * glyph k spans widthCuts[k] to widthCuts[k + 1]. measureText and drawText map characters to
 * glyphs the same way, so measured widths match what is painted. The images are static and shared
 * by all instances.
 */
package unnamed;

public final class WeatherOverlayItem extends GridCell {

	/**
	 * Loaded by the first instance; the numbers image and the arrows image are always loaded
	 * together.
	 */
	private static LazyImage numbersImage,unitImage, arrowsImage;
	private String mainText, subText;
	private int windDirection;
	/**
	 * The unitSystem value that unitImage was last loaded for.
	 */
	private static int unitSetting;
	/**
	 * 0 selects the wind-speed layout and 1 selects the two-line layout.
	 */
	private byte layoutMode;
	
	public WeatherOverlayItem(int x, int y, int alignment, String labelText,
			int polarity) {
		super(x, y, alignment, false);
		
		if(numbersImage == null){
			numbersImage = new LazyImage(ImageCache.getInstance().loadImage("onMap/numbersWeather.png"));
			arrowsImage = new LazyImage(ImageCache.getInstance().loadImage("onMap/arrowsWind.png"));
		}
		
		layoutMode = 0;
		mainText = labelText;
		windDirection = polarity;
	
		// The unit image is reloaded whenever the unitSystem setting differs from the one last
		// loaded: 0 gives kph, any other value gives mph.
		if(unitImage == null  || MainScreenManager.getInstance().game.settings.unitSystem != unitSetting){
			unitSetting	 = MainScreenManager.getInstance().game.settings.unitSystem;
			unitImage = new LazyImage(ImageCache.getInstance().loadImage(unitSetting==0?"onMap/kph.png":"onMap/mph.png"));
			
		}
	}

	public WeatherOverlayItem(int x, int y, int alignment, String mainText,
			String subText) {
		super(x, y, alignment, false);
		if(numbersImage == null){
			numbersImage = new LazyImage(ImageCache.getInstance().loadImage("onMap/numbersWeather.png"));
			arrowsImage = new LazyImage(ImageCache.getInstance().loadImage("onMap/arrowsWind.png"));
		}
		
		this.layoutMode = 1;
		this.mainText = mainText;
		this.subText = subText;
	}

	public final Object getValue() {
		return null;
	}

	public final void setValue(Object event) {
	}

	public final int handleInput(int keyCode, int keyAction) {
		return 0;
	}

	public final boolean isInteractive() {
		return false;
	}

	public final int getX() {
		if(layoutMode == 0 && unitImage == null)
			return 0;
		
		int minWidth = AppConfig.getMinWidth();
		int[] widthCuts = AppConfig.getLevels();
		boolean separatorPresent = layoutMode == 1;
		// The glyph base index is 14 for mode 0 and 10 for mode 1, matching what each paint method
		// passes. Mode 1 also counts the trailing extra glyph and has no unit image.
		int unitImageIndex = layoutMode == 0 ? 14 : 10;
		int unitOffset = layoutMode == 0 ?  unitImage.getImage().getWidth(): 0; 
		
		// For example, in mode 0 with 8-pixel glyphs for "25" and a 20-pixel unit image, the
		// needed width is 16 + 20 + 6 = 42. The result is max(42, minWidth).
		int neededWidth = measureText(mainText, widthCuts, '0', unitImageIndex, separatorPresent )
			+ unitOffset + 6;
				
		
		return Math.max(neededWidth, minWidth);
	}

	public final int getY() {
		return AppConfig.getItemHeight();
	}
	
	
	public final String getText() {
		return null;
	}

	public final void setText(String text) {
	}

	public final void paintContent(int x, int y, int width, int height,
			Painter g) {
		
		if(layoutMode == 0){
			paintWindSpeed(x, y, g);
		}else if(layoutMode == 1){
			paintTwoLines(x, y, g);
		}
	}


	private void paintWindSpeed(int startX, int startY, Painter g) {
		if(numbersImage == null || unitImage == null || arrowsImage == null)
			return;
		
		int pointHeight = AppConfig.getArrowHeight();
		int pointWidth = AppConfig.getArrowWidth();
		int minWidth = AppConfig.getMinWidth();
		int[] widthCuts = AppConfig.getLevels();
		int charHeight = AppConfig.getCharHeight();
		
		int unitImageIndex = 14;
		int textWidth = measureText(mainText, widthCuts, '0', unitImageIndex, false);
		int unitWidth = unitImage.getImage().getWidth();
		
		// This is the same width formula getX uses in mode 0, so the drawing fills the reported
		// size.
		int totalWidth = Math.max(textWidth + unitWidth + 6, minWidth);
		
		// Centres the text in the space left of the unit image. For example, with a total of 60, a
		// unit of 20 and text of 16, the offset is (60 - 20 - 16) / 2 = 12.
		int leftOffset = (totalWidth - unitWidth - textWidth)/2;
		
		drawText(g, mainText, numbersImage, widthCuts, charHeight, unitImageIndex, startX + leftOffset, startY, false);
		g.drawImage(unitImage, startX + totalWidth - unitWidth, startY, 20);

		// the arrows image holds 8 frames, one per 45 degrees
		int directionIndex = (int)((windDirection / 45.0 + 0.5) % 8.0);
				
		int arrowLeftOffset = (totalWidth - unitWidth - pointWidth) / 2;
		// The clip limits drawing to one frame of the strip, placed one text line down and centred
		// left of the unit image. The full-screen clip is restored afterwards.
		g.setClip(startX + arrowLeftOffset, startY + charHeight, pointWidth, pointHeight);
		g.drawImageRegion(arrowsImage, directionIndex * pointWidth, 0, pointWidth, pointHeight, startX + arrowLeftOffset, startY + charHeight, 20);
		g.setClip(0, 0, MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight());
	}

	private void paintTwoLines(int startX, int startY, Painter g) {
		if(numbersImage == null)
			return;
		
		int minWidth = AppConfig.getMinWidth();
		int[] widthCuts = AppConfig.getLevels();
		int charHeight = AppConfig.getCharHeight();

		int numberFontHeight = 10; 
		int neededWidth  = measureText(mainText, widthCuts, '0', numberFontHeight, true) + 6;
		int totalWidth = Math.max(neededWidth, minWidth);
		// For example, a total of 50 and a needed width of 40 give (50 - 40 + 6) / 2 = 8, so the
		// main line starts at startX + 11.
		int leftOffset = (totalWidth - neededWidth + 6)/2;
		
		drawText(g, mainText, numbersImage, widthCuts, charHeight, numberFontHeight, startX + 3 + leftOffset, startY, true);

		// The second line has no extra glyph and is offset by half the spare width, plus the same
		// 3 pixels.
		leftOffset = (totalWidth - measureText(subText, widthCuts, '0', numberFontHeight, false))/2;
		drawText(g, subText, numbersImage, widthCuts, charHeight, numberFontHeight, startX + 3 + leftOffset, startY + charHeight, false);

	}

	/**
	 * Digits from startingDigit to '9' use glyphs counted from 0. 'K' or 'C' uses glyph
	 * startingIndex, 'M' or 'F' uses startingIndex + 1, '-' uses + 2, and any other character uses
	 * + 3. specialWidth adds the last glyph, the one between the final two cuts. For example,
	 * "12K" with index 14 sums the widths of glyphs 1, 2 and 14.
	 */
	private static int measureText(String toMeasure, int[] widthCuts,
			char startingDigit, int startingIndex,
			boolean specialWidth) {

		int neededWidth = 0;
		int digitsIndex = startingIndex;
		char currentChar;
		
		for (int i = 0; i < toMeasure.length(); i++) {
			currentChar = toMeasure.charAt(i);
			if(currentChar >= startingDigit &&  currentChar <= '9')
				neededWidth += widthCuts[currentChar - startingDigit + 1] 
				              - widthCuts[currentChar - startingDigit];
			else if(currentChar == 'K' || currentChar == 'C')
				neededWidth += widthCuts[1 + digitsIndex] - widthCuts[digitsIndex];
			else if(currentChar == 'M' || currentChar == 'F')
				neededWidth += widthCuts[2 + digitsIndex] - widthCuts[1 + digitsIndex];
			else if(currentChar == '-')
				neededWidth += widthCuts[digitsIndex + 3] - widthCuts[digitsIndex + 2];
			else
				neededWidth += widthCuts[digitsIndex + 4] - widthCuts[digitsIndex + 3];
		}
		
		if(specialWidth)
			neededWidth += widthCuts [widthCuts.length - 1] - widthCuts[widthCuts.length - 2];
		
		return neededWidth;
	}


	private static void drawText(Painter g, String digits,
			LazyImage numbersImage, int[] widthCuts, int textHeight,
			int digitsIndex, int startX, int startY, boolean specialLetter) {

		// Running x offset of the next glyph, advanced by each glyph's width.
		int pasIncarns = 0;
		char currentChar;
		
		for (int i = 0; i < digits.length(); i++) {
			currentChar = digits.charAt(i);
			// Digits are always read from '0' here, which matches measureText because every caller
			// passes '0' as startingDigit.
			if(currentChar >= '0' && currentChar <= '9'){
				g.setClip(startX + pasIncarns, startY, 
						widthCuts[currentChar - '0' + 1] - widthCuts[currentChar - '0'], textHeight);
				g.drawImageRegion(numbersImage, widthCuts[currentChar - '0'], 0, 
						widthCuts[currentChar - '0' + 1] - widthCuts[currentChar - '0'], 
						textHeight, startX + pasIncarns, startY, 20);
				pasIncarns += widthCuts[currentChar - '0' + 1] - widthCuts[currentChar - '0'];
			}else if(currentChar == 'C' || currentChar == 'K'){
				g.setClip(startX + pasIncarns, startY, widthCuts[digitsIndex + 1] - widthCuts[digitsIndex], textHeight);
				g.drawImageRegion(numbersImage, widthCuts[digitsIndex], 0, 
						widthCuts[digitsIndex + 1] - widthCuts[digitsIndex], 
						textHeight, startX + pasIncarns, startY, 20);
				pasIncarns += widthCuts[digitsIndex + 1] - AppConfig.getLevels()[digitsIndex];
			}else if(currentChar == 'M' || currentChar == 'F'){
				g.setClip(startX + pasIncarns, startY, widthCuts[digitsIndex + 2] - widthCuts[digitsIndex + 1], textHeight);
				g.drawImageRegion(numbersImage, widthCuts[digitsIndex + 1], 0, 
						widthCuts[digitsIndex + 2] - widthCuts[digitsIndex + 1], 
						textHeight, startX + pasIncarns, startY, 20);
				pasIncarns += widthCuts[digitsIndex + 2]- widthCuts[digitsIndex + 1];
			}else if(currentChar == '-'){
				g.setClip(startX + pasIncarns, startY, widthCuts[digitsIndex + 3] - widthCuts[digitsIndex + 2], textHeight);
				g.drawImageRegion(numbersImage, widthCuts[digitsIndex + 2], 0, 
						widthCuts[digitsIndex + 3] - widthCuts[digitsIndex + 2], 
						textHeight, startX + pasIncarns, startY, 20);
				pasIncarns += widthCuts[digitsIndex + 3]- widthCuts[digitsIndex + 2];
			}else{
				g.setClip(startX + pasIncarns, startY, widthCuts[digitsIndex + 4] - widthCuts[digitsIndex + 3], textHeight);
				g.drawImageRegion(numbersImage, widthCuts[digitsIndex + 3], 0, 
						widthCuts[digitsIndex + 4] - widthCuts[digitsIndex + 3], 
						textHeight, startX + pasIncarns, startY, 20);
				pasIncarns += widthCuts[digitsIndex + 4]- widthCuts[digitsIndex + 3];
				
			}
		}
		
		// The extra glyph is drawn after the last character without advancing the offset. The clip
		// is then reset to the full screen for later painting.
		if(specialLetter){
			g.setClip(startX + pasIncarns, startY, widthCuts[widthCuts.length - 1] - widthCuts[widthCuts.length - 2], textHeight);
			g.drawImageRegion(numbersImage, widthCuts[widthCuts.length - 2], 0, 
					widthCuts[widthCuts.length - 1] - widthCuts[widthCuts.length - 2], 
					textHeight, startX + pasIncarns, startY, 20);
		}
		
		g.setClip(0, 0, MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight());
	}
}
