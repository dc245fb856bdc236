/*
 * Converts the function block diagram in the owning editor into a new ladder diagram document. It
 * does the limit check and then creates the ladder view. It refuses drawings that contain any
 * UDFBlock, then compiles with CompilerFupToKop and clears the parameter connectors of every
 * SpecialBlock in the result. Next it installs and lays out the diagram with LayoutProducerKop and
 * copies comments and input/output names. Last, it picks a file name not used by any open view and
 * adds the document.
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.UDFBlock;

import java.io.File;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ConvertToKopAction extends LogoAction {

    private static final long serialVersionUID = 1L;

    public ConvertToKopAction() {
        super();
        putValue(Action.NAME, "Convert to ladder diagram");
        putValue("textKey", "file.convertToKop");
        putValue("defaultText", "file.convertToKop");
        putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("FBD-LAD.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    /**
     * Returns false when the diagram limit is reached, when any UDFBlock is present, or when
     * compilation fails; otherwise it returns true.
     */
    public boolean doIt() {
        boolean ret = true;
        boolean available = isAvailableToConvert();
        if (!available) {
        	return false;
        }
        Application app = Application.getInstance();

        // The view is created before the UDF and compile checks, so on either rejection it is
        // simply never added.
        View newKopView = app.createView(new KopEditorInfo().getEditorClassName(), false);
        LogoComfortKOP kopEditor = (LogoComfortKOP) newKopView.getEditor();

        // The owner must be a LogoComfort; its current view supplies the drawing that is
        // converted.
        View currentFupView = ((LogoComfort) this.getOwner()).view();
        
        LogoDrawing oldDrawing= (LogoDrawing)currentFupView.getModel();
        WiringDiagram wiringDiagramFup = oldDrawing.getWiringDiagram();

        // The scan stops at the first UDFBlock found, with one error dialog, before any compiling
        // is done.
        for (int i = 0; i < wiringDiagramFup.getBlocks().size(); i++) {
            if (wiringDiagramFup.getBlocks().get(i) instanceof UDFBlock) {
                JOptionPane.showMessageDialog(this.getOwner().getWindow(), "UDF exist, can not convert.",
                        Language.getString("file.convertToKop", "Convert to LAD"), JOptionPane.ERROR_MESSAGE);
                ret = false;
                return ret;
            }
        }

        CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
        WiringDiagramKop wiringDiagramKop = null;
        try {
            // The compiler returns a fresh ladder wiring diagram, and the source function block
            // diagram is passed in unchanged.
            wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
        } catch (CompilerException compilerException) {
            JOptionPane.showMessageDialog(this.getOwner().getWindow(), compilerException.getMessage(),
                    Language.getString("file.convertToKop", "Convert to LAD"), JOptionPane.ERROR_MESSAGE);
            ret = false;
            return ret;
        }
        
        // Every SpecialBlock in the compiled diagram loses its parameter connectors before the
        // diagram reaches the editor and layout.
        for (Object kopBlock: wiringDiagramKop.getBlocks()) {
        	if (kopBlock instanceof SpecialBlock) {
        		((SpecialBlock)kopBlock).clearParamConnectors();
        	}
        }
        
        kopEditor.setWiringDiagram(wiringDiagramKop);
        // The ladder-specific layout producer places the compiled blocks in the new view.
        LayoutProducerKop layoutProducer = new LayoutProducerKop((LogoDrawingView) newKopView, wiringDiagramKop.getBlocks());
        layoutProducer.layout();
        // update TextModel for comments and Name Input
        LogoDrawing currentDrawing = ((LogoDrawing) currentFupView.getModel());
        LogoDrawing newDrawing = ((LogoDrawing) newKopView.getModel());
        // Comments and names are copied only after layout, from the source drawing into the new
        // one.
        compilerFupToKop.transferComments(currentDrawing, newDrawing);
        newDrawing.getInputNamesManager().copyInputOutputNamesFrom(currentDrawing.getInputNamesManager());
        newDrawing.updateInputNames();

        if (newKopView != null) {
            // As in the other conversion, the candidate is incremented and every open view is
            // rescanned until no view's extension-free file name matches.
            String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
            String fileNameWithExtension = Util.stripFileExtension(oldDrawing.getFile().getName()) + "." + newKopView.getEditor().getEditorInfo().getDefaultFileType().getExtension();
            boolean filenameUsed = false;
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
            // The untitled file sits under a "kop" path segment so that it is distinct from the
            // source document.
            File newFile = new UntitledFile(File.separator + "kop" + File.separator + fileName);
            newDrawing.setFile(newFile);

            app.addDocument(newKopView);
        }

        return ret;
    }

	/**
	 * Outside the project model, this blocks the conversion with an information dialog when the
	 * diagram tree reports its maximum; in the project model it always allows it.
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
