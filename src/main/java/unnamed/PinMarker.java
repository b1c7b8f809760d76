/*
 * Draws a map pin whose icon is chosen by its type code, loading each shared image from the image
 * cache into a static field on first use. A positive pinNumber is overlaid as one or two digits
 * cut from a horizontal strip of digit sprites. Type 11 draws a rounded name box with a pointer
 * instead of a pin. startAnimation builds enlarged copies of the pin, its shadow and the digit
 * sprites scaled by iconScale. While rotatedPin is set, getIcon returns it and paint uses the
 * pre-scaled digits, until clearIcons drops them. Nothing is drawn once the route manager's scale
 * is above 500000.
 */
package unnamed;

public final class PinMarker extends MapMarker {
    private int pinNumber;
    public int requestId;
    private String label;
    /**
     * Icon fields are static, so all markers share one loaded image per kind, loaded lazily in
     * getIcon.
     */
    private static LazyImage greenIcon;
    private static LazyImage blueIcon;
    private static LazyImage redIcon;
    private static LazyImage speedCameraIcon;
    private static LazyImage speedCameraNoDirIcon;
    private static LazyImage flagStartIcon;
    private static LazyImage flagEndIcon;
    private static LazyImage targetIcon;
    private static LazyImage favoriteIcon;
    private static LazyImage friendIcon;
    private static LazyImage numberIcons;
    /**
     * Enlarged pin built by startAnimation; when set, getIcon returns it for every type.
     */
    private LazyImage rotatedPin;
    /**
     * Reused buffer of rangeSpan × strip-height pixels for copying one digit out of the strip.
     */
    private int[] numberPixelBuffer;
    /**
     * Slot 0 holds the scaled tens digit and slot 1 the scaled units digit.
     */
    private int[][] digitSprites;
    /**
     * With rangeSpan 10, a scaled digit is (int)(10 × 1.5 + 0.5) = 15 pixels wide.
     */
    private static double iconScale = 1.5D;
    /**
     * Pixels of speedCameraIcon, read once by initRotationBuffers and shared by all directional
     * camera markers.
     */
    private static int[] sourcePixels = null;
    private static int sourceWidth;
    private static int sourceHeight;
    /**
     * Destination buffer handed to every rotation call, shared by all markers.
     */
    private static int[] scaledPixels = null;
    private static int scaledWidth;
    private static int scaledHeight;
    private LayoutNode labelFont = AppConstants.getInstance().getLayout(AppConstants.labelFontId);
    /**
     * A heading of -1 selects the camera icon without a direction.
     */
    public int heading;
    /**
     * Stays -1 until startAnimation runs without animate, which sets it 3000 ms ahead.
     */
    public long expireTime = -1L;

    public PinMarker(int id, Paintable place, int iconType, int pinNum, String lbl) {
        super(id, place, null, 36);
        this.requestId = -1;
        this.pinNumber = pinNum;
        // The digit strip is loaded for every marker, even one with no number, so drawDigit and
        // startAnimation can read it.
        if(numberIcons == null) {
            numberIcons = new LazyImage(ImageCache.getInstance().loadImage("onMap/pinsNumbers.png"));
        }

        this.type = iconType;
        this.label = lbl;
        // Only type codes 6 and 10 get offset 3.
        if(iconType == 6 || iconType == 10) {
            this.offset = 3;
        }

    }

    public final void paintContent(int ownX, int ownY, int screenW, int screenH, Painter painter) {
        super.paintContent(ownX, ownY, screenW, screenH, painter);
    }

    public final void paint(Painter painter) {
        MapController game = MainScreenManager.getInstance().game;
       
        if(game.routeManager.scale > 500000) {
            return;
        } else {
            // A type-6 target must be a CellKey and any other a PlaceRecord, or this cast throws.
            Location item = this.type == 6?((CellKey)this.target).cell:((PlaceRecord)this.target).getExtraData();
            if(item != null && item.isValid()) {
                if (this.type == 11) {
					// friend marker: rounded name box with a pointer down to the position
					LazyImage icon = getIcon();
					if (icon == null || this.target == null)
						return;
					// A third value of 0 makes the marker skip drawing.
					int[] pos = game.routeManager.toScreen(new Location(item), 0.0D);
						if(pos == null || pos[2] == 0)
						return;

					// The label is the first name plus a space, then the last name's first letter
					// and a period; with only a last name it is just that initial.
					String fname = ((PlaceRecord)this.target).getExtra("FirstName");
					String lname = ((PlaceRecord)this.target).getExtra("LastName");
					String label = "";
					if (!UnitFormatter.isEmpty(fname))
						 label += fname + " ";
					if (!UnitFormatter.isEmpty(lname))
						label += lname.substring(0,1) + ".";
					if (UnitFormatter.isEmpty(label))
						return ;

					int pointX = pos[0];
					int pointY = pos[1];

					int padding2 = 2;
					int padding = 2;
					
					int labelPadding = 3;
					int labelWidth   = Painter.measureString(labelFont.getFont(), label);
					
					// With a 40-pixel label and a 16-pixel icon, width is 40 + 6 + 16 + 2 = 64;
					// height is the taller of icon and font plus 6.
					int width        = labelWidth + labelPadding*2 + icon.getWidth2() + padding;
					int height       = Math.max(icon.getHeight2(), labelFont.getFontHeight()) + padding*2 + padding;
					
					// Both offsets come from screen width: at 240 pixels the box sits 16 left of
					// the point and 9 above it.
					int ofsX = MainScreenManager.getScreenWidth() * 7 / 100;
					int ofsY  = MainScreenManager.getScreenWidth() * 4 / 100;
					
					// Only x is kept on screen; y is not clamped, so a point near the top can push
					// the box above the screen.
					int x = pointX - ofsX;
					if (x < 0)
						x = 0;
					else if (x + width >= MainScreenManager.getScreenWidth())
						x = MainScreenManager.getScreenWidth() - width;
					
					int y = pointY - (height + ofsY);
					
					// The darker fill is drawn first and the lighter one inset by 1, leaving a
					// one-pixel border.
					painter.setColor(0x243B78);
					painter.fillRoundRect(x, y, width, height, 10, 10);
					
					painter.setColor(0x4B67A1);
					painter.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 10, 10);
					
					painter.drawImage(icon, x + 1 + padding, y + (height - icon.getHeight2()) / 2, 20);
					
					painter.setColor(0xffffff);
					UnitFormatter.drawText(painter, label, x + icon.getWidth2() + 1 + padding2 * 2, y + (height - labelFont.getFontHeight()) / 2, 20, labelFont);
					
					// The pointer base is 5% of screen width, centred on the point: at 240 pixels
					// it is 12 wide starting at pointX − 6, then clamped to the screen.
					ofsX = MainScreenManager.getScreenWidth() * 5 / 100;
					
					x = pointX - ofsX / 2;
					if (x < 0)
						x = 0;
					else if (x + ofsX > MainScreenManager.getScreenWidth())
						x = MainScreenManager.getScreenWidth() - ofsX;
					
					painter.setColor(0x4B67A1);
					// Fills the band from the box bottom down to the point; the two lines below
					// draw the pointer's edges from the point to the base's ends.
					GeoRenderUtils.drawScanLines(painter, x, y + height - 1, ofsX + 1, pointY - (y + height) + 1, 4);
					
					painter.setColor(0x243B78);
					painter.drawLine(pointX, pointY, x, y + height);
					painter.drawLine(pointX, pointY, x + ofsX, y + height);
					
					return;	
                } else {
                    super.paint(painter);
                    // Digits are drawn only for a positive number and when the third screen value
                    // is nonzero.
                    if(this.pinNumber > 0 && this.screenPos[2] != 0) {
                        int[] pos = this.screenPos;
                        // Unscaled path: digit n starts at n × rangeSpan in the strip.
                        if(this.rotatedPin == null) {
                            if(this.pinNumber < 10) {
                                this.drawDigit(this.pinNumber * AppConfig.getRangeSpan(), pos[0] + AppConfig.getMinX(), pos[1] - this.getIcon().getHeight2() + AppConfig.getMinY(), painter);
                            } else {
                                // For 27 the tens offset is 2 × rangeSpan and the units 7 ×
                                // rangeSpan; tens go at the pin origin, units shifted by MaxX and
                                // MaxY.
                                int ofsX = this.pinNumber / 10 * AppConfig.getRangeSpan();
                                int ofsY = this.pinNumber % 10 * AppConfig.getRangeSpan();
                                this.drawDigit(ofsX, pos[0], pos[1] - this.getIcon().getHeight2(), painter);
                                this.drawDigit(ofsY, pos[0] + AppConfig.getMaxX(), pos[1] - this.getIcon().getHeight2() + AppConfig.getMaxY(), painter);
                            }
                        } else if(this.pinNumber < 10) {
                            // Scaled path: uses the sprites from startAnimation, with the
                            // MinX/MinY or MaxX/MaxY offsets scaled by iconScale and rounded.
                            this.drawRotatedDigit(this.getDigitSprites()[1], pos[0] + (int)((double)AppConfig.getMinX() * iconScale + 0.5D), pos[1] - this.rotatedPin.getHeight2() + (int)((double)AppConfig.getMinY() * iconScale + 0.5D), painter);
                        } else {
                            this.drawRotatedDigit(this.getDigitSprites()[0], pos[0], pos[1] - this.rotatedPin.getHeight2(), painter);
                            this.drawRotatedDigit(this.getDigitSprites()[1], pos[0] + (int)((double)AppConfig.getMaxX() * iconScale + 0.5D), pos[1] - this.rotatedPin.getHeight2() + (int)((double)AppConfig.getMaxY() * iconScale + 0.5D), painter);
                        }
                    }

                }
            }
        }
    }

    private static void drawDigit(int ofsX, int destX, int destY, Painter painter) {
        // Skips any offset whose rangeSpan-wide region would fall outside the strip, so
        // out-of-range digits are simply not drawn.
        if(numberIcons != null && ofsX >= 0 && ofsX + AppConfig.getRangeSpan() <= numberIcons.getWidth2()) {
            painter.drawImageRegion(numberIcons, ofsX, 0, AppConfig.getRangeSpan(), numberIcons.getHeight2(), destX, destY, 0);
        }
    }

    private static void drawRotatedDigit(int[] rgb, int destX, int destY, Painter painter) {
        if(rgb != null) {
            // Width and scanlength are recomputed as rangeSpan × iconScale rounded, so the array
            // is read as rows of that width.
            painter.drawRgb(rgb, 0, (int)((double)AppConfig.getRangeSpan() * iconScale + 0.5D), destX, destY, (int)((double)AppConfig.getRangeSpan() * iconScale + 0.5D), (int)((double)numberIcons.getHeight2() * iconScale + 0.5D), true);
        }
    }

    public final void paintOverlay(Painter painter) {
        // Draws the getShadow image for every type except 6, 10 and 11, under the same scale limit
        // as paint.
        Location item = this.type == 6?((CellKey)this.target).cell:((PlaceRecord)this.target).getExtraData();
        if(item != null && item.isValid()) {
            if(this.type != 6 && this.type != 10 && this.type != 11) {
                MapController game = MainScreenManager.getInstance().game;
                if(game.routeManager.scale <= 500000) {
                    this.drawIcon(getShadow(this.type), painter);
                }
            }
        }
    }


	public final int getX() {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    public final LazyImage getIcon() {
        // The enlarged copy wins whatever the type.
        if (this.rotatedPin != null) {
            return this.rotatedPin;
        }
        // Type 2 and any unlisted code fall back to the green pin.
        switch(this.type) {
            case 1:
                if(favoriteIcon == null) {
                    favoriteIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/pin_favorite.png"));
                }
				return favoriteIcon;
            case 2:
            default:
                if(greenIcon == null) {
                    greenIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/pin_green.png"));
                }

                return greenIcon;
            case 3:
                if(blueIcon == null) {
                    blueIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/pin_blue.png"));
                }

                return blueIcon;
            case 4:
            case 5:
                if(redIcon == null) {
                    redIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/pin_red.png"));
                }

                return redIcon;
            case 6:
                if(speedCameraIcon == null) {
                    speedCameraIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/speedCamera_small.png"));
                }

                // Both camera images are loaded here before initRotationBuffers reads
                // speedCameraIcon's pixels.
                if(speedCameraNoDirIcon == null) {
                    speedCameraNoDirIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/speedCamera_noDir_small.png"));
                }

                if(this.heading != -1) {
                    // directional cameras are rotated to their heading, relative to the map bearing when the map turns
                    if(AppConfig.isVerbose()) {
                        if(sourcePixels == null) {
                            initRotationBuffers();
                        }

                        // Heading 90 gives 270; while navigating with bearing 30 the angle becomes
                        // 240.
                        double result = (double)this.heading + 180.0D;
                        MapController game = MainScreenManager.getInstance().game;
                        if(game.routeManager.isNavigating() || game.routeManager.isNavigating()) {
                            result -= game.getBearing();
                        }

                        return GeoRenderUtils.rotateImage(sourcePixels, sourceWidth, sourceHeight, scaledPixels, scaledWidth, scaledHeight, result);
                    }

                    return speedCameraIcon;
                }
                return speedCameraNoDirIcon;
            case 7:
                if(flagStartIcon == null) {
                    flagStartIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/flagStart.png"));
                }

                return flagStartIcon;
            case 8:
                if(flagEndIcon == null) {
                    flagEndIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/flagEnd.png"));
                }

                return flagEndIcon;
            case 10:
                if(targetIcon == null) {
                    targetIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/reportTarget.png"));
                }

                return targetIcon;
            case 11:
                if(friendIcon == null) {
                    friendIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/facebookFriend_icon.png"));
                }

                return friendIcon;
        }
    }

    // the rotated square must fit inside the source icon, hence the sqrt(0.5) side
    private static void initRotationBuffers() {
        // Must run after speedCameraIcon is loaded; getIcon calls it only from the camera case
        // after loading.
        sourceWidth = speedCameraIcon.getWidth2();
        sourceHeight = speedCameraIcon.getHeight2();
        sourcePixels = new int[sourceWidth * sourceHeight];
        speedCameraIcon.getRgb(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        // A 20 × 20 icon gives (int)(20 × 0.7071) = 14 on each side.
        scaledWidth = (int)((double)sourceWidth * Math.sqrt(0.5D));
        scaledHeight = (int)((double)sourceHeight * Math.sqrt(0.5D));
        // A non-square result is forced square using the smaller side.
        if(scaledWidth != scaledHeight) {
            scaledWidth = scaledHeight = Math.min(scaledWidth, scaledHeight);
        }

        scaledPixels = new int[scaledWidth * scaledHeight];
    }

	public final String getText() {
        // Returns "0" for a marker without a number.
        return String.valueOf(this.pinNumber);
    }

    public final void setValue(Object value) {
        super.setValue(value);
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

	public final void setMode(int mode) {
        // Types 7 and 8 skip the inherited mode change and only set maxDistance to -1.
        if(this.type != 7 && this.type != 8) {
            super.setMode(mode);
        } else {
            this.maxDistance = -1;
        }

    }

    // scales pin, shadow and number sprites by iconScale and optionally shows the marker's popup
    public final void startAnimation(boolean animate) {
        // Types 6, 7, 8 and 10 get no scaled sprites and no popup.
        if(this.isVisibleType()) {
            int cols;
            if(this.pinNumber > 0) {
                cols = AppConfig.getRangeSpan();
                int rows = numberIcons.getHeight2();
                if(this.numberPixelBuffer == null) {
                    this.numberPixelBuffer = new int[cols * rows];
                }

                // Copies the units digit column: for 27 the source x is 7 × cols.
                numberIcons.getRgb(this.numberPixelBuffer, 0, cols, cols * (this.pinNumber % 10), 0, cols, rows);
                this.getDigitSprites()[1] = IconRenderer.scalePixels(this.numberPixelBuffer, cols, rows, iconScale, true);
                // The tens digit is copied only when its column lies inside the strip; a
                // single-digit pin leaves slot 0 unchanged.
                if(this.pinNumber >= 10 && cols * (this.pinNumber / 10) + cols <= numberIcons.getWidth2()) {
                    numberIcons.getRgb(this.numberPixelBuffer, 0, cols, cols * (this.pinNumber / 10), 0, cols, rows);
                    this.getDigitSprites()[0] = IconRenderer.scalePixels(this.numberPixelBuffer, cols, rows, iconScale, true);
                }
            }

            this.rotatedPin = IconRenderer.scaleIcon(this.getIcon(), iconScale, true);
            this.overrideIcon = IconRenderer.scaleIcon(getShadow(this.type), iconScale, true);
            // With animate, the label popup shows for 3000 ms with the location menu and is
            // tied to this marker by requestId, which MapView compares with the popup's
            // layoutMode. Otherwise requestId stays -1 and expireTime is set 3000 ms ahead.
            if(animate) {
                Screen screen = MainScreenManager.getInstance().currentScreen;
                int duration = 3000;
                this.requestId = screen.showDialog(this.label, AppConstants.MARKER_POPUP_ICON, AppConstants.POPUP_STYLE, LocationMenuScreen.createLocationMenu(this), (byte)5, (long)duration, screen.screenId, false, true);
                // The notice carries this pin, whose place its entries act on (getPlace(5), startCall).
                screen.findTimedItem(2000).setValue(this);
            } else {
                this.requestId = -1;
                this.expireTime = System.currentTimeMillis() + 3000L;
            }

        }
    }

    public final boolean isVisibleType() {
        // Types 6, 7, 8 and 10 are excluded; every other code counts as visible.
        return !(this.type == 6 || this.type == 8 || this.type == 7 || this.type == 10);
    }

    public final void clearIcons() {
        // After this getIcon returns the type's own image again and paint draws digits from the
        // strip.
        this.rotatedPin = null;
        this.overrideIcon = null;
        this.getDigitSprites()[0] = null;
        this.getDigitSprites()[1] = null;
    }

    private int[][] getDigitSprites() {
        // The two-slot array is created on first use so clearIcons and startAnimation can always
        // index it.
        if(this.digitSprites == null) {
            this.digitSprites = new int[2][];
        }

        return this.digitSprites;
    }
}
