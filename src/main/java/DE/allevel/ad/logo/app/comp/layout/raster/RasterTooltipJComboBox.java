/*
 * Puts a renderer on the combo box that copies each list entry's text into its tooltip, and
 * registers the box with the shared tooltip manager. When the box has no tooltip of its own,
 * getToolTipText returns the selected item's text instead.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ToolTipManager;

/**
 * Combo box of the raster layout whose entries may be longer than the box: every entry of the
 * open list, and the box itself, shows its full text as tooltip.
 */
public class RasterTooltipJComboBox extends JComboBox {

    public RasterTooltipJComboBox() {
        super();
        init();
    }

    public RasterTooltipJComboBox(Object[] items) {
        super(items);
        init();
    }

    private void init() {
        setRenderer(new TooltipRenderer());
        // Registration is needed because no tooltip text is set, and without it the tooltip
        // manager would never ask getToolTipText.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Without a tooltip of its own, the box shows the selected entry.
     */
    public String getToolTipText() {
        String text = super.getToolTipText();
        if (text == null && getSelectedItem() != null)
            return getSelectedItem().toString();
        return text;
    }

    private static class TooltipRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The default renderer sets up text and selection colours; only the tooltip is added
            // afterwards.
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ((JComponent) c).setToolTipText(value == null ? null : value.toString());
            return c;
        }
    }
}
