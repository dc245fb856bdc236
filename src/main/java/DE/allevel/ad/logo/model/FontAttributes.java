package DE.allevel.ad.logo.model;

/**
 * FontAttributes to a Logo view
 */

public interface FontAttributes {

    /**
     * @return the default font-color
     */

    abstract public String getDefaultFontColor();

    /**
     * The default-font getters mirror the current-font getters below and return the values used
     * when no explicit font is set.
     */
    abstract public String getDefaultFontName();

    abstract public int getDefaultFontSize();

    abstract public int getDefaultFontStyle();

    abstract public String getFontColor();

    /**
     * Available font colours, parallel to getFontNames.
     */
    abstract public String[] getFontColors();

    /**
     * @return the font name
     */

    abstract public String getFontName();

    /**
     * @return an Array of available Fontnames
     */
    abstract public String[] getFontNames();

    /**
     * @return the current Font Size
     */

    abstract public int getFontSize();

    /**
     * @return an Array with the Fontsize types
     */

    abstract public int [] getFontSizes();

    /**
     * @return the font style
     */

    abstract public int getFontStyle();

    /**
     * sets the new Font Color
     *
     * @param pFontColor
     */
    abstract public void setFontColor(String pFontColor);

    /**
     * sets a new Font
     *
     * @param pFontName
     */
    abstract public void setFontName(String pFontName);

    /**
     * sets a new Font Size
     *
     * @param pFontSize
     */
    abstract public void setFontSize(int pFontSize);

    /**
     * Sets a new Style, Bold, Italic etc.
     *
     * @param pFontStyle
     */
    abstract public void setFontStyle(int pFontStyle);

    /**
     * @param pUseAsDefault
     */
    public abstract void setUseAsDefault(boolean pUseAsDefault);

}
