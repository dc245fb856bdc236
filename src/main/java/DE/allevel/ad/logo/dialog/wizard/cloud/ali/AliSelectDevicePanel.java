/*
 * Builds the wizard step where the user either creates a new device or picks one from a read-only,
 * single-column table of existing devices. loadFieldContents empties the table and refills it from
 * the existing devices held in the AliRegisterParameters of the wizard's RegisterThingModel.
 * checkFieldContents rejects the existing-device choice when no row is selected, and
 * storeFieldContents then writes the selected Device and createNewDevice=false back into those
 * parameters. The table is enabled only while the existing-device option is selected, switched by
 * a change listener on the create-new button.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.ali.Device;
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

public class AliSelectDevicePanel extends WizardInputPanel implements ChangeListener {

	private static final long serialVersionUID = 4131699481462305563L;

	/**
	 * Only the create-new button has a listener: because both buttons share one ButtonGroup,
	 * selecting the other button deselects create-new, which also fires its change event.
	 */
	private JRadioButton jrbCreateNewDevice, jrbUsingExsitingDevice;

	/**
	 * Each row holds one Device object in column 0, not its name; the renderer turns it into text.
	 */
	private JTable rjtDevices;

	public AliSelectDevicePanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	private void initialize() {
		setName("AliSelectDevicePanel");

		setLayout(new BorderLayout());

		VerticalRasterPanel mainPanel = new VerticalRasterPanel();

		// Buttons panel
		HorizontalRasterPanel btnsContentPanel = new HorizontalRasterPanel();
		btnsContentPanel.addHorizontalRasterGap();

		jrbCreateNewDevice = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createNewDevice", "Create a new device"));
		jrbCreateNewDevice.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JRADIO_BUTTON_HIEGHT));
		jrbUsingExsitingDevice = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.usingExistingDevice", "Using an existing device"));
		jrbUsingExsitingDevice.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// Create-new is the default, which matches the table starting disabled below.
		jrbCreateNewDevice.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		// AbstractButton change events also fire on rollover, arming and pressing, so stateChanged
		// runs often; it only reads the current selection, so repeated calls give the same result.
		jrbCreateNewDevice.addChangeListener(this);

		group.add(jrbCreateNewDevice);
		group.add(jrbUsingExsitingDevice);

		VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
		btnsPanel.add(jrbCreateNewDevice);
		btnsPanel.add(jrbUsingExsitingDevice);

		btnsContentPanel.add(btnsPanel);
		mainPanel.add(btnsContentPanel);
		mainPanel.addVerticalRasterGap();

		// The headers give one column and zero rows, and no cell can be edited, so rows can only
		// be selected.
		TableModel model = new DefaultTableModel(getTableHeaders(), 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

		};
		rjtDevices = new RasterJTable(model);
		rjtDevices.setEnabled(false);
		rjtDevices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This renderer casts every column-0 value to Device, so rows must only ever hold Device
		// objects.
		rjtDevices.getColumnModel().getColumn(0).setCellRenderer(new ProductCellRenderer());

		JScrollPane scrollpane = new JScrollPane(rjtDevices);
		scrollpane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 10));

		HorizontalRasterPanel tableContentPanel = new HorizontalRasterPanel();
		tableContentPanel.addHorizontalRasterGap();
		tableContentPanel.add(scrollpane);

		mainPanel.add(tableContentPanel);

		add(mainPanel);

	}

	private static class ProductCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -761075989683186096L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rows come only from loadFieldContents, which adds Device objects, so the cast holds;
			// a null entry would fail at getDeviceName.
			Device device = (Device) value;
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			label.setText(device.getDeviceName());
			// The tooltip repeats the name so it stays readable when the narrow cell cuts it off.
			label.setToolTipText(label.getText());
			return label;
		}
	}

	private String[] getTableHeaders() {
		return new String[] { Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.name", "Name") };
	}

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.title.azure.selectDevice", "Select Device");

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The branch uses the current selection, not the event, so every kind of change event
		// gives the same state. Clearing the selection on a switch back means a later switch to
		// existing devices needs a fresh pick, which checkFieldContents enforces.
		if (jrbCreateNewDevice.isSelected()) {
			rjtDevices.setEnabled(false);
			rjtDevices.getSelectionModel().clearSelection();
		} else {
			rjtDevices.setEnabled(true);
		}
	}

	/**
	 * Removing row 0 until none remain empties the table one row at a time.
	 */
	private void clearupFieldContents() {
		while (rjtDevices.getRowCount() > 0) {
			((DefaultTableModel) rjtDevices.getModel()).removeRow(0);
		}
	}

	public void loadFieldContents() {
		// Clearing first stops repeated visits to this step from doubling the rows. The list comes
		// from AliSelectProductModel.process, which queries the devices of the chosen product
		// before moving to this step.
		clearupFieldContents();

		RegisterThingModel registerThingModel = (RegisterThingModel) this.panelModel.getWizardModel();
		AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();

		for (Device device : aliRegisterParameters.getExistingDevices()) {
			((DefaultTableModel) rjtDevices.getModel()).addRow(new Object[] { device });
		}
	}

	public void storeFieldContents() {
		// Nothing is written in the create-new case. Otherwise a row must be selected, because
		// getSelectedRow returns -1 when none is and getValueAt(-1, 0) would throw;
		// checkFieldContents guards this.
		if (!jrbCreateNewDevice.isSelected()) {
			RegisterThingModel registerThingModel = (RegisterThingModel) this.panelModel.getWizardModel();
			AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();

			Device device = (Device) rjtDevices.getValueAt(rjtDevices.getSelectedRow(), 0);
			aliRegisterParameters.setDevice(device);
			aliRegisterParameters.setCreateNewDevice(false);
		}
	}

	public boolean checkFieldContents() {
		// -1 is JTable's value for no selected row.
		if (!jrbCreateNewDevice.isSelected() && -1 == rjtDevices.getSelectedRow()) {
			JOptionPane.showMessageDialog(AliSelectDevicePanel.this, Language.getString("wizard.cloud.ali.error.emptyDevice", "The device name cannot be empty"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Reads the radio button directly, so it is true until the user picks the other option.
	 */
	public boolean isCreateNewDevice() {
		return this.jrbCreateNewDevice.isSelected();
	}

	/**
	 * Switches both radio buttons and the table on or off together.
	 */
	public void setFunctionEnabled(boolean b) {
		this.jrbCreateNewDevice.setEnabled(b);
		this.jrbUsingExsitingDevice.setEnabled(b);
		this.rjtDevices.setEnabled(b);

	}

}
