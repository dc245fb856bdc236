package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Component;

import javax.swing.CellEditor;

/**
 * <p>This interface represents a component that can be used
 * to edit objects displayed on a LogoDisplay.</p>
 *
 * <p> </p>
 */

public interface DisplayCellEditor extends CellEditor {
  /**
   * <p>Returns the component that should be used for editing the
   * given objects.</p>
   *
   * @param display LogoDisplay on which object is displayed.
   * @param element Object to edit.
   * @param isSelected true, if cell is selected.
   * @param row Row index.
   * @param column Column index.
   *
   * @return Component to be used for editing the given object.
   */
  Component getDisplayCellEditorComponent(LogoDisplay display, Object element, boolean isSelected, int row, int column);
}
