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
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Delete the current selection.
 * If a terminal connector of a box is deleted, all the other connections to that box are deleted too.
 */
public class KopDeleteFiguresAction extends DeleteFiguresAction {
    
    public KopDeleteFiguresAction() {
        putValue("Name", "L\u00F6schen");
        putValue("textKey", "edit.delete");
        putValue("SmallIcon", Global.getIcon("Delete.gif"));
        putValue("ShortDescription", Language.getStringNoTilde("edit.delete", "delete"));
        disabledContextVector = new Vector(1);
        disabledContextVector.add(SimulationTool.class);
    }

    /**
     * Return a list of all constraints which must be deleted.
     * This includes the constraints for each selected figure and
     * if a connector of a box is deleted, then all other constraints
     * for that box.
     * @param selectedFigures The list of all selected figures
     * @param drawing The current drawing
     * @return constraints The list of all constraints to delete
     */
    @Override
    public List getConstraintsToDelete(Vector selectedFigures, Drawing drawing) {
        WiringDiagramKop wd = (WiringDiagramKop) ((LogoDrawingKOP) drawing).getWiringDiagram();
        List constraints = new ArrayList(30);

        // Collect the names of all boxes which have a deleted right terminal connection
        ArrayList toDelete = new ArrayList();
        Iterator selectedIterator = selectedFigures.iterator();
        Figure f = null;
        while(selectedIterator.hasNext()) {
          f = (Figure) selectedIterator.next();
          if(f instanceof BlockFigure && wd.isRightTerminal(((BlockFigure) f).getBlock())) {
            toDelete.add(((BlockFigure) f).getBlock().getNumberString());
          }
        }

        // Collect all figures in the drawing
        FigureEnumeration figures = drawing.figures();
        // Scans the whole drawing, not just the selection, because the other figures of a box with
        // a deleted right terminal must go as well.
        while(figures.hasMoreElements()) {
          f = (Figure) figures.nextFigure();

          // Add the constraint for all figures to delete
          if(f instanceof BlockFigure && toDelete.contains(((BlockFigure) f).getBlock().getNumberString())) {
            constraints.add(((Figure) f).getConstraint().getTopLevelConstraint());
          }
        }

        // Constraints of selected figures are added last and skipped when already present, so the
        // box pass does not list them twice.
        selectedIterator = selectedFigures.iterator();
        FigureConstraint fc = null;
        while(selectedIterator.hasNext()) {
          // Each selected figure's top-level constraint must be a FigureConstraint; any other type
          // fails this cast.
          fc = (FigureConstraint) ((Figure) selectedIterator.next()).getConstraint().getTopLevelConstraint();
          if(constraints.contains(fc) == false) {
            constraints.add(fc);
          }
        }
        return constraints;
    }
}
