package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.kop.figures.LeftPowerRailFigure;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

public class LogoDrawingKOP
extends
	LogoDrawing {

	/**
	 * Fixed serial version. Changing it stops stored drawings from being read.
	 */
	static final long serialVersionUID = -8436764498674242630L;

	private int drawingPropertiesSerializedDataVersion = 1;

	// Left power rail figure.
	protected LeftPowerRailFigure fLeftPowerRail;

	/**
	 * The left power rail is added as the first figure. Creating it also creates a default
	 * WiringDiagramKop through getWiringDiagram().
	 */
	public LogoDrawingKOP() {
		super();
		add(getLeftPowerRailFigure());
	} 

	/**
	 * Gets the wiring diagram.
	 */
	public WiringDiagram getWiringDiagram() {
		if (fWiringDiagram == null) {
			// Assign through setWiringDiagram() so that the left power
			// rail figure is updated as well.
			setWiringDiagram(new WiringDiagramKop());
		} 
		return fWiringDiagram;
	} 

	/**
	 * Returns the left power rail figure. Creates a new one, if it does not already
	 * exist.
	 */
	public LeftPowerRailFigure getLeftPowerRailFigure() {
		if (fLeftPowerRail == null) {
			// The diagram must be a WiringDiagramKop. The rail box runs from (20,20) to
			// (24,100000): 4 units wide and long enough to pass any page.
			fLeftPowerRail = new LeftPowerRailFigure(((WiringDiagramKop) getWiringDiagram()).getLeftPowerRailBlock());
			fLeftPowerRail.displayBox(new Point(20, 20), new Point(24, 100000));
		} 
		return fLeftPowerRail;
	} 

	/**
	 * Sets the wiring diagram for this kop drawing.
	 */
	public void setWiringDiagram(WiringDiagram wd) {
		super.setWiringDiagram(wd);
		// Other diagram types are stored, but the rail stays bound to its previous block.
		if (wd instanceof WiringDiagramKop) {
			// It is necessary to set the right parameter model to
			// the left power rail block.
			getLeftPowerRailFigure().setLeftPowerRailBlock(((WiringDiagramKop) wd).getLeftPowerRailBlock());
		} 
	} 

	// //////////////////////////////////////////////////
	// ////// Simulation Layer //////////////////////////
	
	/**
	 * Draws the simulation values of the drawing to the given Graphics.
	 * Only the figures that intersect the current clipping rectangle
	 * are asked to draw.
	 * 
	 * @param g Graphics to be drawn into
	 * @param state whether signal states are drawn
	 * @param param whether parameter values are drawn
	 */
	public void drawSimulation( Graphics g, boolean state, boolean param) {

		// A null clip draws every figure. state draws layers 1 and 3, and param draws layer 2
		// after them. The finished flag is set even when both flags are false.
		FigureEnumeration k = figures();
		Rectangle r = g.getClipBounds();

		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			if (r==null || r.intersects(f.displayBox())) {
				if (state) {
				    f.drawSimulation1(g);
				    f.drawSimulation3(g);
				}
				if (param) {
					f.drawSimulation2(g);
				}
			}
		}
		
		fSimulationPaintingFinished = true;
	} 

	// ----------------------------------------------------------------------
	// supported operations

	public boolean isPageEmpty(int column, int row) {
		// Pages are indexed from 0. With an 800×600 page, column 2, row 1 starts at (1600,600).
		// The rail is ignored, so a page holding only the rail counts as empty.
		Dimension pageSize = getPageDimension();
		Point p = new Point(column * pageSize.width, row * pageSize.height);
		Rectangle r = new Rectangle(p, pageSize);

		return findFigure(r, fLeftPowerRail) == null;
	} 

	// ----------------------------------------------------------------------
	// implementation of overridden PDrawing methods

	protected Hashtable getOutputConnectionsDict() {
		// Don't store the connections of the left power rail.
		Hashtable outputConnectionsDict = super.getOutputConnectionsDict();
		outputConnectionsDict.remove(getLeftPowerRailFigure());
		return outputConnectionsDict;
	} 

}
