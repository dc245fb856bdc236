package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Stellt einen Button aus einer Action und einer Actiongroup zusammen. Ist
 * eigentlich ein Container, in dem zwei Buttons untergebracht sind. Einer fuer
 * die Action, der andere fuer die Actiongroup.
 */
public class DropdownButton extends RolloverButton implements
		PopupMenuListener, ActionGroupListener {
	/**
	 * Stays null with the no-argument constructor.
	 */
	protected ActionGroup fActionGroup;

	protected JButton fActionButton;

	protected JToggleButton fMenuButton;

	protected LogoJPopupMenu fPopupMenu;

	protected boolean fBorderFrozen;
	protected boolean fBorderPainted;

	/**
	 * Wird aufgerufen, wenn eine Action der ActionGroup hinzugefuegt worden
	 * ist. Schaltet den PopupMenuButton ein.
	 */
	public void actionAdded(ActionGroupEvent e) {
		// Both listener methods apply the same rule: the menu button is enabled only while the
		// group has actions.
		getMenuButton()
				.setEnabled(((ActionGroup) e.getSource()).getActionCount() > 0);
	}

	/**
	 * Wird aufgerufen, wenn eine Action der ActionGroup entfernt worden ist.
	 * Schaltet den PopupMenuButton aus, wenn keine Action mehr vorhanden ist.
	 */
	public void actionRemoved(ActionGroupEvent e) {
		getMenuButton()
				.setEnabled(((ActionGroup) e.getSource()).getActionCount() > 0);
	}

	/**
	 * Konstruktor
	 */
	public DropdownButton() {
		// The super call keeps this false out of fBorderPainted and away from the inner buttons.
		super.setBorderPainted(false);
		setFocusPainted(false);
		setLayout(new BorderLayout());
		add(getActionButton(), BorderLayout.CENTER);
		add(getActionGroupButton(), BorderLayout.EAST);
		setBorder(null);
		setMargin(new Insets(0, 0, 0, 0));

		// menuButtonPressed and the mouseEntered handler below use fPopupMenu, so setPopupMenu
		// must be called before the menu button is pressed or the mouse enters.
		getActionGroupButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				menuButtonPressed();
			}
		});

		// Through the overridden addMouseListener, this handler sits on both inner buttons. It
		// resets the toggle once the popup has closed by other means, so the next press opens it
		// again.
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (!fPopupMenu.isVisible()) {
					getActionGroupButton().setSelected(false);
				}
			}
		});
	}

	/**
	 * Konstruktor mit direktem initialisieren der ActionGroup.
	 * 
	 * @param actionGroup
	 *            Die zugehoerige ActionGroup.
	 */
	public DropdownButton(ActionGroup actionGroup) {
		this();

		fActionGroup = actionGroup;

		setPopupMenu(new LogoJPopupMenu(actionGroup));
		getMenuButton().setEnabled(fActionGroup.getActionCount() > 0);
		// Keeps the menu button's enabled state in step with the group's action count.
		fActionGroup.addActionGroupListener(this);
	}

	/**
	 * Ueberladen um stets die Buttons zu finden. Da der Mousevent sowohl an
	 * ActionButton als auch an MenuButton durchgereicht wird.
	 */
	public void addMouseListener(MouseListener l) {
		// Listeners go to the inner buttons only, since they receive the mouse events rather than
		// this container.
		getActionButton().addMouseListener(l);
		getActionGroupButton().addMouseListener(l);
	}

	/**
	 * Hole den ActionButton, in dem die zugeordnete Action eingepackt ist.
	 * 
	 * @return der ActionButton (muss gerendert werden!)
	 */
	public JButton getActionButton() {
		// The buttons are created lazily, so the getters work no matter when they are first
		// called.
		if (fActionButton == null) {
			fActionButton = new JButton();
			fActionButton.setFocusPainted(false);
			fActionButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return fActionButton;
	}

	/**
	 * Hole den Button, ueber den die zugeordnete ActionGroup geoeffnet wird.
	 * 
	 * @return der JToggleButton (muss gerendert werden!)
	 */
	public JToggleButton getActionGroupButton() {
		// Shares fMenuButton with getMenuButton; whichever is called first creates it.
		if (fMenuButton == null) {
			fMenuButton = new JToggleButton(Global.getIcon("DownArrowSmall.gif"));
			fMenuButton.setFocusPainted(false);
			fMenuButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return fMenuButton;
	}

	/**
	 * Abfrage der max. Groesse.
	 * 
	 * @return die max. Komponentenbox.
	 */
	public Dimension getMaximumSize() {
		// Maximum and preferred size both equal the minimum size, so layouts do not stretch the
		// button.
		return getMinimumSize();
	}

	/**
	 * Hole den PopupMenuButton, in dem die zugeordnete ActionGroup umgesetzt
	 * wird und als PopupMenu benutzt wird.
	 * 
	 * @return der MenuButton (muss gerendert werden!)
	 */
	public JToggleButton getMenuButton() {
		if (fMenuButton == null) {
			fMenuButton = new JToggleButton(Global.getIcon("DownArrowSmall.gif"));
			fMenuButton.setFocusPainted(false);
			fMenuButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return fMenuButton;
	}

	/**
	 * Abfrage der bevorzugten Groesse.
	 * 
	 * @return die bevorzugte Komponentenbox.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * Abfrage des Umrahmungsstatus.
	 * 
	 * @return der Umrahmungsstatus.
	 */
	public boolean isBorderFrozen() {
		return fBorderFrozen;
	}

	/**
	 * Zeigt an, ob die Komponente sensitiv ist. Massgeblich ist der
	 * ActionButton.
	 */
	public boolean isEnabled() {
		// Only the action button decides, so a disabled action button also blocks the menu.
		return getActionButton().isEnabled();
	}

	/**
	 * Action fuer das PopupMenu
	 */
	protected void menuButtonPressed() {
		if (!isEnabled()) {
			return;
		}
		if (getActionGroupButton().isSelected()) {
			Rectangle r = getBounds();
			// Opens the popup at the left edge, directly below this component.
			fPopupMenu.show(this, 0, r.height);
			// While frozen, setBorderPainted only records the requested state.
			// popupMenuWillBecomeInvisible applies it again once the popup closes.
			setBorderFrozen(true);
		} else {
			fPopupMenu.setVisible(false);
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		setBorderFrozen(false);
		setBorderPainted(fBorderPainted);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Muss ueberladen werden, da die MouseListener nicht direkt am Container
	 * registriert sind.
	 */
	public void removeMouseListener(MouseListener l) {
		getActionButton().removeMouseListener(l);
		getMenuButton().removeMouseListener(l);
	}

	/**
	 * Setze den Umrahmungsstatus.
	 * 
	 * @param newBorderFrozen
	 *            Dieser Wert zeigt an, ob die Umrahmung des DropdownButtons
	 *            veraendert wird oder eben nicht.
	 */
	public void setBorderFrozen(boolean newBorderFrozen) {
		fBorderFrozen = newBorderFrozen;
	}

	public void setBorderPainted(boolean b) {
		fBorderPainted = b;
		if (isBorderFrozen()) {
			return;
		}
		getActionButton().setBorderPainted(b);
		getActionGroupButton().setBorderPainted(b);
	}

	public void setEnabled(boolean b) {
		// Reads the fields directly, so both buttons and fPopupMenu must already exist. Here the
		// menu rule counts popup components, not actions in the group.
		fActionButton.setEnabled(b);
		// Der MenuButton wird nur eingeschaltet, wenn das PopupMenu Eintraege hat
		fMenuButton.setEnabled(b && fPopupMenu.getComponentCount() > 0);
	}

	public void setPopupMenu(LogoJPopupMenu popupMenu) {
		fPopupMenu = popupMenu;
		// This listener is what unfreezes the border when the popup closes. A menu that is
		// replaced keeps its listener.
		popupMenu.addPopupMenuListener(this);
	}

	public LogoJPopupMenu getPopupMenu() {
		return fPopupMenu;
	}

}
