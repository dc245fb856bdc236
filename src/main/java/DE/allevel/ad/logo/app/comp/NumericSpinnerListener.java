package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;

import java.util.EventListener;

/**
 *
 * Listener interface for NumericSpinner component.
 */
public interface NumericSpinnerListener extends EventListener {

  /**
   * Method called when the spinner is changed either by keyboard entry or by
   * using the increment or decrement buttons
   * @param event A SpinnerChangedEvent object can be used to get the new value in the
   * spinner and the old value.
   */
  public void spinnerChanged(SpinnerChangedEvent event);

}
