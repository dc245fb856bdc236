/*
 * Builds and prints a multi-section printout of a drawing. It reads boolean print options from the
 * shared property store and appends one page printer per enabled section to a LogoPrintBook, in a
 * fixed order: comment pages, network pages, drawing, parameter list, connector names. It then
 * passes the book's total page count back to each printer. The parameter list gets its blocks from
 * getBlocksToPrint, which filters block figures by comment text and by the selection and clock
 * options. print() builds the book, hands it to one PrinterJob that is kept in a static field, and
 * prints only after the user confirms the dialog.
 */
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
 * This class manages the print with the LOGO! print book
 *
 */
public class LogoPrinter {
    /**
     * fDrawing = The drawing which will be printed.
     */
    protected LogoDrawing fDrawing;

    /**
     * The <code>LogoProperties</code> instance
     */
    protected LogoProperties fLogoProperties;

    /**
     * fLogoComfort = to open Dialogs over it.
     */
    protected LogoComfort    fLogoComfort;

    /** 
     * Contains the Single instance. First call creates it. 
     */
    private static PrinterJob cPrinterJob;
    
    /**
     * The drawing is captured once, cast to LogoDrawing, so this printer keeps working on that
     * drawing for its whole life; a non-LogoDrawing here fails with ClassCastException.
     */
    public LogoPrinter(LogoComfort logoComfort) {
        fLogoComfort = logoComfort;
        fDrawing = (LogoDrawing) logoComfort.drawing();
        fLogoProperties = LogoProperties.instance();
    }

    
    
    public Vector getBlocksToPrint() {
        // The selection and comment manager come from the view, while the figures come from
        // fDrawing. A block qualifies if it is a SpecialBlock or has non-blank comment text. If
        // the all-parameters option is on, it is added. Otherwise it is added if selected-only is
        // on and it is selected, or else if the clock option is on and it is a ClockBlock.
        // Example: all off, selected on, clock on; an unselected ClockBlock with a comment is
        // still added through the clock branch.
        LogoDrawingView drawingView = (LogoDrawingView) fLogoComfort.view();
        Vector selectedFigures = drawingView.selection();
        CommentManager commentManager = drawingView.drawing().getCommentManager();

        Vector blocksToPrint = new Vector();
        FigureEnumeration figures = fDrawing.figures();
        Figure figure = null;

        while (figures.hasMoreElements()) {
            figure = figures.nextFigure();

            if (figure instanceof BlockFigure) {
                BlockFigure blockFigure = (BlockFigure) figure;
                Block block = blockFigure.getBlock();

                // get comment parameter to detect an empty cell
                CommentParameter commentParameter = commentManager.getCommentParameter(block);

                // check if an empty cell should be printed
                if ((block instanceof SpecialBlock)
                    || ((commentParameter != null) && 
                        (commentParameter.getText() != null) && 
                        (!commentParameter.getText().trim().equals("")))) {
                    // check print parameters
                    if (isPrintAllParameters()) {
                        // print all parameters
                        blocksToPrint.add(blockFigure.getBlock());
                    }
                    else {
                        // print only selected parameters
                        // is this block selected?
                        if (isPrintSelectedParameters() && selectedFigures.contains(blockFigure)) {
                            // yes, add it to list
                            blocksToPrint.add(blockFigure.getBlock());
                        }
                        else {
                            // This branch is reached both when selected-only is off and when the
                            // block simply is not selected, so the clock option widens a
                            // selection-based printout.
                            if (isPrintClockParameters()) {
                                // print clock parameters
                                if (blockFigure.getBlock() instanceof ClockBlock) {
                                    // yes, add it to list
                                    blocksToPrint.add(blockFigure.getBlock());
                                }

                            }
                        }
                    }
                }
            }
        }

        // Blocks keep the order of the drawing's figure enumeration; with no qualifying figures
        // the Vector is empty, not null.
        return blocksToPrint;
    }
    
    /**
     * creates a new book and adds all pages
     *
     * @param g the graphics
     * @return a <code>Book</code>
     */
    public LogoPrintBook getBook(Graphics g) {
        // One PageFormat variable is reassigned per section, and each section is appended with the
        // format it was measured against, so page counts and layout match.
        PageFormat pf = null;
        LogoPrintBook book = new LogoPrintBook();

        isChangeOrientationPossible();
        int commentPageCount = 0;
        int totalPages = 0;
        
        CommentPagePrinter commentPrinter = null;
        EthernetPagePrinter ethernetPagePrinter = null;
        VMMappingPagerPrinter vmPagePrinter = null;
        DrawingPrinter drawingPrinter = null;
        ParameterPagePrinter parameterPagePrinter = null;
        ConnectorNamesPrinter connectorNamesPrinter = null;
        
        int ethernetPageCount;
        int vmPageCount;
        if (isPrintCommentPage()) {
            commentPrinter = new CommentPagePrinter(fDrawing);
            // Comment pages, the parameter list and connector names are forced to portrait on
            // every system except Mac OS X; network and drawing pages keep the drawing's
            // orientation.
            pf = getPageFormatForPrint();
            if(isChangeOrientationPossible()) {
                pf.setOrientation(PageFormat.PORTRAIT);
            }
            // Kept separately from totalPages because the parameter and connector-name printers
            // use it as their page number offset.
            commentPageCount = commentPrinter.getPageCount(pf, g);
            book.append(commentPrinter, pf, commentPageCount);
            totalPages += commentPageCount;
        }
    
        // The hardware is taken from the active editor's view rather than from fDrawing; the
        // network sections are built only when it supports "supportNetwork".
        Hardware fHardware = ((LogoDrawingView) Application.getInstance().getActiveApplicationSurface().getEditor().getView()).drawing().getWiringDiagram().getHardware();
        if (fHardware.supports("supportNetwork")) {
            if (isPrintEthernetPage()) {
                ethernetPagePrinter = new EthernetPagePrinter(fDrawing);
                pf = getPageFormatForPrint();
                ethernetPageCount = ethernetPagePrinter.getPageCount(pf, g);
                book.append(ethernetPagePrinter, pf, ethernetPageCount);
                totalPages += ethernetPageCount;
            }
            if (isPrintVMMappingPage()) {
                vmPagePrinter = new VMMappingPagerPrinter(fDrawing);
                pf = getPageFormatForPrint();
                vmPageCount = vmPagePrinter.getPageCount(pf, g);
                book.append(vmPagePrinter, pf, vmPageCount);
                totalPages += vmPageCount;
            }
        }

        if (isPrintDrawing()) {
            drawingPrinter = new DrawingPrinter(fDrawing, isSuppressEmptyPages());
            pf = getPageFormatForPrint();
            // The page count is computed twice with the same format and graphics, once for the
            // book and once for the running total.
            book.append(drawingPrinter, pf, drawingPrinter.getPageCount(pf, g));
            totalPages += drawingPrinter.getPageCount(pf, g);
        }
        
        if (isPrintParameterList()) {
            parameterPagePrinter = new ParameterPagePrinter(fDrawing, getBlocksToPrint());
            pf = getPageFormatForPrint();
            if(isChangeOrientationPossible()) {
                pf.setOrientation(PageFormat.PORTRAIT);
            }
            // The offset is the negated comment page count; two comment pages give -2.
            parameterPagePrinter.setPageNumberOffset(-commentPageCount);
            book.append(parameterPagePrinter, pf, parameterPagePrinter.getPageCount(pf, g));
            totalPages += parameterPagePrinter.getPageCount(pf, g);
        }
        
        if (isPrintConnectornameList()){
            connectorNamesPrinter = new ConnectorNamesPrinter(fDrawing);
            pf = getPageFormatForPrint();
            if (isChangeOrientationPossible()) {
                pf.setOrientation(PageFormat.PORTRAIT);
            }
            connectorNamesPrinter.setPageNumberOffset(-commentPageCount);
            book.append(connectorNamesPrinter, pf, connectorNamesPrinter.getPageCount(pf, g));
            totalPages += connectorNamesPrinter.getPageCount(pf, g);
        }
        
        // set total page count
        
        if (null!=commentPrinter) {
            // Totals can only be set after every section is appended. Example: 1 comment page, 3
            // drawing pages and 2 parameter pages give 6, and each created printer receives 6.
            commentPrinter.setTotalPage(totalPages);
        }

        // The same hardware check is repeated, but the null tests alone already skip printers that
        // were never created.
        if (fHardware.supports("supportNetwork")) {
            if (ethernetPagePrinter!=null) {
                ethernetPagePrinter.setTotalPage(totalPages);
            }
            if (vmPagePrinter!=null) {
                vmPagePrinter.setTotalPage(totalPages);
            }
        }
        
        if (null!=drawingPrinter) {
            drawingPrinter.setTotalPage(totalPages);
        }

        if (null!=parameterPagePrinter) {
            parameterPagePrinter.setTotalPage(totalPages);
        }

        if (null!=connectorNamesPrinter) {
            connectorNamesPrinter.setTotalPage(totalPages);
        }

            // The book name, the application name plus " - " plus the drawing's file name, later
            // becomes the print job name.
            book.setName(Application.getName()
                     + " - "
                     + fDrawing.getFile().getName());
              
        return book;
    }

    /**
     * gets a preview of the book
     *
     * @return a <code>Book</code>
     */
    public LogoPrintBook getBook() {
        // A 1x1 RGB image supplies a Graphics so page counts can be measured without opening a
        // printer.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        return getBook(img.getGraphics());
    }
    
    private boolean isChangeOrientationPossible() {
        // False only when os.name is exactly "Mac OS X"; if the property is missing, "unknown" is
        // used and the result is true.
        return !(System.getProperty("os.name", "unknown").equals("Mac OS X"));
    }
    
    public Editor getEditor() {
        return fLogoComfort;
    }

    /**
     * gets a PageFormat as default page settings
     * @return a <code>PageFormat</code>
     */
    public PageFormat getPageFormatForPrint() {
        // Returns the drawing's page format as is; no copy is made here, so setOrientation in
        // getBook is applied to whatever object the drawing hands out.
        PageFormat drawingFormat = fDrawing.getPageFormat();

        return drawingFormat;
    }

    public boolean isPrintAllParameters() {
        // Defaults to true when the property is unset, so by default every qualifying block's
        // parameters are listed.
        return fLogoProperties.getBooleanProperty("print.printAllParameters", true);
    }

    public boolean isSuppressEmptyPages() {
        // Defaults to false; the value is passed to DrawingPrinter when the drawing section is
        // built.
        return fLogoProperties.getBooleanProperty("print.suppressEmptyPages", false);
    }


    public void setSuppressEmptyPages(boolean suppressEmptyPages) {
        // Writes to the same property store the getter reads, so the change is seen by any later
        // reader of that key.
        fLogoProperties.setBooleanProperty("print.suppressEmptyPages",
                                           suppressEmptyPages);

    }

    /**
     * gets true, if the print of block parameters is desired
     * for clock blocks
     * @return <code>boolean</code> print block parameters if true
     *
     */
    public boolean isPrintClockParameters() {
        // Defaults to false; only consulted in getBlocksToPrint when the all-parameters option is
        // off.
        return fLogoProperties.getBooleanProperty("print.printClockParameters", false);
    }

    public boolean isPrintCommentPage() {
        // Defaults to true; when on, comment pages are placed first in the book.
        return fLogoProperties.getBooleanProperty("print.printCommentPage", true);

    }

    public boolean isPrintEthernetPage() {
        // Defaults to true, but it only has an effect when the hardware supports "supportNetwork".
        return fLogoProperties.getBooleanProperty("print.printEthernetPage", true);

    }

    public boolean isPrintVMMappingPage() {
        // Defaults to true and, like the Ethernet page, is gated by the "supportNetwork" hardware
        // check in getBook.
        return fLogoProperties.getBooleanProperty("print.printVMMappingPage", true);

    }

    public boolean isPrintConnectornameList() {
        // Defaults to true; the connector-name list is appended last in the book.
        return fLogoProperties.getBooleanProperty("print.printConnectornameList", true);

    }

    public boolean isPrintConnectorNamesInDrawing() {
        // Defaults to true; getBook does not read this key.
        return fLogoProperties.getBooleanProperty("print.drawing.printConnectorNames", true);
    }

    public boolean isPrintDrawing() {
        // Defaults to true; controls whether the drawing pages are built at all.
        return fLogoProperties.getBooleanProperty("print.printDrawing", true);
    }

    public boolean isPrintParameterList() {
        // Defaults to true; when on, getBlocksToPrint is run to feed the parameter page printer.
        return fLogoProperties.getBooleanProperty("print.printParameterList", true);
    }

    public boolean isPrintParametersInDrawing() {
        // Defaults to true; getBook does not read this key.
        return fLogoProperties.getBooleanProperty("print.drawing.printParameters", true);
    }

    /**
     * gets true, if only the print of block parameters
     * for selected blocks is desired
     * @return <code>boolean</code> print block parameters if true
     *
     */
    public boolean isPrintSelectedParameters() {
        // Defaults to false; only consulted when the all-parameters option is off.
        return fLogoProperties.getBooleanProperty("print.printSelectedParameters", false);
    }

    /**
     * opens a print dialog and prints then
     *
     */
    public void print() {
        // The book is built fresh on each call, so option changes made since the last print take
        // effect.
        PrinterJob printJob = getPrinterJob();
        LogoPrintBook book = getBook();

        printJob.setPageable(book);
        printJob.setJobName(book.getName());

        // If the user cancels the dialog, printDialog returns false and nothing is sent.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception PrintException){}
        }
    }

    public void setPrintAllParameters(boolean newPrintAllParameters) {
        fLogoProperties.setBooleanProperty("print.printAllParameters",
                                           newPrintAllParameters);
    }

    public void setPrintClockParameters(boolean newPrintClockParameters) {
        fLogoProperties.setBooleanProperty("print.printClockParameters",
                                           newPrintClockParameters);
    }

    public void setPrintCommentPage(boolean newPrintCommentPage) {
        fLogoProperties.setBooleanProperty("print.printCommentPage",
                                           newPrintCommentPage);
    }

    public void setPrintEthernetPage(boolean newPrintEthernetPage) {
        fLogoProperties.setBooleanProperty("print.printEthernetPage",
                                           newPrintEthernetPage);
    }

    public void setPrintVMMappingPage(boolean newPrintVMMappingPage) {
        fLogoProperties.setBooleanProperty("print.printVMMappingPage",
                                           newPrintVMMappingPage);
    }

    public void setPrintConnectornameList(boolean newPrintConnectornameList) {
        fLogoProperties.setBooleanProperty("print.printConnectornameList",
                                           newPrintConnectornameList);
    }

    public void setPrintConnectorNamesInDrawing(boolean newPrintConnectorNamesInDrawing) {
        fLogoProperties.setBooleanProperty("print.drawing.printConnectorNames",
                                           newPrintConnectorNamesInDrawing);
    }

    public void setPrintDrawing(boolean newPrintDrawing) {
        fLogoProperties.setBooleanProperty("print.printDrawing",
                                           newPrintDrawing);
    }

    public void setPrintParameterList(boolean newPrintParameterList) {
        fLogoProperties.setBooleanProperty("print.printParameterList",
                                           newPrintParameterList);
    }

    public void setPrintParametersInDrawing(boolean newPrintParametersInDrawing) {
        fLogoProperties.setBooleanProperty("print.drawing.printParameters",
                                           newPrintParametersInDrawing);
    }

    /**
     * sets the print of block parameters
     * true only the parameters of selected blocks will be printed
     * false is the default value
     * @param newPrintSelectedParameters
     *
     */
    public void setPrintSelectedParameters(boolean newPrintSelectedParameters) {
        fLogoProperties.setBooleanProperty("print.printSelectedParameters",
                                           newPrintSelectedParameters);
    }

    public int showPrintScopeDialog() {
        // The panel receives this printer, so the dialog's controls can go through these getters
        // and setters.
        PrintOptionsPanel printOptionsPanel = new PrintOptionsPanel(this);
        
        SplittedDlg dialog = SplittedDlg.create(fLogoComfort.getApplicationSurface().getWindow(),
                                                printOptionsPanel,
                                                11);
        dialog.show();

        // Returns the dialog's control panel result once show() returns.
        return dialog.getControlPanel().getResult();
    }
    
    /**
     * Gets the single PrinterJob.
     * @return PrinterJob
     */
    public static PrinterJob getPrinterJob() {
    	// The job is created on the first call and reused afterwards, so every LogoPrinter and
    	// every print() call uses the same PrinterJob.
    	if(cPrinterJob == null) {
    		cPrinterJob = PrinterJob.getPrinterJob();
    	}
    	return cPrinterJob;
    }
    
    public void setPrintZoom(int zoom) {
        // The property stores a percentage, while the drawing receives a fraction: 75 becomes
        // 0.75. The property is written even when there is no drawing.
        LogoProperties.instance().setIntProperty("printZoom", zoom);
   	    if (fDrawing != null) {
            fDrawing.setPrintZoom(zoom / 100.);
        }       
    }
    
    public int getPrintZoom() {
   	    // Falls back to 50 percent when no value has been stored.
   	    return LogoProperties.instance().getIntProperty("printZoom", 50);
    }

}
