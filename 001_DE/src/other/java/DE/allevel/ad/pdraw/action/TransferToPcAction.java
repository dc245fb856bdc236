/*
 * Uploads the program from the device into a new document. doIt asks the Application for a view of
 * the same editor class as the owner and uploads into that view's editor with a progress dialog.
 * It adds the view as a document only when the upload succeeds. The action reports that it
 * destroys undo, needs the wait cursor, is disabled in the online test context and stays disabled
 * in the demo version.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Action for uploading the actual programm data from device to PC.
 *
 * @see DE.allevel.ad.logo.dialog.comp.ProgressIndicator
 */
public class TransferToPcAction extends LogoAction {

    public TransferToPcAction() {
        putValue(Action.NAME, "toPC");
        putValue("textKey", "extra.transfer.toPC");
        putValue(Action.SMALL_ICON, Global.getIcon("Upload.gif"));
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    public boolean destroysUndo() {
        return true;
    }

    public boolean doIt() {
        //Get the application
        Application application = Application.getInstance();

        //Actual editor settings as template for new editor
        Editor editor = (Editor) getOwner();

        //Create a new editor
        View view =
            application.createView(
                editor.getEditorInfo().getEditorClassName());
        // A null view ends the action with false before any dialog is built.
        if (view != null) {
            LogoComfort newDoc = (LogoComfort) view.getEditor();
            ProgressIndicator progressFrame =
            new ProgressIndicator(
                // richtigen Frame suchen
                application.getActiveApplicationSurface().getWindow());
        
		    progressFrame.setTitle(
		        Language.getString(
		            "msg.com.uploadFrom",
		            "Device --> PC",
		            Language.getString("hardware.family.name", "Device")));
		    progressFrame.setNote(Language.getString("msg.datatransfer","Tranfering data..."));
		
		    // The finally block disposes the progress dialog on every path, including the
		    // successful return inside the try and any exception from upload.
		    try {

                // Upload data from device to document
                if (newDoc.upload(progressFrame)) {
                	// bei Erfolg das Document öffnen
                	application.addDocument(view);
                	
		            if (Global.fun) {
		                SoundProxy.getInstance().getClip("TransferOk.wav").play();
		            }
		            
                    return true;
                }
            } finally {
                progressFrame.dispose();
            }
        }
        // Reached when no view was created or the upload reported failure; in the second case the
        // new view is never added as a document.
        return false;
    }

    public boolean needsWaitCursor() {
        return true;
    }

    public synchronized void setEnabled(boolean newValue) {
        // The demo version ignores newValue and keeps the action disabled.
        if (Version.getCurrentVersion().isDemoVersion()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }

}
