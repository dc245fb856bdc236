/*
 * Decides whether comments, connector names and block parameters are drawn, based on the
 * destination device from FigureDrawInfo: 0 for screen and 1 for printer. init loads the screen
 * and print flags from the user properties, and each draw method combines the flag for the current
 * device. Any other device value makes all three methods return false.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.util.LogoProperties;

public class FupFigureDrawInfo extends FigureDrawInfo {

  // Print and Display Syntax
  protected boolean fPrintComments;
  protected boolean fPrintParameters;
  protected boolean fPrintConnectorNames;

  // Display Syntax
  protected boolean fDisplayParameters;
  protected boolean fDisplayComments;
  protected boolean fDisplayConnectorNames;

  ///////////////////////////////////////////////////////////////
  // @@ Methoden
  ///////////////////////////////////////////////////////////////

  /**
   * Kommentare zeichen? (Zielgeraet 0 = Bildschirm, 1 = Drucker)
   */
  public boolean drawComments() {
    // On the printer comments are always drawn, whatever the flags say; on screen only if
    // fDisplayComments is set.
    if (((getDestinationDevice() == 0) && fDisplayComments)
      || (getDestinationDevice() == 1))
      return true;
    else
      return false;
  }

  /**
   * Connector-Namen zeichen?
   */
  public boolean drawConnectorNames() {

    // Uses the print flag for device 1 and the display flag for device 0.
    if (((getDestinationDevice() == 1) && isPrintConnectorNames())
      || ((getDestinationDevice() == 0) && isDisplayConnectorNames()))
      return true;
    else
      return false;
  }

  /**
   * Blockparam. zeichen?
   */
  public boolean drawParameter() {

    if (((getDestinationDevice() == 0) && fDisplayParameters)
      || ((getDestinationDevice() == 1)
        && fPrintParameters))
      return true;
    else
      return false;
  }

  /**
   * Initialisierung mit Werten aus den Usereinstellungen
   */
  public void init() {

    // Each flag defaults to true when the property is absent. fPrintComments is not read here and
    // keeps its current value.
    LogoProperties localLogoProperties = LogoProperties.instance();
    // Einzelwerte auslesen
    fDisplayComments =
      localLogoProperties.getBooleanProperty("drawing.displayComments", true);
    fDisplayConnectorNames =
      localLogoProperties.getBooleanProperty("drawing.displayConnectorNames", true);
    fDisplayParameters =
      localLogoProperties.getBooleanProperty("drawing.displayParameters", true);
    fPrintParameters =
      localLogoProperties.getBooleanProperty("print.drawing.printParameters", true);
    fPrintConnectorNames =
      localLogoProperties.getBooleanProperty("print.drawing.printConnectorNames", true);
    // Ghost printing is passed to the superclass setter and, like the flags, defaults to true.
    this.setGhostPrintingEnabled(
      localLogoProperties.getBooleanProperty("ghostPrinting", true));
  }

  public boolean isDisplayComments() {
    return fDisplayComments;
  }

  public boolean isDisplayConnectorNames() {
    return fDisplayConnectorNames;
  }

  public boolean isDisplayParameters() {
    return fDisplayParameters;
  }

  public boolean isPrintComments() {
    return fPrintComments;
  }

  public boolean isPrintConnectorNames() {
    return fPrintConnectorNames;
  }

  public boolean isPrintParameters() {
    return fPrintParameters;
  }

  public void setDisplayComments(boolean b) {
    fDisplayComments = b;
  }

  public void setDisplayConnectorNames(boolean b) {
    fDisplayConnectorNames = b;
  }

  public void setDisplayParameters(boolean b) {
    fDisplayParameters = b;
  }

  public void setPrintComments(boolean b) {
    fPrintComments = b;
  }

  public void setPrintConnectorNames(boolean b) {
    fPrintConnectorNames = b;
  }

  public void setPrintParameters(boolean b) {
    fPrintParameters = b;
  }

} // class FupFigureDrawInfo
