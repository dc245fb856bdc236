/*
 * Deletes figures in ladder drawings; the action is not available in the simulation and online
 * test tools. getConstraintsToDelete widens the selection. For each selected block figure whose
 * block is a right terminal of the wiring diagram, every block figure in the drawing with the same
 * number string is removed too. The top-level constraints of the selected figures are then
 * appended, skipping ones already listed.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.DeleteFiguresAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class KopDeleteFiguresAction extends DeleteFiguresAction
{

    public KopDeleteFiguresAction()
    {
        putValue(NAME,"L\u00f6schen");
        putValue("textKey", "edit.delete");
        putValue(SMALL_ICON, Global.getIcon("Delete.png"));
        putValue(SHORT_DESCRIPTION, Language.getStringNoTilde("edit.delete", "delete"));
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    public List getConstraintsToDelete(Vector selectedFigures, Drawing drawing)
    {
        // The drawing must be a LogoDrawingKOP, because right terminals are identified through its
        // ladder wiring diagram.
        WiringDiagramKop wd = (WiringDiagramKop)((LogoDrawingKOP)drawing).getWiringDiagram();
        List constraints = new ArrayList(30);
        // Holds number strings rather than figures, so matching in the drawing is by number
        // string. Several figures whose blocks share one number string are therefore all
        // collected.
        ArrayList toDelete = new ArrayList();
        Iterator i = selectedFigures.iterator();
        Figure f = null;
        while(i.hasNext())
        {
            f = (Figure)i.next();
            if((f instanceof BlockFigure) && wd.isRightTerminal(((BlockFigure)f).getBlock()))
                toDelete.add(((BlockFigure)f).getBlock().getNumberString());
        }

        // Scans the whole drawing, not just the selection, adding the top-level constraint of each
        // block figure whose number string was recorded above.
        FigureEnumeration figures = drawing.figures();
        while(figures.hasMoreElements())
        {
            f = figures.nextFigure();
            if((f instanceof BlockFigure) && toDelete.contains(((BlockFigure)f).getBlock().getNumberString()))
                constraints.add(f.getConstraint().getTopLevelConstraint());
        }

        FigureConstraint fc = null;
        // Selected figures come after the terminal matches, and the contains check keeps a
        // constraint from being added twice if it was already collected.
        for(i = selectedFigures.iterator(); i.hasNext(); )
        {
            fc = ((Figure)i.next()).getConstraint().getTopLevelConstraint();
            if(!constraints.contains(fc))
                constraints.add(fc);
        }

        return constraints;
    }
}
