/*
 * Runs an online test of the open wiring diagram against a connected device. activate opens a
 * DataTransfer connection and hands it to an OnlineTestInterpreter, and a toolbar with input and
 * output simulation bars is shown. Hovering a block that has actual parameters shows a floating
 * watch button; clicking it adds a panel next to the block that shows its current parameter text,
 * and the list of watched blocks is passed to the interpreter as its requested blocks. A listener
 * on the interpreter's state machine switches visualisation on and off, shows dialogs and, on the
 * final state, closes the port. One shared instance is created by getInstance and moved to other
 * editors by initialize; activate must run before mouse and zoom events, because it sets the view.
 */
package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.SelectAreaTracker;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockOnlineObserveEvent;
import DE.allevel.ad.logo.model.BlockOnlineObserveListener;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.pdraw.action.SelectionToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.ModemManager;
import DE.allevel.ad.pdraw.app.ZoomManager;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * Editor tool that owns the interpreter, simulation manager, toolbar, watch button and
 * watched-block panels for one editor at a time.
 */
public class OnlineTestTool extends LogoAbstractTool {

  /**
   * Created lazily by getCurrentParameterComponents, so the zoom handler and reset code check it
   * for null.
   */
  private List fCurrentParameterComponents;
  /**
   * Created lazily by getWatchButton; it stays null until the first hover or activation.
   */
  private JButton fWatchButton;
  private LogoComfort fEditor;
  /**
   * Replaced by initialize when the tool moves to another editor; addWatchedBlockFigure reads its
   * hardware limits from here.
   */
  protected WiringDiagram fWiringDiagram;

  /**
   * Registered on the view's zoom manager in activate and removed in deactivate.
   */
  private class ZoomChangedHandler implements PropertyChangeListener {
    public void propertyChange(final PropertyChangeEvent evt) {
      if (evt.getPropertyName() == "zoom") {
        if (fCurrentParameterComponents != null) {
          final Iterator iter = fCurrentParameterComponents.iterator();
          while (iter.hasNext()) {
            CurrentParameterComponent currentParameterComponent;
            currentParameterComponent = (CurrentParameterComponent) iter
                .next();
            // Each panel recomputes its display position from the block's model coordinate at the
            // new zoom.
            currentParameterComponent.setZoomDependedLocation();
          }
        }
        // The button is moved only while it is visible and a block has been hovered, so it stays
        // on that block's parameter text.
        if (fWatchButton != null)
          if (fWatchButton.isVisible())
            if (fLastBlockFigure != null) {
              final ZoomManager zoomManager;
              zoomManager = ((LogoDrawingView) fView).getZoomManager();

              Point p = fLastBlockFigure.getCurrentParmeterTextPosition();
              fWatchButton.setLocation(zoomManager
                  .convertModelToDisplayCoordinates(p));
            }

      }
    }
  }

  /**
   * Rows are read live from getWatchedBlocks, so the row count follows adds and removes; column 1
   * returns the Block object itself rather than a string.
   */
  private class WatchedBlocksTableModel extends AbstractTableModel {

    private final String[] fHeaderStrings = {"Nr", "Funktion", "Aktualwert"};

    public String getColumnName(int column) {
      return fHeaderStrings[column];
    }

    public int getRowCount() {
      return getWatchedBlocks().size();
    }

    public int getColumnCount() {
      return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      Object value = null;
      Block block = (Block) getWatchedBlocks().get(rowIndex);
      switch (columnIndex) {
        case 0: {
          value = block.getNumberString();
          break;
        }
        case 1: {
          value = block;
          break;
        }
        case 2: {
          value = block.getParameter().getCurrentParameterText();
          break;
        }
        default: {
          // Not reached for column indexes below getColumnCount, which is 3.
          value = "nichts";
        }
      }
      return value;
    }

  }

  /**
   * Reacts to state machine transitions by switching visualisation, showing dialogs and cleaning
   * up when the machine ends.
   */
  private class InterpreterStateChangedListener implements
      StateMachine.StateChangedListener {

    /**
     * Visualisation state from the previous transition; initialize sets it to true when the tool
     * moves to another editor.
     */
    private boolean fVisualisationEnabled;

    public void setVisualisationEnabled(final boolean newValue) {
      fVisualisationEnabled = newValue;
    }

    /**
     * On the final state, visualisation is turned off and the port is closed and cleared. Clearing
     * fDataTransfer also ends the wait loop in deactivate, which runs only while it is non-null.
     * stopExistedOnlineTest(false) then switches the editor back to the selection tool if any view
     * still uses an online test tool.
     */
    public void finalStateReached(final StateMachine stateMachine,
        final StateMachine.State finalState) {
      fSimulationManager.setVisualisationEnabled(false);

      fDataTransfer.closePort();
      fDataTransfer = null;

      if (finalState == finalState
          .getState(OnlineTestProtocolHandler.CommunicationError.class)) {
        JOptionPane.showMessageDialog(
            (LogoDrawingView) fView,
            "Fehler bei der Kommunkation mit dem Ger\u00e4t",
            "Online test", JOptionPane.ERROR_MESSAGE);
      }
      stopExistedOnlineTest(false);
    }

    public void stateChanged(final StateMachine stateMachine,
        final StateMachine.State newState) {

      // Visualisation is on only in ConnectedTesting, OnlineTestInterrupted or DeviceTimeout;
      // every other state turns it off.
      boolean visualisationEnabled = newState == newState.getState
          (OnlineTestProtocolHandler.ConnectedTesting.class)
          || newState == newState.getState
          (OnlineTestProtocolHandler.OnlineTestInterrupted.class)
          || newState == newState.getState
          (OnlineTestProtocolHandler.DeviceTimeout.class);

      // The simulation manager is called only when the value actually changes.
      if (visualisationEnabled != fVisualisationEnabled) {
        fSimulationManager.setVisualisationEnabled(visualisationEnabled);
      }

      if (newState == stateMachine
          .getState(OnlineTestProtocolHandler.WrongProgram.class)) {
        JOptionPane.showMessageDialog(
            fEditor.getView().getViewComponent(),
            Language.getString(
                "onlineTestControl.wrongProgram",
                "The program in the software differs from the program on the device!"),
            Language.getString("pdraw.app.createTools.onlineTest",
                "Online test"), JOptionPane.INFORMATION_MESSAGE);

      }
      // When visualisation goes from on to off, simulated inputs and outputs and the panel texts
      // are cleared so stale device values are not shown.
      if (fVisualisationEnabled && !visualisationEnabled) {
        fSimulationManager.resetInputs();
        fSimulationManager.resetOutputs();
        resetCurrentParameterComponents();
      }

      if (newState == stateMachine
          .getState(OnlineTestProtocolHandler.DeviceStopped.class)) {
        JOptionPane.showMessageDialog(
            fEditor.getView().getViewComponent(),
            Language.getString(
                "onlineTestControl.deviceStopped",
                "The device was stopped."),
            Language.getString("pdraw.app.createTools.onlineTest",
                "Online test"), JOptionPane.INFORMATION_MESSAGE);
      }
      
      if (newState ==stateMachine.getState(OnlineTestProtocolHandler.WrongHardware.class) )
      {
        JOptionPane.showMessageDialog(
            fEditor.getView().getViewComponent(),
            Language.getString(
                "onlineTestControl.noConnection",
                "Onlinetest not supported by the connected device."),
            Language.getString("pdraw.app.createTools.onlineTest",
                "Online test"), JOptionPane.INFORMATION_MESSAGE);
      }

      // Stored last, so the comparisons above see the previous value.
      fVisualisationEnabled = visualisationEnabled;
    }
  }

  /**
   * Floating panel placed on the drawing view beside a watched block, with up to four text lines
   * and a close button; it listens to its block's parameter for updates.
   */
  private class CurrentParameterComponent extends JPanel implements
      ParameterUpdateListener, ActionListener {
    private JLabel[] fTextLines;
    private JButton fCloseButton;

    private BlockFigure fBlockFigure;
    private Runnable fParamUpdateThread;

    public CurrentParameterComponent(final BlockFigure blockFigure) {
      fBlockFigure = blockFigure;

      setBackground(new Color(255, 242, 238));

      setLayout(new BorderLayout());
      // Exactly four label lines; setText shows at most four tokens and hides the rest.
      fTextLines = new JLabel[4];
      final Box textPanel = new Box(BoxLayout.Y_AXIS);
      for (int i = 0; i < 4; ++i) {
        fTextLines[i] = new JLabel();
        fTextLines[i].setVisible(false);
        fTextLines[i].setOpaque(false);
        textPanel.add(fTextLines[i]);
      }
      textPanel.setAlignmentY(TOP_ALIGNMENT);
      add(textPanel, BorderLayout.CENTER);

      fCloseButton = new JButton(UIManager
          .getIcon("InternalFrame.closeIcon"));
      fCloseButton.setPreferredSize(new Dimension(16, 15));
      fCloseButton.setToolTipText(
          Language.getString("onlineTestControl.watchButtonStop"));
      fCloseButton.setIconTextGap(0);
      fCloseButton.setMargin(new Insets(0, 0, 0, 0));
      fCloseButton.setFocusable(false);
      fCloseButton.setAlignmentY(TOP_ALIGNMENT);
      add(fCloseButton, BorderLayout.EAST);

      fCloseButton.addActionListener(this);
      
      setBorder(
          BorderFactory.createLineBorder(Color.black));
      // Registers here without a null check; removal happens through the close button or
      // removeAsParameterUpdateListener.
      getBlock().getParameter().addParameterUpdateListener(this);

      // Location comes from the block's model coordinate converted by the zoom manager, so fView
      // must already be set by activate.
      setZoomDependedLocation();
      setSize(getPreferredSize());
    }

    public void setZoomDependedLocation() {
      final ZoomManager zoomManager;
      zoomManager = ((LogoDrawingView) fView).getZoomManager();
      Point p;
      p = fBlockFigure.getCurrentParmeterTextPosition();
      setLocation(zoomManager.convertModelToDisplayCoordinates(p));
    }

    /**
     * Close button: unregisters from the parameter and removes the panel from the view.
     * removeWatchedBlock then updates the interpreter's requested blocks and fires an unobserve
     * event.
     */
    public void actionPerformed(ActionEvent e) {
      getBlock().getParameter()
          .removeParameterUpdateListener(this);
      ((LogoDrawingView) fView).remove(this);
      removeWatchedBlock(getBlock());
      ((LogoDrawingView) fView).repaint();
    }

    public void addAsParameterUpdateListener() {
      final BlockParameter blockParameter = getBlock()
          .getParameter();
      if (blockParameter != null)
        blockParameter.addParameterUpdateListener(this);
    }

    public void removeAsParameterUpdateListener() {
      final BlockParameter blockParameter = getBlock()
          .getParameter();
      if (blockParameter != null)
        blockParameter.removeParameterUpdateListener(this);
    }

    /**
     * Updates are posted through SwingUtilities.invokeLater so the labels change on the event
     * thread. One Runnable is built on the first event and reused afterwards; it reads the text
     * from the parameter of the event it was built with.
     */
    public void parameterUpdated(final ParameterUpdateEvent pue) {
      if (fParamUpdateThread == null)
        fParamUpdateThread = new Runnable() {
          public void run() {
            setText(pue.getParameter().getCurrentParameterText());
            setSize(getPreferredSize());
            invalidate();
            revalidate();
          }
        };
      SwingUtilities.invokeLater(fParamUpdateThread);
    }

    public void setText(final String text) {
      // StringTokenizer with default delimiters splits on any whitespace, so each word gets its
      // own line. For example, "12.5 s" gives "12.5" and "s" on two lines. Tokens after the fourth
      // are dropped, and an empty text hides all lines.
      final StringTokenizer newLineTokenizer = new StringTokenizer(text);
      int lineCount;
      for (lineCount = 0; newLineTokenizer.hasMoreTokens()
          && lineCount < fTextLines.length; ++lineCount) {
        fTextLines[lineCount].setText(newLineTokenizer.nextToken());
        fTextLines[lineCount].setVisible(true);
      }
      // Hides lines left over from an earlier, longer text.
      for (int i = lineCount; i < fTextLines.length; ++i) {
        fTextLines[i].setVisible(false);
      }
    }

    public Block getBlock() {
      return fBlockFigure.getBlock();
    }
  }

  /**
   * Adds the block that was hovered last when the floating watch button is clicked.
   */
  private class WatchButtonHandler implements
      ActionListener {
    public void actionPerformed(final ActionEvent e) {
      // fLastBlockFigure is set only by setWatchUnwatchIcon, for a block that qualified for
      // watching.
      if (fLastBlockFigure != null) {
        addWatchedBlockFigure(fLastBlockFigure);
      }
    }
  }

  /**
   * SelectAreaTracker created by mouseDown on empty space; drag and up events are forwarded to it,
   * and mouseUp clears it.
   */
  private Tool fInteractor = null;
  /**
   * Shared tool instance returned by getInstance.
   */
  private static OnlineTestTool instance = null;
  private PropertyChangeListener fZoomValueChangedListener;
  private SimulationManager fSimulationManager;
  private OnlineTestInterpreter fInterpreter;
  private InterpreterStateChangedListener fInterpreterStateChangedListener;
  private DataTransfer fDataTransfer;
  private JComponent fOnlineTestToolbar;
  /**
   * Blocks whose current values are requested from the device; after each change the whole list is
   * passed to the interpreter.
   */
  private List fWatchedBlocks;
  /**
   * Last hovered block figure that showed the watch button.
   */
  private BlockFigure fLastBlockFigure;
  /**
   * Set in activate; the panels, the zoom handler and the watch button use it for placement.
   */
  private DrawingView fView;
  
  
  /**
   * Add a watched block.
   * 
   * @param blockFigure
   *          The figure of the new watched block.
   * @return true if the figure was added, false in other case
   */
  public boolean addWatchedBlockFigure(final BlockFigure blockFigure) {
    final Block block = blockFigure.getBlock();
    // A block that is already watched is rejected without a dialog.
    if (fWatchedBlocks.contains(block)) return false;
    
    Hardware hw = fWiringDiagram.getHardware();
    
    // The hardware's memory table gives the bytes each block class needs; without it no block can
    // be watched.
    MemoryUsageTable mut = (MemoryUsageTable)(hw.getProperty("blockActualParameterMemory"));
    if(mut == null) return false;
    // Sums the memory of the watched blocks plus the new one. For example, two watched blocks of 4
    // bytes each and a new block of 6 bytes give actsize 14.
    Iterator iter = fWatchedBlocks.iterator();
    int actsize = 0;
    while(iter.hasNext())
    {
      Block blk = (Block) iter.next();
      actsize += mut.getMemoryUsage(blk.getClass());
    }
    actsize +=  mut.getMemoryUsage(block.getClass());
    
    int maxcont = hw.getIntProperty("maxWatchedBlocksCount");
    // The count limit is checked first. With a maximum of 5 and 5 blocks already watched, 6 > 5
    // rejects the block and the dialog puts the maximum in place of %.
    if(getWatchedBlocks().size()+1 > maxcont)
    {
      JOptionPane.showMessageDialog(
          fEditor.getWindow(),
          Language.getString(
              "onlineTestControl.maxWatchedBlocks",
              "A maximum number of % blocks can be watched.",
              maxcont),
          Language.getString("pdraw.app.createTools.onlineTest",
              "Online test"), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    
    maxcont = hw.getIntProperty("maxWatchedBytesCount");
    // The comparison is strict, so a total exactly equal to maxWatchedBytesCount is accepted.
    if(actsize > maxcont)
    {
      
      JOptionPane.showMessageDialog(
          fEditor.getWindow(),
          Language.getString(
              "onlineTestControl.maxWatchedBytes",
              "A maximum number of % bytes can be transferred during online test.",
              maxcont),
          Language.getString("pdraw.app.createTools.onlineTest",
              "Online test"), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // The constructor registers the panel as parameter listener and positions it.
    final CurrentParameterComponent currentParameterComponent = new CurrentParameterComponent(
        blockFigure);

    ((LogoDrawingView) fView)
        .add(currentParameterComponent);
    // The button is hidden because the hovered block is now watched.
    getWatchButton().setVisible(false);
    ((LogoDrawingView) fView).repaint();

    getCurrentParameterComponents()
        .add(currentParameterComponent);

    // Runs after the panel is shown; it updates the interpreter's requested blocks and notifies
    // the observe listeners.
    addWatchedBlock(block);
    return true;
  }

  /**
   * Listeners for watch and unwatch events; deactivate clears them.
   */
  private List fObserveStateListeners = new ArrayList();
  
  /**
   * Reached through getInstance. The interpreter is built first, so the state listener and the
   * simulation manager can attach to it. The input bar is put in online test mode and disabled
   * before the toolbar is assembled. fView is not set here.
   */
  protected OnlineTestTool(final LogoComfort editor) {
    LogoDrawing logoDrawing = (LogoDrawing) editor.drawing();
    fWiringDiagram = logoDrawing.getWiringDiagram();

    fEditor = editor;
    fInterpreter = GetNewInterPreter(fWiringDiagram);
    fInterpreterStateChangedListener = new InterpreterStateChangedListener();
    fInterpreter.getStateMachine().addStateChangedListener(
        fInterpreterStateChangedListener);
    fSimulationManager = new SimulationManager(fEditor, fInterpreter);

    fOnlineTestToolbar = new JToolBar();
    ((JToolBar) fOnlineTestToolbar).setLayout(new ToolBarLayout(
        BoxLayout.X_AXIS));
    ((JToolBar) fOnlineTestToolbar).setFloatable(false);

    InputSimulationBar inputSimuationBar = fSimulationManager.getInputBlockBar();
    inputSimuationBar.setOnlineTestMode(true);
    inputSimuationBar.setEnabled(false);
    
    fOnlineTestToolbar.add(inputSimuationBar);
    fOnlineTestToolbar
        .add(fSimulationManager.getOutputBlockBar());
    fOnlineTestToolbar.add(new OnlineTestControl(fSimulationManager)
        .getToolbar());

    fZoomValueChangedListener = new ZoomChangedHandler();

    CSH.setHelpIDString(fOnlineTestToolbar, "toolbar.onlinetest");
  }
  
  /**
   * Interpreter factory; a subclass can override it to supply a different interpreter for the
   * diagram.
   */
  protected OnlineTestInterpreter GetNewInterPreter(WiringDiagram wd)
  {
    return new OnlineTestInterpreter(wd);
  }


  public void activate(final DrawingView view) {
    super.activate(view);

    view.clearSelection();
    fView = view;

    fDataTransfer = null;
    boolean errFlag = false;
    // Opens the device connection and pauses 100 ms before its hardware is queried.
    try {
      fDataTransfer = DataTransfer.openConnection(false);
      Thread.sleep(100);
    } catch (Exception e) {
      errFlag = true;
    }
    // Any exception, or hardware of type Unknown, ends activation with a dialog and a call to
    // deactivate. Because errFlag is tested first, a null fDataTransfer is not dereferenced.
    if (errFlag ||(fDataTransfer.getHardware() instanceof Unknown))
    {
      JOptionPane.showMessageDialog(
          ((View) view).getViewComponent(),
          Language.getString("error.com.checkMode","Connection to device cannot be established."),
          Language.getString("pdraw.app.createTools.onlineTest",
              "Online test"), JOptionPane.INFORMATION_MESSAGE);
      deactivate(view);
      return;
    }

    // The interpreter receives the open connection before simulation mode is switched on.
    fInterpreter.setDataTransfer(fDataTransfer);

    // The button is added to the view hidden; mouseMove shows it over a block that qualifies.
    JButton watchButton = getWatchButton();
    watchButton.setVisible(false);
    ((LogoDrawingView) view).add(watchButton);

    setComponentInApplication(view);

    fSimulationManager.setSimulationMode(true);
    fSimulationManager.setVisualisationEnabled(true);

    ((LogoDrawingView) view).getZoomManager()
        .addPropertyChangeListener(fZoomValueChangedListener);

    // Set to true here and back to false in deactivate.
    ModemManager.activeConnectModemActionState(true);
  }

  public void deactivate(final DrawingView view) {
    super.deactivate(view);
    
    // Observe listeners are dropped, so later watch changes notify nobody.
    fObserveStateListeners.clear();
    // Sends "terminate" every 100 ms while the state machine runs and a connection exists.
    // finalStateReached clears fDataTransfer, which ends the loop.
    while (fInterpreter.getStateMachine().isRunning()&&fDataTransfer != null) {
      fInterpreter.getStateMachine().addInput("terminate");
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        //exception ignored
      }
    }
    // Panels and watched blocks are removed before simulation mode is switched off.
    removeAllCurrentParameterComponents();
    if (fSimulationManager != null)
      fSimulationManager.setSimulationMode(false);
    // The port is closed only if finalStateReached has not already closed it.
    if (fDataTransfer != null) {
      fDataTransfer.closePort();
      fDataTransfer = null;
    }

    fOnlineTestToolbar.setVisible(false);
    ((LogoDrawingView) view).remove(getWatchButton());

    ((LogoDrawingView) view).getZoomManager()
        .removePropertyChangeListener(fZoomValueChangedListener);

    ModemManager.activeConnectModemActionState(false);
  }

  /**
   * Sends "terminate" once, then loops until the state machine stops. After one second each pass
   * prints a message and sleeps 50 ms.
   */
  public void editorEnded(Editor editor) {
    super.editorEnded(editor);

    fInterpreter.getStateMachine().addInput("terminate");
    fSimulationManager.setSimulationMode(false);
    long startWaitingTime = System.currentTimeMillis();
    while (fInterpreter.getStateMachine().isRunning()) {
      if (System.currentTimeMillis() - startWaitingTime > 1000) {
        System.err
            .println("OnlineTestTool: editorEnded. StateMachine can not exit");
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          //exception ignored
        }
      }
    }
  }

  /**
   * Puts the toolbar into the window manager's "OnlineTest" panel at "South" and revalidates the
   * surface.
   */
  protected void setComponentInApplication(final DrawingView view) {
    ApplicationSurface applicationSurface = fEditor.getApplicationSurface();

    JComponent c = applicationSurface.getWindowManager().getToolbarPanel(
        "OnlineTest", "South");
    c.add(fOnlineTestToolbar);
    applicationSurface.revalidate();
  }

  /**
   * When the editor is activated again the toolbar is re-added and shown; editorDeactivated only
   * hides it.
   */
  public void editorActivated(Editor editor) {
    super.editorActivated(editor);

    JComponent c = editor.getApplicationSurface().getWindowManager().getToolbarPanel(
        "OnlineTest", "South");
    c.add(fOnlineTestToolbar);
    fOnlineTestToolbar.setVisible(true);
  }

  public void editorDeactivated(Editor editor) {
    super.editorDeactivated(editor);

    fOnlineTestToolbar.setVisible(false);
  }

  public void mouseMove(final MouseEvent evt, final int x, final int y,
      final DrawingView view) {
    super.mouseMove(evt, x, y, view);
    // Only block figures update the watch button; other figures leave it as it is.
    Figure figure = view.drawing().findFigure(x, y);
    if (figure instanceof BlockFigure)
      setWatchUnwatchIcon((BlockFigure) figure);
  }

  public void mouseDown(final MouseEvent e, final int x, final int y,
      final DrawingView view) {
    super.mouseDown(e, x, y, view);

    // Empty space starts an area selection. A block figure toggles its selection, and other
    // figures are not selected. In both cases Ctrl keeps the existing selection.
    Figure f = view.drawing().findFigure(x, y);
    if (f == null) {
      if (!e.isControlDown()) {
        view.clearSelection();
      }
      fInteractor = new SelectAreaTracker();
    } else {
      if (!e.isControlDown()) {
        view.clearSelection();
      }
      if (f instanceof BlockFigure)
        view.toggleSelection(f);
    }
    // Forwarded only when a tracker exists, which is the case after a press on empty space.
    if (fInteractor != null) {
      fInteractor.mouseDown(e, x, y, view);
    }
  }

  public void mouseDrag(final MouseEvent e, final int x, final int y,
      final DrawingView view) {
    super.mouseDrag(e, x, y, view);

    if (fInteractor != null)
      fInteractor.mouseDrag(e, x, y, view);
  }

  public void mouseUp(final MouseEvent e, final int x, final int y,
      final DrawingView view) {
    super.mouseUp(e, x, y, view);

    if (fInteractor != null) {
      fInteractor.mouseUp(e, x, y, view);

      // Cleared so that later drags are not forwarded until the next press on empty space.
      fInteractor = null;
    }
  }

  /**
   * Builds the watch button once with the watch icon and no margins. Its size is fixed here
   * because it is placed by explicit setLocation calls.
   */
  private JButton getWatchButton() {
    if (fWatchButton == null) {
      fWatchButton = new JButton(Global.getIcon("Watch.gif"));
      fWatchButton.setToolTipText(Language.getString("onlineTestControl.watchButtonStart"));
      fWatchButton.setIconTextGap(0);
      fWatchButton.setMargin(new Insets(0, 0, 0, 0));
      fWatchButton.setFocusable(false);
      fWatchButton.setSize(fWatchButton.getMaximumSize());

      fWatchButton.addActionListener(new WatchButtonHandler());
    }
    return fWatchButton;
  }

  /**
   * A watched block hides the button. Otherwise the button appears at the block's parameter text
   * position only if the block has public actual parameters (item list type 1) or a time
   * protection parameter, and then fLastBlockFigure is updated. Any other block leaves both
   * unchanged.
   */
  protected void setWatchUnwatchIcon(final BlockFigure blockFigure) {
    Block block = blockFigure.getBlock();
    BlockParameter blockParameter = block.getParameter();
    if (getWatchedBlocks().contains(block)) {
      getWatchButton().setVisible(false);
    } else {
      if (blockParameter != null) {
        // item list type 1: actual parameters
        ParameterItemList actualParameterList = blockParameter
            .getParameterItems().getParameterItemListOfType(1);
        if (actualParameterList.getPublicParameterItemList().size() > 0
            || block.getParameter() instanceof TimeProtectionParameter
            || (block.getParameter() instanceof Time2ProtectionParameter)) {
          JButton watchButton = getWatchButton();

          ZoomManager zoomManager = ((LogoDrawingView) fView)
              .getZoomManager();
          Point p = blockFigure.getCurrentParmeterTextPosition();
          watchButton.setLocation(zoomManager
              .convertModelToDisplayCoordinates(p));

          watchButton.setVisible(true);
          fLastBlockFigure = blockFigure;
        }
      }
    }

  }

  /**
   * Blanks every panel; setText("") hides all of its lines.
   */
  private void resetCurrentParameterComponents() {
    if (fCurrentParameterComponents != null) {
      Iterator iter = fCurrentParameterComponents.iterator();
      while (iter.hasNext()) {
        CurrentParameterComponent currentParameterComponent = (CurrentParameterComponent) iter
            .next();
        currentParameterComponent.setText("");
      }
    }
  }

  /**
   * Created on first use with initial capacity 10.
   */
  private List getWatchedBlocks() {
    if (fWatchedBlocks == null) {
      fWatchedBlocks = new ArrayList(10);
    }
    return fWatchedBlocks;
  }

  public List getCurrentParameterComponents() {
    if (fCurrentParameterComponents == null) {
      fCurrentParameterComponents = new ArrayList();
    }
    return fCurrentParameterComponents;
  }

  /**
   * Each panel is unregistered and removed from the view, and its block is unwatched, which fires
   * an unobserve event for each one.
   */
  protected void removeAllCurrentParameterComponents() {
    Iterator iter = getCurrentParameterComponents().iterator();
    while (iter.hasNext()) {
      CurrentParameterComponent currentParameterComponent = (CurrentParameterComponent) iter
          .next();
      currentParameterComponent.removeAsParameterUpdateListener();
      ((LogoDrawingView) fView)
          .remove(currentParameterComponent);
      removeWatchedBlock(currentParameterComponent.getBlock());
    }
  }

  /**
   * The PID flag is set, the full list is passed to the interpreter, and an observe event with
   * true is fired.
   */
  private void addWatchedBlock(final Block block) {
    getWatchedBlocks().add(block);
    if (block instanceof PIDBlock)
      ((PIDBlock) block).setOnlineTestObserved(true);

    fInterpreter.setRequestedBlocks(getWatchedBlocks());

    fireBlockOnlineObserveEvent(new BlockOnlineObserveEvent(this, block,
        true));

  }

  /**
   * Reverse of addWatchedBlock. The block's current parameter text is also cleared so no device
   * value remains on it.
   */
  private void removeWatchedBlock(final Block block) {
    getWatchedBlocks().remove(block);
    if (block instanceof PIDBlock)
      ((PIDBlock) block).setOnlineTestObserved(false);

    fInterpreter.setRequestedBlocks(getWatchedBlocks());
    if (block.getParameter() != null)
      block.getParameter().setCurrentParameterText("");

    fireBlockOnlineObserveEvent(new BlockOnlineObserveEvent(this, block,
        false));
  }

  /**
   * The first call creates the tool; later calls rebind it through initialize, which does nothing
   * for the same editor.
   */
  public static OnlineTestTool getInstance(final LogoComfort editor) {
    if (instance == null) {
      instance = new OnlineTestTool(editor);
    } else
      instance.initialize(editor);
    return instance;
  }

  /**
   * If any view (other than the active top-level view when dismissCurView is true) has an online
   * test tool, this instance's own editor is switched to the selection tool. It returns true only
   * when that switch happens.
   */
  public static boolean stopExistedOnlineTest(final boolean dismissCurView) {
    if (instance != null) {
      if (isOnlineTestingExisted(dismissCurView))
        return instance.setCurrentEditorToSelectionTool();
    }
    return false;
  }

  private static boolean isOnlineTestingExisted(final boolean dismissCurView) {
    boolean isExisted = false;
    MDIManager mdiManager = Application.getInstance()
        .getMdiManager();
    Iterator iter = mdiManager.getViews().iterator();
    View view = null;
    while (iter.hasNext()) {
      view = (View) iter.next();
      // The active top-level view is skipped only when dismissCurView is true.
      if (!dismissCurView || view != mdiManager.getActiveTopLevelView())
        if (view.getEditor() instanceof LogoComfort) {
          if (((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool) {
            isExisted = true;
            break;
          }
        }
    }
    return isExisted;
  }

  /**
   * A different editor first gets its previous editor switched to the selection tool. The
   * visualisation flag is then reset, and the diagram, editor, interpreter and simulation manager
   * are rebound.
   */
  public void initialize(final LogoComfort editor) {
    if (fEditor == editor)
      return;
    setCurrentEditorToSelectionTool();

    fInterpreterStateChangedListener.setVisualisationEnabled(true);
    LogoDrawing logoDrawing = (LogoDrawing) editor.drawing();
    fWiringDiagram = logoDrawing.getWiringDiagram();
    fEditor = editor;
    fInterpreter.setWiringDiagram(fWiringDiagram);
    fSimulationManager.setEditor(fEditor);
  }

  private boolean setCurrentEditorToSelectionTool() {
    // Acts only when the editor has a view and this tool is its current one; otherwise it returns
    // false without changes.
    if (fEditor != null && fEditor.getView() != null
        && fEditor.tool() == this) {
      final ActionFactory actionFactory = fEditor.getActionFactory();
      SelectionToolAction selectionToolAction = (SelectionToolAction) actionFactory
          .getAction("SelectionToolAction");
      fEditor.setTool(selectionToolAction.getSelectionTool(),
          Language.getString("pdraw.app.createTools.selection","selection tool"), selectionToolAction);
      return true;
    }
    return false;

  }

  /**
   * Null-safe check that does not create the list.
   */
  public boolean isBlockWatched(final Block block) {
    if (fWatchedBlocks == null)
      return false;
    return fWatchedBlocks.contains(block);
  }


  public void addOnlineObserveStateListener(BlockOnlineObserveListener listener) {
    // A listener added twice is stored once.
    if (!fObserveStateListeners.contains(listener))
      fObserveStateListeners.add(listener);
  }

  public void removeOnlineObserveStateListener(
      BlockOnlineObserveListener listener) {
    fObserveStateListeners.remove(listener);
  }

  public void fireBlockOnlineObserveEvent(BlockOnlineObserveEvent evt) {
    // Listeners are notified in the order they were added.
    Iterator i = fObserveStateListeners.iterator();
    while (i.hasNext()) {
      ((BlockOnlineObserveListener) i.next()).blockObserveStateUpdate(evt);
    }
  }

}
