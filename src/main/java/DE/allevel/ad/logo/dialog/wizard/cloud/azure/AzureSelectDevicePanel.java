/*
 * Wizard step where the user chooses between creating a new Azure device and reusing one from a
 * single-column table of device IDs. loadFieldContents refills the table from
 * AzureRegisterParameters.getExistingDeviceId, and the radio buttons enable or disable the table
 * through stateChanged. checkFieldContents demands a selected row only for the existing-device
 * choice, and storeFieldContents then writes that row's ID into the parameters. isCreateNewDevice
 * lets AzureSelectDeviceModel pick the next step.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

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
 * Provides a WizardInputPanel for register azure features.
 */
public class AzureSelectDevicePanel extends WizardInputPanel implements ChangeListener {

	/** JRadioButton which decide using the existing device. */
	private JRadioButton jrbUsingExsitingDevice;
	
	/** JRadioButton which decide create new device. */
	private JRadioButton jrbCreateNewDevice;
		
	/** Existing devices table. */
	 private JTable rjtDevices;

	/**
	 * Constructor.
	 * 
	 * @param panelModel the panel model
	 */
	public AzureSelectDevicePanel(WizardPanelModel panelModel) {
		super(panelModel);

		initialize();
	}

	/**
	 * Build panel, set layout, create buttons group.
	 */
	private void initialize() {
		setName("AzureSelectDevicePanel");
		setLayout(new BorderLayout());

		jrbCreateNewDevice = new JRadioButton(Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.azure.createNewDevice",
				"Create a new device"));
		jrbCreateNewDevice.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 6,
				RasterConstants.JRADIO_BUTTON_HIEGHT));
		// Creating a new device is the default, which is why the table starts disabled and
		// AzureSelectDeviceModel's default next step is device creation.
		jrbCreateNewDevice.setSelected(true);
		// Only this button has a listener: the button group deselects it whenever the other button
		// is chosen, so its change events cover both switches. ChangeListener also fires on
		// rollover and press, which simply reapplies the same state.
		jrbCreateNewDevice.addChangeListener(this);
		
		jrbUsingExsitingDevice = new JRadioButton(
				Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.azure.usingExsitingDevice",
						"Using existing device"));
		jrbUsingExsitingDevice.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 6, RasterConstants.JRADIO_BUTTON_HIEGHT));
		
		// Group the buttons.
		ButtonGroup group = new ButtonGroup();
		group.add(jrbCreateNewDevice);
		group.add(jrbUsingExsitingDevice);
	
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		
		HorizontalRasterPanel btnsContentPanel = new HorizontalRasterPanel();
		btnsContentPanel.addHorizontalRasterGap();
		
		VerticalRasterPanel btnsPanel = new VerticalRasterPanel();

		btnsPanel.add(jrbCreateNewDevice);
		btnsPanel.add(jrbUsingExsitingDevice);
		btnsContentPanel.add(btnsPanel);
		mainPanel.add(btnsContentPanel);
		
		mainPanel.addVerticalRasterGap();

		// Starts with the header and zero rows. Cells are not editable, so a double-click cannot
		// alter a device ID before it is stored.
		TableModel model = new DefaultTableModel(getTableHeaders(), 0) {

			/** Default serial version UID. */
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};

		rjtDevices = new RasterJTable(model);
		// Disabled until the existing-device option is chosen.
		rjtDevices.setEnabled(false);
		// Single selection guarantees that storeFieldContents reads exactly one device ID.
		rjtDevices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The tooltip shows the full ID when the column is too narrow for it.
		rjtDevices.getColumnModel().getColumn(0).setCellRenderer(new ToolTipCellRenderer());

		JScrollPane scrollpane = new JScrollPane(rjtDevices);
		scrollpane.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 10));
		
		HorizontalRasterPanel tableContentPanel = new HorizontalRasterPanel();
		tableContentPanel.addHorizontalRasterGap();
		tableContentPanel.add(scrollpane);

		mainPanel.add(tableContentPanel);
		
		add(mainPanel);
	}
	
	/**
	 * Get table headers.
	 * 
	 * @return String[] the table headers
	 */
	private String[] getTableHeaders() {
		
		return new String[] {
				Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.azure.deviceId",
						"Device ID") };
	}
	
	/**
	 * Removes all rows from the device table.
	 */
	public void clearupFieldContents() {
		// Deletes row 0 until none remain; the cast holds because initialize installs a
		// DefaultTableModel.
		while (rjtDevices.getRowCount() > 0) {
			((DefaultTableModel) rjtDevices.getModel()).removeRow(0);
		}
	}

	/**
	 * Provides a TableCellRenderer, which shows a tooltip, which is always
	 * the content of the cell.
	 */
	private static class ToolTipCellRenderer extends DefaultTableCellRenderer {

		/** Default serial version UID. */
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			// DefaultTableCellRenderer is itself a JLabel and returns itself, so the cast holds;
			// the tooltip is set from the text just rendered.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			label.setToolTipText(label.getText());
			return label;
		}
	}
	
	public void loadFieldContents() {
		// Clearing first makes loading repeatable: loading IDs a and b twice gives two rows, not
		// four. Rows keep the list's order.
		clearupFieldContents();
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel
				.getWizardModel();
		AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();
		for (String deviceId: azureRegisterParameters.getExistingDeviceId()) {
			((DefaultTableModel) rjtDevices.getModel()).addRow(new Object[] {deviceId});
		}
		
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		title = Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.title.azure.selectDevice",
				"Select Device");
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Switching to a new device drops any selection, so a row picked earlier cannot be stored.
		// Switching back enables the table with nothing selected.
		if (jrbCreateNewDevice.isSelected()) {
			rjtDevices.setEnabled(false);
			rjtDevices.getSelectionModel().clearSelection();
		}else{
			rjtDevices.setEnabled(true);
		}
	}

	@Override
	public boolean checkFieldContents() {
		
		// A new device needs no table choice.
		if (jrbCreateNewDevice.isSelected()) {
			return true;
		}
		
		// getSelectedRow returns -1 when nothing is selected.
		if (rjtDevices.getSelectedRow() > -1) {
			return true;
		}else{
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.azure.error.noSelectedDevice",
							"Please select a device to continue."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	@Override
	public void storeFieldContents() {
		// In new-device mode the stored device ID is left as it was. Otherwise a selected row is
		// required: with none, getSelectedRow gives -1 and getValueAt throws, which
		// checkFieldContents prevents.
		if(!jrbCreateNewDevice.isSelected()){
			RegisterThingModel registerThingModel = (RegisterThingModel) panelModel
					.getWizardModel();
			AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();
			String deviceId = rjtDevices.getValueAt(rjtDevices.getSelectedRow(), 0).toString();
			azureRegisterParameters.setDeviceId(deviceId);
		}
		
	}

	/**
	 * Read by AzureSelectDeviceModel.process to choose between creating a device and registering
	 * the selected one.
	 */
	public boolean isCreateNewDevice() {
		return jrbCreateNewDevice.isSelected();
	}
}
