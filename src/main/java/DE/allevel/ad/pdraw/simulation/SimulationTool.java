/*
 * Runs the drawing tool that is active while a wiring diagram is simulated. The constructor wires
 * an OfflineInterpreter over the view's drawing into a SimulationManager and a SimulationControl,
 * and builds a toolbar from their three bars. activate puts the manager into simulation mode and
 * starts the label updater. deactivate reverses that, sends "terminate" to the interpreter's state
 * machine, closes open dialogs and notifies the end listeners, then drops them. Mouse handlers
 * press, release or slide the simulation parameters of input blocks and pick a cursor from each
 * input's switch mode. editorActivated and editorDeactivated add and remove the toolbar panel.
 */
package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.action.ShowSimulationPaletteAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimulationTool extends LogoAbstractTool implements RunningTool {

	/**
	 * Its view's drawing supplies the wiring diagram, and it is passed on to the
	 * SimulationManager.
	 */
	protected LogoComfort fEditor = null;

	/**
	 * deactivate casts every entry to SplittedDlg, so only SplittedDlg instances may be added
	 * through addOpenDialog.
	 */
	protected Vector fDialogs = new Vector(); // contains JDialogs for user interface dialogs while running simulation

	/**
	 * mouseDown resets this to null, and changeInputSignal sets it, so mouseUp only releases an
	 * input pressed by the current click.
	 */
	protected transient Figure fSimulationButtonFigure = null;

	/**
	 * changeInputSignal sets this to true, and it is cleared before a single click is dispatched.
	 */
	protected transient boolean fInsideFigure = false;

	// Diferent cursors while simulate
	protected transient java.awt.Cursor fSwitchCursor = null;

	/**
	 * Used for switch modes 1 and 8; fSwitchCursor serves mode 0 and fAnalogCursor modes 2 and 4.
	 * Any of them stays null if createCursors fails first.
	 */
	protected transient java.awt.Cursor fKeyCursor = null;

	protected transient java.awt.Cursor fAnalogCursor = null;

	private SimulationManager fSimulationManager;

	private OfflineInterpreter fInterpreter;

	private SimulationControl fSimulationControl;

	private JComponent fSimulationToolbar;

	/**
	 * Created lazily by getSimulationEndListener and set back to null in deactivate, so each
	 * activation starts with no listeners.
	 */
	private ArrayList fSimulationEndListener;

	private WiringDiagram fWiringDiagram;

	/**
	 * Written only by iniNetworkToolbar; until then it is false and setSimulateInNetwork does
	 * nothing.
	 */
	private boolean fSupportNetwork;

	/**
	 * These three buttons are created at most once by iniNetworkToolbar and added to the control
	 * toolbar; later calls only show, hide or enable them.
	 */
	private JToggleButton fNetworkSimulationButton;

	private JToggleButton fDataTableButton;

	private JToggleButton fMsgOfflineButton;

	private boolean fEnableMessageOfflineTest = true;
	
	public boolean isMsgOfflineTestEnabled() {
		return fEnableMessageOfflineTest;
	}
	
	public void setMsgOfflineTestEnabled(boolean enabled) {
		fEnableMessageOfflineTest = enabled;
	}

	/**
	 * Order matters: the interpreter needs the drawing, the manager needs the interpreter, and the
	 * control wraps the manager. The toolbar can only be filled once both exist.
	 */
	public SimulationTool(LogoComfort editor) {
		fEditor = editor;

		// Assumes the editor's view model is a LogoDrawing; any other model fails this cast.
		LogoDrawing drawing = (LogoDrawing) fEditor.getView().getModel();
		fWiringDiagram = drawing.getWiringDiagram();
		createCursors();

		fInterpreter = new OfflineInterpreter(drawing);

		fSimulationManager = new SimulationManager(fEditor, fInterpreter);
		fSimulationControl = new SimulationControl(fSimulationManager);

		fSimulationToolbar = new JToolBar();
		fSimulationToolbar.setName("Simulation Toolbar");
		CSH.setHelpIDString(fSimulationToolbar, "toolbar.simulation");
		((JToolBar) fSimulationToolbar).setFloatable(false);
		fSimulationToolbar.setLayout(new ToolBarLayout(3));
		
		// The order of these adds sets the order of the sub-bars in the toolbar.
		fSimulationToolbar.add(fSimulationManager.getInputBlockBar());
		fSimulationToolbar.add(fSimulationManager.getOutputBlockBar());
		fSimulationToolbar.add(fSimulationControl.getToolbar());
	}

	/**
	 * Only logs in debug mode; it releases nothing.
	 */
	protected void finalize() throws Throwable {
		if (Global.debug)
			System.out.println("finalize: " + this);
	}

	public void activate(DrawingView view) {
		super.activate(view);
		AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager) Application
				.getInstance().getActiveMDIManager();
		// The title state passed here is 2, and deactivate passes 0.
		mdiManager.updateSimulatedViewTitle((LogoDrawingView) view, 2);
		view.clearSelection();

		// The toolbar is shown only when the palette action is selected.
		boolean simulationPaletteVisible = ((ShowSimulationPaletteAction) fEditor
				.getActionFactory().getAction("ShowSimulationPaletteAction"))
				.isSelected();

		// Network simulation starts from a property that defaults to false. It has no effect
		// unless iniNetworkToolbar found network support.
		setSimulateInNetwork(LogoProperties.instance().getBooleanProperty(
				"simulation.simulateInNetworkAuto", false));
		fSimulationManager.setSimulationMode(true);

		fSimulationToolbar.setVisible(simulationPaletteVisible);
		setComponentInApplication(view);
		// Paired with the stop call in deactivate.
		fSimulationControl.getLabelUpdater().start();
	}

	public void addOpenDialog(JDialog dialog) {
		fDialogs.add(dialog);
	}

	/**
	 * The figure's block must be an InputBlock. Otherwise getInputBlock yields null and the next
	 * call throws NullPointerException. The figure is recorded even when the parameter is not an
	 * InputSimulationParameter.
	 */
	protected void changeInputSignal(BlockFigure figure) {
		fSimulationButtonFigure = figure; // for mouseUp(...)
		fInsideFigure = true; // possible to simulate more than one branch
		InputBlock block = getInputBlock(figure.getBlock());
		if (block.getSimulationParameter() instanceof InputSimulationParameter) {
			InputSimulationParameter isp = (InputSimulationParameter) block
					.getSimulationParameter();
			isp.inputPressed();
		}
	}

	/**
	 * Every image is scaled for the simulation toolbar, and each hotspot is the top-left corner
	 * (0,0).
	 */
	public void createCursors() {
		java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		try {

			Image image = null;

			image = ImageScaleUtil.getInstance().getScaleImage("Simulation_Modify.png",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
			fSwitchCursor = toolkit.createCustomCursor(image,
					new java.awt.Point(0, 0), "SwitchCursor");

			image = ImageScaleUtil.getInstance().getScaleImage("Simulation_Modify.png",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
			fKeyCursor = toolkit.createCustomCursor(image,
					new java.awt.Point(0, 0), "KeyCursor");

			image = ImageScaleUtil.getInstance().getScaleImage("AnalogCursor.gif",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
			fAnalogCursor = toolkit.createCustomCursor(image,
					new java.awt.Point(0, 0), "AnalogCursor");
		} catch (Exception ex) {
			return;
		}
	}

	public void deactivate(DrawingView view) {
		AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager) Application
				.getInstance().getActiveMDIManager();
		mdiManager.updateSimulatedViewTitle((LogoDrawingView) view, 0);
		// Stops the interpreter before simulation mode is switched off.
		fInterpreter.getStateMachine().addInput("terminate");
		setSimulateInNetwork(false);
		fSimulationManager.setSimulationMode(false);
		fSimulationControl.getLabelUpdater().stop();
		
		// Only visible dialogs are closed with a query, but the list is emptied in every case.
		int count = fDialogs.size();
		for (int i = 0; i < count; i++) {
			if (((SplittedDlg) fDialogs.elementAt(i)).isVisible()) {
				((SplittedDlg) fDialogs.elementAt(i)).closeDialogWithQuery();
			}
		}
		fDialogs.removeAllElements();
		view.setCursor(java.awt.Cursor.getDefaultCursor());
		// Iterates over a clone so a listener may remove itself inside simulationDeactivated
		// without breaking the iteration.
		Iterator iter = ((ArrayList)getSimulationEndListener().clone()).iterator();
		while(iter.hasNext()){
			SimulationEndListener listener = (SimulationEndListener) iter.next();
			listener.simulationDeactivated();
		}
		fSimulationEndListener = null;
		final LogoDrawingView logoDrawingView = (LogoDrawingView)view;
		// The repaint is queued on the event dispatch thread, so it runs after the current event
		// has finished.
		Runnable r = new Runnable(){
			public void run() {
				logoDrawingView.repaint();
			}
		};
		SwingUtilities.invokeLater(r);
		
		fSimulationToolbar.setVisible(false);

		// Removes the panel that initToolbarPanel created around the toolbar, not just the toolbar
		// itself.
		if (fSimulationToolbar.getParent() != null) {
			Application.getInstance().getWindowManager().getViewPanel().remove(fSimulationToolbar.getParent());
		}
	}

	/**
	 * Stops the interpreter, network mode and simulation mode. Unlike deactivate, it leaves the
	 * label updater and open dialogs alone.
	 */
	public void editorEnded(Editor editor) {
		super.editorEnded(editor);
		fInterpreter.getStateMachine().addInput("terminate");
		setSimulateInNetwork(false);
		fSimulationManager.setSimulationMode(false);
	}

	/**
	 * Right clicks are ignored. Ctrl with a double click opens the parameter dialog. A plain
	 * double click presses an input or opens the dialog for other blocks. A single click on an
	 * input opens the analog slider, the frequency slider (switch mode 2), or presses the input.
	 * For example, a single click on a digital input in mode 0 calls inputPressed, and the
	 * matching mouseUp calls inputReleased.
	 */
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {

		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		// Anzeigen/Verbergen ueber den Arrow-Image-Button:
		Figure insideFigure = view.drawing().findFigureInside(e.getX(),
				e.getY());
		// Handling continues after the hide/show action, so the same click can also reach a block.
		// Both lookups use the raw event coordinates rather than x and y.
		if (insideFigure instanceof ArrowImageFigure) {
			ActionManager actionManager = ((Editor) (view.editor()))
					.getActionManager();
			HideShowAction hideShowAction = (HideShowAction) actionManager
					.getActionFactory().getAction("HideShowAction");
			hideShowAction
					.setArrowImageBeforeClick((ArrowImageFigure) insideFigure);
			actionManager.invokeAction(hideShowAction);
		}

		fSimulationButtonFigure = null;
		Figure figure = view.drawing().findFigure(e.getX(), e.getY());
		if (!(figure instanceof BlockFigure)) {
			// kein Block
			return;
		} else {
			// Mausclick auf Block
			BlockFigure blockFigure = (BlockFigure) figure;
			if (e.isControlDown()) {
				// Mit gedruecktem Ctrl zeigt ein Doppelklick den Parameterdialog
				if (e.getClickCount() == 2) {
					showParameterDialog(view, blockFigure);
				}
			} else {
				// A non-input block becomes null here, so a double click on it opens the parameter
				// dialog.
				Block block = getInputBlock(blockFigure.getBlock());
				if (e.getClickCount() == 2) {
					if (block instanceof InputBlock) {
						changeInputSignal(blockFigure);
					} else {
						showParameterDialog(view, blockFigure);
					}
				} else {
					// A null simulation parameter makes getSwitchMode throw NullPointerException.
					// It is swallowed, so the click does nothing.
					try {
						fInsideFigure = false;
						if (block instanceof InputBlock) {
							// Analog inputs are tested first because they also fall inside the
							// InputBlock branch.
							if (block instanceof AnalogInputBlock) {
								showAnalogSlider(blockFigure, x, y, view);
							} else if (((InputSimulationParameter) block
									.getSimulationParameter()).getSwitchMode() == 2) {
								showFrequencySlider(blockFigure, x, y, view);
							} else {
								changeInputSignal(blockFigure);
							}
						}
					} catch (NullPointerException npex) {
					}
				}
			}
		}
	}

	/**
	 * The cursor follows the same switch-mode rules as on a plain move.
	 */
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		// Cursor auch beim Ziehen aktualisieren
		mouseMove(e, x, y, view);
	}

	/**
	 * Any other switch mode, or a block that is not an input, keeps the current cursor. Only empty
	 * space resets it to the default.
	 */
	public void mouseMove(MouseEvent e, int x, int y, DrawingView view) {
		Figure figure = view.drawing().findFigure(e.getX(), e.getY());

		if (figure instanceof BlockFigure) {
			BlockFigure bF = (BlockFigure) figure;
			InputBlock inputBlock = getInputBlock(bF.getBlock());
			if (inputBlock != null) {
				AbstractInputSimulationParameter inputSimulationParameter = (AbstractInputSimulationParameter) inputBlock
						.getSimulationParameter();
				if (inputSimulationParameter != null) {
					Cursor newCursor = null;
					int currentSwitchMode = inputSimulationParameter
							.getSwitchMode();
					if (currentSwitchMode == 1
							|| currentSwitchMode == 8) {
						newCursor = fKeyCursor;
					}
					if (currentSwitchMode == 0) {
						newCursor = fSwitchCursor;
					}
					if (currentSwitchMode == 2
							|| currentSwitchMode == 4) {
						newCursor = fAnalogCursor;
					}
					if (newCursor != null) {
						((Component) view).setCursor(newCursor);
					}
				}
			}
		} else {
			((Component) view).setCursor(java.awt.Cursor.getDefaultCursor());
		}
	}

	/**
	 * Releases only what changeInputSignal pressed during the last left-button mouseDown.
	 */
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		if (fSimulationButtonFigure != null) {
			BlockFigure bF = (BlockFigure) fSimulationButtonFigure;
			InputBlock inputBlock = getInputBlock(bF.getBlock());
			if (inputBlock != null) {
				if (inputBlock.getSimulationParameter() instanceof InputSimulationParameter) {
					((InputSimulationParameter) inputBlock
							.getSimulationParameter()).inputReleased();
				}
			}
		}

	}

	/**
	 * Liefert den Block als InputBlock, sonst null.
	 */
	protected InputBlock getInputBlock(Block block) {
		// Returns null for a null block as well.
		if (block instanceof InputBlock) {
			return (InputBlock) block;
		}
		return null;
	}

	/**
	 * The slider range and value are the parameter's values truncated to int, and each change is
	 * written straight back. The display box is scaled by zoom/100. For example, box x=200, y=100,
	 * height 40 at zoom 150 becomes x=300, y=150, height 60. With a preferred slider size of 200
	 * by 20, the popup opens at (100, 180): left of the block, bottom-aligned 10 pixels up.
	 */
	protected void showAnalogSlider(BlockFigure blockFigure, int x, int y,
			DrawingView drawingView) {
		Block block = blockFigure.getBlock();

		final AnalogInputSimulationParameter aisp = (AnalogInputSimulationParameter) block
				.getSimulationParameter();
		JPopupMenu popup = new LogoJPopupMenu();
		final JSlider slider = new JSlider();
		slider.setMinimum((int) aisp.getMinValue());
		slider.setMaximum((int) aisp.getMaxValue());
		slider.setValue((int) aisp.getExternAnalogValue());
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				aisp.setExternAnalogValue(slider.getValue());
			}
		});
		slider.setPaintTrack(true);

		popup.setLayout(new java.awt.BorderLayout());
		popup.add(slider, java.awt.BorderLayout.CENTER);
		popup.add(new JLabel(String.valueOf(slider.getMinimum())),
				java.awt.BorderLayout.WEST);
		popup.add(new JLabel(String.valueOf(slider.getMaximum())),
				java.awt.BorderLayout.EAST);

		Rectangle r = blockFigure.displayBox();
		double zoomFactor = ((LogoDrawingView) drawingView).getZoomManager()
				.getZoom() / 100.0;
		// The compound assignment truncates each scaled coordinate to int.
		r.x *= zoomFactor;
		r.y *= zoomFactor;
		r.width *= zoomFactor;
		r.height *= zoomFactor;
		popup.show((Component) drawingView, r.x
				- slider.getPreferredSize().width, r.y + r.height
				- slider.getPreferredSize().height - 10);
		slider.repaint();
	}

	/**
	 * Works like showAnalogSlider, but the parameter must be an InputSimulationParameter. The
	 * popup opens at the block's bottom edge, with no repaint afterwards.
	 */
	protected void showFrequencySlider(BlockFigure blockFigure, int x, int y,
			DrawingView drawingView) {
		Block block = blockFigure.getBlock();
		final AbstractInputSimulationParameter aisp = (InputSimulationParameter) block
				.getSimulationParameter();
		JPopupMenu popup = new LogoJPopupMenu();
		final JSlider slider = new JSlider();
		slider.setMinimum((int) aisp.getMinValue());
		slider.setMaximum((int) aisp.getMaxValue());
		slider.setValue((int) aisp.getExternAnalogValue());
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				aisp.setExternAnalogValue(slider.getValue());
			}
		});
		slider.setPaintTrack(true);

		popup.setLayout(new java.awt.BorderLayout());
		popup.add(slider, java.awt.BorderLayout.CENTER);
		popup.add(new JLabel(String.valueOf(slider.getMinimum())),
				java.awt.BorderLayout.WEST);
		popup.add(new JLabel(String.valueOf(slider.getMaximum())),
				java.awt.BorderLayout.EAST);

		Rectangle r = blockFigure.displayBox();
		double zoomFactor = ((LogoDrawingView) drawingView).getZoomManager()
				.getZoom() / 100.0;
		r.x *= zoomFactor;
		r.y *= zoomFactor;
		r.width *= zoomFactor;
		r.height *= zoomFactor;
		popup.show((Component) drawingView, r.x
				- slider.getPreferredSize().width, r.y + r.height);
	}

	/**
	 * The selection is replaced by just this figure before EditBlockPropertiesAction is invoked.
	 */
	protected void showParameterDialog(DrawingView view, BlockFigure blockFigure) {
		view.clearSelection();
		view.addToSelection(blockFigure);

		ActionManager actionManager = ((Editor) (view.editor()))
				.getActionManager();
		LogoAction action = actionManager.getActionFactory().getAction(
				"EditBlockPropertiesAction");
		actionManager.invokeAction(action);
	}

	/**
	 * The data table window is handled only on hardware supporting "supportNetwork" and only if it
	 * exists.
	 */
	public void editorDeactivated(Editor editor) {
		super.editorDeactivated(null);

		fSimulationManager.getMessageWindow().setEditorActivated(false);
		fSimulationManager.getPIControllerWindow().setEditorActivated(false);
		if (fWiringDiagram.getHardware().supports("supportNetwork")) {
			if (fSimulationManager.getDataTableWindow() != null) {
				fSimulationManager.getDataTableWindow().setEditorActivated(
						false);
			}
		}
		fSimulationToolbar.setVisible(false);
		if (fSimulationToolbar.getParent() != null) {
			Application.getInstance().getWindowManager().getViewPanel().remove(fSimulationToolbar.getParent());
		}
	}

	/**
	 * Mirrors editorDeactivated and re-adds the toolbar to the southern "Simulation" panel.
	 */
	public void editorActivated(Editor editor) {
		super.editorActivated(null);
		JComponent c = Application.getInstance().getWindowManager().initToolbarPanel("Simulation", "South");
		c.add(fSimulationToolbar);
		fSimulationManager.getMessageWindow().setEditorActivated(true);
		fSimulationManager.getPIControllerWindow().setEditorActivated(true);
		if (fWiringDiagram.getHardware().supports("supportNetwork")) {
			if (fSimulationManager.getDataTableWindow() != null) {
				fSimulationManager.getDataTableWindow().setEditorActivated(
						true);
			}
		}
		fSimulationToolbar.setVisible(true);
	}

	/**
	 * Revalidates the application surface so the newly added toolbar panel is laid out.
	 */
	protected void setComponentInApplication(DrawingView view) {
		ApplicationSurface applicationSurface = ((LogoComfort) view.editor())
				.getApplicationSurface();
		JComponent c = Application.getInstance().getWindowManager().initToolbarPanel("Simulation", "South");
		c.add(fSimulationToolbar);
		applicationSurface.revalidate();
	}

	/**
	 * Skips a listener already present, as judged by equals.
	 */
	public void addSimulationEndListener(SimulationEndListener listener){
		ArrayList simulationEndListener = getSimulationEndListener();
		if(!simulationEndListener.contains(listener)){
			simulationEndListener.add(listener);
		}
	}
	public void removeSimulationEndListener(SimulationEndListener listener){
		getSimulationEndListener().remove(listener);
	}
	/**
	 * Returns the live list, creating it on first use.
	 */
	public ArrayList getSimulationEndListener() {
		if (fSimulationEndListener == null) {
			fSimulationEndListener = new ArrayList();
		}
		return fSimulationEndListener;
	}

	/**
	 * Network buttons are added only when the hardware supports "supportNetwork". The network
	 * button is disabled, with a different tooltip, while the IP address is empty. The
	 * message-offline button is always made present and is enabled only when the manager reports a
	 * message block.
	 */
	public void iniNetworkToolbar() {
		fSupportNetwork = fWiringDiagram.getHardware().supports(
				"supportNetwork");
		if (fSupportNetwork) {
			if (fNetworkSimulationButton == null) {
				LogoToggleAction networkAction = (LogoToggleAction) fSimulationControl
						.getActionFactory()
						.getAction(
								"DE.allevel.ad.pdraw.simulation.SimulateInOutNetworkAction");
				fNetworkSimulationButton = ((RolloverButtonToolBar) fSimulationControl
						.getToolbar()).add(networkAction);
				LogoToggleAction dataTableAction = (LogoToggleAction) fSimulationControl
						.getActionFactory()
						.getAction(
								"DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
				fDataTableButton = ((RolloverButtonToolBar) fSimulationControl
						.getToolbar()).add(dataTableAction);
			} else {
				fNetworkSimulationButton.setVisible(true);
				fDataTableButton.setVisible(true);
			}
			fNetworkSimulationButton.setEnabled(true);
			String tip = Language
					.getString("pdraw.app.createTools.addToNetwork");
			if (fWiringDiagram.getNetworkInfo().getIPAddress().equals("")) {
				tip = Language.getString("pdraw.app.createTools.ipNotSet");
				fNetworkSimulationButton.setEnabled(false);
			}
			fNetworkSimulationButton.setToolTipText(tip);
		} else {
			// Both network buttons are created together, so a non-null network button means the
			// data table button exists too.
			if (fNetworkSimulationButton != null) {
				fNetworkSimulationButton.setVisible(false);
				fDataTableButton.setVisible(false);
			}
		}
		if (fMsgOfflineButton == null) {
			LogoToggleAction msgOfflineAction = (LogoToggleAction) fSimulationControl
					.getActionFactory()
					.getAction(
							"DE.allevel.ad.pdraw.simulation.EnableMsgOfflineAction");
			fMsgOfflineButton = ((RolloverButtonToolBar) fSimulationControl
					.getToolbar()).add(msgOfflineAction);
		} else {
			fMsgOfflineButton.setVisible(true);
		}
		fMsgOfflineButton.setEnabled(fSimulationManager
				.containsMessageBlock());
		// Selects the button when a message block exists but never deselects it.
		if (fSimulationManager.containsMessageBlock()) {
			fMsgOfflineButton.setSelected(true);
		}
	}

	/**
	 * Needs iniNetworkToolbar to have created the network button first. Clicking the button makes
	 * its action run as a user click would.
	 */
	public void postSet() {
		if (fWiringDiagram.isInProject()
				&& !fNetworkSimulationButton.isSelected()) {
			fNetworkSimulationButton.doClick();
		}
	}

	/**
	 * Acts only when the requested state differs from the action's current selection; it then
	 * toggles the action and runs it on the editor's view.
	 */
	public void setSimulateInNetwork(boolean actived) {
		if (!fSupportNetwork) {
			return;
		}
		SimulateInOutNetworkAction networkAction = (SimulateInOutNetworkAction) fSimulationControl
				.getActionFactory()
				.getAction(
						"DE.allevel.ad.pdraw.simulation.SimulateInOutNetworkAction");
		if (networkAction.isSelected() != actived) {
			networkAction.setSelected(actived);
			networkAction.doIt(fEditor.getView());
		}
	}

	public SimulationManager getSimulationManager() {
		return fSimulationManager;
	}

	public WiringDiagram getWiringDiagram() {
		return fWiringDiagram;
	}

	public Interpreter getInterpreter() {
		return fInterpreter;
	}

	public ActionOwner getActionOwner() {
		return fSimulationControl;
	}

	public Editor getEditor() {
		return fEditor;
	}
}
