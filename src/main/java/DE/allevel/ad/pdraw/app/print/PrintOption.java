package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.util.LogoProperties;

/**
 * Class for storing the user settings for the print dialog
 */
public class PrintOption  {

	/**
	 * @return whether to print all parameter pages
	 */
	public boolean isPrintAllParameters() {
		// Every option lives in the shared LogoProperties instance under a fixed key and is read
		// again on each call. All PrintOption objects therefore see the same values, and a setter
		// takes effect at once. A getter and its setter must use the identical key, or the setting
		// is lost. This object keeps no state of its own.
		return LogoProperties.instance().getBooleanProperty("print.printAllParameters", true);
	}

	/**
	 * @return whether to print clock parameters pages
	 */
	public boolean isPrintClockParameters() {
		// Defaults to false when unset, as do the selected-parameters and suppress-empty-pages
		// options; every other flag defaults to true.
		return LogoProperties.instance().getBooleanProperty("print.printClockParameters", false);
	}

	/**
	 * @return whether to print the comments parameter page
	 */
	public boolean isPrintCommentPage() {
		return LogoProperties.instance().getBooleanProperty("print.printCommentPage", true);
	}

	/**
	 * @return whether to print the ethernet parameter page
	 */
	public boolean isPrintEthernetPage() {
		return LogoProperties.instance().getBooleanProperty("print.printEthernetPage", true);
	}

	/**
	 * @return whether to print the VirtualMachineMapping parameter page
	 */
	public boolean isPrintVMMappingPage() {
		return LogoProperties.instance().getBooleanProperty("print.printVMMappingPage", true);
	}

	/**
	 * @return print page with signal names
	 */
	public boolean isPrintConnectornameList() {
		return LogoProperties.instance().getBooleanProperty("print.printConnectornameList", true);
	}

	/**
	 * @return print connector names in drawing
	 */
	public boolean isPrintConnectorNamesInDrawing() {
		// Keys with the "print.drawing." prefix govern what appears inside the printed drawing
		// itself, not which pages are printed.
		return LogoProperties.instance().getBooleanProperty("print.drawing.printConnectorNames", true);
	}

	/**
	 * @return print drawing
	 */
	public boolean isPrintDrawing() {
		return LogoProperties.instance().getBooleanProperty("print.printDrawing", true);
	}

	/**
	 * @return print parameter list
	 */
	public boolean isPrintParameterList() {
		return LogoProperties.instance().getBooleanProperty("print.printParameterList", true);
	}

	/**
	 * @return print comment and/or parameter in drawing
	 */
	public boolean isPrintParametersInDrawing() {
		return LogoProperties.instance().getBooleanProperty("print.drawing.printParameters", true);
	}

	/**
	 * @return whether to print the selected parameter pages
	 */
	public boolean isPrintSelectedParameters() {
		return LogoProperties.instance().getBooleanProperty("print.printSelectedParameters", false);
	}

	public boolean isSuppressEmptyPages() {
		return LogoProperties.instance().getBooleanProperty("print.suppressEmptyPages", false);
	}
	
	/**
	 * set whether to print all parameter pages
	 */
	public void setPrintAllParameters(boolean newPrintAllParameters) {
		LogoProperties.instance().setBooleanProperty("print.printAllParameters", newPrintAllParameters);
	}

	/**
	 * set whether to print clock parameters pages
	 */
	public void setPrintClockParameters(boolean newPrintClockParameters) {
		LogoProperties.instance().setBooleanProperty("print.printClockParameters", newPrintClockParameters);
	}

	/**
	 * set whether to print the comments parameter page
	 */
	public void setPrintCommentPage(boolean newPrintCommentPage) {
		LogoProperties.instance().setBooleanProperty("print.printCommentPage", newPrintCommentPage);
	}

	/**
	 * set whether to print the ethernet parameter page
	 */
	public void setPrintEthernetPage(boolean newPrintEthernetPage) {
		LogoProperties.instance().setBooleanProperty("print.printEthernetPage", newPrintEthernetPage);
	}

	/**
	 * set whether to print the VirtualMachineMapping parameter page
	 */
	public void setPrintVMMappingPage(boolean newPrintVMMappingPage) {
		LogoProperties.instance().setBooleanProperty("print.printVMMappingPage", newPrintVMMappingPage);
	}

	/**
	 * set print page connectornames
	 */
	public void setPrintConnectornameList(boolean newPrintConnectornameList) {
		LogoProperties.instance().setBooleanProperty("print.printConnectornameList", newPrintConnectornameList);
	}

	/**
	 * set whether to print connector names in drawing
	 */
	public void setPrintConnectorNamesInDrawing(boolean newPrintConnectorNamesInDrawing) {
		LogoProperties.instance().setBooleanProperty("print.drawing.printConnectorNames", newPrintConnectorNamesInDrawing);
	}

	/**
	 * set whether to print the drawing
	 */
	public void setPrintDrawing(boolean newPrintDrawing) {
		LogoProperties.instance().setBooleanProperty("print.printDrawing", newPrintDrawing);
	}

	/**
	 * set whether to print the parameter list
	 */
	public void setPrintParameterList(boolean newPrintParameterList) {
		LogoProperties.instance().setBooleanProperty("print.printParameterList", newPrintParameterList);
	}

	/**
	 * set whether to print comment and/or parameter in drawing
	 */
	public void setPrintParametersInDrawing(boolean newPrintParametersInDrawing) {
		LogoProperties.instance().setBooleanProperty("print.drawing.printParameters", newPrintParametersInDrawing);
	}

	/**
	 * set whether to print the selected parameter pages
	 */
	public void setPrintSelectedParameters(boolean newPrintSelectedParameters) {
		LogoProperties.instance().setBooleanProperty("print.printSelectedParameters", newPrintSelectedParameters);
	}

	/**
	 * @param suppressEmptyPages Whether empty pages should be suppressed.
	 */
	public void setSuppressEmptyPages(boolean suppressEmptyPages) {
		LogoProperties.instance().setBooleanProperty("print.suppressEmptyPages", suppressEmptyPages);
	}

	
	/**
	 * set the Zoom value of the PrintJob
	 * @param zoom the zoom factor in percent, i.e. 100 means zoom = 1.0, 25 means zoom = 0.25
	 */
	public void setPrintZoom(int zoom) {
		// The zoom is stored as given, in percent, under "printZoom". This is the same key
		// getPrintZoom reads.
		LogoProperties.instance().setIntProperty("printZoom", zoom);		
	}
	
	/**
	 * get the zoom value set for printing
	 * @return the zoom factor in percent, i.e. 100 means zoom = 1.0, 25 means zoom = 0.25
	 */
	public int getPrintZoom() {
		// With nothing stored the zoom is 50, meaning a factor of 0.5.
		return LogoProperties.instance().getIntProperty("printZoom", 50);
	}
	
}
