/*
 * Declares the contract for reading and changing user options: how many pages a print spans
 * horizontally and vertically, which diagram elements are printed or displayed, what is shown
 * during simulation, whether connections are split on import, the language, colors and a COM port.
 * Callers read flags through get methods and change them through set methods, singly or, for print
 * flags and page counts, in one grouped call.
 */
package DE.allevel.ad.logo.model;

import java.util.Vector;

public interface OptionsIfc{

	int getPagesHorizontal();

	int getPagesVertical();

	boolean getSplitConnectionsOnImport();

	boolean getPrintConnectorNames();

	boolean getPrintComments();

	boolean getPrintProperties();

	boolean getPrintParameterList();

	boolean getPrintCommentLines();

	boolean getDisplayConnectorNames();

	boolean getDisplayComments();

	boolean getDisplayCommentLines();

	public boolean getShowStatesDuringSimulation();

	public boolean getShowParameterValuesDuringSimulation();

	public String getLanguage();

	/**
	 * 
	 * @return Liste der zur Verf√ºgung stehenden Sprachen
	 */
	public String[] getLanguages();

	/**
	 * Takes a raw Vector, so the element type of the colors is not checked at compile time.
	 */
	public void setColor(Vector colors);

	/**
	 * All five arguments are positional booleans, so swapping two still compiles; their order is
	 * comment lines, comments, connector names, parameter list, properties.
	 */
	public void setPrintFlags(boolean printCommentLines, boolean printComments, boolean printConnectorNames, boolean printParameterList,
			boolean printProperties);

	/**
	 * Sets both page counts together; getPagesHorizontal and getPagesVertical read them back
	 * separately.
	 */
	public void setPages(int pagesHorizontal, int pagesVertical);

	public void setSplitConnectionsOnImport(boolean splitConnectionsOnImport);

	public void setPrintCommentLines(boolean b);

	public void setDisplayComments(boolean b);

	public void setDisplayCommentLines(boolean b);

	public void setPrintComments(boolean b);

	public void setDisplayConnectorNames(boolean b);

	public void setPrintConnectorNames(boolean b);

	public void setPrintParameterList(boolean b);

	public void setShowParameterValuesDuringSimulation(boolean b);

	public void setShowStatesDuringSimulation(boolean b);

	public void setPrintProperties(boolean b);

	public void setComPort(String p);

	public void setComPortAutoDetected(boolean b);

	public void setLanguage(String lang);

}
