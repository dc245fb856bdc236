package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InputParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Analog input whose value comes only from its simulation parameter.
 */
public class AnalogInputBlock extends InputBlock {

    public static final int FIRST_OPCODE = 240;

    public static final int LAST_OPCODE = 247;

    static final long serialVersionUID = 1;

    /**
     * This value is serialized with the instance, so the initializer does not run on
     * deserialization.
     */
    private int serializedDataVersion = 1;

    InputParameter fInputParameter = null;

    /**
     * Konstruktor
     */
    public AnalogInputBlock() {

    }

    /**
     * Konstruktor.
     * 
     * @param wiringDiagram
     *            Schaltplan, zu dem dieser Baustein gehoert.
     */
    public AnalogInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    public int getOutConnectorValueType() {
        return 1;
    }

    /**
     * Liefert den simulierten Analogwert, oder 0, wenn kein Simulationsparameter gesetzt ist.
     */
    public double calculateAnalogValue() {
        // Does not create the simulation parameter, so it returns 0.0 until one exists, for
        // example after getSimulationParameter has been called.
        if (fSimulationParameter != null) {
            return ((AnalogInputSimulationParameter) fSimulationParameter).getInternAnalogValue();
        } else
            return 0.0d;
    }

    protected int getDefaultOrder() {
        return 10200;
    }

    /**
     * Liefert das Praefix des Bausteins.
     */
    public String getNumberPrefix() {
        return "AI";
    }

    /**
     * Liefert den Typ des Bausteins
     */
    public int getNumberType() {
        return 11;
    }

    /**
     * Liefert den Index der Ressource, in der der Name des Bausteins steht.
     */
    public int getResourceIndex() {
        return 11;
    }

    /**
     * @see DE.allevel.ad.logo.model.Block#getSimulationParameter()
     */
    public SimulationParameter getSimulationParameter() {
        // The parameter is created lazily with 0.0, so this method never returns null.
        if (fSimulationParameter == null) {
            fSimulationParameter = new AnalogInputSimulationParameter(this, 0.0);
        }
        return fSimulationParameter;
    }

    /**
     * Belegt die Ausgange mit Konnektoren.
     */
    protected void initOutConnectors() {
        // The array's runtime type is AnalogOutBlockConnector[], so storing any other connector
        // type in it throws ArrayStoreException.
        fOutConnectors = new AnalogOutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }
}
