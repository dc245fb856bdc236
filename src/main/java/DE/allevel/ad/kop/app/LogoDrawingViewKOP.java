package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.figures.LeftPowerRailFigure;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.event.MouseEvent;

public class LogoDrawingViewKOP extends LogoDrawingView {

	/**
	 * Constructs a view for the given editor
	 */
	public LogoDrawingViewKOP(DrawingEditor newEditor, int width, int height) {
		super(newEditor, width, height);
	} 

	// ----------------------------------------------------------------------
	// ToolTip implementation

	/**
	 * We use the ToolTip text of the figure containing the x,y coordinates
	 * instead of the standard Swing ToolTip texts.
	 */
	public String getToolTipText(MouseEvent event) {
		// Event coordinates are scaled by the current zoom before the hit test. For the rail, the
		// tooltip comes from its block; all other figures use the inherited lookup.
		ScalableMouseEvent e = new ScalableMouseEvent(event, getZoomManager().getZoom());
		Figure f = drawing().findFigure(e.getX(), e.getY());

		if (f instanceof LeftPowerRailFigure) {
			return ((LeftPowerRailFigure) f).getBlock().getToolTipText();
		} 

		return super.getToolTipText(event);
	} 

}
