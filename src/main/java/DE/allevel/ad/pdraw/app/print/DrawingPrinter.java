package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the diagram as a grid of pages, getPagesHorizontal wide and getPagesVertical high,
 * numbered row by row from 0.
 */
public class DrawingPrinter extends LogoPrintable {

    /**
     * This is a prepared draw info for printing
     */
    protected FupFigureDrawInfo fPrinterDrawInfo;

    /**
     * A list listing all pages that have content
     */
    protected List fPagesWithContent;

    /**
     * <code>true</code> means, that pages without contents
     * should not been printed
     */
    protected boolean fSuppressEmptyPages;

    public DrawingPrinter(LogoDrawing logoDrawing, boolean suppressEmptyPages) {
        super(logoDrawing);
        fSuppressEmptyPages = suppressEmptyPages;
    }

    /**
     * Returns the number of diagram pages to print
     */
    @Override
    public int getPageCount(PageFormat pageFormat, Graphics g) {
        DrawingProperties properties = fDrawing.getWiringDiagram().getDrawingProperties();

        // The list of non-empty pages is built on the first call only and reused afterwards, so
        // later edits to the drawing do not change it.
        if (fSuppressEmptyPages) {

            // should empty pages be suppressed
            if (fPagesWithContent == null) {
                // needs to be generated
                fPagesWithContent = new ArrayList();
                int overallPageNumber = 0;

                for (int y = 0; y < properties.getPagesVertical(); y++) {

                    for (int x = 0; x < properties.getPagesHorizontal(); x++) {

                        if (fDrawing.isPageEmpty(x, y) == false) {
                            // page not empty so add it
                            fPagesWithContent.add(new Integer(overallPageNumber));
                        }

                        // Row-major number. With 3 pages across, the page at x = 1, y = 2 is 7.
                        overallPageNumber++;
                    }
                }
            }

            // Zero when every page is empty.
            return (fPagesWithContent.size());

        } else {
            // no suppression, so return all pages
            return (getOverallPageCount(pageFormat));
        }

    }

    /**
     * Returns the overall number of pages of the diagram
     */
    public int getOverallPageCount(PageFormat pageFormat) {
        DrawingProperties properties = fDrawing.getWiringDiagram().getDrawingProperties();
        return (properties.getPagesHorizontal() * properties.getPagesVertical());
    }
    /**
     * Whether a page is empty or not.
     * 
     * @param pageNr is 0-based and listed in lines from left to right
     */
    private boolean isPageEmpty(int pageNr) {

        DrawingProperties properties = fDrawing.getWiringDiagram().getDrawingProperties();
        // Reverses the row-major number. With 3 pages across, 7 gives y = 2, x = 1.
        int y = pageNr / properties.getPagesHorizontal();
        int x = pageNr % properties.getPagesHorizontal();

        Dimension pageDimension = fDrawing.getPageDimension();
        Rectangle pageRectangle = new Rectangle(new Point(x * pageDimension.width, y * pageDimension.height), pageDimension);

        // A page counts as empty when no figure is found inside its rectangle in drawing
        // coordinates.
        return (fDrawing.findFigure(pageRectangle) == null);

    }
    /**
     * Retrieves the printerDrawInfo
     */
    private FupFigureDrawInfo getPrinterDrawInfo() {
        if (fPrinterDrawInfo == null) {
            fPrinterDrawInfo = new FupFigureDrawInfo();
            // destination device: printer
            fPrinterDrawInfo.setDestinationDevice(1);
        }
        // Runs on every retrieval, so each page starts from a freshly initialised draw info.
        fPrinterDrawInfo.init();
        return (fPrinterDrawInfo);
    }
    /* (non-Javadoc)
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    @Override
    public int print(Graphics printerGraphics, PageFormat pf, int pi) throws PrinterException {
        
        pi -= fFirstPageNumber;
        
        int pagesHorizontal = fDrawing.getWiringDiagram().getDrawingProperties().getPagesHorizontal();

        // When empty pages are suppressed, getPageCount also builds fPagesWithContent, so it must
        // run before the lookup below.
        if (pi >= getPageCount(pf, printerGraphics))
            return Printable.NO_SUCH_PAGE;

        // Suppressed, empty pages may not be printed, so reset the page number if necessary
        if (fSuppressEmptyPages) {
            // Maps the position among non-empty pages to the grid number. If only pages 0 and 4
            // have content, local page 1 prints grid page 4. The footer then shows the grid
            // number, so the printed numbers can skip.
            pi = ((Integer) fPagesWithContent.get(pi)).intValue();
        }
        printerGraphics.setColor(Color.black);

        translate(printerGraphics, pf, true);

        try {

            // print Footer
            Dimension printArea = printFooter(printerGraphics, pf, pi + 1 + fFirstPageNumber, getTotalPage());

            // A copy of the graphics, so the zoom scaling and page translation do not reach
            // printerGraphics. The footer is drawn unscaled.
            Graphics drawingPageGraphics = printerGraphics.create();
            
            double printZoom = fDrawing.getPrintZoom();
            
            ((Graphics2D)drawingPageGraphics).scale(printZoom, printZoom);

              
            // don't draw outside of the allowed drawing area

            Rectangle preClip = drawingPageGraphics.getClipBounds();
            // The clip is given in scaled units. At zoom 0.5, a 500-wide area becomes 1000 units,
            // starting at 2.
            Rectangle curClip = 
                new Rectangle((int)(1 / printZoom), (int)(1 / printZoom), (int)(printArea.width / printZoom), (int)(printArea.height / printZoom));
            Rectangle newClip = preClip.intersection(curClip);

            // don't draw where not even part of a figure can be visible
            if (!newClip.isEmpty()) {
                setClip(drawingPageGraphics, newClip, pf, false);

                // Shifts the drawing so the requested grid page lands at the origin. At zoom 0.5,
                // width 500 and 3 pages across, page 7 shifts 1000 left and two scaled page
                // heights up.
                drawingPageGraphics.translate(
                    -(int)(printArea.width / printZoom * (pi % pagesHorizontal)),
                    -(int)(printArea.height / printZoom * (pi / pagesHorizontal)));

                fDrawing.draw(drawingPageGraphics, getPrinterDrawInfo());

                // back to original clip
                setClip(drawingPageGraphics, preClip, pf, false);
            }

        } catch (Exception e) {
            // Any failure is reported and the page is treated as not existing.
            e.printStackTrace();
            return Printable.NO_SUCH_PAGE;
        }

        translate(printerGraphics, pf, false);

        return (Printable.PAGE_EXISTS);
    }
}
