package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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
 * Cell renderer for displaying name settings for the I/O status in details view mode
 * 
 */
public class IONameDetailsDisplayCellRenderer extends JPanel implements
        DisplayCellRenderer {

    /** serial version UID, for fitting serialization... */
    private static final long serialVersionUID = 1L;

    /** List of icons (for caching) */
    protected Map fIcons;

    /** Label for icon */
    protected JLabel fIconLabel;

    /** Label for block number */
    protected JLabel fBlockNumber;

    /** Label for name[0] */
    protected JLabel fStatusName0;

    /** Label for name[1] */
    protected JLabel fStatusName1;

    /** default font */
    protected Font fDefaultFont;

    /**
     * Constructor.
     */
    public IONameDetailsDisplayCellRenderer() {
        setLayout(new BorderLayout());

        fIconLabel = new JLabel();

        fBlockNumber = new JLabel();
        add(fBlockNumber, BorderLayout.CENTER);

        Box centerPanel = new Box(BoxLayout.Y_AXIS);
        // The block label takes the CENTER area; both state names stack in the EAST area.
        add(centerPanel, BorderLayout.EAST);

        fStatusName0 = new JLabel();
        centerPanel.add(fStatusName0);

        fStatusName1 = new JLabel();
        centerPanel.add(fStatusName1);

        // Captured before any scaled font is applied. It is the fallback when a scaled font cannot
        // display every character of a text.
        fDefaultFont = fStatusName1.getFont();
        // Icons cached per display element, so each block icon is scaled only once.
        fIcons = new Hashtable(10);
    }

    protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * 
     * Displays the IONameDisplayElement within the display
     * 
     * @param display
     *            the display calling the renderer
     * @param element
     *            the IONameDisplayElement to be rendered
     * @param isSelected
     *            if the DisplayElement is selected
     * @param hasFocus
     *            if the DisplayElement is on focus
     * @param row
     *            The row to be painted
     * @param column
     *            The column to be painted
     * @return a DisplayElement as graphical component
     */
    public Component getDisplayCellRendererComponent(LogoDisplay display,
            Object element, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (element instanceof IONameDisplayElement) {
            IONameDisplayElement nameDisp = (IONameDisplayElement) element;
            Block block = nameDisp.getBlock();

            /* Icon fuer Block holen */
            Icon icon = (Icon) fIcons.get(nameDisp);

            if (icon == null) {
                icon = ImageScaleUtil.getInstance().getScaleIcon(
                        block.getIconName(),
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);

                fIcons.put(nameDisp, icon);
            }
            fIconLabel.setIcon(icon);

            // Type 0 entries show the block's localized name in plain style at the minimum cell
            // size. All other types show the number string in bold at the general scale size.
            if (nameDisp.getType() == 0)
                this.setNumberLableTextExt(fBlockNumber, block
                        .getLocalizedName(true), Font.PLAIN,
                        FontScaleUtil.getLogoDisplayCellMinScaleFontSize());
            else
                this.setNumberLableText(fBlockNumber, block.getNumberString());

            // Name 0 is the FALSE/off state and name 1 the TRUE/on state, matching the indices
            // used by IONameSettingPanel.
            this.setNameLableText(fStatusName0, "0:" + nameDisp.getName(0)); //$NON-NLS-1$

            this.setNameLableText(fStatusName1, "1:" + nameDisp.getName(1)); //$NON-NLS-1$

            // Reset on every call because the shared instance keeps the previous cell's colour.
            setBackground(new Color(192, 192, 192));
            if (isSelected) {
                setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
            }

            if (hasFocus) {
                setBorder(display.getFocusBorder());
            } else {
                setBorder(fNoFocusBorder);
            }

            setOpaque(true);
            invalidate();
        }

        return this;
    }

    /**
     * The font name and style are taken from the label's current font. After a fallback that font
     * is fDefaultFont, so the next call scales from the default font's name.
     */
    private void setNameLableText(JLabel lable, String text) {

        Font font = lable.getFont();
        lable.setFont(FontScaleUtil.getScaleFont(font.getName(), font
                .getStyle(), FontScaleUtil
                .getLogoDisplayCellMinScaleFontSize()));

        /*
         * If font is not ok to display all the chars use the default font.
         */
        if (lable.getFont().canDisplayUpTo(text) != -1)
            lable.setFont(fDefaultFont);

        lable.setText(text);
    }

    private void setNumberLableText(JLabel lable, String text) {

        this.setNumberLableTextExt(lable, text, Font.BOLD, FontScaleUtil
                .getScaleFontSize());
    }

    /**
     * Same fallback rule as setNameLableText, but with an explicit style and size.
     */
    private void setNumberLableTextExt(JLabel lable, String text, int style,
            int size) {
        Font font = lable.getFont();
        lable.setFont(FontScaleUtil.getScaleFont(font.getName(), style, size));

        /*
         * If font is not ok to display all the chars use the default font.
         */
        if (lable.getFont().canDisplayUpTo(text) != -1)
            lable.setFont(fDefaultFont);

        lable.setText(text);
    }
}
