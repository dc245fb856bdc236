package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.kop.model.KopProgrammingLanguage;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerFupToKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LineGridPainter;
import DE.allevel.ad.pdraw.util.PageLinePainter;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;

import javax.help.CSH;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;

/**
 * A Logo!Comfort application for the Editor
 * LAD/CP.  This class is mainly responsible for creating the GUI
 * dynamically.
 */
public class LogoComfortKOP
extends
	LogoComfort {

	// ----------------------------------------------------------------------
	// the ViewFactory interface implementation

	protected StandardDrawingView createDrawingView() {
		// The grid info is set on the view before the grid painter is built, because the painter
		// reads it back through view.getGridInfo().
		Dimension d = getDrawingViewSize();
		LogoDrawingView view = new LogoDrawingViewKOP(this, d.width, d.height);
		CSH.setHelpIDString(view, "window.DrawingView");
		GridInfo gridinfo = new GridInfo(view);
		view.setGridInfo(gridinfo);

		// turn off auto scrolling
		view.setAutoscrolls(false);

		// paint the page layout as first background
		view.addBackground(new PageLinePainter());

		// paint a grid as second background
		LineGridPainter linegridpainter = new LineGridPainter(view.getGridInfo());
		view.addBackground(linegridpainter);

		return view;
	}

	/**
	 * Builds one block tool action per block group the current hardware offers, plus the catalog
	 * tree tool. Without hardware it returns an empty array and leaves the tree tool untouched.
	 */
	protected BlockToolAction[] createBlockToolActions() {
		BlockToolAction[] blockToolActions = null;
		BlockGroup root = null;

		if (fHardware != null) {
			root = KopProgrammingLanguage.getInstance().getAvailableBlockGroups(fHardware);

			// create tool buttons
			blockToolActions = new BlockToolAction[root.getElementCount()];
			for (int i = 0; i < root.getElementCount(); ++i) {

				// Create the tool.
				BlockGroup bg = (BlockGroup) root.getElementAt(i);
				// Every element of the root group is cast to BlockGroup. Each action is requested
				// under its own name made from the index: the third group asks for
				// "BlockToolAction2".
				Tool t = new ImageBlockTool(bg);

				// Get the action from the factory with the
				// specified name and the class name.
				BlockToolAction action = (BlockToolAction) getActionManager().getActionFactory().getAction("BlockToolAction", "BlockToolAction" + i);

				// Initialize the action.
				action.setIcon(bg.getName() + "Icon");
				// Keys come from the group name. A group "X" uses the icon "XIcon" and the text
				// key "block.X", and falls back to "X" as its text.
				action.setTextKey("block." + bg.getName());
				action.setDefaultText(bg.getName());
				action.setTool(t);

				blockToolActions[i] = action;
			}

			// Create a treeview based block tool; it is activated by
			// pressing the mouse in the block tree.
			fTreeImageBlockTool = new TreeImageBlockTool(root);
			JTree tree = ((TreeImageBlockTool) fTreeImageBlockTool).getBlockTree();
			tree.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Switches only when the catalog tool is not already active, so repeated
					// presses in the tree do not reset it.
					if (fTool != fTreeImageBlockTool) {
						setTool(fTreeImageBlockTool, Language.getString("tool.catalog", "Catalog"), new SimulationToolAction());
					} 
				} 
			}); 
		} else {
			// An empty array rather than null keeps the loop in addTools working.
			blockToolActions = new BlockToolAction[0];
		}
		
		return blockToolActions;
	}

	/**
	 * Returns some basic info about the editor.
	 */
	public EditorInfo getEditorInfo() {
		return new KopEditorInfo();
	} 

	/**
	 * Initializes the application.
	 */
	public void init(Application app) {
		// app must not be null, because the menu bar and toolbar are built from its action groups.
		open();

		fApplication = app;

		// init MenuBar and ToolBar
		getMenuManager().getMenuBar(app.getMenuActionGroup());
		fStandardToolBar = getMenuManager().getToolBar(app.getToolbarActionGroup());
	} 

	/**
	 * Returns the menu manager.
	 */
	public MenuManager getMenuManager() {
		// Creates the manager on first use. It also replaces any manager of another type, so the
		// LAD menus are always the ones used.
		if (fMenuManager == null || ! (fMenuManager instanceof KopMenuManager)) {
			fMenuManager = new KopMenuManager(this);
		} 
		return fMenuManager;
	} 

	/**
	 * Uploads a wiring diagram from the hardware and converts it to LAD.
	 * 
	 * @param observer
	 *            ProgressListener for uploading progress feedback
	 * @return true if upload of wiring diagram was successfull, else false
	 * @see DE.allevel.ad.logo.model.WiringDiagram
	 * @see DE.allevel.ad.logo.util.ProgressListener
	 */
	public boolean upload(ProgressListener observer) {
		// get fup wd
		WiringDiagram wdfup = uploadWiringDiagram(observer);

		// A null diagram ends the upload with false before any conversion, and the current drawing
		// stays as it is.
		if (wdfup == null) {
			return false;
		} 

		// convert to kop wd
		CompilerFupToKop compiler = new CompilerFupToKop();

		WiringDiagramKop wdkop = null;
		try {
			// The uploaded diagram is FBD and must compile to LAD. On a compile error the message
			// is shown and nothing is replaced.
			wdkop = (WiringDiagramKop) compiler.compile(wdfup);
		} catch (CompilerException e) {
			JOptionPane.showMessageDialog(getApplicationSurface(), e.getMessage(), Language.getString("file.convertToKop", "Convert to LAD"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} 

		// possibly improve layout
		setWiringDiagram(wdkop);

		// Layout runs only after the LAD diagram has been set, and only over its blocks.
		LayoutProducerKop layoutProducer = new LayoutProducerKop((LogoDrawingView) getView(), wdkop.getBlocks());
		layoutProducer.layout();

		return true;
	} 

	// ----------------------------------------------------------------------
	// wiring diagram

	/**
	 * Creates a new LogoDrawingKOP.
	 */
	protected Drawing createDrawing() {
		// The hardware is taken from the new drawing's diagram, which getWiringDiagram creates on
		// demand. This keeps the editor's hardware matched to a fresh drawing.
		LogoDrawingKOP logoDrawing = new LogoDrawingKOP();

		// Set hardware for the new wiring diagram.
		setHardware(logoDrawing.getWiringDiagram().getHardware());

		return logoDrawing;
	} 

	/**
	 * Offers to connect unconnected contacts to the power rail. It returns false only for
	 * CANCEL_OPTION. A No answer leaves the contacts as they are and returns true.
	 */
	public boolean checkDrawing() {

		// check whether contacts are unconnected
		if (!((WiringDiagramKop) ((LogoDrawing) drawing()).getWiringDiagram()).getNotConnectedContacts().isEmpty()) {

			String msg = Language.getString("msg.unconnectedContacts", "The wiring diagram contains unconnected Contacts.\n" +
								"Do you wish to connect them with the power rail?");
			int answer = JOptionPane.showConfirmDialog(getWindow(), msg, Language.getString("edit.connectContactsWithPowerRail", "Connect contacts with power rail"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.CANCEL_OPTION) {
				return false;
			} else if (answer == JOptionPane.YES_OPTION) {
				// The connect action is looked up by its class name.
				LogoAction action = (LogoAction) getActionFactory().
						getAction("DE.allevel.ad.kop.app.ConnectWithPowerRailAction");
				getActionManager().invokeAction(action);
			} 
		} 

		return true;
	} 

	/**
	 * Downloads a wiring diagram to the hardware.
	 * 
	 * @param observer
	 *            ProgressListener for download progress feedback
	 */
	public void download(ProgressListener observer) {
		// check for unconnected contacts
		checkDrawing();

		// download
		super.download(observer);
	}

	// ----------------------------------------------------------------------
	// action support

	public ActionFactory getActionFactory() {
		// Built once and filled with the LAD actions on first use. Later calls return the same
		// factory.
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
			initializeActionFactory(fActionFactory);
		} 

		return (ActionFactory) fActionFactory;
	} 

	/**
	 * Displays additional information about the drawing. Like the number of
	 * used ressources etc.
	 */

	public void displayInfoWiringDiagram() {

		// Errors and warnings come from the FBD form of the diagram. The FBD heading is logged
		// only when at least one of them is non-empty.
		displayUsedRessources();
		Log.println("");

		displaySuitableHardware();

		// get errors and warnings
		WiringDiagram wd = ((LogoDrawing) drawing()).getWiringDiagram().getFup();
		Dictionary errors = wd.getErrors();
		Dictionary warnings = wd.getWarnings();

		// display errors and warnings
		if (!errors.isEmpty() || !warnings.isEmpty()) {
			Log.println("");
			Log.println(Language.getString("editor.documentName.fupEditor", "FBD") + ":");
		} 
		displayDict(errors);
		displayDict(warnings);

	} 

	/**
	 * Import a file to loadDocument (from file kog/fup).
	 */
	protected boolean readFromImport(String name, ProgressListener observer) throws IOException {
		// The import arrives as FBD. It is compiled to LAD, then the drawing is reinitialised, and
		// the LAD diagram is set and laid out.
		super.readFromImport(name, observer);

		// Wiring diagram from document.
		LogoDrawing fup = (LogoDrawing) drawing();
		// fup keeps the imported drawing, so its comments can still be copied after initDrawing().
		WiringDiagram wdfup = fup.getWiringDiagram();

		// convert to kop wd
		CompilerFupToKop compiler = new CompilerFupToKop();
		WiringDiagramKop wdkop = null;
		try {
			wdkop = (WiringDiagramKop) compiler.compile(wdfup);
		} catch (CompilerException ce) {
			JOptionPane.showMessageDialog(getWindow(), ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			// Returns before initDrawing(), so the imported FBD drawing stays shown.
			return false;
		} 

		initDrawing();

		setWiringDiagram(wdkop);

		LayoutProducerKop layoutProducer = new LayoutProducerKop(view(), wdkop.getBlocks());
		layoutProducer.layout();

		// copy comments
		LogoDrawing kop = (LogoDrawing) drawing();
		// Comments are copied last, once the LAD blocks exist in the new drawing.
		compiler.transferComments(kop, fup);

		return true;
	} 

	/**
	 * Registers the LAD specific actions with the action factory.
	 */
	protected void initializeActionFactory(ActionFactory factory) {
		// The first argument is the LAD class. The second is the name that addTools and
		// setOnlineTestActivated use to look it up.
		factory.getAction("DE.allevel.ad.kop.app.KopDeleteFiguresAction", "DeleteFiguresAction");
		factory.getAction("DE.allevel.ad.kop.app.KopSimulationToolAction", "SimulationToolAction");
		factory.getAction("DE.allevel.ad.kop.app.KopOnlineTestToolAction", "OnlineTestToolAction");
		factory.getAction("DE.allevel.ad.kop.app.KopPasteAction", "PasteAction");
		factory.getAction("DE.allevel.ad.kop.app.KopInsertBlockAction", "InsertBlockAction");
	} 

	public View loadDocument(File file, ProgressListener observer) {

		View view = super.loadDocument(file, observer);
		// A failed load returns a null view and skips the contact registration.
		if ((view != null) && ((LogoDrawing) drawing()).getWiringDiagram() != null) {
			// Attach contacts to the model that they change their names
			// automatically now.
			WiringDiagramKop wd = (WiringDiagramKop) ((LogoDrawing) drawing()).getWiringDiagram();
			wd.registerContactsAsBlockNameChangedListener();
		} 

		return view;
	}



	/**
	 * Add presently available tools to the given palette.
	 */
	protected void addTools(JToolBar palette) {
		// The palette must be a RolloverButtonToolBar, since every add casts to it. The order of
		// the adds is the order of the buttons.
		ActionFactory foo = (ActionFactory) getActionManager().getActionFactory();

		// Add default selection tool. The selection tool is not associated
		// with any particular block, but can select all sorts of figures.
		((RolloverButtonToolBar) palette).add((LogoToggleAction) foo.getAction("SelectionToolAction"));

		// Add text tool.
		((RolloverButtonToolBar) palette).add((LogoToggleAction) foo.getAction("ConnectedTextToolAction"));

		// Add tool for cutting connections.
		((RolloverButtonToolBar) palette).add((LogoToggleAction) foo.getAction("CutConnectToolAction"));

		// Add tool for connecting blocks.
		((RolloverButtonToolBar) palette).add((LogoToggleAction) foo.getAction("ConnectionToolAction"));

		// Add tool for inserting blocks.
		BlockToolAction blockToolActions[] = getBlockToolActions();
		for (int i = 0; i < blockToolActions.length; i++) {
			((RolloverButtonToolBar) palette).add(blockToolActions[i]);
		} 

		// Add tool for simulation mode.
		// The simulation mode is considered as a separate tool.
		( (RolloverButtonToolBar) palette).add( (LogoToggleAction)
			foo.getAction("SimulationToolAction") ) ;

		( (RolloverButtonToolBar) palette).add( (LogoToggleAction)
			foo.getAction("OnlineTestToolAction") ) ;
	} 

	/**
	 * hw must not be null. The action is enabled exactly when hw supports "onlineTest".
	 */
	protected void setOnlineTestActivated( Hardware hw) {
		// Enable the online test only if the new hardware supports it.
		getActionFactory().getAction("OnlineTestToolAction").setActivated(hw.supports("onlineTest"));
	} 


}
