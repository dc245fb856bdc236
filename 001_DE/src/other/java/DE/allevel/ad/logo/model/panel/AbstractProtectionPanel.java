package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents a parameter panel, which includes the
 * protection panel.
 *
 */
public class AbstractProtectionPanel extends BlockParameterPanel {
    protected JLabel    lCurrentParameterText;
    protected JLabel    fCurrentParameterTextMinPanel; // Text of the current parameter
    protected BorderJPanel      fMinimizedPanel;
    protected BorderJPanel      currentParameterBorderPanel;
    protected JCheckBox cbProtection; // cb for the protection entry.


    /**
     * Leaves every field null, including cbProtection; loadFieldContents, setLabels and
     * storeFieldContents check cbProtection for null so that panels built this way can still pass
     * through them.
     */
    public AbstractProtectionPanel() {
    }

    /**
     * Constructor for the AbstractProtectionPanel class.
     * @param panels     A vector for the adapters.
     * @param parameterReference
     *                    A reference to the parameter.
     * @param simulationMode
     *                    Whether the current parameter is shown as well.
     */
    public AbstractProtectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);

        // Created before the simulation-mode branch, so the protection checkbox exists in both
        // modes.
        cbProtection = new JCheckBox();
        globalParamPane.add(cbProtection);

        // The current-parameter border panel and its label exist only in simulation mode. Outside
        // it getMinimizedPanel returns null, and setLabels skips the title.
        if(simulationMode) {
            currentParameterBorderPanel = new BorderJPanel();
            currentParameterBorderPanel.setAlignmentX(20);
            currentParameterBorderPanel.setLayout(new BorderLayout());

            actualPane.add(currentParameterBorderPanel);

            // This filler has a minimum width of 20 and zero height, so the bold label sits
            // indented from the left edge of the border.
            currentParameterBorderPanel.add(new JPanel() {
                @Override
                public Dimension getMinimumSize() {
                    return new Dimension(20,0);
                }
            },"West");
            // A single space gives the label a text height before the first parameterUpdated call
            // supplies real text.
            lCurrentParameterText = new JLabel(" ");
            // Style 1 is Font.BOLD.
            lCurrentParameterText.setFont(new Font("Dialog",1,12));
            currentParameterBorderPanel.add(lCurrentParameterText);
        }
    }

    /**
     * Sets the visibility of the protection checkBox
     * @param visable
     */
    public void setProtectionVisible(boolean visable) {
        cbProtection.setVisible(visable);
    }

    /**
     * Override of AbstractParameterPanel
     * @see AbstractParameterPanel#checkChanged()
     */
    @Override
    public boolean checkChanged() {
        // A changed protection flag alone marks the panel as changed, so the superclass is not
        // consulted.
        if( cbProtection.isSelected() != ((ProtectionParameter)fParameterReference).getProtection() ) {
            return true;
        }
        return super.checkChanged();
    }

    /**
     * Overload of the BlockParameterPanel
     * @see BlockParameterPanel#checkFieldContents()
     */
    @Override
    public boolean checkFieldContents(){
        return super.checkFieldContents();
    }

    /**
     * Gets the minimized panel.
     * @return the minimized panel
     */
    @Override
    public JComponent getMinimizedPanel(){
        return currentParameterBorderPanel;
    }

    /**
     * Overload of the BlockParameterPanel
     * @see BlockParameterPanel#loadFieldContents()
     */
    @Override
    public void loadFieldContents() {
        super.loadFieldContents();
        ProtectionParameter pp = (ProtectionParameter)fParameterReference;

        if(cbProtection != null)
            cbProtection.setSelected(pp.getProtection());
    }

    /**
     * Updates the parameter.
     * @param e - the parameter update event object
     * @see ParameterUpdateListener#parameterUpdated(ParameterUpdateEvent)
     */
    @Override
    public void parameterUpdated(ParameterUpdateEvent e) {
        BlockParameter bp = (BlockParameter) fParameterReference;
        String text =  bp.getCurrentParameterText();

        // Both labels receive the same string after replaceLineFeedBySlash.
        text = replaceLineFeedBySlash(text);

        lCurrentParameterText.setText(text);
        // This label is optional and is only updated when it is set.
        if (fCurrentParameterTextMinPanel != null) {
            fCurrentParameterTextMinPanel.setText(text);
        }
    }

    /**
     * Sets the labels.
     * @see BlockParameterPanel#setLabels()
     */
    @Override
    public void setLabels() {
        super.setLabels();

        if (cbProtection != null)
            cbProtection.setText(Language.getString("dialog.parameter.protection", "Protection active"));
        // Guarded by fSimulationMode because currentParameterBorderPanel is created only in that
        // mode.
        if (fSimulationMode)
            currentParameterBorderPanel.setTitle(Language.getString("dialog.parameter.currentParameter", "Current parameter"));

    }

    /**
     * Overload of the BlockParameterPanel
     * @see BlockParameterPanel#storeFieldContents()
     */
    @Override
    public void storeFieldContents(){
        // The superclass stores first; the protection flag is then written to the
        // ProtectionParameter.
        super.storeFieldContents();

        if (cbProtection != null)
            ((ProtectionParameter)fParameterReference).setProtection(cbProtection.isSelected());
    }
}
