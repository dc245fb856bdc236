/*
 * Builds the right-click menu for a device in the network project and, on each request, prepares
 * its actions for the device selected in the drawing view. The menu is built only on the first
 * call of getPopupMenu, by createDeviceMenu, from actions taken out of the editor's action
 * factory. Every later call looks the actions up again by the same keys, hands them the selected
 * device (and, for the connection actions, a free connector on it) and then enables or disables
 * each one to suit that device's kind. getSelectedDeviceFigures supplies the device from the
 * view's current selection.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.action.AddClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusClientConnectionAction;
import DE.allevel.ad.net.action.AddModbusServerConnectionAction;
import DE.allevel.ad.net.action.AddServerConnectionAction;
import DE.allevel.ad.net.action.ExportDeviceAction;
import DE.allevel.ad.net.action.ImportDeviceAction;
import DE.allevel.ad.net.action.PasteNetDiagramAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.action.IOStatusAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * It will show the device menu for in-project device.
 *
 */
public class NetDeviceNodeMenuInfo extends MenuInfo {
    public NetDeviceNodeMenuInfo(Editor editor) {
        super(editor);
    }

    /**
     * The object argument is not read. The device comes from the drawing view's selection instead,
     * so the menu reflects whatever is selected when it opens.
     */
    @Override
    public JPopupMenu getPopupMenu(Object object) {
        // The menu is created once and then reused. Later calls only reconfigure the actions it
        // holds.
        if (fPopupMenu == null) {
            fPopupMenu = createDeviceMenu();
        }
        
        ActionFactory actionFactory = fEditor.getActionFactory();

        // getAction returns a LogoAction. Each cast in this block assumes the factory holds the
        // concrete class under that key, and a different class would throw ClassCastException
        // here.
        CutAction cutAction =(CutAction) actionFactory
                                                        .getAction("DE.allevel.ad.pdraw.action.CutAction");

        ImportDeviceAction importActiong=(ImportDeviceAction) actionFactory.getAction(
                                                                                                                    "DE.allevel.ad.net.action.ImportDeviceAction");

        ExportDeviceAction exportAction=(ExportDeviceAction) actionFactory.getAction(
                                                                                                                    "DE.allevel.ad.net.action.ExportDeviceAction");
        
        LogoAction downloadAction = actionFactory.getAction(
                                                                "DE.allevel.ad.pdraw.action.TransferToLogoAction");
        
        LogoAction uploadAction = actionFactory.getAction(
                                                                "DE.allevel.ad.pdraw.action.TransferToPcAction");
        
        AddServerConnectionAction creatServConAction=(AddServerConnectionAction)actionFactory.
                             getAction(AddServerConnectionAction.class.getName());
        
        AddClientConnectionAction creatClientConAction=(AddClientConnectionAction)actionFactory.
                             getAction(AddClientConnectionAction.class.getName());
        
        AddModbusServerConnectionAction creatModServConAction=(AddModbusServerConnectionAction)actionFactory.
                             getAction(AddModbusServerConnectionAction.class.getName());
        
        AddModbusClientConnectionAction creatModClientConAction=(AddModbusClientConnectionAction)actionFactory.
                             getAction(AddModbusClientConnectionAction.class.getName());
        
        IOStatusAction ioStatusAction=(IOStatusAction)actionFactory.getAction(IOStatusAction.class.getName());
        
        PasteNetDiagramAction pasteAction=(PasteNetDiagramAction)actionFactory.
                             getAction(PasteNetDiagramAction.class.getName());
        
        // selectedDevice is null when no DeviceFigure is selected. device stays null unless the
        // selected device is a LogoDevice, so every setter below may receive null.
        IEthernetDevice selectedDevice = getSelectedDeviceFigures();
        LogoDevice device = null;
        if(selectedDevice instanceof LogoDevice){
        	device = (LogoDevice)selectedDevice;
        }
        importActiong.setDevice(device);
        exportAction.setExportDevice(device);
        
        // set LogoDevice
        creatServConAction.setLogoDevice(device);
        creatClientConAction.setLogoDevice(device);
        creatModServConAction.setLogoDevice(device);
        creatModClientConAction.setLogoDevice(device);
        
        DeviceConnector connector=null;
        
        // The connector is looked up only for a LogoDevice. With no such device these setters are
        // not called, and the enable rules further down switch the four connection actions off
        // anyway.
        if(device!=null){
            //get first vacant Ethernet Connector
            connector = device.getFirstVacantNormalConnector();
            // getFirstVacantNormalConnector may give null when every connector is taken; that null
            // connector disables all four connection actions below.
            creatServConAction.setDeviceConnector(connector);
            creatClientConAction.setDeviceConnector(connector);
            creatModServConAction.setDeviceConnector(connector);
            creatModClientConAction.setDeviceConnector(connector);
        }
        ioStatusAction.setLogoDevice(device);
        
        //Set enabled
        pasteAction.setEnabled(pasteAction.prepareSourceView() && pasteAction.prepareTargetView());
        // instanceof is false for null, so no LogoDevice, or an UnknownDevice, disables import.
        importActiong.setEnabled(!(device instanceof UnknownDevice)&&(device instanceof LogoDevice));
        exportAction.setEnabled(device == null?false:!(device instanceof UnknownDevice));
        // This test uses selectedDevice, not device, so a LogoTDEDevice that is not a LogoDevice
        // still enables download; anything that is an IUnknownDevice is excluded.
        downloadAction.setEnabled((selectedDevice != null) && (selectedDevice instanceof LogoDevice || selectedDevice instanceof LogoTDEDevice) && !(selectedDevice instanceof IUnknownDevice));
        // Whether upload is allowed is decided by the NetworkProject singleton for the selected
        // device, which may be null.
        uploadAction.setEnabled(NetworkProject.getInstance().isUploadActionToBeEnable(selectedDevice));
        // Example: a LogoDevice whose connectors are all in use gives connector null, so the
        // action is disabled even though the device is known.
        creatServConAction.setEnabled((device==null)?false:!(device instanceof UnknownDevice)&&(connector!=null));
        
        creatClientConAction.setEnabled((device==null)?false:!(device instanceof UnknownDevice)&&(connector!=null));
        
        // Modbus server and client connections need a Logo8Update1Device, or a subclass of it,
        // plus a vacant connector.
        creatModServConAction.setEnabled((device==null)?false:(device instanceof Logo8Update1Device)&&(connector!=null));
        creatModClientConAction.setEnabled((device==null)?false:(device instanceof Logo8Update1Device)&&(connector!=null));
        
        ioStatusAction.setEnabled(device == null?false:!(device instanceof UnknownDevice));
        // Cut is always disabled in this menu, whatever is selected.
        cutAction.setEnabled(false);

        return fPopupMenu;
    }
    
    /**
     * Walks the selection in order and returns the Ethernet device of the first DeviceFigure it
     * meets, skipping other figures; gives null when the selection holds none. Every selected
     * element is cast to Figure.
     */
    private IEthernetDevice getSelectedDeviceFigures(){
    	DrawingView view = (DrawingView)fEditor.getView();
    	Vector fSelection=view.selection();
    	for (Object select : fSelection) {
			Figure figure = (Figure) select;
			if(fSelection.contains(figure) && figure instanceof DeviceFigure){
				return ((DeviceFigure) figure).getEthernetDevice();
			}
		}
    	return null;
    }

    /**
     * Sets fPopupMenu itself and also returns it. The order of entries is cut, copy and paste;
     * delete and rename; the two connection groups; import, export, upload and download; I/O
     * status; device properties, with separators between the blocks.
     */
    private JPopupMenu createDeviceMenu() {
    	ActionFactory actionFactory = fEditor.getActionFactory();
        fPopupMenu = new LogoJPopupMenu();

        fPopupMenu.add(actionFactory.getAction(CutAction.class.getName()));
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));

        LogoAction pasteAction = actionFactory.getAction(PasteNetDiagramAction.class.getName());
        fPopupMenu.add(pasteAction);

        fPopupMenu.addSeparator();

        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameDeviceAction"));

        fPopupMenu.addSeparator();
        
        // Client and server connection actions are each collected into an ActionGroup with a text
        // key. The groups, not the single actions, are added to the menu.
        ActionGroup group_clientConnections=new ActionGroup(); 
        group_clientConnections.setFlatMenu(false);
        group_clientConnections.putValue("textKey",   "palette.project.device.addClientCon");
        group_clientConnections.addAction(actionFactory.getAction(AddClientConnectionAction.class.getName())); //client
        group_clientConnections.addAction(actionFactory.getAction(AddModbusClientConnectionAction.class.getName())); //modbus client
        
        ActionGroup group_serverConnections=new ActionGroup(); 
        group_serverConnections.setFlatMenu(false);
        group_serverConnections.putValue("textKey",   "palette.project.device.addServCon");
        group_serverConnections.addAction(actionFactory.getAction(AddServerConnectionAction.class.getName()));
        group_serverConnections.addAction(actionFactory.getAction(AddModbusServerConnectionAction.class.getName())); //modbus server
        
        fPopupMenu.add(group_clientConnections);
        fPopupMenu.add(group_serverConnections);
        
        fPopupMenu.addSeparator();

        fPopupMenu.add(actionFactory.getAction(ImportDeviceAction.class.getName()));
        fPopupMenu.add(actionFactory.getAction(ExportDeviceAction.class.getName()));
        
        // The text key and icon for upload and download are put on the action objects themselves,
        // not on menu items.
        LogoAction uploadAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.TransferToPcAction");
        uploadAction.putValue("textKey", "palette.project.device.upload");
        uploadAction.putValue("SmallIcon", Global.getIcon("Placeholder.gif"));
        fPopupMenu.add(uploadAction);
        
        LogoAction downloadAction = actionFactory.getAction("DE.allevel.ad.pdraw.action.TransferToLogoAction");
        downloadAction.putValue("textKey", "palette.project.device.download");
        downloadAction.putValue("SmallIcon", Global.getIcon("Placeholder.gif"));
        fPopupMenu.add(downloadAction);
        
        fPopupMenu.addSeparator();
        
        fPopupMenu.add(actionFactory.getAction(IOStatusAction.class.getName()));

        fPopupMenu.addSeparator();

        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction"));

        return fPopupMenu;
    }
}
