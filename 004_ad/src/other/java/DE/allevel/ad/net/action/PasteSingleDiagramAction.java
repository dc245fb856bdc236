/*
 * Duplicates the diagram file named on the clipboard in that file's own folder under a free "Copy
 * of" name, then adds the copy to the diagram tree. prepareAction picks the name and creates the
 * empty file; doIt copies the bytes into it. On a failed copy, doIt shows an error and deletes the
 * reserved file.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class PasteSingleDiagramAction extends LogoAction {
	
	private File fDiagramFile;
	
	private File fNewFile;

	public PasteSingleDiagramAction() {
		putValue(Action.NAME, "PasteSingleDiagram");
		putValue("textKey", "palette.diagrams.paste");
		putValue(Action.SMALL_ICON, Global.getIcon("Paste.png"));
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		// The diagram-count limit is checked only outside the project model.
		if(!Application.getInstance().isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()){
			String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
			String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel outChannel = null;
		FileChannel inChannel = null;
		try {
			in = new FileInputStream(fDiagramFile);
			inChannel = in.getChannel();
			out = new FileOutputStream(fNewFile);
			outChannel = out.getChannel();

			// A single transferTo call from offset 0 over the whole source length fills the
			// reserved file.
			inChannel.transferTo(0, fDiagramFile.length(), outChannel);
			NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(fNewFile, null);
			return true;
		} catch (Exception exp) {
			try {
				in.close();
				out.close();
				inChannel.close();
				outChannel.close();
			} catch (Exception e) {
				// closing files don't care
			}
			new LogoError(null, "msg.paste.pasteDiagramFile", "Failed to paste the diagram file!",
					2, 0).display();
			// Removes the file reserved by prepareAction, so a failed paste leaves no empty copy
			// behind.
			fNewFile.delete();
			return false;
		} finally {
			try {
				in.close();
				out.close();
				inChannel.close();
				outChannel.close();
			} catch (Exception e) {
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.action.LogoAction#prepareAction()
	 */
	public boolean prepareAction() {
		Object data = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		if (data != null) {
			try {
				fDiagramFile = (File) data;
				fNewFile = new File(fDiagramFile.getParent(), getFileName(fDiagramFile));
				// createNewFile returns false if the name already exists; that case falls through
				// to the error dialog, as an IOException does.
				if (fNewFile.createNewFile()) {
					return true;
				}
			} catch (IOException e) {
			}
			
			new LogoError(null, "msg.paste.pasteDiagramFile", "Failed to paste the diagram file!",
					2, 0).display();
		}
		return false;
	}
	
	/**
	 * For "Plan", tries "Copy of Plan", then "Copy (2) of Plan", "Copy (3) of Plan" and so on up
	 * to 999. If every candidate exists, the last one tried is returned anyway. A name that fails
	 * Util.isFileNameValid is replaced by the current time in milliseconds.
	 */
	private String getFileName(File file) {
		File parent = file.getParentFile();
		String fileName = "Copy of " + file.getName();
		String format = "Copy ({0}) of " + file.getName();

		String tempName = fileName;
		File tempFile = new File(parent, fileName);

		for (int i = 2; tempFile.exists() && i < 1000; i++) {
			tempName = MessageFormat.format(format, i);
			tempFile = new File(parent, tempName);
		}

		fileName = tempName;
		if (!Util.isFileNameValid(fileName)) {
			fileName = String.valueOf(System.currentTimeMillis());
		}

		return fileName;
	}

}
