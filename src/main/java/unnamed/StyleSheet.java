/*
 * Builds and serves the application's named visual styles and layout formats from one registry
 * held in static fields. Loading the class runs the static block, which creates the single
 * instance and calls initStyles. initStyles creates the two Hashtables and the fallback style and
 * format, then refreshStyles fills both tables, running buildFormats before buildStyles with the
 * text direction from isLeftToRight. Most entries start from defaultStyle, defaultFormat or an
 * entry stored earlier in the same pass, so the order of construction inside each builder matters.
 * getStyle and getFormat look entries up by name and fall back to the defaults, and a registered
 * MainScreen is told to update and repaint after each later refresh.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * All state lives in static fields. The one instance exists so the builders and the menu icon
 * table can be instance members, reached through the instance field.
 */
public final class StyleSheet {

   /**
    * Colours are plain ints. Those read by buildStyles reach a style only when it is built, so
    * assigning a new value here must be followed by refreshStyles before getStyle returns styles
    * that use it.
    */
   public static int colorAccent;
   public static int colorBlack;
   public static int colorProgressFill;
   public static int colorProgressText;
   public static int colorTextboxFill;
   public static int colorTextboxBorder;
   public static int colorFocusHighlight;
   public static int colorComboItemFocus;
   public static int colorMenubarFill;
   public static int colorMenubarBorder;
   public static int colorMenubarText;
   public static int colorMenubarAccent;
   /**
    * Private colours read only by buildStyles, for the subtitle, selection focus, menu,
    * turn-by-turn item, message and error styles.
    */
   private static int colorSubtitleFill;
   private static int colorSelectFocusFill;
   private static int colorSelectFocusBorder;
   private static int colorMenuItemsFill;
   private static int colorMenuItemsBorder;
   private static int colorMenuFocusText;
   private static int colorMenuItemFocusFill;
   private static int colorTbtItemBorder;
   private static int colorTbtItemFill;
   private static int colorMessageBorder;
   private static int colorMessageFill;
   private static int colorErrorBorder;
   private static int colorErrorFill;
   public static int colorWarning;
   public static int colorInfo;
   public static int colorStatistic;
   public static int colorShadow;
   public static int colorIconTint;
   public static int colorHighlight;
   public static int colorMapOverlay;
   public static int colorFaintGray;
   /**
    * Seven entries set in the static block. The array object is public and shared, so writing one
    * element changes it for every reader.
    */
   public static int[] colorPalette;
   /**
    * Stays null until initStyles finishes. getStyle and getFormat treat null as "not yet built"
    * and call initStyles("default") before looking anything up.
    */
   public static String currentStyleName;
   /**
    * Maps each style name to its Style. buildStyles replaces an entry that has the same name, and
    * nothing in this class removes entries, so a refresh overwrites entries rather than clearing
    * the table.
    */
   public static Hashtable styles;
   /**
    * Maps each format name to its Format, with the same replace-by-name rule as styles.
    */
   public static Hashtable formats;
   /**
    * Fallback that getStyle returns for unknown names and the parent that many styles start from.
    * It is also stored in styles under the name default-style.
    */
   public static Style defaultStyle;
   /**
    * Fallback for getFormat and the base of most formats. Unlike defaultStyle it is never put into
    * the formats table, so it is reached only as the fallback or as a parent.
    */
   public static Format defaultFormat;
   
   /**
    * Border colour used by the combobox-list rounded box, and by no other style here.
    */
   private static int colorComboListBorder;
   
   /**
    * The single instance created by the static block. refreshStyles, the lazy initialisation in
    * getStyle and getFormat, and the menu icon accessors all go through it.
    */
   public static StyleSheet instance;
   /**
    * Screen notified after a refresh. It is still null while the class loads, so the first build
    * neither updates nor repaints anything.
    */
   public static MainScreen callback;

    public static int defaultTextColor;
    
    /**
     * Runs once, when the class is first used. The first access to any static member, for example
     * getStyle, therefore builds every style and format before it returns.
     */
    static 
    {
        colorComboListBorder = 10658466;
        colorAccent = 11589375;
        colorBlack = -16777216;
        colorProgressFill = 16769911 ;
        colorProgressText = 18584;
        colorTextboxFill = 12902655;
        colorTextboxBorder = 18584;
        colorFocusHighlight = 16777113;
        colorComboItemFocus = 16763904;
        colorMenubarFill = 11589375;
        colorMenubarBorder = 11589375;
        colorMenubarText = 18584;
        colorMenubarAccent = 18584;
        colorSubtitleFill = 12048895;
        colorSelectFocusFill = 16777113;
        colorSelectFocusBorder = 12902655;
        colorMenuItemsFill = 8699647;
        colorMenuItemsBorder = 12902655;
        colorMenuFocusText = 16763904;
        colorMenuItemFocusFill = 18584;
        colorTbtItemBorder = 348839;
        colorTbtItemFill = 14544383;
        colorMessageBorder = 14265600;
        colorMessageFill = 16769911;
        colorErrorBorder = 9961472;
        colorErrorFill = 16683917;
        colorWarning = 16737792;
        colorInfo = 12574463;
        colorStatistic = 13164;
        colorShadow = -16777216;
        colorIconTint = 7320831;
        colorHighlight = 16763904;
        colorMapOverlay = 4295795;
        colorFaintGray = 18584;
        // Seven colours in a fixed order, indexed 0 to 6 by whoever reads the array.
        colorPalette = (new int [] {
            16737792, 16750848, 16763904, 16769388, 16776960, 16777113, 16777164
        });
        currentStyleName = null;
        defaultStyle = null;
        defaultFormat = null;
        instance = null;
        callback = null;
        defaultTextColor = 0xffb1b1b1;
        currentStyleName = null;
        // The tables are cleared here so that initStyles, called next, allocates them itself.
        styles = null;
        formats = null;
        
        // instance was set to null a few lines earlier, so this branch always runs. instance must
        // be assigned before initStyles runs because refreshStyles, called from inside it, reaches
        // the builders through the static field and not through this.
        if (instance == null)
        {
            instance = new StyleSheet();
            instance.initStyles("default");
        }
    }

    /**
     * Set true by loadMenuIcons during initStyles, so it already reads true once class loading has
     * finished.
     */
    public boolean menuIconsReady;
    /**
     * Six rows of icon paths filled by loadMenuIcons. This initializer runs in the constructor,
     * before the static block calls initStyles, so the outer array exists when the rows are
     * assigned.
     */
    public String menuIconPaths[][] = new String[6][];

    
    
    /**
     * Returns false (right to left) when the language name equals hebrew or arabic ignoring case,
     * starts with Arabic or arabic, or is empty while the app state's rightToLeftDefault is set,
     * and true otherwise. Until the manager and its app state exist, it defers to
     * Settings.isLeftToRightDefault(). For example, "Arabic (Egypt)" gives false through the
     * startsWith test, "HEBREW" gives false through equalsIgnoreCase, and "English" gives true.
     */
    public static boolean isLeftToRight() {
    	// Any Throwable inside the try block is caught and reported as left to right. A
    	// NullPointerException from a null language or language name ends up the same way.
    	try {
            if(MainScreenManager.getInstance() == null || MainScreenManager.getInstance().appState == null)
            {
            	// This branch is taken while the application is still starting, which can include
            	// the first build triggered from the static block.
            	return Settings.isLeftToRightDefault();
            }
            else if(MainScreenManager.getInstance().appState.language.getName().equalsIgnoreCase("hebrew") ||
            				MainScreenManager.getInstance().appState.language.getName().equalsIgnoreCase("arabic") || 
            				MainScreenManager.getInstance().appState.language.getName().startsWith("Arabic") ||
            				MainScreenManager.getInstance().appState.language.getName().startsWith("arabic") || 
            				(MainScreenManager.getInstance().appState.language.getName().equalsIgnoreCase("") && MainScreenManager.getInstance().appState.rightToLeftDefault)
            				)
            {
            	// Right to left; buildFormats and buildStyles mirror their direction-dependent
            	// entries from this value.
            	return false;
            }
            else
            {
            	return true;
            }
    	} catch (Throwable e) {
			return true;
		}
    }

/**
 * Rebuilds every format and then every style for the current direction, passing the same direction
 * value to both builders. The builders create new objects rather than changing old ones, so a
 * Style or Format fetched earlier is not updated by this call; only later getStyle and getFormat
 * calls see the new entries. Call it after a language change or after changing a colour field.
 */
public static void refreshStyles() {	    	
	boolean leftToRight = isLeftToRight();		
	instance.buildFormats(leftToRight);
	instance.buildStyles(leftToRight);

	// Skipped during the first build from the static block, because callback is still null then.
	// After setCallback, each refresh tells the screen to update its styles and then repaints.
	if(callback != null)
	{
		callback.updateStyles();
		MainScreen.repaintScreen();
	}
	
}

    /**
     * Creates the tables and the two defaults only if they are absent, builds everything through
     * refreshStyles, fills the menu icon table, and records s as the current style name. The
     * argument is stored but does not change what is built, and the method always returns true.
     */
    private boolean initStyles(String s)
    {
        if(styles == null)
            styles = new Hashtable();
        // The tables and defaults must exist before refreshStyles, since buildFormats and
        // buildStyles store into these tables and derive entries from the defaults.
        if(formats == null)
            formats = new Hashtable();
        if(defaultStyle == null)
        {
            // Fallback style created once, with its constructor arguments as given. Key 18 is then
            // set to 0; wind_weather_icon is the only style in buildStyles that sets key 18, to 8.
            defaultStyle = new Style("default-style", null, 0xff000000, 0, 0, 0, 0, 0, 0, 0, 0, (byte)0, (byte)0, false, 1, (byte)0, 0);
            defaultStyle.setIntProperty((byte)18, 0);
            // Stored under its own name, so getStyle("default-style") finds it through the table
            // and not through the fallback.
            putStyle(defaultStyle);
        }
        if(defaultFormat == null)
        {
            // Not put into formats, so getFormat returns this object for any name that has no
            // entry.
            defaultFormat = new Format("default-format", null, (byte)1, 100, (byte)4, -1, (byte)0, (byte)0, (byte)0, false);
        }
        
        // Depends on instance already being assigned, because refreshStyles calls the builders
        // through the static instance field.
        refreshStyles();

        loadMenuIcons();

        // Set last. While this method runs, currentStyleName is still null, so a getStyle or
        // getFormat call made during the build would start initStyles again.
        currentStyleName = s;
        return true;
    }

    /**
     * Assigns the six rows of menuIconPaths, each with three paths that differ only in the _F01 to
     * _F03 suffix, and marks the icons ready. The row index is the argument getMenuIcons takes:
     * row 0 holds the search paths and row 5 the favorite paths.
     */
    private void loadMenuIcons()
    {
        menuIconsReady = true;
        menuIconPaths[0] = (new String[] {
            "menu/search_F01.png", "menu/search_F02.png", "menu/search_F03.png"
        });
        menuIconPaths[1] = (new String[] {
            "menu/navigation_F01.png", "menu/navigation_F02.png", "menu/navigation_F03.png"
        });
        menuIconPaths[2] = (new String[] {
            "menu/map_F01.png", "menu/map_F02.png", "menu/map_F03.png"
        });
        menuIconPaths[3] = (new String[] {
            "menu/settings_F01.png", "menu/settings_F02.png", "menu/settings_F03.png"
        });
        menuIconPaths[4] = (new String[] {
            "menu/add_F01.png", "menu/add_F02.png", "menu/add_F03.png"
        });
        menuIconPaths[5] = (new String[] {
            "menu/favorite_F01.png", "menu/favorite_F02.png", "menu/favorite_F03.png"
        });
    }
    
    /**
     * Stores a style under its name, creating the table if needed. A later style with the same
     * name replaces the earlier one, which is how a refresh overwrites old entries. Hashtable
     * rejects a null name with NullPointerException.
     */
    private static void putStyle(Style style)
    {
        if(styles == null)
        	styles = new Hashtable();
        // The table keeps the object itself, so setters called on this style after the put still
        // change the stored entry.
        styles.put(style.name, style);
    }

    /**
     * Same lazy table creation and replace-by-name rule as putStyle, for formats.
     */
    private static void putFormat(Format format)
    {
        if(formats == null)
        	formats = new Hashtable();
        formats.put(format.name, format);
    }
    

    /**
     * Looks up a style by name, building everything first if currentStyleName is still null. It
     * returns defaultStyle rather than null when the name has no entry, so
     * getStyle("no-such-style") yields the fallback. A null name makes Hashtable.get throw
     * NullPointerException.
     */
    public static final Style getStyle(String s) {
        if(currentStyleName == null)
            instance.initStyles("default");
        Style style1;
        if((style1 = (Style)styles.get(s)) == null)
            style1 = defaultStyle;
        return style1;
    }

    /**
     * Same lazy initialisation and fallback as getStyle, returning defaultFormat for unknown
     * names. Every unknown name yields that one shared object.
     */
    public static final Format getFormat(String s)
    {
        if(currentStyleName == null)
            instance.initStyles("default");
        Format format;
        if((format = (Format)formats.get(s)) ==null)
            format = defaultFormat;
        return format;
    }

    /**
     * Creates every layout format and stores it by name, mostly by putting a new format first and
     * then configuring it through the same reference. Some formats start from one stored earlier
     * in this pass: title-high from title, bottom-defined-when-created from defined-when-created,
     * hv-center-button and center-filling-row from center-button, and bottomButSmall from
     * bottomBut. Those table lookups must stay after the entries they read. Direction changes only
     * key 4, whose values swap between the two branches.
     */
    private void buildFormats(boolean leftToRight)
    {
        Format format;
        (format = new Format("form", defaultFormat)).setByteProperty((byte)0, (byte)3);
        format.setByteProperty((byte)2, (byte)3);
        StyleSheet.putFormat(format);

        putFormat(format = new Format("title", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 13);
        // Starts from title, stored just above, and only raises key 3 from 13 to 15. Reading title
        // from the table requires it to be put before this line.
        putFormat(format = new Format("title-high", (Format)StyleSheet.formats.get("title")));
        format.setIntProperty((byte)3, 15);
        putFormat(format = new Format("defined-when-created", defaultFormat));
        format.setByteProperty((byte)0, (byte)3);
        format.setByteProperty((byte)2, (byte)3);
        // Takes keys 0 and 2 at 3 from defined-when-created and adds key 6 at 1 and key 5 at 2.
        putFormat(format = new Format("bottom-defined-when-created", (Format)StyleSheet.formats.get("defined-when-created")));
        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)5, (byte)2);
        putFormat(format = new Format("body", defaultFormat));
        format.setByteProperty((byte)2, (byte)3);
        format.setByteProperty((byte)6, (byte)0);
        putFormat(format = new Format("traffic-item", defaultFormat));
        format.setByteProperty((byte)0, (byte)3);
        format.setByteProperty((byte)2, (byte)3);
        putFormat(format = new Format("menubar", defaultFormat));
        format.setByteProperty((byte)6, (byte)1);
        putFormat(format = new Format("label", defaultFormat));
        // bottomBut sets key 1 to 100 and key 6 to 1. bottomButSmall, further down, starts from
        // these values.
        putFormat(format = new Format("bottomBut", defaultFormat));
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)6, (byte)1);
        putFormat(format = new Format("top-right", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        format.setByteProperty((byte)6, (byte)0);

        // top-right mirrors with direction: key 4 is 1 left to right and 0 right to left.
        if(leftToRight)
            format.setByteProperty((byte)4, (byte)1);
        else
            format.setByteProperty((byte)4, (byte)0);
        putFormat(format = new Format("tbt-ruller", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 100);
        format.setByteProperty((byte)4, (byte)0);
        // The turn-by-turn ruler formats are named tbt-ruller and tbt-ruller-nexr. The matching
        // styles in buildStyles are spelled tbt-ruler and tbt-next-turn, so each table has to be
        // queried with its own spelling.
        putFormat(format = new Format("tbt-ruller-nexr-turn-container", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 30);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 30);
        format.setByteProperty((byte)4, (byte)1);
        format.setByteProperty((byte)6, (byte)1);
        
        format.setByteProperty((byte)5, (byte)1);
        putFormat(format = new Format("tbt-ruller-nexr-turn-distance", defaultFormat));
        format.setByteProperty((byte)2, (byte)4);

        format.setByteProperty((byte)6, (byte)1);
        putFormat(format = new Format("tbt-ruller-nexr-turn-distance-wide", defaultFormat));
        format.setIntProperty((byte)1, 20);
        format.setByteProperty((byte)4, (byte)1);

        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)5, (byte)1);
        putFormat(format = new Format("tbt-ruller-nexr-turn-image", defaultFormat));

        format.setByteProperty((byte)2, (byte)0);
        putFormat(format = new Format("tbt-ruller-nexr-turn-image-wide", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 20);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 30);
        format.setByteProperty((byte)4, (byte)1);
        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)5, (byte)1);
        putFormat(format = new Format("tbt-ruller-time-to-destination", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        format.setByteProperty((byte)2, (byte)4);
        format.setByteProperty((byte)4, (byte)1);
        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)5, (byte)1);
        putFormat(format = new Format("tbt-ruller-distance-to-destination", defaultFormat));
        
        format.setByteProperty((byte)0, (byte)0);
        format.setByteProperty((byte)2, (byte)4);
        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)5, (byte)1);
        // MAIN_MENU uses key 4 at 2 with no direction branch, unlike main-menu-button further
        // down.
        putFormat(format = new Format("MAIN_MENU", defaultFormat));
        format.setIntProperty((byte)1, 50);
        format.setByteProperty((byte)6, (byte)3);
        format.setByteProperty((byte)5, (byte)2);
        format.setByteProperty((byte)4, (byte)2);

        putFormat(format = new Format("tbtitem", defaultFormat));
        format.setIntProperty((byte)1, 36);
        
        format.setByteProperty((byte)6, (byte)1);
        putFormat(format = new Format("time-tbtitem", defaultFormat));
        format.setByteProperty((byte)0, (byte)0);
        
        format.setByteProperty((byte)6, (byte)1);
        // The three button formats share key 0 at 4 and differ only in key 4: 0 for primary, 2 for
        // middle and 1 for secondary, whatever the direction.
        putFormat(format = new Format("button-primary", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        
        format.setByteProperty((byte)4, (byte)0);
        putFormat(format = new Format("button-middle", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("button-secondary", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        
        format.setByteProperty((byte)4, (byte)1);
        putFormat(format = new Format("menu-items", defaultFormat));
        format.setByteProperty((byte)0, (byte)0);
        format.setIntProperty((byte)1, 95);
        putFormat(format = new Format("checkbox", defaultFormat));
        putFormat(format = new Format("button-small-right", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        
        format.setByteProperty((byte)4, (byte)1);
        format.setByteProperty((byte)6, (byte)0);
        // map sets keys 1 and 3 to 100, as tbt-ruller does, and also sets keys 6 and 4.
        putFormat(format = new Format("map", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 100);
        format.setByteProperty((byte)6, (byte)3);
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("center-button", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);

        format.setIntProperty((byte)1, 85);
        format.setByteProperty((byte)4, (byte)2);
        // Built from center-button, so it starts with key 1 at 85 and key 4 at 2, and it is stored
        // only after the width check. For example, a canvas 176 pixels wide sets key 1 to 96,
        // while one 240 pixels wide leaves it at 85.
        Format format1 = new Format("hv-center-button", (Format)formats.get("center-button"));
        // narrow screens get a wider centred button
        if(MainScreenManager.getInstance() != null && MainScreenManager.getCanvas().getWidth() < 240)
            format1.setIntProperty((byte)1, 96);
        // The width check requires a manager instance. If a build runs before one exists, the
        // override is skipped until a later refreshStyles.
        putFormat(format1);
        // Starts from bottomBut (key 1 at 100, key 6 at 1), then narrows key 1 to 85 and sets key
        // 4 to 2.
        putFormat(format = new Format("bottomButSmall", (Format)formats.get("bottomBut")));
        format.setIntProperty((byte)1, 85);
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("max-width", defaultFormat));
        format.setByteProperty((byte)0, (byte)5);
        format.setByteProperty((byte)5, (byte)2);
        putFormat(format = new Format("top-full", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        
        format.setByteProperty((byte)6, (byte)0);
        putFormat(format = new Format("top-absolute", defaultFormat));
        
        format.setByteProperty((byte)6, (byte)4);
        // Derived from center-button and changes only key 0, from 1 to 0.
        putFormat(format = new Format("center-filling-row", (Format)formats.get("center-button")));
        format.setByteProperty((byte)0, (byte)0);
        putFormat(format = new Format("title-text", defaultFormat));
        format.setByteProperty((byte)6, (byte)0);
        format.setByteProperty((byte)0, (byte)0);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 100);
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("message", defaultFormat));
        format.setIntProperty((byte)1, 92);
        format.setByteProperty((byte)6, (byte)2);
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("image-message-top", defaultFormat));
        format.setByteProperty((byte)4, (byte)2);
        putFormat(format = new Format("image-message-bottom", defaultFormat));
        format.setByteProperty((byte)4, (byte)2);
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)6, (byte)2);
        putFormat(format = new Format("bottom-right", defaultFormat));
        
        format.setByteProperty((byte)0, (byte)4);
        format.setByteProperty((byte)6, (byte)1);
        format.setByteProperty((byte)4, (byte)0);
        putFormat(format = new Format("gps-icon", defaultFormat));
        format.setByteProperty((byte)0, (byte)3);
        format.setIntProperty((byte)1, 35);
        format.setByteProperty((byte)2, (byte)3);
        format.setIntProperty((byte)3, 86);
        // Opposite mapping to top-right: 0 left to right and 1 right to left. sound-icon,
        // title-icons and statictic-format follow this same pattern.
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)0);
        else
           format.setByteProperty((byte)4, (byte)1);
        putFormat(format = new Format("absolute-bottom-right", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        format.setByteProperty((byte)6, (byte)1);
        // absolute-bottom-right and tbtdisttonextturn use the top-right mapping: 1 left to right
        // and 0 right to left.
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)1);
        else
           format.setByteProperty((byte)4, (byte)0);
        putFormat(format = new Format("sound-icon", defaultFormat));
        format.setByteProperty((byte)0, (byte)3);
        format.setIntProperty((byte)1, 35);
        format.setByteProperty((byte)2, (byte)3);
        format.setIntProperty((byte)3, 78);
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)0);
        else
           format.setByteProperty((byte)4, (byte)1);
        format.setByteProperty((byte)5, (byte)1);
        putFormat(format = new Format("tbtdisttonextturn", defaultFormat));
        format.setIntProperty((byte)1, 70);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 14);
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)1);
        else
           format.setByteProperty((byte)4, (byte)0);
        putFormat(format = new Format("main-menu-button", defaultFormat));
        format.setByteProperty((byte)0, (byte)4);
        format.setByteProperty((byte)6, (byte)3);
        format.setByteProperty((byte)5, (byte)2);
        // main-menu-button mirrors with the pair 2 and 3 instead of 0 and 1.
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)2);
        else
           format.setByteProperty((byte)4, (byte)3);
        putFormat(format = new Format("next-turn", defaultFormat));
        format.setIntProperty((byte)1, 83);
        
        format.setByteProperty((byte)2, (byte)0);
        format.setByteProperty((byte)4, (byte)1);
        putFormat(format = new Format("progress-bar", defaultFormat));
        format.setByteProperty((byte)0, (byte)0);
        format.setByteProperty((byte)2, (byte)0);
        putFormat(format = new Format("route-visual-indication", defaultFormat));
        format.setByteProperty((byte)2, (byte)0);
        putFormat(format = new Format("title-icons", defaultFormat));
        format.setByteProperty((byte)0, (byte)3);
        format.setByteProperty((byte)2, (byte)1);
        format.setIntProperty((byte)3, 100);
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)0);
        else
           format.setByteProperty((byte)4, (byte)1);
        
        // Last format built. Lookups need the exact name statictic-format; any other spelling
        // falls back to defaultFormat.
        putFormat(format = new Format("statictic-format", defaultFormat));
        format.setByteProperty((byte)0, (byte)1);
        format.setIntProperty((byte)1, 100);
        format.setByteProperty((byte)6, (byte)0);
        if(leftToRight)
           format.setByteProperty((byte)4, (byte)0);
        else
           format.setByteProperty((byte)4, (byte)1);
        // This puts the same object under the same name again, which leaves the table as it was.
        putFormat(format);
    }

    /**
     * Creates every named style, largely in families where a -focused or -disabled variant starts
     * from the base stored just before it, so the base must be put before the variant reads it
     * from the table. Key 0 mostly receives background objects (AnchoredImages, FillBackground,
     * RoundedBox, ColoredBorder), and key 1 receives fonts. Direction changes the button cap
     * images, the title-icons image anchor and key 11 of small-message.
     */
    private void buildStyles(boolean leftToRight) {	
        Style style;
        // main_menu is the only style built just when it is absent. After the first build it keeps
        // its first settings across later refreshes.
        if((style = (Style)StyleSheet.styles.get("main_menu")) == null)
        {
            Style style2;
            (style2 = new Style("main_menu", defaultStyle)).setProperty((byte)0, new AnchoredImages("app/appBG.png", 1, -1, -1));
            style2.setIntProperty((byte)4, 0);
            style2.setIntProperty((byte)6, 0);
            style2.setIntProperty((byte)3, 0);
            style2.setIntProperty((byte)5, 0);
            style2.setIntProperty((byte)8, 0);
            style2.setIntProperty((byte)10, 0);
            putStyle(style2);
        }
        Style style1;
        (style1 = new Style("weather_icon", defaultStyle)).setIntProperty((byte)8, 3);

        style1.setIntProperty((byte)7, 3);
        style1.setIntProperty((byte)9, 10);
        putStyle(style1);
        (style1 = new Style("wind_weather_icon", defaultStyle)).setProperty((byte)0, new RoundedBox(12574463, 18584, 1, 12));
        style1.setIntProperty((byte)8, 3);
        style1.setIntProperty((byte)7, 3);
        style1.setIntProperty((byte)9, 10);
        style1.setIntProperty((byte)18, 8);
        putStyle(style1);
        (style1 = new Style("logo-image", defaultStyle)).setByteProperty((byte)16, (byte)1);

        style1.setIntProperty((byte)8, 5);
        putStyle(style1);
        putStyle(style1 = new Style("weather-image", defaultStyle));

        style1.setIntProperty((byte)8, 10);
        putStyle(style1);
        // No property is set on main_menu_image after creation; the focused variant, built next,
        // adds a background image.
        putStyle(style1 = new Style("main_menu_image", defaultStyle));
        (style1 = new Style("main_menu_image-focused", defaultStyle)).setProperty((byte)0, new AnchoredImages("menu/selectedGraphic.png", 1, -1, -1));
        putStyle(style1);
        style1 = new Style("title", defaultStyle);
        
        // Only a device whose id equals g104, ignoring case, gets an explicit title font. Other
        // devices set no font on title here.
        if(Settings.getDeviceId().equalsIgnoreCase("g104"))
        	style1.setProperty((byte)1, Style.createFont(1, 0));
                
        style1.setIntProperty((byte)2, colorBlack);
        style1.setByteProperty((byte)11, (byte)1);
        style1.setBooleanProperty((byte)13, true);
        style1.setIntProperty((byte)14, 1);
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        putStyle(style1);
        (style1 = new Style("titlebar", defaultStyle)).setProperty((byte)0, new FillBackground(colorAccent, -1, -1, (byte)-90));
        putStyle(style1);
        (style1 = new Style("comb-bar", defaultStyle)).setProperty((byte)0, new RoundedBox(0xffffff, 102, 1, 8));
        putStyle(style1);
        (style1 = new Style("traffic-item", defaultStyle)).setProperty((byte)1, Style.createFont(0, 8));
        
        style1.setIntProperty((byte)2, -16777216);
        style1.setByteProperty((byte)11, (byte)1);
        style1.setIntProperty((byte)8, 1);
        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        putStyle(style1);
        (style1 = new Style("process-bar", defaultStyle)).setIntProperty((byte)0, colorProgressFill);
        style1.setIntProperty((byte)2, colorProgressText);
        putStyle(style1);
        (style1 = new Style("menubar", defaultStyle)).setProperty((byte)0, new ColoredBorder(8699647, colorMenubarFill, colorMenubarText, colorMenubarBorder, colorMenubarAccent, 2));

        putStyle(style1);
        (style1 = new Style("menubar-with-bk", defaultStyle)).setProperty((byte)0, new ColoredBorder(8699647, colorMenubarFill, colorMenubarText, colorMenubarBorder, colorMenubarAccent, 2));

        putStyle(style1);
        // body sets keys 3 to 6, 8 and 10 to 0, the same set that main_menu zeroes.
        StyleSheet.putStyle(style1 = new Style("body", defaultStyle));
        
        style1.setIntProperty((byte)4, 0);
        style1.setIntProperty((byte)6, 0);
        style1.setIntProperty((byte)3, 0);
        style1.setIntProperty((byte)5, 0);
        style1.setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)10, 0);
        putStyle(style1);
        (style1 = new Style("scrollbar", defaultStyle)).setProperty((byte)0, new FillBackground(-1, -16777216, 1));
        
        style1.setIntProperty((byte)2, 0x3b3b3b);
        putStyle(style1);
        (style1 = new Style("subtitle", defaultStyle)).setProperty((byte)0, new FillBackground(colorSubtitleFill, -1, -1));

        style1.setBooleanProperty((byte)13, true);
        style1.setIntProperty((byte)4, 4);
        style1.setIntProperty((byte)3, 2);
        putStyle(style1);

        (style1 = new Style("subtitle-last", defaultStyle)).setProperty((byte)0, new FillBackground(colorSubtitleFill, -1, -1));

        style1.setBooleanProperty((byte)13, true);
        style1.setIntProperty((byte)10, 4);
        style1.setIntProperty((byte)3, 2);
        putStyle(style1);
        (style1 = new Style("label", defaultStyle)).setIntProperty((byte)8, 7);
        style1.setIntProperty((byte)9, 2);
        style1.setIntProperty((byte)7, 3);
        style1.setIntProperty((byte)10, 1);
        style1.setIntProperty((byte)3, 3);
        style1.setProperty((byte)1, Style.createFont(0, 0));
        putStyle(style1);
        (style1 = new Style("central_label", (Style)styles.get("label"))).setIntProperty((byte)8, 3);
        
        putStyle(style1);
        (style1 = new Style("label_wrapped", (Style)styles.get("label"))).setBooleanProperty((byte)13, true);
        putStyle(style1);
        (style1 = new Style("select_label_wrapped", (Style)styles.get("label_wrapped"))).setIntProperty((byte)4, 2);

        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)9, 0);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)7, 0);
        style1.setIntProperty((byte)14, 0);
        putStyle(style1);
        (style1 = new Style("select_label_wrapped_route", (Style)styles.get("label_wrapped"))).setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
        style1.setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)9, 0);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)7, 0);
        style1.setIntProperty((byte)14, 0);
        putStyle(style1);
        (style1 = new Style("select_label_wrapped_route-focused", (Style)styles.get("select_label_wrapped_route"))).setProperty((byte)0, new FillBackground(colorSelectFocusFill, colorSelectFocusBorder, 1));
        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 0);
        style1.setIntProperty((byte)5, 0);
        putStyle(style1);
        (style1 = new Style("select_label_wrapped-focused", (Style)styles.get("select_label_wrapped"))).setProperty((byte)0, new FillBackground(colorSelectFocusFill, colorSelectFocusBorder, 1));
        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 0);
        putStyle(style1);
        (style1 = new Style("select_label_image_wrapped", (Style)styles.get("select_label_wrapped"))).setIntProperty((byte)3, 3);
        style1.setIntProperty((byte)5, 3);
        putStyle(style1);
        (style1 = new Style("select_label_image_wrapped-focused", (Style)styles.get("select_label_image_wrapped"))).setProperty((byte)0, new FillBackground(colorFocusHighlight, -1, -1));
        putStyle(style1);
        (style1 = new Style("weather_result", (Style)styles.get("select_label_wrapped"))).setProperty((byte)1, Style.createFont(1, 8));
        
        style1.setByteProperty((byte)16, (byte)2);
        style1.setByteProperty((byte)11, (byte)0);
        style1.setIntProperty((byte)3, 3);
        style1.setIntProperty((byte)5, 3);
        style1.setIntProperty((byte)14, 2);
        putStyle(style1);
        (style1 = new Style("weather_result-focused", (Style)styles.get("weather_result"))).setProperty((byte)0, new FillBackground(colorFocusHighlight, -1, -1));
        putStyle(style1);
        (style1 = new Style("advertisement_result_item", (Style)styles.get("select_label_wrapped"))).setProperty((byte)1, Style.createFont(1, 8));
        
        style1.setByteProperty((byte)16, (byte)1);
        style1.setByteProperty((byte)11, (byte)0);
        style1.setIntProperty((byte)8, 1);
        style1.setIntProperty((byte)10, 1);
        style1.setIntProperty((byte)3, 3);
        style1.setIntProperty((byte)5, 3);
        style1.setIntProperty((byte)4, 4);
        style1.setIntProperty((byte)6, 4);
        putStyle(style1);
        (style1 = new Style("advertisement_result_item-focused", (Style)styles.get("advertisement_result_item"))).setProperty((byte)0, new FillBackground(16763904, -1, -1));
        putStyle(style1);
        (style1 = new Style("STYLE_NAME_STATISTIC_DATA", defaultStyle)).setIntProperty((byte)2, 15538979);
        style1.setBooleanProperty((byte)13, true);
        style1.setProperty((byte)0, new FillBackground(-16777216, -1, -1));
        style1.setProperty((byte)1, Style.createFont(0, 8));
        putStyle(style1);
        (style1 = new Style("message", defaultStyle)).setProperty((byte)0, new RoundedBox(colorMessageFill, colorMessageBorder, 1, 12));

        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
        style1.setIntProperty((byte)8, 2);
        style1.setIntProperty((byte)10, 6);
        style1.setIntProperty((byte)7, 2);
        style1.setIntProperty((byte)9, 2);
        style1.setBooleanProperty((byte)13, true);
        style1.setByteProperty((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new Style("error-message", (Style)styles.get("message"))).setProperty((byte)0, new RoundedBox(colorErrorFill, colorErrorBorder, 1, 12));
        
        putStyle(style1);
        (style1 = new Style("advertisement-text", (Style)styles.get("error-message"))).setProperty((byte)0, new FillBackground(colorErrorFill, -16777216, 1));
        style1.setIntProperty((byte)8, 2);
        style1.setIntProperty((byte)10, 2);
        
        putStyle(style1);
        (style1 = new Style("advertisement-image", defaultStyle)).setProperty((byte)0, new FillBackground(7580911, -1, -1));
        style1.setByteProperty((byte)16, (byte)1);
        
        style1.setIntProperty((byte)8, 2);
        style1.setIntProperty((byte)10, 2);
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        
        putStyle(style1);
        (style1 = new Style("textbox", defaultStyle)).setProperty((byte)0, new RoundedBox(colorTextboxFill, colorTextboxBorder, 1, 12));
        
        style1.setIntProperty((byte)2, -16777216);
        
        style1.setProperty((byte)1, Style.createFont(0, 0));
        
        style1.setIntProperty((byte)4, 4);
        style1.setIntProperty((byte)6, 4);
        style1.setIntProperty((byte)3, 3);
        style1.setIntProperty((byte)5, 2);
        style1.setIntProperty((byte)8, 1);
        style1.setIntProperty((byte)10, 2);
        style1.setIntProperty((byte)7, 3);
        style1.setIntProperty((byte)9, 3);
        putStyle(style1);
        (style1 = new Style("textbox-focused", (Style)styles.get("textbox"))).setProperty((byte)0, new RoundedBox(colorFocusHighlight, colorTextboxBorder, 1, 12));
        
        style1.setIntProperty((byte)2, -16777216);
        
        putStyle(style1);
        (style1 = new Style("big-textbox", (Style)styles.get("textbox"))).setIntProperty((byte)8, 4);
        
        style1.setIntProperty((byte)10, 1);
        
        putStyle(style1);
        (style1 = new Style("big-textbox-focused", (Style)styles.get("textbox-focused"))).setIntProperty((byte)8, 4);
        
        style1.setIntProperty((byte)10, 1);
        
        putStyle(style1);
        // combobox and combobox-focused are derived from textbox and textbox-focused with no key
        // set of their own. Each is put twice, as the same object.
        putStyle(style1 = new Style("combobox", (Style)styles.get("textbox")));
        
        putStyle(style1);
        putStyle(style1 = new Style("combobox-focused", (Style)styles.get("textbox-focused")));
        
        putStyle(style1);
        (style1 = new Style("combobox-disabled", (Style)styles.get("combobox-focused"))).setIntProperty((byte)2, 0x666666);
        
        style1.setProperty((byte)0, new RoundedBox(10007493, 7049899, 1, 12));
        
        putStyle(style1);
        putStyle(style1 = new Style("combobox-disabled-focused", (Style)styles.get("combobox-disabled")));
        
        putStyle(style1);
        (style1 = new Style("big-combobox", (Style)styles.get("combobox"))).setIntProperty((byte)8, 4);
        
        style1.setIntProperty((byte)10, 1);
        
        putStyle(style1);
        (style1 = new Style("big-combobox-focused", (Style)styles.get("combobox-focused"))).setIntProperty((byte)8, 4);
        
        style1.setIntProperty((byte)10, 1);
        
        putStyle(style1);
        (style1 = new Style("big-combobox-disabled", (Style)styles.get("combobox-disabled"))).setIntProperty((byte)8, 4);
        
        style1.setIntProperty((byte)10, 1);

        style1.setIntProperty((byte)4, 4);
        style1.setIntProperty((byte)6, 4);
        putStyle(style1);
        (style1 = new Style("big-combobox-disabled-focused", (Style)styles.get("combobox-disabled-focused"))).setIntProperty((byte)8, 4);
        style1.setIntProperty((byte)10, 1);
        style1.setIntProperty((byte)4, 4);
        style1.setIntProperty((byte)6, 4);
        putStyle(style1);
        (style1 = new Style("combobox-list", defaultStyle)).setProperty((byte)0, new RoundedBox(colorTextboxFill, colorComboListBorder, 1, 15));

        style1.setIntProperty((byte)3, 2);
        style1.setIntProperty((byte)5, 2);
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)8, 1);
        putStyle(style1);
        (style1 = new Style("checkbox", defaultStyle)).setIntProperty((byte)2, -16777216);

        style1.setProperty((byte)1, Style.createFont(0, 0));
        
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)3, 4);
        style1.setIntProperty((byte)5, 4);
        style1.setIntProperty((byte)8, 2);
        style1.setIntProperty((byte)10, 2);
        style1.setIntProperty((byte)7, 2);
        style1.setIntProperty((byte)9, 2);
        style1.setBooleanProperty((byte)13, true);
        putStyle(style1);
        (style1 = new Style("checkbox-focused", (Style)styles.get("checkbox"))).setProperty((byte)0, new RoundedBox(colorFocusHighlight, -1, 1, 12));

        putStyle(style1);
        (style1 = new Style("small_font", defaultStyle)).setProperty((byte)1, Style.createFont(0, 8));
        putStyle(style1);
        (style1 = new Style("combobox-item", defaultStyle)).setIntProperty((byte)4, 2);

        style1.setIntProperty((byte)3, 2);
        style1.setIntProperty((byte)5, 2);

        style1.setBooleanProperty((byte)13, true);
        putStyle(style1);
        (style1 = new Style("combobox-item-disabled", (Style)styles.get("combobox-item"))).setIntProperty((byte)2, 8882055);
        
        putStyle(style1);
        (style1 = new Style("combobox-item-focused", (Style)styles.get("combobox-item"))).setProperty((byte)0, new FillBackground(colorComboItemFocus, -1, -1));

        style1.setIntProperty((byte)2, -16777216);
        
        putStyle(style1);
        (style1 = new Style("menu", defaultStyle)).setProperty((byte)1, Style.createFont(0, 0));
        style1.setIntProperty((byte)8, 1);
        style1.setIntProperty((byte)10, 1);
        style1.setIntProperty((byte)7, 1);
        style1.setIntProperty((byte)9, 1);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
        putStyle(style1);
        (style1 = new Style("menu-items", defaultStyle)).setProperty((byte)1, Style.createFont(0, 0));
        style1.setProperty((byte)0, new FillBackground(colorMenuItemsFill, colorMenuItemsBorder, 1));
        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
        putStyle(style1);
        (style1 = new Style("menu-item", defaultStyle)).setProperty((byte)1, Style.createFont(0, 0));
        style1.setIntProperty((byte)8, 1);
        style1.setIntProperty((byte)10, 1);
        style1.setIntProperty((byte)7, 1);
        style1.setIntProperty((byte)9, 1);
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
     
        putStyle(style1);
        (style1 = new Style("menu-item-focused", (Style)styles.get("menu-item"))).setIntProperty((byte)2, colorMenuFocusText);
        style1.setProperty((byte)0, new FillBackground(colorMenuItemFocusFill, -1, -1));

        putStyle(style1);
        (style1 = new Style("menu-item-disabled", (Style)styles.get("menu-item"))).setIntProperty((byte)2, 8882055);
        
        putStyle(style1);
        (style1 = new Style("menu-item-disabled-focused", (Style)styles.get("menu-item-disabled"))).setIntProperty((byte)2, 12809795);
        
        putStyle(style1);
        (style1 = new Style("menu-focused", (Style)styles.get("menu"))).setIntProperty((byte)2, colorMenuFocusText);
        style1.setProperty((byte)0, new FillBackground(colorMenuItemFocusFill, -1, -1));
        putStyle(style1);
        (style1 = new Style("debug-console", defaultStyle)).setProperty((byte)0, new FillBackground(-16777216, -1, -1, (byte)-128));
     
        putStyle(style1);
        (style1 = new Style("debug-console-item", defaultStyle)).setIntProperty((byte)2, 0xffff00);
        style1.setBooleanProperty((byte)13, true);
        style1.setIntProperty((byte)14, 0);
        // Uses Font.getFont directly instead of Style.createFont: system face, plain style and
        // Font.SIZE_SMALL, whose value is 8.
        style1.setProperty((byte)1, Font.getFont(0, 0, 8));
        putStyle(style1);
        (style1 = new Style("map", defaultStyle)).setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)9, 0);
        style1.setIntProperty((byte)7, 0);
        putStyle(style1);
        (style1 = new Style("map-focused", defaultStyle)).setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)9, 0);
        style1.setIntProperty((byte)7, 0);
        putStyle(style1);
        (style1 = new Style("tbtitem", defaultStyle)).setProperty((byte)0, new RoundedBox(colorTbtItemFill, colorTbtItemBorder, 2, 18));
        
        style1.setIntProperty((byte)4, 1);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 3);
        style1.setIntProperty((byte)5, 3);
        style1.setIntProperty((byte)8, 3);
        style1.setIntProperty((byte)10, 3);
        style1.setIntProperty((byte)7, 5);
        style1.setIntProperty((byte)9, 5);
        style1.setByteProperty((byte)11, (byte)1);
        putStyle(style1);
		(style1 = new Style("tbt-small-dist-item", (Style) styles
				.get("tbtitem"))).setProperty((byte)0, new RoundedBox(colorTbtItemFill, colorTbtItemBorder, 2, 12));
		
        // Derived from tbtitem with a RoundedBox whose last argument is 12 instead of 18. Keys 7
        // and 9 drop from 5 to 2, and keys 4 and 6 rise from 1 to 3.
        style1.setIntProperty((byte)7, 2);
        style1.setIntProperty((byte)9, 2);
        style1.setIntProperty((byte)4, 3);
        style1.setIntProperty((byte)6, 3);

        putStyle(style1);
		(style1 = new Style("tbt-small-time-item", (Style) styles
				.get("tbtitem"))).setProperty((byte)0, new RoundedBox(colorTbtItemFill, colorTbtItemBorder, 2, 12));
		
        // Same settings as tbt-small-dist-item but stored under its own name, so either can be
        // changed alone.
        style1.setIntProperty((byte)7, 2);
        style1.setIntProperty((byte)9, 2);
        style1.setIntProperty((byte)4, 3);
        style1.setIntProperty((byte)6, 3);
        putStyle(style1);
        (style1 = new Style("tbt-flag-image", defaultStyle)).setIntProperty((byte)7, 5);

        putStyle(style1);
        (style1 = new Style("progress-bar", (Style)styles.get("tbtitem"))).setProperty((byte)0, new RoundedBox(9811671, colorTbtItemBorder, 1, 8));
        
        style1.setIntProperty((byte)8, 2);
        style1.setIntProperty((byte)10, 2);
        style1.setIntProperty((byte)7, 2);
        style1.setIntProperty((byte)9, 2);
        putStyle(style1);
        (style1 = new Style("current-street", defaultStyle)).setIntProperty((byte)8, 2);
        
        style1.setIntProperty((byte)10, 2);
        
        style1.setIntProperty((byte)7, 2);
        
        style1.setIntProperty((byte)9, 2);
        
        style1.setByteProperty((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new Style("nextStreet", (Style)styles.get("tbtitem"))).setProperty((byte)0, new RoundedBox(colorTbtItemFill, colorTbtItemBorder, 2, 12));
        style1.setBooleanProperty((byte)13, true);
        putStyle(style1);
        (style1 = new Style("route-visual-indication", (Style)styles.get("tbtitem"))).setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)3, 2);
        style1.setIntProperty((byte)5, 2);
        putStyle(style1);
        (style1 = new Style("tbtruler", defaultStyle)).setIntProperty((byte)4, 0);
        style1.setIntProperty((byte)6, 0);
        style1.setIntProperty((byte)3, 0);
        style1.setIntProperty((byte)5, 0);
        style1.setIntProperty((byte)8, 0);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)9, 0);
        
        
        style1.setIntProperty((byte)7, 0);
        style1.setByteProperty((byte)11, (byte)1);
        style1.setBooleanProperty((byte)13, true);
        style1.setIntProperty((byte)14, 1);
        style1.setProperty((byte)1, Style.createFont(0, 8));
        putStyle(style1);
        (style1 = new Style("tbtruler_components", defaultStyle)).setProperty((byte)0, new RoundedBox(14872316, 18584, 2, 12));
        
        style1.setIntProperty((byte)10, 2);
        style1.setByteProperty((byte)11, (byte)1);
        style1.setBooleanProperty((byte)13, false);
        putStyle(style1);
        (style1 = new Style("tbt-ruler-next-turn-container", (Style)styles.get("tbtruler_components"))).setIntProperty((byte)9, 2);
        
        putStyle(style1);
        (style1 = new Style("tbt-ruler-time-to-destination", (Style)styles.get("tbtruler_components"))).setIntProperty((byte)9, 1);

        style1.setIntProperty((byte)7, 1);
        style1.setIntProperty((byte)4, 3);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 1);
        putStyle(style1);
        (style1 = new Style("tbt-ruler-distance-to-destination", (Style)styles.get("tbtruler_components"))).setIntProperty((byte)7, 1);

        style1.setIntProperty((byte)4, 3);
        style1.setIntProperty((byte)6, 1);
        style1.setIntProperty((byte)3, 1);
        style1.setIntProperty((byte)5, 1);
        style1.setByteProperty((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new Style("distance-to-next-turn", defaultStyle)).setByteProperty((byte)16, (byte)1);
        style1.setByteProperty((byte)12, (byte)1);
        style1.setProperty((byte)1, Style.createFont(1, 16));
        putStyle(style1);
        (style1 = new Style("next-turn", defaultStyle)).setIntProperty((byte)8, 2);

        style1.setIntProperty((byte)10, 2);

        style1.setIntProperty((byte)7, 2);

        style1.setIntProperty((byte)9, 2);

        style1.setByteProperty((byte)16, (byte)1);

        style1.setByteProperty((byte)12, (byte)1);
        putStyle(style1);
        (style1 = new Style("tbt-next-turn-distance", defaultStyle)).setByteProperty((byte)11, (byte)1);
        
        style1.setByteProperty((byte)12, (byte)1);
        style1.setProperty((byte)1, Style.createFont(0, 16));
        style1.setIntProperty((byte)2, -16777216);
        putStyle(style1);
        (style1 = new Style("tbt-next-turn-distance-wide", (Style)styles.get("tbtruler_components"))).setIntProperty((byte)9, 1);
        
        putStyle(style1);
        (style1 = new Style("tbt-next-turn-image", defaultStyle)).setByteProperty((byte)16, (byte)1);
        
        style1.setByteProperty((byte)12, (byte)1);
        
        style1.setIntProperty((byte)4, 2);
        style1.setIntProperty((byte)6, 2);
        style1.setIntProperty((byte)3, 2);
        style1.setIntProperty((byte)5, 2);
        putStyle(style1);
        (style1 = new Style("tbt-next-turn-image-wide", (Style)styles.get("tbtruler_components"))).setIntProperty((byte)9, 2);
        
        putStyle(style1);
        (style1 = new Style("button", defaultStyle)).setIntProperty((byte)2, -16777216);

        style1.setProperty((byte)1, Style.createFont(0, 0));

        style1.setIntProperty((byte)4, 0);
        style1.setIntProperty((byte)6, 0);
        style1.setIntProperty((byte)3, 0);
        style1.setIntProperty((byte)5, 0);
        style1.setIntProperty((byte)8, 7);
        style1.setIntProperty((byte)10, 0);
        style1.setIntProperty((byte)7, 0);
        style1.setIntProperty((byte)9, 0);
        style1.setByteProperty((byte)11, (byte)1);
        // Only the cap image changes with direction: Rcap left to right and Lcap right to left.
        // Both branches pass the same anchor array {1, 4}.
        if(leftToRight)
            style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_normal.png", "app/buttonRcap_normal.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        else
           style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_normal.png", "app/buttonLcap_normal.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        putStyle(style1);
        // Same direction choice as button, using the _over images.
        style1 = new Style("button-focused", (Style)styles.get("button"));

        if(leftToRight)
            style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_over.png", "app/buttonRcap_over.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        else
           style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_over.png", "app/buttonLcap_over.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        putStyle(style1);
        (style1 = new Style("button-disabled", (Style)styles.get("button"))).setIntProperty((byte)2, 0x555555);

        if(leftToRight)
            style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_disable.png", "app/buttonRcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        else
           style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_disable.png", "app/buttonLcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        putStyle(style1);
        (style1 = new Style("button-disabled-focused", (Style)styles.get("button-disabled"))).setIntProperty((byte)2, -16777216);

        if(leftToRight)
            style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_disable.png", "app/buttonRcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        else
           style1.setProperty((byte)0, new AnchoredImages(new String[] {
                "app/button_disable.png", "app/buttonLcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1));
        putStyle(style1);
        // Each of the four button states gets a bottom- twin derived from it, with key 10 at 3
        // where button has 0. The twins are built after their bases and so follow the direction
        // chosen above.
        putStyle(style1 = new Style("bottom-button", (Style)styles.get("button")));
        style1.setIntProperty((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new Style("bottom-button-focused", (Style)styles.get("button-focused")));
        style1.setIntProperty((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new Style("bottom-button-disabled", (Style)styles.get("button-disabled")));
        style1.setIntProperty((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new Style("bottom-button-disabled-focused", (Style)styles.get("button-disabled-focused")));
        style1.setIntProperty((byte)10, 3);
        putStyle(style1);
        (style1 = new Style("title-icons", defaultStyle)).setProperty((byte)0, leftToRight ? new AnchoredImages("app/notificationsBG.png", 1, -1, -1) : new AnchoredImages("app/notificationsBG.png", 4, -1, -1));
        putStyle(style1);
        // sound-icon and gps-icon have no property set here. They share names with formats built
        // in buildFormats, which are stored in the other table.
        putStyle(style1 = new Style("sound-icon", defaultStyle));
        putStyle(style1 = new Style("gps-icon", defaultStyle));
        (style1 = new Style("small-message", (Style)styles.get("message"))).setProperty((byte)1, Style.createFont(0, 8));
        style1.setIntProperty((byte)3, 5);
        if(leftToRight)
            style1.setByteProperty((byte)11, (byte)0);
        else
           style1.setByteProperty((byte)11, (byte)2);
        putStyle(style1);
    }
    
    /**
     * Reads the flag set by loadMenuIcons. Calling this triggers class loading first, so it
     * returns true once that has completed.
     */
    public static boolean isMenuIconsReady()
    {
        return instance.menuIconsReady;
    }
    
    /**
     * Returns row i of the icon table itself, not a copy, so writes into the returned array change
     * it for later callers. Valid values of i are 0 to 5; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] getMenuIcons(int i)
    {
        return instance.menuIconPaths[i];
    }
    /**
     * Registers the screen that refreshStyles notifies. Nothing is rebuilt or repainted here, so
     * the screen first hears of a change on the next refresh, and setting null stops the
     * notifications.
     */
    public static void setCallback(MainScreen callback) {
		StyleSheet.callback = callback;
	}
}
