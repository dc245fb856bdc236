/*
 * Shows a connector name in a fixed 10-point plain Dialog font; it draws only when the
 * FupFigureDrawInfo asks for connector names, and takes its visibility from the
 * drawing.displayParameters property.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;

import java.awt.Font;
import java.awt.Graphics;

/**
 * Text figure showing a connector name.
 */
public class ConnectorNameTextFigure extends CommentTextFigure {

	public ConnectorNameTextFigure() {
		super();
		setFont(new Font("Dialog", Font.PLAIN, 10));
	}
	
	
	public void draw(Graphics g, FigureDrawInfo figureDrawInfo) {
		FupFigureDrawInfo fupFigureDrawInfo = (FupFigureDrawInfo)figureDrawInfo;
		// Callers must pass a FupFigureDrawInfo, or the cast fails.
		if (fupFigureDrawInfo.drawConnectorNames() == true) {
			super.draw(g, figureDrawInfo);
		}
	}
	
	/**
	 * @see DE.allevel.ad.pdraw.figures.CommentTextFigure#isVisible()
	 */
	public boolean isVisible() {
		// Ignores the inherited fIsVisible flag, so a missing property counts as visible.
		LogoProperties logoProperties = LogoProperties.instance();
		return logoProperties
				.getBooleanProperty("drawing.displayParameters", true);
	}	
	

}
