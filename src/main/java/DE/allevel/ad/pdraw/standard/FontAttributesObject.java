/*
 * Holds the font name, size, style and colour name for a text figure. The initial values are read
 * from the figure's attributes or, without a figure, from TextFigure's current defaults. For a
 * figure-less object the getters return the current defaults rather than the fields, while the
 * setters change only the fields. getFontAttributes packs the values into an attribute table with
 * the keys the constructor reads. storeDefaults pushes the fields into TextFigure's static
 * defaults and into LogoProperties.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

public class FontAttributesObject implements FontAttributes {

    protected TextFigure textFigure;

    /**
     * The colour is kept as a ColorMap name; getFontAttributes and storeDefaults turn it back into
     * a Color.
     */
    protected String fFontColor;
    protected String fFontName;
    protected int fFontSize;
    protected int fFontStyle;

    /**
     * Only stored and returned here; storeDefaults does not read it.
     */
    protected boolean fUseAsDefault;
    
    /**
     * Constructor.
     */
    public FontAttributesObject(TextFigure textFigure) {
        this.textFigure = textFigure;
        
        // The figure must have FontStyle and FontSize set. A missing value unboxes null and throws
        // NullPointerException. With a null figure the fields start from the current defaults.
        if ( textFigure != null ) {
            Color color = (Color) textFigure.getAttribute("TextColor");
            // The figure's TextColor attribute is stored by its ColorMap name.
            fFontColor = ColorMap.name(color);
            fFontName = (String) textFigure.getAttribute("FontName");
            fFontStyle = ((Integer) textFigure.getAttribute("FontStyle")).intValue();
            fFontSize = ((Integer) textFigure.getAttribute("FontSize")).intValue();
        } else {
            fFontColor = getDefaultFontColor();
            fFontName = getDefaultFontName();
            fFontStyle = getDefaultFontStyle();
            fFontSize = getDefaultFontSize();
        }
    }


    public String getDefaultFontColor() {
        	
        	Color color = TextFigure.getCurrentFontColor();
            return ColorMap.name(color);
    }

    public String getDefaultFontName() {
            return TextFigure.getCurrentFontName();
    }

    public int getDefaultFontSize() {
            return TextFigure.getCurrentFontSize();
    }

    public int getDefaultFontStyle() {
            return TextFigure.getCurrentFontStyle();
    }
    
    
    /**
     * The keys match those read in the constructor. Values come through the getters, so a
     * figure-less object yields the current defaults and not any values set through the setters.
     */
    public Hashtable getFontAttributes() {

        Hashtable attributes = new Hashtable(20);

        attributes.put("FontName", getFontName());
        attributes.put("FontSize", new Integer(getFontSize()));
        attributes.put("FontStyle", new Integer(getFontStyle()));
        attributes.put("TextColor", ColorMap.color(getFontColor()));

        return attributes;
    }



    public String getFontColor() {
            // Without a figure the current default is returned, so a value from setFontColor is
            // not visible through this getter.
            if ( textFigure == null ) {
                    return getDefaultFontColor();
            }
            return fFontColor;
    }

    public String[] getFontColors() {
        return ColorMap.colorKeys();
    }

    public String getFontName() {
            if (textFigure == null) {
                    return TextFigure.getCurrentFontName();
            }
            return fFontName;
    }

    /**
     * Lists the font family names available in the local graphics environment.
     */
    public String[] getFontNames() {
            return GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
    }

    public int getFontSize() {
            if ( textFigure == null ) {
                    return getDefaultFontSize();
            }
            return fFontSize;
    }

    /**
     * The fixed list of offered sizes is built as a new array on each call.
     */
    public int[] getFontSizes() {
        int[] sizes =
            {8, 9, 10, 12, 14, 18, 24, 36, 48, 72};
        return sizes;
    }

    public int getFontStyle() {
            if (textFigure == null) {
                    return getDefaultFontStyle();
            }
            return fFontStyle;
    }



    /**
     * Set the font color
     */
    public void setFontColor(String fontColor) {
            fFontColor = fontColor;
    }

    /**
     * Set the font name
     */
    public void setFontName(String fontName) {
            fFontName = fontName;
    }

    /**
     * Set the font size
     */
    public void setFontSize(int fontSize) {
            fFontSize = fontSize;
    }

    /**
     * Set the font style
     */
    public void setFontStyle(int fontStyle) {
            fFontStyle = fontStyle;
    }

    /**
     * Set to use as global default
     */
    public void setUseAsDefault(boolean useAsDefault) {
            fUseAsDefault = useAsDefault;
    }

    /**
     * Is to be used as global default?
     */
    public boolean isUseAsDefault() {
            return fUseAsDefault;
    }



    /**
     * Unlike the getters, this reads the fields directly. A figure-less object therefore stores
     * whatever the fields hold, starting from the defaults copied in the constructor. The colour
     * is saved as the packed integer from Color.getRGB.
     */
    public void storeDefaults() {
        // persistantly stored defaults
        Color fontColor = ColorMap.color(fFontColor);
        TextFigure.setCurrentFontStyle(fFontStyle);
        TextFigure.setCurrentFontSize(fFontSize);
        TextFigure.setCurrentFontName( fFontName );
        TextFigure.setCurrentFontColor(fontColor);

        LogoProperties properties = LogoProperties.instance();
        properties.setIntProperty("font.default.style", fFontStyle);
        properties.setIntProperty("font.default.size", fFontSize);
        properties.setProperty("font.default.name", fFontName);
        properties.setIntProperty("font.default.color", fontColor.getRGB());
    }

    // helper function
    // encode font to string <fontname>-<fontstyle>-<fontsize>
    private String encodeFont(Font font) {
            String strStyle;
            if (font.isBold()) {
                    strStyle = font.isItalic() ? "bolditalic" : "bold";
            }
            else {
                    strStyle = font.isItalic() ? "italic" : "plain";
            }
            return (font.getName() + "-" + strStyle + "-" + font.getSize());
    }
    
}
