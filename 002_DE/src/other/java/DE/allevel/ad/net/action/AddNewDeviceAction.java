/*
 * Adds a new device to the network project as an undoable action. prepareAction makes sure a
 * network editor exists and lets the user pick a device and its IP settings in a dialog. For a
 * Logo device that is not a SlaveDevice, it also sets up a FUP editor view with matching hardware.
 * doIt adds a deep copy of the picked device with those settings, refuses an IP that is already
 * used, and opens the diagram of a Logo device. undoIt removes the device through
 * DeleteDeviceAction and saves its settings in config, so that a redo restores them.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.SelectDevicePanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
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

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * An AddNewDeviceAction allows users to add new devices into the
 * network project
 * 
 * 
 */
public class AddNewDeviceAction extends UndoableAction {

    /**
     * the selected device 
     */
    private EthernetDevice selectedDevice = null;
    
    /**
     * Name and address settings shared by prepareAction, doIt and undoIt. undoIt refills it from
     * the removed device, so that redo applies the same values again.
     */
    TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();

    /**
     * Constructor
     */
    public AddNewDeviceAction() {
        putValue(Action.NAME, Language.getString("networkProject.tree.node.newDevice"));
        putValue("textKey", "networkProject.tree.node.newDevice");
        putValue(Action.SMALL_ICON, Global.getIcon("Addnew.png"));
        disabledContextVector = new Vector<>();
        putValue(SHORT_DESCRIPTION,
                Language.getString("palette.project.root.add", "Add New Device"));
    }

    @Override
    public boolean prepareAction() {
        // Opens a network project document first if none is open, so that the editor lookup below
        // finds one.
        if (NetworkProject.getInstance().getNetworkDrawingEditor() == null) {
            Application.getInstance().newDocument(new NetworkProjectEditorInfo(),
                    false);
        }
        NetworkDrawingEditor editor = NetworkProject.getInstance()
                .getNetworkDrawingEditor();

        NetworkModel project = (NetworkModel) editor.drawing().getNetworkModel();
        SelectDevicePanel panel = new SelectDevicePanel(project);
        SplittedDlg dialog = SplittedDlg.create(null, panel, 11);
        dialog.setPreferredSize(new Dimension(600, 400));
        dialog.show();
        View view = null;

        // Only a dialog result of 1 continues. Any other result returns false and leaves
        // selectedDevice unchanged.
        if (dialog.getControlPanel().getResult() == 1) {
            selectedDevice = panel.getSelectedDevice();
            // Only Logo devices that are not slave devices get a FUP editor view of their own.
            if (selectedDevice instanceof LogoDevice 
                    && !(selectedDevice instanceof SlaveDevice)) {						
                FupEditorInfo editorInfo = new FupEditorInfo();
                view = Application.getInstance().createView(
                        editorInfo.getEditorClassName(), false);	 	

                LogoComfort logoComfort = ((LogoDrawingView) view).getEditor();
                // Hardware is created from the device type and set on the editor, on both wiring
                // diagrams and on the status line. A failure is only printed, and the remaining
                // steps still run.
                try {
                    Hardware hw = HardwareFactory.getInstance().createInstance(selectedDevice.getType());	
                    ((LogoDrawingView) view).getEditor().setHardware(hw);		
                    ((LogoDrawingView) view).drawing().getWiringDiagram().setHardware(hw);
                    ((LogoDevice) selectedDevice).setDrawingView((LogoDrawingView) view);
                    ((LogoDevice) selectedDevice).getWiringDiagram().setHardware(hw);
                    LogoDrawing logoDrawing = (LogoDrawing) logoComfort.drawing();
                    ((LogoComfortStatusLine) logoComfort.getStatusLine()).setHardware(logoDrawing.getWiringDiagram()
                            .getHardware()); 
                } catch (Exception e) {
                    System.out.println("Failed to create the hardware!");
                }

                LogoDrawing deviceModel = (LogoDrawing) ((LogoDrawingView) view)
                        .drawing();
                // Unregisters the view's SaveDrawingAction from the new drawing's model file
                // listeners.
                SaveDrawingAction saveDrawingAction = (SaveDrawingAction) ((LogoDevice) selectedDevice)
                        .getDrawingView().editor().getActionFactory()
                        .getAction("SaveDrawingAction");
                deviceModel.removeModelFileListener(saveDrawingAction);
            }
            // The device's own name overwrites whatever name the panel's IP config holds.
            config = panel.getIPConfig();
            config.name = selectedDevice.getName(); 
            return true;
        }
        return false;
    }

    /*
     * Return true if there is already a device in the project who has the same IP address
     */
    private boolean checkCoexistedIP(String IP) {
        NetworkProject instance = NetworkProject.getInstance();
        return instance.findDeviceByIp(IP) != null;
    }

    @Override
    public boolean doIt() {
        // Works on a deep copy, so each doIt adds a fresh instance while this.selectedDevice stays
        // the template for redo. The copy keeps the original ID, which getAddedDevice depends on.
        EthernetDevice selectedDevice = (EthernetDevice) Util
                .deepCopy((Storable) this.selectedDevice);
        selectedDevice.setID(this.selectedDevice.getID());
        selectedDevice.setName(config.name);
        NetworkConfiguration networkInfo = selectedDevice
                .getNetworkConfiguration();
        networkInfo.setDevice(selectedDevice);
        networkInfo.setIPAddress(config.ip);
        networkInfo.setSubnetMask(config.mask);
        networkInfo.setGateWay(config.gateway);

        NetworkProject networkProject = NetworkProject.getInstance();
        NetworkDrawingEditor editor = networkProject.getNetworkDrawingEditor();
        // The IP check runs before anything is added. Example: picking an IP that a project device
        // already holds only shows a message and returns false, and the project is left unchanged.
        if (checkCoexistedIP(selectedDevice.getIpAddress())) {
            String message = Language
                    .getString("msg.uploadDev.devExisted",
                            "A device with the IP address % exists in the Network Project.",
                            (selectedDevice).getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
            return false;
        }

        networkProject.addNewDevice(selectedDevice);

        // For a Logo device, the drawing gets an UntitledFile, its view is opened through
        // OpenNetDiagramAction, and the drawing is then marked modified.
        if (selectedDevice instanceof LogoDevice) {
            ActionManager actionManager = editor.getActionManager();
            OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory().
                    getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
            action.setView(((LogoDevice) selectedDevice).getDrawingView());
            LogoDrawing drawing = ((LogoDevice) selectedDevice).getDrawing();
            drawing.setFile(new UntitledFile(selectedDevice));
            actionManager.invokeAction(action);  
            drawing.setModified(true);  
        }

        // Links the figure drawn for the device to the copy that is now in the project.
        NetworkDrawing drawing = (NetworkDrawing) networkProject.getNetworkDrawingEditor()
                .getView().drawing();
        DeviceFigure figure = networkProject.getDeviceFigureByEthernetDevice(drawing,
                selectedDevice); 
        figure.setDevice(selectedDevice);
        return true;
    }

    @Override
    public boolean prepareRedo() {
        // Adds the stored view of a Logo device back to its editor. Both redo and undo are allowed
        // only once a device has been selected.
        if (selectedDevice != null && selectedDevice instanceof LogoDevice) {                  	
            LogoDrawingView view = ((LogoDevice) selectedDevice).getDrawingView();
            LogoComfort logoComfort = view.getEditor(); 
            logoComfort.addView(view);             
        }
        return selectedDevice != null;
    }

    @Override
    public boolean prepareUndo() {
        return selectedDevice != null;
    }

    /**
     * Finds the project's device by the template's ID, which doIt copied onto the added instance.
     */
    private IEthernetDevice getAddedDevice() {
        return NetworkProject.getInstance().findDeviceByID(
                selectedDevice.getID());
    }

    @Override
    public void undoIt() {
        // Does nothing unless the added device still has an IP that the project can find.
        if (!canDeviceDeleted())
            return;

        IEthernetDevice newDevice = getAddedDevice();
        NetworkConfiguration networkInfo = newDevice
                .getNetworkConfiguration();
        // Removal goes through DeleteDeviceAction, which is given the figure's constraint and
        // whose doIt is called directly.
        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner()
                .getActionFactory().getAction(
                        "DE.allevel.ad.net.action.DeleteDeviceAction");
        NetworkDrawing drawing = (NetworkDrawing) NetworkProject.getInstance()
                .getNetworkDrawingEditor().getView().drawing();
        DeviceFigure figure = NetworkProject.getInstance()
                .getDeviceFigureByEthernetDevice(drawing, newDevice);
        deleteDeviceAction.setConstraint(figure.getConstraint());
        deleteDeviceAction.doIt();

        // Saves the current name and address settings into config before blanking them on the
        // removed instance. doIt reads config, so a redo reapplies these values.
        config.name = newDevice.getName();
        config.ip = networkInfo.getIPAddress();
        config.gateway = networkInfo.getGateWay();
        config.mask = networkInfo.getSubnetMask();

        newDevice.setName("");
        networkInfo.setIPAddress("");
        networkInfo.setSubnetMask("");
        networkInfo.setGateWay("");

        super.undoIt();
    }

    /**
     * True only when the added device has a non-empty IP and findDeviceByIp returns a device for
     * it. An empty IP gives false.
     */
    private boolean canDeviceDeleted() {
        NetworkProject instance = NetworkProject.getInstance();
        IEthernetDevice newDevice = getAddedDevice();

        if (!newDevice.getIpAddress().isEmpty()) { 
            EthernetDevice device = instance
                    .findDeviceByIp(newDevice.getIpAddress());
            if (device != null) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void setActivatedInCurrentContext(boolean newState) {
        super.setActivatedInCurrentContext(newState);
        if (!NetworkProject.getInstance().checkCapacity())
            setEnabled(false);
    }

    @Override
    public AddNewDeviceAction clone() {
        AddNewDeviceAction action = (AddNewDeviceAction) super.clone();
        selectedDevice = null;
        return action;
    }
}
