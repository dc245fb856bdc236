/*
 * Border-layout panel that frames one child: struts give a configurable left indent, 12 by
 * default, and a fixed 12-pixel right gap, and the one-argument add always targets the centre. Any
 * background other than the raster group colour becomes the component background colour.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

public class LeftIndentMotherPanel extends JPanel {

	@Override
	public Component add(Component comp) {
		this.add(comp, BorderLayout.CENTER);
		return comp;
	}
	

	public LeftIndentMotherPanel() {
		this(12);
	}

	public LeftIndentMotherPanel(int leftIndent) {
		setLayout(new BorderLayout(0, 0));
		add(Box.createHorizontalStrut(leftIndent), BorderLayout.WEST);
		add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
		add(Box.createHorizontalStrut(12), BorderLayout.EAST);
		add(Box.createHorizontalStrut(0), BorderLayout.NORTH);
	}
	
	public void setBackground(Color c) {
	    if (RasterConstants.RASTER_GROUP_BACKGROUND.equals(c)) {
			super.setBackground(c);
		} else {
			super.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		}
	}

}
