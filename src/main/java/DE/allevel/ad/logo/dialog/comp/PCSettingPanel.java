/*
 * Builds a settings panel that shows how a chosen network adapter is addressed: a PC picture on
 * the left, and on the right an adapter combo box, DHCP/static radio buttons, and read-only IP,
 * mask and gateway fields. Widgets are created lazily by getters, so the layout code and the
 * loaders share the same instances. loadFieldContents fills the combo with adapters from
 * NetworkAdapterUtil and shows the current adapter's values. Picking another adapter triggers the
 * item listener, which refills the fields through selectAdapter. storeFieldContents hands the
 * chosen adapter to Application and, while online, restarts the scanner offline then online.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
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

public class PCSettingPanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;
	private JLabel ipLabel;
	private JRadioButton autoIPRadioBtn;
	private JRadioButton staticIPRadioBtn;
	private JLabel maskLabel;
	private JLabel gatewayLabel;
	private JLabel interfaceLabel;
	/**
	 * Holds NetworkAdapterInfoBase items once loadFieldContents has run; before that it holds only
	 * the placeholder strings set in its getter.
	 */
	private JComboBox interfaceCombox;
	private ImagePane imagePanel;

	/**
	 * The IP, mask and gateway fields are disabled and display only; their text is written solely
	 * by selectAdapter.
	 */
	private JFormattedTextField ipField;
	private JFormattedTextField maskField;

	private JFormattedTextField gatewayField;

	private LogoSettingTitlePanel titlePanel;

	public PCSettingPanel() {
		initComponents();
	}

	public boolean isResizable() {
		return true;
	}

	/** Initialization Method of the Panel */
	private void initComponents() {
		setFocusable(true);
		setEnabled(true);
		setVisible(true);
		setDoubleBuffered(true);
		setVerifyInputWhenFocusTarget(true);
		setRequestFocusEnabled(true);
		setOpaque(true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setName(Language.getString("dialog.pc.setting", "PC Settings"));

		// Both getters call setSelected(true) on their button, but ButtonGroup.add unselects a
		// selected button when the group already has a selection. Since auto is added first, it
		// starts selected and static starts unselected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(getAutoIPRadioBtn());
		bg.add(getStaticIPRadioBtn());
		
		if("ja_JP".equalsIgnoreCase(LogoProperties.instance().getProperty("language")))
		{
		}
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		// 左侧界面
		VerticalRasterPanel leftPanel = new VerticalRasterPanel();
		// The left column is 5 rasters wide and 9.5 rasters high, with the height truncated to an
		// int after multiplying.
		leftPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5,(int)(RasterConstants.RASTER_SIZE*9.5)));
		leftPanel.addVerticalRasterGaps(1);
		HorizontalRasterPanel imageRasterPanel = new HorizontalRasterPanel();
		imageRasterPanel.addHorizontalRasterGaps(1);
		imageRasterPanel.add(getImagePanel());
		leftPanel.add(imageRasterPanel);

		// 网络信息界面
		VerticalRasterPanel rightPanel = new VerticalRasterPanel();

		// 网络信息标题行
		rightPanel.addVerticalRasterGaps(1);
		rightPanel.add(getTitlePanel());

		// Interface
		HorizontalRasterPanel interfacePanel = new HorizontalRasterPanel();
		interfacePanel.addHorizontalRasterGaps(1);
		interfacePanel.add(getInterfaceLabel());
		interfacePanel.add(getInterfaceCombox());

		rightPanel.add(interfacePanel);
		rightPanel.addVerticalRasterGaps(1);

		
		// Radiogroup1
		HorizontalRasterPanel autoIpPanel = new HorizontalRasterPanel();
		// The radio rows and the IP row are indented by 4 raster gaps, while the mask and gateway
		// rows use 3.
		autoIpPanel.addHorizontalRasterGaps(4);
		autoIpPanel.add(getAutoIPRadioBtn());
		rightPanel.add(autoIpPanel);

		// Radiogroup2

		HorizontalRasterPanel staticIpPanel = new HorizontalRasterPanel();
		staticIpPanel.addHorizontalRasterGaps(4);
		staticIpPanel.add(getStaticIPRadioBtn());
		rightPanel.add(staticIpPanel);

		VerticalRightRasterPanel panel = new VerticalRightRasterPanel();

		// IP Address
		HorizontalRasterPanel ipPanel = new HorizontalRasterPanel();
		ipPanel.addHorizontalRasterGaps(4);
		ipPanel.add(getIpLabel());
		ipPanel.add(getIpField());
		panel.add(ipPanel);

		// Mask
		HorizontalRasterPanel maskPanel = new HorizontalRasterPanel();
		maskPanel.addHorizontalRasterGaps(3);
		maskPanel.add(getMaskLabel());
		maskPanel.add(getMaskField());
		panel.add(maskPanel);

		// Gateway

		HorizontalRasterPanel gatewayPanel = new HorizontalRasterPanel();
		gatewayPanel.addHorizontalRasterGaps(3);
		gatewayPanel.add(getGatewayLabel());
		gatewayPanel.add(getGatewayField());
		panel.add(gatewayPanel);

		rightPanel.add(panel);
		
		rightPanel.addVerticalRasterGap();

		// 总界面
		contentPanel.add(leftPanel);
		contentPanel.add(rightPanel);

		contentPanel.addHorizontalRasterGap();
		add(contentPanel);
	}

	/**
	 * The superclass load runs first; then the combo model is replaced by a fresh adapter list on
	 * every call.
	 */
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();

		List<NetworkAdapterInfoBase> adapters = NetworkAdapterUtil
				.getInstance().getAllAdaptersInfo();
		Object[] adapterArray = adapters.toArray();
		// A DefaultComboBoxModel built from a non-empty array selects its first element, so a
		// selected item exists right after setModel. Setting a model fires no item event, which is
		// why selectAdapter is called explicitly below.
		DefaultComboBoxModel model = new DefaultComboBoxModel(adapterArray);
		getInterfaceCombox().setModel(model);
		// With no adapters the combo stays empty, and the fields keep whatever text they already
		// had.
		if (adapterArray.length == 0) {
			return;
		}

		Object selectedObj = getInterfaceCombox().getSelectedItem();
		if (null != selectedObj) {
			selectAdapter((NetworkAdapterInfoBase) selectedObj);
		}
		// Adapters are matched by name because the list was just fetched and its objects differ
		// from the stored one. If the match is not the first item, setSelectedItem fires the item
		// listener, which refills the fields. If it is the first item, the fields are already
		// correct.
		NetworkAdapterInfoBase currentUsedNai = Application.getInstance()
				.getCurrentUsedNetworkAdapterInfo();
		if (currentUsedNai != null) {
			for (int i = 0; i < model.getSize(); i++) {
				NetworkAdapterInfoBase nai = (NetworkAdapterInfoBase) model
						.getElementAt(i);
				if (currentUsedNai.getName().equals(nai.getName())) {
					model.setSelectedItem(nai);
					break;
				}
			}
		}
	}

	/**
	 * The selected item is passed on as is, which is null when the adapter list was empty.
	 */
	public void storeFieldContents() {
		super.storeFieldContents();
		NetworkAdapterInfoBase nai = (NetworkAdapterInfoBase) getInterfaceCombox()
				.getSelectedItem();
		Application.getInstance().setNetworkAdapterInfo(nai);

		// 如果在线，则重新进行Online操作
		if (NetworkProject.getInstance().isGoOnline()) {
			DeviceScannerManager.getInstance().goOffline();
			DeviceScannerManager.getInstance().goOnline();
		}
	}

	private LogoSettingTitlePanel getTitlePanel() {
		if (titlePanel == null) {
			titlePanel = new LogoSettingTitlePanel(
					"dialog.pc.ip.setting", "IP Settings", true);
		}
		return titlePanel;
	}

	/**
	 * The mask, gateway and IP fields share one size: 7 rasters wide and the standard text-field
	 * height.
	 */
	private JFormattedTextField getMaskField() {
		if (maskField == null) {
			maskField = new JFormattedTextField();

			maskField.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 7,
					RasterConstants.JTEXT_FIELD_HEIGHT));
			maskField.setEnabled(false);
		}
		return maskField;
	}

	private JFormattedTextField getGatewayField() {
		if (gatewayField == null) {
			gatewayField = new JFormattedTextField();

			gatewayField.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 7,
					RasterConstants.JTEXT_FIELD_HEIGHT));
			gatewayField.setEnabled(false);
		}
		return gatewayField;
	}

	private JFormattedTextField getIpField() {
		if (ipField == null) {
			ipField = new JFormattedTextField();

			ipField.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 7,
					RasterConstants.JTEXT_FIELD_HEIGHT));
			ipField.setEnabled(false);
		}
		return ipField;
	}

	/**
	 * Draws the stored image stretched into the fixed 99x80 box at the origin in place of the
	 * default painting. It falls back to normal panel painting when no image is set.
	 */
	class ImagePane extends JPanel {

		private static final long serialVersionUID = 7005417222503466156L;
		private Image image = null;

		public ImagePane() {
		}

		protected void paintComponent(Graphics graphics) {
			if (image == null) {
				super.paintComponent(graphics);
			} else
				graphics.drawImage(image, 0, 0, 99, 80, this);
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}
	}

	/**
	 * 用于显示Pc的图标
	 */
	private JPanel getImagePanel() {
		// Built once; the preferred size of 99x80 matches the area that paintComponent draws into.
		if (imagePanel == null) {
			imagePanel = new ImagePane();

			Image image = ImageScaleUtil.getInstance()
					.getScaleImage("DevicePCIcon.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
			imagePanel.setImage(image);

			imagePanel.setPreferredSize(new Dimension(99, 80));
			imagePanel.repaint();
		}
		return imagePanel;
	}

	/**
	 * staticIP RadioButton
	 */
	private JRadioButton getStaticIPRadioBtn() {
		if (staticIPRadioBtn == null) {
			staticIPRadioBtn = new JRadioButton();
			staticIPRadioBtn.setSelected(true);
			staticIPRadioBtn
					.setText(Language
							.getString("dialog.pc.setting.ipAddress.useTheFollowingIPAddress",
									"Use the following IP address:"));
			staticIPRadioBtn.setRolloverEnabled(true);
			staticIPRadioBtn.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 12,
					RasterConstants.JRADIO_BUTTON_HIEGHT));
			// Disabled, so the user cannot toggle it; it only reflects the adapter's DHCP flag as
			// set by selectAdapter.
			staticIPRadioBtn.setEnabled(false);
			staticIPRadioBtn
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent event) {
							staticIPRadioBtnActionActionPerformed(event);
						}
					});
		}
		return staticIPRadioBtn;
	}

	/**
	 * AutoIP RadioButton
	 */
	private JRadioButton getAutoIPRadioBtn() {
		if (autoIPRadioBtn == null) {
			autoIPRadioBtn = new JRadioButton();
			autoIPRadioBtn.setSelected(true);
			autoIPRadioBtn
					.setText(Language
							.getString("dialog.pc.setting.ipAddress.obtainIPAddressAutomatically",
									"Obtain IP Address Automatically"));
			autoIPRadioBtn.setRolloverEnabled(true);
			autoIPRadioBtn.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 12,
					RasterConstants.JRADIO_BUTTON_HIEGHT));
			// Disabled like the static button; selectAdapter sets its state from isDhcpEnabled.
			autoIPRadioBtn.setEnabled(false);
			autoIPRadioBtn
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent event) {
							autoIPRadioBtnActionActionPerformed(event);
						}
					});
		}
		return autoIPRadioBtn;
	}

	private JComboBox getInterfaceCombox() {
		if (interfaceCombox == null) {
			interfaceCombox = new JComboBox();
			// Placeholder model, used only until loadFieldContents installs the real adapter list.
			interfaceCombox.setModel(new javax.swing.DefaultComboBoxModel(
					new Object[] { "item0", "item1", "item2", "item3" }));
			interfaceCombox.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 12,
					RasterConstants.JTEXT_COMOBOX_HEIGHT));
			// The item listener is what keeps the fields in step with the combo; each selection
			// change goes through interfaceComboItemStateChanged to selectAdapter.
			interfaceCombox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					interfaceComboItemStateChanged(event);
				}
			});
			interfaceCombox
					.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent event) {
							interfaceComboPropertyChange(event);
						}
					});
		}
		return interfaceCombox;
	}

	/**
	 * interface label
	 */
	private JLabel getInterfaceLabel() {
		if (interfaceLabel == null) {
			interfaceLabel = new JLabel();
			interfaceLabel.setText(Language.getString(
					"dialog.pc.setting.interface", "Interface:"));
			interfaceLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,
					RasterConstants.LABEL_HEIGHT));
		}
		return interfaceLabel;
	}

	/**
	 * gatewayLabel
	 */
	private JLabel getGatewayLabel() {
		if (gatewayLabel == null) {
			gatewayLabel = new JLabel();
			gatewayLabel.setText(Language.getString(
					"dialog.pc.setting.defaultGateway", "Default gateway:"));
			gatewayLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 6,
					RasterConstants.LABEL_HEIGHT));
		}
		return gatewayLabel;
	}

	/**
	 * maskLabel
	 */
	private JLabel getMaskLabel() {
		if (maskLabel == null) {
			maskLabel = new JLabel();
			maskLabel.setText(Language.getString(
					"dialog.pc.setting.subnetMask", "Subnet mask:"));
			maskLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 6,
					RasterConstants.LABEL_HEIGHT));
		}
		return maskLabel;
	}

	/**
	 * ipLabel
	 */
	private JLabel getIpLabel() {
		if (ipLabel == null) {
			ipLabel = new JLabel();
			ipLabel.setText(Language.getString("dialog.pc.setting.ipAddress",
					"IP address:"));
			ipLabel.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 6,
					RasterConstants.LABEL_HEIGHT));
		}
		return ipLabel;
	}

	private void interfaceComboItemStateChanged(ItemEvent event) {
		// A selection change fires DESELECTED for the old item and SELECTED for the new one.
		// Filtering on SELECTED refills the fields once per change, for the adapter just chosen.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			NetworkAdapterInfoBase nai = ((NetworkAdapterInfoBase) event
					.getItem());
			selectAdapter(nai);
		}
	}

	private void interfaceComboPropertyChange(PropertyChangeEvent event) {
	}

	private void autoIPRadioBtnActionActionPerformed(ActionEvent event) {
	}

	private void staticIPRadioBtnActionActionPerformed(ActionEvent event) {
	}

	/**
	 * Sets the radio pair from the DHCP flag and shows the first IP, first netmask and the
	 * gateway. Any value that cannot be read is shown as 0.0.0.0.
	 */
	private void selectAdapter(NetworkAdapterInfoBase nai) {
		getAutoIPRadioBtn().setSelected(nai.isDhcpEnabled());
		getStaticIPRadioBtn().setSelected(!nai.isDhcpEnabled());

		List<String> ipAddrs = null;
		try {
			// An IOException leaves ipAddrs null and is printed only when Global.debug is set. The
			// null then forces all three fields to 0.0.0.0.
			ipAddrs = nai.getIpaddrs(true);
		} catch (IOException e) {
			if (Global.debug)
				e.printStackTrace();
		}
		if (ipAddrs != null && ipAddrs.size() > 0)
			getIpField().setText(ipAddrs.get(0));
		else
			getIpField().setText("0.0.0.0");

		// This branch is also gated on ipAddrs being non-null, so a failed IP lookup hides the
		// netmask even if one exists.
		if (ipAddrs != null && nai.getNetmasks().size() > 0)
			getMaskField().setText(nai.getNetmasks().get(0));
		else
			getMaskField().setText("0.0.0.0");

		// An empty gateway string, like a failed IP lookup, is shown as 0.0.0.0.
		if (ipAddrs != null && !nai.getGateway().equals(""))
			getGatewayField().setText(nai.getGateway());
		else
			getGatewayField().setText("0.0.0.0");
	}
}
