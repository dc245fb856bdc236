package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.standard.BufferedUpdateStrategy;

import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.MinimizableToolbar;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.dialog.MessageWindow;
import DE.allevel.ad.logo.dialog.PIControllerWindow;
import DE.allevel.ad.logo.dialog.SimulationOptionsPanel;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockNameChangedListener;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.InterpreterListener;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;

/**
 * This class starts the simulation with a given editor<br>.
 * <br>
 */
public class SimulationManager implements ParameterSetListener,BlockNameChangedListener {

	/**
	 * Handler that gets informed one time after each completed calculation cycle. <br>
	 */
	protected class InterpreterHandler implements InterpreterListener {
		public void interpreterCycleFinished(boolean somethingChanged) {
			// Cycles that changed nothing cause no repaint, so idle simulation causes no drawing
			// work.
			if (!somethingChanged) {
				return;
			}

			for (int i = 0; i < fToolBarIcons.size(); i++) {
				((OutputDisplay) fToolBarIcons.elementAt(i)).setState();
			}
			fOutputBlockBar.repaint();

            drawSimulation();

			// The window is null outside simulation and during online tests, and its failures are
			// not passed back into the interpreter.
			if (fMessageWindow!=null) {
				// exceptions from the message window are ignored
				try {
					fMessageWindow.interpreterCycleFinished();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Der Editor */
	protected LogoComfort fEditor = null;
	/** The toolbar of input blocks */
	protected InputSimulationBar fInputBlockBar = null;
	/** The toolbar of output blocks */
	protected HideableToolBar fOutputBlockBar;
	/** The input blocks */
	protected Vector fInputBlocks = new Vector();
	/** The output blocks */
	protected Vector fOutputBlocks = null;
	/** The output blocks as icons */
	protected Vector fToolBarIcons = null;

	/** The interpreter responsible for running this simulation */
	protected Interpreter fInterpreter = null;

	/** Edit mode or simulation mode */
    protected boolean fActMode = false;

    protected transient MessageWindow fMessageWindow;

    protected transient PIControllerWindow fPIControllerWindow;

    private SimulationUpdateStrategy fSimulationUpdateStrategy;

    private boolean fVisualisationEnabled;

    protected boolean initialRefresh = true;

	public SimulationManager(LogoComfort editor, Interpreter interpreter) {
		fEditor = editor;
		fOutputBlockBar = new MinimizableToolbar();
		fOutputBlockBar.setName("OutputBlockBar");
		fOutputBlockBar.setTitle(Language.getString("toolbar.title.output","Output blocks"));
		fOutputBlockBar.setHorizontalLayout(new ToolBarLayout(3,0,2));
		fOutputBlockBar.setFloatingFrameResizable(true);
		fInputBlockBar = new InputSimulationBar();
		fInterpreter = interpreter;
		// One handler is registered per manager, for the manager's lifetime.
		fInterpreter.addInterpreterListener(new InterpreterHandler());

        fSimulationUpdateStrategy = new SimulationUpdateStrategy(editor.view());
        CSH.setHelpIDString(fInputBlockBar,"toolbar.simulation");
        CSH.setHelpIDString(fOutputBlockBar,"toolbar.simulation");
	}

    protected void drawSimulation () {
            LogoDrawing logoDrawing = (LogoDrawing)fEditor.view().drawing();
            // While a previous paint is still pending, further cycles are skipped rather than
            // queued. The flag is cleared here and is set back once painting finishes.
            if (logoDrawing.isSimulationPaintingFinished()){
                logoDrawing.setSimulationPaintingFinished(false);
                logoDrawing.setChanged();
                logoDrawing.notifyObservers(null);
                // Damage is checked only on the first cycle after a mode switch.
                if (initialRefresh){
                    initialRefresh = false;
                    // after first calculation: make sure states and lines are drawn 
                    logoDrawing.checkDamage();
                }
            }        
    }
    
    /**
       The current editor
    */
    public LogoComfort getEditor() {
        return fEditor;
    }


    /**
     * Create the message window.<br>
     * This window only will be created once.<br>
     *
     * @return the message window
     */
	public MessageWindow getMessageWindow() {
		// Online tests and a missing interpreter have no message window, so callers must accept
		// null.
		if (fInterpreter instanceof OnlineTestInterpreter 
			|| fInterpreter == null) {
			return null;
		}
			
		if (fMessageWindow == null) {
        	WiringDiagram wiringDiagram = ((LogoDrawing)fEditor.drawing()).getWiringDiagram();    
        	fMessageWindow = MessageWindow.createMessageWindow(fEditor,
            	wiringDiagram.getMessageManager());

		}

		return fMessageWindow;
	}


    /**
     * Create the PI controller window.<br>
     * This window only will be created once.<br>
     *
     * @return the PI controller window
     */
    public PIControllerWindow getPIControllerWindow() {
        if (fPIControllerWindow == null) {
            fPIControllerWindow = PIControllerWindow.createPIControllerWindow(fEditor);
            // The online-test flag is fixed when the window is created. A later interpreter change
            // has no effect until the window is recreated.
            fPIControllerWindow.setOnlineTest(fInterpreter instanceof OnlineTestInterpreter);
        }
        return fPIControllerWindow;
    }

	/**
	 * Return toolbar of output blocks.<br>
	 *
	 * @return toolbar of output blocks
	 */
	public javax.swing.JToolBar getOutputBlockBar() {
		return fOutputBlockBar;
	}


	/**
	 * Return toolbar of input blocks.<br>
	 *
	 * @return toolbar of input blocks
	 */
	public InputSimulationBar getInputBlockBar() {
		return fInputBlockBar;
	}


	/**
	 * Gibt das zu einem Block <code>b</code> gehörende Parameter-Objekt, welches
	 * einen Simulationslauf fähig macht zurück.<br>
	 *
	 * @param b The block to return the parameter object for
	 * @return the simulation parameter for the block
	 * @see SimulationParameter
	 */
	public SimulationParameter getSimulationParameter(Block b) {
        return b.getSimulationParameter();
    }


	/**
	 * Get value from simulationstate.<br>
	 *
	 * @return whether the simulation mode is active.
	 */
	protected boolean isSimulationRunning() {
		return fActMode;
	}


    private void modeSwitched() {
		 // Renames outside simulation mode are ignored. During simulation the bars are rebuilt so
		 // labels and order match the new names.
		 if ( isSimulationRunning() ) {
		    createToolbars();
		 }
    }


    /**
     * Switcht alle Ausgänge zurück.
     */
    public void resetOutputs() {
        // Needs fToolBarIcons built by createToolbars. Before that the field is null.
        for (int i = 0; i < fToolBarIcons.size(); i++) {
            ((OutputDisplay) fToolBarIcons.elementAt(i)).reset();
        }
        fOutputBlockBar.repaint();
    }

    public void initOutputs() {
		for (int i = 0; i < fToolBarIcons.size(); i++) {
            ((OutputDisplay) fToolBarIcons.elementAt(i)).init();
        }
        fOutputBlockBar.repaint();
	}

    /**
     * Setzt alle Eingänge auf ihren Anfangszustand zurück.
     */
    public void resetInputs() {
		Iterator i = fInputBlocks.iterator();

		while ( i.hasNext() ) {
            InputBlock inputBlock = (InputBlock) i.next();            
            // Every input block's parameter must be an AbstractInputSimulationParameter, and null
            // parameters are skipped.
            AbstractInputSimulationParameter inputSimulationParameter = (AbstractInputSimulationParameter)inputBlock.getSimulationParameter();
            if (inputSimulationParameter!=null){
                // Only switch mode 8 starts at true; every other mode starts at false.
                boolean intiaState = inputSimulationParameter.getSwitchMode()==8; 
                inputSimulationParameter.setBinaryValue(intiaState);                
            }
		}
    }


    public void parameterSet(Parameter parameter,String message){
        // Only switch-mode changes during a running simulation rebuild the toolbars, because the
        // icons depend on that mode.
        if(parameter instanceof SimulationParameter
		   && isSimulationRunning()
           && message.equals("switchModeChanged")) {

            createToolbars();
        }
    }


	/** Die Input- und Output-Icons in den Toolbars neu erstellen
		und Listener korrekt anmelden.
	 */
	protected void createToolbars() {
		// Listeners from the previous toolbar contents are removed first, so blocks that left the
		// diagram no longer report to the bar.
		fInputBlockBar.deregisterParameterSetListeners();

		OutputDisplay toolBarIcon = null;
	    WiringDiagram wiringDiagram = ((LogoDrawing)fEditor.drawing()).getWiringDiagram();
	    fInputBlocks = wiringDiagram.getInputBlocks();
		fOutputBlocks = wiringDiagram.getOutputBlocks();

		// This name order affects only the vector; the toolbar below is ordered by block number on
		// a copied array.
		Collections.sort(fOutputBlocks, new BlockByNameComparator());

		int size = fInputBlocks.size();

		if (size > 0) {
			InputBlock blocks[] = new InputBlock[size];
			SimulationParameter blockPars[] = new SimulationParameter[size];
			fInputBlocks.copyInto(blocks);
			Block.sortForBlockNumber(blocks);
			for(int k = 0; k < size;k++) {
				SimulationParameter par = getSimulationParameter(blocks[k]);
				blockPars[k] = par;
			}
			fInputBlockBar.init(blocks,blockPars,this);
		}
		else {
			fInputBlockBar.emptyToolBar(this);
		}

		// now we create the toolbar icons

		fToolBarIcons = new Vector();
		fOutputBlockBar.removeAll();
		size = fOutputBlocks.size();

		if (size > 0) {
			OutputBlock blocks[] = new OutputBlock[size];
			fOutputBlocks.copyInto(blocks);
			Block.sortForBlockNumber(blocks);

			for (int b = 0; b < size; b++) {
				int signalType = blocks[b].getOutConnector(0).getSignalType();
				// Signal type 0 gets a binary display. Type 1 gets an analog display that also
				// listens to the state machine. Any other type throws, which leaves the toolbar
				// only partly filled.
				if (signalType == 0) {
					toolBarIcon = new BinaryOutputDisplay(blocks[b]);
				}
				else if (signalType == 1) {
					toolBarIcon = new AnalogOutputDisplay(blocks[b]);
                    getInterpreter().getStateMachine().addStateChangedListener(toolBarIcon);
				}
				else {
					throw new IllegalArgumentException("No OutputDisplay-class available for output " + blocks[b]);
				}

				fToolBarIcons.addElement(toolBarIcon);
				fOutputBlockBar.add(toolBarIcon);
			}
		}

    	// Parents are revalidated so Swing lays out the replaced icons. A bar not yet placed in a
    	// container is skipped.
    	if (fInputBlockBar.getParent() != null) {
			fInputBlockBar.getParent().validate();
		}
		if (fOutputBlockBar.getParent() != null) {
			fOutputBlockBar.getParent().validate();
		}
	}

	/**
	 * Set simulation mode.<br>
	 *
	 * @param newMode The new simulation mode
     * @see #createToolbars()
	 */
	public void setSimulationMode(boolean newMode) {

		//first check if simulationMode has changed
		if (fActMode == newMode) {
			return;
		}

        // Enabling the full redraw before the mode flag flips means the first painted simulation
        // frame redraws everything.
        if (newMode) {
            fSimulationUpdateStrategy.setNeedDrawAll(true);
        }
		fActMode = newMode;
        // Each switch in either direction rearms the one-time damage check in drawSimulation for
        // the first cycle after it.
        initialRefresh = true;
		WiringDiagram wiringDiagram = ((LogoDrawing)fEditor.drawing()).getWiringDiagram();

		if (newMode) {
			// Toolbars are built before the interpreter starts, so fToolBarIcons exists when the
			// first cycle reaches the interpreter handler.
			createToolbars();

			fInputBlocks = wiringDiagram.getInputBlocks();
			fOutputBlocks = wiringDiagram.getOutputBlocks();
		    Iterator inputIterator = fInputBlocks.iterator();
			while (inputIterator.hasNext()) {
			    InputBlock inputBlock = (InputBlock) inputIterator.next();
			    SimulationParameter par = getSimulationParameter(inputBlock);
				if (par != null) {
					par.addParameterSetListener(this);
				}

                // AnalogInput: neuen ParameterSetListener eintragen
                if (par instanceof AnalogInputSimulationParameter) {
                    ((AnalogInputSimulationParameter)par).addAsParameterSetListener();
				}
			}

            List inputOutputBlocks = new ArrayList(fInputBlocks.size() + fOutputBlocks.size());
            inputOutputBlocks.addAll(fInputBlocks);
            inputOutputBlocks.addAll(fOutputBlocks);
            addAsBlockNameChangedListener(inputOutputBlocks);
            // Inputs return to their initial states on start unless the simulation reset option is
            // set to false; it defaults to true.
            if (LogoProperties.instance().getBooleanProperty(SimulationOptionsPanel.SIMULATION_RESET,true)){
                resetInputs();
            }                        

            // The order matters: the interpreter is prepared, then the message and PI controller
            // windows are started, and the interpreter is started last, once every listener and
            // window is ready.
            fInterpreter.prepareInterpreter();
			if (getMessageWindow() != null) {
                wiringDiagram.getMessageManager().verifyMessageLineParameterReferences();
				getMessageWindow().startSimulation();
			}
            getPIControllerWindow().startSimulation();            	
            fInterpreter.start();
		}
		else {
			// Teardown mirrors the start branch: the same input and output blocks lose this
			// manager as parameter and name listener.
			fInputBlockBar.deregisterParameterSetListeners();
			if (fMessageWindow != null) {
				fMessageWindow.endSimulation();
				// the message window is recreated for the next simulation
				fMessageWindow.dispose();
				// Dropping the reference makes getMessageWindow build a new window on the next
				// start.
				fMessageWindow = null;
			}
            getPIControllerWindow().setVisible(false);     
			getPIControllerWindow().endSimulation();

			Enumeration e = fInputBlocks.elements();
			Block b = null;

			while (e.hasMoreElements()) {
				b = (Block) e.nextElement();

				if (b.getSimulationParameter() != null) {
					b.getSimulationParameter().removeParameterSetListener(this);
				}

                // AnalogInput: ParameterSetListener entfernen
                if (b.getSimulationParameter() instanceof AnalogInputSimulationParameter) {
                    ((AnalogInputSimulationParameter)b.getSimulationParameter()).removeAsParameterSetListener();
				}
			}
            List inputOutputBlocks = new ArrayList(fInputBlocks.size() + fOutputBlocks.size());
            inputOutputBlocks.addAll(fInputBlocks);
            inputOutputBlocks.addAll(fOutputBlocks);
            removeAsBlockNameChangedListener(inputOutputBlocks);             
			((LogoDrawingView) fEditor.view()).repaint();

            // Only analog displays were added as state listeners in createToolbars, so only they
            // are removed here.
            for (int i = 0; i < fToolBarIcons.size(); i++) {
                OutputDisplay outputDisplay = (OutputDisplay) fToolBarIcons.elementAt(i);
                if (outputDisplay instanceof AnalogOutputDisplay) {
                    getInterpreter().getStateMachine().removeStateChangedListener(outputDisplay);
                }
            }
		}
	}

    /**
     * Removes all blocks as listeners for block name changes
     * @param inputOutputBlocks the block
     */
    private void removeAsBlockNameChangedListener(List inputOutputBlocks) {
        Iterator i = inputOutputBlocks.iterator();
        while (i.hasNext()) {
            Block block = (Block) i.next();
            block.removeBlockNameChangedListener(this);
        }
    }

    /**
     * Adds all blocks as listeners for name changes
     * @param inputOutputBlocks the block
     */
    private void addAsBlockNameChangedListener(List inputOutputBlocks) {
        Iterator i = inputOutputBlocks.iterator();
        while (i.hasNext()) {
            Block block = (Block) i.next();
            block.addBlockNameChangedListener(this);
        }        
    }

    /**
     * Callback method for name changes in a block
     * @param newBlock the renamed block
     */
    public void blockNameChanged(Block newBlock) {
        modeSwitched();
    }


    /**
     * @return the interpreter responsible for running this simulation
     */
    public Interpreter getInterpreter () {
        return fInterpreter;
    }

    /**
     * @param visualisationEnabled whether visualisation should be enabled for the editor
     */
    public void setVisualisationEnabled(boolean visualisationEnabled) {
        // Repeated calls with the same value do nothing, so no view is reconfigured needlessly.
        if (visualisationEnabled == fVisualisationEnabled) return;
        fVisualisationEnabled = visualisationEnabled;
        Painter updateStrategy = null;        
        boolean doubleBuffered;
        // The simulation strategy paints without double buffering. Turning it off installs a fresh
        // buffered strategy with double buffering on. Parameter values are hidden during online
        // tests.
        if (visualisationEnabled) {
            updateStrategy = fSimulationUpdateStrategy;
            fSimulationUpdateStrategy.setParameterValuesDisabled(fInterpreter instanceof OnlineTestInterpreter);
            doubleBuffered = false;              
        } else {
            updateStrategy = new BufferedUpdateStrategy();
            doubleBuffered = true;
        }
        // All views of the editor must be cast-compatible with LogoDrawingView.
        Iterator i = fEditor.getViews().iterator();
        LogoDrawingView drawingView = null;
        while (i.hasNext()) {
            drawingView = (LogoDrawingView) i.next();
            drawingView.setDisplayUpdate(updateStrategy);
            drawingView.setDoubleBuffered(doubleBuffered);
        }
        fEditor.getApplicationSurface().repaint();
    }

    /**
     * @return whether visualisation is enabled for the editor 
     */
    public boolean isVisualisationEnabled() {
        return fVisualisationEnabled;
    }

    /**
     * we can reuse the same manager for different editors during offline test
     * @param editor the new editor
     */
    public void setEditor(LogoComfort editor) {
        fEditor = editor;
        fSimulationUpdateStrategy.initialize(editor.view());
        // Clearing the PI window makes the next getPIControllerWindow call create it for the new
        // editor.
        fPIControllerWindow = null;
    }
}
