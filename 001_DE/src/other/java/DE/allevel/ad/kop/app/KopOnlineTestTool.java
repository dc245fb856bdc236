package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

/**
 * The KOP OnlineTestTool.
 * 
 * @see DE.allevel.ad.pdraw.simulation.OnlineTestTool
 */
public class KopOnlineTestTool extends OnlineTestTool {
  
  /**
   * Creates an OnlineTestTool.
   * 
   * @param editor The LogoComfortKOP.
   */
  public KopOnlineTestTool(LogoComfort editor) {
    super(editor);
  }
  
  /**
   * Returns a new interpreter for the wiring diagram.
   */  
  protected OnlineTestInterpreter GetNewInterPreter(WiringDiagram wd) {
    // Every online test started from this tool runs through the KOP interpreter instead of the
    // base one.
    return new KopOnlineTestInterpreter(wd);
  }
}
