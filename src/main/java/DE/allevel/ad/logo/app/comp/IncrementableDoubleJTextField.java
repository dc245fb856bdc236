package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JOptionPane;

/**
 * A <CODE>DoubleJTextField</CODE> which provides tools for setting the
 * increment' value, which is incremented/decremented if 'up'/'down' are
 * pressed in the text field.
 *
 * @see DoubleJTextField
 */
public class IncrementableDoubleJTextField extends DoubleJTextField {
	/**
	 * The increment value. It is incremented/decremented if 
	 * 'up'/'down' are pressed.
	 */
	protected double fIncrement = 0.01;
	
	/**
	 * Pixels subtracted from the preferred width, e.g. 4 raster units minus 16.
	 */
	protected int spinnerOffset = 16;

    /**
     * Handles only the up and down keys. Every other key is left to the field.
     */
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

    public IncrementableDoubleJTextField() {
        this(DoubleJTextField.getDefaultPattern());
    }

    /**
     * Constructs the component
     *
     * @param pattern The pattern of the displayed number.
     */
    public IncrementableDoubleJTextField(String pattern) {
    	super();
        setPattern(pattern);
        addKeyListener(new Key());
    }
 
    /** 
     * Creates the appropriate error 
     * @param ErrorKey              The key for a possible error message
     * @param DefaultErrorText      The default error message
     * @return createError   The new error to set
     */
    public LogoError createError(String ErrorKey, String DefaultErrorText){
        // Min, max and increment are passed as Float for the message placeholders, so they are
        // shown at float precision.
        Object [] parameters = {new Float(getMin()),new Float(getMax()),new Float(getIncrement())};
        return new LogoError(this,ErrorKey,DefaultErrorText,parameters,JOptionPane.ERROR_MESSAGE,LogoError.OK);
    }

    /**
     * Decrements the number by <CODE>increment</CODE> if possible
     */
    public void Dec() {
    	// Clamps to [min, max] before rounding to fNachkommastellen decimal places.
    	double value = getValue();
        value -= getIncrement();

        if (value > getMax()) {
            value = getMax();
        }

        if (value < getMin()) {
            value = getMin();
        }
        // Rounding removes binary drift from repeated steps. 0.30 - 0.1 gives 0.19999999999999998;
        // with 2 places this becomes 19.999999999999996, rounds to 20 and ends as 0.2.
        double stellenverschiebung = Math.pow(10, this.fNachkommastellen);
        value *= stellenverschiebung;
        value = Math.round(value);
        value /= stellenverschiebung;
        setValue(value);
    }

    /**
     * Gets the value by which the number is incremented or
     * decremented if 'up'/'down' are pressed.
     *
     * @return The increment value.
     */
    public double getIncrement() {
        return fIncrement;
    }

    /**
     * Increments the number by <CODE>increment</CODE> if possible
     */
    public void Inc() {
    	// Same clamping and rounding as Dec, stepping up.
    	double value = getValue();
        value += getIncrement();

        if (value > getMax()) {
            value = getMax();
        }

        if (value < getMin()) {
            value = getMin();
        }
        double stellenverschiebung = Math.pow(10, this.fNachkommastellen);
        value *= stellenverschiebung;
        value = Math.round(value);
        value /= stellenverschiebung;
        setValue(value);
    }

    /**
     * Process the up/down commands for the number editor.
     *
     * @param key     The key code.
     */
    public void processUpDown(int key) {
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
     * Sets the value by which the number is incremented or
     * decremented if 'up'/'down' are pressed.
     *
     * @param newFIncrement The new increment value.
     */
    public void setIncrement(double newFIncrement) {
        this.fIncrement = newFIncrement;
    }
    
    @Override
    public Dimension getPreferredSize(){
    	Dimension preferSize = super.getPreferredSize();
		if(rasterLength>0){
			preferSize = new Dimension(rasterLength*RasterConstants.RASTER_SIZE - spinnerOffset,RasterConstants.SPINNER_SIZE);
		}else{
			// A raster length of zero or less falls back to 4 raster units.
			preferSize = new Dimension(4*RasterConstants.RASTER_SIZE- spinnerOffset,RasterConstants.SPINNER_SIZE);
		}
    	return preferSize;
    	
    }
}
