package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Extended IntegerJTextField which ackcepts only integer values in a certain range.
 * Extension to IntegerJTextField allowing to increment/decrement the value
 * using the up and down arrow keys.
 */

public class IncrementableIntegerJTextField extends IntegerJTextField {

    /**
     * The superclass constructor has already set the value and range. The increment is set before
     * the value so setValue() rounds with step 1.
     */
    public IncrementableIntegerJTextField() {
        super();
        
        setMin(0);
        setMax(100);
        setIncrement(1);
        setValue(0);
        
    }
    
    /**
     * Returns true if the value of the TextField is between minimum and maximum and a valid increment.
     *
     * @return True if the value of the TextField is between minimum and maximum.
     */
    public boolean checkValue() {
        boolean result = true;
        int value = getValue();
        if (value <= fMaximum && value >= fMinimum) {
            // A value is valid only on the grid getMin() + k * getIncrement(). With min 0 and
            // increment 5, 15 passes and 17 fails. An increment of 0 throws ArithmeticException.
            if ((value - getMin()) % getIncrement() != 0) {
                result = false;
            }
        } else {
            result = false;
        }
        
        // Only a user-set error is shown here. checkValue(true) builds the default error instead
        // and also requests focus.
        if (result == false && errorMessage != null) {
            errorMessage.display();
        }
        
        return result;
    }

    public boolean checkValue(boolean showErrorIfinvalid) {
        boolean result = true;
        int value = getValue();
        if (value <= fMaximum && value >= fMinimum) {
            if ((value - getMin()) % getIncrement() != 0) {
                result = false;
            }
        } else {
            result = false;
        }
    
        if (showErrorIfinvalid && !result) {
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
    public LogoError createDefaultError() {
        if (getIncrement() == 1)
            return createError("error.dialog.invalidValue", "Please enter an Integer between " + getMin() + " and " + getMax() + " .");
        else
            return createError("error.dialog.invalidValueIncrement", "Please enter an Integer between " + getMin() + " and " + getMax() + " by increment of " + getIncrement() + ".");
    }

    public LogoError createError(String ErrorKey, String DefaultErrorText) {
        Object[] parameters = {new Integer(getMin()), new Integer(getMax()), new Integer(getIncrement())};
        return new LogoError(this, ErrorKey, DefaultErrorText, parameters, 2, 0);
    }

    /**
     * Decrements the value in the text field.
     */
    public void Dec() {
        // After a step the value is snapped onto the grid from getMin(). With min 0, increment 5
        // and value 17: 17 - 5 = 12 is off-grid, 12 + 5 = 17, and (17 / 5) * 5 = 15. The result is
        // the grid point just below the old value.
        int newValue = getValue();
        newValue -= getIncrement();
        if (newValue > getMax()) newValue = getMax();
        if (newValue < getMin()) newValue = getMin();

        if ((newValue - getMin()) % getIncrement() != 0) {
            newValue += getIncrement();
            newValue = ((newValue - getMin()) / getIncrement()) * getIncrement() + getMin();
        }
        
        setValue(newValue);
    }
    
    /**
     * Returns the value incremented by.
     * 
     * @return Incremented value.
     */    
    public int getIncrement() {
        return increment;
    }
    
    /**
     * Returns the minimum size.
     * 
     * @return Minimum size.
     */    
    public Dimension getMinimumSize() {
        // The minimum size equals the preferred size, so layouts never shrink the field below it.
        return getPreferredSize();
    }
    
    /**
     * Increments the value in the text field.
     */
    public void Inc() {
        // Off-grid results round down. With min 0, increment 5 and value 17: 22 becomes 20, the
        // grid point just above the old value.
        int newValue = getValue();
        newValue += getIncrement();
        if (newValue > getMax()) newValue = getMax();
        if (newValue < getMin()) newValue = getMin();
        
        if ((newValue - getMin()) % getIncrement() != 0) {
            newValue = ((newValue - getMin()) / getIncrement()) * getIncrement() + getMin();
        }
        
        setValue(newValue);
    }

    /**
     * Interprets the keycode of pressed key.
     * 
     * @param keyCode The keycode of the pressed key.
     */
    protected void processUpDown(int keyCode) {
        if (keyCode == KeyEvent.VK_UP) {
            Inc();
            return;
        }
        if (keyCode == KeyEvent.VK_DOWN) {
            Dec();
            return;
        }
    }

    /**
     * Resets all event handler of this JComponent.
     * This method is called if the JComponent is removed
     * from the Java UI.
     */
    public synchronized void removeNotify() {
        // The key listener exists only while the field is displayable. The null checks here and in
        // addNotify() prevent duplicate listeners across repeated add/remove.
        if (keyListener != null) {
            removeKeyListener(keyListener);
            keyListener = null;
        }
        
        super.removeNotify();
    }
    
    /**
     * Sets the value that is be incremented by.
     * 
     * @param newIncrement New increment.
     */
    public void setIncrement(int newIncrement) {
        // The current value is snapped down onto the new grid from getMin(), or raised to getMin()
        // if below it. With min 3, increment 4 and value 10, the result is (7 / 4) * 4 + 3 = 7. An
        // increment of 0 throws ArithmeticException.
        int value = getValue();

        increment = newIncrement;
        if (((value - getMin()) / newIncrement) * newIncrement + getMin() != value) {
            value = ((value - getMin()) / newIncrement) * newIncrement + getMin();
            if (value < getMin())
                value = getMin();
            setValue(value);
        }
    }

    public void setValue(int value) {
        int newValue;
        
        // Rounds toward zero to a multiple of increment counted from getMin(), then clamps. With
        // min 0, value 17 with increment 5 becomes 15, and -7 becomes -5. The superclass constructor
        // calls this while increment is still 0, and the > 1 test skips the division then.
        if (increment > 1) 
            newValue = ((value - getMin()) / increment) * increment + getMin();
        else 
            newValue = value;
            
        newValue = getCorrectValue(newValue);
        super.setText(Integer.toString(newValue)); 
    }


// --------------------------------------------------------------------
//  method addNotify 
// --------------------------------------------------------------------
    public synchronized void addNotify()
    {
        if (keyListener == null) {
            keyListener = new Key();
            addKeyListener(keyListener);
        }
        
        super.addNotify();
    }

    class Key extends KeyAdapter
    {
        public void keyPressed(KeyEvent  e) {
            int key = e.getKeyCode();
            switch(key) {
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_UP:
                    processUpDown(key);
                    break;
            }
        }
    }


// --------------------------------------------------------------------
// member variables 
// --------------------------------------------------------------------

    /**
     * The increment used for the value.
     */
    protected int increment;
    
    /**
     * Listens which key is pressed.
     */
    protected Key keyListener = null;
}
