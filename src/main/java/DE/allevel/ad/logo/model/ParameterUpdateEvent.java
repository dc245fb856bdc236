/*
 * Describes one parameter update for ParameterUpdateListener implementors: the source is the
 * changed BlockParameter, and the event holds the binary value that caused it along with the name
 * of its connector.
 */
package DE.allevel.ad.logo.model;

import java.util.EventObject;

/**
 * Event of a parameter update (a change that affects the display). The source is the parameter.
 * It carries the binary value that caused the update and the name of the connector it belongs to.
 */
public class ParameterUpdateEvent extends EventObject {

    /** Event source of a value that was set without naming a connector: the output. */
    public static final String OUTPUT = "Q";

    /**
     * Stays OUTPUT until a setter is called, so a fresh event reports the output with the value
     * false.
     */
    private String fEventSource = OUTPUT;

    private boolean fBinaryValue;

    public ParameterUpdateEvent(Object source) {
        super(source);
    }

    /**
     * Returns the parameter that has been updated.
     */
    public BlockParameter getParameter() {
        // A source that is not a BlockParameter makes this cast throw ClassCastException.
        return (BlockParameter) getSource();
    }

    /**
     * Returns the name of the connector whose value caused the update, e.g. "I0".
     */
    public String getEventSource() {
        return fEventSource;
    }

    public boolean getBinaryValue() {
        return fBinaryValue;
    }

    /**
     * Sets the binary value of the output.
     */
    public void setBinaryValue(boolean binaryValue) {
        // Also resets the connector to OUTPUT, replacing any name that was set before.
        setBinaryValue(OUTPUT, binaryValue);
    }

    /**
     * Sets the binary value together with the name of the connector it belongs to.
     */
    public void setBinaryValue(String eventSource, boolean binaryValue) {
        fEventSource = eventSource;
        fBinaryValue = binaryValue;
    }
}
