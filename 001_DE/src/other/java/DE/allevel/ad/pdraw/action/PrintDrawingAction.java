/*
 * Prints the active drawing through a LogoPrinter built for the owning LogoComfort, and is
 * disabled in the simulation and online test tools. When fShowPrintOptionsDialog is set, a print
 * scope dialog comes first and can cancel printing.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;

import java.util.Vector;

/**
 * Druckt die aktive Zeichnung auf dem Drucker aus (LogoBlatt)
 */
public class PrintDrawingAction extends LogoAction 
{
  /**
   * False by default, so doIt prints directly without a dialog until it is set.
   */
  protected boolean fShowPrintOptionsDialog;
  static Class simulationToolClass;
  static Class onlineTestToolClass;
  
/**
 * Constructor for PrintDrawingAction.
 */
public PrintDrawingAction() 
{
  super();
  putValue(NAME,"Drucken");
  putValue("textKey","file.print");
  putValue(SMALL_ICON, Global.getIcon("Print.gif"));
  disabledContextVector = new Vector(1);
  // The tool classes are loaded once by name and cached in static fields shared by all instances.
  disabledContextVector.add(simulationToolClass != null ? simulationToolClass : (simulationToolClass = classForName("DE.allevel.ad.pdraw.simulation.SimulationTool")));
  disabledContextVector.add(onlineTestToolClass != null ? onlineTestToolClass : (onlineTestToolClass = classForName("DE.allevel.ad.pdraw.simulation.OnlineTestTool")));
}

public boolean doIt() 
{
  LogoComfort 	logoComfort = (LogoComfort) getOwner();

  LogoPrinter 	logoPrinter = new LogoPrinter(logoComfort);

  if (isShowPrintOptionsDialog()) 
  {
    int rw = logoPrinter.showPrintScopeDialog();
    // A dialog result of 2 cancels the action and returns false; any other result goes on to
    // print.
    if (rw==2)
        return false;
  }
  
  logoPrinter.print();
  return true;
}

/**
 * Returns the showPrintOptionsDialog.
 * @return boolean
 */
public boolean isShowPrintOptionsDialog() {
	return fShowPrintOptionsDialog;
}

/**
 * Sets the showPrintOptionsDialog.
 * @param newShowPrintOptionsDialog The showPrintOptionsDialog to set
 */
public void setShowPrintOptionsDialog(boolean newShowPrintOptionsDialog) {
	this.fShowPrintOptionsDialog = newShowPrintOptionsDialog;
}
/**
 * Turns a missing class into a NoClassDefFoundError raised during construction.
 */
static Class classForName(String className) {
   try {
      return Class.forName(className);
   } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
   }
}
}
