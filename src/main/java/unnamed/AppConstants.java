/*
 * Builds and serves the look of the canvas widgets. A singleton fills two Hashtables keyed by
 * boxed int id: one holds LayoutNode styles and one holds DataRecord layouts, and a lookup of an
 * unknown id falls back to the id-0 defaults. The first getInstance() reads the text direction,
 * and initStyles then makes the defaults and calls refreshStyles. refreshStyles fills the built-in
 * ids from 600 up and then derives the public named ids from them with alias(). reload() repeats
 * the direction read and the rebuild, then notifies the attached root widget. Entries are children
 * of other entries, so a parent must be in its table before a child is made from it.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The style registry of the canvas widgets: style nodes (LayoutNode) and layout records
 * (DataRecord) under int ids, built in code for the current text direction, plus the app's
 * option constants. A widget's focused, disabled and disabled-focused looks are the ids
 * base + 1000, base + 2000 and base + 3000.
 */
public final class AppConstants {
    /**
     * Set once in the static block to AppConfig.getFrameCount() divided by 100.0, so a frame count
     * of 150 gives 1.5; the division is done in double, so a count of 7 gives 0.07 rather than 0.
     */
    public static final double distanceScale;
    public static final String emptyValue = null;
    public static String tempUnitCelsius = "C";
    public static String tempUnitFahrenheit = "F";
    /**
     * appVersion and buildNumber are filled in the static block with the raw strings from
     * AppConfig.getBaseUrl() and AppConfig.getLocale() respectively.
     */
    public static final String appVersion;
    public static final String buildNumber;
    /**
     * The km, mile, metre and mile-metre arrays are parallel and hold three entries each: index i
     * of every array describes the same choice, so index 1 is 5 km or 5000 m, or 3 miles or 4827
     * m.
     */
    public static final String[] distanceKmOptions = {"1", "5", "10"};
    public static final String[] distanceMileOptions = {"0.5", "3", "6"};
    public static final String[] distanceMileMeters = {"804", "4827", "9654"};
    public static final String[] distanceMeterOptions = {"1000", "5000", "10000"};

    // Style and layout ids used by the screens and widgets.
    public static final int AD_Route_Calculation = 1;
    /**
     * Named ids run from 1 to 244 without gaps. buildIds registers them as children of built-in
     * entries, adding variants at +1000, +2000 and +3000 when the source has them; for example
     * BUTTON_KEY (15) gets 1015, 2015 and 3015 from ID_BUTTON.
     */
    public static final int ALERT_ICON = 2;
    public static final int ALERT_STYLE = 3;
    public static final int ALT_LABEL = 4;
    public static final int ARROW_DAY = 5;
    public static final int ARROW_DAY_3D = 6;
    public static final int ARROW_NIGHT = 7;
    public static final int ARROW_NIGHT_3D = 8;
    public static final int ARROW_STYLE = 9;
    public static final int BAR_FLAG = 10;
    public static final int BODY_STYLE = 11;
    public static final int BOX_STYLE = 12;
    public static final int BUTTON_HEIGHT = 13;
    public static final int BUTTON_ICON = 14;
    public static final int BUTTON_KEY = 15;
    public static final int BUTTON_LAYOUT = 16;
    public static final int BUTTON_STYLE = 17;
    public static final int BUTTON_TYPE = 18;
    public static final int CHECKBOX_STYLE = 19;
    public static final int CLOSE_COMMAND_STYLE = 20;
    public static final int CLS_BUTTON_WIDTH = 21;
    public static final int COMMAND_LAYOUT = 22;
    public static final int DEFAULT_STYLE = 23;
    public static final int DEFAULT_X = 24;
    public static final int DIALOG_ICON = 25;
    public static final int DIALOG_ID = 26;
    public static final int DIALOG_LAYOUT = 27;
    public static final int DIALOG_STYLE = 28;
    public static final int DIALOG_TYPE = 29;
    public static final int DISTANCE_ICON_X = 30;
    public static final int ERROR_ICON = 31;
    public static final int FIELD_LABEL_STYLE = 32;
    public static final int FONT_ID = 33;
    public static final int FOOTER_FONT = 34;
    public static final int FOOTER_STYLE = 35;
    public static final int FOOTER_STYLE_ALT = 36;
    public static final int FRIEND_ICON_OFFLINE = 37;
    public static final int FRIEND_ICON_ONLINE = 38;
    public static final int HEADING_STYLE = 39;
    public static final int HI_STYLE = 40;
    public static final int ICON_GAP = 41;
    public static final int ICON_LAYOUT = 42;
    public static final int ICON_STYLE = 43;
    public static final int INFO_ICON = 44;
    public static final int INPUT_FLAG = 45;
    public static final int INPUT_STYLE = 46;
    public static final int LABEL_COLOR = 47;
    public static final int LABEL_STYLE = 48;
    public static final int LABEL_STYLE_ARRIVAL = 49;
    public static final int LABEL_STYLE_SUB = 50;
    public static final int LAYOUT_BUTTON = 51;
    public static final int LAYOUT_FIELD = 52;
    public static final int LAYOUT_ICON_BAR = 53;
    public static final int LAYOUT_LABEL = 54;
    public static final int LAYOUT_SHORTCUT = 55;
    public static final int LAYOUT_VALUE = 56;
    public static final int LB_NO_MESH_ERROR = 57;
    public static final int LID_FALLBACK = 58;
    public static final int LINK_COLOR = 59;
    public static final int LINK_STYLE = 60;
    public static final int LIST_ITEM_STYLE = 61;
    public static final int LIST_LAYOUT = 62;
    public static final int LIST_STYLE = 63;
    public static final int LOADING_STYLE = 64;
    public static final int LOCATION_LABEL_STYLE = 65;
    public static final int LOCATION_PANEL_LAYOUT = 66;
    public static final int LOCATION_PANEL_STYLE = 67;
    public static final int MARKER_POPUP_ICON = 68;
    public static final int MEMORY_TEXT_LAYOUT = 69;
    public static final int MENU_HEIGHT = 70;
    public static final int MENU_ICON_HEIGHT = 71;
    public static final int MENU_ICON_WIDTH = 72;
    public static final int MENU_STYLE = 73;
    public static final int MENU_WIDTH = 74;
    public static final int MESSAGE_STYLE = 75;
    public static final int NAV_SCREEN = 76;
    public static final int NIGHT_BACKGROUND = 77;
    public static final int NOTE_STYLE = 78;
    public static final int NOTIFICATION_ICON_Y = 79;
    public static final int OFFSET_LAYER = 80;
    public static final int OPTION_LIST_STYLE = 81;
    public static final int OVERLAY_ALIGN = 82;
    public static final int OVERLAY_COLOR = 83;
    public static final int PAGE_STYLE = 84;
    public static final int PANEL_LAYOUT_COMPACT = 85;
    public static final int PANEL_LAYOUT_FULL = 86;
    public static final int PANEL_STYLE = 87;
    public static final int PANEL_STYLE_ALT = 88;
    public static final int PHONE_LABEL = 89;
    public static final int POPUP_STYLE = 90;
    public static final int PREVIOUS_ICON = 91;
    public static final int PREV_ITEM_STYLE = 92;
    public static final int PRIMARY_LABEL = 93;
    public static final int PROGRESS_INDICATOR = 94;
    public static final int RADAR_STYLE = 95;
    public static final int RECORD_FOOTER = 96;
    public static final int RECORD_HEADER = 97;
    public static final int ROUTE_LABEL = 98;
    public static final int ROUTE_MODE_STYLE = 99;
    public static final int ROW_ARRIVAL = 100;
    public static final int ROW_ARRIVAL_ALT = 101;
    public static final int ROW_ARRIVAL_COMPACT = 102;
    public static final int ROW_DISTANCE = 103;
    public static final int ROW_DISTANCE_MAP = 104;
    public static final int ROW_HEIGHT = 105;
    public static final int ROW_SUB = 106;
    public static final int ROW_TIME_MAP = 107;
    public static final int SCREEN_STYLE = 108;
    public static final int SELECTOR_STYLE_DISTANCE = 109;
    public static final int SELECTOR_STYLE_DISTANCE_MAP = 110;
    public static final int SELECTOR_STYLE_TIME_MAP = 111;
    public static final int SELECT_BUTTON_WIDTH = 112;
    public static final int SELECT_COMMAND_STYLE = 113;
    public static final int SEND_LABEL = 114;
    public static final int SEND_STYLE = 115;
    public static final int SHORTCUT_BUTTON_STYLE = 116;
    public static final int SIGNAL_LAYOUT = 117;
    public static final int SIGNAL_STYLE = 118;
    public static final int SIGNAL_STYLE_ALT = 119;
    public static final int SIZE_KEY = 120;
    public static final int STYLE_BUTTON = 121;
    public static final int STYLE_DEFAULT = 122;
    public static final int STYLE_FOOTER = 123;
    public static final int STYLE_FOOTER_LABEL = 124;
    public static final int STYLE_FOOTER_TEXT = 125;
    public static final int STYLE_HEADER = 126;
    public static final int STYLE_INFO = 127;
    public static final int STYLE_LABEL = 128;
    public static final int STYLE_LABELED_FIELD = 129;
    public static final int STYLE_LABELED_LIST = 130;
    public static final int STYLE_LIST = 131;
    public static final int STYLE_MENU_ENTRY = 132;
    public static final int STYLE_MESSAGE = 133;
    public static final int STYLE_NOTICE = 134;
    public static final int STYLE_NOTIFY = 135;
    public static final int STYLE_SHORTCUT = 136;
    public static final int STYLE_SPINNER = 137;
    public static final int STYLE_VALUE = 138;
    public static final int STYLE_WARNING = 139;
    public static final int TEXT_DEFAULT = 140;
    public static final int TEXT_FOUR = 141;
    public static final int TEXT_ITEM_STYLE = 142;
    public static final int TEXT_ITEM_WIDTH = 143;
    public static final int TEXT_STYLE = 144;
    public static final int TEXT_TWO = 145;
    public static final int TIMER_ICON = 146;
    public static final int TIMER_LABEL = 147;
    public static final int TITLE_LAYOUT = 148;
    public static final int TITLE_STYLE = 149;
    public static final int aX = 150;
    public static final int aZ = 151;
    public static final int adIcon = 152;
    public static final int adItemStyle = 153;
    public static final int altLabelNightStyle = 154;
    public static final int altLabelSize = 155;
    public static final int altLabelStyle = 156;
    public static final int altNumberNightStyle = 157;
    public static final int altNumberSize = 158;
    public static final int altNumberStyle = 159;
    public static final int am = 160;
    public static final int arrowStyle = 161;
    public static final int barBackground = 162;
    public static final int blackberryPanelSize = 163;
    public static final int bottomBarAltStyle = 164;
    public static final int bottomBarLayout = 165;
    public static final int bottomBarStyle = 166;
    public static final int buttonLayout = 167;
    public static final int buttonStyle = 168;
    public static final int cameraPanelIcon = 169;
    public static final int chartStyle = 170;
    public static final int compactIconStyle = 171;
    public static final int compactNightStyle = 172;
    public static final int compactNumberNightStyle = 173;
    public static final int compactNumberStyle = 174;
    public static final int compactStyle = 175;
    public static final int dI = 176;
    public static final int defaultFlags = 177;
    public static final int defaultFont = 178;
    public static final int dialogBackground = 179;
    public static final int dialogIcon = 180;
    public static final int dialogStyle = 181;
    public static final int distanceNightStyle = 182;
    public static final int distanceSize = 183;
    public static final int distanceStyle = 184;
    public static final int fontKey = 185;
    public static final int fullNightStyle = 186;
    public static final int fullStyle = 187;
    public static final int highlightStyle = 188;
    public static final int iconSet = 189;
    public static final int iconStyle = 190;
    public static final int infoIcon = 191;
    public static final int infoStyleDay = 192;
    public static final int infoStyleNight = 193;
    public static final int inputStyle = 194;
    public static final int labelFont = 195;
    public static final int labelFontId = 196;
    public static final int labelNightStyle = 197;
    public static final int labelSize = 198;
    public static final int labelStyle = 199;
    public static final int leftArrowBackground = 200;
    public static final int mainListLayout = 201;
    public static final int mapPanelNightStyle = 202;
    public static final int mapPanelSize = 203;
    public static final int mapPanelStyle = 204;
    public static final int markerStyle = 205;
    public static final int menuBackground = 206;
    public static final int menuItemStyle = 207;
    public static final int menuStyle = 208;
    public static final int menuType = 209;
    public static final int messageStyle = 210;
    public static final int navigationPanelStyle = 211;
    public static final int numberNightStyle = 212;
    public static final int numberSize = 213;
    public static final int numberStyle = 214;
    public static final int optionBackground = 215;
    public static final int optionStyle = 216;
    public static final int optionsBackground = 217;
    public static final int optionsStyle = 218;
    public static final int overlayAnim = 219;
    public static final int panelSize = 220;
    public static final int panelStyle = 221;
    public static final int rightArrowBackground = 222;
    public static final int roadNameStyle = 223;
    public static final int scaleFontNight = 224;
    public static final int scaleLabelRecord = 225;
    public static final int scaleStyle = 226;
    public static final int scrollBarWidth = 227;
    public static final int secondaryStyle = 228;
    public static final int signalStyle = 229;
    public static final int skyAnim = 230;
    public static final int skyStyle = 231;
    public static final int smsPopupStyle = 232;
    public static final int speedPanelIcon = 233;
    public static final int statusLabelStyle = 234;
    public static final int statusLabelType = 235;
    public static final int tabStyle = 236;
    public static final int textBackground = 237;
    public static final int textColor = 238;
    public static final int textLayout = 239;
    public static final int textStyle = 240;
    public static final int timeSize = 241;
    public static final int tooltipStyle = 242;
    public static final int topBarLayout = 243;
    public static final int LOGO_STYLE = 244;

    // Ids of the built-in styles and layouts the ids above are derived from.
    private static final int ID_TITLE = 600;
    /**
     * Built-in ids run from 600 to 703, so their variants fill 1600 to 3703. These stay apart from
     * the named ids 1 to 244, from their variants 1001 to 3244 and from the night rows 5100 to
     * 5107 that buildIds adds.
     */
    private static final int ID_DEFINED_WHEN_CREATED = 601;
    private static final int ID_CENTER_BUTTON = 602;
    private static final int ID_BOTTOMBUT = 603;
    private static final int ID_FORM = 604;
    private static final int ID_TITLE_HIGH = 605;
    private static final int ID_BOTTOM_DEFINED_WHEN_CREATED = 606;
    private static final int ID_BODY = 607;
    private static final int ID_TRAFFIC_ITEM = 608;
    private static final int ID_MENUBAR = 609;
    private static final int ID_LABEL = 610;
    private static final int ID_TOP_RIGHT = 611;
    private static final int ID_TBT_RULLER = 612;
    private static final int ID_TBT_RULLER_NEXR_TURN_CONTAINER = 613;
    private static final int ID_TBT_RULLER_NEXR_TURN_DISTANCE = 614;
    private static final int ID_TBT_RULLER_NEXR_TURN_DISTANCE_WIDE = 615;
    private static final int ID_TBT_RULLER_NEXR_TURN_IMAGE = 616;
    private static final int ID_TBT_RULLER_NEXR_TURN_IMAGE_WIDE = 617;
    private static final int ID_TBT_RULLER_TIME_TO_DESTINATION = 618;
    private static final int ID_TBT_RULLER_DISTANCE_TO_DESTINATION = 619;
    private static final int ID_MAIN_MENU_ROW = 620;
    private static final int ID_TBTITEM = 621;
    private static final int ID_TIME_TBTITEM = 622;
    private static final int ID_BUTTON_PRIMARY = 623;
    private static final int ID_BUTTON_MIDDLE = 624;
    private static final int ID_BUTTON_SECONDARY = 625;
    private static final int ID_MENU_ITEMS = 626;
    private static final int ID_CHECKBOX = 627;
    private static final int ID_BUTTON_SMALL_RIGHT = 628;
    private static final int ID_MAP = 629;
    private static final int ID_HV_CENTER_BUTTON = 630;
    private static final int ID_BOTTOMBUTSMALL = 631;
    private static final int ID_MAX_WIDTH = 632;
    private static final int ID_TOP_FULL = 633;
    private static final int ID_TOP_ABSOLUTE = 634;
    private static final int ID_CENTER_FILLING_ROW = 635;
    private static final int ID_TITLE_TEXT = 636;
    private static final int ID_MESSAGE = 637;
    private static final int ID_IMAGE_MESSAGE_TOP = 638;
    private static final int ID_IMAGE_MESSAGE_BOTTOM = 639;
    private static final int ID_BOTTOM_RIGHT = 640;
    private static final int ID_GPS_ICON = 641;
    private static final int ID_ABSOLUTE_BOTTOM_RIGHT = 642;
    private static final int ID_SOUND_ICON = 643;
    private static final int ID_TBTDISTTONEXTTURN = 644;
    private static final int ID_MAIN_MENU_BUTTON = 645;
    private static final int ID_NEXT_TURN = 646;
    private static final int ID_PROGRESS_BAR = 647;
    private static final int ID_ROUTE_VISUAL_INDICATION = 648;
    private static final int ID_TITLE_ICONS = 649;
    private static final int ID_STATICTIC_FORMAT = 650;
    private static final int ID_MAIN_MENU = 651;
    private static final int ID_LABEL_WRAPPED = 652;
    private static final int ID_SELECT_LABEL_WRAPPED_ROUTE = 653;
    private static final int ID_SELECT_LABEL_WRAPPED = 654;
    private static final int ID_SELECT_LABEL_IMAGE_WRAPPED = 655;
    private static final int ID_WEATHER_RESULT = 656;
    private static final int ID_ADVERTISEMENT_RESULT_ITEM = 657;
    private static final int ID_ERROR_MESSAGE = 658;
    private static final int ID_TEXTBOX = 659;
    private static final int ID_COMBOBOX = 660;
    private static final int ID_COMBOBOX_ITEM = 661;
    private static final int ID_MENU_ITEM = 662;
    private static final int ID_MENU = 663;
    private static final int ID_TBTRULER_COMPONENTS = 664;
    private static final int ID_BUTTON = 665;
    private static final int ID_WEATHER_ICON = 666;
    private static final int ID_WIND_WEATHER_ICON = 667;
    private static final int ID_LOGO_IMAGE = 668;
    private static final int ID_WEATHER_IMAGE = 669;
    private static final int ID_MAIN_MENU_IMAGE = 670;
    private static final int ID_TITLEBAR = 671;
    private static final int ID_COMB_BAR = 672;
    private static final int ID_PROCESS_BAR = 673;
    private static final int ID_MENUBAR_WITH_BK = 674;
    private static final int ID_SCROLLBAR = 675;
    private static final int ID_SUBTITLE = 676;
    private static final int ID_SUBTITLE_LAST = 677;
    private static final int ID_CENTRAL_LABEL = 678;
    private static final int ID_STYLE_NAME_STATISTIC_DATA = 679;
    private static final int ID_ADVERTISEMENT_TEXT = 680;
    private static final int ID_ADVERTISEMENT_IMAGE = 681;
    private static final int ID_BIG_TEXTBOX = 682;
    private static final int ID_BIG_COMBOBOX = 683;
    private static final int ID_COMBOBOX_LIST = 684;
    private static final int ID_SMALL_FONT = 685;
    private static final int ID_DEBUG_CONSOLE = 686;
    private static final int ID_DEBUG_CONSOLE_ITEM = 687;
    private static final int ID_TBT_SMALL_DIST_ITEM = 688;
    private static final int ID_TBT_SMALL_TIME_ITEM = 689;
    private static final int ID_TBT_FLAG_IMAGE = 690;
    private static final int ID_CURRENT_STREET = 691;
    private static final int ID_NEXTSTREET = 692;
    private static final int ID_TBTRULER = 693;
    private static final int ID_TBT_RULER_NEXT_TURN_CONTAINER = 694;
    private static final int ID_TBT_RULER_TIME_TO_DESTINATION = 695;
    private static final int ID_TBT_RULER_DISTANCE_TO_DESTINATION = 696;
    private static final int ID_DISTANCE_TO_NEXT_TURN = 697;
    private static final int ID_TBT_NEXT_TURN_DISTANCE = 698;
    private static final int ID_TBT_NEXT_TURN_DISTANCE_WIDE = 699;
    private static final int ID_TBT_NEXT_TURN_IMAGE = 700;
    private static final int ID_TBT_NEXT_TURN_IMAGE_WIDE = 701;
    private static final int ID_BOTTOM_BUTTON = 702;
    private static final int ID_SMALL_MESSAGE = 703;

    // Colours of the built-in styles.
    private static final int colorComboListBorder = 10658466;
    /**
     * Colours are plain ints handed to style fields and background shapes. -16777216 is the same
     * int as 0xff000000, the colour the default style is built with; every positive colour here is
     * below 16777216.
     */
    private static final int colorAccent = 11589375;
    private static final int colorBlack = -16777216;
    private static final int colorProgressFill = 16769911;
    private static final int colorProgressText = 18584;
    private static final int colorTextboxFill = 12902655;
    private static final int colorTextboxBorder = 18584;
    private static final int colorFocusHighlight = 16777113;
    private static final int colorComboItemFocus = 16763904;
    private static final int colorMenubarFill = 11589375;
    private static final int colorMenubarBorder = 11589375;
    private static final int colorMenubarText = 18584;
    private static final int colorMenubarAccent = 18584;
    private static final int colorSubtitleFill = 12048895;
    private static final int colorSelectFocusFill = 16777113;
    private static final int colorSelectFocusBorder = 12902655;
    private static final int colorMenuItemsFill = 8699647;
    private static final int colorMenuItemsBorder = 12902655;
    private static final int colorMenuFocusText = 16763904;
    private static final int colorMenuItemFocusFill = 18584;
    private static final int colorTbtItemBorder = 348839;
    private static final int colorTbtItemFill = 14544383;
    private static final int colorMessageBorder = 14265600;
    private static final int colorMessageFill = 16769911;
    private static final int colorErrorBorder = 9961472;
    private static final int colorErrorFill = 16683917;
    private static final int colorWarning = 16737792;
    private static final int colorInfo = 12574463;
    private static final int colorStatistic = 13164;
    private static final int colorShadow = -16777216;
    private static final int colorIconTint = 7320831;
    private static final int colorHighlight = 16763904;
    private static final int colorMapOverlay = 4295795;
    private static final int colorFaintGray = 18584;

    /** Colours of a signal or level gauge, from low to high. */
    public static final int[] gradientColors = {
        16737792, 16750848, 16763904, 16769388, 16776960, 16777113, 16777164
    };

    /** Fill behind the map and the screen. */
    public static final int backgroundColor = 0xffb1b1b1;

    /**
     * Holds the same value as backgroundColor.
     */
    public static final int ANDROID_COLOR = 0xffb1b1b1;

    /** Speed-camera marker colours by day and by night. */
    public static final int cameraColorDay = 16737792;
    public static final int cameraColorNight = 16763904;

    /** BlackBerry on-screen soft keys, in percent of the screen: strip width (of the longer side) and height, arrow width and height. */
    public static final int bbSoftKeyWidthPercent = 20;
    public static final int bbSoftKeyHeightPercent = 10;
    public static final int bbArrowWidthPercent = 8;
    public static final int bbArrowHeightPercent = 5;

    /**
     * Created by the first getInstance() and never replaced afterwards; reload() rebuilds its
     * tables in place.
     */
    private static AppConstants instance;

    /** True while the current language is written right to left. */
    private static boolean rtl;

    /** Root widget told to restyle itself after reload(). */
    private static KeyConstants attached;

    /**
     * Styles keyed by Integer id, including the default style under 0 and the +1000/+2000/+3000
     * variants. A rebuild replaces entries with equal ids and never clears the table, so an entry
     * skipped by a later pass keeps its first object.
     */
    private Hashtable styles;
    /**
     * Layouts keyed by Integer id. The default layout is not put here; getRecord returns it for
     * any id missing from the table, 0 included.
     */
    private Hashtable layouts;
    /**
     * The root of every style chain. It is built once in initStyles and kept across reload(), so
     * styles rebuilt later still descend from the same object.
     */
    private LayoutNode defaultStyle;
    private DataRecord defaultLayout;

    /**
     * Set by loadMenuIcons while the first getInstance() builds the instance; read by showIcon().
     */
    public boolean menuIconsReady;
    /**
     * Each row is null until loadMenuIcons fills it.
     */
    public String menuIconPaths[][] = new String[6][];

    static {
        // Runs once when the class is initialised, independently of getInstance(), so these
        // AppConfig reads do not wait for the style tables.
        distanceScale = ((double) AppConfig.getFrameCount()) / 100.0d;
        appVersion = AppConfig.getBaseUrl();
        buildNumber = AppConfig.getLocale();
    }

    public static AppConstants getInstance() {
        // The direction is read first, then the instance is built and filled. Later calls return
        // the same instance without reading the direction again; reload() does that.
        if (instance == null) {
            rtl = readDirection();
            instance = new AppConstants();
            // instance is assigned before initStyles runs, so a getInstance() reached from inside
            // the build returns this partly filled object instead of starting a second build.
            instance.initStyles();
        }
        return instance;
    }

    /**
     * Right to left when the localized font-check text is Hebrew or Arabic. Any failure (no
     * dictionary yet) means left to right.
     */
    private static boolean readDirection() {
        try {
            // The text is looked up under the key fontChecker, and only its first char decides the
            // direction.
            String sample = Localizer.getInstance().getString("fontChecker");
            if (sample != null && sample.length() > 0) {
                char c = sample.charAt(0);
                // 0x0590 to 0x06FF spans the Unicode Hebrew block (0590–05FF) and Arabic block
                // (0600–06FF). For example, 'א' (0x05D0) gives true and 'A' (0x41) gives false.
                return c >= 0x0590 && c <= 0x06ff;
            }
        } catch (Throwable e) {
        }
        // Reached for a null or empty text and after any exception, so the fallback is left to
        // right.
        return false;
    }

    public static boolean isRtl() {
        // Makes sure readDirection has run once before rtl is read; without this call the field
        // would read false until the first build.
        getInstance();
        return rtl;
    }

    /**
     * Rebuilds every style and layout after a language change: the direction and the font
     * metrics (measured on the localized font-check text) may have changed.
     */
    public static void reload() {
        // The direction is read again before the rebuild. The tables are refilled in place, so
        // code holding the AppConstants instance keeps working with it.
        rtl = readDirection();
        getInstance().refreshStyles();
        // The root is told only after both tables hold the new entries. With no root attached the
        // rebuild still happens, but no widget is notified.
        if (attached != null) {
            attached.refreshStyle();
        }
    }

    public static void attach(KeyConstants root) {
        // Only one root is kept: a later call replaces the earlier root, and null detaches it.
        attached = root;
    }

    public static boolean showIcon() {
        // menuIconsReady is set while the first getInstance() builds the instance, so this reads
        // true unless other code clears the public field.
        return getInstance().menuIconsReady;
    }

    /**
     * i must be between 0 and 5. The shared row itself is returned.
     */
    public static String[] getOptions(int i) {
        // An i outside 0..5 throws ArrayIndexOutOfBoundsException.
        return getInstance().menuIconPaths[i];
    }

    /**
     * Unknown ids give the default style, whose id is 0.
     */
    public final LayoutNode getLayout(int id) {
        LayoutNode node;
        // A new Integer is made for each lookup. Hashtable compares keys with equals, so the
        // lookup finds the entry put under an equal id.
        if ((node = (LayoutNode) styles.get(new Integer(id))) == null) {
            node = defaultStyle;
        }
        return node;
    }

    /**
     * Unknown ids give the default layout, whose id is 0.
     */
    public final DataRecord getRecord(int id) {
        DataRecord record;
        // Id 0 also ends here, because the default layout is never put into the table.
        if ((record = (DataRecord) layouts.get(new Integer(id))) == null) {
            record = defaultLayout;
        }
        return record;
    }

    public final boolean hasStyle(int id) {
        // getLayout never reports a miss; this method tells a registered id apart from one that
        // would fall back to the default. It returns true for 0, since the default style is
        // registered.
        return styles.containsKey(new Integer(id));
    }

    private LayoutNode style(int id) {
        // Returns null on a miss, unlike getLayout. buildStyles uses it to read a parent put
        // earlier in the same pass, and to test whether ID_MAIN_MENU already exists.
        return (LayoutNode) styles.get(new Integer(id));
    }

    private DataRecord layout(int id) {
        // Returns null on a miss. buildLayouts uses it to read a parent that must have been put
        // earlier in the same pass.
        return (DataRecord) layouts.get(new Integer(id));
    }

    private void putStyle(LayoutNode node) {
        // The node's own id is the key, so putting a node again replaces the previous entry for
        // that id. The table keeps this same object, so later setField calls on it still show
        // through lookups.
        styles.put(new Integer(node.id), node);
    }

    private void putLayout(DataRecord record) {
        layouts.put(new Integer(record.id), record);
    }

    private void initStyles() {
        // Both tables are created only here, so every lookup needs initStyles to have run;
        // getInstance() makes sure of that before returning.
        styles = new Hashtable();
        layouts = new Hashtable();
        // The root of every style. Property 18 is set to 0.
        defaultStyle = new LayoutNode(0, null, 0xff000000, 0, 0, 0, 0, 0, 0, 0, 0, (byte)0, (byte)0, (byte)0, 1, (byte)0, 0);
        defaultStyle.setField((byte)18, 0);
        // Registers the default style under id 0, so hasStyle(0) is true.
        putStyle(defaultStyle);
        // The default layout is kept only in this field, never in the layouts table.
        defaultLayout = new DataRecord(0, null, (byte)1, 100, (byte)4, -1, (byte)0, (byte)0, (byte)0);
        // The first build goes through the same path as reload(), so both produce the same entries
        // for the same settings.
        refreshStyles();
        // Icon paths are filled once, after the styles; reload() does not touch them.
        loadMenuIcons();
    }

    /**
     * Layouts and styles are built with their left-to-right values: the widgets mirror
     * alignments themselves while isRtl() (DataRecord.getAdjustedFlags, LayoutNode's text
     * alignment). Layouts are built before styles, the named ids after both.
     */
    private void refreshStyles() {
        // Both builders receive true. Every entry they make is a new object replacing the one
        // under the same id, apart from ID_MAIN_MENU. Because alias runs last, its children point
        // at the new parents.
        buildLayouts(true);
        buildStyles(true);
        buildIds();
    }

    private void loadMenuIcons()
    {
        // The flag is set before the rows are filled; nothing in this method depends on input that
        // could fail, so the rows are complete once getInstance() returns.
        menuIconsReady = true;
        // Each row holds the three frame images F01, F02 and F03 of one menu entry, in that order.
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
     * A named id is a child of the built-in style and layout it looks like, so it inherits every
     * setting; the disabled/focused variants of the style follow when the source has them.
     * A negative source means the default.
     */
    private void alias(int id, int styleSource, int layoutSource) {
        // The base style's source comes from getLayout, not style(), so a source missing from the
        // table gives the default style instead of a null parent.
        putStyle(new LayoutNode(id, styleSource < 0 ? defaultStyle : getLayout(styleSource)));
        if (styleSource >= 0) {
            // Tries offsets 1000, 2000 and 3000 in turn. alias(BUTTON_KEY, ID_BUTTON,
            // ID_BUTTON_PRIMARY) finds 1665, 2665 and 3665 and registers 1015, 2015 and 3015 as
            // their children. ALERT_STYLE's source ID_MESSAGE has no variants, so it gets style 3
            // alone.
            for (int offset = 1000; offset <= 3000; offset += 1000) {
                LayoutNode variant;
                // style() returns null on a miss, so a variant that does not exist is skipped
                // rather than copied from the default style.
                if ((variant = style(styleSource + offset)) != null) {
                    putStyle(new LayoutNode(id + offset, variant));
                }
            }
        }
        // The layout is a new child record, and its source may differ from the style source;
        // ALT_LABEL, for example, takes the label style but the secondary-button layout.
        putLayout(new DataRecord(id, layoutSource < 0 ? defaultLayout : getRecord(layoutSource)));
    }

    private void buildIds() {
        // Each call gives a named id a new style and layout copied from built-in ones: the style
        // source comes first, then the layout source. Entries put later in this method replace
        // earlier ones with the same id.
        alias(LOGO_STYLE, ID_LOGO_IMAGE, -1);
        alias(AD_Route_Calculation, ID_TBTITEM, ID_TBTITEM);
        alias(ALERT_ICON, ID_MESSAGE, ID_MESSAGE);
        alias(ALERT_STYLE, ID_MESSAGE, ID_MESSAGE);
        alias(ALT_LABEL, ID_LABEL, ID_BUTTON_SECONDARY);
        alias(ARROW_DAY, ID_TBTITEM, ID_TBTITEM);
        alias(ARROW_DAY_3D, ID_TBTITEM, ID_TBTITEM);
        alias(ARROW_NIGHT, ID_TBTITEM, ID_TBTITEM);
        alias(ARROW_NIGHT_3D, ID_TBTITEM, ID_TBTITEM);
        alias(ARROW_STYLE, ID_TBTITEM, ID_TBTITEM);
        alias(BAR_FLAG, ID_MENUBAR, ID_MENUBAR);
        alias(BODY_STYLE, ID_LABEL, ID_LABEL);
        alias(BOX_STYLE, ID_CHECKBOX, ID_CHECKBOX);
        alias(BUTTON_HEIGHT, ID_MENU, ID_BUTTON_PRIMARY);
        alias(BUTTON_ICON, ID_BUTTON, ID_BOTTOMBUTSMALL);
        alias(BUTTON_KEY, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(BUTTON_LAYOUT, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(BUTTON_STYLE, ID_BUTTON, ID_BOTTOMBUTSMALL);
        alias(BUTTON_TYPE, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(CHECKBOX_STYLE, ID_CHECKBOX, ID_CHECKBOX);
        alias(CLOSE_COMMAND_STYLE, ID_BUTTON, ID_BUTTON_SECONDARY);
        alias(CLS_BUTTON_WIDTH, ID_BUTTON, ID_BUTTON_SECONDARY);
        alias(COMMAND_LAYOUT, ID_MENU, ID_BUTTON_PRIMARY);
        // -1 for both sources makes a plain child of the default style and a plain child of the
        // default layout.
        alias(DEFAULT_STYLE, -1, -1);
        alias(DEFAULT_X, ID_LABEL, ID_LABEL);
        alias(DIALOG_ICON, ID_MESSAGE, ID_MESSAGE);
        alias(DIALOG_ID, ID_MESSAGE, ID_MESSAGE);
        alias(DIALOG_LAYOUT, ID_MESSAGE, ID_MESSAGE);
        alias(DIALOG_STYLE, ID_MESSAGE, ID_MESSAGE);
        alias(DIALOG_TYPE, ID_MESSAGE, ID_MESSAGE);
        alias(DISTANCE_ICON_X, ID_TBTITEM, ID_TBTITEM);
        alias(ERROR_ICON, ID_MESSAGE, ID_MESSAGE);
        alias(FIELD_LABEL_STYLE, ID_TEXTBOX, ID_LABEL);
        alias(FONT_ID, ID_SMALL_MESSAGE, ID_LABEL);
        alias(FOOTER_FONT, ID_MENUBAR, ID_MENUBAR);
        alias(FOOTER_STYLE, ID_MENUBAR, ID_MENUBAR);
        alias(FOOTER_STYLE_ALT, ID_MENUBAR, ID_MENUBAR);
        alias(FRIEND_ICON_OFFLINE, ID_SELECT_LABEL_IMAGE_WRAPPED, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(FRIEND_ICON_ONLINE, ID_SELECT_LABEL_IMAGE_WRAPPED, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(HEADING_STYLE, ID_TITLE, ID_TITLE);
        alias(HI_STYLE, ID_LABEL, ID_LABEL);
        alias(ICON_GAP, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(ICON_LAYOUT, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(ICON_STYLE, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(INFO_ICON, ID_MESSAGE, ID_LABEL);
        alias(INPUT_FLAG, ID_TEXTBOX, ID_LABEL);
        alias(INPUT_STYLE, ID_TEXTBOX, ID_LABEL);
        alias(LABEL_COLOR, ID_LABEL, ID_LABEL);
        alias(LABEL_STYLE, ID_LABEL_WRAPPED, ID_LABEL);
        alias(LABEL_STYLE_ARRIVAL, ID_TBTITEM, ID_TBTITEM);
        alias(LABEL_STYLE_SUB, ID_LABEL, ID_LABEL);
        alias(LAYOUT_BUTTON, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(LAYOUT_FIELD, ID_TEXTBOX, ID_LABEL);
        alias(LAYOUT_ICON_BAR, ID_MENUBAR, ID_MENUBAR);
        alias(LAYOUT_LABEL, ID_LABEL, ID_LABEL);
        alias(LAYOUT_SHORTCUT, ID_LABEL, ID_LABEL);
        alias(LAYOUT_VALUE, ID_LABEL, ID_LABEL);
        alias(LB_NO_MESH_ERROR, ID_MESSAGE, ID_MESSAGE);
        alias(LID_FALLBACK, ID_MESSAGE, ID_MESSAGE);
        alias(LINK_COLOR, ID_LABEL_WRAPPED, ID_LABEL);
        alias(LINK_STYLE, ID_LABEL_WRAPPED, ID_LABEL);
        alias(LIST_ITEM_STYLE, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(LIST_LAYOUT, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(LIST_STYLE, ID_COMBOBOX_LIST, ID_LABEL);
        alias(LOADING_STYLE, ID_PROGRESS_BAR, ID_PROGRESS_BAR);
        alias(LOCATION_LABEL_STYLE, ID_LABEL, ID_LABEL);
        alias(LOCATION_PANEL_LAYOUT, ID_TBTITEM, ID_TBTITEM);
        // LocationPanel sets its own width on its first measure and keeps it (size mode 3).
        getRecord(LOCATION_PANEL_LAYOUT).setField((byte)0, (byte)3);
        alias(LOCATION_PANEL_STYLE, ID_TBTITEM, ID_TBTITEM);
        alias(MARKER_POPUP_ICON, ID_MESSAGE, ID_MESSAGE);
        alias(MEMORY_TEXT_LAYOUT, ID_PROGRESS_BAR, ID_PROGRESS_BAR);
        alias(MENU_HEIGHT, ID_MENU, ID_MENU_ITEMS);
        alias(MENU_ICON_HEIGHT, ID_MENU, ID_MENU_ITEMS);
        alias(MENU_ICON_WIDTH, ID_MENU, ID_MENU_ITEMS);
        alias(MENU_STYLE, ID_MENU, ID_MENU_ITEMS);
        alias(MENU_WIDTH, ID_MENU_ITEMS, ID_MENU_ITEMS);
        alias(MESSAGE_STYLE, ID_MESSAGE, ID_MESSAGE);
        alias(NAV_SCREEN, ID_MAP, ID_MAP);
        alias(NIGHT_BACKGROUND, -1, -1);
        alias(NOTE_STYLE, ID_LABEL, ID_LABEL);
        alias(NOTIFICATION_ICON_Y, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(OFFSET_LAYER, ID_LABEL, ID_LABEL);
        alias(OPTION_LIST_STYLE, ID_COMBOBOX, ID_LABEL);
        alias(OVERLAY_ALIGN, ID_MAP, ID_MAP);
        alias(OVERLAY_COLOR, ID_MAP, ID_MAP);
        alias(PAGE_STYLE, ID_TITLE, ID_TITLE);
        alias(PANEL_LAYOUT_COMPACT, ID_TBTITEM, ID_TBTITEM);
        alias(PANEL_LAYOUT_FULL, ID_TBTITEM, ID_TBTITEM);
        alias(PANEL_STYLE, ID_TBTITEM, ID_TBTITEM);
        alias(PANEL_STYLE_ALT, ID_TBTITEM, ID_TBTITEM);
        alias(PHONE_LABEL, ID_LABEL, ID_LABEL);
        alias(POPUP_STYLE, ID_MESSAGE, ID_MESSAGE);
        alias(PREVIOUS_ICON, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(PREV_ITEM_STYLE, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(PRIMARY_LABEL, ID_LABEL, ID_BUTTON_PRIMARY);
        alias(PROGRESS_INDICATOR, ID_PROGRESS_BAR, ID_PROGRESS_BAR);
        alias(RADAR_STYLE, ID_MAP, ID_MAP);
        alias(RECORD_FOOTER, ID_MENUBAR, ID_MENUBAR);
        alias(RECORD_HEADER, ID_TITLE, ID_TITLE);
        alias(ROUTE_LABEL, ID_TBTITEM, ID_TBTITEM);
        alias(ROUTE_MODE_STYLE, ID_CHECKBOX, ID_TBTITEM);
        alias(ROW_ARRIVAL, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_ARRIVAL_ALT, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_ARRIVAL_COMPACT, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_DISTANCE, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_DISTANCE_MAP, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_HEIGHT, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_SUB, ID_TBTITEM, ID_TBTITEM);
        alias(ROW_TIME_MAP, ID_TBTITEM, ID_TBTITEM);
        // ArrowsScreenManager.setNightMode moves its rows by 5000 while night mode is on.
        for (int row = ROW_ARRIVAL; row <= ROW_TIME_MAP; row++) {
            // Rows 100 to 107 get night copies 5100 to 5107 with the same sources as the day rows.
            // ID_TBTITEM has no variants, so no +1000 ids are made for them.
            alias(row + 5000, ID_TBTITEM, ID_TBTITEM);
        }
        alias(SCREEN_STYLE, ID_MAP, ID_MAP);
        alias(SELECTOR_STYLE_DISTANCE, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(SELECTOR_STYLE_DISTANCE_MAP, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(SELECTOR_STYLE_TIME_MAP, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(SELECT_BUTTON_WIDTH, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(SELECT_COMMAND_STYLE, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(SEND_LABEL, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(SEND_STYLE, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(SHORTCUT_BUTTON_STYLE, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(SIGNAL_LAYOUT, ID_TBTITEM, ID_TBTITEM);
        alias(SIGNAL_STYLE, ID_TBTITEM, ID_TBTITEM);
        alias(SIGNAL_STYLE_ALT, ID_TBTITEM, ID_TBTITEM);
        alias(SIZE_KEY, ID_PROGRESS_BAR, ID_PROGRESS_BAR);
        alias(STYLE_BUTTON, ID_BUTTON, ID_BUTTON_PRIMARY);
        // STYLE_DEFAULT pairs the default style with the ID_FORM layout.
        alias(STYLE_DEFAULT, -1, ID_FORM);
        alias(STYLE_FOOTER, ID_MENUBAR, ID_MENUBAR);
        alias(STYLE_FOOTER_LABEL, ID_MENUBAR, ID_MENUBAR);
        alias(STYLE_FOOTER_TEXT, ID_MENUBAR, ID_MENUBAR);
        alias(STYLE_HEADER, ID_TITLE, ID_TITLE);
        alias(STYLE_INFO, ID_MENU, ID_MESSAGE);
        alias(STYLE_LABEL, ID_LABEL, ID_LABEL);
        alias(STYLE_LABELED_FIELD, ID_TEXTBOX, ID_LABEL);
        alias(STYLE_LABELED_LIST, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(STYLE_LIST, ID_COMBOBOX, ID_LABEL);
        // ID_MENU_ITEM has all three variants, so STYLE_MENU_ENTRY (132) also gets 1132, 2132 and
        // 3132, and menuItemStyle gets its own three in the same way.
        alias(STYLE_MENU_ENTRY, ID_MENU_ITEM, ID_MENU_ITEMS);
        alias(STYLE_MESSAGE, ID_MENU, ID_MESSAGE);
        alias(STYLE_NOTICE, ID_MESSAGE, ID_BUTTON_MIDDLE);
        alias(STYLE_NOTIFY, ID_MESSAGE, ID_BUTTON_PRIMARY);
        alias(STYLE_SHORTCUT, ID_LABEL, ID_LABEL);
        // ID_MAIN_MENU_IMAGE has a focused variant only, so STYLE_SPINNER (137) gets 1137, which
        // carries the menu selection graphic.
        alias(STYLE_SPINNER, ID_MAIN_MENU_IMAGE, ID_MAIN_MENU_BUTTON);
        alias(STYLE_VALUE, ID_LABEL, ID_LABEL);
        alias(STYLE_WARNING, ID_MESSAGE, ID_BUTTON_SECONDARY);
        alias(TEXT_DEFAULT, ID_MESSAGE, ID_LABEL);
        alias(TEXT_FOUR, ID_MESSAGE, ID_LABEL);
        alias(TEXT_ITEM_STYLE, ID_LABEL, ID_LABEL);
        alias(TEXT_ITEM_WIDTH, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(TEXT_STYLE, ID_LABEL_WRAPPED, ID_LABEL);
        alias(TEXT_TWO, ID_ERROR_MESSAGE, ID_LABEL);
        alias(TIMER_ICON, ID_TBTITEM, ID_TBTITEM);
        alias(TIMER_LABEL, ID_TBTITEM, ID_TBTITEM);
        alias(TITLE_LAYOUT, ID_TITLE, ID_TITLE);
        alias(TITLE_STYLE, ID_TITLE, ID_TITLE);
        alias(aX, ID_LABEL, ID_LABEL);
        alias(aZ, ID_WEATHER_RESULT, ID_LABEL);
        alias(adIcon, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(adItemStyle, ID_ADVERTISEMENT_RESULT_ITEM, ID_LABEL);
        alias(altLabelNightStyle, ID_LABEL, ID_LABEL);
        alias(altLabelSize, ID_LABEL, ID_LABEL);
        alias(altLabelStyle, ID_LABEL, ID_LABEL);
        alias(altNumberNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(altNumberSize, ID_TBTITEM, ID_TBTITEM);
        alias(altNumberStyle, ID_TBTITEM, ID_TBTITEM);
        alias(am, ID_MESSAGE, ID_MESSAGE);
        alias(arrowStyle, ID_TBTITEM, ID_TBTITEM);
        alias(barBackground, ID_MENUBAR, ID_MENUBAR);
        alias(blackberryPanelSize, ID_TBTITEM, ID_TBTITEM);
        alias(bottomBarAltStyle, ID_MENUBAR, ID_MENUBAR);
        alias(bottomBarLayout, ID_MENUBAR, ID_MENUBAR);
        alias(bottomBarStyle, ID_MENUBAR, ID_MENUBAR);
        alias(buttonLayout, ID_BUTTON, ID_BUTTON_PRIMARY);
        alias(buttonStyle, ID_BUTTON, ID_BOTTOMBUTSMALL);
        alias(cameraPanelIcon, ID_TBTITEM, ID_TBTITEM);
        alias(chartStyle, ID_MAP, ID_MAP);
        alias(compactIconStyle, ID_TBTITEM, ID_TBTITEM);
        alias(compactNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(compactNumberNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(compactNumberStyle, ID_TBTITEM, ID_TBTITEM);
        alias(compactStyle, ID_TBTITEM, ID_TBTITEM);
        alias(dI, ID_MESSAGE, ID_MESSAGE);
        alias(defaultFlags, ID_MAIN_MENU, ID_MESSAGE);
        alias(defaultFont, ID_SMALL_MESSAGE, ID_LABEL);
        alias(dialogBackground, ID_MESSAGE, ID_MESSAGE);
        alias(dialogIcon, ID_MESSAGE, ID_MESSAGE);
        alias(dialogStyle, ID_MESSAGE, ID_MESSAGE);
        alias(distanceNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(distanceSize, ID_TBTITEM, ID_TBTITEM);
        alias(distanceStyle, ID_TBTITEM, ID_TBTITEM);
        alias(fontKey, ID_SMALL_MESSAGE, ID_LABEL);
        alias(fullNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(fullStyle, ID_TBTITEM, ID_TBTITEM);
        alias(highlightStyle, ID_LABEL, ID_LABEL);
        alias(iconSet, ID_MAIN_MENU_IMAGE, ID_MAIN_MENU_BUTTON);
        alias(iconStyle, ID_TBT_NEXT_TURN_IMAGE, ID_TBT_RULLER_NEXR_TURN_IMAGE);
        alias(infoIcon, ID_MESSAGE, ID_MESSAGE);
        alias(infoStyleDay, ID_MESSAGE, ID_MESSAGE);
        alias(infoStyleNight, ID_MESSAGE, ID_MESSAGE);
        alias(inputStyle, ID_TEXTBOX, ID_LABEL);
        alias(labelFont, ID_SMALL_MESSAGE, ID_LABEL);
        alias(labelFontId, ID_SMALL_MESSAGE, ID_LABEL);
        alias(labelNightStyle, ID_LABEL, ID_LABEL);
        alias(labelSize, ID_LABEL, ID_LABEL);
        alias(labelStyle, ID_LABEL, ID_LABEL);
        alias(leftArrowBackground, ID_TBTITEM, ID_TBTITEM);
        alias(mainListLayout, ID_BODY, ID_BODY);
        alias(mapPanelNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(mapPanelSize, ID_TBTITEM, ID_TBTITEM);
        alias(mapPanelStyle, ID_TBTITEM, ID_TBTITEM);
        alias(markerStyle, ID_MAP, ID_MAP);
        alias(menuBackground, ID_MENU, ID_MENU_ITEMS);
        alias(menuItemStyle, ID_MENU_ITEM, ID_MENU_ITEMS);
        alias(menuStyle, ID_MENU, ID_MENU_ITEMS);
        alias(menuType, ID_MENU, ID_BUTTON_PRIMARY);
        alias(messageStyle, ID_MESSAGE, ID_MESSAGE);
        alias(navigationPanelStyle, ID_TBTITEM, ID_TBTITEM);
        alias(numberNightStyle, ID_TBTITEM, ID_TBTITEM);
        alias(numberSize, ID_TBTITEM, ID_TBTITEM);
        alias(numberStyle, ID_TBTITEM, ID_TBTITEM);
        alias(optionBackground, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(optionStyle, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(optionsBackground, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(optionsStyle, ID_SELECT_LABEL_WRAPPED, ID_LABEL);
        alias(overlayAnim, ID_MAP, ID_MAP);
        alias(panelSize, ID_TBTITEM, ID_TBTITEM);
        alias(panelStyle, ID_TBTITEM, ID_TBTITEM);
        alias(rightArrowBackground, ID_TBTITEM, ID_TBTITEM);
        alias(roadNameStyle, ID_LABEL, ID_LABEL);
        alias(scaleFontNight, ID_SMALL_MESSAGE, ID_LABEL);
        alias(scaleLabelRecord, ID_SMALL_MESSAGE, ID_LABEL);
        alias(scaleStyle, ID_MAP, ID_LABEL);
        alias(scrollBarWidth, ID_MENUBAR, ID_MENUBAR);
        alias(secondaryStyle, ID_LABEL, ID_LABEL);
        alias(signalStyle, ID_TBTITEM, ID_TBTITEM);
        alias(skyAnim, ID_MAP, ID_MAP);
        alias(skyStyle, ID_MAP, ID_MAP);
        alias(smsPopupStyle, ID_MESSAGE, ID_MESSAGE);
        alias(speedPanelIcon, ID_TBTITEM, ID_TBTITEM);
        alias(statusLabelStyle, ID_MENUBAR, ID_MENUBAR);
        alias(statusLabelType, ID_MENUBAR, ID_BUTTON_MIDDLE);
        alias(tabStyle, ID_LABEL, ID_LABEL);
        alias(textBackground, ID_LABEL, ID_LABEL);
        alias(textColor, ID_LABEL, ID_LABEL);
        alias(textLayout, ID_LABEL, ID_LABEL);
        alias(textStyle, ID_LABEL, ID_LABEL);
        alias(timeSize, ID_TBTITEM, ID_TBTITEM);
        alias(tooltipStyle, ID_LABEL, ID_LABEL);
        alias(topBarLayout, ID_TITLEBAR, ID_TITLE);
        // The map's shortcut panel (ShortcutMenu): the panel is anchored to the bottom of the
        // content, over the map; tabs, option icons and zoom bars take their own width and are centred in
        // one row; the options fill the room between the two arrows.
        DataRecord format;
        // These six layouts replace the records alias put for the same ids earlier in this method,
        // while the styles made by alias stay. They start again from the default layout, not from
        // the ID_MENU_ITEMS or ID_MENUBAR records alias used.
        putLayout(format = new DataRecord(menuBackground, defaultLayout));
        format.setField((byte)6, (byte)2);
        putLayout(format = new DataRecord(barBackground, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)4, (byte)2);
        // optionBackground copies barBackground's record as just replaced above, so it inherits
        // field 0 = 4 and field 4 = 2. Built before that replacement, it would have copied the
        // alias version instead.
        putLayout(format = new DataRecord(optionBackground, getRecord(barBackground)));
        putLayout(format = new DataRecord(optionsBackground, defaultLayout));
        format.setField((byte)0, (byte)0);
        putLayout(format = new DataRecord(leftArrowBackground, defaultLayout));
        format.setField((byte)0, (byte)4);
        // The two arrows share field 0 = 4; the right arrow also sets field 4 = 1, while the left
        // keeps what it inherits.
        putLayout(format = new DataRecord(rightArrowBackground, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)4, (byte)1);
    }

    /**
     * Order matters here. Layouts copied from another entry read their source back from the
     * table, so that source must be put earlier in this method.
     */
    private void buildLayouts(boolean leftToRight)
    {
        // Each record here is a new child of the default layout or of an entry put earlier in this
        // pass, read through layout(), which returns null on a miss. setField calls after
        // putLayout still apply, because the table holds the same object.
        DataRecord format;
        (format = new DataRecord(ID_FORM, defaultLayout)).setField((byte)0, (byte)3);
        // ID_FORM sets byte fields 0 and 2 to 3; ID_DEFINED_WHEN_CREATED and ID_TRAFFIC_ITEM later
        // set the same two values.
        format.setField((byte)2, (byte)3);
        putLayout(format);

        // ID_TITLE sets fields 0 and 2 to 1 and the int fields 1 and 3 to 100 and 13. Throughout
        // this method fields 1 and 3 take plain ints, while fields 0, 2, 4, 5 and 6 take byte
        // codes.
        putLayout(format = new DataRecord(ID_TITLE, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 13);
        // ID_TITLE_HIGH reads ID_TITLE back with layout(), so it needs the put just above. It
        // inherits 1, 100 and 1 and only raises field 3 from 13 to 15.
        putLayout(format = new DataRecord(ID_TITLE_HIGH, layout(ID_TITLE)));
        format.setField((byte)3, 15);
        putLayout(format = new DataRecord(ID_DEFINED_WHEN_CREATED, defaultLayout));
        format.setField((byte)0, (byte)3);
        format.setField((byte)2, (byte)3);
        // A child of ID_DEFINED_WHEN_CREATED: it keeps that record's 3 and 3 in fields 0 and 2 and
        // adds field 6 = 1 and field 5 = 2.
        putLayout(format = new DataRecord(ID_BOTTOM_DEFINED_WHEN_CREATED, layout(ID_DEFINED_WHEN_CREATED)));
        format.setField((byte)6, (byte)1);
        format.setField((byte)5, (byte)2);
        putLayout(format = new DataRecord(ID_BODY, defaultLayout));
        format.setField((byte)2, (byte)3);
        format.setField((byte)6, (byte)0);
        putLayout(format = new DataRecord(ID_TRAFFIC_ITEM, defaultLayout));
        format.setField((byte)0, (byte)3);
        format.setField((byte)2, (byte)3);
        putLayout(format = new DataRecord(ID_MENUBAR, defaultLayout));
        format.setField((byte)6, (byte)1);
        // ID_LABEL is a plain child of the default layout with nothing changed; many named ids in
        // buildIds use it as their layout.
        putLayout(format = new DataRecord(ID_LABEL, defaultLayout));
        putLayout(format = new DataRecord(ID_BOTTOMBUT, defaultLayout));
        format.setField((byte)1, 100);
        format.setField((byte)6, (byte)1);
        putLayout(format = new DataRecord(ID_TOP_RIGHT, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)6, (byte)0);

        // Field 4 of ID_TOP_RIGHT is 1 for left to right and 0 otherwise. The later GPS, sound,
        // distance, title-icon and statistic records swap 0 and 1 the same way, and the main-menu
        // button swaps 2 and 3.
        if(leftToRight)
            format.setField((byte)4, (byte)1);
        else
            format.setField((byte)4, (byte)0);
        // ID_TBT_RULLER puts 100 in both int fields and 1 in fields 0 and 2, the same pattern
        // ID_MAP uses below.
        putLayout(format = new DataRecord(ID_TBT_RULLER, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 100);
        format.setField((byte)4, (byte)0);
        // The next-turn container sets both int fields to 30 and fields 4, 5 and 6 to 1.
        putLayout(format = new DataRecord(ID_TBT_RULLER_NEXR_TURN_CONTAINER, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 30);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 30);
        format.setField((byte)4, (byte)1);
        format.setField((byte)6, (byte)1);
        
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_TBT_RULLER_NEXR_TURN_DISTANCE, defaultLayout));
        format.setField((byte)2, (byte)4);

        format.setField((byte)6, (byte)1);
        putLayout(format = new DataRecord(ID_TBT_RULLER_NEXR_TURN_DISTANCE_WIDE, defaultLayout));
        format.setField((byte)1, 20);
        format.setField((byte)4, (byte)1);

        format.setField((byte)6, (byte)1);
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_TBT_RULLER_NEXR_TURN_IMAGE, defaultLayout));

        format.setField((byte)2, (byte)0);
        putLayout(format = new DataRecord(ID_TBT_RULLER_NEXR_TURN_IMAGE_WIDE, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 20);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 30);
        format.setField((byte)4, (byte)1);
        format.setField((byte)6, (byte)1);
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_TBT_RULLER_TIME_TO_DESTINATION, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)2, (byte)4);
        format.setField((byte)4, (byte)1);
        format.setField((byte)6, (byte)1);
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_TBT_RULLER_DISTANCE_TO_DESTINATION, defaultLayout));
        
        format.setField((byte)0, (byte)0);
        format.setField((byte)2, (byte)4);
        format.setField((byte)6, (byte)1);
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_MAIN_MENU_ROW, defaultLayout));
        format.setField((byte)1, 50);
        format.setField((byte)6, (byte)3);
        format.setField((byte)5, (byte)2);
        format.setField((byte)4, (byte)2);

        // ID_TBTITEM (int field 1 = 36, field 6 = 1) is the layout source of most navigation-panel
        // named ids. LOCATION_PANEL_LAYOUT later changes field 0 only in its own child.
        putLayout(format = new DataRecord(ID_TBTITEM, defaultLayout));
        format.setField((byte)1, 36);
        
        format.setField((byte)6, (byte)1);
        putLayout(format = new DataRecord(ID_TIME_TBTITEM, defaultLayout));
        format.setField((byte)0, (byte)0);
        
        format.setField((byte)6, (byte)1);
        // The three button records all set field 0 = 4 and differ only in field 4: primary 0,
        // middle 2 and secondary 1.
        putLayout(format = new DataRecord(ID_BUTTON_PRIMARY, defaultLayout));
        format.setField((byte)0, (byte)4);
        
        format.setField((byte)4, (byte)0);
        putLayout(format = new DataRecord(ID_BUTTON_MIDDLE, defaultLayout));
        format.setField((byte)0, (byte)4);
        
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_BUTTON_SECONDARY, defaultLayout));
        format.setField((byte)0, (byte)4);
        
        format.setField((byte)4, (byte)1);
        // ID_MENU_ITEMS sets field 0 = 0 and int field 1 = 95; the menu named ids take it as their
        // layout.
        putLayout(format = new DataRecord(ID_MENU_ITEMS, defaultLayout));
        format.setField((byte)0, (byte)0);
        format.setField((byte)1, 95);
        putLayout(format = new DataRecord(ID_CHECKBOX, defaultLayout));
        putLayout(format = new DataRecord(ID_BUTTON_SMALL_RIGHT, defaultLayout));
        format.setField((byte)0, (byte)4);
        
        format.setField((byte)4, (byte)1);
        format.setField((byte)6, (byte)0);
        // ID_MAP sets 100 in both int fields and 1 in fields 0 and 2, plus field 6 = 3 and field 4
        // = 2. NAV_SCREEN, SCREEN_STYLE and the other map-like named ids take this layout.
        putLayout(format = new DataRecord(ID_MAP, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 100);
        format.setField((byte)6, (byte)3);
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_CENTER_BUTTON, defaultLayout));
        format.setField((byte)0, (byte)1);

        format.setField((byte)1, 85);
        format.setField((byte)4, (byte)2);
        // ID_HV_CENTER_BUTTON copies ID_CENTER_BUTTON, which must already be in the table with int
        // field 1 = 85 and field 4 = 2.
        DataRecord format1 = new DataRecord(ID_HV_CENTER_BUTTON, layout(ID_CENTER_BUTTON));
        // narrow screens get a wider centred button
        if(MainScreenManager.getInstance() != null && MainScreenManager.getInstance().getScreenWidth() < 240)
            format1.setField((byte)1, 96);
        // The record is put after the optional change. A screen 176 wide gets 96, while one 240
        // wide, or any build before MainScreenManager has an instance, keeps the inherited 85.
        putLayout(format1);
        // ID_BOTTOMBUTSMALL copies ID_BOTTOMBUT (field 1 = 100, field 6 = 1), then narrows field 1
        // to 85 and sets field 4 = 2.
        putLayout(format = new DataRecord(ID_BOTTOMBUTSMALL, layout(ID_BOTTOMBUT)));
        format.setField((byte)1, 85);
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_MAX_WIDTH, defaultLayout));
        format.setField((byte)0, (byte)5);
        format.setField((byte)5, (byte)2);
        putLayout(format = new DataRecord(ID_TOP_FULL, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        
        format.setField((byte)6, (byte)0);
        putLayout(format = new DataRecord(ID_TOP_ABSOLUTE, defaultLayout));
        
        format.setField((byte)6, (byte)4);
        // ID_CENTER_FILLING_ROW inherits ID_CENTER_BUTTON's 85 in field 1 and its field 4 = 2, but
        // sets field 0 to 0 instead of 1.
        putLayout(format = new DataRecord(ID_CENTER_FILLING_ROW, layout(ID_CENTER_BUTTON)));
        format.setField((byte)0, (byte)0);
        putLayout(format = new DataRecord(ID_TITLE_TEXT, defaultLayout));
        format.setField((byte)6, (byte)0);
        format.setField((byte)0, (byte)0);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 100);
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_MESSAGE, defaultLayout));
        format.setField((byte)1, 92);
        format.setField((byte)6, (byte)2);
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_IMAGE_MESSAGE_TOP, defaultLayout));
        format.setField((byte)4, (byte)2);
        putLayout(format = new DataRecord(ID_IMAGE_MESSAGE_BOTTOM, defaultLayout));
        format.setField((byte)4, (byte)2);
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        format.setField((byte)6, (byte)2);
        putLayout(format = new DataRecord(ID_BOTTOM_RIGHT, defaultLayout));
        
        format.setField((byte)0, (byte)4);
        format.setField((byte)6, (byte)1);
        format.setField((byte)4, (byte)0);
        // The GPS and sound icon records share 3, 35 and 3 in fields 0 to 2 and the direction
        // switch in field 4. They differ in field 3 (86 against 78), and the sound icon also sets
        // field 5 = 1.
        putLayout(format = new DataRecord(ID_GPS_ICON, defaultLayout));
        format.setField((byte)0, (byte)3);
        format.setField((byte)1, 35);
        format.setField((byte)2, (byte)3);
        format.setField((byte)3, 86);
        if(leftToRight)
           format.setField((byte)4, (byte)0);
        else
           format.setField((byte)4, (byte)1);
        putLayout(format = new DataRecord(ID_ABSOLUTE_BOTTOM_RIGHT, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)6, (byte)1);
        if(leftToRight)
           format.setField((byte)4, (byte)1);
        else
           format.setField((byte)4, (byte)0);
        putLayout(format = new DataRecord(ID_SOUND_ICON, defaultLayout));
        format.setField((byte)0, (byte)3);
        format.setField((byte)1, 35);
        format.setField((byte)2, (byte)3);
        format.setField((byte)3, 78);
        if(leftToRight)
           format.setField((byte)4, (byte)0);
        else
           format.setField((byte)4, (byte)1);
        format.setField((byte)5, (byte)1);
        putLayout(format = new DataRecord(ID_TBTDISTTONEXTTURN, defaultLayout));
        format.setField((byte)1, 70);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 14);
        if(leftToRight)
           format.setField((byte)4, (byte)1);
        else
           format.setField((byte)4, (byte)0);
        putLayout(format = new DataRecord(ID_MAIN_MENU_BUTTON, defaultLayout));
        format.setField((byte)0, (byte)4);
        format.setField((byte)6, (byte)3);
        format.setField((byte)5, (byte)2);
        if(leftToRight)
           format.setField((byte)4, (byte)2);
        else
           format.setField((byte)4, (byte)3);
        putLayout(format = new DataRecord(ID_NEXT_TURN, defaultLayout));
        format.setField((byte)1, 83);
        
        format.setField((byte)2, (byte)0);
        format.setField((byte)4, (byte)1);
        putLayout(format = new DataRecord(ID_PROGRESS_BAR, defaultLayout));
        format.setField((byte)0, (byte)0);
        format.setField((byte)2, (byte)0);
        putLayout(format = new DataRecord(ID_ROUTE_VISUAL_INDICATION, defaultLayout));
        format.setField((byte)2, (byte)0);
        putLayout(format = new DataRecord(ID_TITLE_ICONS, defaultLayout));
        format.setField((byte)0, (byte)3);
        format.setField((byte)2, (byte)1);
        format.setField((byte)3, 100);
        if(leftToRight)
           format.setField((byte)4, (byte)0);
        else
           format.setField((byte)4, (byte)1);
        
        putLayout(format = new DataRecord(ID_STATICTIC_FORMAT, defaultLayout));
        format.setField((byte)0, (byte)1);
        format.setField((byte)1, 100);
        format.setField((byte)6, (byte)0);
        if(leftToRight)
           format.setField((byte)4, (byte)0);
        else
           format.setField((byte)4, (byte)1);
        putLayout(format);
    }

    private void buildStyles(boolean leftToRight) {	
        LayoutNode style;
        // ID_MAIN_MENU is made only on the first build. Later passes find it in the table and keep
        // the first node with its background image, while every other style here is made new on
        // each pass.
        if((style = style(ID_MAIN_MENU)) == null)
        {
            LayoutNode style2;
            (style2 = new LayoutNode(ID_MAIN_MENU, defaultStyle)).setField((byte)0, new IconItem("app/appBG.png", 1, -1, -1));
            // Fields 3 to 6, 8 and 10 are set to 0, the same six settings ID_BODY gets below.
            style2.setField((byte)4, 0);
            style2.setField((byte)6, 0);
            style2.setField((byte)3, 0);
            style2.setField((byte)5, 0);
            style2.setField((byte)8, 0);
            style2.setField((byte)10, 0);
            putStyle(style2);
        }
        LayoutNode style1;
        (style1 = new LayoutNode(ID_WEATHER_ICON, defaultStyle)).setField((byte)8, 3);

        // ID_WEATHER_ICON sets fields 8, 7 and 9 to 3, 3 and 10. ID_WIND_WEATHER_ICON repeats
        // these, adds a rounded background and sets field 18 to 8 where the default style holds 0.
        style1.setField((byte)7, 3);
        style1.setField((byte)9, 10);
        putStyle(style1);
        (style1 = new LayoutNode(ID_WIND_WEATHER_ICON, defaultStyle)).setField((byte)0, new RoundRectShape(12574463, 18584, 1, 12));
        style1.setField((byte)8, 3);
        style1.setField((byte)7, 3);
        style1.setField((byte)9, 10);
        style1.setField((byte)18, 8);
        putStyle(style1);
        (style1 = new LayoutNode(ID_LOGO_IMAGE, defaultStyle)).setField((byte)16, (byte)1);

        // ID_LOGO_IMAGE sets byte field 16 = 1 and field 8 = 5; LOGO_STYLE aliases it with the
        // default layout.
        style1.setField((byte)8, 5);
        putStyle(style1);
        // ID_WEATHER_IMAGE only sets field 8 = 10; both puts store the same object.
        putStyle(style1 = new LayoutNode(ID_WEATHER_IMAGE, defaultStyle));

        style1.setField((byte)8, 10);
        putStyle(style1);
        // ID_MAIN_MENU_IMAGE has no settings of its own. Its focused variant 1670 is made from the
        // default style, not from 670, and adds only the selection-graphic background.
        putStyle(style1 = new LayoutNode(ID_MAIN_MENU_IMAGE, defaultStyle));
        (style1 = new LayoutNode(ID_MAIN_MENU_IMAGE + 1000, defaultStyle)).setField((byte)0, new IconItem("menu/selectedGraphic.png", 1, -1, -1));
        putStyle(style1);
        // The title style is a child of the default style. Its font is set only when
        // AppConfig.getLocale() matches that one code, ignoring case; otherwise the font is
        // inherited.
        style1 = new LayoutNode(ID_TITLE, defaultStyle);
        
        if(AppConfig.getLocale().equalsIgnoreCase("g104"))
        	style1.setField((byte)1, LayoutNode.getFontFor(1, 0));
                
        // Field 2 takes colour ints such as colorBlack, colorProgressText and colorMenuFocusText.
        style1.setField((byte)2, colorBlack);
        style1.setField((byte)11, (byte)1);
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)14, 1);
        style1.setField((byte)4, 2);
        style1.setField((byte)6, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TITLEBAR, defaultStyle)).setField((byte)0, new TextBox2(colorAccent, -1, -1, (byte)-90));
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMB_BAR, defaultStyle)).setField((byte)0, new RoundRectShape(0xffffff, 102, 1, 8));
        putStyle(style1);
        (style1 = new LayoutNode(ID_TRAFFIC_ITEM, defaultStyle)).setField((byte)1, LayoutNode.getFontFor(0, 8));
        
        style1.setField((byte)2, -16777216);
        style1.setField((byte)11, (byte)1);
        style1.setField((byte)8, 1);
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_PROCESS_BAR, defaultStyle)).setField((byte)0, colorProgressFill);
        // Field 0 of ID_PROCESS_BAR is a plain colour int rather than a shape object; field 0
        // takes either kind across this method.
        style1.setField((byte)2, colorProgressText);
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENUBAR, defaultStyle)).setField((byte)0, new FrameBorder(8699647, colorMenubarFill, colorMenubarText, colorMenubarBorder, colorMenubarAccent, 2));

        // ID_MENUBAR and ID_MENUBAR_WITH_BK get equal but separate FrameBorder objects.
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENUBAR_WITH_BK, defaultStyle)).setField((byte)0, new FrameBorder(8699647, colorMenubarFill, colorMenubarText, colorMenubarBorder, colorMenubarAccent, 2));

        putStyle(style1);
        // ID_BODY zeroes the same six fields as ID_MAIN_MENU; mainListLayout aliases it.
        putStyle(style1 = new LayoutNode(ID_BODY, defaultStyle));
        
        style1.setField((byte)4, 0);
        style1.setField((byte)6, 0);
        style1.setField((byte)3, 0);
        style1.setField((byte)5, 0);
        style1.setField((byte)8, 0);
        style1.setField((byte)10, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SCROLLBAR, defaultStyle)).setField((byte)0, new TextBox2(-1, -16777216, 1));
        
        // The scrollbar gets a TextBox2 with a black border and its own field-2 colour.
        style1.setField((byte)2, 0x3b3b3b);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SUBTITLE, defaultStyle)).setField((byte)0, new TextBox2(colorSubtitleFill, -1, -1));

        // The two subtitle styles share the fill, field 13 = 1 and field 3 = 2. ID_SUBTITLE sets
        // field 4 = 4, whereas ID_SUBTITLE_LAST sets field 10 = 4 instead.
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)4, 4);
        style1.setField((byte)3, 2);
        putStyle(style1);

        (style1 = new LayoutNode(ID_SUBTITLE_LAST, defaultStyle)).setField((byte)0, new TextBox2(colorSubtitleFill, -1, -1));

        style1.setField((byte)13, (byte)1);
        style1.setField((byte)10, 4);
        style1.setField((byte)3, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_LABEL, defaultStyle)).setField((byte)8, 7);
        // ID_LABEL sets fields 7 to 10, field 3 and the base font. The central, wrapped, select,
        // weather and advertisement styles below all descend from it and inherit any field they do
        // not override.
        style1.setField((byte)9, 2);
        style1.setField((byte)7, 3);
        style1.setField((byte)10, 1);
        style1.setField((byte)3, 3);
        style1.setField((byte)1, LayoutNode.getFontFor(0, 0));
        putStyle(style1);
        (style1 = new LayoutNode(ID_CENTRAL_LABEL, style(ID_LABEL))).setField((byte)8, 3);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_LABEL_WRAPPED, style(ID_LABEL))).setField((byte)13, (byte)1);
        // ID_LABEL_WRAPPED differs from ID_LABEL only by byte field 13 = 1.
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_WRAPPED, style(ID_LABEL_WRAPPED))).setField((byte)4, 2);

        // The select style zeroes the fields 7 to 10 and 14 it inherits, and sets fields 4 and 6
        // to 2 and field 3 to 1.
        style1.setField((byte)6, 2);
        style1.setField((byte)3, 1);
        style1.setField((byte)8, 0);
        style1.setField((byte)9, 0);
        style1.setField((byte)10, 0);
        style1.setField((byte)7, 0);
        style1.setField((byte)14, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_WRAPPED_ROUTE, style(ID_LABEL_WRAPPED))).setField((byte)4, 2);
        // The route select style is built from ID_LABEL_WRAPPED again, not from
        // ID_SELECT_LABEL_WRAPPED, so it repeats every select setting and adds field 5 = 1.
        style1.setField((byte)6, 2);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
        style1.setField((byte)8, 0);
        style1.setField((byte)9, 0);
        style1.setField((byte)10, 0);
        style1.setField((byte)7, 0);
        style1.setField((byte)14, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_WRAPPED_ROUTE + 1000, style(ID_SELECT_LABEL_WRAPPED_ROUTE))).setField((byte)0, new TextBox2(colorSelectFocusFill, colorSelectFocusBorder, 1));
        // The focused route item 1653 adds a TextBox2 fill; fields 4 and 6 drop from 2 to 1 and
        // fields 3 and 5 from 1 to 0.
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 0);
        style1.setField((byte)5, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_WRAPPED + 1000, style(ID_SELECT_LABEL_WRAPPED))).setField((byte)0, new TextBox2(colorSelectFocusFill, colorSelectFocusBorder, 1));
        // The focused select item 1654 makes the same change without field 5, which its base does
        // not set.
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_IMAGE_WRAPPED, style(ID_SELECT_LABEL_WRAPPED))).setField((byte)3, 3);
        // ID_SELECT_LABEL_IMAGE_WRAPPED is the select style with fields 3 and 5 set to 3; its
        // focused variant 1655 only adds a fill.
        style1.setField((byte)5, 3);
        putStyle(style1);
        (style1 = new LayoutNode(ID_SELECT_LABEL_IMAGE_WRAPPED + 1000, style(ID_SELECT_LABEL_IMAGE_WRAPPED))).setField((byte)0, new TextBox2(colorFocusHighlight, -1, -1));
        putStyle(style1);
        (style1 = new LayoutNode(ID_WEATHER_RESULT, style(ID_SELECT_LABEL_WRAPPED))).setField((byte)1, LayoutNode.getFontFor(1, 8));
        
        // ID_WEATHER_RESULT starts from the select style and changes the font, fields 16 = 2 and
        // 11 = 0, fields 3 and 5 = 3 and field 14 = 2; 1656 adds the focus fill.
        style1.setField((byte)16, (byte)2);
        style1.setField((byte)11, (byte)0);
        style1.setField((byte)3, 3);
        style1.setField((byte)5, 3);
        style1.setField((byte)14, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_WEATHER_RESULT + 1000, style(ID_WEATHER_RESULT))).setField((byte)0, new TextBox2(colorFocusHighlight, -1, -1));
        putStyle(style1);
        (style1 = new LayoutNode(ID_ADVERTISEMENT_RESULT_ITEM, style(ID_SELECT_LABEL_WRAPPED))).setField((byte)1, LayoutNode.getFontFor(1, 8));
        
        // ID_ADVERTISEMENT_RESULT_ITEM takes the same font from the select style, with field 16 =
        // 1, field 11 = 0, fields 8 and 10 = 1, fields 3 and 5 = 3 and fields 4 and 6 = 4; 1657
        // adds its own fill.
        style1.setField((byte)16, (byte)1);
        style1.setField((byte)11, (byte)0);
        style1.setField((byte)8, 1);
        style1.setField((byte)10, 1);
        style1.setField((byte)3, 3);
        style1.setField((byte)5, 3);
        style1.setField((byte)4, 4);
        style1.setField((byte)6, 4);
        putStyle(style1);
        (style1 = new LayoutNode(ID_ADVERTISEMENT_RESULT_ITEM + 1000, style(ID_ADVERTISEMENT_RESULT_ITEM))).setField((byte)0, new TextBox2(16763904, -1, -1));
        putStyle(style1);
        (style1 = new LayoutNode(ID_STYLE_NAME_STATISTIC_DATA, defaultStyle)).setField((byte)2, 15538979);
        // The statistic style is a child of the default style, not of ID_LABEL: it sets its own
        // colour, field 13, a black TextBox2 background and the small font.
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)0, new TextBox2(-16777216, -1, -1));
        style1.setField((byte)1, LayoutNode.getFontFor(0, 8));
        putStyle(style1);
        (style1 = new LayoutNode(ID_MESSAGE, defaultStyle)).setField((byte)0, new RoundRectShape(colorMessageFill, colorMessageBorder, 1, 12));

        // ID_MESSAGE sets its padding-like fields 3 to 10 and fields 13 and 11 to 1.
        // ID_ERROR_MESSAGE, ID_ADVERTISEMENT_TEXT (through the error style) and ID_SMALL_MESSAGE
        // descend from it.
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
        style1.setField((byte)8, 2);
        style1.setField((byte)10, 6);
        style1.setField((byte)7, 2);
        style1.setField((byte)9, 2);
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_ERROR_MESSAGE, style(ID_MESSAGE))).setField((byte)0, new RoundRectShape(colorErrorFill, colorErrorBorder, 1, 12));
        
        // ID_ERROR_MESSAGE changes only the background and keeps every other message setting.
        putStyle(style1);
        (style1 = new LayoutNode(ID_ADVERTISEMENT_TEXT, style(ID_ERROR_MESSAGE))).setField((byte)0, new TextBox2(colorErrorFill, -16777216, 1));
        // ID_ADVERTISEMENT_TEXT takes the error style, swaps in a TextBox2 and lowers field 10
        // from the inherited 6 to 2.
        style1.setField((byte)8, 2);
        style1.setField((byte)10, 2);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_ADVERTISEMENT_IMAGE, defaultStyle)).setField((byte)0, new TextBox2(7580911, -1, -1));
        style1.setField((byte)16, (byte)1);
        
        style1.setField((byte)8, 2);
        style1.setField((byte)10, 2);
        style1.setField((byte)4, 2);
        style1.setField((byte)6, 2);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_TEXTBOX, defaultStyle)).setField((byte)0, new RoundRectShape(colorTextboxFill, colorTextboxBorder, 1, 12));
        
        // The textbox sets a black field 2, the base font and fields 3 to 10. The focused 1659,
        // ID_BIG_TEXTBOX and ID_COMBOBOX all descend from it.
        style1.setField((byte)2, -16777216);
        
        style1.setField((byte)1, LayoutNode.getFontFor(0, 0));
        
        style1.setField((byte)4, 4);
        style1.setField((byte)6, 4);
        style1.setField((byte)3, 3);
        style1.setField((byte)5, 2);
        style1.setField((byte)8, 1);
        style1.setField((byte)10, 2);
        style1.setField((byte)7, 3);
        style1.setField((byte)9, 3);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TEXTBOX + 1000, style(ID_TEXTBOX))).setField((byte)0, new RoundRectShape(colorFocusHighlight, colorTextboxBorder, 1, 12));
        
        // 1659 differs from 659 in its background; the black field 2 matches the inherited value.
        style1.setField((byte)2, -16777216);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_TEXTBOX, style(ID_TEXTBOX))).setField((byte)8, 4);
        
        // ID_BIG_TEXTBOX sets field 8 = 4 and field 10 = 1. Its focused 1682 is made from 1659,
        // not from 682, so both settings are repeated there.
        style1.setField((byte)10, 1);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_TEXTBOX + 1000, style(ID_TEXTBOX + 1000))).setField((byte)8, 4);
        
        style1.setField((byte)10, 1);
        
        putStyle(style1);
        // The combobox and its focused variant are plain children of the textbox pair with nothing
        // changed.
        putStyle(style1 = new LayoutNode(ID_COMBOBOX, style(ID_TEXTBOX)));
        
        putStyle(style1);
        putStyle(style1 = new LayoutNode(ID_COMBOBOX + 1000, style(ID_TEXTBOX + 1000)));
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMBOBOX + 2000, style(ID_COMBOBOX + 1000))).setField((byte)2, 0x666666);
        
        // The disabled combobox 2660 is a child of the focused 1660 and overrides field 2 and the
        // background; the disabled-focused 3660 copies 2660 unchanged.
        style1.setField((byte)0, new RoundRectShape(10007493, 7049899, 1, 12));
        
        putStyle(style1);
        putStyle(style1 = new LayoutNode(ID_COMBOBOX + 3000, style(ID_COMBOBOX + 2000)));
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_COMBOBOX, style(ID_COMBOBOX))).setField((byte)8, 4);
        
        // Each look of ID_BIG_COMBOBOX is a child of the matching combobox look plus field 8 = 4
        // and field 10 = 1; the two disabled looks also set fields 4 and 6 to 4.
        style1.setField((byte)10, 1);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_COMBOBOX + 1000, style(ID_COMBOBOX + 1000))).setField((byte)8, 4);
        
        style1.setField((byte)10, 1);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_COMBOBOX + 2000, style(ID_COMBOBOX + 2000))).setField((byte)8, 4);
        
        style1.setField((byte)10, 1);

        style1.setField((byte)4, 4);
        style1.setField((byte)6, 4);
        putStyle(style1);
        (style1 = new LayoutNode(ID_BIG_COMBOBOX + 3000, style(ID_COMBOBOX + 3000))).setField((byte)8, 4);
        style1.setField((byte)10, 1);
        style1.setField((byte)4, 4);
        style1.setField((byte)6, 4);
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMBOBOX_LIST, defaultStyle)).setField((byte)0, new RoundRectShape(colorTextboxFill, colorComboListBorder, 1, 15));

        // The dropdown list gets its own rounded background and sets fields 3 to 6 to 2 and field
        // 8 to 1; LIST_STYLE aliases it.
        style1.setField((byte)3, 2);
        style1.setField((byte)5, 2);
        style1.setField((byte)4, 2);
        style1.setField((byte)6, 2);
        style1.setField((byte)8, 1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_CHECKBOX, defaultStyle)).setField((byte)2, -16777216);

        // The checkbox sets black text, the base font, fields 3 to 10 and field 13 = 1; its
        // focused 1627 adds only a highlight fill with -1 as border colour.
        style1.setField((byte)1, LayoutNode.getFontFor(0, 0));
        
        style1.setField((byte)4, 2);
        style1.setField((byte)6, 2);
        style1.setField((byte)3, 4);
        style1.setField((byte)5, 4);
        style1.setField((byte)8, 2);
        style1.setField((byte)10, 2);
        style1.setField((byte)7, 2);
        style1.setField((byte)9, 2);
        style1.setField((byte)13, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_CHECKBOX + 1000, style(ID_CHECKBOX))).setField((byte)0, new RoundRectShape(colorFocusHighlight, -1, 1, 12));

        putStyle(style1);
        (style1 = new LayoutNode(ID_SMALL_FONT, defaultStyle)).setField((byte)1, LayoutNode.getFontFor(0, 8));
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMBOBOX_ITEM, defaultStyle)).setField((byte)4, 2);

        // The combobox item sets fields 3 to 5 and field 13. 2661 changes only the colour, and
        // 1661 is made afterwards from 661, not from 2661.
        style1.setField((byte)3, 2);
        style1.setField((byte)5, 2);

        style1.setField((byte)13, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMBOBOX_ITEM + 2000, style(ID_COMBOBOX_ITEM))).setField((byte)2, 8882055);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_COMBOBOX_ITEM + 1000, style(ID_COMBOBOX_ITEM))).setField((byte)0, new TextBox2(colorComboItemFocus, -1, -1));

        style1.setField((byte)2, -16777216);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU, defaultStyle)).setField((byte)1, LayoutNode.getFontFor(0, 0));
        // ID_MENU sets the base font and fields 3, 5 and 7 to 10 to 1; 1663 later adds the focus
        // colour and fill.
        style1.setField((byte)8, 1);
        style1.setField((byte)10, 1);
        style1.setField((byte)7, 1);
        style1.setField((byte)9, 1);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU_ITEMS, defaultStyle)).setField((byte)1, LayoutNode.getFontFor(0, 0));
        // ID_MENU_ITEMS carries the bordered TextBox2 panel behind the menu, with fields 3 to 6
        // set to 1.
        style1.setField((byte)0, new TextBox2(colorMenuItemsFill, colorMenuItemsBorder, 1));
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU_ITEM, defaultStyle)).setField((byte)1, LayoutNode.getFontFor(0, 0));
        // ID_MENU_ITEM has four looks: 1662 is focused with colour and fill, 2662 disabled with a
        // colour only, and 3662 is a child of 2662 with another colour.
        style1.setField((byte)8, 1);
        style1.setField((byte)10, 1);
        style1.setField((byte)7, 1);
        style1.setField((byte)9, 1);
        style1.setField((byte)4, 2);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
     
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU_ITEM + 1000, style(ID_MENU_ITEM))).setField((byte)2, colorMenuFocusText);
        style1.setField((byte)0, new TextBox2(colorMenuItemFocusFill, -1, -1));

        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU_ITEM + 2000, style(ID_MENU_ITEM))).setField((byte)2, 8882055);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU_ITEM + 3000, style(ID_MENU_ITEM + 2000))).setField((byte)2, 12809795);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_MENU + 1000, style(ID_MENU))).setField((byte)2, colorMenuFocusText);
        style1.setField((byte)0, new TextBox2(colorMenuItemFocusFill, -1, -1));
        putStyle(style1);
        (style1 = new LayoutNode(ID_DEBUG_CONSOLE, defaultStyle)).setField((byte)0, new TextBox2(-16777216, -1, -1, (byte)-128));
     
        putStyle(style1);
        (style1 = new LayoutNode(ID_DEBUG_CONSOLE_ITEM, defaultStyle)).setField((byte)2, 0xffff00);
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)14, 0);
        style1.setField((byte)1, LayoutNode.getFontFor(0, 8));
        putStyle(style1);
        (style1 = new LayoutNode(ID_MAP, defaultStyle)).setField((byte)8, 0);
        // ID_MAP zeroes fields 7 to 10; 1629 repeats the same four settings as a separate child of
        // the default style.
        style1.setField((byte)10, 0);
        style1.setField((byte)9, 0);
        style1.setField((byte)7, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_MAP + 1000, defaultStyle)).setField((byte)8, 0);
        style1.setField((byte)10, 0);
        style1.setField((byte)9, 0);
        style1.setField((byte)7, 0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBTITEM, defaultStyle)).setField((byte)0, new RoundRectShape(colorTbtItemFill, colorTbtItemBorder, 2, 18));
        
        // ID_TBTITEM is the rounded panel of the navigation rows. The small distance and time
        // items, the progress bar, the next street and the route indication styles descend from
        // it.
        style1.setField((byte)4, 1);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 3);
        style1.setField((byte)5, 3);
        style1.setField((byte)8, 3);
        style1.setField((byte)10, 3);
        style1.setField((byte)7, 5);
        style1.setField((byte)9, 5);
        style1.setField((byte)11, (byte)1);
        putStyle(style1);
		(style1 = new LayoutNode(ID_TBT_SMALL_DIST_ITEM, style(ID_TBTITEM))).setField((byte)0, new RoundRectShape(colorTbtItemFill, colorTbtItemBorder, 2, 12));
		
        // The small distance and time items get identical settings: a rounded background with 12
        // in place of 18, fields 7 and 9 = 2, and fields 4 and 6 = 3.
        style1.setField((byte)7, 2);
        style1.setField((byte)9, 2);
        style1.setField((byte)4, 3);
        style1.setField((byte)6, 3);

        putStyle(style1);
		(style1 = new LayoutNode(ID_TBT_SMALL_TIME_ITEM, style(ID_TBTITEM))).setField((byte)0, new RoundRectShape(colorTbtItemFill, colorTbtItemBorder, 2, 12));
		
        style1.setField((byte)7, 2);
        style1.setField((byte)9, 2);
        style1.setField((byte)4, 3);
        style1.setField((byte)6, 3);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_FLAG_IMAGE, defaultStyle)).setField((byte)7, 5);

        putStyle(style1);
        (style1 = new LayoutNode(ID_PROGRESS_BAR, style(ID_TBTITEM))).setField((byte)0, new RoundRectShape(9811671, colorTbtItemBorder, 1, 8));
        
        // The progress bar keeps ID_TBTITEM's other settings but gets its own background and
        // fields 7 to 10 set to 2.
        style1.setField((byte)8, 2);
        style1.setField((byte)10, 2);
        style1.setField((byte)7, 2);
        style1.setField((byte)9, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_CURRENT_STREET, defaultStyle)).setField((byte)8, 2);
        
        style1.setField((byte)10, 2);
        
        style1.setField((byte)7, 2);
        
        style1.setField((byte)9, 2);
        
        style1.setField((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_NEXTSTREET, style(ID_TBTITEM))).setField((byte)0, new RoundRectShape(colorTbtItemFill, colorTbtItemBorder, 2, 12));
        style1.setField((byte)13, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_ROUTE_VISUAL_INDICATION, style(ID_TBTITEM))).setField((byte)4, 2);
        style1.setField((byte)6, 2);
        style1.setField((byte)3, 2);
        style1.setField((byte)5, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBTRULER, defaultStyle)).setField((byte)4, 0);
        // The ruler zeroes fields 3 to 10, sets fields 11, 13 and 14 to 1 and uses the small font.
        style1.setField((byte)6, 0);
        style1.setField((byte)3, 0);
        style1.setField((byte)5, 0);
        style1.setField((byte)8, 0);
        style1.setField((byte)10, 0);
        style1.setField((byte)9, 0);
        
        
        style1.setField((byte)7, 0);
        style1.setField((byte)11, (byte)1);
        style1.setField((byte)13, (byte)1);
        style1.setField((byte)14, 1);
        style1.setField((byte)1, LayoutNode.getFontFor(0, 8));
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBTRULER_COMPONENTS, defaultStyle)).setField((byte)0, new RoundRectShape(14872316, 18584, 2, 12));
        
        // ID_TBTRULER_COMPONENTS is the parent of five ruler styles (next-turn container, time,
        // distance, wide distance and wide image), each of which overrides only a few fields.
        style1.setField((byte)10, 2);
        style1.setField((byte)11, (byte)1);
        style1.setField((byte)13, (byte)0);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_RULER_NEXT_TURN_CONTAINER, style(ID_TBTRULER_COMPONENTS))).setField((byte)9, 2);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_RULER_TIME_TO_DESTINATION, style(ID_TBTRULER_COMPONENTS))).setField((byte)9, 1);

        style1.setField((byte)7, 1);
        style1.setField((byte)4, 3);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_RULER_DISTANCE_TO_DESTINATION, style(ID_TBTRULER_COMPONENTS))).setField((byte)7, 1);

        style1.setField((byte)4, 3);
        style1.setField((byte)6, 1);
        style1.setField((byte)3, 1);
        style1.setField((byte)5, 1);
        style1.setField((byte)11, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_DISTANCE_TO_NEXT_TURN, defaultStyle)).setField((byte)16, (byte)1);
        // The distance-to-next-turn style sets byte fields 16 and 12 to 1 and a larger font;
        // ID_NEXT_TURN and ID_TBT_NEXT_TURN_IMAGE use the same 16/12 pair.
        style1.setField((byte)12, (byte)1);
        style1.setField((byte)1, LayoutNode.getFontFor(1, 16));
        putStyle(style1);
        (style1 = new LayoutNode(ID_NEXT_TURN, defaultStyle)).setField((byte)8, 2);

        style1.setField((byte)10, 2);

        style1.setField((byte)7, 2);

        style1.setField((byte)9, 2);

        style1.setField((byte)16, (byte)1);

        style1.setField((byte)12, (byte)1);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_NEXT_TURN_DISTANCE, defaultStyle)).setField((byte)11, (byte)1);
        
        style1.setField((byte)12, (byte)1);
        style1.setField((byte)1, LayoutNode.getFontFor(0, 16));
        style1.setField((byte)2, -16777216);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_NEXT_TURN_DISTANCE_WIDE, style(ID_TBTRULER_COMPONENTS))).setField((byte)9, 1);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_NEXT_TURN_IMAGE, defaultStyle)).setField((byte)16, (byte)1);
        
        style1.setField((byte)12, (byte)1);
        
        style1.setField((byte)4, 2);
        style1.setField((byte)6, 2);
        style1.setField((byte)3, 2);
        style1.setField((byte)5, 2);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TBT_NEXT_TURN_IMAGE_WIDE, style(ID_TBTRULER_COMPONENTS))).setField((byte)9, 2);
        
        putStyle(style1);
        (style1 = new LayoutNode(ID_BUTTON, defaultStyle)).setField((byte)2, -16777216);

        // The button sets black text, the base font, fields 3 to 10 to 0 apart from field 8 = 7,
        // and field 11 = 1.
        style1.setField((byte)1, LayoutNode.getFontFor(0, 0));

        style1.setField((byte)4, 0);
        style1.setField((byte)6, 0);
        style1.setField((byte)3, 0);
        style1.setField((byte)5, 0);
        style1.setField((byte)8, 7);
        style1.setField((byte)10, 0);
        style1.setField((byte)7, 0);
        style1.setField((byte)9, 0);
        style1.setField((byte)11, (byte)1);
        // Field 0 holds a two-image IconItem made of a body and a cap, with {1, 4} paired with the
        // two paths. The cap is the right one when leftToRight is true and the left one otherwise.
        // The focused, disabled and disabled-focused looks repeat this with the over and disable
        // images.
        if(leftToRight)
            style1.setField((byte)0, new IconItem(new String[] {
                "app/button_normal.png", "app/buttonRcap_normal.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        else
           style1.setField((byte)0, new IconItem(new String[] {
                "app/button_normal.png", "app/buttonLcap_normal.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        putStyle(style1);
        // 1665 inherits every setting of 665 and replaces only the background.
        style1 = new LayoutNode(ID_BUTTON + 1000, style(ID_BUTTON));

        if(leftToRight)
            style1.setField((byte)0, new IconItem(new String[] {
                "app/button_over.png", "app/buttonRcap_over.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        else
           style1.setField((byte)0, new IconItem(new String[] {
                "app/button_over.png", "app/buttonLcap_over.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        putStyle(style1);
        (style1 = new LayoutNode(ID_BUTTON + 2000, style(ID_BUTTON))).setField((byte)2, 0x555555);

        // 2665 sets another field-2 colour. 3665 is a child of 2665 that sets field 2 back to the
        // black int and repeats the disabled images.
        if(leftToRight)
            style1.setField((byte)0, new IconItem(new String[] {
                "app/button_disable.png", "app/buttonRcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        else
           style1.setField((byte)0, new IconItem(new String[] {
                "app/button_disable.png", "app/buttonLcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        putStyle(style1);
        (style1 = new LayoutNode(ID_BUTTON + 3000, style(ID_BUTTON + 2000))).setField((byte)2, -16777216);

        if(leftToRight)
            style1.setField((byte)0, new IconItem(new String[] {
                "app/button_disable.png", "app/buttonRcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        else
           style1.setField((byte)0, new IconItem(new String[] {
                "app/button_disable.png", "app/buttonLcap_disable.png"
            }, new int[] {
                1, 4
            }, -1, -1, false, 16777215));
        putStyle(style1);
        // ID_BOTTOM_BUTTON and its three looks are children of the matching ID_BUTTON looks with
        // field 10 = 3; both puts of each store the same object.
        putStyle(style1 = new LayoutNode(ID_BOTTOM_BUTTON, style(ID_BUTTON)));
        style1.setField((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new LayoutNode(ID_BOTTOM_BUTTON + 1000, style(ID_BUTTON + 1000)));
        style1.setField((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new LayoutNode(ID_BOTTOM_BUTTON + 2000, style(ID_BUTTON + 2000)));
        style1.setField((byte)10, 3);
        putStyle(style1);
        putStyle(style1 = new LayoutNode(ID_BOTTOM_BUTTON + 3000, style(ID_BUTTON + 3000)));
        style1.setField((byte)10, 3);
        putStyle(style1);
        (style1 = new LayoutNode(ID_TITLE_ICONS, defaultStyle)).setField((byte)0, leftToRight ? new IconItem("app/notificationsBG.png", 1, -1, -1) : new IconItem("app/notificationsBG.png", 4, -1, -1));
        // The notifications background passes 1 for left to right and 4 otherwise as the
        // IconItem's second argument.
        putStyle(style1);
        // The sound and GPS icon styles are plain children of the default style.
        putStyle(style1 = new LayoutNode(ID_SOUND_ICON, defaultStyle));
        putStyle(style1 = new LayoutNode(ID_GPS_ICON, defaultStyle));
        (style1 = new LayoutNode(ID_SMALL_MESSAGE, style(ID_MESSAGE))).setField((byte)1, LayoutNode.getFontFor(0, 8));
        // ID_SMALL_MESSAGE is ID_MESSAGE with the small font, field 3 = 5, and field 11 = 0 for
        // left to right or 2 otherwise. FONT_ID, defaultFont and the other font-like named ids use
        // it.
        style1.setField((byte)3, 5);
        if(leftToRight)
            style1.setField((byte)11, (byte)0);
        else
           style1.setField((byte)11, (byte)2);
        putStyle(style1);
    }
}
