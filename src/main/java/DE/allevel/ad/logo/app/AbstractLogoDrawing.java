package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.StandardDrawing;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.UntitledFile;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base drawing of a model: keeps the file the model is saved in,
 * the modified status, and the page and print settings.
 */
public abstract class AbstractLogoDrawing extends StandardDrawing
    implements Model, PropertyChangeListener {
    /**
     * Fixed so that saved drawings still load after compatible class changes. The print zoom and
     * the imageable area are serialized. File, modified flag, page format and listeners are
     * transient and start fresh after loading.
     */
    private static final long serialVersionUID = 4693267483744262572L;

    /**
     * The print zoom; 0 means it is not yet read from the properties
     */
    private double fPrintZoom = 000.0;

    /** Listeners for file and saved status changes. */
    private transient Vector fModelFileChangedListeners;

    //
    // printing
    //
    private Dimension fImageableArea = new Dimension(783, 506);

    /**
     * relevant for Printing
     */
    private transient java.awt.print.PageFormat fPageFormat = null;

    private static final transient int HEIGHT = 9;

    /**
     * Flag if Model was modified.
     */
    protected transient boolean fModified = false;

    /**
     * File in which Model is saved.
     */
    private transient File fFile;

    /**
    * This Property is thrown when the drawing size changed
    */
    public static final transient String DRAWING_SIZE_CHANGED =
        "drawingSizeChanged";

    /**
     * Method getFiguresIntersectRectangle
     *
     * @param  r  a  Rectangle
     *
     * @return    a  Vector
     *
     */
    public Vector getFiguresIntersectRectangle(Rectangle r) {
        Vector retVector = new Vector();

        FigureEnumeration k = figuresReverse();

        while (k.hasMoreElements()) {
            Figure figure = k.nextFigure();

            if (figure.intersectsRectangle(r)) {
                retVector.addElement(figure);
            }
        }

        return retVector;
    }

    /**
     * checkFigureWithSameRect
     *
     * @param fRect
     * @return Vector
     */
    public Vector checkFigureWithSameRect(Rectangle fRect) {
        FigureEnumeration k = figuresReverse();
        Vector retVector = new Vector();

        while (k.hasMoreElements()) {
            Figure figure = k.nextFigure();

            if (fRect.equals(figure.selectionBox())) {
                retVector.addElement(figure);
            }
        }

        return retVector;
    }

    /**
     * returns another figure with the same selection box as the given one,
     * or null if there is none
     */
    public Figure checkFigureInSameLocation(Figure f) {
        FigureEnumeration k = figuresReverse();

        while (k.hasMoreElements()) {
            Figure figure = k.nextFigure();

            // Skips f itself. With several matches, the first one found in reverse order is
            // returned.
            if (f.selectionBox().equals(figure.selectionBox()) && (figure != f)) {
                return figure;
            }
        }

        return null;
    }

    /**
     * Method getPrintZoom
     *
     * @return the Actual PrintZoom
     *
     */
    public double getPrintZoom() {
        //if the zoom is still the Default read it from the properties
        if (fPrintZoom == 0d) {
            // The property is in percent, so the default 50 gives a zoom of 0.5. Because 0 means
            // "not read yet", setting a zoom of 0 makes the next call reload it from the
            // properties.
            fPrintZoom = LogoProperties.instance().getDoubleProperty("printZoom", 50)/100;
        }

        return fPrintZoom;
    }

    /**
     * Set PrintZoom
     *
     * @param printZoom new Zoom
     *
     * @see #getPrintZoom
     */
    public void setPrintZoom(double printZoom) {
        fPrintZoom = printZoom;
        // A zoom change counts as an edit and resizes the view.
        setModified(true);
        changeViewSize();
    }

    /**
     * if no block is in the area it returns true
     * @param column  : the positions of the pages not the pixelscale
     * @param row   : the positions of the pages not the pixelscale
     */
    public boolean isPageEmpty(int column, int row) {
        Dimension printPageDimension = new Dimension((int) (getPageDimension().width /
                fPrintZoom), (int) (getPageDimension().height / fPrintZoom));
        // The page rectangle is in drawing coordinates. At zoom 0.5 a 783x506 page covers
        // 1566x1012, so column 1, row 0 starts at x = 1566.
        Rectangle pageRectangle = new Rectangle(new Point(column *
                    printPageDimension.width, row * printPageDimension.height),
                printPageDimension);
        return findFigure(pageRectangle) == null;
    }

    /**
     * Method getFiguresIntersectRectangleWithout
     *
     * @param  r    a  Rectangle
     * @param  without    a  Figure
     *
     * @return a  Vector
     *
     */
    public Vector getFiguresIntersectRectangleWithout(Rectangle r,
        Figure without) {
        Vector retVector = new Vector();

        FigureEnumeration k = figuresReverse();

        while (k.hasMoreElements()) {
            Figure figure = k.nextFigure();

            // Drops not only without itself but also any figure that includes it.
            if (figure.intersectsRectangle(r) && !figure.includes(without)) {
                retVector.addElement(figure);
            }
        }

        return retVector;
    }

    /**
     * Returns a Vector of the FileChangedListeners. This Vector is
     * only lazy initialized.
     *
     * @return Vector of FileChangedListeners
     */
    public Vector getModelFileChangedListeners() {
        if (fModelFileChangedListeners == null) {
            fModelFileChangedListeners = new Vector(2);
        }

        return fModelFileChangedListeners;
    }

    //
    // Printing op's
    //

    /**
     * @return Returns a Dimension, which has the size of the pagefram
     */
    public Dimension getPageDimension() {
        return fImageableArea;
    }

    /**
     * This must be called, when the view size must be adopted to the printed
     * pages!
     */
    public void changeViewSize() {
        setChanged();
        notifyObservers(DRAWING_SIZE_CHANGED);
    }

    /**
     * Returns the actual DrawingProperties
     */
    public abstract DrawingProperties getDrawingProperties();

    /**
     * does nothing here; subclasses may override it
     */
    public void updateCuttedConnectionLabels() {
    }

    /**
     * Returns the FullSize-Dimension
     * This is the size of all pages at the current print zoom.
     */
    public Dimension getViewSize100() {
        DrawingProperties prop = getDrawingProperties();
        int hPages = prop.getPagesHorizontal();
        int vPages = prop.getPagesVertical();

        // For example, a 783x506 page, 2 by 1 pages and zoom 0.5 give 3132x1012.
        return new Dimension((int) (getPageDimension().width * hPages /
                getPrintZoom()),
            (int) (getPageDimension().height * vPages / getPrintZoom()));
    }

    /**
     * Method setPageFormat
     * Sets the page format and recomputes the printable area.
     * @see #computeImageableArea
     * @param pageFormat The new PageFormat
     */
    public void setPageFormat(PageFormat pageFormat) {
        fPageFormat = pageFormat;
        // The area is recomputed before observers are told, so views resize to the new page.
        fImageableArea = computeImageableArea(pageFormat);
        changeViewSize();
    }

    /**
     * Method computeImageableArea
     * This function return the size of the printable area
     * @see #setPageFormat
     * @param pageFormat a  PageFormat
     * @return  a  Dimension
     */
    public Dimension computeImageableArea(PageFormat pageFormat) {
        // For example, orientation 0 is PageFormat.LANDSCAPE, which swaps the imageable sides. The
        // default 538x785 paper area then gives 785-2 = 783 wide and 538-29 = 509 high.
        return new Dimension((int) pageFormat.getImageableWidth() - 2,
            (int) pageFormat.getImageableHeight() - 27 - 2);
    }

    /** {@inheritDoc} */
    public PageFormat getPageFormat() {
        return fPageFormat;
    }

    /**
     * returns the file linked to this model
     *
     * @return file associated with the Model
     */
    public File getFile() {
        if (fFile == null) {
            // Never returns null. With no file set, an UntitledFile is created once and kept.
            fFile = new UntitledFile();
        }

        return fFile;
    }

    /**
     * sets the file name associated to this model
     *
     * @param file new name set to this model
     */
    public void setFile(File file) {
        File oldFile = fFile;
        fFile = file;
        // Fires even when the file is unchanged. oldFile is null if no file was set and getFile
        // was never called.
        fireModelFileChangedEvent(oldFile, fFile);
    }

    /**
     * sends the name changed event
     *
     * @param oldFile old model file
     * @param newFile changed model file
     */
    public void fireModelFileChangedEvent(File oldFile, File newFile) {
        // Iterates over a copy, so listeners that add or remove listeners during the callback do
        // not change this round.
        Vector clone = (Vector) getModelFileChangedListeners().clone();

        for (Enumeration e = clone.elements(); e.hasMoreElements();) {
            ((ModelFileListener) e.nextElement()).modelFileChanged(this,
                oldFile, newFile);
        }
    }

    /**
     * sends the saved status changed event
     *
     * @param oldStatus saved status before
     * @param newStatus changed saved status
     */
    public void fireModelSavedStatusChangedEvent(boolean oldStatus,
        boolean newStatus) {
        Vector clone = (Vector) getModelFileChangedListeners().clone();

        for (Enumeration e = clone.elements(); e.hasMoreElements();) {
            ((ModelFileListener) e.nextElement()).modelFileSavedStatusChanged(this,
                oldStatus, newStatus);
        }
    }

    /** {@inheritDoc} */
    public void addModelFileListener(ModelFileListener vncl) {
        // Each listener is registered only once, so it is notified once per event.
        if (!getModelFileChangedListeners().contains(vncl)) {
            getModelFileChangedListeners().add(vncl);
        }
    }

    /** {@inheritDoc} */
    public void removeModelFileListener(ModelFileListener mfcl) {
        getModelFileChangedListeners().remove(mfcl);
    }

    /** {@inheritDoc} */
    public boolean isModified() {
        return fModified;
    }

    /** {@inheritDoc} */
    public void setModified(boolean modified) {
        // Fires only on a real change. The old status is then always the opposite of the new one.
        if (fModified != modified) {
            fModified = modified;
            fireModelSavedStatusChangedEvent(!modified, modified);
        }
    }

    /** {@inheritDoc} */
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();

        // Only a change in the number of pages resizes the view.
        if ("pageHor".equals(propertyName) || "pageVer".equals(propertyName)) {
            changeViewSize();
        }
    }

    /**
     * A4 default page setting
     */
    public void setDefaultPage() {
        LogoProperties props = LogoProperties.instance();
        PageFormat pageFormat = new PageFormat();
        Paper paper = new Paper();
        // Sizes are in points, 1/72 inch. The defaults 595x842 are A4 and can be overridden by the
        // properties.
        paper.setSize(props.getDoubleProperty("pageFormat.paper.width", 595d),
            props.getDoubleProperty("pageFormat.paper.height", 842d));
        paper.setImageableArea(props.getDoubleProperty("pageFormat.margin.left",
                28d),
            props.getDoubleProperty("pageFormat.margin.top", 28d),
            props.getDoubleProperty("pageFormat.imagesize.width", 538d),
            props.getDoubleProperty("pageFormat.imagesize.height", 785d));
        pageFormat.setPaper(paper);
        // 0 is PageFormat.LANDSCAPE.
        pageFormat.setOrientation(props.getIntProperty("pageFormat.orientation",
                0));
        setPageFormat(pageFormat);
    }

    /**
     * Update all Connections
     *
     */
    public void updateConnections() {
        FigureEnumeration e = figures();
        Figure f = null;

        while (e.hasMoreElements()) {
            f = e.nextFigure();

            if (f instanceof ConnectionFigure) {
                ((ConnectionFigure) f).updateConnection();
            }
        }
    }

    /**
     * Removes a Figure from the Drawing, but doesn't mark it as Modified
     */
    public Figure removeFromDrawingWithoutModified(Figure figure) {
        boolean modified = isModified();
        Figure rw = removeFromDrawing(figure);
        // Restores the flag the drawing had before. If the removal changed it, a second
        // saved-status event reports the old status again.
        setModified(modified);

        return rw;
    }

    /**
     * Adds a Figure to the Drawing, but doesn't mark it as Modified
     */
    public synchronized Figure addWithoutModified(Figure figure) {
        boolean modified = isModified();
        Figure rw = add(figure);
        // Restores the flag the drawing had before, as in removeFromDrawingWithoutModified.
        setModified(modified);

        return rw;
    }

    /**
     * Calculate the page number on the drawings from "the over all position"
     * 
     * @param x,y x and y screen position
     * @return the page on the drawing where (x,y) is located to
     */
    public int getPageNumber(int x, int y) {
        int horPages = getDrawingProperties().getPagesHorizontal();
        Dimension pageDim = getPageDimension();
        int pageWidth = (int) (pageDim.width / getPrintZoom());
        int pageHeight = (int) (pageDim.height / getPrintZoom());
        // Pages are counted from 1, row by row. For example, with 3 pages across, pages of
        // 1566x1012 at zoom 0.5, x = 2000 and y = 1100 give 2 + 1*3 = 5.
        int indexHorizontal = (x) / pageWidth + 1;
        int indexVertical = y / pageHeight * horPages;

        return indexHorizontal + indexVertical;
    }
}
