/*
 * Renders a bar display element by delegating to one of two renderers chosen by the bar's
 * direction: 0 is horizontal, and any other value is vertical. Both draw the element's parameter
 * item through DetailsParameterDisplayCellRenderer. They then set their own colours and border and
 * prefix the value text with a localised bar label. The vertical renderer differs only in its
 * component layout, which draws the number and value labels vertically.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.VerticalJLabel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class BarDetailsParameterDisplayCellRenderer
		implements
			DisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	private static class HorBarDetailsDisplayCellRenderer extends
			DetailsParameterDisplayCellRenderer {

		@Override
		public Component getDisplayCellRendererComponent(
				LogoDisplay display,
				Object element,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {

			// The cast is unchecked; the outer renderer only calls this with a BarDisplayElement.
			// The base renderer is given the parameter item, not the bar element.
			BarDisplayElement barDisElement = (BarDisplayElement) element;
			Object parameterItem = barDisElement.getParameterItem();
			super.getDisplayCellRendererComponent(display, parameterItem,
					isSelected, hasFocus, row, column);

			if (isSelected) {
				setBackground(UIManager.getColor("Tree.selectionBackground"));
			} else {
				// Unselected bars get a fixed blue (RGB 128, 128, 255), which replaces the
				// background the base rendering set.
				setBackground(new Color(128, 128, 255));
			}

			// Draw the focus rectangle only if the row has the focus.

			if (hasFocus) {
				setBorder(display.getFocusBorder());
			} else {
				setBorder(fNoFocusBorder);
			}

			// Runs after the base rendering and prefixes whatever text that rendering left in the
			// value label. With the default text, a value "75" becomes "bar: 75".
			fParameterValueLabel.setText(Language.getString(
					"dialog.parameter.message.itemName.barGraphShort", "bar")
					+ ": " + fParameterValueLabel.getText());

			return this;
		}
	}

	private static class VerBarDetailsDisplayCellRenderer extends
			HorBarDetailsDisplayCellRenderer {

		@Override
		protected void InitComponent() {
			// Replaces the inherited layout: the icon on top, with the block number and value side
			// by side below it, both as vertical labels at the minimum display-cell font size.
			setLayout(new BorderLayout());

			fIconLabel = new JLabel();
			add(fIconLabel, BorderLayout.NORTH);

			Box centerPanel = new Box(BoxLayout.X_AXIS);
			add(centerPanel, BorderLayout.CENTER);

			fBlockNumberLabel = new VerticalJLabel();
			((VerticalJLabel) fBlockNumberLabel).setVertical(true);
			Font font = fBlockNumberLabel.getFont();
			fBlockNumberLabel
					.setFont(FontScaleUtil
							.getScaleFont(font.getName(), font.getStyle(),
									FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));
			centerPanel.add(fBlockNumberLabel);

			fParameterItemNameLabel = new JLabel();
			font = fParameterItemNameLabel.getFont();
			fParameterItemNameLabel
					.setFont(FontScaleUtil
							.getScaleFont(font.getName(), font.getStyle(),
									FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));

			fParameterValueLabel = new VerticalJLabel();
			((VerticalJLabel) fParameterValueLabel).setVertical(true);
			font = fParameterValueLabel.getFont();
			fParameterValueLabel
					.setFont(FontScaleUtil
							.getScaleFont(font.getName(), Font.BOLD,
									FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));
			centerPanel.add(fParameterValueLabel);

			// Starts a fresh icon cache for this renderer.
			fIcons = new Hashtable(10);
		}
	}

	/**
	 * One instance per direction, reused for every cell of that direction.
	 */
	DisplayCellRenderer fHorCellRenderer = new HorBarDetailsDisplayCellRenderer();
	DisplayCellRenderer fVerCellRenderer = new VerBarDetailsDisplayCellRenderer();

	@Override
	public Component getDisplayCellRendererComponent(
			LogoDisplay display,
			Object element,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
		if (element instanceof BarDisplayElement) {

			BarDisplayElement barDisElement = (BarDisplayElement) element;

			// direction 0 is horizontal
			if (0 == barDisElement.getDirection()) {

				return fHorCellRenderer.getDisplayCellRendererComponent(
						display, element, isSelected, hasFocus, row, column);
			} else {
				return fVerCellRenderer.getDisplayCellRendererComponent(
						display, element, isSelected, hasFocus, row, column);
			}
		}

		// Elements that are not bars produce no component.
		return null;
	}
}
