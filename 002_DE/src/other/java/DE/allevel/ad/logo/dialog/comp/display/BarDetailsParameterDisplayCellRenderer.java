/*
 * Renders a bar graph element as a details cell by choosing one of two delegate renderers by the
 * element's direction. Each delegate unwraps the bar's parameter item and passes it to the
 * inherited details rendering, then overrides the background and border and prefixes the value
 * text with a short bar label. The vertical delegate reuses the horizontal rendering logic and
 * changes only the component layout.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.VerticalJLabel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The cell renderer for <code>BarDisplayElement</code>.
 */
public class BarDetailsParameterDisplayCellRenderer implements DisplayCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Renderer for horizontal bars, reused for every horizontal element this renderer handles.
     */
    DisplayCellRenderer fHorCellRenderer = new HorBarDetailsDisplayCellRenderer();

    /**
     * Renderer for vertical bars, reused the same way.
     */
    DisplayCellRenderer fVerCellRenderer = new VerBarDetailsDisplayCellRenderer();

    /*
	 * @see DisplayCellRenderer#getDisplayCellRendererComponent(LogoDisplay, Object, boolean, boolean, int, int)
	 */
    public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected, boolean hasFocus, int row, int column) {
        if (element instanceof BarDisplayElement) {
            // Any direction other than DIRECTION_HOR, not only DIRECTION_VER, goes to the vertical
            // renderer.
            if (((BarDisplayElement) element).getDirection() == BarDisplayElement.DIRECTION_HOR) {
                return fHorCellRenderer.getDisplayCellRendererComponent(display, element, isSelected, hasFocus, row, column);
            } else {
                return fVerCellRenderer.getDisplayCellRendererComponent(display, element, isSelected, hasFocus, row, column);
            }
        }
        // Elements that are not bars get no component.
        return null;
    }

    /**
	 * The cell renderer for horizontal <code>BarDisplayElement</code>.
	 */
    private static class HorBarDetailsDisplayCellRenderer extends DetailsParameterDisplayCellRenderer {

        @Override
        public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected, boolean hasFocus, int row, int column) {
            // The outer renderer passes only BarDisplayElement instances here, so the cast holds
            // on that path; the inherited rendering sees the parameter item, not the bar.
            Object element1 = ((BarDisplayElement) element).getParameterItem();
            super.getDisplayCellRendererComponent(display, element1, isSelected, hasFocus, row, column);
            if (isSelected) {
                // Called after the inherited rendering, so these colors override whatever
                // background it set.
                setBackground(UIManager.getColor("Tree.selectionBackground"));
            } else {
                setBackground(new Color(128, 128, 255));
            }
            if (hasFocus) {
                setBorder(display.getFocusBorder());
            } else {
                setBorder(fNoFocusBorder);
            }
            // Runs after the inherited rendering has filled the value label, so the localized
            // short bar name (with "bar" passed as the fallback argument) becomes a prefix, e.g.
            // "bar: 42".
            fParameterValueLabel.setText(Language.getString("dialog.parameter.message.itemName.barGraphShort", "bar") + ": " + fParameterValueLabel.getText());
            return this;
        }

    }

    /*
	 * The cell renderer for vertical <code>BarDisplayElement</code>.
	 */
    private static class VerBarDetailsDisplayCellRenderer extends HorBarDetailsDisplayCellRenderer {

        /**
         * Replaces the inherited component setup with a layout of an icon on top and vertically
         * drawn labels side by side underneath, all at a 9 point font.
         */
        @Override
        protected void InitComponent() {
            // Icon on top, vertically displayed labels in a box below
            setLayout(new BorderLayout());
            fIconLabel = new JLabel();
            add(fIconLabel, BorderLayout.NORTH);

            Box centerPanel = new Box(BoxLayout.X_AXIS);
            add(centerPanel, BorderLayout.CENTER);
            // Build the number label
            fBlockNumberLabel = new VerticalJLabel();
            // Vertical display
            ((VerticalJLabel) fBlockNumberLabel).setVertical(true);
            Font font = fBlockNumberLabel.getFont();
            fBlockNumberLabel.setFont(new Font(font.getName(), font.getStyle(), 9));
            centerPanel.add(fBlockNumberLabel);

            // Build the label
            fParameterItemNameLabel = new JLabel();
            font = fParameterItemNameLabel.getFont();
            fParameterItemNameLabel.setFont(new Font(font.getName(), font.getStyle(), 9));

            // Build the value label
            fParameterValueLabel = new VerticalJLabel();
            ((VerticalJLabel) fParameterValueLabel).setVertical(true);
            font = fParameterValueLabel.getFont();
            // The value label is bold, while the number label keeps the style of its base font.
            fParameterValueLabel.setFont(new Font(font.getName(), Font.BOLD, 9));
            centerPanel.add(fParameterValueLabel);

            // Build up the icons
            fIcons = new Hashtable<>(10);

        }

    }
}
