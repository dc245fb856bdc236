package DE.allevel.ad.logo.model;

import java.util.Vector;

/**
 * Options for drawings
 */
public interface OptionsIfc { 
	/**
	 * Returns flag decide whether the commentary lines should be displayed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getDisplayCommentLines();
	/**
	 * Returns flag decide whether commentary rectangles should be displayed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getDisplayComments();
	/**
	 * Returns flag decide whether the connector names should be displayed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getDisplayConnectorNames();
	/**
	 * Returns the language
	 * @return language
	 */
	public String getLanguage ();
	/**
	 * Returns the array of languages
	 * @return array
	 */
	public String[] getLanguages ();
	/**
	 * Returns horizontal number of pages
	 * @return int
	 */
	public int getPagesHorizontal();
	/**
	 * Returns the vertical number of pages
	 * @return int
	 */
	public int getPagesVertical();
	/**
	 * Returns flag decide whether the commentary lines should be printed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getPrintCommentLines();
	/**
	 * Returns flag decide whether commentary rectangles should be printed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getPrintComments();
	/**
	 * Returns flag decide whether the connector names should be printed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getPrintConnectorNames();
	/**
	 * Returns flag decide whether the parameter list should be printed
	 * @return flag TRUE / FALSE ...
	 */
	public boolean getPrintParameterList();
	/**
	 * Flag for printing the drawing properties.
	 */
	public boolean getPrintProperties();
	/**
	 * Whether parameter values are shown while simulating.
	 */
	public boolean getShowParameterValuesDuringSimulation();
	public boolean getShowStatesDuringSimulation();
	/**
	 * Whether connections with several endpoints are split on import.
	 */
	public boolean getSplitConnectionsOnImport();
	/**
	 * OptionProperties always throws UnsupportedOperationException here.
	 */
	public void setColor(Vector colors);
	public void setComPort(String comPort);
	public void setComPortAutoDetected(boolean autoDetected);
	public void setDisplayCommentLines(boolean displayCommentLines);
	public void setDisplayComments(boolean displayComments);
	public void setDisplayConnectorNames(boolean displayConnectorNames);
	/**
	 * Expects a key of the form "language.xx_XX", as returned by getLanguages.
	 */
	public void setLanguage(String language);
	/**
	 * Horizontal count first, then vertical.
	 */
	public void setPages(int horizontalPages, int verticalPages);
	public void setPrintCommentLines(boolean printCommentLines);
	public void setPrintComments(boolean printComments);
	public void setPrintConnectorNames(boolean printConnectorNames);
	/**
	 * Note the order: comments come before commentLines, unlike the getters.
	 */
	public void setPrintFlags(boolean comments, boolean commentLines, boolean connectorNames, boolean parameterList, boolean properties);
	public void setPrintParameterList(boolean printParameterList);
	public void setPrintProperties(boolean printProperties);
	public void setShowParameterValuesDuringSimulation(boolean showParameterValuesDuringSimulation);
	public void setShowStatesDuringSimulation(boolean showStatesDuringSimulation);
	public void setSplitConnectionsOnImport(boolean splitConnectionsOnImport);
	/**
	 * The scale is a string such as "100%", the default in OptionProperties.
	 */
	public String getZoomScale();
	public void setZoomScale(String scale);

}
