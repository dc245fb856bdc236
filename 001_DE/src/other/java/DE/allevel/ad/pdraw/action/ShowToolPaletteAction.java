package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggles the tool palette. It starts selected to match the palette shown at startup.
 */
public class ShowToolPaletteAction
    extends LogoToggleAction
{
    public ShowToolPaletteAction() {
        super();

        // set properties for the displayed text
        putValue(Action.NAME,
            "tools");
        putValue("textKey",
            "view.toolbars.tools");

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
   * toggle the visibility of that toolbar.
   */
  @Override
  public boolean doIt()
  {
    ((LogoComfort)getOwner()).setToolPaletteVisible(isSelected());
    // Visibility follows the selection state, and success is always reported.
    return true;
  }

}
