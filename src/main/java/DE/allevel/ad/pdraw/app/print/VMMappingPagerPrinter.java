package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.dialog.comp.VMConfigurePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.ParameterItem;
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
import java.util.Vector;

/**
 * Gets the data for the VM mapping page. Finds out how many sheets of paper are
 * needed and responds for the print device as often as there are printed pages.
 */
public class VMMappingPagerPrinter extends LogoPrintable implements Printable {
	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------
	
	/** The index of the current VM Mapping */
	protected int fCurrentIndex = 0;

	private final int lineDiff = 15;
	/**
	 * Start index into fDataVector for each page, rebuilt by fillVMMappingArray.
	 */
	private Vector<Integer> fIndexArr;

	/**
	 * -1 until getPageCount has run, so print answers NO_SUCH_PAGE for every page from
	 * fFirstPageNumber - 1 on.
	 */
	private int fPages = -1;

	private Vector<BlockVMMappingInfo.Param2VMInfo> fDataVector;
	
	/**
	 * Column widths for ID, block, parameter, VM type and address. Each cell adds 15 padding, so a
	 * table starting at x=20 ends at 20 + 5*15 + 670 = 765.
	 */
	int[] ColumnLen = {20, 310,220, 50, 70};

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 * <p>
	 * Get the leftover VM Mapping
	 * </p>
	 * 
	 * 
	 */
	public VMMappingPagerPrinter(LogoDrawing logoDrawing) {
		super(logoDrawing);
		fCurrentIndex = 0;
		fPages = -1;
	}

	// -------------------------------------------------------------------------
	// Help methods
	// -------------------------------------------------------------------------
	
	public int getPageCount(PageFormat pf, Graphics g) {
		try {
			fillVMMappingArray(g, pf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fPages;

	}

	/**
	 * Prints the paper sheets
	 * 
	 * @param g
	 *            The <code>Graphics</code> to draw on
	 * @param pf
	 *            The <code>PageFormat</code> for the current paper sheet
	 * @param pi
	 *            The current page
	 * 
	 * @throws PrinterException
	 *             thrown if printing fails.
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// pi becomes relative to this printer's first page.
		pi -= fFirstPageNumber;
		if (pi >= fPages) {
			return NO_SUCH_PAGE;
		}

		// printVMMaping continues from fCurrentIndex, so the page's start row is restored first.
		fCurrentIndex = fIndexArr.get(pi);

		g.setColor(Color.black);
		translate(g, pf, true);
		// print the footer
		Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1,
				getTotalPage());
		Rectangle preClip = g.getClipBounds();
		Rectangle curClip = new Rectangle(1, 1, printArea.width,
				printArea.height);
		Rectangle newClip = preClip.intersection(curClip);

		if (!newClip.isEmpty()) {

			setClip(g, newClip, pf, false);

			printVMMaping(g, pf);
			setClip(g, preClip, pf, false);
		}

		return PAGE_EXISTS;
	}

	/**
	 * Lays out all pages on g once. Each pass advances fCurrentIndex by the rows that fit, and the
	 * start of each page is recorded.
	 */
	public void fillVMMappingArray(Graphics g, PageFormat pf)
			throws PrinterException {
		fPages = 0;
		fCurrentIndex = 0;
		fillVMMapingConn();
		// The loop relies on each pass printing at least one row.
		while (fCurrentIndex < fDataVector.size()) {
			fIndexArr.add(fPages, Integer.valueOf(fCurrentIndex));
			printVMMaping(g, pf);
			fPages++;
		}
	}

	/**
	 * Creates and fills the VM Conn info Vector.
	 */
	protected void fillVMMapingConn() {
		BlockVMMappingInfo value = fDrawing.getWiringDiagram().getBlockVMMappingInfo();
		fDataVector = value.getMappingInfo();
		// Rebuilt together with the data, so page starts do not pile up across calls.
		fIndexArr = new Vector<Integer>();
	}

	/**
	 * Print the VM Mapping. The number of the part is the index of the first
	 * VM not fit in this page.
	 */
	protected void printVMMaping(Graphics g, PageFormat pf) {
		// print the footer
		Dimension printArea = printFooter(g, pf, 0, 0);

		// Uses only the printable area returned by printFooter.
		printVMMappingInfo(g, printArea);
	}

	/**
	 * Print the VM Mapping Information
	 * 
	 * @param pg
	 *            The <code>Graphics</code> to draw on
	 * @param usableDimension
	 *            The <code>Dimension</code> to use
	 * 
	 */
	protected void printVMMappingInfo(Graphics pg, Dimension usableDimension) {
		// Initial position
		int xPosBlock = 20;
		int yPos = 0;

		// Print the header of table: Mapping
		yPos += 23;
		pg.setFont(FontScaleUtil.getScaleFont(Font.BOLD, 12));
		FontMetrics metrics = pg.getFontMetrics();
		int textHeight = metrics.getHeight();
		String title = Language.getString("tool.vmConfigure.mapping");
		pg.drawString(title, xPosBlock, yPos);
		yPos += textHeight + 3;

		// Print the table header
		pg.setFont(FontScaleUtil.getScaleFont(Font.PLAIN, 12));
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();
		Object[] item = initializeColumn();
		yPos = generateRow(pg, item, xPosBlock, yPos);

		// table content
		while (fDataVector.size() > fCurrentIndex
				&& yPos + textHeight + lineDiff <= usableDimension.height) {
			// Rows are added while the next one leaves textHeight + lineDiff free. Row numbers are
			// 1-based and continue across pages.
			BlockVMMappingInfo.Param2VMInfo p = fDataVector
					.elementAt(fCurrentIndex);
			ParameterItem parameterItem = p.paramItem;
			String text = "";
			
			Block block = parameterItem.getParameter().getBlock();
			// A parameter without a block gets an empty block name.
			if (block != null) {
				text = block.getLocalizedName(true);
			}

			item = new Object[] {
					String.valueOf(fCurrentIndex + 1),
					text,
					parameterItem.toString(),
					VMConfigurePanel.getVMParameterTypeName(p.length),
					String.valueOf(p.address)};

			yPos = generateRow(pg, item, xPosBlock, yPos);

			fCurrentIndex++;
		}
	}

	private Object[] initializeColumn() {
		String titleId = Language.getString("panel.tablePanel.ID");
		String titleBlock = Language.getString(
				"dialog.parameter.message.blockBorder",
				"Block");
		String titleParameter = Language.getString(
				"dialog.parameter.message.blockParameterBorder",
				"Parameter");
		String titleType = Language.getString(
				"tool.vmConfigure.vmType",
				"VM Type");
		String titleAddress = Language.getString(
				"tool.vmConfigure.address",
				"Address");

		return new Object[] { titleId, titleBlock, titleParameter, titleType,	titleAddress  };
	}

	private int generateRow(Graphics fpg, Object[] row, int xPosBlock, int yPos) {		
		// Text baseline is 18 below the row top and 15 right of each left border; rows are 25
		// high.
		final int cellTextY = 18;		
		final int cellTextX = 15;		 				
		int cellHeight = 25;
		int currenttextX = xPosBlock;
		fpg.drawLine(xPosBlock, yPos, xPosBlock, yPos + cellHeight);			
		currenttextX = xPosBlock + cellTextX;
		fpg.drawString((String) row[0], currenttextX, yPos + cellTextY);
		currenttextX = currenttextX + ColumnLen[0];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[1], currenttextX, yPos + cellTextY);
		currenttextX = currenttextX + ColumnLen[1];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[2], currenttextX, yPos + cellTextY);
		currenttextX = currenttextX + ColumnLen[2];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[3], currenttextX, yPos + cellTextY);
		currenttextX = currenttextX + ColumnLen[3];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[4], currenttextX, yPos + cellTextY);
		currenttextX = currenttextX + ColumnLen[4];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		// Draws the top and bottom rules and returns the top of the next row.
		fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
		yPos += cellHeight;
    	fpg.drawLine(xPosBlock , yPos, currenttextX, yPos);
		return yPos;
	}

}
