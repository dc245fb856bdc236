/*
 * A composite integer spinner: a text field with up/down buttons, a mouse wheel on the field, and
 * an optional "..." button that opens a popup slider. Value, limits, increment, validation and
 * error state are all delegated to the IncrementableIntegerJTextField; the panel only wires input
 * to it. Buttons and the wheel call Inc or Dec on the field, and the slider writes its value into
 * the field. Every document change of the field becomes a SpinnerChangedEvent sent to each
 * registered NumericSpinnerListener. Child listeners are attached in addNotify and detached in
 * removeNotify, so button, wheel and change events only flow while the panel is displayable.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

public class EditableNumericSpinner extends javax.swing.JPanel implements ButtonReleasedListener, MouseWheelListener {
    
    /**
     * Holds NumericSpinnerListener instances in a raw Vector; duplicates are kept, so a listener
     * added twice is notified twice and removeElement drops only its first occurrence.
     */
    protected Vector numericSpinnerListeners=new Vector(); 
    
    protected FocuslessDirectionButton upButton;
    protected FocuslessDirectionButton downButton;
    protected IncrementableIntegerJTextField numberField;
    protected JSlider slider;
    protected JButton sliderButton;
    
    /**
     * Konstruktor erzeugt einen EditableNumericSpinner.
     */
    public EditableNumericSpinner() {
        // Calls super.setLayout directly because this class overrides setLayout with an empty
        // body; a plain setLayout call here would leave the panel without its GridBagLayout.
        super.setLayout( new java.awt.GridBagLayout() );
        upButton = new FocuslessDirectionButton();
        upButton.setMargin( new java.awt.Insets( 0, 0, 0, 0 ) );
        {
            java.awt.GridBagConstraints gbc;
            gbc = new java.awt.GridBagConstraints();
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weightx = 0.0;
            // weighty 1.0 on both buttons makes them split the panel height equally in column 1,
            // rows 0 and 1.
            gbc.weighty = 1.0;
            add( upButton, gbc );
        }
        downButton = new FocuslessDirectionButton();
        downButton.setMargin( new java.awt.Insets( 0, 0, 0, 0 ) );
        {
            java.awt.GridBagConstraints gbc;
            gbc = new java.awt.GridBagConstraints();
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            add( downButton, gbc );
        }
        numberField = new IncrementableIntegerJTextField();
        numberField.setColumns( 4 );
        {
            java.awt.GridBagConstraints gbc;
            gbc = new java.awt.GridBagConstraints();
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            // The field spans both button rows in column 0 and, with weightx 1.0, takes all extra
            // horizontal space.
            gbc.gridheight = 2;
            add( numberField, gbc );
        }
        sliderButton = new JButton();
        sliderButton.setMargin( new java.awt.Insets( 0, 0, 0, 0 ) );
        sliderButton.setFocusPainted( false );
        // Instance field initializers run before this constructor body, so sliderActivated is
        // already false here and the button starts hidden until setSliderActive(true).
        sliderButton.setVisible( sliderActivated );
        {
            java.awt.GridBagConstraints gbc;
            gbc = new java.awt.GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.gridheight = 2;
            add( sliderButton, gbc );
        }
        sliderButton.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent ae ) {
                        sliderButtonPressed();
                    }
                } );
        // One slider is created here and reused by every popup; its change listener copies each
        // slider movement into the field.
        slider = new JSlider();
        slider.addChangeListener( new javax.swing.event.ChangeListener() {
                    public void stateChanged( javax.swing.event.ChangeEvent e ) {
                        sliderChanged( e );
                    }
                } );
        // Now load the images.
        ImageIcon upIcon = Global.getIcon( "UpArrow.gif" );
        ImageIcon downIcon = Global.getIcon( "DownArrow.gif" );
        // Set the images.
        downButton.setIcon( downIcon );
        upButton.setIcon( upIcon );
        
        sliderButton.setText( "..." );


    }

    /**
     * Declared below the constructor but initialized before its body runs; read by isSliderActive
     * and kept in step with the button's visibility by setSliderActive.
     */
    protected boolean sliderActivated = false;

    /**
     * Routes button actions by source: the up button steps the field up, the down button steps it
     * down, and other sources are ignored.
     */
    class SymAction implements java.awt.event.ActionListener, java.io.Serializable {
        public void actionPerformed( java.awt.event.ActionEvent event ) {
            Object object = event.getSource();
            if ( object == EditableNumericSpinner.this.upButton ) {
                upButton_actionPerformed( event );
            } else if ( object == downButton ) {
                downButton_actionPerformed( event );
            }
        }
    }

    protected SymAction lSymAction;
    
    /**
     * Insert, remove and attribute changes all fire the same event, so a replacement of the field
     * text may reach listeners as more than one SpinnerChangedEvent.
     */
    class SymText implements javax.swing.event.DocumentListener {
        public void changedUpdate( javax.swing.event.DocumentEvent event ) {
            fireSpinnerChangedEvent( event );
        }

        public void insertUpdate( javax.swing.event.DocumentEvent event ) {
            fireSpinnerChangedEvent( event );
        }

        public void removeUpdate( javax.swing.event.DocumentEvent event ) {
            fireSpinnerChangedEvent( event );
        }
    }

    protected SymText lSymText;
    
    /**
     * Der Aufruf von super.addNotify() muﬂ die erste Anweisung dieser Methode sein.
     */
    public synchronized void addNotify() {
        // super.addNotify must come first so the peer exists before listeners are attached.
        super.addNotify();
        // New listener objects are stored in fields so removeNotify can detach exactly these
        // instances later.
        lSymAction = new SymAction();
        upButton.addActionListener( lSymAction );
        downButton.addActionListener( lSymAction );
        lSymText = new SymText();
        numberField.getDocument().addDocumentListener( lSymText );
        // Registering the panel here makes buttonReleased return focus to the text field after a
        // focusless arrow button is released.
        upButton.addButtonReleasedListener( this );
        downButton.addButtonReleasedListener( this );
        numberField.addMouseWheelListener( this );
    }

    /**
     * JavaBeans verwendet einen EventListener, um List-Dienste in einer Komponente
	 * einzubringen.
     * @param l Listener.
     */
    public synchronized void addNumericSpinnerListener( NumericSpinnerListener l ) {
        numericSpinnerListeners.addElement( l );
    }

    public void buttonReleased() {
        numberField.requestFocus();
    }

    /**
    * Pr√ºft den Wert des uneditierbaren Feldes auf √Ñnderungen
    * @see IncrementableIntegerJTextField.checkChanged();
    */
    public boolean checkChanged() {
        return numberField.checkChanged();
    }

    /**
    * Pr√ºft den Inhalt des uneditierbaren Feldes auf Ung√ºltigkeit und setzt
    * ggf. die Fehlermeldung
    * @param fire Flag: zeige eine Fehlermeldung
    * @see IncrementableIntegerJTextField.checkValue();
    */
    public boolean checkValue( boolean fire ) {
        return numberField.checkValue( fire );
    }

    /**
     * Returns whatever default error the field builds; the panel adds nothing.
     */
    public LogoError createDefaultError() {
        return numberField.createDefaultError();
    }

    void downButton_actionPerformed( ActionEvent event ) {
        numberField.Dec();
    }

    void fireSpinnerChangedEvent( javax.swing.event.DocumentEvent event ) {
        Vector l;
        // One event object is shared by all listeners; the DocumentEvent argument is not passed
        // on.
        SpinnerChangedEvent sce = new SpinnerChangedEvent( this );
        synchronized ( this ) {
            // The list is cloned under the panel lock so listeners can add or remove themselves
            // during dispatch without disturbing this loop.
            l = (Vector)numericSpinnerListeners.clone();
        }
        for ( int i = 0;i < l.size();i++ ) {
            NumericSpinnerListener pul = ( NumericSpinnerListener )l.elementAt( i );
            pul.spinnerChanged( sce );
        }
    }

    public LogoError getError() {
        return numberField.getError();
    }

    /**
     * Liefert die initiale Verzˆgerung dieser Schaltfl√§chen-Schleife.
     * @return int
     */
    public int getFirstDelay() {
        // Only the up button is read; setFirstDelay and setPeriodicDelay set both buttons to the
        // same value, so either would answer.
        return upButton.getFirstDelay();
    }

    /**
    * Returns the current spin increment value.
    */
    public int getIncrement() {
        return numberField.getIncrement();
    }

    /**
    * Returns the current max.
    */
    public int getMax() {
        return numberField.getMax();
    }

    /**
    * Returns the current min.
    */
    public int getMin() {
        return numberField.getMin();
    }

    /**
     * The minimal size is the preferred size, so the spinner does not advertise any smaller
     * layout.
     */
    public Dimension getMinimalSize() {
        return getPreferredSize();
    }

    /**
     * Liefert die Anzahl der Millisekunden des Timers.
     * @return die Anzahl der Millisekunden des Timers.
     */
    public int getPeriodicDelay() {
        return upButton.getPeriodicDelay();
    }

    /**
    * Gibt den Wert des uneditierbaren Feldes zur√ºck
    * @see IncrementableIntegerJTextField.getValue();
    */
    public int getValue() {
        return numberField.getValue();
    }

    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
    * isSliderActive
    * Returns true if spinner is configured to use a popup-slider 
    */
    public boolean isSliderActive() {
        return sliderActivated;
    }

    /**
     * Der Aufruf von super.removeNotify() muﬂ die letzte Anweisung dieser Methode sein.
     */
    public synchronized void removeNotify() {
        // Detaches exactly the instances created in addNotify, before super.removeNotify, as its
        // comment requires.
        upButton.removeActionListener( lSymAction );
        downButton.removeActionListener( lSymAction );
        numberField.getDocument().removeDocumentListener( lSymText );
        upButton.removeButtonReleasedListener( this );
        downButton.removeButtonReleasedListener( this );
        numberField.removeMouseWheelListener( this );
        super.removeNotify();
    }

    /**
     * JavaBeans verwendet einen EventListener, um List-Dienste in einer Komponente
	 * einzubringen.
     * @param l Listener.
     */
    public void removeNumericSpinnerListener( NumericSpinnerListener l ) {
        numericSpinnerListeners.removeElement( l );
    }

    public void requestFocus() {
        numberField.requestFocus();
    }

    public void setColumns( int columns ) {
        numberField.setColumns( columns );
    }

    public void setEnabled( boolean state ) {
        // Enabled state is pushed to every child, because disabling only the panel would leave the
        // field and buttons usable.
        super.setEnabled( state );
        numberField.setEnabled( state );
        upButton.setEnabled( state );
        downButton.setEnabled( state );
        sliderButton.setEnabled( state );
    }

    public void setError( LogoError errorMessage ) {
        numberField.setError( errorMessage );
    }

    /**
     * Legt die initiale Verzˆgerung dieser Schaltfl√§chen-Schleife fest.
     * @param value Die neue Verzˆgerung
     */
    public void setFirstDelay( int value ) {
        // Both buttons get the same delay so holding either arrow repeats at the same rate.
        upButton.setFirstDelay( value );
        downButton.setFirstDelay( value );
    }

    /**
    * Sets the current spin increment value.
    */
    public void setIncrement( int value ) {
        numberField.setIncrement( value );
    }

    /**
    * Sets the initial value
    */
    public void setInitialValue( int value ) {
        numberField.setInitialValue( value );
    }

    /**
     * Heben Sie die Methode "setLayout" von Container auf, damit der Layout-Manager im
	 * Konstruktor gesetzt werden kann.
     * @param mgr
     */
    public void setLayout( java.awt.LayoutManager mgr ) {
    }

    /**
    * Sets the current max
    */
    public void setMax( int value ) {
        numberField.setMax( value );
    }

    /**
    * Sets the current min.
    */
    public void setMin( int value ) {
        numberField.setMin( value );
    }

    /**
     * Legt die Zeitdauer zwischen aufeinander folgenden Aktions-Events dieser
	 * Schaltfl√§che fest.
     * @param value Die neue Zeitdauer in Millisekunden
     */
    public void setPeriodicDelay( int value ) {
        upButton.setPeriodicDelay( value );
        downButton.setPeriodicDelay( value );
    }

    public IntValueProperties getValueProperties() {
        // Snapshots the current min, max, increment and value; the error key and default text are
        // fixed here and do not reflect an error set through setError.
        IntValueProperties valueProperties = new IntValueProperties( getMin(),
                getMax(),
                getIncrement(),
                getValue(),
                "error.dialog.invalidValue",
                "Invalid Value" );
        return valueProperties;
    }

    public void setProperties( IntValueProperties ivp ) {
        // Limits and increment are set before setInitialValue, so the field already knows the new
        // range when the value arrives.
        setMin( ivp.getMin() );
        setMax( ivp.getMax() );
        setIncrement( ivp.getInc() );
        setInitialValue( ivp.getCurrentValue() );
        setError( numberField.createError( ivp.getErrorKey(), ivp.getDefaultErrorText() ) );
        // Looks up a localized tooltip with min and max as arguments, falling back to built text;
        // min 1 and max 10 give "Please enter a value between 1 and 10." The overridden
        // setToolTipText copies it to the field too.
        setToolTipText( Language.getString( "comp.spinner.tooltip",
                "Please enter a value between " + ivp.getMin() + " and " + ivp.getMax() + ".", new Object[] {
                    new Integer( ivp.getMin() ), new Integer( ivp.getMax() )
                } ) );
    }

    /**
     * Same as setProperties except the current value and the tooltip are left untouched.
     */
    public void setPropertiesWithoutCurrent( IntValueProperties ivp ) {
        setMin( ivp.getMin() );
        setMax( ivp.getMax() );
        setIncrement( ivp.getInc() );
        setError( numberField.createError( ivp.getErrorKey(), ivp.getDefaultErrorText() ) );
    }

    /**
    * setSliderActive
    * @param newSliderActivated Activation State
    * Defines if spinner is configured to use a popup-slider 
    */
    public void setSliderActive( boolean newSliderActivated ) {
        sliderActivated = newSliderActivated;
        // Hiding the button leaves grid column 2 in the layout but with no visible content.
        sliderButton.setVisible( sliderActivated );
    }

    public void setToolTipText( String text ) {
        super.setToolTipText( text );
        numberField.setToolTipText( text );
    }

    public void setValue( int value ) {
        numberField.setValue( value );
    }

    public void storeValue( IntValueProperties intValueProperties ) {
        // Writes only the current value back; limits and increment in the given object stay as
        // they were.
        intValueProperties.setCurrentValue( getValue() );
    }

    protected void sliderButtonPressed() {
        // A new popup is built on each press; adding the shared slider to it takes the slider out
        // of any earlier popup, since a Swing component has one parent.
        JPopupMenu popup = new JPopupMenu();
        int value = this.getValue();
        // setMinimum, setMaximum and setValue can each fire the slider's change listener, which
        // writes the slider's value into the field; the final setValue leaves the field at value,
        // clamped by JSlider into min..max.
        slider.setMinimum( this.getMin() );
        slider.setMaximum( this.getMax() );
        slider.setValue( value );
        slider.setPaintTrack( true );
        popup.setLayout( new BorderLayout() );
        popup.add( slider, BorderLayout.CENTER );
        // Labels show the range ends left and right of the slider, for example "0" and "100" for
        // min 0 and max 100.
        popup.add( new JLabel( String.valueOf( this.getMin() ) ), BorderLayout.WEST );
        popup.add( new JLabel( String.valueOf( this.getMax() ) ), BorderLayout.EAST );
        Rectangle bounds = this.getBounds();
        // Shows the popup at the panel's left edge, directly below it (y equals the panel height).
        popup.show( this, 0, bounds.height );
    }


    protected void sliderChanged() {
        numberField.setValue( slider.getValue() );
    }

    protected void sliderChanged( ChangeEvent e ) {
        numberField.setValue( slider.getValue() );
    }

    protected void upButton_actionPerformed( ActionEvent event ) {
        // Stepping size and bounds are handled by the field, not the panel.
        numberField.Inc();
    }

    public void mouseWheelMoved( MouseWheelEvent e ) {
        // Only the sign of the rotation counts: a rotation of 3 gives a single Dec, and a rotation
        // of 0 or below gives a single Inc.
        if(e.getWheelRotation()>0) {
            numberField.Dec();
        } else {
            numberField.Inc();
        }
    }
}
