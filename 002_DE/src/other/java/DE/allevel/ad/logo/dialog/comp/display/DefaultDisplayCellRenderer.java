/*
 * Renders one display cell as a centered, opaque label whose text is the element's toString and
 * whose font size is fitted to the cell. Every call reconfigures and returns this same label
 * instance, so each cell overwrites the text, colors and border that the previous cell left. The
 * font is kept as it was when the text is empty. The background follows the selection state first,
 * then whether the column starts a next screen, and otherwise uses fDefaultBackground, which
 * callers may replace through the setter.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The default renderer for the display
 * 
 */
public class DefaultDisplayCellRenderer extends JLabel implements
    DisplayCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Background for unselected cells in ordinary columns.
   */
  protected Color fDefaultBackground = Global.LOGO_DISPLAY_COLOR_DEFAULT_LOGO7;

  protected Font  fDefaultFont;

  protected Border fNoFocusBorder    = new EmptyBorder(0, 0, 0, 0);

  public DefaultDisplayCellRenderer() {

    // Captures the label's initial font before any per-cell font is set, so every later fallback
    // starts from the same base.
    fDefaultFont = getFont();
    setVerticalTextPosition(SwingConstants.BOTTOM);
  }

  @Override
  public Component getDisplayCellRendererComponent(LogoDisplay display,
                                                   Object displayElement, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {

    String text = null;
    if (displayElement == null) {
      text = ""; //$NON-NLS-1$
    }
    else {
      text = displayElement.toString();
    }
    setText(text);
    // set font
    int cellWidth = 1;
    // Values that are not DisplayElements count as one cell wide.
    if (displayElement instanceof DisplayElement) {
      cellWidth = ((DisplayElement)displayElement).getWidth();
    }
    // Size is the smaller of the cell height and 90% of the element's total width. For a 10x16
    // cell, width 2 gives min(16, 18) = 16 and width 1 gives min(16, 9) = 9.
    float fontSize = Math.min((display.getCellDimension().height * 1.0f), (cellWidth
                                                                           * display.getCellDimension().width * 0.9f));

    // we have 1 pixel too much
    if (displayElement instanceof SpecialCharacterDisplayElement) {
      fontSize--;
    }

    // Fonts are only tested against the first character, and the test is skipped for empty text.
    if (text.length() > 0) {
      Font newFont = new Font("Arial unicode", //$NON-NLS-1$
                              Font.PLAIN, (int)fontSize);
      if (displayElement instanceof SpecialCharacterDisplayElement
          && newFont.canDisplay(text.charAt(0))) {
        setFont(newFont);
      }
      else {
        // check if new font is displayable
        newFont = fDefaultFont.deriveFont(Font.PLAIN, fontSize);
        if (newFont.canDisplay(text.charAt(0))) {
          setFont(newFont);
        }
        else {
          setFont(fDefaultFont);
        }
      }
    }

    // Since the Layout-Manager handles the preferred bounds of our label, we
    // set the foreground/background as usual using setForeground/
    // setBackground.
    if (isSelected) {
      super.setForeground(UIManager.getColor("Tree.selectionForeground")); //$NON-NLS-1$
      super.setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
    }
    else {
      super.setForeground(UIManager.getColor("Tree.textForeground")); //$NON-NLS-1$
      // The column decides the screen coloring, so every cell of a column that starts a new screen
      // gets the second-screen color.
      if (display.getModel().isNextScreen(column)) {
        super.setBackground(Global.LOGO_DISPLAY_COLOR_SCREEN_2);
      }
      else {
        super.setBackground(fDefaultBackground);
      }
    }

    setHorizontalAlignment(SwingConstants.CENTER);
    setOpaque(true);

    if (hasFocus) {
      setBorder(display.getFocusBorder());
    }
    else {
      setBorder(fNoFocusBorder);
    }

    return this;
  }

  public Color getDefaultBackground() {

    return fDefaultBackground;
  }

  public void setDefaultBackground(Color defaultBackground) {

    this.fDefaultBackground = defaultBackground;
  }
}
