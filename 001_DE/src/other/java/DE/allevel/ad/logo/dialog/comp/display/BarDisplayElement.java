package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;

/**
 * A model representation (bar) of a <code>DisplayElement</code>
 *
 */
public class BarDisplayElement implements DisplayElement, MessageResource
{
  protected ParameterItem fParameterItem;
  protected boolean fEditable;
  /**
   * Stays -1 only if no constructor sets it, and both constructors do.
   */
  protected int fBarID = -1;
  protected int fDirection;
  protected int fLength;
  protected int fMax;
  protected int fMin;
  /**
   * getWidth and getHeight test only these values. Any other direction makes the element fLength
   * by fLength cells.
   */
  public static final int DIRECTION_VER = 1;
  public static final int DIRECTION_HOR = 0;
  /**
   * The signed 16-bit range.
   */
  public static final int MIN_VALUE = -32768;
  public static final int MAX_VALUE = 32767;

  /**
   * Returns direction of this displayElement bar
   * @return direction
   */
  public int getDirection()
  {
    return this.fDirection;
  }

  /**
   * Sets direction of this bar
   * @param direction
   */
  public void setDirection(int direction)
  {
    this.fDirection = direction;
  }

  /**
   * Constructs <code>BarDisplayElement</code> from <code>parameterItem</code>
   * 
   * @param barID
   * @param paramItem
   */
  public BarDisplayElement(int barID, ParameterItem paramItem)
  {
    this.fParameterItem = paramItem;
    this.fBarID = barID;
    // New elements start editable.
    this.fEditable = true;
  }

  /**
   * Constructs <code>BarDisplayElement</code> from <code>parameterItem</code>
   * with the given direction, length and value range
   * 
   * @param barID
   * @param paramItem
   * @param direction
   * @param length
   * @param max
   * @param min
   */
  public BarDisplayElement(int barID, ParameterItem paramItem, int direction, int length, int max, int min)
  {
    // The two-argument constructor leaves direction 0 (horizontal) and length, max and min at 0.
    this(barID, paramItem);
    this.fDirection = direction;
    this.fLength = length;
    // Note the parameter order: max comes before min.
    this.fMax = max;
    this.fMin = min;
  }

  /**
   * Returns the value of this <code>ParameterItem</code> from <code>BarDisplayElement</code>
   * @return the value of this <code>ParameterItem</code>
   */
  public int getValue()
  {
    int value = 0;
    
    try {
      // Any failure, such as a null value or non-integer text, yields 0.
      value = Integer.parseInt(this.fParameterItem.getValue().toString());
    }
    catch (Exception e) {
      value = 0;
    }
    
    return value;
  }
  /**
   * Returns the height of this <code>BarDisplayElement</code>
   * @return the height of this <code>BarDisplayElement</code>
   */
  public int getHeight()
  {
    // A horizontal bar is one row high and fLength columns wide. A vertical bar is two columns
    // wide and fLength rows high.
    if (this.fDirection == DIRECTION_HOR) {
    	return 1;
    }
    return this.fLength;
  }

  /**
   * Returns the width of this <code>BarDisplayElement</code>
   * @return the width of this <code>BarDisplayElement</code>
   */
  public int getWidth()
  {
    if (this.fDirection == DIRECTION_VER) {
    	return 2;
    }
    return this.fLength;
  }

  
  /**
   * Returns string representation of this <code>BarDisplayElement</code>
   * @return string representation of this <code>BarDisplayElement</code>
   */
  public String toString()
  {
    // For example, ID 3 gives "bar3".
    return "bar" + fBarID;
  }
  
  
  /**
   * Returns the current parameter of this <code>BarDisplayElement</code>.
   * @return the current parameter of this <code>BarDisplayElement</code>
   */
  public ParameterItem getParameterItem()
  {
    return this.fParameterItem;
  }

  /**
   * Sets the parameter for the current <code>BarDisplayElement</code>
   * @param parameterItem
   */
  public void setParameterItem(ParameterItem parameterItem)
  {
    this.fParameterItem = parameterItem;
  }

  /**
   * Returns <code>true</code> if the state of this <code>BarDisplayElement</code> is editable
   * @return <code>true</code> if the state of this <code>BarDisplayElement</code> is editable
   */
  public boolean isEditable()
  {
    return this.fEditable;
  }

  
  /**
   * Sets the state of this <code>BarDisplayElement</code>
   * @param editable
   */
  public void setEditable(boolean editable)
  {
    this.fEditable = editable;
  }
  /**
   * Returns ID of this <code>BarDisplayElement</code>
   * @return ID of this <code>BarDisplayElement</code>
   */
  public int getID()
  {
    return fBarID;
  }
  /**
   * Sets the length for the current <code>BarDisplayElement</code>
   * @param length
   */
  public void setLength(int length)
  {
    fLength = length;
}

  /**
   * Returns the length of this <code>BarDisplayElement</code>
   * @return the length of this <code>BarDisplayElement</code>
   */
  public int getLength()
  {
    return fLength;
  }

  /**
   * Sets the maximum value of this <code>BarDisplayElement</code>
   * @param max maximal value
   */
  public void setMaxValue(int max)
  {
    this.fMax = max;
  }

  /**
   * Returns the maximal value of this <code>BarDisplayElement</code>
   * @return the maximal value of this <code>BarDisplayElement</code>
   */
  public int getMaxValue()
  {
    return this.fMax;
  }
  
  /**
   * Sets the minimum value of this <code>BarDisplayElement</code>
   * @param min minimal value
   */
  public void setMinValue(int min)
  {
    this.fMin = min;
  }

  /**
   * Returns the minimal value of this <code>BarDisplayElement</code>
   * @return the minimal value of this <code>BarDisplayElement</code>
   */
  public int getMinValue()
  {
    return this.fMin;	
  }
}
