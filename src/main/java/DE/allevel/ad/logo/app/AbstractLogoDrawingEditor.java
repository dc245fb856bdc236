/*
 * Base editor on the DrawApplication framework that keeps the current tool and its selection
 * action, the selected tool button, a tool palette, a list of views, a status line and lazily
 * created action objects. Documents are loaded by file name: ".draw" files are read through
 * StorableInput, while the LOGO suffixes are handed to a compiler that CompilerObjectFactory picks
 * for the file. Saving goes through a compiler the factory picks from the drawing's hardware.
 * end() deactivates the editor, notifies the tool and then clears its references to the tool,
 * view, application, menu, log window and action objects.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.application.DrawApplication;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawing;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.dialog.OptionsPanel;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.dialog.ColorOptionsPanel;
import DE.allevel.ad.logo.dialog.DisplayOptionsPanel;
import DE.allevel.ad.logo.dialog.ListSeparatorOptionPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerFileToObject;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerObjectFactory;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.ToolSelectionAction;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ToolButtonListener;
import DE.allevel.ad.pdraw.standard.ToolJButton;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Common base class for LOGO! drawing editors.
 */
public abstract class AbstractLogoDrawingEditor extends DrawApplication implements ToolButtonListener, Editor {
	protected JToolBar fStandardToolBar = null;
	protected JToolBar fToolPalette = null;
	protected ToolJButton fSelectedToolButton;
	protected StatusLine fStatusLine;
	/**
	 * Created on first use by getViews; addView puts each new view at index 0.
	 */
	protected Vector fViews;
	protected ApplicationSurface fApplicationWindow;
	protected BorderPanel fToolTreePanel;
	protected MenuManager fMenuManager;
	protected BorderPanel fLogWindow;
	protected Application fApplication;
	/**
	 * Cleared by deactivate and reported by isActivated.
	 */
	protected boolean fActivated;
	protected ActionManager fActionManager;
	protected ActionFactory fActionFactory;

	public AbstractLogoDrawingEditor() {
		super();
	}

	public JToolBar getStandardToolBar() {
		return fStandardToolBar;
	}

	public String getName() {
		return ApplicationUtil.getName();
	}

	/**
	 * Sets the StatuslineVisible
	 * 
	 * @param newValue
	 *            false=not visible , true= visible
	 */
	public void setStatuslineVisible(boolean newValue) {
		// Has no null check, so fStatusLine must already be set.
		fStatusLine.setVisible(newValue);
	}

	/**
	 * Sets the Tool
	 * 
	 * @param t
	 *            the Tool
	 * @param name
	 *            the Name
	 * @param toolSelectionAction
	 *            The Action
	 */
	public void setTool(Tool t, String name, ToolSelectionAction toolSelectionAction) {
		// Choosing the tool that is already active does nothing; otherwise the old tool is
		// deactivated on the current view and its action deselected before the new one is stored.
		if (fTool != t) {
			if (fTool != null) {
				fTool.deactivate(fView);
				fTool = null;
				fToolAction.setSelected(false);
			}
			fTool = t;
			fToolAction = toolSelectionAction;

			// The new tool and action are stored even without a status line, but the action is
			// only selected and the tool only activated when both the tool and the status line
			// exist; passing a null tool just clears the current one.
			if (fTool != null && fStatusLine != null) {
				fToolAction.setSelected(true);
				fStatusLine.setText(name);
				fTool.activate(fView);
			}
		}
	}

	/**
	 * Sets the Zoomoperation
	 * @param zoomValue zoomvalue in %
	 */
	public void setZoomValue(int zoomValue) {
		// The cast below requires the status line to be a LogoComfortStatusLine, otherwise a
		// ClassCastException is thrown.
		String zoom = (new Integer(zoomValue)).toString();
		((LogoComfortStatusLine) fStatusLine).setZoom(zoom);
	}
	/**
	 * Shows a text in the status line
	 * @param string the text to show
	 */
	public void showStatus(String string) {
		fStatusLine.setText(string);
	}

	/**
	 * The factory chooses a compiler from the file name, and that compiler loads the file into
	 * this editor, reporting progress to the listener.
	 */
	protected void readFromObjectInput(String file, ProgressListener progressListener) throws IOException {

		// get the factory for an FileToObject-compiler
		CompilerFileToObject compilerFileToObject = CompilerObjectFactory.getCompilerFileToObject(file);

		// handle the file
		if (compilerFileToObject == null) {
			// No compiler for this file is reported as a LogoIOException without a message.
			throw new LogoIOException();
		} else {
			// use the compiler for creating the correct object
			compilerFileToObject.compilerFileToObjectWithPassword(this, file, progressListener);
		}
	}

	/**
	 * The palette cannot float, and a mouse press on it is passed to Util.activePanelController.
	 */
	protected JToolBar createToolPalette() {			
		HideableToolBar palette = new HideableToolBar();
		palette.setTitle(Language.getString("toolbar.title.tools", "Tree"));
		CSH.setHelpIDString(palette, "toolbar.drawing");
		palette.setFloatable(false);
		palette.setBackground(Global.BACKGROUND_COLOR_TOOLS);
		palette.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Util.activePanelController(e);
			}
		});
		return palette;
	}

	/**
	 * open the document.
	 */
	protected void open() {
		super.open();
		// The palette is only built here, after the inherited open, so getEditorTool returns null
		// until open has run.
		fToolPalette = createToolPalette();
	}

	/**
	 * Return the EditorTool
	 */
	public JToolBar getEditorTool() {
		return fToolPalette;
	}

	/**
	 * Loads a document depending on the file name.
	 * Supported: *.draw *.lsc *.lld *.lma *.udf (case-insensitive)
	 * 
	 * @param file name of the file to load
	 * @param progressListener listener of a progressbar
	 * @throws LogoIOException file cannot be loaded
	 */
	protected void loadDrawing(String file, ProgressListener progressListener) throws LogoIOException {
		// A file of unknown type returns silently, without loading and without calling toolDone.
		String type = guessType(file);
		try {
			if (type.equals("storable")) {
				readFromStorableInput(file);
			} // read the object format
			else if (type.equals("serialized")) {
				readFromObjectInput(file, progressListener);
			} else {
				return;
			}

			// Reached only when one of the two readers returned without an exception.
			toolDone();
		} catch (IOException e) {
			// Every IOException is logged with the file name and then its message, or its toString
			// when the message is null, and rethrown as a LogoIOException; one that already is a
			// LogoIOException is rethrown unchanged.
			Log.println(Language.getString("error.openFile", "Reading % failed", file));
			if (e.getMessage() != null) {
				Log.println(e.getMessage());
			} else {
				Log.println(e.toString());
			}
			if (!(e instanceof LogoIOException)) {
				throw new LogoIOException(e.getMessage());
			} else {
				throw (LogoIOException) e;
			}
		}
	}

	/**
	 * Matching ignores case, for example "Plan.LLD" gives "serialized", "a.DRAW" gives "storable"
	 * and "a.txt" gives "unknown".
	 */
	private String guessType(String file) {
		if (file.toLowerCase().endsWith(".draw")) {
			return "storable";
		} else if (file.toLowerCase().endsWith("lsc") || file.toLowerCase().endsWith("lld")
				|| file.toLowerCase().endsWith("lma") || file.toLowerCase().endsWith("udf")) {
			return "serialized";
		} else {
			return "unknown";
		}
	}

	/**
	 * On success the old drawing is released and the view shows the new one; on an IOException a
	 * fresh drawing is initialized and the error only goes to the status line, so the caller sees
	 * no exception.
	 */
	private void readFromStorableInput(String file) {
		try (FileInputStream stream = new FileInputStream(file)) {
			StorableInput input = new StorableInput(stream);
			fDrawing.release();
			fDrawing = (StandardDrawing) input.readStorable();
			fView.setDrawing(fDrawing);
		} catch (IOException e) {
			initDrawing();
			showStatus("Error: " + e);
		}
	}

	/**
	 * Hardware is only taken from a LogoDrawing; for any other drawing null is passed to the
	 * factory that chooses the compiler.
	 */
	protected void saveAsObjectOutput(File file, ProgressListener progressListener) throws IOException {
		// get the document
		AbstractLogoDrawing drawing = drawing();
		Hardware loadedHardware = null;

		// only for LOGO! Application
		if (drawing instanceof LogoDrawing) {
			loadedHardware = ((LogoDrawing) drawing).getWiringDiagram().getHardware();
		}

		// create the compiler and compile the object to a file
		CompilerObjectFactory.getCompilerObjectToFile(loadedHardware).compilerObjectToFile(file, this, progressListener);
	}

	protected ToolJButton createToolButton(String iconName, String toolName, Tool tool) {
		return new ToolJButton(this, iconName, toolName, tool);
	}

	/**
	 * Sets the tool button that is currently selected.
	 */
	public void setSelected(ToolJButton button) {
		// The previous button is reset before the new one is selected; passing null only clears
		// the selection.
		if (fSelectedToolButton != null) {
			fSelectedToolButton.reset();
		}
		fSelectedToolButton = button;
		if (fSelectedToolButton != null) {
			fSelectedToolButton.select();
		}
	}

	/**
	 * Called by the ToolJButton if the user selected a button.
	 * 
	 * @param toolButton
	 *            the ToolButton
	 */
	public void userSelectedButton(ToolJButton toolButton) {
		setSelected(toolButton);
	}

	/**
	 * @return Dimension the default size
	 */
	protected Dimension defaultSize() {
		// Each dimension falls back to 800 by 600 when the property is missing, not a number, or
		// zero or negative; for example app.width "abc" and app.height "-5" give 800 by 600.
		String widthStr = LogoProperties.instance().getProperty("app.width", "800");
		String heightStr = LogoProperties.instance().getProperty("app.height", "600");
		int width = 800;
		try {
			width = Integer.parseInt(widthStr);
		} catch (NumberFormatException nfe) {
			width = 800;
		}
		if (width <= 0) {
			width = 800;
		}
		int height = 600;
		try {
			height = Integer.parseInt(heightStr);
		} catch (NumberFormatException nfe) {
			height = 600;
		}
		if (height <= 0) {
			height = 600;
		}
		return (new Dimension(width, height));
	}

	/**
	 * Returns the most recently added view, or the default view if there is none.
	 */
	public AbstractLogoDrawingView view() {
		// Because addView inserts at index 0, get(0) is the most recently added view; fView is
		// used only while the list is empty.
		if (getViews().size() > 0) {
			return (AbstractLogoDrawingView) getViews().get(0);
		} else {
			return (AbstractLogoDrawingView) fView;
		}
	}

	public ActionFactory getActionFactory() {
		// Created once on demand; after end clears it, the next call creates a new factory.
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
		}
		return fActionFactory;
	}

	public ActionManager getActionManager() {
		if (fActionManager == null) {
			fActionManager = new ActionManager(this);
		}
		return fActionManager;
	}

	/**
	 * Get the Window.
	 */
	public Window getWindow() {
		// Returns the JFrame that contains the view's component, and the application surface's
		// window when there is no view or no enclosing JFrame.
		if (view() != null) {
			Window wind = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, view().getViewComponent());
			if (wind == null) {
				wind = getApplicationSurface().getWindow();
			}
			return wind;
		} else {
			return getApplicationSurface().getWindow();
		}
	}

	/*
	 * Zeug um andere Views richtig zu handhaben
	 */
	/**
	 * 
	 * @param applicationWindow ApplicationSurface
	 */
	public void activate(ApplicationSurface applicationWindow) {
	}

	public void addView(View view) {
		// A view already in the list is not added again and keeps its position.
		if (!getViews().contains(view)) {
			getViews().add(0, view);
		}
	}

	/**
	 * Editor.deactivate()
	 */
	public void deactivate() {
		fActivated = false;
		if (fTool != null) {
			fTool.editorDeactivated(this);
		}
	}

	public void end() {
		// Deactivating first means the tool receives editorDeactivated before editorEnded; the log
		// window listener is removed through the action factory before the factory's owner is
		// cleared.
		deactivate();
		if (fTool != null) {
			fTool.editorEnded(this);
			fTool = null;
		}
		if (fLogWindow != null) {
			ShowMessageWindowAction messageWindowAction = (ShowMessageWindowAction) getActionFactory().getAction(
					"ShowMessageWindowAction");
			fLogWindow.removeBorderPanelListener(messageWindowAction);
		}
		if (fActionFactory != null) {
			fActionFactory.setOwner(null);
			fActionFactory = null;
		}
		fApplication = null;
		fActionManager = null;
		fLogWindow = null;
		fMenuManager = null;
		fToolAction = null;
		fView = null;
	}

	/** {@inheritDoc} */
	public ApplicationSurface getApplicationSurface() {
		// Uses the surface set on this editor, or the application's surface when none was set.
		return fApplicationWindow == null ? Application.getInstance().getApplicationSurface() : fApplicationWindow;
	}

	public StatusLine getStatusLine() {
		return fStatusLine;
	}

	public List getViews() {
		if (fViews == null) {
			fViews = new Vector(2);
		}
		return fViews;
	}

	public void removeView(View view) {
		getViews().remove(view);
	}

	/**
	 * Does nothing here; no document is written.
	 */
	public void saveDocument(File file, ProgressListener progressListener) throws IOException, ProgramException {
	}

	/**
	 * set the Application.
	 * 
	 * @param application Application
	 */
	public void setApplication(Application application) {
		fApplication = application;
	}

	/**
	 * setApplicationSurface(ApplicationWindow)
	 */
	public void setApplicationSurface(ApplicationSurface applicationWindow) {
		fApplicationWindow = applicationWindow;
	}

	/**
	 * returns the isActivated.
	 * 
	 * @return boolean
	 */
	public boolean isActivated() {
		return fActivated;
	}

	/**
	 * gets the Application.
	 * 
	 * @return Application
	 */
	public Application getApplication() {
		return fApplication;
	}

	/**
	 * endNew. Shows the drawing properties if configured.
	 */
	public void endNew() {
		boolean showAtNewFile = false;

		try {
			// The property defaults to true and any exception while reading it also counts as
			// true, so the dialog appears unless the option is explicitly turned off.
			showAtNewFile = LogoProperties.instance().getBooleanProperty("showPropertyOnNew", true);
		} catch (Exception nfe) {
			showAtNewFile = true;
		}
		if (showAtNewFile) {
			editDrawingProperties();
		}
	}

	/**
	 * Method editDrawingProperties.
	 */
	public void editDrawingProperties() {
		// The cast requires the current drawing to be a LogoDrawing.
		LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing) drawing());
		logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_GENERAL);
		logoSettingPanel.displayDialogPanel();
	}

	/**
	 * edit all global Option Properties.
	 */

	public void editOptionProperties() {
		OptionsPanel optionsPanel = new OptionsPanel();
		// One OptionProperties instance is shared by the display, simulation and color panels.
		OptionProperties op = new OptionProperties();
		DisplayOptionsPanel dop = new DisplayOptionsPanel(op);
		optionsPanel.addPanel(dop);
		PrintOptionsPanel printop = new PrintOptionsPanel(drawing(), true);
		optionsPanel.addPanel(printop);
		AutoCutLinesPanel aclp = new AutoCutLinesPanel();
		optionsPanel.addPanel(aclp);
		SimulationOptionsPanel sop = new SimulationOptionsPanel(op);
		optionsPanel.addPanel(sop);
		ColorOptionsPanel cop = new ColorOptionsPanel(op);
		optionsPanel.addPanel(cop);
		optionsPanel.addPanel(new UDFOptionPanel());
		optionsPanel.addPanel(new ListSeparatorOptionPanel());

		SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(), optionsPanel, ControlPanel.OK_CANCEL_HELP);
		// After the dialog closes the application surface is repainted so changed options show at
		// once.
		dialog.show();
		if (getApplicationSurface() != null) {
			getApplicationSurface().repaint();
		}
	}

	public AbstractLogoDrawing drawing() {
		// The cast requires the framework's drawing to be an AbstractLogoDrawing.
		return (AbstractLogoDrawing) super.drawing();
	}

	public View loadDocumentWithoutPassword(File document, ProgressListener progressListener) {
		// Always returns null here.
		return null;
	}
}
