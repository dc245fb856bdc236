/*
 * A wizard step that lets the user either create a new thing or pick one from a table of existing
 * thing names. loadFieldContents refills the table from the wizard's AWSRegisterParameters. The
 * radio buttons drive the table: it is enabled only while "use existing" is chosen.
 * checkFieldContents gates moving on, and storeFieldContents then writes the chosen name into the
 * RegisterThingModel and the CSR common name. Nothing is stored when "create new" is selected.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Wizard-Panel for Select Thing
 */
public class AWSSelectThingPanel extends WizardInputPanel implements ChangeListener {

    /**
     * Shares a ButtonGroup with jrbCreateNewThing, so exactly one of the two is selected at any
     * time.
     */
    private JRadioButton jrbUsingExsitingThing;
    private JRadioButton jrbCreateNewThing;
    
    /**
     * Single-column, read-only table of existing thing names; it is enabled only while the
     * existing-thing option is selected.
     */
    private JTable rjtThings;

    private static final long serialVersionUID = 1L;

    public AWSSelectThingPanel(WizardPanelModel panelModel) {
        super(panelModel);
        initialize();
    }

    private void initialize() {

        // set the name of the wizard panel
        this.setName("AWSSelectThingPanel");

        // global layout
        this.setLayout(new BorderLayout());

        // Both radio buttons get the same fixed preferred size of six raster units by one
        // radio-button height.
        jrbUsingExsitingThing  = new JRadioButton(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.usingExistingThing", "Using existing thing"));
        jrbUsingExsitingThing.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JRADIO_BUTTON_HIEGHT));

        jrbCreateNewThing = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.createNewThing", "Create a new thing"));
        jrbCreateNewThing.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JRADIO_BUTTON_HIEGHT));

        // Create-new is the default, which matches the table being created disabled further down.
        jrbCreateNewThing.setSelected(true);

        final ButtonGroup group = new ButtonGroup();
        // Only this button gets the listener; deselecting it (because the other button was chosen)
        // also fires a change, so one listener covers both transitions.
        jrbCreateNewThing.addChangeListener(this);
        group.add(jrbCreateNewThing);

        group.add(jrbUsingExsitingThing);
        
        final VerticalRasterPanel mainPanel = new VerticalRasterPanel();

        // Add radios panel
        final HorizontalRasterPanel btnsContentPanel = new HorizontalRasterPanel();
        btnsContentPanel.addHorizontalRasterGap();
        
        final VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
        btnsPanel.add(jrbCreateNewThing);
        btnsPanel.add(jrbUsingExsitingThing);
        
        btnsContentPanel.add(btnsPanel);
        
        mainPanel.add(btnsContentPanel);

        // -- vertical gap
        mainPanel.addVerticalRasterGap();

        // Registered things table
        final TableModel model = new DefaultTableModel(getTableHeaders(), 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        rjtThings = new RasterJTable(model);
        // Starts disabled to agree with the default create-new selection; stateChanged toggles it
        // afterwards.
        rjtThings.setEnabled(false);
        rjtThings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only column 0 exists, so this covers every cell.
        rjtThings.getColumnModel().getColumn(0).setCellRenderer(new ToolTipCellRenderer());

        final JScrollPane scrollpane = new JScrollPane(rjtThings);
        scrollpane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 10));

        final HorizontalRasterPanel tableContentPanel = new HorizontalRasterPanel();
        tableContentPanel.addHorizontalRasterGap();
        tableContentPanel.add(scrollpane);

        mainPanel.add(tableContentPanel);

        this.add(mainPanel);
    }
    
    /**
     * Reuses the default label renderer and copies the rendered text into the tooltip, so hovering
     * shows the full name.
     */
    class ToolTipCellRenderer extends DefaultTableCellRenderer{
        private static final long serialVersionUID = 1L;
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
                final int column) {
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setToolTipText(label.getText());
            return label;

        }
    }

    private String[] getTableHeaders() {
        return new String[] { Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.name", "Name") };
    }

    /**
     * Empties the table by repeatedly removing row 0 until the row count reaches zero; the cast
     * assumes the DefaultTableModel built in initialize.
     */
    public void clearupFieldContents() {

        while(rjtThings.getRowCount() > 0) {
            ((DefaultTableModel)rjtThings.getModel()).removeRow(0);
        }
    }

    public Icon getIcon() {
        return null;
    }

    public void setLabels() {
        // set title
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.selectThing", "Select Thing");
    }

    /**
     * Clears first so repeated visits to this step do not append duplicate rows, then adds one row
     * per existing name in list order.
     */
    public void loadFieldContents() {

        clearupFieldContents();

        // load the existing things into the table
        final RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
        
        // Get the Register Parameters from the model.
        final AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters)registerThingModel.getRegisterParameters();
        
        for (String thing : awsRegisterParameters.getExistingThingNames()) {
            ((DefaultTableModel)rjtThings.getModel()).addRow(new Object[] { thing });
        }
    }
    
    /**
     * Create-new always passes. Otherwise a row must be selected, and its name must match the
     * allowed character pattern. Each failure shows an error dialog titled with the panel title
     * and returns false.
     */
    public boolean checkFieldContents() {
        if (jrbCreateNewThing.isSelected()){
            return true;
        }

        if (rjtThings.getSelectedRow() > -1){
            final String selectedThingName = rjtThings.getValueAt(rjtThings.getSelectedRow(), 0).toString();
            // The pattern uses the * quantifier, so an empty name also matches.
            if (!Pattern.matches("^[\\p{Alnum}-_]*$", selectedThingName)) {
                JOptionPane.showMessageDialog(this,
                        Language.getString("wizard.cloud.aws.error.invalidThingName", "Must contain only alphanumeric characters and/or the following: -_"),
                        this.getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

        JOptionPane.showMessageDialog(this,
                Language.getString("wizard.cloud.aws.error.noSelectedThing", "Please select a thing to continue."),
                this.getTitle(), JOptionPane.ERROR_MESSAGE);

        return false;
    }

    /**
     * Relies on checkFieldContents having passed: with no row selected, getSelectedRow returns -1
     * and getValueAt would be called with that index.
     */
    public void storeFieldContents() {
        if (!jrbCreateNewThing.isSelected()){
            final RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
            final AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters)registerThingModel.getRegisterParameters();
            final String thingName = rjtThings.getValueAt(rjtThings.getSelectedRow(), 0).toString();
            registerThingModel.setThingName(thingName);
            
            // The same name becomes the CSR common name, so the certificate request is tied to the
            // selected thing.
            awsRegisterParameters.getCsrParameters().setCommonName(thingName);
        }
    }

    public boolean isCreateNewThing(){
        return jrbCreateNewThing.isSelected();
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        if (jrbCreateNewThing.isSelected()) {
            rjtThings.setEnabled(false);
            rjtThings.getSelectionModel().clearSelection();
        } else {
            rjtThings.setEnabled(true);
        }
    }
}
