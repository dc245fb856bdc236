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
This class is used to change the format of the printing paper.
*/
public class SetupPageAction extends UndoableAction {
	/**
	 * The previous format and page count are kept so undoIt can restore both.
	 */
	private PageFormat		fOldPageFormat, fNewPageFormat;
	private Dimension		fOldDrawingDimension, fNewDrawingDimension;

	/**
	 * Constructor.
	 */
	public SetupPageAction() {
		super();
		putValue(Action.NAME, "Seite einrichten");
		
		putValue("textKey", "file.setuppage");
		putValue(Action.SMALL_ICON, getPlaceholder());
		putValue(Action.SHORT_DESCRIPTION,
				 Language.getStringNoTilde("file.setuppage",
										   "Page setup"));
		disabledContextVector = new Vector();
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	/**
		Returns true when the format of the printing paper has been changed.
	 */
	public boolean prepareAction() {
        LogoDrawing logoDrawing = (LogoDrawing)getDrawingView().drawing();
        DrawingProperties drawingProperties = logoDrawing.getWiringDiagram().getDrawingProperties();
		fOldPageFormat = logoDrawing.getPageFormat();
		fOldDrawingDimension = new Dimension(drawingProperties.getPagesHorizontal(), drawingProperties.getPagesVertical());
		// PrinterJob.pageDialog returns the object it was given when the user cancels and a new
		// PageFormat when the user confirms.
		fNewPageFormat = editPageFormat(fOldPageFormat);

		// Reference comparison on purpose: only a cancelled dialog counts as "no change", so
		// confirming without edits still creates an undo step.
		if (fNewPageFormat != fOldPageFormat) {
			Dimension minDrawingDimension = getMinDrawingDimension(fNewPageFormat);
			// The page count never shrinks here; each axis takes the larger of the old count and
			// the count the new page needs. Example: old 2x1, minimum 1x3 gives 2x3.
			fNewDrawingDimension = new Dimension(Math.max(minDrawingDimension.width, fOldDrawingDimension.width),
												 Math.max(minDrawingDimension.height, fOldDrawingDimension.height));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * User changes the format of the printing paper. 
	 */
	public boolean doIt() {
		setPageFormatInDrawing(fNewPageFormat, fNewDrawingDimension);
		return true;
	}

	/**
	 * Opens the dialog for the page format.
	 * @return The selected page format.
	 */
	private PageFormat editPageFormat(PageFormat pageFormat) {
		PrinterJob printerJob = LogoPrinter.getPrinterJob();
		printerJob.cancel();
		return printerJob.pageDialog(pageFormat);
	}

	/**
	 * Sets the new format of the printing paper to the diagram.
	 * @param pageFormat The format od the printing page.
	 * @param drawingDimension The pages in x and y direction
	 */
	private void setPageFormatInDrawing(PageFormat pageFormat,
										Dimension drawingDimension) {
		LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing();
		drawing.setModified(true);
		getOwner().getWindow().toFront();
		drawing.setPageFormat(pageFormat);
		Paper paper = pageFormat.getPaper();
		LogoProperties props = LogoProperties.instance();
		// The paper geometry is also stored as strings in LogoProperties, so undoIt writes the old
		// values back there too.
		props.setProperty("pageFormat.margin.left", "" + paper.getImageableX());
		props.setProperty("pageFormat.margin.top", "" + paper.getImageableY());
		props.setProperty("pageFormat.imagesize.width", "" + paper.getImageableWidth());
		props.setProperty("pageFormat.imagesize.height", "" + paper.getImageableHeight());
		props.setProperty("pageFormat.paper.height", "" + paper.getHeight());
		props.setProperty("pageFormat.paper.width", "" + paper.getWidth());
		props.setProperty("pageFormat.orientation", "" + pageFormat.getOrientation());
		drawing.getWiringDiagram().getDrawingProperties().setPagesHorizontal(drawingDimension.width);
		drawing.getWiringDiagram().getDrawingProperties().setPagesVertical(drawingDimension.height);
	}

	/**
		Die Methode liefert die aktuelle Anzahl horizontaler und vertikaler
		Blaetter, die dazu verwendet werden, um den aktuellen Schlatplan
		vollstaendig abzubilden.
		@param pageFormat Format od the printing page.
		@return Dimension objekt with the pages in x and y direction.
	 */
	private Dimension getMinDrawingDimension(PageFormat pageFormat) {
		LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing();
		Dimension pageSize = drawing.computeImageableArea(pageFormat);
		Dimension minSize = drawing.getMinimumSize();
		// Integer division plus one always gives at least one page, and an exact multiple still
		// adds one. Example: width 1000 on 400 gives 3, width 800 on 400 also gives 3. A zero
		// imageable size throws ArithmeticException.
		int horizontalPages = minSize.width / pageSize.width + 1;
		int verticalPages = minSize.height / pageSize.height + 1;
		return new Dimension(horizontalPages, verticalPages);
	}

	public void undoIt() {
		// Goes through the same path as doIt, so the drawing is marked modified on undo as well.
		setPageFormatInDrawing(fOldPageFormat, fOldDrawingDimension);
	}

}
