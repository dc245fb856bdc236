/*
 * Builds an integer spinner panel with a text field, stacked up and down buttons, and a button
 * that opens a slider popup. Value, range and increment live in the field, and most methods
 * forward to it. Up/down actions, document edits, button releases and mouse-wheel moves are wired
 * in addNotify and unwired in removeNotify, so they respond only while the panel is in a
 * displayable hierarchy. Document changes become SpinnerChangedEvents for the registered
 * listeners. IntValueProperties carry settings in through setProperties and values out through
 * storeValue or getValueProperties.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own button-release listener, to return focus to the field, and as the field's
 * mouse-wheel listener.
 */
public class LogoDisplayEditableNumericSpinner extends JPanel implements ButtonReleasedListener, MouseWheelListener {

    protected Vector numericSpinnerListeners = new Vector();

    protected FocuslessDirectionButton	upButton;
    protected FocuslessDirectionButton	downButton;
    protected LogoDisplayIncrementableIntegerJTextField numberField;

    /**
     * Both listeners are created afresh in each addNotify; removeNotify detaches the instances
     * stored by the most recent addNotify.
     */
    protected LogoDisplayEditableNumericSpinner.SymAction lSymAction;
    protected LogoDisplayEditableNumericSpinner.SymText lSymText;

	protected JSlider 	slider;
	protected JButton 	sliderButton;

	protected boolean 	sliderActivated = false;

	/**
	 * A single instance serves both arrow buttons and picks the step direction by comparing the
	 * event source.
	 */
	class SymAction implements ActionListener, Serializable {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();

            if (object == upButton)
                upButton_actionPerformed(event);
            else if (object == downButton)
                downButton_actionPerformed(event);
        }
    }


    /**
     * All three document callbacks are treated alike, so any insert, remove or attribute change
     * notifies spinner listeners.
     */
    class SymText implements DocumentListener {
        public void changedUpdate(DocumentEvent event) {
            fireSpinnerChangedEvent(event);
        }

        public void insertUpdate(DocumentEvent event) {
            fireSpinnerChangedEvent(event);
        }

        public void removeUpdate(DocumentEvent event) {
            fireSpinnerChangedEvent(event);
        }
    }

    public LogoDisplayEditableNumericSpinner() {
    	super.setLayout(new GridBagLayout());

		upButton = new FocuslessDirectionButton(SwingConstants.NORTH);
        upButton.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		add(upButton, gbc);

		downButton = new FocuslessDirectionButton(SwingConstants.SOUTH);
        downButton.setMargin(new Insets(0, 0, 0, 0));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		add(downButton, gbc);

		// This call comes from the constructor, so an override of getNumberField runs before a
		// subclass's own field initializers.
		numberField = getNumberField();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 2;
		// The field sits in column 0, spans both rows and takes all extra width; the arrows share
		// column 1, and the slider button fills column 2.
		add(numberField, gbc);

		sliderButton = new JButton();
        sliderButton.setMargin(new Insets(0, 0, 0, 0));
		sliderButton.setFocusPainted(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 2;
		add(sliderButton, gbc);
		sliderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sliderButtonPressed();
			}
		});

  		// create slider

	  	slider = new JSlider();
	  	slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			   sliderChanged(e);
			}
	  	});


        ImageIcon upIcon =
            ImageScaleUtil.getInstance().getScaleIcon(
                "UpArrow.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON);

        ImageIcon downIcon =
            ImageScaleUtil.getInstance().getScaleIcon(
                "DownArrow.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON);

		downButton.setIcon(downIcon);
		upButton.setIcon(upIcon);
		// The button text "I" stands in for an icon; setSliderActive controls its visibility.
		sliderButton.setText("I");

		setSliderActive(true);
	}

	/**
	 * Creates the field with 4 columns on the first call and returns that same instance afterward.
	 */
	protected LogoDisplayIncrementableIntegerJTextField getNumberField() {
		if (numberField == null) {
		    numberField = new LogoDisplayIncrementableIntegerJTextField();
		    numberField.setColumns(4);
		}
	  	return numberField;
	}

    public synchronized void addNotify() {
        // Listeners are attached only after the superclass makes the panel displayable, and
        // removeNotify detaches them in mirror order before its own super call.
        super.addNotify();
		lSymAction = new SymAction();
        upButton.addActionListener(lSymAction);
        downButton.addActionListener(lSymAction);
		lSymText = new SymText();
		numberField.getDocument().addDocumentListener(lSymText);
		// Since the arrow buttons never take focus, releasing one calls buttonReleased, which
		// hands focus back to the field.
		upButton.addButtonReleasedListener(this);
		downButton.addButtonReleasedListener(this);
		// Only wheel events over the field step the value; wheel events over the buttons are not
		// handled here.
		numberField.addMouseWheelListener(this);
    }

	public synchronized void addNumericSpinnerListener(NumericSpinnerListener l) {
	    numericSpinnerListeners.addElement(l);
	}

	public void buttonReleased() {
		numberField.requestFocus();
	}

	public boolean checkChanged() {
	    return numberField.checkChanged();
	}

	public boolean checkValue(boolean notify) {
	    return numberField.checkValue(notify);
	}

	public LogoError createDefaultError() {
	  	return numberField.createDefaultError();
	}

	void downButton_actionPerformed(ActionEvent event) {
	    numberField.Dec();
	}

    /**
     * The DocumentEvent is not passed on; listeners receive only this panel as the event source.
     */
    void fireSpinnerChangedEvent(DocumentEvent event) {
    	SpinnerChangedEvent sce = new SpinnerChangedEvent(this);
    	Vector l;
		synchronized(this) {
	    	l = (Vector)numericSpinnerListeners.clone();
		}
		for (int i = 0; i < l.size(); i++) {
	    	NumericSpinnerListener lhl = (NumericSpinnerListener)l.elementAt(i);
	    	lhl.spinnerChanged(sce);
		}
	}

	public LogoError getError() {
	    return numberField.getError();
	}

	public int getFirstDelay() {
	    // The delay is read from the up button only, and both delay setters keep the two buttons
	    // in step.
	    return upButton.getFirstDelay();
	}

	public int getIncrement() {
	    return numberField.getIncrement();
	}

	public int getMax() {
	    return numberField.getMax();
	}

	public int getMin() {
	    return numberField.getMin();
	}

	public Dimension getMinimalSize() {
		// Reports the preferred size as the minimal size.
		return this.getPreferredSize();
	}

	public int getPeriodicDelay() {
	    return upButton.getPeriodicDelay();
	}

	public int getValue() {
	    return numberField.getValue();
	}

	public boolean isEnabled() {
	    return super.isEnabled();
	}

	public boolean isSliderActive() {
		return sliderActivated;
	}

	public synchronized void removeNotify() {
	    upButton.removeActionListener(lSymAction);
	    downButton.removeActionListener(lSymAction);
	    numberField.getDocument().removeDocumentListener(lSymText);
	    upButton.removeButtonReleasedListener(this);
	    downButton.removeButtonReleasedListener(this);
	    numberField.removeMouseWheelListener(this);
	    super.removeNotify();
	}

	public void removeNumericSpinnerListener(NumericSpinnerListener l) {
	    numericSpinnerListeners.removeElement(l);
	}

	public void requestFocus() {
	    numberField.requestFocus();
	}

	public void setColumns(int columns) {
	    numberField.setColumns(columns);
	}

	public void setEnabled(boolean state) {
		// JPanel.setEnabled does not reach child components, so each one is switched here.
		super.setEnabled(state);
	    numberField.setEnabled(state);
	    upButton.setEnabled(state);
	    downButton.setEnabled(state);
		sliderButton.setEnabled(state);
	}

	public void setError(LogoError errorMessage) {
	    numberField.setError(errorMessage);
	}

	public void setFirstDelay(int value) {
	    upButton.setFirstDelay(value);
	    downButton.setFirstDelay(value);
	}

	public void setIncrement(int value) {
	    numberField.setIncrement(value);
	}

	public void setInitialValue(int value) {
	    numberField.setInitialValue(value);
	}

	/**
	 * Ignoring layout changes keeps the GridBagLayout that the constructor installs through
	 * super.setLayout, so callers cannot rearrange the fixed grid.
	 */
	public void setLayout(LayoutManager mgr) {
		//ignore layout
	}

	public void setMax(int value) {
	    numberField.setMax(value);
	}

	public void setMin(int value) {
	    numberField.setMin(value);
	}

	/**
	 * Sets both bounds in one call on the field, unlike separate setMin and setMax calls.
	 */
	public void setMinMax(int min, int max) {
	    numberField.setMinMax(min, max);
	}

	public void setPeriodicDelay(int value) {
	    upButton.setPeriodicDelay(value);
	    downButton.setPeriodicDelay(value);
	}

	/**
	 * Builds a new object from the current range, increment and value, but with a fixed error key
	 * and text rather than those given to setProperties.
	 */
	public IntValueProperties getValueProperties() {
		return new IntValueProperties(
			getMin(),
			getMax(),
			getIncrement(),
			getValue(),
			"error.dialog.invalidValue",
			"Invalid Value");
	}

	/**
	 * Unlike the decimal spinner, reversed bounds are passed through unswapped. The tooltip uses
	 * the given bounds, e.g. 0 and 100.
	 */
	public void setProperties(IntValueProperties ivp) {
		setMin(ivp.getMin());
		setMax(ivp.getMax());
		setIncrement(ivp.getInc());
		setInitialValue(ivp.getCurrentValue());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
		setToolTipText(Language.getString("comp.spinner.tooltip", "Please enter a value between "+ivp.getMin()+" and "+ivp.getMax()+".", new Object[]{new Integer(ivp.getMin()), new Integer(ivp.getMax())}));
	}

	/**
	 * Leaves the current value and the tooltip as they were.
	 */
	public void setPropertiesWithoutCurrent(IntValueProperties ivp) {
		setMin(ivp.getMin());
		setMax(ivp.getMax());
		setIncrement(ivp.getInc());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
	}
	public void setSliderActive(boolean newSliderActivated) {
		sliderActivated = newSliderActivated;
		sliderButton.setVisible(sliderActivated);
	}

	public void setValue(int value) {
	    numberField.setValue(value);
	}

	public void storeValue(IntValueProperties intValueProperties) {
		// Writes the current value into the caller's object; range and increment in that object
		// are left untouched.
		intValueProperties.setCurrentValue(getValue());
	}

	protected void sliderButtonPressed() {
		JPopupMenu popup = new JPopupMenu();
        int value = getValue();
		// No flag guards these calls, so any change event they cause goes straight to
		// sliderChanged and sets the field to the slider's value. For example, a value of 150 with
		// range 0 to 100 is clamped by the slider to 100, and the field becomes 100.
		slider.setMinimum(getMin());
		slider.setMaximum(getMax());
		slider.setValue(value);
		slider.setPaintTrack(true);
		popup.setLayout(new BorderLayout());
		popup.add(slider, BorderLayout.CENTER);
		popup.add(new JLabel(String.valueOf(getMin())), BorderLayout.WEST);
		popup.add(new JLabel(String.valueOf(getMax())), BorderLayout.EAST);
		Rectangle bounds = this.getBounds();
		// The popup opens at the panel's left edge, directly below it; a new popup is built on
		// each press around the same slider.
		popup.show(this, 0, bounds.height);
	}

	protected void sliderChanged() {
		numberField.setValue(slider.getValue());
	}

	protected void sliderChanged(ChangeEvent e) {
		// Every slider event, including those from configuring the popup, overwrites the field
		// with the slider's integer value.
		numberField.setValue(slider.getValue());
	}

	protected void upButton_actionPerformed(ActionEvent event) {
  		numberField.Inc();
  	}

   /**
    * Override this method to provide a more practical tooltip to the user.
    * This implementation simply sets the tooltip on the numberField.
    * Using this method, there is no need for providing a tooltip for the spinner itself.
    * @param text Tooltip text for the number field
    */
   public void setToolTipText(String text){
    // The panel keeps the tooltip as well, so hovering over the buttons shows the same text as the
    // field.
    super.setToolTipText(text);
    numberField.setToolTipText(text);
   }

	/**
	 * Implementation of the MouseWheelListener. Scrolling down decrements
	 * the number field, scrolling up increments it.
	 * @param e MouseWheelEvent
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		//test for direction
		if(e.getWheelRotation() > 0) {
			// A positive rotation (wheel toward the user) decrements, a negative one increments
			// and zero is ignored. There is one step per event, whatever the rotation amount.
			numberField.Dec();
		}
		else if(e.getWheelRotation() < 0) {
			numberField.Inc();
		}
	}

	public void setEnableInput(boolean enableInput){
		// Only the field is toggled; the arrow, slider and wheel controls still step the value
		// while typing is disabled.
		numberField.setEnabled( enableInput );
	}
}
