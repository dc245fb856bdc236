/*
 * Swing panel that edits the remote side of a network block's NetworkParameter: the remote device
 * or a typed IP address, its device type, and the remote address. That address is an S7-style
 * block type and number, a V or DB byte and bit, or a Modbus type and address. Picking a device
 * sets the device-type list, which rebuilds the block-type list, which switches a CardLayout to
 * the matching address card and sets spinner limits. checkFieldContents validates the fields and
 * already rewires the Ethernet connection and transfer, setting isModified. storeFieldContents
 * then copies the fields and the connection's TSAPs into the parameter, so it depends on the check
 * having run first.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.IpAddressListPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.AnalogNetworkNodeParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.INetworkDeviceList;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.handler.NetworkBlockConnectionType;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil.NetworkParameterWrapper;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NetworkBlockRemoteDevicePanel extends JPanel {

	private static final long serialVersionUID = -3270420214169594869L;
	/**
	 * Width passed to setSpinnerWidth for the port, block number, unit ID and Modbus address
	 * spinners.
	 */
	private static int NUMBER_SPINNER_WIDTH = 7;
	/**
	 * Shared preferred size, seven raster units wide, for the device, device-type, block-type and
	 * Modbus-type combo boxes.
	 */
	private static Dimension COMBOBOX_SIZE = new Dimension(
			RasterConstants.RASTER_SIZE * 7,
			RasterConstants.JTEXT_COMOBOX_HEIGHT);

	/**
	 * The first entry is always the IP string; every later entry is an EthernetDevice, so the
	 * selection is cast to IEthernetDevice only after the IP entry has been ruled out.
	 */
	protected RasterTooltipJComboBox fDeviceList;
	protected IPAddressJTextField fRemoteIP;
	protected JTextField fRemoteTsap;

	/**
	 * Created only when the local hardware supports Modbus and null otherwise, which is why
	 * updateBlockTypePanel and getRemotePort test it for null.
	 */
	protected EditableNumericSpinner fRemotePort;
	protected EditableNumericSpinner fRemoteUnitId;

	/**
	 * Items are the strings returned by the hardware's getDeviceTypeList and are compared against
	 * the Global device-type constants throughout.
	 */
	protected JComboBox fDeviceTypeList;
	/**
	 * Items come from getBlockTypeList; the selection picks the address card, the spinner limits
	 * and the transfer layout.
	 */
	protected JComboBox fBlockTypeList;
	protected JComboBox fModbusTypeList;

	protected EditableNumericSpinner fDBSpinner;
	protected EditableNumericSpinner fDBByteSpinner;
	/**
	 * fDBBitSpinner and fBitSpinner are created only for digital parameters; word parameters use
	 * byte or word spinners alone.
	 */
	protected EditableNumericSpinner fDBBitSpinner;
	protected EditableNumericSpinner fByteSpinner;
	protected EditableNumericSpinner fBitSpinner;
	protected EditableNumericSpinner fBlockNumberSpinner;
	protected JButton fIPSelectButton;

	protected JLabel fIPLabel;
	protected JLabel fRemoteTsapLabel;
	protected JLabel fRemoteUnitIdLabel;
	protected JLabel fDBBLabel;

	/**
	 * Cards are keyed by BLOCK, V_ADDRESS, D_ADDRESS and, on Modbus-capable hardware only,
	 * MOD_ADDRESS.
	 */
	protected CardLayout fBlockTypePanelLayout;
	protected JPanel fBlockTypePanel;
	protected JPanel fBlockTypeAndNumberPanel;
	protected HorizontalRasterPanel fTSAPPanel;
	protected HorizontalRasterPanel fRemoteUnitIdPanel;
	protected HorizontalRasterPanel fDBPanel;
	protected JPanel fBlockPanel; // the panel which contains the block number
	protected HorizontalRasterPanel fBlockTypeListContainer; // the panel which
																// contains the
																// block type list

	protected JPanel fModbusAddressPanel;
	protected EditableNumericSpinner fModbusAddr;

	protected HorizontalRasterPanel fVBPanel;
	protected HorizontalRasterPanel fIPPanel;

	/**
	 * Filled on the first getDeviceList call from the project's network model and searched again
	 * by getSelectedDevice.
	 */
	protected List<EthernetDevice> deviceList; // devices in the project
	/**
	 * Device of the wiring diagram that owns this block; while it is null the device list holds
	 * only the IP entry.
	 */
	protected LogoDevice localDevice;
	protected NetworkParameter fParameter;
	protected Hardware fHardware;

	/**
	 * Text of the first device-list entry; a selection whose string equals this value is handled
	 * as a typed IP address.
	 */
	protected String IP = Language.getString("raster.titlepanel.ipaddress",
			"IP address...");

	/**
	 * Card keys for the address CardLayout; V_ADDRESS and D_ADDRESS are also block-type list
	 * items, so a selected block type can be shown directly as a card.
	 */
	protected String BLOCK = "Normal";
	protected String V_ADDRESS = "V";
	protected String I_ADDRESS = "I";
	protected String Q_ADDRESS = "Q";
	protected String M_ADDRESS = "M";

	protected String MOD_ADDRESS = "MOD";
	protected String V_LIKE_ADDRESS = "V_LIKE";
	protected String D_ADDRESS = "DB";
	protected int TSAP_LENGTH = 5;
	/**
	 * Limits for DB number and DB byte spinners, also used for V bytes when the remote type maps
	 * to no LOGO hardware; word addresses get a maximum one lower.
	 */
	protected int MAXIMUM_DB_SIZE = 16000;
	protected int MAXIMUM_DBB_SIZE = 65535;

	protected String DEFAULT_LOCALTSAP = "20.00";

	/**
	 * Fixed at construction: fIsOut picks the output block-type sets, and fIsDigital picks bit
	 * versus word spinners, labels and transfer data units.
	 */
	private boolean fIsOut;
	private boolean fIsDigital;
	private JLabel byteLabel;
	/**
	 * Set when checkFieldContents has already changed the connection, so checkChanged keeps
	 * reporting a change until storeFieldContents clears it.
	 */
	private boolean isModified = false;

	protected int PORTNUMBER_LENGTH = 5;

	/**
	 * Builds six rows top to bottom: device list, IP row, device type, TSAP/port row, unit ID row,
	 * and block type with number. The block-type panel, which updateBlockTypePanel needs, is built
	 * last, so the constructor does the first full sync after init returns.
	 */
	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JLabel stationLabel = new JLabel(Language.getString(
				"panel.networkNodePanel.deviceIP", "Device/IP adress:"));
		JLabel deviceType = new JLabel(Language.getString(
				"panel.networkNodePanel.deviceType", "Device type:"));
		stationLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE
				* 6 - 2, RasterConstants.LABEL_HEIGHT));
		stationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		deviceType.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 5, RasterConstants.LABEL_HEIGHT));
		deviceType.setHorizontalAlignment(SwingConstants.RIGHT);

		VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		HorizontalRasterPanel row2 = new HorizontalRasterPanel();
		HorizontalRasterPanel row3 = new HorizontalRasterPanel();
		HorizontalRasterPanel row4 = new HorizontalRasterPanel();

		HorizontalRasterPanel row5 = new HorizontalRasterPanel();
		HorizontalRasterPanel row6 = new HorizontalRasterPanel();
		verticalPanel.add(row1);
		verticalPanel.add(row2);
		verticalPanel.add(row3);
		verticalPanel.add(row4);
		verticalPanel.add(row5);
		verticalPanel.add(row6);

		row1.add(stationLabel);
		row1.add(getDeviceList());
		row2.add(getIPPanel());
		row3.add(deviceType);
		row3.add(getDeviceTypeList());
		row4.add(getTSAPPanel());
		row5.add(getRemoteUnitIdPanel());
		// Index 0 is the IP entry, so a new panel starts on a typed address before
		// loadFieldContents applies stored values.
		getDeviceList().setSelectedIndex(0);
		row6.add(getBlockTypeAndNumberPanel(fDeviceTypeList.getSelectedItem()));
		RasterGroupPanel parameterRasterGroup = new RasterGroupPanel(
				Language.getString("raster.titlepanel.remotedevice",
						"Remote device"));
		parameterRasterGroup.add(verticalPanel);
		parameterRasterGroup.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		add(parameterRasterGroup);

	}

	protected JComboBox getDeviceList() {
		if (fDeviceList == null) {
			// Read once from the global NetworkProject drawing; the combo model is not rebuilt
			// afterwards, so devices added later do not appear in an open panel.
			deviceList = NetworkProject.getInstance().getNetworkDrawingEditor()
					.drawing().getNetworkModel().getInProjectDeviceList();

			fDeviceList = new RasterTooltipJComboBox();
			fDeviceList.setPreferredSize(COMBOBOX_SIZE);
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// IP entry is always added first, even when no local device is known.
			model.addElement(IP);
			if (localDevice != null) {

				for (int i = 0; i < deviceList.size(); i++) {
					// Tests run in order and the first match wins. Logo8Update1 hardware keeps
					// Modbus devices but drops the local device, panels and TDE devices; Logo8
					// also drops Modbus devices; all other hardware offers only Logo7 slaves.
					if (fHardware instanceof Logo8Update1) {
						if (!localDevice.equals(deviceList.get(i))
								&& !(deviceList.get(i) instanceof SimaticPanelDevice)
								&& !(deviceList.get(i) instanceof LogoTDEDevice))
							model.addElement(deviceList.get(i));
					} else if (fHardware instanceof Logo8) {
						if (!localDevice.equals(deviceList.get(i))
								&& !(deviceList.get(i) instanceof SimaticPanelDevice)
								&& !(deviceList.get(i) instanceof LogoTDEDevice)
								&& !(deviceList.get(i) instanceof ModbusDevice))
							model.addElement(deviceList.get(i));
					} else { // else belongs to Logo7
						// for a Logo7 device only a Logo7Slave can be added
						if (deviceList.get(i) instanceof Logo7SlaveDevice)
							model.addElement(deviceList.get(i));
					}

				}
			}
			fDeviceList.setModel(model);
			// Only SELECTED events are handled, so switching devices runs updateDeviceTypePanel
			// once per change.
			fDeviceList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateDeviceTypePanel(e.getItem());
					}
				}

			});

		}

		return fDeviceList;
	}

	protected JComboBox getDeviceTypeList() {
		if (fDeviceTypeList == null) {
			String deviceType[] = null;

			// Requires the local hardware to implement INetworkDeviceList; the cast throws
			// otherwise.
			deviceType = ((INetworkDeviceList) fHardware).getDeviceTypeList();

			fDeviceTypeList = new RasterTooltipJComboBox(deviceType);
			fDeviceTypeList.setPreferredSize(COMBOBOX_SIZE);
			fDeviceTypeList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Tooltip is refreshed on both select and deselect events so it always shows
					// the current type.
					fDeviceTypeList.setToolTipText(fDeviceTypeList
							.getSelectedItem().toString());
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateBlockTypePanel(e.getItem());
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						String item = e.getItem().toString();
						// Leaving a slave type clears the TSAP text, because slave TSAPs come from
						// fixed values in getRemoteTsap and a leftover entry would reappear for
						// the next type that uses the field.
						if (item.equalsIgnoreCase(Global.LOGO7SLAVE)
								|| item.equalsIgnoreCase(Global.LOGO8SLAVE)
								|| item.equalsIgnoreCase(Global.LOGO8UPDATE2SLAVE))
							fRemoteTsap.setText("");
					}
				}
			});
		}

		return fDeviceTypeList;
	}

	private void updateDeviceTypePanel(Object item) { // when a device is
														// selected, set its
														// device type and
														// update the block
														// type panel
		String selectedItem = item.toString();
		// The IP entry unlocks the type list and resets it to its first entry; a project device
		// locks the list to the type derived from the device.
		if (selectedItem.equalsIgnoreCase(IP)) { // the first item: IP address
													// entered by the user
			getDeviceTypeList().setSelectedIndex(0);
			getDeviceTypeList().setEnabled(true);
			getIPPanel().setVisible(true);
		} else {
			// Looks the device up by its toString; if nothing matches, getSelectedDeviceType falls
			// back to LOGO8.
			IEthernetDevice device = getSelectedDevice(selectedItem);
			String type = getSelectedDeviceType(device);
			getDeviceTypeList().setSelectedItem(type);
			getDeviceTypeList().setEnabled(false);
			getIPPanel().setVisible(false);
		}

		// Reads the selection back rather than using type, because a non-editable combo ignores
		// setSelectedItem for an item not in its list. The explicit call also covers the case
		// where the type did not change and no item event fired.
		Object deviceObj = getDeviceTypeList().getSelectedItem();
		updateBlockTypePanel(deviceObj);
	}

	private void updateBlockTypePanel(Object item) {
		String selectedItem = item.toString();

		// All rows are reset to the S7 defaults first, so each branch below only has to turn off
		// or swap what differs.
		getTSAPPanel().setVisible(true);
		getRemoteUnitIdPanel().setVisible(false);
		fBlockTypeListContainer.setVisible(true);
		// Slave types hide both TSAP and unit ID rows, since slave TSAPs are fixed and slaves use
		// no Modbus unit ID.
		if (isSlaveSelected()) {
			getTSAPPanel().setVisible(false);
			getRemoteUnitIdPanel().setVisible(false);
			updateS7PanelDetails(selectedItem);
		} else if (selectedItem.equalsIgnoreCase(Global.MODBUSDEVICE)) {
			// show port and unit id instead of the TSAP and the modbus
			// address panel
			fRemoteTsapLabel.setText(Language.getString(
					"panel.networkNodePanel.remotePort", "PORT:"));
			// Port spinner and TSAP text share one row; for Modbus the label reads PORT and only
			// the spinner is visible.
			fRemotePort.setVisible(true);
			fRemoteTsap.setVisible(false);
			getTSAPPanel().setVisible(true);
			getRemoteUnitIdPanel().setVisible(true);
			updateModbusPanelDetails();
		} else {
			fRemoteTsapLabel.setText(Language.getString(
					"panel.networkNodePanel.remoteTsap", "TSAP:"));
			if (fRemotePort != null)
				fRemotePort.setVisible(false);
			fRemoteTsap.setVisible(true);
			getRemoteUnitIdPanel().setVisible(false);

			// S7 connection types always show the TSAP row; other non-slave types show it only
			// while a typed IP is in use, since a project device brings its own settings.
			getTSAPPanel()
					.setVisible(
							NetworkBlockUtil.isS7ConnectionModel(selectedItem) ? true
									: getIPPanel().isVisible());
			updateS7PanelDetails(selectedItem);
		}

	}

	private void updateModbusPanelDetails() {
		// The MOD card exists only on Modbus-capable hardware; CardLayout.show with an unknown key
		// changes nothing.
		fBlockTypePanelLayout.show(fBlockTypePanel, MOD_ADDRESS);
		fBlockTypeListContainer.setVisible(false);
	}

	private void updateS7PanelDetails(Object item) {
		String selectedItem = item.toString();

		// Rebuilds the block-type model for the given device type and selects its first entry. The
		// number panel is then updated directly, because replacing the model does not reliably
		// raise the listener's SELECTED event.
		String[] typeList = null;
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		typeList = getBlockTypeList(selectedItem);

		for (int i = 0; i < typeList.length; i++) {
			model.addElement(typeList[i]);
		}

		fBlockTypeList.setModel(model);
		fBlockTypeList.setSelectedIndex(0);
		updateBlockNumberPanel(fBlockTypeList.getSelectedItem(), item);

	}

	private void updateBlockNumberPanel(Object selectedItem, Object deviceObj) {
		// The V card serves both V addresses and S7 I, Q and M byte addresses, so its label is
		// rewritten first; for example, S7 with Q on a digital block shows QB.
		if (isTypeS7ForIQM(selectedItem, deviceObj)
				| selectedItem.equals(V_ADDRESS)) {
			resolveByteLabel(selectedItem);
			fBlockTypePanelLayout.show(fBlockTypePanel, V_ADDRESS);
		} else if (selectedItem.equals(D_ADDRESS)) {
			fBlockTypePanelLayout.show(fBlockTypePanel, D_ADDRESS);
		} else {
			fBlockTypePanelLayout.show(fBlockTypePanel, BLOCK);
		}
		// Limits are recomputed on every card switch because they depend on both the device type
		// and the block type.
		updateBlockNumberScop();
	}

	private void resolveByteLabel(Object selectedItem) {
		// Digital parameters get a byte label with a colon, word parameters get a word-address
		// label; block types other than V, I, Q and M leave the label as it was.
		if (fIsDigital) {
			if (selectedItem.equals(V_ADDRESS))
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.vb", "VB")
						+ ":");
			else if (selectedItem.equals(I_ADDRESS))
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.ib", "IB")
						+ ":");
			else if (selectedItem.equals(Q_ADDRESS))
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.qb", "QB")
						+ ":");
			else if (selectedItem.equals(M_ADDRESS))
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.mb", "MB")
						+ ":");
		} else { // is word
			if (selectedItem.equals(V_ADDRESS))
				byteLabel.setText(Language.getString(
						"block.NetworkNode.vw", "VW address"));
			else if (selectedItem.equals(I_ADDRESS))
				byteLabel.setText(Language.getString(
						"block.NetworkNode.iw", "IW address") + ":");
			else if (selectedItem.equals(Q_ADDRESS))
				byteLabel.setText(Language.getString(
						"block.NetworkNode.qw", "QW address") + ":");
			else if (selectedItem.equals(M_ADDRESS))
				byteLabel.setText(Language.getString(
						"block.NetworkNode.mw", "MW address") + ":");
		}
	}

	protected boolean isTypeS7ForIQM(Object selectedItem, Object deviceObj) {
		return NetworkBlockUtil.isS7ConnectionModel(deviceObj.toString())
				&& (selectedItem.equals(I_ADDRESS))
				| (selectedItem.equals(Q_ADDRESS))
				| (selectedItem.equals(M_ADDRESS));
	}

	protected JPanel getBlockTypeAndNumberPanel(Object deviceObject) {
		if (fBlockTypeAndNumberPanel == null) {

			// Built once; the cards are added in a fixed order, and the Modbus card only when the
			// hardware supports Modbus.
			fBlockTypePanelLayout = new CardLayout();

			fBlockTypePanel = new JPanel(fBlockTypePanelLayout);

			// use the panel key as name
			fBlockTypePanel.add(getBlockPanel(), BLOCK);
			fBlockTypePanel.add(getVBPanel(), V_ADDRESS);
			fBlockTypePanel.add(getDBPanel(), D_ADDRESS);
			if (fHardware.supports("supportModbus"))
				fBlockTypePanel.add(getModbusAddressPanel(), MOD_ADDRESS);

			JLabel blockType = new JLabel(Language.getString(
					"panel.networkNodePanel.addressType", "Block type:"));
			blockType.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			blockType.setHorizontalAlignment(SwingConstants.RIGHT);

			fBlockTypeList = new JComboBox();
			fBlockTypeList.setPreferredSize(COMBOBOX_SIZE);
			fBlockTypeList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {

						// Passes the current device type so the number panel can tell S7 I/Q/M
						// byte addressing from LOGO block numbers.
						updateBlockNumberPanel(e.getItem(),
								fDeviceTypeList.getSelectedItem());
					}
				}
			});

			fBlockTypeAndNumberPanel = new VerticalRasterPanel();
			fBlockTypeListContainer = new HorizontalRasterPanel();

			fBlockTypeListContainer.add(blockType);
			fBlockTypeListContainer.add(fBlockTypeList);
			fBlockTypeAndNumberPanel.add(fBlockTypeListContainer);
			fBlockTypeAndNumberPanel.add(fBlockTypePanel);

		}
		return fBlockTypeAndNumberPanel;
	}

	private void updateBlockNumberScop() { // the limits depend on the hardware
											// of the remote device type
		int count = 0;
		// A fresh hardware object is made only to read resource counts for the remote LOGO type;
		// S7, Modbus and CIM types leave it null and use the fixed limits below.
		Hardware hardware = null;

		Object deviceType = fDeviceTypeList.getSelectedItem();
		String type = deviceType.toString();
		if (type.equals(Global.LOGO7) || type.equals(Global.LOGO7SLAVE)) {
			hardware = new Logo7();
		} else if (type.equals(Global.LOGO8) || type.equals(Global.LOGO8SLAVE)) {
			hardware = new Logo8();
		} else if (type.equals(Global.LOGO8UPDATE1)
				|| type.equals(Global.LOGO8UPDATE1SLAVE)) {
			hardware = new Logo8Update1();
		} else if (Global.LOGO8UPDATE2.equals(type)
				|| Global.LOGO8UPDATE2SLAVE.equals(type)) {
			hardware = new Logo8Update2();
		}
		String blockType = fBlockTypeList.getSelectedItem().toString();
		// Example: LOGO8 slave with AQ sets the number maximum to Logo8's analog-output count; a
		// block type outside this list leaves count at 0, and the previous maximum stays.
		if (hardware != null) {
			if (blockType.equals("I")) {
				count = hardware.getMaxResource(LogoConstants.RES_DIGITAL_INP);
			} else if (blockType.equals("Q")) {
				count = hardware.getMaxResource(LogoConstants.RES_DIGITAL_OUT);
			} else if (blockType.equals("M")) {
				count = hardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
			} else if (blockType.equals("AI")) {
				count = hardware.getMaxResource(LogoConstants.RES_ANALOG_INP);
			} else if (blockType.equals("AQ")) {
				count = hardware.getMaxResource(LogoConstants.RES_ANALOG_OUT);
			} else if (blockType.equals("AM")) {
				count = hardware.getMaxResource(LogoConstants.RES_ANALOG_MARKER);
			} else if (blockType.equals("NI")) {
				count = hardware.getMaxResource(LogoConstants.RES_NETWORK_NODE);
			} else if (blockType.equals("NAI")) {
				count = hardware.getMaxResource(LogoConstants.RES_ANALOG_NETWORK_NODE);
			} else if (blockType.equals("NQ")) {
				count = hardware.getMaxResource(LogoConstants.RES_NETWORK_OUTPUT_NODE);
			} else if (blockType.equals("NAQ")) {
				count = hardware.getMaxResource(LogoConstants.RES_ANALOG_NETWORK_OUTPUT_NODE);
			}
			if (count != 0) {
				fBlockNumberSpinner.setMax(count);
			}
			// Same V byte limits that getVBPanel starts with: 850 for bits, 849 for words.
			if (blockType.equals(V_ADDRESS)) {
				if (!fIsDigital)
					fByteSpinner.setMax(849);
				else
					fByteSpinner.setMax(850);
			}

			// Network-node block types keep the spinner disabled, so its value cannot be edited
			// for them.
			if (blockType.equals("NI") || blockType.equals("NAI")
					|| blockType.equals("NQ") || blockType.equals("NAQ"))
				fBlockNumberSpinner.setEnabled(false);
			else
				fBlockNumberSpinner.setEnabled(true);
		} else { // when hardware is null

			// Without LOGO hardware, V and DB bytes range up to 65535 for bits and 65534 for
			// words; the DB number goes up to 16000.
			if (blockType.equals(V_ADDRESS)) {
				if (!fIsDigital)
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE - 1);
				else
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE);
			}
			else if (blockType.equals(D_ADDRESS)) {
				fDBSpinner.setMax(MAXIMUM_DB_SIZE);
				if (!fIsDigital)
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE - 1);
				else
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE);
			} else if (isTypeS7ForIQM(blockType, deviceType) && fIsDigital) {
				fByteSpinner.setMax(65535);
			}

			else if (isTypeS7ForIQM(blockType, deviceType) && !fIsDigital) {
				fByteSpinner.setMax(65534);
			}

			else {
				// Any other block type on a non-LOGO device allows block numbers up to 65535.
				fBlockNumberSpinner.setMax(65535);
			}
		}
	}

	protected JPanel getIPPanel() {
		if (fIPPanel == null) {

			fIPPanel = new HorizontalRasterPanel();
			fIPLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.remoteIP", "IP address:"));
			fIPLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			fIPLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fRemoteIP = new IPAddressJTextField();
			fRemoteIP.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 7,
					RasterConstants.JTEXT_FIELD_HEIGHT));

			// Opens a modal list of configured addresses; on OK it copies both the IP and the
			// device type, and the type change rebuilds the block-type list.
			fIPSelectButton = new JButton("..."); // select slave
			fIPSelectButton
					.setToolTipText(Language
							.getString(
									"panel.networkNodePanel.selectSlave",
									"Click to select the configured slave IP"));
			fIPSelectButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fIPSelectButton.setPreferredSize(new Dimension(20,
					RasterConstants.BUTTON_HEIGHT));
			fIPSelectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IpAddressListPanel addressListsPanel = new IpAddressListPanel();
					addressListsPanel
							.setPreferredSize(new Dimension(
									RasterConstants.RASTER_SIZE * 20,
									RasterConstants.RASTER_SIZE * 10));
					SplittedDlg dialog = SplittedDlg.create(null,
							addressListsPanel, ControlPanel.OK_CANCEL);
					dialog.setTitle(Language.getString(
							"panel.networkNodePanel.ipAddressList.title",
							"Configured IP Addresses"));
					dialog.show();

					// Cancel or close leaves the IP field and type untouched.
					if (dialog.getControlPanel().getResult() != ControlPanel.OK)
						return;

					fRemoteIP.setIP(addressListsPanel.getSelectedIPAddress());
					fDeviceTypeList.setSelectedItem(addressListsPanel
							.getSelectDeviceType());
				}
			});

			fIPPanel.add(fIPLabel);
			fIPPanel.add(fRemoteIP);
			fIPPanel.add(fIPSelectButton);
		}

		return fIPPanel;
	}

	protected JPanel getTSAPPanel() {
		if (fTSAPPanel == null) {
			fTSAPPanel = new HorizontalRasterPanel();
			fRemoteTsapLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.remoteTsap", "TSAP:"));
			fRemoteTsapLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			fRemoteTsapLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			fRemoteTsap = new JTextField();
			fRemoteTsap.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 7,
					RasterConstants.JTEXT_FIELD_HEIGHT));
			fTSAPPanel.add(fRemoteTsapLabel);
			fTSAPPanel.add(fRemoteTsap);
			// The port spinner is added only on Modbus-capable hardware and starts hidden;
			// updateBlockTypePanel shows it and relabels the row for Modbus.
			if (fHardware.supports("supportModbus")) {
				fRemotePort = new EditableNumericSpinner();
				fRemotePort.setMinMax(1, 65535);
				fRemotePort.setSpinnerWidth(NUMBER_SPINNER_WIDTH);
				fRemotePort.setValue(1);
				fTSAPPanel.add(fRemotePort);
				fRemotePort.setVisible(false);
			}
		}

		return fTSAPPanel;
	}

	public NetworkBlockRemoteDevicePanel(NetworkParameter parameter,
			boolean isOut, boolean isDigital) {
		// fHardware and localDevice must be set before init, because getDeviceList, getTSAPPanel
		// and getBlockTypeAndNumberPanel read them.
		fParameter = parameter;
		fHardware = fParameter.getBlock().getHardware();
		localDevice = (LogoDevice) fParameter.getBlock().getWiringDiagram()
				.getNetworkInfo().getDevice();
		fIsOut = isOut;
		fIsDigital = isDigital;
		init();
		// First full sync of type, rows, block types and limits, run once every component exists.
		updateDeviceTypePanel(getDeviceList().getSelectedItem());
	}

	/*
	 * returns the selectable block types for the given device type
	 */

	private String[] getBlockTypeList(String selectedItem) {
		// Branches are tested in order and the first match wins; S7 comes first, then slave sets,
		// then non-slave sets. Example: analog input from a LOGO8 slave gives AI and AQ; digital
		// output to a non-slave Logo7 gives only V. Analog input from a non-slave reaches the CIM
		// tests: CIM gets I, Q, M and V, and anything else gets V.
		String[] ret = null;
		boolean isSlave = isSlaveSelected();

		if (fIsDigital && selectedItem.equalsIgnoreCase(Global.S7)) {
			ret = new String[] { "I", "Q", "M", V_ADDRESS,
					D_ADDRESS };
		} else if (!fIsDigital && selectedItem.equalsIgnoreCase(Global.S7)) {
			ret = new String[] { "I", "Q", "M", V_ADDRESS,
					D_ADDRESS };
		} else if (fIsOut && fIsDigital && isLogo8Slave()
				| isLogo8Update1Slave() | isLogo8Update2Slave()) {
			ret = new String[] { "Q" };
		} else if (fIsOut && fIsDigital && isLogo7Slave()) {
			ret = new String[] { "Q" };
		} else if (!fIsOut && fIsDigital && isSlave) { // supported by all
														// types of slaves
			ret = new String[] { "I", "Q" };
		} else if (fIsOut && !fIsDigital && isLogo8Slave()
				| isLogo8Update1Slave() | isLogo8Update2Slave()) {
			ret = new String[] { "AQ" };
		} else if (fIsOut && !fIsDigital && isLogo7Slave()) {
			ret = new String[] { "AQ" };
		} else if (fIsOut && fIsDigital && !isSlave) {
			if (selectedItem.equalsIgnoreCase(Global.LOGO7))
				ret = new String[] { V_ADDRESS };
			else
				ret = new String[] { "I", "Q", "M",
						V_ADDRESS };
		} else if (!fIsOut && !fIsDigital && isSlave) {
			ret = new String[] { "AI", "AQ" };
		} else if (!fIsOut && fIsDigital && !isSlave) {
			ret = new String[] { "I", "Q", "M", V_ADDRESS };
		} else if (fIsOut && !fIsDigital && !isSlave) {
			ret = new String[] { V_ADDRESS };
		} else if (fIsDigital && selectedItem.equalsIgnoreCase(Global.CIMDEVICE)) { 
			ret = new String[] { "I", "Q", "M", V_ADDRESS };
		} else if (!fIsDigital && selectedItem.equalsIgnoreCase(Global.CIMDEVICE)) { 
			ret = new String[] { "I", "Q", "M", V_ADDRESS };
		} else {
			ret = new String[] { V_ADDRESS };
		}
		return ret;
	}

	private IEthernetDevice getSelectedDevice(String deviceName) {

		// Matches by display string and returns the first hit, or null when nothing matches.
		for (int i = 0; i < deviceList.size(); i++) {
			String name = deviceList.get(i).toString();
			if (name.equals(deviceName)) {
				return deviceList.get(i);
			}
		}

		return null;
	}

	private String getSelectedDeviceType(IEthernetDevice device) {
		// Falls back to LOGO8 for a null device. Tests run top to bottom and the first match wins,
		// so a device that satisfies several instanceof checks gets the earliest type.
		String type = Global.LOGO8;
		if (device == null) {
			return type;
		}

		if (device instanceof Logo7Device) {
			type = Global.LOGO7;
		} else if (device instanceof Logo8Update2Device) {
			type = Global.LOGO8UPDATE2;
		} else if (device instanceof Logo8Update1Device) {
			type = Global.LOGO8UPDATE1;
		} else if (device instanceof Logo8Device) {
			type = Global.LOGO8;
		} else if (device instanceof S7Device) {
			type = Global.S7;
		} else if (device instanceof Logo8Update2SlaveDevice) {
			type = Global.LOGO8UPDATE2SLAVE;
		} else if (device instanceof Logo8Update1SlaveDevice) {
			type = Global.LOGO8UPDATE1SLAVE;
		} else if (device instanceof Logo7SlaveDevice) {
			type = Global.LOGO7SLAVE;
		} else if (device instanceof Logo8SlaveDevice) {
			type = Global.LOGO8SLAVE;
		} else if (device instanceof Logo8) {
			type = Global.LOGO8SLAVE;
		} else if (device instanceof ModbusDevice) {
			type = Global.MODBUSDEVICE;
		} else if (device instanceof CIMDevice) {
			type = Global.CIMDEVICE;
		}
		return type;
	}

	protected JPanel getVBPanel() { // V, VB and S7 device
		if (fVBPanel == null) {
			// Digital parameters get a byte spinner with range 0..850 plus a bit spinner with
			// range 0..7; word parameters get one spinner with range 0..849 and the VW label.
			fVBPanel = new HorizontalRasterPanel();
			byteLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.vb", "VB"));
			byteLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			byteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fByteSpinner = new EditableNumericSpinner();
			fByteSpinner.setSpinnerWidth(3);
			fVBPanel.add(byteLabel);
			fVBPanel.add(fByteSpinner);

			if (fIsDigital) {
				fByteSpinner.setMinMax(0, 850);

				JLabel bitLabel = new JLabel(Language.getString(
						"panel.networkNodePanel.bit", ".Bit")
						+ ":");

				fBitSpinner = new EditableNumericSpinner();
				fBitSpinner.setMinMax(0, 7);
				fBitSpinner.setValue(0);
				fBitSpinner.setSpinnerWidth(3);
				fVBPanel.add(bitLabel);
				fVBPanel.add(fBitSpinner);
			} else {
				fByteSpinner.setMinMax(0, 849);
				byteLabel.setText(Language.getString(
						"block.NetworkNode.vw", "VW address"));
			}
		}
		return fVBPanel;
	}

	protected JPanel getBlockPanel() { // block number panel
		if (fBlockPanel == null) {

			fBlockPanel = new HorizontalRasterPanel();
			JLabel number = new JLabel(Language.getString(
					"panel.networkNodePanel.blockNumber", "Number:"));
			number.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			number.setHorizontalAlignment(SwingConstants.RIGHT);
			fBlockNumberSpinner = new EditableNumericSpinner();
			// Starts at 1 with a maximum of 10 until updateBlockNumberScop applies the remote
			// hardware's limit.
			fBlockNumberSpinner.setMinMax(1, 10);
			fBlockNumberSpinner.setValue(1);
			fBlockNumberSpinner.setSpinnerWidth(NUMBER_SPINNER_WIDTH);

			// set value to be 1, if user input 0
			fBlockNumberSpinner.getNumberField().addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
				}

				// Runs after every key release, so a typed 0 is turned back into 1 at once.
				public void keyReleased(KeyEvent e) {
					if (fBlockNumberSpinner.getValue() == 0) {
						fBlockNumberSpinner.setValue(1);
					}
				}

				public void keyPressed(KeyEvent e) {
				}
			});
			fBlockPanel.add(number);
			fBlockPanel.add(fBlockNumberSpinner);
		}
		return fBlockPanel;
	}

	protected JPanel getModbusAddressPanel() {
		if (fModbusAddressPanel == null) {
			fModbusAddressPanel = new VerticalRasterPanel();
			JPanel modAddrTypePanel = new HorizontalRasterPanel();
			JPanel modAddrPanel = new HorizontalRasterPanel();

			JLabel modAddrType = new JLabel(Language.getString(
					"panel.networkNodePanel.modAddrType", "ModBus type:"));
			JLabel address = new JLabel(Language.getString(
					"panel.networkNodePanel.modAddr", "ModBus address:"));

			modAddrType.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			modAddrType.setHorizontalAlignment(SwingConstants.RIGHT);
			address.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));

			address.setHorizontalAlignment(SwingConstants.RIGHT);

			String[] modbusTypes;
			// Exact class comparison: a subclass of these parameter types falls through to the
			// HR-only list.
			if (fParameter.getClass() == NetworkNodeParameter.class)
				modbusTypes = new String[] { "Coil", "DI" };
			else if (fParameter.getClass() == AnalogNetworkNodeParameter.class)
				modbusTypes = new String[] { "IR", "HR" };
			else if (fParameter.getClass() == SOutputParameter.class)
				modbusTypes = new String[] { "Coil" };
			else
				modbusTypes = new String[] { "HR" };
			fModbusTypeList = new JComboBox(modbusTypes);
			fModbusTypeList.setPreferredSize(COMBOBOX_SIZE);

			// Address range comes from hardware properties; the spinner starts at 1 whatever that
			// minimum is.
			int maxModbCommon = fHardware
					.getIntProperty("modbAddressCommon");
			int minModb = fHardware.getIntProperty("modbMinAddress");

			fModbusAddr = new EditableNumericSpinner();
			fModbusAddr.setMinMax(minModb, maxModbCommon);
			fModbusAddr.setValue(1);
			fModbusAddr.setSpinnerWidth(NUMBER_SPINNER_WIDTH);
			// set value to be 1, if user input 0
			fModbusAddr.getNumberField().addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					if (fModbusAddr.getValue() == 0) {
						fModbusAddr.setValue(1);
					}
				}

				public void keyPressed(KeyEvent e) {
				}
			});

			modAddrTypePanel.add(modAddrType);
			modAddrTypePanel.add(fModbusTypeList);
			modAddrPanel.add(address);
			modAddrPanel.add(fModbusAddr);
			fModbusAddressPanel.add(modAddrTypePanel);
			fModbusAddressPanel.add(modAddrPanel);
			// First Modbus type is preselected so storeModbusContents always has an item to read.
			fModbusTypeList.setSelectedIndex(0);
		}
		return fModbusAddressPanel;
	}

	private JPanel getDBPanel() { // DB address panel
		if (fDBPanel == null) {
			fDBPanel = new HorizontalRasterPanel();
			JLabel dbLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.db", "DB")
					+ ":");

			fDBBLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.dbb", "DBB")
					+ ":");
			dbLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));

			fDBSpinner = new EditableNumericSpinner();
			// DB numbers range 0..16000 for both digital and word parameters.
			fDBSpinner.setMinMax(0, MAXIMUM_DB_SIZE);
			fDBSpinner.setSpinnerWidth(2);

			fDBByteSpinner = new EditableNumericSpinner();
			fDBByteSpinner.setSpinnerWidth(2);
			fDBPanel.add(dbLabel);
			fDBPanel.add(fDBSpinner);
			fDBPanel.add(fDBBLabel);
			fDBPanel.add(fDBByteSpinner);

			if (fIsDigital) {
				fDBByteSpinner.setMinMax(0, MAXIMUM_DBB_SIZE);

				JLabel bitLabel = new JLabel(Language.getString(
						"panel.networkNodePanel.bit.", "Bit:"));

				fDBBitSpinner = new EditableNumericSpinner();
				fDBBitSpinner.setMinMax(0, 7);
				fDBPanel.add(bitLabel);

				fDBPanel.add(fDBBitSpinner);

				fDBBitSpinner.setSpinnerWidth(2);
			} else { // is word
				// Word parameters stop one byte lower, at 65534, and a filler panel takes the
				// place of the bit spinner.
				fDBByteSpinner.setMinMax(0, MAXIMUM_DBB_SIZE - 1);
				fDBByteSpinner.setSpinnerWidth(2);
				fDBBLabel.setText(Language.getString(
						"panel.networkNodePanel.dbw", ".DBW")
						+ ":");
				fDBPanel.add(new JPanel()); // fill the panel
			}
		}
		return fDBPanel;
	}

	public void loadFieldContents() {
		// Order matters: the device type is set first so the block-type list is rebuilt for it. A
		// project device is then selected, which may override and lock the type. IP and TSAP are
		// filled only when their rows are visible after that.
		fDeviceTypeList.setSelectedItem(Global.getDeviceName(fParameter
				.getDeviceType()));
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection conn = wrapper.getConnection();
		if (conn != null) {
			IEthernetDevice device = conn.getRemoteDevice();
			// NonProjectDevice objects represent typed addresses, so for them the list stays on
			// the IP entry.
			if (device != null && !(device instanceof NonProjectDevice)) {
				fDeviceList.setSelectedItem(device);
			}
		}
		if (getIPPanel().isVisible()) {
			fRemoteIP.setIP(fParameter.getIPAddress());
		}

		if (fParameter.isForModbus()) {
			fModbusTypeList.setSelectedItem(fParameter.getModbusAddressType());
			fModbusAddr.setValue(fParameter.getModbusAddress());
			fRemoteUnitId.setValue(fParameter.getRemoteUnitID());
			fRemotePort.setValue(fParameter.getRemoteModbusPort());
		} else {
			if (getTSAPPanel().isVisible()) {
				fRemoteTsap.setText(fParameter.getRemoteTsapNumber());
			}
			// Briefly editable so setSelectedItem accepts a stored block type even when it is not
			// in the current list; a non-editable combo would ignore it.
			fBlockTypeList.setEditable(true);
			String blockType = Global.getBlockTypeName(fParameter.getBlockType());

			// When no block type name is found, the first entry is used instead.
			if (Util.isEmptyString(blockType))
				fBlockTypeList.setSelectedIndex(0);
			else
				fBlockTypeList.setSelectedItem(Global
						.getBlockTypeName(fParameter.getBlockType()));
			fBlockTypeList.setEditable(false);
			// Same four-way dispatch as storeS7Contents and checkChanged: V byte, DB address, S7
			// I/Q/M byte, or block number.
			if (fBlockTypeList.getSelectedItem().toString().equals("V")) {
				fByteSpinner.setValue(fParameter.getVMAddress());
				if (fIsDigital)
					fBitSpinner.setValue(fParameter.getBitAddress());
			} else if (fBlockTypeList.getSelectedItem().toString()
					.equals(D_ADDRESS)) {
				fDBSpinner.setValue(fParameter.getDBAddress());
				fDBByteSpinner.setValue(fParameter.getVMAddress());
				if (fIsDigital) {
					fDBBitSpinner.setValue(fParameter.getBitAddress());
				}

			} else if (isTypeS7ForIQM(fBlockTypeList.getSelectedItem(),
					fDeviceTypeList.getSelectedItem())) {
				fByteSpinner.setValue(fParameter.getVMAddress());
				if (fIsDigital) {
					fBitSpinner.setValue(fParameter.getBitAddress());
				}
			} else {
				fBlockNumberSpinner.setValue(fParameter.getBlockNumber());
			}
		}
	}

	private void storeBasicContents() {
		fParameter.setDeviceType(Global.getDeviceType(fDeviceTypeList
				.getSelectedItem().toString()));
		// A visible IP row means a typed address; otherwise the IP is taken from the selected
		// project device.
		if (getIPPanel().isVisible()) {
			fParameter.setIPAddress(fRemoteIP.getIP());
		} else {
			fParameter
					.setIPAddress(((IEthernetDevice) fDeviceList
							.getSelectedItem()).getIpAddress());
		}
	}

	private void storeS7Contents() {
		// Slave flag follows the current type here; connectionChange() may set it again from the
		// connection it picked.
		fParameter.setForSlave(isSlaveSelected());
		fParameter.setBlockType(Global.getBlockTypeNumber(fBlockTypeList
				.getSelectedItem().toString()));
		if (fBlockTypeList.getSelectedItem().toString().equals("V")) {
			fParameter.setVMAddress(fByteSpinner.getValue());
			if (fIsDigital)
				fParameter.setBitAddress(fBitSpinner.getValue());
		} else if (fBlockTypeList.getSelectedItem().toString()
				.equals(D_ADDRESS)) {
			fParameter.setDBAddress(fDBSpinner.getValue());
			fParameter.setVMAddress(fDBByteSpinner.getValue());
			if (fIsDigital) {
				fParameter.setBitAddress(fDBBitSpinner.getValue());
			}

		} else if (isTypeS7ForIQM(fBlockTypeList.getSelectedItem(),
				fDeviceTypeList.getSelectedItem())) {
			fParameter.setVMAddress(fByteSpinner.getValue());
			if (fIsDigital) {
				fParameter.setBitAddress(fBitSpinner.getValue());
			}
		} else {
			fParameter.setBlockNumber(fBlockNumberSpinner.getValue());
		}

		// TSAPs are copied from the connection that checkFieldContents set up, not from the text
		// field, so the stored values match the live connection.
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection conn = wrapper.getConnection();
		if (conn != null) {
			fParameter.setRemoteTsapNumber(conn.getRemoteTsap());
			fParameter.setLocalTsapNumber(conn.getLocalTsap());
		}
	}

	private void storeModbusContents() {
		fParameter.setModbusAddressType(fModbusTypeList.getSelectedItem()
				.toString());
		fParameter.setModbusAddress(fModbusAddr.getValue());
		// Falls back to port 502 and unit ID 255 when the corresponding spinners were never built.
		fParameter.setRemoteModbusPort(getRemotePort());
		fParameter.setRemoteUnitID(getRemoteUnitId());

	}

	public void storeFieldContents() {
		// Nothing is written when checkChanged finds no difference and checkFieldContents has not
		// marked the panel modified.
		if (!checkChanged())
			return;
		storeBasicContents();
		// Fields of the other protocol are reset first so the parameter never carries both Modbus
		// and S7 settings.
		if (isModbusTypeSelected()) {
			revertS7Parameters();
			storeModbusContents();
		} else {
			revertModbusParameters();
			storeS7Contents();
		}

		this.isModified = false;
	}

	private void revertS7Parameters() {
		fParameter.setForSlave(false);
		fParameter.setBlockType(0);
		fParameter.setVMAddress(0);
		fParameter.setBitAddress(0);
		fParameter.setDBAddress(0);
		fParameter.setBlockNumber(0);
		fParameter.setRemoteTsapNumber(null);
		fParameter.setLocalTsapNumber(null);

	}

	private void revertModbusParameters() {
		fParameter.setModbusAddressType(null);
		fParameter.setModbusAddress(0);
		fParameter.setRemoteModbusPort(0);
		fParameter.setRemoteUnitID(0);

	}

	private NetworkParameter retrieveNetworkParameterConfigureTo(String remoteIP) {
		// Returns the first other network block in this diagram whose parameter uses a client
		// connection to remoteIP and passes isNetworkParameterInConsistent, or null.
		WiringDiagram wd = fParameter.getBlock().getWiringDiagram();
		Vector<EthernetConnection> conns = wd.getNetworkInfo()
				.getEthernetConnections();
		for (EthernetConnection conn : conns) {
			if (conn.isClient() && conn.getRemoteIP().equals(remoteIP)) {
				List<INetworkBlock> networkBlocks = wd.getNetworkBlocks();
				for (INetworkBlock block : networkBlocks) {
					NetworkParameter np = block.getNetworkParameter();
					if (np != fParameter && np.getConnectionId() == conn.getID()
							&& NetworkBlockUtil.isNetworkParameterInConsistent(np)) {
						return np;
					}
				}
			}
		}
		return null;
	}

	public boolean checkFieldContents() {

		// Unchanged settings skip every check and connection change below. The checks run in
		// order: TSAP, port, IP, local conflict, slave/server conflict, existing use of the same
		// IP, duplicates, network-node types, security warning, then the connection change itself.
		if (!checkChanged())
			return true;
		// check the TSAP:
		if ((getTSAPPanel().isVisible()) && (getTSAPPanel().isEnabled())
				&& !fDeviceTypeList.getSelectedItem().equals(Global.MODBUSDEVICE)
				&& !EthernetConnectionUtil.isTSAPLegal(fRemoteTsap.getText(), true)) {
			// Reached when the TSAP row is shown for a non-Modbus type and the text fails
			// isTSAPLegal.
			new LogoError(Language.getString(
					"ethernet.connectionConfigurePanel.illegalTsap",
					"You must enter a correct remote TSAP.")).display();
			return false;
		}
		// check the port nr
		if ((getTSAPPanel().isVisible()) && (getTSAPPanel().isEnabled())
				&& fDeviceTypeList.getSelectedItem().equals(Global.MODBUSDEVICE)) {
			// An exception while reading the spinner is reported with the same message as an
			// illegal port number.
			boolean portValid = true;
			try {
				int portNr = fRemotePort.getValue();
				if (!EthernetConnectionUtil.isPortNrLegal(portNr)) {
					new LogoError(
							Language.getString(
									"ethernet.modbusConnectionConfigurePanel.illegalPort",
									"You must enter a correct port number."))
							.display();
					portValid = false;
				}
			} catch (Exception e) {
				new LogoError(
						Language.getString(
								"ethernet.modbusConnectionConfigurePanel.illegalPort",
								"You must enter a correct port number.")).display();
				portValid = false;
			}
			if (!portValid)
				return false;
		}

		if (getIPPanel().isVisible()) {
			if (fRemoteIP.getIP().equals("")
					|| !IPAddressJTextField.isIPAddressLegal(fRemoteIP.getIP())) {
				new LogoError(Language.getString("msg.file.IPIncorrect",
						"Please input a valid IP address.")).display();
				return false;
			}
			// A remote address equal to the local device's own IP is refused.
			if (isLocalRemoteConflict(fRemoteIP.getIP())) {
				new LogoError(null,
						"ethernet.networkConfigPanel.localRemoteIPConflict",
						"The remote IP address can't be the same as local device IP address.",
						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		// The address for the remaining checks comes from the IP field or from the selected
		// project device, matching what storeBasicContents will save.
		String remoteIP = "";
		if (getIPPanel().isVisible()) {
			remoteIP = fRemoteIP.getIP();
		} else {
			IEthernetDevice remoteDevice = (IEthernetDevice) fDeviceList
					.getSelectedItem();
			remoteIP = remoteDevice.getIpAddress();
		}
		if (isSlaveNormalConflict(remoteIP)) {
			new LogoError(
					null,
					"ethernet.networkConfigPanel.clientServerConflict",
					"You can not specify an IP address as both slave and server, \n"
							+ "Please choose another IP address.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		NetworkParameter np = retrieveNetworkParameterConfigureTo(remoteIP);
		if (np != null) {
			NetworkParameterWrapper wrapper = NetworkBlockUtil
					.getWrapper(np);
			if (np.isForSlave() && isSlaveSelected()) {
				// Another slave parameter already reaches this IP. A clash is reported when one
				// side uses a project slave device and the other a typed IP; the comparison is
				// true exactly when the two differ. Otherwise the device types must match.
				if ((wrapper.getRemoteDevice() instanceof SlaveDevice) == isIPSelected()) {
					String deviceType = Language.getString(
							"ethernet.networkConfigPanel.remoteDevice",
							"remote slave device");
					String ipType = Language.getString(
							"ethernet.networkConfigPanel.ip",
							"slave IP address");
					String remoteType = wrapper.getRemoteDevice() instanceof SlaveDevice ? deviceType
							: ipType;
					String otherRemoteType = remoteType.equals(deviceType) ? ipType
							: deviceType;
					Object[] msgs = new String[] { remoteIP, remoteType,
							otherRemoteType, remoteType };
					new LogoError(null,
							"ethernet.networkConfigPanel.remoteTypeConflict",
							remoteIP + "is already configured as "
									+ remoteType + ", please choose another "
									+ otherRemoteType + " or change to the"
									+ " configured " + remoteType, msgs,
							JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
					return false;
				} else if (np.getDeviceType() != getSelectedDeviceType()) {
					String deviceTypeName = Global.getDeviceName(np
							.getDeviceType());
					Object[] msgs = new String[] { remoteIP, deviceTypeName,
							deviceTypeName };
					new LogoError(null,
							"ethernet.networkConfigPanel.deviceTypeConflict",
							remoteIP + "is already configured as "
									+ deviceTypeName
									+ ", please choose another IP address "
									+ "or change the device " + "type to "
									+ deviceTypeName, msgs, JOptionPane.WARNING_MESSAGE,
							LogoError.OK).display();
					return false;
				}
			}
		}
		// check duplication of remote device in networkblock
		String typeString = fBlockTypeList.getSelectedItem().toString();
		int blockType = Global.getBlockTypeNumber(typeString);
		// Block number and typed IP are read whatever card is shown; they are passed to
		// verifyConnResource on the non-project path.
		int blockNumber = fBlockNumberSpinner.getValue();

		String ip = fRemoteIP.getIP();

		// Passes the whole panel so the compare manager can read the current selections.
		String duplicateBlock = NetworkIOParameterCompareManager
				.checkNetworkBlockParameterForRemoteDevice(this);
		if (duplicateBlock != null) {
			Object[] msgs = new String[] { duplicateBlock };
			new LogoError(null, "dialog.block.network.dupRemote",
					"Duplicate remote device setting with: " + duplicateBlock,
					msgs, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
			return false;
		}
		if (isConfigureToNetworkBlock(blockType)) {
			Object[] msgs = new String[] { typeString };
			new LogoError(
					null,
					"dialog.block.network.error.configRemoteNetworkBlock",
					"Cannot configure to a remote " + typeString, msgs,
					JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
			return false;
		}

		// Returning false here leaves every connection untouched, since the connection is changed
		// only after this warning passes.
		if (!SecurityConnectionUtil.showS7AndModbusWarning(fParameter
				.getBlock(), isModbusTypeSelected())) {
			return false;
		}

		// Three commit paths: project diagrams go through NetworkConnectionManager, stand-alone
		// Logo8 hardware edits connections directly, and other hardware only checks resources.
		if (fParameter.getBlock().getWiringDiagram().isInProject()) {
			if (!connectionChange((LogoDevice) fParameter.getBlock()
					.getWiringDiagram().getNetworkInfo().getDevice())) {
				return false;
			}
		} else if (fHardware instanceof Logo8) {
			return connectionChange();
		} else {
			// Set before the resource check so a later storeFieldContents still runs even though
			// no connection was changed.
			this.isModified = true;
			return fParameter
					.getBlock()
					.getWiringDiagram()
					.verifyConnResource(fParameter, ip, blockType, blockNumber,
							true);
		}

		return true;
	}

	/**
	 * Numeric type code of the type-list selection, as stored in the parameter and compared with
	 * np.getDeviceType.
	 */
	private int getSelectedDeviceType() {
		return Global.getDeviceType(getDeviceTypeList().getSelectedItem()
				.toString());

	}

	private boolean isDeviceTypeChanged() {
		return fParameter.getDeviceType() != getSelectedDeviceType();

	}

	private boolean isConfigureToNetworkBlock(int blockType) {
		// check if the block type is one of the network block types
		// (NI, NAI, NQ, NAQ)
		if (blockType != 22
				&& blockType != 23
				&& blockType != 27
				&& blockType != 28)
			return false;
		return true;
	}

	private boolean isRemoteTsapChanged() {
		// An empty TSAP, used by non-S7 devices, or a missing connection never counts as a change.
		String remoteTsap = getRemoteTsap();
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection conn = wrapper.getConnection();
		return !remoteTsap.equals("")
				&& conn != null
				&& !conn.getRemoteTsap().equals(remoteTsap);
	}

	private boolean isRemoteIPChanged() {
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		// Only compares addresses when both the stored setup and the current selection use a typed
		// IP; a change of device is caught by isRemoteTypeChanged instead.
		if (isIPSelected() && wrapper.isIPSelected()) {
			String ipAddr = fRemoteIP.getIP();
			return !ipAddr.equals(fParameter.getIPAddress());
		}
		return false;
	}

	private boolean connectionChange() {
		// Non-project path for Logo8 hardware: detaches the parameter's transfer from its old
		// connection, reuses or creates a client connection, and attaches a fresh transfer. On
		// failure the old transfer is put back and the error is shown.
		EthernetConnection oldConn = null;
		EthernetConnection.Transfer oldTrans = null;
		try {
			NetworkParameterWrapper wrapper = NetworkBlockUtil
					.getWrapper(fParameter);
			String localTsap = getLocalTsap();
			String remoteTsap = getRemoteTsap();

			String ipAddr = fRemoteIP.getIP();
			NetworkConfiguration nc = fParameter.getBlock().getWiringDiagram()
					.getNetworkInfo();
			oldConn = wrapper.getConnection();
			// The old transfer is removed first so it does not count toward the fullness of the
			// connection being searched.
			if (oldConn != null) {
				oldTrans = wrapper.getTransfer();
				oldConn.removeVMTransaction(oldTrans);
			}
			EthernetConnection matchConn = null;
			for (EthernetConnection connection : nc.getEthernetConnections()) {
				// A candidate is a client, single-direction connection to the same IP and remote
				// TSAP.
				if (connection.isClient() && connection.IsSingleDirection()
						&& connection.getRemoteIP().equals(fRemoteIP.getIP())
						&& connection.getRemoteTsap().equals(remoteTsap)) {
					// A connection with room and at least one transfer is reused only if the
					// parameter on its first transfer has the same device type.
					if (!connection.isTransferFull()
							&& !connection.isTransferEmpty()) {
						NetworkParameter np = NetworkBlockUtil
								.getNetworkParameter(fParameter.getBlock()
										.getWiringDiagram(), connection,
										connection
												.getVMTransactions().get(0));
						if (np != null
								&& np.getDeviceType() == getSelectedDeviceType()) {
							matchConn = connection;
							break;
						}
					} else if (connection.isTransferFull()) {
						// A full slave connection to this IP aborts with the data-transfer limit
						// message instead of opening a second connection.
						if (connection.isForSlave()) {
							int maxDatatransfer = fParameter.getBlock()
									.getWiringDiagram().getHardware()
									.getIntProperty("dataTransferNumber");
							String msg = Language
									.getString(
											"ethernet.ethernetConfigurePanel.exceedDatatransfer",
											"Your configuration requires one additional data transfer"
													+ " to "
													+ connection.getRemoteIP()
													+ ", \n but the maximum number of data transfer("
													+ maxDatatransfer
													+ ") has been reached.",
											new Object[] {
													connection.getRemoteIP(),
													maxDatatransfer });
							throw new Exception(msg);
						}
					}
				}
			}
			// The old connection is deleted once it has no transfers left and is not the one being
			// reused.
			if (matchConn != oldConn && oldConn != null
					&& oldConn.isTransferEmpty()) {
				nc.deleteConnection(fParameter.getIPAddress(), oldConn.getID());
			}
			if (matchConn == null) {
				// A negative ID means no free connection slot; the error is thrown before anything
				// is created.
				int connId = nc.getFreeNormalConnectionID();
				if (connId < 0) {
					String msg = Language.getString(
							"msg.network.insufficient.connection",
							"No more connection is available.");
					throw new Exception(msg);
				}
				// Modbus connections are created with first argument 1 and get the port; other
				// connections are created with 0 and get TSAPs, where an empty local TSAP leaves
				// the local TSAP unset.
				if (isModbusTypeSelected()) { // modbus connection
					int remotePort = fRemotePort.getValue();
					matchConn = nc.createEthernetConnection(
							1, true, false, -1);
					matchConn.setRemotePortNr(remotePort);

				} else {
					matchConn = nc.createEthernetConnection(
							0, true, false, -1);
					if (!localTsap.equals("")) {
						matchConn.setLocalTsap(localTsap);
					}
					matchConn.setRemoteTsap(remoteTsap);
				}
				matchConn.setSingleDirection(true);
				matchConn.setClient(true);
				matchConn.setRemoteIP(ipAddr);
			}
			// Even a reused connection can be full, for example a non-slave connection whose
			// transfer list is at its limit.
			if (matchConn.isTransferFull()) {
				// throw exception message for no more resources available
				String msg = Language.getString(
						"msg.network.resource.insufficient.transfer",
						"No more resource for single direction data transfer.");
				throw new Exception(msg);
			}
			EthernetConnection.Transfer trans = getTransfer();
			matchConn.addVMTransaction(trans);
			wrapper.setConnection(matchConn);
			wrapper.setTransfer(trans);
			// Slave flag is taken from the chosen connection so the stored parameter matches it.
			fParameter.setForSlave(matchConn.isForSlave());
		} catch (Exception e) {
			// The wrapper still refers to the old connection, so its transfer is put back.
			if (oldConn != null) {
				// The wrapper still points at oldConn, so returning the old transfer restores the
				// earlier state.
				oldConn.addVMTransaction(oldTrans);
			}
			if (e.getMessage() != null) {
				new LogoError(e.getMessage()).display();
			} else {
				e.printStackTrace();
			}
			return false;
		}
		this.isModified = true;
		return true;
	}

	private boolean isSlaveNormalConflict(String ip) {
		// True when another connection to the same IP differs from the current selection in its
		// slave flag. The parameter's own connection counts too when it carries more than one
		// transfer.
		NetworkConfiguration networkInfo = fParameter.getBlock()
				.getWiringDiagram().getNetworkInfo();
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection localConn = wrapper.getConnection();
		for (Iterator connIterator = networkInfo.getEthernetConnections()
				.iterator(); connIterator.hasNext();) {
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			// With no connection of its own, localConn is null; the first test is then true and
			// short-circuits, so localConn is not dereferenced.
			if ((conn != localConn || localConn.getVMTransactions().size() > 1)
					&& ip.equals(conn.getRemoteIP())) {
				if (conn.isForSlave() != isSlaveSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isLocalRemoteConflict(String ip) {
		NetworkConfiguration networkInfo = fParameter.getBlock()
				.getWiringDiagram().getNetworkInfo();
		if (ip.equals(networkInfo.getIPAddress())) {
			return true;
		}
		return false;
	}

	protected boolean isRemoteTypeChanged(EthernetConnection conn) {
		// Outside the project model the remote device never counts as changed.
		if (!Application.getInstance().isProjectModel())
			return false;
		IEthernetDevice remoteDevice = conn.getRemoteDevice();
		// A NonProjectDevice stands for a typed IP, so it is unchanged only while the IP entry is
		// still selected.
		if (remoteDevice instanceof NonProjectDevice) {
			if (!fDeviceList.getSelectedItem().equals(IP)) {
				return true;
			}
		} else if (!fDeviceList.getSelectedItem().equals(remoteDevice)) {
			return true;
		}
		return false;
	}

	public boolean checkChanged() {
		// Any pending modification, or the lack of a connection, forces true so validation and
		// storing run.
		if (this.isModified)
			return true;
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection conn = wrapper.getConnection();
		if (conn == null) {
			return true;
		}

		// Quick checks first: device, device type, block type, TSAP and typed IP; then the address
		// fields for the active card are compared.
		if (isRemoteTypeChanged(conn) || isDeviceTypeChanged()
				|| fParameter.getBlockType() != Global
						.getBlockTypeNumber(fBlockTypeList.getSelectedItem()
								.toString()) || isRemoteTsapChanged()
				|| isRemoteIPChanged()) {
			return true;
		}
		// compare the remote address settings
		if (fBlockTypeList.getSelectedItem().toString().equals("V")) {

			if (fParameter.getVMAddress() != fByteSpinner.getValue()) {
				return true;
			} else if (fIsDigital
					&& fParameter.getBitAddress() != fBitSpinner.getValue()) {
				return true;
			}
		} else if (fBlockTypeList.getSelectedItem().toString()
				.equals(D_ADDRESS)) {
			if ((fParameter.getDBAddress() != fDBSpinner.getValue())
					|| (fParameter.getVMAddress() != fDBByteSpinner.getValue())) {

				return true;
			} else if (fIsDigital
					&& (fParameter.getBitAddress() != fDBBitSpinner.getValue())) {
				return true;
			}

		} else if (isTypeS7ForIQM(fBlockTypeList.getSelectedItem(),
				fDeviceTypeList.getSelectedItem())) {
			if (fParameter.getVMAddress() != fByteSpinner.getValue()) {
				return true;
			} else if (fIsDigital
					&& fParameter.getBitAddress() != fBitSpinner.getValue()) {
				return true;
			}
		} else {
			if (fParameter.getBlockNumber() != fBlockNumberSpinner.getValue()) {

				return true;
			}
		}

		// Unit ID is compared only while its row is visible, that is, for Modbus; a missing
		// transfer counts as a change.
		if (fRemoteUnitIdPanel != null && fRemoteUnitIdPanel.isVisible()) {
			EthernetConnection.Transfer trans = wrapper.getTransfer();
			if (trans == null)
				return true;
			if (trans.remoteUnitId != getRemoteUnitId())
				return true;
		}
		return false;
	}

	/**
	 * Project path: resolves the remote device, then lets NetworkConnectionManager create, replace
	 * or update the single-direction connection for this parameter. Any exception message is shown
	 * as an error and yields false.
	 */
	public boolean connectionChange(LogoDevice localDevice) { // for project
		NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		try {

			IEthernetDevice remoteDevice = getRemoteDevice();
			String localTsap = getLocalTsap();
			String remoteTsap = getRemoteTsap();
			int localPort = 0;
			int remotePort = getRemotePort();
			Object localParam = localTsap;
			Object remoteParam = remoteTsap;
			// Modbus remotes use ports rather than TSAPs: local port 0 and the remote port from
			// the spinner, or 502.
			if (remoteDevice.getTypeCode() == IEthernetDevice.TYPE_CODE_MODBUS
					|| isModbusTypeSelected()) {
				localParam = localPort;
				remoteParam = remotePort;
			}
			if (wrapper.getConnection() == null) {
				// create a new single connection
				ncm.createSingleConnection(localDevice, remoteDevice,
						fParameter, getTransfer(), localParam, remoteParam);
			} else {
				// A double-direction connection is replaced by a new single one rather than
				// updated in place.
				if (wrapper.getConnection().IsDoubleDirection()) {
					ncm.deleteNetworkBlockConnection(fParameter,
							NetworkBlockConnectionType.Double);
					ncm.createSingleConnection(localDevice, remoteDevice,
							fParameter, getTransfer(), localParam, remoteParam);
				} else {
					// Same remote device and unchanged TSAP need only the data transfer updated;
					// anything else rebuilds the connection settings.
					if (remoteDevice == wrapper.getRemoteDevice()
							&& !isRemoteTsapChanged()) {
						ncm.udpateDataTransferForSingleConnection(fParameter,
								getTransfer());
					} else {
						ncm.updateSingleConnection(fParameter, remoteDevice,
								getTransfer(), localParam, remoteParam);
					}
				}
			}
			return true;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				new LogoError(e.getMessage()).display();
			} else {
				e.printStackTrace();
			}
			return false;
		}
	}

	private String getRemoteTsap() {
		// Slaves get fixed TSAPs: 03.01 when Logo8-family hardware talks to a Logo7 slave,
		// otherwise 19.FF. Modbus gives the port number as a string, and typed IP or S7 types give
		// the text field. Any other case gives an empty string.
		String remoteTsap = "";
		if (isSlaveSelected()) {
			Hardware hw = fParameter.getBlock().getHardware();
			if (hw instanceof Logo8 && isLogo7Slave()) {
				remoteTsap = "03.01";
			} else {
				remoteTsap = "19.FF";
			}
		} else if (isModbusTypeSelected()) {
			remoteTsap = (fRemotePort.getValue()) + "";
		} else if (isIPSelected()) {
			remoteTsap = (fRemoteTsap.getText());
		} else if (NetworkBlockUtil.isS7ConnectionModel(fDeviceTypeList
				.getSelectedItem().toString())) {
			remoteTsap = fRemoteTsap.getText();
		}
		return remoteTsap;
	}

	private JPanel getRemoteUnitIdPanel() {
		if (fRemoteUnitIdPanel == null) {
			fRemoteUnitIdPanel = new HorizontalRasterPanel();
			fRemoteUnitIdLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.remoteUnitId", "Unit ID:"));
			fRemoteUnitIdLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.LABEL_HEIGHT));
			fRemoteUnitIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fRemoteUnitId = new EditableNumericSpinner();
			// Unit ID range tops out at 255 and starts at 255.
			fRemoteUnitId.setMax(255);
			fRemoteUnitId.setValue(255);
			fRemoteUnitId.setSpinnerWidth(NUMBER_SPINNER_WIDTH);
			fRemoteUnitIdPanel.add(fRemoteUnitIdLabel);
			fRemoteUnitIdPanel.add(fRemoteUnitId);
		}
		return fRemoteUnitIdPanel;
	}

	private String getLocalTsap() {
		// Only slaves get a local TSAP, with the same fixed values as getRemoteTsap; an empty
		// result leaves the connection's local TSAP unset.
		String localTsap = "";
		if (isSlaveSelected()) {
			Hardware localHw = fParameter.getBlock().getHardware();
			if (localHw instanceof Logo8 && isLogo7Slave()) {
				localTsap = "03.01";
			} else {
				localTsap = "19.FF";
			}
		}
		return localTsap;
	}

	private int getRemotePort() {
		int port = 502;
		if (fRemotePort != null) {
			port = fRemotePort.getValue();
		}
		return port;
	}

	private int getRemoteUnitId() {
		int id = 255;
		if (fRemoteUnitId != null) {
			id = fRemoteUnitId.getValue();
		}
		return id;
	}

	private boolean isSlaveSelected() {
		// True for any of the four slave type strings in the type list.
		return isLogo8Update2Slave() || isLogo8Update1Slave() || isLogo8Slave()
				|| isLogo7Slave();
	}

	protected boolean isLogo8Slave() {
		return fDeviceTypeList.getSelectedItem().equals(Global.LOGO8SLAVE);
	}

	protected boolean isLogo7Slave() {
		return fDeviceTypeList.getSelectedItem().equals(Global.LOGO7SLAVE);
	}

	protected boolean isLogo8Update1Slave() {
		return fDeviceTypeList.getSelectedItem().equals(
				Global.LOGO8UPDATE1SLAVE);
	}

	protected boolean isLogo8Update2Slave() {
		return fDeviceTypeList.getSelectedItem().equals(
				Global.LOGO8UPDATE2SLAVE);
	}

	protected boolean isIPSelected() { // IP selected
		// Compares by string so it works whether the selection is the IP entry or a device object.
		return fDeviceList.getSelectedItem().toString().equals(IP);
	}

	protected boolean isModbusTypeSelected() {
		return fDeviceTypeList.getSelectedItem().equals(Global.MODBUSDEVICE);
	}

	private IEthernetDevice retrieveSelectedDevice() throws Exception {
		// For slave types the selection must be a SlaveDevice of the matching kind, with no other
		// master and room for another data transfer. Otherwise null is returned, or an exception
		// comes from the helper checks. Non-slave selections are returned as they are.
		IEthernetDevice device = (IEthernetDevice) fDeviceList
				.getSelectedItem();
		if (isSlaveSelected()) {
			if (device != null && device instanceof SlaveDevice
					&& isSlaveDeviceAvailable((SlaveDevice) device)
					&& checkSlaveDataTransfer(((SlaveDevice) device))) {
				return device;
			}
			return null;
		}
		return device;
	}

	/*
	 * retrieve an available terminal device to be under configuration
	 */
	private NonProjectDevice retrieveTerminalDevice() throws Exception {
		// Looks for an existing NonProjectDevice for a typed IP that refers to the local device
		// and has the same IP, type code and TSAP (or port for Modbus). Its connection must still
		// be able to take this parameter's transfer; the first such device is returned, or null.
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		NetworkModel project = NetworkProject.getInstance()
				.getNetworkDrawingEditor().drawing().getNetworkModel();
		String remoteDeviceIP = fRemoteIP.getIP();
		// For Modbus the port is compared, since a terminal device stores that value in its local
		// TSAP.
		String remoteProperty = getSelectedDeviceType() == IEthernetDevice.TYPE_CODE_MODBUS ? (getRemotePort() + "")
				: getRemoteTsap();
		EthernetConnection.Transfer transfer = wrapper.getTransfer();

		List<NonProjectDevice> devices = project.getNonProjectDeviceList();
		for (NonProjectDevice device : devices) {
			boolean isSettingIdentical = localDevice.getID().equals(
					device.getRefDeviceId())
					&& device.getIpAddress().equals(remoteDeviceIP)
					&& device.getLocalTsap().equals(remoteProperty)
					&& getSelectedDeviceType() == device.getRealTypeCode();
			if (!isSettingIdentical)
				continue;
			EthernetConnection conn = device.getRefEthernetConnection();
			// Server-side connections are mapped to the matching client connection before capacity
			// is checked.
			if (conn != null && !conn.isClient()) {
				conn = EthernetConnectionUtil.getMatchedConnection(localDevice,
						device, conn);
			}
			if (conn != null) {
				boolean isSlaveTransAvailable = conn.isForSlave()
						&& isSlaveSelected()
						&& checkSlaveDataTransfer(device);
				// A full single-direction connection still qualifies when it already holds this
				// parameter's transfer.
				boolean isSingleTransAvailable = conn.IsSingleDirection()
						&& (!conn.isTransferFull() || conn.getVMTransactions()
								.contains(transfer));
				if (isSlaveTransAvailable || isSingleTransAvailable) {
					return device;
				}
			}
		}
		return null;
	}

	/*
	 * base on selection of the remote device
	 */
	protected IEthernetDevice getRemoteDevice() throws Exception {
		// Uses the selected project device, or for a typed IP an existing terminal device.
		// Otherwise it creates a new NonProjectDevice, but only when the local device has a
		// connector to spare.
		IEthernetDevice remoteDevice = null;
		String remoteDeviceIP = null;
		if (!isIPSelected()) {
			remoteDevice = retrieveSelectedDevice();
		} else {
			remoteDevice = retrieveTerminalDevice();
			remoteDeviceIP = fRemoteIP.getIP();
			if (remoteDevice == null) {
				// find an available connector for the local device
				NetworkModel project = NetworkProject.getInstance()
						.getNetworkDrawingEditor().drawing().getNetworkModel();
				// The connector is only checked for existence here; no new device is created
				// without one.
				NormalConnector connector = getAvailableConnector();
				if (connector == null) {
					String msg = Language.getString(
							"msg.network.insufficient.local.connection",
							"No more connection for local device");
					throw new Exception(msg);
				}
				remoteDevice = project.createNonProjectDevice(
						getSelectedDeviceType(), remoteDeviceIP);
			}
		}
		return remoteDevice;
	}

	private NormalConnector getAvailableConnector() {
		// When the parameter's connection carries only this transfer, its existing connector is
		// reused because it will be freed. Otherwise the local device's first vacant normal
		// connector is taken, and null means none is left.
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection conn = wrapper.getConnection();
		if (conn != null && !conn.isClient()) {
			conn = NetworkConnectionManager.getInstance().getConnectionById(
					conn.getRemoteDevice(), localDevice,
					conn.getRemoteConnectionID());
		}
		NormalConnector connector = null;
		if (conn != null && conn.getVMTransactions().size() == 1) {
			DeviceIfcFigure ifc = EthernetConnectionUtil
					.getDeiveIfcFigureBaseOnConnectionId(localDevice, conn
							.getID());
			if (ifc != null) {
				DeviceConnector dc = ifc.getDeviceConnector();
				if (dc != null && dc instanceof NormalConnector) {
					connector = (NormalConnector) dc;
				}
			}
		} else {
			connector = localDevice.getFirstVacantNormalConnector();
		}
		return connector;
	}

	private boolean isSlaveDeviceAvailable(SlaveDevice slaveDevice)
			throws Exception {
		// The device must be the same slave kind as the selected type; for example, a Logo8Update1
		// slave type rejects a plain Logo8 slave device.
		if (fDeviceTypeList != null && fDeviceTypeList.getSelectedItem() != null) {
			String type = (fDeviceTypeList.getSelectedItem().toString());
			if (type.equals(Global.LOGO8UPDATE2SLAVE)
					&& !(slaveDevice instanceof Logo8Update2SlaveDevice))
				return false;
			else if (type.equals(Global.LOGO8UPDATE1SLAVE)
					&& !(slaveDevice instanceof Logo8Update1SlaveDevice))
				return false;
			else if (type.equals(Global.LOGO7SLAVE)
					&& !(slaveDevice instanceof Logo7SlaveDevice))
				return false;
			else if (type.equals(Global.LOGO8SLAVE)
					&& !(slaveDevice instanceof Logo8SlaveDevice))
				return false;
		}

		// A slave whose master id is empty, or already equals the local device's id, is available;
		// any other master raises the no-connection error.
		if (slaveDevice.getMasterDeviceId().equals("")) {
			return true;
		} else if (localDevice.getID().equals(slaveDevice.getMasterDeviceId())) {
			return true;
		} else {
			String msg = Language.getString(
					"msg.network.insufficient.remote.connection",
					"No more connection for re device");
			throw new Exception(msg);
		}
	}

	private boolean checkSlaveDataTransfer(IEthernetDevice slaveDevice)
			throws Exception {
		// Finds the slave's connection back to the local device. It fails only when the local side
		// is a full slave connection that does not already hold this transfer; every other case
		// returns true.
		Vector<EthernetConnection> conns = slaveDevice
				.getNetworkConfiguration().getEthernetConnections();
		NetworkParameterWrapper wrapper = NetworkBlockUtil
				.getWrapper(fParameter);
		EthernetConnection.Transfer transfer = wrapper.getTransfer();
		for (EthernetConnection conn : conns) {
			if (conn.getRemoteIP().equals(localDevice.getIpAddress())
					&& conn.getRemoteDeviceId().equals(localDevice.getID())) {
				EthernetConnection localConn = localDevice
						.getNetworkConfiguration().getConnectionById(
								conn.getRemoteConnectionID());
				if (localConn != null && localConn.isForSlave()
						&& localConn.isTransferFull()
						&& !localConn.getVMTransactions().contains(transfer)) {
					String slaveDeviceName = slaveDevice.getName();
					int maxDatatransfer = localDevice.getWiringDiagram()
							.getHardware().getIntProperty("dataTransferNumber");
					String msg = Language
							.getString(
									"ethernet.ethernetConfigurePanel.exceedDatatransfer",
									"Your configuration requires one additional data transfer"
											+ " to "
											+ slaveDeviceName
											+ ", \n but the maximum number of data transfer("
											+ maxDatatransfer
											+ ") has been reached.",
									new Object[] { slaveDeviceName,
											maxDatatransfer });
					throw new Exception(msg);
				}
				return true;
			}
		}
		return true;
	}

	private EthernetConnection.Transfer getTransfer() {
		int operator;
		// Read parameters use operator 0 and writes use 1; Modbus and S7 transfers are built by
		// separate helpers.
		if (fParameter.isReadOP()) {
			operator = 0;
		} else {
			operator = 1;
		}
		Block block = fParameter.getBlock();
		EthernetConnection.Transfer transfer = null;
		if (isModbusTypeSelected()) {
			transfer = getModbusDataTransfer(operator, block);
		} else {
			transfer = getS7DataTransfer(operator, block);
		}

		return transfer;
	}

	private EthernetConnection.Transfer getS7DataTransfer(int operator,
			Block block) {
		EthernetConnection.Transfer transfer = null;
		int localBit = 0;
		int remoteBit = 0;
		if (isSlaveSelected()) {
			// Slave transfers pack a type code into the high byte and a number into the low byte.
			// For example, type code t with block number n gives t*256+n on both local and remote
			// sides.
			int localAdd = (block.getNumberType() << 8 | block.getNumber());
			int remoteAdd = Global.getBlockTypeNumber(fBlockTypeList
					.getSelectedItem().toString())
					<< 8 | fBlockNumberSpinner.getValue();
			transfer = new EthernetConnection.Transfer(operator,
					2,
					localAdd, 0, 0, "", remoteAdd, 0, 0, getDataLength());

		} else {
			// Ranges come from getDataRange: the local one from the block's own prefix, the remote
			// one from the selected block type.
			int localDataRange = getDataRange(block.getNumberPrefix());
			int remoteDataRange = getDataRange(fBlockTypeList
					.getSelectedItem().toString());
			if ("V".equals(fBlockTypeList.getSelectedItem())) {
				int remoteAdd = fByteSpinner.getValue();
				int dataUnit;
				int localAdd;
				if (fIsDigital) {
					dataUnit = 1;
					// Digital blocks address bits: block number 10 gives (10-1)/8 = byte 1 and
					// (10-1)%8 = bit 1, with data unit 1.
					localAdd = (block.getNumber() - 1) / 8;
					localBit = (block.getNumber() - 1) % 8;
					remoteBit = fBitSpinner.getValue();

				} else {
					dataUnit = 4;
					// Word blocks take two bytes each: block number 3 gives local address (3-1)*2
					// = 4, with data unit 4.
					localAdd = (block.getNumber() - 1) * 2;
				}
				transfer = new EthernetConnection.Transfer(operator, dataUnit,
						localAdd, localBit, localDataRange, "", remoteAdd,
						remoteBit, remoteDataRange, 1);
			} else if (D_ADDRESS.equals(fBlockTypeList.getSelectedItem())) {
				int remoteAdd = fDBByteSpinner.getValue();
				int dataUnit;
				int localAdd;
				if (fIsDigital) {
					dataUnit = 1;
					localAdd = (block.getNumber() - 1) / 8;
					localBit = (block.getNumber() - 1) % 8;
					remoteBit = fDBBitSpinner.getValue();

				} else {
					dataUnit = 4;
					localAdd = (block.getNumber() - 1) * 2;
				}
				// DB transfers use the constructor that also takes the DB number before the byte
				// address.
				transfer = new EthernetConnection.Transfer(operator, dataUnit,
						localAdd, localBit, localDataRange, "",
						fDBSpinner.getValue(), remoteAdd, remoteBit,
						remoteDataRange, 1);
			} else {
				int dataUnit;
				int localAdd;
				int remoteAdd;
				if (fIsDigital) {
					dataUnit = 1;
					localAdd = (block.getNumber() - 1) / 8;
					localBit = (block.getNumber() - 1) % 8;
					// S7 I/Q/M takes the byte and bit spinners as they are; LOGO types convert a
					// block number the same way as the local side, so remote block 9 gives byte 1,
					// bit 0.
					if (NetworkBlockUtil
							.isS7ConnectionModel((String) fDeviceTypeList
									.getSelectedItem())) {
						remoteAdd = fByteSpinner.getValue();
						remoteBit = fBitSpinner.getValue();
					} else {
						remoteAdd = (fBlockNumberSpinner.getValue() - 1) / 8;
						remoteBit = (fBlockNumberSpinner.getValue() - 1) % 8;
					}
				} else {
					dataUnit = 4;
					localAdd = (block.getNumber() - 1) * 2;
					remoteAdd = (fBlockNumberSpinner.getValue() - 1) * 2;
					if (NetworkBlockUtil
							.isS7ConnectionModel((String) fDeviceTypeList
									.getSelectedItem())) {
						remoteAdd = fByteSpinner.getValue();
					}
				}
				transfer = new EthernetConnection.Transfer(operator, dataUnit,
						localAdd, localBit, localDataRange, "", remoteAdd,
						remoteBit, remoteDataRange, 1);
			}
		}
		return transfer;
	}

	private EthernetConnection.Transfer getModbusDataTransfer(int operator,
			Block block) {
		EthernetConnection.Transfer transfer = null;
		int dataUnit;
		int localAdd;
		int localBit = 0, remoteBit = 0;

		// Local address is worked out as in the S7 helper; the remote side is the Modbus address,
		// with a sub-range taken from the Modbus type.
		if (fIsDigital) {
			dataUnit = 1;
			localAdd = (block.getNumber() - 1) / 8;
			localBit = (block.getNumber() - 1) % 8;
		} else {
			dataUnit = 4;
			localAdd = (block.getNumber() - 1) * 2;
		}
		int localDataRange = getDataRange(block.getNumberPrefix());
		int remoteSubRange = Global
				.getModbusSWSubRange((String) fModbusTypeList.getSelectedItem());
		int remoteAdd = fModbusAddr.getValue();
		int remoteUnitId = getRemoteUnitId();

		transfer = new EthernetConnection.Transfer(operator, dataUnit,
				localAdd, localBit, localDataRange, "", remoteAdd, remoteBit,
				remoteSubRange, 1);
		// Unit ID is set after construction, using 255 when the spinner was never built.
		transfer.remoteUnitId = remoteUnitId;
		return transfer;
	}

	private int getDataRange(String address) {
		if (address.toLowerCase().startsWith("i")) {
			return 2;
		} else if (address.toLowerCase().equalsIgnoreCase("mob")) {
			return 5;
		} else if (address.toLowerCase().startsWith("q")) {
			return 3;
		} else if (address.toLowerCase().startsWith("m")) {
			return 4;
		} else if (address.toLowerCase().startsWith("ai")) {
			return 18;
		} else if (address.toLowerCase().startsWith("aq")) {
			return 19;
		} else if (address.toLowerCase().startsWith("am")) {
			return 20;
		} else if (address.toLowerCase().startsWith("ni")) {
			return 16;
		} else if (address.toLowerCase().startsWith("nq")) {
			return 17;
		} else if (address.toLowerCase().startsWith("nai")) {
			return 21;
		} else if (address.toLowerCase().startsWith("naq")) {
			return 22;
		} else if (address.toLowerCase().startsWith("v")) {
			return 0;
		} else if (address.toLowerCase().startsWith("db")) {
			return 1;
		}
		return -1;
	}

	private int getDataLength() {
		// Length 1 for digital and 2 for word parameters, used only for slave transfers.
		int length = 1;
		if (!fIsDigital) { // if it is The Word case
			length = 2;
		}
		return length;

	}

}
