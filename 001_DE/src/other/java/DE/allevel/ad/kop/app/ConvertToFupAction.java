/*
 * Creates a new function block diagram document from the ladder diagram open in the owning editor.
 * doIt first creates an empty function block view. It then compiles the current ladder wiring
 * diagram, installs and lays out the result, and copies comments and customized input/output
 * names. Finally it picks a name not used by another open function block document and adds the
 * view to the application. A static flag is cleared before compiling and set by
 * notifyLowBlockCreated, so a log message is printed when that call happens during getFup. A
 * compile error shows a dialog and returns false without adding the view.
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
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Convert the Ladder Diagram View to a Function Block Diagram View.
 *
 */
public class ConvertToFupAction extends LogoAction {
    private static final long serialVersionUID = 1L;

    public ConvertToFupAction() {
        putValue("Name", "Convert to function block diagram");
        putValue("textKey", "file.convertToFup");
        putValue("defaultText", "file.convertToFup");
        putValue("SmallIcon", Global.getIcon("Kop2Fup.gif"));
    }

    /**
     * Static, so it is shared by every instance and is meaningful only between the reset before
     * getFup and the check right after it.
     */
    private static transient boolean lowBlockCreated = false;
    public static void notifyLowBlockCreated() {
        lowBlockCreated = true;
    }

    @Override
    public boolean doIt() {
        Application application = Application.getInstance();

        View newFupView = application.createView(new FupEditorInfo().getEditorClassName());
        // When createView yields null, nothing is converted, yet doIt still reports success.
        if(newFupView != null) { 
            LogoComfort newFupEditor = (LogoComfort) newFupView.getEditor();
            LogoDrawing newFupDrawing = (LogoDrawing) newFupView.getModel();
                        
            // The owner must be a LogoComfortKOP; any other owner fails this cast.
            View currentKopView = (View) ((LogoComfortKOP) getOwner()).view();
            WiringDiagramKop wiringDiagramKop = (WiringDiagramKop) ((LogoDrawing) currentKopView.getModel()).getWiringDiagram();

            // Compile the current document
            CompilerKopToFup kopToFupCompiler = new CompilerKopToFup(wiringDiagramKop);
            WiringDiagram wiringDiagramFup = null;
            try {
                // Cleared here so a Low block reported during an earlier conversion does not
                // trigger the message for this one.
                lowBlockCreated = false;
                wiringDiagramFup = kopToFupCompiler.getFup();
                
                if(lowBlockCreated) {
                    Log.println(Language.getString("msg.convertContactToLow", "A dangling contact block is convert to Low."));
                }
                
            } catch(CompilerException compilerException) {
                    JOptionPane.showMessageDialog(getOwner().getWindow(),
                            compilerException.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                   
                // The new view from createView has not been added, so the failed conversion leaves
                // no document open.
                return false;
            }
            
            newFupEditor.setWiringDiagram(wiringDiagramFup);
            
            LayoutProducer layoutProducer = new LayoutProducer((LogoDrawingView) newFupView, wiringDiagramFup.getBlocks());
            layoutProducer.layout();

            // Transfer comments
            LogoDrawing oldDrawing = (LogoDrawing) currentKopView.getModel();
            kopToFupCompiler.transferComments(oldDrawing, newFupDrawing);

            // Transfer customized names of inputs and outputs
            newFupDrawing.getInputNamesManager().copyInputOutputNamesFrom(oldDrawing.getInputNamesManager());
            // Copying the names into the manager is followed by updateInputNames so the new
            // drawing reflects them.
            newFupDrawing.updateInputNames();
            
            // Find a valid name for the converted file, avoiding names already used by an open document 
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            // The extension is removed before comparing candidates against the names of the open
            // documents.
            boolean filenameUsed = false;
            // Rescans all open views after every rename, because the incremented name may itself
            // be taken; the loop ends on the first candidate with no match.
            do {
                filenameUsed = false;
                Iterator viewIterator = application.getMdiManager().getViews().iterator();
                View testView = null;
                while(viewIterator.hasNext() && ! filenameUsed) {
                    testView = (View) viewIterator.next();
                    if(testView.getModel().getFile().getName().equals(fileName)) {
                        // A name counts as taken only when the matching view uses the same editor
                        // as the new view, so a ladder document with the same name does not force
                        // a rename.
                        if(testView.getEditor().getEditorInfo().getName().equals(newFupView.getEditor().getEditorInfo().getName())) {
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
            newFupDrawing.setFile(new UntitledFile(fileName));
            // Done last, so the document appears only after its diagram, layout, comments, names
            // and file name are all set.
            application.addDocument(newFupView);
        }      
        
        return true;
    }
    
    @Override
    public boolean needsWaitCursor() { return true; }
}
