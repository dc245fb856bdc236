/*
 * Drawing for ladder diagrams that always holds a left power rail figure, created when the drawing
 * is constructed and bound to the left power rail block of the current WiringDiagramKop. Setting a
 * new KOP diagram rebinds the rail to that diagram's block. The rail is ignored when pages are
 * checked for content and is taken out of the output connections table.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.kop.figures.LeftPowerRailFigure;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.figures.ISimulationValueMonitor;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

public class LogoDrawingKOP extends LogoDrawing {
	
	// optimized serialization	
	final static long serialVersionUID = -8436764498674242630L;
	private int drawingPropertiesSerializedDataVersion = 1;

	public LogoDrawingKOP() {
		super();
		add(getLeftPowerRailFigure());
	}
	
	
	/**
	 * Creates an empty WiringDiagramKop on first access, so callers never get null and the rail
	 * can always find its block.
	 */
	public WiringDiagram getWiringDiagram() {
		if (fWiringDiagram == null) {
			setWiringDiagram(new WiringDiagramKop());
		}
		return fWiringDiagram;
	}

	public LeftPowerRailFigure getLeftPowerRailFigure() {
		if (fLeftPowerRail == null) {
			fLeftPowerRail = new LeftPowerRailFigure(
				((WiringDiagramKop)getWiringDiagram()).getLeftPowerRailBlock());
			// The rail is 4 pixels wide and runs from y 20 to y 100000, so in practice it spans
			// the whole drawing height.
			fLeftPowerRail.displayBox(new Point(20,20), 
											new Point(24,100000));
		}
		return fLeftPowerRail;
	}

	public void setWiringDiagram(WiringDiagram wd) {
		super.setWiringDiagram(wd);
		if (wd instanceof WiringDiagramKop) {
			getLeftPowerRailFigure().setLeftPowerRailBlock(
				((WiringDiagramKop)wd).getLeftPowerRailBlock());
		}
	}

	/**
	 *		make visible the state of WiringDiagram in simulating mode 
	 *		@param g the graphic where the signalstates are drawn on
	 */
	 public void drawSimulation(Graphics g, boolean showSignalStates, boolean showParameterValues) {				
		FigureEnumeration k = figures();
		Rectangle r = g.getClipBounds();
		
		while (k.hasMoreElements()) {

			Figure f = k.nextFigure();
			// Figures outside the clip are skipped; with no clip every figure is drawn.
			if (r != null && !r.intersects(f.displayBox())) {
				continue;
			}
			
			// Draw Pin States
			if (showSignalStates) {
				f.drawSimulation1(g);
				f.drawSimulation3(g);
			}
			
			// Draw Parameter Values at Left Pins
			if (showParameterValues) {
				f.drawSimulation2(g);
			}
							
			if (f instanceof ISimulationValueMonitor) {
				((ISimulationValueMonitor)f).drawingMonitoringValue(g);
			}
		}
		
		// The flag is set once every figure has been visited.
		fSimulationPaintingFinished = true;				
	}
	 
	 
	public boolean isPageEmpty(int column, int row) {
  		// The page size is divided by the print zoom; e.g. width 800 at zoom 2 gives 400, so page
  		// column 1 covers x 400 to 800. The rail is passed to findFigure as the figure to leave
  		// out, so a page holding only the rail counts as empty.
  		Dimension printPageDimension =
  					new Dimension(
  						(int)(getPageDimension().width / getPrintZoom()), 
  						(int)(getPageDimension().height / getPrintZoom()));
		Rectangle pageRectangle =
			new Rectangle(new Point(column * printPageDimension.width, row * printPageDimension.height),
						  printPageDimension);
		return (findFigure(pageRectangle, fLeftPowerRail) == null);		
	}
	
	// the left power rail is not an output connection
	protected Hashtable getOutputConnectionsDict() {
		Hashtable outputConnectionsDict = super.getOutputConnectionsDict();
		outputConnectionsDict.remove(getLeftPowerRailFigure());
		return outputConnectionsDict;
	}
	
	protected LeftPowerRailFigure fLeftPowerRail;
}
