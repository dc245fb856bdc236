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
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Printer class to print logo drawings. 
 *  
 */
public class DrawingPrinter extends LogoPrintable {
  
  protected FupFigureDrawInfo fPrinterDrawInfo; 

  /**
   * if fSuppressEmptyPages is true, this list stores the page numbers
   * which are printed.
   */
  protected List fPagesWithContent;
  
  /**
   * Should empty pages be suppressed?
   */
  protected boolean fSuppressEmptyPages;

  
  public DrawingPrinter (LogoDrawing someDrawing, boolean suppressEmptyPages) {
    super (someDrawing);
    fSuppressEmptyPages = suppressEmptyPages;
  }

  /**
   * Calculates the number of pages for this print request. If 
   * fSuppressEmptyPages is true, the pages which do not contain any 
   * actual drawing content are removed.
   * 
   * @see DE.allevel.ad.pdraw.app.print.LogoPrintable#getPageCount(java.awt.print.PageFormat, java.awt.Graphics)
   */
  public int getPageCount (PageFormat pf, java.awt.Graphics g) {
    DrawingProperties drawingProps =
      (DrawingProperties) fDrawing.getWiringDiagram().getDrawingProperties ();
    Dimension pageDim = fDrawing.getPageDimension ();

    if (fSuppressEmptyPages) {
      if (fPagesWithContent == null) {
        fPagesWithContent = new ArrayList ();
        int overallPageNumber = 0;
        for (int y = 0; y < drawingProps.getPagesVertical (); y++) {
          for (int x = 0; x < drawingProps.getPagesHorizontal (); x++) {
            if (!fDrawing.isPageEmpty (x, y)) {
              fPagesWithContent.add (new Integer (overallPageNumber));
            }
            overallPageNumber++;
          }
        }
      }
      return fPagesWithContent.size ();
    } else {
      return getOverallPageCount (pf);
    }    
    
      
  }
  
  /**
   * Calculates the number of pages when printing all pages, even empty pages.
   * @return The number of pages
   */
  public int getOverallPageCount (PageFormat pageFormat) {
    DrawingProperties drawingProps =
      (DrawingProperties) fDrawing.getWiringDiagram().getDrawingProperties ();
    return drawingProps.getPagesHorizontal () * drawingProps.getPagesVertical ();
  }
  
  /**
   * Returns true, if the given page is empty
   * @param pageNr The page number
   * @return True, if the given page is empty
   */
  private boolean isPageEmpty (int pageNr) {
    DrawingProperties drawingProps =
      (DrawingProperties) fDrawing.getWiringDiagram().getDrawingProperties ();
    int y = pageNr / drawingProps.getPagesHorizontal ();
    int x = pageNr % drawingProps.getPagesHorizontal ();
    Dimension pageDim = fDrawing.getPageDimension ();
    Rectangle pageRectangle = new Rectangle (
                new Point (x * pageDim.width, y * pageDim.height),
                pageDim
            );
    return (fDrawing.findFigure (pageRectangle) == null); 
  }
  
  private FupFigureDrawInfo getPrinterDrawInfo () {    
    if (fPrinterDrawInfo == null) {
      fPrinterDrawInfo = new FupFigureDrawInfo();
      // destination device: printer
      fPrinterDrawInfo.setDestinationDevice (1);
    }
    fPrinterDrawInfo.init();
    return fPrinterDrawInfo;
  }
  
  public int print (java.awt.Graphics gg, PageFormat pf, int pi)
                throws PrinterException {
        
    pi -= fFirstPageNumber;
    LogoDrawing drawing = fDrawing;
    DrawingProperties drawingProps = 
      (DrawingProperties) drawing.getWiringDiagram ().getDrawingProperties ();
    final int pagesHorizontal = drawingProps.getPagesHorizontal ();
    drawingProps.getPagesVertical ();
    if (pi >= getPageCount (pf, gg))
      return NO_SUCH_PAGE;
    
    if (fSuppressEmptyPages) {
      pi = ((Integer) fPagesWithContent.get (pi)).intValue ();
    }
    
    gg.setColor (Color.black);

    // set the clip to a maximal rectangle
    gg.setClip (0, 0,
                32000, 32000);
    
    gg.translate ((int)pf.getImageableX(), (int)pf.getImageableY());
    
    
    try {
      Dimension printArea = drawing.getPageDimension ();
      
      Graphics drawingPageGraphics = gg.create();
      double printZoom = drawing.getPrintZoom (); 
      ((Graphics2D)drawingPageGraphics).
        scale (printZoom, printZoom);
      
      
      this.setClip (drawingPageGraphics,
        new Rectangle (1, 1, (int)(printArea.width / printZoom),
          (int)(printArea.height / printZoom)), pf, false);

      drawingPageGraphics.translate (
        -(int) (printArea.width / printZoom * (pi%pagesHorizontal)),
        -(int) (printArea.height / printZoom * (pi/pagesHorizontal)));  
      fDrawing.draw (drawingPageGraphics,
                     getPrinterDrawInfo ());
      
      printFooter(gg, pf, pi+1, getOverallPageCount (pf));
    } catch(Exception e) {
      e.printStackTrace();
      return NO_SUCH_PAGE;
    }      
    return PAGE_EXISTS;
  }
}
