/*
 * Toolbar close command. In project mode it closes the whole network project. Otherwise it closes
 * one diagram view through a DiagramViewCloser, using fViewToClose when that is set and the
 * current drawing view when it is not.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.JOptionPane;

public class ToolbarCloseAction extends CloseAction {

    private View fViewToClose = null;

    public ToolbarCloseAction() {
        super();
        putValue("Name", "Schließen");
        putValue("textKey", "file.close");
        putValue("defaultText", "file.close");
        putValue("SmallIcon", Global.getIcon("Close.png"));
    }

    @Override
    public boolean doIt() {
        if (Application.getInstance().isProjectModel()) {
            NetworkProject.getInstance().closeProject(false);
            // The outcome of closeProject is not checked, so project mode always reports success.
            return true;
        } else {
            View view = null;
            if (fViewToClose != null) {
                view = fViewToClose;
            } else {
                view = getDrawingView();
            }
            ViewCloser<View> viewCloser = new DiagramViewCloser<View>();
            // Succeeds only when the closer returns JOptionPane.OK_OPTION; any other value gives
            // false.
            return viewCloser.close(view) == JOptionPane.OK_OPTION;
        }
    }
}
