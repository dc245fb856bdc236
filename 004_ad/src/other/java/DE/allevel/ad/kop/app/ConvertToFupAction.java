/*
 * Converts the ladder diagram shown by the owning editor into a new function block diagram view.
 * doIt first checks the diagram limit and then creates the new view. It compiles the ladder wiring
 * diagram with CompilerKopToFup, lays out the resulting blocks, and copies comments and
 * input/output names from the old drawing. It then picks a file name that no open view uses and
 * registers the view as a document. The static lowBlockCreated flag is reset just before
 * compilation and read right after it, so only calls to notifyLowBlockCreated made during getFup
 * lead to the log message.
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

    public ConvertToFupAction()
    {
        super();
        putValue(NAME, "Convert to function block diagram");
        putValue("textKey","file.convertToFup");
        putValue("defaultText","file.convertToFup");
        putValue(SMALL_ICON, Global.getIcon("LAD-FBD.png"));
    }

    /**
     * Static, so every instance of this action shares it. Only calls made between the reset before
     * getFup and the check after it are reported.
     */
    private static transient boolean lowBlockCreated = false;

    public static void notifyLowBlockCreated()
    {
        lowBlockCreated = true;
    }

    public boolean doIt()
    {
    	boolean available = isAvailableToConvert();
        if(!available)
        {
        	return false;
        }
    	
        Application application = Application.getInstance();
        View newFupView = application.createView(((new FupEditorInfo())).getEditorClassName(), false);
        if(newFupView == null)
        {
            return true;
        }
        LogoComfort newFupEditor = (LogoComfort) newFupView.getEditor();
        LogoDrawing newFupDrawing = (LogoDrawing) newFupView.getModel();

        // The owner must be a LogoComfortKOP; with any other owner this cast throws a
        // ClassCastException.
        View currentKopView = (View) (((LogoComfortKOP) getOwner()).view());
        WiringDiagramKop wiringDiagramKop = (WiringDiagramKop) ((LogoDrawing) currentKopView.getModel()).getWiringDiagram();

        CompilerKopToFup kopToFupCompiler = new CompilerKopToFup(wiringDiagramKop);
        WiringDiagram wiringDiagramFup = null;
        try
        {
            // The reset is needed because the flag is static and may still be true from an earlier
            // conversion.
            lowBlockCreated = false;
            wiringDiagramFup = kopToFupCompiler.getFup();
            if(lowBlockCreated)
            {
                Log.println(Language.getString("msg.convertContactToLow", "A dangling contact block is convert to Low."));
            }
        }
        catch(CompilerException compilerException)
        {
            // On a compile error the user sees the message and false is returned before
            // addDocument, so the new view is never added as a document.
            JOptionPane.showMessageDialog(getOwner().getWindow(), compilerException.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The compiled diagram goes into the new editor first, and the layout then positions the
        // same diagram's blocks in the new view.
        newFupEditor.setWiringDiagram(wiringDiagramFup);
        LayoutProducer layoutProducer = new LayoutProducer((LogoDrawingView) newFupView, wiringDiagramFup.getBlocks());
        layoutProducer.layout();

        LogoDrawing oldDrawing = (LogoDrawing) currentKopView.getModel();
        // Comments and input/output names are copied from the ladder drawing to the new drawing
        // only after the layout has run.
        kopToFupCompiler.transferComments(oldDrawing, newFupDrawing);
        newFupDrawing.getInputNamesManager().copyInputOutputNamesFrom(oldDrawing.getInputNamesManager());
        newFupDrawing.updateInputNames();

        // Only the base name is compared, so open files whose names differ only in extension still
        // count as a clash.
        String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());

        boolean filenameUsed = false;
        // Scans every open view and stops at the first one whose base file name equals the
        // candidate. On a clash it lets incrementFilenameNumber derive a new candidate and rescans
        // from the start, until a full pass finds no match.
        do {
            filenameUsed = false;
            Iterator i = application.getMdiManager().getViews().iterator();
            View testView = null;
            while(i.hasNext() && !filenameUsed) {
                testView = (View)i.next();
                String modelFileName = Util.stripFileExtension(testView.getModel().getFile().getName());
                if(modelFileName.equals(fileName)) filenameUsed = true;
            }
            if(filenameUsed) fileName = Util.incrementFilenameNumber(fileName);
        }
        while(filenameUsed);

        // The path is built with the platform separator, so on Unix it reads "/fup/" followed by
        // the chosen name.
        File newFile = new UntitledFile(File.separator +"fup" + File.separator + fileName);
        newFupDrawing.setFile(newFile);

        application.addDocument(newFupView);
        return true;
    }
    
    /**
     * Refuses only when the application is not in project model and the network project's diagram
     * tree reports its maximum. In that case it shows an information dialog and returns false.
     */
    private boolean isAvailableToConvert()
    {
		Application application = Application.getInstance();
		if(!application.isProjectModel() && 
			NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams())
		{
			String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
			String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		else
		{
			return true;
		}
    }

    public boolean needsWaitCursor()
    {
        return true;
    }
}
