/*
 * Shows the network project in the palette tree, labelled by the project name. A rename checks
 * that the name is a valid file name. It then renames the project in the network model, stores the
 * name as this node's user object, and writes it to the drawing properties. The tooltip shows the
 * project file.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * NetworkProjectNodeInfo class
 */
public class NetworkProjectNodeInfo extends BasicPaletteTreeNodeInfo {

	public NetworkProjectNodeInfo(String userObject) {
		super(userObject);
	}

	@Override
	public ImageIcon getRenderIcon() {
		return ImageScaleUtil.getInstance().getScaleIcon("Project.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public int getMaxEditLength() {
		return 255;
	}

	@Override
	public boolean renameNode(DefaultMutableTreeNode node, String newVal) {
		if (!Util.isFileNameValid(newVal)) {
			new LogoError(null, "msg.rename.invalidFileName",
					"The file name is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}

		NetworkModel wdNet = NetworkProject.getInstance()
				.getNetworkDrawingEditor().drawing().getNetworkModel();
		// Updating fUserObject after the model rename keeps the label in step with the model.
		wdNet.renameProject(newVal);
		fUserObject = newVal;
		wdNet.getDrawingProperties().setProjectname(newVal);
		return true;
	}

	@Override
	public String getTooltipText() {

		try {
			NetworkModel wdNet = NetworkProject.getInstance()
					.getNetworkDrawingEditor().drawing().getNetworkModel();
			File projectFile = wdNet.getProjectFile();

			// A saved file shows its absolute path, and an unsaved one shows only its name. Any
			// throwable on the way falls back to the stored name.
			return projectFile.exists() ? projectFile.getAbsolutePath()
					: projectFile.getName();
		} catch (Throwable e) {
		}

		return fUserObject.toString();
	}

}
