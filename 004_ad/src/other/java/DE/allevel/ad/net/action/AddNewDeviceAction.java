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
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.WiringDiagramNet;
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

import javax.swing.JOptionPane;

/**
 * This class represents an action to add a new device to the network wiring diagram project.
 * A new device can be a Logo device, a Logo Comfort device or non Logo Device.
 * 
 */
public class AddNewDeviceAction extends UndoableAction
{
	/**
	 * Instance chosen in the dialog. doIt adds a deep copy of it, and the undo/redo checks rely on
	 * this field being non-null.
	 */
	private EthernetDevice selectedDevice = null;
        /**
         * Holds the name and IP settings between prepare, do and undo. undoIt writes the removed
         * device's values back here, so a redo adds them again.
         */
        TCPSettingPanel.IPConfig config= new TCPSettingPanel.IPConfig();

	/**
	 * Public constructor.
	 */        
	public AddNewDeviceAction() 
	{
		putValue("Name", Language.getString("networkProject.tree.node.newDevice"));	
		putValue("textKey", "palette.project.root.add");
		putValue("SmallIcon", Global.getIcon("Addnew.png"));
		// Empty list, so no context disables this action.
		disabledContextVector = new Vector<String>();
		putValue("ShortDescription", Language.getString(
						"palette.project.root.add", "Add New Device"));
	}


	/**
	 * This method is called to show a panel depending on the selected device.
         * Return true if a device was selected in the dialog, 
         * return false if the dialog was cancelled
	 */        
	@Override
	public boolean prepareAction()
	{
		// if the network project is not opened now by  clicking this action, a new network project
		// will be opened, in order to add a new device
		if(NetworkProject.getInstance().getNetEditor() == null)
		{
			// Opens a network project if none is open, so the editor read below is not null.
			Application.getInstance().newDocument(new NetworkProjectEditorInfo(),false);
		}
		
		LogoComfortNet editor = NetworkProject.getInstance().getNetEditor(); 
		WiringDiagramNet project = editor.drawing().getWiringDiagramNet();
		
		SelectDevicePanel panel = new SelectDevicePanel(project); 
		SplittedDlg dialog = SplittedDlg.create(
				null,
				panel,
				11);
		dialog.setPreferredSize(new Dimension(600, 400));
		
		dialog.show();
		View view = null;
		if (dialog.getControlPanel().getResult() == 1)
		{                   
			selectedDevice = panel.getSelectedDevice();
			// Only Logo devices that are not slaves get their own FUP diagram view.
			if(selectedDevice instanceof LogoDevice && !(selectedDevice instanceof SlaveDevice))
			{
				FupEditorInfo editorInfo = new FupEditorInfo();
                                
                                view = Application.getInstance().createView(
                                        editorInfo.getEditorClassName(), false);
				
               
                                ((LogoDevice)selectedDevice).setDiagramLink((LogoDrawingView)view);               
                                LogoDrawingNet logoDrawingNet = (LogoDrawingNet)NetworkProject.getInstance().getNetEditor().getView().editor().drawing();
                                LogoDrawing deviceModel = ((LogoDevice)selectedDevice).getDiagramLink().drawing(); 
                                
                                // detach the device diagram from the network drawing and from file saving
                                deviceModel.deleteObserver(logoDrawingNet);      
                                logoDrawingNet.deleteObserver(deviceModel);    
				// The device diagram is not saved through its own save action.
				SaveDrawingAction saveDrawingAction = (SaveDrawingAction) (((LogoDevice)selectedDevice).getDiagramLink().editor().
						getActionFactory().getAction("SaveDrawingAction"));
                                deviceModel.removeModelFileListener(saveDrawingAction);
                                
                                try 
                                {                                  
                                    Hardware hw = HardwareFactory.getInstance().createInstance(selectedDevice.getType());
                                    ((LogoDevice)selectedDevice).getWiringDiagram().setHardware(hw);
                                    LogoComfort logoComfort = ((LogoDrawingView)view).getEditor(); 
                                    LogoDrawing logoDrawing = (LogoDrawing)logoComfort.drawing();
                                    ((LogoComfortStatusLine)logoComfort.getStatusLine()).setHardware(logoDrawing.getWiringDiagram().getHardware());
                                }
                                catch (Exception e) 
                                {
                                    // A failed hardware lookup is only printed. The device is
                                    // still added, without hardware set in its diagram.
                                    System.out.println("Failed to create the hardware!");
                                }
			}
                        // Name from the chosen device; IP, mask and gateway from the panel.
                        config = panel.getIPConfig();
                        config.name=selectedDevice.getName();
			return true;
		}
		return false;
	}

        
	/**
	 * True if any device in the project already has this IP.
	 */
	private boolean checkCoexistedIP(String IP)
	{
		NetworkProject instance = NetworkProject.getInstance();
		return instance.findDeviceByIp(IP) != null;
	}

        
	/**
	 * This method adds a new device to the network project. \n
     * Moreover, it add and initializes the diagram model of the new device
         *
	 */        
	@Override
	public boolean doIt()
	{
		// The copy is added so the dialog's instance stays unchanged. The ID is copied so that
		// getAddedDevice, which searches by this.selectedDevice's ID, finds the added copy.
		EthernetDevice selectedDevice = (EthernetDevice)Util.deepCopy((Storable)this.selectedDevice);
		selectedDevice.setID(this.selectedDevice.getID());
                selectedDevice.setName(config.name);
		NetworkConfiguration networkInfo = selectedDevice.getNetworkConfiguration();
		networkInfo.setDevice(selectedDevice);


		
                networkInfo.setIPAddress(config.ip);
		networkInfo.setSubnetMask(config.mask);
		networkInfo.setGateWay(config.gateway);
		NetworkProject networkProject = NetworkProject.getInstance();
		LogoComfortNet editor = networkProject.getNetEditor();
                
                //check if the selected IP address has existed on the network project
		if(checkCoexistedIP(selectedDevice.getIpAddress())){
			String message = Language.getString("msg.uploadDev.devExisted", "A device with the IP address % exists in the Network Project.", selectedDevice.getIpAddress());
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message);
			return false;
		}
		//Add this new device to the network project
		networkProject.addNewDevice(selectedDevice);

                //by adding a new device, whose diagram is not initialized,
                //directly open a new drawing window for this device                
                if(selectedDevice instanceof LogoDevice)
                {
                    ActionManager actionManager = editor.getActionManager();
                    OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
                    //assign the device's diagram view to the action
                    action.setView(((LogoDevice)selectedDevice).getDiagramLink());
                    actionManager.invokeAction(action);
                    
                    //since an empty document is now opened to display this device diagram, 
                    //the model of this device diagram should be marked as modified, 
                    //otherwise the question, whether an empty file document should be closed, 
                    //would be asked, if the file is not save again later by user.
                    LogoDrawing drawing = ((LogoDevice)selectedDevice).getDiagramLink().drawing();
                    drawing.setModified(true);
                }
                
		//and initialize its model and connect it with its view
		LogoDrawingNet drawing = (LogoDrawingNet)networkProject.getNetEditor().getView().drawing();
		// The figure is looked up after the device is added, and is bound to the copy, not to the
		// dialog's instance.
		DeviceFigure figure = networkProject.getDeviceFigureByEthernetDevice(drawing, selectedDevice);
		figure.setDevice(selectedDevice);
		return true;
	}	

	@Override
	public boolean prepareRedo() 
	{
            
            // Before redo, the device's diagram view is added back to its editor.
            if(selectedDevice != null && selectedDevice instanceof LogoDevice){
                LogoDrawingView view = ((LogoDevice)selectedDevice).getDiagramLink();
                LogoComfort logoComfort = view.getEditor();
                logoComfort.addView(view);
            }
            // False when nothing was selected, so there is nothing to redo.
            return selectedDevice != null;
	}

	@Override
	public boolean prepareUndo() 
	{
		return selectedDevice != null;
	}

	private IEthernetDevice getAddedDevice()
	{
		return NetworkProject.getInstance().findDeviceByID(selectedDevice.getID());
	}

	@Override
	public void undoIt() 
	{
		// Does nothing if the added device cannot be found by its IP.
		if(!canDeviceDeleted())
		{
			return;
		}
		
		   
		IEthernetDevice newDevice = getAddedDevice();
		NetworkConfiguration networkInfo = newDevice.getNetworkConfiguration();
		// The delete goes through DeleteDeviceAction, using the constraint of the device's figure.
		DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction)getOwner().getActionFactory().getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
		LogoDrawingNet drawing = (LogoDrawingNet)NetworkProject.getInstance().getNetEditor().getView().drawing();
		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, newDevice);
		deleteDeviceAction.setConstraint(figure.getConstraint());
		deleteDeviceAction.doIt();                
                // The values are saved before they are cleared, so a redo adds the same name and
                // addresses. The name and IP registrations are freed using these saved values.
                config.name = newDevice.getName();
		config.ip = networkInfo.getIPAddress();
		config.gateway = networkInfo.getGateWay();
		config.mask = networkInfo.getSubnetMask();
		
		newDevice.setName("");
		networkInfo.setIPAddress("");
		networkInfo.setSubnetMask("");
		networkInfo.setGateWay("");
		DeviceIpAddrUtil.removeDeviceIpInfo(config.ip);
		DeviceNameUtil.removeDeviceName(config.name);
		super.undoIt();   	
	}


	/* The added device can be deleted only if it is found in the project by its IP address. */
	private boolean canDeviceDeleted()
	{
		NetworkProject instance = NetworkProject.getInstance();
		IEthernetDevice newDevice = getAddedDevice();
		if(!newDevice.getIpAddress().isEmpty())
		{
			EthernetDevice device = instance.findDeviceByIp(newDevice.getIpAddress());
			if(device != null)
			{
				return true;
			}
		}
		return false;
	}   
    
	/**
	 *  Sets the enabled state if a device can be added
	 */
	@Override
	public void setActivatedInCurrentContext(boolean newState) 
	{
		super.setActivatedInCurrentContext(newState);
		// A full project disables the action even when newState is true.
		if(!NetworkProject.getInstance().checkCapacity())
		{
			setEnabled(false);
		}
	}

	@Override
	public AddNewDeviceAction clone()
	{
		AddNewDeviceAction action = (AddNewDeviceAction)super.clone();
		selectedDevice = null;
		return action;
	}

}
