package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.IntValueProperties;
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
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.Serializable;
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
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;

// **********************************************************************
//
// <p>Title: EditableNumericSpinner</p>
// <p>Description: A spinner that enables the user to either type in the
//     value or adjust it using the two spinner buttons or a slider.</p>
//
// **********************************************************************
public class EditableNumericSpinner extends JPanel implements ButtonReleasedListener, MouseWheelListener
{

    // *******************************************************************
    //
    // Instance variables
    //
    // *******************************************************************

    public final Color BORDER_COLOR = new Color(171, 173, 179);
    /**
     * One border instance is shared by the spinner panel and both arrow buttons, so all three
     * outlines match.
     */
    public final Border BORDER = BorderFactory.createLineBorder(BORDER_COLOR);

    /**
     * Vector methods are synchronized. fireSpinnerChangedEvent additionally clones the vector
     * under this object's lock.
     */
    protected Vector numericSpinnerListeners = new Vector();
    protected FocuslessDirectionButton upButton;
    protected FocuslessDirectionButton downButton;
    protected IncrementableIntegerJTextField numberField;
    protected SymAction lSymAction;
    protected SymText lSymText;
    protected JSlider slider;
    protected JButton sliderButton;
    protected boolean sliderActivated = false;
    private Component leftHorizontalStrut;
    private Component rightHorizontalStrut;
    private JLabel invalidValueLabel;

    // *******************************************************************
    //
    // Constructor
    //
    // *******************************************************************

    public EditableNumericSpinner()
    {
        // initialize sets the panel layout through super.setLayout, because the overridden
        // setLayout ignores every call, including the one made by the JPanel constructor.
        initialize();
    }

    // *******************************************************************
    //
    // Initlialization
    //
    // *******************************************************************

    // **********************************************************************
    //
    // <p>Description: Creates the two buttons, the textfield and the
    //     slider button.</p>
    //
    // **********************************************************************
    protected void initialize()
    {
        // The panel itself and the spinner part use FlowLayouts with 0 gaps.
        super.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel spinnerPanel = new JPanel();
        spinnerPanel.setBorder(BORDER);
        spinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Creates the field lazily. The argument is not used by getNumberField.
        numberField = getNumberField(2);
        // The field draws no border of its own. The surrounding spinnerPanel border frames the
        // field and the arrows together.
        numberField.setBorder(null);
        spinnerPanel.add(numberField);

        JPanel arrowPanel = new JPanel();
        arrowPanel.setBorder(null);
        // The vertical BoxLayout stacks the up arrow above the down arrow.
        arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.Y_AXIS));
        upButton = new FocuslessDirectionButton(BasicArrowButton.NORTH);
        upButton.setBorder(BORDER);
        downButton = new FocuslessDirectionButton(BasicArrowButton.SOUTH);
        downButton.setBorder(BORDER);
        arrowPanel.add(upButton);
        arrowPanel.add(downButton);
        spinnerPanel.add(arrowPanel);

        add(spinnerPanel);
        // The left 4-pixel strut and the right 5-pixel strut are hidden together with the slider
        // button, so no gap remains when the slider is off.
        leftHorizontalStrut = Box.createHorizontalStrut(4);
        add(leftHorizontalStrut);
        sliderButton = new JButton();
        sliderButton.setUI(new BasicButtonUI()
        {
            public void paint(Graphics g, JComponent c)
            {
                AbstractButton b = (AbstractButton) c;
                g.setColor(BORDER_COLOR);
                // drawRect covers width+1 by height+1 pixels, hence the -1. On a 13-pixel-wide
                // button it spans x 0 to 12.
                g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
                super.paint(g, c);
            }
        });

        sliderButton.setMargin(new Insets(0, 1, 0, 1));
        sliderButton.setFocusPainted(false);

        ImageIcon sliderIcon = ImageScaleUtil.getInstance().getScaleIcon("SpinnerSlider.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SPINNER_BUTTON);
        sliderButton.setIcon(sliderIcon);
        // Fixed width of 13. The height is the scaled spinner size plus 2; a spinner size of 20
        // gives 22.
        sliderButton.setPreferredSize(new Dimension(13, ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.SPINNER_SIZE) + 2));
        add(sliderButton);
        rightHorizontalStrut = Box.createHorizontalStrut(5);
        add(rightHorizontalStrut);
        sliderButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                sliderButtonPressed();
            }
        });

        // A single slider is created here and reused by every popup that sliderButtonPressed
        // opens.
        slider = new JSlider();
        // Every slider move writes into the number field, which in turn fires the spinner
        // listeners through the document listener.
        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                sliderChanged(e);
            }
        });

        setSliderActive(true);
    }

    /**
    * Returns the number text field, creating it on first use.
    * @param rasterLength int, not used here
    * @return IncrementableIntegerJTextField
    */
    protected IncrementableIntegerJTextField getNumberField(int rasterLength)
    {
        if (numberField == null)
            numberField = new IncrementableIntegerJTextField();
        return numberField;
    }

    // *******************************************************************
    //
    // Listeners
    //
    // *******************************************************************

    // **********************************************************************
    //
    // <p>Description: Registers the listeners on the buttons and the
    //     text field.</p>
    //
    // **********************************************************************
    public synchronized void addNotify()
    {
        // These listeners are added on every addNotify and removed in removeNotify, so re-adding
        // the spinner to a container does not register them twice.
        super.addNotify();

        lSymAction = new SymAction();
        upButton.addActionListener(lSymAction);
        downButton.addActionListener(lSymAction);

        lSymText = new SymText();
        numberField.getDocument().addDocumentListener(lSymText);

        // After an arrow button is released, focus returns to the text field.
        upButton.addButtonReleasedListener(this);
        downButton.addButtonReleasedListener(this);

        // The wheel only acts while the pointer is over the text field.
        numberField.addMouseWheelListener(this);
    }

    // **********************************************************************
    //
    // <p>Description: Adds a listener that is called when the number in
    //     the text field changes.</p>
    //
    // **********************************************************************
    public synchronized void addNumericSpinnerListener(NumericSpinnerListener l)
    {
        numericSpinnerListeners.addElement(l);
    }

    public void buttonReleased()
    {
        numberField.requestFocus();
    }

    // **********************************************************************
    //
    // <p>Description: Delegates to checkChanged() of the text field.</p>
    //
    // **********************************************************************
    public boolean checkChanged()
    {
        return numberField.checkChanged();
    }

    // **********************************************************************
    //
    // <p>Description: Delegates to checkValue() of the text field.</p>
    //
    // **********************************************************************
    public boolean checkValue(boolean notify)
    {
        return numberField.checkValue(notify);
    }

    // **********************************************************************
    //
    // <p>Description: Returns the default error of the text field.</p>
    //
    // **********************************************************************

    public LogoError createDefaultError()
    {
        return numberField.createDefaultError();
    }

    // *******************************************************************
    //
    // Event methods
    //
    // *******************************************************************

    // **********************************************************************
    //
    // <p>Description: Called when the down button is pushed.</p>
    //
    // **********************************************************************
    void downButton_actionPerformed(ActionEvent event)
    {
        numberField.Dec();
    }

    // **********************************************************************
    //
    // <p>Description: This is called when the value of the number text
    //     field changes. It fires all the numeric spinner listeners.</p>
    //
    // **********************************************************************
    public void fireSpinnerChangedEvent(DocumentEvent event)
    {
        SpinnerChangedEvent sce = new SpinnerChangedEvent(this);
        Vector l;
        synchronized (this)
        {
            // Listeners run on a copy, so they can add or remove listeners during dispatch without
            // affecting this loop.
            l = (Vector) numericSpinnerListeners.clone();
        }
        for (int i = 0; i < l.size(); i++)
        {
            ((NumericSpinnerListener) l.elementAt(i)).spinnerChanged(sce);
        }
    }
    // **********************************************************************
    //
    // <p>Description: Returns the error to show when the input
    //     is not valid.</p>
    //
    // **********************************************************************

    public LogoError getError()
    {
        return numberField.getError();
    }
    /**
    * Method getFirstDelay.
    * @return int
    */
    public int getFirstDelay()
    {
        // Read from the up button only. setFirstDelay and setPeriodicDelay always set both buttons
        // alike.
        return upButton.getFirstDelay();
    }

    /**
    * Method getIncrement.
    * @return int
    */
    public int getIncrement()
    {
        return numberField.getIncrement();
    }

    // *******************************************************************
    //
    // Value accessors
    //
    // *******************************************************************

    // **********************************************************************
    //
    // <p>Description: Get the maximum value this spinner allows.</p>
    //
    // **********************************************************************
    public int getMax()
    {
        return numberField.getMax();
    }

    // **********************************************************************
    //
    // <p>Description: Get the minimum value this spinner allows.</p>
    //
    // **********************************************************************
    public int getMin()
    {
        return numberField.getMin();
    }
    /**
    * Method getMinimalSize.
    * @return Dimension
    */
    public Dimension getMinimalSize()
    {
        return getPreferredSize();
    }

    /**
    * Method getPeriodicDelay.
    * @return int
    */
    public int getPeriodicDelay()
    {
        return upButton.getPeriodicDelay();
    }

    /**
    * Method getValue.
    * @return int
    */
    public int getValue()
    {
        return numberField.getValue();
    }

    /**
     * @see java.awt.Component#isEnabled()
     */
    public boolean isEnabled()
    {
        return super.isEnabled();
    }

    public boolean isSliderActive()
    {
        return sliderActivated;
    }

    // **********************************************************************
    //
    // <p>Description: Removes the listeners registered in addNotify().</p>
    //
    // **********************************************************************
    public synchronized void removeNotify()
    {
        // Undoes exactly the registrations made in addNotify before the peer is released.
        upButton.removeActionListener(lSymAction);
        downButton.removeActionListener(lSymAction);
        numberField.getDocument().removeDocumentListener(lSymText);
        upButton.removeButtonReleasedListener(this);
        downButton.removeButtonReleasedListener(this);
        numberField.removeMouseWheelListener(this);
        super.removeNotify();
    }

    // **********************************************************************
    //
    // <p>Description: Remove a listener.</p>
    //
    // **********************************************************************
    public void removeNumericSpinnerListener(NumericSpinnerListener l)
    {
        numericSpinnerListeners.removeElement(l);
    }

    // **********************************************************************
    //
    // <p>Description: Gives the focus to the text field.</p>
    //
    // **********************************************************************

    public void requestFocus()
    {
        numberField.requestFocus();
    }
    /**
    * Method setColumns.
    * @param columns
    */
    public void setColumns(int columns)
    {
        numberField.setColumns(columns);
    }

    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean state)
    {
        // Also enables or disables each part. setEnableInput, by contrast, touches only the field.
        super.setEnabled(state);
        numberField.setEnabled(state);
        upButton.setEnabled(state);
        downButton.setEnabled(state);
        sliderButton.setEnabled(state);
    }

    // **********************************************************************
    //
    // <p>Description: Sets the error of the text field.</p>
    //
    // **********************************************************************
    public void setError(LogoError errorMessageil)
    {
        numberField.setError(errorMessageil);
    }
    /**
    * Method setFirstDelay.
    * @param value
    */
    public void setFirstDelay(int value)
    {
        upButton.setFirstDelay(value);
        downButton.setFirstDelay(value);
    }

    /**
    * Method setIncrement.
    * @param value
    */
    public void setIncrement(int value)
    {
        numberField.setIncrement(value);
    }

    /**
     * Sets the initial value of the text field.
     */

    public void setInitialValue(int value)
    {
        numberField.setInitialValue(value);
    }
    /**
     * Don't allow the developer to set the layout.
     */
    public void setLayout(LayoutManager mgr)
    {
    }

    // **********************************************************************
    //
    // <p>Description: Let the programmer explicitly define the max.</p>
    //
    // **********************************************************************
    public void setMax(int value)
    {
        numberField.setMax(value);
    }

    // **********************************************************************
    //
    // <p>Description: Let the programmer define the minimum.</p>
    //
    // **********************************************************************
    public void setMin(int value)
    {
        numberField.setMin(value);
    }

    // **********************************************************************
    //
    // <p>Description: Let the programmer set the minimum and maximum at
    //     the same time.</p>
    //
    // **********************************************************************
    public void setMinMax(int min, int max)
    {
        numberField.setMinMax(min, max);
    }
    /**
    * Method setPeriodicDelay.
    * @param value
    */
    public void setPeriodicDelay(int value)
    {
        upButton.setPeriodicDelay(value);
        downButton.setPeriodicDelay(value);
    }

    /**
     * Returns the minimum, maximum, increment and current value of this
     * spinner together with the default invalid value error.
     *
     * @return The container with all the numerical values
     */
    public IntValueProperties getValueProperties()
    {
        // The error key and default text are always the generic invalid-value pair, not whatever
        // error setProperties installed.
        IntValueProperties valueProperties = new IntValueProperties(
          getMin(),
          getMax(),
          getIncrement(),
          getValue(),
          "error.dialog.invalidValue",
          "Invalid Value");

        return valueProperties;
    }

    /**
     * Set the values for this numeric spinner all at once using these
     * values, including the current value, the error and the tooltip.
     *
     * @param ivp The container with all the numerical values
     */
    public void setProperties(IntValueProperties ivp)
    {
        setMin(ivp.getMin());
        setMax(ivp.getMax());
        setIncrement(ivp.getInc());
        setInitialValue(ivp.getCurrentValue());
        // The error is built by the field from the key and default text carried in the properties.
        setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
        // The fallback text and the Integer arguments both carry min and max, so the tooltip shows
        // the range whether or not the key is found.
        setToolTipText(Language.getString(
          "comp.spinner.tooltip",
          "Please enter a value between " + ivp.getMin() + " and " + ivp.getMax() + ".",
          new Object[] {
            new Integer(ivp.getMin()), new Integer(ivp.getMax()) }));
    }

    /**
     * Set the minimum, maximum, increment and error for this numeric
     * spinner all at once, leaving the current value unchanged.
     *
     * @param ivp The container with all the numerical values
     */
    public void setPropertiesWithoutCurrent(IntValueProperties ivp)
    {
        setMin(ivp.getMin());
        setMax(ivp.getMax());
        setIncrement(ivp.getInc());
        setError(numberField.createError(ivp.getErrorKey(), ivp.getDefaultErrorText()));
    }

    public void setSliderActive(boolean newSliderActivated)
    {
        sliderActivated = newSliderActivated;
        // The struts follow the button's visibility, so hiding the slider also removes its
        // spacing.
        sliderButton.setVisible(sliderActivated);
        rightHorizontalStrut.setVisible(sliderActivated);
        leftHorizontalStrut.setVisible(sliderActivated);
    }

    // **********************************************************************
    //
    // <p>Description: Set the value of this spinner.</p>
    //
    // **********************************************************************
    public void setValue(int value)
    {
        numberField.setValue(value);
    }

    /**
     * Stores the current value of this spinner in the given
     * IntValueProperties object.
     *
     * @param intValueProperties the IntValueProperties object which will
     * receive the value
     **/
    public void storeValue(IntValueProperties intValueProperties)
    {
        intValueProperties.setCurrentValue(getValue());
    }

    protected void sliderButtonPressed()
    {
        // A new popup is built on every press. Adding the shared slider to it moves the slider out
        // of any earlier popup.
        JPopupMenu popup = new JPopupMenu();
        // The value is read before the slider range changes. Those changes can fire sliderChanged
        // and overwrite the field with the slider's previous value.
        int value = getValue();
        slider.setMinimum(getMin());
        slider.setMaximum(getMax());
        // Setting this last restores the saved value. A value outside min and max is clamped by
        // the slider, and the clamped value is written back to the field.
        slider.setValue(value);
        slider.setPaintTrack(true);

        popup.setLayout(new BorderLayout());
        popup.add(slider, BorderLayout.CENTER);
        popup.add(new JLabel(String.valueOf(getMin())), BorderLayout.WEST);
        popup.add(new JLabel(String.valueOf(getMax())), BorderLayout.EAST);

        Rectangle bounds = getBounds();
        // The popup opens just below the spinner, aligned with its left edge.
        popup.show(this, 0, bounds.height);
    }

    protected void sliderChanged()
    {
        numberField.setValue(slider.getValue());
    }

    protected void sliderChanged(ChangeEvent e)
    {
        numberField.setValue(slider.getValue());
    }

    // **********************************************************************
    //
    // <p>Description: Called when the up button is pushed.</p>
    //
    // **********************************************************************
    protected void upButton_actionPerformed(ActionEvent event)
    {
        numberField.Inc();
    }

    /**
    * Sets the toolTipText.
    * @param toolTipText The toolTipText to set
    */
    public void setToolTipText(String toolTipText)
    {
        super.setToolTipText(toolTipText);
        numberField.setToolTipText(toolTipText);
    }

    /**
    * @see java.awt.event.MouseWheelListener#mouseWheelMoved(MouseWheelEvent)
    */
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // A positive rotation decrements, a negative one increments and zero is ignored.
        if (e.getWheelRotation() > 0)
            numberField.Dec();
        else if (e.getWheelRotation() < 0)
            numberField.Inc();
    }

    public void setEnableInput(boolean enableInput)
    {
        // Only the text field is switched. The arrows and slider button keep their state.
        numberField.setEnabled(enableInput);
    }

    public void setSpinnerWidth(int n)
    {
        numberField.setRasterLength(n);
    }

    public IncrementableIntegerJTextField getNumberField()
    {
        return numberField;
    }

    // *******************************************************************
    //
    // Classes
    //
    // *******************************************************************
    class SymAction implements ActionListener, Serializable
    {
        // Identifies which button created the event.
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // Identity comparison picks the handler. Events from any other source are ignored.
            if (object == upButton)
                upButton_actionPerformed(event);
            else if (object == downButton)
                downButton_actionPerformed(event);
        }
    }

    /**
     * Adds a label to the given panel that is shown while the value
     * of this spinner is outside its minimum and maximum.
     */
    public synchronized void addInvalideValueDisplayer(HorizontalRasterPanel parentHorizontalRasterPanel)
    {
        // Each call adds another label and another listener to the given panel.
        invalidValueLabel = new JLabel(Language.getString("dialog.panel.invalidValue",
          "Invalid Value !"));
        invalidValueLabel.setForeground(Color.red);
        invalidValueLabel.setVisible(false);
        parentHorizontalRasterPanel.add(invalidValueLabel);
        addNumericSpinnerListener(new NumericSpinnerListener()
        {
            public void spinnerChanged(SpinnerChangedEvent se)
            {
                // Bounds are inclusive. The label shows only when the value is strictly above max
                // or strictly below min.
                if (getValue() > getMax() || getValue() < getMin())
                {
                    invalidValueLabel.setVisible(true);
                }
                else
                {
                    invalidValueLabel.setVisible(false);
                }
            }
        });
    }

    // **********************************************************************
    //
    // <p>Description: Fires a spinner changed event on every change of
    //     the text field's document.</p>
    //
    // **********************************************************************
    class SymText implements DocumentListener
    {
        /**
         * Every kind of document change is forwarded. A text replacement can arrive as a removal
         * followed by an insertion, so listeners may run twice for one edit.
         */
        public void changedUpdate(DocumentEvent event)
        {
            fireSpinnerChangedEvent(event);
        }

        public void insertUpdate(DocumentEvent event)
        {
            fireSpinnerChangedEvent(event);
        }

        public void removeUpdate(DocumentEvent event)
        {
            fireSpinnerChangedEvent(event);
        }
    }
}
