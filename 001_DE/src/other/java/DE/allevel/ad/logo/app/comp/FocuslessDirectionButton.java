package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.ButtonReleasedListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.Timer;

/**
* An extended button with timed generation of events
* while button is pressed.
*
*  Properties
*
*  FirstDelay      The initial delay in milliseconds
*  PeriodicDelay   The periodic delay in milliseconds
*/
class FocuslessDirectionButton extends JButton {
   /**
    * Pressing fires one action event at once, then the repeating timer fires more while the button
    * stays held. With the defaults (400 ms, then every 50 ms), holding for one second gives the
    * first event plus timer events at about 400, 450, … 1000 ms, roughly 13 more.
    */
   public FocuslessDirectionButton() {
       SymMouse aSymMouse = new SymMouse();
       addMouseListener(aSymMouse);
       SymMouseMotion aSymMouseMotion = new SymMouseMotion();
       addMouseMotionListener(aSymMouseMotion);
       setFocusPainted(false);
       
       fFirstDelay = 400;
       fPeriodicDelay = 50;

       TimerListenerClass listener = new TimerListenerClass();
       fTimer = new Timer(fPeriodicDelay, listener);
       fTimer.setDelay(fPeriodicDelay);   // periodic delay
       fTimer.setRepeats(true);
       
   }
   
   // ---------------------------------------------------------------------------
   // ButtonReleasedListener management
   // ---------------------------------------------------------------------------
   
   public void addButtonReleasedListener(ButtonReleasedListener l) {
       fButtonReleasedListeners.addElement(l);
   }
   
   /**
    * Returns a listener that does nothing, so the model's own action on click is not passed on.
    * Action events come only from the press and from the timer, so a plain click yields exactly
    * one event.
    */
   protected ActionListener createActionListener() {
        return new ForwardActionEvents();
   }

   /**
    * Notifies all registered action listeners with a new
    * action event, if the button is enabled.
    */
   public void fireActionEvent() {
      // While disabled, presses and timer ticks produce no action events.
      if (isEnabled())
         fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
   }

   // ---------------------------------------------------------------------------
   // ButtonReleasedListener management
   // ---------------------------------------------------------------------------
   
   /**
    * Notify all listeners that have registered interest for
    * notification on this event type.
    */
    
   protected void fireButtonReleasedEvent() {
       // Listeners are copied under the lock, so a listener may add or remove listeners inside
       // buttonReleased() without disturbing this loop.
       if (!fButtonReleasedListeners.isEmpty() && isEnabled()) {
           Vector listeners;
           synchronized(this) {
               listeners = (Vector) fButtonReleasedListeners.clone();
           }

           for (int i=0; i < listeners.size(); i++) {
               ButtonReleasedListener l = 
                    (ButtonReleasedListener) listeners.elementAt(i);
               l.buttonReleased();
           }
       }
   }
   
    private class ForwardActionEvents implements ActionListener, Serializable {
       public void actionPerformed(ActionEvent e) {
       }
   }

   //The actionPerformed method in this class
   // is called each time the Timer "goes off".
   class TimerListenerClass implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         fireActionEvent();
      }
   }
   
   /**
    * Keeps the button out of focus traversal, so holding it never takes focus from the component
    * it drives.
    */
   public boolean isFocusTraversable() {
      return false;
   }
   
   class SymMouse extends MouseAdapter {
      public void mouseReleased(MouseEvent event) {
         FocuslessDirectionButton_mouseReleased(event);
      }
      
      public void mousePressed(MouseEvent event) {
         FocuslessDirectionButton_mousePressed(event);
      }
   }
   
   
   protected Timer fTimer;
   protected int fFirstDelay;
   protected int fPeriodicDelay;

   /**
    * Dragging outside stops the repeat and reports a release. Dragging back inside restarts the
    * timer without an immediate event, so the next event comes after the timer's initial delay
    * again.
    */
   void FocuslessDirectionButton_mouseDragged(MouseEvent event) {
       Point mousePosition = event.getPoint();
       if (contains(mousePosition)) {
           fTimer.start();
       } else {
           fTimer.stop();
           fireButtonReleasedEvent();
        }
   }
   
   /**
    * Delays are copied into the timer at each press, so setFirstDelay() and setPeriodicDelay()
    * take effect from the next press on.
    */
   void FocuslessDirectionButton_mousePressed(MouseEvent event) {
       if (isEnabled()) {
           fireActionEvent();
           fTimer.setInitialDelay(fFirstDelay);   // initial FIRST delay
           fTimer.setDelay(fPeriodicDelay);   // periodic delay
           fTimer.start();
       }
   }
   
   /**
    * The timer is stopped even when the button is disabled. Release listeners are notified only
    * when it is enabled.
    */
   void FocuslessDirectionButton_mouseReleased(MouseEvent event) {
       fTimer.stop();
       fireButtonReleasedEvent();
   }


   class SymMouseMotion extends MouseMotionAdapter {
      public void mouseDragged(MouseEvent event) {
         // Only drags that originate on this button are handled.
         Object object = event.getSource();
         if (object == FocuslessDirectionButton.this)
             FocuslessDirectionButton_mouseDragged(event);
      }
   }

    
    /**
     * Returns the first delay (between pressing the button and first event of
     * refered <code>ActionListener</code>).
     * 
     * @return The first delay in milliseconds.
     */
    public int getFirstDelay() {
        return fFirstDelay;
    }
    
    /**
     * Returns the periodic delay, which is the time between the events
     * of the refered <code>ActionListener</code> automatically created
     * while the button ist pressed.
     * 
     * @return The periodic delay in milliseconds.
     */
    public int getPeriodicDelay() {
        return fPeriodicDelay;
    }
    
    /**
     * Removes a previously registered <code>ButtonReleasedListener</code>.
     * 
     * @param listener The <code>ButtonReleasedListener</code> to be removed.
     */
    public void removeButtonReleasedListener(ButtonReleasedListener listener) {
        fButtonReleasedListeners.removeElement(listener);
    }
   
    /**
     * Sets the first delay (time between first pressing and first created event).
     *
     * @param firstDelay The new first delay (in milliseconds).
     */
    public void setFirstDelay(int firstDelay) {
        fFirstDelay = firstDelay;
    }   
   
    /**
     * Sets the periodic delay (time between created events while button pressed).
     *
     * @param periodicDelay The new periodic delay (in milliseconds).
     */
    public void setPeriodicDelay(int periodicDelay) {
        fPeriodicDelay = periodicDelay;
    }
    
    /**
     * Vector for all ButtonReleasedListeners.
     */
    protected Vector fButtonReleasedListeners = new Vector();
}
