package DE.allevel.ad.logo.util.zoomscale;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.net.URL;

/**
 * Font Zoom Scale Tools: <br>
 * It will be read after setting the zoomScale Scale in the configuration file
 */
public class FontScaleUtil {
	/**
	 * Default font name
	 */
	private static final String FONT_NAME = "Dialog";
	/**
	 * Default font type
	 */
	private static final int FONT_STYLE = Font.PLAIN;
	/**
	 * Default font size
	 */
	private static final int FONT_SIZE_100 = 12;
	/**
	 * Compared with 12, these sizes grow by about 1.33 and 1.58, not exactly by the zoom factors
	 * 1.25 and 1.5.
	 */
	private static final int FONT_SIZE_125 = 16;
	private static final int FONT_SIZE_150 = 19;

	/**
	 * Minimum font size cannot be reduced for minimum pixel fonts in LogoDisplay
	 */
	private static final int LOGODISPLAY_CELL_MIN_FONT_SIZE_100 = 9;
	private static final int LOGODISPLAY_CELL_MIN_FONT_SIZE_125 = 12;
	private static final int LOGODISPLAY_CELL_MIN_FONT_SIZE_150 = 15;

	/**
	 * Font Path
	 */
	private static final String FONT_PATH = "/DE/allevel/ad/logo/fonts/SiemensSansCond_Global.ttf";
	/**
	 * zoomScale
	 */
	private static String zoomScale = null;

	/**
	 * FONT
	 */
	private static Font font = null;

	/**
	 * Get zoomScale
	 *
	 * @return String
	 */
	private static String getZoomScale() {
		if (zoomScale == null) {
			// The value is read once and cached for the process, so later property changes are not
			// seen. It defaults to "100%".
			zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
		}
		return zoomScale;
	}

	/**
	 * Acquire font size
	 *
	 * @return int
	 */
	public static int getScaleFontSize() {
		// Any value other than "125%" or "150%", such as "175%", keeps the 100% size of 12.
		int scaleFontSize = FONT_SIZE_100;
		String zoomScale = getZoomScale();
		if (zoomScale != null && !"100%".equals(zoomScale)) {
			if ("125%".equals(zoomScale)) {
				scaleFontSize = FONT_SIZE_125;
			} else if ("150%".equals(zoomScale)) {
				scaleFontSize = FONT_SIZE_150;
			}
		} else {
			scaleFontSize = FONT_SIZE_100;
		}
		return scaleFontSize;
	}

	/**
	 * Obtain the minimum zoom font size of a LogoDisplay cell
	 *
	 * @return int
	 */
	public static int getLogoDisplayCellMinScaleFontSize() {
		// Maps to 9, 12 or 15 at 100%, 125% or 150%. Unknown values give 9.
		int scaleFontSize = LOGODISPLAY_CELL_MIN_FONT_SIZE_100;
		String zoomScale = getZoomScale();
		if (zoomScale != null && !"100%".equals(zoomScale)) {
			if ("125%".equals(zoomScale)) {
				scaleFontSize = LOGODISPLAY_CELL_MIN_FONT_SIZE_125;
			} else if ("150%".equals(zoomScale)) {
				scaleFontSize = LOGODISPLAY_CELL_MIN_FONT_SIZE_150;
			}
		} else {
			scaleFontSize = LOGODISPLAY_CELL_MIN_FONT_SIZE_100;
		}
		return scaleFontSize;
	}

	/**
	 * Adaptively obtain scaled fonts based on the Logo Comfort software zoomScale interface
	 *
	 * @return Font
	 */
	public static Font getScaleFont() {
		// The style is always plain, and the size follows the zoom setting.
		return getFont().deriveFont(FONT_STYLE, getScaleFontSize());
	}

	/**
	 * Adaptively derive new fonts of specified size
	 *
	 * @param fontSize
	 *            int
	 * 
	 * @return Font
	 */
	public static Font getScaleFont(final int fontSize) {
		return getFont().deriveFont(FONT_STYLE, fontSize);
	}

	/**
	 * Adaptively create fonts based on the specified fontStyle and fontSize
	 *
	 * @param fontStyle
	 *            int
	 * 
	 * @param fontSize
	 *            int
	 * 
	 * @return Font
	 */
	public static Font getScaleFont(final int fontStyle, final int fontSize) {
		return getFont().deriveFont(fontStyle, fontSize);
	}

	/**
	 * Adaptively create fonts based on the specified fontStyle, fontSize, and fontName
	 *
	 * @param fontName
	 *            String
	 * 
	 * @param fontStyle
	 *            int
	 * 
	 * @param fontSize
	 *            int
	 * 
	 * @return Font
	 */
	public static Font getScaleFont(final String fontName, final int fontStyle, final int fontSize) {
		// Only a request naming the loaded font is derived from it. Any other name builds a new
		// Font of that name.
		if (getFontName().equals(fontName)) {
			return getScaleFont(fontStyle, fontSize);
		}
		return new Font(fontName, fontStyle, fontSize);
	}

	/**
	 * Adaptively create fonts based on the specified Font style and fontSize
	 *
	 * @param originalFont
	 *            Font
	 * 
	 * @return Font
	 */
	public static Font getScaleFont(final Font originalFont) {
		// The original size is dropped. Only name and style are kept, and the size comes from the
		// zoom setting.
		return getScaleFont(originalFont.getName(), originalFont.getStyle(), getScaleFontSize());
	}

	/**
	 * Adaptively create fonts based on the specified FontName and fontStyle
	 *
	 * @param fontName
	 *            String
	 * 
	 * @param fontStyle
	 *            int
	 * 
	 * @return Font
	 */
	public static Font getScaleFont(final String fontName, final int fontStyle) {
		return getScaleFont(fontName, fontStyle, getScaleFontSize());
	}

	public static int getFontSize150() {
		return FONT_SIZE_150;
	}

	public static int getFontSize100() {
		return FONT_SIZE_100;
	}

	public static int getLogodisplayCellMinFontSize100() {
		return LOGODISPLAY_CELL_MIN_FONT_SIZE_100;
	}

	/**
	 * Get font name
	 *
	 * @return String
	 */
	public static String getFontName() {
		return getFont().getName();
	}

	/**
	 * Acquire font
	 *
	 * @return Font
	 */
	private static Font getFont() {
		// Get font
		if (null == font) {
			// The bundled TrueType file is tried first. The result, including the Dialog fallback,
			// is cached and reused by every later call.
			font = getFont(FONT_PATH);
			// If the loading font fails, use the Dialog font
			if (null == font) {
				font = new Font(FONT_NAME, FONT_STYLE, getScaleFontSize());
			}
		}
		return font;
	}

	/**
	 * Get font
	 *
	 * @param fontPath
	 *            fontPath
	 * 
	 * @return Font
	 */
	private static Font getFont(String fontPath) {
		Font font = null;
		URL url = FontScaleUtil.class.getResource(fontPath);
		if (null == url) {
			return null;
		}
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, url.openStream());
			// Font.createFont yields a 1-point font, so a real size must be derived before use.
			font = font.deriveFont(Font.PLAIN, getScaleFontSize());
			return font;
		} catch (FontFormatException | IOException e) {
			// A missing or malformed font returns null, so getFont falls back to Dialog.
			return null;
		}
	}
}
