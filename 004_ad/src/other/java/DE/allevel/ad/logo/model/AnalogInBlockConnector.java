/*
 * Represents an analog input pin of a block. It carries a default value that is saved after the
 * base connector data. It reads its live value from whichever analog output it is linked to.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class AnalogInBlockConnector extends InBlockConnector implements AnalogBlockConnector {
	static final long serialVersionUID = 6071519477492410696L;
	private int serializedDataVersion = 1;

	public AnalogInBlockConnector() {
		super();
	}

	public AnalogInBlockConnector(Block aggregat, double defaultValue) {
		this(aggregat, defaultValue, "");
	}

	/**
	 * Sets the owner, default value and name directly after the no-argument base constructor.
	 */
	public AnalogInBlockConnector(Block aggregat, double defaultValue, String name) {
		super();
		fOwner = aggregat;
		fDefaultAnalogValue = defaultValue;
		fConnectorName = name;
	}

	/**
	 * The default value must be read after the base data, mirroring the order used by write.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDefaultAnalogValue = dr.readDouble();
	}

	public void setDefaultValue(double value) {
		fDefaultAnalogValue = value;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeDouble(fDefaultAnalogValue);
	}

	public int getSignalType() {
		return 1;
	}

	public void setNegated(boolean negate) {
		throw new UnsupportedOperationException(getClass().getName() + " supports no negativing");
	}

	/**
	 * The linked connector is cast to an analog output, so only analog outputs are expected here.
	 * An unlinked input reads as 0.
	 */
	public double getAnalogValue() {
		AnalogOutBlockConnector prevConnector = (AnalogOutBlockConnector) getLinkedConnector();
		return prevConnector == null ? 0 : prevConnector.getAnalogValue();
	}

	/**
	 * The base rules are checked first. Then a programming language that allows analog inputs to
	 * take several connections makes the pin always connectable. Otherwise it accepts a connection
	 * only while no previous connector is attached.
	 */
	public boolean isConnectable() {
		if (!super.isConnectable())
			return false;

		WiringDiagram wiringDiagram = getOwner().getWiringDiagram();

		if (wiringDiagram != null && wiringDiagram.getProgrammingLanguage().isAnalogInConnectorMultiConnectable())
			return true;

		return (fPreviousConnector == null);
	}
}
