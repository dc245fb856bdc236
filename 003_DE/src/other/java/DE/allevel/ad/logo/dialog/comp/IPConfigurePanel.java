/*
 * Builds a settings page that shows the connected device's current IP and DNS settings as
 * display-only fields and lets the user enter and assign new ones. The constructors build four
 * stacked sections: current address, new IP, new DNS and a security warning. Lazy getters create
 * each section once and cache it in a field. loadFieldContents opens a data transfer and reads the
 * current IP config, plus the DNS server address on Logo8Update2 hardware, then enables or
 * disables the inputs. Each assign button validates its fields and then runs setIPConfig or
 * setDNSConfig, and every such operation closes the port and clears fDT in its finally block.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InputIPAddressPanel;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class IPConfigurePanel extends AbstractOnlineSettingPanel
{

    /**
     * Drawing whose wiring-diagram hardware lets updateDNSWraperPanelStatus hide the new-DNS
     * section at build time; it stays null with the DeviceType constructor, so then nothing is
     * hidden during construction.
     */
    private LogoDrawing           fDrawing;

    /**
     * Constructor
     *
     * @param fDrawing The drawing whose hardware decides whether the DNS panel is shown
     * @param cType The connection type
     * @param ip The IP address
     * @param msk The subnet mask address
     * @param gateway the gateway address
     */
    public IPConfigurePanel(LogoDrawing fDrawing, String cType, String ip, String msk, String gateway)
    {
        super(cType, ip, msk, gateway);
        this.fDrawing = fDrawing;
        // initComponents must run before the disable call, so that getCurrentIpPanel returns the
        // already built, cached panel; disabling it recursively makes the current-address fields
        // display-only.
        initComponents();
        Util.setEnabledRecursive(getCurrentIpPanel(), false);
    }

    /**
     * Constructor
     *
     * @param cType The connection type
     * @param ip The IP address
     * @param msk The subnet mask address
     * @param gateway the gateway address
     * @param deviceType The device type
     */
    public IPConfigurePanel(String cType, String ip, String msk, String gateway, DeviceType deviceType)
    {
        // This constructor leaves fDrawing null, so only loadFieldContents later sets DNS
        // visibility, from the connected hardware.
        super(cType, ip, msk, gateway, deviceType);
        initComponents();
        Util.setEnabledRecursive(getCurrentIpPanel(), false);
    }

    private void initComponents()
    {
        setLayout(new BorderLayout(0, 0));
 
        add(getContentPanel());
    }

    private Component getContentPanel()
    {
        VerticalRasterPanel content = new VerticalRasterPanel();

        content.add(getCurrentIpPanel());
        content.add(getNewIpAddressWrapPanel());
        content.add(getNewDNSAddressWrapPanel());
        // Must follow the add of the new-DNS wrap panel, because updateDNSWraperPanelStatus
        // dereferences newDNSAddressWraperPanel, which only getNewDNSAddressWrapPanel creates.
        updateDNSWraperPanelStatus();
        content.add(new SecurityWarningPanel());
        
        return content;
    }

    private LogoSettingTitlePanel getCurrentIpPanel()
    {
        // The cache matters because each constructor reaches this getter twice, once through
        // getContentPanel and once to disable it; both calls must get the same instance.
        if (fFramePanel == null)
        {
            fFramePanel = new LogoSettingTitlePanel("extra.ipConfigure.destinationIP", "Current IP Address", true);
            HorizontalRasterPanel content = new HorizontalRasterPanel();
            content.addHorizontalRasterGap();
            content.add(getCurrentAddressPanel());
            fFramePanel.getContentPane().add(content);
        }
        return fFramePanel;
    }

    private LogoSettingTitlePanel getNewIpAddressWrapPanel()
    {
        if (newIpAddressWraperPanel == null)
        {
            newIpAddressWraperPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.newIpAddr", "New IP settings", true);
            VerticalRightRasterPanel content = new VerticalRightRasterPanel();
            
            content.add(getNewIpAddressPanel());
            applyIpButton = new JButton(Language.getString("dialog.logoSetting.online.assignIpAddr", "Assign IP address"));
            // The width is six raster units plus one pixel, the same as the DNS button.
            applyIpButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 + 1, RasterConstants.BUTTON_HEIGHT));
            applyIpButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // A failed validation skips the write entirely, so nothing is sent to the
                    // device.
                    if (checkNewIpFieldContents())
                    {
                        setIPConfig();
                    }
                }
            });
            content.add(applyIpButton);
            newIpAddressWraperPanel.getContentPane().add(content);
        }
        return newIpAddressWraperPanel;
    }

    private JPanel getNewIpAddressPanel()
    {
        if (newIpAddressPanel == null)
        {
            newIpAddressPanel = new InputIPAddressPanel(false);
            // Subnet-mask checking is switched on only for the new-address panel; the
            // current-address panel built in getCurrentAddressPanel does not enable it.
            newIpAddressPanel.setCheckSubnetMaskEnabled(true);
        }

        return newIpAddressPanel;
    }
    
    private LogoSettingTitlePanel getNewDNSAddressWrapPanel()
    {
        if (newDNSAddressWraperPanel == null)
        {
            newDNSAddressWraperPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.newDNSAddr", "New DNS settings", true);
            VerticalRightRasterPanel content = new VerticalRightRasterPanel();
            
            content.add(getNewDNSPanel());
            applyDNSButton = new JButton(Language.getString("dialog.logoSetting.online.assignDNSAddr", "Assign DNS address"));
            applyDNSButton.setPreferredSize(new Dimension(1 + RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
            applyDNSButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (checkNewDNSFieldContents())
                    {
                        setDNSConfig();
                    }
                }
            });
            content.add(applyDNSButton);
            newDNSAddressWraperPanel.getContentPane().add(content);
        }
        return newDNSAddressWraperPanel;
    }

    private JPanel getNewDNSPanel()
    {
         if (newDNSAddressPanel == null)
            newDNSAddressPanel = new DNSAddressSettingsPanel();
        return newDNSAddressPanel;
    }

    private JPanel getCurrentAddressPanel()
    {
        if (currentAddressSettingPanel == null)
        {
            // Stacks the current IP panel above the current DNS panel; loadFieldContents fills
            // both, and the assign methods update them after a write.
            currentAddressSettingPanel = new VerticalRasterPanel();
            currentIpAddressPanel = new InputIPAddressPanel(false);
            currentAddressSettingPanel.add(currentIpAddressPanel);
            currentDNSAddressPanel = new DNSAddressSettingsPanel();
            currentAddressSettingPanel.add(currentDNSAddressPanel);
            
        }
        return currentAddressSettingPanel;
    }

    @Override
    public String getTitle()
    {
        // getTitle and toString use different language keys, so the page title and its label can
        // differ.
        return Language.getStringNoTilde("tool.ipConfigurePanel.title", "Configure IP Address");
    }

    @Override
    public String toString()
    {
        return Language.getStringNoTilde("dialog.logoSetting.online.assignIpAddr", "Assign IP address");
    }

    @Override
    public void loadFieldContents() throws ProgramException
    {
        try
        {
            fDT = getDataTransfer();
            // With no transfer it returns at once; the finally block then finds fDT null and
            // closes nothing.
            if (fDT == null)
                return;
            
            Hardware hw = fDT.getHardware();
            // Devices without network support get their inputs disabled and an error shown instead
            // of being queried.
            if (hw.supports("supportNetwork"))
            {
                functionEnable();
                try
                {
                    // Network-capable hardware is cast to Logo7; if the cast or the read throws,
                    // the inner catch prints the trace and the panels keep their previous
                    // contents, while the outer finally still closes the port.
                    TCPSettingPanel.IPConfig config = ((Logo7) fDT.getHardware()).getIPConfig(fDT);
                    currentIpAddressPanel.setIPConfig(config);
                    
                    // All three DNS parts are shown only for Logo8Update2, which overrides the
                    // build-time visibility with the actually connected device.
                    newDNSAddressWraperPanel.setVisible(hw instanceof Logo8Update2);
                    newDNSAddressPanel.setVisible(hw instanceof Logo8Update2);
                    currentDNSAddressPanel.setVisible(hw instanceof Logo8Update2);

                    if (hw instanceof Logo8Update2)
                    {
                        LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
                        currentDNSAddressPanel.setDNSAddress(dataTransferWrapper.getDNSServerAddress());
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                functionDisable();
                new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction", "The connected BM does not support network function.", 2, 0).display();
            }
        }
        catch (ExceptionAlreadyHandledException e)
        {
            // An already handled failure is passed on as a ProgramException without another
            // message here.
            throw new ProgramException();
        }
        finally
        {
            // Closing and nulling fDT on every path means each load or assign opens its own
            // transfer and none stays open between them.
            if (null != fDT)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    @Override
    public boolean checkFieldContents()
    {
        // The generic check always passes; validation is done per button by
        // checkNewIpFieldContents and checkNewDNSFieldContents.
        return true;
    }

    private boolean checkNewIpFieldContents()
    {
        boolean result = true;
        if (!newIpAddressPanel.checkFieldContents())
        {
            result = false;
        }
        // Both checks are evaluated rather than short-circuited; for SerialPortType or DynDNSType
        // only the new panel is checked, while any other type also requires the current IP fields
        // to be valid.
        if (!(fConnectionType.equals("SerialPortType") || fConnectionType.equals("DynDNSType")) && !currentIpAddressPanel.checkFieldContents())
        {
            result = false;
        }
        return result;
    }
    
    private boolean checkNewDNSFieldContents()
    {
        boolean result = true;
        if (!newDNSAddressPanel.checkFieldContents())
        {
            result = false;
        }
        // The same connection-type rule as for IP applies, so for network connection types a DNS
        // assign is refused when the current IP fields fail their check.
        if (!(fConnectionType.equals("SerialPortType") || fConnectionType.equals("DynDNSType")) && !currentIpAddressPanel.checkFieldContents())
        {
            result = false;
        }
        return result;
    }

    @Override
    public void storeFieldContents()
    {
        super.storeFieldContents();
    }

    protected boolean setIPConfig()
    {
        try
        {
            fDT = getDataTransfer();
            
            // A missing transfer and a refused transmission both throw
            // ExceptionAlreadyHandledException, which the catch below turns into false, unlike
            // loadFieldContents, which rethrows.
            if (null == fDT)
                throw new ExceptionAlreadyHandledException();
            if (!refreshDataTransfer(fDT))
                return false;
            
            // Network support is checked again on the transfer opened for this write.
            if (!fDT.getHardware().supports("supportNetwork"))
            {
                new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction", "The connected BM does not support network function.", 2, 0).display();
                return false;
            }
            if (!fDT.isTransmissionPossible((JComponent) getParent()))
                throw new ExceptionAlreadyHandledException();

            // The new values are read only after every connection check has passed.
            TCPSettingPanel.IPConfig config = newIpAddressPanel.getIPConfig();

            Hardware hw = fDT.getHardware();
            ((Logo7) hw).setIPConfig(fDT, config, true);
            // The success message and the panel update happen only if the Logo7 write returned
            // without an exception.
            new LogoError(this, "extra.ipConfigure.successful", "IP configured successfully.", 1).display();
            updateIPConfigInPanel(config);
            return true;
        }
        catch (Exception e)
        {
            // Any exception, including a failed Logo7 cast or a failed write, ends the assign with
            // false and no message from this method.
            return false;
        }
        finally
        {
            if (null != fDT)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }
    
    private boolean setDNSConfig()
    {
        try
        {
            fDT = getDataTransfer();
            
            if (null == fDT)
                throw new ExceptionAlreadyHandledException();
            if (!refreshDataTransfer(fDT))
                return false;
            
            if (!fDT.getHardware().supports("supportNetwork"))
            {
                new LogoError(null, "extra.ipConfigure.doNotSupportNetworkFunction", "The connected BM does not support network function.", 2, 0).display();
                return false;
            }
            if (!fDT.isTransmissionPossible((JComponent) getParent()))
                throw new ExceptionAlreadyHandledException();
            
            Hardware hw = fDT.getHardware();
            // The DNS address is written to the device only for Logo8Update2; for other hardware
            // no write happens, yet the current DNS field below is still set to the entered value.
            if (hw instanceof Logo8Update2)
            {
                LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
                dataTransferWrapper.setDNSServerAddress(newDNSAddressPanel.getDNSAddress());
            }
                
            currentDNSAddressPanel.setDNSAddress(newDNSAddressPanel.getDNSAddress());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (null != fDT)
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * Keeps the inherited socket fields in step with the config just written: after an assign,
     * fSocketIpAddr, fSocketMskAddr and fGatewayAddr hold the new ip, mask and gateway of that
     * config.
     */
    protected void updateIPConfigInPanel(TCPSettingPanel.IPConfig config)
    {
        currentIpAddressPanel.setIPConfig(config);
        fSocketIpAddr = config.ip;
        fSocketMskAddr = config.mask;
        fGatewayAddr = config.gateway;
    }

    /*
     * Clears the current address fields and disables the new address inputs.
     */
    @Override
    public boolean functionDisable()
    {
        // Only the current IP and mask are cleared, not the gateway; applyDNSButton stays enabled,
        // but its section is hidden instead.
        applyIpButton.setEnabled(false);
        currentIpAddressPanel.getfIPAddressJTextField().setIP("");
        currentIpAddressPanel.getfSubnetMaskJTextField().setIP("");
        currentDNSAddressPanel.setDNSAddress("");

        newIpAddressPanel.getfIPAddressJTextField().setEnabled(false);
        newIpAddressPanel.getfSubnetMaskJTextField().setEnabled(false);
        newIpAddressPanel.getfGatewayJTextField().setEnabled(false);
        newDNSAddressWraperPanel.setVisible(false);
        return true;
    }

    @Override
    public boolean functionEnable()
    {
        // Re-enables the new IP inputs and the new DNS panel without touching DNS section
        // visibility, which loadFieldContents sets right after calling this.
        applyIpButton.setEnabled(true);
        newIpAddressPanel.getfIPAddressJTextField().setEnabled(true);
        newIpAddressPanel.getfSubnetMaskJTextField().setEnabled(true);
        newIpAddressPanel.getfGatewayJTextField().setEnabled(true);
        newDNSAddressPanel.setEnabled(true);
        return true;
    }

    
    /**
     * Based on the LM hardware, to decide display or hide DNS panel in this page. 
     */
    private void updateDNSWraperPanelStatus()
    {
        // It can only hide the new-DNS section and never shows it: with no drawing nothing
        // changes, and hardware other than Logo8Update2 hides it.
        if(fDrawing!=null){
            Hardware hardware = fDrawing.getWiringDiagram().getHardware();
            if(!(hardware instanceof Logo8Update2)){
                newDNSAddressWraperPanel.setVisible(false);
            }
        }
    }
    
    /**
     * These widgets are shared by the builders, the loaders and the button handlers; construction
     * creates each of them through its lazy getter, so later methods use them without null checks.
     */
    protected InputIPAddressPanel    newIpAddressPanel;
    protected InputIPAddressPanel    currentIpAddressPanel;
    protected DNSAddressSettingsPanel  newDNSAddressPanel;
    protected DNSAddressSettingsPanel  currentDNSAddressPanel;

    protected JPanel                 currentAddressSettingPanel;

    protected LogoSettingTitlePanel  fFramePanel;
    protected LogoSettingTitlePanel  newIpAddressWraperPanel;
    protected LogoSettingTitlePanel  newDNSAddressWraperPanel;
    protected JButton                applyIpButton;
    protected JButton                applyDNSButton;
}
