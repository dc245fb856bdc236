/*
 * Opens the offline settings dialog at the hardware page for the drawing handed in through
 * setLogoDrawing, which is meant to be called before doIt. doIt always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

public class HardwareTypeAction extends LogoAction {

    private static final long serialVersionUID = 2541865056066578125L;

    /**
     * Set only through setLogoDrawing; doIt passes it to the panel as is, null included.
     */
    private LogoDrawing logoDrawing;
    
    public HardwareTypeAction () {
        putValue("Name", "Select Hardware");
	}

    public boolean doIt() {
        LogoSettingPanel logoSettingPanel = new LogoSettingPanel(this.logoDrawing);
        logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_HARDWARE);
        logoSettingPanel.displayDialogPanel();
        return true;
    }
    
    /**
     * @param logoDrawing The logoDrawing to set.
     */
    public void setLogoDrawing(LogoDrawing logoDrawing) {
        this.logoDrawing = logoDrawing;
    }

}
