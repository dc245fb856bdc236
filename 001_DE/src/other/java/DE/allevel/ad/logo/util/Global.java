package DE.allevel.ad.logo.util;

import DE.allevel.ad.pdraw.figures.SelectionFigure;

import java.awt.Color;
import java.awt.Image;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

// globale Konstanten für DrawingEditor siehe auch DrawingEditor-Konstanten
public final class Global { // deklaration als final -> kann nicht mehr verändert werden

    /**
    * switch für Ausgaben im Programmtext
    */
    public final static boolean debug = false;

    /**
     * Version des Lsc-Dateiformats
     */
    public static int latestFileCreaterVersion = 6;

    /**
     * Version in der viele Hilfe-Texte Spielerein sethaben
     */
    public static final boolean fun = LogoProperties.instance().getBooleanProperty("funEdition", false);

    /**
     * Damit nicht in jedem StartUp die Hilfe hochspringt
     */
    public static String FIRST_START_HELP_SCREEN = "Start_Screen";

    /**
     * Pfadbasis, unter der LOGO "installiert" ist
     */
    public static final String PATHBASE = getPathbase();

    /**
     * Keep PATHBASE declared above UNTITLED_NAME. Computing UNTITLED_NAME loads Language, whose
     * setup may read Global.PATHBASE while Global is still initializing, and then sees only the
     * fields assigned earlier in the file. If Language's own setup is what starts Global, this
     * lookup runs before the bundle is loaded and yields "Drawing".
     */
    public static final String INI_FILENAME = "Application.ini";

    /**
     * name für Drawing ohne FileName, um den richtigen namen für erzeugten Drawings zu bekommen
     */
    public static final String UNTITLED_NAME = Language.getString("global.untitledDrawing.fup", "Drawing");

    /**
     * Extension für Logo Source Files
     */
    public static final String LSC_EXTENSION = "lsc";

    /**
     * Extension für Logo Source Files
     */
    public static final String LGO_EXTENSION = "lgo";
    
    /**
     * Extension für Logo LadderDiagram Files
     */
    public static final String LADDER_DIAGRAM_EXTENSION = "lld";

    /**
     * File für das Starten von LOGO
     */
    public static final String BATCH_START_FILE = "Start" + Version.getCurrentVersion().getApplicationFileName() + ".bat";
    
    public static final String START_INI_FILE = Version.getCurrentVersion().getApplicationFileName() + "Start.ini";

    /**
     * LAX File-Name
     */
    public static final String LAX_FILE = Version.getCurrentVersion().getApplicationFileName() + ".lax";

    /**
     * Name des LOGO-Jars
     */
    public static final String JAR_NAME = "classes.jar";

    /**
     * Hardwarefactory "Default"
     */
    public static final String HARDWARE_FACTORY_NAME = "DE.allevel.ad.logo.model.LogoHardwareFactory";

    /**
     * Pfad für Icons
     */
    public static final String IMAGEPATH = "/DE/allevel/ad/logo/images/";

    /**
     * Pfad für Hardwarebilder Basis Info File und vorbereitete Standard-LSC-Files
     */
    public static final String HARDWAREPATH = "/DE/allevel/ad/logo/model/hardware/";

    /**
     * Pfad für Paneldateien
     */
    public static final String PANELPATH = "/DE/allevel/ad/logo/model/panel/";

    /**
     * Packagename für Hardwaredateien
     */
    public static final String PACKAGENAME_HARDWARE = "DE.allevel.ad.logo.model.hardware.";

    /**
     * Packagename des Modells
     */
    public static final String PACKAGENAME_MODEL = "DE.allevel.ad.logo.model.";

    /**
     * Packagename des Modells der FupBlocks
     */
    public static final String PACKAGENAME_BLOCKS = "DE.allevel.ad.logo.model.block.";

    /**
     * Packagename der Panel
     */
    public static final String PACKAGENAME_PANEL = "DE.allevel.ad.logo.model.panel.";
    
    /**
     * Packagename der LadderDiagramm Panels
     */
    public static final String PACKAGENAME_LADDER_DIAGRAM_PANEL = "DE.allevel.ad.kop.model.panel.";
    
    /**
     * Packagename der LadderDiagramm Models
     */
    public static final String PACKAGENAME_LADDER_DIAGRAM_MODEL = "DE.allevel.ad.kop.model.";

    /**
     * Packagename des Modells der KOP-Blocks
     */
    public static final String PACKAGENAME_LADDER_DIAGRAM_BLOCKS = "DE.allevel.ad.kop.model.block.";

    /**
     * Packagename der Wizards zum Update der Hardware
     */
    public static final String PACKAGENAME_UPDATE_WIZARD = "DE.allevel.ad.logo.dialog.wizard.update.";

    // Paramfigure
    public static final int MAX_PARAM_TEXTLEN = 20;

    /*
     * Logo
     */

    public static final String DEFAULT_LOGO_PORT = "COM2";

    // Freq
    public static final int FREQ_MIN = 0;

    public static final int FREQ_MAX = 1000;

    // ab diesem Wert wird Hz angezeigt
    public static final int FREQ_TRESHOLD = 1000;

    /*
     * Zoom
     */

    public static final int ZOOM_MIN = 25;

    public static final int ZOOM_MAX = 400;

    /**
     * PageCount
     */
    public static final int PAGE_COUNT_HORIZONTAL_MIN = 1;

    public static final int PAGE_COUNT_HORIZONTAL_MAX = 100;

    public static final int PAGE_COUNT_VERTICAL_MIN = 1;

    public static final int PAGE_COUNT_VERTICAL_MAX = 100;

    public static final int PAGE_COUNT_TOTALLY = 100;

    /**
     * Colors
     */
    public static Color SIMULATION_COLOR_HIGH = Util.getColor("simulation.color.high", Color.red);

    public static Color SIMULATION_COLOR_LOW = Util.getColor("simulation.color.low", Color.blue);

    public static Color LOGO_DISPLAY_COLOR = new Color(85, 157, 85);
    
    public static Color LOGO_DISPLAY_COLOR_LED_ON = new Color(105,217,85);
    
    public static Color LOGO_DISPLAY_COLOR_SCREEN_2 = new Color(116, 170, 173);
    
    /**
     * These colors are not final because refreshColors reassigns them, so read the field each time
     * instead of keeping a copy.
     */
    public static Color BACKGROUND_COLOR = Util.getColor("backColor", new Color(180, 180, 180));

    public static Color MARGIN_COLOR = Util.getComplementaryColor(BACKGROUND_COLOR);

    public static Color BACKGROUND_COLOR_APP = Color.gray;

    private static Dictionary fIconCache;

    /**
     * Name des Language-ResourceBundles
     */
    public static final String RESOURCE_BUNDLE_NAME = "Language";

    static {
        initialize();
    }

    public Global() {
    }

    /**
     * Lade das angegebene Icon.
     */    
    public static ImageIcon getIcon(String iconName) {
        return getIcon(iconName, "DefaultIcon.gif");
    }

    /**
     * Icons are cached by the name as passed, not by the resolved path, and the first result is
     * kept. A later call with another defaultIconName for the same iconName returns the cached
     * icon.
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
        
        // A bare file name is looked up under IMAGEPATH. A name containing '/' goes to getResource
        // unchanged, which resolves it against this class's package unless it starts with '/'.
        if (iPath.indexOf('/') == -1) {
            iPath = IMAGEPATH + iconName;
        }
        
        // A missing resource makes getResource return null, and ImageIcon then throws. That is
        // what leads into the fallbacks: first defaultIconName, then DefaultIcon.gif.
        try {
            icon = new ImageIcon(Global.class.getResource(iPath));
        } catch (Exception e) {
            System.out.println(iPath + " konnte nicht geladen werden.");
            try {
                icon = new ImageIcon(Global.class.getResource(IMAGEPATH + defaultIconName));
            } catch (Exception ex) {
                try {
                    icon = new ImageIcon(Global.class.getResource(IMAGEPATH + "DefaultIcon.gif"));
                } catch (Exception ex2) {
                    System.out.println(IMAGEPATH + "DefaultIcon.gif konnte nicht gelesen werden");
                }
            }
        }
        // A fallback icon is cached under the requested name, so the failed load is not tried
        // again.
        fIconCache.put(iconName, icon);
        return icon;
    }

    /**
     * Liefert das Image zum angegebenen Icon.
     */    
    public static Image getImage(String imageName) {
        return getIcon(imageName).getImage();
    }

    /**
     * Bezieht den Pfad ohne den Programmnamen
     */
	
    private final static String getPathbase()
	{ 
		String pathbase=LogoProperties.instance().getProperty("logo.pathbase",".");

		// A configured path that already ends in prog\bin or prog/bin is used as is. Only the
		// exact suffix counts: "prog/bin/" with a trailing separator falls through to the class
		// path scan.
		if (pathbase.endsWith("prog\\bin") || pathbase.endsWith("prog/bin"))
			return pathbase;
		String NOTFOUND="not found";
		String pathSeparator=System.getProperty("path.separator",NOTFOUND);
		String classPath=System.getProperty("java.class.path",NOTFOUND);
		if ( (!pathSeparator.equals(NOTFOUND)) && (!classPath.equals(NOTFOUND)) ) {
			// The first class path entry ending in prog\bin or prog/bin wins. E.g. with separator
			// ";" and class path "lib\a.jar;C:\logo\prog\bin", the result is "C:\logo\prog\bin".
			StringTokenizer aTokenizer=new StringTokenizer(classPath,pathSeparator);
			while (aTokenizer.hasMoreTokens())
			{
				String currPath=aTokenizer.nextToken();
				if (currPath.endsWith("prog\\bin") || currPath.endsWith("prog/bin")) {
					pathbase=currPath;
					LogoProperties.instance().setProperty("logo.pathbase",pathbase);
					return pathbase;
				}
			}
		}
		return pathbase;
   }

    private static void initialize() {}

    public static void refreshColors() {
        SIMULATION_COLOR_HIGH = Util.getColor("simulation.color.high", SIMULATION_COLOR_HIGH);
        SIMULATION_COLOR_LOW = Util.getColor("simulation.color.low", SIMULATION_COLOR_LOW);
        BACKGROUND_COLOR = Util.getColor("backColor", BACKGROUND_COLOR);
        // Must come after the BACKGROUND_COLOR update, or the margin is derived from the old
        // background.
        MARGIN_COLOR = Util.getComplementaryColor(BACKGROUND_COLOR);
        SelectionFigure.initColors();
    }
}
