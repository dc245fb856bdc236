package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog for changing the parameters of the basic block pulse relay.
 */
public class PulseRelayPanel extends BlockParameterPanel {

    /**
     * "Set preferred" radio button.
     */
    private JRadioButton fSetPreferredButton;

    /**
     * "Reset preferred" radio button.
     */
    private JRadioButton fResetPreferredButton;

    /**
     * Constructs a new pulse relay dialog.
     */
    public PulseRelayPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

        super(panels, parameterReference, simulationMode);

        fSetPreferredButton = new JRadioButton();
        // Both buttons are 13 raster units wide and sit inside an input group that is 15 units
        // wide.
        fSetPreferredButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 13,
                                                           RasterConstants.JRADIO_BUTTON_HIEGHT));

        fResetPreferredButton = new JRadioButton();
        fResetPreferredButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 13,
                                                             RasterConstants.JRADIO_BUTTON_HIEGHT));
        // Create a button group to connect the two buttons
        ButtonGroup buttonGroup = new ButtonGroup();
        // The group allows at most one of the two buttons to be selected. loadFieldContents
        // selects one of them.
        buttonGroup.add(fSetPreferredButton);
        buttonGroup.add(fResetPreferredButton);

        // One horizontal raster per button
        HorizontalRasterPanel firstGroup = new HorizontalRasterPanel();
        HorizontalRasterPanel secondGroup = new HorizontalRasterPanel();

        // Add the buttons to the corrasponding positions in the hRasterpanel
        firstGroup.add(fResetPreferredButton);
        // Reset preferred is in the upper row and set preferred in the lower row.
        secondGroup.add(fSetPreferredButton);

        // Vertical raster stacking the two rows
        JPanel panel = new VerticalRasterPanel();
        // add the two horizontal rasters
        panel.add(firstGroup);
        panel.add(secondGroup);

        RasterGroupPanel titlePanel = new RasterGroupPanel("raster.titlepanel.input", "Input");

        titlePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15,
                                                  RasterConstants.RASTER_SIZE * 3 + 12));
        titlePanel.getContentPane().add(panel);
        titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fSetPreferredButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fResetPreferredButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        addParameterPane(titlePanel.getSecondLevelRasterGroupPanel());
        // Requires a BlockParameter whose block belongs to a wiring diagram.
        Hardware hw = ((BlockParameter) parameterReference).getBlock().getWiringDiagram().getHardware();
        // On hardware without this feature the group is only hidden. Loading and storing still
        // run, so a preference is written either way.
        if (!hw.supports("pulseRelayWithSetInput"))
            titlePanel.setVisible(false);
    }

    /**
     * Returns true if some changes has been done.
     */
    @Override
    public boolean checkChanged() {

        // Only "SR" counts as set preferred. Any other preference, null included, is compared as
        // reset preferred.
        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) getParameterReference();

        // did any change apply to the parent panel
        if (super.checkChanged()) {
            return true;
        }

        // did any change apply to this panel?
        return fSetPreferredButton.isSelected() !=
               "SR".equals(pulseRelayParameter.getPreference());
    }

    /**
     * Transfers the parameter fields to the current panel fields.
     */
    @Override
    public void loadFieldContents() {

        // do parent stuff
        super.loadFieldContents();

        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) getParameterReference();

        boolean setPreference = pulseRelayParameter.isSetPreferred();

        // Selecting one button deselects the other through the group, so after these two calls
        // exactly one button is selected.
        fSetPreferredButton.setSelected(setPreference);
        fResetPreferredButton.setSelected(!setPreference);
    }

    /**
     * Transfers the panels fields to the selected parameter object. Will be called anytime while closing the panel.
     */
    @Override
    public void storeFieldContents() {

        // do parent stuff
        super.storeFieldContents();

        PulseRelayParameter pulseRelayParameter = (PulseRelayParameter) getParameterReference();

        boolean setPreferred = fSetPreferredButton.isSelected();

        // An unselected set button means reset preferred was chosen, so "RS" is written.
        if (setPreferred) {
            pulseRelayParameter.setPreference("SR");
        } else {
            pulseRelayParameter.setPreference("RS");
        }
    }

    /**
     * Sets all labels to the their language dependent value.
     */
    @Override
    public void setLabels() {
        super.setLabels();
        fSetPreferredButton.setText(Language.getString("pulseRelayPanel.setPreferred",
                                                       "S-Input preferred"));
        fResetPreferredButton.setText(Language.getString("pulseRelayPanel.resetPreferred",
                                                         "R-Input preferred"));
    }
}
