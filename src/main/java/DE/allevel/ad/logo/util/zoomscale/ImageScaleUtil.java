/*
 * Loads icons from classpath resources and resizes them for the configured UI zoom setting,
 * caching each result by image kind and icon name. Callers use the shared instance's getScaleIcon
 * or getScaleImage, and the first such call reads the "zoomScale" property (default "100%") and
 * keeps it for every later call. Each request is served one of two ways: the icon comes unscaled
 * from the 100% folder, capped to a row height for tree, list and table kinds, or it comes from
 * the scaled folder and is resized by the rule and parameter array that initConfigs assigns to its
 * kind. Resource lookups fall back from the requested name to the caller's default name and then
 * to DefaultIcon.png in the 100% folder.
 */
package DE.allevel.ad.logo.util.zoomscale;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ImageScaleUtil {

	/**
	 * Both folders start with a slash, so Class.getResource resolves them from the classpath root
	 * rather than from this class's package.
	 */
	private static final String SCALE_100_IMAGEPATH = "/DE/allevel/ad/logo/images/";
	private static final String SCALE_150_IMAGEPATH = "/DE/siemens/ad/logo/images/scale150/";

	private static final String DEFAULT_IMAGENAME = "DefaultIcon.png";

	/**
	 * Keys are the kind's enum name joined to the icon name, e.g. "ZOOM_SCALE_IMAGE_MENU" +
	 * "open.png". Entries are never removed, and because zoomScale is read only once, a cached
	 * icon stays valid for the life of the instance.
	 */
	private Hashtable<String, ImageIcon> fIconCache = new Hashtable<String, ImageIcon>();

	/**
	 * initConfigs gives every ImageZoomScaleType constant one rule here and one parameter array
	 * below. Each array is indexed by getUseParamIndex: 0 for 100%, 1 for 125% and 2 for 150%.
	 */
	private Map<ImageZoomScaleType, CalculateType> imageCalculateTypeMap = new Hashtable<ImageZoomScaleType, CalculateType>();
	private Map<ImageZoomScaleType, Object[]> imageConstantsMap = new Hashtable<ImageZoomScaleType, Object[]>();
	/**
	 * Kinds whose 100% icons are shrunk to fit a row; dealRowHeightIcon reads each kind's height
	 * array as row heights.
	 */
	private List<ImageZoomScaleType> rowHeightList = new ArrayList<ImageZoomScaleType>();

	private static ImageScaleUtil instance;
	/**
	 * Null until the first getScaleIcon call, which fills it from LogoProperties; later property
	 * changes are not seen.
	 */
	private String zoomScale = null;

	/**
	 * Both tables must be filled before any lookup, because the private helpers read them without
	 * null checks.
	 */
	private ImageScaleUtil() {

		initConfigs();
		initRowHightConfigs();
	}

	/**
	 * Creates the instance on first use, testing again under the class lock so that racing first
	 * calls construct it only once.
	 */
	public static ImageScaleUtil getInstance() {
		if (instance == null) {
			synchronized (ImageScaleUtil.class) {
				if (instance == null) {
					instance = new ImageScaleUtil();
				}
			}
		}
		return instance;
	}

	public synchronized Image getScaleImage(String iconName, ImageZoomScaleType imageType) {
		return getScaleIcon(iconName, imageType, DEFAULT_IMAGENAME).getImage();
	}

	public synchronized ImageIcon getScaleIcon(String iconName, ImageZoomScaleType imageType) {
		return getScaleIcon(iconName, imageType, DEFAULT_IMAGENAME);
	}

	/**
	 * Synchronized on the instance, so cache lookups, cache writes and the one-time zoomScale read
	 * never interleave between threads. A null or empty name becomes DefaultIcon.png before any
	 * path is built.
	 */
	public synchronized ImageIcon getScaleIcon(String iconName, ImageZoomScaleType imageType, String defaultIconName) {

		if (null == iconName || "".equals(iconName)) {
			iconName = DEFAULT_IMAGENAME;
		}

		if (zoomScale == null) {
			zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
		}

		// Chooses the 100% route when the zoom is "100%", or when the scaled folder lacks the file
		// but the 100% folder has it; every other case goes through the resizing route.
		if (isUseScale100Image(iconName, zoomScale)) {
			return getDefault100ImageIcon(zoomScale, iconName, defaultIconName, imageType);
		}
		return getScaleIcon(zoomScale, iconName, imageType, defaultIconName);
	}

	/**
	 * Returns the 100% folder until zoomScale has been read, so calling this before the first icon
	 * request gives that folder even under a higher zoom.
	 */
	public String getImagePath() {
		if (zoomScale != null && !"100%".equals(zoomScale)) {
			return SCALE_150_IMAGEPATH;
		}
		return SCALE_100_IMAGEPATH;
	}

	/**
	 * A name without a slash is placed in the scaled folder; a name with a slash is used unchanged
	 * as a full resource path, e.g. "a/b.png" stays "a/b.png".
	 */
	private String getScale150ImagePath(String iconName) {
		if (iconName.indexOf('/') == -1) {
			return SCALE_150_IMAGEPATH + iconName;
		}
		return iconName;
	}

	/**
	 * Always drops any directories and uses the 100% folder, so "x/y/open.png" becomes the 100%
	 * folder plus "open.png".
	 */
	private String getScale100ImagePath(String iconName) {
		int lastIndex = iconName.lastIndexOf('/');
		if (lastIndex == -1) {
			return SCALE_100_IMAGEPATH + iconName;
		}
		return SCALE_100_IMAGEPATH + iconName.substring(lastIndex + 1);
	}

	/**
	 * The same icon name requested under two kinds yields two cache entries, each sized by its own
	 * rule.
	 */
	private String getScaleIconName(String iconName, ImageZoomScaleType imageType) {
		return imageType.name() + iconName;
	}

	/**
	 * Loads the 100% file at its own size, shrinking it only for the row-height kinds, and caches
	 * the result under the same key format as the resizing route.
	 */
	private ImageIcon getDefault100ImageIcon(String zoomScale, String iconName, String defaultIconName,
			ImageZoomScaleType imageType) {
		ImageIcon icon = getCacheImageIcon(getScaleIconName(iconName, imageType));
		if (icon != null) {
			return icon;
		}

		String iconPath = getScale100ImagePath(iconName);
		String defaultIconPath = getScale100ImagePath(defaultIconName);
		icon = getResourceImageIcon(iconPath, defaultIconPath);
		if (rowHeightList.contains(imageType)) {
			// Because this route is also taken at 125% or 150% when the scaled file is missing,
			// the row height used here can come from index 1 or 2.
			icon = dealRowHeightIcon(zoomScale, icon, imageType, iconName, defaultIconName);
		}
		putCacheImageIcon(getScaleIconName(iconName, imageType), icon);
		return icon;
	}

	private void initRowHightConfigs() {

		if (rowHeightList == null) {
			rowHeightList = new ArrayList<ImageZoomScaleType>();
		}

		rowHeightList.add(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
		rowHeightList.add(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_TREE);
		rowHeightList.add(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
		rowHeightList.add(ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
		rowHeightList.add(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE);
	}

	/**
	 * Keeps aspect ratio by scaling width with the same factor as height; integer division
	 * truncates. Example: a 32x24 icon against row height 16 becomes 32*16/24 = 21 by 16. An icon
	 * exactly as tall as the row is not below it, so it is still rescaled, to the same size.
	 */
	private ImageIcon dealRowHeightIcon(String zoomScale, ImageIcon icon, ImageZoomScaleType imageType, String iconName,
			String defaultIconName) {
		int useParamIndex = getUseParamIndex(zoomScale);
		Object[] imageParams = imageConstantsMap.get(imageType);
		// The mode is chosen from the scaled-folder lookup, which can fall back to the default
		// names even though the icon itself came from the 100% folder.
		int scaleMode = getScaleMode(iconName, defaultIconName);
		int rowHeight = (Integer) imageParams[useParamIndex];
		int iconHeight = icon.getIconHeight();
		if (iconHeight < rowHeight) {
			return icon;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(icon.getIconWidth() * rowHeight / iconHeight, rowHeight,
				scaleMode));
	}

	/**
	 * Computes and caches on a miss; a hit skips both resource loads.
	 */
	private ImageIcon getScaleIcon(String zoomScale, String iconName, ImageZoomScaleType imageType,
			String defaultIconName) {
		ImageIcon scaleIcon = getCacheImageIcon(getScaleIconName(iconName, imageType));
		if (scaleIcon == null) {
			scaleIcon = calculateScaleIcon(zoomScale, iconName, defaultIconName, imageType);
			putCacheImageIcon(getScaleIconName(iconName, imageType), scaleIcon);
		}
		return scaleIcon;
	}

	/**
	 * With zoom null or "100%" this returns true. Otherwise it returns true only when the scaled
	 * file is missing and the 100% file exists; if both are missing it returns false, and the
	 * resizing route then falls back to the default names.
	 */
	private boolean isUseScale100Image(String iconName, String zoomScale) {
		if (zoomScale != null && !"100%".equals(zoomScale)) {
			if (getResourceURL(getScale150ImagePath(iconName)) == null) {
				if (getResourceURL(getScale100ImagePath(iconName)) != null) {
					return true;
				}
				return false;
			}
			return false;
		}
		return true;
	}

	private ImageIcon getResourceImageIcon(String iconPath, String defaultIconPath) {
		return new ImageIcon(getResourceURL(iconPath, defaultIconPath));
	}

	/**
	 * Tries the given path, then the default path, then DefaultIcon.png in the 100% folder,
	 * returning null only if all three are absent.
	 */
	private URL getResourceURL(String path, String defaultPath) {
		URL url = getResourceURL(path);
		if (url == null) {
			url = getResourceURL(defaultPath);
		}
		if (url == null) {
			url = getResourceURL(getScale100ImagePath(DEFAULT_IMAGENAME));
		}
		return url;
	}

	/**
	 * Class.getResource returns null for a missing resource; paths without a leading slash resolve
	 * relative to this class's package.
	 */
	private URL getResourceURL(String path) {
		return ImageScaleUtil.class.getResource(path);
	}

	private ImageIcon getCacheImageIcon(String iconName) {
		return fIconCache.get(iconName);
	}

	private void putCacheImageIcon(String iconName, ImageIcon icon) {
		fIconCache.put(iconName, icon);
	}

	/**
	 * Both variants are loaded, but only the scaled one is resized; the 100% variant supplies its
	 * size for the reference rules and for CALCULATE_DEFAULT_100.
	 */
	private ImageIcon calculateScaleIcon(String zoomScale, String iconName, String defaultIconName,
			ImageZoomScaleType imageType) {
		ImageIcon scale150Icon = getResourceImageIcon(getScale150ImagePath(iconName),
				getScale150ImagePath(defaultIconName));
		ImageIcon scale100Icon = getResourceImageIcon(getScale100ImagePath(iconName),
				getScale100ImagePath(defaultIconName));
		CalculateType calculateType = imageCalculateTypeMap.get(imageType);
		Object[] imageParams = imageConstantsMap.get(imageType);

		int useParamIndex = getUseParamIndex(zoomScale);
		Dimension dimension = getScaleDimension(useParamIndex, calculateType, imageParams, scale150Icon, scale100Icon);
		return new ImageIcon(scale150Icon.getImage().getScaledInstance((int) dimension.getWidth(),
				(int) dimension.getHeight(), getScaleMode(iconName, defaultIconName)));
	}

	/**
	 * GIF files get SCALE_DEFAULT and all others SCALE_SMOOTH, judged by the path of the resolved
	 * scaled-folder URL, which may be a fallback file.
	 */
	private int getScaleMode(String iconName, String defaultIconName) {
		URL url = getResourceURL(getScale150ImagePath(iconName), getScale150ImagePath(defaultIconName));
		if (ImageTypeUtil.isGIF(url.getPath())) {
			return Image.SCALE_DEFAULT;
		}
		return Image.SCALE_SMOOTH;
	}

	/**
	 * Any value other than "125%" or "150%", e.g. "200%", uses the 100% parameters at index 0.
	 */
	private int getUseParamIndex(String zoomScale) {
		if (zoomScale == null || ("100%".equals(zoomScale))) {
			return 0;
		} else if ("125%".equals(zoomScale)) {
			return 1;
		} else if ("150%".equals(zoomScale)) {
			return 2;
		}
		return 0;
	}

	/**
	 * Each array element must have the type its rule casts to: Float for CALCULATE_SCALE and the
	 * default case, Integer for the height, width and reference rules. The two default rules
	 * ignore the array.
	 */
	private Dimension getScaleDimension(int useParamIndex, CalculateType calculateType, Object[] imageParams,
			ImageIcon scale150Icon, ImageIcon scale100Icon) {
		Dimension dimension = null;
		switch (calculateType) {
		case CALCULATE_SCALE:
			dimension = calculateByScale((Float) imageParams[useParamIndex], scale150Icon);
			break;
		case CALCULATE_HEIGHT:
			dimension = calculateByHeight((Integer) imageParams[useParamIndex], scale150Icon);
			break;
		case CALCULATE_WIDTH:
			dimension = calculateByWidth((Integer) imageParams[useParamIndex], scale150Icon);
			break;
		// Element 0 is the 100% reference value and the indexed element is the value for the
		// current zoom, so the 100% icon's height is scaled by their ratio.
		case CALCULATE_REFERENCE_HEIGHT:
			dimension = calculateByRefrenceHeight((Integer) imageParams[0], (Integer) imageParams[useParamIndex],
					scale100Icon.getIconHeight(), scale150Icon);
			break;
		case CALCULATE_REFERENCE_WIDTH:
			dimension = calculateByRefrenceWidth((Integer) imageParams[0], (Integer) imageParams[useParamIndex],
					scale100Icon.getIconWidth(), scale150Icon);
			break;
		case CALCULATE_DEFAULT_100:
			dimension = new Dimension(scale100Icon.getIconWidth(), scale100Icon.getIconHeight());
			break;
		case CALCULATE_DEFAULT_150:
			dimension = new Dimension(scale150Icon.getIconWidth(), scale150Icon.getIconHeight());
			break;
		default:
			dimension = calculateByScale((Float) imageParams[useParamIndex], scale150Icon);
			break;
		}
		return dimension;
	}

	/**
	 * Multiplies both sides and truncates, e.g. a 15x15 icon at 1.25f gives 18.75, cast to 18x18.
	 */
	private Dimension calculateByScale(float scale, ImageIcon icon) {
		return new Dimension((int) (icon.getIconWidth() * scale), (int) (icon.getIconHeight() * scale));
	}

	/**
	 * Fixes the height and derives the width from the scaled icon's proportions, e.g. a 48x32 icon
	 * at height 24 becomes 48*24/32 = 36 by 24.
	 */
	private Dimension calculateByHeight(int height, ImageIcon icon) {
		return new Dimension(icon.getIconWidth() * height / icon.getIconHeight(), height);
	}

	private Dimension calculateByWidth(int width, ImageIcon icon) {
		return new Dimension(width, icon.getIconHeight() * width / icon.getIconWidth());
	}

	/**
	 * Example: reference 16, current 24 and a 100% icon 20 high give a height of 20*24/16 = 30; a
	 * 60x45 scaled icon then gets width 60*30/45 = 40.
	 */
	private Dimension calculateByRefrenceHeight(int icon100RefrenceHeight, int nowHeight, int icon100Height,
			ImageIcon icon) {
		int height = icon100Height * nowHeight / icon100RefrenceHeight;
		return new Dimension(icon.getIconWidth() * height / icon.getIconHeight(), height);
	}

	/**
	 * Mirrors the height variant: the target width is the 100% width times current over reference,
	 * and the height follows the scaled icon's proportions.
	 */
	private Dimension calculateByRefrenceWidth(int icon100RefrenceWidth, int nowWidth, int icon100Width, ImageIcon icon) {
		int width = icon100Width * nowWidth / icon100RefrenceWidth;
		return new Dimension(width, icon.getIconHeight() * width / icon.getIconWidth());
	}

	/**
	 * A kind's arrays are read as heights, widths or scale factors only through the rule paired
	 * with it here, so changing one without the other breaks the casts in getScaleDimension.
	 */
	private void initConfigs() {
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE, CalculateType.CALCULATE_SCALE);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR, CalculateType.CALCULATE_SCALE);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU, CalculateType.CALCULATE_SCALE);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR,
				CalculateType.CALCULATE_SCALE);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN, CalculateType.CALCULATE_SCALE);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON, ImageConstants.BUTTON_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL, ImageConstants.LABEL_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE, ImageConstants.TABLE_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE, ImageConstants.WINDOW_TITLE_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_VMBROWSER, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_VMBROWSER, ImageConstants.VM_BROWSER_HEIGHTS);
		
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_TREE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_TREE, ImageConstants.DEVICE_TREE_HEIGHTS);
		
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE, ImageConstants.TREE_HEIGHTS);
		
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST, ImageConstants.LIST_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_HARDWARE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_HARDWARE, ImageConstants.HARDWARE_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE, ImageConstants.FILETYPE_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE, ImageConstants.BLOCK_TREE_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON, CalculateType.CALCULATE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON, ImageConstants.SPINNER_BUTTON_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE, CalculateType.CALCULATE_WIDTH);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE, ImageConstants.CONNECTION_LINE_WIDTHS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE, CalculateType.CALCULATE_WIDTH);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE, ImageConstants.THEODOLITE_WIDTHS);
		
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE, CalculateType.CALCULATE_WIDTH);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE, ImageConstants.EDITOR_TITLE_WIDTHS);

		// CALCULATE_DEFAULT_100 resizes the scaled-folder image to the 100% image's dimensions, so
		// these kinds keep their 100% size at any zoom.
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON,
				CalculateType.CALCULATE_DEFAULT_100);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON,
				ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE,
				CalculateType.CALCULATE_DEFAULT_100);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE, CalculateType.CALCULATE_DEFAULT_100);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE, ImageConstants.DEFAULT_SCALES);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100, CalculateType.CALCULATE_DEFAULT_100);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100, ImageConstants.DEFAULT_SCALES);

		// These kinds share the plain button and label arrays but read them as reference ratios,
		// so editing those arrays changes both kinds.
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE,
				CalculateType.CALCULATE_REFERENCE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE, ImageConstants.BUTTON_HEIGHTS);

		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE,
				CalculateType.CALCULATE_REFERENCE_HEIGHT);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE, ImageConstants.LABEL_HEIGHTS);

		// CALCULATE_DEFAULT_150 keeps the scaled-folder image at its own size.
		imageCalculateTypeMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT150, CalculateType.CALCULATE_DEFAULT_150);
		imageConstantsMap.put(ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT150, ImageConstants.DEFAULT_SCALES);

	}


	/**
	 * Selects both the resize rule and the parameter array, and its constant name forms part of
	 * each cache key.
	 */
	public enum ImageZoomScaleType {
		ZOOM_SCALE_IMAGE_UNKOWN,

		ZOOM_SCALE_IMAGE_SCALE,

		ZOOM_SCALE_IMAGE_DEFAULT100,

		ZOOM_SCALE_IMAGE_DEFAULT150,

		ZOOM_SCALE_IMAGE_TOOLBAR,

		ZOOM_SCALE_IMAGE_MENU,

		ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR,

		ZOOM_SCALE_IMAGE_BUTTON,

		ZOOM_SCALE_IMAGE_LABEL,

		ZOOM_SCALE_IMAGE_JTREE,

		ZOOM_SCALE_IMAGE_JLIST,

		ZOOM_SCALE_IMAGE_TABLE,

		ZOOM_SCALE_IMAGE_WINDOW_TITLE,

		ZOOM_SCALE_IMAGE_DEVICE_TREE,

		ZOOM_SCALE_IMAGE_VMBROWSER,

		ZOOM_SCALE_IMAGE_HARDWARE,

		ZOOM_SCALE_IMAGE_FILE_TYPE,

		ZOOM_SCALE_IMAGE_BLOCK_TREE,

		ZOOM_SCALE_IMAGE_SPINNER_BUTTON,

		ZOOM_SCALE_IMAGE_EDITOR_TITLE,

		ZOOM_SCALE_IMAGE_CONNECTION_LINE,

		ZOOM_SCALE_IMAGE_THEODOLITE,

		ZOOM_SCALE_IMAGE_SUMMERWINTER_JRADIOBUTTON,

		ZOOM_SCALE_IMAGE_DEVICE_FIGURE,

		ZOOM_SCALE_IMAGE_BLOCK_FIGURE,

		ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE,

		ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE,

	}
}
