/*
 * Updates the selected user-defined-function (UDF) blocks in the drawing to their latest library
 * version. prepareAction gathers the selected UDF figures into the figures field. doIt then sorts
 * each block by library state and hardware compatibility, and logs the blocks it leaves alone. It
 * swaps each outdated block for a new figure through one shared ReplaceBlocksAction. prepareAction
 * must run before doIt, because doIt reads only the list it fills.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;

/*****************************************************************************************************
 * 
 *                               整体更新 UDF.
 * 
 *****************************************************************************************************/

public class UpdateUDFAction extends LogoAction
{

    private static final long     serialVersionUID = 8274401335768334680L;

    /**
     * UDF figures from the current selection, refilled by each prepareAction call and read by
     * doIt.
     */
    private List<UDFBlockFigure> figures;

    public UpdateUDFAction()
    {
        super();
        this.putValue("Name", "update udfs");
        this.putValue("textKey", "pdraw.standard.updateUDFs");
        this.putValue(
                            "ShortDescription",
                            Language.getStringNoTilde("pdraw.standard.updateUDFs", "update UDF"));
        // The update is disabled while the simulation or online test tool is active.
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    @Override
    public boolean doIt()
    {
        // Each block lands in at most one list: notCompatible, or the list chosen by its state. A
        // state other than 0, 1 or 2 puts it in no list and leaves it unchanged.
        List<UDFBlock> noInfo = new ArrayList<UDFBlock>();
        Map<Long, Long> updatedGuidMap = new HashMap<Long, Long>();
        List<UDFBlock> noNeedToUpdate = new ArrayList<UDFBlock>();
        List<UDFBlockFigure> tobeUpdated = new ArrayList<UDFBlockFigure>();
        List<UDFBlock> notCompatible = new ArrayList<UDFBlock>();

        for(UDFBlockFigure figure : figures)
        {
            UDFBlock block = (UDFBlock) figure.getBlock();
            long guid = block.getGuid();
            // The block's stored state is refreshed from the factory before it is classified, so
            // the switch below uses the current library state.
            block.setState(UDFFactory.instance().getUDFBlockState(guid));
            String filePath = UDFFactory.instance().getUDFFilePath(guid);
            // The hardware check runs only when the UDF file path is known and the file exists.
            // Otherwise the block goes straight to the state switch.
            if (filePath != null) {
                if (new File(filePath).exists()) {
                    Document document = UDFXMLHandler.loadDocument(filePath);
                    String hardwareName = document.getRootElement().valueOf("@hardware");
                    LogoDrawing drawing = ((LogoComfort) this.getOwner()).view().drawing();
                    // The hardware attribute of the UDF file's root element is compared with the
                    // hardware of the open drawing's wiring diagram. A mismatch skips the state
                    // switch entirely.
                    if (!UDFFactory.instance().checkHardwareCompatible(drawing.getWiringDiagram().getHardware(),
                            hardwareName)) {
                        notCompatible.add(block);
                        continue;
                    }
                }
            }
            // 0: latest, 1: outdated, 2: library not configured
            switch(block.getState())
            {
                case 0:
                    noNeedToUpdate.add(block);
                    break;

                case 1:
                    // Several figures can share an outdated guid. The latest guid is looked up
                    // once and reused, so two blocks with guid 5 map to one entry such as 5 to 9.
                    if (updatedGuidMap.containsKey(guid)) {
                        tobeUpdated.add(figure);
                        break;
                    } else {
                        long newGuid = UDFFactory.instance().getLatestGuid(guid);
                        // A latest guid of 0 leaves the figure out of tobeUpdated, so the map
                        // never holds 0 as a target.
                        if (newGuid == 0) {
                            System.err.println("Error! info should exist!");
                        } else {
                            updatedGuidMap.put(guid, newGuid);
                            tobeUpdated.add(figure);
                        }
                    }
                    break;

                case 2:
                    noInfo.add(block);
                    break;

            }

        }

        if (noNeedToUpdate.size() > 0) {
            Log.print("Latest UDFs: ");
            for(UDFBlock blk : noNeedToUpdate) {
                Log.print(blk.getNumberString() + " ");
            }
            Log.println("");
        }

        if (noInfo.size() > 0) {
            Log.print("UDF whose library is not configured: ");
            for(UDFBlock blk : noInfo) {
                Log.print(blk.getNumberString() + " ");
            }
            Log.println("");
        }

        if(notCompatible.size() > 0 ) {
            Log.print("UDF is not compatible with current diagram hardware type: ");
            for(UDFBlock blk : notCompatible) {
                Log.print(blk.getNumberString() + " ");
            }
            Log.println("");
        }

        // One ReplaceBlocksAction instance serves every replacement and is given new figures
        // before each invocation.
        ActionFactory actionFactory = getDrawingView().editor().getActionManager().getActionFactory();
        ReplaceBlocksAction compositeActions = (ReplaceBlocksAction) actionFactory.getAction(
                ReplaceBlocksAction.class.getName());

        for(UDFBlockFigure figure : tobeUpdated)
        {
            // Every figure in tobeUpdated was added only once its guid was in updatedGuidMap, so
            // this lookup always finds a value.
            long newGuid = updatedGuidMap.get(((UDFBlock) figure.getBlock()).getGuid());
            UDFBlock newBlock = UDFFactory.instance().getUDFBlock(figure.getBlock().getWiringDiagram(), newGuid);

            // 仅更新“可用”的UDF.
            if (newBlock.getValidity() != 0) {
                Log.println(figure.getBlock().getNumberString() + " ["
                        + ((UDFBlock) figure.getBlock()).getVersion()
                        + "] not updated: latest is not validate.");
                continue;
            }

            // The new block takes the old block's number, so the replaced block keeps its identity
            // in the diagram.
            newBlock.setNumber(figure.getBlock().getNumber());
            // The new figure is placed at the top-left of the old image figure's display box.
            UDFBlockFigure newUDFFigure = new UDFBlockFigure(newBlock, figure.getImageFigure().displayBox()
                    .getLocation());
            compositeActions.setBlockFigures(figure, newUDFFigure);

            // The version change is logged only when the action manager reports a successful
            // invocation.
            if (getDrawingView().editor().getActionManager().invokeAction(compositeActions))
            {
                Log.println(figure.getBlock().getNumberString() + " ["
                        + ((UDFBlock) figure.getBlock()).getVersion() + " -> " +

                        ((UDFBlock) newUDFFigure.getBlock()).getVersion() + "]");

            }
        }

        // doIt returns true even when no block was replaced.
        return true;
    }

    @Override
    public boolean prepareAction()
    {
        figures = new ArrayList<UDFBlockFigure>();
        DrawingView view = ((LogoComfort) this.getOwner()).view();
        Vector vect = view.selection();
        for(Object o : vect) {
            if (o instanceof UDFBlockFigure) {
                figures.add((UDFBlockFigure) o);
            }
        }
        // An empty selection, or one without UDF figures, keeps the action from running.
        if (figures.size() > 0) {
            return true;
        }
        return false;
    }
}
