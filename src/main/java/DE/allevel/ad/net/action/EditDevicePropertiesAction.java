/*
 * Opens the property dialog that fits the device selected in the network view. doIt takes the
 * first DeviceFigure in the drawing view's selection and dispatches on the type of its Ethernet
 * device to a settings panel. LOGO! and TDE panels show their own dialog, while slave, unknown and
 * non-LOGO devices get a panel wrapped in a SplittedDlg with OK, Cancel and Help buttons. PC
 * devices, and the case with no device selected, are forwarded to the separately registered PC
 * settings action.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.LogoTDESettingPanel;
import DE.allevel.ad.logo.dialog.comp.BasicDeviceSettingPanel;
import DE.allevel.ad.logo.dialog.comp.NonLogoDeviceSettingPanel;
import DE.allevel.ad.logo.dialog.comp.UnknownDeviceSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Edit device properties in network project
 */

public class EditDevicePropertiesAction extends LogoAction

{
    public EditDevicePropertiesAction()
    {
        putValue("Name", "EditDeviceProperties");//$NON-NLS-1$
        putValue("textKey", "palette.project.device.properties");//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * get the selected device figure
     * 
     * @return device figure, if no device selected, return null
     */
    private DeviceFigure getDeviceFigures()
    {
        // Scans the selection in order and returns the first DeviceFigure found, so with several
        // devices selected only the first is edited. It returns null when none of the selected
        // figures is a device.
        Vector selectedFigure = getDrawingView().selection();
        for (Object figure : selectedFigure)
        {
            if (figure instanceof DeviceFigure)
            {
                return (DeviceFigure) figure;
            }
        }
        return null;
    }

    /**
     * The type checks run in this order, so a device matching more than one type takes the first
     * matching branch, and any device matching none is cast to LogoDevice in the final branch. The
     * method returns false on every path.
     */
    @Override
    public boolean doIt()
    {
        DeviceFigure deviceFigure = getDeviceFigures();
        if (null != deviceFigure)
        {
            IEthernetDevice device = deviceFigure.getEthernetDevice();
            if (device instanceof SlaveDevice)
            {
                editSlaveOrTDEDeviceProperties(device);
            }
            else if (device instanceof IUnknownDevice)
            {
                editUnknownDeviceProperties(device);
            }
            else if (device instanceof LogoTDEDevice)
            {
                editLogoTDEDeviceProperties((LogoTDEDevice) device);
            }
            else if (device instanceof NonLogoDevice)
            {
                editNonLogoDeviceProperites((NonLogoDevice) device);
            }
            else if (device instanceof PCDevice)
            {
                editPcDeviceProperties();
            }
            // all remaining device types are LOGO! devices
            else
            {
                editLogoDeviceProperties((LogoDevice) device);
            }
        }
        else
        {
            editPcDeviceProperties();
        }
        return false;
    }

    /**
     * Looks up the PC settings action by its class name in the owner's action factory and runs it
     * through the action manager. The owner must be an Editor for the cast to succeed.
     */
    private void editPcDeviceProperties()
    {
        ActionManager actionManager = ((Editor) getOwner()).getActionManager();
        LogoAction action = actionManager.getActionFactory().getAction(
                "DE.allevel.ad.net.action.PCSettingAction");
        actionManager.invokeAction(action);
    }

    /**
     * edit logo device properties. Use the same dialog with edit properties in LOGO! Soft Comfort.
     * @param device the device to edit
     */
    protected void editLogoDeviceProperties(LogoDevice device)
    {

        // The LOGO! settings panel is shown only when the device's diagram loads; otherwise the
        // method returns without opening a dialog.
        if (!LoadNetworkDiagramUtil.loadDiagram(device))
        {
            return;
        }
        LogoSettingPanel logoSettingPanel = new LogoSettingPanel(device);
        logoSettingPanel.displayDialogPanel();
    }

    /**
     * Restyles a SplittedDlg. The content pane and the control panel get a gray background of RGB
     * 175,175,175, and the input pane fills grid cell 0,0 in both directions with a 5 pixel top
     * inset and no border. The separator is hidden and the control pane's flow gaps are set to
     * zero.
     */
    protected void doUIUpdates(SplittedDlg dialog)
    {
        Color BACKGROUND_COLOR = new Color(0xaf, 0xaf, 0xaf);
        dialog.getContentPane().setBackground(BACKGROUND_COLOR);

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;

        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;

        gbc.fill = GridBagConstraints.BOTH;

        gbc.insets = new Insets(5, 0, 0, 0);

        ((GridBagLayout)dialog.getContentPane().getLayout())
                .setConstraints(dialog.getInputPane(), gbc);
        dialog.getInputPane().setBorder(null);

        dialog.setSeperatorVisible(false);

        ((FlowLayout)dialog.getControlPane().getLayout()).setHgap(0);
        ((FlowLayout)dialog.getControlPane().getLayout()).setVgap(0);

        // change buttons
        ControlPanel controlPanel = dialog.getControlPanel();

        controlPanel.setBackground(BACKGROUND_COLOR);

        controlPanel.setBorder(null);

        JButton button = null;
        // Doubling i visits the button keys 1, 2, 4, 8, 16 and 32. Keys without a button return
        // null and are skipped; each button found becomes opaque with no painted border.
        for (int i = 1; i <= 32; i <<= 1)
        {
            button = controlPanel.getControlButton(i);
            if (null != button)
            {
                button.setOpaque(true);
                button.setBorderPainted(false);
            }
        }

    }

    /**
     * Unknown devices are edited in a dialog with no parent window, titled with the localized
     * destination-properties text followed by the device name in square brackets and sized by its
     * preferred size.
     */
    private void editUnknownDeviceProperties(IEthernetDevice device)
    {
        DataInputPanel panel = new UnknownDeviceSettingPanel(device);
        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
        dlg.setTitle(Language.getString("EditDevicePropertiesAction.destinationProperties",//$NON-NLS-1$
                "Destination properties") + "[" + device.getName() + "]");//$NON-NLS-3$
        dlg.setConsiderPreferedSize(true);
        dlg.show();
    }

    /**
     * Slave devices use the basic settings panel under the device-properties title. Unlike the
     * unknown and non-LOGO dialogs, preferred-size sizing is not switched on here.
     */
    private void editSlaveOrTDEDeviceProperties(IEthernetDevice device)
    {
        DataInputPanel panel = new BasicDeviceSettingPanel(device);
        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
        dlg.setTitle(Language.getString("EditDevicePropertiesAction.deviceProperties",//$NON-NLS-1$
                "Device properties") + "[" + device.getName() + "]");//$NON-NLS-3$
        dlg.show();
    }

    private void editNonLogoDeviceProperites(NonLogoDevice device)
    {
        DataInputPanel panel = new NonLogoDeviceSettingPanel(device);
        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
        dlg.setTitle(Language.getString("EditDevicePropertiesAction.deviceProperties",//$NON-NLS-1$
                "Device properties") + "[" + device.getName() + "]");//$NON-NLS-3$
        dlg.setConsiderPreferedSize(true);
        dlg.show();
    }
    
    private void editLogoTDEDeviceProperties(LogoTDEDevice device)
    {
        LogoTDESettingPanel panel = new LogoTDESettingPanel(device);
        panel.displayDialogPanel();
    }

    /**
     * Asks for the wait cursor while this action runs.
     */
    @Override
    public boolean needsWaitCursor()
    {
        return true;
    }
}
