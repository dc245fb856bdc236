/*
 * Turns the ladder diagram shown in the owning editor into a new function block diagram document.
 * doIt checks the diagram limit, creates a hidden FUP view and runs CompilerKopToFup on the
 * current ladder wiring diagram. The static lowBlockCreated flag is reset before compiling and set
 * through notifyLowBlockCreated, and it decides whether a log line is written. The compiled
 * diagram then goes to the new editor and is laid out. It takes over the old drawing's comments
 * and input/output names and gets an untitled file name that no open view uses, before the view is
 * added to the application.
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
	private static final long serialVersionUID = 1;

	public ConvertToFupAction() {
		putValue(Action.NAME, "Convert to function block diagram");
		putValue("textKey", "file.convertToFup");
		putValue("defaultText", "file.convertToFup");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("LAD-FBD.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}

	
	/**
	 * Shared by all instances and set only through notifyLowBlockCreated; doIt clears it before
	 * compiling, so a value left from an earlier conversion cannot trigger the log message.
	 */
	private static transient boolean lowBlockCreated = false; 
	
	
	/**
	 * A dangling contact block is convert to Low when convert kop to fup.
	 */
	public static void notifyLowBlockCreated(){
		lowBlockCreated = true;
	}
	
	
	/**
	 * Returns false when the diagram limit is reached or compilation fails, and true otherwise,
	 * including when createView returns null and nothing is converted.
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
		final View newFupView =
			application.createView(new FupEditorInfo().getEditorClassName(), false);
		if (newFupView != null) {
			final LogoComfort newFupEditor = (LogoComfort) newFupView.getEditor();
			final LogoDrawing newFupDrawing = (LogoDrawing) newFupView.getModel();

			// The owner is cast to LogoComfortKOP, so this action expects to be attached to a
			// ladder editor whose view supplies the source wiring diagram.
			final View currentKopView = ((LogoComfortKOP) this.getOwner()).view();
			final WiringDiagramKop wiringDiagramKop
				= (WiringDiagramKop) ((LogoDrawing) currentKopView.getModel()).getWiringDiagram();
			final CompilerKopToFup kopToFupCompiler
				= new CompilerKopToFup(wiringDiagramKop);
			WiringDiagram wiringDiagramFup = null;
			try {
				// Reset right before getFup, so that only notifications raised during this
				// compilation lead to the log entry below.
				lowBlockCreated = false;
				wiringDiagramFup = kopToFupCompiler.getFup();
				if (lowBlockCreated){
					Log.println(Language.getString("msg.convertContactToLow", "A dangling contact block is convert to Low."));
				}
			} catch (final CompilerException exp) {
			    // On a compile error the message is shown to the user and the hidden view is never
			    // added, so no new document appears.
			    JOptionPane.showMessageDialog(((LogoAction) this).getOwner().getWindow(), exp.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    return false;
			}

			// pass Wiring diagram to new Document
			newFupEditor.setWiringDiagram(wiringDiagramFup);

			// layout new document
			final LayoutProducer layoutProducer =
				new LayoutProducer((LogoDrawingView) newFupView, wiringDiagramFup.getBlocks());
			layoutProducer.layout();

			// transfer objects->help text file and input names
			final LogoDrawing oldDrawing = (LogoDrawing) currentKopView.getModel();
			kopToFupCompiler.transferComments(oldDrawing, newFupDrawing);
			newFupDrawing.getInputNamesManager().copyInputOutputNamesFrom(
				oldDrawing.getInputNamesManager());
			newFupDrawing.updateInputNames();

			// The base name is the source drawing's file name without its extension, e.g. a source
			// file named motor.x yields motor.
			String fileName = Util.stripFileExtension(oldDrawing.getFile().getName());

			// find a file name not used by any open view
			boolean filenameUsed = false;
			// Each pass scans all open views from the first; if any view's file name without
			// extension equals the candidate, incrementFilenameNumber gives a new candidate and
			// the scan restarts, because the new name may clash with a view already checked. The
			// loop ends on the first candidate no open view uses.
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

			// The new drawing gets an untitled file in a fup folder with the lsc extension, e.g.
			// /fup/motor.lsc where the separator is a slash.
			final File newFile =
				new UntitledFile(File.separator + "fup" + File.separator + fileName + "."
					+ "lsc");
			newFupDrawing.setFile(newFile);
			// The view was created hidden; it is added to the application only after wiring,
			// layout, names and file are set.
			application.addDocument(newFupView);
		}

		return true;
	}

	private boolean isAvailableToConvert() {
		final Application application = Application.getInstance();
		// The diagram limit is enforced only outside project mode; when it is reached the user is
		// informed and doIt stops before any view is created.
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
