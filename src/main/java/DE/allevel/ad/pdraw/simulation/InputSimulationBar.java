package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.comp.LabelledEditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.MinimizableToolbar;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.SimulationSpinner;

import java.util.Hashtable;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.JComponent;

public class InputSimulationBar extends MinimizableToolbar {

    protected Hashtable fSimulationParameterListenerDictionary;
    private boolean fOnlineTestMode;

    public InputSimulationBar() {
        // provide a default setting for the Floating Frame
        setFloatingFrameResizable(true);
        setFloatingFrameAutoResized(false);

        setTitle(Language.getString("toolbar.title.input","Input Blocks"));
        setHorizontalLayout(new ToolBarLayout(3, 0, 2));
        setName("InputSimulationBar");
        CSH.setHelpIDString(this,"toolbar.simulation");
    }

    /**
     * Creates a SimulationSpinner for an AnalogInputSimulationParameter.
     * Registers the parameter with its listener in fSimulationParameterListenerDictionary
     * in order to be able to unregister parameter and listener again.
     *
     * @param simulationParameter
     * @param block
     * @param simulationManager
     */
    private JComponent createSimulationComponent(
        AnalogInputSimulationParameter simulationParameter,
        InputBlock block,
        SimulationManager simulationManager) {
            
        // The online test mode is read only here, when the component is built. A later
        // setOnlineTestMode call takes effect at the next init.
        SimulationSpinner simSpinner = new SimulationSpinner(
                block, simulationParameter, fOnlineTestMode);
            LabelledEditableNumericSpinner lens = 
                simSpinner;
            lens.setColumns(5);
            simulationParameter.addParameterSetListener(simSpinner);

            // register parameter with listener for later
            // unregister of listener
        fSimulationParameterListenerDictionary.put(
            simulationParameter, simSpinner);

        return simSpinner;
    }

    /**
     * Creates a SimulationSpinner or a SimulationButton for an InputSimulationParameter.
     * Registers the parameter with its listener in fSimulationParameterListenerDictionary
     * in order to be able to unregister parameter and listener again.
     *
     * @param simulationParameter
     * @param block
     * @param simulationManager
     */
    private JComponent createSimulationComponent(
        InputSimulationParameter simulationParameter,
        InputBlock block,
        SimulationManager simulationManager) {

        // switch mode 2 is simulated with a SimulationSpinner
        // bound to the parameter's own block
            if (simulationParameter.getSwitchMode() == 2) {
                // Unlike the analog path, this spinner is built without the online test mode flag.
                SimulationSpinner simuSpinner = new SimulationSpinner(
                    (InputBlock) simulationParameter.getBlock(),
                    simulationParameter);

                simulationParameter.addParameterSetListener(simuSpinner);
        fSimulationParameterListenerDictionary.put(
            simulationParameter, simuSpinner);

                return simuSpinner;
            }
            // otherwise use a normal SimulationButton
            else {
                SimulationButton simuButton = new SimulationButton(
                    block, simulationManager);
                
                simulationParameter.addParameterSetListener(simuButton);
        fSimulationParameterListenerDictionary.put(
            simulationParameter, simuButton);

                return simuButton;
            }
    }

    /**
     * Deregisters all parameters that are contained in this toolbar and their
     * ParameterSetListener.
      */
    public void deregisterParameterSetListeners() {
        // This method is safe to call repeatedly, and also before init has ever run.
        if (fSimulationParameterListenerDictionary == null) {
            return;
        }
        
        Iterator iterator =
            fSimulationParameterListenerDictionary.keySet().iterator();
        SimulationParameter simulationParameter = null;
        ParameterSetListener parameterSetListener = null;
        // The table holds one listener per parameter, so each parameter registered here loses
        // exactly the listener that was stored for it.
        while (iterator.hasNext()) {
            simulationParameter = (SimulationParameter) iterator.next();
            parameterSetListener =
                (ParameterSetListener)
                    fSimulationParameterListenerDictionary.get(
                        simulationParameter);
            simulationParameter.removeParameterSetListener(parameterSetListener);
        }
        // Setting the table to null makes further calls return at once until init builds a new
        // table.
        fSimulationParameterListenerDictionary = null;
    }

    /**
     * Removes all Components from this toolbar and adds a separator.
     * @param simulationManager
     */
    public void emptyToolBar(SimulationManager simulationManager) {
        // The parameter table is not touched here. Listeners stay attached until
        // deregisterParameterSetListeners is called.
        removeAll();

        // add a separator for better visualization
        addSeparator();
    }

    /**
     *
     * Fills the simulationBar with SimulationComponents according to the given simulation parameters.
     *
     * @param blocks
     * @param simParams
     * @param simulationManager
     */
    public void init(
        InputBlock[] blocks,
        SimulationParameter[] simParams,
        SimulationManager simulationManager) {

        // Listeners from an earlier fill are detached first, so the old spinners and buttons stop
        // receiving parameter changes once they leave the toolbar.
        if (fSimulationParameterListenerDictionary != null) {
            deregisterParameterSetListeners();
        }
        fSimulationParameterListenerDictionary = new Hashtable();
        removeAll();

        // add one simulation component per input block
        for (int i = 0; i < blocks.length; i++){
            JComponent inputComponent = null;
            if (simParams[i] != null) {
                if (simParams[i] instanceof AnalogInputSimulationParameter) {
                    inputComponent = createSimulationComponent(
                        (AnalogInputSimulationParameter)simParams[i],
                        blocks[i],
                        simulationManager
                    );
        }

                // add a SimulationComponent for InputSimulationParameters
                if (simParams[i] instanceof InputSimulationParameter) {
                    inputComponent = createSimulationComponent(
                        (InputSimulationParameter)simParams[i],
                        blocks[i],
                        simulationManager
                );
                }

                // the new added component has to be enabled as this Toolbar
                inputComponent.setEnabled(isEnabled());

                add(inputComponent);
            }
        }

        // align all components at the top
        for (int i=0; i<getComponentCount(); i++) {
            ((JComponent)getComponent(i)).setAlignmentY(0.0F);
        }
    }
    
    /**
     * This affects only analog spinners created by later init calls.
     */
    public void setOnlineTestMode(boolean onlineTestMode) {
        fOnlineTestMode = onlineTestMode;
    }
}
