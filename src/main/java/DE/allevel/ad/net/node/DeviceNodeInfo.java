/*
 * Adapts an EthernetDevice to a palette tree node. The label and tooltip come from the device
 * name, and the icon comes from the device type. A rename is checked before it is written to the
 * device. If a diagram node has been attached through setNetDiagramNodeInfo, a rename also passes
 * the new name to that diagram's drawing title and tip. setRealUserObject keeps fDevice in step
 * with the user object.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The model of the device item
 */
public class DeviceNodeInfo extends  BasicPaletteTreeNodeInfo
{
    private EthernetDevice fDevice;
    private NetDiagramNodeInfo netDiagramNodeInfo;

    public DeviceNodeInfo(EthernetDevice modelDevice)
    {
        super(modelDevice);
        fDevice = modelDevice;
    }
    
    public int getMaxEditLength(){
    	return 40;
    }

    /**
     * go back for name
     */
    public String getText(){
        return fDevice.getName();
    }

    @Override
    public Object getRealUserObject() {
        return fDevice;
    }

    public void handleDoubleClicked(DefaultMutableTreeNode treeNode){
    	if (fDevice instanceof NonLogoDevice){
    		
    	}
    }
    
    @Override
    public boolean isEditable(){  	
    	return true;
    }
    
    @Override
    public boolean renameNode(DefaultMutableTreeNode node, String newVal){
    	  // Any positive code counts as an error: the message is shown, the rename is refused and
    	  // the device keeps its old name. Zero or below accepts the name.
    	  int returnCode = DeviceNameUtil.checkDeviceName(newVal);
    	  if (returnCode > 0)
          {
              DeviceNameUtil.showErrorMsg(returnCode);
              return false;
          }
    	  fDevice.setName(newVal);
    	  // The guard is needed because updateDiagramTitleAndTip reads the diagram node without a
    	  // null check.
    	  if (getNetDiagramNodeInfo() != null)
    	  {
    	      // Only the node name is supplied; the title argument is null.
    	      updateDiagramTitleAndTip(null, newVal);
    	  }
    	  return true;
    }
    
    @Override
	public ImageIcon getRenderIcon(){ 
		ImageIcon rposition = null;
		// For example, a device whose getType() yields Foo looks up TreeFooIcon.png at the tree
		// zoom scale.
		String name = "Tree" + fDevice.getType() + "Icon.png";
	   rposition = ImageScaleUtil.getInstance().getScaleIcon(name, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	   return rposition;
	}
    
    public String getTooltipText(){
    	return getText();
    }
    
    public void setRealUserObject(Object userObj){
    	super.setRealUserObject(userObj);
    	// Other objects still reach the superclass but leave fDevice pointing at the previous
    	// device.
    	if (userObj instanceof EthernetDevice){
			fDevice = (EthernetDevice)userObj;
		}
    }

	public NetDiagramNodeInfo getNetDiagramNodeInfo() {
		return netDiagramNodeInfo;
	}

	public void setNetDiagramNodeInfo(NetDiagramNodeInfo diagram) {
		this.netDiagramNodeInfo = diagram;
	}
	
	 /**
     * Update the diagram title and tooltip information according to the new value
     * @param name the new diagram title
     * @param nodeName the new tree node name
     */
    public void updateDiagramTitleAndTip(String name, String nodeName){
    	// Precondition: a diagram node with a drawing view must already be attached, or this
    	// throws a NullPointerException.
    	LogoDrawing  ldrawing = getNetDiagramNodeInfo().getDrawingView().drawing();
    	ldrawing.updateTitleAndTip(name, nodeName);
    }

}
