package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.action.ShowSimulationPaletteAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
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
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tool used while the wiring diagram is simulated. Clicks on input block figures change their
 * simulated signals, and activate and deactivate switch the simulation manager in and out of
 * simulation mode.
 */
public class SimulationTool extends LogoAbstractTool {

  protected LogoComfort fEditor = null;

  protected Vector fDialogs = new Vector();

  /** Figure whose input signal is being changed */
  protected transient Figure fSimulationButtonFigure = null;

  /**
   * Indicates if the mouse pointer is actually inside the figure the
   * change of signal has been started.
   */
  protected transient boolean fInsideFigure = false;

  /** SwitchCursor of the button to switch two states */
  protected transient Cursor fSwitchCursor = null;

  /** Cursor of the button which is switched by a key */
  protected transient Cursor fKeyCursor = null;

  /** Cursor which shows the cursor with the icon of a slider */
  protected transient Cursor fAnalogCursor = null;

  // classes for the simulation
  private SimulationManager fSimulationManager;
  private OfflineInterpreter fInterpreter;
  private SimulationControl fSimulationControl;
  private JComponent fSimulationToolbar;
  private ArrayList fSimulationEndListener;

  /**
   * The interpreter and toolbar are built once per tool. The view's model must be a LogoDrawing or
   * the cast fails here.
   */
  public SimulationTool(LogoComfort editor) {
    fEditor = editor;
    createCursors();
    // create simulation classes
    fInterpreter = new OfflineInterpreter(((LogoDrawing)fEditor.getView().getModel()).getWiringDiagram());
    fSimulationManager = new SimulationManager(fEditor, fInterpreter);
    fSimulationControl = new SimulationControl(fSimulationManager);

    fSimulationToolbar = new JToolBar();

    fSimulationToolbar.setName("Simulation Toolbar");
    CSH.setHelpIDString(fSimulationToolbar, "toolbar.simulation");

    ((JToolBar) fSimulationToolbar).setFloatable(false);
    // Three components follow: the input block bar, the output block bar and the control toolbar.
    fSimulationToolbar.setLayout(new ToolBarLayout(3));

    fSimulationToolbar.add(fSimulationManager.getInputBlockBar());
    fSimulationToolbar.add(fSimulationManager.getOutputBlockBar());
    fSimulationToolbar.add(fSimulationControl.getToolbar());
  }

  protected void finalize() throws Throwable {
  }

  /**
   * @see Tool#activate(DrawingView)
   */
  public void activate(DrawingView view) {
    // Clicks in this tool never select figures, so any selection left over from editing is
    // dropped.
    super.activate(view);
    view.clearSelection();

    // The toolbar is shown only if the palette toggle action is selected.
    boolean simulationPaletteVisible = 
    	((ShowSimulationPaletteAction)fEditor.
    		getActionFactory().getAction(
    			"ShowSimulationPaletteAction")).
    			isSelected();

    fSimulationManager.setSimulationMode(true);
    fSimulationToolbar.setVisible(simulationPaletteVisible);

    // The toolbar is mounted in the "Simulation" panel before the label updater starts.
    setComponentInApplication(view);
    fSimulationControl.getLabelUpdater().start();
  }

  /**
   * this method is used by a sub-created dialog to register itself.
   * if the simulation ends, all these dialogs will be closed with a confirmation query.
   *
   * @param aDialog JDialog to register itself.
   *
   */
  public void addOpenDialog(JDialog aDialog) {
    // Entries must be SplittedDlg instances, because deactivate casts each one. The list is
    // emptied on deactivate, so a dialog has to register again for each session.
    fDialogs.add(aDialog);
  }

  /**
   * method to change signal
   *
   * @param aBlockFigure which is to check if reaction on operation is necessary.
   *
   */
  protected void changeInputSignal(BlockFigure aBlockFigure) {
    // Remembered so that mouseUp sends the release to the same input.
    fSimulationButtonFigure = aBlockFigure;
    fInsideFigure = true;

    //notify the input that it has been pressed
    InputBlock ib = getInputBlock(aBlockFigure.getBlock());
    // Callers pass only figures whose block is an InputBlock. Only an InputSimulationParameter is
    // told about the press; other parameter types are left unchanged.
    if (ib.getSimulationParameter() instanceof InputSimulationParameter) {
      ((InputSimulationParameter)ib.getSimulationParameter()).inputPressed();
    }
  }

  /**
   * Each hot spot is the image's top-left corner. If an image fails to load, that cursor and the
   * ones after it stay null, and mouseMove then leaves the cursor unchanged for those modes.
   */
  public void createCursors() {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Image i;
    try {
      i = Global.getImage("SwitchCursor.gif");
      fSwitchCursor = tk.createCustomCursor(i,
          new Point(0, 0), "SwitchCursor");
      i = Global.getImage("KeyCursor.gif");
      fKeyCursor = tk.createCustomCursor(i,
          new Point(0, 0), "KeyCursor");
      i = Global.getImage("AnalogCursor.gif");
      fAnalogCursor = tk.createCustomCursor(i,
          new Point(0, 0), "AnalogCursor");
    }
    catch (Exception e) {
      // cursors stay unset if the images cannot be loaded
    }

  }

  /**
   * @see Tool#deactivate(DrawingView)
   */
  public void deactivate(DrawingView view) {
    //close interpreter
    fInterpreter.getStateMachine().addInput("terminate");
    // Simulation mode is left only after the interpreter has been sent "terminate".
    fSimulationManager.setSimulationMode(false);
    fSimulationControl.getLabelUpdater().stop();

    //close all open dialogs
    int count = fDialogs.size();
    // Hidden dialogs are skipped. Visible ones are closed through closeDialogWithQuery, which asks
    // the user first.
    for (int i = 0; i < count; i++) {
      if (((SplittedDlg)fDialogs.elementAt(i)).isVisible()) {
        ( (SplittedDlg) fDialogs.elementAt(i)).closeDialogWithQuery();
      }
    }

    // Emptied so that dialogs from this session are not closed again on the next deactivate.
    fDialogs.removeAllElements();
    //rewrite old cursor
    view.setCursor(Cursor.getDefaultCursor());

    //notify the simulation end listeners

    Iterator iter = ( (ArrayList) getSimulationEndListener().clone()).iterator();
    // This iterates over a copy, so a listener may add or remove listeners from within
    // simulationDeactivated without disturbing the loop.
    while (iter.hasNext()) {
      ( (SimulationEndListener) iter.next()).simulationDeactivated();
    }
    // Listeners must register again for the next session. The getter creates a fresh list on
    // demand.
    fSimulationEndListener = null;

    // repaint screen
    final LogoDrawingView logoDrawingView = (LogoDrawingView)view;
    // The repaint is queued on the event thread, so it runs after the current event has been
    // handled.
    Runnable r = new Runnable() {
      public void run() {
        logoDrawingView.repaint();
      }
    };
    SwingUtilities.invokeLater(r);

    fSimulationToolbar.setVisible(false);
  }


  /**
   * Terminates the interpreter and leaves simulation mode when the editor ends.
   *
   * @param editor the editor which has ended
   *
   */
  public void editorEnded(Editor editor) {
    super.editorEnded(editor);
    // Unlike deactivate, this neither closes dialogs nor notifies the end listeners.
    fInterpreter.getStateMachine().addInput("terminate");
    fSimulationManager.setSimulationMode(false);
  }

  /**
   * Reaction on mouse press for the change method
   *
   * @param e MouseEvent
   * @param x absolute x - koordinate of mouse event
   * @param y absolute y - koordinate of mouse event
   *
   */
  public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
    // Right-button presses are ignored here and in mouseUp, so a right click never presses or
    // releases an input.
    if (SwingUtilities.isRightMouseButton(e)) {
      return;
    }

    // Cleared so that a mouseUp after a press outside an input block sends no release.
    fSimulationButtonFigure = null;
    // The hit test uses the event coordinates, not the x and y parameters.
    Figure figure = view.drawing().findFigure(e.getX(), e.getY());
    if (! (figure instanceof BlockFigure)) {
      return;
    }
    BlockFigure blockFigure = (BlockFigure)figure;

    // Ctrl with a double click opens the parameter dialog for any block. Ctrl with a single click
    // does nothing.
    if (e.isControlDown()) {
      if (e.getClickCount() == 2) {
        showParameterDialog(view, blockFigure);
      }
    }
    else {
      Block block = getInputBlock(blockFigure.getBlock());
      // A double click without Ctrl presses an input block and opens the parameter dialog for any
      // other block.
      if (e.getClickCount() == 2) {
        if (block instanceof InputBlock) {
          changeInputSignal(blockFigure);
        }
        else {
          showParameterDialog(view, blockFigure);
        }
      }
      else {
        // A NullPointerException, for example from a missing simulation parameter, ends the click
        // without effect.
        try {
          // Single click: analog inputs get the value slider, switch mode 2 gets the frequency
          // slider, and other inputs are pressed. Non-input blocks do nothing.
          fInsideFigure = false;
          if (block instanceof InputBlock) {
            if (block instanceof AnalogInputBlock) {
              showAnalogSlider(blockFigure, x, y, view);
            }
            else if ( ( (InputSimulationParameter)block.getSimulationParameter()).
                     getSwitchMode() == 2) {
              showFrequencySlider(blockFigure, x, y, view);
            }
            else {
              changeInputSignal(blockFigure);
            }
          }
        }
        catch (NullPointerException npe) {
        }
      }
    }
  }

  /**
   * The drag gesture is traded like an move gesture.
   * So it is possible if a mouse button is pressed and leaves the figure to calculate the current event.
   *
   * @param e MouseEvent
   * @param x absolute x - coordinate of mouse event
   * @param y absolute y - coordinate of mouse event
   *
   */
  public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
    // Forwarded so that the cursor keeps following the pointer while a button is held down.
    mouseMove(e, x, y, view);
  }

  /**
   * Reaction on mouse move for the change method
   *
   * @param e MouseEvent
   * @param x absolute x - koordinate of mouse event
   * @param y absolute y - koordinate of mouse event
   *
   */
  public void mouseMove(MouseEvent e, int x, int y, DrawingView view) {

    BlockFigure bF;
    Figure f = view.drawing().findFigure(e.getX(), e.getY()); //primary figure (frontmost)

    // set the cursor according to the switch mode of the input
    if (f instanceof BlockFigure){
      bF = (BlockFigure) f;

      InputBlock inputBlock = getInputBlock(bF.getBlock());
      
      // Modes 1 and 8 show the key cursor, mode 0 the switch cursor, and modes 2 and 4 the analog
      // cursor. Any other mode, and any block that is not an input, keeps the current cursor; only
      // empty space resets it to the default.
      if (inputBlock != null){
        // The parameter of every input block must be an AbstractInputSimulationParameter or this
        // cast fails.
        AbstractInputSimulationParameter ISP = (AbstractInputSimulationParameter) inputBlock.getSimulationParameter();
        if (ISP != null) {
          Cursor newCursor = null;
          int currentSwitchMode = ISP.getSwitchMode();
          if (currentSwitchMode == 1 ||
        	  currentSwitchMode == 8) {
            newCursor = fKeyCursor;
          }
          if (currentSwitchMode == 0) {
            newCursor = fSwitchCursor;
          }
          if (currentSwitchMode == 2 ||
        	  currentSwitchMode == 4) {
            newCursor = fAnalogCursor;
          }
          if (newCursor != null) {
            ( (Component) view).setCursor(newCursor);
          }
        }
      }
    }
    else {
      ( (Component) view).setCursor(Cursor.getDefaultCursor());
    }


  }

  /**
   * Reaction on mouse release for the change method
   *
   * @param e MouseEvent
   * @param x absolute x - koordinate of mouse event
   * @param y absolute y - koordinate of mouse event
   *
   */
  public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
    if (SwingUtilities.isRightMouseButton(e)) {
      return;
    }

    BlockFigure bF;
    // fSimulationButtonFigure is not cleared here, only on the next mouseDown.
    if (fSimulationButtonFigure != null){
      bF = (BlockFigure) fSimulationButtonFigure;
      InputBlock inputBlock = getInputBlock(bF.getBlock());
      if (inputBlock != null) {
        if (inputBlock.getSimulationParameter() instanceof InputSimulationParameter) {
          ( (InputSimulationParameter) inputBlock.getSimulationParameter()).
              inputReleased();
        }
      }
    }
  }

  /**
   * This is a typecast method that returns a InputBlock Instance.
   * Every block that is not an InputBlock, and every null - pointer,
   * makes the function return a null pointer.
   *
   * @param block Input is a Block instance
   * @return InputBlock this is a part of the algorithm - classes
   *
   */
  protected InputBlock getInputBlock(Block block) {
    // instanceof is false for null, so a null block also yields null.
    if (block instanceof InputBlock) {
      return (InputBlock) block;
    }
    else {
      return null;
    }
  }

  /**
   * A method to show and set the input value of an analog input.
   * The value is shown on a slider which pops up next to the figure.
   *
   * @param blockFigure show the slider of this AnalogInputFigure
   * @param x absolute x - coordinate of the mouse event in the drawing view
   * @param y absolute y - coordinate of the mouse event in the drawing view
   * @param drawingView the view to open the slider at
   *
   */
  protected void showAnalogSlider(final BlockFigure blockFigure, int x, int y,
                                  DrawingView drawingView) {
    final Block block = blockFigure.getBlock();
    // The block's parameter must be an AnalogInputSimulationParameter.
    final AnalogInputSimulationParameter aisp = (AnalogInputSimulationParameter) block.getSimulationParameter();
    JPopupMenu popup = new LogoJPopupMenu();

    final JSlider slider = new JSlider();
    // The limits and the value are truncated to int, e.g. 9.7 becomes 9.
    slider.setMinimum((int) aisp.getMinValue());
    slider.setMaximum((int) aisp.getMaxValue());
    slider.setValue( (int) aisp.getExternAnalogValue());
    // Every slider change is written at once, including intermediate values while dragging.
    slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          aisp.setExternAnalogValue(slider.getValue());
        }
    });
    slider.setPaintTrack(true);
    popup.setLayout(new BorderLayout());
    popup.add(slider, BorderLayout.CENTER);
    popup.add(new JLabel(String.valueOf(slider.getMinimum())), BorderLayout.WEST);
    popup.add(new JLabel(String.valueOf(slider.getMaximum())), BorderLayout.EAST);
    // displayBox is in drawing coordinates and is scaled by the zoom percentage, e.g. zoom 150
    // turns x 200 into 300.
    Rectangle r = blockFigure.displayBox();
    double zoomFactor = ( (LogoDrawingView) drawingView).getZoomManager().
        getZoom() / 100.0;
    r.x = (int) (r.x * zoomFactor);
    r.y = (int) (r.y * zoomFactor);
    r.width = (int) (r.width * zoomFactor);
    r.height = (int) (r.height * zoomFactor);
    // The slider ends at the figure's left edge, with its bottom 10 pixels above the figure's
    // bottom edge.
    popup.show( (Component) drawingView,
               r.x - slider.getPreferredSize().width,
               r.y + r.height - slider.getPreferredSize().height - 10);
    slider.repaint();
  }

  /**
   * In analogy to showAnalogSlider this handles frequency inputs of digital inputs,
   * which behave like analog inputs.
   *
   * @param blockFigure show the slider of this block figure
   * @param x absolute x - coordinate of the mouse event in the drawing view
   * @param y absolute y - coordinate of the mouse event in the drawing view
   * @param drawingView the view to open the slider at
   *
   */
  protected void showFrequencySlider(final BlockFigure blockFigure, int x,
                                     int y, DrawingView drawingView) {
    final Block block = blockFigure.getBlock();
    // Same as showAnalogSlider, except that the parameter must be an InputSimulationParameter and
    // the popup opens at the figure's lower edge.
    final AbstractInputSimulationParameter aisp = (InputSimulationParameter) block.getSimulationParameter();
    JPopupMenu popup = new LogoJPopupMenu();

    final JSlider slider = new JSlider();
    slider.setMinimum( (int) aisp.getMinValue());
    slider.setMaximum( (int) aisp.getMaxValue());
    slider.setValue( (int) aisp.getExternAnalogValue());
    slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          aisp.setExternAnalogValue(slider.getValue());
        }
    });
    slider.setPaintTrack(true);
    popup.setLayout(new BorderLayout());
    popup.add(slider, BorderLayout.CENTER);
    popup.add(new JLabel(String.valueOf(slider.getMinimum())), BorderLayout.WEST);
    popup.add(new JLabel(String.valueOf(slider.getMaximum())), BorderLayout.EAST);
    Rectangle r = blockFigure.displayBox();
    double zoomFactor = ( (LogoDrawingView) drawingView).getZoomManager().
        getZoom() / 100.0;
    r.x = (int) (r.x * zoomFactor);
    r.y = (int) (r.y * zoomFactor);
    r.width = (int) (r.width * zoomFactor);
    r.height = (int) (r.height * zoomFactor);

    popup.show( (Component) drawingView,
               r.x - slider.getPreferredSize().width,
               r.y + r.height);
  }

  /**
   * Selects the block figure and opens its parameter dialog.
   *
   * @param view DrawingView which contains the selection to be edited
   *
   */
  protected void showParameterDialog(DrawingView view, BlockFigure blockFigure){
    // The properties action is invoked without arguments, so the figure reaches it through the
    // selection.
    view.clearSelection();
    view.addToSelection(blockFigure);
    ActionManager actionManager =((Editor) view.editor()).getActionManager();
    LogoAction action = actionManager.getActionFactory(). getAction("EditBlockPropertiesAction");
    actionManager.invokeAction(action);
  }

  /**
   *
   * Method to hide some dialogs on simulation level
   *
   * @see Editor#editorDeactivated
   */
  public void editorDeactivated(Editor editor) {
    super.editorDeactivated(null);
    fSimulationManager.getMessageWindow().setEditorActivated(false);
    fSimulationManager.getPIControllerWindow().setEditorActivated(false);
    fSimulationToolbar.setVisible(false);
  }

  /**
   *
   * Method to show some dialogs on simulation level
   *
   * @see Editor#editorActivated
   */
  public void editorActivated(Editor editor) {
    super.editorActivated(null);
    // Unlike activate, this shows the toolbar regardless of the palette toggle.
    JComponent c = editor.getApplicationSurface().getWindowManager().getToolbarPanel("Simulation", BorderLayout.SOUTH);
    c.add(fSimulationToolbar);
    fSimulationManager.getMessageWindow().setEditorActivated(true);
    fSimulationManager.getPIControllerWindow().setEditorActivated(true);
    fSimulationToolbar.setVisible(true);
  }

  protected void setComponentInApplication(DrawingView view) {
    ApplicationSurface applicationSurface = ((LogoComfort)view.editor()).getApplicationSurface();
    
    JComponent c = applicationSurface.getWindowManager().getToolbarPanel("Simulation", BorderLayout.SOUTH);
    // Adding a component that already has a parent moves it, so repeated calls never duplicate the
    // toolbar.
    c.add(fSimulationToolbar);
    
    // Revalidated so the panel lays out the newly added toolbar.
    applicationSurface.revalidate();
  }

  /**
   * Add a listener to the listener list.
   *
   * @param listener The listener to add.
   */
  public void addSimulationEndListener(SimulationEndListener listener) {
    ArrayList simulationEndListener = getSimulationEndListener();
    // Duplicates are ignored, so each listener is notified once per deactivate.
    if (!simulationEndListener.contains(listener)) {
      simulationEndListener.add(listener);
    }
  }

  /**
   * Removes a listener from the listener list. The same listener must
   * have been registered previously.
   *
   * @param listener The listener to remove.
   */
  public void removeSimulationEndListener(SimulationEndListener listener) {
    // Removing a listener that was never added has no effect.
    getSimulationEndListener().remove(listener);
  }


  /**
   * Created lazily. After deactivate this returns a new empty list.
   */
  public ArrayList getSimulationEndListener() {
    if (fSimulationEndListener == null) {
      fSimulationEndListener = new ArrayList();
    }
    return fSimulationEndListener;
  }

}
