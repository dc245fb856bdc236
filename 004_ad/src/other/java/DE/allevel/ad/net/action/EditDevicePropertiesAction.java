/*
 * Opens a properties editor for the device figure selected in the network drawing, or the PC
 * settings when no device figure is selected. doIt takes the first DeviceFigure in the selection,
 * reads its ethernet device and picks a settings panel by runtime type. Most panels are shown in a
 * SplittedDlg built here, while a LogoDevice gets a LogoSettingPanel that shows its own dialog.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.comp.BasicDeviceSettingPanel;
import DE.allevel.ad.logo.dialog.comp.NonLogoDeviceSettingPanel;
import DE.allevel.ad.logo.dialog.comp.UnknownDeviceSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;

public class EditDevicePropertiesAction extends LogoAction {
/**
 * Creates an EditDevicePropertiesAction.
 */
public EditDevicePropertiesAction()
{
    super();
    putValue(Action.NAME, "EditDeviceProperties");
    putValue("textKey", "palette.project.device.properties");
}
/**
 * Walks the selection in order and returns the first DeviceFigure, skipping other figures; null
 * for an empty selection or one without device figures. Further selected devices are ignored.
 */
private DeviceFigure getDeviceFigures()
{
    DeviceFigure deviceFigure=null;
    Vector selectedFigures = getDrawingView().selection();
    for (Iterator iter = selectedFigures.iterator(); iter.hasNext();)
    {
        Object figure = iter.next();
        if (figure instanceof DeviceFigure)
        {
            deviceFigure =(DeviceFigure)figure;
            break;

        }
    }// end of for (Iterator iter = selectedFigures.iterator(); iter.hasNext();)
    return deviceFigure;
}
/**
 * The type tests run in this order, so a device matching several of them takes the first branch;
 * anything not a SlaveDevice, UnknownDevice or NonLogoDevice is cast to LogoDevice. Returns false
 * on every path.
 */
public boolean doIt()
{
    DeviceFigure deviceFigure = getDeviceFigures();
    if (deviceFigure!=null)
    {
        IEthernetDevice device = deviceFigure.getEthernetDevice();
        if (device instanceof SlaveDevice)
        {
            editSlaveOrTDEDeviceProperties(device);
        }
        else if (device instanceof UnknownDevice)
        {
            editUnknownDeviceProperties((UnknownDevice)device);
        }
        else if (device instanceof NonLogoDevice)
        {
            editNonLogoDeviceProperites((NonLogoDevice)device);

        }
        else
        {
            editLogoDeviceProperties((LogoDevice)device);
        }
    }
    else
    {
        editPcDeviceProperties();
    }
	return false;
}//end doIt

/**
 * Without a selected device figure the PC settings are shown.
 */
private void editPcDeviceProperties()
{
    // Looks up PCSettingAction by its class name in the owner editor's action factory and runs it
    // through the action manager; the owner must be an Editor.
    ActionManager actionManager = ((Editor)getOwner()).getActionManager();
    LogoAction action = actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.PCSettingAction");
    actionManager.invokeAction(action);
}

/**
 * @param device
 */
protected void editLogoDeviceProperties(LogoDevice device)
{
    LogoSettingPanel logoSettingPanel = new LogoSettingPanel(device);
    logoSettingPanel.displayDialogPanel();
}

/**
 * @param dialog
 */
protected void doUIUpdates(SplittedDlg dialog)
{
    // Content pane, control panel and buttons all get this same gray, equal red, green and blue of
    // 175, so they read as one surface.
    Color BACKGROUND_COLOR = new Color(175,   175,   175);
    dialog.getContentPane().setBackground(BACKGROUND_COLOR);
    
    // Puts the input pane at cell 0,0 with full weight and fill in both directions, taking all
    // spare space below a 5 pixel top inset. The casts need a GridBagLayout content pane and a
    // FlowLayout control pane.
    java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.weightx=1;
    gbc.weighty=1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(5,0,0,0);
    ((GridBagLayout)dialog.getContentPane().getLayout()).setConstraints(dialog.getInputPane(),gbc);
    dialog.getInputPane().setBorder(null);

    dialog.setSeperatorVisible(false);

    ((FlowLayout)dialog.getControlPane().getLayout()).setHgap(0);
    ((FlowLayout)dialog.getControlPane().getLayout()).setVgap(0);
    
    ControlPanel controlPanel = dialog.getControlPanel();
    controlPanel.setBackground(BACKGROUND_COLOR);
    controlPanel.setBorder(null);

    JButton button = null;
    // The shift doubles i, giving 1, 2, 4, 8, 16 and 32; each is asked for as a button id, and a
    // null result is skipped.
    for (int i=1;i<=32;i=i<<1)
    {
        button = controlPanel.getControlButton(i);
        if (button!=null)
        {
            button.setOpaque(true);
            button.setBorderPainted(false);
        }
    }

}
/**
 * @param device
 */
    private void editUnknownDeviceProperties(UnknownDevice device)
    {
        DataInputPanel panel = new UnknownDeviceSettingPanel(device);
        SplittedDlg dlg = SplittedDlg.create(null,panel,11);
        dlg.setTitle(Language.getString("EditDevicePropertiesAction.destinationProperties", "Destination properties")+"["+device.getName()+"]");//$NON-NLS-2$
        dlg.setConsiderPreferedSize(true);
        dlg.show();
    }
/**
 * @param device
 */
private void editSlaveOrTDEDeviceProperties(IEthernetDevice device)
{
    // Reached only from the SlaveDevice branch; unlike the other two dialogs it does not call
    // setConsiderPreferedSize.
    DataInputPanel panel = new BasicDeviceSettingPanel(device);
    SplittedDlg dlg = SplittedDlg.create(null,panel, 11);
    dlg.setTitle(Language.getString("EditDevicePropertiesAction.deviceProperties", "Device properties")+"["+device.getName()+"]");//$NON-NLS-2$
    dlg.show();
}
    private void editNonLogoDeviceProperites(NonLogoDevice device)
    {
        DataInputPanel panel = new NonLogoDeviceSettingPanel(device);
        SplittedDlg dlg = SplittedDlg.create(null,panel, 11);
        dlg.setTitle(Language.getString("EditDevicePropertiesAction.deviceProperties", "Device properties")+"["+device.getName()+"]");//$NON-NLS-2$
        dlg.setConsiderPreferedSize(true);
        dlg.show();
    }

    public boolean needsWaitCursor() {
        return true;
    }
}
