/*
 * A text tool that records the press point so that createFigure can attach the new text figure to
 * the figure found there. The constructor sets the shared TextFigure font defaults from
 * LogoProperties. mouseDown stores the point before the inherited handling runs. Escape ends
 * editing. mouseMove switches to the default cursor where testInputArea reports true.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.figures.TextTool;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.TextHolder;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A text tool whose new text figure is connected to the figure clicked on.
 */
public class LogoConnectedTextTool extends TextTool {


    /**
     * Press coordinates set in mouseDown; both are 0 until the first press.
     */
    protected int fXValue=0;
    protected int fYValue=0;

    public LogoConnectedTextTool (Figure prototype) {
        super(prototype);
        fCursorName = "ConnectedTextToolCursor";
        loadDefaultFont(prototype);
    }

    protected void loadDefaultFont(Figure prototype)
    {
        LogoProperties lp = LogoProperties.instance();

        // Defaults when a property is missing: plain style, size 12, the Dialog font and black.
        int fontStyle =  lp.getIntProperty("font.default.style",Font.PLAIN);
        int fontSize =  lp.getIntProperty("font.default.size",12);
        String fontName =  lp.getProperty("font.default.name","Dialog");
        Color fontColor = new Color(lp.getIntProperty("font.default.color",Color.black.getRGB()));

        TextFigure tf = (TextFigure)prototype;

        // These setters are static, so they affect all text figures created afterwards, not only
        // this prototype.
        TextFigure.setCurrentFontColor(fontColor);
        TextFigure.setCurrentFontName(fontName);
        TextFigure.setCurrentFontSize(fontSize);
        TextFigure.setCurrentFontStyle(fontStyle);

    }

    public void activate(DrawingView  dv)
    {
        dv.setCursor(getCursor());
    }


    protected Figure createFigure(DrawingView  dv) {
        Figure retFigure;
        retFigure = super.createFigure(dv);
        Figure pressedFigure = dv.drawing().findFigure(fXValue,fYValue);

        TextHolder th = (TextHolder)retFigure;

        // Connects only when a figure lies at the press point and it is not the new text figure
        // itself.
        if((pressedFigure !=null) && ((th!=null))&(pressedFigure!=th)){
            th.connect(pressedFigure);
        }
        return retFigure;
    }

    public void keyDown (KeyEvent evt, int key, DrawingView  dv)
    {
        int lkey;
        lkey = evt.getKeyCode();
            //Escape ends editing
            if (lkey == KeyEvent.VK_ESCAPE){

                endEdit(dv);
            }
            else
                super.keyDown(evt, key, dv);
    }

    public  void mouseDown(MouseEvent  e, int x, int y, DrawingView  dv){
        fXValue=x;
        fYValue=y;
        // The point is stored before the inherited mouseDown, which can lead to createFigure,
        // where fXValue and fYValue are read.
        dv.clearSelection();
        super.mouseDown(e, x, y, dv);
    }


    public void  mouseMove(MouseEvent  e, int x, int y, DrawingView  dv)
    {
        super.mouseMove(e, x,  y,  dv);
        if (testInputArea(x, y, dv))
            dv.setCursor(Cursor.getDefaultCursor());
        else
            dv.setCursor(fCursor);
    }

      protected boolean testInputArea(int x, int y, DrawingView dv)
    {
        boolean retValue=false;

        // Returns false only for a LogoDrawingViewUDF that accepts a figure at the point; in any
        // other view it returns true, so the default cursor is shown.
        if((dv instanceof LogoDrawingViewUDF) && (((LogoDrawingViewUDF) dv).canHoldFiugre(new Point(x, y))))
            retValue= false;
        else
            retValue =true;
        return retValue;
    }
}
