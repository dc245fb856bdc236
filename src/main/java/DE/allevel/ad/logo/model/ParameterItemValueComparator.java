/*
 * Decides whether two parameter items hold equal values by picking a comparison that fits the
 * runtime type of the value. compare handles null items, null values and arrays, then hands each
 * value pair to compareValues. compareValues tries the type dispatch in compareValues_old in both
 * argument orders and, if both fail, compares formatted text instead. Message text comparisons
 * also record the first differing cell in the shared static firstDifference array, which callers
 * can read after a false result. One shared instance is handed out through getInstance.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.lang.reflect.Array;

/**
 * Compare the value of two parameter items.
 *
 */
public class ParameterItemValueComparator
{
	// **** Singleton **** //
	private static ParameterItemValueComparator fSingletonInstance;

	// First difference: use for error message
	//0: first in:  first not equal string, current panel
	//1: second in: second not equal string, other panel
	public static String[] firstDifference;

	/**
	 * Two slots, current panel first and other panel second, reset at the start of every message
	 * text comparison and filled only when a cell differs.
	 */
	static
	{
		firstDifference = new String[2];
	}

	/**
	 * Compare the value of two parameter items.
	 *
	 * @param thisItem of first object
	 * @param otherItem of second object
	 * @return true: the values are equal; otherwise false.
	 */
	public boolean compare(ParameterItem thisItem, ParameterItem otherItem)
	{
		// if the both of items are null, they are equal.
		if ((null == thisItem) && (null == otherItem))
		{
			return true;
		}
		// if one of items is null, they aren't equal.
		else if ((null == thisItem) || (null == otherItem))
		{
			// Exactly one item is null here, since the both-null case returned above.
			return false;
		}
		// both of the items are not null

		Object thisValue = thisItem.getValue();
		Object otherValue  = otherItem.getValue();

		// if the both of values are null, they are equal.
		if ((null == thisValue) && (null == otherValue))
		{
			return true;
		}
		// if one of values is null, they aren't equal.
		else if ((null == thisValue) || (null == otherValue))
		{
			return false;
		}
		// both of the values are not null

		if( thisValue.getClass().isArray() )
		{
			// Arrays are compared element by element, and every element pair is checked with the
			// same two items as context.
			int length = Array.getLength(thisValue);
			if( length != Array.getLength(otherValue) )
			{
				return false;
			}

			// The first unequal element ends the loop, e.g. {a, b} against {a, c} returns false at
			// i = 1 without looking further.
			for( int i=0; i<length; i++ )
			{
				if( false == compareValues(thisItem, Array.get(thisValue, i), otherItem, Array.get(otherValue, i)) )
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return compareValues(thisItem, thisValue, otherItem, otherValue);
		}
	}

	/**
	 * compareValues_old picks its branch from the first argument's type and casts the second to
	 * match, so values of different types raise ClassCastException; swapping the arguments lets
	 * the dispatch follow the other value's type before falling back to text.
	 */
	private boolean compareValues(ParameterItem thisItem, Object thisValue, ParameterItem otherItem, Object otherValue)
	{
		try
		{
			return compareValues_old(thisValue, otherValue);
		}
		catch( ClassCastException ex1 )
		{
			try
			{
				return compareValues_old(otherValue, thisValue);
			}
			catch( ClassCastException ex2 )
			{
				// For date time parameters, there is a problem comparing parameters
				// of different series. This is due to the ClockHours.class being
				// present in one parameter and not the other. To overcome this,
				// get the text of the parameter and compare using the String class.
				ParameterItemValueFormatter formatter = ParameterItemValueFormatter.getInstance();
				String thisLogoText = formatter.formatLogo(thisItem, thisValue);
				// Both values are formatted with thisItem as context, so the first item's
				// formatting rules apply to both texts.
				String otherLogoText = formatter.formatLogo(thisItem, otherValue);

				if (Global.debug) {
					System.err.println("compareValues: use String rather than value to compare.");
				}

				return thisLogoText.equals(otherLogoText);
			}
		}
	}

	/**
	 * Order of the branches matters: Reference, Months, IntValueProperties and
	 * AnalogValueProperties are matched by exact class, so subclasses skip them, while the
	 * instanceof branches also catch subclasses; anything unmatched falls through to equals.
	 */
	private boolean compareValues_old(Object thisValue, Object otherValue)
	{
		if (thisValue.getClass() == Reference.class)
		{
			Reference tempRef1 = (Reference)thisValue;
			Reference tempRef2 = (Reference)otherValue;
			// Two references match when they point at the same parameter (same class, block number
			// string and identifier) and use the same time unit key; no VM address check happens
			// on this path, unlike in compareTimeUnit.
			return (compareParameterItem(tempRef1.getReference(), tempRef2.getReference()) &&
			        (tempRef1.getTimeUnit().getUnitKey().equals(tempRef2.getTimeUnit().getUnitKey())));
		}
		else if (thisValue.getClass() == Months.class)
		{
			return compareMonths((Months)thisValue, (Months)otherValue);
		}
		else if (thisValue instanceof TimeUnit)  // DataTime
		{
			return compareTimeUnit((TimeUnit)thisValue, (TimeUnit)otherValue);
		}
		else if (thisValue.getClass() == IntValueProperties.class) // C Timer mode etc
		{
			return compareIntValueProperties((IntValueProperties)thisValue, (IntValueProperties)otherValue);
		}
		else if (thisValue instanceof TimeValueProperties)  // C Timer permitted start
		{
			return compareTimeValueProperties((TimeValueProperties)thisValue, (TimeValueProperties)otherValue);
		}
		else if (thisValue instanceof ClockHours)
		{
			return compareTimeUnit((TimeUnit)thisValue, (TimeUnit)otherValue);
		}
		else if (thisValue instanceof Mode)  // C Timer edt mode
		{
			// Only the LOGO mode value takes part in the comparison.
			return (((Mode)thisValue).getLogoMode() == ((Mode)otherValue).getLogoMode());
		}
		else if (thisValue instanceof Remanence)
		{
			return (((Remanence)thisValue).getRemanence() == ((Remanence)otherValue).getRemanence());
		}
		else if (thisValue.getClass() == AnalogValueProperties.class)
		{
			// Only the current values are compared.
			return (((AnalogValueProperties)thisValue).getCurrentValue() == ((AnalogValueProperties)otherValue).getCurrentValue());
		}
		else if (thisValue instanceof IntegerOrBlockReference)	// Analog Comparator etc
		{
			IntegerOrBlockReference tempValue1 = (IntegerOrBlockReference)thisValue;
			IntegerOrBlockReference tempValue2 = (IntegerOrBlockReference)otherValue;
			// Differing reference flags settle the result at once; when both are references, only
			// the first value's reference is checked for null, and compareParameterItem returns
			// false if just the second one is null.
			if (tempValue1.isReference() != tempValue2.isReference())
			{
				// one is a reference, the other is an integer.
				return false;
			}
			else if (tempValue1.getReference() != null)
			{
				// both parameters are references.
				return compareParameterItem(tempValue1.getReference(), tempValue2.getReference());
			}
			else
			{
				// Both hold plain numbers, so only their current values are compared.
				return compareIntValueProperties(tempValue1.getIntValueProperties(), tempValue2.getIntValueProperties());
			}
		}
		else if (thisValue instanceof MessageLine)	// Message text
		{
			return compareMessageLine((MessageLine)thisValue, (MessageLine)otherValue);
		}
		else if (thisValue instanceof MessageParameter.MessageText)	// Message text
		{
			return compareMessageText((MessageParameter.MessageText)thisValue, (MessageParameter.MessageText)otherValue);
		}
		else if (thisValue instanceof DoubleValueProperties)	// PI
		{
			return compareDoubleValueProperties((DoubleValueProperties)thisValue, (DoubleValueProperties)otherValue);
		}
		else if (thisValue instanceof TimeBase)
		{
			return compareTimeBase((TimeBase)thisValue, (TimeBase)otherValue);
		}
		else
		{
			// Fallback relies on the value class's own equals, e.g. for strings or boxed numbers.
			return thisValue.equals(otherValue);
		}
	}

	private boolean compareDoubleValueProperties(DoubleValueProperties thisDoubleValueProperties, DoubleValueProperties otherDoubleValueProperties)
	{
		return ((thisDoubleValueProperties.getCurrentValue() == otherDoubleValueProperties.getCurrentValue()));
	}

	/**
	 * Low values must always match; if the first value is set to every month, the high values are
	 * ignored, e.g. low 3 with every month against low 3, high 5 and not every month gives false.
	 */
	private boolean compareMonths(Months thisMonths, Months otherMonths)
	{
		if (thisMonths.getLowValue() != otherMonths.getLowValue())
		{
			return false;
		}
		else
		{
			if (thisMonths.isEveryMonth())
			{
				return otherMonths.isEveryMonth();
			}
			else
			{
				return thisMonths.getHighValue() == otherMonths.getHighValue();
			}
		}
	}  // compareMonths

	private boolean compareMessageLine(MessageLine thisMsgLine, MessageLine otherMsgLine)
	{
		// Trailing blanks are trimmed before comparing, so "ON  " equals "ON"; the parameter
		// position and the referenced parameter must also match.
		return ((Util.trimRight(thisMsgLine.getText()).equals(Util.trimRight(otherMsgLine.getText()))) &&
				    (thisMsgLine.getParameterPosition() == otherMsgLine.getParameterPosition()) &&
				    compareParameterItem(thisMsgLine.getParameterItem(), otherMsgLine.getParameterItem()));
	}

	private boolean compareMessageText(MessageParameter.MessageText thisMsgText, MessageParameter.MessageText otherMsgText)
	{
		// Cleared first so a difference recorded by an earlier comparison is not reported for this
		// one.
		firstDifference[0] = null;
		firstDifference[1] = null;

		if ((null == thisMsgText) || (null == otherMsgText))
		{
			// Two null texts count as equal; one null text does not.
			return (null == thisMsgText) && (null == otherMsgText);
		}

		if (thisMsgText.getShowDest() != otherMsgText.getShowDest())
		{
			return false;
		}
		if (thisMsgText.getTickerType() != otherMsgText.getTickerType())
		{
			return false;
		}
		// Lines are compared pairwise by index after the line counts are known to be equal.
		MessageLineRTF[] thisLines = thisMsgText.getMessageLineRTF();
		MessageLineRTF[] otherLines = otherMsgText.getMessageLineRTF();
		if (thisLines.length != otherLines.length)
		{
			return false;
		}
		for (int lineIdx = 0; lineIdx < thisLines.length; lineIdx++)
		{
			if (!compareMessageLineRTF(thisLines[lineIdx], otherLines[lineIdx]))
			{
				return false;
			}
		}

		return true;

	}  // compareMessageText


	/**
	 * Walks the line cell by cell, advancing by the width of this line's element, so a two-column
	 * element at column 0 moves the next check to column 2; an empty position on either side is
	 * treated as a one-space placeholder.
	 */
	private boolean compareMessageLineRTF(MessageLineRTF thisLine, MessageLineRTF otherLine)
	{
		DefaultDisplayElement emptyDisp = new DefaultDisplayElement(" ", 1, 1);

		if (thisLine.isTickerLine() != otherLine.isTickerLine())
		{
			return false;
		}

		// test each column
		for (int column = 0, width = 0; column < thisLine.getColumnSum() && column < otherLine.getColumnSum(); column += width)
		{
			DisplayElement thisDisp = thisLine.getDisplayElement(column);
			DisplayElement otherDisp = otherLine.getDisplayElement(column);
			if (null == thisDisp)
			{
				thisDisp = emptyDisp;
			}
			if (null == otherDisp)
			{
				otherDisp = emptyDisp;
			}

			if (!thisDisp.isContentsEquals(otherDisp))
			{
				String identifier = Language.getString("comparePanel.Message.firstDifferenceCell", "Cell (" + (column + 1) + ", " + (thisLine.getLineNumber() + 1) + ")", new Object[]
				    {
				            new Integer(thisLine.getLineNumber()+1), new Integer(column+1)
				    }
				);
				firstDifference[0] = identifier + ": " + thisDisp.getContentsString();
				firstDifference[1] = identifier + ": " + otherDisp.getContentsString();
				return false;
			}
			else
			{
				// Only reached when the cells match, so both elements share contents and this
				// line's width sets the step.
				width = thisDisp.getWidth();
			}
		}  // for

		return true;

	}  //end of compareMessageLineRTF

	private boolean compareTimeValueProperties(TimeValueProperties thisTimeValueProperties, TimeValueProperties otherTimeValueProperties)  // C Timer permitted start
	{
		// Delegates to compareTimeUnit on the current values, so reference and VM rules apply here
		// too.
		return compareTimeUnit(thisTimeValueProperties.getCurrentValue(), otherTimeValueProperties.getCurrentValue());
	}

	/**
	 * Items are matched by identity of the parameter they name (parameter class, block number
	 * string, identifier), not by their values; two nulls are equal.
	 */
	private boolean compareParameterItem(ParameterItem thisParameterItem, ParameterItem otherParameterItem)
	{
		if ((null == thisParameterItem) && (null == otherParameterItem))
		{
			return true;
		}
		else if ((null == thisParameterItem) || (null == otherParameterItem))
		{
			return false;
		}
		else
		{
			return ((thisParameterItem.getParameterClass() == otherParameterItem.getParameterClass()) &&
			        (thisParameterItem.getParameter().getBlock().getNumberString().equals(otherParameterItem.getParameter().getBlock().getNumberString())) &&
			        (thisParameterItem.getIdentifier().equals(otherParameterItem.getIdentifier())));
		}
	}

	private boolean compareIntValueProperties(IntValueProperties thisIntValueProperties, IntValueProperties otherIntValueProperties)
	{
		return ((thisIntValueProperties.getCurrentValue() == otherIntValueProperties.getCurrentValue()));  // C Timer mode etc
	}

	/**
	 * A reference never equals a plain time; two references are compared by VM location,
	 * referenced item and unit key; two plain times need the same unit abbreviation and the same
	 * low and high values.
	 */
	public boolean compareTimeUnit(TimeUnit thisTimeUnit, TimeUnit otherTimeUnit)
	{
		if (((thisTimeUnit instanceof Reference) && (!(otherTimeUnit instanceof Reference)))
		        || ((!(thisTimeUnit instanceof Reference)) && (otherTimeUnit instanceof Reference)))
		{
			// one is a reference, the other is not.
			return false;
		}
		else if ((thisTimeUnit instanceof Reference) && (otherTimeUnit instanceof Reference))
		{
			// both parameters are references.
			Reference tempThisRef = (Reference)thisTimeUnit;
			Reference tempOtherRef = (Reference)otherTimeUnit;

			// The address and data length check applies only when both are VM references; if just
			// one is, comparison continues with the referenced items.
			if (tempThisRef.isVMReference() && tempOtherRef.isVMReference()
			        && ((tempThisRef.getAddress() != tempOtherRef.getAddress())
			            || (tempThisRef.getVMDataLength() != tempOtherRef.getVMDataLength())))
			{
				// virtual memory address is different
				return false;
			}

			return compareParameterItem(tempThisRef.getReference(), tempOtherRef.getReference())
			       && tempThisRef.getTimeUnit().getUnitKey().equals(tempOtherRef.getTimeUnit().getUnitKey());
		}
		else
		{
			return (thisTimeUnit.getUnitAbbreviation().equals(otherTimeUnit.getUnitAbbreviation())
			        && thisTimeUnit.getLowValue() == otherTimeUnit.getLowValue()
			        && thisTimeUnit.getHighValue() == otherTimeUnit.getHighValue());
		}

	}

	private boolean compareTimeBase(TimeBase thisTimeBase, TimeBase otherTimeBase)
	{
		// Both the time base key and the time must be equal.
		return (thisTimeBase.getTimeBaseKey() == otherTimeBase.getTimeBaseKey()) && (thisTimeBase.getTime() == otherTimeBase.getTime());
	}

	/**
	 *  Get the singleton instance.
	 *
	 *  @return ParameterItemValueComparator
	 */
	public static ParameterItemValueComparator getInstance()
	{
		// Created on the first call; later calls return the same object.
		if (fSingletonInstance == null)
		{
			fSingletonInstance = new ParameterItemValueComparator();
		}

		return fSingletonInstance;
	}
}
