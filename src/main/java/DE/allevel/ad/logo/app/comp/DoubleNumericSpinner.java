/*
 * Provides a numeric entry control: a double text field with up and down arrow buttons inside one
 * bordered box, plus an optional button that opens a popup slider. The arrows call Inc and Dec on
 * the field, and every text change in the field fires a SpinnerChangedEvent to a snapshot of the
 * registered listeners. Slider moves are written back to the field, clamped to the limits of the
 * stored DoubleValueProperties. Most setters simply forward to the field or to both arrow buttons.
 * getProperties relies on setProperties having stored a properties object first.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class DoubleNumericSpinner extends JPanel {
	/**
	 * Serves both the line borders and the outline that the slider button's UI draws.
	 */
	public final Color BORDER_COLOR = new Color(171, 173, 179);
	public final Border BORDER = BorderFactory.createLineBorder(BORDER_COLOR);

	protected IncrementableDoubleJTextField numberField;

	protected FocuslessDirectionButton upButton;

	protected FocuslessDirectionButton downButton;

	/**
	 * Holds NumericSpinnerListener entries. Adding is synchronized, and firing iterates over a
	 * copy taken under the same lock.
	 */
	protected Vector numericSpinnerListeners = new Vector();

	protected DoubleValueProperties fDoubleValueProperties;

	protected JSlider slider;

	protected JButton sliderButton;

	protected boolean sliderActivated = false;

	/**
	 * Set while sliderButtonPressed configures the slider, so that the change events caused by
	 * setMinimum, setMaximum and setValue leave the field's value unchanged.
	 */
	private boolean sliderUpdating = false;

	private Component leftHorizontalStrut;

	private Component rightHorizontalStrut;

	public DoubleNumericSpinner() {
		super();
		super.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel spinnerPanel = new JPanel();
		spinnerPanel.setBorder(BORDER);
		spinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.numberField = new IncrementableDoubleJTextField();
		this.numberField.setBorder(null);
		spinnerPanel.add(this.numberField);

		JPanel arrowPanel = new JPanel();
		arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.Y_AXIS));
		this.upButton = new FocuslessDirectionButton(SwingConstants.NORTH);
		this.upButton.setBorder(BORDER);
		arrowPanel.add(this.upButton);
		this.upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				upButtonPressed();
			}
		});
		this.downButton = new FocuslessDirectionButton(SwingConstants.SOUTH);
		this.downButton.setBorder(BORDER);
		arrowPanel.add(this.downButton);
		this.downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				downButtonPressed();
			}
		});
		spinnerPanel.add(arrowPanel);
		add(spinnerPanel);

		// Each insert, remove or change of the text fires an event, so a text replacement made as
		// a remove plus an insert notifies listeners twice.
		this.numberField.getDocument().addDocumentListener(
				new DocumentListener() {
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
		leftHorizontalStrut = Box.createHorizontalStrut(4);
		add(leftHorizontalStrut);

		sliderButton = new JButton();
		// Draws a one-pixel outline in BORDER_COLOR before the normal button painting.
		sliderButton.setUI(new BasicButtonUI() {
			public void paint(Graphics g, JComponent c) {
				AbstractButton button = (AbstractButton) c;
				g.setColor(BORDER_COLOR);
				g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
				super.paint(g, c);
			}
		});

		sliderButton.setMargin(new Insets(0, 2, 0, 2));
		sliderButton.setFocusPainted(false);
		ImageScaleUtil util = ImageScaleUtil.getInstance();
		ImageIcon sliderIcon = util.getScaleIcon("SpinnerSlider.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON);
		sliderButton.setIcon(sliderIcon);
		// Fixed width of 13, and the height is the scaled spinner size plus 2.
		sliderButton.setPreferredSize(new Dimension(13, ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.SPINNER_SIZE) + 2));
		add(sliderButton);
		rightHorizontalStrut = Box.createHorizontalStrut(5);
		add(rightHorizontalStrut);
		sliderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sliderButtonPressed();
			}
		});
		slider = new JSlider();
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sliderChanged(e);
			}
		});
		// The slider is on by default; setSliderActive(false) hides the button together with both
		// struts.
		setSliderActive(true);
	}

	public void setSliderActive(boolean newSliderActivated) {
		this.sliderActivated = newSliderActivated;
		this.sliderButton.setVisible(this.sliderActivated);
		this.rightHorizontalStrut.setVisible(this.sliderActivated);
		this.leftHorizontalStrut.setVisible(this.sliderActivated);
	}

	/**
	 * Builds a new popup on each press. The slider range uses a rounded max and a floored min: a
	 * field range of 0.5 to 9.6 gives a slider of 0 to 10, and a value of 3.7 becomes 3.
	 */
	protected void sliderButtonPressed() {
		{
			JPopupMenu popup = new JPopupMenu();
			double value = this.getValue();
			double max = Math.round(this.numberField.getMax());
			double min = Math.floor(this.numberField.getMin());
			// Setting bounds and value fires the change listener; the field keeps its value.
			this.sliderUpdating = true;
			this.slider.setMinimum((int) min);
			this.slider.setMaximum((int) max);
			// Snaps a value that sits exactly on a limit to the slider's end. For example, a max
			// of 9.6 would cast to 9 while the slider max is 10, so the thumb would otherwise stop
			// short of the end.
			if (this.numberField.getMax() == value)
				value = max;
			else if (this.numberField.getMin() == value)
				value = min;
			this.slider.setValue((int) value);
			this.sliderUpdating = false;
			this.slider.setPaintTrack(true);
			popup.setLayout(new BorderLayout());
			popup.add(this.slider, BorderLayout.CENTER);
			popup.add(new JLabel(String.valueOf(this.numberField.getMin())),
					BorderLayout.WEST);
			popup.add(new JLabel(String.valueOf(this.numberField.getMax())),
					BorderLayout.EAST);
			Rectangle bounds = this.getBounds();
			popup.show(this, 0, bounds.height);
		}
	}

	/**
	 * Writes the slider value without the clamping done by the ChangeEvent overload below.
	 */
	protected void sliderChanged() {
		this.numberField.setValue(this.slider.getValue());
	}

	/**
	 * Clamps to the stored properties rather than to the field's own limits. With a properties max
	 * of 9.6 and a slider at 10, the field receives 9.6. Without properties, the integer slider
	 * value passes through unchanged.
	 */
	protected void sliderChanged(ChangeEvent e) {
		if (this.sliderUpdating)
			return;
		double value = (double) this.slider.getValue();
		if (this.fDoubleValueProperties != null) {
			double max = this.fDoubleValueProperties.getMax();
			double min = this.fDoubleValueProperties.getMin();
			if (max <= value)
				value = max;
			else if (min >= value)
				value = min;
		}
		this.numberField.setValue(value);
	}

	/**
	 * The constructor wires the up arrow to upButtonPressed, not to this method; both call Inc.
	 */
	protected void upButton_actionPerformed(ActionEvent event) {
		this.numberField.Inc();
	}

	/**
	 * Also set on the field, so hovering over the field shows the text.
	 */
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		this.numberField.setToolTipText(text);
	}

	public DoubleNumericSpinner(String pattern) {
		this();
		this.numberField.setPattern(pattern);
	}

	public synchronized void addNumericSpinnerListener(NumericSpinnerListener l) {
		this.numericSpinnerListeners.addElement(l);
	}

	public boolean checkChanged() {
		return this.numberField.checkChanged();
	}

	public boolean checkValue(boolean notify) {
		return this.numberField.checkValue(notify);
	}

	public boolean checkValue(boolean notify, String sourceName) {
		return this.numberField.checkValue(notify, sourceName);
	}

	public void downButtonPressed() {
		this.numberField.Dec();
	}

	void fireSpinnerChangedEvent() {
		SpinnerChangedEvent sce = new SpinnerChangedEvent(this);
		Vector l;
		synchronized (this) {
			// The clone lets listeners add or remove listeners during dispatch without changing
			// the loop.
			l = (Vector) this.numericSpinnerListeners.clone();
		}
		for (int i = 0; i < l.size(); i++) {
			((NumericSpinnerListener) l.elementAt(i)).spinnerChanged(sce);
		}
	}

	public LogoError getError() {
		return this.numberField.getError();
	}

	/**
	 * Reads from the up button only, while setFirstDelay and setPeriodicDelay set both buttons.
	 */
	public int getFirstDelay() {
		return this.upButton.getFirstDelay();
	}

	public String getPattern() {
		return this.numberField.getPattern();
	}

	public int getPeriodicDelay() {
		return this.upButton.getPeriodicDelay();
	}

	public DoubleValueProperties getProperties() {
		// Throws if setProperties was never called. It also writes the current value into the same
		// object the caller passed in.
		fDoubleValueProperties.setCurrentValue(getValue());
		return fDoubleValueProperties;
	}

	public double getValue() {
		return this.numberField.getValue();
	}

	public void removeNumericSpinnerListener(NumericSpinnerListener l) {
		this.numericSpinnerListeners.removeElement(l);
	}

	public void requestFocus() {
		this.numberField.requestFocus();
	}

	/**
	 * Enabling passes through to the field, both arrow buttons and the slider button.
	 */
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		this.numberField.setEnabled(state);
		this.upButton.setEnabled(state);
		this.downButton.setEnabled(state);
		this.sliderButton.setEnabled(state);
	}

	public void setError(LogoError newValue) {
		this.numberField.setError(newValue);
	}

	public void setFirstDelay(int value) {
		this.upButton.setFirstDelay(value);
		this.downButton.setFirstDelay(value);
	}

	public void setIncrement(double newIncrement) {
		this.numberField.setIncrement(newIncrement);
	}

	public void setInitialValue(double value) {
		this.numberField.setInitialValue(value);
	}

	public void setMax(double newMax) {
		this.numberField.setMax(newMax);
	}

	public void setMin(double newMin) {
		this.numberField.setMin(newMin);
	}

	public IncrementableDoubleJTextField getNumberField() {
		return this.numberField;
	}

	public void setPattern(String newPattern) {
		this.numberField.setPattern(newPattern);
	}

	public void setPeriodicDelay(int value) {
		this.upButton.setPeriodicDelay(value);
		this.downButton.setPeriodicDelay(value);
	}

	/**
	 * Swaps reversed bounds, so min 10 with max 2 becomes 2 to 10. The limits, increment and
	 * pattern are set before the initial value. The tooltip shows the swapped bounds, while ivp
	 * itself is stored unchanged.
	 */
	public void setProperties(DoubleValueProperties ivp) {
		double min = ivp.getMin();
		double max = ivp.getMax();
		if (min > max) {
			double temp = min;
			min = max;
			max = temp;
		}
		this.setMin(min);
		this.setMax(max);
		this.setIncrement(ivp.getInc());
		this.setPattern(ivp.getPattern());
		this.setInitialValue(ivp.getCurrentValue());
		setError(this.numberField.createError(ivp.getErrorKey(),
				ivp.getDefaultErrorText()));
		fDoubleValueProperties = ivp;
		Object[] obj = { new Double(min), new Double(max) };
		this.setToolTipText(Language.getString("comp.spinner.tooltip",
				"Please enter a value between " + min + " and " + max + ".",
				obj));
	}

	/**
	 * Does not swap the bounds, set a value, store ivp or update the tooltip, so slider clamping
	 * keeps using any properties set earlier.
	 */
	public void setPropertiesWithoutCurrent(DoubleValueProperties ivp) {
		this.setMin(ivp.getMin());
		this.setMax(ivp.getMax());
		this.setIncrement(ivp.getInc());
		this.setPattern(ivp.getPattern());
		setError(this.numberField.createError(ivp.getErrorKey(),
				ivp.getDefaultErrorText()));
	}

	public void setValue(double newValue) {
		this.numberField.setValue(newValue);
	}

	public void upButtonPressed() {
		this.numberField.Inc();
	}

	/**
	 * Only the field's width changes; the buttons keep their size.
	 */
	public void setSpinnerWidth(int n) {
		numberField.setRasterLength(n);
	}
}
