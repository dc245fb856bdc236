/*
 * Converts the function block diagram shown by the owning editor into a new ladder diagram view.
 * It refuses when the diagram limit is reached or when the diagram holds any UDFBlock. Otherwise
 * it compiles with CompilerFupToKop and clears the parameter connectors of every SpecialBlock in
 * the result. It then sets the diagram on the new ladder editor, lays it out with
 * LayoutProducerKop, and copies comments and input/output names. Finally it adds the view under a
 * file name that no open view uses, in a "kop" folder.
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

    public ConvertToKopAction()
    {
        super();

        putValue(NAME, "Convert to ladder diagram");
        putValue("textKey","file.convertToKop");
        putValue("defaultText","file.convertToKop");
        putValue(SMALL_ICON, Global.getIcon("FBD-LAD.png"));
    }

    public boolean doIt()
    {
    	boolean available = isAvailableToConvert();
        if(!available)
        {
        	return false;
        }
    	
    	Application application = Application.getInstance();
    	View newKopView = application.createView((new KopEditorInfo()).getEditorClassName(), false);
    	LogoComfortKOP kopEditor = (LogoComfortKOP) newKopView.getEditor();

    	// The owner must be a LogoComfort; its current view supplies the drawing to convert.
    	View currentFupView = (View) (((LogoComfort) getOwner()).view());
    	LogoDrawing oldDrawing = (LogoDrawing) currentFupView.getModel();
    	WiringDiagram wiringDiagramFup = oldDrawing.getWiringDiagram();

        
        // The check runs before compiling, and the first UDFBlock found ends the action with an
        // error dialog and false.
        for(int i=0; i<wiringDiagramFup.getBlocks().size(); i++)
        {
            if(wiringDiagramFup.getBlocks().get(i) instanceof UDFBlock )
            {
                JOptionPane.showMessageDialog(this.getOwner().getWindow(), "UDF exist, can not convert.", Language.getString("file.convertToKop","Convert to LAD"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }        
        
        CompilerFupToKop compilerFupToKop = new CompilerFupToKop(); 
        WiringDiagramKop wiringDiagramKop = null;
        try
        {
            // compile returns a new ladder wiring diagram. A CompilerException shows its message
            // under the localized "Convert to LAD" title, and the view is then not added.
            wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
        }
        catch(CompilerException compilerException)
        {
            JOptionPane.showMessageDialog(getOwner().getWindow(), compilerException.getMessage(), Language.getString("file.convertToKop","Convert to LAD"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Every SpecialBlock in the compiled ladder diagram has its parameter connectors cleared
        // before the diagram is handed to the editor and laid out.
        for(Object kopBlock:wiringDiagramKop.getBlocks())
        {
            if(kopBlock instanceof SpecialBlock)
            {
                ((SpecialBlock)kopBlock).clearParamConnectors();
            }
        }
        
        kopEditor.setWiringDiagram(wiringDiagramKop);
        
        // The ladder-specific LayoutProducerKop positions the blocks, where the function block
        // direction uses LayoutProducer.
        LayoutProducerKop layoutProducer = new LayoutProducerKop((LogoDrawingView) newKopView, wiringDiagramKop.getBlocks());
        layoutProducer.layout();

        // The same model object as oldDrawing, read again from the current view.
        LogoDrawing currentDrawing = (LogoDrawing) currentFupView.getModel();
        LogoDrawing newDrawing = (LogoDrawing) newKopView.getModel();
        compilerFupToKop.transferComments(currentDrawing, newDrawing);
        newDrawing.getInputNamesManager().copyInputOutputNamesFrom(currentDrawing.getInputNamesManager());
        newDrawing.updateInputNames();

        
        if(newKopView != null)
        {
        	String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            String fileNameWithExtension = Util.stripFileExtension(oldDrawing.getFile().getName()) + "." 
            							   + newKopView.getEditor().getEditorInfo().getDefaultFileType().getExtension();

            // Repeats full scans of the open views, comparing base file names with the candidate.
            // After each clash it passes the candidate through incrementFilenameNumber, until no
            // view matches.
            boolean filenameUsed = false;
            do 
            {
            	filenameUsed = false;
            	
            	Iterator i= application.getMdiManager().getViews().iterator();
            	View testView = null;
            	while(i.hasNext() && !filenameUsed)
            	{
            		testView = (View) i.next();
            		String modelFileName = Util.stripFileExtension(testView.getModel().getFile().getName());
            		testView.getModel().getFile().getName();

            		if(modelFileName.equals(fileName))
            			filenameUsed = true;
            	}
	            
            	if(filenameUsed)
            		fileName = Util.incrementFilenameNumber(fileName);
            }
            while(filenameUsed);
 	            
            // The untitled file lives under a "kop" folder, built with the platform separator.
            File newFile = new UntitledFile(File.separator + "kop" + File.separator + fileName);
            newDrawing.setFile(newFile);

            application.addDocument(newKopView);
        }

        
        return true;
    }
    
    /**
     * Same limit check as for the ladder-to-function-block conversion: it refuses only outside
     * project model when the diagram tree is at its maximum.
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
