/*
 * Builds a rectangular display model whose rows are the given power-on screen lines, filling the
 * element grid from each line's elements.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.PowerOnScreenLine;

import java.awt.Dimension;
import java.awt.Point;

public class PowerOnScreenDisplayModel extends RectangleElementsDisplayModel
{
    PowerOnScreenLine []fLines;
    
    public PowerOnScreenDisplayModel( PowerOnScreenLine []lines, int characterSet )
    {
        // Starts with a zero size; setElements then sets the real size from the lines before
        // filling the grid.
        super( new Dimension( 0, 0 ), characterSet );
        fLines = lines;
        setElements();
    }

    private void setElements()
    {
        setDisplayDimension();
        updateDisplayElement();
    }
    
    public void updateDisplayElement()
    {
        fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
        DisplayElement elem = null;
        for ( int i = 0; i < fDisplayDimension.height; i++ )
        {
            // Advances by each element's width, so an element two columns wide is stored at column
            // j and the next one starts at j + 2.
            for ( int j = 0; j < fDisplayDimension.width; j += elem.getWidth() )
            {
                elem = fLines[i].getDisplayElement(j);
                setElementAt( elem, new Point( j, i ) );
            }
        }
    }
    
    private void setDisplayDimension()
    { 
        // Width comes from the first line and height from the line count, so the array must hold
        // at least one line.
        setDisplayDimension( new Dimension( fLines[0].getLineWidth(), fLines.length ) );
    }

    /**
     * @param location LOCATION
     * @see DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel#isCellEditable(Point) 
     */
    public boolean isCellEditable( Point location )
    {
        return true;
    }
}
