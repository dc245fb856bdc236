package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.CCLeftConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * describes the figure of an input connector (page connector at incoming signals)
 * The figure is drawn in the left of the connection
 */
public class InputCutConnectFigure extends CutConnectFigure {

	static final long serialVersionUID = -718852490423570380L;

	@SuppressWarnings("unused")
	private int inputCutConnectFigureSerializedDataVersion = 2;

	/**
	 * Only stored and returned by this class.
	 */
	Vector fOldPointVector = null;

	/**
	 * Constructor, will be called by Storable.input and similiar functions
	 *
	 */
	public InputCutConnectFigure() {
	}

	/**
	 * standard Constructor
	 * @param p point where the figure has to be drawn
	 */
	public InputCutConnectFigure(Point p) {
		// Right-pointing arrow starting at p; the sixth point repeats the first to close the
		// outline. With FIGURE_SIZE 5 and p=(100,50):
		// (100,45),(110,45),(115,50),(110,55),(100,55),(100,45).
		int diff = CutConnectFigure.FIGURE_SIZE; 
		addPoint(p.x, p.y - diff);
		addPoint(p.x + diff*2, p.y - diff);
		addPoint(p.x + diff*3, p.y);
		addPoint(p.x + diff*2, p.y + diff);
		addPoint(p.x, p.y + diff);
		addPoint(p.x, p.y - diff);
		// Same coordinates kept as unzoomed base points for zoomChanged.
		fBasePoints[0] = new Point (p.x, p.y - FIGURE_SIZE);
		fBasePoints[1] = new Point (p.x + FIGURE_SIZE*2, p.y - FIGURE_SIZE);
		fBasePoints[2] = new Point (p.x + FIGURE_SIZE*3, p.y);
		fBasePoints[3] = new Point (p.x + FIGURE_SIZE*2, p.y + FIGURE_SIZE);
		fBasePoints[4] = new Point (p.x, p.y + FIGURE_SIZE);
		fBasePoints[5] = new Point (p.x, p.y - FIGURE_SIZE);
	}

	@Override
	public Connector connectorAt(int i, int j) {
		return new CCLeftConnector(this);
	}

	@Override
	public Point connectorStartPoint() {
		Rectangle r = parentDisplayBox();
		// The connection attaches at the middle of the polygon's left edge; the label is not
		// counted.
		return new Point(r.x, r.y + r.height / 2);
	}
	
	/**
	 * Gets the Point Vector, that was at the figure, the last time, it was read
	 * to get reference information
	 * @return the point Vector (with Point references to first point 0, etc)
	 */
	public Vector getPointVector() {
		return fOldPointVector;
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}
	
	@Override
	public void setDescription(LogoDrawing logoDrawing) {
		// The constraint's container is null until the figure belongs to a cut connection; the
		// label then stays unchanged.
		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint) getConstraint().getContainer();
		
		if (ccc == null) {
			return;
		}
		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
		
		Block inBlock = inBlockConnector.getOwner();
		Block outBlock = outBlockConnector.getOwner();
		
		StringBuffer description = new StringBuffer();

		// Builds "page/block/connector". Example: input block on page 2 with number string "5",
		// unnamed first connector, gives "2/5/1".
		BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
		BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
		
		// The page prefix appears only when both block figures are found and lie on different
		// pages.
		if (inBlockFigure != null && outBlockFigure != null && inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()) {
			description.append(inBlockFigure.getPageNumber());
			description.append("/");
		}
		
		// number type -2 marks a deputy block
		if (inBlock.getNumberType() == -2) {
			// For a deputy block the parent's number is shown.
			description.append(((DeputyBlock) inBlock).getParent().getNumberString() + "/");
		}
		else
			description.append(inBlock.getNumberString() + "/");
		
		// A null or empty connector name falls back to the connector position.
		if (inBlockConnector.getName() != null && !"".equals(inBlockConnector.getName()))
			description.append(inBlockConnector.getName());
		else {
			// The position is zero-based; the first connector is shown as 1.
			description.append(inBlock.getInConnectorPosition(inBlockConnector) + 1);
		}
		fCCTextFigure.setText(description.toString());
	}
	
	public String getTooltip(LogoDrawing logoDrawing) {
		// HTML tooltip with an optional page line, then block and connector lines; labels come
		// from Language with English defaults. Here a deputy block shows its own number.
		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint) getConstraint().getContainer();

		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
		
		Block inBlock = inBlockConnector.getOwner();
		Block outBlock = outBlockConnector.getOwner();
		
		StringBuffer description = new StringBuffer("<html>");

		BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
		BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
		
		if (inBlockFigure != null && outBlockFigure != null && inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()) {
			description.append(Language.getString("figure.cuttedConnection.tooltip.page", "Page"));
			description.append(": ");
			description.append(inBlockFigure.getPageNumber());
			description.append("<br>");
		}
		
		description.append(Language.getString("figure.cuttedConnection.tooltip.block", "Block"));
		description.append(": ");

		description.append(inBlock.getNumberString() + "<br>");
		
		description.append(Language.getString("figure.cuttedConnection.tooltip.connector", "Connector"));
		description.append(": ");

		if (!inBlockConnector.getName().equals("")) {
			description.append(inBlockConnector.getName());
		}
		else {
			description.append(inBlock.getInConnectorPosition(inBlockConnector) + 1);
		}
		description.append("</html>");
		return description.toString();
	}
	
	/**
	 * Sets the Vector, that is the point vector, which was at the figure, 
	 * the last time, it was read
	 * to get reference information
	 * @param oldVector the point Vector (with Point references to first point 0, etc)
	 */
	public void setPointVector(Vector oldVector) {
		fOldPointVector = oldVector;
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
	}
}
