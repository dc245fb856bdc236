/*
 * A content panel that styles each component as it is added: a scaled font, a fixed preferred
 * height and a background, chosen by component type. It also passes its enabled state down to its
 * direct children. Its own background, like the other raster panels', is limited to the group or
 * component palette color.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RecursivePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public RecursivePanel() {
		super();
		this.setFont(FontScaleUtil.getScaleFont());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Reaches only direct children. Nested containers pass the state further only if they
		// override setEnabled themselves, as RecursivePanel does.
		int nmembers = this.getComponentCount();
		for (int i = 0; i < nmembers; i++) {
			Component m = this.getComponent(i);
			m.setEnabled(enabled);
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// Every add overload goes through addImpl, so this styling applies however a component is
		// added. The first matching type wins: a JLabel, for example, gets a font and right
		// alignment but no height.
		super.addImpl(comp, constraints, index);
		if (comp instanceof JTextField) {
			comp.setFont(FontScaleUtil.getScaleFont());
			this.setPreferredHeight(comp, LayoutUtils.JTEXT_FIELD_HEIGHT);
		} else if (comp instanceof JButton) {
			comp.setFont(FontScaleUtil.getScaleFont());
			this.setPreferredHeight(comp, LayoutUtils.BUTTON_HEIGHT);
			this.setComponentBackground(comp);
		} else if (comp instanceof JLabel) {
			comp.setFont(FontScaleUtil.getScaleFont());
			((JLabel) comp).setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (comp instanceof JCheckBox) {
			comp.setFont(FontScaleUtil.getScaleFont());
			this.setPreferredHeight(comp, LayoutUtils.JCHECK_BOX_HEIGHT);
			this.setComponentBackground(comp);
		} else if (comp instanceof JRadioButton) {
			comp.setFont(FontScaleUtil.getScaleFont());
			this.setPreferredHeight(comp, LayoutUtils.JRADIO_BUTTON_HIEGHT);
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if (comp instanceof JPanel && !(comp instanceof RasterGroupPanel)) {
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if (comp instanceof JTextArea) {
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		} else if (comp instanceof JComboBox
				|| comp instanceof RasterTooltipJComboBox) {
			comp.setFont(FontScaleUtil.getScaleFont());
			this.setPreferredHeight(comp, LayoutUtils.JTEXT_COMOBOX_HEIGHT);
		}
	}

	@Override
	public void setBackground(Color c) {
		if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(c)) {
			c = RasterConstants.RASTER_COMPONENT_BACKGROUND;
		}
		super.setBackground(c);
	}

	/**
	 * Keeps the current preferred width, measured after the font change above, and pins only the
	 * height. Because the size is now fixed, later text changes no longer resize the component.
	 */
	private void setPreferredHeight(Component comp, int height) {
		Dimension size = comp.getPreferredSize();
		size.height = height;
		comp.setPreferredSize(size);
	}

	private void setComponentBackground(Component comp) {
		// Components already set to the group background keep it; all others get the component
		// background.
		if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(comp.getBackground())) {
			comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		}
	}
}
