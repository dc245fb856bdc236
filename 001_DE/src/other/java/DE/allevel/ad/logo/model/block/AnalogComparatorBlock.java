package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Binary block that compares two analog inputs through an AnalogComparatorParameter.
 */
public class AnalogComparatorBlock extends SpecialBlock implements AnalogBlock {

    static final long serialVersionUID = -2851829847442736964L;
    private int onDelayBlockSerializedDataVersion = 1;

    /**
     * Default-Konstruktor
     */
    public AnalogComparatorBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogComparatorBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Ermittelt den Rueckgabewert des Logikbausteins.
     *
     * @return Rueckgabewert. <code>true</code>, wenn der Baustein logisch 1-Signal ist.
     */
    protected boolean calculateBinaryValue() {

        // Both inputs are evaluated before the parameter is consulted, so the blocks upstream of
        // Ax and Ay are computed on every call.
        double floatInputX = ((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();

        double floatInputY = ((AnalogInBlockConnector) fInConnectors[1]).calculateAnalogValue();

        // This throws ClassCastException if the parameter is of any other type.
        boolean valueOut = ((AnalogComparatorParameter) getParameter()).getValue(floatInputX, floatInputY);

        return valueOut;
    }

    /**
     * @see DE.allevel.ad.logo.model.Block#getDefaultOrder()
     */
    protected int getDefaultOrder() {
        return 1800;
    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        // The slots are fixed: 0 is Ax, 1 is Ay and 2 is the parameter. calculateBinaryValue reads
        // slots 0 and 1 directly by index.
        fInConnectors = new InBlockConnector[3];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");
        fInConnectors[1] = new AnalogInBlockConnector(this, 0.0, "Ay");

        String name = AnalogComparatorParameter.class.getName();
        fInConnectors[2] = new ParameterInBlockConnector(this, name, "Par");
    }

    public void collectSensors(List sensorContainer) {
        Analog analogParameter = (Analog) getParameter();

        // Each call adds one entry, and the list is not checked for duplicates.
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
