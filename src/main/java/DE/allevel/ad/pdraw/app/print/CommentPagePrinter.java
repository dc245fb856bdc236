package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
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
import java.util.Vector;

/**
 * Handles printing of comment page or pages. 
 */
public class CommentPagePrinter extends LogoPrintable implements Printable {
	
    
    /** current Index */
    protected int        fCurrentIndex = 0;
    /** start line index of each page */
    int[]                fIndexArr;
    /** number of pages */
    int                  fPages        = -1;
	/** comment to be printed, divided in lines */
	protected Vector fLines;
    
    
    public CommentPagePrinter(LogoDrawing logoDrawing) {
        super(logoDrawing);
        fCurrentIndex = 0;
        fPages        = -1;
    }
    
    
    /**
     * fills the index array
     * @param g
     * @param pf
     * @throws PrinterException
     */
    public void fillIndexArray(Graphics g, PageFormat pf) throws PrinterException {
        // This is a pagination pass. It runs the real page layout against g and records where each
        // page starts.
        fPages        = 0;
        fCurrentIndex = 0;
        fillLines(g, pf);

        while (fCurrentIndex < fLines.size()) {
            fIndexArr[fPages] = fCurrentIndex;
            // Each page must take at least one line. Otherwise fCurrentIndex never advances and
            // this loop does not end.
            fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, 0);
            fPages++;
        }
        
        // The -1 end marker fits because fIndexArr has one slot more than there are lines. An
        // empty comment gives zero pages and fIndexArr[0] = -1.
        fIndexArr[fPages] = -1;
    }
    
    
    protected void fillLines( Graphics g, PageFormat pf ) {
        String comment = fDrawing.getWiringDiagram().getDrawingProperties().getComment();
        // Wrapping is measured with the same font, 0 and 8, that printComments uses for body
        // lines. Keep the two in step, or wrapped widths will not match what is drawn.
        Font ft = FontScaleUtil.getScaleFont( 0, 8);
        FontMetrics metrics = g.getFontMetrics(ft);

        comment = wordWrap( comment, metrics, (int)pf.getImageableWidth() - 100 );
        fLines = new Vector();

        // StringTokenizer drops empty tokens, so blank lines in the comment are not printed.
        StringTokenizer st = new StringTokenizer( comment, "\n" );
        while ( st.hasMoreTokens() ) {
            fLines.add( st.nextToken() );
        }
        
        fIndexArr = new int[fLines.size()+1];
    }
    
    
    /**
     * gets the Page Count
     * @param pf
     * @param g
     * @return Page Count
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


    /**
     * Print a page.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException {
        // pi counts across the whole job. Subtracting fFirstPageNumber gives this printer's own
        // page. The footer gets pi + 1 as a 1-based page number.
        int localPi = pi - fFirstPageNumber;
        if ( localPi >= fPages) {
            return Printable.NO_SUCH_PAGE;
        } else {             
            // Printing restarts from the recorded start line, so the same page can be printed
            // again or out of order.
            fCurrentIndex = fIndexArr[localPi];
            g.setColor(Color.black);
             
            // Set transform
            translate(g, pf, true);
            Dimension printArea = printFooter(g, pf, pi + 1, getTotalPage());
            Rectangle preClip = g.getClipBounds();
            Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);

            Rectangle newClip = preClip.intersection(curClip);

            // clip dimensions could be invalid (negative width, negative height)
            if (!newClip.isEmpty()) {
                setClip(g, newClip, pf, false);
                fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, pi + 1);
                setClip(g, preClip, pf, false);
            }
            
            translate(g, pf, false);
            return Printable.PAGE_EXISTS;
        }
    }


    /** print the comment on one page */
    protected int printCommentPage(Graphics g, PageFormat pf, int startIndex, int actualPage) {
        // Pagination and printing both take their usable area from printFooter, so both break
        // pages at the same line.
        Dimension printArea = printFooter(g, pf, 0, 0);
        return printComments(g, startIndex, printArea);
    }   
    
    
    /**
     * prints a comment to a PrintJob
     * @param pg Graphics to draw to
     * @param index starting index in the comment lines vector
     * @param usableDimension
     * @return index of the first line not printed
     */
    protected int printComments(Graphics pg, int index, Dimension usableDimension) {
        pg.setColor(Color.black);
        int xPos = 20;
        int yPos = 20;

        // test if the page is full
        boolean pageFull = false;

        // start at the given index
        int currentIndex = index;

        // begin printing
        FontMetrics metrics = null;
        
        // Fontdefinition and FontRderInfos
        Font ft = FontScaleUtil.getScaleFont( 1, 8);
        pg.setFont(ft);
        
        metrics = pg.getFontMetrics();
        int textHeight  = metrics.getHeight();
        int lineDiff    = textHeight/2;

        // draw the title
        pg.drawString(Language.getString("print.projectComment","Project comment"), xPos, yPos);
        pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
        pg.drawLine(0, yPos + lineDiff +1, usableDimension.width, yPos + lineDiff +1);
        
        // This skips the title block. For example, textHeight 12 gives lineDiff 6, and yPos goes
        // from 20 to 56. lineDiff keeps its value from the title font.
        yPos += (textHeight + lineDiff) * 2;
        ft = FontScaleUtil.getScaleFont( 0, 8);
        pg.setFont(ft);
        metrics = pg.getFontMetrics();
        textHeight  = metrics.getHeight();


        
        // while not end of list nor the page is full
        while (fLines.size() > currentIndex && !pageFull) {
        	// get next line
        	String line = (String) fLines.elementAt(currentIndex);
        	
	        // is there enough space left on the page ?
	        if ( yPos + textHeight + lineDiff > usableDimension.height) {
	            // Each line needs textHeight + lineDiff. Once one does not fit, the loop ends on
	            // its next check.
	            pageFull = true;
	        }
        
	        if (!pageFull) {
	            // print the comment line
	            pg.drawString(line, xPos, yPos);
                currentIndex++;
	        }
            
            // advance yPos anyway
            yPos = yPos + textHeight + lineDiff;
        }
        
        // This equals fLines.size() once every line is printed.
        return currentIndex;
    }  
}
