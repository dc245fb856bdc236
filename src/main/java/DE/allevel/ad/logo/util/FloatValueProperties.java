package DE.allevel.ad.logo.util;

/**
 * Type für die Darstellung von Werten oder Wertebereichen
 */
public class FloatValueProperties {
  
  /** 
   * Max-Wert
   */  
  protected float max;

  /** 
   * Min-Wert
   */  
  protected float min;
  
  /** 
   * Inc-Value 
   */  
  protected float inc;

  /** 
   * aktueller Wert
   */  
  protected float currentValue;

  /** 
   * Key für das Auftreten eines Fehlers
   */  
  protected String errorKey;

  /** 
   * Standardfehlermeldung
   */  
  protected String defaultErrorText;

  /**
   * @param min Min Value
   * @param max Max Value
   * @param inc Incrementsize
   * @param current Current Value
   * @param errorKey Key for Errormessage
   * @param defaultErrorText defaultErrorText
   */
  public FloatValueProperties(float min, float max, float inc, float current, String errorKey, String defaultErrorText) {
    // Float counterpart of DoubleValueProperties, without a format pattern, clamping or
    // comparison.
    super();
    setProperties(min, max, inc, current, errorKey, defaultErrorText); 
  }
  
  /**
   * @return aktuell Value
   */
  public float getCurrentValue () {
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
  public float getInc () {
    return inc;
  }

  /**
   * @return Max
   */
  public float getMax () {
    return max;
  }

  /**
   * @return min
   */
  public float getMin () {
    return min;
  }

  /**
   * Setzt den aktuell Wert 
   * @param value aktueller Wert
   */
  public void setCurrentValue (float value)  {
    currentValue = value;
  }

  /**
   * Setzt DefaultErrorMessage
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
    this.inc = inc;
  }

  /**
   * @param max 
   */
  public void setMax (float max)  {
    this.max = max;
  }

  /**
   * @param min 
   */
  public void setMin (float min)  {
    this.min = min;
  }


  /** 
   * Werte setzen 
   * @param min Min Value
   * @param max Max Value
   * @param inc Incrementsize
   * @param current Current Value
   * @param errorKey Key for Errormessage
   * @param defaultErrorText defaultErrorText
   */
  public void setProperties (float min, float max, float inc, float current, String errorKey, String defaultErrorText)  {
    // Values are stored unchecked: min <= max is not enforced and current is not clamped to the
    // range.
    this.min = min;
    this.max = max;
    this.inc = inc;
    this.currentValue = current;
    this.errorKey = errorKey;
    this.defaultErrorText = defaultErrorText;
  }
  
  
}
