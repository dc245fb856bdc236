/*
 * Builds a Swing menu bar from an action group. Each member of the top group becomes a LogoJMenu
 * whose label, mnemonic and accelerator come from its text key through Language, and whose help ID
 * is that key. The bar can also hide open popups down the menu tree and tell each menu to
 * unregister its items.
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
	 * Holds the group through a weak reference, so the bar does not keep it reachable.
	 */
	protected WeakReference fActionGroupReference;
	private Color menuBarColr;
    public LogoJMenuBar(Color color) {
        super();
        menuBarColr = color;
    }

	public LogoJMenuBar(ActionGroup actionGroup,Color color)
	{
		super();
		menuBarColr = color;
		fActionGroupReference = new WeakReference(actionGroup);
		createMenuBar( actionGroup );
	}
	
	
	/**
	 * Menu colours are fixed here, with the bar's colour as background and black text. Without a
	 * text key, this method gives the menu neither label text nor a help ID.
	 */
	public JMenu add(ActionGroup actionGroup) 
	{
		LogoJMenu logoMenu = new LogoJMenu(actionGroup);
        logoMenu.setBackground(menuBarColr);
        logoMenu.setForeground(Color.black);
		super.add(logoMenu);
	
		String textKey = (String) actionGroup.getValue(LogoAction.TEXT_KEY);
		String defaultText = (String) actionGroup.getValue(LogoAction.DEFAULT_TEXT);

		if (textKey != null) 
		{
			setStringAndAccelerator(logoMenu, textKey, defaultText);
			CSH.setHelpIDString(logoMenu, textKey);
		}
		return logoMenu;
	}
	
	
	public void closeAllMenus() 
	{
		for ( int i = 0; i < this.getMenuCount(); i ++ )
		{
			closeMenuRecursive( this.getMenu(i) ); 			
		}		
	}
	
	
	protected void closeMenuRecursive( JMenu menu )
	{
		Component c = null;
		
		// Descends only below a visible popup; submenus of a hidden menu are left as they are.
		if ( menu.getPopupMenu().isVisible() ) 
		{			
			menu.getPopupMenu().setVisible(false);
			
			for ( int i = 0; i < menu.getMenuComponentCount(); i ++ ) 
			{
				c = menu.getMenuComponent(i);
				
				if ( c instanceof JMenu ) 
				{
					closeMenuRecursive( (JMenu) c );
				}				
			}
		}
	}
	
	
	protected void createMenuBar(ActionGroup actionGroup)
	{
		// Clearing first makes a rebuild replace the old menus, and a null group leaves the bar
		// empty.
		removeAll();
		
		if (actionGroup == null) 
		{
			return;
		}
		Iterator i = actionGroup.getActions().iterator();
	
		while (i.hasNext()) 
		{
			// Every top-level entry must be an ActionGroup, or the cast fails.
			this.add( (ActionGroup)i.next() );
		}
	}	
 	
	
	protected void setStringAndAccelerator(	JMenuItem item, 
											String resourceKey, 
											String defaultString) 
	{
		KeyStroke ks = null;
		String str;	
		Hashtable ht = new Hashtable ();		
		
		// With no default text, the key itself becomes the fallback label.
		if ( defaultString == null )
		{
			defaultString = resourceKey;  // If there is no string, use the same key...
		}
		// Language fills ht. A "KeyEvent" Integer sets the mnemonic and a "KeyStroke" entry sets
		// the accelerator, each only when present.
		str = Language.getStringAndAccelerator (resourceKey, defaultString, ht );
		item.setText(str);

		Integer ke = (Integer)ht.get ( "KeyEvent" );	// Set the mnemonic?
		if ( ke != null )
		{
			item.setMnemonic( ke.intValue() );
		}
		
		KeyStroke keyStroke = (KeyStroke)ht.get ( "KeyStroke" );  // Set the accelerator?
		if ( keyStroke != null ) 
		{
			item.setAccelerator ( keyStroke );

		}
	}
	
	public void unregisterMenuItemsForActions()
	{
		// Every component of the bar is cast to LogoJMenu.
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
		{
			((LogoJMenu)c[i]).unregisterMenuItemsForActions();	
		}
	}
}
