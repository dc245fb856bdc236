/*
 * Replaces selected UDF block figures with the latest version of their UDF. prepareAction must run
 * first: it fills the figures list from the current selection and reports whether there is any
 * work. doIt sorts each block by its library state and hardware compatibility, logs the groups
 * that are left untouched, and replaces each updatable figure through one shared
 * ReplaceBlocksAction. Each replacement goes through the action manager, and a line is logged for
 * every update that succeeds.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;

public class UpdateUDFAction extends LogoAction
{

    public UpdateUDFAction()
    {
        putValue("Name", "update udfs");
        putValue("textKey", "pdraw.standard.updateUDFs");
        putValue("ShortDescription", Language.getStringNoTilde("pdraw.standard.updateUDFs", "update UDF"));
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    public boolean doIt()
    {
        // Blocks and figures are sorted into groups. updatedGuidMap maps an old GUID to its newest
        // GUID, so several figures using the same UDF look up the latest version only once.
        List noInfo = new ArrayList();
        Map updatedGuidMap = new HashMap();
        List noNeedToUpdate = new ArrayList();
        List tobeUpdated = new ArrayList();
        List notCompatible = new ArrayList();
        for(Iterator iter = figures.iterator(); iter.hasNext();)
        {
            UDFBlockFigure figure = (UDFBlockFigure)iter.next();
            UDFBlock block = (UDFBlock)figure.getBlock();
            long guid = block.getGuid();
            // The block's state is refreshed from the factory on every run, so the switch below
            // sees the current library state, not a stale one.
            block.setState(UDFFactory.instance().getUDFBlockState(guid));
            String filePath = UDFFactory.instance().getUDFFilePath(guid);
            // The hardware check runs only when the UDF's file exists. An incompatible block skips
            // the state switch and is never updated. A missing file leaves the block to be sorted
            // by state alone.
            if(filePath != null && (new File(filePath)).exists())
            {
                Document document = UDFXMLHandler.loadDocument(filePath);
                String hardwareName = document.getRootElement().valueOf("@hardware");
                LogoDrawing drawing = (LogoDrawing)((LogoComfort)getOwner()).view().drawing();
                if(!UDFFactory.instance().checkHardwareCompatible(drawing.getWiringDiagram().getHardware(), hardwareName))
                {
                    notCompatible.add(block);
                    continue;
                }
            }
            switch(block.getState())
            {
            case 0:
                noNeedToUpdate.add(block);
                break;

            case 1:
                // If an earlier figure with the same GUID has already resolved the newest GUID,
                // this figure reuses that map entry.
                if(updatedGuidMap.containsKey(new Long(guid)))
                {
                    tobeUpdated.add(figure);
                    break;
                }
                long newGuid = UDFFactory.instance().getLatestGuid(guid);
                // A newest GUID of 0 means no newer entry was found. The figure is then left out
                // of tobeUpdated, so every figure in that list has a map entry for its GUID.
                if(newGuid == 0L)
                {
                    System.err.println("Error! info should exist!");
                } else
                {
                    updatedGuidMap.put(new Long(guid), new Long(newGuid));
                    tobeUpdated.add(figure);
                }
                break;

            case 2:
                noInfo.add(block);
                break;

            default:
                break;
            }
        }

        if(noNeedToUpdate.size() > 0)
        {
            Log.print("Latest UDFs: ");
            UDFBlock udfBlock;
            // The print runs in the for-update clause, after each element is assigned, so each
            // block's number is printed once, separated by spaces.
            for(Iterator iter = noNeedToUpdate.iterator(); iter.hasNext(); Log.print(udfBlock.getNumberString() + " "))
                udfBlock = (UDFBlock)iter.next();

            Log.println("");
        }
        if(noInfo.size() > 0)
        {
            Log.print("UDF whose library is not configured: ");
            UDFBlock udfBlock;
            for(Iterator iter = noInfo.iterator(); iter.hasNext(); Log.print(udfBlock.getNumberString() + " "))
                udfBlock = (UDFBlock)iter.next();

            Log.println("");
        }
        if(notCompatible.size() > 0)
        {
            Log.print("UDF is not compatible with current diagram hardware type: ");
            UDFBlock udfBlock;
            for(Iterator iter = notCompatible.iterator(); iter.hasNext(); Log.print(udfBlock.getNumberString() + " "))
                udfBlock = (UDFBlock)iter.next();

            Log.println("");
        }
        ActionFactory actionFactory = getDrawingView().editor().getActionManager().getActionFactory();
        // One ReplaceBlocksAction instance is reused for all figures. Its figure pair is reset
        // before each invocation.
        ReplaceBlocksAction compositeActions = (ReplaceBlocksAction)actionFactory.getAction("DE.allevel.ad.pdraw.action.ReplaceBlocksAction");
        for(Iterator iter = tobeUpdated.iterator(); iter.hasNext();)
        {
            UDFBlockFigure figure = (UDFBlockFigure)iter.next();
            // This lookup cannot miss, because a figure enters tobeUpdated only after its GUID has
            // been put in updatedGuidMap.
            long newGuid = ((Long)updatedGuidMap.get(new Long(((UDFBlock)figure.getBlock()).getGuid()))).longValue();
            UDFBlock newBlock = UDFFactory.instance().getUDFBlock(figure.getBlock().getWiringDiagram(), newGuid);
            // A newest version whose validity is not 0 is skipped with a log line, and the old
            // figure stays in place.
            if(newBlock.getValidity() != 0)
            {
                Log.println(figure.getBlock().getNumberString() + " [" + ((UDFBlock)figure.getBlock()).getVersion() + "] not updated: latest is not validate.");
                continue;
            }
            // The new block takes over the old block's number and the old image position, so the
            // replacement keeps its identity and location in the diagram.
            newBlock.setNumber(figure.getBlock().getNumber());
            UDFBlockFigure newUDFFigure = new UDFBlockFigure(newBlock, figure.getImageFigure().displayBox().getLocation());
            compositeActions.setBlockFigures(figure, newUDFFigure);
            // If the action manager rejects the replacement, nothing is logged for that figure.
            if(!getDrawingView().editor().getActionManager().invokeAction(compositeActions))
                continue;
            Log.println(figure.getBlock().getNumberString() + " [" + ((UDFBlock)figure.getBlock()).getVersion() + " -> " + ((UDFBlock)newUDFFigure.getBlock()).getVersion() + "]");
        }

        return true;
    }

    /**
     * Keeps only the UDFBlockFigure entries of the selection. It returns false when there are
     * none, so doIt runs only with at least one figure.
     */
    public boolean prepareAction()
    {
        figures = new ArrayList();
        DrawingView view = ((LogoComfort)getOwner()).view();
        Vector vect = view.selection();
        for(Iterator iter = vect.iterator(); iter.hasNext();)
        {
            Object o = iter.next();
            if(o instanceof UDFBlockFigure)
                figures.add((UDFBlockFigure)o);
        }

        if(figures.size() > 0)
            return true;
        else
            return false;
    }

    private static final long serialVersionUID = 8274401335768334680L;
    private List figures;
}
