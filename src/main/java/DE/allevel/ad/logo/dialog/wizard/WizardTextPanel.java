package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

/**
 * An wizard text panel is a wizard panel with only a description text in an text area.
 * The plugin only has to set the description text. The description text is displayed in the
 * middle of the panel, showing the information about the following wizard panel
 * to the user.
 */
public abstract class WizardTextPanel extends WizardInputPanel {

    /**
     * Text area for showing the description about the next wizard panel contents to the user.
     */
    protected JTextArea taDescription;


    /**
     * Creates WizardTextPanel and sets the corresponding wizard panel model.
     *
     * @param panelModel The wizard panel model used for this wizard text panel.
     */
    public WizardTextPanel(WizardPanelModel panelModel) {
        // The superclass constructor sets the panel model and background before the layout is
        // replaced.
        super(panelModel);
        setLayout(new BorderLayout());
        taDescription = new JTextArea();
        // Read-only, with the panel background so it looks like plain text rather than an input
        // field.
        taDescription.setEditable(false);
        taDescription.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // BorderLayout's CENTER region lets the text area fill all the space the panel has.
        add(taDescription, BorderLayout.CENTER);

    }

    /**
     * Sets strings of the label object of the <code>WizardInputPanel</code>.
     * This method is called by the class user of this class whenever a <code>WizardInputPanel</code> is displayed.
     * It has to be overridden by inherited class to set all labels of the input panel.
     */
    public abstract void setLabels();

    /**
     * Sets the text of the text area. This text is shown between the
     * wizard panel header and the buttons on the bottom of the dialog.
     *
     * @param text the new text.
     */
    public void setText(String text) {
        // Replaces the whole text; it does not append.
        taDescription.setText(text);
    }
}
