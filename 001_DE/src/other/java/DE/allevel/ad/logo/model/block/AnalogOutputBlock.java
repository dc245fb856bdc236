package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutputParameter;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

/**
 * Analog output that keeps a pending value and a process image value. Readers see the process
 * image, which changes only in endCalculation or reset. Both fields are transient, so they are 0.0
 * after deserialization.
 */
public class AnalogOutputBlock extends OutputBlock implements AnalogBlock {

    static final long serialVersionUID = -1180667617226972254L;

    private int serializedDataVersion = 1;

    /**
     * Berechneter Analogwert, der gerade im Ausgangsprozessabbild ist.
     */
    private transient double fProcessImageAnalogValue;

    /**
     * Berechneter interner Analogwert fuer diesen Ausgang
     */
    private transient double fAnalogValue;

    /**
     * Konstruktor
     */
    public AnalogOutputBlock() {
    }

    /**
     * Konstruktor.
     *
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogOutputBlock(WiringDiagram wiringDiagram) {

        super(wiringDiagram);

    }

    /**
     * Liefert den in der Modellliste angezeigten Typ des Bausteine
     */
    public int getNumberType() {

        return 13;

    }

    /**
     * Liefert das Praefix des Bausteins
     */
    public String getNumberPrefix() {

        return "AQ";
    }

    /**
     * Liefert die Ressourcennummer des Bausteins
     */
    public int getResourceIndex() {

        return 13;
    }

    /**
     * Belegt den Eingang mit einem Konnektor.
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");

    }

    /**
     * Methode darf bei Analogbausteinen nicht gerufen werden.
     */
    public void setBinaryValue(boolean binaryValue) {
        // This is thrown for any argument. Analog outputs receive values only through
        // setAnalogValue or their input.
        throw new IllegalArgumentException("setBinaryValue darf bei Analogausg\u00e4ngen nicht gerufen werden!");
    }

    /**
     * Setzt den internen Analogwert.
     */
    public void setAnalogValue(double analogValue) {
        // Sets only the pending value. The next calculateAnalogValue or endCalculation overwrites
        // it, since both re-read the input.
        fAnalogValue = analogValue;
    }

    /**
     * Belegt den Ausgang mit einem Konnektor.
     */
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * Liest den Analogwert des Eingans aus.
     */
    public double calculateAnalogValue() {
        AnalogInBlockConnector connector = (AnalogInBlockConnector) getInConnector(0);

        // Updates the pending value but returns the previous cycle's process image. Example: if
        // the input changes from 2.0 to 7.0, this call still returns 2.0 until endCalculation
        // runs.
        fAnalogValue = connector.calculateAnalogValue();

        return fProcessImageAnalogValue;
    }

    /**
     * Liefert den internen Analogwert des Bausteins zurueck.
     */
    public double getAnalogValue() {
        return fAnalogValue;
    }

    /**
     * Erzeugt die Liste aller Sensoren, die von den diesem Block hinzugenommenen
     * Bausteinen verwendet werden.
     * @param sensorContainer Behaelter fuer die Sensoren.
     */
    public void collectSensors(List sensorContainer) {
        // Sensors come from the blocks linked to the output, each of which must be an AnalogBlock.
        // If nothing is linked, nothing is added.
        BlockEnumeration nextAnalogBlocks = getOutConnector(0).getLinkedBlocks();
        while (nextAnalogBlocks.hasMoreElements()) {
            AnalogBlock analogBlock = (AnalogBlock) nextAnalogBlocks.nextBlock();
            analogBlock.collectSensors(sensorContainer);
        }
    }

    /**
     * Ermoeglicht das Hinzufuegen eines Listeners, welcher auf die Veraenderung
     * der Parameter eines Blockes reagiert.
     * @param listener der angemeldet werden soll.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
        // Registers the listener on each block linked to the output, not on this output itself.
        BlockEnumeration analogBlocks = getOutConnector(0).getLinkedBlocks();
        while (analogBlocks.hasMoreElements()) {
            AnalogBlock analogBlock = (AnalogBlock) analogBlocks.nextBlock();
            analogBlock.addMeasurementBoundsChangedListener(listener);
        }
    }

    /**
     * Entfernt einen ParametersetzListener.
     * @param listener List mit allen ParameterSetListenern.
     */
    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
        BlockEnumeration analogBlocks = getOutConnector(0).getLinkedBlocks();
        while (analogBlocks.hasMoreElements()) {
            AnalogBlock analogBlock = (AnalogBlock) analogBlocks.nextBlock();
            analogBlock.removeMeasurementBoundsChangedListener(listener);
        }
    }

    /**
     * Liest den Eingang neu und uebernimmt den Wert ins Prozessabbild.
     */
    public void endCalculation() {
        // Re-reads the input instead of using the pending value, so the published value is the
        // input as it stands at the end of the cycle.
        AnalogInBlockConnector connector = (AnalogInBlockConnector) fInConnectors[0];
        fAnalogValue = connector.calculateAnalogValue();

        fProcessImageAnalogValue = fAnalogValue;
    }

    /**
     * Liefert den Parameter, der im Parameterfenster angezeigt wird.
     *
     * @return der Parameter, der im Parameterfenster angezeigt wird.
     */
    public BlockParameter getParameter() {
        // The parameter is created on the first request and kept, so later calls return the same
        // object.
        if (fOutputParameter == null)
            fOutputParameter = new AnalogOutputParameter(this);
        return fOutputParameter;
    }

    /**
     * Clears both the pending and the published value, so the next calculateAnalogValue returns
     * 0.0.
     */
    public void reset() {
        fAnalogValue = 0.0d;
        fProcessImageAnalogValue = 0.0d;
    }
}
