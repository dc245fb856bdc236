package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggles the simulation toolbar. It starts selected to match the toolbar shown at startup.
 */
public class ShowSimulationPaletteAction
    extends LogoToggleAction
{
    public ShowSimulationPaletteAction() {
        super();

        // set properties for the displayed text
        putValue(Action.NAME,
            "simulation toolbar");
        putValue("textKey",
            "view.toolbars.simulation");

        // toolbar is shown at beginning
        setSelected(true);
   }

  @Override
  public void actionPerformed(ActionEvent e)
  {
	super.actionPerformed(e);
  }

  /*
   * -------------------------------------------------x-----------------
   *                  Worker methods
   * --------------------------------------------------x----------------
   */

  /**
   * toggle the visibility of that toolBar.
   */
  @Override
  public boolean doIt()
  {
      ((LogoComfort)getOwner()).setSimulationPaletteVisible(isSelected());
      // Visibility follows the selection state, and success is always reported.
      return true;
  }
}
