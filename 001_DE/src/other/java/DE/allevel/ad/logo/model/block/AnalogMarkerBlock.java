package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

/**
 * Analog marker that holds a value in two stages. A value computed during a cycle only becomes
 * visible to readers after endCalculation. Both stages are transient, so after deserialization
 * they are 0.0, the same state reset() produces.
 */
public class AnalogMarkerBlock extends MarkerBlock implements AnalogBlock {

    /**
     * UID for serialisation
     */
    private static final long serialVersionUID = -4945247434703766087L;

    /**
     * Berechneter interner Analogwert fuer diesen Merker
     */
    private transient double fAnalogValue;

    /**
     * Berechneter Analogwert, der gerade im Ausgangsprozessabbild ist.
     */
    private transient double fAnalogProcessImageValue;

    /**
     * Default-Konstruktor.
     */
    public AnalogMarkerBlock() {
        super();
    }

    /**
     * Konstruktor.
     * 
     * @param wiringDiagram
     *            Schaltplan, zu dem dieser Baustein gehoert
     */
    public AnalogMarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Berechnet den Analogwert
     * 
     * @return den Analogwert des Merkerbausteins
     */
    public double calculateAnalogValue() {

        // Evaluates the input and keeps it as the pending value, but returns the value published
        // by the last endCalculation. Example: with input 5.0, readers get 0.0 in cycle 1; after
        // endCalculation, cycle 2 returns 5.0.
        double inValue = fInConnectors[0].calculateAnalogValue();
        fAnalogValue = inValue;
        return fAnalogProcessImageValue;
    }

    /**
     * Liefert das Praefix des Merkerbausteins, damit er eine eindeutige
     * Bezeichnung erhaelt.
     * 
     * @return Praefix des Merkerbausteins.
     */
    public String getNumberPrefix() {

        return "AM";
    }

    /**
     * Liefert den Typ des Merkerbausteins
     * 
     * @return den Typ des Merkerbausteins.
     */
    public int getNumberType() {

        return 16;
    }

    /**
     * Liefert den Index der Ressource, in der der Name des Bausteins steht.
     * 
     * @return Index der Wiringdiagramname Ressource.
     */
    public int getResourceIndex() {

        return 16;

    }

    /**
     * Belegt den Eingang mit einem Konnektor.
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
    }

    /**
     * Belegt den Ausgang mit einem Konnektor.
     */
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * Methode darf bei Analogbausteinen nicht gerufen werden.
     */
    public void setBinaryValue(boolean binaryValue) {
        // This is thrown for any argument.
        throw new IllegalArgumentException("setBinaryValue darf bei Analogausgängen nicht gerufen werden!");
    }

    /**
     * Erzeugt die Liste aller Sensoren, die von den diesem Block hinzugenommenen
     * Bausteinen verwendet werden.
     * @param sensorContainer Behaelter fuer die Sensoren.
     */
    public void collectSensors(List sensorContainer) {
        // Sensors are collected from the blocks linked to the output, not from this marker. Every
        // linked block must be an AnalogBlock, or the cast throws ClassCastException. If nothing
        // is linked, nothing is added.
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
        // Uses the same traversal as collectSensors, registering the listener on each linked block
        // rather than on this marker.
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
     * Uebernimmt den berechneten Analogwert ins Prozessabbild.
     */
    public void endCalculation() {
        // Publishes the pending value; until this runs, calculateAnalogValue keeps returning the
        // previous one. The input is not re-read here, so a setAnalogValue made after the last
        // calculateAnalogValue is the value that gets published.
        fAnalogProcessImageValue = fAnalogValue;
    }

    /**
     * Liefert den Analogwert fuer diesen Merker
     * 
     * @return Analogwert
     */
    public double getAnalogValue() {
        // Returns the pending value, not the published one.
        return fAnalogValue;
    }

    /**
     * Setzt den Analogwert fuer diesen Merker
     * 
     * @param analogValue
     *            Analogwert
     */
    public void setAnalogValue(double analogValue) {
        fAnalogValue = analogValue;
    }

    /**
     * Setzt die Analogwerte auf Null
     */
    public void reset() {
        // Clears both stages, so the next calculateAnalogValue returns 0.0.
        fAnalogValue = 0.0d;
        fAnalogProcessImageValue = 0.0d;
    }
}
