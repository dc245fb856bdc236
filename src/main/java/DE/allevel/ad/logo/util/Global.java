/*
 * Central holder of application-wide constants, colors, localized device names and small lookup
 * helpers, all static on a final class. Most fields are set once during class initialization, in
 * textual order, from LogoProperties, Language, Util and Version. Because of that order, fields
 * that read others depend on being declared after them, such as MARGIN_COLOR reading
 * BACKGROUND_COLOR and getPathbase reading debug. The helper methods translate between numeric
 * block types, software I/O range codes, Modbus subranges and display strings, and each falls back
 * to a fixed value for input it does not recognise. Icons are loaded from the class path into a
 * lazily created cache, and a per-run temporary project directory is created on demand.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.pdraw.figures.SelectionFigure;

import com.sun.jna.Platform;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;

import javax.swing.ImageIcon;

/**
 * No shown code creates an instance; every member is static and read by name. The non-final colors
 * and device fields are plain static fields shared by all callers, so assigning one changes it
 * everywhere.
 */
public final class Global {

    // Field to control debugging information
    public final static boolean debug = LogoProperties.instance().getBooleanProperty("debug", false);

    // Field to generate raster lines
    public final static boolean debugRaster = LogoProperties.instance().getBooleanProperty("debugRaster", false);

    // Field to generate lines for BorderLines
    public final static boolean debugBorderLine = LogoProperties.instance().getBooleanProperty("debugBorderLine", false);

    // version of the FileCreator, which will be set to the created ls-File
    public static int latestFileCreaterVersion = 6;

    /**
     * Like the debug flags above, this is read from LogoProperties once when the class loads, so
     * changing the property later does not change this value.
     */
    public final static boolean fun = LogoProperties.instance().getBooleanProperty("funEdition", false);

    /**
     * the text in the helpscreen, while first start of the application
     */
    public static String FIRST_START_HELP_SCREEN = "Start_Screen";

    /**
     * Computed by getPathbase during class initialization. Because debug is declared earlier and
     * initialized first, the debug printout inside getPathbase sees the configured value; moving
     * this field above debug would make getPathbase read debug as false.
     */
    public final static String PATHBASE = getPathbase();

    public final static String INI_FILENAME = "Application.ini";

    /**
     * Resolved through Language when the class loads, with the English text as fallback, so both
     * untitled names hold the text of the language active at that moment.
     */
    public final static String UNTITLED_NAME = Language.getString("global.untitledDrawing.fup", "Circuit Diagram");

    public final static String UNTITLED_PROJECT_NAME = Language.getString("global.untitledProjectDrawing.fup", "Circuit Diagram");

    /**
     * Parameter extension for logo software configuration/parameter files.
     */
    public static final String LSC_EXTENSION = "lsc";

    /**
     * Parameter extension for the *.lgo files.
     */
    public static final String LGO_EXTENSION = "lgo";

    /**
     * Parameter extension for the *.bin files.
     */
    public static final String BIN_EXTENSION = "bin";

    /**
     * Parameter extension for the *.csv files.
     */
    public static final String CSV_EXTENSION = "csv";

    /**
     * Parameter extension for the *.lld files (programs discribed with ladder diagram).
     */
    public static final String LADDER_DIAGRAM_EXTENSION = "lld";

    /**
     * Parameter extension for the user defined function files.
     */
    public static final String UDF_DIAGRAM_EXTENSION = "lma";

    /**
     * Files used to start the application.
     */
    public final static String BATCH_START_FILE = "Start" + Version.getCurrentVersion().getApplicationFileName() + ".bat";

    /**
     * Built from the current version's application file name. For a name App, BATCH_START_FILE is
     * StartApp.bat, this field is AppStart.ini and LAX_FILE is App.lax.
     */
    public final static String START_INI_FILE = Version.getCurrentVersion().getApplicationFileName() + "Start.ini";

    public final static String LAX_FILE = Version.getCurrentVersion().getApplicationFileName() + ".lax";

    public final static String JAR_NAME = "classes.jar";

    public final static String HARDWARE_FACTORY_NAME = "DE.allevel.ad.logo.model.LogoHardwareFactory";

    /**
     * Class-path folder for images, with a leading and a trailing slash. getIcon puts it in front
     * of any icon name that has no slash, and also uses it to find the fallback icons.
     */
    public final static String IMAGEPATH = "/DE/allevel/ad/logo/images/";

    /**
     * The hardware and panel paths use the same absolute class-path form as IMAGEPATH, starting
     * and ending with a slash, so a file name can be appended directly.
     */
    public final static String HARDWAREPATH = "/DE/allevel/ad/logo/model/hardware/";

    public final static String PANELPATH = "/DE/allevel/ad/logo/model/panel/";

    public final static String STANDARD_TOOLBAR = "Standard";

    public final static String SIMULATION_TOOLBAR = "Simulation";

    public final static String BLOCK_TOOLBAR = "Block";

    public final static String ONLINETEST_TOOLBAR = "OnlineTest";

    public final static int VIEW_MAX_WIDTH = 2586;

    public final static int VIEW_MAX_HEIGHT = 2060;

    public final static int VIEW_INCREMENT = 200;

    public final static String DIAGRAMS_TAB_NAME = "Diagrams";

    public final static int DIAGRAMS_TAB_INDEX = 0;

    public final static String PROJECT_TAB_NAME = "Project";

    public final static int PROJECT_TAB_INDEX = 1;

    /**
     * These names pair a tab (Diagrams or Project) with a pane; the .width entries name panel
     * widths, and DEFAULT_TOOL_TREE_PANEL_WIDTH below gives the default for them.
     */
    public final static String TOOL_TREE_BORDER_PANEL_PANE_DIAGRAMS = "Diagrams.toolTreePanel";

    public final static String DIAGRAMS_TOOL_TREE_PANEL_WIDTH = "Diagrams.toolTreePanel.width";

    public final static String INFO_WINDOW_BORDER_PANEL_PANE_DIAGRAMS = "Diagrams.Infowindow";

    public final static String TOOL_TREE_BORDER_PANEL_PANE_PROJECT = "Project.toolTreePanel";

    public final static String PROJECT_TOOL_TREE_PANEL_WIDTH = "Project.toolTreePanel.width";

    public final static int DEFAULT_TOOL_TREE_PANEL_WIDTH = 230;

    public final static String INFO_WINDOW_BORDER_PANEL_PANE_PROJECT = "Project.Infowindow";

    public static final String COMPARE_RESULT_TABLE_PANEL = "compareResult";

    public final static String TEMP_PROJECT_DIR_PREFIX = "LNP_TEMP_DIR_";

    /**
     * Fixed once per run at class load from java.io.tmpdir, the platform separator, the prefix and
     * the load time in milliseconds. Two runs started at different milliseconds get different
     * folders, while every call within one run gets the same path; getProjectTempDir creates the
     * folder lazily.
     */
    private final static String TEMP_PROJECT_DIR = System.getProperty("java.io.tmpdir") + File.separator + TEMP_PROJECT_DIR_PREFIX
            + System.currentTimeMillis();

    /**
     * Starts at a count of 2, so threads waiting on it are released only after countDown has been
     * called twice. A CountDownLatch cannot be reset, so this release happens at most once per
     * run.
     */
    public final static CountDownLatch TREE_PALETTE_LATCH = new CountDownLatch(2);

    /**
     * Each package prefix ends with a dot, so appending a simple class name forms a fully
     * qualified class name.
     */
    public final static String PACKAGENAME_HARDWARE = "DE.allevel.ad.logo.model.hardware.";

    public final static String PACKAGENAME_MODEL = "DE.allevel.ad.logo.model.";

    public final static String PACKAGENAME_BLOCKS = "DE.allevel.ad.logo.model.block.";

    public final static String PACKAGENAME_PANEL = "DE.allevel.ad.logo.model.panel.";

    /**
     * package names for the ladder diagram
     */
    public final static String PACKAGENAME_LADDER_DIAGRAM_PANEL = "DE.allevel.ad.kop.model.panel.";

    public final static String PACKAGENAME_LADDER_DIAGRAM_MODEL = "DE.allevel.ad.kop.model.";

    public final static String PACKAGENAME_LADDER_DIAGRAM_BLOCKS = "DE.allevel.ad.kop.model.block.";

    public final static String PACKAGENAME_UPDATE_WIZARD = "DE.allevel.ad.logo.dialog.wizard.update.";

    /**
     * Max length of the parameter fields (text fields)
     */
    public final static int MAX_PARAM_TEXTLEN = 180;

    /**
     * Defaults for LOGO! ---------------------------------------------
     */
    public final static String DEFAULT_LOGO_PORT = "COM2";

    public final static String DEFAULT_LOGO_IP = "192.168.1.1";

    /**
     * Default net mask for the LOGO! ip
     */
    public final static String DEFAULT_LOGO_MSK = "255.255.255.0";

    public static final int FREQ_MIN = 0;

    public static final int FREQ_MAX = 1000;

    public static final int TCP_IP_PORT = 10001;

    public static final int TCP_IP_PORT_LOGO8 = 10005;

    public static final int UDP_PORT = 10002;

    public static final int HTTP_PORT = 8080;

    public static final int HTTPS_PORT = 8443;

    public final static String HTTP_PREFIX = "http://";

    public final static String HTTPS_PREFIX = "https://";

    public static final int SOCKET_TIMEOUT = 6000;

    public static final int FREQ_TRESHOLD = 1000;

    /**
     * Default values for the zoom box
     */
    public static final int ZOOM_MIN = 25;

    public static final int ZOOM_MAX = 400;

    public static final int PAGE_COUNT_HORIZONTAL_MIN = 1;

    public static final int PAGE_COUNT_HORIZONTAL_MAX = 100;

    public static final int PAGE_COUNT_VERTICAL_MIN = 1;

    public static final int PAGE_COUNT_VERTICAL_MAX = 100;

    public static final int PAGE_COUNT_TOTALLY = 100;

    public static final int LINE_TREE_ROW_HEIGHT = 19;

    /**
     * The resource type codes 1, 2 and 4 are distinct powers of two, so each occupies its own bit.
     */
    public final static int NETWORK_RESOURCETYPE_DEVICE = 1;

    public final static int NETWORK_RESOURCETYPE_NETWORKBLOCK = 2;

    public final static int NETWORK_RESOURCETYPE_PROJECT = 4;

    /**
     * Colours ---------------------------------------------
     */
    public static Color SIMULATION_COLOR_HIGH = Util.getColor("simulation.color.high", Color.red);

    /**
     * Read at load through the same settings lookup as the colors beside it. refreshColors does
     * not re-read this one, so it keeps its load-time value.
     */
    public static Color SIMULATION_COLOR_UDF = Util.getColor("simulation.color.udf", new Color(128, 0, 128));

    public static Color SIMULATION_COLOR_LOW = Util.getColor("simulation.color.low", Color.blue);

    public static Color PARAMTERBOX_LINE_COLOR = Util.getColor("Connection_ParameterBox", Color.lightGray);

    public static Color LOGO_DISPLAY_COLOR_DEFAULT_LOGO7 = new Color(85, 157, 85);

    public static Color LOGO_DISPLAY_COLOR_LED_ON_WHITE = new Color(255, 255, 255);

    public static Color LOGO_DISPLAY_COLOR_LED_ON = new Color(105, 217, 85);

    /**
     * LED simulation color for LED on
     */
    public static Color LOGO_DISPLAY_COLOR_LED_ON_RED = new Color(255, 0, 0);

    public static Color LOGO_DISPLAY_COLOR_LED_ON_AMBER = new Color(255, 191, 0);

    public static Color LOGO_DISPLAY_COLOR_SCREEN_2 = new Color(116, 170, 173);

    /**
     * Set before MARGIN_COLOR, which is derived from it; refreshColors recomputes both in the same
     * order.
     */
    public static Color BACKGROUND_COLOR = Util.getColor("backColor", new Color(255, 255, 255));

    public static Color BACKGROUND_UNACTIVE = new Color(240, 240, 240);

    /**
     * Derived rather than configured: the complementary color of BACKGROUND_COLOR, recalculated
     * whenever refreshColors runs.
     */
    public static Color MARGIN_COLOR = Util.getComplementaryColor(BACKGROUND_COLOR);

    public static Color BACKGROUND_COLOR_APP = new Color(226, 226, 226);

    public static Color BACKGROUND_COLOR_MENU_BAR = new Color(220, 220, 220);

    public static Color BACKGROUND_COLOR_TOOL_BAR = new Color(226, 226, 226);

    public static Color BACKGROUND_COLOR_SPLIT_BAR = new Color(226, 226, 226);

    public static Color BACKGROUND_COLOR_EDITPANE_TITLE = new Color(175, 175, 175);

    public static Color BACKGROUND_COLOR_EDITPANE_TITLE_ACTIVE = new Color(45, 53, 77);

    public static Color BACKGROUND_COLOR_TOOLS = new Color(226, 226, 226);

    public static Color BACKGROUND_COLOR_STATUS_LINE = new Color(226, 226, 226);

    public static Color BACKGROUND_COLOR_PALETTE_TITLE = new Color(234, 234, 234);

    public static Color BACKGROUND_COLOR_PALETTE_TITLE_2 = new Color(217, 217, 217);

    public static Color LINE_BORDER_COLOR_PALETTE = new Color(161, 161, 161);

    public static Color BACKGROUND_COLOR_PALETTE_TREE = new Color(240, 240, 240);

    public static Color BACKGROUND_COLOR_SELECTED_DEVICE = new Color(255, 127, 0);

    public static Color BACKGROUND_COLOR_HALF_SELECTED_DEVICE = new Color(179, 179, 179);

    public static Color BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE = new Color(195, 205, 215);

    public static Color SPINNER_BORDER_COLOR = new Color(127, 157, 185);

    /**
     * net view nodes.
     */
    public static String SINGLE_DIAGRAM_NODE = "singleDiagram";

    public static String NET_DIAGRAM_NODE = "netDiagram";

    public static String PROJECT_ROOT_NODE = "projectRoot";

    public static String PROJECT_DEVICE_NODE = "projectDevice";

    public static String NET_VIEW_DEVICE = "netDevice";

    /**
     * ActivePanelComponentControl ID' s for the buttons.
     */
    public static final String ACTIVE_PANEL_CONTROLLER_ID_NET_VIEW = "active_panel_controller_id_net_view";

    public static final String ACTIVE_PANEL_CONTROLLER_ID_DIAGRAM_VIEW = "active_panel_controller_id_diagram_view";

    public static final String ACTIVE_PANEL_CONTROLLER_ID_INFO_WINDOW = "active_panel_controller_id_info_window";

    public static final String ACTIVE_PANEL_CONTROLLER_ID_TOOL_PALETTE = "active_panel_controller_id_tool_palette";

    /**
     * SHOW_DESTINATION_BOTH equals SHOW_DESTINATION_BM | SHOW_DESTINATION_TD (1 | 2 = 3).
     */
    public final static int SHOW_DESTINATION_BM = 1;

    public final static int SHOW_DESTINATION_TD = 2;

    public final static int SHOW_DESTINATION_BOTH = 3;

    public final static int UNCHANGE_IN_LOGO = 0;

    public final static int CHANGE_IN_LOGO = 1;

    /**
     * divider location items
     */
    public final static String DIAGRAMS_HEIGHT = "diagrams.height";

    public final static String INSTRUCTIONS_HEIGHT = "instructions.height";

    public final static String PROJECT_HEIGHT = "project.height";

    public final static String PROJECT_INSTRUCTIONS_HEIGHT = "project.instructions.height";

    public final static String DIVIDER_LOCATION_VALUE = "divider.location.value";

    /**
     * Remark: take care by implement these variables.
     */
    public final static String BIT_NAME = "Bit";

    /**
     * These hold the same text as the PAR_TYPE_*_NAME constants further down, but they are
     * separate literals, so changing one set leaves the other unchanged.
     */
    public final static String BYTE_NAME = "Byte";

    public final static String WORD_NAME = "Word";

    public final static String DWORD_NAME = "DWord";

    public final static int BIT_LENGTH = 3;

    /**
     * BYTE_LENGTH, WORD_LENGTH and DWORD_LENGTH are 1, 2 and 4, the same lengths that
     * getVMAbbreviation maps to VB, VW and VD. BIT_LENGTH's value of 3 is not one of these
     * lengths.
     */
    public final static int BYTE_LENGTH = 1;

    public final static int WORD_LENGTH = 2;

    public final static int DWORD_LENGTH = 4;

    /**
     * Range for Software I/O
     */
    // VB
    public final static int RANGE_SW_VB = 0;

    // DB
    public final static int RANGE_SW_DB = 1;

    // IB
    public final static int RANGE_SW_IB = 2;

    // QB
    public final static int RANGE_SW_QB = 3;

    // MB
    public final static int RANGE_SW_MB = 4;

    /**
     * Range codes must stay distinct. The lookup methods compare them with == in if-chains, so a
     * duplicate value would always match the earlier branch.
     */
    public final static int RANGE_SW_MODB = 5;

    // DL
    public final static int RANGE_SW_DL = 11;

    // KEY
    public final static int RANGE_SW_KEY = 12;

    // TDF
    public final static int RANGE_SW_TDF = 13;

    // SHIFTR
    public final static int RANGE_SW_SHIFTR = 14;

    // X
    public final static int RANGE_SW_X = 15;

    public final static int RANGE_SW_NI = 16;

    public final static int RANGE_SW_NQ = 17;

    public final static int RANGE_SW_AI = 18;

    public final static int RANGE_SW_AQ = 19;

    public final static int RANGE_SW_AM = 20;

    public final static int RANGE_SW_NAI = 21;

    public final static int RANGE_SW_NAQ = 22;
    /**
     * Modbus Range
     */
    public final static int RANGE_SW_MODB_CI = 6;

    /**
     * The four Modbus subranges take 6 to 9, filling the gap between RANGE_SW_MODB and
     * RANGE_SW_DL. getModbusSWSubRange and getDataTypeName4Modbus translate between them and the
     * MODBUS_DATATYPE strings.
     */
    public final static int RANGE_SW_MODB_DI = 7;

    public final static int RANGE_SW_MODB_IR = 8;

    public final static int RANGE_SW_MODB_HR = 9;

    /*
     * Remark: take care by implement these variables. Dati types and names
     */
    public final static int PAR_TYPE_BOOL = 1;

    public final static int PAR_TYPE_BYTE = 2;

    public final static int PAR_TYPE_CHAR = 3;

    public final static int PAR_TYPE_WORD = 4;

    public final static int PAR_TYPE_INT = 5;

    public final static int PAR_TYPE_DWORD = 6;

    /**
     * Type names
     */
    public final static String PAR_TYPE_BOOL_NAME = "Bit";

    public final static String PAR_TYPE_BYTE_NAME = "Byte";

    public final static String PAR_TYPE_WORD_NAME = "Word";

    public final static String PAR_TYPE_DWORD_NAME = "DWord";

    /**
     * Time Units for Par und Status Inputs
     */
    public final static int TIME_UNIT_10MS = 0;

    public final static int TIME_UNIT_MS = 1;

    public final static int TIME_UNIT_SECOND = 2;

    public final static int TIME_UNIT_MINUTE = 3;

    /**
     * Address unit
     */
    public final static String ADDRESS_UNIT_BIT = "bit";

    public final static String ADDRESS_UNIT_BITS = "bits";

    public final static String ADDRESS_UNIT_WORD = "word";

    public final static String ADDRESS_UNIT_WORDS = "words";
    
    /**
     * tsap combination used to communication between IP master and IP slave.
     */

    public final static String MASTER_SLAVE_TSAP = "19.FF";

    public final static String MASTER_SLAVE_TSAP_0BA7 = "03.01";

    /**
     * default keep alive interval.
     */
    public final static int DEFAULT_KEEP_ALIVE_INTERVAL = 5;

    /**
     * Modbus Datatypes for SW I/O
     */
    public final static String MODBUS_DATATYPE_COIL = "Coil";

    public final static String MODBUS_DATATYPE_DISINPUT = "DI";

    public final static String MODBUS_DATATYPE_INPUTREG = "IR";

    public final static String MODBUS_DATATYPE_HOLDINGREG = "HR";

    public final static int INPUT_TYPE = 0;

    public final static int OUTPUT_TYPE = 1;

    /*
     * Device Types To use this type, you should implement type i18n
     */
    public static String LOGO7SLAVE = Language.getString("ethernetDevice.Logo7Slave", "LOGO! 0BA7 Slave");

    /**
     * These display names are resolved through Language when the class loads. getDeviceType and
     * getDeviceName compare against these exact strings, so a name in a language other than the
     * one loaded at that time does not match.
     */
    public static String LOGO8SLAVE = Language.getString("ethernetDevice.Logo8Slave", "LOGO! 0BA8 Slave");

    public static String LOGO7 = Language.getString("ethernetDevice.Logo7", "LOGO! 0BA7");

    public static String LOGO8 = Language.getString("ethernetDevice.Logo8", "LOGO! 0BA8");

    public static String S7 = Language.getString("ethernetDevice.S7", "S7 compatible device");

    public static String MODBUSDEVICE = Language.getString("ethernetDevice.Modbus", "ModBus-compatible devices");

    public static String LOGO8UPDATE1 = Language.getString("ethernetDevice.Logo8Update1", "LOGO! 8.FS4");

    public static String LOGO8UPDATE1SLAVE = Language.getString("ethernetDevice.Logo8Update1Slave", "LOGO! 8.FS4 Slave");

    public static String LOGO8UPDATE2 = Language.getString("ethernetDevice.Logo8Update2", "LOGO! 8.3");

    public static String LOGO8UPDATE2SLAVE = Language.getString("ethernetDevice.Logo8Update2Slave", "LOGO! 8.3 Slave");

    public static String CIMDEVICE = Language.getString("ethernetDevice.CIM", "CIM Device");

    /**
     * Numeric device types: 100 to 109 belong to the LOGO7, LOGO8 and LOGO8Update fields, 200 to
     * S7, 230 to Modbus and 231 to CIM. getDeviceType and getDeviceName map between these codes
     * and the names above.
     */
    public static int LOGO7SLAVE_TYPE = 102;

    public static int LOGO8SLAVE_TYPE = 103;

    public static int LOGO7_TYPE = 100;

    public static int LOGO8_TYPE = 101;

    public static int LOGO8Update1_TYPE = 104;

    public static int LOGO8UPDATE1SLAVE_TYPE = 105;

    public static int LOGO8Update2_TYPE = 106;

    public static int LOGO8UPDATE2SLAVE_TYPE = 107;

    /**
     * LOGO8Update4_TYPE and LOGO8UPDATE4SLAVE_TYPE have no display name field. getDeviceName
     * returns an empty string for them, and no name maps to them in getDeviceType.
     */
    public static int LOGO8Update4_TYPE = 108;

    public static int LOGO8UPDATE4SLAVE_TYPE = 109;

    public static int S7_TYPE = 200;

    public static int MODBUS_TYPE = 230;

    public static String OP_TSAP = "02.00";

    public static int CIM_TYPE = 231;

    /*
     * ZoomScale constants
     */
    public final static String ZOOM_SCALE_PROPERTY = "zoomScale";

    public final static String ZOOM_SCALE_100 = "100%";

    public final static String ZOOM_SCALE_125 = "125%";

    public final static String ZOOM_SCALE_150 = "150%";

    /*
     * Block types
     */
    public final static String BLOCK_TYPE_VB = "VB";

    public final static String BLOCK_TYPE_DB = "DB";

    public final static String BLOCK_TYPE_IB = "IB";

    public final static String BLOCK_TYPE_QB = "QB";

    public final static String BLOCK_TYPE_MB = "MB";

    public final static String BLOCK_TYPE_DL = "DL";

    public final static String BLOCK_TYPE_KEY = "KEY";

    public final static String BLOCK_TYPE_TDF = "TDF";

    public final static String BLOCK_TYPE_SHIFTR = "SHIFTR";

    public final static String BLOCK_TYPE_X = "X";

    public final static String BLOCK_TYPE_NI = "NI";

    public final static String BLOCK_TYPE_NQ = "NQ";

    public final static String BLOCK_TYPE_AI = "AI";

    public final static String BLOCK_TYPE_AQ = "AQ";

    public final static String BLOCK_TYPE_AM = "AM";

    public final static String BLOCK_TYPE_NAI = "NAI";

    public final static String BLOCK_TYPE_NAQ = "NAQ";

    public final static String ONLINE_TEST_USER_CANCEL = "User Canceled";

    public final static String IDEC_SHORT_NAME = "IDEC";

    static {
        // Runs initialize after every static field declared above it is set, since Java runs
        // static initializers in textual order. fIconCache, declared after this block and without
        // an initializer, stays null at this point.
        initialize();
    }

    private static void initialize() {

    }

    /**
     * Icons are cached under the name passed to getIcon, not under the resolved path. The cache
     * stays null until the first getIcon call creates a Hashtable.
     */
    private static Dictionary fIconCache;

    /**
     * Lade das angegebene Icon.
     */    
    public static ImageIcon getIcon(String iconName) {
        // Uses DefaultIcon.gif from IMAGEPATH as the fallback when iconName cannot be loaded.
        return getIcon(iconName, "DefaultIcon.gif");
    }

    /**
     * Returns the cached icon for iconName if there is one. Otherwise it resolves the path and
     * loads the icon from the class path; on failure it tries defaultIconName and then
     * DefaultIcon.gif, and caches the result under the requested name. Because of that key, a name
     * that failed keeps returning the fallback icon without retrying the load.
     */
    public static ImageIcon getIcon(String iconName, String defaultIconName) {
        
        String iPath;

        if (fIconCache == null) {
            fIconCache = new Hashtable();
        }

        ImageIcon icon = (ImageIcon) (fIconCache.get(iconName));
        if (icon != null) {
            return icon;
        }    
        
        iPath = iconName;
        
        // A name without any slash is treated as a file in IMAGEPATH; for example, Open.gif
        // becomes /DE/allevel/ad/logo/images/Open.gif. A name with a slash goes to
        // Class.getResource as given, which treats a leading slash as absolute and anything else
        // as relative to this class's package.
        if (iPath.indexOf('/') == -1) {
            iPath = IMAGEPATH + iconName;
        }
        
        try {
            // getResource returns null for a resource it cannot find, and building an ImageIcon
            // from that null URL throws, which sends control to the fallback branch.
            icon = new ImageIcon(Global.class.getResource(iPath));
        } catch (Exception e) {
            System.out.println(iPath + " konnte nicht geladen werden.");
            try {
                // First fallback: the caller's default name, always looked up inside IMAGEPATH
                // even if it contains a slash.
                icon = new ImageIcon(Global.class.getResource(IMAGEPATH + defaultIconName));
            } catch (Exception ex) {
                try {
                    // Last fallback, reached only when the caller's default name also failed to
                    // load.
                    icon = new ImageIcon(Global.class.getResource(IMAGEPATH + "DefaultIcon.gif"));
                } catch (Exception ex2) {
                    System.out.println(IMAGEPATH + "DefaultIcon.gif konnte nicht gelesen werden");
                }
            }
        }
        // Stored under the original iconName, so the next call with that name returns at the top
        // without touching the class path.
        fIconCache.put(iconName, icon);
        return icon;
    }

    /**
     * Liefert das Image zum angegebenen Icon.
     */    
    public static Image getImage(String imageName) {
        // Goes through the single-argument getIcon, so a missing image also resolves through the
        // DefaultIcon.gif fallback and the icon cache.
        return getIcon(imageName).getImage();
    }

    /**
     * This function reads the pathbase from LogoProperties and returns it. The pathbase contains the path of the application files. If the
     * stored entry does not end with prog/bin, the function tries to derive the pathbase from the classpath.
     *
     * @return The pathbase.
     */
    private final static String getPathbase() {
        // NOTFOUND is a marker default for System.getProperty; it tells an unset system property
        // apart from a real value.
        String NOTFOUND = "not found";
        // This local name shadows the PATHBASE field. Here it is the LogoProperties key, not the
        // resulting path.
        String PATHBASE = "logo.pathbase";

        // Defaults to the current directory when no value is stored under the key.
        String pathbase = LogoProperties.instance().getProperty(PATHBASE, ".");

        // Both separator styles are accepted, so a stored path ending in either form is kept. The
        // class path is searched only when neither suffix matches.
        if (!pathbase.endsWith("prog\\bin") && !pathbase.endsWith("prog/bin")) {
            String pathSeparator = System.getProperty("path.separator", NOTFOUND);
            String classPath = System.getProperty("java.class.path", NOTFOUND);

            if (!pathSeparator.equals(NOTFOUND) && !classPath.equals(NOTFOUND)) {
                // Example: with separator : and class path lib/a.jar:app/prog/bin, the first token
                // lib/a.jar does not match, the second token app/prog/bin does, and it becomes the
                // path base.
                StringTokenizer tokenizer = new StringTokenizer(classPath, pathSeparator);

                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();

                    if (token.endsWith("prog\\bin") || token.endsWith("prog/bin")) {
                        pathbase = token;

                        // Writes the found value back under logo.pathbase, so later reads of that
                        // property see a value with the expected suffix.
                        LogoProperties.instance().setProperty(PATHBASE, pathbase);

                        // Stops at the first matching entry, so earlier class path entries win
                        // over later ones.
                        break;
                    }
                }
            }
        }

        // If no class path entry matched, the stored or default value arrives here unchanged.
        // debug is already set here because it is declared before PATHBASE.
        if (debug) {
            System.out.println("Global.getPathbase: pathbase=" + pathbase);
        }

        return pathbase;
    }

    /**
     * This Methode is used to refresh the colors from the current settings
     */
    public static void refreshColors() {
        // Each lookup passes the current value as its default, so a key missing from the settings
        // keeps the color in use instead of reverting to the initial hard-coded color.
        SIMULATION_COLOR_HIGH = Util.getColor("simulation.color.high", SIMULATION_COLOR_HIGH);
        SIMULATION_COLOR_LOW = Util.getColor("simulation.color.low", SIMULATION_COLOR_LOW);
        BACKGROUND_COLOR = Util.getColor("backColor", BACKGROUND_COLOR);
        // Recomputed after BACKGROUND_COLOR so that the margin follows the new background.
        MARGIN_COLOR = Util.getComplementaryColor(BACKGROUND_COLOR);
        PARAMTERBOX_LINE_COLOR = Util.getColor("Connection_ParameterBox", PARAMTERBOX_LINE_COLOR);
        // Called last, after all fields above hold their new values.
        SelectionFigure.initColors();
    }

    /**
     * Get block abbreviation of specified VM data length (byte, word or dword).
     *
     * @param vmDataLength
     *            the VM Length.
     * @return The VM abbreviation.
     */
    public static String getVMAbbreviation(final int vmDataLength) {
        // Takes a byte count: 1, 2 and 4 give VB, VW and VD. Any other value, including
        // BIT_LENGTH's 3, returns an empty string.
        if (vmDataLength == 1) {
            return "VB";
        } else if (vmDataLength == 2) {
            return "VW";
        } else if (vmDataLength == 4) {
            return "VD";
        } else {
            return "";
        }
    }

    /**
     * Find the name with the given block type, which will be displayed as BlockName or Parametername.
     *
     * @param blockType
     *            the block Type.
     * @return The Prefix.
     */
    public static String getNamePrefix(final int blockType) {
        // Covers ten block type codes and returns the same text for them as getBlockTypeName;
        // every other code gives an empty string. getBlockTypeName also maps -3 and -4, which this
        // method leaves empty.
        if (blockType == 6) {
            return "I";
        } else if (blockType == 7) {
            return "Q";
        } else if (blockType == 10) {
            return "M";
        } else if (blockType == 11) {
            return "AI";
        } else if (blockType == 13) {
            return "AQ";
        } else if (blockType == 16) {
            return "AM";
        } else if (blockType == 22) {
            return "NI";
        } else if (blockType == 23) {
            return "NAI";
        } else if (blockType == 27) {
            return "NQ";
        } else if (blockType == 28) {
            return "NAQ";
        } else {
            return "";
        }
    }

    /**
     * get the data type name from the data point range.
     *
     * @param dataType
     *            the type to display.
     * @return The data type name.
     */
    public static String getDataTypeName(final int dataType) {

        String dataTypeName = "";

        if (dataType == RANGE_SW_IB) {

            dataTypeName = "IB";

        } else if (dataType == RANGE_SW_QB) {

            dataTypeName = "QB";

        } else if (dataType == RANGE_SW_MB) {

            dataTypeName = "MB";

        } else if (dataType == RANGE_SW_DB) {

            dataTypeName = "DB";

        } else if (RANGE_SW_MODB == dataType) {

            dataTypeName = "MODB";

        } else {

            // Only IB, QB, MB, DB and MODB get their own name. Every other code, including
            // RANGE_SW_VB and unknown values, falls through to VB.
            dataTypeName = "VB";

        }

        return dataTypeName;

    }

    /**
     * get the data type for Modbus from data point.
     *
     * @param dataType
     *            the ModbusType to display.
     * @param dataUnit
     *            The Unit Size of the Modbus Value.
     * @return The data type name.
     */

    public static String getDataTypeName4Modbus(final int dataType, final int dataUnit) {

        String dataTypeName = "";

        if (dataType == RANGE_SW_IB) {

            // Unlike getDataTypeName, the digital ranges map to single letters here (I, Q, M), and
            // the analog ranges map to AI, AQ and AM.
            dataTypeName = "I";

        } else if (dataType == RANGE_SW_QB) {

            dataTypeName = "Q";

        } else if (dataType == RANGE_SW_MB) {

            dataTypeName = "M";

        } else if (RANGE_SW_MODB == dataType) {

            dataTypeName = "MODB";

        } else if (dataType == RANGE_SW_AI) {

            dataTypeName = "AI";

        } else if (dataType == RANGE_SW_AQ) {

            dataTypeName = "AQ";

        } else if (dataType == RANGE_SW_AM) {

            dataTypeName = "AM";

        } else if (RANGE_SW_MODB_CI == dataType) {

            dataTypeName = MODBUS_DATATYPE_COIL;

        } else if (RANGE_SW_MODB_DI == dataType) {

            dataTypeName = MODBUS_DATATYPE_DISINPUT;

        } else if (RANGE_SW_MODB_IR == dataType) {

            dataTypeName = MODBUS_DATATYPE_INPUTREG;

        } else if (RANGE_SW_MODB_HR == dataType) {

            dataTypeName = MODBUS_DATATYPE_HOLDINGREG;

        } else if (dataUnit == 1) {

            // dataUnit is consulted only when dataType matched none of the ranges above, such as
            // RANGE_SW_VB or RANGE_SW_DB. A unit of 1 gives V and any other unit gives VW; for
            // example, dataType 1 (DB) with dataUnit 2 returns VW.
            dataTypeName = "V";

        } else { // word

            dataTypeName = "VW";

        }

        return dataTypeName;

    }

    /**
     * get the ProjectTempDir.
     *
     * @return The TEMP_PROJECT_DIR.
     */
    public static String getProjectTempDir() {

        // The directory name was fixed when the class loaded; this call only makes sure the
        // directory exists.
        File prjDir = new File(TEMP_PROJECT_DIR);

        if (!prjDir.exists()) {

            // mkdir creates just the last path element, so java.io.tmpdir itself must already
            // exist. The path is returned whether or not creation succeeded.
            prjDir.mkdir();

        }

        return TEMP_PROJECT_DIR;

    }

    /**
     * get block type name by number.
     *
     * @param numberType
     *            the type of the Memory Area.
     * @return The block type name.
     */
    public static String getBlockTypeName(final int numberType) {

        // Inverse of getBlockTypeNumber for the names both know: for example, 13 gives AQ, and
        // getBlockTypeNumber("AQ") gives 13 back.
        if (6 == numberType) {

            return "I";

        } else if (7 == numberType) {

            return "Q";

        } else if (10 == numberType) {

            return "M";

        } else if (11 == numberType) {

            return "AI";

        } else if (13 == numberType) {

            return "AQ";

        } else if (16 == numberType) {

            return "AM";
        } else if (numberType == 22) {

            return "NI";
        } else if (numberType == 23) {

            return "NAI";
        } else if (numberType == 27) {

            return "NQ";
        } else if (numberType == 28) {

            return "NAQ";
        } else if (-3 == numberType) {

            // -3 and -4 map to V and DB here, while getNamePrefix returns an empty string for
            // them.
            return "V";

        } else if (-4 == numberType) {

            return "DB";

        } else {

            // Unknown codes, including 0, give an empty string, which getBlockTypeNumber maps back
            // to 0.
            return "";

        }

    }

    /**
     * get block type number by block type name.
     *
     * @param typeName
     *            the name should be the GUI Display of the block class.
     * @return The block type number.
     */
    public static int getBlockTypeNumber(final String typeName) {

        // Each comparison starts from the literal, so a null typeName does not throw and returns 0
        // like any unrecognised name.
        if ("I".equals(typeName)) {

            return 6;

        } else if ("Q".equals(typeName)) {

            return 7;

        } else if ("M".equals(typeName)) {

            return 10;

        } else if ("AI".equals(typeName)) {

            return 11;

        } else if ("AQ".equals(typeName)) {

            return 13;

        } else if ("AM".equals(typeName)) {

            return 16;

        } else if ("NI".equals(typeName)) {

            return 22;

        } else if ("NAI".equals(typeName)) {

            return 23;

        } else if ("NQ".equals(typeName)) {

            return 27;

        } else if ("NAQ".equals(typeName)) {

            return 28;

        } else if ("V".equals(typeName)) {

            return -3;

        } else if ("DB".equals(typeName)) {

            return -4;

        } else {

            return 0;

        }

    }

    /**
     * this function get the device type.
     *
     * @param deviceName
     *            The Display Name Of the device
     * @return The type of the device
     */
    public static int getDeviceType(final String deviceName) {

        // As long as the localized names differ, branch order does not change the result. If two
        // names were translated to the same text, the earlier branch would win.
        if (LOGO7SLAVE.equals(deviceName)) {

            return LOGO7SLAVE_TYPE;

        } else if (LOGO8SLAVE.equals(deviceName)) {

            return LOGO8SLAVE_TYPE;

        } else if (LOGO7.equals(deviceName)) {

            return LOGO7_TYPE;

        } else if (LOGO8.equals(deviceName)) {

            return LOGO8_TYPE;

        } else if (LOGO8UPDATE1.equals(deviceName)) {

            return LOGO8Update1_TYPE;

        } else if (LOGO8UPDATE2.equals(deviceName)) {

            return LOGO8Update2_TYPE;

        } else if (LOGO8UPDATE2SLAVE.equals(deviceName)) {

            return LOGO8UPDATE2SLAVE_TYPE;

        } else if (S7.equals(deviceName)) {

            return S7_TYPE;

        } else if (MODBUSDEVICE.equals(deviceName)) {

            return MODBUS_TYPE;

        } else if (LOGO8UPDATE1SLAVE.equals(deviceName)) {

            return LOGO8UPDATE1SLAVE_TYPE;

        } else if (CIMDEVICE.equals(deviceName)) {

            return CIM_TYPE;

        } else {

            // -1 marks an unrecognised name; getBlockTypeNumber, by contrast, uses 0 for that
            // case.
            return -1;

        }

    }

    /**
     * this function get the device Name for a given device type.
     *
     * @param deviceType
     *            the device type
     * @return display name of the device
     */
    public static String getDeviceName(final int deviceType) {

        // Reverse of getDeviceType for the same eleven named devices; any other code returns an
        // empty string.
        if (LOGO7SLAVE_TYPE == deviceType) {

            return LOGO7SLAVE;

        } else if (LOGO8Update2_TYPE == deviceType) {

            return LOGO8UPDATE2;

        } else if (LOGO8UPDATE2SLAVE_TYPE == deviceType) {

            return LOGO8UPDATE2SLAVE;

        } else if (LOGO8UPDATE1SLAVE_TYPE == deviceType) {

            return LOGO8UPDATE1SLAVE;

        } else if (LOGO8SLAVE_TYPE == deviceType) {

            return LOGO8SLAVE;

        } else if (LOGO7_TYPE == deviceType) {

            return LOGO7;

        } else if (LOGO8_TYPE == deviceType) {

            return LOGO8;

        } else if (S7_TYPE == deviceType) {

            return S7;

        } else if (MODBUS_TYPE == deviceType) {

            return MODBUSDEVICE;

        } else if (LOGO8Update1_TYPE == deviceType) {

            return LOGO8UPDATE1;

        } else if (CIM_TYPE == deviceType) {

            return CIMDEVICE;

        } else {

            return "";

        }

    }

    /**
     * get the subrange by block type for the datatypes according to Modbus Datamap and SoftwareIO
     *
     * @param blockType
     *            block type as a integer.
     * @return int value block subrange
     */

    public static int getRangeByBlockType(final int blockType) {

        // Maps the ten block type codes to their software I/O range, for example 11 (AI) to
        // RANGE_SW_AI, which is 18. Any other value is returned as it is.
        if (blockType == 6) {

            return RANGE_SW_IB;

        } else if (blockType == 7) {

            return RANGE_SW_QB;

        } else if (blockType == 10) {

            return RANGE_SW_MB;

        } else if (blockType == 11) {

            return RANGE_SW_AI;

        } else if (blockType == 13) {

            return RANGE_SW_AQ;

        } else if (blockType == 16) {

            return RANGE_SW_AM;
        } else if (blockType == 22) {

            return RANGE_SW_NI;

        } else if (blockType == 27) {

            return RANGE_SW_NQ;

        } else if (blockType == 23) {

            return RANGE_SW_NAI;
        } else if (blockType == 28) {

            return RANGE_SW_NAQ;
        } else {

            return blockType;

        }

    }

    /**
     * get the blocktype by subrange, so modbus datamap and software io's subrange can be converted to the block type code.
     *
     * @param subRange
     *            the sub range to represent the block type.
     * @return int value block type number
     */

    public static int getBlockTypeByRange(final int subRange) {

        // Inverse of getRangeByBlockType for the ten mapped codes: 22 goes to RANGE_SW_NI (16) and
        // back to 22. As in the forward method, unmapped values pass through unchanged.
        if (subRange == RANGE_SW_IB) {

            return 6;

        } else if (subRange == RANGE_SW_QB) {

            return 7;

        } else if (subRange == RANGE_SW_MB) {

            return 10;

        } else if (subRange == RANGE_SW_AI) {

            return 11;

        } else if (subRange == RANGE_SW_AQ) {

            return 13;

        } else if (subRange == RANGE_SW_AM) {

            return 16;
        } else if (subRange == RANGE_SW_NI) {

            return 22;

        } else if (subRange == RANGE_SW_NQ) {

            return 27;

        } else if (subRange == RANGE_SW_NAI) {

            return 23;
        } else if (subRange == RANGE_SW_NAQ) {

            return 28;
        } else {

            return subRange;

        }

    }

    /**
     * detects the type of the user's operation system.
     *
     * @return true if this OS is Windows, otherwise false.
     */
    public static boolean isWindowsOS() {
        // Compares the OS type reported by JNA's Platform class; isMacOS below works the same way
        // with Platform.MAC.
        return Platform.getOSType() == Platform.WINDOWS;
    }

    public static boolean isMacOS() {
        return Platform.getOSType() == Platform.MAC;
    }

    /**
     * gets the Modbus subrange for the given address type
     */
    public static int getModbusSWSubRange(String addressType) {
        // Starts from the coil subrange, so a null or unrecognised addressType also yields
        // RANGE_SW_MODB_CI. Putting the constant on the left of equals keeps a null argument from
        // throwing.
        int subRange = RANGE_SW_MODB_CI;
        if (MODBUS_DATATYPE_COIL.equals(addressType)) {
            subRange = RANGE_SW_MODB_CI;
        } else if (MODBUS_DATATYPE_DISINPUT.equals(addressType)) {
            subRange = RANGE_SW_MODB_DI;
        } else if (MODBUS_DATATYPE_INPUTREG.equals(addressType)) {
            subRange = RANGE_SW_MODB_IR;
        } else if (MODBUS_DATATYPE_HOLDINGREG.equals(addressType)) {
            subRange = RANGE_SW_MODB_HR;
        }

        return subRange;
    }


    /**
     * detect the product is Siemens usage or IDEC usage.
     *
     * @return true if this product is IDEC usage, otherwise false.
     */
    public static boolean isIDECProduct() {
        boolean result = false;
        // Compares the localized short company name with IDEC_SHORT_NAME. The fallback text used
        // when the key is missing does not equal it, so a missing key yields false.
        if (IDEC_SHORT_NAME.equals(Language.getString("app.companyName.short", "Siemens"))) {
            result = true;
        }
        return result;
    }

    public static String getBinFileName() {
        String binFileName = "LOGO_U_P.bin";
        // Same test as isIDECProduct, used to choose the bin file name; a missing language key
        // leaves the first name in place.
        if (IDEC_SHORT_NAME.equals(Language.getString("app.companyName.short", "Siemens"))) {
            binFileName = "IDEC_U_P.bin";
        }
        return binFileName;
    }

    /**
     * VM address of an offset in a V memory range: VX (RES_VX) starts at 2048 and VR (RES_VR) at
     * 4096, the vx and vr start addresses of Logo8Update4. Any other range is plain V and keeps
     * the offset.
     */
    public static int getVmAddressByRange(int rangeType, int address) {
        // Example: rangeType RES_VR with address 5 gives 4101, and RES_VX with address 5 gives
        // 2053.
        if (rangeType == LogoConstants.RES_VX) {
            return 2048 + address;
        }
        if (rangeType == LogoConstants.RES_VR) {
            return 4096 + address;
        }
        return address;
    }

    /** Outcome of connecting to a base module over HTTPS. */
    public enum ConnectBMErrorCode {
        CONNECT_FAILED, NOT_TRUST_83CA, CORRECT
    }

    /** Outcome of downloading a program over HTTPS and loading it on the device. */
    public enum DownloadErrorCode {
        /**
         * CORRECT is declared first here but last in ConnectBMErrorCode, so code that relies on
         * ordinal() gets different numbers for success in the two enums.
         */
        CORRECT, DOWNLOAD_FAILED, LOAD_RESP_FAILED, COPY2SD_FAILED, LOAD_FAILED
    }
}
