package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.LogoError;

import javax.swing.JTextField;

/**
 * The text is the only store of the value. getValue() parses it again on every call.
 */
public class IntegerJTextField extends LengthRestrictedJTextField 
{
	/**
	 * Default constructor for IntegerJTextField
	 */
	public IntegerJTextField()
	{
		super();
		// The value is set while min and max are both still 0, so it is clamped to 0. setMax(100)
		// then raises the max length to 3, because "100" is longer than "0".
		setValue(0);
		setMin(0);
		setMax(100);
		errorMessage = null;
		setHorizontalAlignment(JTextField.RIGHT);
	}
    
    /**
     * Checks if the value in the Text field was changed.
     *
     * @return True if the value has been changed.
     */
    public boolean checkChanged() 
    {
        // If getInitialValue() is not an integer string, Integer.parseInt throws
        // NumberFormatException.
        return (Integer.parseInt(getInitialValue()) != getValue());
    }



	/**
	 * Returns true if the value of the TextField is between minimum and maximum.
	 *
	 * @return True if the value of the TextField is between minimum and maximum.
	 */
	public boolean checkValue()
	{
    	boolean result = true;
        int value = getValue();
		// Both bounds are inclusive.
		if(value > fMaximum || value < fMinimum)
			result = false;
		// Only a user-set error is displayed. The default error is not built here.
		if(result == false && errorMessage != null)
			errorMessage.display();
		return result;
	}
	
	
	
	
	/**
	 * Checks if the value is in the legal area.
	 * <p>
	 * For further information see {@link NumericJTextField#checkValue(boolean)}
	 */
	public boolean checkValue(boolean showErrorIfinvalid)
	{
		boolean result = true;
        int value = getValue();
        if(value > fMaximum || value < fMinimum)
			result = false;
		if(showErrorIfinvalid && !result)
		{
			getError().display();
			requestFocus();
		}
		return result;
	}
	
	

	
	
	/**
     * Creates a new default error message for this object,
	 * because the user specified error was not set.
	 *
	 * @return The created default error message.
	 */
	public LogoError createDefaultError()
	{
		return createError("error.dialog.invalidValue", "Please enter an Integer between "
															+ getMin() + " and " + getMax() + " .");
	}	
	
	
	
	
    public LogoError createError(String ErrorKey, String DefaultErrorText)
	{
		Object[] parameters = {new Integer(getMin()), new Integer(getMax())}; 
		return new LogoError(this,ErrorKey,DefaultErrorText,parameters, 2, 0);
	}	
	
	
	
	

	/**
	 * Returns a correct value which means that the value is between the minimum and the
	 * maximum value.
	 *
	 * @param value The value which should be corrected.
	 * @return The corrected value.
	 */
	protected int getCorrectValue(int value)
	{
    	// If min exceeds max, max wins because it is applied last. With min 10, max 5 and value 7:
    	// 7 becomes 10, then 5.
    	if (value < getMin()) value = getMin();
    	if (value > getMax()) value = getMax();
		return value;
	}





    /**
     * Returns the inital value of this objecz.
     *
     * @return The default inital value.
     */
	public String getDefaultInitialValue()
	{
		return "0";
	}





	/**
	 * Returns the error that is used when the value of the TextField is 
	 * not between minimum and maximum.
	 *
	 * @return If a user spezified Error is set it is returned. Otherwise it will be created.
	 */
	public LogoError getError()
	{
		if(errorMessage == null)
			errorMessage = createDefaultError();
		return errorMessage;
	}
	

	
	
	
  	/**
     * Gibt den Maximum Wert zurück, bis zu dem Werte eingegeben werden können.
     *     @return der Maximum Wert zurück, bis zu dem Werte eingegeben werden können
     */
    public int getMax() 
    {
		return fMaximum;
    }
    




    /**
     * Gibt den Minimum Wert zurück, bis zu dem Werte eingegeben werden können.
     *     @return der Minimum Wert zurück, bis zu dem Werte eingegeben werden können
     */
    public int getMin() 
    {
		return fMinimum;
    }
    




    /**
     * Returns the current value in this object.
     *     @return Returns 0 if there is an error in the text field or the numeric value of the field as an integer
     */
    public int getValue() 
    {
	    // Empty or non-numeric text reads as 0. That may lie inside the range and so pass
	    // checkValue().
	    String sValue = getText();
		Integer retValue ;
		try
		{
			retValue = Integer.valueOf(sValue);
		}
		catch(NumberFormatException nfe)
		{
			return 0;
		}
		return retValue.intValue();
    }
	
	
	
	
	/**
	 * Returns true if the current String of this text box contains only digits 
	 * (in a range between 0 and 9) or minus signs, where minus signs are only
	 * accepted if the minimum is negative; else it returns false. 
	 *     @return true if the current String of this text box is valid
	 */
	public boolean isValidString(String currentString)
	{
		// Only digits and '-' are accepted. A '-' is accepted only once, as the first character,
		// and only when getMin() < 0; super.isValidString() is then consulted.
		char[] currentChars = currentString.toCharArray();

		int numberOfSigns = 0;
		for(int j = 0; j < currentChars.length; j++)
		{
			if((!Character.isDigit(currentChars[j])) && (currentChars[j] != '-'))
			{
				return false;
			}
			if(currentChars[j] == '-')
			{
				numberOfSigns++;
			}
		}
	
		if (numberOfSigns >= 1)
		{
			if(getMin() < 0 && numberOfSigns == 1 && currentChars[0] == '-')
				return super.isValidString(currentString);
			else
				return false;
		}
		else
		{
			if(numberOfSigns > 0 && getMin() >= 0)
			{
				return false;
			}
			else
			{
				return super.isValidString(currentString);
			}
		}
	}
	
	




    /**
     * Sets a special Error message for this object.
     *
     * @param anErrorMessage The new Error Message.
     */	
    public void setError(LogoError anErrorMessage)
	{
		errorMessage = anErrorMessage;
	}
	
	
	
	
	
	
  	/**
     * Sets the initial value of the text field of this object.
     * The value is corrected so it´s between minimum and maximum.
     *
     *     @param newValue The new initial value for the text field.
     */	
	public void setInitialValue(int newValue)
	{
		// The initial value is clamped to the current range before it is stored as text.
		super.setInitialValue(Integer.toString(getCorrectValue(newValue)));
	}





	/**
	 * Sets the maximum value of this object.
	 *
	 * @param value The new maximum.
	 */
	public void setMax(int value)
	{
		fMaximum = value;
		// The max length changes only when the new bound's text is longer than the other bound's,
		// and the sign counts. After setMin(-1000) sets length 5, setMax(50) leaves it at 5.
		if (this.getValue() > fMaximum) setValue(fMaximum);
		if (Integer.toString(value).length() > Integer.toString(getMin()).length())
			setMaxLength((Integer.toString(value).length()));
	}
	
	
	
	
	/**
	 * Sets the minimum value of this object.
	 *
	 * @param value The new minimum.
	 */
	public void setMin(int value)
	{
		fMinimum = value;
		if (this.getValue() < fMinimum) setValue(fMinimum);
		if (Integer.toString(value).length() > Integer.toString(getMax()).length())
			setMaxLength((Integer.toString(value).length()));
	}
	
	
	
	
	
	
	/**
	 * Sets the minimum and maximum value of this object.
	 *
	 * @param minValue The new minimum.
	 * @param maxValue The new maximum.
	 */
	public void setMinMax(int minValue, int maxValue)
	{
		// Both bounds are stored before clamping, so no intermediate range mis-clamps the value.
		// The max length is always the longer of both texts: setMinMax(-50, 200) gives 3.
		fMinimum = minValue;
		fMaximum = maxValue;
        int value = getValue();
		if (value < minValue)
		{
			setValue(minValue);
		}
		if (value > maxValue)
		{
			setValue(maxValue);
		}
		int maxLength = Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
		setMaxLength(maxLength);
	}




	


	/**
     * Sets the value for this text field.
     *
	 * @param newValue The new value. If the new value is out of range it is set to the correct value.
     */
    public void setValue(int newValue) 
    {
    	// Out-of-range values are clamped before the text is written.
    	newValue = getCorrectValue(newValue);
    	super.setText(Integer.toString(newValue));
    }
    
    

	
	
	
	
	protected int fMinimum;
	protected int fMaximum;

    /**
     * The alternative user specified error message.
     */	
	protected LogoError errorMessage = null;
}
