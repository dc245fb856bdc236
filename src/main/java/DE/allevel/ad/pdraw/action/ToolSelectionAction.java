/*
 * A toggle action whose doIt hands control to the action registered as "SelectionToolAction": it
 * marks that action selected and runs its doIt. SimulationToolAction calls this doIt when it is
 * turned off.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.event.ActionEvent;

/**
 * Toggle action that switches the editor back to the selection tool.
 *
 */
public class ToolSelectionAction extends LogoToggleAction {

    /**
     * Constructor for ToolSelectionAction.
     */
    public ToolSelectionAction() {
        super();
        this.putValue("Name",
                "Pauls Selektionstool");
        this.putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Selection.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        this.putValue("textKey",
                "pdraw.app.createTools.selection");
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
     */
    @Override
    public boolean doIt() {
        // Looked up by name from the owner's action factory on each call and cast to
        // LogoToggleAction.
        LogoToggleAction selectionToolAction = (LogoToggleAction)
                getOwner().getActionManager().getActionFactory().
                getAction("SelectionToolAction");
      
       // The toggle state is set before doIt runs, so the selection action executes in its
       // selected state.
       selectionToolAction.setSelected(true);
       selectionToolAction.doIt(); 

       // Returns true regardless of the delegate's own result.
       return true;
    }
   
}
