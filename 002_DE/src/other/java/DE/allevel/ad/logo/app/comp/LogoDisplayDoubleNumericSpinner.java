/*
 * Combines a decimal entry field with up and down buttons and a button that opens a popup slider.
 * The buttons call the field's Inc and Dec, the slider writes its integer position into the field,
 * and every edit to the field's document is passed on to the registered NumericSpinnerListeners as
 * a SpinnerChangedEvent. Most other methods forward to the field or to both buttons. setProperties
 * sets range, increment, pattern, starting value, error and tooltip from one DoubleValueProperties
 * object and keeps that object, so getProperties can hand it back with the current value filled
 * in.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class combine a numeric JTextField with up and down buttons.
 */
public class LogoDisplayDoubleNumericSpinner extends JPanel {
    protected IncrementableDoubleJTextField numberField;

    protected FocuslessDirectionButton upButton;

    protected FocuslessDirectionButton downButton;

    /**
     * Holds NumericSpinnerListener objects in registration order; fireSpinnerChangedEvent walks a
     * copy of it.
     */
    protected Vector numericSpinnerListeners = new Vector();

    /**
     * Null until setProperties runs; setPropertiesWithoutCurrent does not assign it.
     */
    protected DoubleValueProperties fDoubleValueProperties;

    protected JButton sliderButton;
    protected JSlider slider;

    /**
     * Mirrors the visibility of sliderButton and is set through setSliderActive.
     */
    protected boolean sliderActivated = false;

    /**
     * True only while sliderButtonPressed loads bounds and value into the slider, so the change
     * events those calls fire do not write back into the field.
     */
    private boolean sliderSetup = false;
    
    public LogoDisplayDoubleNumericSpinner() {
        super();

        super.setLayout(new GridBagLayout());
        GridBagConstraints gbc;

        numberField = new IncrementableDoubleJTextField();
        // Default range is -9.9 to 9.9 with step 0.01 until setMin, setMax, setIncrement or
        // setProperties change it.
        numberField.setMax(9.9);
        numberField.setMin(-9.9);
        numberField.setIncrement(0.01);
        numberField.setColumns(6);

        // The field spans both rows of column 0 and is the only part with horizontal weight, so
        // extra width goes to it while the buttons keep their size.
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridheight = 2;
        add(numberField, gbc);

        upButton = new FocuslessDirectionButton(FocuslessDirectionButton.NORTH);
        upButton.setIcon(Global.getIcon("UpArrow.gif"));
        upButton.setFocusPainted(false);
        upButton.setMargin(new Insets(0, 0, 0, 0));

        // Up button at column 1 row 0, down button at column 1 row 1; equal weighty lets them
        // split the field's height.
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 1;
        add(upButton, gbc);

        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                upButtonPressed();
            }
        });

        downButton = new FocuslessDirectionButton(FocuslessDirectionButton.SOUTH);
        downButton.setIcon(Global.getIcon("DownArrow.gif"));
        downButton.setFocusPainted(false);
        downButton.setMargin(new Insets(0, 0, 0, 0));

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        add(downButton, gbc);

        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                downButtonPressed();
            }
        });
        
        // Every text change in the field, typed or set in code, notifies the listeners. On an
        // AbstractDocument a setText that replaces existing text is a remove followed by an
        // insert, so listeners can be called twice for one change.
        numberField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {
                fireSpinnerChangedEvent();
            }

            public void insertUpdate(DocumentEvent event) {
                fireSpinnerChangedEvent();
            }

            public void removeUpdate(DocumentEvent event) {
                fireSpinnerChangedEvent();
            }
        });

        
        // Spans both rows in column 2 and opens the slider popup.
        sliderButton=new JButton();
        sliderButton.setMargin(new Insets(0, 0, 0, 0));
        sliderButton.setFocusPainted(false);    
        sliderButton.setText("I");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridheight = 2;
        add(sliderButton, gbc);
 
        sliderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                sliderButtonPressed();
            }
        });


        // Created once and moved into each new popup.
        slider=new JSlider();
        slider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
               
            	sliderChanged(e);
               
            }
        });
        
        // The slider button is visible by default; setSliderActive(false) hides it.
        setSliderActive(true);
    }
    public void setSliderActive(boolean sliderActivated){
    	this.sliderActivated=sliderActivated;
    	sliderButton.setVisible(this.sliderActivated );
    }
    
    protected void sliderButtonPressed(){
        // A new popup is built on every press.
        JPopupMenu popup=new JPopupMenu();
        double value=getValue();
        // The slider works in ints, so bounds and value are truncated toward zero. -9.9..9.9
        // becomes -9..9 and 3.7 shows as 3. Changes fired by these calls leave the field as is.
        sliderSetup = true;
        slider.setMinimum((int) numberField.getMin());
        slider.setMaximum((int) numberField.getMax());
        slider.setValue((int) value);
        sliderSetup = false;
        slider.setPaintTrack(true);
        
        popup.setLayout(new BorderLayout() );
        popup.add(slider,BorderLayout.CENTER);
        // The labels show the exact double bounds, for example -9.9 and 9.9, while the slider
        // itself spans -9 to 9.
        popup.add(new JLabel((new Double(numberField.getMin())).toString()),BorderLayout.WEST);
        popup.add(new JLabel((new Double(numberField.getMax())).toString()),BorderLayout.EAST);
        
        Rectangle bounds=this.getBounds();
        
        // Placed under the panel's left edge: x is 0 and y is the panel's height, in the panel's
        // own coordinates.
        popup.show(this, 0,bounds.height);
        	
    }
    
    protected void sliderChanged(){
    	numberField.setValue(slider.getValue());
        
    }
    /**
     * Once the popup is open, each slider move sets the field to a whole number: dragging to 4
     * sets 4.0, and a previous 3.7 is replaced.
     */
    protected void sliderChanged(ChangeEvent e){
        if (sliderSetup) {
            return;
        }
       
        numberField.setValue(slider.getValue());
        
        
    }

    

    protected void upButton_actionPerformed(ActionEvent event) {	
    	numberField.Inc();
    	
    }

    /**
     * Need to put this to both number field and up/down button
     */
    public void setToolTipText(String text) {
        // The panel and the number field both get the text.
        super.setToolTipText(text);
        numberField.setToolTipText(text);
    }

    /**
     * Constructs an entry field with the given DecimalFormat pattern.
     */
    public LogoDisplayDoubleNumericSpinner(String pattern) {
        this();
        numberField.setPattern(pattern);
    }

    public synchronized void addNumericSpinnerListener(
            NumericSpinnerListener l) {
        numericSpinnerListeners.addElement(l);
    }

    /**
     * Return TRUE if the value has changed.
     */
    public boolean checkChanged() {
        return numberField.checkChanged();
    }

    /**
     * Return true if the current string is a valid entry otherwise return false
     * If notify is true and the field contains invalid string the error
     * dialog will be opened.
     */
    public boolean checkValue(boolean notify) {
        return numberField.checkValue(notify);
    }

    /** Decrements the value. */
    public void downButtonPressed() {
        // Also run by the down button's action listener.
        numberField.Dec();
    }

    /**
     * The listener list is copied under the lock so listeners can add or remove listeners during
     * notification without disturbing this loop; one added during dispatch is first called on the
     * next event. Listeners run on the calling thread in registration order.
     */
    void fireSpinnerChangedEvent() {
        SpinnerChangedEvent sce = new SpinnerChangedEvent(this);
        Vector l;
        synchronized (this) {
            l = (Vector) numericSpinnerListeners.clone();
        }
        for (int i = 0; i < l.size(); i++) {
            NumericSpinnerListener nsl = (NumericSpinnerListener) l
                    .elementAt(i);
            nsl.spinnerChanged(sce);
        }
    }

    public LogoError getError() {
        return numberField.getError();
    }

    /**
     * Return the first repeat delay of the buttons.
     * 
     * @see LogoDisplayDoubleNumericSpinner#setFirstDelay
     */
    public int getFirstDelay() {
        // Only the up button's delay is read; setFirstDelay keeps both buttons equal when it is
        // used.
        return upButton.getFirstDelay();
    }

    /**
     * Return the DecimalFormat pattern.
     */
    public String getPattern() {
        return numberField.getPattern();
    }

    /** Return the periodic repeat delay of the buttons. */
    public int getPeriodicDelay() {
        return upButton.getPeriodicDelay();
    }

    public DoubleValueProperties getProperties() {
        // Throws NullPointerException if setProperties has not been called yet. The current value
        // is written into the kept object itself, so the object passed to setProperties changes
        // too.
        fDoubleValueProperties.setCurrentValue(getValue());
        return fDoubleValueProperties;
    }

    /**
     * Return the value from the entry field as a double.
     */
    public double getValue() {
        return numberField.getValue();
    }

    public void removeNumericSpinnerListener(
            NumericSpinnerListener l) {
        numericSpinnerListeners.removeElement(l);
    }

    /** Requests focus for the associated JTextField component. */
    public void requestFocus() {
        numberField.requestFocus();
    }

    /** Overrides superclass method. */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        numberField.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
        sliderButton.setEnabled(enabled);
    }

    public void setError(LogoError newValue) {
        numberField.setError(newValue);
    }

    /**
     * Set the first repeat delay of both buttons.
     * 
     * @see LogoDisplayDoubleNumericSpinner#getFirstDelay
     */
    public void setFirstDelay(int i) {
        upButton.setFirstDelay(i);
        downButton.setFirstDelay(i);
    }

    public void setIncrement(double increment) {
        numberField.setIncrement(increment);
    }

    /**
     * Assign the initial value for checkChanged() and call setText();
     */
    public void setInitialValue(double value) {
        numberField.setInitialValue(value);
    }

    /** set the max. */
    public void setMax(double max) {
        numberField.setMax(max);
    }

    /**
     * set the min.
     */
    public void setMin(double min) {
        numberField.setMin(min);
    }

    /**
     * Set the DecimalFormat pattern.
     */
    public void setPattern(String pattern) {
        numberField.setPattern(pattern);
    }

    /**
     * Set the periodic repeat delay of both buttons.
     * 
     * @see LogoDisplayDoubleNumericSpinner#getPeriodicDelay
     */
    public void setPeriodicDelay(int i) {
        upButton.setPeriodicDelay(i);
        downButton.setPeriodicDelay(i);
    }

    public void setProperties(DoubleValueProperties ivp) {
        double min = ivp.getMin();
        double max = ivp.getMax();

        // Reversed bounds are swapped: min 5 and max 1 become the range 1 to 5, and the tooltip
        // uses the swapped pair.
        if(min>max) {
            double temp=min;
            min=max;
            max=temp;
        }
        
        // The bounds are set first, so the error created below is built once the new range is in
        // place.
        setMin(min);
        setMax(max);
        setIncrement(ivp.getInc());
        setPattern(ivp.getPattern());
        setInitialValue(ivp.getCurrentValue());
        setError(numberField.createError(ivp.getErrorKey(), ivp
                .getDefaultErrorText()));
        // Kept for getProperties.
        fDoubleValueProperties = ivp;
        // With min 0.5 and max 2 the default text reads "Please enter a value between 0.5 and
        // 2.0."; min and max are also passed as Double parameters for the key's text.
        setToolTipText(Language.getString("comp.spinner.tooltip",
                "Please enter a value between " + min + " and " + max + ".",
                new Object[] { new Double(min), new Double(max) }));
    }

    /**
     * Leaves the value, the tooltip and the stored properties object unchanged, and does not swap
     * reversed bounds.
     */
    public void setPropertiesWithoutCurrent(DoubleValueProperties ivp) {
        setMin(ivp.getMin());
        setMax(ivp.getMax());
        setIncrement(ivp.getInc());
        setPattern(ivp.getPattern());
        setError(numberField.createError(ivp.getErrorKey(), ivp
                .getDefaultErrorText()));
    }

    /** Set the value of the entry field. */
    public void setValue(double value) {
        numberField.setValue(value);
    }

    /** Increments the value. */
    public void upButtonPressed() {
        // Also run by the up button's action listener.
        numberField.Inc();
    }

}
