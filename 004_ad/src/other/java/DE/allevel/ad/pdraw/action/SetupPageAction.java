package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.Action;

/**
 * This action takes the page setup of the diagram.
 */
public class SetupPageAction extends UndoableAction
{
	/** The previous page format */
	private PageFormat fOldPageFormat;
	
	/** The new page format */
	private PageFormat fNewPageFormat;
	
  /** The previous number of pages */
	private Dimension fOldDrawingDimension;
	
	/** The new number of pages that fit the (maybe) new margins and orientation. */
	private Dimension fNewDrawingDimension;
	
  /**
   * Constructor for the action.
   */
  public SetupPageAction()
  {
  	super();
  	putValue(Action.NAME, "Seite einrichten");
		putValue("textKey", "file.setuppage");
		putValue(Action.SMALL_ICON, getPlaceholder());
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("file.setuppage", "Page setup"));
    disabledContextVector = new Vector();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");   
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }
  
  /**
   * Returns false when the page dialog handed back the same PageFormat object, which
   * PrinterJob.pageDialog does on cancel.
   */
  public boolean prepareAction()
  {
  	LogoDrawing logoDrawing = (LogoDrawing) getDrawingView().drawing();
  	
    DrawingProperties drawingProperties = logoDrawing.getWiringDiagram().getDrawingProperties();
    
  	// Get the old pageformat and the old number of pages
  	fOldPageFormat = logoDrawing.getPageFormat();
    fOldDrawingDimension = new Dimension(drawingProperties.getPagesHorizontal(), drawingProperties.getPagesVertical()); 
  	
  	// Retrieve the new page format
		fNewPageFormat = editPageFormat(fOldPageFormat);	
		if (fNewPageFormat != fOldPageFormat)
		{
	  	// Compute the minimum number of pages the drawing occupies with the new page format.
	  	// Use the maximum so at least the old size is used if it was bigger than the minimum.  
			fNewDrawingDimension = getMinDrawingDimension(fNewPageFormat);
			// Pages never shrink below the old count. Example: old 3x2 and minimum 2x4 gives 3x4.
			fNewDrawingDimension = new Dimension(Math.max(fNewDrawingDimension.width, fOldDrawingDimension.width), Math.max(fNewDrawingDimension.height, fOldDrawingDimension.height));
			return true;
		}
		else
		{
			return false;
		}
  }

  public boolean doIt() 
  {
		// Uses the format and dimension computed in prepareAction.
		setPageFormatInDrawing(fNewPageFormat, fNewDrawingDimension);
    return true;
  }

	/**
	 * Retrieves the new page format.
	 * 
	 * @param pageFormat The old format.
	 * @return The page format chosen in the page dialog.
	 */
	private PageFormat editPageFormat(PageFormat pageFormat) 
	{
		PrinterJob printerJob = LogoPrinter.getPrinterJob();
		printerJob.cancel();
		// Returns the original object unchanged when the user cancels, which prepareAction relies
		// on.
		PageFormat newPageFormat = printerJob.pageDialog(pageFormat);
		return newPageFormat;
	}
	
	/**
	 * Sets the new dimensions (in pages) and a new page format having maybe new margins and orientation.
	 * 
	 * @param newPageFormat The new format.
	 * @param newDrawingDimension The new number of pages.
	 */
	private void setPageFormatInDrawing(PageFormat newPageFormat, Dimension newDrawingDimension) 
	{
  	LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing(); 
  	drawing.setModified(true);
  	// Brings the editor window back to the front after the page dialog.
  	getOwner().getWindow().toFront();
		drawing.setPageFormat(newPageFormat);

    // remember the new page format in the properties
    Paper paper = newPageFormat.getPaper();
    // The chosen format is kept in LogoProperties as strings. An undo writes the old format back
    // there as well.
    LogoProperties props = LogoProperties.instance();
    props.setProperty("pageFormat.margin.left", "" + paper.getImageableX());
    props.setProperty("pageFormat.margin.top", "" + paper.getImageableY());
    props.setProperty("pageFormat.imagesize.width", "" + paper.getImageableWidth()); 
    props.setProperty("pageFormat.imagesize.height", "" + paper.getImageableHeight()); 
    props.setProperty("pageFormat.paper.height", "" + paper.getHeight()); 
    props.setProperty("pageFormat.paper.width", "" + paper.getWidth()); 
    props.setProperty("pageFormat.orientation", "" + newPageFormat.getOrientation());

		// Page counts go into the wiring diagram's drawing properties, so they are part of the
		// model.
		drawing.getWiringDiagram().getDrawingProperties().setPagesHorizontal(newDrawingDimension.width);
		drawing.getWiringDiagram().getDrawingProperties().setPagesVertical(newDrawingDimension.height);
	}
	
	/**
	 * Computes the minimum dimension of the drawing (in pages) needed for the new page format.
	 * 
	 * @param pageFormat The new page format.
	 * @return The minimum dimension of the drawing needed.
	 */
	private Dimension getMinDrawingDimension(PageFormat pageFormat)
	{
		LogoDrawing drawing = (LogoDrawing) getDrawingView().drawing();
		Dimension pageSize = drawing.computeImageableArea(pageFormat);
		Dimension minSize = drawing.getMinimumSize();
		// One page is always added to the whole-page quotient. Example: minimum width 1500 and
		// page width 700 gives 1500/700 = 2, so 3 pages.
		int horizontalPages = (minSize.width / pageSize.width) + 1;
		int verticalPages = (minSize.height / pageSize.height) + 1;
		Dimension result = new Dimension(horizontalPages, verticalPages);
		return result;
	}

	/**
	 * Undoes the page setup by taking over the old page format and old number of
	 * pages.
	 */
  public void undoIt() 
  {
		// Restores both the old format and the old page counts, and rewrites the stored
		// properties.
		setPageFormatInDrawing(fOldPageFormat, fOldDrawingDimension);
  }

}
