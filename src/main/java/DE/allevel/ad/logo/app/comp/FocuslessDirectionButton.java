package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterArrowButton;
import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;
import DE.allevel.ad.logo.util.ZoomScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Timer;

/**
 * The FocuslessDirectionButton is a button that has no focus. While the
 * mouse button is kept pressed it repeatedly fires action events.
 */
class FocuslessDirectionButton extends RasterArrowButton {

    /**
     * The timer, that is used to generate the event sequence when the
     * mouse button is kept pressed.
     */
    protected Timer fTimer;

    /**
     * The time to wait before the button issues the second event.
     */
    protected int fFirstDelay;

    /**
     * The time to wait between the events, when the mouse button is kept
     * pressed.
     */
    protected int fPeriodicDelay;

    /**
     * All ButtonReleasedListeners.
     */
    protected Vector fButtonReleasedListeners = new Vector();


    /**
     * Forwards presses and releases to the handlers below. A press starts the repeat timer and a
     * release stops it.
     */
    class SymMouse extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent event) {
            FocuslessDirectionButton.this.FocuslessDirectionButton_mouseReleased(event);
        }


        @Override
        public void mousePressed(MouseEvent event) {
            FocuslessDirectionButton.this.FocuslessDirectionButton_mousePressed(event);
        }

    }


    /**
     * Installed by createActionListener in place of the default model listener, so a normal click
     * fires no action event on release. Without it each click would fire twice: once from
     * mousePressed and once from the button model.
     */
    private class ForwardActionEvents implements ActionListener, Serializable {
        /**
         * Called when the button has been pressed. Does nothing, because
         * the timer is started when the mouse-button have been pressed.
         * @param e The event that occured.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Do nothing
        }
    }


    /**
     * Dragging the pointer off the button stops the repeat and counts as a release. Dragging back
     * onto it restarts the repeat.
     */
    class SymMouseMotion extends MouseMotionAdapter {

        @Override
        public void mouseDragged(MouseEvent event) {
            Object object = event.getSource();

            if (object == FocuslessDirectionButton.this)
                FocuslessDirectionButton.this.FocuslessDirectionButton_mouseDragged(event);
        }

    }


    /**
     * Each timer tick fires one action event. fireActionEvent drops ticks while the button is
     * disabled.
     */
    class TimerListenerClass implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            FocuslessDirectionButton.this.fireActionEvent();
        }

    }


    /**
     * Creates a new FocuslessDirectionButton of the specified
     * <code>direction</code>.
     *
     * @param direction The direction of the arrow. One of the following
     * &quot;SwingConstants&quot;: NORT, SOUTH, WEST, and EAST.
     */
    public FocuslessDirectionButton(int direction) {
        super(direction);
        setFocusPainted(false);

        SymMouse aSymMouse = new SymMouse();
        addMouseListener(aSymMouse);

        SymMouseMotion aSymMouseMotion = new SymMouseMotion();
        addMouseMotionListener(aSymMouseMotion);

        // With these values a press fires once at 0 ms, then at 400, 450 and 500 ms, and so on
        // until release.
        fFirstDelay = 400;
        fPeriodicDelay = 50;

        TimerListenerClass timerListener = new TimerListenerClass();
        // The initial delay is set again on every press, so a change through setFirstDelay or
        // setPeriodicDelay takes effect with the next press.
        fTimer = new javax.swing.Timer(fPeriodicDelay, timerListener);
        fTimer.setDelay(fPeriodicDelay);
        fTimer.setRepeats(true);
    }


    /**
     * Adds a <code>ButtonReleasedListener</code>.
     *
     * @param l Add this listener to the button.
     */
    public void addButtonReleasedListener(ButtonReleasedListener l) {
        fButtonReleasedListeners.addElement(l);
    }


    /**
     * Creates an <code>ActionListener</code>.
     *
     * @return An <code>ActionListener</code> that ignores the button's
     * own action events, as the events are fired by the timer.
     */
    @Override
    protected ActionListener createActionListener() {
        return new ForwardActionEvents();
    }


    /**
     * Returns whether the button is focusable.
     *
     * @return Returns <B>false</B>, to indicate that the button is not
     * focusable.
     */
    @Override
    public boolean isFocusTraversable() {
        return (false);
    }


    /**
     * Fires an action event.
     */
    public void fireActionEvent() {
        // A disabled button fires nothing, even while its timer is still running.
        if (isEnabled())
            fireActionPerformed(
                new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED,
                    getActionCommand()));
    }


    /**
     * Fires a button released event.
     */
    protected void fireButtonReleasedEvent() {
        // Listeners are notified only while the button is enabled. The copy lets a listener add or
        // remove listeners during notification without disturbing this loop.
        if (!fButtonReleasedListeners.isEmpty() && isEnabled()) {
            Vector l;
            synchronized (this) {
                l = (Vector) fButtonReleasedListeners.clone();
            }

            for (int i = 0; i < l.size(); i++) {
                ButtonReleasedListener pul =
                    (ButtonReleasedListener) l.elementAt(i);
                pul.buttonReleased();
            }
        }
    }


    void FocuslessDirectionButton_mouseDragged(MouseEvent event) {
        if (this.contains(event.getPoint())) {
            // A stopped timer restarts with the initial delay set at the last press.
            fTimer.start();
        } else {
            fTimer.stop();
            // A later mouse release notifies the listeners again, so they must accept being called
            // twice for one press.
            fireButtonReleasedEvent();
        }
    }


    /**
     * Fires the first event at once. Repetition starts only after the first delay.
     */
    void FocuslessDirectionButton_mousePressed(MouseEvent event) {
        if (isEnabled()) {
            fireActionEvent();
            fTimer.setInitialDelay(fFirstDelay);
            fTimer.setDelay(fPeriodicDelay);
            fTimer.start();
        }
    }


    void FocuslessDirectionButton_mouseReleased(MouseEvent event) {
        // Stops even when disabled, so the timer does not keep ticking after the press ends.
        fTimer.stop();
        fireButtonReleasedEvent();
    }


    /**
     * Returns the first delay in ms. This is the pause between the
     * occurence of the event to the moment, when the second event is
     * scheduled.
     *
     * @return The time to wait in ms.
     */
    public int getFirstDelay() {
        return fFirstDelay;
    }


    /**
     * Returns the periodic delay in ms. This is the pause between
     * two following events, if the user pressed the mouse button
     * down.
     *
     * @return The time to wait in ms.
     */
    public int getPeriodicDelay() {
        return fPeriodicDelay;
    }


    /**
     * Removes a <code>ButtonReleasedListener</code>.
     *
     * @param l Remove this listener from the button.
     */
    public void removeButtonReleasedListener(ButtonReleasedListener l) {
        fButtonReleasedListeners.removeElement(l);
    }


    /**
     * Sets the first delay in ms. This is the pause between the
     * occurence of the event to the moment, when the second event is
     * scheduled.
     *
     * @param delay The time to wait in ms.
     */
    public void setFirstDelay(int delay) {
        fFirstDelay = delay;
    }


    /**
     * Sets the periodic delay in ms. This is the pause between
     * two following events, if the user pressed the mouse button
     * down.
     *
     * @param delay The time to wait.
     */
    public void setPeriodicDelay(int delay) {
        fPeriodicDelay = delay;
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize(){
    	// The width is fixed at 14 px. The height is half the scaled spinner size, e.g. 10 px for
    	// a size of 20.
    	return new Dimension(14,ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.SPINNER_SIZE)/2);
    }
    
}
