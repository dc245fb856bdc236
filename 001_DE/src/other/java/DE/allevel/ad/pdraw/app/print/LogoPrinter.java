package DE.allevel.ad.pdraw.app.print;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Vector;

/**
 * Utility class to handle printing of logo sketches.
 * The method showPrintScopeDialog() returns the result of the print scope dialog.
 * Upon accepting the print scope dialog, the printing is done by calling the method print().
 */
public class LogoPrinter {
    protected LogoDrawing fDrawing;
    protected LogoProperties fLogoProperties;
    protected LogoComfort fLogoComfort;

    /** Unique print job instance for application */
    private static PrinterJob cPrinterJob;

    /**
     * Constructs a printer.
     * @param logoComfort The view to print
     */
    public LogoPrinter(final LogoComfort logoComfort) {
        fLogoComfort = logoComfort;
        fDrawing = (LogoDrawing)logoComfort.drawing();

        // All printers share this properties instance, so the print options set here apply to
        // every drawing.
        fLogoProperties = LogoProperties.instance();
    }

    /**
     * Create a vector of blocks which have parameter comments,
     * and are to be listed in the parameter list print.<br>
     * May be called only for active document!
     *
     * @return the blocks to be printed in the parameter list
     */
    public Vector getBlocksToPrint () {
        // Selection and comment manager come from the view's drawing, while the figures come from
        // fDrawing. They only describe the same blocks when this view shows fDrawing.
        LogoDrawingView drawingView = (LogoDrawingView)fLogoComfort.view() ;
        Vector selectedFigures = drawingView.selection();
        CommentManager commentManager = ((LogoDrawing)drawingView.drawing()).getCommentManager();

        Vector blocksToPrint = new Vector();

        FigureEnumeration figures = fDrawing.figures();
        Figure figure = null;
        while (figures.hasMoreElements()) {
            figure = figures.nextFigure();
            if (figure instanceof BlockFigure) {
                BlockFigure blockFigure = (BlockFigure)figure;
                Block block = blockFigure.getBlock();
                CommentParameter commentParameter =
                        commentManager.getCommentParameter(block);
                // Special blocks are always candidates. Other blocks need comment text that is not
                // blank after trimming.
                if ((block instanceof SpecialBlock) ||
                        ((commentParameter != null) &&
                        (commentParameter.getText() != null) &&
                        !((commentParameter.getText().trim().equals(""))))) {

                    // Only one option applies, and all-parameters wins over the others. If
                    // selected-parameters is on but the figure is not selected, the clock option
                    // is still checked. So with both on, unselected clock blocks are listed too.
                    if (isPrintAllParameters()) {
                        blocksToPrint.add(blockFigure.getBlock());
                    } else if (isPrintSelectedParameters() &&
                        selectedFigures.contains(blockFigure)) {
                        blocksToPrint.add(blockFigure.getBlock());
                    } else if (isPrintClockParameters()) {
                        if (blockFigure.getBlock() instanceof ClockBlock) {
                          blocksToPrint.add(blockFigure.getBlock());
                        }
                    }
                }
            }
        }

        // Empty when no option is set or no block qualifies. Blocks appear in the drawing's figure
        // order.
        return blocksToPrint;
    }

    /**
     * Generates a LogoPrintBook containing the pages generated.<br>
     * The graphics object is needed to calculate the pagecount needed
     * for the parameterlist and connectorname printer.
     *
     * @param g graphics used to calculate the page counts
     * @return the print book
     */
    public LogoPrintBook getBook(Graphics g) {
        // Sections are appended in a fixed order: comments, drawing, parameter list, connector
        // names.
        LogoPrintBook book = new LogoPrintBook();
        PageFormat pf = null;
        LogoDrawing drawing = fDrawing;

        boolean changeOrientationPossible = isChangeOrientationPossible();
        int commentPageCount = 0;
        if (isPrintCommentPage()) {
            final CommentPagePrinter commentPrinter = new CommentPagePrinter(drawing);
            pf = getPageFormatForPrint();
            if (isChangeOrientationPossible()) {
              // Orientation is only forced where it can be changed. On Mac OS X the list uses the
              // drawing's own format.
              pf.setOrientation(PageFormat.PORTRAIT); // comment-list/page always in portrait-mode
            }
            // Counted before the lists are added, because they need it as their page number
            // offset. It stays 0 when no comment page is printed.
            commentPageCount = commentPrinter.getPageCount(pf, g);
            book.append(commentPrinter, pf, commentPageCount);
        }

        if (isPrintDrawing()) {
          final DrawingPrinter drawingPrinter = new DrawingPrinter(drawing,
                                                                   isSuppressEmptyPages());
          pf = getPageFormatForPrint();
          book.append(drawingPrinter, pf, drawingPrinter.getPageCount(pf, g));
        }

        if (isPrintParameterList()) {
            final ParameterPagePrinter parameterPagePrinter =
                    new ParameterPagePrinter(drawing, getBlocksToPrint());
            pf = getPageFormatForPrint();
            if (isChangeOrientationPossible()) {
              pf.setOrientation(PageFormat.PORTRAIT); // param-list always in portrait-mode
            }
            // Only the comment pages are subtracted, so the parameter list is numbered as if they
            // were absent. With 3 comment pages the offset is -3; without a comment page it stays
            // 0.
            parameterPagePrinter.setPageNumberOffset(-commentPageCount); // pagenumber starts at 1, even if comment-list is printed
            book.append(parameterPagePrinter, pf,
                        parameterPagePrinter.getPageCount(pf, g));;
        }

        if (isPrintConnectornameList()) {
            final ConnectorNamesPrinter connectorNamesPrinter =
                    new ConnectorNamesPrinter(drawing);
            pf = getPageFormatForPrint();
            if (isChangeOrientationPossible()) {
              pf.setOrientation(PageFormat.PORTRAIT); // connector-list always in portrait-mode
            }
            // Uses the same comment page count as the parameter list, so both lists shift by the
            // same amount.
            connectorNamesPrinter.setPageNumberOffset(-commentPageCount);  // pagenumber starts at 1, even if comment-list is printed
            book.append(connectorNamesPrinter, pf,
                         connectorNamesPrinter.getPageCount(pf, g));
        }

        // Also used as the print job name in print().
        book.setName(Application.getName() + " - " +
                     drawing.getFile().getName());
        return (book);
    }

    /**
     * Returns a LogoPrintBook with all pages generated for printing.<br>
     * The page counts are calculated with the graphics of a 1x1 image.
     *
     * @return the print book
     */
    public LogoPrintBook getBook() {
        // The page counts need a Graphics for text measuring, so a tiny off-screen image supplies
        // one when no printer graphics exist.
        return getBook(new BufferedImage(1, 1,
                                         BufferedImage.TYPE_INT_RGB).getGraphics()); // "better" than null, but still not complete
    }


    /**
     * Workaround for Macintosh: the page orientation is not changed on Mac OS X.
     *
     * @return whether the page orientation may be changed
     */
    private boolean isChangeOrientationPossible() {
        // A missing os.name property reads as "unknown", which counts as allowing orientation
        // changes.
        return !System.getProperty("os.name", "unknown").equals("Mac OS X");
    }

    /**
     * Returns the editor to be printed.
     *
     * @return Editor
     */
    public Editor getEditor() {
      return fLogoComfort;
    }

    /**
     * Returns the current format used for printing (portrait/landscape)
     * @return the page format of the drawing
     */
    public PageFormat getPageFormatForPrint() {
      LogoDrawing drawing = fDrawing;
      PageFormat drawingFormat = drawing.getPageFormat();
      return (drawingFormat);
    }

    /**
     * Answer all parameters to be printed in list.
     * @return Is all parameters print selected
     */
    public boolean isPrintAllParameters() {
      // Defaults to true, so a fresh setup lists every qualifying block and the other list options
      // have no effect.
      return fLogoProperties.getBooleanProperty("print.printAllParameters",
                                                      true);
    }

    /**
     * Is empty pages to be suppressed when printing.
     * @return Are empty pages suppressed
     */
    public boolean isSuppressEmptyPages() {
      // Off by default, so the drawing prints all of its pages.
      return fLogoProperties.getBooleanProperty("print.suppressEmptyPages",
                                                      false);
    }

    public void setSuppressEmptyPages(boolean suppressEmptyPages) {
      fLogoProperties.setBooleanProperty("print.suppressEmptyPages",
                                                      suppressEmptyPages);
    }


    /**
     * Answer clock parameters to be printed in list.
     * @return Is clock parameters print selected
     */
    public boolean isPrintClockParameters() {
      // Only takes effect when the all-parameters option is false and, for selected blocks, the
      // selected option did not already add them.
      return fLogoProperties.getBooleanProperty("print.printClockParameters",
                                                      false);
    }


    /**
     * Answer is comment page print selected and should be included in print.
     */
    public boolean isPrintCommentPage() {
        return fLogoProperties.getBooleanProperty("print.printCommentPage", true);
    }

    /**
     * Answer is connector list print selected and should be included in print.
     */
    public boolean isPrintConnectornameList() {
      return fLogoProperties.getBooleanProperty("print.printConnectornameList", true);
    }

    /**
     * Answer is connector name print selected and should be displayed in drawing.
     */
    public boolean isPrintConnectorNamesInDrawing() {
      return fLogoProperties.getBooleanProperty("print.drawing.printConnectorNames",
                                                true);
    }

    /**
     * Answer is logo sketch print selected and should be included in print.
     */
    public boolean isPrintDrawing() {
        return fLogoProperties.getBooleanProperty("print.printDrawing", true);
    }

    /**
     * Answer is parameter list print selected and should be included in print.
     */
    public boolean isPrintParameterList() {
      return fLogoProperties.getBooleanProperty("print.printParameterList", true);
    }

    /**
     * Answer is parameter comment print selected and should be displayed in drawing.
     */
    public boolean isPrintParametersInDrawing() {
      return fLogoProperties.getBooleanProperty("print.drawing.printParameters",
                                                      true);
    }

    /**
     * Answer selected parameters to be printed in list.
     * @return Is selected parameters print selected
     */
    public boolean isPrintSelectedParameters() {
      // Only takes effect when print.printAllParameters is false.
      return fLogoProperties.getBooleanProperty("print.printSelectedParameters",
                                                      false);
    }

    /**
     * Shows the system print dialog and prints the book if the dialog is accepted.
     */
    public void print() {
        // The job is shared by all printers, so setPageable replaces any book set by an earlier
        // print.
        PrinterJob printJob = LogoPrinter.getPrinterJob();
        final LogoPrintBook book = getBook();

        printJob.setPageable(book);
        printJob.setJobName(book.getName());
        // Nothing is printed when the user cancels the system dialog.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception e) { // print errors are ignored
            }
        }
    }

    /**
     * Set all parameters print option.
     * @param newPrintAllParameters Should all comments be printed in the parameter list
     */
    public void setPrintAllParameters(boolean newPrintAllParameters) {
      fLogoProperties.setBooleanProperty("print.printAllParameters",
                                               newPrintAllParameters);
    }

    /**
     * Set clock comments print option.
     * @param newPrintClockParameters Should comments of clocks be printed in the parameter list
     */
    public void setPrintClockParameters(boolean newPrintClockParameters) {
      fLogoProperties.setBooleanProperty("print.printClockParameters",
                                                      newPrintClockParameters);
    }


    /**
     * Set the option whether the comment page should be printed.
     */
    public void setPrintCommentPage(boolean newPrintCommentPage) {
        fLogoProperties.setBooleanProperty("print.printCommentPage",
                                                     newPrintCommentPage);
    }

    /**
     * Set the option whether the connector list should be included in print.
     */
    public void setPrintConnectornameList(boolean newPrintConnectornameList) {
      fLogoProperties.setBooleanProperty("print.printConnectornameList",
                                               newPrintConnectornameList);
    }


    /**
     * Set the option whether connector names are printed on the drawing.
     * @param newPrintConnectorNamesInDrawing Should connector names be printed on the drawing
     */
    public void setPrintConnectorNamesInDrawing(boolean newPrintConnectorNamesInDrawing) {
      fLogoProperties.setBooleanProperty("print.drawing.printConnectorNames",
                                               newPrintConnectorNamesInDrawing);
    }


    /**
     * Set the option whether the logo-sketch should be printed.
     */
    public void setPrintDrawing(boolean newPrintDrawing) {
        fLogoProperties.setBooleanProperty("print.printDrawing",
                                                     newPrintDrawing);
    }

    /**
     * Set the option whether the parameter list should be included in print.
     */
    public void setPrintParameterList(boolean newPrintParameterList) {
      fLogoProperties.setBooleanProperty("print.printParameterList", newPrintParameterList);
    }

    /**
     * Set the option whether parameters are printed on the drawing.
     * @param newPrintParametersInDrawing Should parameters be printed on the drawing
     */
    public void setPrintParametersInDrawing(boolean newPrintParametersInDrawing) {
      fLogoProperties.setBooleanProperty("print.drawing.printParameters",
                                               newPrintParametersInDrawing);
    }


    /**
     * Set selected parameters print option.
     * @param newPrintSelectedParameters Should selected comments be printed in the parameter list
     */
    public void setPrintSelectedParameters(boolean newPrintSelectedParameters) {
      fLogoProperties.setBooleanProperty("print.printSelectedParameters",
                                               newPrintSelectedParameters);
    }

    /**
     * Shows the print options dialog.
     *
     * @return the result of the dialog's control panel
     */
    public int showPrintScopeDialog() {

        PrintOptionsPanel wizardPage1 = new PrintOptionsPanel(this);
        SplittedDlg dialog = SplittedDlg.create(fLogoComfort.getApplicationSurface().getWindow(),
                wizardPage1,
                11);
        dialog.show();

        // Read after show() returns, so it reflects how the dialog was closed.
        return (dialog.getControlPanel().getResult());
    }

    /**
     * Always return the same instance. !!!This might be a problem with re-entrancy!!!
     * @return PrinterJob
     */
    public static PrinterJob getPrinterJob() {
        // The first call creates the job and later calls return that same instance. Settings
        // chosen in the dialog therefore carry over to later prints.
        if (cPrinterJob == null) {
          cPrinterJob = PrinterJob.getPrinterJob();
        }
        return (cPrinterJob);
    }

    public void setPrintZoom(final int fPrintZoom) {
        // The percentage is stored even when there is no drawing, so later printers pick it up.
        LogoProperties.instance().setIntProperty("printZoom", fPrintZoom);
        if (fDrawing != null) {
            // Converts percent to a scale factor, e.g. 50 becomes 0.5 and 150 becomes 1.5.
            fDrawing.setPrintZoom((double)fPrintZoom/(double)100);
        }
    }

    public int getPrintZoom(){
        // Defaults to 50 percent, i.e. half size, when no value was stored.
        return LogoProperties.instance().getIntProperty("printZoom", 50);

    }

}
