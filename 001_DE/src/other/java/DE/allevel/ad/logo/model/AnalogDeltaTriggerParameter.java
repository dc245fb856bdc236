package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * Analog trigger whose off threshold is kept at the on threshold plus fDelta. For on=200 and
 * delta=50, off is 250.
 */
public class AnalogDeltaTriggerParameter extends AnalogTriggerParameter {

    /**
     * <code>serialVersionUID</code>.
     */
    final static long serialVersionUID = -5181381377054570529L;

    private int blockSerializedDataVersion = 1;

    /**
     * <code>fDelta</code>.
     */
    protected int fDelta;

    /**
     * <code>fDeltaProperties</code>.
     */
    protected transient AnalogValueProperties fDeltaProperties;

    /**
     * Creates an AnalogDeltaTriggerParameter.
     */
    public AnalogDeltaTriggerParameter() {
    	//do nothing
    }

    /**
     * Creates an AnalogDeltaTriggerParameter.
     * 
     * @param owner <code>Block</code>
     */
    public AnalogDeltaTriggerParameter(Block owner) {
        super(owner);
    }

    /**
     * Sets the Delta attribut to <code>value</code> and the Off trigger
     * to the On trigger plus Delta.
     * @param value The Delta
     */
    public void setDelta(final int value) {
        fDelta = value;
        // fDelta is stored first so the off trigger is computed from the new delta.
        setOffTrigger(this.getOnTrigger() + fDelta);
    }

    /**
     * Returns the Delta attribut.
     * @return The Delta attribut
     */
    public int getDelta() {
        return this.fDelta;
    }

    /**
     * Overwrites the default implementation to calculate the new Off Trigger value.
     * Sets the On trigger value to <code>value</code> and the Off value to
     * <code>value + Delta</code>.
     * @param value The new On trigger value to set
     */
    @Override
    public void setOnTrigger(final int value) {
    	// The on trigger is set first, then off follows it. With delta 50, setting on to 300 makes
    	// off 350.
    	super.setOnTrigger(value);
        setOffTrigger(value + fDelta);
    }

    /**
     * Returns the current Properties of this Block.
     * @return <code>AnalogValueProperties</code> that represents this Block
     */
    public AnalogValueProperties getDeltaProperties() {
        // The first call returns the newly built object as is. Later calls refresh its value,
        // leading-zero flag and decimal place.
        if (fDeltaProperties == null) {
            fDeltaProperties =
                new AnalogValueProperties(
                    MIN_TRIGGER,
                    MAX_TRIGGER,
                    1,
                    this.getDelta(),
                    this.getDecimalPlace(),
                    this.isAnalogValueDecimalPlacesAvailable(),
                    "error.dialog.invalidValue",
                    "Invalid value");
            return fDeltaProperties;
        }
        this.fDeltaProperties.setCurrentValue(this.fDelta);
        this.fDeltaProperties.setSuppressLeadingZeroes(this.isAnalogValueDecimalPlacesAvailable());
        this.fDeltaProperties.setDecimalPlace(this.getDecimalPlace());
        return this.fDeltaProperties;
    }

    /**
     * Sets the Delta property of this Block.
     * @param value The new Delta properties
     */
    public void setDeltaProperties(final AnalogValueProperties value) {
        // This goes through setDelta so the off trigger is recomputed as well.
        this.setDelta(value.getCurrentValue());
    }

    /**
     * read the object data from the file
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The read order matches write: super data, then delta. The off trigger is not recomputed
        // here; the stored value is used.
        this.fDelta = dr.readInt();
    }

    /**
     * write the object data to the file
     */
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeInt(this.fDelta);
    }

    /**
     * returns the text, that represents the parameter of the block
     */
    @Override
    public String getParameterText() {
        final StringBuffer text = new StringBuffer();
        text
            .append("Gain=")
            .append(getGainString())
            .append("\n")
            .append("Offset=")
            .append(this.getOffset())
            .append("\n")
            .append("On=")
            .append(this.getOnTrigger())
            .append("\n")
            .append("Delta=")
            .append(this.getDelta())
            .append("\n")
            .append("Point")
            .append(this.getDecimalPlace());
        return text.toString();
    }

    /**
     * @return the amplified input value followed by the Off trigger value
     */
    @Override
    public String calculateCurrentParameterText() {
    	// The amplified input is padded to 6 characters, then a line break, then the off trigger.
    	final String text = Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6) + "\n" + this.getOffTrigger();
        return text;
    }
}
