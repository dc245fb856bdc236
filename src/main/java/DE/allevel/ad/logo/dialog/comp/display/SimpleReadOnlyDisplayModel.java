/*
 * Holds a grid of elements that cannot be changed after construction. Every editing method (set,
 * paste, put, delete, move) returns false, and the insert-mode and dimension setters do nothing,
 * so the cells keep what the constructors placed there. The string constructor fills the cells row
 * by row, one character per 1x1 element.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.MessageParameter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * A read only display.
 */
public class SimpleReadOnlyDisplayModel extends AbstractCharsetDisplayModel {
    /**
     * The constructor.
     */
    public SimpleReadOnlyDisplayModel(Dimension displayDimension) {
        super(displayDimension);
    }

    /**
     * The constructor.
     */
    public SimpleReadOnlyDisplayModel() {
        // Defaults to a grid of one cell.
        this(new Dimension(1, 1));
    }

    /**
     * The constructor.
     */
    public SimpleReadOnlyDisplayModel(Dimension displayDimension,
            String initValue) {
        this(displayDimension);
        // A null string leaves every cell as the base constructor created it.
        if (initValue != null) {
            for (int i = 0; i < initValue.length()
                    && i < displayDimension.height * displayDimension.width; i++) {
                // Character i goes to column i % width and row i / width; with width 4, i = 5
                // lands at (1, 1). The loop stops at the shorter of the string and the cell count,
                // so extra characters are dropped.
                fDisplayElements[i % displayDimension.width][i
                        / displayDimension.width] = new DefaultDisplayElement(
                        Character.valueOf(initValue.charAt(i)), 1, 1);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#setElementAt(DE.allevel.ad.logo.dialog.comp.display.DisplayElement,
     *      java.awt.Point)
     */
    public boolean setElementAt(DisplayElement element, Point position) {
        // Returning false reports to the caller that nothing was stored.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#paste(java.awt.datatransfer.Transferable,
     *      java.awt.Point)
     */
    public boolean paste(Transferable clipboardContents, Point destination) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#setInsertMode(boolean)
     */
    public void setInsertMode(boolean insertMode) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#isCopyPasteSupported()
     */
    public boolean isCopyPasteSupported() {
        // Reports that copy and paste are unsupported, in line with paste always returning false.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#canPut(DE.allevel.ad.logo.dialog.comp.display.DisplayElement,
     *      java.awt.Point)
     */
    public boolean canPut(DisplayElement displayElement, Point destination) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#deleteCells(java.util.List)
     */
    public boolean deleteCells(List cells) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#deleteElement(java.awt.Point)
     */
    public boolean deleteElement(Point location) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#moveCells(java.util.List,
     *      java.awt.Point)
     */
    public boolean moveCells(List cells, Point destination) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#setDisplayDimension(java.awt.Dimension)
     */
    public void setDisplayDimension(Dimension displayDimension) {
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel#getMessageParameter()
     */
    public MessageParameter getMessageParameter() {
        // No message parameter is tied to this model, so callers get null.
        return null;
    }
}
