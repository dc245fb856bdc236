/*
 * Binary input connector of a block. When nothing is linked it yields its default value; otherwise
 * it yields the linked binary output's value, inverted if the connector is negated.
 * calculateBinaryValue makes the upstream output compute its value, while getBinaryValue reads the
 * value that output last stored. The default value is persisted after the superclass data. Whether
 * negation is allowed depends on the owner type, the diagram's programming language and the
 * hardware.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public class BinaryInBlockConnector extends InBlockConnector {
	static final long serialVersionUID = 6071519477492410696L;
	private int serializedDataVersion = 1;
	protected boolean fDefaultValue = false;

	public BinaryInBlockConnector() {
	}

	public BinaryInBlockConnector(Block aggregat, boolean defaultValue) {
		this(aggregat, defaultValue, "");
	}

	public BinaryInBlockConnector(Block aggregat, boolean defaultValue, String name) {
		fOwner = aggregat;
		fDefaultValue = defaultValue;
		fConnectorName = name;
	}

	/**
	 * The cast requires the linked connector to be a BinaryOutBlockConnector. Negation is applied
	 * after the default or linked value is chosen.
	 */
	public boolean calculateBinaryValue() {
		boolean result = false;
		if (getLinkedConnectorCount() == 0) {
			result = fDefaultValue;
		} else {
			result = ((BinaryOutBlockConnector)getLinkedConnector()).calculateBinaryValue();
		}
		return isNegated() ? !result : result;
	}

	/**
	 * Reads the linked output's stored value without triggering any calculation.
	 */
	public boolean getBinaryValue() {
		boolean result = false;
		if (getLinkedConnectorCount() == 0) {
			result = fDefaultValue;
		} else {
			result = ((BinaryOutBlockConnector)getLinkedConnector()).getBinaryValue();
		}
		return isNegated() ? !result : result;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDefaultValue = dr.readBoolean();
	}

	public void setDefaultValue(boolean value) {
		fDefaultValue = value;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(fDefaultValue);
	}
	/**
	*	Eingänge von Ausgangsbausteinen sind nie negierbar, sonst
	*	entscheiden Programmiersprache und Hardware.
	*/
	public boolean isNegatable() {
		// A missing owner, diagram, language or hardware raises NullPointerException here, and
		// that is treated as not negatable.
		if (!(getOwner() instanceof OutputBlock)) {
			try {
				WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
				ProgrammingLanguage programmingLanguage = wiringDiagram.getProgrammingLanguage();
					return 
					programmingLanguage.isInConnectorNegatable() &&
					wiringDiagram.getHardware().supports("negatableInputs");
			} catch (NullPointerException nullPointerException) {
				return false;
			}
		} else
			return false;
	}

	public int getSignalType() {
		return 0;
	}

	/**
	 * A negated input on hardware without "negatableInputs" adds an error entry and makes the
	 * connector unavailable, even if the superclass check passed.
	 */
	public boolean isAvailable(Hardware hardware, List errorList) {
		boolean availability = super.isAvailable(hardware, errorList);
		if (isNegated() && !hardware.supports("negatableInputs")) {
			availability = false;
			errorList.add(new ErrorInfo(this, "error.convert.binaryInBlockConnector.negationNotSupported", hardware));
		}
		return availability;
	}
}
