/*
 * A toggle action that puts the active LogoComfort editor into a simulation tool when it is turned
 * on, and returns to the selection tool when it is turned off. prepareAction enforces a limit of
 * three views in simulation at once, but only when the toggle is being turned on. doIt then
 * installs the tool from getTool, which keeps one SimulationTool in fTool and reuses it while it
 * still belongs to the view's wiring diagram. When the "selected" property changes from true to
 * false, firePropertyChange stops simulation on every SpecialBlock of the current wiring diagram.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionUtil;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Toggle action that switches the editor to the simulation tool.
 *
 */
public class SimulationToolAction extends ToolSelectionAction {

    /**
     * Set by getTool and reused by later calls; doIt reads it right after getTool, so it is
     * non-null there.
     */
    protected SimulationTool fTool = null;

    /**
     * Constructor for SimulationToolAction.
     */
    public SimulationToolAction() {
        super();
        this.putValue("Name",
                "simulation tool");
        this.putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Simulation.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        this.putValue("textKey",
                "extra.simulation");
    }

    @SuppressWarnings("rawtypes")
    public boolean prepareAction() {
        // Every view of the active MDI manager is cast to LogoDrawingView below.
        Iterator i = Application.getInstance().getActiveMDIManager().getViews().iterator();
        // The limit is only checked when switching simulation on; switching it off never blocks.
        if (isSelected()) {
            // at most three diagrams may be simulated at the same time
            int simulateCnt = 0;
            while (i.hasNext()) {
                // Exact class comparison, so a view running a subclass of SimulationTool is not
                // counted.
                if (((LogoDrawingView) i.next()).editor().tool().getClass() == SimulationTool.class) {
                    simulateCnt++;
                }
            }
            // With two simulating views the count is 2 and the action proceeds. With three, the
            // warning is shown and false is returned.
            if (simulateCnt >= 3) {
                LogoError err = new LogoError(getOwner().getWindow(), "msg.tooManySimulation",
                        "There are three circuit diagrams in the simulation. The others can not be simulated.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK);
                err.display();
                return false;
            }
        }
        return true;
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
        if (isSelected()) {
            LogoComfort logoComfort = (LogoComfort)getOwner();
            // If the drawing check fails, false is returned and the current tool stays in place.
            if (!logoComfort.checkDrawing()) {
                return false;
            }
            logoComfort.setTool(getTool(),
                    Language.getString("pdraw.app.createTools.simulation", "simulation tool"), this);
            // postSet runs only after setTool has installed the tool.
            fTool.postSet();
            fTool.setMsgOfflineTestEnabled(true);
        } else {
            // When deselected, ToolSelectionAction.doIt hands over to the selection tool.
            super.doIt();
        }
        return true;
    }

    /**
     * Creates a new simulation tool or returns the existing one if it still belongs
     * to the current wiring diagram.
     */
    protected Tool getTool() {
        // Reference comparison: if the owner's view now shows a different wiring diagram, a new
        // tool is built for it rather than reusing one bound to the old diagram.
        if ((fTool == null || fTool.getWiringDiagram() != ((LogoComfort) getOwner()).getView().drawing().getWiringDiagram())) {
            fTool = new SimulationTool((LogoComfort) getOwner());
        }
        // Runs on every call, for both a newly built tool and a reused one.
        fTool.iniNetworkToolbar();
        return fTool;
    }

    /**
     * @see DE.allevel.ad.pdraw.action.ToolSelectionAction#postAction(boolean)
     */
    public void postAction(boolean success) {
        super.postAction(success);
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoToggleAction#firePropertyChange(String, Object, Object)
     */
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        super.firePropertyChange(property, oldValue, newValue);
        // Only the transition of "selected" from true to false triggers the stop; other properties
        // and other transitions pass through after the super call.
        if (property.equals("selected") && (oldValue instanceof Boolean) && (newValue instanceof Boolean)) {
            if (((Boolean) oldValue).booleanValue() && !((Boolean) newValue).booleanValue()) {
                final WiringDiagram wiringDiagram = ActionUtil.getWiringDiagram(this);
                // Without a wiring diagram there are no blocks to stop.
                if (wiringDiagram == null) {
                    return;
                }
                Vector blocks = wiringDiagram.getBlocks();
                for (Iterator<Block> iterator = blocks.iterator(); iterator.hasNext();) {
                    Block custBlock = iterator.next();
                    // Only SpecialBlock instances hold simulation state to stop; other blocks are
                    // skipped.
                    if (custBlock instanceof SpecialBlock) {
                        ((SpecialBlock) custBlock).stopSimulation();
                    }
                }
            }
        }
    }
}
