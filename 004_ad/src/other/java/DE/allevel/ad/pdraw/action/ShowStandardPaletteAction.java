/*
 * Shows or hides the north "Standard" toolbar panel of the active application surface by setting
 * its visibility from the toggle state, which starts visible.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowStandardPaletteAction extends LogoToggleAction {
    public ShowStandardPaletteAction() {
        putValue(Action.NAME, "standard");
        putValue("textKey", "view.toolbars.standard");
        setSelected(true);
    }

    public void actionPerformed(ActionEvent ae) {
        super.actionPerformed(ae);
    }

    public boolean doIt() {
        JComponent standardToolBarPanel 
		  = Application.getInstance().getActiveApplicationSurface().getWindowManager().
		  			getToolbarPanel("Standard", "North");
        // Visibility follows isSelected(); the panel is fetched afresh each time rather than
        // cached.
        standardToolBarPanel.setVisible(isSelected());
        return true;
    }
}
