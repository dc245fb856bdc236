package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Object to handle the menu for a corresponding collection of figures.
 * Corresponding figure type is <code>Vector.class</code>.
 */
public class MultiSelectionMenuInfo extends MenuInfo {
    
    /**
     * These fields are assigned only when the menu is first built and are reused on every later
     * call.
     */
    LogoAction cutAction = null;
    LogoAction copyAction = null;
    LogoAction alignHorizontalAction = null;
    LogoAction spaceHorizontalAction = null;
    LogoAction alignVerticalAction = null;
    LogoAction spaceVerticalAction = null;

	/**
	 * Constructor which needs only the editor to create the menu
	 */
	public MultiSelectionMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * Get the menu for the type of figures.
	 * @param object object MUST be of type <code>Vector.class</code> (with figures)
	 * @return JPopupMenu the menu for the figure type.
	 */
	public JPopupMenu getPopupMenu(Object object) {

        boolean selMiniFlg = false;
        boolean selBlkFlg = false;
        
        // The object must be a Vector of Figure instances, otherwise the casts throw
        // ClassCastException.
        Vector fig = (Vector)object;
        Iterator i = fig.iterator();
        
        while ( i.hasNext() ) {
            Figure figure = (Figure)i.next();
            // MiniBlockFigure is tested first, so a figure matching both types counts only as a
            // mini block.
            if ( figure instanceof EditUDFFigure.MiniBlockFigure ) {
                selMiniFlg = true;
            } else
            if ( figure instanceof BlockFigure )
                selBlkFlg = true;
        }
		
		// there is no popup menu?
		if (fPopupMenu == null) {
			
			// create a new one
			fPopupMenu = new LogoJPopupMenu();
			
			// get access to all available editor actions
			ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();
            
            // CUT
			cutAction = actionFactory.getAction("CutAction");
            fPopupMenu.add(cutAction);
            // COPY
            copyAction = actionFactory.getAction("CopyAction");
            fPopupMenu.add(copyAction);
            // DELETE FIGURES
            fPopupMenu.add(actionFactory.getAction("DeleteFiguresAction"));
            // SEPARATOR
            fPopupMenu.addSeparator();
            
			// The create and update block entries are left out when the editor is a
			// LogoComfortUDF.
			if (!(fEditor instanceof LogoComfortUDF)) {
				// CREATE BLOCK
				fPopupMenu.add(actionFactory.getAction("CreateUDFAction"));
				// UPDATE BLOCK
				fPopupMenu.add(actionFactory.getAction("UpdateUDFAction"));
				// SEPARATOR
				fPopupMenu.addSeparator();
			}
            
			// AUTOMATIC ALIGN
			fPopupMenu.add(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
            // ALIGN VERTICAL
            alignVerticalAction = actionFactory.getAction("AlignVerticalAction");
			fPopupMenu.add(alignVerticalAction);
            // ALIGN HORIZONTAL
            alignHorizontalAction = actionFactory.getAction("AlignHorizontalAction");
			fPopupMenu.add(alignHorizontalAction);
            // SPACE HORIZONTAL
            spaceHorizontalAction = actionFactory.getAction("SpaceHorizontalAction");
			fPopupMenu.add(spaceHorizontalAction);
            // SPACE VERTICAL
            spaceVerticalAction = actionFactory.getAction("SpaceVerticalAction");
			fPopupMenu.add(spaceVerticalAction);
			
			// add the generic help entries to the menu 
			addDefaultHelp();
		}
        // if mini blocks are selected, cut, copy and some of the align actions
        // are disabled; a mix of mini blocks and blocks also disables space vertical
        if        ( selMiniFlg && !selBlkFlg ) {
            // Mini blocks only: space vertical keeps its current state, and all other listed
            // actions are disabled.
            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            // ALIGN HORIZONTAL
            alignHorizontalAction.setEnabled(false);
            // SPACE HORIZONTAL
            spaceHorizontalAction.setEnabled(false);
            // ALIGN VERTICAL
            alignVerticalAction.setEnabled(false);
        } else if ( selMiniFlg && selBlkFlg ) {
            // Mini blocks mixed with blocks: space vertical is disabled as well.
            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            // ALIGN HORIZONTAL
            alignHorizontalAction.setEnabled(false);
            // SPACE HORIZONTAL
            spaceHorizontalAction.setEnabled(false);
            // ALIGN VERTICAL
            alignVerticalAction.setEnabled(false);
            // SPACE VERTICAL
            spaceVerticalAction.setEnabled(false);
        }
		
		// The same menu instance is returned on every call; only the enabled states change.
		return fPopupMenu;
	}
}
