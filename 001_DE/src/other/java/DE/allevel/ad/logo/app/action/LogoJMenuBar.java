package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.comp.LogoJMenu;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This is a StandardMenuBar.
 * It is created from.
 * a)	several xxxActionGroups,
 * b) by calling createMenuBar() with one massive ActionGroup
 */
public class LogoJMenuBar extends JMenuBar
{
	/**
	 * Held weakly so the menu bar does not keep the group alive; get() may return null. It is only
	 * set by the one-argument constructor.
	 */
	protected WeakReference fActionGroupReference;

	public LogoJMenuBar()
	{
		super();
	}

	public LogoJMenuBar(ActionGroup actionGroup)
	{
		fActionGroupReference = new WeakReference(actionGroup);

		createMenuBar(actionGroup);
	}

	/**
	 * Appends a new menu, containing the items in the actionGroup.
	 */
	public JMenu add(ActionGroup actionGroup)
	{
		LogoJMenu logoMenu = new LogoJMenu(actionGroup);

		super.add(logoMenu);

		// Assign the strings and the help ID of the menu.
		String textKey = (String) actionGroup.getValue("textKey"); //$NON-NLS-1$
		String defaultText =
		(String) actionGroup.getValue("defaultText"); //$NON-NLS-1$

		// The text key doubles as the help ID. Without it the menu gets neither translated text
		// nor a help ID.
		if (textKey != null) {
			setStringAndAccelerator(logoMenu, textKey, defaultText);
			CSH.setHelpIDString(logoMenu, textKey);
		}

		return logoMenu;
	}

	/**
	Closes all open pullrights in the menu.
	*/
	public void closeAllMenus()
	{
		for (int i = 0; i < getMenuCount(); i++)
		{
			closeMenuRecursive(getMenu(i));
		}
	}

	protected void closeMenuRecursive(JMenu menu)
	{
		Component c = null;

		// Submenus are only visited below a visible popup; submenus of a hidden menu are left as
		// they are.
		if (menu.getPopupMenu().isVisible())
		{
			menu.getPopupMenu().setVisible(false);

			for (int i = 0; i < menu.getMenuComponentCount(); i++)
			{
				c = menu.getMenuComponent(i);

				if ( c instanceof JMenu )
					closeMenuRecursive((JMenu)c);
			}
		}
	}

	protected void createMenuBar(ActionGroup actionGroup)
	{
		// Clearing first makes a rebuild replace the menus instead of appending to them. A null
		// group leaves an empty bar.
		removeAll();

		if (actionGroup == null)
			return;

		// Every element of the group must itself be an ActionGroup, or the cast fails.
		Iterator i = actionGroup.getActions().iterator();
		while (i.hasNext())
			add((ActionGroup) i.next());
	}

	/**
	 * Sets the menu item text, and optionally the accelerator.
	 * Also sets the menu item mnemonic, if there is one.
	 */
	protected void setStringAndAccelerator(
	JMenuItem item,
	String resourceKey,
	String defaultString )
	{
		KeyStroke ks = null;
		Hashtable ht = new Hashtable();
		// KeyStroke and KeyEvent.
		// KeyStroke will be used for the accelerator,
		// KeyEvent will be used for the Mnemonic.

		if (defaultString == null)
			defaultString = resourceKey;

		String str =
		Language.getStringAndAccelerator(resourceKey, defaultString, ht);

		item.setText(str);

		// Both the "KeyEvent" and "KeyStroke" entries are optional; each is applied only if
		// present.
		Integer keyEvent = (Integer) ht.get("KeyEvent"); //$NON-NLS-1$

		if (keyEvent != null)
			item.setMnemonic(keyEvent.intValue());

		KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke"); //$NON-NLS-1$

		if ( keyStroke != null )
		{
			item.setAccelerator(keyStroke);
		}
	}

	// Unregisters the menu items of all menus from their actions.
	public void unregisterMenuItemsForActions()
	{
		// Relies on every child being a LogoJMenu, as created by add(ActionGroup).
		Component[] c = getComponents();
		//iterate over all menus.
		for (int i=0; i< c.length; i++)
		{
			((LogoJMenu)c[i]).unregisterMenuItemsForActions();
		}
	}
}
