package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggles the standard toolbar. It starts selected to match the toolbar shown at startup.
 */
public class ShowStandardPaletteAction
    extends LogoToggleAction
{
    public ShowStandardPaletteAction() {
        super();

        // set properties for the displayed text
        putValue(Action.NAME,
            "standard");
        putValue("textKey",
            "view.toolbars.standard");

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
   * Toggle the visibility of that toolbar.
   */
  @Override
  public boolean doIt()
  {
      ((LogoComfort)getOwner()).setStandardToolBarVisible(isSelected());
      // Visibility follows the selection state, and success is always reported.
      return true;
  }
}
