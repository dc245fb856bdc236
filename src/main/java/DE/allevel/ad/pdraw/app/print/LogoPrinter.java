/*
 * Prepares printing of the current drawing. getBook builds a LogoPrintBook from separate page
 * printers, in a fixed order: comment page, Ethernet and VM mapping pages (only when the hardware
 * supports a network), diagram pages, parameter sheets and connector names. Each section gets its
 * own page format and page count. Only after every section has been counted does each printer
 * receive the grand total, so its footer can show it. print builds the book with a 1x1 image
 * graphics used for measuring, attaches it to a shared PrinterJob and prints once the dialog is
 * confirmed.
 */
package DE.allevel.ad.pdraw.app.print;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Hardware;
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
 * LogoPrinter encapsulates the printing within the drawing
 */

public class LogoPrinter {

    /**
     * Drawing taken from the editor at construction and handed to every page printer.
     */
    protected LogoDrawing fDrawing;

    /**
     * Its flags decide which sections getBook adds and which blocks getBlocksToPrint picks.
     */
    protected PrintOption fPrintOption;

    protected LogoComfort fLogoComfort;

    /**
     * A single job shared by every LogoPrinter, created on first use.
     */
    private static PrinterJob cPrinterJob;

    /**
     * Constructs a new printing operation
     */
    public LogoPrinter(LogoComfort logoComfort) {
        fLogoComfort = logoComfort;
        fDrawing = (LogoDrawing) logoComfort.drawing();
        fPrintOption = new PrintOption();
    }

    /**
     * Returns the blocks to print for the parameter sheets
     */
    public Vector getBlocksToPrint() {

        // The current selection matters only for the option that prints the selected parameters.
        LogoDrawingView drawingView = fLogoComfort.view();
        Vector selectedFigures = drawingView.selection();

        // The comment manager comes from the view's drawing, while the figures are enumerated from
        // fDrawing.
        CommentManager commentManager = drawingView.drawing().getCommentManager();

        Vector blocksToPrint = new Vector();

        FigureEnumeration figures = fDrawing.figures();

        Figure figure = null;

        // Only BlockFigures count. A special block always qualifies, and any other block qualifies
        // only when its comment text is not blank after trimming.
        while (figures.hasMoreElements()) {
            figure = figures.nextFigure();

            if (figure instanceof BlockFigure) {
                BlockFigure blockFigure = (BlockFigure) figure;
                Block block = blockFigure.getBlock();
                CommentParameter commentParameter = commentManager.getCommentParameter(block);

                // Get all blocks with associated comments and parameters
                if ((block instanceof SpecialBlock)
                    || (commentParameter != null && commentParameter.getText() != null && !commentParameter.getText().trim().equals(""))
                        ) {

                    // The options are checked in order: all, then selected, then clock. Because of
                    // the else chain, each block is added at most once.
                    if (fPrintOption.isPrintAllParameters()) {
                        // print every properties sheet is asked for
                        blocksToPrint.add(blockFigure.getBlock());
                    } else if (
                        fPrintOption.isPrintSelectedParameters()
                            && selectedFigures.contains(blockFigure)) {
                        // only selected properties should be printed
                        blocksToPrint.add(blockFigure.getBlock());
                    } else {
                        // This clock fallback also applies when the selected option is on but the
                        // block is not selected.
                        if (fPrintOption.isPrintClockParameters()
                            && blockFigure.getBlock() instanceof ClockBlock) {
                            // only clock parameters should be printed is asked for
                            blocksToPrint.add(blockFigure.getBlock());
                        }
                    }
                }
            }
        }
        // Block objects, in the order the drawing enumerates its figures.
        return blocksToPrint;
    }

    /**
     * Returns the PrintBook to be used for the printing
     */
    public LogoPrintBook getBook(Graphics g) {

        // GetPageFormat for the print
        PageFormat pf = null;

        // Initiate the output book
        LogoPrintBook book = new LogoPrintBook();

        isChangeOrientationPossible();

        // Kept apart from the running total because the parameter and connector printers use it as
        // their page number offset.
        int commentPageCount = 0;
        int totalPages = 0;
        CommentPagePrinter commentPrinter = null;
        EthernetPagePrinter ethernetPagePrinter = null;
        VMMappingPagerPrinter vmPagePrinter = null;
        DrawingPrinter drawingPrinter = null;
        ParameterPagePrinter parameterPagePrinter = null;
        ConnectorNamesPrinter connectorNamesPrinter = null;

        // Record pages of the comment page
        if (fPrintOption.isPrintCommentPage()) {
            commentPrinter = new CommentPagePrinter(fDrawing);
            pf = getPageFormatForPrint();
            // On systems other than Mac OS X, the comment pages are switched to portrait; on Mac
            // OS X, the drawing's format is used unchanged.
            if (isChangeOrientationPossible()) {
                // change orientation to portrait
                pf.setOrientation(PageFormat.PORTRAIT);
            }
            // Counting lays out the text with g, so its font metrics decide the page breaks.
            commentPageCount = commentPrinter.getPageCount(pf, g);
            book.append(commentPrinter, pf, commentPageCount);
            // The grand total is known only after every section is appended, which is why
            // setTotalPage is called at the end.
            totalPages += commentPageCount;
        }


            // Hardware is read from the view that is active in the application, not from fDrawing.
            Hardware fHardware = ((LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()).drawing().getWiringDiagram().getHardware();

            // Ethernet and VM mapping pages are added only when this hardware supports
            // "supportNetwork".
            if (fHardware.supports("supportNetwork"))
            {
        // Record pages of the Ethernet page
        if (fPrintOption.isPrintEthernetPage()) {
            ethernetPagePrinter = new EthernetPagePrinter(fDrawing);
            pf = getPageFormatForPrint();
            int ethernetPageCount = ethernetPagePrinter.getPageCount(pf, g);
            book.append(ethernetPagePrinter, pf, ethernetPageCount);
            totalPages += ethernetPageCount;
        }

        // Record pages of the VM mapping page
        if (fPrintOption.isPrintVMMappingPage()) {
            vmPagePrinter = new VMMappingPagerPrinter(fDrawing);
            pf = getPageFormatForPrint();
            int vmPageCount = vmPagePrinter.getPageCount(pf, g);
            book.append(vmPagePrinter, pf, vmPageCount);
            totalPages += vmPageCount;
        }
    }

        // Record pages of the diagram pages
        if (fPrintOption.isPrintDrawing()) {
            drawingPrinter = new DrawingPrinter(fDrawing, fPrintOption.isSuppressEmptyPages());
            pf = getPageFormatForPrint();
                                                // With empty pages suppressed, the list of non-empty
                                                // pages is built on the first call and reused, so
                                                // both calls return the same count.
                                                book.append(drawingPrinter, pf, drawingPrinter.getPageCount(pf, g));
                                                totalPages += drawingPrinter.getPageCount(pf, g);

        }

        // Record pages of the properties sheet
        if (fPrintOption.isPrintParameterList()) {
            parameterPagePrinter = new ParameterPagePrinter(fDrawing, getBlocksToPrint());
            pf = getPageFormatForPrint();
            if (isChangeOrientationPossible()) {
                // change orientation
                pf.setOrientation(PageFormat.PORTRAIT);
            }
            // The negative comment page count is passed as this printer's page number offset.
            parameterPagePrinter.setPageNumberOffset(-commentPageCount);
            book.append(parameterPagePrinter, pf, parameterPagePrinter.getPageCount(pf, g));
            totalPages += parameterPagePrinter.getPageCount(pf, g);
        }
            if (fPrintOption.isPrintConnectornameList()) {
                connectorNamesPrinter = new ConnectorNamesPrinter(fDrawing);
                pf = getPageFormatForPrint();
                if (isChangeOrientationPossible()) {
                    // change orientation to portrait
                    pf.setOrientation(PageFormat.PORTRAIT);
                }
                connectorNamesPrinter.setPageNumberOffset(-commentPageCount);
                book.append(connectorNamesPrinter, pf, connectorNamesPrinter.getPageCount(pf, g));
                totalPages += connectorNamesPrinter.getPageCount(pf, g);
            }
        // Initiate the total page for all printers
        if (null != commentPrinter) {
            commentPrinter.setTotalPage(totalPages);
        }
        
        // This check mirrors the earlier one, so these two printers exist only when networking is
        // supported.
        if (fHardware.supports("supportNetwork"))
        {
        if (ethernetPagePrinter != null)
        {
            ethernetPagePrinter.setTotalPage(totalPages);
            }
                        
        if (vmPagePrinter != null)
        {
            vmPagePrinter.setTotalPage(totalPages);
            }
        }

        if (null != drawingPrinter) {
            drawingPrinter.setTotalPage(totalPages);
        }
        if (null != parameterPagePrinter) {
            parameterPagePrinter.setTotalPage(totalPages);
        }

        if (null != connectorNamesPrinter) {
            connectorNamesPrinter.setTotalPage(totalPages);
        }

        // initiate the print name of the book
        book.setName(ApplicationUtil.getName() + " - " + fDrawing.getFile().getName());

        return book;
    }

    public LogoPrintBook getBook() {

        // A 1x1 RGB image supplies a Graphics whose font metrics are used for page counting when
        // no printer graphics is available yet.
        BufferedImage dummyImage = (new java.awt.image.BufferedImage(1,1, java.awt.image.BufferedImage.TYPE_INT_RGB));
        Graphics dummyGraphics = dummyImage.getGraphics();
        return getBook(dummyGraphics);

    }

    /**
     * Returns whether the page orientation may be changed for printing
     */
    private boolean isChangeOrientationPossible() {
        // Mac os has always an own print dialog so change of orientation is not possible
        return !(System.getProperty("os.name", "unknown").equals("Mac OS X"));

    }

    /**
     * Returns the editor
     */
    public Editor getEditor() {
        // The LogoComfort given to the constructor, returned as the Editor.
        return fLogoComfort;
    }

    /**
     * Returns the Page format
     */
    public PageFormat getPageFormatForPrint() {
        // always take the page format from the active drawing
        return fDrawing.getPageFormat();
    }

    /**
     * Prints the book after the print dialog was confirmed
     */
    public void print() {

        // The same static job is reused on each call.
        PrinterJob printJob = getPrinterJob();
        // Get the book containing the pages to print
        LogoPrintBook book = getBook();

        // The book is attached before the dialog, so the dialog works with its page count.
        printJob.setPageable(book);
        printJob.setJobName(book.getName());

        // printDialog returns false when the user cancels, and then nothing is printed.
        if (printJob.printDialog()) {

            try {
                // Print only if print dialog succeeds
                printJob.print();
            } catch (Exception ex) {
                // we do nothing as of now
            }
        }

    }

    /**
     * Shows the print scope dialog
     */
    public int showPrintScopeDialog() {
        PrintOptionsPanel printOptionsPanel = new PrintOptionsPanel(fDrawing, false);
        SplittedDlg dialog = SplittedDlg.create(fLogoComfort.getApplicationSurface().getWindow(), printOptionsPanel, ControlPanel.OK_CANCEL_HELP);
        // The panel is built for fDrawing, and the method returns the result code of the dialog's
        // control panel.
        dialog.show();
        return dialog.getControlPanel().getResult();

    }

    /**
     * Created once and then shared through the static field.
     */
    public static PrinterJob getPrinterJob() {
        if (cPrinterJob == null) {
            cPrinterJob = PrinterJob.getPrinterJob();
        }
        return cPrinterJob;
    }

    /**
     * The zoom is given in percent: it is stored as an int property, and the drawing receives it
     * as a factor, so 75 becomes 0.75.
     */
    public void setPrintZoom(int zoom) {
        LogoProperties.instance().setIntProperty("printZoom", zoom);
        // Without a drawing, only the stored property changes.
        if (fDrawing != null) {
            fDrawing.setPrintZoom(zoom / 100.0);
        }
    }

    public int getPrintZoom() {
        // Reads the stored percentage, defaulting to 50, rather than the drawing's current factor.
        return LogoProperties.instance().getIntProperty("printZoom", 50);
    }

}
