package DE.allevel.ad.logo.dialog.comp.display;

/**
 * <p>This interface identifies classes to which events can be fired
 * caused by changes to the DisplayModel.</p>
 *
 * <p> </p>
 */

public interface DisplayModelListener {
  /**
   * @param displayModelEvent       DisplayModelEvent reporting change.
   */
  void displayModelChanged(DisplayModelEvent displayModelEvent);
}
