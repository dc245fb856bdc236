/*
 * Keeps an int value with the min, max and step it may use, plus an error key and default error
 * text, and stores them through the Storable read and write pair. Nothing checks that the current
 * value lies between min and max or fits the step.
 */
package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * Holds an int value together with its min, max and increment and the error key and text.
 */
public class IntValueProperties implements Serializable,Storable {
   
	static final long serialVersionUID = -4049353306590025556L;
	protected int max;
	protected int min;
	protected int inc;
	protected int currentValue;
	protected String errorKey;
	protected String defaultErrorText;
	
	
	/**
	 * Leaves the ints at zero and both strings null until setProperties, the setters or read fill
	 * them.
	 */
	public IntValueProperties() 
	{

	}
	public IntValueProperties(int pmin,int pmax,int pinc,int pcurrent,String perrorKey,String pdefaultErrorText)
	{
		this.setProperties(pmin, pmax, pinc, pcurrent, perrorKey, pdefaultErrorText);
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
	public void setCurrentValue(int pcurrentValue) {
		currentValue = pcurrentValue;
	}
	public void setDefaultErrorText(String pdefaultErrorText) {
		defaultErrorText = pdefaultErrorText;
	}
	public void setErrorKey(String perrorKey) {
		errorKey = perrorKey;
	}
	public void setInc(int pinc) {
		inc = pinc;
	}
	public void setMax(int pmax) {
		max = pmax;
	}
	public void setMin(int pmin) {
		min = pmin;
	}
	  public void setProperties( int pmin,int pmax,int pinc,int pcurrent,String perrorKey,String pdefaultErrorText)
 {
   min = pmin;
   max = pmax;
   inc = pinc;
   currentValue = pcurrent;
   errorKey = perrorKey;
   defaultErrorText = pdefaultErrorText;
 }
  /**
   * Shows only the current value, so a value of 5 prints as "5" whatever its bounds.
   */
  public String toString()
  {
    return Integer.toString(getCurrentValue());
  }
 



  /**
   * Reads fields in exactly the order write emits them; changing one order without the other
   * shifts every later field.
   */
  public void read(StorableInput dr) throws IOException {
	  currentValue= dr.readInt();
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
