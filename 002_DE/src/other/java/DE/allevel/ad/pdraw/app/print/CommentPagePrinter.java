package DE.allevel.ad.pdraw.app.print;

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
 * This is the printer for the comment page
 */
public class CommentPagePrinter extends LogoPrintable implements Printable {

    /**
        * The current line up to which the text was already printed
        */
    protected int fCurrentIndex = 0;
    /**
     * Start line of each page, filled by fillIndexArray and closed by -1 after the last page.
     */
    int[] fIndexArr;
    /**
     * While -1, print reports no page for any non-negative local index.
     */
    int fPages = -1;

    /**
     * This is the hint text broken down into lines
     */
    protected java.util.Vector fLines;

    /* 
     * the font name for printing
     */
    private static final String FONT_NAME = "Arial unicode";
    
    /**
     * Constructs a new printer of the comment page
     */
    public CommentPagePrinter(LogoDrawing logoDrawing) {
        super(logoDrawing);
        fCurrentIndex = 0;
        fPages = -1;
    }

    /**
     * Fills the array of indexes for starting the print pages
     */
    public void fillIndexArray(Graphics g, PageFormat pf) throws PrinterException {
        // This is a dry run of the layout. Pages are drawn onto g only to learn where each one
        // ends, so print can later jump straight to any page.
        fPages = 0;
        fCurrentIndex = 0;
        // fillLines also reallocates fIndexArr, so it has to run before the first entry is
        // written.
        fillLines(g, pf);
        while (fCurrentIndex < fLines.size()) {
            fIndexArr[fPages] = fCurrentIndex;
            fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, 0);
            fPages++;
        }
        // With an empty comment no page is recorded, fPages stays 0 and only the terminator is
        // written.
        fIndexArr[fPages] = -1;
    }

    /**
     * Converts the hint text into lines which are associated with the graphics
     */
    protected void fillLines(Graphics g, PageFormat pf) {

        String comment = fDrawing.getWiringDiagram().getDrawingProperties().getComment();
        Font ft = new Font(FONT_NAME, Font.PLAIN, 8);
        FontMetrics metrics = g.getFontMetrics(ft);
        // Wrapped with the same plain 8-point font the body is drawn in, to a width 100 points
        // under the imageable width.
        comment = wordWrap(comment, metrics, (int) pf.getImageableWidth() - 100);
        fLines = new java.util.Vector();
        
        // StringTokenizer skips empty tokens, so blank lines in the comment are not printed.
        StringTokenizer st = new StringTokenizer(comment, "\n");
        while (st.hasMoreTokens()) {
            fLines.add(st.nextToken());
        }
        // One slot per line plus the terminator. This is enough as long as every page takes at
        // least one line.
        fIndexArr = new int[fLines.size() + 1];
    }

    /**
     * Returns the number of comment pages
     */
    @Override
    public int getPageCount(PageFormat pf, Graphics g) {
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
 
        // pi counts across the whole book. The local number indexes fIndexArr, while the footer
        // shows pi + 1.
        int localPi = pi - fFirstPageNumber;

        if (localPi >= fPages) {
            return Printable.NO_SUCH_PAGE;
        }

        // Each page restarts from its recorded line, so pages can be printed repeatedly or out of
        // order.
        fCurrentIndex = fIndexArr[localPi];
        g.setColor(Color.black);

        translate(g, pf, true);
        Dimension printArea = printFooter(g, pf, pi + 1, getTotalPage());

        Rectangle preClip = g.getClipBounds();
        // Text is confined to the area returned by the footer and to the clip already set on g.
        Rectangle curClip = new Rectangle(1, 1 , printArea.width, printArea.height);
        Rectangle newClip = preClip.intersection(curClip);
        if (!newClip.isEmpty()) {
            setClip(g, newClip, pf, false);
            fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, pi + 1);
            setClip(g, preClip, pf, false);
        }

        translate(g, pf, false);

        return Printable.PAGE_EXISTS;
    }

    /**
     * prints the whole hint page
     */
    protected int printCommentPage(Graphics g, PageFormat pf, int startIndex, int actualPage) {

        // print Footer
        Dimension printArea = printFooter(g, pf, 0, 0);

        // print comments
        return printComments(g, startIndex, printArea);
    }

    /**
     * prints the comments for the hint page
     */
    protected int printComments(Graphics pg, int index, Dimension usableDimension) {

        // user comments are printed always in black
        pg.setColor(Color.black);

        int xPos = 20;
        int yPos = 20;
        boolean pageFull = false;
        int currentIndex = index;

        FontMetrics metrics = null;

        Font ft = new Font(FONT_NAME, Font.BOLD, 8);
        pg.setFont(ft);
        metrics = pg.getFontMetrics();
        int textHeight = metrics.getHeight();
        // This gap comes from the bold header font but is kept for the body, so each body line
        // advances its own height plus half the bold height.
        int lineDiff = textHeight / 2;
        // print "Project comment:"
        pg.drawString(
            Language.getString("print.projectComment", "Project comment"),
            xPos,
            yPos);
        pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
        pg.drawLine(
            0,
            yPos + lineDiff + 1,
            usableDimension.width,
            yPos + lineDiff + 1);
        // Skips two header rows. With a height of 10 and lineDiff 5, the first body line sits at
        // 20 + 30 = 50.
        yPos += (textHeight + lineDiff) * 2;

        ft = new Font(FONT_NAME, Font.PLAIN, 8);
        pg.setFont(ft);

        metrics = pg.getFontMetrics();
        textHeight = metrics.getHeight();

        while (fLines.size() > currentIndex && !pageFull) {
            String line = (String) fLines.elementAt(currentIndex);

            // Handle page overflow
            if (yPos + textHeight + lineDiff > usableDimension.height) {
                // A line is drawn only if one more line step still fits below it. Otherwise the
                // loop ends and that line starts the next page.
                pageFull = true;
            }

            if (!pageFull) {
                pg.drawString(line, xPos, yPos);
                currentIndex++;
            }

            yPos = yPos + textHeight + lineDiff;
        }
        // Index of the first line not yet printed. It equals fLines.size() once everything is out.
        return currentIndex;
    }
}
