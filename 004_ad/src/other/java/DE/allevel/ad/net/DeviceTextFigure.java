/*
 * Draws a device label on a single line, cutting long text to a set number of characters, and uses
 * the same shortened text both to size and to paint the figure.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.TextFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

public class DeviceTextFigure extends TextFigure {
	
	private static final long serialVersionUID = 1L;
	private int fontSize = 11;
	private int maxCharsInLine = Integer.MAX_VALUE;
	
	/**
	 * Labels start as 11-point plain Arial unicode in black.
	 */
	public DeviceTextFigure(){
		setFont(new Font("Arial unicode", Font.PLAIN, fontSize));
		setAttribute("TextColor", Color.BLACK);
	}
	
	/* Overridden.
	 * (non-Javadoc)
	 * @see CH.ifa.draw.figures.TextFigure#textExtent()
	 */
	@Override
	protected Dimension textExtent() {
        // The width is measured on the shortened text, so the bounds match what drawNextLine
        // paints.
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(fFont);
        int fWidth = metrics.stringWidth(getDisplayText());
        fWidth += 3;	// So the cursor won't leave the bounds.
		return new Dimension(fWidth, metrics.getHeight());
    }
	
	private String getDisplayText(){
		String text = getText();
		// With a limit of 10, the 14-character "Controller_123" keeps its first 9 characters and
		// becomes "Controlle...", 12 characters in all.
		if((text != null) && (text.length() > maxCharsInLine)){
			text = text.substring(0, maxCharsInLine - 1) + "...";
		}
		return text;
	}
	
	public void setMaxCharactersToShow(int maxChar){
		// Zero or negative limits are ignored; the default Integer.MAX_VALUE never shortens the
		// text.
		if(maxChar > 0)
			maxCharsInLine = maxChar;
	}
	
	@Override
	protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String text) {
		// The text argument is ignored and the whole shortened text is drawn at the given line
		// offset, so the figure shows one line.
		g.drawString(getDisplayText(), 
				fOriginX, 
				fOriginY + metrics.getAscent() + metrics.getHeight() * offset);
		return offset +1;
	}
}
