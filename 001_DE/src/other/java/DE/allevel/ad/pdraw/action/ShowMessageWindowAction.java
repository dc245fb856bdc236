package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This action is the default action that is responsible for showing and
 * hiding the message window.
 * It lets the user toggle the message window.
 * It listens to the opening and closing of the border panel so that the
 * action is in sync with the state of the message window.
 * @see DE.allevel.ad.pdraw.app.LogoComfort#setLogWindowVisible
 */
public class ShowMessageWindowAction extends LogoToggleAction
    implements BorderPanelPane.BorderPanelListener
{
    public ShowMessageWindowAction() {
        super();

        // set properties for the displayed text
        putValue(Action.NAME,
            "message window");
        putValue("textKey",
            "view.messageWindow");

        // message window is not shown at beginning
        setSelected(false);
    }

  @Override
  public void actionPerformed(ActionEvent e)
  {
	super.actionPerformed(e);
  }

  /**
   * callback for the BorderPanel listener
   * @see BorderPanelPane.BorderPanelListener
   * @see BorderPanelPane.BorderPanel
   */
  public void borderPanelClosed(BorderPanelPane.BorderPanel bp)
  {
    // Keeps the toggle in sync when the panel is closed from the panel itself. setSelected is
    // called directly, not through the action manager.
    setSelected(false);
  }

  /**
   * callback for the BorderPanel listener
   * @see BorderPanelPane.BorderPanelListener
   * @see BorderPanelPane.BorderPanel
   */
  public void borderPanelOpened(BorderPanelPane.BorderPanel bp)
  {
    // Keeps the toggle in sync when the panel is opened elsewhere.
    setSelected(true);
  }

  /**
   * callback for the BorderPanel listener
   * @see BorderPanelPane.BorderPanelListener
   * @see BorderPanelPane.BorderPanel
   */
  public void borderPanelMoved(BorderPanelPane.BorderPanel bp)
  {
  }
  
  @Override
  public boolean doIt()
  {
    ((LogoComfort)getOwner()).setLogWindowVisible(isSelected());
    // The window visibility follows the selection state, and success is always reported.
    return true;
  }
}
