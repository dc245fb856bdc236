/*
 * Integer range properties with an added count of decimal places and a flag that suppresses
 * leading zeroes. write stores both fields after the superclass fields, and read restores them in
 * the same order. equals compares the range, step, current value and decimal places.
 */
package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class AnalogValueProperties extends IntValueProperties implements Storable {
	static final long serialVersionUID = -3431266890557903264L;
	private int fDecimalPlace;
	private boolean fSuppressLeadingZeroes;

public AnalogValueProperties() {
	super();
}
/**
 * This constructor leaves the suppression flag false.
 */
public AnalogValueProperties(int min, int max, int inc,
		int currentValue, int aDecimalPlace, String errorKey, String defaultErrorText) {
	super(min, max, inc, currentValue, errorKey, defaultErrorText);
	fDecimalPlace = aDecimalPlace;
}
public AnalogValueProperties(int min, int max, int inc,
		int currentValue, int aDecimalPlace, boolean suppressLeadingZeroes,
		String errorKey, String defaultErrorText) {
	super(min, max, inc, currentValue, errorKey, defaultErrorText);
	fDecimalPlace = aDecimalPlace;
	fSuppressLeadingZeroes = suppressLeadingZeroes;
}
public int getDecimalPlace() {
	return fDecimalPlace;
}
public boolean isSuppressLeadingZeroes() {
	return fSuppressLeadingZeroes;
}
/**
 * Must read in the order write emits: superclass fields, then the decimal place int, then the
 * boolean; changing one side breaks reading of stored data.
 */
public void read(StorableInput dr) throws IOException {
	super.read(dr);
	fDecimalPlace = dr.readInt();
	fSuppressLeadingZeroes = dr.readBoolean();
}
public void setDecimalPlace(int decimalPlace) {
	fDecimalPlace = decimalPlace;
}
public void setSuppressLeadingZeroes(boolean suppressLeadingZeroes) {
	fSuppressLeadingZeroes = suppressLeadingZeroes;
}
public void write(StorableOutput dw) {
	super.write(dw);
	dw.writeInt(fDecimalPlace);
	dw.writeBoolean(fSuppressLeadingZeroes);
}
@Override
public boolean equals(Object obj) {
	// Requires an exact class match, so a subclass instance never compares equal; the suppression
	// flag is not compared.
	if(obj.getClass() != AnalogValueProperties.class) {
		return false;
	}
	AnalogValueProperties prop = (AnalogValueProperties) obj;
	return (getMin() == prop.getMin()
			&& getMax() == prop.getMax()
			&& getCurrentValue() == prop.getCurrentValue()
			&& getInc() == prop.getInc()
			&& getDecimalPlace() == prop.getDecimalPlace());
}
}
