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

public class DoubleNumericSpinner extends JPanel
{
	protected IncrementableDoubleJTextField numberField;
	protected FocuslessDirectionButton upButton;
    protected FocuslessDirectionButton downButton;

	protected Vector numericSpinnerListeners = new Vector();
    protected DoubleValueProperties fDoubleValueProperties;
	
	protected JSlider slider;
    protected JButton sliderButton;
	protected boolean sliderActivated=false;
	private boolean sliderUpdating=false;
    
	public DoubleNumericSpinner()
	{
		super();
	
		setLayout(new GridBagLayout());
		
		numberField = new IncrementableDoubleJTextField();
        // These bounds and the 0.01 step apply until setMin, setMax or setProperties replace them.
        numberField.setMax(9.9);
        numberField.setMin(-9.9);
        numberField.setIncrement(.01);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		// The text field spans both button rows.
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.BOTH;
		add(numberField, gbc);
		// add an up button
		upButton = new FocuslessDirectionButton();
		upButton.setIcon(Global.getIcon("UpArrow.gif"));
		upButton.setFocusPainted(false);
		// Zero margins keep the arrow buttons no wider than their icons need.
		upButton.setMargin(new Insets(0,0,0,0));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(upButton, gbc);
		upButton.addActionListener( new ActionListener()
		{
		    public void actionPerformed(ActionEvent ae)
		    {
			    upButtonPressed();
		    }
		});
		// add a down button
		downButton = new FocuslessDirectionButton();
		downButton.setIcon(Global.getIcon("DownArrow.gif"));
		downButton.setFocusPainted(false);
		downButton.setMargin(new Insets(0,0,0,0));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(downButton, gbc);

		downButton.addActionListener( new ActionListener()
		{
		    public void actionPerformed(ActionEvent ae)
		    {
			    downButtonPressed();
		    }
		});

		// add document listener to numberField
		numberField.getDocument().addDocumentListener(new DocumentListener()
		{
		    public void changedUpdate( DocumentEvent event )
		    {
		        fireSpinnerChangedEvent();
		    }
		    public void insertUpdate(DocumentEvent event)
		    {
		        fireSpinnerChangedEvent();
		    }
		    public void removeUpdate(DocumentEvent event)
		    {
		        fireSpinnerChangedEvent();
		    }
		});
        
        // button that shows the slider in a popup menu
        sliderButton = new JButton();
        sliderButton.setMargin(new Insets(0,0,0,0));
        sliderButton.setFocusPainted(false);
        sliderButton.setText("I");
        
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridheight = 2;
        add(sliderButton,gbc);
        
        sliderButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                sliderButtonPressed();
            }
        });

        slider = new JSlider();
        
        slider.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                sliderChanged(e);
            }
        });

        // Only the visibility of the slider button depends on this flag.
        setSliderActive(true);            
	}

	public void setSliderActive(boolean sa)
	{
	    sliderActivated = sa;
	    sliderButton.setVisible(sliderActivated);
	}
	
	protected void sliderButtonPressed()
	{
	    // A new popup is built on every press; adding the shared slider moves it out of any
	    // earlier popup.
	    JPopupMenu popup = new JPopupMenu();

	    double value = getValue();

	    // The slider works in ints: bounds and value are truncated toward zero, so -9.9..9.9
	    // becomes -9..9 and 2.75 becomes 2. Any later slider change writes that whole number back
	    // into the field.
	    sliderUpdating = true;
	    try
	    {
	        slider.setMinimum((int)numberField.getMin());
	        slider.setMaximum((int)numberField.getMax());
	        slider.setValue((int)value);
	    }
	    finally
	    {
	        sliderUpdating = false;
	    }
	    slider.setPaintTrack(true);

	    popup.setLayout(new BorderLayout());
	    popup.add(slider,BorderLayout.CENTER);
        popup.add(new JLabel(String.valueOf(numberField.getMin())), BorderLayout.WEST);
        popup.add(new JLabel(String.valueOf(numberField.getMax())), BorderLayout.EAST);
	    
	    Rectangle bounds=getBounds();
	    // Opens the popup directly below the spinner.
	    popup.show(this,0,bounds.height);
	}
	
	protected void sliderChanged()
	{
	    numberField.setValue(slider.getValue());
	}

	protected void sliderChanged(ChangeEvent e)
	{
	    if (sliderUpdating)
	        return;
	    numberField.setValue(slider.getValue());
	}
	
	protected void upButton_actionPerformed(ActionEvent event)
	{
	    numberField.Inc();
	}


    // Override setToolTipText to propagate tooltips to the number field:
    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        // Tooltips show only for the component under the mouse, so the field, which covers most of
        // the panel, needs its own copy.
        numberField.setToolTipText(text);
    }
    
/**
  * Creates a spinner using the given pattern.
  */
public DoubleNumericSpinner( String pattern )
{
    this();
    numberField.setPattern(pattern);    
}

/**
 * Adds a new numeric spinner listener.
	 * @param l NumericSpinnerListener
	 */
public synchronized void addNumericSpinnerListener( NumericSpinnerListener l )
	{
		// Vector is synchronized itself; the lock on this also orders additions against the
		// snapshot taken in fireSpinnerChangedEvent.
		numericSpinnerListeners.addElement( l );
	}

/**
 * Fragt den enthaltenen NumberField ob der Wert verändert
 * wurde.
  * @return boolean
  */
public boolean checkChanged()
{
	return numberField.checkChanged();
}
/**
  * @param r boolean
  * @return boolean
  */
public boolean checkValue( boolean r )
{
	return numberField.checkValue(r);
}
	/**
	 * This method is called in case the down button is pressed.
	 */
	public void downButtonPressed()
	{
            numberField.Dec();
	}
	/**
	 * Fires the NumericSpinnerChangedEvent
	 */
	void fireSpinnerChangedEvent()
	{
		SpinnerChangedEvent sce = new SpinnerChangedEvent( this );
		Vector l;
		synchronized( this )
		{
			// Listeners are called on a snapshot, so a listener may add or remove listeners while
			// the event is delivered. All listeners receive the same event object.
			l = (Vector) numericSpinnerListeners.clone();
		}
		for( int i = 0; i < l.size(); i++ )
		{
			((NumericSpinnerListener) l.elementAt( i )).spinnerChanged( sce );
		} // endfor
	}

/**
 * Getter für Attribut error
  * @return LogoError
  */
public LogoError getError()
{
	return numberField.getError();
}

/**
 * Getter für Attribut firstDelay
  * @return int
  */
public int getFirstDelay()
{
	return upButton.getFirstDelay();
}

/**
 * Getter für Attribut pattern
  * @return java.lang.String
  */
public String getPattern()
{
	return numberField.getPattern();
}

/**
 * Getter für Attribut periodicDelay
  * @return int
  */
public int getPeriodicDelay()
{
	return upButton.getPeriodicDelay();
}

    public DoubleValueProperties getProperties()
    {
        // Requires an earlier setProperties call, otherwise fDoubleValueProperties is null. The
        // current field value is written back into the stored object.
        fDoubleValueProperties.setCurrentValue(getValue());
        return fDoubleValueProperties;
    }

    public double getValue()
    {
	return numberField.getValue();
}

    /**
     * Removes a numeric spinner listener.
  	 * @param l NumericSpinnerListener
  	 */
    public void removeNumericSpinnerListener( NumericSpinnerListener l )
{
	numericSpinnerListeners.removeElement( l );
}
/**
 * forwards the method to the NumberField.
  */
public void requestFocus()
{
	numberField.requestFocus();
}
/**
 * Setter für Attribut enabled
  * @param newValue boolean
  */
public void setEnabled( boolean newValue )
{
	super.setEnabled( newValue );
	numberField.setEnabled( newValue );
	upButton.setEnabled( newValue );
	downButton.setEnabled( newValue );
	sliderButton.setEnabled( newValue );
}
/**
 * Setter für Attribut error
  * @param newValue LogoError
  */
public void setError(LogoError newValue)
{
	numberField.setError(newValue);
}

	/**
	 *	Der Anfangsreactiontimer, d.H. die Zeit für die Initialisierung der Buttons
	 *
	 * @param newValue int
	 */
public void setFirstDelay( int newValue )
	{
		upButton.setFirstDelay( newValue );
		downButton.setFirstDelay( newValue );
	}

    /**
     * Setter für Attribut increment
      * @param newIncrement double 
      */
    public void setIncrement(double newIncrement)
    {
        numberField.setIncrement(newIncrement);
    }
    
/**
 * Setter für Attribut initialValue
  * @param newValue double
  */
public void setInitialValue(double newValue)
{
	numberField.setInitialValue(newValue);
}

public void setMax(double newMax)
{
    numberField.setMax(newMax);
}

public void setMin(double newMin)
{
    numberField.setMin(newMin);
}


	/**
	 * Setzt die Maske für die Darstellung, z.B. "0.00" oder "-###.##".
	 * A leading '-' allows a sign, '.' separates the digits before and after the decimal point.
     * @param newPattern String
	 */
    public void setPattern(String newPattern)
    {
        numberField.setPattern(newPattern);
    }
/**
 * Setter für Attribut periodicDelay
  * @param newValue int
  */
public void setPeriodicDelay( int newValue )
{
	upButton.setPeriodicDelay( newValue );
	downButton.setPeriodicDelay( newValue );
}

/**
 * Übernimmt Grenzen, Schrittweite, Maske, aktuellen Wert und Fehler aus den Properties
  * @param ivp DoubleValueProperties
  */
public void setProperties(DoubleValueProperties ivp)
{
    double min = ivp.getMin();
    double max = ivp.getMax();
    
    // Reversed bounds are swapped: min 5 and max 1 become 1 and 5.
    if(min > max) {
        double temp = min;
        min = max;
        max = temp;
    }
    
	// Bounds and pattern must be set before the initial value, because setInitialValue clamps to
	// the bounds and formats with the pattern; it throws if the value does not fit the pattern.
	setMin(min);
	setMax(max);
	setIncrement(ivp.getInc());
	setPattern(ivp.getPattern());
	setInitialValue(ivp.getCurrentValue());
    // Created after the bounds are set, so the error parameters hold the new min and max.
    setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
    // Kept by reference; getProperties later updates its current value.
    fDoubleValueProperties = ivp;
    
    // The tooltip quotes the bounds after swapping.
    setToolTipText(Language.getString("comp.spinner.tooltip", "Please enter a value between " + min + " and " + max + ".", new Object[] { new Double(min), new Double(max) }));
}

    /**
     * setProperties ohne setzen des aktuellen Wertes
      * @param ivp DoubleValueProperties
      */
    public void setPropertiesWithoutCurrent(DoubleValueProperties ivp)
    {
        // Unlike setProperties, bounds are not swapped, the properties object is not stored and
        // the current text is neither clamped nor reformatted.
        setMin(ivp.getMin());
        setMax(ivp.getMax());
        setIncrement(ivp.getInc());
        setPattern(ivp.getPattern());
        setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
    }
    
/**
 * Setter für Attribut value
  * @param newValue double 
  */
public void setValue(double newValue)
{
	// Clamped to the bounds; throws IllegalArgumentException if the formatted value does not fit
	// the pattern.
	numberField.setValue((double) newValue);
}
	/**
	 * This method is called in case the up button is pressed.
	 */
	public void upButtonPressed()
	{
          numberField.Inc();
	}
}
