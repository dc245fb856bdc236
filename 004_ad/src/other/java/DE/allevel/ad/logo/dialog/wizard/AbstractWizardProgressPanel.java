package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;

/**
 * Abstract superclass of wizard progress panels, which listen to progress information
 * and display the current progress.
 *
 */
public abstract class AbstractWizardProgressPanel extends RasterBackgroundPanel implements WizardProgressListener {


    /**
     * Default ctor.
     */
    public AbstractWizardProgressPanel() {
        super();
        // Matches the raster component background used by the wizard panels.
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * Sets the new progress on the progress panel.
     *
     * @param source Object that sent the progress information.
     * @param progressInfo Progress information, such as current procent, text label, etc.
     */
    public abstract void setProgress(Object source, ProgressInfo progressInfo);

    /**
     * Registers this panel as listener of the given progress information.
     *
     * @param progressInfo Progress information, such as current procent, text label, etc.
     */
    public void setProgressInfo(ProgressInfo progressInfo) {
        // Each call adds another registration. Nothing here removes this panel from an earlier
        // ProgressInfo.
        progressInfo.addProgressListener(this);
    }
}
