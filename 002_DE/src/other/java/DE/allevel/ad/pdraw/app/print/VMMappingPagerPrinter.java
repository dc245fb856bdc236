/*
 * Prints the mapping table of the drawing's wiring diagram, split over as many pages as its rows
 * need. getPageCount calls fillVMMappingArray, which draws every page once onto the given Graphics
 * only to paginate: it records each page's first row index in fIndexArr and counts the pages in
 * fPages. print then reloads fCurrentIndex from fIndexArr for the requested page and draws rows
 * until the area above the footer is full. print reads fPages and fIndexArr, so getPageCount must
 * run before it. fCurrentIndex is the row cursor that printVMMappingInfo advances in both passes.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.dialog.comp.VMConfigurePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.ParameterItem;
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
import java.util.Vector;

/**
 * This class is responsible for printing VMMapping table in fup.
 *
 */
public class VMMappingPagerPrinter extends LogoPrintable implements Printable
{

	/**
	 * Index of the next row to draw; printVMMappingInfo increments it, so it marks where the next
	 * page starts.
	 */
	protected int fCurrentIndex = 0;

	/**
	 * Spare space below a row: another row is started only if yPos + text height + this value
	 * still fits.
	 */
	private final int lineDiff = 15;

	/**
	 * Entry i is the index of the first data row on page i, relative to fFirstPageNumber.
	 */
	private Vector<Integer> fIndexArr;

	/**
	 * Stays -1 until pagination has run.
	 */
	private int fPages = -1;

	private Vector<BlockVMMappingInfo.Param2VMInfo> fDataVector;

	/**
	 * Distance from one column's text start to the next separator line; each column is this value
	 * plus the 15-pixel text inset wide.
	 */
	int[] ColumnLen = { 20, 310, 220, 50, 70 };

	public VMMappingPagerPrinter(LogoDrawing logoDrawing)
	{
		super(logoDrawing);

		this.fCurrentIndex = 0;
		this.fPages = -1;
	}

	@Override
	public int getPageCount(PageFormat pf, Graphics g)
	{
		try
		{
			// A failure is only printed, and the page count computed so far (or -1 if pagination
			// never ran) is still returned.
			fillVMMappingArray(g, pf);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return this.fPages;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
	{
		// Page indices from the print system are offset by fFirstPageNumber, so pi becomes the
		// index into fIndexArr.
		pi = pi - this.fFirstPageNumber;

		if (pi >= fPages)
		{
			return Printable.NO_SUCH_PAGE;
		}

		this.fCurrentIndex = this.fIndexArr.get(pi).intValue();

		g.setColor(Color.black);
		translate(g, pf, true);

		// printFooter returns the area left above the footer; the page number it shows is 1-based
		// and includes the offset.
		Dimension printArea = printFooter(g, pf, pi + this.fFirstPageNumber + 1, getTotalPage());

		Rectangle preClip = g.getClipBounds();
		Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
		// Drawing is limited to the previous clip intersected with the area above the footer; the
		// old clip is restored afterwards.
		Rectangle newClip = preClip.intersection(curClip);

		if (!newClip.isEmpty())
		{
			setClip(g, newClip, pf, false);
			printVMMaping(g, pf);
			setClip(g, preClip, pf, false);
		}
		return Printable.PAGE_EXISTS;
	}

	public void fillVMMappingArray(Graphics g, PageFormat pf) throws PrinterException
	{
		// Resetting the counters lets pagination be repeated; fillVMMapingConn also replaces
		// fIndexArr with a new empty vector.
		this.fPages = 0;
		this.fCurrentIndex = 0;

		fillVMMapingConn();
		while (this.fCurrentIndex < fDataVector.size())
		{
			fIndexArr.add(this.fPages, Integer.valueOf(this.fCurrentIndex));
			// Draws one page only to advance fCurrentIndex past the rows that fit on it.
			printVMMaping(g, pf);
			this.fPages++;
		}
	}

	protected void fillVMMapingConn()
	{
		BlockVMMappingInfo vmMapping = this.fDrawing.getWiringDiagram().getBlockVMMappingInfo();
		this.fDataVector = vmMapping.getMappingInfo();
		this.fIndexArr = new Vector<Integer>();
	}

	protected void printVMMaping(Graphics g, PageFormat pf)
	{
		// Passing 0 for both page numbers only measures the usable area for the rows.
		Dimension printArea = printFooter(g, pf, 0, 0);
		printVMMappingInfo(g, printArea);
	}

	/**
	 * prints VMMapping table
	 *
	 * @param pg
	 *            graph
	 */

	protected void printVMMappingInfo(Graphics pg, Dimension usableDimension)
	{
		int xPosBlock = 20;
		int yPos = 0;

		// Baseline of the bold heading, 23 pixels below the top.
		yPos += 23;

		Font ft = new Font("Arial unicode", Font.BOLD, 12);
		pg.setFont(ft);
		FontMetrics metrics = pg.getFontMetrics();
		int textHeight = metrics.getHeight();
		pg.drawString(Language.getString("tool.vmConfigure.mapping"), xPosBlock, yPos);
		yPos += textHeight + 3;

		ft = new Font("Arial unicode", Font.PLAIN, 12);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();

		Object[] title = this.initializeColumn();
		yPos = generateRow(pg, title, xPosBlock, yPos);

		// Rows stop when the data ends or the next row would leave fewer than lineDiff pixels;
		// e.g. with height 700 and a text height of 15, a new row starts only while yPos is 670 or
		// less.
		while (fDataVector.size() > fCurrentIndex && yPos + textHeight + lineDiff <= usableDimension.height)
		{
			// ============VM MAPPING CONN===============
			BlockVMMappingInfo.Param2VMInfo p = fDataVector.elementAt(fCurrentIndex);
			ParameterItem parameterItem = p.paramItem;
			String text = "";
			Block block = parameterItem.getParameter().getBlock();
			// A parameter without a block leaves the Block cell empty.
			if (block != null)
			{
				text = block.getLocalizedName(true);
			}

			// The ID column is 1-based, so row index 0 prints as "1".
			Object[] item = { String.valueOf(this.fCurrentIndex + 1), text, parameterItem.toString(),
							  VMConfigurePanel.getVMTypeName(p.length), String.valueOf(p.address) };

			yPos = generateRow(pg, item, xPosBlock, yPos);

			fCurrentIndex++;
		}
	}

	private Object[] initializeColumn()
	{

		String titleId = Language.getString("panel.tablePanel.ID");
		String titleBlock = Language.getString("dialog.parameter.message.blockBorder", "Block");
		String titleParameter = Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter");
		String titleType = Language.getString("tool.vmConfigure.vmType", "VM Type");
		String titleAddress = Language.getString("tool.vmConfigure.address", "Address");

		Object[] title = { titleId, titleBlock, titleParameter, titleType, titleAddress };
		return title;
	}

	private int generateRow(Graphics fpg, Object[] row, int xPosBlock, int yPos)
	{
		// With xPosBlock 20, separators fall at x 20, 55, 380, 615, 680 and 765, and cell texts
		// start 15 pixels to the right of each separator.
		int currenttextX = xPosBlock;
		int cellHeight = 25;
		int cellTextX = 15;
		int cellTextY = 18;

		fpg.drawLine(xPosBlock, yPos, xPosBlock, yPos + cellHeight);

		// 1st Column
		currenttextX = xPosBlock + cellTextX;
		// Every entry of row is cast to String, so callers must pass strings only.
		fpg.drawString((String) row[0], currenttextX, yPos + cellTextY);

		// 2nd Column
		currenttextX = currenttextX + ColumnLen[0];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[1], currenttextX, yPos + cellTextY);

		// 3rd Column
		currenttextX = currenttextX + ColumnLen[1];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[2], currenttextX, yPos + cellTextY);

		// 4th Column
		currenttextX = currenttextX + ColumnLen[2];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[3], currenttextX, yPos + cellTextY);

		// 5th Column
		currenttextX = currenttextX + ColumnLen[3];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
		currenttextX = currenttextX + cellTextX;
		fpg.drawString((String) row[4], currenttextX, yPos + cellTextY);

		// Last col
		currenttextX = currenttextX + ColumnLen[4];
		fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

		// Top Line
		fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
		// Each row is 25 pixels tall with its text baseline 18 pixels below the row's top; the
		// returned y is the top of the next row.
		yPos = yPos + cellHeight;

		// Bottom Line
		fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);

		return yPos;
	}

}
