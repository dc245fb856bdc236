package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Component;

/**
 * <p>This interface identifies objects that can render a LogoDisplay cell,
 * i.e. that can display objects on a LogoDisplay.</p>
 *
 * <p> </p>
 */

public interface DisplayCellRenderer {
  /**
   * @param display LogoDisplay on which cell is rendered.
   * @param value   Value to be rendered.
   * @param isSelected True, if cell is selected.
   * @param hasFocus   True, if cell has focus.
   * @param row Row index.
   * @param column Column index.
   *
   * @return Component that displays the given cell value.
   */
  Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean isSelected, boolean hasFocus, int row, int column);
}
