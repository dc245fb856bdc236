/*
 * Adapts an EthernetDevice for display in the palette tree. The label and tooltip are the device
 * name, and the icon is picked by the device type. A rename is checked before it is written to the
 * device. setNetDiagramNodeInfo can link a diagram node, whose drawing then also learns a new
 * name. setRealUserObject can replace fDevice, so later reads use the latest device.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceNodeInfo extends BasicPaletteTreeNodeInfo {

	private EthernetDevice fDevice;
	private NetDiagramNodeInfo netDiagramNodeInfo;
	
	public DeviceNodeInfo(EthernetDevice userObject) {
		super(userObject);
		fDevice = userObject;
	}
	
	@Override
	public int getMaxEditLength() {
		// The limit is 40 characters here, against 255 for the project node.
		return 40;
	}
	
	@Override
	public String getText() {
		return fDevice.getName();
	}
	
	@Override
	public Object getRealUserObject() {
		return fDevice;
	}
	
	@Override
	public void handleDoubleClicked(DefaultMutableTreeNode node) {
		if(fDevice instanceof NonLogoDevice) {
			
		}
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
    public boolean renameNode(DefaultMutableTreeNode node, String newVal) {
		// A positive code means the name is rejected. The same code goes to showErrorMsg, and the
		// device keeps its old name.
		int returnCode = DeviceNameUtil.checkDeviceName(newVal);
		if(returnCode > 0) {
			DeviceNameUtil.showErrorMsg(returnCode);
            return false;
		}
        fDevice.setName(newVal);
        // Also updates the drawing tip with the new name, for devices that have a diagram node.
        if(getNetDiagramNodeInfo() != null) {
            getNetDiagramNodeInfo().getDrawingView().drawing().updateTip(newVal);
        }
        return true;
    }
	
    @Override
    public ImageIcon getRenderIcon() {
        // The file name follows the device type: a type "X" loads "TreeXIcon.png".
        return ImageScaleUtil.getInstance().getScaleIcon("Tree" + fDevice.getType() + "Icon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }

	@Override
	public String getTooltipText() {
		return getText();
	}
	
	@Override
	public void setRealUserObject(Object obj) {
		super.setRealUserObject(obj);
		// Any other object still reaches the base class but leaves fDevice, and so the label,
		// unchanged.
		if(obj instanceof EthernetDevice)
			fDevice = (EthernetDevice) obj;
	}

	public NetDiagramNodeInfo getNetDiagramNodeInfo() {
		return netDiagramNodeInfo;
	}

	public void setNetDiagramNodeInfo(NetDiagramNodeInfo netDiagramNodeInfo) {
		this.netDiagramNodeInfo = netDiagramNodeInfo;
	}
}
