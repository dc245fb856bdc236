/*
 * Copies a diagram file named on the clipboard into a new file in the same folder and adds the
 * copy to the diagram tree. prepareAction must run first: it resolves the source, picks a free
 * "Copy of" name and creates the empty target file, storing both in the fields that doIt reads.
 * doIt stops when the diagram limit is reached outside the project model; otherwise it copies the
 * bytes through file channels and registers the new file. On failure it shows an error and deletes
 * the target.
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
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action to paste a copy of a single logo diagram file next to the original
 */
public class PasteSingleDiagramAction extends LogoAction {

	/**
	 * Both fields are set only by prepareAction and read by doIt.
	 */
	private File fDiagramFile;
	private File fNewFile;
	
	public PasteSingleDiagramAction() {
		super();
		
        putValue(Action.NAME, "PasteSingleDiagram");
        putValue("textKey", "palette.diagrams.paste");
        putValue(Action.SMALL_ICON, Global.getIcon("Paste.png"));
	}
	@Override
	public boolean doIt() {
		// first check the number of diagrams
		if(!Application.getInstance().isProjectModel() &&
				NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
			
			String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
			String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
			
			JOptionPane.showMessageDialog(
					(Application.getInstance().getApplicationSurface()),
					message,
					title,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		boolean pasted = false;
				
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel outChannel = null;
		FileChannel inChannel = null;
		
		try {
			
			in = new FileInputStream(fDiagramFile);
			inChannel = in.getChannel();
			out = new FileOutputStream(fNewFile);
			outChannel = out.getChannel();
			
			// Copies from offset 0 for the source's length in one channel transfer into the empty
			// file that prepareAction created.
			inChannel.transferTo(0, fDiagramFile.length(), outChannel);
			
			 NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(fNewFile, null,
					ProtectedNodeInfoFactory.isProtected(fNewFile.getPath()));
			pasted = true;
			
		} catch (Exception e) {

			try {
				in.close();
				out.close();
				inChannel.close();
				outChannel.close();
			} catch (Exception e2) { }
						
			new LogoError(null, "msg.paste.pasteDiagramFile", "Failed to paste the diagram file!", JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
			
			// Deleting the target leaves no empty or partial copy beside the original.
			fNewFile.delete();
			return false;
			
		} finally {
			
			try {
				in.close();
				out.close();
				inChannel.close();
				outChannel.close();
			} catch (Exception e) { }
			
		}
		
		return pasted;
	}

	@Override
	public boolean prepareAction() 
	{
		Object data = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		
		if(data != null) {
			try {
			fDiagramFile = DiagramFileSelection.getDiagramFile(data);
			
			fNewFile = new File(fDiagramFile.getParent(), getFileName(fDiagramFile));
			// createNewFile returns false when the chosen name already exists, for example when
			// every numbered name up to 999 is taken, so the error dialog is shown and nothing is
			// pasted.
			if (fNewFile.createNewFile()) {
				return true;
			}
			
			} catch (IOException e) { 
			}
			new LogoError(null, "msg.paste.pasteDiagramFile", "Failed to paste the diagram file!", JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
		}
		return false;
	}
	
	private String getFileName(File file) {
		File parent = file.getParentFile();
		String fileName = "Copy of " + file.getName();
		String format = "Copy ({0}) of " + file.getName();
		String tempName = fileName;
		File tempFile = new File(parent, fileName);
		// Numbering starts at 2: if "Copy of a.lsc" and "Copy (2) of a.lsc" exist, the loop stops
		// at "Copy (3) of a.lsc". No number above 999 is tried, and the last name is returned even
		// if that file exists.
		int i = 2;
		while (tempFile.exists() && i< 1000) {
			tempName = MessageFormat.format(format, i);
			tempFile = new File(parent, tempName);
			i++;
		}
		fileName = tempName;
		if (!Util.isFileNameValid(fileName)) {
			// An invalid name falls back to the current time in milliseconds, which has no file
			// extension.
			fileName = String.valueOf(System.currentTimeMillis());
		}
		return fileName;
	}
}
