/*
 * Prints the parameter section: it sorts a copy of the given blocks by block number and lays them
 * out as a table, with block number, type and comment on the left and parameter text on the right.
 * For message parameters it adds scaled pictures of the message displays, their settings and their
 * non-text elements. Pagination comes from a full layout pass, fillIndexArray, which runs the same
 * printParameters code page after page and records where each page starts in fIndexArr. print then
 * redraws one page from its recorded start index inside the clipped print area.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Gets the data for the parameter page. Finds out how many sheets of paper are
 * needed and responds for the print device as often as there are printed pages.
 */
public class ParameterPagePrinter extends LogoPrintable implements Printable {
	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------
	/** The index within fBlocksArr of the current block */
	protected int fCurrentIndex = 0;
	/**
	 * Sorted copy of fBlocksToPrint, or null when there are no blocks; rebuilt on every
	 * fillIndexArray call.
	 */
	Block[] fBlocksArr;
	/**
	 * fIndexArr[p] is the index in fBlocksArr of the first block on parameter page p, with -1
	 * after the last page. It has one slot more than there are blocks, which is enough because
	 * each page takes at least one block, plus the sentinel.
	 */
	int[] fIndexArr;

	/** Contains the Blocks that should be printed */
	public Vector fBlocksToPrint;

	/**
	 * Number of parameter pages: -1 until fillIndexArray has counted them, 0 when there are no
	 * blocks.
	 */
	int fParameterPages = -1;

	protected LogoDrawingView fLogoDrawingView;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 * <p>
	 * Get the leftover blocks
	 * </p>
	 * 
	 * 
	 */
	public ParameterPagePrinter(LogoDrawing logoDrawing, Vector blocksToPrint) {
		super(logoDrawing);
		// Only the reference is stored; fillBlocksArray copies the vector's current contents each
		// time pagination is computed.
		fBlocksToPrint = blocksToPrint;
		fCurrentIndex = 0;
		fParameterPages = -1;
	}

	// -------------------------------------------------------------------------
	// Help methods
	// -------------------------------------------------------------------------
	/**
	 * Creates and fills the blocks
	 */
	protected void fillBlocksArray() {
		// Reset first so that an empty vector leaves fBlocksArr null, which callers read as
		// nothing to print; fIndexArr is then left as it was.
		fBlocksArr = null;
		if (0 < fBlocksToPrint.size()) {
			fBlocksArr = new Block[fBlocksToPrint.size()];
			fBlocksToPrint.copyInto(fBlocksArr);
			fIndexArr = new int[fBlocksToPrint.size() + 1];
		}
		if (null != fBlocksArr) {
			// Pages follow block-number order, not the order of the vector.
			Block.sortForBlockNumber(fBlocksArr);
		}
	}

	/**
	 * Lays out every page once on g to learn where each page begins, because a block's height
	 * depends on font metrics and display sizes. Example: with 5 blocks split as 0-1 and 2-4,
	 * fIndexArr becomes {0, 2, -1, ...} and fParameterPages becomes 2.
	 */
	public void fillIndexArray(Graphics g, PageFormat pf) throws PrinterException {
		fParameterPages = 0;
		fCurrentIndex = 0;
		fillBlocksArray();
		if (null != fBlocksArr) {
			// The loop ends because printParameters always moves past at least one block, even one
			// that does not fit.
			while (fCurrentIndex < fBlocksArr.length) {
				fIndexArr[fParameterPages] = fCurrentIndex;
				fCurrentIndex = printParameterPage(g, pf, fCurrentIndex);
				fParameterPages++;
			}
			fIndexArr[fParameterPages] = -1;
		}
	}



	// -------------------------------------------------------------------------
	// Interface Printable
	// -------------------------------------------------------------------------
	/**
	 * Calculates the number of paper sheets needed.
	 * 
	 */
	// -----------------------------------------------------------------------
	public int getPageCount(PageFormat pf, Graphics g) {
		// Exceptions are only printed, so after a failure the count holds whatever pages were
		// counted before it.
		try {
			fillIndexArray(g, pf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fParameterPages;

	}

	// -----------------------------------------------------------------------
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
		// Turns the job-wide page index into an index within this section, whose first page is
		// fFirstPageNumber.
		pi -= fFirstPageNumber;

		// Builds the page index lazily when getPageCount was not called first; with no blocks it
		// stays null, so this runs again on every call.
		if (fIndexArr == null) {
			fillIndexArray(g, pf);
		}

		// Also covers the case of no blocks, where fParameterPages is 0.
		if (pi >= fParameterPages) {
			return NO_SUCH_PAGE;
		}
		fCurrentIndex = fIndexArr[pi];

		g.setColor(Color.black);
		translate(g, pf, true);

		// print the footer
		Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1, getTotalPage());

		// Drawing is limited to the area printFooter left for content, intersected with the
		// existing clip, and the old clip is restored afterwards.
		Rectangle preClip = g.getClipBounds();
		Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
		Rectangle newClip = preClip.intersection(curClip);

		// When none of the content area lies in the clip, only the footer is drawn, and the page
		// still counts as existing.
		if (!newClip.isEmpty()) {

			setClip(g, newClip, pf, false);

			if (null != fBlocksArr) {
				// The returned next index is not needed here, because fIndexArr already holds
				// every page start.
				fCurrentIndex = printParameterPage(g, pf, fCurrentIndex);
			}
			setClip(g, preClip, pf, false);      
		}    
		translate(g, pf, false);
		return PAGE_EXISTS;
	}

	// -------------------------------------------------------------------------
	// Help methods
	// -------------------------------------------------------------------------
	/**
	 * Print the parameter page. The number of the part is the index of the
	 * first block not fit in this page.
	 * 
	 * @param g
	 *            The <code>Graphics</code> to draw on
	 * @param pf
	 *            The <code>PageFormat</code> for the current paper sheet
	 * 
	 * 
	 */
	protected int printParameterPage(Graphics g, PageFormat pf, int startIndex) {
		// print the footer
		Dimension printArea = printFooter(g, pf, 0, 0);

		// printFooter is called with page numbers 0 only to get the usable Dimension, so the
		// layout pass and the real print measure the same area.
		return printParameters(g, fBlocksArr, startIndex, printArea);
	}

	// -----------------------------------------------------------------------
	/**
	 * Print the parametertext
	 * 
	 * @param pg
	 *            The <code>Graphics</code> to draw on
	 * @param blocks
	 *            Array with the parameter blocks
	 * @param usableDimension
	 *            The <code>Dimension</code> to use
	 * 
	 */
	protected int printParameters(Graphics pg, Block[] blocks, int index, Dimension usableDimension) {
		// Initial position
		int yPos = 15;
		// Top of the current vertical column divider; it starts at 0 so the first divider runs up
		// through the header.
		int verLineStart = 0;
		int currentIndex = index;

		// The header is bold; its two rules at y 30 and 31 leave yPos at 45 for the first block.
		pg.setFont(FontScaleUtil.getScaleFont(Font.BOLD, 8));
		FontMetrics metrics = pg.getFontMetrics();
		int textHeight = metrics.getHeight();

		pg.drawString(Language.getString("print.blocknumber", "Blocknumber(Type)"), xPosBlock, yPos);
		pg.drawString(Language.getString("print.parameter", "Parameter"), xPosParameter, yPos);
		pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
		pg.drawLine(0, yPos + lineDiff + 1, usableDimension.width, yPos + lineDiff + 1);
		yPos += 2 * lineDiff;

		// Body text uses the plain font, and textHeight is measured again because every line step
		// below depends on it.
		pg.setFont(FontScaleUtil.getScaleFont(Font.PLAIN, 8));
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();

		while (blocks.length > currentIndex) {
			// Blocks without a parameter are skipped and nothing is drawn for them.
			if (null == blocks[currentIndex].getParameter()) {
				++currentIndex;
				continue;
			}

			String parameterString = blocks[currentIndex].getParameter()
					.getParameterText();

			// Each newline-separated part of the parameter text becomes one line in the right-hand
			// column.
			StringTokenizer tokenizer = new StringTokenizer(parameterString, "\n");

			CommentManager cManager = fDrawing.getCommentManager();

			String comment = cManager.getCommentParameter(blocks[currentIndex])
					.getText();
			Vector subStringVector = null;
			if (comment != null && comment.length() > 0) {
				// Non-empty comments are split by Util.createSubStrings using the current metrics
				// and 315, and are drawn under the block name.
				subStringVector = Util.createSubStrings(comment, metrics, 315);
			}
			// One slot for each message RTF index, 0 and 1; checkSpaceAndPrepare fills them while
			// it measures, so they are set only for message parameters.
			LogoDisplay[] disps = new LogoDisplay[2];
			Object[] desp = new Object[2];
			// Returns false when the block would overflow the space left below yPos.
			if (checkSpaceAndPrepare(
					textHeight,
					usableDimension.height - yPos,
					blocks[currentIndex],
					tokenizer,
					subStringVector,
					disps,
					desp) == false) {
				// A block that does not fit starts the next page, unless it is the first block on
				// this page. In that case it is drawn anyway and clipped, so every page advances
				// by at least one block and pagination ends.
				if (currentIndex != index) {
					return currentIndex;
				} else {
					System.err.println("Only partly comments will be printed for " + blocks[currentIndex]);
				}
			}

			// print Block Number(type)
			String blockName = blocks[currentIndex].getNumberString();
			// The label has the form number(type name) : .
			blockName += "(";
			blockName += Language.getString(blocks[currentIndex].getLanguageKey(),
					blocks[currentIndex].getName());
			blockName += ") : ";

			pg.drawString(blockName, xPosBlock, yPos);
			int commentYPos = yPos + textHeight;
			if (subStringVector != null) {
				for (int i = 0; i < subStringVector.size(); i++) {
					pg.drawString((String) subStringVector.elementAt(i),
							xPosBlock, commentYPos);
					commentYPos += textHeight;
				}
			}

			// go back to the right "line"
			int paramYPos = yPos;

			// print Parameters
			while (tokenizer.hasMoreTokens()) {
				// Parameter lines start on the same row as the block name, so both columns line up
				// at the top.
				pg.drawString(tokenizer.nextToken(), xPosParameter,	paramYPos);
				paramYPos += textHeight;
			}
			// The row continues below whichever column is taller.
			yPos = Math.max(paramYPos, commentYPos);

			boolean screenExisted = false;
			// For each prepared display, the picture goes on the left, an arrow at x 330 and the
			// settings in the right column half a line lower, then the descriptions of its
			// non-text elements; yPos moves below each part.
			for (int i = 0; i < 2; i++) {
				if (disps[i] != null) {
					drawDisplay(disps[i], pg, xPosBlock, yPos);
					screenExisted = true;
					MessageParameter param = (MessageParameter) blocks[currentIndex]
							.getParameter();
					Vector settingStrings = getMessageSettings(param, i);
					int yPosSet = yPos + textHeight / 2;
					pg.drawString("-->", 330, yPosSet);
					for (int j = 0; j < settingStrings.size(); j++) {
						pg.drawString((String) settingStrings.elementAt(j),	xPosParameter, yPosSet);
						yPosSet += textHeight;
					}
					// Moves past the picture at screenScale plus one line gap, the same height
					// checkSpaceAndPrepare reserved.
					yPos += (int) (disps[i].getPreferredSize().height * screenScale) + lineDiff;
				}
				if (desp[i] != null) {
					Vector despStrings = (Vector) desp[i];
					for (int j = 0; j < despStrings.size(); j++) {
						pg.drawString((String) despStrings.elementAt(j), xPosBlock, yPos);
						yPos += textHeight;
					}
				}
			}

			// When displays were drawn, the divider at x 335 ends 7 units above the bottom of the
			// text columns; otherwise it reaches that bottom.
			if (screenExisted) {
				pg.drawLine(335, verLineStart, 335, Math.max(paramYPos, commentYPos) - 7);
			} else {
				pg.drawLine(335, verLineStart, 335, Math.max(paramYPos, commentYPos));
			}

			// Row separator; the next divider starts from here.
			pg.drawLine(0, yPos, usableDimension.width, yPos);

			verLineStart = yPos;

			yPos += lineDiff;
			currentIndex++;
		}
		// Equals blocks.length when all remaining blocks fit on this page.
		return currentIndex;
	}

	/**
	 * paint and place the display.
	 */
	private void drawDisplay(LogoDisplay disp, Graphics g, int x, int y) {
		// Nothing is drawn when g has no clip.
		if (g.getClip() == null) {
			return;
		}
		// Picture size after scaling by screenScale; for example, a preferred width of 500 gives
		// 400.
		int imageWidth = (int) (disp.getPreferredSize().width * screenScale);
		int imageHeight = (int) (disp.getPreferredSize().height * screenScale);

		// The child Graphics starts at x, y and is clipped to the scaled picture size, so the
		// display paints in its own coordinates.
		Graphics buffer = g.create(x, y, imageWidth, imageHeight);

		// Only paint when the display area lies within the clip.
		if (buffer.getClipBounds().intersects(new Rectangle(0, 0, imageWidth, imageHeight))) {
			((Graphics2D) buffer).scale(0.64f, screenScale);
			// The display is placed in a temporary packed dialog so that it is laid out with a
			// size before print renders it; the dialog is disposed right afterwards.
			JDialog temp = new JDialog();
			temp.add(disp);
			temp.setLayout(new FlowLayout());
			temp.pack();
			disp.print(buffer);
			temp.dispose();
		}
	}

	/**
	 * Vertical spacing between lines.
	 */
	private final int lineDiff = 15;

	/**
	 * Start position of first column.
	 */
	private final int xPosBlock = 20;

	/**
	 * Start position of second column.
	 */
	private final int xPosParameter = 350;

	/**
	 * Checks whether the block fits in leftSpace and, for message parameters, creates the displays
	 * and element descriptions that the caller then draws. countTokens does not consume tokens, so
	 * the caller can still read params. Example: textHeight 11 and 3 parameter lines need 3*11+15
	 * = 48.
	 */
	private boolean checkSpaceAndPrepare(
			int textHeight,
			int leftSpace,
			Block block,
			StringTokenizer params,
			Vector comments,
			LogoDisplay[] disps,
			Object[] desp) {
		int parameterHeight = params.countTokens() * textHeight + lineDiff;
		if (parameterHeight > leftSpace) {
			return false;
		}
		// Without a comment, one text line is reserved for it.
		int commentHeight = textHeight;
		if (comments != null) {
			commentHeight = comments.size() * textHeight + lineDiff;
			if (commentHeight > leftSpace) {
				return false;
			}
		}

		int msgBlockHeight;
		if (block.getParameter() instanceof MessageParameter) {
			// Message blocks place their displays below the taller text column, so measuring
			// starts from there.
			msgBlockHeight = Math.max(parameterHeight, commentHeight);
		} else {
			// Other parameters need only the text checks above.
			return true;
		}

		MessageParameter param = (MessageParameter) block.getParameter();
		for (int i = 0; i < 2; i++) {
			// Each of the two message slots is optional.
			if (param.getMessageRTF(i) == null) {
				continue;
			}
			// show destination 2 means the text display
			boolean isForTD = param.getMessageRTF(i).getShowDest() == 2;
			// create the logo display and the display model
			MessageParameterDisplayModelRTF displayModel = new MessageParameterDisplayModelRTF(param, i, isForTD);

			// Results go into the caller's arrays before the space check, so a false return can
			// leave some slots, or only a display, already prepared.
			disps[i] = getLogoDisplay(displayModel, i);
			msgBlockHeight += (int) (disps[i].getPreferredSize().height * screenScale);
			if (msgBlockHeight > leftSpace) {
				return false;
			}

			desp[i] = getNonTextElements(displayModel);
			// Descriptions take one line each plus a line gap.
			msgBlockHeight += ((Vector) desp[i]).size() * textHeight + lineDiff;
			if (msgBlockHeight > leftSpace) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans the display grid row by row and returns one description for each distinct non-default
	 * element, in the order they are first met.
	 */
	private Vector getNonTextElements(MessageParameterDisplayModelRTF displayModel) {
		Vector ret = new Vector();
		Vector elements = new Vector();
		for (int y = 0; y < displayModel.getDisplayDimension().height; y++) {
			for (int x = 0; x < displayModel.getDisplayDimension().width;) {
				Point currentCell = new Point(x, y);
				DisplayElement value = displayModel.getElementAt(currentCell);
				// An element that covers several cells is found again at each covered cell; the
				// elements list keeps it to a single entry.
				if (value != null
						&& !(value instanceof DefaultDisplayElement)
						&& !elements.contains(value)) {
					elements.add(value);
					ret.add(getElementPrintString(value, x, y));
				}
				Rectangle cellBounds = displayModel.getElementBounds(currentCell);

				// Calculate the next offset
				if (cellBounds.width > 0 && cellBounds.y == currentCell.y) {
					x = cellBounds.x + cellBounds.width;
				} else {
					x++;
				}
			}
		}
		return ret;
	}

	private String getElementPrintString(DisplayElement disp, int x, int y) {
		StringBuffer ret = new StringBuffer();
		// Positions are shown 1-based, row first: an element at x 2, y 0 gives 'Line1.3 ' followed
		// by its contents.
		ret.append("Line").append(y + 1).append('.').append(x + 1).append(' ');
		ret.append(disp.getContentsString());
		return ret.toString();
	}

	/**
	 * Builds the lines printed beside display index: a ticker heading, the ticker type, a Y or N
	 * for each message line marking whether it is a ticker line, a destination heading and the
	 * destination.
	 */
	private Vector getMessageSettings(MessageParameter param, int index) {
		Vector ret = new Vector();
		ret.add(Language.getString(
				"dialog.parameter.message.tickerSetting",
				"ticker?"));
		StringBuffer tmp = new StringBuffer("  - ");
		tmp.append(param.getMessageRTF(index).getTickerTypeString());
		ret.add(tmp.toString());
		// The loop runs to getNrOfMessageLines, so this slot's getMessageLineRTF array must have
		// at least that many entries.
		for (int i = 0; i < param.getNrOfMessageLines(); i++) {
			tmp = new StringBuffer("  - ");
			tmp.append("\tLine").append(i + 1).append(": ").append(param
					.getMessageRTF(index)
					.getMessageLineRTF()[i]
					.isTickerLine() ? "Y" : "N");
			ret.add(tmp.toString());
		}
		ret.add(Language.getString(
				"dialog.parameter.message.showDestSetting",
				"Destination?"));
		tmp = new StringBuffer("  - ");
		tmp.append(param.getMessageRTF(index).getDestinationString());
		ret.add(tmp.toString());
		return ret;
	}

	/**
	 * Scale for display pictures on paper; it is a float literal widened to double, so it is
	 * slightly above 0.8.
	 */
	private static final double screenScale = 0.8f;

	/**
	 * Creates the print variant of the display in detail cell mode, backed by the prepared model.
	 */
	private LogoDisplay getLogoDisplay(CharsetDisplayModel displayModel, int charSetID) {
		LogoDisplay disp = new PrintLogoDisplay();
		disp.setCellRendererMode(LogoDisplay.MODE_DETAIL);
		disp.setModel(displayModel);
		return disp;
	}
}
