package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.dialog.comp.display.AIDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.IONameDetailsDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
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
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;

public class ParameterPagePrinter extends LogoPrintable implements Printable {

	protected int fCurrentIndex = 0;

	Block[] fBlocksArr;

	// Array with indices pointing to the beginning of each parameter page
	int[] fIndexArr;

	int fParameterPages = -1;

	protected LogoDrawingView fLogoDrawingView;

	// Vector that holds all blocks which parameters have to be printed
	public Vector fBlocksToPrint;

	public ParameterPagePrinter(LogoDrawing logoDrawing,
			Vector blocksToPrint) {
		super(logoDrawing);
		fBlocksToPrint = blocksToPrint;
		fCurrentIndex = 0;
		fParameterPages = -1;
	}

	protected void fillBlocksArray() {
		fBlocksArr = null;
		if (0 < fBlocksToPrint.size()) {
			fBlocksArr = new Block[fBlocksToPrint.size()];
			fBlocksToPrint.copyInto(fBlocksArr);
			// One entry per possible page plus one for the -1 end mark. With no blocks this stays
			// unset, so print() re-runs pagination on every call and then returns NO_SUCH_PAGE.
			fIndexArr = new int[fBlocksToPrint.size() + 1];
		}
		// Only the copy is sorted; the order of fBlocksToPrint is left unchanged.
		if (null != fBlocksArr)
			Block.sortForBlockNumber(fBlocksArr);

	}

	public void fillIndexArray(Graphics g, PageFormat pf)
			throws PrinterException {

		fParameterPages = 0;
		fCurrentIndex = 0;

		fillBlocksArray();

		// if there are no blocks to print, fBlocksArr is null
		if (null != fBlocksArr) {

			// Pagination runs the same layout code as real printing, drawing onto g, so the page
			// breaks stored here match the pages print() later produces.
			while (fCurrentIndex < fBlocksArr.length) {

				// remember the start index of each parameter page
				fIndexArr[fParameterPages] = fCurrentIndex;
				fCurrentIndex = printParameterPage(g, pf, fCurrentIndex);
				fParameterPages++;
			}

			// Every page advances at least one block, so there are never more pages than blocks
			// and the extra slot allocated in fillBlocksArray always has room for this -1 end
			// mark.
			fIndexArr[fParameterPages] = -1;
		}
	}

	@Override
	public int getPageCount(PageFormat pf, Graphics g) {
		// Exceptions are swallowed; fParameterPages was reset to 0 first, so the count reflects
		// only the pages laid out before the failure.
		try {
			fillIndexArray(g, pf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fParameterPages;

	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {

		// Converts to a page index local to this printer. With fFirstPageNumber 2 and pageIndex 3
		// this becomes page 1, and the footer number below is 1 + 2 + 1 = 4 plus the offset.
		pageIndex -= fFirstPageNumber;

		// in case getPageCount()  was not called before
		if (fIndexArr == null)
			fillIndexArray(g, pf);

		// Stop here
		if (pageIndex >= fParameterPages)
			return Printable.NO_SUCH_PAGE;

		// get the point where i must do the job
		fCurrentIndex = fIndexArr[pageIndex];

		g.setColor(Color.black);
		g.translate((int) pf.getImageableX(), (int) pf.getImageableY());

		Dimension printArea = printFooter(g, pf, pageIndex + fFirstPageNumber + 1 + this.getPageNumberOffset(), 0);

		// Set the clip to the size of the imageable area,
		// the footer and a margin
		setClip(g, new Rectangle(1,
				1,
				printArea.width,
				printArea.height), pf,
				false);

		// First check whether anything has to be printed
		if (null != fBlocksArr)
			fCurrentIndex = printParameterPage(g, pf, fCurrentIndex);

		// return to initial position
		g.translate(-(int) pf.getImageableX(), -(int) pf.getImageableY());

		return Printable.PAGE_EXISTS;

	}

	protected int printParameterPage(Graphics g, PageFormat pf, int startIndex) {
		// The usable area is obtained the same way in both the counting pass and the printing
		// pass, so both lay out identical pages.
		Dimension printArea = printFooter(g, pf, 0, 0);
		return printParameters(g, fBlocksArr, startIndex, printArea);
	}

	/**
	 * Prints the parameters of the blocks given in the blocks array on the page.
	 * The first index of the blocks array to print is handed over (index), as well
	 * as the usable space on the page.
	 * @param g
	 * @param blocks
	 * @param index start index to search
	 * @param usableDimension maximum number of pixels, that might be used on the page
	 * @return int index of the first block not printed on this page
	 */
	protected int printParameters(Graphics g, Block[] blocks, int index, Dimension usableDimension)
	{
		int yPos = 15;
		int verLineStart = 0;

		int currentIndex = index;
		Font ft;

		// print the table title
		ft = new Font("Dialog", Font.BOLD, 8);
		g.setFont(ft);
		FontMetrics metrics = g.getFontMetrics();
		int textHeight = metrics.getHeight();

		// print blocks heading
		g.drawString(Language.getString("print.blocknumber", "Blocknumber(Type)"), 20, yPos);
		// print parameter heading
		g.drawString(Language.getString("print.parameter", "Parameter"), 350, yPos);
		// draw horizontal line
		g.drawLine(0, yPos + 15, usableDimension.width, yPos + 15);
		g.drawLine(0, yPos + 15 + 1, usableDimension.width, yPos + 15 + 1);

		yPos += 30;
		ft = new Font("monospaced", Font.PLAIN, 8);
		g.setFont(ft);
		metrics = g.getFontMetrics();
		textHeight = metrics.getHeight();
		while(blocks.length > currentIndex)
		{
			// Blocks without a parameter still advance the index, so they can never stall
			// pagination.
			if(null == blocks[currentIndex].getParameter())
			{
				// no param, nothing to print
				currentIndex++;
				continue;
			}
			// the string with the parameter text, tokenized
			// to be able to print via g.drawString()
			String parameterString = blocks[currentIndex].getParameter().getParameterText();
			// StringTokenizer returns no empty tokens, so blank lines in the parameter text are
			// neither printed nor counted in the space check.
			StringTokenizer tokenizer = new StringTokenizer(parameterString, "\n"); //$NON-NLS-1$

			CommentManager cManager = fDrawing.getCommentManager();
			String comment = cManager.getCommentParameter(
					blocks[currentIndex]).getText();
			// the comment, split into lines, if neccessary
			Vector subStringVector = null;
			if(comment != null && comment.length() > 0)
			{
				// 315 px keeps the wrapped comment inside the block column, which runs from x = 20
				// to the divider at xPosParameter - 15 = 335.
				subStringVector = Util.createSubStrings(comment, metrics, 315);
			}
			// find out, if and how much paramter could be printed.
			// For message texts, checkSpaceAndPrepare(...) comes up with
			// the images and descriptions (the last two arguments)
			Image[] screenImage = new Image[2];
			Object[] desp = new Object[2];
			// The space check is made against what is left below yPos on this page.
			if(!checkSpaceAndPrepare(textHeight, usableDimension.height-yPos, blocks[currentIndex], tokenizer, subStringVector, screenImage, desp))
			{
				// if the space is not sufficient, just return
				// to let another page being printed.
				if(currentIndex != index)
					return currentIndex;
				// the block does not even fit on an empty page;
				// print it anyway, otherwise the same page would
				// be brought up over and over
				System.err.println("Only partly comments will be printed for "+blocks[currentIndex]);
			}
			// to be able to print the next parameter information to the right place
			int paramYPos = yPos, commentYPos = yPos;
			// the block description
			String blockName = blocks[currentIndex].getNumberString();
			blockName += "(";
			blockName += Language.getString(blocks[currentIndex].getLanguageKey(), blocks[currentIndex].getName());
			blockName += ") : ";

			g.drawString(blockName, 20, yPos);

			commentYPos += textHeight;
			if(subStringVector != null)
				for(int i=0; i<subStringVector.size();i++)
				{
					g.drawString((String) subStringVector.elementAt(i), this.xPosBlock, commentYPos);
					commentYPos += textHeight;
				}

			while(tokenizer.hasMoreTokens())
			{
				// draw the parameter's single strings
				g.drawString(tokenizer.nextToken(), this.xPosParameter, paramYPos);
				paramYPos += textHeight;
			}

			// The comment (below the block name) and the parameter text are drawn side by side;
			// the next content starts below whichever column is longer.
			yPos = Math.max(paramYPos, commentYPos);

			boolean screenExisted = false;
			for(int i=0; i<2; i++)
			{
				if(screenImage[i] != null)
				{
					g.drawImage(screenImage[i], this.xPosBlock, yPos, null);
					screenExisted = true;
					MessageParameter param = (MessageParameter)blocks[currentIndex].getParameter();
					Vector settingStrings = getMessageSettings(param, i);
					// Settings start half a line down, level with the upper part of the display
					// image.
					int yPosSet = yPos + textHeight/2;
					g.drawString("-->", this.xPosParameter - 20, yPosSet);
					for(int j=0; j<settingStrings.size(); j++)
					{
						g.drawString((String)settingStrings.elementAt(j), this.xPosParameter, yPosSet);
						yPosSet += textHeight;
					}
					// increase y-pos
					yPos += screenImage[i].getHeight(null) + this.lineDiff;

				}
				if(desp[i] != null)
				{
					Vector despStrings = (Vector)desp[i];
					for(int j=0; j< despStrings.size(); j++)
					{
						g.drawString((String)despStrings.elementAt(j), this.xPosBlock, yPos);
						yPos += textHeight;
					}
				}
			}

			if(screenExisted)
			{
				// draw vertical line
				g.drawLine(this.xPosParameter - 15, verLineStart, this.xPosParameter - 15, Math.max(paramYPos, commentYPos)-7);
			}
			else
			{
				// draw vertical line
				g.drawLine(this.xPosParameter - 15, verLineStart, this.xPosParameter - 15, Math.max(paramYPos, commentYPos));
			}

			// draw horizontal line
			g.drawLine(0, yPos, usableDimension.width, yPos);

			// The next row's vertical divider starts at this row's bottom line.
			verLineStart = yPos;

			// search on...
			currentIndex++;
			// increase printing position
			yPos += this.lineDiff;

		}
		return currentIndex;
	}

	private final int lineDiff = 15;

	private final int xPosBlock = 20;

	private final int xPosParameter = 350;

	/**
	 * This method checks whether there is still space
	 * on page to print the current block's parameter.
	 * To check this, the height of the parameter lines, the comment
	 * lines and, for message texts, the display images is compared
	 * with the left, unused space on page (in pixels).
	 * Only if all this fits on the page, the method performs
	 * all neccessary steps for printing and returns true.
	 *
	 * In case only a part of the comment can be printed,
	 * the whole comment is discarded and moved to the next page.
	 *
	 * The last two arguments transport the information
	 *
	 * @param textHeight
	 * 			  the height of one line, to drop to the
	 * 			  next print line.
	 * @param leftSpace
	 * 			  the screen-space, left to print (in pixels)
	 * @param block the block to be tested to be printed
	 * @param params the block's parameter text as tokenizer
	 * 		  over its lines
	 * @param comments the block's comment split into lines,
	 * 		  or null if there is no comment
	 * @param screenImage
	 * 		  will be filled with images of the display of
	 * 		  message texts
	 * @param descArr
	 * 		  array with the display elements, that might be
	 * 		  treated special by the TextDisplay
	 * @return true, if the parameter can be printed completly
	 * 		   false, if the parmeters exceed the usable space
	 * 			 on the page.
	 */
	private boolean checkSpaceAndPrepare(int textHeight,
			int leftSpace,
			Block block,
			StringTokenizer params,
			Vector comments,
			Image[] screenImage,
			Object[] descArr)
	{
		int parameterHeight, commentHeight;

		// Parameter lines and comment lines share the same rows in different columns, so each is
		// checked on its own rather than summed. Example: 3 lines at textHeight 10 give 3 * 10 +
		// 15 = 45 px.
		parameterHeight = params.countTokens() * textHeight + lineDiff;
		if(parameterHeight > leftSpace)
			return false;
		// Without a comment, the block name line alone is counted.
		commentHeight = textHeight;
		if(comments != null)
		{
			commentHeight = comments.size() * textHeight + lineDiff;
			if(commentHeight > leftSpace)
				return false;
		}
		// if the parameter is non-text, nothing is found out
		// but the method returns true
		if(block.getParameter() instanceof MessageParameter)
		{
			// if text
			int msgBlockHeight = Math.max(parameterHeight, commentHeight);
			MessageParameter param = (MessageParameter)block.getParameter();
			for(int i=0; i<2; i++)
			{
				if(param.getMessageRTF(i) != null)
				{
					MessageParameterDisplayModelRTF displayModel = new MessageParameterDisplayModelRTF(param, i);
					screenImage[i] = getMessageImage(displayModel, i);
					msgBlockHeight += screenImage[i].getHeight(null);
					if(msgBlockHeight > leftSpace)
					{
						return false;
					}
					descArr[i] = getNonTextElements(displayModel);
					// Each description line takes one text line, plus one lineDiff gap per message
					// text.
					msgBlockHeight += ((Vector)descArr[i]).size() * textHeight + lineDiff;
					if(msgBlockHeight > leftSpace)
					{
						return false;
					}
				}
			}

		}

		return true;
	}

	private Vector getNonTextElements(MessageParameterDisplayModelRTF displayModel)
	{
		Vector ret = new Vector();
		Vector elements = new Vector();

		Point currentCell;
		DisplayElement value;
		Rectangle cellBounds;

		// search through the complete display model
		for(int y=0; y<displayModel.getDisplayDimension().height; y++)
		{
			for(int x=0; x<displayModel.getDisplayDimension().width; x++)
			{
				currentCell = new Point(x,y);
				value = displayModel.getElementAt(currentCell);
				if(value != null && !(value instanceof DefaultDisplayElement))
				{
					// don't write out multiple elements
					if(!elements.contains(value))
					{
						elements.add(value);
						ret.add(this.getElementPrintString(value, x, y));
					}
				}
				cellBounds = displayModel.getElementBounds(currentCell);
				// Elements spanning several cells are only handled at their top row; on that row x
				// jumps to the element's last column. Example: bounds x = 3, width = 4 give x = 6,
				// and the loop continues at 7.
				if(cellBounds.width <= 0 || cellBounds.y != currentCell.y)
					// only use the left upper edge of all
					// other cells to search for other AIs
					// (eases preventing multiple occurances)
					continue;
				x = cellBounds.x + cellBounds.width - 1;

			}
		}

		return ret;
	}

	private String getElementPrintString(DisplayElement disp, int x, int y)
	{
		StringBuffer ret = new StringBuffer();

		// Positions are printed 1-based as line.column, so cell (x 0, y 2) prints as "Line3.1".
		ret.append("Line").append(y+1).append('.').append(x+1).append(' ');

		// Exact class comparison: subclasses of these types fall through to "Undefined".
		if(disp.getClass() == ParameterItem.class)
		{
			ParameterItem param = (ParameterItem)disp;
			ret.append("Param: ");
			ret.append(param.getParameter().getBlock().getNumberString());
			ret.append(" - ");
			ret.append(param.getLocalisedName());
		}
		else if(disp.getClass() == BarDisplayElement.class)
		{
			BarDisplayElement bar = (BarDisplayElement)disp;
			ret.append("Bar: ");
			ret.append(bar.getParameterItem().getParameter().getBlock().getNumberString());
			ret.append(" - ");
			ret.append(bar.getParameterItem().getLocalisedName());
			ret.append("; Max = ").append(bar.getMaxValue());
			ret.append("; Min = ").append(bar.getMinValue());
			// Any direction other than 0 is printed as vertical.
			ret.append("; Dir = ").append((bar.getDirection()==0) ? "Hor" : "Ver");
			ret.append("; Len = ").append(bar.getLength());
		}
		else if(disp.getClass() == AIDisplayElement.class)
		{
			AIDisplayElement ai = (AIDisplayElement)disp;
			ret.append("AI: ");
			ret.append(ai.getBlock().getNumberString());
		}
		else if(disp.getClass() == IONameDisplayElement.class)
		{
			IONameDisplayElement io = (IONameDisplayElement)disp;
			ret.append("IO Status: ");
			ret.append(io.getBlock().getNumberString());
			ret.append("; Off = <").append(io.getName(0)).append('>');
			ret.append("; On = <").append(io.getName(1)).append('>');
		}
		else
		{
			ret.append("Undefined");
		}

		return ret.toString();
	}

	/**
	 * Collects the ticker and destination settings of a message text.
	 *
	 * @param param the message parameter
	 * @param index index of the message text
	 * @return Vector Ausgabeinformation
	 */
	private Vector getMessageSettings(MessageParameter param, int index)
	{
		Vector ret = new Vector();
		StringBuffer tmp;


		ret.add(Language.getString("dialog.parameter.message.tickerSetting", "ticker?"));
		tmp = new StringBuffer("  - ");
		if(param.getMessageRTF(index).getTickerType() == 0)
			tmp.append(Language.getString("dialog.parameter.message.tickerType0", "By character"));
		else
			tmp.append(Language.getString("dialog.parameter.message.tickerType1", "By line"));
		ret.add(tmp.toString());
		// Expects getMessageLineRTF() to return at least four lines.
		for(int i=0; i<4; i++)
		{
			tmp = new StringBuffer("  - ");
			tmp.append("\tLine").append(i+1).append(": ").append(
					param.getMessageRTF(index).getMessageLineRTF()[i].isTickerLine() ? "Y" : "N");
			ret.add(tmp.toString());
		}
		ret.add(Language.getString("dialog.parameter.message.showDestSetting", "Destination?"));
		tmp = new StringBuffer("  - ");
		// Only 1 and 2 select a single destination; any other value prints the third text.
		switch (param.getMessageRTF(index).getShowDest()) {
			case 1:
				tmp.append(Language.getString("dialog.parameter.message.showDest0", "display?"));
				break;
			case 2:
				tmp.append(Language.getString("dialog.parameter.message.showDest1", "TD?"));
				break;
			default:
				tmp.append(Language.getString("dialog.parameter.message.showDest2", "both?"));
				break;
		}
		ret.add(tmp.toString());

		return ret;
	}

	/**
	 * Renders the display model into an image, scaled down to 4/5 of its size.
	 */
	private Image getMessageImage(DisplayModel displayModel, int charSetID)
	{
		LogoDisplay disp = new LogoDisplay()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				return d;
			}
		};

		disp.setCellRenderer(ParameterItem.class, new DetailsParameterDisplayCellRenderer());
		disp.setCellRenderer(BarDisplayElement.class, new BarDetailsParameterDisplayCellRenderer());
		disp.setCellRenderer(AIDisplayElement.class, new AIDetailsParameterDisplayCellRenderer());
		disp.setCellRenderer(IONameDisplayElement.class, new IONameDetailsDisplayCellRenderer());

		disp.setModel(displayModel);
		Image img = new BufferedImage(disp.getPreferredSize().width,
													 disp.getPreferredSize().height,
													 BufferedImage.TYPE_INT_RGB);

		JDialog temp = new JDialog();
		temp.add(disp);
		temp.setLayout(new FlowLayout());
		temp.setBounds(-100, -100, 100, 100);
		// The display is shown briefly in a dialog placed off screen so it is realised before
		// being painted into the image, then the dialog is disposed.
		temp.setVisible(true);

		disp.print(img.getGraphics());

		temp.setVisible(false);
		temp.dispose();

		// Integer arithmetic truncates; a 203 x 50 image becomes 162 x 40.
		return img.getScaledInstance(img.getWidth(null) * 4 / 5, img.getHeight(null) * 4 / 5, java.awt.Image.SCALE_SMOOTH);
	}

}
