package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Binary block that evaluates one analog input through an AnalogTriggerParameter.
 * AnalogDeltaTriggerBlock inherits this calculation.
 */
public class AnalogTriggerBlock extends SpecialBlock implements AnalogBlock {

    static final long serialVersionUID = -2851829847442736964L;
    /**
     * This value is serialized with the instance, so the initializer does not run on
     * deserialization.
     */
    private int onDelayBlockSerializedDataVersion = 1;

    /**
     * Default-Konstruktor
     */
    public AnalogTriggerBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogTriggerBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Ermittelt den Rueckgabewert des Logikbausteins.
     *
     * @return Rueckgabewert. <code>true</code>, wenn der Baustein logisch 1-Signal ist.
     */
    protected boolean calculateBinaryValue() {

        // Slot 0 must hold an AnalogInBlockConnector. Subclasses that override initInConnectors
        // have to keep it there.
        double floatInput = ((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();

        // The parameter is cast to AnalogTriggerParameter in subclasses too, even when they name a
        // different parameter class.
        boolean valueOut = ((AnalogTriggerParameter) getParameter()).getValue(floatInput);

        return valueOut;
    }

    /**
     * @see DE.allevel.ad.logo.model.Block#getDefaultOrder()
     */
    protected int getDefaultOrder() {
        return 1700;
    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");

        String name = AnalogTriggerParameter.class.getName();
        fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
    }

    public void collectSensors(List sensorContainer) {
        Analog analogParameter = (Analog) getParameter();

        // Each call adds one entry, with no duplicate check.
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
