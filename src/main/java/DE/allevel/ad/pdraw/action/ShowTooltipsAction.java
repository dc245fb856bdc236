package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ToolTipManager;

public class ShowTooltipsAction
    extends LogoToggleAction
{
  public ShowTooltipsAction()
  {
    super();

    // set properties for the displayed text
    putValue(Action.NAME,
        "tooltips");
    putValue("textKey",
        "view.tooltips");

    // tooltips are enabled at beginning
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
   * Enable or disable the tool tips.
   */
  @Override
  public boolean doIt()
  {
    // ToolTipManager is a single shared instance. This switches tooltips for every Swing component
    // in the application.
    ToolTipManager.sharedInstance().setEnabled(isSelected());
    return true;
  }
}
