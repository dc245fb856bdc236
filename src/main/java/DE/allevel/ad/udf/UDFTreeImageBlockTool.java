/*
 * Block tool for UDF editing that limits drag-and-drop and placement to positions the UDF view
 * accepts. acceptDragAndDrop converts the zoomed drop point back to drawing coordinates and asks
 * LogoDrawingViewUDF whether it can hold a figure there. testInputArea reports whether a block
 * image at a grid-snapped point would overlap other figures or fall where the UDF view rejects it.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureEnumerator;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Vector;

public class UDFTreeImageBlockTool extends TreeImageBlockTool {

	public UDFTreeImageBlockTool(BlockGroup blockGroup, boolean isNeedUDFBlock) {
		super(blockGroup, isNeedUDFBlock);
	}
	
	/**
	 * Requires base acceptance and a LogoDrawingViewUDF as the drop component.
	 */
	public boolean acceptDragAndDrop(final DropTargetDragEvent dropTargetDragEvent) {
		if (super.acceptDragAndDrop(dropTargetDragEvent)
				&& ((DropTarget) dropTargetDragEvent.getSource())
						.getComponent() instanceof LogoDrawingViewUDF) {
			Point newPoint;
			newPoint=new Point(dropTargetDragEvent.getLocation().x,dropTargetDragEvent.getLocation().y);
			int zoom=((LogoDrawingView)((DropTarget)dropTargetDragEvent.getSource()).getComponent()).getZoomManager().getZoom();
			// Undoes the zoom; at zoom 200 the scale is 2.0, so a drop at (100, 60) becomes (50,
			// 30).
			double scale=zoom/100.0;
			newPoint.x = (int)(newPoint.x * (1/scale));
			newPoint.y = (int)(newPoint.y * (1/scale));
			if (((LogoDrawingViewUDF) ((DropTarget)dropTargetDragEvent.getSource()).getComponent())
					.canHoldFiugre(newPoint)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	protected BlockFigure getBlockFigure(Block blk, Point p) {
			return super.getBlockFigure(blk, p);
	}

	
	
	protected boolean testInputArea(int startX, int startY, DrawingView view) {
		if (((LogoDrawingView)view).getConstrainer() instanceof LogoGridConstrainer) {
			Point constraintPoint = ((LogoGridConstrainer)((LogoDrawingView)view).getConstrainer()).constrainPoint(new Point(startX, startY));
			startX = constraintPoint.x;
			startY = constraintPoint.y;
		}
        boolean retValue = false;
        // Fixed size of a block image used for the overlap test.
        int imageWidth = 24;
        int imageHeight = 33;
		Vector intersected = ((LogoDrawing) view.drawing()).getFiguresIntersectRectangle(new Rectangle(startX,
				startY, imageWidth, imageHeight));
		FigureEnumeration fEnum = new FigureEnumerator(intersected);
		// Connections, page lines and EditUDFFigure frames do not count as overlaps.
		int ignoreFigureCounter = 0;
		while (fEnum.hasMoreElements()) {
			Figure f = fEnum.nextFigure();
			if (f instanceof FixedElbowConnection
					|| f instanceof PageLineFigure
					|| f instanceof EditUDFFigure) {
				ignoreFigureCounter++;
			}
		}
		// True means the spot is blocked: another figure overlaps, or in a UDF drawing
		// canHoldFiugre rejects the point.
		if (intersected.size() > ignoreFigureCounter) {
			retValue = true;
		} else if (view.drawing() instanceof LogoDrawingUDF){			
			if (((LogoDrawingViewUDF) view).canHoldFiugre(
					new Point(startX, startY))) {
				retValue = false;
			} else {
				retValue = true;
			}
		}
		return retValue;
	}


}
