/*
 * Shows a device's diagram in the palette tree. The node is built either from a LogoDevice or from
 * a plain name string. When device is null, getText, renameNode and setRealUserObject try to find
 * it through NetworkProject from a LogoDrawing or a LogoDrawingView. Once device is known, the
 * real user object becomes the device's drawing. The label then comes from the drawing's file
 * name, and a rename gives that drawing a new UntitledFile. getDrawingView dereferences device, so
 * it needs the device to be resolved first.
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
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * NetDiagramNodeInfo class
 */
public class NetDiagramNodeInfo extends BasicPaletteTreeNodeInfo {

	private LogoDevice device;

	public NetDiagramNodeInfo(LogoDevice userObject) {
		super(userObject);
		this.device = userObject;
	}
	
	/**
	 * The string constructor leaves device null, so the node answers through the base class until
	 * a device is resolved.
	 */
	public NetDiagramNodeInfo(String userObject) {
		super(userObject);
		super.setRealUserObject(userObject);
	}

	@Override
	public String getText() {
		// The lookup result is cached in the field, so later calls skip it.
		if (device == null) {
			Object realObj = getRealUserObject();
			if (realObj instanceof LogoDrawing) {
				LogoDrawing drawing = (LogoDrawing) realObj;
				device = (LogoDevice) NetworkProject.getInstance()
						.getEthernetDevice(drawing);
			}
		}
		if (device == null) {
			return super.getText();
		}
		String filename = device.getDrawing().getFile().getName();

		// A Logo8Update1Device whose file name has two or more dots goes through
		// stripLSCFileExtension. With exactly one dot, the name is returned whole. Every other
		// case uses stripFileExtension. For example, for such a device "a.b.c" takes the first
		// branch and "a.c" the second.
		if ((device instanceof Logo8Update1Device)
				&& (countCharInString(filename, '.') > 1)) {
			filename = Util.stripLSCFileExtension(filename);
			return filename;
		} else if ((device instanceof Logo8Update1Device)
				&& (countCharInString(filename, '.') == 1)) {
			return filename;
		}
		return Util.stripFileExtension(filename);
	}

	/**
	 * A null string counts as zero occurrences.
	 */
	private int countCharInString(String s, char c) {
		int count = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == c) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public Object getRealUserObject() {
		// A known device returns its live drawing rather than the object stored in the base class.
		if (device != null)
			return device.getDrawing();

		return super.getRealUserObject();
	}

	@Override
	public void handleDoubleClicked(DefaultMutableTreeNode node) {
		// The device comes from the parent tree node's user object, so this node must sit under a
		// device node. The figure is selected before its diagram view is opened.
		DeviceFigure deviceFigure = NetworkProject
				.getInstance().getNetworkDrawingEditor().drawing()
				.getDeviceFigure((EthernetDevice)
				(EthernetDevice) ((DefaultMutableTreeNode) node
						.getParent()).getUserObject());
		deviceFigure.setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
		deviceFigure.openDeviceDiagramView();
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean renameNode(DefaultMutableTreeNode node, String newVal) {

		// Validation runs before any lookup, so an invalid name changes nothing.
		if (!Util.isFileNameValid(newVal)) {
			new LogoError(null, "msg.rename.invalidFileName",
					"The file name is invalid.", 2, 0).display();
			return false;
		}

		if (device == null) {
			Object realObj = getRealUserObject();
			if (realObj instanceof LogoDrawing) {
				device = (LogoDevice) NetworkProject.getInstance()
						.getEthernetDevice((LogoDrawing) realObj);
			}
			// If no device can be found, the rename fails and nothing is changed.
			if (device == null) {
				return false;
			}
		}

		// getText derives the label from this new file, so the rename shows on the next repaint.
		device.getDrawing().setFile(new UntitledFile(newVal));

		return true;
	}

	@Override
	public ImageIcon getRenderIcon() {
		return ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public void setRealUserObject(Object realObj) {
		super.setRealUserObject(realObj);
		// A LogoDevice is used directly, and a LogoDrawingView is looked up. Any other type leaves
		// device as it was.
		if (realObj instanceof LogoDevice)
			this.device = (LogoDevice) realObj;
		else if (realObj instanceof LogoDrawingView)
			this.device = (LogoDevice) NetworkProject.getInstance()
					.getEthernetDevice((LogoDrawingView) realObj);
	}

	public LogoDrawingView getDrawingView() {
		return device.getDrawingView();
	}
}
