package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;

import java.util.Vector;

/**
 * Panel zur Verwaltung der Parameter eines Z&auml;hlers.
 * 
 */
public class CounterPanel extends AbstractProtectionPanel
{

  /**
   * Erzeugt ein Panel zur Verwaltung der Parameter eines Z&auml;hlers.
   * 
   * @param panels
   *          die Panels in denen die Parameter erfasst werden.
   * @param parameterReference
   *          der Parameter des Z&auml;hlers.
   * @param simulationMode
   *          der Simulationsmodus.
   */
  public CounterPanel(
    Vector panels,
    Parameter parameterReference,
    boolean simulationMode)
  {
    // This panel only picks the counter panel for the hardware and hands it the same panel list
    // and parameter.
    fParameterReference = parameterReference;

    // Je nach Hardware wird das passende Zaehler-Panel erzeugt
    Hardware hw = ((BlockParameter)fParameterReference).getBlock().getWiringDiagram().getHardware();
    // Hardware with twoLimes gets separate on and off limits; other hardware gets one limit.
    if (hw.supports("twoLimes"))
    {
      new CounterTwoLimesPanel(panels, fParameterReference, simulationMode);
    }
    else
    {
      new CounterPanelLimes(panels, fParameterReference, simulationMode);
    }
  }
}
