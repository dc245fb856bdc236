/*
 * Imports LOGO!Soft Comfort .lsc files as devices of the network project and can undo the import.
 * prepareAction accepts files given through setFiles or asks for them with a multi-select chooser,
 * checking extension and the 32-device limit. doIt hands the files to NetworkProject and keeps the
 * returned devices for undoIt, which disconnects and deletes each one. clone moves the file
 * references into a fresh temporary folder for the copy, and finalize deletes whatever files are
 * still referenced.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Action Import Program
 */
public class ImportDeviceAction extends UndoableAction {

	public ImportDeviceAction() {
		putValue(Action.NAME, "ImportDevice");
		putValue("textKey", "palette.project.root.import");
		putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.import",
				"Import"));
	}

	/**
	 * Null means no files chosen; prepareAction leaves it null whenever it returns false.
	 */
	protected File[] fFiles;
	/**
	 * Devices created by the last doIt; undoIt walks this list and then drops it.
	 */
	private List<LogoDevice> importedDevList;

	public void setFiles(File[] files) {
		fFiles = files;
	}

	public boolean doIt() {
		// project is responsible to import device
		importedDevList = NetworkProject.getInstance().importDeviceByFiles(fFiles);
		return true;
	}

	public boolean prepareAction() {
		// Files supplied through setFiles skip the chooser and its extension and device-count
		// checks.
		if (fFiles != null)
			return true;

		Application application = Application.getInstance();
		javax.swing.JFileChooser fileChooser = application.getFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.resetChoosableFileFilters();
		fileChooser.setDialogTitle(Language
				.getString("dialog.comments.importButton"));
		fileChooser.setAcceptAllFileFilterUsed(false);
		FileType fileType = FileType
				.getFileType("lsc", Language.getString(
						"dialog.fileChooser.logoSoftComfortFiles",
						"LOGO!Soft Comfort files"), Global
						.getIcon("FBDDiagram.png"));
		LogoFileView logoFileView = new LogoFileView();
		logoFileView.addFileType(fileType);
		fileChooser.setFileView(logoFileView);
		fileChooser.setFileFilter(fileType);
		fileChooser.setDialogTitle(null);
		// clear the real selected file before choose
		fileChooser.setSelectedFile(new File(""));

		int rw = JFileChooser.CANCEL_OPTION;
		fFiles = null;
		// Repeats only when the device limit is exceeded: cancel, a null selection or any non-lsc
		// file ends with false, a valid selection breaks out with true.
		while (true) {
			rw = fileChooser.showOpenDialog(null);
			fFiles = fileChooser.getSelectedFiles();
			if ((fFiles == null) || (rw == JFileChooser.CANCEL_OPTION)) {
				fFiles = null;
				return false;
			}
			// check file type
			for (int i = 0; i < fFiles.length; i++) {
				String ext = Util.getFileExtension(fFiles[i].getName());
				if (!".lsc".equals(ext)) {
					String message = Language.getString(
							"msg.import.fileTypeErr",
							"Only lsc files are allowed to import.");
					JOptionPane.showMessageDialog(fileChooser, message,
							"Warning", JOptionPane.WARNING_MESSAGE);
					fFiles = null;
					return false;
				}
			}// end for
			// check whether max devices number have be reached
			WiringDiagramNet project = NetworkProject.getInstance()
					.getNetEditor().view().drawing().getWiringDiagramNet();
			int deviceNumber = project.getInProjectDeviceList().size();
			// Counts devices already in the project: with 30 present, choosing 3 files gives 33 >
			// 32, the message allows 2, and the chooser opens again.
			if (fFiles.length + deviceNumber > 32) {
				int numberOfFiles = 32 - deviceNumber;
				String message = Language.getString("msg.maxDevice",
						"Only " + numberOfFiles
								+ " files are allowed to import.",
						numberOfFiles);
				String title = Language.getString("msg.maxDeviceTitle",
						"Exceed Max Devices Number...");
				JOptionPane.showMessageDialog(fileChooser, message,
						title, JOptionPane.WARNING_MESSAGE);
				fFiles = null;
			}
			if (fFiles != null)
				break;
		}// end while
		return fFiles != null;
	}

	/**
	 * delete imported device
	 */
    public void undoIt() {
        // delete action
        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory().
        getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
        // Before deletion each connection is announced: a LOGO device at the far end gets a
        // disconnect event, any other remote, including none, a remove event.
        for (LogoDevice device : importedDevList) {
            // disconnect connections
            NetworkConfiguration networkInfo = device.getNetworkConfiguration();
            for (EthernetConnection conn : networkInfo.getEthernetConnections()) {
                if (conn.getRemoteDevice() instanceof LogoDevice) {
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(device,
                                    NetworkEventType.CONNECTION_DISCONNECT, conn));
                } else {
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(device,
                                    NetworkEventType.CONNECTION_REMOVE, conn));
                }
            }
            // clear ip address, subnet mask, gateway
            networkInfo.setIPAddress("");
            networkInfo.setSubnetMask("");
            networkInfo.setGateWay("");
            // delete device
            LogoDrawingNet drawing = (LogoDrawingNet) NetworkProject.getInstance().getNetEditor().getView().drawing();
            // The device's figure in the current network drawing supplies the constraint for the
            // shared DeleteDeviceAction, run directly once per device.
            DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
            deleteDeviceAction.setConstraint(figure.getConstraint());
            deleteDeviceAction.doIt();
        }// end for
        importedDevList.clear();
        importedDevList = null;
    }

	/**
	 * copy files to temporary folder.
	 */
	private File[] moveFilesToTempDir() {
		String tempDir = Global.getProjectTempDir();
		// The folder under the project temp directory is named by the current time in
		// milliseconds; copies keep their file names.
		long time = System.currentTimeMillis();
		File tempDirFile = new File(tempDir, String.valueOf(time));
		tempDirFile.mkdir();

		File[] newFiles = new File[fFiles.length];
		for (int i = 0; i < fFiles.length; i++) {
			try {
				File file = fFiles[i];
				File tempFile = new File(tempDirFile, file.getName());
				Util.copyFile(file, tempFile);
				newFiles[i] = tempFile;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return newFiles;
	}

	/**
	 * override clone
	 */
	public ImportDeviceAction clone() {
		// Afterwards the clone owns the temporary copies and its own copy of the device list,
		// while this instance holds neither.
		ImportDeviceAction action = (ImportDeviceAction) super.clone();
		// make the original files be moved to a temporary folder. 
		action.fFiles = moveFilesToTempDir(); 
		action.importedDevList = new ArrayList<LogoDevice>(importedDevList);
		// after the move, no place holds the moved files
		fFiles = null;
		importedDevList = null;
		return action;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Deletes each file still referenced when the object is collected.
		if (fFiles != null) {
			for (int i = 0; i < fFiles.length; i++) {
				Util.deleteFiles(fFiles[i]);
			}
		}
		fFiles = null;
		importedDevList = null;
		super.finalize();
	}
}
