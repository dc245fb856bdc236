/*
 * Turns the function block diagram in the owning editor into a new ladder diagram document. doIt
 * checks the diagram limit, creates a hidden KOP view, refuses to convert when the source contains
 * any UDFBlock, and compiles the FUP wiring diagram with CompilerFupToKop. Parameter connectors of
 * every SpecialBlock in the result are cleared before the diagram is handed to the new editor and
 * laid out with LayoutProducerKop. Comments and input/output names are copied from the source
 * drawing. The new drawing gets an untitled lld file whose name no open view uses, and the view is
 * added to the application.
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
	private static final long serialVersionUID = 1;

	public ConvertToKopAction() {
		putValue(Action.NAME, "Convert to ladder diagram");
		putValue("textKey", "file.convertToKop");
		putValue("defaultText", "file.convertToKop");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("FBD-LAD.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}

	/**
	 * Returns false when the limit is reached, a UDFBlock is present or compilation fails, and
	 * true otherwise.
	 */
	public boolean doIt() {
		// This Action will always create a new Document. THerefore we have to test if we re allowed
		// to add
		// another View to the Application.
		final boolean available = isAvailableToConvert();

		if (!available) {
			return false;
		}

		final Application application = Application.getInstance();

		// create the new document, but dont make it diretcly visible
		final View newKopView =
			application.createView(new KopEditorInfo().getEditorClassName(), false);
		// The new view's editor is cast to LogoComfortKOP, the ladder editor type that later
		// receives the compiled diagram.
		final LogoComfortKOP kopEditor = (LogoComfortKOP) newKopView.getEditor();

		// The owner must be a LogoComfort; its view supplies the FUP drawing being converted.
		final View currentFupView = ((LogoComfort) this.getOwner()).view();
		// check if there existed UDFBlock in the FUP document. If existed, can not convert
		final LogoDrawing oldDrawing = (LogoDrawing) currentFupView.getModel();
		final WiringDiagram wiringDiagramFup = oldDrawing.getWiringDiagram();
		// Checks every block by index; the first UDFBlock found shows an error dialog and aborts,
		// leaving the hidden view unadded.
		for (int i = 0; i < wiringDiagramFup.getBlocks().size(); i++){
		    if (wiringDiagramFup.getBlocks().get(i) instanceof UDFBlock){
		        JOptionPane.showMessageDialog(((LogoAction) this).getOwner().getWindow(), "UDF exist, can not convert.", Language.getString("file.convertToKop","Convert to LAD"), JOptionPane.ERROR_MESSAGE);
		        return false;
		    }
		}
		
		final CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
		WiringDiagramKop wiringDiagramKop = null;
		try {
			// compile returns a new ladder wiring diagram; a CompilerException is shown with its
			// message and ends the action with false.
			wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
		} catch (final CompilerException exp) {
		    JOptionPane.showMessageDialog(((LogoAction) this).getOwner().getWindow(), exp.getMessage(), Language.getString("file.convertToKop","Convert to LAD"), JOptionPane.ERROR_MESSAGE);
		    return false;
		}

		// Only SpecialBlock instances are changed; other blocks pass through as compiled. This
		// runs before setWiringDiagram, so the editor receives blocks whose parameter connectors
		// are already cleared.
		final Iterator iterSpecBlock = wiringDiagramKop.getBlocks().iterator();
		while (iterSpecBlock.hasNext()){
		    final Object block = iterSpecBlock.next();
		    if (block instanceof SpecialBlock){
		        ((SpecialBlock)block).clearParamConnectors();
		    }
		}
		
		// pass Wiring diagram to new Document
		kopEditor.setWiringDiagram(wiringDiagramKop);

		// layout new document
		final LayoutProducerKop layoutProducer =
			new LayoutProducerKop((LogoDrawingView) newKopView, wiringDiagramKop.getBlocks());
		layoutProducer.layout();

		// transfer objects->help text file and input names
		final LogoDrawing currentDrawing = (LogoDrawing) currentFupView.getModel();
		final LogoDrawing newDrawing = (LogoDrawing) newKopView.getModel();
		// The same compiler instance that produced the ladder diagram copies the comments from the
		// FUP drawing to the new one.
		compilerFupToKop.transferComments(currentDrawing, newDrawing);
		newDrawing.getInputNamesManager().copyInputOutputNamesFrom(
			currentDrawing.getInputNamesManager());
		newDrawing.updateInputNames();

		// create the new Document to the diagramTree.
		if (newKopView != null) {
			// The base name is the source file name without extension, e.g. a source named pump.x
			// yields pump; if an open view already uses pump, the loop below asks
			// incrementFilenameNumber for the next candidate.
			String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());
			final String fileNameWithExtension =
				Util.stripFileExtension(oldDrawing.getFile().getName())
					+ "."
					+ newKopView.getEditor().getEditorInfo().getDefaultFileType().getExtension();

			// find a file name not used by any open view
			boolean filenameUsed = false;
			// Each pass rescans all open views from the first, since a freshly incremented name
			// may clash with a view already checked; the loop stops on the first unused candidate.
			do {
				filenameUsed = false;
				final Iterator i = application.getActiveMDIManager().getViews().iterator();
				View testView = null;
				while (i.hasNext() && !filenameUsed) {
					testView = (View) i.next();
					final String modelFileName = Util.stripFileExtension(testView.getModel().getFile().getName());
					if (modelFileName.equals(fileName)) {
						filenameUsed = true;
					}
				}
				if (filenameUsed) {
					fileName = Util.incrementFilenameNumber(fileName);
				}
			} while (filenameUsed);

			// The new drawing's untitled file lies in a kop folder with the lld extension, e.g.
			// /kop/pump.lld where the separator is a slash.
			final File newFile =
				new UntitledFile(File.separator + "kop" + File.separator + fileName + "."
					+ "lld");
			newDrawing.setFile(newFile);
			// Added only after wiring, layout, names and file are set on the hidden view.
			application.addDocument(newKopView);
		}

		return true;
	}
	
	private boolean isAvailableToConvert() {
		final Application application = Application.getInstance();
		// The limit applies only outside project mode; when it is reached the user is informed and
		// no view is created.
		if (!application.isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
			final String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
			final String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
	 */
	public boolean needsWaitCursor() {
		return true;
	}
}
