/*
 * Switches the editor into and out of simulation mode and keeps the simulation toolbars, helper
 * windows and drawing views in step with the interpreter. setSimulationMode(true) builds an input
 * control bar and an output display bar from the wiring diagram, registers this object as
 * parameter-set and block-name listener on the input and output blocks, prepares the interpreter,
 * starts the message and PI controller windows, attaches VM updators and finally starts the
 * interpreter; setSimulationMode(false) undoes these steps. After each interpreter cycle that
 * changed something, the inner handler refreshes the output displays, triggers a drawing refresh
 * and notifies the message and data table windows. While running, a switch-mode change or a block
 * rename rebuilds both toolbars.
 */
package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.standard.BufferedUpdateStrategy;

import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.MinimizableToolbar;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.dialog.MessageWindow;
import DE.allevel.ad.logo.dialog.PIControllerWindow;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.DataTableWindow;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockNameChangedListener;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.ConstantBlockVMUpdator;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.InterpreterListener;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SOutputBlockVMUpdator;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.VMUpdator;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.util.BlockByNameComparator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.SimulationUpdateStrategy;
import DE.allevel.ad.pdraw.util.AnalogOutputDisplay;
import DE.allevel.ad.pdraw.util.BinaryOutputDisplay;
import DE.allevel.ad.pdraw.util.OutputDisplay;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JToolBar;

public class SimulationManager implements ParameterSetListener,BlockNameChangedListener {
    /**
     * Registered once on the interpreter in the constructor; a cycle that changed nothing returns
     * at once, so no display, repaint or window work is done.
     */
    protected class InterpreterHandler implements InterpreterListener {
        public void interpreterCycleFinished(boolean somethingChanged) {
            if (!somethingChanged) {
                return;
            }
            // fToolBarIcons is only filled by createToolbars, which setSimulationMode(true) calls
            // before the interpreter is started.
            for (int i=0;i <fToolBarIcons.size();i++) {
                ((OutputDisplay)fToolBarIcons.elementAt(i)).setState();
            }
            fOutputBlockBar.repaint();
            drawSimulation();
            // fInterpreter cannot be null here because this handler was registered on it, so
            // getMessageWindow returns a window, creating one if needed.
            getMessageWindow().interpreterCycleFinished();
            // A data table window only exists while the editor's current tool is a RunningTool.
            if (getDataTableWindow() != null) {
                getDataTableWindow().interpreterCycleFinished();
            }
        }
    }

    // Fields =================================================================
    protected LogoComfort fEditor = null;
    /**
     * Filled by createToolbars and emptied when the diagram has no input blocks.
     */
    protected InputSimulationBar fInputBlockBar = null;
    protected HideableToolBar fOutputBlockBar;
    /**
     * Starts as an empty vector so resetInputs and the mode-off branch can iterate before any
     * toolbar was built; later replaced by the diagram's input block vector.
     */
    protected Vector fInputBlocks = new Vector();
    /**
     * Null until createToolbars or setSimulationMode(true) has run; setSimulationMode(false)
     * relies on it having been set by the preceding switch on.
     */
    protected Vector fOutputBlocks = null;
    /**
     * The OutputDisplay objects currently shown in fOutputBlockBar, in the same order; recreated
     * on every createToolbars call.
     */
    protected Vector fToolBarIcons = null;
    protected Interpreter fInterpreter = null;
    /**
     * True between setSimulationMode(true) and setSimulationMode(false); read through
     * isSimulationRunning.
     */
    protected boolean fActMode = false;
    protected transient MessageWindow fMessageWindow;
    protected transient PIControllerWindow fPIControllerWindow;
    private boolean fVisualisationEnabled;
    /**
     * Reset on every mode switch so that drawSimulation calls checkDamage only on the first
     * refresh of each run.
     */
    protected boolean initialRefresh = true;
    /**
     * Created once for the editor's view and reused each time visualisation is turned on;
     * setEditor re-initialises it for a new view.
     */
    private SimulationUpdateStrategy fSimulationUpdateStrategy;
    private WiringDiagram fWiringDiagram;
    // Methods ================================================================

    public SimulationManager(LogoComfort editor, Interpreter interpreter) {
        fEditor = editor;
        // The diagram is captured once here; createToolbars reads it from the drawing anew, while
        // the other methods use this field until setWiringDiagram replaces it.
        fWiringDiagram = ((LogoDrawing)fEditor.drawing()).getWiringDiagram() ;
        fOutputBlockBar = new MinimizableToolbar();
        fOutputBlockBar.setFloatable(false);
        fOutputBlockBar.setName("OutputBlockBar");
        fOutputBlockBar.setTitle(Language.getString("toolbar.title.output","Output blocks"));
        fOutputBlockBar.setHorizontalLayout(new ToolBarLayout(3,0,2));
        fOutputBlockBar.setFloatingFrameResizable(true);

        fInputBlockBar = new InputSimulationBar();
        fInputBlockBar.setFloatable(false);
        fInterpreter = interpreter;
        // Cycle notifications reach the manager only through this handler.
        fInterpreter.addInterpreterListener(new InterpreterHandler());
        fSimulationUpdateStrategy = new SimulationUpdateStrategy(editor.view());
        CSH.setHelpIDString(fInputBlockBar,"toolbar.simulation");
        CSH.setHelpIDString(fOutputBlockBar,"toolbar.simulation");
    }

    /**
     * A new refresh is only triggered when the drawing reports the previous simulation paint as
     * finished; clearing the flag first makes later cycles skip until it is set again, so fast
     * cycles do not pile up notifications.
     */
    protected void drawSimulation() {
        LogoDrawing logoDrawing = fEditor.view().drawing();
        if (logoDrawing.isSimulationPaintingFinished()) {
            logoDrawing.setSimulationPaintingFinished(false);
            logoDrawing.setChanged();
            logoDrawing.notifyObservers(null);
            // On the first refresh after a mode switch the drawing additionally runs its damage
            // check.
            if (initialRefresh) {
                initialRefresh = false;
                logoDrawing.checkDamage();
            }
        }
    }

    ////////////////////////////////////Getter und Setter
    public LogoComfort getEditor() {
        return fEditor;
    }

    /**
     * Linear scan that stops at the first MessageBlock; an empty diagram yields false.
     */
    public boolean containsMessageBlock() {
        boolean hasMsgBlock = false;
        Vector blocks = fWiringDiagram.getBlocks();
        for (Iterator i = blocks.iterator(); i.hasNext(); ) {
            Block block = (Block) i.next();
            if (block instanceof MessageBlock) {
                hasMsgBlock = true;
                break;
            }
        }
        return hasMsgBlock;
    }
    
    /**
     * Created lazily; whether the window works in online mode is fixed at creation from the
     * interpreter type. Returns null only when there is no interpreter.
     */
    public MessageWindow getMessageWindow() {
        if (fInterpreter == null) {
            return null;
        }
        if (fMessageWindow == null) {
            fMessageWindow = MessageWindow.createMessageWindow(fEditor,getWiringDiagram().getMessageManager(),fInterpreter instanceof OnlineTestInterpreter);
            // When the user closes the window, the enable-message action of the active tool is
            // unticked and message testing is switched off; in online test the interpreter's
            // requested blocks are reset to the tool's watched blocks.
            fMessageWindow.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    //simulation closed and settings were changed by user
                    if (fEditor.tool() instanceof OnlineTestTool &&
                        fInterpreter instanceof OnlineTestInterpreter) {
                        ((EnableMsgOnlineAction) ((OnlineTestTool) (fEditor.tool())).getActionOwner().getActionFactory().
                         getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction")).setSelected(false);
                        OnlineTestTool.setMsgOnlineTestEnabled(false);
                        ( (OnlineTestInterpreter) fInterpreter).setRequestedBlocks( ( (OnlineTestTool) (fEditor.tool())).
                         getWatchedBlocks());
                        
                    }
                    else if (fEditor.tool() instanceof SimulationTool &&
                             fInterpreter instanceof OfflineInterpreter) {
                        ((EnableMsgOfflineAction) ((SimulationTool) (fEditor.tool())).getActionOwner().getActionFactory().
                         getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOfflineAction")).setSelected(false);
                        ((SimulationTool)(fEditor.tool())).setMsgOfflineTestEnabled(false);
                    }
                    // setSimulationMode(false) sets the field to null right after dispose, so when
                    // this queued close event runs the field may already be null.
                    if (fMessageWindow!=null){
                    	fMessageWindow.setCloseStatus(true);
                    }

                }
            });
        }
        return fMessageWindow;
    }

    /**
     * Created lazily with the online flag taken from the interpreter type at that moment;
     * setEditor drops the instance so the next call builds one for the new editor.
     */
    public PIControllerWindow getPIControllerWindow() {
        if (fPIControllerWindow == null) {
            fPIControllerWindow = PIControllerWindow.createPIControllerWindow(
                fEditor);
            fPIControllerWindow.setOnlineTest(fInterpreter instanceof
                                              OnlineTestInterpreter);

        }
        return fPIControllerWindow;
    }

    /**
     * Looked up through the WatchDataTableAction of the running tool; null when the current tool
     * is not a RunningTool.
     */
    public DataTableWindow getDataTableWindow() {
        if (! (fEditor.tool() instanceof RunningTool)) {
            return null;
        }
        return ( (WatchDataTableAction) ( (RunningTool) fEditor.tool()).
                getActionOwner().getActionFactory().getAction(
                    "DE.allevel.ad.pdraw.simulation.WatchDataTableAction")).
            getDataTableWindow();
    }

    public JToolBar getOutputBlockBar() {
        return fOutputBlockBar;
    }

    public InputSimulationBar getInputBlockBar() {
        return fInputBlockBar;
    }

    public SimulationParameter getSimulationParameter(Block block) {
        return block.getSimulationParameter();
    }

    protected boolean isSimulationRunning() {
        return fActMode;
    }

    /**
     * Outside simulation nothing is rebuilt; the toolbars are built fresh on the next switch on.
     */
    private void modeSwitched() {
        if (isSimulationRunning()) {
            createToolbars();
        }
    }

    /**
     * Needs fToolBarIcons, so it may only be called after createToolbars has run.
     */
    public void resetOutputs() {
        for (int i = 0; i < fToolBarIcons.size(); i++) {
            ((OutputDisplay)fToolBarIcons.elementAt(i)).reset();
        }
        fOutputBlockBar.repaint();
    }

    public void initOutputs() {
        for (int i = 0; i < fToolBarIcons.size(); i++) {
            ((OutputDisplay)fToolBarIcons.elementAt(i)).init();
        }
        fOutputBlockBar.repaint();
    }

    /**
     * Each input's binary value becomes true only for switch mode 8, otherwise false; switch mode
     * 2 also has its external analog value set to 0.0. Example: an input in mode 2 ends with
     * binary false and analog 0.0. Inputs without a simulation parameter are skipped.
     */
    public void resetInputs() {
        Iterator i = fInputBlocks.iterator();
        while (i.hasNext()) {
            InputBlock inputBlock = (InputBlock) i.next();
            // The cast expects every input block's simulation parameter to be an
            // AbstractInputSimulationParameter.
            AbstractInputSimulationParameter inputSimulationParameter = (
                AbstractInputSimulationParameter) inputBlock.
                getSimulationParameter();
            if (inputSimulationParameter!=null) {
                boolean intiaState = (inputSimulationParameter.getSwitchMode() ==
                                      8) ? true : false;
                inputSimulationParameter.setBinaryValue(intiaState);
                if (2 == inputSimulationParameter.getSwitchMode()) {
                    inputSimulationParameter.setExternAnalogValue(0.0);
                }
            }
        }
    }

    public void parameterSet(Parameter parameter, String message) {
        // Only a "switchModeChanged" message from a simulation parameter during a running
        // simulation rebuilds the toolbars; all other notifications are ignored.
        if ( (parameter instanceof SimulationParameter) && isSimulationRunning() &&
            message.equals("switchModeChanged")) {
            createToolbars();
        }
    }

    protected void createToolbars() {
        // Deregistering first stops the previous input controls from still reacting to parameter
        // changes once they are replaced.
        fInputBlockBar.deregisterParameterSetListeners();
        OutputDisplay toolBarIcon = null;

        WiringDiagram wiringDiagram = ((LogoDrawing)fEditor.drawing()).getWiringDiagram();
        fInputBlocks = wiringDiagram.getInputBlocks();

        fOutputBlocks = wiringDiagram.getOutputBlocks();
        // This name sort orders fOutputBlocks itself; the display bar order comes from the
        // block-number sort below.
        Collections.sort(fOutputBlocks, new BlockByNameComparator());
        int size = fInputBlocks.size();
        if (size > 0) {
            // blocks and blockPars are parallel: blockPars[k] is the simulation parameter of
            // blocks[k] after sorting by block number.
            InputBlock[] blocks = new InputBlock[size];
            SimulationParameter[] blockPars = new SimulationParameter[size];
            fInputBlocks.copyInto(blocks);
            Block.sortForBlockNumber(blocks);
            for (int k = 0; k < size; k++) {
                SimulationParameter par =
                    (getSimulationParameter(blocks[k]));
                blockPars[k] = par;
            }
            fInputBlockBar.init(blocks, blockPars, this);
        }
        else {
            // With no input blocks the bar is still reset, so old controls do not remain.
            fInputBlockBar.emptyToolBar(this);
        }

        // A fresh vector and an emptied bar, so displays from a previous build are not shown
        // again.
        fToolBarIcons = new Vector();
        fOutputBlockBar.removeAll();
        int signalType;
        size = fOutputBlocks.size();

        if (size > 0) {
            OutputBlock[] blocks = new OutputBlock[size];
            fOutputBlocks.copyInto(blocks);
            Block.sortForBlockNumber(blocks);
            for (int b = 0; b < size; b++) {
                // only outputs still contained in the diagram get a display
            	if (wiringDiagram.getBlocks().contains(blocks[b])){
                    signalType = blocks[b].getOutConnectorValueType();

                    // 0: binary, 1: analog
                    if (signalType == 0) {
                        toolBarIcon = new BinaryOutputDisplay(blocks[b]);
                    }
                    else if (signalType == 1) {
                        toolBarIcon = new AnalogOutputDisplay(blocks[b]);
                        // Analog displays also listen to the interpreter's state machine;
                        // setSimulationMode(false) removes these listeners again.
                        getInterpreter().getStateMachine().addStateChangedListener(toolBarIcon);
                    }
                    else {
                        // Any value type other than 0 or 1 stops the build with an exception.
                        throw new IllegalArgumentException(
                            "No OutputDisplay-class available for output " +
                            blocks[b]);
                    }
                    fToolBarIcons.addElement(toolBarIcon);
                    fOutputBlockBar.add(toolBarIcon);
                }
            }
        }
       // Validating the parent lays out the newly added components; a bar not yet placed in a
       // container is skipped.
       if (fInputBlockBar.getParent() != null) {
           fInputBlockBar.getParent().validate();}
       if (fOutputBlockBar.getParent() != null) {
           fOutputBlockBar.getParent().validate();
       } 
    }

    public void setSimulationMode(boolean newMode) {
        // A repeated call with the current mode does nothing, so listeners are never registered
        // twice through this method.
        if(fActMode == newMode) return;
        if(newMode)
          fSimulationUpdateStrategy.setNeedDrawAll(true);
        fActMode = newMode;
        initialRefresh = true;
        if (newMode) {
            // Building the toolbars first guarantees that fToolBarIcons exists before the
            // interpreter's first cycle.
            createToolbars();

            fInputBlocks = fWiringDiagram.getInputBlocks();
            fOutputBlocks = fWiringDiagram.getOutputBlocks();

            for (Iterator inputIterator = fInputBlocks.iterator();
                 inputIterator.hasNext(); ) {
                InputBlock inputBlock = (InputBlock) inputIterator.next();

                SimulationParameter par = getSimulationParameter(inputBlock);
                if (par != null) {
                    // Switch-mode changes on input parameters reach parameterSet and rebuild the
                    // toolbars.
                    par.addParameterSetListener(this);
                }
                if (par instanceof AnalogInputSimulationParameter) {
                    ((AnalogInputSimulationParameter) par).        addAsParameterSetListener();
                }
            }
            // Inputs and outputs together get the block-name listener so renaming either kind
            // rebuilds the toolbars.
            List inputOutputBlocks = new ArrayList(fInputBlocks.size()+fOutputBlocks.size());
            inputOutputBlocks.addAll(fInputBlocks);
            inputOutputBlocks.addAll(fOutputBlocks);
            addAsBlockNameChangedListener(inputOutputBlocks);
            // reset the state if and only if the corresponding property is set as true
            if (LogoProperties.instance().getBooleanProperty(SimulationOptionsPanel.SIMULATION_RESET,true)) {
                resetInputs();
            }
            // The interpreter is prepared and the message line references are checked before the
            // windows start and before the interpreter runs.
            fInterpreter.prepareInterpreter();
            fWiringDiagram.getMessageManager().verifyMessageLineParameterReferences();

            getMessageWindow().startSimulation();
            getPIControllerWindow().startSimulation();
            // VM updators are attached before start so parameter edits during the run reach the
            // interpreter.
            addVMUpdator();

            fInterpreter.start();
        }
        else { // turning simulationMode off
            // Teardown roughly mirrors the start sequence, beginning with the VM updators and
            // input bar listeners.
            removeVMUpdator();
            fInputBlockBar.deregisterParameterSetListeners();
            if (fMessageWindow != null) {
                fMessageWindow.endSimulation();
                fMessageWindow.dispose();
                // Dropping the reference makes the next simulation create a fresh message window.
                fMessageWindow = null;
            }
            // getPIControllerWindow creates a window if none exists yet, so this call always has a
            // window to hide and end.
            getPIControllerWindow().setVisible(false);
            getPIControllerWindow().endSimulation();
            // The data table window is only disposed when the hardware supports a network.
            if (fWiringDiagram.getHardware().supports("supportNetwork") && getDataTableWindow() != null) {
                getDataTableWindow().dispose();
            }
            // Uses fInputBlocks as last set by createToolbars or the switch on, which are the
            // blocks the listeners were added to.
            Enumeration e = fInputBlocks.elements();
            Block b = null;
            while (e.hasMoreElements()) {
                b = (Block) (e.nextElement());
                if (b.getSimulationParameter() != null) {
                    b.getSimulationParameter().removeParameterSetListener(this);
                }
                if (b.getSimulationParameter() instanceof AnalogInputSimulationParameter) {
                    ( (AnalogInputSimulationParameter) b.getSimulationParameter()).
                        removeAsParameterSetListener();
                }
            }
            List inputOutputBlocks = new ArrayList(fInputBlocks.size()+fOutputBlocks.size());
            inputOutputBlocks.addAll(fInputBlocks);
            inputOutputBlocks.addAll(fOutputBlocks);
            removeAsBlockNameChangedListener(inputOutputBlocks);
            if (fEditor.view() != null) {
                fEditor.view().repaint();
            }
            // Only analog displays were registered on the state machine, so only they are removed.
            for (int i = 0; i < fToolBarIcons.size(); i++) {
                OutputDisplay outputDisplay = (OutputDisplay)fToolBarIcons.elementAt(i);
                if (outputDisplay instanceof AnalogOutputDisplay) {
                    getInterpreter().getStateMachine().removeStateChangedListener(outputDisplay);
                }
            }
        }
    }

    /**
     * Besides the name listener, any ConstantBlock in the list also loses all VMUpdator listeners
     * on its parameter.
     */
    private void removeAsBlockNameChangedListener(List inputOutputBlocks) {
        for (Iterator i1 = inputOutputBlocks.iterator(); i1.hasNext(); ) {
            Block block = (Block) i1.next();
            block.removeBlockNameChangedListener(this);
            if(block instanceof ConstantBlock)
                this.removeVMUpdator((ConstantBlock)block);
        }
    }

    /**
     * Each SOutputBlock and ConstantBlock parameter gets a new updator that holds the block and
     * the interpreter; other block types get none.
     */
    private void addVMUpdator() {
        for (Iterator it = fWiringDiagram.getBlocks().iterator(); it.hasNext(); ) {
            Block block = (Block) it.next();
            // blocks without a parameter get no VMUpdator
            if(block.getParameter() == null) {
                continue;
            }
            if(block instanceof SOutputBlock) {
                ((SOutputBlock)block).getParameter().addParameterSetListener(
                        new SOutputBlockVMUpdator((SOutputBlock) block, getInterpreter())
                );
            }
            else if(block instanceof ConstantBlock) {
                ((ConstantBlock)block).getParameter().addParameterSetListener(
                        new ConstantBlockVMUpdator((ConstantBlock) block, getInterpreter())
                );
            }
        }
    }

    /**
     * Scans ConstantBlock parameters only and strips their VMUpdator listeners.
     */
    private void removeVMUpdator() {
        for (Iterator it = fWiringDiagram.getBlocks().iterator(); it.hasNext(); ) {
            Block block = (Block) it.next();
            // blocks without a parameter have no VMUpdator
            if(block.getParameter() == null) {
                continue;
            }
            if (block instanceof ConstantBlock) {
                removeVMUpdator(block);
            }
        }
    }

    private void removeVMUpdator(Block block) {
        // Iterating over a clone lets listeners be removed from the parameter while looping; every
        // VMUpdator is removed, whoever registered it.
        Vector lsts = (Vector) block.getParameter().getParameterSetListeners().clone();
        for (Iterator it = lsts.iterator(); it.hasNext(); ) {
            Object lst = it.next();
            if (lst instanceof VMUpdator) {
                block.getParameter().removeParameterSetListener((VMUpdator)lst);
            }
        }
    }

    private void addAsBlockNameChangedListener(List inputOutputBlocks) {
        for (Iterator i1 = inputOutputBlocks.iterator(); i1.hasNext(); ) {
            Block block = (Block) i1.next();
            block.addBlockNameChangedListener(this);
        }
    }

    /**
     * Any rename rebuilds both toolbars, but only while the simulation is running.
     */
    public void blockNameChanged(Block newBlock) {
        modeSwitched();
    }

    public Interpreter getInterpreter() {
        return fInterpreter;
    }

    /**
     * A call with the current state does nothing; as the flag starts false, a first call with
     * false also does nothing.
     */
    public void setVisualisationEnabled(boolean visualisationEnabled) {
            if (visualisationEnabled == fVisualisationEnabled) {
                return;
            }

            // Turning visualisation off resets inputs (if the reset property is on, default true)
            // and outputs before the update strategy is swapped; resetOutputs needs the toolbars
            // to have been built.
            if (!visualisationEnabled) {
                // executed also in online test mode
                if (LogoProperties.instance().getBooleanProperty(SimulationOptionsPanel.SIMULATION_RESET,true)) {
                    resetInputs();
                }
                resetOutputs();
            }
            fVisualisationEnabled = visualisationEnabled;
            Painter updateStrategy = null;
            boolean doubleBuffered;

            if (visualisationEnabled) {
                // Visualisation reuses the shared simulation strategy without double buffering and
                // disables parameter values during online test.
                updateStrategy = fSimulationUpdateStrategy;
                ((SimulationUpdateStrategy)updateStrategy).setParameterValuesDisabled(fInterpreter instanceof OnlineTestInterpreter);
                doubleBuffered = false;
            }
            else {
                // text's cannot be displayed when turning visualisation off for
                // the first time. Because display update is only done when
                // view is repainted. So update manually
                updateStrategy = new BufferedUpdateStrategy();
                // Without visualisation each view gets a new buffered strategy with double
                // buffering.
                doubleBuffered = true;
            }
            // Every view of the editor gets the same strategy; each one is cast to
            // LogoDrawingView.
            Iterator i = fEditor.getViews().iterator();
            LogoDrawingView drawingView = null;

            while (i.hasNext()) {
                drawingView = (LogoDrawingView) i.next();
                drawingView.setDisplayUpdate(updateStrategy);
                drawingView.setDoubleBuffered(doubleBuffered);
            }
            // Repainting the whole application surface makes the new strategy visible at once.
            fEditor.getApplicationSurface().repaint();
        }

    public boolean isVisualisationEnabled() {
        return fVisualisationEnabled;
    }

    /**
     * The update strategy follows the new view and the PI controller window is dropped to be
     * recreated; the wiring diagram is left as is.
     */
    public void setEditor(LogoComfort editor) {
        fEditor = editor;
        fSimulationUpdateStrategy.initialize(editor.view());
        fPIControllerWindow = null;
    }
	public WiringDiagram getWiringDiagram() {
		return fWiringDiagram;
	}
	/**
	 * Replaces the diagram used by containsMessageBlock, setSimulationMode and the VM updators;
	 * createToolbars still reads the diagram from the editor's drawing.
	 */
	public void setWiringDiagram(WiringDiagram fWiringDiagram) {
		this.fWiringDiagram = fWiringDiagram;
	}
}
