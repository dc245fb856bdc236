package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;

import javax.swing.Icon;

/**
 * Abstract superclass of all wizard header panels. Subclasses should show the
 * user what are the current wizard dialog headers.
 *
 */
public abstract class AbstractWizardHeaderPanel extends RasterBackgroundPanel {

    /**
     * Default ctor.
     */
    public AbstractWizardHeaderPanel() {
    }

    /**
     * Sets the header text.
     *
     * @param header The new header.
     */
    public abstract void setHeader(String header);

    /**
     * Sets the icon; how it is displayed on the screen depends on the actual subclass.
     *
     * @param icon The new icon.
     */
    public abstract void setIcon(Icon icon);
}
