/*
 * Draws the output-side page connector as a closed six-point outline that ends at the given point,
 * so the shape lies to the left of it, and attaches connections on its right edge. Its label and
 * tooltip are built from the cut connection constraint that contains this figure's constraint,
 * looking up the figures of the out and in blocks in the given drawing. The base points copy the
 * outline corners so the inherited zoom handling can rebuild the polygon from them.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.CCRightConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Rectangle;

public class OutputCutConnectFigure extends CutConnectFigure {

	static final long serialVersionUID = 2705584281821697674L;

	@SuppressWarnings("unused")
	private int outputCutConnectFigureSerializedDataVersion = 2;

	public OutputCutConnectFigure() {
	}

	/**
	 * With FIGURE_SIZE 5 and p = (100, 50), the corners are (85,45), (100,45), (100,55), (85,55),
	 * (90,50) and (85,45) again, closing the outline with a notch on its left side. The base
	 * points repeat the same six coordinates in the same order, because zoomChanged scales them by
	 * newZoom/100 to replace the polygon.
	 */
	public OutputCutConnectFigure(Point p) {
		int diff = CutConnectFigure.FIGURE_SIZE; 
		addPoint(p.x - diff*3, p.y - diff);
		addPoint(p.x, p.y - diff);
		addPoint(p.x, p.y + diff);
		addPoint(p.x - diff*3, p.y + diff);
		addPoint(p.x - diff*2, p.y);
		addPoint(p.x - diff*3, p.y - diff);
		fBasePoints[0] = new Point (p.x - FIGURE_SIZE*3, p.y - FIGURE_SIZE);
		fBasePoints[1] = new Point (p.x, p.y - FIGURE_SIZE);
		fBasePoints[2] = new Point (p.x, p.y + FIGURE_SIZE);
		fBasePoints[3] = new Point (p.x - FIGURE_SIZE*3, p.y + FIGURE_SIZE);
		fBasePoints[4] = new Point (p.x - FIGURE_SIZE*2, p.y);
		fBasePoints[5] = new Point (p.x - FIGURE_SIZE*3, p.y - FIGURE_SIZE);
	}

	@Override
	public Connector connectorAt(int i, int j) {
		return new CCRightConnector(this);
	}

	@Override
	public Point connectorStartPoint() {
		// Uses the polygon's own box without the label area that displayBox adds above it, and
		// takes the middle of its right edge; a box at x 85, width 15, y 45, height 10 gives (100,
		// 50).
		Rectangle r = parentDisplayBox();
		return new Point(r.x + r.width, r.y + r.height / 2);
	}

	void newMethod() {

	}

	@Override
	public void setDescription(LogoDrawing logoDrawing) {
		StringBuffer description = new StringBuffer();
		
		// The constraint's container holds the two block connectors; without one the label text is
		// left as it was.
		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint) getConstraint().getContainer();
		if (ccc == null) {
			return;
		}

		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		
		Block outBlock = outBlockConnector.getOwner();
		Block inBlock = inBlockConnector.getOwner();
		
		BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
		BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
		
		// A page prefix such as "3/" is written only when both block figures are found and they
		// lie on different pages.
		if (inBlockFigure != null && outBlockFigure != null && inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()) {
			description.append(outBlockFigure.getPageNumber());
			description.append("/");
		}
		
		// number type -2 marks a deputy block
		if (outBlock.getNumberType() == -2) {
			// For a deputy block the parent's number is shown, followed by the connector name or,
			// if the name is empty, its 1-based output position, e.g. "12/2"; any other block
			// shows just its number.
			description.append(((DeputyBlock) outBlock).getParent().getNumberString() + "/");
			if (!outBlockConnector.getName().equals("")) {
				description.append(outBlockConnector.getName());
			}
			else {
				description.append(outBlock.getOutConnectorPosition(outBlockConnector) + 1);
			}
		}
		else {
			description.append(outBlock.getNumberString());
		}
		fCCTextFigure.setText(description.toString());
	}
	
	/**
	 * Builds an HTML tooltip with a localized page line when the pages differ, then the out
	 * block's number.
	 */
	public String getTooltip(LogoDrawing logoDrawing) {
		StringBuffer description = new StringBuffer("<html>");
		

		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint) getConstraint().getContainer();

		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		
		Block outBlock = outBlockConnector.getOwner();
		Block inBlock = inBlockConnector.getOwner();
		
		BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
		BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
		
		if (inBlockFigure != null && outBlockFigure != null && inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()) {
			description.append(Language.getString("figure.cuttedConnection.tooltip.page", "Page"));
			description.append(": ");
			description.append(outBlockFigure.getPageNumber());
			description.append("<br>");
		}
		
		description.append(Language.getString("figure.cuttedConnection.tooltip.block", "Block"));
		description.append(": ");

		description.append(outBlock.getNumberString());
				
		return description.toString();
	}


}
