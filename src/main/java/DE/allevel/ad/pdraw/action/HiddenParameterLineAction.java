/*
 * Toggles whether virtual parameter reference lines are drawn in the owner's drawing. The toggle
 * starts selected, so the lines are shown by default. Each doIt copies the selection state to the
 * drawing's flag and invalidates every virtual elbow connection whose two ends both sit on virtual
 * block connectors. It then asks the view to repaint the damaged areas.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.VirtualBlockConnector;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

public class HiddenParameterLineAction extends LogoToggleAction {
    private static final long serialVersionUID = 1L;

    public HiddenParameterLineAction() {
        putValue("Name", "HiddenParameterLineAction");
        putValue("textKey", "parameterBox.hiddenParameterLine");
        putValue(
                "SmallIcon",
                ImageScaleUtil.getInstance().getScaleIcon(
                "ParameterReferenceLine.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        setSelected(true);
    }

    public boolean doIt() {
        // The owner must be a LogoComfort whose drawing is a LogoDrawing, or the cast throws.
        LogoDrawing logoDrawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();        
        if (isSelected()) {
            logoDrawing.setShowVirtualLine(true);
        } else {
            logoDrawing.setShowVirtualLine(false);
        }
        LogoComfort logoComfort = (LogoComfort) getOwner();
        Vector<Figure> allFigures = ((LogoDrawing) logoComfort.drawing()).getFigures();
        for (Figure f : allFigures) {
            if (f instanceof VirtualElbowConnection) {
                VirtualElbowConnection virtualLine = (VirtualElbowConnection) f;
                // Both ends of every virtual connection are cast to BlockIfcFigure, so any other
                // owner of a connector throws here.
                BlockConnector startBlock = ((BlockIfcFigure)virtualLine.start().owner()).getBlockConnector();
                BlockConnector endBlock = ((BlockIfcFigure)virtualLine.end().owner()).getBlockConnector();
                if (startBlock instanceof VirtualBlockConnector && endBlock instanceof VirtualBlockConnector) {
                    // Invalidating marks the line's area as damaged, so checkDamage repaints it
                    // under the new flag.
                    virtualLine.invalidate();
                }
            }
        }
        logoComfort.view().checkDamage();
        return true;
    }
}
