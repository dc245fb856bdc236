/*
 * Draws one analog-input element of a LogoDisplay: the block icon on the left, and the block
 * number above the block's computed analog value in the centre. The single panel is refilled and
 * returned for every cell. Icons are cached per element, so each is scaled only once.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.block.AnalogInputBlock;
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

public class AIDetailsParameterDisplayCellRenderer extends JPanel
		implements
			DisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	private boolean fExceptionAlreadyShown;
	/**
	 * Keyed by display element, so caching depends on that type's equals and hashCode.
	 */
	protected Map fIcons;
	protected JLabel fIconLabel;
	protected JLabel fBlockNumberLabel;
	protected JLabel fParameterValueLabel;
	/**
	 * One-pixel empty margin used when the cell has no focus.
	 */
	protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public AIDetailsParameterDisplayCellRenderer() {
		setLayout(new BorderLayout());

		fIconLabel = new JLabel();
		add(fIconLabel, BorderLayout.WEST);

		Box centerPanel = new Box(BoxLayout.Y_AXIS);
		add(centerPanel, BorderLayout.CENTER);

		fBlockNumberLabel = new JLabel();
		Font font = fBlockNumberLabel.getFont();
		fBlockNumberLabel
				.setFont(FontScaleUtil
						.getScaleFont(font.getName(), font.getStyle(),
								FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));
		centerPanel.add(fBlockNumberLabel);

		fParameterValueLabel = new JLabel();
		font = fParameterValueLabel.getFont();
		fParameterValueLabel.setFont(FontScaleUtil.getScaleFont(
				font.getName(), Font.BOLD, font.getSize()));
		centerPanel.add(fParameterValueLabel);

		fIcons = new Hashtable(10);
	}
	@Override
	public Component getDisplayCellRendererComponent(
			LogoDisplay display,
			Object element,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

		// Any other element type gets this panel back unchanged, still showing whatever the
		// previous call put in it.
		if (element instanceof AIDisplayElement) {

			AIDisplayElement aiDisp = (AIDisplayElement) element;
			AnalogInputBlock block = aiDisp.getBlock();
			Icon icon = (Icon) fIcons.get(aiDisp);

			if (null == icon) {

				icon = ImageScaleUtil
						.getInstance()
						.getScaleIcon(
								block.getIconName(),
								ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
				fIcons.put(aiDisp, icon);
			}

			fIconLabel.setIcon(icon);

			double value = block.calculateAnalogValue();
			// String.valueOf gives Java's double text; for example, 12.5 shows as "12.5" and 3
			// shows as "3.0".
			String valueText = String.valueOf(value);
			String blockNumberText = block.getNumberString();
			fBlockNumberLabel.setText(blockNumberText);
			fParameterValueLabel.setText(valueText);

			// Gray is the base colour; a selected cell takes the look-and-feel tree selection
			// colour instead.
			setBackground(Color.GRAY);
			if (isSelected) {
				setBackground(UIManager.getColor("Tree.selectionBackground"));
			}
			// Draw the focus rectangle only if the row has the focus.

			if (hasFocus) {
				setBorder(display.getFocusBorder());
			} else {
				setBorder(fNoFocusBorder);
			}
			setOpaque(true);
			// Marks the layout stale because the new label texts may need different widths.
			invalidate();
		} // if

		return this;
	} // getDisplayCellRendererComponent()
}
