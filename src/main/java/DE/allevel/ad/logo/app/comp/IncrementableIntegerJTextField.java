package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JOptionPane;

/**
 * An <CODE>IntegerJTextField</CODE> which provides tools for setting the
 * increment.
 *
 * @see IntegerJTextField
 */
public class IncrementableIntegerJTextField extends IntegerJTextField {
    /**
     * The increment value. It is incremented/decremented if 
     * 'up'/'down' are pressed.
     */
    protected int increment;
    
    /**
     * Kept so that addNotify adds at most one listener and removeNotify removes exactly that one.
     */
    protected Key keyListener = null;
    
    protected int spinnerOffset = 16;

    class Key extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            int key = e.getKeyCode();

            switch (key) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                processUpDown(key);
                break;
            }
        }
    }

    /**
     * Constructs the component
     */
    public IncrementableIntegerJTextField() {
        // Min and max are set before the increment, because setIncrement realigns the current
        // value relative to min.
        setMin(0);
        setMax(100);
        setIncrement(1);
        setValue(0);
    }

    /**
     * Adds the <CODE>KeyListener</CODE> used for up and down keys.
     */
    public synchronized void addNotify() {
        // addNotify runs each time the field joins a displayed hierarchy. The null check prevents
        // a second listener, which would step twice per key press.
        if (keyListener == null) {
            keyListener = new Key();
            addKeyListener(keyListener);
        }

        super.addNotify();
    }

    /**
     * @return Returns true if the value is valid, otherwise it
     *         does show the error message, if set, and returns false.
     */
    public boolean checkValue() {
        // Valid means within [fMinimum, fMaximum] and on the step grid counted from min. With min
        // 10 and increment 5, 25 is valid and 27 is not. An increment of 0 makes the remainder
        // throw ArithmeticException.
        boolean rw = true;
        int value = getValue();

        if (
            (value <= fMaximum) &&
                (value >= fMinimum)) {
            if (((value - getMin()) % getIncrement()) != 0) {
                rw = false;
            }
        } else {
            rw = false;
        }

        if (rw == false && errorMessage != null) {
            errorMessage.display();
        }

        return rw;
    }

    /**
     * @return Returns true if the value is valid, otherwise it
     *         shows an error dialog if <CODE>notify</CODE> is set and
     *         returns false.
     */
    public boolean checkValue(boolean notify) {
        boolean result = true;
        int value = getValue();

        if (
            (value <= fMaximum) &&
                (value >= fMinimum)) {
            if (((value - getMin()) % getIncrement()) != 0) {
                result = false;
            }
        } else {
            result = false;
        }

        // With notify set, an invalid value shows the error from getError and pulls the focus back
        // to this field.
        if (notify) {
            if (result == false) {
                getError().display();
                requestFocus();
            }
        }

        return result;
    }

    /**
      * @return The default error object to set
      * @see LogoError
      */
    public LogoError createDefaultError() {
        // An increment of 1 needs no step wording, so the plain range message is used.
        if (getIncrement() == 1) {
            return createError(
                "error.dialog.invalidValue",
                "Please enter an Integer between " +
                    getMin() +
                    " and " +
                    getMax() +
                    " .");
        } else {
            return createError(
                "error.dialog.invalidValueIncrement",
                "Please enter an Integer between " +
                    getMin() +
                    " and " +
                    getMax() +
                    " by increment of " +
                    getIncrement() +
                    ".");
        }
    }
    
    /** 
     * Creates the appropriate error 
     * @param ErrorKey 			The key for a possible error message
     * @param DefaultErrorText 	The default error message
     * @return createError   The new error to set
     */
    public LogoError createError(String ErrorKey, String DefaultErrorText){
		Object [] parameters = {new Integer(getMin()),new Integer(getMax()),new Integer(getIncrement())};
		return new LogoError(this,ErrorKey,DefaultErrorText,parameters,JOptionPane.WARNING_MESSAGE,LogoError.OK);
    }

    /**
     * Decrements the number by <CODE>increment</CODE> if possible
     */
    public void Dec() {
        // After clamping, value is at least min, so the integer divisions below never see a
        // negative dividend.
        int value = getValue();
        value -= getIncrement();

        if (value > getMax()) {
            value = getMax();
        }

        if (value < getMin()) {
            value = getMin();
        }

        // An off-grid value moves to the grid point just below the value before the step. With min
        // 10 and increment 5, 27 steps to 22, is raised to 27, then lowered to 25.
        if (((value - getMin()) % getIncrement()) != 0) {
            value += getIncrement();
            value = ((value - getMin()) / getIncrement()) * getIncrement() + getMin();
        }

        setValue(value);
    }

    /**
     * Gets a value which indicates when increment steps between two
     * following values. In general it is possible to just set any
     * value, but if the <CODE>checkValue</CODE> will be used, it
     * checks if &quot;(value - <min>) % <increment> == 0&quot; is
     * true.
     * <BR><BR>
     * If you use an increment of 5 min by 10 and max by 100, the 
     * valid values would be 10, 15, 20, ...and 100.
     *
     * @return The increment value.
     */
    public int getIncrement() {
        return increment;
    }

    /**
    * Gets a fixed min size
    */

    public Dimension getMinimumSize() {
        // Never smaller than the preferred size, so layouts do not squeeze the field.
        return getPreferredSize();
    }

    /**
     * Increments the number by <CODE>increment</CODE> if possible
     */
    public void Inc() {
        int value = getValue();
        value += getIncrement();

        if (value > getMax()) {
            value = getMax();
        }

        if (value < getMin()) {
            value = getMin();
        }

        // Rounds down onto the grid, so the result never exceeds max. With min 10, increment 5 and
        // max 102, a step from 98 to 103 is clamped to 102 and then lowered to 100; 27 steps to 32
        // and becomes 30.
        if (((value - getMin()) % getIncrement()) != 0) {
            value = ((value - getMin()) / getIncrement()) * getIncrement() + getMin();
        }

        setValue(value);
    }

    /**
     * Process the up/down commands for the number editor.
     *
     * @param key     The key code.
     */
    protected void processUpDown(int key) {
        if (key == KeyEvent.VK_UP) {
            Inc();

            return;
        }

        if (key == KeyEvent.VK_DOWN) {
            Dec();

            return;
        }
    }

    /**
     * Removes the <CODE>KeyListener</CODE> used for up and down keys.
     */
    public synchronized void removeNotify() {
        // Pairs with addNotify. A later addNotify installs a fresh listener.
        if (keyListener != null) {
            removeKeyListener(keyListener);
            keyListener = null;
        }

        super.removeNotify();
    }

    /**
     * Sets a value which indicates when increment steps between two
     * following values. In general it is possible to just set any
     * value, but if the <CODE>checkValue</CODE> will be used, it
     * checks if &quot;(value - <min>) % <increment> == 0&quot; is
     * true.
     * <BR><BR>
     * If you use an increment of 5 min by 10 and max by 100, the 
     * valid values would be 10, 15, 20, ...and 100.
     * <BR>
     * The current value is adjusted to the new increment.
     *
     * @param inc The new increment value.
     */
    public void setIncrement(int inc) {
        int current = getValue();
        // Assigned before the setValue below, so setValue aligns to the new step.
        this.increment = inc;

        // Aligns the current value down onto the new grid counted from min. With min 10 and
        // increment 5, 27 gives 25. Below min, division truncates toward zero, so 3 gives 5, which
        // is then raised to 10. An increment of 0 throws ArithmeticException.
        if (!(((current - getMin()) / inc) * inc + getMin() == current)) {
            current = ((current - getMin()) / inc) * inc + getMin();

            if (current < getMin()) {
                current = getMin();
            }

            setValue(current);
        }
    }
    
    public void setValue(int value) {
        int adjusted = value;
        
        // Aligns down to a multiple of increment counted from min, as Inc and Dec do. With min 10,
        // 27 with 5 gives 25.
        if (increment > 1) {
            adjusted = ((adjusted - getMin()) / increment) * increment + getMin();
        }

        adjusted = getCorrectValue(adjusted);
        super.setText(Integer.toString(adjusted));
    }
    
    @Override
    public Dimension getPreferredSize(){
    	Dimension preferSize = super.getPreferredSize();
		if(rasterLength>0){
			preferSize = new Dimension(rasterLength*RasterConstants.RASTER_SIZE - spinnerOffset,RasterConstants.SPINNER_SIZE);
		}else{
			preferSize = new Dimension(4*RasterConstants.RASTER_SIZE- spinnerOffset,RasterConstants.SPINNER_SIZE);
		}
    	return preferSize;
    	
    }
    
    


}
