/*
 * Converts the ladder diagram in the owning editor into a new function block diagram document. The
 * diagram-count check runs first; then an empty function block view is created, the ladder wiring
 * diagram is compiled, and the result is installed in the new editor and laid out. Comments and
 * input/output names are then copied from the old drawing, an unused file name is chosen, and the
 * view is added to the application. The static flag lowBlockCreated is cleared before compiling
 * and can be set through notifyLowBlockCreated while getFup runs, so that a log message can be
 * written afterwards.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerKopToFup;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.io.File;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ConvertToFupAction extends LogoAction {

    private static final long serialVersionUID = 1L;

    public ConvertToFupAction() {
        super();
        putValue(Action.NAME, "Convert to function block diagram");
        putValue("textKey", "file.convertToFup");
        putValue("defaultText", "file.convertToFup");
        putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("LAD-FBD.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    /**
     * Returns false when the diagram limit is reached or the compiler throws, and true otherwise.
     * It also returns true when createView yields null, in which case nothing is converted or
     * added.
     */
    public boolean doIt() {
        boolean ret = true;
        boolean available = isAvailableToConvert();
        if (!available) {
            return false;
        }
        Application app = Application.getInstance();

        View newFupView = app.createView(new FupEditorInfo().getEditorClassName(), false);

        if (newFupView != null) {
            LogoComfort newFupEditor = (LogoComfort) newFupView.getEditor();
            LogoDrawing newFupDrawing = (LogoDrawing) newFupView.getModel();
            // The owner must be a LogoComfortKOP, or this cast throws; its view supplies the
            // ladder drawing being converted.
            View currentKopView = ((LogoComfortKOP) getOwner()).view();
            WiringDiagramKop wiringDiagramKop = (WiringDiagramKop) ((LogoDrawing) currentKopView.getModel()).getWiringDiagram();
            CompilerKopToFup kopToFupCompiler = new CompilerKopToFup(wiringDiagramKop);
            WiringDiagram wiringDiagramFup = null;

            try {
                // The flag is cleared right before getFup, so only a notification raised during
                // this compile causes the log line.
                lowBlockCreated = false;
                wiringDiagramFup = kopToFupCompiler.getFup();
                if (lowBlockCreated) {
                	Log.println(Language.getString("msg.convertContactToLow", "A dangling contact block is convert to Low."));
                }
            } catch (CompilerException compilerException) {
                // On a compile error the new view has already been created but is never added to
                // the application, so it is dropped.
                JOptionPane.showMessageDialog(this.getOwner().getWindow(), compilerException.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                ret = false;
                return ret;
            }
            
            newFupEditor.setWiringDiagram(wiringDiagramFup);
            // Layout runs after setWiringDiagram and works on the blocks of the compiled function
            // block diagram.
            LayoutProducer layoutProducer = new LayoutProducer((LogoDrawingView) newFupView, wiringDiagramFup.getBlocks());
            layoutProducer.layout();
            // update TextModel for comments and Name Input
            LogoDrawing oldDrawing= (LogoDrawing)currentKopView.getModel();
            kopToFupCompiler.transferComments(oldDrawing, newFupDrawing);
            newFupDrawing.getInputNamesManager().copyInputOutputNamesFrom(oldDrawing.getInputNamesManager());
            newFupDrawing.updateInputNames();
            
            // The new name starts from the old file name without its extension.
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            boolean filenameUsed = false;
            // Each pass compares the candidate with the extension-free file name of every open
            // view. After a match the name is incremented and the scan starts again, so the final
            // name differs from all open names.
            do {
                filenameUsed = false;
                for (Iterator i = app.getActiveMDIManager().getViews().iterator(); i.hasNext() && !filenameUsed;) {
                    View testView = (View) i.next();
                    String modelFileName = Util.stripFileExtension(testView.getModel().getFile().getName());
                    if (modelFileName.equals(fileName)) {
                        filenameUsed = true;
                    }
                }
                if (filenameUsed) {
                    fileName = Util.incrementFilenameNumber(fileName);
                }
            } while (filenameUsed);
            // The new document gets an untitled file under a "fup" path segment rather than a real
            // file on disk.
            File newFile = new UntitledFile(File.separator + "fup" + File.separator + fileName);
            newFupDrawing.setFile(newFile);

            // The document is added only after its model holds the diagram, layout, names and
            // file.
            app.addDocument(newFupView);
        }

        return ret;
    }

    /**
     * This static flag is shared by every instance of the action and is read only inside doIt.
     */
    private static transient boolean lowBlockCreated = false;
    
    public static void notifyLowBlockCreated() {
    	lowBlockCreated = true;
    }
    
	/**
	 * Outside the project model, this shows an information dialog and returns false when the
	 * diagram tree reports its maximum. In the project model it always returns true.
	 */
	private boolean isAvailableToConvert() {
		boolean isAvailable = true;
		Application app = Application.getInstance();
		// check project cannot have more than 128 diagrams if not in netproject
		if (!app.isProjectModel()) {
			if (NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
				isAvailable = false; 
				String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
				String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
				JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title,
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return isAvailable;
	}
    
    public boolean needsWaitCursor() {
        return true;
    }

}
