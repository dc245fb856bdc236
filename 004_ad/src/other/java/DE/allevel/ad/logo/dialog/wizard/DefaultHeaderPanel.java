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
 * This is a default header panel that can be used by the wizard to show the
 * current wizard dialog title.
 *
 */
public class DefaultHeaderPanel extends AbstractWizardHeaderPanel {

    /**
     * Label showing the header icon.
     */
    protected JLabel iconLabel;

    /**
     * Label for showing the title text of the wizard.
     */
    public JLabel textLabel;

    /**
     * Default ctor.
     */
    public DefaultHeaderPanel() {


        setLayout(new BorderLayout());

        iconLabel = new JLabel();
        // The leading slash resolves the path from the classpath root. If the image is missing,
        // the label stays empty and takes no icon space.
        URL url = this.getClass().getResource("/CH/ifa/draw/images/sim.gif");
        if (url != null) {
            iconLabel.setIcon(new ImageIcon(url));
        }
        add(iconLabel, BorderLayout.EAST);

        textLabel = new JLabel("Title");

        Font font = textLabel.getFont();
        // Keeps the default font family and style and only sets the size to 18 points.
        textLabel.setFont(new Font(font.getName(), font.getStyle(), 18));
        textLabel.setForeground(Color.black);
        add(textLabel, BorderLayout.CENTER);
        add(new JSeparator(), BorderLayout.SOUTH);

        setBackground(Color.red);
    }

    /**
     * Sets the header text.
     *
     * @param header the new header.
     */
    public void setHeader(String header) {
        textLabel.setText(header);
    }

    /**
     * Does nothing; the icon is not used.
     *
     * @param icon the icon.
     */
    public void setIcon(Icon icon) {

    }
}
