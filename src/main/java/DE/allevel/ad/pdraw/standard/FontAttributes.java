/*
 * Gives read and write access to a font's name, color, size and style. Name, color and size each
 * have a default and a list of choices, style only a default, plus a use-as-default flag.
 */
package DE.allevel.ad.pdraw.standard;

/**
 * Enables access to the attributes for a font. 
 */
public interface FontAttributes {

	String getFontName();
	String getDefaultFontName();
	void setFontName(String newFontName);
	String[] getFontNames();
	String getDefaultFontColor();
	String getFontColor();
	void setFontColor(String newFontColor);
	String[] getFontColors();
	int getFontSize();
	int getDefaultFontSize();
	void setFontSize(int newFontSize);
	int[] getFontSizes();
	int getFontStyle();
	int getDefaultFontStyle();
	void setFontStyle(int newFontStyle);
	void setUseAsDefault(boolean newUseAsDefault);
	boolean isUseAsDefault();

}
