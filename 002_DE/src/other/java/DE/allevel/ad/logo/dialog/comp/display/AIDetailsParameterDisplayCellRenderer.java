/*
 * Renders one analog input display element as a cell. An icon sits on the left, and in the center
 * the block number in a 9-point font is stacked above the block's current analog value in bold.
 * Each call refills the same panel and labels from the element and returns the panel itself, so
 * the caller must paint it before the next call. Icons are loaded once per element and kept for
 * the life of the renderer.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.block.AnalogInputBlock;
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

public class AIDetailsParameterDisplayCellRenderer extends JPanel implements
		DisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	private boolean fExceptionAlreadyShown;

	/**
	 * Icon cache keyed by display element, so an element's icon is loaded by name only the first
	 * time that element is rendered.
	 */
	protected Map fIcons;

	protected JLabel fIconLabel;

	protected JLabel fBlockNumberLabel;

	protected JLabel fParameterValueLabel;

	protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public AIDetailsParameterDisplayCellRenderer() {
		setLayout(new BorderLayout());

		// icon
		fIconLabel = new JLabel();
		add(fIconLabel, BorderLayout.WEST);

		Box centerPanel = new Box(BoxLayout.Y_AXIS);
		add(centerPanel, BorderLayout.CENTER);

		// block number
		fBlockNumberLabel = new JLabel();
		Font font = fBlockNumberLabel.getFont();
		fBlockNumberLabel.setFont(new Font(font.getName(), font.getStyle(), 9));
		centerPanel.add(fBlockNumberLabel);

		// parameter value
		fParameterValueLabel = new JLabel();
		font = fParameterValueLabel.getFont();
		fParameterValueLabel.setFont(new Font(font.getName(), Font.BOLD, font
				.getSize()));
		centerPanel.add(fParameterValueLabel);

		// init map
		fIcons = new Hashtable(10);

	}

	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object element, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// For elements of any other type, the panel is returned as the previous call left it.
		if (element instanceof AIDisplayElement) {
			AIDisplayElement aiDisp = (AIDisplayElement) element;

			// block
			AnalogInputBlock block = aiDisp.getBlock();

			// icon
			Icon icon = (Icon) fIcons.get(aiDisp);

			if (icon == null) {
				// try to load icon
				icon = Global.getIcon(block.getIconName());
				fIcons.put(aiDisp, icon);
			}
			fIconLabel.setIcon(icon);

			double value = block.calculateAnalogValue();
			// The double is shown in full form, so an analog value of 50 displays as 50.0.
			String valueText = String.valueOf(value);
			String blockNumberText = block.getNumberString();

			fBlockNumberLabel.setText(blockNumberText);
			fParameterValueLabel.setText(valueText);

			// what's the right color?
			setBackground(Color.gray);

			// Gray is set on every call first, so a cell rendered after a selected one does not
			// keep the selection color.
			if (isSelected) {
				setBackground(UIManager.getColor("Tree.selectionBackground"));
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
		return this;
	}
}
