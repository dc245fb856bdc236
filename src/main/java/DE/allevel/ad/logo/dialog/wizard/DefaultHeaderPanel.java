package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Default header of a wizard, showing a title, an icon and a separator line.
 */
public class DefaultHeaderPanel extends AbstractWizardHeaderPanel {
	protected JLabel iconLabel;
	public JLabel textLabel;

	/**
		* Constructs the header with a title label, an optional icon and a separator.
		*/
	public DefaultHeaderPanel() {
		setLayout(new BorderLayout());

		iconLabel = new JLabel();
		// The leading slash makes this path resolve from the classpath root, not from this
		// package. If the resource is not found, getResource returns null and the label stays
		// without an icon.
		URL imageUrl = getClass().getResource("/CH/ifa/draw/images/sim.gif");
		if (imageUrl != null) {
			iconLabel.setIcon(new ImageIcon(imageUrl));
		}
		add(iconLabel, BorderLayout.EAST);

		textLabel = new JLabel("Title");
		Font font = textLabel.getFont();

		// Keeps the name and style of the label's default font and changes only the size, which is
		// 18 before scaling.
		textLabel.setFont(FontScaleUtil.getScaleFont(font.getName(), font.getStyle(), 18));


		textLabel.setForeground(Color.black);
		add(textLabel, BorderLayout.CENTER);

		JSeparator separator = new JSeparator();
		add(separator, BorderLayout.SOUTH);
		setBackground(Color.red);
	}
	/**
		* Sets the header from outside.
		* @param header is the title of the header
		*/
	public void setHeader(String header) {
		textLabel.setText(header);
	}
	/**
		* Ignores the given icon; the header keeps its own icon.
		* @param icon is the desired icon
		*/
	public void setIcon(Icon icon) {
	}

}
