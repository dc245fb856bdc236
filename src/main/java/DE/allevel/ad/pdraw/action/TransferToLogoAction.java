/*
 * An action that starts a download of the current project through LogoComfort.download and
 * requests a wait cursor while it runs. setEnabled refuses to enable it in the demo version, and
 * it lists OnlineTestTool and the info window panel as contexts that disable it.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

/**
 * Transfer Project to Logo
 */
public class TransferToLogoAction extends LogoAction {

    /**
     * Also stored as the action's "Name" value in the constructor.
     */
    public final static String ACTION_NAME = "toLogo";

    /**
     * Standard constructor
     */
    public TransferToLogoAction() {
        super();
        this.putValue("Name", ACTION_NAME);
        this.putValue("textKey", "extra.transfer.toLogo");
        this.putValue("SmallIcon",
                ImageScaleUtil.getInstance().getScaleIcon("Download.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // A tool class and a panel id string share this list of disabling contexts.
        disabledContextVector = new Vector<Object>();
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
     */
    @Override
    public boolean doIt() {
        ((LogoComfort) getOwner()).download(null);

        // Returns true whatever the download does.
        return true;
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
     */
    public boolean needsWaitCursor() {
        return true;
    }


    /**
     * For demo version, do not enable this action.
     *
     * @see javax.swing.AbstractAction#setEnabled(boolean)
     */
    @Override
    synchronized public void setEnabled(boolean newValue) {
        // In a demo version the requested value is ignored and the action stays disabled;
        // otherwise the value is passed through.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }
}
