/*
 * Tree node for a LOGO device's diagram, labelled with the name of the drawing's file. The device
 * can be given directly, found from a LogoDrawingView in setRealUserObject, or resolved lazily
 * from a LogoDrawing user object through the NetworkProject singleton. A node built from a bare
 * name has no device and falls back to the superclass text. Once the device is known, text, rename
 * and the drawing view all go through the device's drawing. A double-click opens the diagram view
 * of the figure for the parent node's device.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The model of the diagram item of a LOGO device
 */
public class NetDiagramNodeInfo extends  BasicPaletteTreeNodeInfo
{
    private LogoDevice device;
    
    public NetDiagramNodeInfo(LogoDevice modelDevice)
    {
        super(modelDevice);
        device = modelDevice;
    }
    
    public NetDiagramNodeInfo(String diagramName)
    {
        super(diagramName);
        // The device stays null here, so getRealUserObject falls through and returns this name
        // until a device is set.
        super.setRealUserObject(diagramName);
    }
    
    /**
     * Function description :get the diagram name for display   
     */
    public String getText(){
    	resolveDevice();
    	if (this.device == null)
    		return super.getText();
    	
    	String dname = device.getDrawing().getFile().getName();
    	// For a Logo8Update1Device, a name with two or more dots goes through
    	// stripLSCFileExtension, and a name with exactly one dot, such as plant.lsc, is shown as
    	// is. Every other device goes through stripFileExtension.
    	if (device instanceof Logo8Update1Device && countCharInString(dname, '.') > 1){
    		dname = Util.stripLSCFileExtension(dname);
    		return dname;
    	}
    	else if(device instanceof Logo8Update1Device && countCharInString(dname, '.') == 1){
			// file name is shown unchanged
		} else {
    		dname = Util.stripFileExtension(dname);
		}
    	return dname; 
    }
    
    private void resolveDevice(){
    	if (this.device == null){
    		Object userObj = getRealUserObject();
    		if (userObj instanceof LogoDrawing){
    			LogoDrawing ld = (LogoDrawing)userObj;
    			NetworkProject project = NetworkProject.getInstance();
    			// The cast assumes the lookup yields a LogoDevice. If the lookup gives null,
    			// device stays null and the lookup is tried again on the next call.
    			this.device = (LogoDevice) project.getEthernetDevice(ld);
    		}//not considering the other situation temporally
    	}
    }
    
    private int countCharInString(String mString, char c) {
		int result = 0;
		// A null string counts as zero occurrences.
		if (mString != null) {
			for (int i = 0; i < mString.length(); i++) {
				if (mString.charAt(i) == c)
					result++;
			}
		}
		return result;
	}
    
    /**
     * returns the drawing of the device if it is known
     */
    public Object getRealUserObject(){
    	if (device != null){
    		// Once a device is known, any user object held by the superclass is ignored.
    		return this.device.getDrawing();
    	}
        return super.getRealUserObject();
    }
    
    public void handleDoubleClicked(DefaultMutableTreeNode treeNode){
        // Precondition: the parent node's user object must be an EthernetDevice with a figure in
        // the network drawing, otherwise the cast or the figure calls throw.
        EthernetDevice ethDevice = (EthernetDevice) (((DefaultMutableTreeNode)treeNode.getParent()).getUserObject());
        DeviceFigure figure = NetworkProject.getInstance().getNetworkDrawingEditor().drawing().getDeviceFigure(ethDevice);
        // The figure is selected before its diagram view is opened.
        figure.setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
        figure.openDeviceDiagramView();
    }
    
    @Override
    public boolean isEditable(){  	
    	return true;
    }
    
    @Override
    public boolean renameNode(DefaultMutableTreeNode node, String newVal){
    	if (!Util.isFileNameValid(newVal)) {
    		new LogoError(null, "msg.rename.invalidFileName", "The file name is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
    		return false;
    	}
    	
    	// The device is resolved from the drawing as in getText. A node built from a name alone
    	// has none, and its rename is refused.
    	resolveDevice();
    	if (this.device == null)
    		return false;
    	// The drawing's file is replaced by an UntitledFile of the new name, so the next getText
    	// derives its label from that name.
    	device.getDrawing().setFile(new UntitledFile(newVal));
    	return true;
    }
    
    @Override
	public ImageIcon getRenderIcon(){ 
    	return ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	}
    
    public String getTooltipText(){
    	return getText();
    }
    
    public void setRealUserObject(Object userObj){
    	super.setRealUserObject(userObj);
    	if (userObj instanceof LogoDevice){
    		device = (LogoDevice)userObj;
    	} else if (userObj instanceof LogoDrawingView) {
    		NetworkProject project = NetworkProject.getInstance();
			// The device is looked up from the view and cast to LogoDevice in the same way
			// resolveDevice does for a drawing.
			this.device = (LogoDevice) project.getEthernetDevice((LogoDrawingView)userObj);
    	}
    }

	public LogoDrawingView getDrawingView() {
		// Requires a known device; a node built from a name alone throws a NullPointerException
		// here.
		return device.getDrawingView();
	}
	   
}
