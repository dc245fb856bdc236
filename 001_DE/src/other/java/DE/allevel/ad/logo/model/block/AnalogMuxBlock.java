/*
 * Computes one analog output from three binary inputs (En, S1, S2) and a parameter connector.
 * calculateAnalogValue reads the three inputs and hands them to the AnalogMuxParameter, which
 * decides the output value. Sensor collection and listener registration are both passed on to the
 * block's parameter.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class AnalogMuxBlock extends SpecialBlock implements AnalogBlock {

    static final long serialVersionUID = 0L;

    /**
     * Non-transient, so it is written along with the block when serialized.
     */
    private int serializedDataVersion = 1;

    /**
     * Default-Konstruktor
     */
    public AnalogMuxBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogMuxBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Ermittelt den Analogwert des Bausteins.
     *
     * @return Analogwert am Ausgang.
     */
    protected double calculateAnalogValue() {

        // Indices 0 to 2 must match the order set in initInConnectors; reordering them there would
        // feed the wrong signals or fail these casts.
        BinaryInBlockConnector connectorEn = (BinaryInBlockConnector) fInConnectors[0];
        BinaryInBlockConnector connectorS1 = (BinaryInBlockConnector) fInConnectors[1];
        BinaryInBlockConnector connectorS2 = (BinaryInBlockConnector) fInConnectors[2];

        // All three inputs are read on every call, even when enable is false, so the upstream
        // blocks are always evaluated.
        boolean enable = connectorEn.calculateBinaryValue();
        boolean s1 = connectorS1.calculateBinaryValue();
        boolean s2 = connectorS2.calculateBinaryValue();

        AnalogMuxParameter par = (AnalogMuxParameter) getParameter();

        // Which value comes out for a given En/S1/S2 combination is decided entirely inside the
        // parameter.
        double out = par.calculateAnalogValue(enable, s1, s2);

        return out;
    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        // Four slots: the binary inputs at 0 to 2, each created with false as its default, and the
        // parameter connector last at 3.
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        fInConnectors[1] = new BinaryInBlockConnector(this, false, "S1");
        fInConnectors[2] = new BinaryInBlockConnector(this, false, "S2");

        String name = AnalogMuxParameter.class.getName();
        fInConnectors[3] = new ParameterInBlockConnector(this, name, "Par");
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
        // The listener is attached to this block's own parameter object, not to any linked block.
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
        // The parameter must implement Analog, or this cast fails; each call adds one more sensor
        // to the list without checking for duplicates.
        Analog analogParameter = (Analog) getParameter();

        sensorContainer.add(analogParameter.getMeasurement().getSensor());
    }

}
