/*
 * Holds the application's shared state as public static fields that screens read and write
 * directly: login and server settings, the current and selected quote, lists and stacks, paging
 * counters, layout metrics, images, and the rectangles that place bars and buttons. The class has
 * no methods, so any screen can change a value that another screen reads. For example, ForexScreen
 * writes selectedName, selectedCode and areaNames before it opens a detail page. Font metrics are
 * computed once, at class initialization, from the small system font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class AppState {
	
	public static String statusText = null;

	public static int lineSpacing = 10;

	public static int themeIndex = 1;

	public static String loginName = "";

	public static byte loginType = 0;

	public static String serverHost = "";

	public static String serverPort = "";

	public static String appVersion = "";

	public static String deviceId = "";

	public static int screenMode = 1;

	public static int networkMode = 1;

	public static int retryCount = 0;

	public static QuoteRow[] menuItems = null;

	/**
	 * When layoutType is not 1, ForexScreen builds its button bar from this list.
	 */
	public static Vector watchList = new Vector();

	public static Vector recentList = new Vector();

	public static Vector favoriteList = new Vector();

	public static String currentCode = null;

	public static String currentName = "";

	public static String currentPrice = "";

	public static String currentChange = "";

	public static long lastRequestTime = 0L;

	public static long lastUpdateTime = 0L;

	public static int[] colorTable = null;

	public static int rowHeight = 15;

	public static String searchText = "";

	public static long sessionStart = 0L;
	
	public static String[] menuLabels = new String[12];
	
	public static int selectedIndex = 0;
	
	/**
	 * ForexScreen points this at its own item name array when it opens a detail page.
	 */
	public static String[] areaNames = null;

	public static Vector historyStack = new Vector();

	public static Vector pendingQueue = new Vector();

	public static int listPosition = 0;

	public static String notice = "";

	public static int pageIndex = 0;

	public static int pageCount = 0;

	public static int dataCount = 0;

	public static boolean isLoggedIn = false;

	public static String userId = null;

	public static int[] palette;

	public static boolean soundOn = false;

	public static boolean vibrateOn = false;

	public static int scrollOffset = 0;

	/**
	 * Set 50,000 ms before class initialization, so any time measured from it already reads at
	 * least 50 seconds at startup.
	 */
	public static long startTime = System.currentTimeMillis() - 50000L;

	public static int refreshCount = 0;

	public static String token = "";

	public static int tabIndex = 0;

	public static int sortOrder = 0;
	
	public static boolean dirty = false;
	
	public static int zoomLevel = 2;

	public static int hitCount = 0;

	public static int marginLeft = 0;

	public static int marginTop = 0;
	
	public static int marginRight = 0;

	public static int marginBottom = 0;

	public static int fontSizeIndex = 0;

	/**
	 * ForexScreen checks for the value 1 to choose how its button bar is built and whether the bar
	 * is also shown as a popup.
	 */
	public static int layoutType = 0;

	/**
	 * Static fields initialize in textual order, so baseFont must stay above fontHeight,
	 * chineseCharWidth, digitWidth and lineHeight, which all read it. If it were moved below them,
	 * it would still be null when they run.
	 */
	public static Font baseFont = Font.getFont(0, 0, Font.SIZE_SMALL);
	
	public static int fontHeight = baseFont.getHeight();
	
	/**
	 * Width of one CJK character in the base font.
	 */
	public static int chineseCharWidth = baseFont
			.stringWidth("\u56fd");

	public static int digitWidth = baseFont.stringWidth("9");

	public static int itemHeight = 15;

	public static int columnWidth = 80;

	public static int headerHeight = 15;

	public static int padding = 5;

	public static int rowGap = 15;

	public static int iconSize = 15;

	public static String lastMessage = "";

	/**
	 * Name and code of the quote picked on a list screen; ForexScreen sets both from the selected
	 * table row before it opens a detail page.
	 */
	public static String selectedName = "";

	public static String selectedCode = "";

	public static int flagOne = 0;

	public static int flagTwo = 0;

	public static int flagThree = 0;

	public static int flagFour = 0;

	public static int flagFive = 0;

	public static long lastClickTime = 0L;

	public static boolean isBusy = false;
	
	public static boolean isConnected = false;
	
	public static String pendingUrl = null;
	
	public static String pendingTitle = null;

	/**
	 * Default page size; QuoteListScreen copies it into pageSize when an instance is constructed.
	 */
	public static int defaultRows = 20;

	public static int screenWidth = 240;

	public static int screenHeight = 320;

	/**
	 * Layout rectangles handed to bars and buttons; ForexScreen uses A for its title bar, B for
	 * the soft keys, Q for the footer list and S for the button bar.
	 */
	public static Rect navButtonA = null;

	public static Rect navButtonB = null;

	public static Rect navButtonC = null;

	public static Rect navButtonD = null;

	public static Rect navButtonE = null;

	public static Rect navButtonF = null;

	public static Rect navButtonG = null;

	public static Rect navButtonH = null;

	public static Rect navButtonI = null;

	public static Rect navButtonJ = null;

	public static Rect navButtonK = null;

	public static Rect navButtonL = null;

	public static Rect navButtonM = null;

	public static Rect navButtonN = null;

	public static Rect navButtonO = null;

	public static Rect navButtonP = null;

	public static Rect navButtonQ = null;

	public static Rect navButtonR = null;

	public static Rect navButtonS = null;

	public static Rect navButtonT = null;

	public static Rect navButtonU = null;

	public static Rect navButtonV = null;

	public static Rect navButtonW = null;

	public static Rect navButtonX = null;

	public static Rect navButtonY = null;

	public static Rect navButtonZ = null;

	public static Image[] iconImages = null;

	public static Image logoImage = null;

	public static Image upArrowImage = null;

	public static Image downArrowImage = null;

	public static Image downArrowImage2 = null;

	public static Image stockUpImage = null;

	public static Image stockDownImage = null;

	public static Image tabImage = null;

	public static Image backgroundImage = null;

	public static Image[] tabIcons = null;

	public static int smallFontSize = 12;

	public static int mediumFontSize = 13;

	public static String emptyText = "";

	public static int lineHeight = baseFont.getHeight() + 1;

	public static int noSelection = -1;

	public static String updateUrl;

	public static String updateNotes;

	public static int titleFontSize = 14;

	public static String[][] marketTable;

	public static Rect backButton = null;

	public static long lastSyncTime = 0L;

	public static int retryDelay = 0;

	public static String channelCode = "210";

	public static String channelName = "";

	public static TextViewer screenStack = null;
	
	public static boolean showAds = false;
	public static boolean isDebug = false;
    public static boolean isFullScreen = false;
    public static boolean isSoundEnabled = false;
    public static String copyrightText = "by jdoe 2013.0401";
	

	/** Index of the chosen broker account row in AccountTable.watchlists (set by CouponListScreen). */
	public static int accountIndex;

	/** Time of day in minutes, with the server offset, as last drawn by the title bar clock. */
	public static int minuteOfDay;
}
