/*
 * A Swing panel for editing the remote end of a block's network parameter: the user picks a
 * project device or enters an IP address, then a device type, a block type and an address. The
 * constructor builds the widgets and cascades the selections. A device choice fixes the device
 * type, the device type sets the block type list and the TSAP row, and the block type picks the
 * address card and its spinner limits. loadFieldContents copies the parameter into the widgets and
 * storeFieldContents copies the widgets back, but only when checkChanged reports a difference.
 * checkFieldContents validates the input and also rebuilds the Ethernet connection and transfer
 * that the parameter uses.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.IpAddressListPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Most widget getters create their component on the first call and return the same instance
 * afterwards, so event handlers can call them repeatedly. The bit spinners are created only in
 * digital mode, and every read of them is guarded by fIsDigital.
 */
public class NetworkBlockRemoteDevicePanel extends JPanel {

	private static final long serialVersionUID = -3270420214169594869L;

	
	/**
	 * Entry 0 is always the localized IP string, which stands for a manually entered address; the
	 * remaining entries are project devices filtered in getDeviceList.
	 */
	protected RasterTooltipJComboBox fDeviceList;

	protected IPAddressJTextField fRemoteIP;

	protected JTextField fRemoteTsap;

	/**
	 * Holds display names from Global; it is editable only while the IP entry is selected, because
	 * a chosen device fixes its own type.
	 */
	protected JComboBox fDeviceTypeList;

	/**
	 * Its model is replaced by updateBlockTypePanel on every device type change, so listeners must
	 * not keep references to old items.
	 */
	protected JComboBox fBlockTypeList;

	protected EditableNumericSpinner fDBSpinner;

	protected EditableNumericSpinner fDBByteSpinner;

	protected EditableNumericSpinner fDBBitSpinner;

	/**
	 * Shared by the V card and the S7 I/Q/M case; both read it as the remote byte or word address.
	 */
	protected EditableNumericSpinner fByteSpinner;

	/**
	 * Created only when fIsDigital is true, with a range of 0 to 7.
	 */
	protected EditableNumericSpinner fBitSpinner;

	/**
	 * Used for every block type that is not V, DB or S7 I/Q/M; its maximum follows the remote
	 * hardware's resource count.
	 */
	protected EditableNumericSpinner fBlockNumberSpinner;

	protected JButton fIPSelectButton;

	protected JLabel fIPLabel;

	protected JLabel fRemoteTsapLabel;

	protected JLabel fDBBLabel;

	/**
	 * Three cards are registered, keyed by BLOCK, V_ADDRESS and D_ADDRESS; updateBlockNumberPanel
	 * chooses which one is shown.
	 */
	protected CardLayout fBlockTypePanelLayout;

	protected JPanel fBlockTypePanel;

	protected JPanel fBlockTypeAndNumberPanel;

	protected HorizontalRasterPanel fTSAPPanel;

	protected HorizontalRasterPanel fDBPanel;

	protected JPanel fBlockPanel;

	protected HorizontalRasterPanel fVBPanel;

	protected HorizontalRasterPanel fIPPanel;

	/**
	 * Filled in getDeviceList; getSelectedDevice searches it by toString to map a combo entry back
	 * to a device.
	 */
	protected List<EthernetDevice> deviceList;

	/**
	 * Set in the constructor from the wiring diagram's network info; getDeviceList,
	 * getRemoteDevice and the slave checks use it as the local end.
	 */
	protected LogoDevice localDevice;

	protected NetworkParameter fParameter;

	protected Hardware fHardware;

	/**
	 * Serves both as the first combo entry and as the marker that isIPSelected and
	 * isRemoteTypeChanged compare against.
	 */
	protected String IP = Language.getString("raster.titlepanel.ipaddress",
			"IP address...");

	/**
	 * These strings are card keys and block type names at the same time; the block type combo
	 * items are compared to them directly.
	 */
	protected String BLOCK = "Normal";

	protected String V_ADDRESS = "V";

	protected String I_ADDRESS = "I";

	protected String Q_ADDRESS = "Q";

	protected String M_ADDRESS = "M";

	protected String V_LIKE_ADDRESS = "V_LIKE";

	protected String D_ADDRESS = "DB";

	/**
	 * Used as the column count of the remote TSAP text field.
	 */
	protected int TSAP_LENGTH = 5;

	/**
	 * Upper bound of the DB number spinner; MAXIMUM_DBB_SIZE bounds the DB byte offset, and analog
	 * ranges use one less.
	 */
	protected int MAXIMUM_DB_SIZE = 16000;

	protected int MAXIMUM_DBB_SIZE = 65535;

	protected String DEFAULT_LOCALTSAP = "20.00";

	/**
	 * True for an output block; getBlockTypeList uses it to narrow the block types offered for
	 * slaves and LOGO devices.
	 */
	private boolean fIsOut;

	/**
	 * Chooses bit-level (byte plus bit) or word-level addressing throughout the panel, including
	 * spinner ranges, labels and transfer data unit and length.
	 */
	private boolean fIsDigital;
	
	/**
	 * Runs from the constructor after fHardware and localDevice are set, because getDeviceList and
	 * getDeviceTypeList read both. The listeners are attached here, but the first refresh of
	 * dependent widgets happens in the constructor.
	 */
	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JLabel stationLabel = new JLabel(Language.getString(
				"panel.networkNodePanel.deviceIP", "Device/IP adress:"));
		JLabel deviceType = new JLabel(Language.getString(
				"panel.networkNodePanel.deviceType", "Device type:"));
		stationLabel.setPreferredSize(new Dimension(142,16));
		stationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		deviceType.setPreferredSize(new Dimension(120,16));
		deviceType.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// this panel contains device/ip drop down list, tsap, device type drop
		// down list
		VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		HorizontalRasterPanel row2 = new HorizontalRasterPanel();
		HorizontalRasterPanel row3 = new HorizontalRasterPanel();
		HorizontalRasterPanel row4 = new HorizontalRasterPanel();
		HorizontalRasterPanel row5 = new HorizontalRasterPanel();
		verticalPanel.add(row1);
		verticalPanel.add(row2);
		verticalPanel.add(row3);
		verticalPanel.add(row4);
		verticalPanel.add(row5);

		row1.add(stationLabel);
		// The device combo is created before the IP and TSAP rows, but its listener can reach
		// fBlockTypeList only after row 5 has been built below.
		row1.add(getDeviceList());

		row2.add(getIPPanel());

		row3.add(getTSAPPanel());

		row4.add(deviceType);
		row4.add(getDeviceTypeList());
		// select first item in device list
		getDeviceList().setSelectedIndex(0);
		
		// The block type combo and the address cards are created only here. The device list's
		// index 0 is already the first element, so the call above normally fires no event that
		// would need them.
		row5.add(getBlockTypeAndNumberPanel(fDeviceTypeList.getSelectedItem()));

		// All five rows go into one titled group with the raster background.
		RasterGroupPanel parameterRasterGroup = new RasterGroupPanel(Language
				.getString("raster.titlepanel.remotedevice", "Remote device"));
		parameterRasterGroup.add(verticalPanel);
		parameterRasterGroup.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		
		add(parameterRasterGroup);
	}

	/**
	 * Built once. Without a local device only the IP entry is offered. With a Logo8 local
	 * hardware, every in-project device is listed except the local device itself, Simatic panels
	 * and TDE devices; with any other hardware, only Logo7 slave devices are listed.
	 */
	protected JComboBox getDeviceList() {
		if (fDeviceList == null) {
			// Reads the in-project device list from the NetworkProject singleton; that editor and
			// drawing must already exist when the panel is built.
			deviceList = NetworkProject.getInstance().getNetEditor().drawing()
					.getWiringDiagramNet().getInProjectDeviceList();
			fDeviceList = new RasterTooltipJComboBox();
			fDeviceList.setPreferredSize(new Dimension(168,20));
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// first item is the IP address entry
			model.addElement(IP);
			if (localDevice != null) {
				// then other devices
				for (int i = 0; i < deviceList.size(); i++){
					// fHardware is checked inside the loop, so the filter depends on the local
					// block's hardware, not on the listed device.
					if (fHardware instanceof Logo8 ){
						if (!(localDevice.equals(deviceList.get(i))
								|| deviceList.get(i) instanceof SimaticPanelDevice 
								|| deviceList.get(i) instanceof LogoTDEDevice)) {
							model.addElement(deviceList.get(i));
						}
					} else {
						if (deviceList.get(i) instanceof Logo7SlaveDevice) {
							model.addElement(deviceList.get(i));
						}
					}
				}
			}

			fDeviceList.setModel(model);
			// Only SELECTED events act, so each change runs updateDeviceTypePanel once, not once
			// for the old item and again for the new one.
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

	/**
	 * A Logo8 local hardware may talk to five device types, while any other hardware is offered
	 * only the Logo7 slave type.
	 */
	protected JComboBox getDeviceTypeList() {
		if (fDeviceTypeList == null) {
			String[] deviceType = null;
			if (fHardware instanceof Logo8){
				deviceType = new String[] { Global.LOGO7, Global.LOGO8,
						Global.S7, Global.LOGO8SLAVE, Global.LOGO7SLAVE };
			} else {
				deviceType = new String[] { Global.LOGO7SLAVE };
			}
			fDeviceTypeList = new JComboBox(deviceType);
			fDeviceTypeList.setPreferredSize(new Dimension(168,20));
			// SELECTED rebuilds the block types for the new type. DESELECTED clears the TSAP text
			// when leaving a slave type, so a stale slave value is not shown for the next type.
			fDeviceTypeList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateBlockTypePanel(e.getItem());
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						String item = e.getItem().toString();
						// slave device types have no tsap
						if (item.equalsIgnoreCase(Global.LOGO7SLAVE)
								|| item.equalsIgnoreCase(Global.LOGO8SLAVE)) {
							fRemoteTsap.setText("");
						}
					}
				}
			});
		}
		return fDeviceTypeList;
	}

	/**
	 * Keeps device and type consistent. The IP entry unlocks the type combo and shows the IP row;
	 * a project device locks the combo to the type derived from its class and hides the IP row.
	 * The IP row's visibility must be set first, because updateBlockTypePanel copies it into the
	 * TSAP row for LOGO7 and LOGO8.
	 */
	private void updateDeviceTypePanel(Object item) {
		String selectedItem = item.toString();
		// when selecting ip address, device type change to editable
		if (selectedItem.equalsIgnoreCase(IP)) {
			// first device type
			getDeviceTypeList().setSelectedIndex(0);
			// setSelectedIndex(0) above fires a listener only if the type actually changes; the
			// explicit refresh at the end covers the case where no event fired.
			getDeviceTypeList().setEnabled(true);
			getIPPanel().setVisible(true);

		} else {
			// get device from name selectedItem
			IEthernetDevice device = getSelectedDevice(selectedItem);
			// An entry not found in deviceList yields null, which getSelectedDeviceType maps to
			// LOGO8.
			String type = getSelectedDeviceType(device);
			getDeviceTypeList().setSelectedItem(type);
			getDeviceTypeList().setEnabled(false);
			getIPPanel().setVisible(false);
		}
		// Re-reads the type after the change, then refreshes both levels, because the combo
		// listeners fire only when a selection really changes.
		Object deviceObj = getDeviceTypeList().getSelectedItem();
		updateBlockTypePanel(deviceObj);
		updateBlockNumberPanel(fBlockTypeList.getSelectedItem(), deviceObj);
	}

	/**
	 * isSlaveSelected reads the type combo, which already holds the new item during a SELECTED
	 * event. The TSAP row is shown by default (for example for S7), hidden for slaves, and for
	 * LOGO7 or LOGO8 it follows the IP row, so a LOGO project device has no TSAP field.
	 */
	private void updateBlockTypePanel(Object item) {
		String selectedItem = item.toString();
		String[] typeList = null;
		// get type with device type
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// set TSAP panel visibility
		getTSAPPanel().setVisible(true);
		if (isSlaveSelected()) {
			// slave device doesn't have tsap
			getTSAPPanel().setVisible(false);
		} else if (selectedItem.equalsIgnoreCase(Global.LOGO7)
				|| selectedItem.equalsIgnoreCase(Global.LOGO8)) {
			getTSAPPanel().setVisible(getIPPanel().isVisible());
		}
		// The model is swapped as a whole; selecting index 0 afterwards gives a defined starting
		// block type for the new device type.
		typeList = getBlockTypeList(selectedItem);
		for (int i = 0; i < typeList.length; i++) {
			model.addElement(typeList[i]);
		}
		// Setting a new model may not raise an item event for the new first entry, so the number
		// panel is refreshed explicitly below.
		fBlockTypeList.setModel(model);
		fBlockTypeList.setSelectedIndex(0);
		updateBlockNumberPanel(fBlockTypeList.getSelectedItem(), item);
	}

	/**
	 * The V card (byte, plus bit in digital mode) serves both V and the S7 I, Q and M types; DB
	 * gets its own card, and every other type uses the block number card. For example, S7 with M
	 * shows the V card, while LOGO8 with M shows the number card.
	 */
	private void updateBlockNumberPanel(Object selectedItem, Object deviceObj) {
		if (isTypeS7ForIQM(selectedItem, deviceObj)
				| selectedItem.equals(V_ADDRESS)) {
			// byte label text depends on the block type and on digital/analog
			resolveByteLabel(selectedItem);
			fBlockTypePanelLayout.show(fBlockTypePanel, V_ADDRESS);
			
		} else if (selectedItem.equals(D_ADDRESS)) {
			fBlockTypePanelLayout.show(fBlockTypePanel, D_ADDRESS);
		} else {
			fBlockTypePanelLayout.show(fBlockTypePanel, BLOCK);
		}
		// Spinner maxima depend on both device type and block type, so they are recomputed after
		// every card change.
		updateBlockNumberScop();
	}

	/**
	 * Relabels the shared byte spinner: digital mode uses byte names such as IB, analog mode uses
	 * word names such as IW. Block types outside V, I, Q and M keep the current text.
	 */
	private void resolveByteLabel(Object selectedItem) {
		if (fIsDigital) {
			if (selectedItem.equals(V_ADDRESS)) {
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.vb", "VB")
						+ ":");
			} else if (selectedItem.equals(I_ADDRESS)) {
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.ib", "IB")
						+ ":");
			} else if (selectedItem.equals(Q_ADDRESS)) {
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.qb", "QB")
						+ ":");
			} else if (selectedItem.equals(M_ADDRESS)) {
				byteLabel.setText(Language.getString(
						"panel.networkNodePanel.mb", "MB")
						+ ":");
			}

		} else {
			if (selectedItem.equals(V_ADDRESS)) {
				byteLabel.setText(Language.getString("block.NetworkNode.vw",
						"VW address"));
			} else if (selectedItem.equals(I_ADDRESS)) {
				byteLabel.setText(Language.getString("block.NetworkNode.iw",
						"IW address")
						+ ":");
			} else if (selectedItem.equals(Q_ADDRESS)) {
				byteLabel.setText(Language.getString("block.NetworkNode.qw",
						"QW address")
						+ ":");
			} else if (selectedItem.equals(M_ADDRESS)) {
				byteLabel.setText(Language.getString("block.NetworkNode.mw",
						"MW address")
						+ ":");
			}
		}
	}

	/**
	 * True only for the S7 device type combined with block type I, Q or M; those S7 areas are
	 * addressed by byte and bit rather than by block number.
	 */
	protected boolean isTypeS7ForIQM(Object selectedItem, Object deviceObj) {
		return (Global.S7.equalsIgnoreCase(deviceObj.toString()) && (selectedItem
				.equals(I_ADDRESS)
				| selectedItem.equals(Q_ADDRESS) | selectedItem
				.equals(M_ADDRESS)));
	}

	/**
	 * The argument is not read. The combo listener takes the device type from fDeviceTypeList at
	 * event time, so the pair stays consistent after the type changes.
	 */
	protected JPanel getBlockTypeAndNumberPanel(Object deviceObject) {
		if (fBlockTypeAndNumberPanel == null) {
			fBlockTypePanelLayout = new CardLayout();
			fBlockTypePanel = new JPanel(fBlockTypePanelLayout);
			// Each card's name must match the strings that updateBlockNumberPanel passes to
			// CardLayout.show.
			fBlockTypePanel.add(getBlockPanel(), BLOCK);
			fBlockTypePanel.add(getVBPanel(), V_ADDRESS);
			fBlockTypePanel.add(getDBPanel(), D_ADDRESS);
			JLabel blockType = new JLabel(Language.getString(
					"panel.networkNodePanel.addressType", "Block type:"));
			blockType.setPreferredSize(new Dimension(120,16));
			blockType.setHorizontalAlignment(SwingConstants.RIGHT);
			fBlockTypeList = new JComboBox();
			fBlockTypeList.setPreferredSize(new Dimension(168,20));
			fBlockTypeList.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateBlockNumberPanel(e.getItem(), fDeviceTypeList
								.getSelectedItem());
					}
				}
			});
			fBlockTypeAndNumberPanel = new VerticalRasterPanel();
			HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
			hPanel.add(blockType);
			hPanel.add(fBlockTypeList);
			fBlockTypeAndNumberPanel.add(hPanel);
			fBlockTypeAndNumberPanel.add(fBlockTypePanel);
		}
		return fBlockTypeAndNumberPanel;
	}

	/**
	 * For LOGO types a fresh Logo7 or Logo8 instance supplies per-area resource counts, which
	 * become the block number maximum. A count of 0 (block types not listed, such as V) leaves the
	 * previous maximum in place. S7 gets fixed maxima because hardware stays null. Only maxima
	 * change; minimums stay as set when the spinners were built.
	 */
	private void updateBlockNumberScop() {
		int count = 0;
		Hardware hardware = null;
		Object deviceType = fDeviceTypeList.getSelectedItem();
		String type = deviceType.toString();
		// Master and slave types of the same generation share one hardware model, so LOGO8 and
		// LOGO8SLAVE report the same limits.
		if (type.equals(Global.LOGO7) || type.equals(Global.LOGO7SLAVE)) {
			hardware = new Logo7();
		} else if (type.equals(Global.LOGO8) || type.equals(Global.LOGO8SLAVE)) {
			hardware = new Logo8();
		}

		String blockType = fBlockTypeList.getSelectedItem().toString();

		if (hardware != null) {
			if (blockType.equals(I_ADDRESS)) {
				count = hardware.getMaxResource(6);
			} else if (blockType.equals(Q_ADDRESS)) {
				count = hardware.getMaxResource(7);
			} else if (blockType.equals(M_ADDRESS)) {
				count = hardware.getMaxResource(10);
			} else if (blockType.equals("AI")) {
				count = hardware.getMaxResource(11);
			} else if (blockType.equals("AQ")) {
				count = hardware.getMaxResource(13);
			} else if (blockType.equals("AM")) {
				count = hardware.getMaxResource(16);
			} else if (blockType.equals("NI")) {
				count = hardware.getMaxResource(22);
			} else if (blockType.equals("NAI")) {
				count = hardware.getMaxResource(23);
			} else if (blockType.equals("NQ")) {
				count = hardware.getMaxResource(27);
			} else if (blockType.equals("NAQ")) {
				count = hardware.getMaxResource(28);
			}

			// Skipped when no resource matched, so the spinner keeps the range of 1 to 10 set in
			// getBlockPanel or an earlier maximum.
			if (count != 0) {
				fBlockNumberSpinner.setMax(count);
			}

			// On LOGO hardware the V byte maximum is 849 for analog and 850 for digital, matching
			// the ranges set in getVBPanel.
			if (blockType.equals(V_ADDRESS)) {
				if (!fIsDigital) {
					fByteSpinner.setMax(849);
				} else {
					fByteSpinner.setMax(850);
				}
			}
			// For the network area types the number spinner is disabled, but its value is still
			// read by getTransfer and storeFieldContents.
			if (blockType.equals("NI") || blockType.equals("NAI")  
					|| blockType.equals("NQ") || blockType.equals("NAQ")  ){
				fBlockNumberSpinner.setEnabled(false);
			} else {
				fBlockNumberSpinner.setEnabled(true);
			}
		} else {
			// S7 path: the analog byte maximum is one below the digital one, for example 65534
			// against 65535 for V or DB.
			if (blockType.equals(V_ADDRESS)) {
				if (!fIsDigital) {
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE - 1);
				} else {
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE);
				}
				
			} else if (blockType.equals(D_ADDRESS)) {
				fDBSpinner.setMax(MAXIMUM_DB_SIZE);
				if (!fIsDigital) {
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE - 1);
				} else {
					fByteSpinner.setMax(MAXIMUM_DBB_SIZE);
				}
			} else if (isTypeS7ForIQM(blockType, deviceType) && fIsDigital) {
				fByteSpinner.setMax(65535);
			} else if (isTypeS7ForIQM(blockType, deviceType) && !fIsDigital) {
				fByteSpinner.setMax(65534);
			} else {
				fBlockNumberSpinner.setMax(65535);
			}
		}		
	}

	/**
	 * The IP row holds a free-text address field and a button that fills it from the configured
	 * slave IP list dialog.
	 */
	protected JPanel getIPPanel() {
		if (fIPPanel == null) {
			fIPPanel = new HorizontalRasterPanel();
			fIPLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.remoteIP", "IP address:"));
			fIPLabel.setPreferredSize(new Dimension(120,16));
			fIPLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fRemoteIP = new IPAddressJTextField();
			fRemoteIP.setPreferredSize(new Dimension(168,20));

			fIPSelectButton = new JButton("...");
			fIPSelectButton
					.setToolTipText(Language
							.getString("panel.networkNodePanel.selectSlave",
									"Click to select the configured slave IP"));
			fIPSelectButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fIPSelectButton.setPreferredSize(new Dimension(20,22));
			fIPSelectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IpAddressListPanel addressListsPanel = new IpAddressListPanel();
					addressListsPanel.setPreferredSize(new Dimension(230,165));
					SplittedDlg dialog = SplittedDlg.create(null,
							addressListsPanel, 3);
					dialog.setTitle(Language.getString(
							"panel.networkNodePanel.ipAddressList.title",
							"Configured Slave IP List"));
					dialog.show();
					// Only a control-panel result of 1 copies the selected address; any other
					// result leaves the field unchanged.
					if (dialog.getControlPanel().getResult() != 1) {
						return;
					}
					fRemoteIP.setIP(addressListsPanel.getSelectedIPAddress());
				}
			});
			fIPPanel.add(fIPLabel);
			fIPPanel.add(fRemoteIP);
			fIPPanel.add(fIPSelectButton);
		}
		return fIPPanel;
	}

	/**
	 * Created during init so that fRemoteTsap exists before the type combo's DESELECTED handler
	 * can clear it.
	 */
	protected JPanel getTSAPPanel() {
		if (fTSAPPanel == null) {
			fTSAPPanel = new HorizontalRasterPanel();
			fRemoteTsapLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.remoteTsap", "TSAP:"));
			fRemoteTsapLabel.setPreferredSize(new Dimension(120,16));
			fRemoteTsapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			fRemoteTsap = new JTextField();
			fRemoteTsap.setColumns(TSAP_LENGTH);
			fRemoteTsap.setPreferredSize(new Dimension(LayoutUtils.RASTER_7,20));
			fTSAPPanel.add(fRemoteTsapLabel);
			fTSAPPanel.add(fRemoteTsap);
		}
		return fTSAPPanel;
	}

	/**
	 * The parameter must already belong to a block whose wiring diagram has network info with a
	 * LogoDevice; the cast to LogoDevice throws otherwise.
	 */
	public NetworkBlockRemoteDevicePanel(NetworkParameter parameter,
			boolean isOut, boolean isDigital) {
		this.fParameter = parameter;
		// fHardware and localDevice must be set before init, because building the device and type
		// lists reads both.
		fHardware = fParameter.getBlock().getHardware();
		localDevice = (LogoDevice) fParameter.getBlock().getWiringDiagram()
				.getNetworkInfo().getDevice();
		fIsOut = isOut;
		fIsDigital = isDigital;
		// init attaches listeners but runs no selection cascade, so the explicit call below fills
		// the block type list and cards for the initially selected IP entry.
		init();
		updateDeviceTypePanel(getDeviceList().getSelectedItem());
	}

	/**
	 * Decision table keyed on device type, direction and digital or analog mode; the first
	 * matching branch wins. For example, a digital output to LOGO8SLAVE offers only Q, an analog
	 * input from any slave offers AI and AQ, and a digital output to LOGO7 offers only V. S7 gets
	 * five types in both modes, and any case not listed falls back to V.
	 */
	private String[] getBlockTypeList(String selectedItem) {
		String[] ret = null;
		boolean isSlave = isSlaveSelected();
		// Both S7 branches return the same list, so for S7 neither direction nor mode changes the
		// block types.
		if (fIsDigital && selectedItem.equalsIgnoreCase(Global.S7)) {
			ret = new String[] { I_ADDRESS, Q_ADDRESS, M_ADDRESS, V_ADDRESS,
					D_ADDRESS };
		} else if (!fIsDigital && selectedItem.equalsIgnoreCase(Global.S7)) {
			ret = new String[] { I_ADDRESS, Q_ADDRESS, M_ADDRESS, V_ADDRESS,
					D_ADDRESS };
		} else if (fIsOut && fIsDigital && isLogo8Slave()) {
			ret = new String[] { Q_ADDRESS };
		} else if (fIsOut && fIsDigital && isLogo7Slave()) {
			ret = new String[] { Q_ADDRESS };
		} else if (!fIsOut && fIsDigital && isSlave) {
			ret = new String[] { I_ADDRESS, Q_ADDRESS };
		} else if (fIsOut && !fIsDigital && isLogo8Slave()) {
			ret = new String[] { "AQ" };
		} else if (fIsOut && !fIsDigital && isLogo7Slave()) {
			ret = new String[] { "AQ" };
		} else if (fIsOut && fIsDigital && !isSlave) {
			if (selectedItem.equalsIgnoreCase(Global.LOGO7)) {
				ret = new String[] { V_ADDRESS };
			} else {
				ret = new String[] { I_ADDRESS, Q_ADDRESS, M_ADDRESS,
						V_ADDRESS };
			}
		} else if (!fIsOut && !fIsDigital && isSlave) {
			ret = new String[] { "AI", "AQ" };
		} else if (!fIsOut && fIsDigital && !isSlave) {
			ret = new String[] { I_ADDRESS, Q_ADDRESS, M_ADDRESS, V_ADDRESS };
		} else if (fIsOut && !fIsDigital && !isSlave) {
			ret = new String[] { V_ADDRESS };
		} else {
			ret = new String[] { V_ADDRESS };
		}
		return ret;
	}

	/**
	 * Matches by toString, so two devices with the same display name resolve to the first one in
	 * deviceList. Returns null when nothing matches.
	 */
	private IEthernetDevice getSelectedDevice(String deviceName) {
		for (int i = 0; i < deviceList.size(); i++) {
			String name = deviceList.get(i).toString();
			if (name.equals(deviceName)) {
				return deviceList.get(i);
			}
		}
		return null;
	}

	/**
	 * Maps a device class to its display type name. Null or any class not listed falls back to
	 * LOGO8.
	 */
	private String getSelectedDeviceType(IEthernetDevice device) {
		String type = Global.LOGO8;
		if (device == null) {
			return type;
		} else if (device instanceof Logo7Device) {
			type = Global.LOGO7;
		} else if (device instanceof Logo8Device) {
			type = Global.LOGO8;
		} else if (device instanceof S7Device) {
			type = Global.S7;
		} else if (device instanceof Logo7SlaveDevice) {
			type = Global.LOGO7SLAVE;
		} else if (device instanceof Logo8SlaveDevice) {
			type = Global.LOGO8SLAVE;
		}
		return type;
	}

	/**
	 * Created in getVBPanel and relabelled by resolveByteLabel; those two must not run in the
	 * opposite order.
	 */
	private JLabel byteLabel;

	/**
	 * Digital mode adds a bit spinner (0 to 7) and a byte range of 0 to 850. Analog mode has no
	 * bit spinner, a range of 0 to 849 and a word label.
	 */
	protected JPanel getVBPanel() {
		if (fVBPanel == null) {
			fVBPanel = new HorizontalRasterPanel();
			byteLabel = new JLabel(
					Language.getString("panel.networkNodePanel.vb", "VB"));
			byteLabel.setPreferredSize(new Dimension(120,16));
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

	/**
	 * The number spinner starts at 1 to 10; updateBlockNumberScop raises the maximum once a device
	 * type is known.
	 */
	protected JPanel getBlockPanel() {
		if (fBlockPanel == null) {
			fBlockPanel = new HorizontalRasterPanel();
			JLabel number = new JLabel(Language.getString(
					"panel.networkNodePanel.blockNumber", "Number:"));
			number.setPreferredSize(new Dimension(120,16));
			number.setHorizontalAlignment(SwingConstants.RIGHT);
			fBlockNumberSpinner = new EditableNumericSpinner();
			fBlockNumberSpinner.setMinMax(1, 10);
			fBlockNumberSpinner.setValue(1);
			fBlockNumberSpinner.setSpinnerWidth(7);
			fBlockNumberSpinner.getNumberField().addKeyListener(
					new KeyListener() {
						
						@Override
						
						public void keyTyped(KeyEvent e) {
						}
						
						@Override
						
						public void keyReleased(KeyEvent e) {
							// Typing can leave 0 in the field, so each key release restores it to
							// 1, keeping the value at the spinner's minimum.
							if (fBlockNumberSpinner.getValue() == 0) {
								fBlockNumberSpinner.setValue(1);
							}
						}
						
						@Override
						
						public void keyPressed(KeyEvent e) {
						}
					});

			fBlockPanel.add(number);
			fBlockPanel.add(fBlockNumberSpinner);
		}
		return fBlockPanel;
	}

	/**
	 * Analog mode inserts three raster gaps and a trailing filler panel in place of the bit
	 * column, and renames the byte label to DBW.
	 */
	private JPanel getDBPanel() {
		if (fDBPanel == null) {
			fDBPanel = new HorizontalRasterPanel();
			if (!fIsDigital) {
				fDBPanel.addHorizontalRasterGaps(3);
			}
			JLabel dbLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.db", "DB")
					+ ":");
			fDBBLabel = new JLabel(Language.getString(
					"panel.networkNodePanel.dbb", "DBB")
					+ ":");
			fDBSpinner = new EditableNumericSpinner();
			fDBSpinner.setMinMax(0, MAXIMUM_DB_SIZE);
			fDBSpinner.setSpinnerWidth(2);
			fDBByteSpinner = new EditableNumericSpinner();
			fDBByteSpinner.setSpinnerWidth(2);
			fDBPanel.add(dbLabel);
			fDBPanel.add(fDBSpinner);
			fDBPanel.add(fDBBLabel);
			fDBPanel.add(fDBByteSpinner);
			// The DB byte offset runs to 65535 in digital mode and to 65534 in analog mode;
			// fDBBitSpinner exists only in digital mode.
			if (fIsDigital) {
				fDBByteSpinner.setMinMax(0, MAXIMUM_DBB_SIZE);
				JLabel bitLabel = new JLabel(Language.getString(
						"panel.networkNodePanel.bit.", "Bit:"));
				fDBBitSpinner = new EditableNumericSpinner();
				fDBBitSpinner.setMinMax(0, 7);
				fDBPanel.add(bitLabel);
				fDBPanel.add(fDBBitSpinner);
				fDBBitSpinner.setSpinnerWidth(2);
			} else {
				fDBByteSpinner.setMinMax(0, MAXIMUM_DBB_SIZE - 1);
				fDBByteSpinner.setSpinnerWidth(2);
				fDBBLabel.setText(Language.getString(
						"panel.networkNodePanel.dbw", ".DBW")
						+ ":");
				fDBPanel.add(new JPanel());
			}
		}
		return fDBPanel;
	}

	/**
	 * Order matters: selecting the stored device fires the device listener, which resets the type
	 * and block type lists. The stored device type and block type are applied only after that, and
	 * the address values last, so they are not overwritten.
	 */
	public void loadFieldContents() {
		EthernetConnection conn = fParameter.getConnection();
		if (conn != null) {
			// The TSAP is copied only when its row is visible, so LOGO project devices and slaves
			// keep an empty field.
			if (getTSAPPanel().isVisible()) {
				fRemoteTsap.setText(conn.getRemoteTsap());
			}
			IEthernetDevice device = conn.getRemoteDevice();
			// Non-project devices are not in the combo, so the selection stays on the IP entry and
			// the address is filled from the parameter at the end.
			if (device != null && !(device instanceof NonProjectDevice)){
				fDeviceList.setSelectedItem(device);
			}
		}
		fDeviceTypeList.setSelectedItem(Global.getDeviceName(fParameter
				.getDeviceType()));
		// While the combo is editable, setSelectedItem accepts the stored name even if it is
		// missing from the current list; it is locked again right afterwards.
		fBlockTypeList.setEditable(true);
		String blockType = Global.getBlockTypeName(fParameter
				.getConfiguredBlockType());
		// An empty block type name means nothing is configured yet, so the first offered type is
		// used.
		if (Util.isEmptyString(blockType)){
			fBlockTypeList.setSelectedIndex(0);
		} else {
			fBlockTypeList.setSelectedItem(Global.getBlockTypeName(fParameter
					.getConfiguredBlockType()));
		}
		fBlockTypeList.setEditable(false);

		// The address branches are tested in the same order as in storeFieldContents and
		// checkChanged: V, then DB, then S7 I/Q/M, then block number.
		if (fBlockTypeList.getSelectedItem().toString().equals("V")) {
			fByteSpinner.setValue(fParameter.getVMAddress());
			if (fIsDigital) {
				fBitSpinner.setValue(fParameter.getBitAddress());
			}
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
			fBlockNumberSpinner.setValue(fParameter.getConfiguredBlockNumber());
		}
		// The IP field is filled only in IP mode; otherwise the selected device supplies the
		// address.
		if (getIPPanel().isVisible()) {
			fRemoteIP.setIP(fParameter.getIPAddress());
		}
	}

	/**
	 * Writes nothing when checkChanged finds no difference, so an unchanged dialog leaves the
	 * parameter untouched.
	 */
	public void storeFieldContents() {
		if (!checkChanged()) {
			return;
		}
		// The block type is stored as its numeric code from Global, the same conversion that
		// checkChanged compares against.
		fParameter.setConfiguredBlockType(Global.getBlockTypeNumber(fBlockTypeList
				.getSelectedItem().toString()));
		if (fBlockTypeList.getSelectedItem().toString().equals("V")) {
			fParameter.setVMAddress(fByteSpinner.getValue());
			if (fIsDigital) {
				fParameter.setBitAddress(fBitSpinner.getValue());
			}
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
			fParameter.setConfiguredBlockNumber(fBlockNumberSpinner.getValue());
		}
		fParameter
				.setDeviceType(Global.getDeviceType(fDeviceTypeList
						.getSelectedItem().toString()));
		// The IP comes from the text field in IP mode; otherwise it comes from the selected combo
		// item, which must then be an IEthernetDevice.
		if (getIPPanel().isVisible()) {
			fParameter.setIPAddress(fRemoteIP.getIP());
		} else {
			fParameter.setIPAddress(((IEthernetDevice) fDeviceList
					.getSelectedItem()).getIpAddress());
		}

		// mark whether the parameter is for a slave
		if (isSlaveSelected()) {
			fParameter.setForSlave(true);
		} else {
			fParameter.setForSlave(false);
		}
	}

	/**
	 * Retrieve another consistent parameter configured to the given remote ip
	 * address
	 */
	private NetworkParameter retrieveNetworkParameterConfigureTo(String remoteIP) {
		// Returns the first match, scanning client connections to remoteIP in order and, for each,
		// the diagram's network blocks. The panel's own parameter is excluded by identity, and the
		// candidate must share the connection id and pass the utility check.
		WiringDiagram wd = fParameter.getBlock().getWiringDiagram();
		Vector<EthernetConnection> conns = wd.getNetworkInfo()
				.getEthernetConnections();
		for (EthernetConnection conn : conns) {
			if (conn.isClient() && conn.getRemoteIP().equals(remoteIP)) {
				List<INetworkBlock> networkBlocks = wd.getNetworkBlocks();
				for (INetworkBlock block : networkBlocks) {
					NetworkParameter np = block.getNetworkParameter();
					if (np != fParameter && np.getConnectionId() == conn.getID()
							&& EthernetConnectionUtil.isNetworkParameterInConsistent(np)) {
						return np;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a LogoError and returns
	 * false. Passing all checks also updates the connection model through connectionChange or
	 * verifyConnResource, so this is more than a read-only check.
	 */
	public boolean checkFieldContents() {
		if (!checkChanged()) {
			return true;
		}
		// Check remote TSAP
		if (getTSAPPanel().isVisible() && getTSAPPanel().isEnabled()
				&& !EthernetConnectionUtil.isTSAPLegal(fRemoteTsap.getText(), true)) {
			// The TSAP is checked only if its row is visible and enabled; slaves and LOGO project
			// devices skip this check.
			new LogoError(Language.getString(
							"ethernet.connectionConfigurePanel.illegalTsap",
							"You must enter a correct remote TSAP."))
					.display();
			return false;
		}

		// Check remote IP
		if (getIPPanel().isVisible()) {
			// An empty address fails this check before the legality test runs; the local-address
			// conflict is tested only for legal addresses.
			if (fRemoteIP.getIP().equals("")
					|| !IPAddressJTextField.isIPAddressLegal(fRemoteIP.getIP())) {
				new LogoError(Language.getString("msg.file.IPIncorrect",
						"Please input a valid IP address.")).display();
				return false;
			} else if (isLocalRemoteConflict(fRemoteIP.getIP())) {
				new LogoError(
						null,
						"ethernet.networkConfigPanel.localRemoteIPConflict",
						"The remote IP address can't be the same as local device IP address.", 2,
						0).display();
				return false;
			}
		}

		// The remote address is taken from the field in IP mode and from the selected device
		// otherwise, then used by the conflict checks below.
		String remoteIP = "";
		if (getIPPanel().isVisible()) {
			remoteIP = fRemoteIP.getIP();
		} else {
			IEthernetDevice remoteDevice = (IEthernetDevice) fDeviceList.getSelectedItem();
			remoteIP = remoteDevice.getIpAddress();
		}

		// To avoid configuring both slave and server to the same device, which
		// could cause irregular data transfer behavior
		if (isSlaveNormalConflict(remoteIP)) {
			new LogoError(null,
					"ethernet.networkConfigPanel.clientServerConflict",
					"You can not specify an IP address as both slave and server, \n"
							+ "Please choose another IP address.",
					2, 0).display();
			return false;
		}

		// The two following checks apply only when another parameter to the same IP is a slave and
		// a slave type is selected now.
		NetworkParameter np = retrieveNetworkParameterConfigureTo(remoteIP);
		if (np != null && np.isForSlave() && isSlaveSelected()) {
			// A conflict arises when the existing parameter used a project slave device and IP
			// mode is selected now, or when it used a plain IP and a device is selected now. The
			// existing kind and the other kind are named in the message.
			if (np.getRemoteDevice() instanceof SlaveDevice == isIPSelected()) {
				String deviceType = Language
						.getString(
								"ethernet.networkConfigPanel.remoteDevice",
								"remote slave device");
				String ipType = Language.getString(
						"ethernet.networkConfigPanel.ip", "slave IP address");
				String remoteType = np.getRemoteDevice() instanceof SlaveDevice ? deviceType
						: ipType;
				String otherRemoteType = remoteType.equals(deviceType) ? ipType
						: deviceType;
				// The message arguments follow the order of the placeholders in the fallback text:
				// IP, configured kind, other kind, configured kind.
				Object[] msgs = new String[] { remoteIP, remoteType, otherRemoteType,
						remoteType };
				new LogoError(
						null,
						"ethernet.networkConfigPanel.remoteTypeConflict",
						remoteIP + "is already configured as " + remoteType
								+ ", please choose another "
								+ otherRemoteType
								+ " or change to the configured " + remoteType,
						msgs, 2, 0)
						.display();
				return false;
			}

			// The device type codes must also match the existing slave parameter; the message
			// offers its type name twice, as the current kind and as the suggested change.
			if (np.getDeviceType() != getSelectedDeviceType()) {
				String deviceTypeName = Global.getDeviceName(np.getDeviceType());
				Object[] msgs = new String[] { remoteIP, deviceTypeName, deviceTypeName };
				new LogoError(
						null,
						"ethernet.networkConfigPanel.deviceTypeConflict",
						remoteIP
								+ "is already configured as "
								+ deviceTypeName
								+ ", please choose another IP address or change the device type to "
								+ deviceTypeName, msgs, 2,
						0).display();
				return false;
			}
		}

		// These values are used only by verifyConnResource; the IP comes from the text field even
		// when the IP row is hidden.
		int blockType = Global.getBlockTypeNumber(fBlockTypeList
				.getSelectedItem().toString());
		int blockNumber = fBlockNumberSpinner.getValue();
		String ip = fRemoteIP.getIP();

		// An in-project diagram goes through NetworkConnectionManager. Outside a project, Logo8
		// edits connections directly and other hardware only has its resources verified.
		if (fParameter.getBlock().getWiringDiagram().isInProject()) {
			if (!connectionChange((LogoDevice) fParameter.getBlock()
					.getWiringDiagram().getNetworkInfo().getDevice())) {
				return false;
			}
		} else {
			if (fHardware instanceof Logo8) {
				if (!connectionChange()) {
					return false;
				}
			} else {
				if (!fParameter.getBlock().getWiringDiagram()
						.verifyConnResource(fParameter, ip, blockType,
								blockNumber, true)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Numeric device type code of the current combo selection, comparable with
	 * NetworkParameter.getDeviceType.
	 */
	private int getSelectedDeviceType() {
		return Global.getDeviceType(getDeviceTypeList().getSelectedItem()
				.toString());
	}

	private boolean isDeviceTypeChanged() {
		return fParameter.getDeviceType() != getSelectedDeviceType();
	}

	/**
	 * An empty TSAP field, as for hidden rows, never counts as a change, and a parameter without a
	 * connection reports false.
	 */
	private boolean isRemoteTsapChanged() {
		String remoteTsap = getRemoteTsap();
		EthernetConnection conn = fParameter.getConnection();
		return !remoteTsap.equals("") && conn != null
				&& !conn.getRemoteTsap().equals(remoteTsap);
	}

	/**
	 * Compares the address only when both the panel and the parameter are in IP mode; switching
	 * between device and IP is caught by isRemoteTypeChanged.
	 */
	private boolean isRemoteIPChanged() {
		if (isIPSelected() && fParameter.isIPSelected()) {
			String ipAddr = fRemoteIP.getIP();
			return !ipAddr.equals(fParameter.getIPAddress());
		} else {
			return false;
		}
	}

	/**
	 * Update the connection of the parameter when the wiring diagram is not
	 * in a project
	 */
	private boolean connectionChange() {
		// Used when the wiring diagram is not in a project. The transfer is detached from the old
		// connection first, so the fullness tests below do not count it. Then a connection is
		// reused or created and the new transfer is attached to it. The catch block restores the
		// detached transfer.
		EthernetConnection oldConn = null;
		try {
			String localTsap = getLocalTsap();
			String remoteTsap = getRemoteTsap();
			String ipAddr = fRemoteIP.getIP();
			NetworkConfiguration nc = fParameter.getBlock().getWiringDiagram()
					.getNetworkInfo();

			// oldConn is kept outside the try block so the catch block can re-add the transfer
			// after any failure.
			oldConn = fParameter.getConnection();
			if (oldConn != null) {
				oldConn.removeVMTransaction(fParameter.getTransfer());
			}

			// A candidate must be a single-direction client connection with the same remote IP and
			// TSAP.
			EthernetConnection matchConn = null;
			for (EthernetConnection connection : nc.getEthernetConnections()) {
				if (connection.isClient()
						&& connection.IsSingleDirection()
						&& connection.getRemoteIP().equals(fRemoteIP.getIP())
						&& connection.getRemoteTsap().equals(remoteTsap)) {
					// Full and empty connections are skipped. A full slave connection instead
					// aborts with a message naming the hardware's dataTransferNumber limit.
					if (connection.isTransferFull() ||
							connection.isTransferEmpty()) {
						if (connection.isTransferFull()
								&& connection.isForSlave()) {
							// Check the data transfer number, which cannot
							// exceed the maximum of the hardware
							int maxDatatransfer = fParameter.getBlock()
									.getWiringDiagram().getHardware()
									.getIntProperty("dataTransferNumber");
							String msg = Language
									.getString(
											"ethernet.ethernetConfigurePanel.exceedDatatransfer",
											"Your configuration requires one additional data transfer to "
													+ connection.getRemoteIP()
													+ ", \n"
													+ " but the maximum number of data transfer("
													+ maxDatatransfer
													+ ") has been reached.",
											new Object[] {
													connection.getRemoteIP(),
													maxDatatransfer });
							throw new Exception(msg);
						}
						// An empty connection is skipped even if it matches, so an empty old
						// connection is either deleted below or a new one is created.
						continue;
					} else {
						// A partly used connection is reused only if the parameter behind its
						// first transfer has the same device type code as the current selection.
						NetworkParameter np = EthernetConnectionLineUtil.getNetworkParameter(fParameter
								.getBlock()
								.getWiringDiagram(), connection.getID(),
								((EthernetConnection.Transfer) connection
										.getVMTransactions().get(0)).id);
						if (np != null
								&& np.getDeviceType() == getSelectedDeviceType()) {
							matchConn = connection;
							break;
						}
					}
				}
			}

			// The old connection is deleted only when the parameter moves away from it and no
			// transfers remain on it after the detach above.
			if (matchConn != oldConn) {
				if (oldConn != null && oldConn.isTransferEmpty()) {
					nc.deleteConnection(fParameter.getIPAddress(), oldConn
							.getID());
				}
			}

			// A negative free id means all connection slots are taken, which is reported as an
			// error.
			if (matchConn == null) {
				int connId = nc.getFreeConnectionID();
				if (connId < 0) {
					String msg = Language.getString(
							"msg.network.insufficient.connection",
							"No more connection is available.");
					throw new Exception(msg);
				} else {
					matchConn = new EthernetConnection(connId);
					matchConn.setSingleDirection(true);
					matchConn.setClient(true);
					// An empty local TSAP, as for non-slave types, is replaced by the manager's
					// TSAP for the new connection id.
					matchConn
							.setLocalTsap(localTsap.equals("") ? NetworkConnectionManager
									.getInstance().getTsap(connId)
									: localTsap);
					matchConn.setRemoteTsap(remoteTsap);
					matchConn.setRemoteIP(ipAddr);
					nc.addConnection(matchConn);
				}
			}

			// A reused connection has room by construction, but a new connection is checked too; a
			// full one throws, and the old transfer is restored in the catch.
			if (!matchConn.isTransferFull()) {
				EthernetConnection.Transfer trans = getTransfer();
				matchConn.addVMTransaction(trans);
				fParameter.setConnection(matchConn);
				fParameter.setTransfer(trans);
				fParameter.setForSlave(matchConn.isForSlave());
				return true;
			} else {
				String msg = Language
						.getString("msg.network.resource.insufficient.transfer",
								"No more resource for single direction data transfer.");
				throw new Exception(msg);
			}

		} catch (Exception e) {
			// The parameter still refers to the old connection, so its transfer is put back.
			if (oldConn != null) {
				oldConn.addVMTransaction(fParameter.getTransfer());
			}
			if (e.getMessage() != null) {
				new LogoError(e.getMessage()).display();
			} else {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Check if slave and normal conflict, configured the same device both as
	 * slave and normal 
	 */
	private boolean isSlaveNormalConflict(String ip) {
		// Looks for another connection to the same IP whose slave flag differs from the current
		// selection.
		NetworkConfiguration networkInfo = fParameter.getBlock()
				.getWiringDiagram().getNetworkInfo();
		EthernetConnection localConn = fParameter.getConnection();
		for (Iterator connIterator = networkInfo.getEthernetConnections()
				.iterator(); connIterator.hasNext();) {
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			// The panel's own connection is ignored unless it carries more than one transfer, in
			// which case other parameters share it. A null own connection never equals a listed
			// one, so every connection is examined.
			if ((conn != localConn || localConn
					.getVMTransactions().size() > 1)
					&& ip.equals(conn.getRemoteIP())) {
				if (conn.isForSlave() != isSlaveSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if local ip conflicts with the remote ip
	 */
	private boolean isLocalRemoteConflict(String ip) {
		// Only the diagram's own IP is compared; other devices in the project are not considered.
		NetworkConfiguration networkInfo = fParameter.getBlock()
				.getWiringDiagram().getNetworkInfo();

		if (ip.equals(networkInfo.getIPAddress())) {
			return true;
		} 
		return false;
	}

	/**
	 * Compares the stored remote device with the combo. A stored non-project device counts as
	 * unchanged only while the IP entry is selected; a project device counts as unchanged only
	 * while that same device is selected.
	 */
	private boolean isRemoteTypeChanged(EthernetConnection conn) {
		IEthernetDevice remoteDevice = conn.getRemoteDevice();
		if (remoteDevice instanceof NonProjectDevice) {
			if (!fDeviceList.getSelectedItem().equals(IP)) {
				return true;
			}
		} else {
			if (!fDeviceList.getSelectedItem().equals(remoteDevice)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether the widgets differ from the stored parameter. A parameter without a
	 * connection always counts as changed, so new parameters are always validated and stored.
	 */
	public boolean checkChanged() {
		EthernetConnection conn = fParameter.getConnection();
		if (conn == null) {
			return true;
		}

		// Cheap identity checks come first; the address comparison below runs only when device,
		// type, block type, TSAP and IP all match.
		if (isRemoteTypeChanged(conn)
				|| isDeviceTypeChanged()
				|| fParameter.getConfiguredBlockType() != Global.getBlockTypeNumber(fBlockTypeList
						.getSelectedItem().toString())
				|| isRemoteTsapChanged() || isRemoteIPChanged()) {
			return true;
		}

		// Only the fields of the active address card are compared, so stale values on hidden cards
		// do not count as changes.
		if (fBlockTypeList.getSelectedItem().toString().equals("V")) {
			if (fParameter.getVMAddress() != fByteSpinner.getValue()) {
				return true;
			}
			if (fIsDigital) {
				if (fParameter.getBitAddress() != fBitSpinner.getValue()) {
					return true;
				}
			}
		} else if (fBlockTypeList.getSelectedItem().toString().equals(
				D_ADDRESS)) {
			if (fParameter.getDBAddress() != fDBSpinner.getValue()
					|| fParameter.getVMAddress() != fDBByteSpinner.getValue()) {
				return true;
			}
			if (fIsDigital) {
				if (fParameter.getBitAddress() != fDBBitSpinner.getValue()) {
					return true;
				}
			}
		} else if (isTypeS7ForIQM(fBlockTypeList.getSelectedItem(),
				fDeviceTypeList.getSelectedItem())) {
			if (fParameter.getVMAddress() != fByteSpinner.getValue()) {
				return true;
			}
			if (fIsDigital) {
				if (fParameter.getBitAddress() != fBitSpinner.getValue()) {
					return true;
				}
			}
		} else if (fParameter.getConfiguredBlockNumber() != fBlockNumberSpinner
				.getValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Used for in-project diagrams. It resolves or creates the remote device and then lets
	 * NetworkConnectionManager create, replace or update the single-direction connection.
	 * Exception messages are shown to the user and turn into a false result.
	 */
	public boolean connectionChange(LogoDevice localDevice) {
		NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();

		try {
			// getRemoteDevice may create a non-project device or throw when no local connector is
			// free; it runs before any connection is changed.
			IEthernetDevice remoteDevice = getRemoteDevice();
			String localTsap = getLocalTsap();
			String remoteTsap = getRemoteTsap();
			if (fParameter.getConnection() == null) {
				ncm.createSingleConnection(localDevice, remoteDevice,
						fParameter, getTransfer(), localTsap, remoteTsap);
			} else if (fParameter.getConnection().IsDoubleDirection()) {
				// A double-direction connection is removed completely and replaced by a new
				// single-direction one.
				ncm.deleteDoubleConnection(fParameter);
				ncm.createSingleConnection(localDevice, remoteDevice,
						fParameter, getTransfer(), localTsap, remoteTsap);
			} else {
				// If the remote device and TSAP are unchanged, only the transfer is updated;
				// otherwise the connection itself is retargeted.
				if (remoteDevice == fParameter.getRemoteDevice()
						&& !isRemoteTsapChanged()) {
					ncm.udpateDataTransferForSingleConnection(fParameter,
							getTransfer());
				} else {
					ncm.updateSingleConnection(fParameter, remoteDevice,
							getTransfer(), localTsap, remoteTsap);
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				new LogoError(e.getMessage()).display();
			} else {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Slave types get a fixed TSAP: one value when a Logo8 local talks to a Logo7 slave, another
	 * for every other slave pairing. IP mode and S7 devices take the typed text, and LOGO project
	 * devices get an empty string.
	 */
	private String getRemoteTsap() {
		// Remote TSAP
		String remoteTsap = "";
		if (isSlaveSelected()) {
			Hardware hw = fParameter.getBlock().getHardware();
			if (hw instanceof Logo8 && isLogo7Slave()) {
				remoteTsap = "03.01";
			} else {
				remoteTsap = "19.FF";
			}
		} else if (isIPSelected()) {
			// In IP mode the typed TSAP is used for any device type, even when the row is hidden,
			// as it is for LOGO7 and LOGO8.
			remoteTsap = fRemoteTsap.getText();
		} else if (fDeviceTypeList.getSelectedItem().toString().equals(
				Global.S7)) {
			remoteTsap = fRemoteTsap.getText();
		}
		return remoteTsap;
	}

	/**
	 * Only slave types get a fixed local TSAP, using the same pairing rule as getRemoteTsap. An
	 * empty result lets connectionChange take the manager's TSAP for the connection id.
	 */
	private String getLocalTsap() {
		// Local TSAP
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

	/**
	 * Depends only on the device type combo, not on the selected device.
	 */
	private boolean isSlaveSelected() {
		return isLogo8Slave() || isLogo7Slave();
	}

	protected boolean isLogo8Slave() {
		return fDeviceTypeList.getSelectedItem().equals(Global.LOGO8SLAVE);
	}

	protected boolean isLogo7Slave() {
		return fDeviceTypeList.getSelectedItem().equals(Global.LOGO7SLAVE);
	}

	/**
	 * Compares the combo item's text with the localized IP entry.
	 */
	private boolean isIPSelected() {
		return fDeviceList.getSelectedItem().toString().equals(IP);
	}

	/**
	 * Resolves the remote end in steps: use a selected project device directly; else find a
	 * matching non-project device; else reuse the parameter's own non-project device; else create
	 * one on a free local connector. When nothing can be found and no connector is free, it
	 * throws.
	 */
	private IEthernetDevice getRemoteDevice() throws Exception {
		IEthernetDevice remoteDevice = null;
		String remoteDeviceIP = null;
		// In IP mode the selected item is the IP string, so this block is skipped and the address
		// comes from the text field.
		if (fDeviceList.getSelectedItem() instanceof IEthernetDevice) {
			IEthernetDevice device = (IEthernetDevice) fDeviceList
					.getSelectedItem();
			if (isSlaveSelected()) {
				if (device != null && device instanceof SlaveDevice
						&& isSlaveDeviceAvailable(
								(SlaveDevice) device)
						&& checkSlaveDataTransfer((SlaveDevice) device)) {
					remoteDevice = device;
				} else {
					remoteDeviceIP = device.getIpAddress();
				}
			} else {
				remoteDevice = device;
			}
		}

		// Every path that reaches this point, except the slave fallback, takes the address from
		// the text field.
		if (remoteDeviceIP == null || remoteDeviceIP.equals("")) {
			remoteDeviceIP = fRemoteIP.getIP();
		}
		// Project devices other than rejected slaves skip this block and are returned directly at
		// the end.
		if (remoteDevice == null) {
			WiringDiagramNet project = NetworkProject.getInstance()
					.getNetEditor().drawing().getWiringDiagramNet();
			// Non-project device ids begin with the local id, remote IP, numeric type and remote
			// TSAP joined by "+". The older format puts TSAP and IP in swapped positions.
			List<NonProjectDevice> devices = project.getNonProjectDeviceList();
			// id prefixes of the non-project device, current and old format
			String idPrex = localDevice.getID() + "+" + remoteDeviceIP + "+"
					+ getSelectedDeviceType() + "+" + getRemoteTsap();
			String oldprex = localDevice.getID() + "+" + getRemoteTsap() + "+"
					+ getSelectedDeviceType() + "+" + remoteDeviceIP;
			EthernetConnection.Transfer transfer = fParameter.getTransfer();
			for (NonProjectDevice device : devices) {
				NetworkConfiguration config = device.getNetworkConfiguration();
				// Only each device's first connection is examined; a server-side one is swapped
				// for its matching client connection on the local device.
				EthernetConnection conn = config.getEthernetConnections()
						.size() > 0 ? config.getEthernetConnections().get(0)
						: null;
				if (conn != null && !conn.isClient()) {
					conn = EthernetConnectionUtil.getMatchedConnection(
							localDevice, device, conn);
				}
				// A device qualifies either as a slave at the same IP with transfer room, or as a
				// single-direction connection that is not full or that already holds this
				// parameter's transfer.
				if (conn != null
						&& ((conn.isForSlave()
								&& isSlaveSelected()
								&& remoteDeviceIP.equals(device
										.getIpAddress())
										&& checkSlaveDataTransfer(device)) || (conn
										.IsSingleDirection() && !(conn
										.isTransferFull() && !conn
										.getVMTransactions().contains(transfer))))) {
					if (device.getID().startsWith(idPrex)) {
						remoteDevice = device;
						break;
					} else if (device.getID().startsWith(oldprex)) {
						// A device found by the old id format is renamed to the current format,
						// with the connection's local TSAP appended, and then used.
						device.setID(idPrex + "+" + conn.getLocalTsap());
						remoteDevice = device;
						break;
					}
				}
			}
			// The parameter's current non-project device is reused only if it carries at most one
			// transfer in total, that is, only this parameter's own.
			if (remoteDevice == null) {
				remoteDevice = fParameter.getRemoteDevice();
				if (remoteDevice != null
						&& remoteDevice instanceof NonProjectDevice) {
					Vector<EthernetConnection> conns = remoteDevice
							.getNetworkConfiguration()
							.getEthernetConnections();
					int dtSize = 0;
					for (EthernetConnection conn : conns) {
						dtSize += conn.getVMTransactions().size();
					}
					// With two or more transfers another parameter shares the device, so a fresh
					// device is created below rather than changing it.
					if (dtSize > 1) {
						remoteDevice = null;
					} else {
						remoteDevice = project
								.getAndCreateNonProjectDevice(
										idPrex
												+ "+"
												+ fParameter.getConnection()
														.getLocalTsap(),
										remoteDeviceIP);
					}
				} else {
					remoteDevice = null;
				}
			}

			// A new non-project device id ends with the manager TSAP of the free connector's
			// index.
			if (remoteDevice == null) {
				NormalConnector connector = getAvailableConnector();
				if (connector != null) {
					remoteDevice = project.getAndCreateNonProjectDevice(idPrex
							+ "+"
							+ NetworkConnectionManager.getInstance().getTsap(
									connector.getIndex()), remoteDeviceIP);

				} else {
					String msg = Language.getString(
							"msg.network.insufficient.local.connection",
							"No more connection for local device");
					throw new Exception(msg);
				}
			}

			return remoteDevice;
		} else {
			// Reached for non-slave project devices and for slave devices that passed the checks.
			return remoteDevice;
		}
	}

	/**
	 * Reuses the connector of the current connection when this parameter is its only transfer;
	 * otherwise it takes the local device's first vacant normal connector, which may be null.
	 */
	private NormalConnector getAvailableConnector() {
		EthernetConnection conn = fParameter.getConnection();
		// A server-side connection is first mapped to its client-side counterpart through the
		// manager.
		if (conn != null && !conn.isClient()) {
			conn = NetworkConnectionManager.getInstance().getConnectionById(
					conn.getRemoteDevice(), localDevice,
					conn.getRemoteConnectionID());
		}

		NormalConnector connector = null;
		// Exactly one transfer means only this parameter uses the connection, so its connector can
		// be moved to the new remote device.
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
			// Also used when there is no connection, or when the connection is shared.
			connector = localDevice
					.getFirstVacantNormalConnector();
		}

		return connector;
	}

	/**
	 * Returns false when the slave's class does not match the selected slave type. Returns true
	 * when the slave has no master or its master is this local device, and throws when another
	 * device is its master.
	 */
	private boolean isSlaveDeviceAvailable(SlaveDevice slaveDevice)
			throws Exception {
		if (fDeviceTypeList != null && fDeviceTypeList.getSelectedItem() != null) {
			String type = fDeviceTypeList.getSelectedItem().toString();
			if (type.equals(Global.LOGO7SLAVE)) {
				if (!(slaveDevice instanceof Logo7SlaveDevice)) {
					return false;
				}
			} else if (type.equals(Global.LOGO8SLAVE)) {
				if (!(slaveDevice instanceof Logo8SlaveDevice)) {
					return false;
				}
			}
		}
		// An empty master id means the slave is not yet bound to any master.
		if (slaveDevice.getMasterDeviceId().equals("")) {
			return true;
		} else {
			if (localDevice.getID().equals(slaveDevice.getMasterDeviceId())) {
				return true;
			} else {
				String msg = Language
						.getString("msg.network.insufficient.remote.connection",
								"No more connection for re device");
				throw new Exception(msg);
			}
		}
	}

	/**
	 * Returns true unless the matching connection is already full with other transfers, in which
	 * case it throws a message with the hardware's dataTransferNumber limit. Only the first
	 * connection pointing back to the local device is examined.
	 */
	private boolean checkSlaveDataTransfer(IEthernetDevice slaveDevice)
			throws Exception {
		Vector<EthernetConnection> conns = slaveDevice
				.getNetworkConfiguration().getEthernetConnections();
		EthernetConnection.Transfer transfer = fParameter.getTransfer();
		for (EthernetConnection conn : conns) {
			// The connection must match the local device's IP and id, not just the IP.
			if (conn.getRemoteIP().equals(localDevice.getIpAddress())
					&& conn.getRemoteDeviceId().equals(localDevice.getID())) {
				EthernetConnection localConn = localDevice
						.getNetworkConfiguration().getConnectionById(
								conn.getRemoteConnectionID());
				// A full connection that already contains this parameter's transfer still passes,
				// since editing it needs no extra slot.
				if (localConn != null && localConn.isForSlave()
						&& localConn.isTransferFull()) {
					if (!localConn.getVMTransactions().contains(transfer)) {
						String slaveDeviceName = slaveDevice.getName();
						// Check the data transfer number, which cannot exceed
						// the maximum of the hardware
						int maxDatatransfer = localDevice.getWiringDiagram().getHardware().getIntProperty("dataTransferNumber");
						String msg = Language
								.getString(
										"ethernet.ethernetConfigurePanel.exceedDatatransfer",
										"Your configuration requires one additional data transfer to "
												+ slaveDeviceName
												+ ", \n"
												+ " but the maximum number of data transfer("
												+ maxDatatransfer
												+ ") has been reached.",
										new Object[] { slaveDeviceName,
												maxDatatransfer });
						throw new Exception(msg);
					} else {
						return true;
					}
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Builds the transfer record from the widgets and the local block. Slave transfers pack type
	 * and number into one address with data unit 2. Other transfers use byte or word offsets
	 * derived from block numbers, with data unit 1 for digital and 4 for analog.
	 */
	private EthernetConnection.Transfer getTransfer() {
		// Operator: 0 read, 1 write
		int operator;
		if (fParameter.isReadOP()) {
			operator = 0;
		} else {
			operator = 1;
		}

		// Data unit and data range prifix
		Block block = fParameter.getBlock();
		EthernetConnection.Transfer transfer = null;
		int localBit = 0;
		int remoteBit = 0;

		if (isSlaveSelected()) {
			// A type code t and block number n give (t << 8) | n, that is t*256 + n; for example,
			// t = 1 and n = 5 give 261.
			int localAdd = (block.getNumberType() << 8) | block.getNumber();
			int remoteAdd = (Global.getBlockTypeNumber(fBlockTypeList
					.getSelectedItem().toString()) << 8)
					| fBlockNumberSpinner.getValue();
			// Slave transfers carry no bit or data range; their length comes from getDataLength, 1
			// for digital and 2 for analog.
			transfer = new EthernetConnection.Transfer(operator,
					2,
					localAdd, 0, 0, "", remoteAdd, 0, 0, getDataLength());
		} else {
			// The local range comes from the block's number prefix and the remote range from the
			// block type name, both through the same prefix table.
			int localDataRange = getDataRange(block.getNumberPrefix());
			int remoteDataRange = getDataRange(fBlockTypeList.getSelectedItem().toString());

			// V prifix application
			if ("V".equals(fBlockTypeList.getSelectedItem())) {
				int remoteAdd = fByteSpinner.getValue();
				int dataUnit;
				int localAdd;
				// Digital blocks are numbered from 1 with eight per byte: block 10 gives byte
				// (10-1)/8 = 1 and bit (10-1)%8 = 1.
				if (fIsDigital) {
					dataUnit = 1;
					localAdd = (block.getNumber() - 1) / 8;
					localBit = (block.getNumber() - 1) % 8;
					remoteBit = fBitSpinner.getValue();
				} else {
					// Analog values are two bytes wide: block 3 gives local offset (3-1)*2 = 4.
					dataUnit = 4;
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
				// The DB variant passes the DB number as an extra argument before the byte and bit
				// offsets.
				transfer = new EthernetConnection.Transfer(operator, dataUnit, localAdd,
						localBit, localDataRange, "", fDBSpinner.getValue(),
						remoteAdd, remoteBit, remoteDataRange, 1);
			} else {
				int dataUnit;
				int localAdd;
				int remoteAdd;
				if (fIsDigital) {
					dataUnit = 1;
					localAdd = (block.getNumber() - 1) / 8;
					localBit = (block.getNumber() - 1) % 8;
					// Digital S7 I/Q/M takes the byte and bit spinners; other remote types derive
					// byte and bit from the block number, in the same way as the local side.
					if (Global.S7.equals(fDeviceTypeList.getSelectedItem())) {
						remoteAdd = fByteSpinner.getValue();
						remoteBit = fBitSpinner.getValue();
					} else {
						remoteAdd = (fBlockNumberSpinner.getValue() - 1) / 8;
						remoteBit = (fBlockNumberSpinner.getValue() - 1) % 8;
					}
				} else {
					dataUnit = 4;
					localAdd = (block.getNumber() - 1) * 2;
					// The word offset derived from the block number is overwritten for S7, which
					// addresses I/Q/M directly by byte.
					remoteAdd = (fBlockNumberSpinner.getValue() - 1) * 2;
					if (Global.S7.equals(fDeviceTypeList.getSelectedItem())) {
						remoteAdd = fByteSpinner.getValue();
					}
				}
				transfer = new EthernetConnection.Transfer(operator, dataUnit, localAdd,
						localBit, localDataRange, "", remoteAdd, remoteBit,
						remoteDataRange, 1);
			}
		}
		return transfer;
	}

	/**
	 * Maps a case-insensitive name prefix to a range code, for example "AQ" gives 19 and "DB"
	 * gives 1. The single-letter tests come first, but none of the longer names start with i, q or
	 * m, so each name reaches its own branch. An unknown prefix gives -1.
	 */
	private int getDataRange(String address) {
		if (address.toLowerCase().startsWith("i")) {
			return 2;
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

	/**
	 * One unit for digital data and two for analog; used only for slave transfers.
	 */
	private int getDataLength() {
		int length = 1;
		if (!fIsDigital) {
			length = 2;
		}
		return length;
	}
}
