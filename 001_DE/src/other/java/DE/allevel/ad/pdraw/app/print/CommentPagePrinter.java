/*
 * Prints the drawing's project comment over as many pages as it needs. The comment is word-wrapped
 * in 8-point Dialog and split into lines. A paging pass then runs the real layout routine on the
 * given Graphics to record each page's first line index in fIndexArr, ending with -1, and to count
 * the pages. print looks up the start index for the requested page and draws only that slice.
 * getPageCount must run before print: until then fPages is -1, so every page index answers
 * NO_SUCH_PAGE.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Diese Klasse implementiert den Druck der Kommentarseite.
 */
public class CommentPagePrinter extends LogoPrintable implements java.awt.print.Printable {
	
	protected int fCurrentIndex = 0;
	/**
	 * Start line of each page, followed by -1; sized in fillLines to the line count plus one.
	 */
	int[] fIndexArr;
    int fPages = -1;
	protected Vector fLines;
	private static final String FONT_NAME = "Dialog";
	private int fCommentTextHeight;
	private int fCommentLineDiff;

	public CommentPagePrinter(LogoDrawing dia) {
		super(dia);
		fCurrentIndex = 0;
		fPages = -1;
	}
	
	/**
	 * Layout pass: it reuses printCommentPage, so it also draws onto g while measuring where each
	 * page ends.
	 */
	public void fillIndexArray(Graphics g, PageFormat pf)  throws PrinterException {
		fPages = 0;
		fCurrentIndex = 0;
		fillLines(g, pf);
		// An empty comment yields no lines, zero pages and fIndexArr[0] = -1.
		while(fCurrentIndex<fLines.size()) {
			fIndexArr[fPages] = fCurrentIndex;
			fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, 0);
			fPages++;
		}
		fIndexArr[fPages] = -1;
	}
	
	protected void fillLines(Graphics g, PageFormat pf) {
		//calculate the maximum breite (pf.getImageableWidth() - indent ) dependent on font.
		String comment = fDrawing.getWiringDiagram()
								 .getDrawingProperties()
								 .getComment();
		Font ft = new Font(FONT_NAME, Font.PLAIN, 8);
		FontMetrics metrics = g.getFontMetrics(ft);
		// Wraps to the imageable width less 100, e.g. 451 points gives 351. StringTokenizer then
		// skips consecutive newlines, so blank lines are dropped.
		comment = wordWrap(comment, metrics, (int)pf.getImageableWidth() - 100);
		fLines = new Vector();
		
		StringTokenizer st = new StringTokenizer(comment, "\n");
		while(st.hasMoreTokens()) fLines.add(st.nextToken());
		fIndexArr = new int[fLines.size()+1];
	}
	
	@Override
	public int getPageCount(PageFormat pf, Graphics g) {
	 	try { fillIndexArray(g, pf); }
		catch( Exception e ) { e.printStackTrace(); }
		return fPages;
	}

	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// Page numbers are relative to this section, e.g. fFirstPageNumber 3 and pi 4 give local
		// page 1.
		int localPi = pi - fFirstPageNumber;
		if (localPi >= fPages) { return Printable.NO_SUCH_PAGE; }

		fCurrentIndex = fIndexArr[localPi];
		g.setColor(Color.black);
		
		g.translate((int)pf.getImageableX(),(int) pf.getImageableY());
		Dimension usable = printFooter(g, pf, 0, 0);			
		setClip(g, new Rectangle(1, 1, (int)usable.width, (int)usable.height), pf, false);
		fCurrentIndex = printCommentPage(g, pf, fCurrentIndex, pi + 1);
		// Undoes the translation so the caller gets the Graphics back in its original state.
		g.translate(-(int)pf.getImageableX(), -(int)pf.getImageableY());
		return Printable.PAGE_EXISTS;
	}		
	
	protected int printCommentPage(Graphics g, PageFormat pf, 
									   int startIndex, int actualPage){
		
		Dimension usableDimension;
		
		usableDimension = printFooter(g, pf, 0, 0);
		return printComments(g,startIndex,usableDimension);
	}


	/**
	 * Returns the index of the first line that did not fit, which becomes the next page's start.
	 */
	protected int printComments(Graphics pg,int index, Dimension usableDimension) {
		FontMetrics metrics = null;
		pg.setColor(Color.black);
				
		
		int xPos = 20;
		int yPos = 20;
		int textHeight;
		int lineDiff;
		boolean pageFull = false;
		int currentIndex = index;

		//print the header
		Font ft = new Font(FONT_NAME, Font.BOLD, 8);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();
		// lineDiff comes from the bold font's height. Example: height 10 gives lineDiff 5, and the
		// body then starts at 20 + (10+5)*2 = 50.
		lineDiff = textHeight/ 2;
		
		pg.drawString(Language.getString("print.projectComment", "Project comment"), xPos, yPos);
		pg.drawLine(0,yPos+lineDiff,usableDimension.width, yPos+lineDiff);
		pg.drawLine(0,yPos+lineDiff+1,usableDimension.width, yPos+lineDiff+1);
		
		yPos = yPos+(textHeight+lineDiff)*2;
		
		//change font back to normal font
		ft = new Font(FONT_NAME, Font.PLAIN, 8);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();

		// Each line is rendered into a one-line offscreen image 50 narrower than the page and
		// drawn as an image. Printer or PDF graphics and Mac OS X get drawString instead.
		BufferedImage bi = new BufferedImage((int)usableDimension.width - 50, 
											 textHeight,BufferedImage.TYPE_INT_RGB);
		Graphics imageGraphics = bi.getGraphics();
		imageGraphics.setFont(ft);				

		while(fLines.size() > currentIndex && !pageFull) {
			String line = (String)fLines.elementAt(currentIndex);		
			
			// Example: text height 10, lineDiff 5 and usable height 700 stop a line at yPos 690,
			// since 705 > 700. The loop then exits without advancing currentIndex.
			if(yPos+textHeight+lineDiff>usableDimension.height) {
				pageFull = true;
			}
			
			// print the comment line
			if(!pageFull) {
				// Preparing image for printing
				imageGraphics.setColor(Color.white);
				imageGraphics.fillRect(0,0,(int)usableDimension.width, textHeight);
				imageGraphics.setColor(Color.black);
				imageGraphics.drawString(line, 0, metrics.getAscent());
				
				if ( System.getProperty("os.name").equals("Mac OS X")||(pg instanceof PrinterGraphics)||
				( pg instanceof PrintGraphics )||
				pg.getClass().getName().equals("uk.org.retep.pdf.PDFGraphics")||
				pg.getClass().getName().equals("com.lowagie.text.pdf.PdfGraphics2D")) 
					pg.drawString(line, xPos, yPos);
				else 
					pg.drawImage(bi, xPos, yPos - metrics.getAscent(), usableDimension.width - 50, metrics.getHeight(), null);
					
				currentIndex+=1;
			}
 			yPos = yPos+textHeight+lineDiff;
		}
		return currentIndex;
	}
}
