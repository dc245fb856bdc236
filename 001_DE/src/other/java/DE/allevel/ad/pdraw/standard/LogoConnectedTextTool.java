/*
 * Creates text figures that are connected to the figure under the press point. mouseDown records
 * the pressed point and clears the selection before the inherited text tool handles the press, so
 * that createFigure can look up the figure at that point and connect the new text to it. The
 * constructor copies default font settings from the properties into TextFigure's current font
 * settings. Escape ends the current edit instead of going to the text tool.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.figures.TextTool;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.TextHolder;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Text tool for connecting figure comments to figures.
 */
public class LogoConnectedTextTool extends TextTool {

	public LogoConnectedTextTool(Figure prototype) {
		super(prototype);

		fCursorName = "ConnectedTextToolCursor";

		loadDefaultFont(prototype);
	}

  /**
   * Falls back to style 0, size 12, Dialog and black when a property is absent. The setters are
   * static, so the values are shared through TextFigure rather than held by this prototype.
   */
  protected void loadDefaultFont(Figure prototype) {
    // default font settings are read from the properties
    LogoProperties properties = LogoProperties.instance();
    int fontStyle = properties.getIntProperty("font.default.style", 0);
    int fontSize = properties.getIntProperty("font.default.size", 12);
    String fontName = properties.getProperty("font.default.name", "Dialog");
    Color fontColor = new Color(properties.getIntProperty("font.default.color", Color.black.getRGB()));

    TextFigure textFigure = (TextFigure) prototype;
    TextFigure.setCurrentFontColor(fontColor);
    TextFigure.setCurrentFontName(fontName);
    TextFigure.setCurrentFontSize(fontSize);
    TextFigure.setCurrentFontStyle(fontStyle);

  }

  public void activate(DrawingView view) {
		view.setCursor(getCursor());
	}

	/**
	 * Model coordinates of the last mouse press, read by createFigure to find the figure to
	 * connect to.
	 */
	protected int fXValue = 0;
	protected int fYValue = 0;

	protected Figure createFigure(DrawingView view) {
		Figure retFigure = super.createFigure(view);
		Figure pressedFigure = view.drawing().findFigure(fXValue, fYValue);

		TextHolder textHolder = (TextHolder)retFigure;

		// A null findFigure result, or the new text itself at that point, leaves the text
		// unconnected.
		if (pressedFigure != null && textHolder!=null && pressedFigure!=textHolder) {
			textHolder.connect(pressedFigure);
		}
		return retFigure;
	}

	public void keyDown(KeyEvent evt, int key, DrawingView view) {
    int code = evt.getKeyCode();

    if (code == KeyEvent.VK_ESCAPE)
      endEdit(view);
    else
      super.keyDown(evt, key, view);
  }

	/** * Handle a mouse down event. * @see Tool#mouseDown **/
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
    // remember the pressed location to connect the text to the figure there
    fXValue = (int) x;
    fYValue = (int) y;

    view.clearSelection();
    super.mouseDown(e, x, y, view);
  }
}
