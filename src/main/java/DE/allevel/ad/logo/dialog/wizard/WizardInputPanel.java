package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.util.LogoIOException;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
* This superclass defines the common requirements for all input panels used inside a wizard dialog.
* 
*/
public abstract class WizardInputPanel extends RasterBackgroundPanel {

    /** Id for a elements from info panel.*/
    public static final int INFO_PANEL = 0;
    /** Id for a elements from input panel.*/
    public static final int INPUT_PANEL = 1;
    /** Id for progress panel. */
    public static final int PROGRESS_PANEL = 2;

    /** Reference from panel to it model.*/
    public WizardPanelModel panelModel;

    /** The panels title */
    protected String title = "title";

    /**
     * Constructs a standard view for wizard with a reference to the
     * underlying model.
     *
     * @param panelModel wizard model
     */
    public WizardInputPanel(WizardPanelModel panelModel) {
        // The reference is stored as given, without a null check.
        this.panelModel = panelModel;
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * Check the content of all elements.
     * If all data is correct, it returns true. Otherwise it will return false.
     * This method doesn't show any errors.
     */
    public boolean checkFieldContents() {
        // The default accepts everything. Subclasses return false to stop Next and Finish; that
        // path shows no error of its own.
        return true;
    }

    /**
     * Simple return of a icon, which can be used for the wizard dialog.
     */
    public abstract Icon getIcon();

    /**
     * Simple return for a progress panel. It's not mandatory to overwrite this method. The default is the
     * default progress panel of the wizard.
     *
     * @return container for the progress from a processing
     */
    public AbstractWizardProgressPanel getProgressPanel() {
        // Returns a new instance on every call, and WizardDialog asks for it each time a step is
        // shown.
        return new DefaultWizardProgressPanel();
    }

    /**
     * Returns the title of this panel.
     *
     * @return title of this panel
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns whether an take action component is included or not.
     *
     * @return <code>INPUT_PANEL</code> if it has an take action component
     *         or <code>INFO_PANEL</code> if it only show information at all.
     */
    public int getType() {
        // Info-only panels override this to return INFO_PANEL; this default never returns
        // PROGRESS_PANEL.
        return INPUT_PANEL;
    }

    /**
     * Show processing exceptions inside a MessageBox. It will show the path from the file if available.
     *
     * @param e is the thrown exception
     */
    public void handleProcessException(Exception e) {
        // The default text uses the exception's toString, which includes its class name.
        String errorText = "Error:\n" + e;
        // The file path is appended only for a LogoIOException that has a file. A
        // RegisterFailedException shows its message alone, without the "Error:" prefix.
        if (e instanceof LogoIOException && ((LogoIOException) e).getFile() != null) {
            errorText += "\n\n" + ((LogoIOException) e).getFile().getPath();
        }else if (e instanceof RegisterFailedException) {
        	errorText = e.getMessage();
		}
        // The panel is the parent component, so the message box is placed relative to the wizard.
        JOptionPane.showMessageDialog(this, errorText, "Wizard", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Overwrite this method for initializing the field contents after creating the panel.
     * If there isn't anything to overwrite, let this method empty.
     */
    public void initializeFieldContents() {

    }

    /**
     * Load all necessary data from the model's map.
     */
    public void loadFieldContents() {
    }

    /**
     * Called after the processing from a panel was finished.
     */
    public void processingFinished() {
    }

    /**
     * Overwrite this method for create and set all labels for an input panel.
     */
    public abstract void setLabels();

    /**
     * Set the title of the panel's header.
     *
     * @param newTitle panel's title
     */
    public void setTitle(String newTitle) {
        // Only stores the text. WizardDialog reads it through getTitle when it builds the title
        // panel, so a change appears the next time the step is shown.
        title = newTitle;
    }

    /**
     * Call this to tell the InputPanel to store all it's data inside the Map,
     * given from the WizardDialog. This is important for 
     * <ul><li>the following panel, because of a use of stored data
     * <li>the wizard to have all needed data
     * </ul>
     * <p>
     * <b>Attention</b>: This will not check the given data as valid.
     */
    public void storeFieldContents() {
    }

    /**
	 * Returns the help id of this panel.
	 * @return help Id
	 */
    public String getHelpIdString() {
        return "";
    }
    
    public void refreshData() {
	}
    
    /**
     * Own JLabel which can be drawn above the Raster.
     */
    protected class RasterJLabel extends JLabel {

        private static final long serialVersionUID = 1L;

        /**
         * Sets the label for a raster-position, like TableCollum or Input/Output 
         */
        public RasterJLabel(String text) {
            super (text);
            // The width is six raster units minus 2 pixels, so the label fits one raster position.
            this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2, RasterConstants.LABEL_HEIGHT));
        }
    }
}
