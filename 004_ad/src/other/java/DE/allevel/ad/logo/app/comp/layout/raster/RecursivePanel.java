/*
 * Styles each component as it is added, picking its font and background by type and adjusting the
 * preferred height of text fields and buttons, and passes enabling or disabling on to its direct
 * children. The panel's own background is always forced to one of two raster colours, and buttons
 * and check boxes that already carry the group colour keep it.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel that passes its enabled state on to its children and styles added components.
 */
public class RecursivePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public RecursivePanel() {
		super();
		this.setFont(RasterConstants.LABEL_FONT);
	}

	/**
	 * @param flag
	 *            -
	 */
	@Override
	public void setEnabled(boolean flag) {

		super.setEnabled(flag);

		int nmembers = this.getComponentCount();

		// Only direct children are switched here; a nested RecursivePanel carries the flag further
		// down through its own override, while other containers stop at this level.
		for (int i = 0; i < nmembers; i++) {
			Component m = this.getComponent(i);
			m.setEnabled(flag);
		}
	}

	/**
	 * @param comp
	 *            -
	 * @param constraint
	 *            -
	 * @param index
	 *            -
	 */
	@Override
	protected void addImpl(Component comp, Object constraint, int index) {

		super.addImpl(comp, constraint, index);

		// The component is already added when styling starts, and only the first matching type
		// applies, so a component matching several branches is styled once.
		if (comp instanceof JTextField) {

			comp.getPreferredSize().height = 20;
			comp.setFont(RasterConstants.LABEL_FONT);

		} else if (comp instanceof JButton) {

			comp.getPreferredSize().height = 22;
			comp.setFont(RasterConstants.LABEL_FONT);
			setComponentBackground(comp);

		} else if (comp instanceof JLabel) {

			comp.setFont(RasterConstants.LABEL_FONT);
			((JLabel) comp).setHorizontalAlignment(SwingConstants.RIGHT);

		} else if (comp instanceof JCheckBox) {

			comp.setFont(RasterConstants.LABEL_FONT);
			setComponentBackground(comp);

		} else if (comp instanceof JRadioButton) {

			comp.setFont(RasterConstants.LABEL_FONT);
			// Unlike buttons and check boxes, radio buttons lose any group background here.
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if ((comp instanceof JPanel) && !(comp instanceof RasterGroupPanel)) {

			// Group panels are left out and keep whatever background they already have.
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if (comp instanceof JTextArea) {

			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if ((comp instanceof JComboBox) || (comp instanceof RasterTooltipJComboBox)) {

			comp.setFont(RasterConstants.LABEL_FONT);
		}

	}

	/**
	 * Keeps the group background; any other colour is replaced by the
	 * component background.
	 * 
	 * @param c -
	 */
	@Override
	public void setBackground(Color c) {

		// Any colour other than the group background, null included, ends up as the component
		// background; for example, passing the group colour keeps it, while passing null sets the
		// component colour.
		if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(c)) {

			c = RasterConstants.RASTER_COMPONENT_BACKGROUND;
		}
		super.setBackground(c);
	}

	/**Sets the component background.
	 * @param comp
	 *            -
	 */
	private void setComponentBackground(Component comp) {

		// A component already showing the group colour is left as it is; any other colour, or
		// none, is replaced.
		if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(comp.getBackground())) {

			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		}
	}

}
