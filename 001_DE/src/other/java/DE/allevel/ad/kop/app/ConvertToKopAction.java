/*
 * Creates a new ladder diagram document from the function block diagram open in the owning editor.
 * doIt creates an empty ladder view and compiles the current function block wiring diagram with
 * CompilerFupToKop. It installs the result in the ladder editor and lays out its blocks with
 * LayoutProducerKop. It then copies comments and customized input/output names, and chooses a
 * document name not used by another ladder document before adding the view. A compile error shows
 * a dialog titled with the localized conversion text and returns false without adding the view.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerFupToKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Convert the Function Block Diagram View to a Ladder Diagram View.
 *
 */
public class ConvertToKopAction extends LogoAction {
    public ConvertToKopAction() {
        putValue("Name", "Convert to ladder diagram");
        putValue("textKey", "file.convertToKop");
        putValue("defaultText", "file.convertToKop");
        putValue("SmallIcon", Global.getIcon("Fup2Kop.gif"));
    }

    @Override
	public boolean doIt() {
        Application application = Application.getInstance();

        View newKopView = application.createView(new KopEditorInfo().getEditorClassName());
        // The view created from KopEditorInfo's class name must have a LogoComfortKOP editor for
        // this cast to hold.
        LogoComfortKOP kopEditor = (LogoComfortKOP) newKopView.getEditor();
                
        // The owner must be a LogoComfort editor showing a function block drawing.
        View currentFupView = (View) ((LogoComfort) getOwner()).view();
        LogoDrawing oldDrawing = (LogoDrawing) currentFupView.getModel();
        WiringDiagram wiringDiagramFup = oldDrawing.getWiringDiagram();
        // This same compiler instance is used again for transferComments after the new diagram is
        // laid out.
        CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
        WiringDiagramKop wiringDiagramKop = null;
        try {
            wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
        } catch(CompilerException compilerException) {
            JOptionPane.showMessageDialog(getOwner().getWindow(),
                    compilerException.getMessage(),
                    Language.getString("file.convertToKop", "Convert to LAD"),
                    JOptionPane.ERROR_MESSAGE);
            // The newly created view has not been added, so nothing stays open after a failed
            // conversion.
            return false;
        }
                
        kopEditor.setWiringDiagram(wiringDiagramKop);

        LayoutProducerKop layoutProducer = new LayoutProducerKop((LogoDrawingView) newKopView, wiringDiagramKop.getBlocks());
        layoutProducer.layout();
        
        // Transfer comments
        LogoDrawing currentDrawing = (LogoDrawing) currentFupView.getModel();
        LogoDrawing newDrawing = (LogoDrawing) newKopView.getModel();
        compilerFupToKop.transferComments(currentDrawing, newDrawing);

        // Transfer customized names of inputs and outputs
        newDrawing.getInputNamesManager().copyInputOutputNamesFrom(currentDrawing.getInputNamesManager());
        // Copying the names into the manager is followed by updateInputNames so the new drawing
        // reflects them.
        newDrawing.updateInputNames();
        
        if(newKopView != null) { 
            // Find a valid name for the converted file, avoiding names already used by an open document 
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            boolean filenameUsed = false;
            // Repeats the scan over all open views after every increment until the candidate
            // matches no open ladder document, since the incremented name can also be in use.
            do {
                filenameUsed = false;
                Iterator viewIterator = application.getMdiManager().getViews().iterator();
                View testView = null;
                while(viewIterator.hasNext() && ! filenameUsed) {
                    testView = (View) viewIterator.next();
                    if(testView.getModel().getFile().getName().equals(fileName)) {
                        // Only views whose editor has the same name as the new view's editor block
                        // the name, so a function block document with that name is ignored.
                        if(testView.getEditor().getEditorInfo().getName().equals(newKopView.getEditor().getEditorInfo().getName())) {
                            filenameUsed = true;
                        }
                    }
                }
                if (filenameUsed)
                {
                    fileName = Util.incrementFilenameNumber(fileName);
                }
            } while(filenameUsed);

            // Finally establish the new view 
            newDrawing.setFile(new UntitledFile(fileName));

            
            // Added last, so the view appears only once its diagram, layout, comments, names and
            // file name are set.
            application.addDocument(newKopView);
        }

        return true;
    }
    
    @Override
    public boolean needsWaitCursor() { return true; }

}
