package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Analog block whose output is computed by its AnalogMathsParameter. The only wired input is the
 * binary enable.
 */
public class AnalogMathsBlock extends SpecialBlock implements AnalogBlock {

    /**
     * Changing this value stops previously serialized instances from loading.
     */
    static final long serialVersionUID = 0L;

    private int serializedDataVersion = 1;

    /**
     * Default-Konstruktor
     */
    public AnalogMathsBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogMathsBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Ermittelt den Analogwert des Bausteins.
     *
     * @return Analogwert am Ausgang.
     */
    protected double calculateAnalogValue() {

        BinaryInBlockConnector connectorEn = (BinaryInBlockConnector) fInConnectors[0];

        // The enable input is read on every call, and the parameter decides what to return when it
        // is false.
        boolean enable = connectorEn.calculateBinaryValue();

        AnalogMathsParameter par = (AnalogMathsParameter) getParameter();

        double out = par.calculateAnalogValue(enable);

        return out;
    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        // Index 0 must stay En, because calculateAnalogValue casts fInConnectors[0] to
        // BinaryInBlockConnector.
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");

        String name = AnalogMathsParameter.class.getName();
        fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
    }

    /**
     * Belegt die Ausgaenge mit Konnektoren.
     */
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);

    }

    /**
     * Ermoeglicht das Hinzufuegen eines Listeners, welcher auf die Veraenderung
     * der Parameter eines Blockes reagiert.
     * @param listener der angemeldet werden soll.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
        getParameter().addParameterSetListener(listener);
    }

    /**
     * Entfernt einen ParametersetzListener.
     * @param listener der abgemeldet werden soll.
     */
    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
        getParameter().removeParameterSetListener(listener);
    }

    public void collectSensors(List sensorContainer) {
        Analog analogParameter = (Analog) getParameter();

        // Each call adds one sensor, with no duplicate check.
        sensorContainer.add(analogParameter.getMeasurement().getSensor());
    }

}
