package DE.allevel.ad.logo.app.comp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class represents a specific rollover button that has rollover effects
 * without turning the rollover effect on other components.
 */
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

	/**
	 * Sets up the flat look and the rollover behaviour of the button.
	 */
	public void init() {
		this.setBorderPainted(false);
		this.setFocusPainted(false);
		this.setContentAreaFilled(false);
		this.setUI(new RolloverButtonUI());

		final JButton button = this;
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me) {
				// We only bother if button is enabled
				if (RolloverButton.this.isEnabled()) {
					button.getModel().setRollover(true);
					button.setBorderPainted(true);
				} // end if
			} // end method

			public void mouseExited(MouseEvent me) {
				button.getModel().setRollover(false);
				button.setBorderPainted(false);
			} // end method

			public void mousePressed(MouseEvent me) {
			} // end method

			public void mouseReleased(MouseEvent e) {
				// Clearing the rollover on release hides the border after a click, even while the
				// mouse is still over the button.
				button.getModel().setRollover(false);
				button.setBorderPainted(false);
			} // end method

		}); // end inner class

		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				// do nothing
			} // end of ancestorAdded ()

			public void ancestorRemoved(AncestorEvent event) {
				// No mouseExited may arrive when the button leaves the hierarchy. The border is
				// cleared so it is not still shown when the button is added again.
				RolloverButton.this.setBorderPainted(false);
			} // end of ancestorRemoved(AncestorEvent)

			public void ancestorMoved(AncestorEvent event) {
				// do nothing
			} // end of ancestorMoved ()
		}); // end inner class
	}
}
