package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;

import java.awt.Graphics;

/**
 * This class represents a text figure for block connectors names.
 *
 */
public class ConnectorNameTextFigure extends CommentTextFigure {

    /**
     * Draws this text figure if drawConnectorNames option is set.
     *
     * @param g An instance of Graphics object to draw this figure.
     * @param figureDrawInfo An instance of FupFigureDrawInfo that adds options to draw this figure.
     */
    @Override
    public void draw(Graphics g, FigureDrawInfo figureDrawInfo) {
        // figureDrawInfo must be a FupFigureDrawInfo or the cast fails.
        FupFigureDrawInfo fupFigureDrawInfo = (FupFigureDrawInfo) figureDrawInfo;
        if (fupFigureDrawInfo.drawConnectorNames()) {
            super.draw(g, figureDrawInfo);
        }
    }

    /**
     * Visible if the display parameters property is set.
     */
    public boolean isVisible() {
        LogoProperties logoProperties = LogoProperties.instance();
        // Visibility comes only from the "drawing.displayParameters" property, which defaults to
        // true. The comment's own visible flag is ignored.
        return logoProperties.getBooleanProperty("drawing.displayParameters", true);
    }

    /**
     * the default constructor.
     */
    public ConnectorNameTextFigure() {
        super();
        // The scaled font is set after super(), so it replaces the default font.
        setFont(FontScaleUtil.getScaleFont(10));
    }

}
