/*
 * Builds tree node infos for projects, devices and diagrams, and picks the protected variant when
 * a password is found. The password is read from a different place in each case. For a project it
 * is in the project's drawing properties, for a loaded device in its drawing, and for a view in
 * the wiring diagram or its UDF block. For an unloaded diagram, the file on disk is checked
 * through HasPasswordCheckedFactory. A null or empty password means unprotected.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.io.File;
import java.io.IOException;

/**
 * ProtectedNodeInfoFactory class
 */
public class ProtectedNodeInfoFactory {

	public static NetworkProjectNodeInfo getNetworkNodeInfo(
			NetworkModel networkProject) {
		if (isProtectedNetworkProject(networkProject)) {
			return new NetworkProjectProtectedNodeInfo(
					networkProject.getProjectName());
		}
		return new NetworkProjectNodeInfo(networkProject.getProjectName());
	}

	public static boolean isProtectedNetworkProject(NetworkModel networkProject) {
		if (networkProject == null) {
			return false;
		}
		String password = networkProject.getDrawingProperties().getPassword();
		if (password == null || "".equals(password)) {
			return false;
		}
		return true;
	}

	public static DeviceNodeInfo getDeviceNodeInfo(EthernetDevice selDevice) {
		if (isProtecedDevice(selDevice)) {
			return new DeviceProtectedNodeInfo(selDevice);
		}
		return new DeviceNodeInfo(selDevice);
	}

	public static NetDiagramNodeInfo getNetDiagramNodeInfo(
			EthernetDevice selDevice) {
		// Both casts require selDevice to be a LogoDevice.
		String diagramPathName = ((LogoDevice) selDevice)
				.getDiagramFileName();
		if (!((LogoDevice) selDevice).isDrawingSet()
				&& diagramPathName != null && !diagramPathName.isEmpty()) {
			// A drawing that is not loaded yet is labelled by the text between the last separator
			// and the last dot. For example, "dir" + File.separator + "Main.lsc" gives "Main".
			String diagramFileName = diagramPathName.substring(
					diagramPathName.lastIndexOf(File.separator) + 1,
					diagramPathName.lastIndexOf("."));
			return new NetDiagramNodeInfo(diagramFileName);
		}
		// A loaded drawing, or one with no file name, keeps the device so the label is derived
		// from its drawing.
		return new NetDiagramNodeInfo((LogoDevice) selDevice);
	}

	public static SingleDiagramNodeInfo getSingleDiagramNode(String filePath,
			boolean isLocked) {
		// Protection is read from the file's contents, while the caller supplies the locked state.
		return getSingleDiagramNode(new File(filePath),
				isProtected(filePath), isLocked);
	}

	public static SingleDiagramNodeInfo getSingleDiagramNode(File diagramFile,
			boolean isProtected, boolean isLocked) {
		// The locked state is applied after construction. Both variants get the extension taken
		// from the file name.
		if (isProtected) {
			SingleDiagramProtectedNodeInfo node = new SingleDiagramProtectedNodeInfo(
					diagramFile, Util.getFileExtension(
							diagramFile.getName()));
			node.setLockedState(isLocked);
			return node;
		}
		return new SingleDiagramNodeInfo(diagramFile,
				Util.getFileExtension(diagramFile.getName()));
	}

	public static boolean isProtected(View view) {
		// Only AbstractLogoDrawingView views can be protected. The code below then treats the view
		// as a LogoDrawingView.
		if (!(view instanceof AbstractLogoDrawingView)) {
			return false;
		}
		String password = null;
		LogoDrawing drawing = ((LogoDrawingView) view).drawing();
		// UDF views keep their password on the UDF block of the wiring diagram. Other views keep
		// it in the wiring diagram's drawing properties.
		if (view instanceof LogoDrawingViewUDF) {
			UDFBlock udfBlock = ((WiringDiagramUDF) drawing
					.getWiringDiagram()).getUDFBlock();
			password = udfBlock.getPassword();
		} else {
			password = drawing.getWiringDiagram().getDrawingProperties()
					.getPassword();
		}

		if (password == null || password.isEmpty()) {
			return false;
		}
		return true;
	}

	public static boolean isProtected(PaletteTreeNode node) {
		PaletteTreeNodeInfo nodeInfo = node.getPaletteTreeNodeInfo();
		// Nodes that do not implement ProtectedNodeInfo count as unprotected.
		if (nodeInfo instanceof ProtectedNodeInfo) {
			return ((ProtectedNodeInfo) nodeInfo).isProtected();
		}
		return false;
	}

	public static boolean isProtected(String filePath) {
		File file = new File(filePath);
		// A missing file is unprotected before any parsing. A null checker or an IOException
		// during the check also means unprotected.
		if (!file.exists()) {
			return false;
		}
		HasPasswordChecked compile = HasPasswordCheckedFactory
				.getHasPasswordChecked(filePath);
		try {
			if (compile == null || !compile.isHasPassword(filePath)) {
				return false;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isLogoDevice(IEthernetDevice device) {
		if (!(device instanceof EthernetDevice)) {
			return false;
		}
		// SlaveDevice and IUnknownDevice are excluded even when they are also LogoDevice.
		if ((device instanceof LogoDevice)
				&& !(device instanceof SlaveDevice)
				&& !(device instanceof IUnknownDevice)) {
			return true;
		}
		return false;
	}

	public static boolean isProtecedDevice(IEthernetDevice device) {
		if (!isLogoDevice(device)) {
			return false;
		}
		// A loaded drawing is checked in memory. Otherwise the diagram file named by the device is
		// checked, and a null name means unprotected.
		if (((LogoDevice) device).isDrawingSet()) {
			LogoDrawing logoDrawing = ((LogoDevice) device)
					.getDrawing();
			String password = logoDrawing.getDrawingProperties()
					.getPassword();
			if (password == null || password.isEmpty()) {
				return false;
			}
		} else {
			String filePath = 
					((LogoDevice) device).getDiagramFileName();
			if (filePath == null) {
				return false;
			}
			if (!isProtected(filePath)) {
				return false;
			}
		}
		return true;
	}
}
