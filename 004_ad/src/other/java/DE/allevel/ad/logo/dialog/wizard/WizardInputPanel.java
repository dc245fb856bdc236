package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.util.LogoIOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The <code>WizardInputPanel</code> contains GUI elements for input.
 * All these components are laid out on a JPanel (or inherited ones).
 *
 */
public abstract class WizardInputPanel extends RasterBackgroundPanel {

    /**
     * Value returned by getType() if the panel only contains informational text.
     */
    public final static int INFO_PANEL = 0;


    /**
     * Value returned by getType() if the panel is an input panel which contains
     * input fields and some text.
     */
    public final static int INPUT_PANEL = 1;


    /**
     * Value returned by getType() if the panel is an progress/animation panel.
     */
    public final static int PROGRESS_PANEL = 2;

    /**
     * The panel model for which this panel is displayed.
     */
    public WizardPanelModel panelModel;

    /**
     * The text title that always appears above the panel.
     */
    protected String title = "title";

    /**
     * Creates the panel for the given panel model.
     *
     * @param panelModel The wizard panel model of this panel.
     */
    public WizardInputPanel(WizardPanelModel panelModel) {
        // Public field: subclasses and callers read the model through it directly.
        this.panelModel = panelModel;
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * Called by the base to check whether the contents of the
     * panel are acceptable.
     * Each subclass should add code here to check the input fields and
     * show error message dialogs if there are erroneous entries.
     *
     * @return false if the contents was not entered correctly, otherwise true.
     */
    public boolean checkFieldContents() {
        // The default accepts everything. WizardDialog does not store or process the panel while
        // this returns false.
        return true;
    }

    /**
     * Provides the icon for the panel. The icon is used by the program base
     * 'title panel', which displays the panels title and icon.
     *
     * @return The icon which shall be displayed in the 'title panel' by the program base.
     */
    public abstract Icon getIcon();

    /**
     * Provides the progress panel object. Called by the program base.
     * The progress panel must be set independently from the input panel.
     *
     * @return progressPanel The progress panel object for this Wizard panel.
     */
    public AbstractWizardProgressPanel getProgressPanel() {
        // Returns a new instance on every call, and WizardDialog calls it each time a step is
        // shown.
        return new DefaultWizardProgressPanel();
    }

    /**
     * Returns the text for titel panel, which appears in the titel panel on top
     * of the panel.
     *
     * @return The title of the panel which appears in the titel panel of a wizard.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the panel type.
     *
     * @return The type of the panel, which should be one of <code>INFO_PANEL</code>, <code>INPUT_PANEL</code> or <code>PROGRESS_PANEL</code>.
     */
    public int getType() {
        // Panels that do not override this report themselves as input panels.
        return WizardInputPanel.INPUT_PANEL;
    }

    /**
     * An error has occurred while processing the input.
     * So now the error message must be presented to the user in the form of
     * a modal dialog.
     *
     * @param exception Exception that occured during the processing.
     */
    public void handleProcessException(Exception exception) {
        // Uses the exception's toString, so the class name appears in the message.
        String errorText = "Error:\n" + exception;
        if (exception instanceof LogoIOException && ((LogoIOException) exception).getFile() != null) {
            // For a LogoIOException that carries a file, the file path is added after a blank
            // line.
            errorText += "\n\n" + ((LogoIOException) exception).getFile().getPath();
        }
        // Modal. Processing results are not handled further until the user closes it.
        JOptionPane.showMessageDialog(this, errorText, "Wizard", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Initializes the fields of the panel.
     * This method has to be overridden by inherited classes to setup the fields in the panel.
     */
    public void initializeFieldContents() {
    }

    /**
     * Loads field contents from the model.
     * This method is always called before the panel gets displayed.
     */
    public void loadFieldContents() {
    }

    /**
     * Called when the processing of the wizard has been finished.
     * This method is automatically called by <code>WizardDialog</code> in order to
     * to enable <code>WizardInputPanel</code> to do some clean up work.
     * Since each class might do something different here,
     * inheriting classes should override this method and add the relevant code.
     */
    public void processingFinished() {
    }

    /**
     * Sets the labels text content of all label objects in the <code>WizardInputPanel</code>.
     * This method is called by the class user of this class.
     * This method has to be overridden by inherited class to set all labels of the input panel.
     */
    public abstract void setLabels();

    /**
     * Sets the title text of the panel that appears on top of the panel.
     *
     * @param newTitle The new title of the panel which appears above the panel.
     */
    public void setTitle(String newTitle) {
        title = newTitle;
    }

    /**
     * Writes field content into the model.
     * This method is called whenever the user clicks on "next".
     */
    public void storeFieldContents() {
    }

    /**
     * Returns the help id string of the panel; empty by default.
     */

    public String getHelpIdString() {
        // An empty string means no help ID is set.
        return "";
    }

    /**
     * Does nothing by default; subclasses may override it to refresh their data.
     */
    public void refreshData() {
    }
}
