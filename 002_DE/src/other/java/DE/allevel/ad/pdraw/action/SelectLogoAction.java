/*
 * Changes the hardware type of the current drawing's controller. doIt reads the wiring diagram of
 * the LogoComfort owner's drawing and picks one of two routes. A diagram that is part of a project
 * hands its device to the device-properties hardware-change action. A standalone diagram hands the
 * drawing to HardwareTypeAction. In both cases the actual work is delegated through the action
 * manager. The same action also listens for hardware clicks in the status line and invokes itself
 * when one arrives. updateFigure refreshes block figures from fLogoDrawing, so it depends on doIt
 * having set that field first.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.net.action.EditDeviceProperties4HardwareChangeAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.util.Enumeration;
import java.util.Vector;

public class SelectLogoAction extends LogoAction implements LogoComfortStatusLine.HardwareClickedListener
{

    /**
     * Set on every doIt from the owner's drawing and read by updateFigure; it stays null until
     * doIt has run once.
     */
    private LogoDrawing fLogoDrawing;

    public SelectLogoAction()
    {
        super();

        putValue("Name", "selectLogo");
        putValue("textKey", "extra.selectLogo");
        putValue("SmallIcon", getPlaceholder());

        // Blocks the simulation and online-test tools plus three panel-controller contexts, given
        // as string ids; the Vector grows beyond its initial capacity of 2 to hold all five.
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");

    }

    public boolean destroysUndo()
    {
        return true;
    }

    public boolean doIt()
    {
        // Assumes the owner is a LogoComfort; any other owner raises a ClassCastException here.
        LogoComfort logoComfort = (LogoComfort) getOwner();

        fLogoDrawing = (LogoDrawing) logoComfort.drawing();
        WiringDiagram wd = fLogoDrawing.getWiringDiagram();

        // Devices in a project change their hardware through the device properties; standalone drawings use the hardware type dialog
        if (wd.isInProject())
        {
            // The project device is cast to LogoDevice further down, so a device of another kind
            // fails with a ClassCastException there.
            IEthernetDevice device = wd.getNetworkInfo().getDevice();
            ActionManager actionManager = getOwner().getActionManager();
            // The factory is asked by the fully qualified class name string, and the result is
            // cast to that class, so the string and the cast must name the same class.
            EditDeviceProperties4HardwareChangeAction action =
                (EditDeviceProperties4HardwareChangeAction) actionManager.getActionFactory().getAction(
                    "DE.allevel.ad.net.action.EditDeviceProperties4HardwareChangeAction");
            action.setDevice((LogoDevice) device);
            actionManager.invokeAction(action);
        }
        else
        {
            ActionManager actionManager = getOwner().getActionManager();
            HardwareTypeAction action =
                (HardwareTypeAction) actionManager.getActionFactory().getAction("DE.allevel.ad.pdraw.action.HardwareTypeAction");
            // The drawing must be handed over before invokeAction, because HardwareTypeAction has
            // no other way to reach it here.
            action.setLogoDrawing(fLogoDrawing);
            actionManager.invokeAction(action);
        }

        // Returns false on both routes; the invoked action is the one that changes anything.
        return false;
    }

    public boolean needsWaitCursor()
    {
        return false;
    }

    public void hardwareClicked(LogoComfortStatusLine.HardwareClickedEvent hardwareClickedEvent)
    {
        // Goes through the action manager instead of calling doIt directly, so a status-line click
        // is handled the same way as invoking the action from the UI.
        getOwner().getActionManager().invokeAction(this);
    }

    /**
     * Walks every figure in fLogoDrawing and only acts on block figures. Network node blocks
     * rebuild their input connectors. SOutput blocks rebuild both their inputs and their outputs.
     * Both kinds then refresh the figure's connectors. Any other block is passed to the
     * ParameterBoxManager together with the new and old support flags.
     */
    private void updateFigure(boolean newSup, boolean oldSup)
    {
        for (Enumeration<?> i = fLogoDrawing.figures(); i.hasMoreElements();)
        {
            Figure f = (Figure) i.nextElement();
            if (f instanceof BlockFigure)
            {
                Block b = ((BlockFigure) f).getBlock();
                if (b instanceof NetworkNodeBlock)
                {
                    ((NetworkNodeBlock) b).initInConnectors();
                    ((BlockFigure) f).updateInOutConnector();
                }
                else if (b instanceof SOutputBlock)
                {
                    ((SOutputBlock) b).initInConnectors();
                    ((SOutputBlock) b).initOutConnectors();
                    ((BlockFigure) f).updateInOutConnector();
                }
                else
                {
                    ParameterBoxManager.getInstance().updateBoxFiugre((BlockFigure) f, newSup, oldSup);
                }
            }
        }
    }

}
