/*
 * Uploads the program stored on the device into a new editor view and opens it as a document. doIt
 * first refuses when not in project mode and the diagram tree already holds the maximum number of
 * diagrams. It then creates a view for the default editor class and runs LogoComfort.upload with a
 * progress indicator. If the default editor is a LogoComfortKOP but the uploaded diagram is not a
 * WiringDiagramKop, the diagram is moved into a newly created LogoComfort view. The setEnabled
 * override keeps the action off in demo versions.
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
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Uploads the program from the device into a new diagram
 */

public class TransferToPcAction extends LogoAction
{

    public static final String TRANSFER_TO_PC_ACTION_NAME = "toPC";

    public TransferToPcAction()
    {
        putValue("Name", TRANSFER_TO_PC_ACTION_NAME);

        putValue("textKey", "extra.transfer.toPC");

        putValue("SmallIcon",
                        ImageScaleUtil
                                        .getInstance()
                                        .getScaleIcon( "Upload.png",
                                                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

		// Override initialisation in parent with this context data
		disabledContextVector = new Vector<>();
		// Disabled contexts mix class objects and panel controller id strings; this action is off
		// while the online test tool or the info window is the active context.
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_info_window");
    }

    @Override
    public boolean destroysUndo()
    {
        // Reports to the action framework that running this upload invalidates the undo history.
        return true;
    }

    @Override
    public boolean doIt()
    {
        Application application = Application.getInstance();

        // ask for a free diagram slot; project mode skips this check
        if (!application.isProjectModel())
        {
            // Only checked outside project mode; in project mode the upload goes ahead without a
            // slot check.
            if (NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams())
            {
                String msg = Language.getString("msg.maxDiagrams", //$NON-NLS-1$
                        "Sorry, can not open more than 128 diagrams"); //$NON-NLS-1$
                String title = Language.getString("msg.maxDiagramsTitle", //$NON-NLS-1$
                        "Max Diagrams"); //$NON-NLS-1$

                JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), msg, title,
                        JOptionPane.INFORMATION_MESSAGE);

                // Returns before any view or progress dialog is created, so there is nothing to
                // clean up.
                return false;
            }
        }

        Editor editor = application.getDefaultEditor();

        View view = application.createView(editor.getEditorInfo().getEditorClassName(), false);

        // When no view could be created, the method falls through to the final return false
        // without showing a progress dialog.
        if (view != null)
        {
            // The cast requires the default editor's class to yield a LogoComfort editor; any
            // other editor type would throw ClassCastException here.
            LogoComfort logoComfort = (LogoComfort) view.getEditor();
            ProgressIndicator progressIndicator = new ProgressIndicator(application.getApplicationSurface()
                            .getWindow());

            // The title text takes the hardware family name, falling back to "Device", as its
            // argument.
            progressIndicator.setTitle(Language.getString("msg.com.uploadFrom", //$NON-NLS-1$
                            "Device --> PC", Language.getString("hardware.family.name", "Device"))); //$NON-NLS-1$
            progressIndicator.setNote(Language.getString("msg.datatransfer", "Tranfering data...")); //$NON-NLS-1$

            // The upload view is kept when its diagram is a WiringDiagramKop or the default editor
            // is not a LogoComfortKOP. Example: KOP diagram in a KOP editor is kept; any diagram
            // in a non-KOP editor is kept; a non-KOP diagram in a KOP editor goes to the else
            // branch and is rebuilt in a new LogoComfort view.
            try
            {
                // the uploaded drawing may not fit the current editor,
                // so check the editor here and apply extra logic if needed
                if (logoComfort.upload(progressIndicator, null))
                {
                    // check for KOP editor here
                    if ((((LogoDrawing)logoComfort.drawing()).getWiringDiagram() instanceof WiringDiagramKop)
                                    || !(editor instanceof LogoComfortKOP))
                    {
                        ((LogoDrawing)logoComfort.drawing()).setModified(true);
                        // The drawing is flagged modified before the view is registered, so the
                        // freshly uploaded content is not treated as unchanged.
                        application.addDocument(view);
                    }
                    else
                    {
                        // create an FBD editor which fits the uploaded drawing
                        Editor otherEditor = application.createEditor(LogoComfort.class.getName());

                        // create the view
                        View otherView = application.createView(otherEditor.getEditorInfo().getEditorClassName(),
                                        false);

                        // get drawing and wiring diagram from the old
                        // editor
                        WiringDiagram wiringDiagram = ((LogoDrawing)logoComfort.drawing()).getWiringDiagram();

                        // hand the wiring diagram to the new editor
                        LogoComfort newLogoComfort = (LogoComfort) otherView.getEditor();
                        // The same wiring diagram object from the upload editor is handed over
                        // rather than uploaded again; only otherView is added as a document.
                        newLogoComfort.setWiringDiagram(wiringDiagram);

                        // Receives the same progress indicator, which is still open here because
                        // disposal happens only in the finally block.
                        newLogoComfort.processUploadedWiringDiagram(wiringDiagram, progressIndicator);
                        ((LogoDrawing)newLogoComfort.drawing()).setModified(true);

                        // add document
                        application.addDocument(otherView);
                    }

                    /* play sound */
                    if (Global.fun)
                    {
                        // The success sound plays only when Global.fun is set.
                        SoundProxy.getInstance().getClip("TransferOk.wav").play();
                    }

                    // True is returned only after a successful upload and after a document has
                    // been added.
                    return true;
                }
            }
            finally
            {
                // Runs on success, on a failed upload and when an exception escapes, so the
                // progress dialog never outlives doIt.
                progressIndicator.dispose();
            }
        }

        // Reached when no view was created or upload returned false.
        return false;
    }

    @Override
    public boolean needsWaitCursor()
    {
        return true;
    }

    @Override
    public synchronized void setEnabled(boolean aFlag)
    {
        // In a demo version the requested flag is ignored and the action is forced off on every
        // call.
        if (Version.getCurrentVersion().isDemoVersion())
        {
            super.setEnabled(false);
        }
        else
        {
            super.setEnabled(aFlag);
        }
    }
}
