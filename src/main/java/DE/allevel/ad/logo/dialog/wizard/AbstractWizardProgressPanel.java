package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;

public abstract class AbstractWizardProgressPanel extends RasterBackgroundPanel implements WizardProgressListener {

public AbstractWizardProgressPanel() {

  setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

}

public abstract void setProgress(Object source, ProgressInfo progress);

/**
 * Sets the object that provides the values that are shown with this progress panel.
 */
public void setProgressInfo(ProgressInfo progressInfo) {

  // Registers this panel as a progress listener on progressInfo. A null argument throws a
  // NullPointerException here.
  progressInfo.addProgressListener(this);

}

}
