/*
 * Decides whether two parameter items carry equal values. compare settles null items and null
 * values first, then either walks two arrays element by element or hands a single pair to
 * compareValues. compareValues tries a type-specific comparison chosen from the first value's type
 * and retries with the arguments swapped when a cast fails. If both orders fail it compares the
 * two values as text produced by ParameterItemValueFormatter. Callers reach one shared, lazily
 * created instance through getInstance, and the class keeps no other state.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.lang.reflect.Array;
import java.sql.Time;
import java.util.Date;

public class ParameterItemValueComparator {
	/**
	 * Returns true when both items, or both of their values, are null, and false when exactly one
	 * side is missing.
	 */
	public boolean compare(ParameterItem pi1, ParameterItem pi2){
		if(pi1 == null && pi2 == null){
			// both absent, are equal
			return true;
		}else if((pi1 == null && pi2 != null) || (pi1 != null && pi2 == null)){
			return false;
		}
		Object value1 = pi1.getValue();
		Object value2 = pi2.getValue();

		if(value1 == null && value2 == null){
			// both absent, are equal
			return true;
		}else if((value1 == null && value2 != null) || (value1 != null && value2 == null)){
			return false;
		}

		// Only value1 is tested for being an array, so value2 is expected to be one too;
		// Array.getLength throws IllegalArgumentException for a non-array.
		if (value1.getClass().isArray()) {
			int length = Array.getLength(value1);
			// Arrays of different lengths are unequal, e.g. lengths 3 and 2 return false before
			// any element is read; two empty arrays return true.
			if(length != Array.getLength(value2))return false;
			for (int i = 0; i < length; i++) {
				if(!compareValues(pi1, Array.get(value1, i), pi2, Array.get(value2, i)))
					return false;
			}
			return true;
		} else {
			return compareValues(pi1, value1, pi2, value2);
		}
	}
	/**
	 * A ClassCastException in the first order lets value2 choose the type instead, e.g. Integer
	 * against String fails the Integer cast, then the String branch returns false; an
	 * IllegalArgumentException for an unmatched type is not caught.
	 */
	private boolean compareValues(ParameterItem pi1, Object value1, ParameterItem pi2, Object value2){
		try{
			return compareValues_old(value1,value2);	
		}catch(ClassCastException e1){
			try{
				return compareValues_old(value2,value1);
			}catch(ClassCastException e2){
				// Both strings are formatted with pi1's width and padding settings, so the padding
				// cannot differ between them.
				ParameterItemValueFormatter formatter = ParameterItemValueFormatter.getInstance();
				String stringValue1 =formatter.formatLogo(pi1, value1);
				String stringValue2 =formatter.formatLogo(pi1, value2);
				return stringValue1.equals(stringValue2);
			}
		}
	}
	
	/**
	 * The branch is picked from value1 alone and value2 is cast to the same type, so a type
	 * mismatch surfaces as ClassCastException; branches tested with getClass() == match the exact
	 * class only, and subclasses fall through to later instanceof tests or the final exception.
	 */
	private boolean compareValues_old(Object value1, Object value2) {
		if (value1 instanceof Integer){
				return ((Integer)value1).equals((Integer)value2);
		}else if (value1.getClass() == Reference.class) {
			Reference ref1 = (Reference) value1;
			Reference ref2 = (Reference) value2;
			// References are equal when they point at the same item (same parameter class, block
			// number string and identifier) and their time units have equal unit keys.
			return compareParameterItem(ref1.getReference(), ref2.getReference())
					&& ref1.getTimeUnit().getUnitKey().equals(ref2.getTimeUnit().getUnitKey());
		} else if (value1.getClass() == Months.class) {
			return compareMonths((Months) value1, (Months) value2);
		} else if (value1 instanceof TimeUnit){
			return compareTimeUnit((TimeUnit)value1 , (TimeUnit)value2);
		} else if (value1.getClass() == IntValueProperties.class) {
			return compareIntValueProperties((IntValueProperties) value1, (IntValueProperties) value2);
		} else if (value1 instanceof TimeValueProperties){
			return compareTimeValueProperties((TimeValueProperties)value1,(TimeValueProperties)value2);
		} else if (value1.getClass() == Time.class) {
			return value1.equals(value2);
		} else if (value1.getClass() == Date.class) {
			return value1.equals(value2);
		} else if (value1 instanceof ClockHours){
			return compareTimeUnit((TimeUnit)value1,(TimeUnit)value2);
		} else if (value1 instanceof Mode){
			return ((Mode)value1).getLogoMode() ==  ((Mode)value2).getLogoMode();
		} else if (value1 instanceof Remanence){
			return ((Remanence)value1).getRemanence() == ((Remanence)value2).getRemanence();
		} else if (value1.getClass() == AnalogValueProperties.class) {
			return ((AnalogValueProperties) value1).getCurrentValue() == ((AnalogValueProperties) value2)
					.getCurrentValue();
		} else if (value1 instanceof IntegerOrBlockReference) {
			IntegerOrBlockReference iobr1 = (IntegerOrBlockReference) value1;
			IntegerOrBlockReference iobr2 = (IntegerOrBlockReference) value2;
			// A reference never equals a plain value; two references compare as items, two plain
			// values by their int properties.
			if (iobr1.isReference() != iobr2.isReference()) {
				return false;
			} else if (iobr1.isReference()) {
				return compareParameterItem(iobr1.getReference(), iobr2.getReference());
			} else {
				return compareIntValueProperties(iobr1.getIntValueProperties(), iobr2.getIntValueProperties());
			}
		} else if (value1 instanceof MessageLine) {
			return compareMessageLine((MessageLine) value1, (MessageLine) value2);
		} else if (value1 instanceof Boolean) {
			return value1.equals(value2);
		} else if (value1 instanceof Character) {
			return value1.equals(value2);
		} else if (value1 instanceof DoubleValueProperties){
			return compareDoubleValueProperties((DoubleValueProperties)value1,(DoubleValueProperties)value2);
		} else if (value1 instanceof String) {
			return value1.equals(value2);
		}
		// Reached by any type with no branch; compareValues lets this exception propagate.
		throw new IllegalArgumentException("No comparator for argument class " + value1.getClass());
	}
	private boolean compareDoubleValueProperties(DoubleValueProperties value1, DoubleValueProperties value2) {
		return value1.getCurrentValue() == value2.getCurrentValue();
	}
	/**
	 * Low values must match. When the first side is every-month, the second need only be
	 * every-month too and high values are ignored, e.g. low 3 and high 5 against low 3 and high 7
	 * gives true.
	 */
	private boolean compareMonths(Months months1, Months months2) {
		if (months1.getLowValue() != months2.getLowValue()) {
			return false;
		}
		if (months1.isEveryMonth()) {
			return months2.isEveryMonth();
		}
		return months1.getHighValue() == months2.getHighValue();
	}
	private boolean compareMessageLine(MessageLine line1, MessageLine line2) {
		// Texts are compared after Util.trimRight on both sides; the parameter position and the
		// referenced item must match as well.
		return Util.trimRight(line1.getText()).equals(Util.trimRight(line2.getText()))
				&& line1.getParameterPosition() == line2.getParameterPosition()
				&& compareParameterItem(line1.getParameterItem(), line2.getParameterItem());
	}
	private boolean compareTimeValueProperties(TimeValueProperties properties1, TimeValueProperties properties2) {
		return compareTimeUnit(
				 properties1.getCurrentValue(), properties2.getCurrentValue());
	}
	/**
	 * Two nulls are equal and one null is unequal; otherwise parameter classes are compared by
	 * identity, block number strings and identifiers with equals.
	 */
	private boolean compareParameterItem(ParameterItem pi1,ParameterItem pi2){
		if(pi1 == null && pi2 == null)
			return true;
		else if(pi1 == null || pi2 == null)
			return false;
		return pi1.getParameterClass() == pi2.getParameterClass() && 
			pi1.getParameter().getBlock().getNumberString().equals(pi2.getParameter().getBlock().getNumberString()) &&
			pi1.getIdentifier().equals(pi2.getIdentifier());
	}
	
	private boolean compareIntValueProperties(IntValueProperties properties1, IntValueProperties properties2) {
		return properties1.getCurrentValue() == properties2.getCurrentValue();
	}

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ParameterItemValueComparator fSingletonInstance;

	public static ParameterItemValueComparator getInstance() {
		if (fSingletonInstance == null) {
			fSingletonInstance = new ParameterItemValueComparator();
		}
		return fSingletonInstance;
	}
	/**
	 * A Reference equals only another Reference with the same item and unit key; other units are
	 * equal when the abbreviation, low value and high value all match.
	 */
	public boolean compareTimeUnit(TimeUnit timeUnit1 , TimeUnit timeUnit2) {
		if(timeUnit1 instanceof Reference && !(timeUnit2 instanceof Reference) 
				|| (!(timeUnit1 instanceof Reference) && timeUnit2 instanceof Reference))
				return false;
		else if(timeUnit1 instanceof Reference && (timeUnit2 instanceof Reference))
		{
			Reference ref1 = (Reference)timeUnit1;
			Reference ref2 = (Reference)timeUnit2;
			return compareParameterItem(ref1.getReference(), ref2.getReference())
					 && ref1.getTimeUnit().getUnitKey().equals(ref2.getTimeUnit().getUnitKey());
		}
		
	return 			(timeUnit1.getUnitAbbreviation().equals(timeUnit2.getUnitAbbreviation())
				&& (timeUnit1.getLowValue() ==timeUnit2.getLowValue()))
				&& ((timeUnit1.getHighValue() == timeUnit2.getHighValue()));
		
	
	}
}
