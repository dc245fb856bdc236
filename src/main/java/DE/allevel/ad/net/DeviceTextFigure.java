package DE.allevel.ad.net;

import CH.ifa.draw.figures.TextFigure;

import DE.allevel.ad.logo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * Single-line device label. The text is shortened to the width set by setDisplaySize.
 */
public class DeviceTextFigure extends TextFigure {

    private static final long serialVersionUID = 1L;

    private int fontSize = 11;

    /**
     * The proper width of current display.
     */
    private int dispWidth;

    private int displayHeight;

    /**
     * Creates a new figure with default font 11pt.
     */
    public DeviceTextFigure() {
        setFont(new Font("Arial unicode",Font.PLAIN,fontSize));
        setAttribute("TextColor",Color.BLACK);
    }

    @Override
    protected Dimension textExtent() {
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(fFont);
        int fWidth = metrics.stringWidth(getText());
        // Adds 3 pixels of padding; a string 40 pixels wide gives an extent of 43.
        fWidth += 3;
        return new Dimension(fWidth, metrics.getHeight());
    }

    /**
     * Computes and returns the proper display text. It's may
     * the whole text or the substring with ellipsized.
     * @return The proper display text
     */
    private String getDisplayText() {        
        // dispWidth stays 0 until setDisplaySize is called.
        return Util.getDisplayText(getText(), fFont, dispWidth);
    }

    @Override
	protected int drawNextLine(Graphics g, FontMetrics metrics, int lineIndex, String line) {
        // Draws the shortened text, not the line passed in. The baseline is origin plus ascent
        // plus one line height per index; with ascent 10, height 13 and index 1 that is fOriginY +
        // 23.
        g.drawString(getDisplayText(), fOriginX, fOriginY + metrics.getAscent() + metrics.getHeight() * lineIndex);
        return ++lineIndex;
    }
    
    public void setDisplaySize(int displayWidth, int displayHeight) {
        this.dispWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

}
