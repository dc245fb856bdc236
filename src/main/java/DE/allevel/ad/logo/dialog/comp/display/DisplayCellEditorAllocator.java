package DE.allevel.ad.logo.dialog.comp.display;

/**
 * <p>This interface identifies objects that can provide display cell editors
 * for given objects.</p>
 *
 * <p> </p>
 */

public interface DisplayCellEditorAllocator {
  /**
   * <p>Returns a display cell editor for the given object or
   * null if no such cell editor is available.</p>
   *
   * @param element Object for which cell editor is searched.
   *
   * @return DisplayCellEditor for given object.
   */
  DisplayCellEditor getDisplayCellEditor(DisplayElement element);
}
