package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.app.action.ActionUtil;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Timer;

/**
 * Standard action to handle deletion of figures (inclusive the corresponding
 * instances of the data model) from the view (and the drawing) with its
 * corresponding instances in the data model using constraints.
 * 
 *  
 */

public class DeleteFigureAction extends UndoableAction {

    /**
     * constraint associated with the figure to be deleted.
     */
    protected FigureConstraint constraint;

    /**
     * for animation stuff - using timer.
     */
    private Timer fTimer;

    /**
     * Constructor
     *  
     */
    public DeleteFigureAction() {
        super();
        putValue(Action.NAME, "Löschen");
        putValue("textKey", "edit.delete");
        // use zoom image for actions for mdi child windows
        putValue(Action.SMALL_ICON, DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.getInstance().getScaleIcon("Delete.png", DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.delete", "delete"));
       
        
        // init the action used for action disabling during simulation
        disabledContextVector = new Vector<>(2);
        disabledContextVector.add (SimulationTool.class);
        disabledContextVector.add (OnlineTestTool.class);
       
    }

    /**
     * Performs the action
     *  
     */
    public boolean doIt() {
        // delete all constraints of the figures to be deleted
        // and these action will remove these figures from their container.
        constraint.delete();
        // The constraint removes the figures and their model instances first; UndoableAction's
        // doIt runs after that. The sound plays only when Global.fun is set.
        super.doIt();
        if (Global.fun) {
            SoundProxy.getInstance().getClip("Delete.au").play();
        }
        return true;
    }

    /**
     * Must be set before doIt or undoIt, since both use the constraint without a null check.
     */
    public void setConstraint(FigureConstraint c) {
        constraint = c;
    }

    public FigureConstraint getConstraint() {
        return constraint;
    }

    /**
     * Provides the hook for the undo mechanism.
     * 
     * @see DE.allevel.ad.logo.app.action.IUndoableAction#undoIt()
     */
    public void undoIt() {
        ((LogoComfort) getOwner()).view();
        // check whether the block is still available on the hardware
        if (constraint.getFigure() instanceof BlockFigure
                && !(((BlockFigure) constraint.getFigure()).getBlock() instanceof ContactBlock)
                && !(((BlockFigure) constraint.getFigure()).getBlock() instanceof CoilBlock)) {
            // Contact and coil blocks skip this check. For any other block, if it is not available
            // on the diagram's hardware, the delete is not undone and a message is shown instead.
            Block b = ((BlockFigure) constraint.getFigure()).getBlock();
            WiringDiagram theDiagram = ActionUtil.getWiringDiagram(this);
            ArrayList<ErrorInfo> errorList = new ArrayList<ErrorInfo>();
            if (!b.isAvailable(theDiagram.getHardware(), errorList)) {
                StringBuffer msg = new StringBuffer();
                // Only the first error is reported, in the form "hardware name:\tsource
                // name\tmessage". The hardware name appears only when the first additional info is
                // a Hardware. An empty error list gives an empty message.
                if (errorList.size() > 0) {
                    ErrorInfo errorInfo = errorList.get(0);
                    ArrayList theAdditionalInfo = errorInfo
                            .getAdditionalInfo();
                    if (theAdditionalInfo.size() > 0) {
                        if (theAdditionalInfo.get(0) instanceof Hardware) {
                            msg.append(((Hardware) theAdditionalInfo.get(0))
                                    .getLocalizedName(true));
                        } else {
                            System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
                        }
                    }
                    msg.append(":\t");
                    msg.append(errorInfo.getSource().getLocalizedName(true)
                            + "\t");
                    msg.append(errorInfo.getMessage());
                }
                new ProgramException().setUser(msg.toString()).display(
                        ((LogoComfort) getOwner()).getApplicationSurface()
                                .getWindow(), null);
                return;
            }
        }

        // Reached only when the availability check passed or did not apply.
        constraint.undoDelete();

    }

    /**
     * Starts the animation timer.
     */
    private void runAnimation() {
        if (fTimer == null) {
            // Created once and reused. It fires every 200 ms into this action's actionPerformed,
            // and start is only called when the timer is not already running.
            fTimer = new Timer(200, this);
        }
        if (!fTimer.isRunning()) {
            fTimer.start();
        }
    }

    /**
     * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
    }

}
