package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggle visibility of statusline. 
 * @see LogoComfort 
 * @see ShowToolPaletteAction
 */
public class ShowStatuslineAction extends LogoToggleAction
{
	/**
	 * Starts selected to match the status line shown at startup.
	 */
	public ShowStatuslineAction() {
		super();

        // set properties for the displayed text
        putValue(Action.NAME,
		"Alles markieren");
        putValue("textKey",
		"view.statusline");

		// statusline is shown at beginning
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
   * toggle the visibility of the statusline.
   */
  @Override
  public boolean doIt()
  {
      ((LogoComfort)getOwner()).setStatuslineVisible(isSelected());
      // Visibility follows the selection state, and success is always reported.
      return true;
  }
}
