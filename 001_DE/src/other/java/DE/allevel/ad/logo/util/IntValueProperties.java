/*
 * Holds one integer value together with its allowed minimum, maximum, increment step, a message
 * key and a fallback text for that key, and writes and reads all six fields through the Storable
 * pair write/read. Setters and setProperties store values exactly as given, with no range check
 * here, so keeping min <= current <= max is left to whoever sets them.
 */
package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * Hilfsklasse zur Ermittlung und Veraenderung von Integer-Attributen
 */
public class IntValueProperties
        implements Serializable,
        Storable {

    /**
     * Serialization identity for Java object streams; changing it makes previously serialized
     * instances fail to deserialize.
     */
    static final long serialVersionUID = -4049353306590025556L;

    /**
     * maximal erlaubter Wert
     */
    protected int max;

    /**
     * minimal erlaubter Wert
     */
    protected int min;

    /**
     * Schrittweite fuer Inkrement
     */
    protected int inc;

    /**
     * aktuell gesetzter Wert
     */
    protected int currentValue;

    /**
     * Schluessel zur Messageausgabe
     */
    protected String errorKey;

    /**
     * zugehöriger Text zu ErrorKey falls kein im Property defininierter
     * zburückgefuehrt werden kann
     */
    protected String defaultErrorText;

    /**
     * Leaves all ints at zero and both strings null until setProperties or read fills them.
     */
    public IntValueProperties() {}

    public IntValueProperties(int min, int max, int inc, int current,
                              String errorKey, String defaultErrorText) {
        setProperties(min, max, inc, current, errorKey, defaultErrorText);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public String getDefaultErrorText() {
        return defaultErrorText;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public int getInc() {
        return inc;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
    }

    public void setDefaultErrorText(String errorText) {
        defaultErrorText = errorText;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public void setInc(int inc) {
        this.inc = inc;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * Assigns all six fields in one call; nothing is validated, so for example min 10, max 5 is
     * stored as is.
     */
    public void setProperties(int min, int max, int inc, int current,
                              String errorKey, String defaultErrorText) {
        this.min = min;
        this.max = max;
        this.inc = inc;
        currentValue = current;
        this.errorKey = errorKey;
        this.defaultErrorText = defaultErrorText;
    }

    /**
     * The text form is only the current value, e.g. currentValue 15 gives "15"; limits and keys
     * are not included.
     */
    public String toString() {
        return Integer.toString(getCurrentValue());
    }

    /**
     * Must consume fields in exactly the order write emits them: current, default text, key, inc,
     * max, min; reordering either method alone misreads stored data.
     */
    public void read(StorableInput dr) throws IOException {
        currentValue = dr.readInt();
        defaultErrorText = dr.readString();
        errorKey = dr.readString();
        inc = dr.readInt();
        max = dr.readInt();
        min = dr.readInt();
    }

    public void write(StorableOutput dw) {
        dw.writeInt(currentValue);
        dw.writeString(defaultErrorText);
        dw.writeString(errorKey);
        dw.writeInt(inc);
        dw.writeInt(max);
        dw.writeInt(min);
    }

}
