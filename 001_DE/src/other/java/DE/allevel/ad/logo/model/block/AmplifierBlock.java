package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Analog block with one analog input and one analog output. The output is the input passed through
 * this block's AmplifierParameter.
 */
public class AmplifierBlock extends SpecialBlock implements AnalogBlock {

    static final long serialVersionUID = 1;
    /**
     * This value is serialized with the instance, so on deserialization the stored value replaces
     * the initializer.
     */
    private int version = 1;

    /**
     * Default-Konstruktor
     */
    public AmplifierBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AmplifierBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        // The slot order matters: calculateAnalogValue reads input 0 as the analog value, and the
        // parameter connector stays at index 1.
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");

        String name = AmplifierParameter.class.getName();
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
     * Ermittelt den verstaerkten Analogwert des Bausteins.
     *
     * @return Analogwert am Ausgang.
     */
    protected double calculateAnalogValue() {

        AnalogInBlockConnector inputFloat = (AnalogInBlockConnector) getInConnector(0);
        double in = inputFloat.calculateAnalogValue();

        // This throws ClassCastException if the block's parameter is not an AmplifierParameter.
        AmplifierParameter par = (AmplifierParameter) getParameter();

        double out = par.getAnalogValue(in);
        return out;
    }

    public void collectSensors(List sensorContainer) {
        Analog analogParameter = (Analog) getParameter();

        // Each call adds exactly one entry, and nothing here checks for duplicates.
        sensorContainer.add(analogParameter.getMeasurement().getSensor());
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
     * @param listener List mit allen ParameterSetListenern.
     */
    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
        getParameter().removeParameterSetListener(listener);
    }

}
