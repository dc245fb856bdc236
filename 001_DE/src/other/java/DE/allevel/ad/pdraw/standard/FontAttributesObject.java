package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

/**
 * Holds the font settings of one text figure. Without a figure, the getters return the TextFigure
 * current defaults, but the setters still write the fields.
 */
public class FontAttributesObject implements FontAttributes {

  protected TextFigure textFigure;

  protected String fFontColor;

  protected String fFontName;

  protected int fFontStyle;

  protected int fFontSize;

  protected boolean fUseAsDefault;


  public FontAttributesObject(TextFigure fig){
    textFigure = fig;
    // With a null figure the fields keep null and 0, and every getter falls back to the current
    // defaults instead.
    if (textFigure != null) {
      Color fColor = (Color) textFigure.getAttribute("TextColor");
      // The color is kept as a ColorMap name and turned back into a Color in getFontAttributes and
      // storeDefaults.
      fFontColor = ColorMap.name(fColor);
      fFontName = (String) textFigure.getAttribute("FontName");
      // The casts need FontStyle and FontSize to be set as Integer; a missing attribute throws
      // NullPointerException.
      fFontStyle = ((Integer) textFigure.getAttribute("FontStyle")).intValue();
      fFontSize = ((Integer) textFigure.getAttribute("FontSize")).intValue();
    }
  }

  /**
   * Get default font color
   */
  public String getDefaultFontColor() {
    Color currentColor = TextFigure.getCurrentFontColor();
    return ColorMap.name(currentColor);
  }
  /**
   * Get default font name
   */
  public String getDefaultFontName() {
    return TextFigure.getCurrentFontName();
  }
  /**
   * Get default font size
   */
  public int getDefaultFontSize() {
    return TextFigure.getCurrentFontSize();
  }
  /**
   * Get default font style
   */
  public int getDefaultFontStyle() {
    return TextFigure.getCurrentFontStyle();
  }

  /**
   * Return a hash table filled with Font Attributes
   */
  public Hashtable getFontAttributes() {
    // Uses the same attribute keys the constructor reads from the figure.
    Hashtable attr = new Hashtable(20);
    attr.put("FontName", getFontName());
    attr.put("FontSize", new Integer(getFontSize()));
    attr.put("FontStyle", new Integer(getFontStyle()));
    attr.put("TextColor", ColorMap.color(getFontColor()));
    return attr;
  }

  /**
   * Get font color
   */
  public String getFontColor() {
    if (textFigure == null)
      return getDefaultFontColor();

    return fFontColor;
  }

  /**
   * Get font colors
   */
  public String[] getFontColors() {
    return ColorMap.colorKeys();
  }

  /**
   * Get font name
   */
  public String getFontName() {
    if (textFigure == null) {
      // Object ist nicht initialisiert
      return TextFigure.getCurrentFontName();
    }
    return fFontName;
  }
  /**
   * Get font names
   */
  public String[] getFontNames() {
    // Get the environment description
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // Ask the environment for available families
    String[] fonts = env.getAvailableFontFamilyNames();
    return fonts;
  }
  /**
   * Get font size
   */
  public int getFontSize() {
    if (textFigure == null) {
      return getDefaultFontSize();
    }
    return fFontSize;
  }

  /**
   * Get available font sizes
   */
  public int[] getFontSizes() {
    // Fixed point sizes in ascending order; a new array is built on each call.
    int fonts[] = { 8, 9, 10, 12, 14, 18, 24, 36, 48, 72 };
    return fonts;
  }
  /**
   * Get font style
   */
  public int getFontStyle() {
    if (textFigure == null) {
      return getDefaultFontStyle();
    } else
      return fFontStyle;
  }

  /**
   * Set font color
   */
  public void setFontColor(String fontColor) {
    fFontColor = fontColor;
  }

  /**
   * Set font name
   */
  public void setFontName(String fontName) {
    fFontName = fontName;
  }

  /**
   * Set font size
   */
  public void setFontSize(int fontSize) {
    fFontSize = fontSize;
  }

  /**
   * Set font style
   */
  public void setFontStyle(int fontStyle) {
    fFontStyle = fontStyle;
  }

  /**
   * Set or reset use as default option
   */
  public void setUseAsDefault(boolean useIt) {
    fUseAsDefault = useIt;
  }

  /**
   * Is this object set as default
   */
  public boolean isUseAsDefault() {
    return fUseAsDefault;
  }

  /**
   * Reads the fields directly, not the getters, so the figure-less fallback does not apply here.
   * It sets the static TextFigure defaults first and then persists the same values.
   */
  public void storeDefaults() {
    Color fColor = ColorMap.color(fFontColor);
    TextFigure.setCurrentFontStyle(fFontStyle);
    TextFigure.setCurrentFontSize(fFontSize);
    TextFigure.setCurrentFontName(fFontName);
    TextFigure.setCurrentFontColor(fColor);

    LogoProperties localLogoProperties = LogoProperties.instance();
    localLogoProperties.setIntProperty(
        "font.default.style", fFontStyle);
    localLogoProperties.setIntProperty(
        "font.default.size", fFontSize);
    localLogoProperties.setProperty(
        "font.default.name", fFontName);
    // The color is stored as a packed RGB int, not as its ColorMap name.
    localLogoProperties.setIntProperty(
        "font.default.color", fColor.getRGB());
    }


  /**
   * Create a font description of the form name-style-size
   */
  private String encodeFont(Font aFont) {
    String strStyle;

    if (aFont.isBold()) {
      strStyle = aFont.isItalic() ? "bolditalic" : "bold";
    } else {
      strStyle = aFont.isItalic() ? "italic" : "plain";
    }

    return new StringBuffer().append(aFont.getName()).append("-").append(
        strStyle).append("-").append(aFont.getSize()).toString();
  }
}
