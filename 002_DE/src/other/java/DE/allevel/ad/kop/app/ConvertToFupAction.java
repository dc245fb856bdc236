/*
 * Converts the ladder diagram open in the owning editor into a new function block diagram view.
 * doIt first checks the open-diagram limit, creates an empty FUP view, compiles the KOP wiring
 * diagram with CompilerKopToFup, installs that model and lays it out, then copies comments and
 * input/output names over from the old drawing. It then picks a file name that no open view
 * already uses and registers the view with the application. The static lowBlockCreated flag is
 * shared state: doIt clears it before compiling and reads it afterwards to decide whether to log a
 * notice.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerKopToFup;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.io.File;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ConvertToFupAction extends LogoAction
{
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public ConvertToFupAction()
    {
        super();
        putValue(NAME, "Convert to function block diagram"); // NOI18N
        putValue("textKey", "file.convertToFup"); // NOI18N
        putValue("defaultText", "file.convertToFup"); // NOI18N
        putValue(SMALL_ICON, Global.getIcon("LAD-FBD.png"));
    }

    /**
     * Static, so every instance shares it. Because doIt clears it just before getFup and reads it
     * right after, only a notifyLowBlockCreated call made during that compile turns on the log
     * message.
     */
    private static transient boolean lowBlockCreated = false;
    public static void notifyLowBlockCreated() { lowBlockCreated = true; }

    /**
     * Performs the actual action execution.
     *
     * @return true if the action was executed successfully
     */
    public boolean doIt()
    {
        // check if conversion action is allowed
        boolean available = isAvailableToConvert();
        if (!available)
        {
            return false;
        }

        // create the new view
        Application application = Application.getInstance();
        // The new view is not registered with the application until addDocument at the end, after
        // its model, layout, comments, names and file are all set.
        View newFupView =
                application.createView(new FupEditorInfo().getEditorClassName(), false);

        // When no view comes back, nothing is converted, yet doIt still falls through and returns
        // true.
        if (newFupView != null)
        {
            LogoComfort newFupEditor = (LogoComfort) newFupView.getEditor();
            // create new Fup diagram
            LogoDrawing newFupDrawing = (LogoDrawing) newFupView.getModel();

            // get the KOP model and compiler
            View currentKopView = ((LogoComfortKOP) getOwner()).view();
            // The owner must be a LogoComfortKOP whose drawing holds a WiringDiagramKop; any other
            // types fail these casts with a ClassCastException.
            WiringDiagramKop wiringDiagramKop =
                    (WiringDiagramKop)((LogoDrawing) currentKopView.getModel()).getWiringDiagram();
            CompilerKopToFup kopToFupCompiler = new CompilerKopToFup(wiringDiagramKop);

            // create FUP model and handle exceptions
            WiringDiagram wiringDiagramFup = null;

			try
            {
                // Reset here so that a flag left over from an earlier conversion cannot produce a
                // stale message.
                lowBlockCreated = false;
                wiringDiagramFup = kopToFupCompiler.getFup();

                if (lowBlockCreated)
                {
                    Log.println(Language.getString("msg.convertContactToLow",
                        "A dangling contact block is convert to Low."));
                }
            }
            catch (CompilerException compilerException)
            {
                // On a compile error the message is shown in an error box and the method returns
                // false before addDocument, so the new view never becomes a document.
                JOptionPane.showMessageDialog(
                    getOwner().getWindow(),
                    compilerException.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // set the FUP model in view
            newFupEditor.setWiringDiagram(wiringDiagramFup);

            // layout the new FUP
            LayoutProducer layoutProducer = new LayoutProducer((LogoDrawingView) newFupView, wiringDiagramFup.getBlocks());
            // Layout runs after setWiringDiagram and gives positions in the new view to the blocks
            // just compiled.
            layoutProducer.layout();

            // transfer comments from KOP to FUP
            LogoDrawing oldDrawing = (LogoDrawing) currentKopView.getModel();
            // Comments are transferred only after layout, reading from the KOP drawing and writing
            // into the new FUP drawing.
            kopToFupCompiler.transferComments(oldDrawing, newFupDrawing);
            
            // copy input and output names
            newFupDrawing.getInputNamesManager().copyInputOutputNamesFrom(
                    oldDrawing.getInputNamesManager());
            // The new drawing refreshes its input names once its names manager holds the copied
            // names.
            newFupDrawing.updateInputNames();

            // set filename
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            boolean filenameUsed = false;
            // Starting from the KOP file name without its extension, each pass scans every view of
            // the active MDI manager. On a match the number in the name is incremented and the
            // scan restarts from the first view, because the new name may clash with a view
            // already passed. The loop ends only after a full pass finds no match.
            do
            {
                filenameUsed = false;
                Iterator i = application.getActiveMDIManager().getViews().iterator();

                /* check if name is already used */
                View testView = null;
                while (i.hasNext() && !filenameUsed)
                {
                    testView = (View) i.next();
                    String modelFileName = Util.stripFileExtension(testView.getModel().getFile().getName());
                    if (modelFileName.equals(fileName))
                    {
                        filenameUsed = true;
                    }
                }

                if (filenameUsed)
                {
                    // name is already used, increment filename number
                    fileName = Util.incrementFilenameNumber(fileName);
                }
            } while (filenameUsed);

            // The unique name goes under a "fup" folder as an UntitledFile; no extension is
            // appended here.
            File newFile = new UntitledFile(File.separator + "fup" + File.separator + fileName);
            newFupDrawing.setFile(newFile);
            application.addDocument(newFupView);
        }

        return true;
    }

    /**
     * Determines if an action should be available.
     *
     * @return true if the action should be avaiable
     */
    private boolean isAvailableToConvert()
    {
        // check maximum diagrams count
        Application application = Application.getInstance();
        // The limit applies only outside the project model. There, a full diagram tree shows an
        // information box and blocks the conversion.
        if (!application.isProjectModel()
            && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams())
        {
            // An joptionpane message box
            String message =
                Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
            String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
            JOptionPane.showMessageDialog(
                Application.getInstance().getApplicationSurface(),
                message,
                title,
                JOptionPane.INFORMATION_MESSAGE);

            return (false);
        }
        else
        {
            return (true);
        }
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
     */
    public boolean needsWaitCursor()
    {
        // Conversion compiles and lays out a whole diagram, so this method returns true to ask for
        // a wait cursor.
        return true;
    }
}
