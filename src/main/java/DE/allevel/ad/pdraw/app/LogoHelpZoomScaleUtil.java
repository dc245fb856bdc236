/*
 * Applies zoom scaling to an open JavaHelp window. It replaces the content pane's editor kit with
 * LogoHelpScaledEditorKit, sets the row height of every tree in the window, and makes the current
 * page render again by switching to another topic and back. Components are found by depth-first
 * walks over the window's component tree.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.util.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

import javax.help.DefaultHelpBroker;
import javax.help.InvalidHelpSetContextException;
import javax.help.Map;
import javax.help.WindowPresentation;
import javax.swing.JEditorPane;
import javax.swing.JTree;

public class LogoHelpZoomScaleUtil {
	
	/**
	 * Used as the temporary topic when the current topic is FIRST_START_HELP_SCREEN, so the
	 * temporary switch always goes to a different page.
	 */
	private static String TEMP_HELP_ID = "CD_Content";
	
	/**
	 * Expects the broker's help window to contain a JEditorPane; getContentViewer returns null
	 * when it does not.
	 */
	public static void zoomScale(DefaultHelpBroker helpBroker) {
		Map.ID helpId = helpBroker.getCurrentID();		
		
		WindowPresentation windowPresentation = helpBroker.getWindowPresentation();
		Window helpWindow = windowPresentation.getHelpWindow();
		
		JEditorPane helpViewer = getContentViewer(helpWindow);	
		LogoHelpScaledEditorKit helpEditor=new LogoHelpScaledEditorKit(); 
		helpViewer.setEditorKit(helpEditor);
		
		changeIndexTreeHeight(helpWindow);
		helpWindow.repaint();

		try {
			// switch to another page and back so the current page is rendered again
			Map.ID tempId = Map.ID.create(Global.FIRST_START_HELP_SCREEN, helpBroker.getHelpSet());      
			// For example, if the current page is FIRST_START_HELP_SCREEN, the broker goes to
			// CD_Content and then back; for any other page it goes to FIRST_START_HELP_SCREEN and
			// back.
			if(Global.FIRST_START_HELP_SCREEN.equals(helpId.getIDString())) {				
				tempId = Map.ID.create(TEMP_HELP_ID, helpBroker.getHelpSet());
			} 
			helpBroker.setCurrentID(tempId);
			helpBroker.setCurrentID(helpId);
		} 
		catch (InvalidHelpSetContextException e) {
			e.printStackTrace();
		}    
	}
	
	/**
	 * Depth-first search that returns the first JEditorPane in component order, or null if there
	 * is none.
	 */
	private static JEditorPane getContentViewer(Component helpWindow) {
		if(isContentViewer(helpWindow)) {
			return (JEditorPane) helpWindow;
		}
		
		else if(helpWindow instanceof Container) {
			Component[] cs = ((Container)helpWindow).getComponents();
			for (int i = 0; i < cs.length; i++) {				
				helpWindow = getContentViewer(cs[i]);
				if(isContentViewer(helpWindow)) {
					return (JEditorPane) helpWindow;
				}				
			}
		}
		return null;
	}
	
	private static boolean isContentViewer(Component helpWindow) {
		return (helpWindow instanceof JEditorPane);		
	}
	
	private static void changeIndexTreeHeight(Component helpWindow) {
		ArrayList<Component> treeList = new ArrayList<Component>(); //create possible list to keeptrack of a possible IndexTree, used for calculation. 
		getTrees(helpWindow, treeList);
		if (treeList.size() != 0){
			Iterator<Component> it = treeList.iterator();
			while(it.hasNext()){
				JTree tree = (JTree) it.next();
				// Row height is the font's line height plus 4 pixels; for example, a 16-pixel line
				// gives 20-pixel rows.
				tree.setRowHeight(tree.getFontMetrics(tree.getFont()).getHeight() + 4);
			}
		}
	}
	
	/**
	 * Adds every JTree in the subtree, including nested ones, in depth-first order.
	 */
	private static void getTrees(Component helpWindow, ArrayList<Component> treeList) {
		if(isTree(helpWindow)) {
			treeList.add(helpWindow);
		}
		
		if(helpWindow instanceof Container) {
			Component[] cs = ((Container)helpWindow).getComponents();
			for (int i = 0; i < cs.length; i++) {				
				getTrees(cs[i], treeList);					
			}
		}
	}
	
	private static boolean isTree(Component helpWindow) {
		return (helpWindow instanceof JTree);		
	}
}
