/*
 * Builds the PC settings panel: it lists the machine's network adapters in a combo box and shows
 * the chosen adapter's DHCP state, first IP address, first netmask and gateway. initComponents
 * lays out the widgets once, using lazy getters. loadFieldContents fills the combo from
 * NetworkAdapterUtil and preselects the adapter the Application already uses. Each selection goes
 * through selectAdapter to refresh the display, and storeFieldContents hands the chosen adapter
 * back to Application, restarting device scanning when online. The radio buttons and address
 * fields are created disabled, so the combo box is the only input.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 
 * PCSettingPanel is used for PC Setting Dialog
 */
public class PCSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;
	// variable declaration
	private JLabel ipLabel;
	private JRadioButton autoIPRadioBtn;
	private JRadioButton staticIPRadioBtn;
	private JLabel maskLabel;
	private JLabel gatewayLabel;
	private JLabel interfaceLabel;
	/**
	 * Holds NetworkAdapterInfoBase elements once loadFieldContents has run; before that it holds
	 * only placeholder strings.
	 */
	private JComboBox interfaceCombox;
	/**
	 * Typed as ImagePane rather than JPanel so getImagePanel can call setImage on it.
	 */
	private ImagePane imagePanel;
	private JFormattedTextField ipField;
	private JFormattedTextField maskField;
	private JFormattedTextField gatewayField;
	private LogoSettingTitlePanel styledBorderPanel;

	/**
	 * This is the default constructor
	 */
	public PCSettingPanel() {
		super();
		initComponents();
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initComponents() {
		setFocusable(true);
		setEnabled(true);
		setVisible(true);
		setDoubleBuffered(true);
		setVerifyInputWhenFocusTarget(true);
		setRequestFocusEnabled(true);
		setOpaque(true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setName(Language.getString("dialog.pc.setting", "PC Settings"));
		// ButtonGroup.add deselects a selected button if the group already has a selection: both
		// getters start their button selected, so after these two calls only the automatic button
		// stays selected until selectAdapter sets the real state.
		ButtonGroup group = new ButtonGroup();
		group.add(getAutoIPRadioBtn());
		group.add(getStaticIPRadioBtn());

		// Only a "language" property equal to ja_JP, ignoring case, gets the 540x228 size; any
		// other value, including a missing one, gets 372x204.
		if ("ja_JP".equalsIgnoreCase(LogoProperties.instance().getProperty("language"))) {
			this.setPreferredSize(new Dimension(540, 228));
		} else {
			this.setPreferredSize(new Dimension(372, 204));
		}

		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();

		/**************** 画像專用容器 *****************************/
		VerticalRasterPanel leftPanel = new VerticalRasterPanel();
		// The 120-pixel column leaves room for the 99x80 image plus the leading gap.
		leftPanel.setPreferredSize(new Dimension(120, 228));
		// 先頭ギャップ
		leftPanel.addVerticalRasterGaps(1);
		HorizontalRasterPanel imageRasterPanel = new HorizontalRasterPanel();
		imageRasterPanel.addHorizontalRasterGaps(1);
		imageRasterPanel.add(getImagePanel());
		leftPanel.add(imageRasterPanel);

		/********* 右のパネル ******************************/
		VerticalRasterPanel rightPanel = new VerticalRasterPanel();

		// 先頭ギャップ
		rightPanel.addVerticalRasterGaps(1);

		// IPSettingパネル
		rightPanel.add(getStyledBorderPanel());

		// Interfaceコンボ
		HorizontalRasterPanel interfacePanel = new HorizontalRasterPanel();
		interfacePanel.addHorizontalRasterGaps(1);

		// Interfaceラベル
		interfacePanel.add(getInterfaceLabel());

		// Interfaceコンボ
		interfacePanel.add(getInterfaceCombox());

		rightPanel.add(interfacePanel);

		// ギャップ
		rightPanel.addVerticalRasterGaps(1);

		// 自動的パネル
		HorizontalRasterPanel autoIpPanel = new HorizontalRasterPanel();
		// The four-gap indent places the radio buttons under the interface row; the address rows
		// below use their own gap counts of four and three.
		autoIpPanel.addHorizontalRasterGaps(4);
		autoIpPanel.add(getAutoIPRadioBtn());
		rightPanel.add(autoIpPanel);

		// 固定ラジオボダ
		HorizontalRasterPanel staticIpPanel = new HorizontalRasterPanel();
		staticIpPanel.addHorizontalRasterGaps(4);
		staticIpPanel.add(getStaticIPRadioBtn());
		rightPanel.add(staticIpPanel);

		// IPアドレス、マスク、ゲートウエイパネル
		VerticalRightRasterPanel panel = new VerticalRightRasterPanel();

		// ipアドレスパネル
		HorizontalRasterPanel ipPanel = new HorizontalRasterPanel();
		ipPanel.addHorizontalRasterGaps(4);
		ipPanel.add(getIpLabel());
		ipPanel.add(getIpField());
		panel.add(ipPanel);

		// マスクパネル
		HorizontalRasterPanel maskPanel = new HorizontalRasterPanel();
		maskPanel.addHorizontalRasterGaps(3);
		maskPanel.add(getMaskLabel());
		maskPanel.add(getMaskField());
		panel.add(maskPanel);

		// ゲートウエイパネル
		HorizontalRasterPanel gatewayPanel = new HorizontalRasterPanel();
		gatewayPanel.addHorizontalRasterGaps(3);
		gatewayPanel.add(getGatewayLabel());
		gatewayPanel.add(getGatewayField());
		panel.add(gatewayPanel);
		// The address rows go into one right-aligned column, which is added below the two
		// radio-button rows.
		rightPanel.add(panel);

		contentPanel.add(leftPanel);
		contentPanel.add(rightPanel);
		this.add(contentPanel);
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		// The superclass load runs first; the adapter list is then rebuilt on every call,
		// replacing whatever model was set before.
		super.loadFieldContents();

		// fill combo box
		List<NetworkAdapterInfoBase> list_adapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		Object[] arr_adapters = list_adapters.toArray();

		// A DefaultComboBoxModel built from a non-empty array starts with its first element
		// selected. Setting a new model fires no item event, so the fields for that first adapter
		// are filled explicitly below.
		DefaultComboBoxModel model = new DefaultComboBoxModel(arr_adapters);
		getInterfaceCombox().setModel(model);

		// With no adapters the combo is left empty and the address fields keep their previous
		// text.
		if (0 == arr_adapters.length) {
			return;
		}

		// show current network adapter info
		Object selectedObj = getInterfaceCombox().getSelectedItem();
		if (null != selectedObj) {
			selectAdapter((NetworkAdapterInfoBase) selectedObj);
		}

		// The first adapter whose name equals the current one wins. setSelectedItem on a different
		// element fires item events, so interfaceComboItemStateChanged refreshes the fields. If
		// the match is the first element, nothing fires, but its fields are already shown.
		NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		// if current network already selected
		if (currentUsedNai != null) {
			for (int i = 0; i < model.getSize(); i++) {
				NetworkAdapterInfoBase nai = (NetworkAdapterInfoBase) model.getElementAt(i);
				if (currentUsedNai.getName().equals(nai.getName())) {
					model.setSelectedItem(nai);
					return;
				}
			}
		}
	}

	@Override
	public void storeFieldContents() {
		super.storeFieldContents();
		// With an empty adapter list there is no selection, so null is what gets passed to
		// Application.
		NetworkAdapterInfoBase nai = (NetworkAdapterInfoBase) getInterfaceCombox().getSelectedItem();

		Application.getInstance().setNetworkAdapterInfo(nai);
		// The adapter is stored first; only then does an online project go offline and back
		// online, so the restart happens after the new adapter is set.
		if (NetworkProject.getInstance().isGoOnline()) {
			DeviceScannerManager.getInstance().goOffline();
			DeviceScannerManager.getInstance().goOnline();
		}
	}

	/**
	 * This method initializes styledBorderPanel
	 * 
	 * @return LogoSettingTitlePanel
	 */
	private LogoSettingTitlePanel getStyledBorderPanel() {
		// The lazy getters create each widget once, so the getter calls in initComponents and the
		// later calls from selectAdapter share the same instance.
		if (styledBorderPanel == null) {
			styledBorderPanel = new LogoSettingTitlePanel("dialog.pc.ip.setting", "IP Settings", true);
			styledBorderPanel.setPreferredSize(new Dimension(348, 20));
		}
		return styledBorderPanel;
	}

	/**
	 * This method initializes maskField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getMaskField() {
		if (maskField == null) {
			maskField = new JFormattedTextField();
			maskField.setFont(new Font("Arial unicode", 0, 12));
			maskField.setPreferredSize(new Dimension(168, 20));
			// The address fields are display only; selectAdapter writes their text.
			maskField.setEnabled(false);
		}
		return maskField;
	}

	/**
	 * This method initializes gatewayField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getGatewayField() {
		if (gatewayField == null) {
			gatewayField = new JFormattedTextField();
			gatewayField.setFont(new Font("Arial unicode", 0, 12));
			gatewayField.setPreferredSize(new Dimension(168, 20));
			gatewayField.setEnabled(false);
		}
		return gatewayField;
	}

	/**
	 * This method initializes ipField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getIpField() {
		if (ipField == null) {
			ipField = new JFormattedTextField();
			ipField.setFont(new Font("Arial unicode", 0, 12));
			ipField.setPreferredSize(new Dimension(168, 20));
			ipField.setEnabled(false);
		}
		return ipField;
	}

	/**
	 * A panel that draws its image stretched to 99x80 at its top-left corner and does normal panel
	 * painting when no image is set.
	 */
	class ImagePane extends JPanel {

		private static final long serialVersionUID = 7005417222503466156L;
		private Image image = null;

		public ImagePane() {
			super();
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (image == null) {
				super.paintComponent(g);
			} else {
				g.drawImage(image, 0, 0, 99, 80, this);
			}
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}
	}

	/**
	 * This method initializes imagePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getImagePanel() {
		if (imagePanel == null) {
			imagePanel = new ImagePane();
			// Whatever Global.getImage returns is stored as is; a null image makes ImagePane fall
			// back to default painting.
			Image image = Global.getImage("DevicePCIcon.png");
			imagePanel.setImage(image);
			imagePanel.setPreferredSize(new Dimension(99, 80));
			// The repaint asks Swing to redraw the panel now that its image has been set.
			imagePanel.repaint();
		}
		return imagePanel;
	}

	/**
	 * This method initializes staticIPRadioBtn
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getStaticIPRadioBtn() {
		if (staticIPRadioBtn == null) {
			staticIPRadioBtn = new JRadioButton();
			staticIPRadioBtn.setFont(new Font("Arial unicode", 0, 12));
			// Starting selected interacts with the ButtonGroup in initComponents, which keeps only
			// the first selected button added.
			staticIPRadioBtn.setSelected(true);
			staticIPRadioBtn.setText(Language.getString("dialog.pc.setting.ipAddress.useTheFollowingIPAddress", "Use the following IP address:")); //$NON-NLS-1$ //$NON-NLS-2$
			staticIPRadioBtn.setRolloverEnabled(true);
			staticIPRadioBtn.setPreferredSize(new Dimension(240, 20));
			// Disabled, so the button only reflects the adapter's DHCP state and cannot be toggled
			// by the user.
			staticIPRadioBtn.setEnabled(false);
			staticIPRadioBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					staticIPRadioBtnActionPerformed(event);
				}
			});
		}
		return staticIPRadioBtn;
	}

	/**
	 * This method initializes autoIPRadioBtn
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getAutoIPRadioBtn() {
		if (autoIPRadioBtn == null) {
			autoIPRadioBtn = new JRadioButton();
			autoIPRadioBtn.setFont(new Font("Arial unicode", 0, 12));
			autoIPRadioBtn.setSelected(true);
			autoIPRadioBtn.setText(Language.getString("dialog.pc.setting.ipAddress.obtainIPAddressAutomatically", "Obtain IP Address Automatically"));
			autoIPRadioBtn.setRolloverEnabled(true);
			autoIPRadioBtn.setPreferredSize(new Dimension(240, 20));
			autoIPRadioBtn.setEnabled(false);
			autoIPRadioBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					autoIPRadioBtnActionPerformed(event);
				}
			});
		}
		return autoIPRadioBtn;
	}

	/**
	 * This method initializes interfaceCombox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getInterfaceCombox() {
		if (interfaceCombox == null) {
			interfaceCombox = new JComboBox();
			interfaceCombox.setFont(new Font("Arial unicode", 0, 12));
			// Placeholder items, replaced by the adapter list in loadFieldContents. The item
			// listener is added after this model is set, so these strings never reach the cast in
			// interfaceComboItemStateChanged.
			interfaceCombox.setModel(new DefaultComboBoxModel(new Object[] { "item0", "item1", "item2", "item3" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			interfaceCombox.setPreferredSize(new Dimension(240, 20));
			interfaceCombox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					interfaceComboItemStateChanged(event);
				}
			});
			// The property change handler it forwards to is empty.
			interfaceCombox.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					interfaceComboPropertyChange(event);
				}
			});
		}
		return interfaceCombox;
	}

	/**
	 * This method initializes interfaceLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getInterfaceLabel() {
		if (interfaceLabel == null) {
			interfaceLabel = new JLabel();
			interfaceLabel.setFont(new Font("Arial unicode", 0, 12));
			interfaceLabel.setText(Language.getString("dialog.pc.setting.interface", "Interface:"));
		}
		return interfaceLabel;
	}

	/**
	 * This method initializes gatewayLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getGatewayLabel() {
		if (gatewayLabel == null) {
			gatewayLabel = new JLabel();
			gatewayLabel.setFont(new Font("Arial unicode", 0, 12));
			gatewayLabel.setText(Language.getString("dialog.pc.setting.defaultGateway", "Default gateway:"));
		}
		return gatewayLabel;
	}

	/**
	 * This method initializes maskLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getMaskLabel() {
		if (maskLabel == null) {
			maskLabel = new JLabel();
			maskLabel.setFont(new Font("Arial unicode", 0, 12));
			maskLabel.setText(Language.getString("dialog.pc.setting.subnetMask", "Subnet mask:"));
		}
		return maskLabel;
	}

	/**
	 * This method initializes ipLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIpLabel() {
		if (ipLabel == null) {
			ipLabel = new JLabel();
			ipLabel.setFont(new Font("Arial unicode", 0, 12));
			ipLabel.setText(Language.getString("dialog.pc.setting.ipAddress", "IP address:"));
		}
		return ipLabel;
	}

	/**
	 * ComboBoxのストートが変更されるとき
	 */
	private void interfaceComboItemStateChanged(ItemEvent event) {
		// A selection change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one; only the SELECTED event refreshes the fields, so they are filled once per
		// change. The cast relies on the model holding adapters.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			NetworkAdapterInfoBase nai = (NetworkAdapterInfoBase) event.getItem();
			selectAdapter(nai);
		}
	}

	private void interfaceComboPropertyChange(PropertyChangeEvent event) {
	}

	/**
	 * Action handler of the automatic IP radio button; does nothing.
	 */
	private void autoIPRadioBtnActionPerformed(ActionEvent event) {
	}

	/**
	 * Action handler of the static IP radio button; does nothing.
	 */
	private void staticIPRadioBtnActionPerformed(ActionEvent event) {
	}

	private void selectAdapter(NetworkAdapterInfoBase nai) {
		// These two calls set opposite values, so exactly one radio button ends up selected.
		getAutoIPRadioBtn().setSelected(nai.isDhcpEnabled());
		getStaticIPRadioBtn().setSelected(!nai.isDhcpEnabled());

		List<String> list_ipAddrs = null;
		try {
			list_ipAddrs = nai.getIpaddrs(true);
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		}
		if (null == list_ipAddrs || list_ipAddrs.size() <= 0) {
			getIpField().setText("0.0.0.0");
		} else {
			getIpField().setText(list_ipAddrs.get(0));
		}

		if (null == list_ipAddrs || nai.getNetmasks().size() <= 0) {
			getMaskField().setText("0.0.0.0");
		} else {
			getMaskField().setText((String) nai.getNetmasks().get(0));
		}

		if (null == list_ipAddrs || nai.getGateway().equals("")) {
			getGatewayField().setText("0.0.0.0");
		} else {
			getGatewayField().setText(nai.getGateway());
		}
	}
}
