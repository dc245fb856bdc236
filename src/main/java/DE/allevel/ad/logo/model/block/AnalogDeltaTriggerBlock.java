/*
 * Acts as an analog trigger that keeps the parent's evaluation and order and changes only the
 * input setup. Its parameter connector is bound to a delta-trigger parameter class instead of
 * AnalogTriggerParameter.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

public class AnalogDeltaTriggerBlock extends AnalogTriggerBlock {

    /**
     * Default-Konstruktor
     */
    public AnalogDeltaTriggerBlock() {
        super();
    }

    /**
     * Konstruktor.
     * 
     * @param wiringDiagram
     *            Schaltplan zu dem dieser Baustein gehoert.
     */
    public AnalogDeltaTriggerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Belegt die Eingaenge mit Konnektoren.
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");

        // The class is named by a literal string rather than a class reference, so the compiler
        // will not catch a renamed class.
        String name = "DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter";
        fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
    }

}
