/*
 * Makes a flat button whose border shows only while the pointer is over it and the button is
 * enabled. Every constructor calls init, which turns off border, focus and fill painting, installs
 * a RolloverButtonUI, and adds listeners that switch the model's rollover flag and border painting
 * together.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class RolloverButton extends JButton {
	public RolloverButton() {
		super();
		init();
	}

	public RolloverButton(String text) {
		super(text);
		init();
	}

	public RolloverButton(String text, Icon icon) {
		super(text, icon);
		init();
	}

	public RolloverButton(Icon icon) {
		super(icon);
		init();
	}

	public void init() {
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setUI(new RolloverButtonUI());
		final JButton button = this;
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me) {
				if (isEnabled()) {
					button.getModel().setRollover(true);
					button.setBorderPainted(true);
				}
			}

			public void mouseExited(MouseEvent me) {
				button.getModel().setRollover(false);
				button.setBorderPainted(false);
			}

			public void mousePressed(MouseEvent me) {
			}

			// Releasing also clears rollover, so after a click the border stays hidden until the
			// pointer leaves and enters again.
			public void mouseReleased(MouseEvent e) {
				button.getModel().setRollover(false);
				button.setBorderPainted(false);
			}
		});
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {

			}

			// Hides the border when the button leaves its component hierarchy.
			public void ancestorRemoved(AncestorEvent event) {
				setBorderPainted(false);				
			}

			public void ancestorMoved(AncestorEvent event) {

			}

		});
	}
}
