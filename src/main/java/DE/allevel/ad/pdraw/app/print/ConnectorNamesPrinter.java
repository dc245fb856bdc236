package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.InputNamesManager;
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
 * Handles printing of connector name page or pages. 
 */
public class ConnectorNamesPrinter extends LogoPrintable implements Printable {
	
    
    /** Connector names */
    protected Vector        fConnectorBlockNames;
    /** Labels from Connectors */
    protected Vector        fConnectorLabels;
    /** current Index */
    protected int        fCurrentIndex = 0;
    /** start connector index of each page */
    int[]                fIndexArr;
    /** number of pages */
    int                  fPages        = -1;
    
    
    public ConnectorNamesPrinter(LogoDrawing logoDrawing) {
        super(logoDrawing);
        fCurrentIndex = 0;
        fPages        = -1;
    }
    
    
    /**
     * Inputs come first, then outputs, in one list. fConnectorLabels stays parallel to
     * fConnectorBlockNames index by index.
     */
    protected void fillConnectorVectors() {
        InputNamesManager inputNamesManager = fDrawing.getInputNamesManager();
        fConnectorBlockNames = new Vector();
        fConnectorLabels      = new Vector();

        String tmpStr = "";

        String[] connectorNames = inputNamesManager.getInputNamesForPrint();

        for ( int i = 0; i < connectorNames.length; i++) {
            tmpStr = connectorNames[i];
            fConnectorBlockNames.add(tmpStr);
            tmpStr = inputNamesManager.getInputName(connectorNames[i]);
            fConnectorLabels.add (tmpStr);
        }
        
        connectorNames = inputNamesManager.getOutputNamesForPrint();
        for ( int i = 0; i < connectorNames.length; i++) {
            tmpStr = connectorNames[i];
            fConnectorBlockNames.add (tmpStr);
            tmpStr = inputNamesManager.getInputName(connectorNames[i]);
            fConnectorLabels.add (tmpStr);
        }
        
        // The extra slot holds the -1 end marker written by fillIndexArray.
        fIndexArr = new int[fConnectorBlockNames.size()+1];
    }
    
    
    /**
     * fills the index array
     * @param g
     * @param pf
     * @throws PrinterException
     */
    public void fillIndexArray(Graphics g, PageFormat pf) throws PrinterException {
        fPages        = 0;
        fCurrentIndex = 0;
        fillConnectorVectors();
            
        // No connectors gives zero pages.
        while (fCurrentIndex < fConnectorBlockNames.size()) {
            fIndexArr[fPages] = fCurrentIndex;
            // Each page must take at least one connector, or this loop does not end.
            fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
            fPages++;
        }
        
        fIndexArr[fPages] = -1;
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
        // pi becomes this printer's own page. The footer adds fFirstPageNumber back, plus 1 for a
        // 1-based number.
        pi -= fFirstPageNumber;
        if (pi >= fPages) {
            return Printable.NO_SUCH_PAGE;
        } else {             
            // Printing restarts from the recorded start connector, so any page can be printed
            // again.
            fCurrentIndex = fIndexArr[pi];
            g.setColor(Color.black);
            // Set transform
            translate(g, pf, true);

            Dimension printArea = printFooter(g, pf, pi+fFirstPageNumber + 1, getTotalPage());
            Rectangle preClip = g.getClipBounds();
            Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
            Rectangle newClip = preClip.intersection(curClip);

            // clip dimensions could be invalid (negative width, negative height)
            if (!newClip.isEmpty()) {
                setClip(g, newClip, pf, false);
                fCurrentIndex = printConnectorPage(g, pf, fCurrentIndex);
                setClip(g, preClip, pf, false);
            }
            translate(g, pf, false);
            return Printable.PAGE_EXISTS;
        }
    }


    /** print connectors on one page */
    protected int printConnectorPage(Graphics g, PageFormat pf, int startIndex) {
        Dimension printArea = printFooter(g, pf, 0, 0);
        return printConnectors(g, startIndex, printArea);
    }
    
    
    /**
     * prints connector names and their labels
     * @param pg Graphics to draw to
     * @param index starting index in the connector blocks vector
     * @param usableDimension
     * @return index of the first connector not printed
     */
    protected int printConnectors(Graphics pg, int index, Dimension usableDimension ) {
        pg.setColor(Color.black);
        // Spacing here is a fixed 15, not derived from the font.
        int lineDiff = 15;
        int xPosBlock = 20;
        int xPosParameter = 100;
        int yPos = lineDiff; 
        int yOffset = 0;
        
        // test if the page is full
        boolean pageFull = false;
        
        // start at the given index
        int currentIndex = index;
        
        // begin printing
        FontMetrics metrics = pg.getFontMetrics();
        int textHeight  = metrics.getHeight();
        
        // Fontdefinition and FontRderInfos
        Font ft = FontScaleUtil.getScaleFont( 1, 8);
        pg.setFont(ft);
        
        metrics = pg.getFontMetrics();
        textHeight  = metrics.getHeight();
        // draw the title
        pg.drawString(Language.getString("print.connector","Connector"), xPosBlock, yPos);
        pg.drawString(Language.getString("print.connectorLabel","Label"), xPosParameter, yPos);
        pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
        pg.drawLine(0, yPos + lineDiff +1, usableDimension.width, yPos + lineDiff +1);
        
        // This skips the header. yPos goes from 15 to 45.
        yPos += lineDiff *2;
        ft = FontScaleUtil.getScaleFont( 0, 8);
        pg.setFont(ft);
        metrics = pg.getFontMetrics();
        textHeight  = metrics.getHeight();
        // while not end of list nor the page is full
        while (fConnectorBlockNames.size() > currentIndex && !pageFull) {    
            // get next block
            String blockName = (String) fConnectorBlockNames.elementAt(currentIndex);
            
            // wordwrap the label to fit the rest of the page width
            String connectorName = wordWrap((String)fConnectorLabels.elementAt(currentIndex),
                                       metrics, 
                                       usableDimension.width -xPosParameter);
            // The label is wrapped to the width right of the label column. Each token is printed
            // as one line.
            StringTokenizer tokenizer = new StringTokenizer(connectorName, "\n");
            // is there enough space left on the page ?
	        if ( yPos + (tokenizer.countTokens() * textHeight) + lineDiff > usableDimension.height) {
	            // A connector is never split. If its label lines plus lineDiff do not fit, the
	            // whole connector goes to the next page.
	            pageFull = true;
	        }
        
	        if (!pageFull) {
	            // print the block name
	            pg.drawString(blockName, xPosBlock, yPos);
		            // print the connectorLabel
		            boolean firstLoop = true;
		            // The first label line shares the row with the block name. Each further line
		            // goes down by textHeight.
		            while(tokenizer.hasMoreTokens()) {
		            	if (!firstLoop) {
			            	yPos += textHeight;
		            	}
		            	firstLoop = false;
			            String line = tokenizer.nextToken();
			            pg.drawString(line, xPosParameter, yPos);
			           	}
		            
		            // For example, a 3-line label at yPos 45 with textHeight 12 prints at 45, 57
		            // and 69. yPos then drops to 57, the separator falls at 72, and the next row
		            // starts at 87.
		            yPos -= textHeight;
	        }
	        
            
            if ( !pageFull ) {
                // draw a line after the printed block name and the label
                pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
                
                // increment the yPos and the current index, cause the block is successfully printed
                yOffset = lineDiff *2;
                                   
                yPos += yOffset ;
                currentIndex++;
            } 
            // draw a line to seperate the colum of block names and the column with the labels
            pg.drawLine(xPosParameter -lineDiff, 0, xPosParameter -lineDiff, yPos - lineDiff);
        }
        // This is the first connector not printed. It equals the list size when all connectors are
        // printed.
        return currentIndex; 
    }  
}
