package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * ColorRenderer is a list renderer specialized to display list items representing colors
 * and the additional colors entry.
 *
 * For each list item, this renders a panel with a preview of the color plus
 * a textual representation thereof.
 */
public class ColorRenderer extends JPanel implements ListCellRenderer {

    /**
     * The list value for the extra entry; it is drawn as text only, without a swatch.
     */
    public static final String ADDITIONAL_COLORS = "additionalColors";

    /** Left panel colored in the rendered color. */
    protected JPanel fColorPreviewPanel;
    /** Right component showing the color name or "Userdefined". */
    public JLabel fColorNameLabel;

    public ColorRenderer() {

        setLayout(new BorderLayout());

        // The swatch has no layout and no children; it only paints its background at a preferred
        // 24x18.
        fColorPreviewPanel = new JPanel(null);
        fColorPreviewPanel.setPreferredSize(new Dimension(24, 18));

        fColorNameLabel = new JLabel();

        LeftHorizontalRasterPanel hp = new LeftHorizontalRasterPanel();
        hp.setOpaque(false);
        hp.add(fColorPreviewPanel);
        hp.addHorizontalRasterGap();
        hp.add(fColorNameLabel);

        add(hp, BorderLayout.CENTER);
    }

    /**
     * Returns a human readable color name for the given color key.
     * @param colorKey Key to get translation for.
     * @return Human readable color name.
     */
    public String getColorName(String colorKey) {
        // Checked in order: the extra entry, then user-defined keys, then translation of the key
        // with the key itself as fallback.
        if (colorKey.equals(ADDITIONAL_COLORS)) {
            return Language.getString("color.additionalColors", "Additional colors...");
        }

        if (ColorMap.isUserdefinedColor(colorKey)) {
            return Language.getString("color.userDefined", "Userdefined color");
        }

        return Language.getString (colorKey, colorKey);
    }

    /**
     * Returns a sample component configured such that it demonstrates the
     * given value.
     *
     * @param isSelected Whether to render the value in "selected" mode
     * @param hasFocus Whether to render the value in "focused" mode
     * @return A component representing your current selection.
      */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean hasFocus)
    {

        String colorKey;
        Color selectedColor;
        String farbName;
        Color colorSelectionBackground;
        Color colorSelectionForeground;

        // The value must be a String color key. This one component is reused for every cell, so
        // every property is set again on each call.
        colorKey = (String) value;
        selectedColor = ColorMap.color(colorKey);

        /* Preview panel */
        fColorPreviewPanel.setForeground(selectedColor);
        fColorPreviewPanel.setBackground(selectedColor);
        // The swatch is hidden for the extra entry.
        fColorPreviewPanel.setVisible(!colorKey.equals(ADDITIONAL_COLORS));

        /* Textual description */
        farbName = getColorName(colorKey);
        fColorNameLabel.setText(farbName);

        //
        // Set the background and foreground colors depending
        // on the isSelected parameter.
        //
        colorSelectionBackground = (Color)UIManager
                .get("List.selectionBackground");
        colorSelectionForeground = (Color)UIManager
                .get("List.selectionForeground");

        // Selected rows take the label colors from UIManager and the panel foreground from the
        // list.
        if ( isSelected ) {
            setBackground( colorSelectionBackground );
            setForeground( list.getSelectionForeground() );

            fColorNameLabel.setBackground( colorSelectionBackground );
            fColorNameLabel.setForeground( colorSelectionForeground );
        } else {
            setBackground( list.getBackground() );
            setForeground( list.getForeground() );

            fColorNameLabel.setBackground( list.getBackground() );
            fColorNameLabel.setForeground( list.getForeground() );
        }

        return this;
    }


    public void paintComponent(Graphics g) {
        // Lays out the children before painting, since the label text changes from cell to cell.
        validate();
        super.paintComponent(g);
    }
}
