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
import java.util.Vector;

/**
 * Die Klasse ConnectorNamesPrinter druckt die Liste der Connectoren
 * mit ihren Labels.
 */
public class ConnectorNamesPrinter extends LogoPrintable implements java.awt.print.Printable {
	
	protected int fCurrentIndex = 0;
	protected Vector fConnectorBlockNames;
	protected Vector fConnectorLabels;
	int[] fIndexArr;
    int fPages = -1;

	public ConnectorNamesPrinter(LogoDrawing dia) {
		super(dia);
		fCurrentIndex = 0;
		fPages = -1;
	}
	
	/**
	 * Fülle die Connector-Vektoren aus dem InputNamesManager der Zeichnung.
	 */
	protected void fillConnectorVectors() {
        // Inputs come first, then outputs. Both vectors grow together, so one index always refers
        // to the same connector in each.
        InputNamesManager manager = fDrawing.getInputNamesManager();
		fConnectorBlockNames = new Vector();
		fConnectorLabels = new Vector();
        
        String inputNames[] = manager.getInputNames();
        int i;
        
        for ( i=0;i<inputNames.length;i++) {
            fConnectorBlockNames.add(inputNames[i]);
            fConnectorLabels.add(manager.getInputName(inputNames[i]));
        }
        
        String outputNames[] = manager.getOutputNames();
        for ( i=0;i<outputNames.length;i++) {
            fConnectorBlockNames.add(outputNames[i]);
            fConnectorLabels.add(manager.getInputName(outputNames[i]));
        }
		// The array has one extra slot for the -1 terminator written after the last page.
		fIndexArr = new int[fConnectorBlockNames.size()+1];	
	}
	
	/**
	 * Fülle den IndexArray in Abhängigkeit der Vektorgröße aus.
	 */
	public void fillIndexArray(Graphics g, PageFormat pf)  throws PrinterException {
		fPages = 0;
		fCurrentIndex = 0;
		fillConnectorVectors();
		
		// If there are no inputs or outputs, there are zero pages.
		while(fCurrentIndex < fConnectorBlockNames.size()) {
            fIndexArr[fPages] = fCurrentIndex;
            fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
            fPages++;
		}	
        fIndexArr[fPages] = -1;
	}
	
	/**
	 * Liefere die Gesamtanzahl der Seiten in diesem verketteten Dokument.
	 */
	@Override
	public int getPageCount(PageFormat pf, Graphics g) {
	 	try { fillIndexArray(g, pf); }
		catch( Exception e ) { e.printStackTrace(); }
		return fPages;
	}


  /**
	* Drucke die Connector-Liste im richtigen Ausschnitt.
	* Start-Index A wird über das Array anhand der Seite ermittelt.
	*/
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// pi becomes local here. The footer gets the 1-based job page number plus
		// getPageNumberOffset(), so with fFirstPageNumber 3 and pi 4 it gets 5 plus the offset.
		pi -= fFirstPageNumber;
		if (pi >= fPages) { return Printable.NO_SUCH_PAGE; }
		fCurrentIndex = fIndexArr[pi];
		g.setColor(Color.black);
		g.translate((int)pf.getImageableX(),(int) pf.getImageableY());
		
		Dimension usable = printFooter(g, pf, pi+fFirstPageNumber+1+getPageNumberOffset(), 0);			
		setClip(g, new Rectangle(1, 1, (int)usable.width, (int)usable.height), pf, false);
		
		// print the actual contents (a single page)
		fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
		g.translate(-(int)pf.getImageableX(), -(int)pf.getImageableY());
		return Printable.PAGE_EXISTS;
	}		
	
	protected int printConnectorPage(Graphics g, PageFormat pf, int startIndex){
		Dimension usableDimension;
		// Pagination and printing both take the usable area from printFooter, so they break pages
		// at the same places.
		usableDimension = printFooter(g, pf, 0, 0);
		return printConnectors(g, startIndex, usableDimension);
	}

	   /**
     * Drucke die Connectoren dieser Seite mit ihren Labels.
     * @param g, der PrintGraphic Objekt.
     * @param index, wo der Druck stattfinden soll.
     * @param usableDimension, auf dieser Grösse findet der Druck statt.
     * @return Ende des Drucks auf dieser Seite(Connectorenliste).
	 */
	protected int printConnectors(Graphics pg, int index, Dimension usableDimension) {
		FontMetrics metrics = null;
		pg.setColor(Color.black);
				
		
		// Rows are spaced by a fixed 15. Block names start at x=20 and labels at x=100.
		int lineDiff = 15;
		int xPosBlock = 20;
		int xPosParameter = 100;
		int yPos = lineDiff;

		
		String blockName;
		String connectorName;
		int textHeight;
		boolean pageFull = false;
		int currentIndex = index;
		
		//print the header
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();
	
		Font ft = new Font("Dialog", Font.BOLD, 8);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();
		
		pg.drawString(Language.getString("print.connector","Connector"), xPosBlock, yPos);
		pg.drawString(Language.getString("print.connectorLabel","Label"), xPosParameter, 
					  yPos);
		pg.drawLine(0,yPos+lineDiff,usableDimension.width, yPos+lineDiff);
		pg.drawLine(0,yPos+lineDiff+1,usableDimension.width, yPos+lineDiff+1);
		
		yPos += lineDiff*2;
		
		//change font back to normal font
		ft = new Font("Dialog", Font.PLAIN, 8);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();

		while(fConnectorBlockNames.size() > currentIndex && !pageFull) {
			blockName = (String)fConnectorBlockNames.elementAt(currentIndex);
			connectorName = (String)fConnectorLabels.elementAt(currentIndex);
			// Each label is wrapped to the width that remains right of the label column.
			connectorName = wordWrap(connectorName, metrics, 
									 usableDimension.width - xPosParameter);
			// StringTokenizer drops empty tokens, so an empty label yields zero lines.
			StringTokenizer tok = new StringTokenizer(connectorName, "\n");
			
			// A row is placed only if all of its wrapped lines plus lineDiff fit. A row is never
			// split across pages.
			if(yPos+tok.countTokens()*textHeight+lineDiff>usableDimension.height) {
				pageFull = true;
			}
			
			// print connector name and its wrapped label
			if(!pageFull) {
				pg.drawString(blockName, xPosBlock, yPos);
				boolean firstLoop = true;
				
				while(tok.hasMoreTokens()) {
					if(!firstLoop) {
						yPos += textHeight;
					}
					
					firstLoop = false;
					String line = (String)tok.nextToken();
					pg.drawString(line, xPosParameter, yPos);
				}

				// yPos now sits on the last label line. The separator below is positioned relative
				// to yPos after it is moved back one text height.
				yPos -= textHeight;				
			}	
			if(!pageFull) {
				pg.drawLine(0,yPos+lineDiff,usableDimension.width, yPos+lineDiff);
				yPos += lineDiff*2;
				currentIndex++;
			}
			// This is the column divider at x=85. It is redrawn down to the current row on every
			// pass, including the pass that finds the page full.
			pg.drawLine(xPosParameter-lineDiff,0,xPosParameter-lineDiff, yPos-lineDiff);			
		}
		// This returns the first connector not yet printed, which becomes the start of the next
		// page.
		return currentIndex;
	}
}
