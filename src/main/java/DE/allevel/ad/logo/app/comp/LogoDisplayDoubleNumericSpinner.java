/*
 * Builds a composite spinner for decimal values: an incrementable text field, stacked up and down
 * buttons, and a button that opens a slider popup below the panel. The text field holds the value,
 * range, increment, pattern and error, and most public methods simply forward to it, while the
 * buttons step it through Inc and Dec. Every notification from the field's document becomes a
 * SpinnerChangedEvent sent to each registered NumericSpinnerListener. setProperties keeps the
 * DoubleValueProperties object it receives, so getProperties can later write the current value
 * back into that same object.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LogoDisplayDoubleNumericSpinner extends JPanel {

    protected IncrementableDoubleJTextField numberField;
    protected FocuslessDirectionButton upButton;
    protected FocuslessDirectionButton downButton;

    /**
     * Holds NumericSpinnerListener instances; fireSpinnerChangedEvent copies it under the same
     * lock that addNumericSpinnerListener takes.
     */
    protected Vector numericSpinnerListeners = new Vector();
	/**
	 * Set only by setProperties and null before that; getProperties writes into this object rather
	 * than into a copy.
	 */
	protected DoubleValueProperties fDoubleValueProperties;

	protected JSlider slider;
	protected JButton sliderButton;

	protected boolean sliderActivated = false;

	/**
	 * True only while sliderButtonPressed reconfigures the slider, so that the change events
	 * caused by setMinimum, setMaximum and setValue do not write truncated whole numbers back into
	 * the field.
	 */
	private boolean configuringSlider = false;

    public LogoDisplayDoubleNumericSpinner() {

    	super.setLayout(new GridBagLayout());

		// create number field

		numberField = new IncrementableDoubleJTextField();
		// Default range of -9.9 to 9.9 in steps of 0.01, which stays in effect until setMin,
		// setMax or setProperties replaces it.
		numberField.setMax(9.9);
		numberField.setMin(-9.9);
		numberField.setIncrement(0.01);
		numberField.setColumns(6);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		// The field sits in column 0 and spans both rows; with weightx 1 it takes all extra width,
		// while the buttons in column 1 stay at their natural width.
		gbc.gridheight = 2;
		add(numberField, gbc);

		upButton = new FocuslessDirectionButton(SwingConstants.NORTH);
        upButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("UpArrow.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON));
		upButton.setFocusPainted(false);
        upButton.setMargin(new Insets(0, 0, 0, 0));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		// Both arrow buttons have weighty 1, so they split the panel height equally between rows 0
		// and 1.
		gbc.weighty = 1.0;
		add(upButton, gbc);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				upButtonPressed();
			}
		});

		downButton = new FocuslessDirectionButton(SwingConstants.SOUTH);
        downButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("DownArrow.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON));
		downButton.setFocusPainted(false);
        downButton.setMargin(new Insets(0, 0, 0, 0));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		add(downButton, gbc);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				downButtonPressed();
			}
		});

		// Any document change, whether typed or programmatic, notifies listeners, with no check
		// that the numeric value actually differs.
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

		sliderButton = new JButton();
        sliderButton.setMargin(new Insets(0, 0, 0, 0));
		sliderButton.setFocusPainted(false);
		sliderButton.setText("I");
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

		// The slider button is visible by default; setSliderActive(false) hides it.
		setSliderActive(true);
	}

	public void setSliderActive(boolean newSliderActivated) {
		sliderActivated = newSliderActivated;
		sliderButton.setVisible(sliderActivated);
	}

	/**
	 * Value limits are taken from spinner control.
	 */
	protected void sliderButtonPressed() {
		JPopupMenu popup = new JPopupMenu();
		double value = getValue();
		configuringSlider = true;
		// The casts truncate toward zero. With the default range the slider runs from -9 to 9, and
		// a value of 3.7 puts the knob at 3. The slider therefore moves only in whole steps.
		slider.setMinimum((int)numberField.getMin());
		slider.setMaximum((int)numberField.getMax());
		slider.setValue((int)value);
		configuringSlider = false;
		slider.setPaintTrack(true);
		popup.setLayout(new BorderLayout());
		popup.add(slider, BorderLayout.CENTER);
		// The labels show the untruncated field limits, such as -9.9 and 9.9, even though the
		// slider ends at -9 and 9.
		popup.add(new JLabel(String.valueOf(numberField.getMin())), BorderLayout.WEST);
		popup.add(new JLabel(String.valueOf(numberField.getMax())), BorderLayout.EAST);
		Rectangle bounds = this.getBounds();
		// Each press builds a new popup but reuses the one slider, and shows it at the panel's
		// left edge, directly below its height.
		popup.show(this, 0, bounds.height);
	}

	protected void sliderChanged() {
		numberField.setValue(slider.getValue());
	}

	protected void sliderChanged(ChangeEvent e) {
		// Outside configuration, slider positions are whole numbers, so dragging sets the field to
		// values such as 4.0.
		if (configuringSlider) {
			return;
		}
		numberField.setValue(slider.getValue());
	}

  	protected void upButton_actionPerformed(ActionEvent event) {
  		numberField.Inc();
  	}

	// these methods have to be overridden since we are a composite component

	public void setToolTipText(String text) {
		// Repeats the tooltip on the field, because the field covers most of the panel and would
		// otherwise show none.
		super.setToolTipText(text);
		numberField.setToolTipText(text);
	}

	/**
	 * Runs the full default setup first, then applies the display pattern to the field.
	 */
	public LogoDisplayDoubleNumericSpinner(String pattern) {
  		this();
  		numberField.setPattern(pattern);
  	}

	public synchronized void addNumericSpinnerListener(NumericSpinnerListener l) {
	    numericSpinnerListeners.addElement(l);
	}

	public boolean checkChanged() {
	    return numberField.checkChanged();
	}

	public boolean checkValue(boolean notify) {
	    return numberField.checkValue(notify);
	}

	public void downButtonPressed() {
	    numberField.Dec();
	}

   /**
    * Listeners are copied under the lock, so a listener can add or remove listeners during
    * dispatch without disturbing this loop.
    */
   void fireSpinnerChangedEvent() {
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
	    // The delay is read from the up button only; setFirstDelay and setPeriodicDelay keep both
	    // buttons equal.
	    return upButton.getFirstDelay();
	}

	public String getPattern() {
	    return numberField.getPattern();
	}

	public int getPeriodicDelay() {
	    return upButton.getPeriodicDelay();
	}

	public DoubleValueProperties getProperties() {
		// Requires an earlier setProperties call. It updates the stored object in place, so the
		// caller that passed it in sees the new current value too.
		fDoubleValueProperties.setCurrentValue(getValue());
		return fDoubleValueProperties;
	}

	public double getValue() {
	    return numberField.getValue();
	}

	public void removeNumericSpinnerListener(NumericSpinnerListener l) {
	    numericSpinnerListeners.removeElement(l);
	}

	public void requestFocus() {
	    numberField.requestFocus();
	}

	public void setEnabled(boolean state) {
		// JPanel.setEnabled does not cascade, so each child is switched explicitly.
		super.setEnabled(state);
	    numberField.setEnabled(state);
	    upButton.setEnabled(state);
	    downButton.setEnabled(state);
	    sliderButton.setEnabled(state);
	}

	public void setError(LogoError newValue) {
	    numberField.setError(newValue);
	}

	public void setFirstDelay(int value) {
	    upButton.setFirstDelay(value);
	    downButton.setFirstDelay(value);
	}

	public void setIncrement(double newIncrement) {
	    numberField.setIncrement(newIncrement);
	}

	public void setInitialValue(double value) {
	    numberField.setInitialValue(value);
	}

	public void setMax(double newMax) {
	    numberField.setMax(newMax);
	}

	public void setMin(double newMin) {
	    numberField.setMin(newMin);
	}

	public void setPattern(String newPattern) {
	    numberField.setPattern(newPattern);
	}

	public void setPeriodicDelay(int value) {
	    upButton.setPeriodicDelay(value);
	    downButton.setPeriodicDelay(value);
	}

	public void setProperties(DoubleValueProperties ivp) {
		double min = ivp.getMin();
		double max = ivp.getMax();
		// Reversed bounds are swapped. For example, min 5 and max 1 become the range 1 to 5, and
		// the tooltip also reads 1 and 5.
		if (min > max) {
			double temp = max;
			max = min;
			min = temp;
		}
		setMin(min);
		setMax(max);
		setIncrement(ivp.getInc());
		setPattern(ivp.getPattern());
		setInitialValue(ivp.getCurrentValue());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
		this.fDoubleValueProperties = ivp;
		// Passes the key, an English fallback text and the two bounds as arguments, so the tooltip
		// reflects the range after any swap.
		setToolTipText(Language.getString("comp.spinner.tooltip", "Please enter a value between "+min+" and "+max+".", new Object[]{new Double(min), new Double(max)}));
	}

	/**
	 * Unlike setProperties, this neither swaps reversed bounds nor changes the current value,
	 * stores the object or updates the tooltip.
	 */
	public void setPropertiesWithoutCurrent(DoubleValueProperties ivp) {
		setMin(ivp.getMin());
		setMax(ivp.getMax());
		setIncrement(ivp.getInc());
		setPattern(ivp.getPattern());
		setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
	}

	public void setValue(double newValue) {
	    numberField.setValue(newValue);
	}

	public void upButtonPressed() {
	    numberField.Inc();
	}

}
