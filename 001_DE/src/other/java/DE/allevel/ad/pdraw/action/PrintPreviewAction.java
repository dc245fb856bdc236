/*
 * Opens the owner's print preview and uses a placeholder icon. It is disabled only in the
 * simulation tool.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.Vector;

/**
 * Klasse für die Druckvorschau für die Zeichnung (LogoBlatt)
 */
public class PrintPreviewAction extends LogoAction {
  /**
   * Loaded once by name on first construction and shared by all instances.
   */
  static Class simulationToolClass;
  
  /**
   * Constructor for PrintPreviewAction.
   */
public PrintPreviewAction() 
{
  super();
  putValue(NAME,"print preview");
  putValue("textKey","file.printpreview");
  putValue(SMALL_ICON, getPlaceholder());
  disabledContextVector = new Vector(1);
  disabledContextVector.add(simulationToolClass != null ? simulationToolClass : (simulationToolClass = classForName("DE.allevel.ad.pdraw.simulation.SimulationTool")));
}

/**
 * Delegates to LogoComfort and always reports success.
 */
public boolean doIt() {
  LogoComfort logoComfort = (LogoComfort)getOwner();
  logoComfort.printPreview();
  return true;
}
   /**
    * A missing class surfaces as a NoClassDefFoundError.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
