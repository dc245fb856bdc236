package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * 
 * Renderer for IONameDisplayElement
 * @see DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement
 */
public class IONameDetailsDisplayCellRenderer extends JPanel implements DisplayCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Icon per element, looked up once per element and never removed by this class.
   */
  protected Map fIcons;

  protected JLabel fIconLabel;

  protected JLabel fBlockNumber;

  protected JLabel fStatusName0;

  protected JLabel fStatusName1;

  protected Font  fDefaultFont;

  protected Border fNoFocusBorder    = new EmptyBorder(1, 1, 1, 1);

  /**
   * Constructor
   */
  public IONameDetailsDisplayCellRenderer() {

    super();
    setLayout(new BorderLayout());

    // the icon label is not added to the panel
    fIconLabel = new JLabel();

    fBlockNumber = new JLabel();

    add(fBlockNumber, BorderLayout.CENTER);

    Box centerPanel = new Box(BoxLayout.Y_AXIS);
    // The two state names stack on the right. The block number fills the rest.
    add(centerPanel, BorderLayout.EAST);

    fStatusName0 = new JLabel();
    centerPanel.add(fStatusName0);

    fStatusName1 = new JLabel();
    centerPanel.add(fStatusName1);

    // remember the logo-font
    fDefaultFont = fStatusName1.getFont();

    // init icons-map
    fIcons = new Hashtable<IONameDisplayElement, Icon>(10);
  }

  @Override
  public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected,
      boolean hasFocus, int row, int column) {

    if (element instanceof IONameDisplayElement) {
      IONameDisplayElement nameDisp = (IONameDisplayElement)(element);
      Block block = nameDisp.getBlock();

      // Get icon
      Icon icon = (Icon)fIcons.get(nameDisp);
      if (icon == null) {
        icon = Global.getIcon(block.getIconName());
        fIcons.put(nameDisp, icon);
      }

      fIconLabel.setIcon(icon);
      // type 0: show the localized block name instead of the block number
      if (nameDisp.getType() == 0) {
        // Type 0 shows the name in plain 9 point. Other types show the number in bold 12 point.
        setNumberLableTextExt(fBlockNumber, block.getLocalizedName(true), Font.PLAIN, 9);
      }

      else {
        setNumberLableText(fBlockNumber, block.getNumberString());
      }

      // The prefixes mark the names of state 0 and state 1.
      setNameLableText(fStatusName0, "0:" + nameDisp.getName(0)); //$NON-NLS-1$
      setNameLableText(fStatusName1, "1:" + nameDisp.getName(1)); //$NON-NLS-1$

      // Set background
      setBackground(new Color(192, 192, 192));
      if (isSelected) {
        setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
      }

      if (hasFocus) {
        setBorder(display.getFocusBorder());
      }
      else {
        setBorder(fNoFocusBorder);
      }

      setOpaque(true);

      invalidate();
    }

    // Elements that are not IONameDisplayElements get the panel with the previous cell's contents.
    return this;
  }

  /**
   * Change font of lable to size = 9. If the text cannot be displayed, use logofont.
   */
  private void setNameLableText(JLabel lable, String text) {

    // Derived from the label's current font, so after a fallback the next call uses the default
    // font's name at 9 points.
    Font font = lable.getFont();
    lable.setFont(new Font(font.getName(), font.getStyle(), 9));
    // check if font successful
    if (lable.getFont().canDisplayUpTo(text) != -1) {
      // canDisplayUpTo returns -1 only when every character can be shown. The fallback keeps the
      // default font's own size, not 9.
      lable.setFont(fDefaultFont);
    }

    lable.setText(text);
  }

  /**
   * Change font of lable to size = 12, Bold. If the text cannot be displayed, use logofont.
   */
  private void setNumberLableText(JLabel lable, String text) {

    setNumberLableTextExt(lable, text, Font.BOLD, 12);
  }

  /**
   * Change font of lable to the given style and size. If the text cannot be displayed, use
   * logofont.
   */
  private void setNumberLableTextExt(JLabel lable, String text, int style, int size) {

    Font font = lable.getFont();
    lable.setFont(new Font(font.getName(), style, size));
    // check if font successful
    if (lable.getFont().canDisplayUpTo(text) != -1) {
      // The fallback keeps the default font's own style and size, not the requested ones.
      lable.setFont(fDefaultFont);
    }
    lable.setText(text);
  }
}
