/*
 * Display model whose contents cannot change after construction. Every setter, paste, delete and
 * move method returns false or does nothing. The String constructor fills cells row by row with
 * one-column elements.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Class used as model for readonly displays.
 * 
 */
public class ReadOnlyDisplayModel extends AbstractDisplayModel {

    public ReadOnlyDisplayModel(Dimension displayDimensions) {
        super(displayDimensions);
    }

    public ReadOnlyDisplayModel() {
        this(new Dimension(1, 1));
    }

    public ReadOnlyDisplayModel(Dimension displayDimension, String chars) {
        this(displayDimension);
        if (chars != null) {
            for (int i = 0; i < chars.length() && 
                    i < displayDimension.height * displayDimension.width; ++i) {
                // The index maps row by row: with width 3, i=4 goes to column 1, row 1. Characters
                // beyond width*height are ignored, and cells past the string's end are left as the
                // base constructor set them.
                fDisplayElements[i % displayDimension.width][i / displayDimension.width]
                        = new DefaultDisplayElement(Character.valueOf(chars.charAt(i)), 1, 1);
            }
        }    
    }

    public boolean setElementAt(DisplayElement element, Point cell) {
        return false;
    }

    public boolean paste(Transferable contents, Point cell) {
        return false;
    }

    public void setInsertMode(boolean b) {
    	// Ignored in ReadOnly Modell
    }

    public boolean isCopyPasteSupported() {
        return false;
    }

    public boolean canPut(DisplayElement element, Point cell) {
        return false;
    }

    public boolean deleteCells(List cells) {
        return false;
    }

    public boolean deleteElement(Point cell) {
        return false;
    }

    public boolean moveCells(List cells, Point newAnker) {
        return false;
    }

    /**
     * Ignoring this call keeps the grid the same size as the one given to the constructor.
     */
    public void setDisplayDimension(Dimension displayDimension) {
    	// Dimension is fixed by the constructor
    }
}
