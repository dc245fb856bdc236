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

public class ParameterPagePrinter extends LogoPrintable implements Printable {
	/**
	 *
	 * Writes all Parameters of the given Blocks to the Printer Object
	 */
	protected int fCurrentIndex = 0;
	Block[] fBlocksArr;
	/**
	 * fIndexArr[p] holds the index in fBlocksArr of the first block on page p, and -1 follows the
	 * last page. It has one slot more than there are blocks because every page consumes at least
	 * one block, so pages never outnumber blocks.
	 */
	int[] fIndexArr;
	int fParameterPages = -1;
	protected LogoDrawingView fLogoDrawingView;
	
	public Vector fBlocksToPrint;
	
	private static final double screenScale = 0.8f;
	
	
	/**
	 * Default constructor
	 *
	 * @param logoDrawing
	 *          LogoDrawing we'll print
	 */
	public ParameterPagePrinter(LogoDrawing logoDrawing, Vector blocksToPrint) {
		super(logoDrawing);
		fBlocksToPrint = blocksToPrint;
		fCurrentIndex = 0;
		fParameterPages = -1; // means we haven't done anything yet.
	}
	
	/**
	 * Copies the blocks into an array sorted by block number. With an empty vector fBlocksArr
	 * stays null and fIndexArr keeps its previous value, which yields zero pages.
	 */
	protected void fillBlocksArray() {
		fBlocksArr = null;
		if (0 < fBlocksToPrint.size()) {
			fBlocksArr = new Block[fBlocksToPrint.size()];
			fBlocksToPrint.copyInto(fBlocksArr);
			fIndexArr = new int[fBlocksToPrint.size() + 1];
		}

		if (null != fBlocksArr) {
			Block.sortForBlockNumber(fBlocksArr);
		}
	}

	/**
	 *
	 * Walks through the Drawing to count the number of parameter pages. Unfortunately there is
	 * no way to quickly get at the number of pages without calculating them all.
	 *
	 */
	public void fillIndexArray(Graphics g, PageFormat pf)
			throws PrinterException {
		fParameterPages = 0;
		fCurrentIndex = 0;
		fillBlocksArray();

		if (null != fBlocksArr) {
			// This layout pass draws every page into g just to measure it, so g receives all page
			// contents. Each call returns the next unprinted block and always advances by at least
			// one, so the loop ends.
			while (fCurrentIndex < fBlocksArr.length) { // as long as there are blocks left ...
				fIndexArr[fParameterPages] = fCurrentIndex;
				fCurrentIndex = printParameterPage(g, pf, fCurrentIndex); // new page.
				fParameterPages++;//  ... and add a page
			}

			fIndexArr[fParameterPages] = -1; // mark end

		}
	} // fillIndexArray

	/**
	 *
	 * Returns the number of parameter pages in the print job. The pages are counted by
	 * laying out all of them.
	 *
	 */
	@Override
	public int getPageCount(PageFormat pf, Graphics g) {
		// Layout is redone on every call, so the count reflects the current block list. On failure
		// the pages counted so far are returned.
		try {
			fillIndexArray(g, pf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fParameterPages;
	}

	// Printable
	/**
	 * Prints a Parameter Page in the given graphics
	 *
	 * @param g
	 *          Graphics to draw on
	 * @param pf
	 *          Pageformat to use
	 * @param pi
	 *          Pageindex for which page to print
	 *
	 * @return NO_SUCH_PAGE when no more pages are required
	 * @exception PrinterException
	 *              when printing failed
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pi)
			throws PrinterException {
		// pi arrives as the job-wide page index. Subtracting fFirstPageNumber makes it relative to
		// this printer's first page, and the footer gets it back as a 1-based absolute number.
		pi -= fFirstPageNumber;
		
		// Layout runs lazily once, and later pages reuse the start indices found then.
		if(fIndexArr == null) {
			fillIndexArray(g, pf);
		}
		
		
		if (pi >= fParameterPages) {
			return Printable.NO_SUCH_PAGE;
		}

		fCurrentIndex = fIndexArr[pi];
		
		
		g.setColor(Color.black);
		
		translate(g, pf, true);
		
		final Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1, getTotalPage());
		
		Rectangle preClip = g.getClipBounds();
		Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
		// Drawing is limited to the intersection of the existing clip and the area above the
		// footer, and the previous clip is restored afterwards. An empty intersection leaves only
		// the footer.
		Rectangle newClip = preClip.intersection(curClip);
		
		if (!newClip.isEmpty()) {
			setClip(g, newClip, pf, false);
			
			if (null != fBlocksArr) {
				fCurrentIndex = printParameterPage(g, pf, fCurrentIndex);
			}
			
			setClip(g, preClip, pf, false);
		}
		
		translate(g, pf, false);
		
		return Printable.PAGE_EXISTS;
	} // print

	/**
	 * Composes the next Parameter page and returns the index of the next Block to print
	 *
	 * @param g
	 *          Graphics to draw on
	 * @param pf
	 *          PageFormat to use
	 * @param startIndex
	 *          at which block to start
	 *
	 * @return the index of the next Blocks for which the parameter is not printed
	 */
	protected int printParameterPage(Graphics g, PageFormat pf, int startIndex) {
		final Dimension printableArea = printFooter(g, pf, 0, 0);
		
		return printParameters(g, fBlocksArr, startIndex, printableArea);
		// rest of page is not used!
	} // printParameterPage
	
	/**
	 * Prints the Parameters for the given Blocks with the page format of the Graphics object
	 *
	 * @param pg
	 *          Graphics to draw on
	 * @param blocks
	 *          Blocks to print
	 * @param index
	 *          index at which the printing should start e.g. if NOT all Parameters could be
	 *          printed on one page
	 * @param usableDimension
	 *          the Dimension of the area we may draw in.
	 *
	 * @return The index of the next Block to print (over this Blockarray ) for which the
	 *         parameter is not completly printed.
	 */

	
	protected int printParameters(Graphics pg, Block[] blocks, int index, Dimension usableDimension) {
		int yPos = 15;
		int verLineStart = 0;
		int currentIndex = index;

		Font ft = new Font("Arial unicode", Font.BOLD, 8);
		pg.setFont(ft);
		FontMetrics metrics = pg.getFontMetrics();
		int textHeight = metrics.getHeight();

		// print blocknumber (type) and parameter
		pg.drawString(Language.getString("print.blocknumber", "Blocknumber(Type)"), xPosBlock, yPos);
		pg.drawString(Language.getString("print.parameter", "Parameter"), xPosParameter, yPos);
		pg.drawLine(0, yPos + lineDiff, usableDimension.width, yPos + lineDiff);
		pg.drawLine(0, yPos + lineDiff + 1, usableDimension.width, yPos + lineDiff + 1);
		yPos += 30;
		ft = new Font("Arial unicode", Font.PLAIN, 8);
		pg.setFont(ft);
		metrics = pg.getFontMetrics();
		textHeight = metrics.getHeight();

		while (blocks.length > currentIndex) { // for every block
			if (null == blocks[currentIndex].getParameter()) {
				// don't print without parameter text
				currentIndex++;
				continue;
			}

			String parameterString = blocks[currentIndex].getParameter().getParameterText();
			StringTokenizer tokenizer = new StringTokenizer(parameterString, "\n");
			
			CommentManager cManager = fDrawing.getCommentManager();
			String comment = cManager.getCommentParameter(blocks[currentIndex]).getText();
			Vector subStringVector = null;
			if(comment != null && comment.length() > 0) {
				// Comments wrap at width 315, so starting at xPosBlock 20 they end at x 335, the
				// vertical separator at xPosParameter - 15.
				subStringVector = Util.createSubStrings(comment, metrics, 315);
			}
			/*
			 * temporarily used for storing the displays which should be displayed in the parameter page.
			 * null - no display
			 * not null - the display object should be used in the later part of the method.
			 */
			LogoDisplay[] disps = new LogoDisplay[2];
			/*
			 * temporarily used for storing the non-text-elements which should be displayed after the
			 * display.
			 * null - no non-text-elements
			 * not null - the vector object stores the Strings which represent the non-text-elements.
			 */
			Object[] desp = new Object[2];
			// countTokens does not consume tokens, so the tokenizer is still complete for drawing
			// below. disps and desp are filled by this call as a side effect.
			if (!checkSpaceAndPrepare(textHeight, usableDimension.height - yPos, blocks[currentIndex],
					tokenizer, subStringVector, disps, desp)) {
				// parameter does not fit completely on this page:
				// continue on the next page unless this is the first parameter on the page,
				// in that case it is printed only partly
				if (currentIndex != index) {
					return currentIndex;
				}
				// The first block on a page is printed even when it overflows, and the clip cuts
				// off the excess. Returning here too would leave the start index unchanged, and
				// the page-count loop in fillIndexArray would never end.
				System.err.println("Only partly comments will be printed for " + blocks[currentIndex]);
			}

			// compose and print block number and name
							
			String blockName = blocks[currentIndex].getNumberString();
			blockName = blockName +"(";
			blockName = blockName + Language.getString(blocks[currentIndex].getLanguageKey(), blocks[currentIndex].getName());
			blockName = blockName +") : ";
			pg.drawString(blockName, xPosBlock, yPos);
			
			int commentYPos = yPos + textHeight;
			if(subStringVector != null) {
			for(int i=0; i < subStringVector.size(); i++) {
				pg.drawString((String)subStringVector.elementAt(i), xPosBlock, commentYPos); 
				commentYPos += textHeight;
			}
			}

			// print parameter text
			int paramYPos = yPos;
			while (tokenizer.hasMoreTokens()) {
				pg.drawString(tokenizer.nextToken(), xPosParameter, paramYPos);
				paramYPos += textHeight;
			} // while tokens
			// The two columns run side by side, and the block continues below whichever is longer.
			yPos = Math.max(paramYPos, commentYPos);

			
			//draw display.
			boolean screenExisted = false;
			for(int i=0; i<2; i++) {
				//display exists
				if(disps[i] != null) {
					// disps[i] is set only for a MessageParameter, so the cast below holds. The
					// settings go right of the display, half a line lower, after an arrow at x
					// 330.
					drawDisplay(disps[i], pg, xPosBlock , yPos);
					screenExisted = true;

					//collect vector of strings that shows the ticker and destination settings.
					MessageParameter param = (MessageParameter)blocks[currentIndex].getParameter();
					Vector settingStrings = getMessageSettings(param, i);

					int yPosSet = yPos+textHeight / 2;
					pg.drawString("-->", xPosParameter-20, yPosSet);
					for(int j=0; j<settingStrings.size(); j++) {
						pg.drawString((String)settingStrings.elementAt(j), xPosParameter, yPosSet);
						yPosSet += textHeight;
					}
					
					
					// Advance past the display at its printed scale plus a 15 unit gap; a
					// preferred height of 100 advances 95.
					yPos += (int) (disps[i].getPreferredSize().height * screenScale ) + 15;
				}
				//text-elements exists
				if(desp[i] != null) {
					Vector despStrings = (Vector)desp[i];
					for(int j=0; j<despStrings.size(); j++) {
						pg.drawString((String)despStrings.elementAt(j), xPosBlock, yPos);
						yPos += textHeight;
					}
				}
			}
			
			// draw the vertical line for this block
			if(screenExisted) {
				// With a display, the separator stops 7 units above the end of the text columns.
				pg.drawLine(xPosParameter-15, verLineStart, xPosParameter-15, Math.max(paramYPos, commentYPos)-7);				
			}
			else {
				pg.drawLine(xPosParameter-15, verLineStart, xPosParameter-15, Math.max(paramYPos, commentYPos));				
			}
			// draw a horizontal line at the end of the block
			pg.drawLine(0, yPos, usableDimension.width, yPos);
			// The next block's separator starts at this block's bottom rule.
			verLineStart = yPos;
			
			yPos += lineDiff;
			currentIndex++;// next block

		}
		return currentIndex;
	}
	
	/**
	 * Reserves 0.8 of the preferred size on both axes at (x, y), but scales content by 0.64
	 * horizontally. Nothing is drawn without a clip or when the area lies outside it.
	 */
	private void drawDisplay(LogoDisplay disp, Graphics g, int x, int y) {
		
		if(g.getClip() == null) {
			return;
		}
		int imageWidth = (int)(disp.getPreferredSize().width * screenScale );
		int imageHeight = (int)(disp.getPreferredSize().height * screenScale );
		Graphics buffer = g.create(x, y, imageWidth, imageHeight);
		
		
		if(buffer.getClipBounds().intersects(new Rectangle(0, 0, imageWidth, imageHeight))) {
			((Graphics2D)buffer).scale(screenScale * 0.8, screenScale);
			// pack lays out and sizes disp inside a temporary dialog before print renders it. The
			// dialog is disposed right after.
			JDialog temp = new JDialog();
			temp.add(disp);
			temp.setLayout(new FlowLayout());
			temp.pack();
			disp.print(buffer);
			temp.dispose();
		}		
	}
	
	private final int lineDiff = 15;
	private final int xPosBlock = 20;
	private final int xPosParameter = 350;
	

	/*
	 * Checks whether the parameter text, the comment and the message displays fit into the
	 * space left. Prepares the displays for ticker/destination setting and the non-text-elements.
	 *
	 * @param textHeight Height of the parameters text
	 *
	 * @param leftSpace The space left for printing the parameter
	 *
	 * @param block Block to print parameters for
	 *
	 * @param params StringTokenizer the parameter strings
	 *
	 * @param comments the comment lines, may be null
	 *
	 * @param disps outputparameter for the display to be used in this page
	 *
	 * @param desp outputparameter for the non-text-elements to be used in this page
	 *
	 * @return true if everything fits completely
	 */
	private boolean checkSpaceAndPrepare(int textHeight, int leftSpace, Block block,
			StringTokenizer params, Vector comments,	LogoDisplay[] disps, Object[] desp) {
		// Parameter text and comment print side by side, so each is checked alone against the
		// space left. A block without comment lines counts one text line for that column. Message
		// displays are stacked below the taller of the two.
		int parameterHeight = params.countTokens() * textHeight + lineDiff;
		if (parameterHeight > leftSpace) {
			// not enough space for parameters
			return false;
		}
		int commentHeight = textHeight;
		if(comments != null) {
			commentHeight = comments.size() * textHeight + lineDiff;
			if (commentHeight > leftSpace) {
				return false;
			}
		}

			if(block.getParameter() instanceof MessageParameter) {
				int msgBlockHeight = Math.max(parameterHeight, commentHeight);
				MessageParameter param = (MessageParameter)block.getParameter();
				for(int i=0; i<2; i++) {
					if(param.getMessageRTF(i)!= null) {
						boolean isForTD = (param.getMessageRTF(i).getShowDest() == 2);
						MessageParameterDisplayModelRTF displayModel = new MessageParameterDisplayModelRTF(param, i, isForTD);
						disps[i] = getLogoDisplay(displayModel,i);
						msgBlockHeight += (int)(disps[i].getPreferredSize().height * screenScale);
						// When false is returned, the entries of disps and desp filled so far stay
						// set, so a block printed only partly still draws them.
						if(msgBlockHeight > leftSpace) {
							return false;
						}
						desp[i] = getNonTextElements(displayModel);
						msgBlockHeight += ((Vector)desp[i]).size() * textHeight + lineDiff;
						if(msgBlockHeight > leftSpace) {
							return false;
						}
					}
				}
			}

		return true;
	}
	
	/**
	 * generates Strings representing the non-text-element in the given 
	 * MessageParameterDisplayModelRTF. and returns it.
	 */
	private Vector getNonTextElements(MessageParameterDisplayModelRTF displayModel) {
		Vector ret = new Vector();
		Vector elements = new Vector();
		DisplayElement value;
		// Scans cells row by row and lists each non-default element once, at the first cell where
		// it is met.
		for(int y=0; y<displayModel.getDisplayDimension().height; y++) {
			int x = 0;
			while(x<displayModel.getDisplayDimension().width) {
				Point currentCell = new Point(x,y);
				value = displayModel.getElementAt(currentCell);			
				
				//if the value is not null, and not existing, add it to the lists.
				if(value != null && !(value instanceof DefaultDisplayElement) && !elements.contains(value)) {
					elements.add(value);
					ret.add(getElementPrintString(value, x, y));
				}	
				Rectangle cellBounds = displayModel.getElementBounds(currentCell);
				//if the cell is part of a multi-cell-element, skip the rest of the element,
				//otherwise move onto the next cell.
				if(cellBounds.width>0 &&cellBounds.y == currentCell.y) {
					x = cellBounds.x + cellBounds.width;
					continue;
				}
				x++;
			}
		}
		return ret;
	}
	
	/**
	 * generates Strings which should be used to show the Element and
	 * returns it.
	 */
	private String getElementPrintString(DisplayElement disp, int x, int y) {
		StringBuffer ret = new StringBuffer();
		// Positions are 1-based: the cell at x 0, y 2 gives "Line3.1 " followed by the contents.
		ret.append("Line").append(y+1).append('.').append(x+1).append(' ');
		ret.append(disp.getContentsString());
		return ret.toString();		
	}
	
	/**
	 * generates Strings representing the MessageParameter's message settings and
	 * returns it. (ticker/destination)
	 */
	private Vector getMessageSettings(MessageParameter param, int index) {
		// Produces the ticker heading and type, one "Line n: Y/N" entry per message line, then the
		// destination heading and value. getMessageRTF(index) must not be null.
		Vector ret = new Vector();
		
		ret.add(Language.getString("dialog.parameter.message.tickerSetting", "ticker?"));
		StringBuffer tmp = new StringBuffer("  - ");
		tmp.append(param.getMessageRTF(index).getTickerTypeString());
		ret.add(tmp.toString());
		for(int i=0; i<param.getNrOfMessageLines(); i++) {
			tmp = new StringBuffer("  - ");
			tmp.append("\tLine").append(i+1).append(": ")
			.append((param.getMessageRTF(index)).getMessageLineRTF()[i].isTickerLine() ? "Y" : "N");
			ret.add(tmp.toString());
		}
		ret.add(Language.getString("dialog.parameter.message.showDestSetting", "Destination?"));
		tmp = new StringBuffer("  - ");
		tmp.append(param.getMessageRTF(index).getDestinationString());
		ret.add(tmp.toString());
		
		return ret;
	}	
	

	/**
	 * gets a display for printing, with the given model.
	 */
	private LogoDisplay getLogoDisplay(CharsetDisplayModel displayModel, int charSetID) {
		LogoDisplay disp = new LogoDisplay() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				return d;
			}
		};
		disp.setCellRendererMode(LogoDisplay.MODE_DETAIL);
		disp.setModel(displayModel);
		
		return disp;
	}
	
}
