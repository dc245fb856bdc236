/*
 * Converts the function block diagram open in the owning editor into a new ladder diagram view.
 * doIt checks the open-diagram limit, creates an empty KOP view, refuses diagrams that contain UDF
 * blocks, and compiles the FUP wiring diagram with CompilerFupToKop. Parameter connectors are
 * cleared on the compiled special blocks before the model is installed and laid out with
 * LayoutProducerKop. Comments and input/output names are then copied from the FUP drawing, a file
 * name that no open view uses is chosen, and the view is added to the application.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerFupToKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.UDFBlock;

import java.io.File;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ConvertToKopAction extends LogoAction
{
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public ConvertToKopAction()
    {
        super();
        putValue(NAME, "Convert to ladder diagram"); // NOI18N
        putValue("textKey", "file.convertToKop"); // NOI18N
        putValue("defaultText", "file.convertToKop"); // NOI18N
        putValue(SMALL_ICON, Global.getIcon("FBD-LAD.png"));
    }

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
        View newKopView =
                application.createView(new KopEditorInfo().getEditorClassName(), false);
        // The new view is used right away here: its editor is cast to LogoComfortKOP before any of
        // the source-diagram checks below.
        LogoComfortKOP kopEditor = (LogoComfortKOP) newKopView.getEditor();

        // get the current model
        View currentFupView = ((LogoComfort) getOwner()).view();
        // The owner must be a LogoComfort whose view model is a LogoDrawing; this drawing is the
        // source of the blocks, comments, names and file name.
        LogoDrawing oldDrawing = (LogoDrawing) currentFupView.getModel();
        // initialize the wiring diagram
        WiringDiagram wiringDiagramFup =
        	oldDrawing.getWiringDiagram();

        	// check for UDF blocks, if there are, detect and warn
        	for (int i=0; i<wiringDiagramFup.getBlocks().size(); i++)
        	{
            	// Any single UDFBlock makes the whole diagram unconvertible. The scan stops at the
            	// first one and returns false before the compiler runs, so the new view is never
            	// added as a document.
            	if (wiringDiagramFup.getBlocks().get(i) instanceof UDFBlock)
            	{
            		JOptionPane.showMessageDialog(
            				getOwner().getWindow(),
            				"UDF exist, can not convert.",
                        Language.getString("file.convertToKop", "Convert to LAD"),
                        JOptionPane.ERROR_MESSAGE);
            		return false;
            	}
        	}
        	

        // create the compiler
        CompilerFupToKop compilerFupToKop = new CompilerFupToKop();

        // create KOP model and handle exceptions
        WiringDiagramKop wiringDiagramKop = null;
        try
        {
            // compile takes the FUP wiring diagram and returns a new KOP wiring diagram. A
            // CompilerException aborts the conversion, and its message is shown in an error box
            // titled with the localized action name.
            wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
        }
        catch (CompilerException compilerException)
        {
            JOptionPane.showMessageDialog(
                getOwner().getWindow(),
                compilerException.getMessage(),
                Language.getString("file.convertToKop", "Convert to LAD"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }		
		
		for (Object kopBlockObj: wiringDiagramKop.getBlocks())
		{
            // Every SpecialBlock in the compiled model has its parameter connectors cleared before
            // the model goes into the editor; blocks of other types are left unchanged.
            if (kopBlockObj instanceof SpecialBlock)
            {
                SpecialBlock specialBlock = (SpecialBlock)kopBlockObj;
                specialBlock.clearParamConnectors();
            } 
		}

        // set the KOP model in view
        kopEditor.setWiringDiagram(wiringDiagramKop);

        // layout the new KOP
        LayoutProducerKop layoutProducer =
        	new LayoutProducerKop((LogoDrawingView) newKopView, wiringDiagramKop.getBlocks());
            // Layout relies on the model already being set in the editor, and it positions the
            // compiled KOP blocks in the new view.
            layoutProducer.layout();

        // TRANSFER COMMENTS FROM FUP TO KOP
        LogoDrawing currentDrawing = (LogoDrawing) currentFupView.getModel();
        LogoDrawing newDrawing = (LogoDrawing) newKopView.getModel();
        // Comments are transferred from the FUP drawing into the new KOP drawing only after
        // layout.
        compilerFupToKop.transferComments(currentDrawing, newDrawing);

        newDrawing.getInputNamesManager().copyInputOutputNamesFrom(
                currentDrawing.getInputNamesManager());
        // The new drawing refreshes its input names after the copied input/output names are in
        // place.
        newDrawing.updateInputNames();
        
        if (newKopView != null)
        {
            // set the filename
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            String fileNameWithExtension = Util.stripFileExtension(oldDrawing.getFile().getName()) + "." + newKopView.getEditor().getEditorInfo().getDefaultFileType().getExtension();
            boolean filenameUsed = false;
            // Each pass compares the stripped file name of every open view with the candidate. A
            // match increments the number in the candidate and rescans from the first view, and
            // the loop exits only after a full pass with no match.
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

            // The unique name goes under a "kop" folder as an UntitledFile; no extension is
            // appended to it.
            File newFile = new UntitledFile(File.separator + "kop" + File.separator + fileName);
            newDrawing.setFile(newFile);

            // Adding the document last makes the view appear with its model, layout, comments,
            // names and file already set.
            application.addDocument(newKopView);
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
        // Outside the project model, a full diagram tree blocks the conversion and shows an
        // information box instead.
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
        // This method returns true to ask for a wait cursor while the whole diagram is compiled
        // and laid out.
        return true;
    }
}
