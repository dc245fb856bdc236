package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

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
 * This class implements the behaviour and appearance
 * of an editable numeric spinner
 */

public class LogoDisplayEditableNumericSpinner extends JPanel implements ButtonReleasedListener, MouseWheelListener {

	/**
	 * <p>
	 * A list of objects who have registered themselves as
	 * {@link NumericSpinnerListener}.
	 * </p>
	 */
	protected Vector							numericSpinnerListeners			= new Vector();
	
	/**
	 * The up button
	 */
	protected FocuslessDirectionButton	upButton;
	
	/**
	 * The down button
	 */
	protected FocuslessDirectionButton	downButton;
	
	/**
	 * The number of the spinner
	 */
	protected LogoDisplayIncrementableIntegerJTextField			numberField;
	
	protected SymAction lSymAction;
	
	protected SymText lSymText;
	
	protected JSlider slider;
	
	protected JButton sliderButton;

	protected boolean sliderActivated = false;
	
	class SymAction implements ActionListener, Serializable {

		public void actionPerformed(ActionEvent event) {
			Object		object	= event.getSource();

			if (object == upButton)
				upButton_actionPerformed(event);
			else if (object == downButton)
				downButton_actionPerformed(event);
		}
	}


    /**
     * <p>
     * Notifies the {@link NumericSpinnerListener}s, that the value of the
     * spinner has been changed
     * </p>
     * @param source the DocumentEvent that was the source of this event
     */
    void fireSpinnerChangedEvent(DocumentEvent source) {

    	// One event object is shared by all listeners. The DocumentEvent is not passed on.
    	SpinnerChangedEvent sce = new SpinnerChangedEvent(this);

        // Make a thread safe copy of the list
        Vector l;
        // Listeners are called on a copy taken under the lock. A listener may add or remove
        // listeners during notification without disturbing this loop.
        synchronized (this) {
    		l = (Vector) numericSpinnerListeners.clone();
        }

      // Notify all listeners
      for (int i = 0; i < l.size(); i++)
          ((NumericSpinnerListener) l.elementAt(i)).spinnerChanged(sce);
    }
    
	class SymText implements DocumentListener {

		/**
		 * Every insert, remove or attribute change fires its own spinner event. A single edit that
		 * replaces the text can therefore notify listeners more than once.
		 */
		public void changedUpdate(DocumentEvent e) {
			fireSpinnerChangedEvent(e);
	    }

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent e) {
			fireSpinnerChangedEvent(e);
	    }

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent e) {
			fireSpinnerChangedEvent(e);
	    }
	}

	/**
	 * Create a LogoDisplayEditableNumericSpinner object.
	 */
	public LogoDisplayEditableNumericSpinner() {

		// This class's own setLayout ignores every manager, so the grid layout has to be installed
		// through the superclass.
		super.setLayout(new GridBagLayout());

		upButton	= new FocuslessDirectionButton(SwingConstants.NORTH);
		upButton.setMargin(new Insets(0, 0, 0, 0));

		// create the layout
		GridBagConstraints	gridBagConstraints	= new GridBagConstraints();

		// Up and down buttons stack in column 1, rows 0 and 1, and share the extra height. They
		// take no extra width.
		gridBagConstraints.fill		= GridBagConstraints.BOTH;
		gridBagConstraints.gridx	= 1;
		gridBagConstraints.gridy	= 0;
		gridBagConstraints.weightx	= 0.0;
		gridBagConstraints.weighty	= 1.0;
		add(upButton, gridBagConstraints);
		
		downButton	= new FocuslessDirectionButton(SwingConstants.SOUTH);
		downButton.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints			= new GridBagConstraints();

		gridBagConstraints.fill		= GridBagConstraints.BOTH;
		gridBagConstraints.gridx	= 1;
		gridBagConstraints.gridy	= 1;
		gridBagConstraints.weightx	= 0.0;
		gridBagConstraints.weighty	= 1.0;
		add(downButton, gridBagConstraints);
		
		// numberField is still null here, so this creates the field. A subclass can override
		// getNumberField to supply its own field.
		numberField = getNumberField();

		// The field spans both button rows in column 0 and takes all extra width (weightx 1.0).
		gridBagConstraints			= new GridBagConstraints();
		gridBagConstraints.fill		= GridBagConstraints.BOTH;
		gridBagConstraints.gridx	= 0;
		gridBagConstraints.gridy	= 0;
		gridBagConstraints.weightx	= 1.0;
		gridBagConstraints.weighty	= 0.0;
		gridBagConstraints.gridheight = 2;
		add(numberField, gridBagConstraints);
		
		sliderButton = new JButton();
		sliderButton.setMargin(new Insets(0, 0, 0, 0));
		sliderButton.setFocusPainted(false);
		
		// The slider button sits in column 2, spans both rows and does not grow.
		gridBagConstraints			= new GridBagConstraints();
		gridBagConstraints.gridx	= 2;
		gridBagConstraints.gridy	= 0;
		gridBagConstraints.fill		= GridBagConstraints.BOTH;
		gridBagConstraints.weightx	= 0.0;
		gridBagConstraints.weighty	= 0.0;
		gridBagConstraints.gridheight = 2;
		
		add(sliderButton, gridBagConstraints);

		sliderButton.addActionListener(new ActionListener() {
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent ae) {
				sliderButtonPressed();
			}
		});
		
		slider = new JSlider();
		
		// The slider is created once and reused by every popup. Each slider change writes straight
		// into the number field.
		slider.addChangeListener(new ChangeListener() {
			/* (non-Javadoc)
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent e) {
				sliderChanged(e);
			}
		});

		ImageIcon			upIcon				=
			Global.getIcon("UpArrow.gif");

		ImageIcon			downIcon			=
			Global.getIcon("DownArrow.gif");
		
		downButton.setIcon(downIcon);
		upButton.setIcon(upIcon);
		sliderButton.setText("I");
		// Makes the slider button visible. setSliderActive(false) hides it.
		setSliderActive(true);
	}

	/**
	 * Creates the field lazily, with 4 columns, on the first call. Later calls return the same
	 * instance.
	 */
	protected LogoDisplayIncrementableIntegerJTextField getNumberField() {

		if (numberField == null) {
			numberField		= new LogoDisplayIncrementableIntegerJTextField();
			numberField.setColumns(4);
		}

		return numberField;
	}
    
    /**
     * Listeners are attached only while the spinner is displayable. Text, button and wheel input
     * on a spinner that is not shown fire no spinner events.
     */
    public synchronized void addNotify() {

        super.addNotify();

		// New listener instances are created here. removeNotify removes these same instances, so
		// the two methods must stay paired.
		lSymAction = new SymAction();
		upButton.addActionListener(lSymAction);
		downButton.addActionListener(lSymAction);
		lSymText = new SymText();
		numberField.getDocument().addDocumentListener(lSymText);
		// The buttons never take focus, so a release hands focus back to the text field.
		upButton.addButtonReleasedListener(this);
		downButton.addButtonReleasedListener(this);
		numberField.addMouseWheelListener(this);
    }		
	
    /**
     * <p>
     * Registers a NumericSpinnerListener that will be notified
     * when the value of the spinner is changed.
     * </p>
     *
     * @param listener A Listener who is implementing the
     *        NumericSpinnerListener interface. The listener is informed
     *        that the value of the spinner is changed.
     */
    public synchronized void addNumericSpinnerListener(NumericSpinnerListener listener) {

        numericSpinnerListeners.addElement(listener);
    }
    
    /**
     * <p>
     * Deletes all EventListeners befores removing
     * itself from the container
     * </p>
     */
    public synchronized void removeNotify() {

		// Detaches everything addNotify attached before the peer goes away.
		upButton.removeActionListener(lSymAction);
		downButton.removeActionListener(lSymAction);
		
		numberField.getDocument().removeDocumentListener(lSymText);
		upButton.removeButtonReleasedListener(this);
		downButton.removeButtonReleasedListener(this);
		numberField.removeMouseWheelListener(this);
        super.removeNotify();
    }

    public void buttonReleased() {
		numberField.requestFocus();
    }

    /**
     * <p>
     * Checks if the changes made to the spinner are legal and finalizes
     * the editing of the value of the spinner.
     * </p>
     * @return boolean True if the value is legal, else it returns false
     */
    public boolean checkChanged() {
		return numberField.checkChanged();
    }
    	
    /**
     * <p>
     * Checks if the value of the spinner is in a legal range.
     * </p>
     * @param bFocus passed on to the number field's check
     * @return boolean True if the value is in a legal range, else it returns
     * false
     */
    public boolean checkValue(boolean bFocus) {
		return numberField.checkValue(bFocus);
    }
	
    public LogoError createDefaultError() {
    	return numberField.createDefaultError();
    }
	
    /**
     * <p>
     * Decreases the number of the spinner number field by
     * one step.
     * </p>
     * @param event The event that caused the number to be decreased, which in
     * this case would be when the button is pushed
     */
    void downButton_actionPerformed(ActionEvent event) {
			numberField.Dec();
    }

    public LogoError getError() {
    	return numberField.getError();
    }

    public int getFirstDelay() {
        // Only the up button is read. The setters always give both buttons the same delay.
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
	
	/**
	 * Returns the minimal sensible size of this component
	 */
    public Dimension getMinimalSize() {
		// get preffered size of the object
		return(getPreferredSize());
    }

    public int getPeriodicDelay() {
        return upButton.getPeriodicDelay();
    }

    public int getValue() {
    	return numberField.getValue();
    }

    /**
     * <p>
     * Determines if the spinner is enabled or not
     * </p>
     * @return boolean true if the spinner is anabled, else it returns false
     * @see java.awt.Component#isEnabled()
     */
    public boolean isEnabled() {
		return super.isEnabled();
    }
    
    /**
	 * @return Returns the sliderActivated.
	 */
	public boolean isSliderActive() {
		return sliderActivated;
	}
    
    /**
     * <p>
     * Deletes a NumericSpinnerListener from the spinner list of 
     * NumericSpinnerListeners.
     * </p>
     * <p>
     * Ths will happen when the {@link NumericSpinnerListener} doesnt
     * want to be registered anymore
     * </p>
     *
     * @param listener The listener that is to be removed from the list
     */
    public void removeNumericSpinnerListener(NumericSpinnerListener listener) {
        numericSpinnerListeners.removeElement(listener);
    }

    /**
     * @see javax.swing.JComponent#requestFocus()
     */
    public void requestFocus() {
		numberField.requestFocus();
    }

    /**
     * @see javax.swing.text.JTextComponent#setColumns(int)
     */
    public void setColumns(int columns) {
    	numberField.setColumns(columns);
    }

    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean state) {
		// JPanel does not pass the enabled state to its children, so each child is set explicitly.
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

    public void setIncrement(int incrementWith) {
    	numberField.setIncrement(incrementWith);
    }

    public void setInitialValue(int newValue) {
    	numberField.setInitialValue(newValue);
    }

    /**
     * <p>
     * Ignores any new layout manager; the spinner keeps the layout
     * it sets up itself.
     * </p>
     * @param mgr
     */
    public void setLayout(LayoutManager mgr) {
    }

	/**
	 * <p>
	 * Set the new number up to which the value of
	 * the spinner number field is increased
	 * </p>
	 * @param newMax the new top limit of the value of the spinner
	 */
    public void setMax(int newMax) {
    	numberField.setMax(newMax);
    }

	/**
	 * <p>
	 * Set the new minimal number up to which the value of
	 * the spinner number field is decreased
	 * </p>
	 * @param newMin the new lowest value of the spinner
	 */
    public void setMin(int newMin) {
    	numberField.setMin(newMin);
    }

    public void setMinMax(int newMin, int newMax) {
    	numberField.setMinMax(newMin, newMax);
    }

    public void setPeriodicDelay(int value) {
		upButton.setPeriodicDelay(value);
		downButton.setPeriodicDelay(value);
    }
    
    /**
     * <p>
     * Creates a dataset for the value of the spinner. This
     * does mean all relevant datastorage for the spinner
     * </p>
     * @return IntValueProperties The dataset for the spinner
     */
	public IntValueProperties getValueProperties() {
		// The error key and default text are fixed here. Any custom error set on the field is not
		// carried into the dataset.
		IntValueProperties valueProperties = new IntValueProperties(getMin(), getMax(), getIncrement(),
																							getValue(), "error.dialog.invalidValue",
																							"Invalid Value");
		return valueProperties;
	}

    /**
     * <p>
     * Sets the Properties of the IntValueProperties in this case
     * </p>
     * @param ivp The Properties of the IntValueProperties
     */
	public void setProperties(IntValueProperties ivp) {
		// Min and max are set before the initial value, so the value is applied against the new
		// range.
		setMin(ivp.getMin());
		setMax(ivp.getMax());
		setIncrement(ivp.getInc());
		setInitialValue(ivp.getCurrentValue());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
		// The tooltip shows the range, for example "between 0 and 255" for min 0 and max 255.
		setToolTipText(Language.getString("comp.spinner.tooltip", "Please enter a value between " + ivp.getMin() + " and " + ivp.getMax() + ".",
													new Object[] { new Integer(ivp.getMin()), new Integer(ivp.getMax()) }));

	}

	/**
	 * Leaves the current value and the tooltip unchanged.
	 */
	public void setPropertiesWithoutCurrent(IntValueProperties ivp) {
		setMin(ivp.getMin());
		setMax(ivp.getMax());
		setIncrement(ivp.getInc());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
	}
	
	/**
	 * @param newSliderActivated The sliderActivated to set.
	 */
	public void setSliderActive(boolean newSliderActivated) {
		sliderActivated = newSliderActivated;
		sliderButton.setVisible(sliderActivated);
	}

	
	/**
	 * Sets a new value for the number field
	 * @param newValue To this value the number field will be set
	 */
    public void setValue(int newValue) {
		numberField.setValue(newValue);
    }

    /**
     * <p>
     * Stores the current value of this spinner to the given dataset
     * </p>
     * @param intValueProperties The dataset to which the value of this spinner
     * has to be stored
     *
     */
    public void storeValue(IntValueProperties intValueProperties) {
       	intValueProperties.setCurrentValue(getValue());
	}
		
	/**
	 * Shows a popup with a slider ranging from the minimum to the maximum
	 * value below the spinner
	 */
	protected void sliderButtonPressed() {
		JPopupMenu popup = new JPopupMenu();
		// The value is read before the range changes. Narrowing the slider range can clamp the
		// slider value, and that change writes the clamped number into the field; line 551 then
		// restores the saved value.
		int value = getValue();
		slider.setMinimum(getMin());
		slider.setMaximum(getMax());
		slider.setValue(value);
		slider.setPaintTrack(true);
		popup.setLayout(new BorderLayout());
		popup.add(slider, BorderLayout.CENTER);
		popup.add(new JLabel(String.valueOf(getMin())), BorderLayout.WEST);
		popup.add(new JLabel(String.valueOf(getMax())), BorderLayout.EAST);
		Rectangle r = getBounds();
		// The popup opens directly under the spinner, at its left edge. A new popup is built on
		// every press.
		popup.show(this, 0, r.height);
	}

	/**
	 * Set new number value from slider 
	 */
	protected void sliderChanged() {
		numberField.setValue(slider.getValue());
	}

	/**
     * <p>
     * Increases the number of the spinner number field by
     * one step.
     * </p>
     * @param event The event that caused the number to be increased, which in
     * this case would be when the button is pushed
	 */
    protected void upButton_actionPerformed(ActionEvent event)
    {
			numberField.Inc();
    }

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setToolTipText(java.lang.String)
	 */
	public void setToolTipText(String text) {
		super.setToolTipText(text);

		// The text field keeps its own tooltip, so it is set there as well as on the panel.
		numberField.setToolTipText(text);
	}

	protected void sliderChanged(ChangeEvent e) {
		numberField.setValue(slider.getValue());
		
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		
		// A positive rotation decrements. Zero and negative rotations both increment.
		if (e.getWheelRotation() > 0)	{	
			numberField.Dec();
		} else {
			numberField.Inc();
		}
	}

	/**
	 * Only the text field changes state. The buttons and the wheel can still change the value.
	 */
	public void setEnableInput(boolean b) {
		numberField.setEnabled(b);
	}

}
