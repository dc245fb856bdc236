/*
 * Implements an analog input block with no inputs of its own and one analog output. Its value is
 * 0.0 unless the editor of the active drawing view runs a SimulationTool or an OnlineTestTool. In
 * that case the value comes from the block's AnalogInputSimulationParameter. On hardware that
 * supports "supportNetwork", that value is also passed to synAnalogValueToVM. The number prefix,
 * number type and resource index give this block type "AI" and 11.
 */
package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InputParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

public class AnalogInputBlock
    extends InputBlock {

    static final long serialVersionUID = 1L;
    
    private int serializedDataVersion = 1;
    
    // Anfang und Ende der Opcodes
    public static final int FIRST_OPCODE = 240;
    public static final int LAST_OPCODE = 247;

    InputParameter fInputParameter = null;
    
    public AnalogInputBlock() {
        // Empty
    }

    public  AnalogInputBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }

    protected void initOutConnectors() {
        fOutConnectors = new AnalogOutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }
    /**
     * Returns 1 as the value type of the output connector, the same value the other analog blocks
     * return.
     */
    public int getOutConnectorValueType(){
        return 1;
    }
    /**
     * Returns 0.0 when there is no active view, no editor or a non-simulation tool. It also
     * returns 0.0 when fSimulationParameter is still null, because the field is read directly
     * rather than through getSimulationParameter. The cast to LogoDrawingView fails if the active
     * view is of another type.
     */
    public double calculateAnalogValue() {
        double result = 0.0d;
        LogoDrawingView view = (LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
        if (view != null && view.getEditor() != null) {
            Tool tool = view.getEditor().tool();
            boolean isSimulation = (tool instanceof SimulationTool || tool instanceof OnlineTestTool);
            if (fSimulationParameter != null && isSimulation) {
                result = ((AnalogInputSimulationParameter)fSimulationParameter).getInternAnalogValue();
                if (getHardware().supports("supportNetwork"))
                    synAnalogValueToVM(result);
            } // if simulation
        } // if valid view
        return result;
    }
    
    /**
     * Returns 10200 as the order for this block type in place of the inherited default.
     */
    protected int getDefaultOrder(){
        return 10200;
    }
    public String getNumberPrefix() {
        return "AI";
    }
    public int getNumberType() {
        return 11;
    }
    public int getResourceIndex() {
        return 11;
    }
    /**
     * Creates the simulation parameter with start value 0.0 on first request and keeps it in
     * fSimulationParameter, where calculateAnalogValue reads it.
     */
    public SimulationParameter getSimulationParameter() {
        if (fSimulationParameter == null)
            fSimulationParameter = new AnalogInputSimulationParameter(this, 0.0d);
        return fSimulationParameter;
    }
}
