package DE.allevel.ad.logo.util;

/**
 * Type for handling Values or valueRanges
 */
public class DoubleValueProperties  implements Comparable {
  
  /** 
   * Max-Wert
   */  
  protected double max;

  /** 
   * Min-Wert
   */  
  protected double min;
  
  /** 
   * Inc-Value 
   */  
  protected double inc;

  /** 
   * Aktueller Wert
   */  
  protected double currentValue;

  /** 
   * Key für das Auftreten eines Fehlers
   */  
  protected String errorKey;

  /** 
   * Standardfehlermeldung
   */  
  protected String defaultErrorText;

  /**
   * defined pattern e.g. "#0.00"
   */
  protected String pattern; 
  /**
   * @param min Min Value
   * @param max Max Value
   * @param inc Incrementsize
   * @param current Current Value
   * @param pattern Formatpattern
   * @param errorKey Key for Errormessage
   * @param defaultErrorText defaultErrorText
   */
  public DoubleValueProperties(double min, double max, double inc, double current, String pattern, String errorKey, String defaultErrorText) {
    super();
    setProperties(min, max, inc, current, pattern, errorKey, defaultErrorText); 
  }
  
  
  /**
   * @param min Min Value
   * @param max Max Value
   * @param inc Incrementsize
   * @param current Current Value
   * @param decimalPointPosition Number of digits right of the decimal point
   * @param errorKey Key for Errormessage
   * @param defaultErrorText defaultErrorText
   */
  public DoubleValueProperties(double min, double max, double inc, double current, int decimalPointPosition, String errorKey, String defaultErrorText) {
    super();

    // The pattern is built here, e.g. decimalPointPosition 2 gives "############0.##"; 0 or a
    // negative value gives "############0" with no decimal point.
    StringBuffer patternBuffer = new StringBuffer("############0");
    if (decimalPointPosition > 0) {
      patternBuffer.append('.');
      for (int i=0; i<decimalPointPosition; i++) {
        patternBuffer.append('#');
      }
    }
    
    setProperties(min, max, inc, current, patternBuffer.toString(), errorKey, defaultErrorText); 
  }
  

  /**
   *  Corrects the current value of this instance, the value has to lie between min and max.
   */
  public void correctValue ()  {
    // Clamps to [min, max], e.g. min 0, max 10: 12 becomes 10 and -3 becomes 0. Because max is
    // applied last, min > max always leaves max.
    currentValue = Math.max(currentValue, min);
    currentValue = Math.min(currentValue, max);
  }

  /**
   * Returns how many digits should lie right of the decimal point (e.g. "#0.00" is 2).
   * @return the number of digits to the right of the decimal point
   */
  public int getDecimalPointPosition() {
    // Counts every character after the first '.', e.g. "#0.00" gives 2 and "############0.##"
    // gives 2; a pattern without '.' gives 0.
    int decimalPointPosition = pattern.indexOf('.');
    
    if (decimalPointPosition == -1) {
      return 0;
    } else {
      return pattern.length()-decimalPointPosition-1;
    }
  }

  /**
   * @return Current Value
   */
  public double getCurrentValue () {
    return currentValue;
  }

  /**
   * @return defaultErrorText
   */
  public String getDefaultErrorText () {
    return defaultErrorText;
  }

  /**
   * @return Errorkey
   */
  public String getErrorKey () {
    return errorKey;
  }

  /**
   * @return inc
   */
  public double getInc () {
    return inc;
  }

  /**
   * @return Max
   */
  public double getMax () {
    return max;
  }

  /**
   * @return min
   */
  public double getMin () {
    return min;
  }

  /**
   * @return pattern
   */
  public String getPattern() {
	  return pattern;	  
  }


  /**
   * Set current Value 
   * @param value Current Value
   */
  public void setCurrentValue (double value)  {
    currentValue = value;
  }

  /**
   * Set defaultErrorMessage
   * @param errorText 
   */
  public void setDefaultErrorText (String errorText)  {
    defaultErrorText = errorText;
  }

  /**
   * @param errorKey 
   */
  public void setErrorKey (String errorKey)  {
    this.errorKey = errorKey;
  }

  /**
   * @param inc Incrementsize 
   */
  public void setInc (float inc)  {
    // Takes a float, which widens to double without loss.
    this.inc = inc;
  }

  /**
   * @param max 
   */
  public void setMax (double max)  {
    this.max = max;
  }

  /**
   * @param min 
   */
  public void setMin (double min)  {
    this.min = min;
  }

  /**
   * @param pattern
   */
  public void setPattern(String pattern) {
    this.pattern = pattern; 
  }
  
  /**
   * Print this instance
   */
  public String toString () {
    // Gives the plain current value; the pattern is not applied.
    return Double.toString(currentValue);
  }


  /** 
   * Set Values 
   * @param min Min Value
   * @param max Max Value
   * @param inc Incrementsize
   * @param current Current Value
   * @param pattern Pattern
   * @param errorKey Key for Errormessage
   * @param defaultErrorText defaultErrorText
   */
  public void setProperties (double min, double max, double inc, double current, String pattern, String errorKey, String defaultErrorText)  {
    // Values are stored unchecked; min <= max is not enforced and current is not clamped until
    // correctValue is called.
    this.min = min;
    this.max = max;
    this.inc = inc;
    this.currentValue = current;
    this.pattern = pattern; 
    this.errorKey = errorKey;
    this.defaultErrorText = defaultErrorText;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object other) {
    // Another DoubleValueProperties is compared by its current value; otherwise other must be a
    // Double, and any other type throws ClassCastException.
    if (other instanceof DoubleValueProperties) {
      return Double.compare(currentValue, ((DoubleValueProperties) other).currentValue);
    }
    return ((Comparable) new Double(currentValue)).compareTo(other);
  }

  
}
