/*
 * Implements an analog input connector of a block. It stores a default analog value that is
 * persisted after the superclass data, and reads its current value from the linked analog output
 * connector. It refuses negation and limits connections according to the programming language of
 * the owner's wiring diagram.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class AnalogInBlockConnector extends InBlockConnector implements AnalogBlockConnector {
	static final long serialVersionUID = 6071519477492410696l;
	private int serializedDataVersion = 1;

	public AnalogInBlockConnector() {
	}

	public AnalogInBlockConnector(Block aggregat, double defaultValue) {
		this(aggregat, defaultValue, "");
	}

	public AnalogInBlockConnector(Block aggregat, double defaultValue, String name) {
		fOwner = aggregat;
		fDefaultAnalogValue = defaultValue;
		fConnectorName = name;
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		// The default value must be read after the superclass fields, matching the order in write.
		super.read(dr);
		fDefaultAnalogValue = dr.readDouble();
	}

	public void setDefaultValue(double value) {
		fDefaultAnalogValue = value;
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeDouble(fDefaultAnalogValue);
	}

	/**
	 * Liefert den Anschlusstyp zurueck (analog)
	 */
	@Override
	public int getSignalType() {
		return 1;
	}

	/**
	 * Analogverbindungen koennen nicht negiert werden.
	 */
	@Override
	public void setNegated(boolean negate) {
		throw new UnsupportedOperationException(getClass().getName()+" supports no negativing");
	}

	@Override
	public double getAnalogValue() {
		final AnalogOutBlockConnector prevConnector =
			(AnalogOutBlockConnector) getLinkedConnector();

		// An unlinked input reads 0.0, not its default value; a linked connector that is not an
		// AnalogOutBlockConnector fails the cast.
		return prevConnector == null ? 0.0 : prevConnector.getAnalogValue();
	}

	/**
	 * Checks if connector is connectable
	 * 
	 * @return true if connector is connectable
	 */
	@Override
	public boolean isConnectable() {

		if (!super.isConnectable()) {
			return false;
		}

		final WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
		if (wiringDiagram != null) {
			if (wiringDiagram.getProgrammingLanguage().isAnalogInConnectorMultiConnectable()) {
				return true;
			}
		}
		// Without multi-connect support, or without a wiring diagram, the input accepts only one
		// incoming link.
		return (fPreviousConnector == null);
	}

}
