package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.LogoError;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Extended IncrementableDoubleJTextField which accepts floating point values.
 * Extension to DoubleJTextField allowing to increment/decrement the value
 * using the up and down arrow keys.
 */

public class IncrementableDoubleJTextField extends DoubleJTextField {
    // ==========================================================================
    // member variables 
    // ==========================================================================
    
    /**
     * The size of the increment steps
     */
    protected double fIncrement = 0.01;
    
    // ==========================================================================
    // methods 
    // ==========================================================================
    
    public IncrementableDoubleJTextField() {
        // Uses the pattern from getDefaultPattern().
        this(getDefaultPattern());
    }
    public IncrementableDoubleJTextField(String DecimalFormatPattern) {
        super();
        setPattern(DecimalFormatPattern);
        
        // handle arrow keys
        addKeyListener(new Key());
        
    }

	/**
	 * @see DoubleJTextField#createError
	 */
	public LogoError createError(String ErrorKey, String DefaultErrorText)
	{
		// The error parameters are min, max and increment, in that order.
		Object[] parameters = {new Float(getMin()), new Float(getMax()), new Float(getIncrement())};
		return new LogoError(this,ErrorKey,DefaultErrorText,parameters, 0, 0);
	}

    /**
     * Decrements the value in the text field.
     */
    public void Dec() {
        // Steps the value, clamps it to [getMin(), getMax()], then rounds to fNachkommastellen
        // decimals. This removes binary drift. Example with 2 decimals: 0.3 - 0.1 =
        // 0.19999999999999998, times 100 rounds to 20, giving 0.2. If min exceeds max, the result
        // is min.
        double newValue = getValue();
        newValue -= getIncrement();
        if (newValue > getMax()) newValue = getMax();
        if (newValue < getMin()) newValue = getMin();

        double stellenverschiebung = Math.pow(10,fNachkommastellen);
        newValue = newValue * stellenverschiebung;
        newValue = Math.round(newValue);
        newValue = newValue / stellenverschiebung;	
        setValue(newValue);
    }
    
    /**
     * Returns the value incremented by.
     * 
     * @return Incremented value.
     */    
    public double getIncrement() {
        return fIncrement;
    }
    
    /**
     * Increments the value in the text field.
     */
    public void Inc() {
        // Same clamping and rounding as Dec(). Example with 2 decimals: 0.1 + 0.2 =
        // 0.30000000000000004 becomes 0.3.
        double newValue = getValue();
        newValue += getIncrement();
        if (newValue > getMax()) newValue = getMax();
        if (newValue < getMin()) newValue = getMin();
        
        double stellenverschiebung = Math.pow(10,fNachkommastellen);
        newValue = newValue * stellenverschiebung;
        newValue = Math.round(newValue);
        newValue = newValue / stellenverschiebung;
    
        setValue(newValue);
    }
    
    /**
     * Interprets the keycode of pressed key.
     * 
     * @param keyCode The keycode of the pressed key.
     */
    public void processUpDown(int keyCode) {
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
     * Sets the value that is be incremented by.
     * 
     * @param newFIncrement New increment.
     */
    public void setIncrement(double newFIncrement) {
        fIncrement = newFIncrement;
    }
    
    class Key extends KeyAdapter
    {
        /**
         * Only the up and down arrows are handled. Other keys reach the field unchanged.
         */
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
}
