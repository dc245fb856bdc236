/*
 * Builds a wizard header with a large black title in the center, an icon on the right loaded from
 * a classpath image, and a separator along the bottom, all on a gray background. setHeader changes
 * the title, and setIcon does nothing, so the loaded icon stays.
 */
package DE.allevel.ad.logo.dialog.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * The default header for a wizard.
 */
public class DefaultHeaderPanel extends AbstractWizardHeaderPanel {
	protected JLabel iconLabel;
	public JLabel textLabel;
	
public DefaultHeaderPanel() {
	setLayout(new BorderLayout());

	iconLabel = new JLabel();
	URL url = getClass().getResource("/CH/ifa/draw/images/sim.gif");
	// A missing resource gives a null URL, and the label stays without an icon.
	if (url != null) {
		iconLabel.setIcon(new ImageIcon(url));
	}
	add(iconLabel, BorderLayout.EAST);
	textLabel = new JLabel("Title"); //$NON-NLS-1$
	Font font = textLabel.getFont();
	// Keeps the font family and style but sets the size to 18 points.
	textLabel.setFont(new Font(font.getName(), font.getStyle(), 18));
	textLabel.setForeground(Color.black);
	add(textLabel, BorderLayout.CENTER);	
	add(new JSeparator(), BorderLayout.SOUTH);
	setBackground(Color.gray);
}
public void setHeader(String header) { 	
	textLabel.setText(header);
}
public void setIcon(Icon icon) {
	// this class uses a fixed icon
}
}
