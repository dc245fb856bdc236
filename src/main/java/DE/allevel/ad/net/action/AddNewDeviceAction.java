/*
 * Adds an Ethernet device to the network project as an undoable action. prepareAction creates a
 * network editor if none exists and opens the device-selection dialog. For a non-slave LOGO
 * device, it also builds a new diagram view with matching hardware and character set. doIt copies
 * the chosen device, applies the IP settings held in config, rejects a duplicate IP, registers the
 * device and, for LOGO devices, opens its diagram. undoIt removes the device through
 * DeleteDeviceAction and stores its name and addresses back into config, so a later doIt can apply
 * them again.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.SelectDevicePanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Action for adding new ethernet device to the network diagram.
 */

public class AddNewDeviceAction extends UndoableAction
{

    /**
     * Device picked in the dialog. doIt uses it as the template, and its ID later identifies the
     * added device. It stays null until a dialog is confirmed, and prepareRedo and prepareUndo
     * refuse to run while it is null.
     */
    private EthernetDevice selectedDevice = null;
    /**
     * Name and network settings that doIt applies. They are filled from the dialog and refilled by
     * undoIt from the removed device.
     */
    TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
    

    public AddNewDeviceAction()
    {
        putValue("Name", Language.getString("networkProject.tree.node.newDevice"));
        putValue("textKey", "networkProject.tree.node.newDevice");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Addnew.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        disabledContextVector = new Vector<String>();
        putValue("ShortDescription", Language.getString("palette.project.root.add", "Add New Device"));
    }

    public boolean prepareAction()
    {
    	// The editor is read below without a null check, so one must exist before that point.
    	if (NetworkProject.getInstance().getNetworkDrawingEditor() == null) {
			Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
		}
		
    	LogoComfort logoComfort;
        NetworkDrawingEditor editor = NetworkProject.getInstance().getNetworkDrawingEditor();
        NetworkModel project = editor.drawing().getNetworkModel();
        SelectDevicePanel panel = new SelectDevicePanel(project);
        SplittedDlg dialog = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
        dialog.show();
        View view = null;
        // Any result other than OK returns false and leaves selectedDevice and config unchanged.
        if (dialog.getControlPanel().getResult() == ControlPanel.OK)
        {
            selectedDevice = panel.getSelectedDevice();

            // Only non-slave LOGO devices get their own diagram view. Slave devices and other
            // Ethernet devices skip this block.
            if (selectedDevice instanceof LogoDevice && !(selectedDevice instanceof SlaveDevice))
            {
                FupEditorInfo editorInfo = new FupEditorInfo();
                view = Application.getInstance().createView(editorInfo.getEditorClassName(), false);
                logoComfort = ((LogoDrawingView) view).getEditor();
                
                try {
	                // The same Hardware instance is set on the view's editor, the view's wiring
	                // diagram, the device's wiring diagram and the status line, so all of them
	                // agree on the device type.
	                Hardware hw = HardwareFactory.getInstance().createInstance(selectedDevice.getType());
	                ((LogoDrawingView)view).getEditor().setHardware(hw);
	                ((LogoDrawingView)view).drawing().getWiringDiagram().setHardware(hw);
	                ((LogoDevice)selectedDevice).setDrawingView((LogoDrawingView) view);
	                ((LogoDevice)selectedDevice).getWiringDiagram().setHardware(hw);
	                
	                LogoDrawing logoDrawing = (LogoDrawing)logoComfort.drawing();
	                //需要给statusline设置数据
	                ((LogoComfortStatusLine)logoComfort.getStatusLine()).setHardware(logoDrawing.getWiringDiagram().getHardware());
	                
	                // Logo8Update2 hardware switches the message settings to the M27 character
	                // set. Any other hardware gets the primary set.
	                if (logoDrawing.getWiringDiagram().getHardware() instanceof Logo8Update2) {
	                	change2FollowM27Setting(logoDrawing.getWiringDiagram());
					} else {
						change2Charset1(logoDrawing.getWiringDiagram());
					}
                } catch(Exception e) {
                	System.out.println("Failed to create the hardware!");
                }

                LogoDrawing deviceModel = ((LogoDrawingView) view).drawing();
                SaveDrawingAction saveDrawingAction = (SaveDrawingAction) ((LogoDevice) selectedDevice).getDrawingView().editor().getActionFactory().getAction("SaveDrawingAction");
                // Detaches the view's save action from the new drawing's file-listener list.
                deviceModel.removeModelFileListener(saveDrawingAction);
            }
            // The name typed in the panel is replaced by the selected device's name.
            config = panel.getIPConfig();
            config.name = selectedDevice.getName();

            return true;
        }
        return false;
    }
    
    /**
     * Sets both the current character set and the M27 character-set ID to the M27 set.
     * change2Charset1 does the same with the primary set.
     */
    private void change2FollowM27Setting(WiringDiagram wiringDiagram) {
		MessageGlobalInfo messageGlobalInfo = wiringDiagram.getMessageGlobalInfo();
		messageGlobalInfo.setCurCharSet(MessageGlobalInfo.M27_CHARACTER_SET);
		messageGlobalInfo.setCurCharSetIDWithM27(MessageGlobalInfo.M27_CHARACTER_SET);
	}
	
	private void change2Charset1(WiringDiagram wiringDiagram) {
		MessageGlobalInfo messageGlobalInfo = wiringDiagram.getMessageGlobalInfo();
		messageGlobalInfo.setCurCharSet(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
		messageGlobalInfo.setCurCharSetIDWithM27(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
	}

    /**
     * Returns true when any device in the project already uses this IP.
     */
    private boolean checkCoexistedIP(String IP)
    {
        NetworkProject instance = NetworkProject.getInstance();
        return instance.findDeviceByIp(IP) != null;
    }

    public boolean doIt()
    {
        // The copy receives the template's ID, so getAddedDevice can later find the added device
        // by selectedDevice's ID.
        EthernetDevice dev = (EthernetDevice) Util.deepCopy((Storable) selectedDevice);
        dev.setID(selectedDevice.getID());

        dev.setName(config.name);
        NetworkConfiguration networkInfo = dev.getNetworkConfiguration();
        networkInfo.setDevice(dev);
        networkInfo.setIPAddress(config.ip);
        networkInfo.setSubnetMask(config.mask);
        networkInfo.setGateWay(config.gateway);
        NetworkProject networkProject = NetworkProject.getInstance();
        NetworkDrawingEditor editor = networkProject.getNetworkDrawingEditor();
        // The duplicate check runs before addNewDevice. On a clash, a message is shown and false
        // is returned without adding the device.
        if (checkCoexistedIP(dev.getIpAddress()))
        {
            String message = Language.getString("msg.uploadDev.devExisted", "A device with the IP address % exists in the Network Project.", dev.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
            return false;
        }
        networkProject.addNewDevice(dev);
        if (dev instanceof LogoDevice)
        {
        	ActionManager actionManager = editor.getActionManager();
            OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager
                    .getActionFactory().getAction(OpenNetDiagramAction.class.getName());

            // Points OpenNetDiagramAction at the device's diagram view and runs it. The drawing
            // gets an untitled file built from the device and is then marked modified.
            action.setView(((LogoDevice) dev).getDrawingView());
            LogoDrawing drawing = ((LogoDevice) dev).getDrawing();
            drawing.setFile(new UntitledFile(dev));
            actionManager.invokeAction(action);
            drawing.setModified(true);
        }
        // The device's figure in the network drawing is bound to the new copy. A figure must exist
        // here, because the result is used without a null check.
        NetworkDrawing drawing = networkProject.getNetworkDrawingEditor().getView().drawing();
        DeviceFigure deviceFigureByDevice = networkProject.getDeviceFigureByEthernetDevice(drawing, dev);
        deviceFigureByDevice.setDevice(dev);
        return true;
    }

    /**
     * Before a redo, the LOGO device's view is added back to its editor. Redo is refused when no
     * device was ever selected.
     */
    public boolean prepareRedo()
    {
        if (selectedDevice != null && selectedDevice instanceof LogoDevice)
        {
            LogoDrawingView view = ((LogoDevice) selectedDevice).getDrawingView();
            LogoComfort logoComfort = view.getEditor();
            logoComfort.addView(view);
        }
        return selectedDevice != null;
    }
    
    public boolean prepareUndo() {
    	return selectedDevice != null;
    }
    
    /**
     * Finds the device that doIt added by the ID it shares with selectedDevice.
     */
    private IEthernetDevice getAddedDevice() {
    	return NetworkProject.getInstance().findDeviceByID(selectedDevice.getID());
    }
    
    public void undoIt()
    {
        // Nothing is undone unless the added device still has an IP that the project can find.
        if (!canDeviceDeleted()) return;
        
        IEthernetDevice dev = getAddedDevice();
        NetworkConfiguration networkInfo = dev.getNetworkConfiguration();
        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory().
                getAction(DeleteDeviceAction.class.getName());
        NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().getView().drawing();
        DeviceFigure deviceFigureByDevice = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, dev);
        // The deletion runs through DeleteDeviceAction with the figure's constraint.
        deleteDeviceAction.setConstraint(deviceFigureByDevice.getConstraint());
        deleteDeviceAction.doIt();
        // Name, IP, gateway and mask are saved into config before being blanked on the removed
        // device, so a later doIt restores them.
        config.name = dev.getName();
        config.ip = networkInfo.getIPAddress();
        config.gateway = networkInfo.getGateWay();
        config.mask = networkInfo.getSubnetMask();
        dev.setName("");
        networkInfo.setIPAddress("");
        networkInfo.setSubnetMask("");
        networkInfo.setGateWay("");
        super.undoIt();

    }
    
    /**
     * Returns true only when the added device has a non-empty IP and a device with that IP exists
     * in the project. An empty IP returns false.
     */
    private boolean canDeviceDeleted() {
    	NetworkProject instance = NetworkProject.getInstance();
        IEthernetDevice dev = getAddedDevice();
        if(!dev.getIpAddress().isEmpty()) {
        	EthernetDevice devFind = instance.findDeviceByIp(dev.getIpAddress());
        	if(devFind != null) return true;
        }
        return false;
    }

    public void setActivatedInCurrentContext(boolean newState)
    {
        super.setActivatedInCurrentContext(newState);
        // Even when the context activates the action, it is disabled whenever the project's
        // capacity check fails.
        if (!NetworkProject.getInstance().checkCapacity())
            setEnabled(false);
    }
    
    public AddNewDeviceAction clone() {
    	AddNewDeviceAction anOtherAction = (AddNewDeviceAction)super.clone();
    	selectedDevice = null;
    	return anOtherAction;
    }

}
