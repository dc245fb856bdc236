package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * This panel views preference settings for the Pulse Relay Parameter
 */
public class PulseRelayPanel extends BlockParameterPanel {

    /**
     * Radio button to prefere S Input
     */
    private JRadioButton fSetPreferredButton;

    /**
     * Radio button to prefere R Input
     */
    private JRadioButton fResetPreferredButton;

    /**
     * Constructor builds up a <code>Radio Button Panel</code> for setting
     * preferences
     * 
     * @param panels A Vector besides the created Contents will be added in here
     * @param parameterReference The Paramater to view
     */
    public PulseRelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        Box panel = new Box(BoxLayout.Y_AXIS);
        this.addParameterPane(panel);

        this.fSetPreferredButton = new JRadioButton();
        this.fResetPreferredButton = new JRadioButton();

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.fSetPreferredButton);
        buttonGroup.add(this.fResetPreferredButton);

        panel.add(Box.createVerticalStrut(10));
        // The reset option is shown above the set option.
        panel.add(this.fResetPreferredButton);
        panel.add(this.fSetPreferredButton);

		Hardware hw = ((BlockParameter) parameterReference).getBlock()
		.getWiringDiagram().getHardware();

		// Hiding the box does not stop load and store, so a preference of "SR" or "RS" is still
		// written on every store.
		if (!hw.supports("pulseRelayWithSetInput"))
			panel.setVisible(false);
    }

    /**
     * checks if the preferences has changed
     * 
     * @return returns true if the selection changed
     */
    @Override
    public boolean checkChanged() {
        // The cast comes before the super check, so a parameter of another type fails even when
        // super reports a change.
        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) this.getParameterReference();
        if (super.checkChanged())
            return true;
        // Matches storeFieldContents, which writes "SR" for set-preferred and "RS" otherwise.
        return this.fSetPreferredButton.isSelected() != "SR".equals(pulseRelayParameter.getPreference());
    }

    @Override
    public void loadFieldContents() {
        super.loadFieldContents();
        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) this.getParameterReference();
        boolean setPreference = pulseRelayParameter.isSetPreferred();
        this.fSetPreferredButton.setSelected(setPreference);
        // Both buttons are set explicitly, so exactly one is selected after loading.
        this.fResetPreferredButton.setSelected(!setPreference);
    }

    @Override
    public void storeFieldContents() {
        super.storeFieldContents();
        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) this.getParameterReference();
        boolean setPreferred = this.fSetPreferredButton.isSelected();
        if (setPreferred)
            pulseRelayParameter.setPreference("SR");
        else
            pulseRelayParameter.setPreference("RS");
    }

    @Override
    public void setLabels() {
        super.setLabels();
        this.fSetPreferredButton.setText(Language.getString("pulseRelayPanel.setPreferred", "S-Input preferred"));
        this.fResetPreferredButton.setText(Language.getString("pulseRelayPanel.resetPreferred", "R-Input preferred"));
    }

}
