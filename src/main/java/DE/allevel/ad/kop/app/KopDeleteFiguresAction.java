/*
 * Delete action for the ladder editor. It registers SimulationTool and OnlineTestTool as disabled
 * contexts. getConstraintsToDelete widens the selection: for each selected block that the ladder
 * wiring diagram counts as a right terminal, it also deletes every figure in the drawing whose
 * block has the same number string. Then it adds the selected figures' own top-level constraints.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.action.DeleteFiguresAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

public class KopDeleteFiguresAction extends DeleteFiguresAction {

    public KopDeleteFiguresAction() {
        super();
        putValue(NAME, "Löschen");
        putValue("textKey", "edit.delete");
        putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Delete.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue(SHORT_DESCRIPTION, Language.getStringNoTilde("edit.delete", "delete"));
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    /**
     * The drawing must be a LogoDrawingKOP holding a WiringDiagramKop, or the casts throw. An
     * empty selection yields an empty list.
     */
    public List getConstraintsToDelete(Vector selectedFigures,
            Drawing drawing) {
        WiringDiagramKop wd=(WiringDiagramKop) ((LogoDrawingKOP)drawing).getWiringDiagram();
        List constraints = new ArrayList(30);
        // This list holds number strings, not figures; matching in the next loop compares numbers,
        // so linked figures are found even when they are unselected.
        ArrayList toDelete= new ArrayList();
        Iterator i = selectedFigures.iterator();
        CH.ifa.draw.framework.Figure f = null;
        while (i.hasNext()) {
            f = (CH.ifa.draw.framework.Figure) i.next();
            if (f instanceof BlockFigure
                    && wd.isRightTerminal(((BlockFigure)f).getBlock()))
                toDelete.add(((BlockFigure)f).getBlock().getNumberString());
        }
        // This walks every figure in the drawing, selected or not.
        FigureEnumeration figures = drawing.figures();
        while (figures.hasMoreElements()) {
            f = figures.nextFigure();
            if (f instanceof BlockFigure 
                	&&	toDelete.contains((((BlockFigure)f).getBlock()).getNumberString()))
                	constraints.add(f.getConstraint().getTopLevelConstraint());
        }
        // then the selected figures themselves, skipping ones already listed
        i = selectedFigures.iterator();
        FigureConstraint fc = null;
        while (i.hasNext()) {
            fc = ((CH.ifa.draw.framework.Figure) i.next()).getConstraint()
                    .getTopLevelConstraint();
            if (!constraints.contains(fc))
                constraints.add(fc);
        }
        return constraints;
    }
}
