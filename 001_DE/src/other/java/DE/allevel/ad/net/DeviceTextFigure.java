package DE.allevel.ad.net;

import CH.ifa.draw.figures.TextFigure;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
* used to draw the text of the device, such as station name
*
*/
public class DeviceTextFigure extends TextFigure
{
    private static final long serialVersionUID = 1L;
    private int fontSize = 11;
    private int dispWidth;//the max width can be displayed
    private int displayHeight; //the max height can be displayed

    public DeviceTextFigure()
    {
        // The base size of 11 is scaled through FontScaleUtil.
        setFont(FontScaleUtil.getScaleFont(this.fontSize));     
        setAttribute("TextColor", Color.black);//device name color::black;
    }

    /**
    measures the full text with a small margin
    @return Dimension 
    */
    protected Dimension textExtent()
    {    			
        // Width is the full text plus a 3-pixel margin, for example 60 px of text gives 63. Height
        // is one font line.
        Toolkit tk = Toolkit.getDefaultToolkit();
        FontMetrics metrics = tk.getFontMetrics(fFont);
        int fWidth = metrics.stringWidth(getText());
        fWidth+=3;
        return new Dimension(fWidth, metrics.getHeight());
    }

    /**
    * get the station name to be displayed
    * @return String station name to be display
    * @see Util#getDisplayText for details
    */
    private String getDisplayText()
    {        
        return Util.getDisplayText(getText(), fFont, dispWidth);
    }

    protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String text)
    {
        // Draws the display text cut to dispWidth rather than the passed text, so exactly one line
        // is drawn. Returns offset + 1.
        String line = getDisplayText();
        g.drawString(line, fOriginX,
            fOriginY + metrics.getAscent()
                + metrics.getHeight() * offset);
        return ++offset;//the begin index of the next line
    }

    /**
    set the display size
    */
    public void setDisplaySize(int width, int height)
    {
        // Width limits the displayed text. Until this is called, dispWidth is 0.
        this.dispWidth = width;
        this.displayHeight = height;
    }
}
