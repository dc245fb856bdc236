/*
 * Menu bar built from an ActionGroup whose children are themselves ActionGroups, each turned into
 * a LogoJMenu painted in the bar colour. Menu text, mnemonic and accelerator come from Language
 * using the group's TEXT_KEY and DEFAULT_TEXT values, and the text key also becomes the help ID.
 * closeAllMenus hides open popups recursively, and unregisterMenuItemsForActions delegates to each
 * menu.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.comp.LogoJMenu;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class LogoJMenuBar extends JMenuBar
{
	/**
	 * Only the group constructor sets this; the reference is weak, so the bar does not keep the
	 * group reachable.
	 */
	protected WeakReference	fActionGroupReference;
	
		private Color menuBarColr;

	/**
	 * Leaves the bar empty; menus are added later through add(ActionGroup).
	 */
	public LogoJMenuBar(Color color)
	{
		super();

		menuBarColr = color;
	}
	
	public LogoJMenuBar(ActionGroup aActionGroup, Color color)
	{
		super();

 		this.menuBarColr = color;
		fActionGroupReference	=	new WeakReference(aActionGroup);
		createMenuBar(aActionGroup);
	}


	
	public JMenu	add(ActionGroup aActionGroup)
	{
		LogoJMenu	logoMenu	= new LogoJMenu(aActionGroup);
		
		logoMenu.setBackground(menuBarColr);
		
		super.add(logoMenu);
				
		// Without a TEXT_KEY the menu is added with no text and no help ID.
		String	textKey	=	(String)aActionGroup.getValue(LogoAction.TEXT_KEY);
		String	defaultText	=	(String)aActionGroup.getValue(LogoAction.DEFAULT_TEXT);
		if (textKey != null) 
		{
			setStringAndAccelerator(logoMenu, textKey, defaultText);
			CSH.setHelpIDString(logoMenu, (String)textKey);
		}
		
		return logoMenu;
	}
	
	/**
	 * Closes all opened menus
	 */
	public void closeAllMenus()
		{
			// Go over the root menus
			for (int i = 0; i < getMenuCount(); i++)
				closeMenuRecursive(getMenu(i));
		}
	/**
	 * Closes all opened subenus of a menu
	 */
	protected void closeMenuRecursive(JMenu menu)
		{
			// Only open menus are hidden, and recursion descends only beneath them, since a closed
			// menu's submenus cannot be showing.
			Component c = null;
			// If this menu is opened
			if (menu.getPopupMenu().isVisible())
			{
				// Close it
				menu.getPopupMenu().setVisible(false);
				// Go over all subelements
				for (int a = 0; a < menu.getMenuComponentCount(); a++)
					if ((c = menu.getMenuComponent(a)) instanceof JMenu)
						// And recursively close them
						closeMenuRecursive((JMenu)c);
			}
	}
	protected void createMenuBar(ActionGroup aActionGroup)
	{
		// removeAll runs before the null check, so a null group yields an empty bar.
		removeAll();
				
		if (aActionGroup == null)
			return;
		
		// Every element returned by getActions must be an ActionGroup, or the cast fails.
		Iterator	i	=	((ActionGroup)aActionGroup).getActions().iterator();
		
		while (i.hasNext())
		{
			add((ActionGroup)i.next());
		}
	}
	protected void setStringAndAccelerator(JMenuItem menuItem, String resourceKey, String defaultString)
	{
		KeyStroke		ks	=	null;
		Hashtable		ht	=	new Hashtable();

		// With no default text, the resource key itself serves as the fallback.
		if (defaultString == null)
			defaultString = resourceKey;
		// Language fills ht with an optional "KeyEvent" Integer used as the mnemonic and an
		// optional "KeyStroke" used as the accelerator; missing entries leave the item unchanged.
		String	str	=	Language.getStringAndAccelerator(resourceKey, defaultString, ht);
		menuItem.setText(str);
		
		Integer	keyEvent	=	(Integer)ht.get("KeyEvent");
		if (keyEvent != null)
			menuItem.setMnemonic(keyEvent.intValue());	
			
		KeyStroke	keyStroke	=	(KeyStroke)ht.get("KeyStroke");
		if (keyStroke != null)
			menuItem.setAccelerator(keyStroke);
	}
	public void unregisterMenuItemsForActions()
		{
			
			// Each component is cast to LogoJMenu, which holds for menus added through
			// add(ActionGroup).
			Component[] c = getComponents();
			
			for(int i = 0; i < c.length; i++)
				 ((LogoJMenu)c[i]).unregisterMenuItemsForActions();
		}
	
}
