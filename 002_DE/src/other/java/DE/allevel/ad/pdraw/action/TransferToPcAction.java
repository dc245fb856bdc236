/*
 * Uploads the program held on the device into a freshly created editor view and adds it as a
 * document. doIt first refuses when the diagram tree already holds its maximum. It then creates a
 * view for the default editor's class and runs the upload behind a ProgressIndicator. On success
 * it marks the drawing modified, registers the view and may play a sound. The progress dialog is
 * disposed in finally, whether the upload succeeds, fails or throws, and in the demo version the
 * action stays disabled whatever enable state is requested.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Action for uploading the program from the device to the PC.
 */
public class TransferToPcAction extends LogoAction {

    public static final String TRANSFER_TO_PC_ACTION_NAME = "toPC";

    public TransferToPcAction() {
        super();
	
        putValue("Name", TRANSFER_TO_PC_ACTION_NAME);


        
        putValue("textKey", "extra.transfer.toPC");
        putValue(SMALL_ICON, Global.getIcon("Upload.png"));

        disabledContextVector = new Vector<>();

        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
    }

    @Override
    public boolean doIt() {
        Application app = Application.getInstance();

		// check the number of documents
		if (app.isProjectModel() == false) {
			NetworkProject pm = NetworkProject.getInstance();
			
			if (pm.getDiagramTreeTool().isMaxDiagrams()) {
				String hint = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
				String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
					
				  JOptionPane.showMessageDialog(
					  Application.getInstance().getApplicationSurface(),
					  hint,
					  title,
					  JOptionPane.INFORMATION_MESSAGE);
				
				return false;
			}
		}
        Editor blankEditor = app.getDefaultEditor();

        View view = app.createView(blankEditor.getEditorInfo().
                                   getEditorClassName(), false);

	// With a null view nothing is uploaded and doIt returns false.
	if (view != null) {
            LogoComfort comfort = (LogoComfort) view.getEditor();
            ProgressIndicator dialog =
            	new ProgressIndicator(app.getApplicationSurface().getWindow());
            dialog.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString("hardware.family.name", "Device")));
            dialog.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
            try {
				
	            if (comfort.upload(dialog, null)) {
	    	
	            	// When the default editor is a LogoComfortKOP but the uploaded diagram is not
	            	// a WiringDiagramKop, the diagram is moved into a second view whose editor is
	            	// a LogoComfort. Only that second view is added as a document; the first view
	            	// is left unregistered.
	            	if  (!(((LogoDrawing) comfort.drawing()).getWiringDiagram() instanceof WiringDiagramKop) &&
	            			( blankEditor instanceof LogoComfortKOP)  ){
	            		// a FUP program was uploaded into a KOP editor: open it in a FUP editor
	            		Editor editorFUP = app.createEditor(LogoComfort.class.getName());
	            		View viewFUP = app.createView(editorFUP.getEditorInfo().getEditorClassName(), false);
	            		WiringDiagram wdFUP =  ((LogoDrawing) comfort.drawing()).getWiringDiagram();
	            		LogoComfort comfortK = (LogoComfort) viewFUP.getEditor();
	            		comfortK.setWiringDiagram(wdFUP);
	            		// processUploadedWiringDiagram receives the same progress dialog, which is
	            		// still open because it is disposed only in finally.
	            		comfortK.processUploadedWiringDiagram(wdFUP, dialog);
		            	((LogoDrawing) comfortK.drawing()).setModified(true);
		            	app.addDocument(viewFUP);
	            	} else {
	            		((LogoDrawing) comfort.drawing()).setModified(true);
	            		app.addDocument(view);
	            	}
		
		            if (Global.fun) {
		                SoundProxy sp = SoundProxy.getInstance();
		
		                sp.getClip("TransferOk.wav").play();
		                
		            }
		            // An upload that returns false skips document registration and ends in the
		            // false return after the dialog is disposed.
		            return true;
	            }
            } finally {
                dialog.dispose();
            }
        }

        return false;
    }

    public boolean needsWaitCursor()
    {
      return true;
    }

    public boolean destroysUndo() {
        return true;
    }
    
    @Override
    public synchronized void setEnabled(boolean newValue) {
    	// The demo check runs on every call, so enabling the action from elsewhere never takes
    	// effect in a demo version.
    	if (Version.getCurrentVersion().isDemoVersion()) {
    		super.setEnabled(false);
    	} else {
    		super.setEnabled(newValue);
    	}
    }
}
