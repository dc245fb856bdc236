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

import javax.swing.Action;

/** This Action lets the user setup how the printed page gets 
 * divided to print a drawing.
 * The page format is also stored globally in the LogoProperties.
 */
public class SetupPageAction extends UndoableAction {

    /**
     * Old values serve undoIt and new ones serve doIt. prepareAction fills in both.
     */
    private PageFormat fOldPageFormat;
    private PageFormat fNewPageFormat;

    private Dimension fOldDrawingDimension;
    private Dimension fNewDrawingDimension;
    
    public SetupPageAction() {
        // set properties for the displayed text
        putValue(Action.NAME,"Seite einrichten");
        putValue("textKey", "file.setuppage");
        putValue(Action.SMALL_ICON, getPlaceholder());
        putValue(Action.SHORT_DESCRIPTION,
           Language.getStringNoTilde("file.setuppage","Page setup"));    	
    }

    /** Open the standard page setup dialogue
     *  and reads what the user has selected.
     */
    @Override
    public boolean prepareAction() {
        LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing();
	DrawingProperties drawingProperties =
	    drawing.getWiringDiagram().getDrawingProperties();	    
        // The old state is captured before the dialog opens so undo can restore it.
        fOldPageFormat = drawing.getPageFormat();
	fOldDrawingDimension=new Dimension(drawingProperties.getPagesHorizontal(),
					   drawingProperties.getPagesVertical());
        // open the dialog
        fNewPageFormat = editPageFormat(fOldPageFormat);
        // pageDialog returns the same object on cancel and a new one on confirm. A reference
        // comparison therefore detects confirmation, even without edits.
        if (fNewPageFormat!=fOldPageFormat) {
	    // changes were made
	    Dimension minDrawingDimension=getMinDrawingDimension(fNewPageFormat);
	    // Page counts only grow. Each axis keeps the larger of the old count and the new minimum,
	    // e.g. old 2x1 with minimum 3x1 gives 3x1.
	    fNewDrawingDimension=new Dimension(
		Math.max(minDrawingDimension.width , fOldDrawingDimension.width),
		Math.max(minDrawingDimension.height,fOldDrawingDimension.height));
	    return true;
	}
        // On cancel, fNewPageFormat equals the old format and fNewDrawingDimension is left
        // unchanged.
        return false;
    }

    @Override
    public boolean doIt() {
        // set pageFormat in the drawing
	setPageFormatInDrawing(fNewPageFormat,fNewDrawingDimension);
	return true;
    }

    /** Opens a page setupDialogue.
     */
    private PageFormat editPageFormat (PageFormat pageFormat) {
	PrinterJob printerJob = LogoPrinter.getPrinterJob();
	// Any print in progress on this job is cancelled before the dialog opens.
	printerJob.cancel();
	PageFormat newPageFormat = printerJob.pageDialog (pageFormat);
	return newPageFormat;
    }

    /** Saves the PageFormat in the drawing.
     * The owner window is brought to the front.
     * @pre newPageForamt != null
     */
    private void setPageFormatInDrawing (PageFormat newPageFormat,
	Dimension drawingDimension) {

	// save the Format in the drawing
        LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing();
        // Both doIt and undoIt pass through here, so undo also marks the drawing modified.
        drawing.setModified(true);

	getOwner().getWindow().toFront();

        // change the Format in the drawing
        drawing.setPageFormat(newPageFormat);

	// store the PageFormat globally in the properties
	Paper paper = newPageFormat.getPaper();

	LogoProperties props = LogoProperties.instance();
	props.setProperty ("pageFormat.margin.left",""+paper.getImageableX());
	props.setProperty ("pageFormat.margin.top",""+paper.getImageableY());
	props.setProperty ("pageFormat.imagesize.width",
	    ""+paper.getImageableWidth());
	props.setProperty ("pageFormat.imagesize.height",
	    ""+paper.getImageableHeight());
	props.setProperty ("pageFormat.paper.height",""+paper.getHeight());
	props.setProperty ("pageFormat.paper.width",""+paper.getWidth());
	props.setProperty ("pageFormat.orientation",
	    ""+newPageFormat.getOrientation());

	// Page counts are applied last, after the format and the global properties.
	drawing.getWiringDiagram().getDrawingProperties().setPagesHorizontal(drawingDimension.width);
	drawing.getWiringDiagram().getDrawingProperties().setPagesVertical(drawingDimension.height );
    }

    private Dimension getMinDrawingDimension (PageFormat pageFormat) {
        LogoDrawing drawing = (LogoDrawing)getDrawingView().drawing();
        Dimension pageSize = drawing.computeImageableArea(pageFormat);
        Dimension minSize = drawing.getMinimumSize ();
        // add one page
        int horizontalPages=minSize.width/pageSize.width+1;
        int verticalPages=minSize.height/pageSize.height+1;
	return new Dimension(horizontalPages,verticalPages);
    }

    @Override
    public void undoIt() {
        // Restores both the page format and the page counts captured in prepareAction.
        setPageFormatInDrawing(fOldPageFormat,fOldDrawingDimension);
    }
}
