/*
 * Lets the user open a program read from the device as a new diagram document. doIt first refuses
 * when the diagram tree is full outside project mode. It then creates a view from the default
 * editor's class, uploads into that view's editor and shows a progress window for the transfer. If
 * the upload yields a non-KOP diagram while the default editor is a KOP editor, the diagram is
 * moved into a newly created LogoComfort editor. Either way the chosen view is marked modified and
 * added as a document. The progress window is disposed in every outcome.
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

public class TransferToPcAction extends LogoAction
{

    /**
     * Stored under "Name", so other code can look this action up by this key.
     */
    public static final String TRANSFER_TO_PC_ACTION_NAME = "toPC";

    public TransferToPcAction()
    {
        putValue("Name", TRANSFER_TO_PC_ACTION_NAME);
        putValue("textKey", "extra.transfer.toPC");
        putValue("SmallIcon", Global.getIcon("Upload.png"));
        // The action is disabled while the online test tool or the info window panel is active.
        disabledContextVector = new Vector();
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
    }

    /**
     * An upload replaces the diagram contents, so the undo history cannot stay valid.
     */
    public boolean destroysUndo()
    {
        return true;
    }

    /**
     * Returns true only when the upload succeeds and a document has been added. It returns false
     * when the diagram limit is reached, no view could be created or the upload fails.
     */
    public boolean doIt()
    {
        Application app = Application.getInstance();
        // The diagram count limit applies only outside project mode. The message type 1 used below
        // is JOptionPane.INFORMATION_MESSAGE.
        if(!app.isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams())
        {
            String msg = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
            String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
            JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), msg, title, 1);
            return false;
        }
        Editor editor = app.getDefaultEditor();
        // The view is created without being added to the application. It is added further down
        // only on success, so a failed upload leaves no empty document behind.
        View view = app.createView(editor.getEditorInfo().getEditorClassName(), false);
        if(view != null)
        {
            LogoComfort editorComfort1 = (LogoComfort)view.getEditor();
            ProgressIndicator pdrawIfcFigure = new ProgressIndicator(app.getActiveApplicationSurface().getWindow());
            pdrawIfcFigure.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString("hardware.family.name", "Device")));
            pdrawIfcFigure.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
            // The try/finally makes sure the progress window is closed on success, on failure and
            // on an exception thrown by upload.
            try
            {
                if(editorComfort1.upload(pdrawIfcFigure, null))
                {
                    // A move is needed only when the uploaded diagram is not a WiringDiagramKop
                    // and the default editor is a LogoComfortKOP. For example, a non-KOP program
                    // uploaded while the KOP editor is the default goes to the LogoComfort editor
                    // path below.
                    boolean needTransferToOnlineAfterSetWiringDiagram = !(((LogoDrawing)editorComfort1.drawing()).getWiringDiagram() instanceof WiringDiagramKop) && (editor instanceof LogoComfortKOP);
                    if(needTransferToOnlineAfterSetWiringDiagram)
                    {
                        Editor editor1 = app.createEditor(LogoComfort.class.getName());
                        View view1 = app.createView(editor1.getEditorInfo().getEditorClassName(), false);
                        WiringDiagram diagram = ((LogoDrawing)editorComfort1.drawing()).getWiringDiagram();
                        LogoComfort editorComfort2 = (LogoComfort)view1.getEditor();
                        editorComfort2.setWiringDiagram(diagram);
                        // The same progress window is passed on so that post-processing of the
                        // uploaded diagram reports progress in the window already open.
                        editorComfort2.processUploadedWiringDiagram(diagram, pdrawIfcFigure);
                        ((LogoDrawing)editorComfort2.drawing()).setModified(true);
                        app.addDocument(view1);
                    } else
                    {
                        ((LogoDrawing)editorComfort1.drawing()).setModified(true);
                        app.addDocument(view);
                    }
                    // The confirmation sound plays only when the global flag is set.
                    if(Global.fun)
                        SoundProxy.getInstance().getClip("TransferOk.wav").play();
                    boolean transferred = true;
                    return transferred;
                }
            }
            finally
            {
                pdrawIfcFigure.dispose();
            }
        }
        return false;
    }

    public boolean needsWaitCursor()
    {
        return true;
    }

    /**
     * In a demo version the action stays disabled, whatever value the caller asks for.
     */
    public synchronized void setEnabled(boolean newValue)
    {
        if(Version.getCurrentVersion().isDemoVersion())
            super.setEnabled(false);
        else
            super.setEnabled(newValue);
    }

}
