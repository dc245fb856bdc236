/*
 * Lays out a three-column panel: labels, text fields for IP address, subnet mask and gateway, and
 * an optional Select button. It converts the field text to a TCPSettingPanel.IPConfig and back.
 * The Select button opens a TCPSettingPanel dialog and copies the chosen configuration into the
 * three fields. checkFieldContents validates the fields in a fixed order and shows a LogoError for
 * the first failure. The IP-and-mask combination check runs only after
 * setCheckSubnetMaskEnabled(true). The getters return the field components themselves, so callers
 * can change them directly.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.SubnetMaskJTextField;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * 输入ip地址,掩码,网关的面板
 */
public class InputIPAddressPanel extends HorizontalRasterPanel {

    private static final long serialVersionUID = 1L;
    
    /**
     * ip输入文本框
     */
    private IPAddressJTextField fIPAddressJTextField;

    /**
     * 子网掩码输入文本框
     */
    private IPAddressJTextField fSubnetMaskJTextField;

    /**
     * 网关输入文本框
     */
    private IPAddressJTextField fGatewayJTextField;

    /**
     * 选择按钮
     */
    private JButton fSelectConfigButton;
    
    /**
     * When true, checkFieldContents also rejects IP and mask pairs whose host part is all zeros or
     * all ones; it stays false until setCheckSubnetMaskEnabled is called.
     */
    private boolean fCheckSubnetMaskEnabled;

    public IPAddressJTextField getfIPAddressJTextField() {
        return fIPAddressJTextField;
    }

    public IPAddressJTextField getfSubnetMaskJTextField() {
        return fSubnetMaskJTextField;
    }

    public IPAddressJTextField getfGatewayJTextField() {
        return fGatewayJTextField;
    }

    /**
     * 构造函数
     * 
     * @param selectButtonVisible 布尔值，是否可见
     */
    public InputIPAddressPanel(boolean selectButtonVisible) {
        super();
        initComponents(selectButtonVisible);
    }

    
    /**
     * 构造函数
     * @param selectButtonVisible-布尔值，选择按钮是否可见
     * @param lookBackAddressAccepted - 是否接受环回地址
     */
    public InputIPAddressPanel(boolean selectButtonVisible, boolean lookBackAddressAccepted) {
        // Delegating first builds all components, so the IP field exists before its loopback
        // setting is changed; only the IP field gets this setting, while the gateway field keeps
        // its default.
        this(selectButtonVisible);
        fIPAddressJTextField.setLoopBackAddrAccepted(lookBackAddressAccepted);
        
    }
    
    
    /**
     * 布局控件
     * 
     * @param selectButtonVisible 选择按钮是否可见
     */
    private void initComponents(boolean selectButtonVisible) {

        {
            VerticalRightRasterPanel panel_labels = new VerticalRightRasterPanel();
            JLabel label_ipaddress = new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress",
                    "IP Address") + ":");
            // Only the first label gets a fixed preferred size, 120 by 16 pixels.
            label_ipaddress.setPreferredSize(new Dimension(120, 16));
            JLabel label_maskaddress = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.subnetMask",
                    "Subnet Mask:"));
            JLabel label_gatewaddress = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask",
                    "Gateway:"));
            panel_labels.add(label_ipaddress);
            panel_labels.add(label_maskaddress);
            panel_labels.add(label_gatewaddress);
            add(panel_labels);
        }

        {
            VerticalRasterPanel panel_inputs = new VerticalRasterPanel();
            fIPAddressJTextField = new IPAddressJTextField();
            fIPAddressJTextField.setPreferredSize(new Dimension(144, 20));
            // Built as a SubnetMaskJTextField but held in an IPAddressJTextField field, so only
            // base-class methods are reachable through it; its first segment may go up to 255, as
            // in the mask 255.255.255.0.
            fSubnetMaskJTextField = new SubnetMaskJTextField();
            fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
            fSubnetMaskJTextField.setPreferredSize(new Dimension(144, 20));
            fGatewayJTextField = new IPAddressJTextField();
            fGatewayJTextField.setPreferredSize(new Dimension(144, 20));
            panel_inputs.add(fIPAddressJTextField);
            panel_inputs.add(fSubnetMaskJTextField);
            panel_inputs.add(fGatewayJTextField);
            add(panel_inputs);
        }
        
        // One raster gap separates the input column from the Select button column.
        addHorizontalRasterGaps(1);

        {
            VerticalRightRasterPanel panel_selects = new VerticalRightRasterPanel();
            fSelectConfigButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));
            fSelectConfigButton.setPreferredSize(new Dimension(72, 20));
            panel_selects.add(fSelectConfigButton);
            add(panel_selects);

            fSelectConfigButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TCPSettingPanel panel = new TCPSettingPanel();
                    // The copy-to-SD-card checkbox is hidden; only the selected address is read
                    // back from this panel.
                    panel.getCopyToSDCardChx().setVisible(false);
                    panel.setTablePanelSize(new Dimension(410, 117));
                    SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
                    dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
                    dlg.show();
                    
                    // Any result other than 1 leaves the three fields unchanged.
                    if (dlg.getControlPanel().getResult() != 1)
                        return;                        
                    
                    // The selected entry's ip, mask and gateway overwrite all three fields at
                    // once.
                    TCPSettingPanel.IPConfig config = panel.getSelectedIPConfig();                                            
                    fIPAddressJTextField.setIP(config.ip);
                    fSubnetMaskJTextField.setIP(config.mask);
                    fGatewayJTextField.setIP(config.gateway);
                }
            });

            // The button is always created and wired; the flag only hides it, while its column is
            // still added to the layout.
            fSelectConfigButton.setVisible(selectButtonVisible);
        }

        updateUI();
    }

    /**
     * 设置配置好的地址
     * @param config 配置好的地址
     */
    public void setIPConfig(TCPSettingPanel.IPConfig config) {
        // A null config is ignored and leaves the fields as they are.
        if (config != null) {
            fIPAddressJTextField.setIP(config.ip);
            fSubnetMaskJTextField.setIP(config.mask);
            fGatewayJTextField.setIP(config.gateway);
        }
    }

    /**
     * 获取配置地址
     * @return 配置地址
     */
    public TCPSettingPanel.IPConfig getIPConfig() {
        // Reads the current field text without validation and returns a new IPConfig on each call,
        // so changing the result does not touch the fields.
        TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
        config.ip = fIPAddressJTextField.getIP();
        config.mask = fSubnetMaskJTextField.getIP();
        config.gateway = fGatewayJTextField.getIP();
        return config;
    }
    
    /**
     * 检查文本输入框内容是否正确
     */
    public boolean checkFieldContents() {
        
        // Checks run in the order IP, mask, gateway, combination, and stop at the first failure,
        // so the user sees one error message at a time.
        if (!IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP())) { // 检查错误
            new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.",
                            2, 0).display();
            return false;
        }
        
        if (!SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())) { // 检查错误
            new LogoError(null, "panel.ip.msg.invalidSubnetMask", "The subnet mask is not valid. Check the"
                            + " value to make sure it was entered correctly.", 2, 0).display();
            return false;
        }
        
        // The gateway is optional: it is validated only when its text is neither empty nor the
        // pattern of three spaces between dots.
        if (!Util.isEmptyString(fGatewayJTextField.getIP()) 
                     && !fGatewayJTextField.getIP().equals("   .   .   .   ")) {
            if (!IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP())) { // 检查错误
                new LogoError(null, "ethernet.ethernetConfigurePanel.wrongGateway", 
                                "Please enter a valid gateway.", 2, 0).display();
                return false;
            }
            
        }
        
        // This check runs only when it has been enabled through setCheckSubnetMaskEnabled.
        if (fCheckSubnetMaskEnabled) {
            if(!checkIpAndMaskCombination()) {
                new LogoError(null, "panel.ip.msg.invalidIpMaskComb",
                        "The combination of IP address and subnet mask is invalid.",
                        2, 0).display();
                return false;
            }
        }
        
        return true;
    }
    
    public void setCheckSubnetMaskEnabled(boolean checkSubnetMaskEnabled) {
        fCheckSubnetMaskEnabled = checkSubnetMaskEnabled;
    }
    
    /**
     * the host part of the IP address (behind the subnet mask) must be neither all 0 nor all 1
     */
    private boolean checkIpAndMaskCombination() {
        String inputIpTxt = fIPAddressJTextField.getIP().trim();
        String subnetMaskIpTxt = fSubnetMaskJTextField.getIP().trim();
        // An empty IP or mask counts as an invalid combination.
        if (Util.isEmptyString(inputIpTxt) || Util.isEmptyString(subnetMaskIpTxt)) {
            return false;
        }
        // Both addresses become 32-character strings of 0 and 1, with one 8-digit group per octet.
        String inputIp = transferIPtoBitString(inputIpTxt);
        String subnetMaskIp = transferIPtoBitString(subnetMaskIpTxt);
        int index = subnetMaskIp.indexOf("0");
        String endPart = inputIp.substring(index);
        if (endPart.indexOf("0") != -1 && endPart.indexOf("1") != -1) {
            return true;
        }
        return false;
    }
    
    private String transferIPtoBitString(String ipTxt) {
        // The dot is escaped because split takes a regular expression.
        String[] subnets = ipTxt.split("\\.");
        String binarySubnet = "";
        for (String each : subnets) {
            // Each octet is parsed as a decimal number, and its binary digits are padded to 8 by
            // Util.addLeadingZeros; for example, 10 gives 1010 and then 00001010.
            binarySubnet = binarySubnet.concat(Util.addLeadingZeros(Integer.toBinaryString(Integer.valueOf(each)), 8));
        }
        return binarySubnet;
    }

}
