/*
 * Lays the connector block names and their labels out as a two-column table, spread over as many
 * pages as needed. fillConnectorVectors collects the names and labels, and getPageCount then runs
 * a full layout pass through printConnectorPage, storing the start index of each page in
 * fIndexArr. print looks up the start index for the requested page, draws the footer and draws
 * that page's rows clipped to the usable area. Until getPageCount has run, fPages stays -1, so
 * print returns NO_SUCH_PAGE for any page index of at least -1.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.StringTokenizer;

/**
 * This is the printer for the labels associated with the connectors
 */
public class ConnectorNamesPrinter extends LogoPrintable implements Printable {

    /**
        * The current index up to which the connectors were already printed
        */
    protected int fCurrentIndex = 0;

    /**
     * The names of the connector blocks
     */
    protected java.util.Vector fConnectorBlockNames;

    /**
     * The labels of the connector blocks
     */
    protected java.util.Vector fConnectorLabels;

    /**
     * Holds the start connector index of each page, followed by a -1 end marker written by
     * fillIndexArray.
     */
    int[] fIndexArr;
    /**
     * Number of pages found by the last layout pass, or -1 before any pass has run.
     */
    int fPages = -1;

    /**
     * Constructs a new printer for the connector names on the connectors
     */
    public ConnectorNamesPrinter(LogoDrawing logoDrawing) {
        super(logoDrawing);
        fCurrentIndex = 0;
        fPages = -1;
    }

    /**
     * Builds two parallel vectors in which the block name and its label share the same index.
     * Inputs come first, then outputs, and labels for both are looked up through getInputName.
     */
    protected void fillConnectorVectors() {
        InputNamesManager inputNamesManager = fDrawing.getInputNamesManager();

        fConnectorBlockNames = new java.util.Vector();
        fConnectorLabels = new java.util.Vector();

        String[] inputNames = inputNamesManager.getInputNamesForPrint();

        for (int i = 0; i < inputNames.length; i++) {
            fConnectorBlockNames.add(inputNames[i]);
            fConnectorLabels.add(inputNamesManager.getInputName(inputNames[i]));
        }

        String[] outputNames = inputNamesManager.getOutputNamesForPrint();

        for (int i = 0; i < outputNames.length; i++) {
            fConnectorBlockNames.add(outputNames[i]);
            fConnectorLabels.add(inputNamesManager.getInputName(outputNames[i]));
        }

        // One slot per connector covers the case where every page holds only a single row, and the
        // extra slot holds the -1 end marker.
        fIndexArr = new int[fConnectorBlockNames.size() + 1];

    }
    /**
     * Fills the array of indexes for starting the print pages
     */
    public void fillIndexArray(Graphics g, PageFormat pf) throws PrinterException {
        // Both counters are reset, so every call lays the pages out again from the first
        // connector.
        fPages = 0;
        fCurrentIndex = 0;
        fillConnectorVectors();
        // Layout pass that draws onto the given graphics: each call to printConnectorPage returns
        // the first index that did not fit, and that index becomes the start of the next page.
        while (fCurrentIndex < fConnectorBlockNames.size()) {
            fIndexArr[fPages] = fCurrentIndex;
            fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
            fPages++;
        }
        fIndexArr[fPages] = -1;
    }

    /**
     * Returns the number of connector pages
     */
    @Override
    public int getPageCount(PageFormat pf, Graphics g) {
        // If an exception is thrown, it is printed and fPages keeps the count reached so far.
        try {
            fillIndexArray(g, pf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fPages;
    }

    /* (non-Javadoc)
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {

        // Turns the book-wide page index into an index local to this printer.
        pi -= fFirstPageNumber;
        if (pi >= fPages) {
            return Printable.NO_SUCH_PAGE;
        }

        fCurrentIndex = fIndexArr[pi];
        g.setColor(Color.black);

        translate(g, pf, true);
        // The footer shows the 1-based page number across the whole book, out of the shared total.
        Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1, getTotalPage());

        // Drawing is limited to the part of the existing clip that overlaps the usable area, and
        // the previous clip is restored afterwards.
        Rectangle preClip = g.getClipBounds();
        Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
        Rectangle newClip = preClip.intersection(curClip);
        if (!newClip.isEmpty()) {
            setClip(g, newClip, pf, false);
            fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
            setClip(g, preClip, pf, false);
        }

        translate(g, pf, false);

        return Printable.PAGE_EXISTS;
    }

    /**
     * prints the whole connector page
     */
    protected int printConnectorPage(Graphics g, PageFormat pf, int startIndex) {

        // print Footer
        Dimension printArea = printFooter(g, pf, 0, 0);

        // print connectors
        return printConnectors(g, startIndex, printArea);
    }

    /**
     * prints the connector names and labels for the connector page
     */
    protected int printConnectors(Graphics pg, int index, Dimension usableDimension) {

        // connector names are printed always in black
        pg.setColor(Color.black);

        // Rows are spaced 15 apart, and the label column starts at x = 100.
        int lineDiff = 15;
        int xPosBlock = 20;
        int xPosParameter = 100;

        int yPos = lineDiff;
        boolean pageFull = false;
        int currentIndex = index;

        FontMetrics metrics = pg.getFontMetrics();
        int textHeight = metrics.getHeight();

        Font ft = new Font("Arial unicode", Font.BOLD, 8);
        pg.setFont(ft);
        metrics = pg.getFontMetrics();
        textHeight = metrics.getHeight();

        pg.drawString(
            Language.getString("print.connector", "Connector"),
            xPosBlock,
            yPos);
        pg.drawString(
            Language.getString("print.connectorLabel", "Label"),
            xPosParameter,
            yPos);
        pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
        pg.drawLine(
            0,
            yPos + lineDiff + 1,
            usableDimension.width,
            yPos + lineDiff + 1);
        // With the header baseline at 15 and a step of 30, the first data row is drawn at y = 45.
        yPos += lineDiff * 2;

        ft = new Font("Arial unicode", Font.PLAIN, 8);
        pg.setFont(ft);

        metrics = pg.getFontMetrics();
        textHeight = metrics.getHeight();

        while (fConnectorBlockNames.size() > currentIndex && !pageFull) {
            String blockName = (String) fConnectorBlockNames.elementAt(currentIndex);
            // The label is wrapped with newlines to fit between the label column and the right
            // edge of the usable area.
            String connectorName = wordWrap((String) fConnectorLabels.elementAt(currentIndex), metrics, usableDimension.width - xPosParameter);

            StringTokenizer tokenizer = new StringTokenizer(connectorName, "\n");
            // Handle page overflow
            if (yPos + tokenizer.countTokens() * textHeight + lineDiff > usableDimension.height) {
                pageFull = true;
            }
            if (!pageFull) {
                pg.drawString(blockName, xPosBlock, yPos);
                // The first wrapped line shares the baseline of the block name, and each further
                // line moves down by one text height.
                boolean firstLoop = true;
                while (tokenizer.hasMoreTokens()) {
                    if (!firstLoop) {
                        yPos += textHeight;
                    }
                    firstLoop = false;

                    String line = tokenizer.nextToken();
                    pg.drawString(line, xPosParameter, yPos);
                }
                // Steps back one text height after the last line. With a text height of 10, a
                // one-line row at 45 gets its separator at 50, and the next row starts at 65.
                yPos -= textHeight;
            }
            if (!pageFull) {
                pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
                yPos += lineDiff * 2;
                currentIndex++;

            }
            // Vertical divider between the columns, at x = 85. It is drawn again on every pass,
            // down to just above the current row, so it grows with the table.
            pg.drawLine(xPosParameter - lineDiff, 0, xPosParameter - lineDiff, yPos - lineDiff);

        }

        // Index of the first connector not yet drawn; it equals the vector size once every
        // connector has fit.
        return currentIndex;
    }
}
