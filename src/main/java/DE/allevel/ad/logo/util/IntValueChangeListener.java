package DE.allevel.ad.logo.util;

import java.util.EventListener;

/**
 * Interface for listeners to track int-values.
 */
public interface IntValueChangeListener extends EventListener {

  /**
   * Method to call when an int-value has to be tracked.
   *
   * @param obj the element sending this call
   * @param newValue the new value of the int-value to track
   */
  void intValueChanged(Object obj, int newValue);

}
