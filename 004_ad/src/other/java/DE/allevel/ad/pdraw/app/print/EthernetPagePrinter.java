/*
 * Lays out and draws the printout of a module's Ethernet settings: an optional module address
 * block, then one sector per connection, drawn as a slave, client or server sector depending on
 * the connection's flags. getPageCount must run first. Its fillEthernetArray call makes a layout
 * pass that draws page after page, and before each page it records the connection index and the
 * client and slave table row indexes where that page starts. print then restores those three
 * values for the requested page and draws it again inside a clip bounded by the footer's area.
 * Each sector class checks whether its next piece fits below yPos, draws it, and advances the
 * shared indexes itself. Client and slave sectors draw one transfer row per call, so their tables
 * can break across pages.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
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
 * The ethernet configure information printer for module box.
 */
public class EthernetPagePrinter extends LogoPrintable implements Printable {

	/**
	 * Abstract class define the basic method for all network connection page
	 * printer.
	 * 
	 */
	abstract class AbstractPrintNetworkSector implements printNetworkSector {
		/**
		 * Graphics that all sector drawing goes to; the constructor sets it, together with the
		 * connection being drawn.
		 */
		Graphics fpg;

		EthernetConnection fe;

		protected Font ftBold;

		protected Font ftPlain;

		protected String connectName;

		/**
		 * Baseline of the last drawn line. The helpers draw at it, printSector advances it by font
		 * heights and 15-pixel gaps, and the caller gets it back as the start for the next sector.
		 */
		protected int yPos;

		/**
		 * Usable area: checkSectorHeight compares the projected bottom with its height, and the
		 * rules span its width.
		 */
		protected Dimension fd;

		/**
		 * Default construct method.
		 * 
		 * @param pg
		 *            The graphics cursor.
		 * @param e
		 *            The ethernet connection to print.
		 * @param currentYpos
		 *            Current y position on the current page.
		 * @param dim
		 *            Total printable area size.
		 */
		AbstractPrintNetworkSector(Graphics pg, EthernetConnection e,
				int currentYpos, Dimension dim) {
			fpg = pg;
			fe = e;
			yPos = currentYpos;
			fd = dim;

			// Both fonts are 12 point. The sectors switch fpg between them, so each height is
			// measured right after setFont.
			ftBold = new Font("Arial unicode", Font.BOLD, 12);
			ftPlain = new Font("Arial unicode", Font.PLAIN, 12);

			// The localized connection text is followed directly by the connection id, with no
			// space between them.
			connectName = Language.getString("dialog.options.color.connection")
					+ e.getID();
		}

		/**
		 * Field initializers run before the constructor body, so these labels are ready for any
		 * helper call.
		 */
		protected String clientStr = "("
				+ Language.getString("ethernet.connectionConfigurePanel.client")
				+ ")";
		protected String serverStr = "("
				+ Language.getString("ethernet.connectionConfigurePanel.server")
				+ ")";
		protected String localProperties = Language
				.getString("ethernet.connectionConfigurePanel.localProperties");
		protected String remoteProperties = Language
				.getString("ethernet.connectionConfigurePanel.remoteProperties");
		protected String tsap = Language.getString("ethernet.connectionConfigurePanel.tsap");
		protected String keepAlive = Language.getString("ethernet.connectionConfigurePanel.aliveInterval");
		protected String seconds = Language.getString("ethernet.connectionConfigurePanel.timeUnit");
		/**
		 * Moves TSAP and address detail lines to x 40, to the right of the section labels at x 20.
		 */
		protected int indent = 20;

		protected final void printConnectName(String param) {
			fpg.drawString(connectName + " " + param, 20, yPos);
		}

		/**
		 * The server layout labels the local side as server and the remote side as client;
		 * PrintClientSector overrides both to swap them.
		 */
		protected void printLocalLabel() {
			fpg.drawString(localProperties + serverStr, 20, yPos);
		}

		protected void printRemoteLabel() {
			fpg.drawString(remoteProperties + clientStr, 20, yPos);
		}

		/**
		 * param is a suffix: the server's OP marker or empty text for clients.
		 */
		protected final void printTsapLocal(String param) {
			fpg.drawString(tsap + " " + fe.getLocalTsap() + " " + param,
					20 + indent, yPos);
		}

		protected final void printTsapRemote() {
			fpg.drawString(tsap + " " + fe.getRemoteTsap(), 20 + indent, yPos);
		}

		protected final void printKeepAlive() {
			fpg.drawString(keepAlive + " " + fe.getAliveInterval() + " "
					+ seconds, 20, yPos);
		}
	}

	/**
	 * The class specify how to print the slave connection information with
	 * abstract class <code>AbstractPrintNetworkSector</code>.
	 * 
	 * @see EthernetPagePrinter.AbstractPrintNetworkSector
	 */
	class PrintSlaveSector extends AbstractPrintNetworkSector {

		/**
		 * Constructor of <code>PrintSlaveSector</code>
		 * 
		 * @param pg
		 *            The graphics cursor.
		 * @param e
		 *            The ethernet connection to print.
		 * @param currentYpos
		 *            Current y position on the current page.
		 * @param dim
		 *            Total printable area size.
		 */
		PrintSlaveSector(Graphics pg, EthernetConnection e, int currentYpos,
				Dimension dim) {
			super(pg, e, currentYpos, dim);
		}

		/**
		 * At row 0 the title, the remote address line and the first transfer row must all fit:
		 * bold height plus plain height plus 15 plus plain height below yPos. Later rows need only
		 * one plain line. Leaves fpg in the plain font.
		 */
		public boolean checkSectorHeight() {
			boolean ret = true;

			int thisSectorHeight = 0;
			fpg.setFont(ftBold);
			int textHeight = fpg.getFontMetrics().getHeight();
			// title + 2 line
			fpg.setFont(ftPlain);
			textHeight += fpg.getFontMetrics().getHeight() + 15 /* for line */;

			if (fSlaveRowIndex == 0) {
				thisSectorHeight += yPos + textHeight
						+ fpg.getFontMetrics().getHeight();
			} else {
				thisSectorHeight += yPos + fpg.getFontMetrics().getHeight();
			}

			if (thisSectorHeight > fd.height) {
				ret = false;
			}

			return ret;
		}

		/**
		 * Draws one step per call: at row 0 the title and remote address, then the transfer at
		 * fSlaveRowIndex. The caller's loop therefore re-checks the height before each row, and a
		 * table can continue on the next page.
		 */
		public int printSector() {
			if (fSlaveRowIndex == 0) {
				String slaveStr = "("
						+ Language.getString("panel.networkNodePanel.slaveSelection")
						+ ")";

				fpg.setFont(ftBold);
				int textHeight = fpg.getFontMetrics().getHeight();
				yPos += textHeight;
				fpg.drawString(connectName + " " + slaveStr, 20, yPos);

				fpg.setFont(ftPlain);
				textHeight = fpg.getFontMetrics().getHeight();
				yPos += textHeight + 15 /* for line */;

				String remoteAddress = Language.getString("print.ethernet.slave.remoteAddress");
				fpg.drawString(remoteAddress + fe.getRemoteIP(), 20, yPos);
				yPos += textHeight;
			}

			// When the connection has no transfers, only the header is drawn and the sector ends
			// on this call.
			if (fSlaveRowIndex < fe.getVMTransactions().size()) {
				EthernetConnection.Transfer transfer = (EthernetConnection.Transfer) fe
						.getVMTransactions().get(fSlaveRowIndex);
				String from, to;

				// Operate code 0 lists the remote side as source and the local side as target; any
				// other code lists the reverse. Each address splits into a high byte, passed to
				// Global.getNamePrefix, and a low byte appended as a number, so 0x0205 gives
				// getNamePrefix(2) followed by 5.
				if (transfer.fOperateCode == 0) {
					from = Language.getString(
							"ethernet.device.connection.transfer.from", "From")
							+ ": "
							+ Global.getNamePrefix(transfer.fRemoteAddress >> 8)
							+ (transfer.fRemoteAddress & 0xFF);
					to = Language.getString(
							"ethernet.device.connection.transfer.to", "To")
							+ ": "
							+ Global.getNamePrefix(transfer.fLocalAddress >> 8)
							+ (transfer.fLocalAddress & 0xFF);
				} else {
					from = Language.getString(
							"ethernet.device.connection.transfer.from", "From")
							+ ": "
							+ Global.getNamePrefix(transfer.fLocalAddress >> 8)
							+ (transfer.fLocalAddress & 0xFF);
					to = Language.getString(
							"ethernet.device.connection.transfer.to", "To")
							+ ": "
							+ Global.getNamePrefix(transfer.fRemoteAddress >> 8)
							+ (transfer.fRemoteAddress & 0xFF);
				}
				fpg.drawString(from + to, 20, yPos);

				yPos += fpg.getFontMetrics().getHeight();
			}

			// After the last row the rule is drawn, the shared row index is reset for the next
			// slave connection and fCurrentIndex moves on, so printEthernetInfo picks up the next
			// connection.
			fSlaveRowIndex++;
			if (fSlaveRowIndex >= fe.getVMTransactions().size()) {
				fpg.drawLine(0, yPos, fd.width, yPos);
				fSlaveRowIndex = 0; // clear it
				fCurrentIndex++;
			}

			return yPos;
		}
	}

	/**
	 * The class specify how to print the server connection information with
	 * abstract class<code>AbstractPrintNetworkSector</code>.
	 * 
	 * @see EthernetPagePrinter.AbstractPrintNetworkSector
	 */
	class PrintSeverSector extends AbstractPrintNetworkSector {
		PrintSeverSector(Graphics pg, EthernetConnection e, int currentYpos,
				Dimension dim) {
			super(pg, e, currentYpos, dim);
		}

		/**
		 * The whole sector is drawn in one call, so the check covers the bold title, six plain
		 * lines and the 15-pixel rule gap below yPos.
		 */
		public boolean checkSectorHeight() {
			boolean ret = true;

			fpg.setFont(ftBold);
			int title = fpg.getFontMetrics().getHeight();

			int thisSectorHeight = 0;
			fpg.setFont(ftPlain);
			int textHeight = fpg.getFontMetrics().getHeight();
			// title + 6 line
			thisSectorHeight += yPos + title + textHeight * 6 + 15 /* for line */;

			if (thisSectorHeight > fd.height) {
				ret = false;
			}

			return ret;
		}

		public int printSector() {
			int textHeight = 0;
			String op = "";
			// When the local TSAP equals Global.OP_TSAP, a localized marker is added after the
			// TSAP value.
			if (Global.OP_TSAP.equals(fe.getLocalTsap())) {
				op = Language
						.getString("ethernet.connectionConfigurePanel.op");
			}

			Language.getString(
					"ethernet.connectionConfigurePanel.acceptAllRequests");
			String all = Language.getString(
					"ethernet.connectionConfigurePanel.acceptAllRequests");
			String onlyThisConnection = Language.getString("ethernet.connectionConfigurePanel.acceptOneIP");

			fpg.setFont(ftBold);
			textHeight = fpg.getFontMetrics().getHeight();
			yPos += textHeight;
			printConnectName(serverStr);

			yPos += textHeight + 15 /* for line */;

			fpg.setFont(ftPlain);
			textHeight = fpg.getFontMetrics().getHeight();

			printLocalLabel();
			yPos += textHeight;
			printTsapLocal(op);
			yPos += textHeight;

			// An empty accepted IP means the server accepts all requests; otherwise the accept-one
			// text is followed by that IP.
			String resStr = "".equals(fe.getAcceptedIP()) ? all
					: onlyThisConnection + " " + fe.getAcceptedIP();

			fpg.drawString(resStr, 20 + indent, yPos);
			yPos += textHeight;

			printRemoteLabel();
			yPos += textHeight;
			printTsapRemote();
			yPos += textHeight;
			printKeepAlive();

			// The rule sits 15 below the keep-alive line. The server sector always finishes in one
			// call and advances fCurrentIndex here.
			yPos += 15 /* for line */;
			fpg.drawLine(0, yPos, fd.width, yPos);
			fCurrentIndex++;

			return yPos;
		}
	}

	/**
	 * The class specify how to print the client connection information with
	 * abstract class<code>AbstractPrintNetworkSector</code>.
	 * 
	 * @see EthernetPagePrinter.AbstractPrintNetworkSector
	 */
	class PrintClientSector extends AbstractPrintNetworkSector {
		/**
		 * Operation labels for the transfer table, with English fallbacks.
		 */
		private String READ = Language.getString(
				"ethernet.device.connection.tranfer.op.read", "Read");
		private String WRITE = Language.getString(
				"ethernet.device.connection.tranfer.op.write", "Write");

		/**
		 * Cell widths for the ID, operation, length, local address and remote address columns.
		 * initializeColumn rewrites entries 1 to 4 from the header widths; entry 0 stays 20.
		 */
		int[] ColumnLen = new int[] { 20, 70, 90, 110, 110 };

		PrintClientSector(Graphics pg, EthernetConnection e, int currentYpos,
				Dimension dim) {
			super(pg, e, currentYpos, dim);
		}

		/**
		 * At row 0 it reserves the header block (bold title, six lines, gap) plus three lines and
		 * a gap for the table. Later rows reserve one line and the gap below yPos.
		 */
		public boolean checkSectorHeight() {
			boolean ret = true;
			int thisSectorHeight = 0;

			fpg.setFont(ftBold);
			int title = fpg.getFontMetrics().getHeight();

			fpg.setFont(ftPlain);
			int textHeight = fpg.getFontMetrics().getHeight();

			if (fClientRowIndex == 0) {
				// connection title + 6 line
				thisSectorHeight += title + textHeight * 6 + 15/* for line */;
				// each connection
				thisSectorHeight += yPos + textHeight * 3 + 15/* for line */;
			} else {
				thisSectorHeight += yPos + textHeight + 15/* for line */;
			}

			if (thisSectorHeight > fd.height) {
				ret = false;
			}

			return ret;
		}

		/**
		 * The client layout labels its own side as client and the remote side as server.
		 */
		@Override
		protected void printLocalLabel() {
			fpg.drawString(localProperties + clientStr, 20, yPos);
		}

		@Override
		protected void printRemoteLabel() {
			fpg.drawString(remoteProperties + serverStr, 20, yPos);
		}

		/**
		 * Like the slave sector, it draws one table row per call; at row 0 it first draws the
		 * connection details and the table title.
		 */
		public int printSector() {
			int textHeight = 0;
			if (fClientRowIndex == 0) {
				String ipAddress = Language
						.getString("ethernet.ethernetConfigurePanel.ipAddressPanel");

				fpg.setFont(ftBold);
				textHeight = fpg.getFontMetrics().getHeight();
				yPos += textHeight;

				printConnectName(clientStr);
				yPos += textHeight + 15 /* for line */;

				fpg.setFont(ftPlain);
				textHeight = fpg.getFontMetrics().getHeight();
				printLocalLabel();
				yPos += textHeight;
				printTsapLocal("");

				yPos += textHeight;
				printRemoteLabel();
				yPos += textHeight;
				fpg.drawString(ipAddress + fe.getRemoteIP(), 20 + indent,
						yPos);

				yPos += textHeight;
				printTsapRemote();
				yPos += textHeight;
				printKeepAlive();

				yPos += textHeight + 15 /* for line */;
				String tabTitle = Language
						.getString("ethernet.connectionConfigurePanel.dataTransfer");
				fpg.drawString(tabTitle, 20, yPos);
			}

			Object[] title = initializeColumn();
			// The header row is drawn at the table start and again when yPos is 0. That is the
			// case when a page begins inside this table, so the continuation repeats the headings.
			// The 3-pixel step separates the header from the title above.
			if (fClientRowIndex == 0 || yPos == 0) {
				yPos += 3;
				generateRow(title);
			}

			// Row numbers shown in the table start at 1.
			int id = fClientRowIndex + 1;
			if (fClientRowIndex < fe.getVMTransactions().size()) {
				EthernetConnection.Transfer t = (EthernetConnection.Transfer) fe
						.getVMTransactions().get(fClientRowIndex);
				generateRow(convertTransfer(t, id));
			}

			// At the end of the table a 15-pixel gap and a rule are added, the shared row index is
			// reset and fCurrentIndex moves to the next connection.
			fClientRowIndex++;
			if (fClientRowIndex >= fe.getVMTransactions().size()) {
				yPos += 15 /* for line */;
				fpg.drawLine(0, yPos, fd.width, yPos);

				fClientRowIndex = 0; // clear it
				fCurrentIndex++;
			}

			return yPos;
		}

		/**
		 * Builds the localized header texts and sizes the columns from them in the current font.
		 * The operation column gets text width plus 60, and columns 2 to 4 get text width plus 20,
		 * so a 50-pixel length heading makes ColumnLen[2] 70.
		 */
		private Object[] initializeColumn() {

			String titleId = Language.getString("panel.tablePanel.ID");
			String titleOp = Language
					.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate");
			String titleLen = Language
					.getString("ethernet.ethernetConfigurePanel.dataTransfer.length");
			String titleLocAdd = Language
					.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddressSuffix");
			String titleRemAdd = Language
					.getString("ethernet.ethernetConfigurePanel.dataTransfer.remoteAddressSuffix");

			FontMetrics metrics = fpg.getFontMetrics();

			Object[] title = { titleId, titleOp, titleLen, titleLocAdd,
					titleRemAdd };

			for (int i = 1; i < title.length; i++) {
				int len = metrics.charsWidth(
						((String) title[i]).toCharArray(), 0,
						((String) title[i]).length());
				if (i == 1) {
					ColumnLen[i] = len + 60;
				} else {
					ColumnLen[i] = len + 20;
				}
			}
			return title;
		}

		/**
		 * The local address is the data type name plus the local address. A DB remote type gives
		 * block and byte form, for example block 5 and byte 10 give DB5.DBB10. Any other type is
		 * looked up as a NetworkParameter for this connection and transfer id. When found, it
		 * replaces both address strings; otherwise the remote address is the type name plus the
		 * remote address.
		 */
		private Object[] convertTransfer(
				EthernetConnection.Transfer transferAction, int index) {
			String localAdd = Global
					.getDataTypeName(transferAction.fLocalDataBlockType)
					+ transferAction.fLocalAddress;

			String remoteDataTypeName = Global
					.getDataTypeName(transferAction.fRemoteDataBlockType);
			String remoteAdd;
			if (remoteDataTypeName.equals("DB")) {
				remoteAdd = remoteDataTypeName + transferAction.fBlockAddress
						+ ".DBB" + transferAction.fBlockByteAddress;
			} else {
				NetworkParameter np = EthernetConnectionLineUtil
						.getNetworkParameter(fDrawing.getWiringDiagram(),
								fe.getID(), transferAction.id);
				if (np != null) {
					localAdd = EthernetConnectionLineUtil.getLocalAddress(np);
					remoteAdd = EthernetConnectionLineUtil.getRemoteAddress(np);
				} else {
					remoteAdd = remoteDataTypeName
							+ transferAction.fRemoteAddress;
				}
			}
			Object[] rowData = { String.valueOf(index),
					getOperateName(transferAction.fOperateCode),
					String.valueOf(transferAction.fLength), localAdd, remoteAdd };
			return rowData;
		}

		/**
		 * Code 0 is read; every other code is write.
		 */
		private String getOperateName(int operateType) {
			if (operateType == 0) {
				return READ;
			}
			return WRITE;
		}

		/**
		 * Draws one 25-pixel row from x 20. Each cell's text sits 15 right of its left border at
		 * baseline yPos+18, and the next border lies ColumnLen[i] past the text start. With the
		 * default 20 for ID, the ID text starts at 35 and the next border is at 55. Lines along
		 * the top and bottom close the row, and yPos then moves down by the cell height.
		 */
		private void generateRow(Object[] row) {
			int currenttextX = 20;
			int cellHeight = 25;
			int cellTextX = 15;
			int cellTextY = 18;
			fpg.drawLine(20, yPos, 20, yPos + cellHeight);
			currenttextX += cellTextX;
			fpg.drawString((String) row[0], currenttextX, yPos + cellTextY);

			currenttextX += ColumnLen[0];
			fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
			currenttextX += cellTextX;

			fpg.drawString((String) row[1], currenttextX, yPos + cellTextY);
			currenttextX += ColumnLen[1];
			fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
			currenttextX += cellTextX;

			fpg.drawString((String) row[2], currenttextX, yPos + cellTextY);
			currenttextX += ColumnLen[2];
			fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
			currenttextX += cellTextX;

			fpg.drawString((String) row[3], currenttextX, yPos + cellTextY);
			currenttextX += ColumnLen[3];
			fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
			currenttextX += cellTextX;

			fpg.drawString((String) row[4], currenttextX, yPos + cellTextY);
			currenttextX += ColumnLen[4];
			fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

			fpg.drawLine(20, yPos, currenttextX, yPos);
			yPos += cellHeight;
			fpg.drawLine(20, yPos, currenttextX, yPos);

		}
	}

	/**
	 * Static, so every instance shares these values. They carry the position inside a client or
	 * slave transfer table from one page to the next.
	 */
	static int fClientRowIndex = 0;
	static int fSlaveRowIndex = 0;

	/**
	 * Index into fDataVector of the connection being drawn; a sector advances it when it finishes.
	 */
	protected int fCurrentIndex = 0; // current record index.

	/**
	 * Page-start snapshots filled by fillEthernetArray: entry n of each vector holds the
	 * connection index, client row or slave row where page n begins, and print reads them back.
	 */
	private Vector<Integer> fIndexArr; // store record index in each page
	private Vector<Integer> fClientTranserTableArr; // store transfer table row
													// index in each page
	private Vector<Integer> fSlaveTranserTableArr; // store transfer table row
													// index in each page

	private int fPages = -1;

	private NetworkConfiguration networkInfo;

	private Vector<EthernetConnection> fDataVector;

	/**
	 * The block gap between two lines.
	 */
	private final int lineDiff = 15;

	/**
	 * The left point position of content block on the page.
	 */
	private final int xPosBlock = 20;

	/**
	 * Cleared when there is neither a module address nor any connection, so the layout pass counts
	 * no page.
	 */
	private boolean existsPage = true;

	/**
	 * Default construct method.
	 * 
	 */
	public EthernetPagePrinter(LogoDrawing logoDrawing) {
		super(logoDrawing);

		fCurrentIndex = 0;
		// fPages stays -1 until getPageCount runs a layout.
		fPages = -1;
	}

	/**
	 * Lays out all pages and returns their count.
	 */
	@Override
	public int getPageCount(PageFormat pf, Graphics g) {
		// Layout exceptions are printed and not rethrown; the count returned is whatever fPages
		// had reached.
		try {
			fillEthernetArray(g, pf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fPages;
	}

	/**
	 * print method defined in interface Printable.
	 * 
	 * @see DE.allevel.ad.pdraw.app.print.LogoPrintable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {

		// pi is made relative to fFirstPageNumber so it indexes the snapshots from the layout
		// pass; pages at or past fPages are refused.
		pi = pi - fFirstPageNumber;
		if (pi >= fPages) {
			return Printable.NO_SUCH_PAGE;
		}
		// Restores this page's start state. The snapshot vectors exist only after getPageCount has
		// run.
		fClientRowIndex = ((Integer) fClientTranserTableArr.get(pi))
				.intValue();

		fSlaveRowIndex = ((Integer) fSlaveTranserTableArr.get(pi)).intValue();

		fCurrentIndex = ((Integer) fIndexArr.get(pi)).intValue();

		g.setColor(Color.black);

		translate(g, pf, true);

		// The footer is numbered from fFirstPageNumber plus one and returns the area left for
		// content.
		Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1,
				getTotalPage());
		Rectangle preClip = g.getClipBounds(); // save the old one.
		// Content is clipped to the footer area starting at (1,1), intersected with the existing
		// clip; the old clip is put back afterwards.
		Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);

		Rectangle newClip = preClip.intersection(curClip);
		if (!newClip.isEmpty()) {
			setClip(g, newClip, pf, false);
			printEthernet(g, pf);
			setClip(g, preClip, pf, false); // set back to save one.
		}

		translate(g, pf, false);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Repeats page layouts until every connection is used up. Before each pass it records the
	 * start state at index fPages; printEthernet then draws as much as fits and leaves the indexes
	 * where the next page starts.
	 */
	public void fillEthernetArray(Graphics g, PageFormat pf)
			throws PrinterException {
		fPages = 0;
		fCurrentIndex = 0;
		fillEthernetsConn();
		do {
			fIndexArr.add(fPages, Integer.valueOf(fCurrentIndex));
			fClientTranserTableArr.add(fPages,
					Integer.valueOf(fClientRowIndex));
			fSlaveTranserTableArr.add(fPages, Integer.valueOf(fSlaveRowIndex));
			printEthernet(g, pf);
			if (existsPage) {
				fPages++;
			}
		} while (fCurrentIndex < fDataVector.size());
	}

	protected void printEthernet(Graphics g, PageFormat pf) {

		// The area comes from printFooter with page numbers 0, the same call in both layout and
		// printing, so both passes break pages at the same heights.
		Dimension printArea = printFooter(g, pf, 0, 0);

		printEthernetInfo(g, printArea);

	}

	/**
	 * Copy Ethernet information from the wiring diagram.
	 * 
	 */
	protected void fillEthernetsConn() {
		// Must run before layout: it takes the connection list through Util.deepCopy, creates
		// empty snapshot vectors and sets both row indexes to zero.
		networkInfo = fDrawing.getWiringDiagram().getNetworkInfo();
		fDataVector = (Vector) Util.deepCopy(networkInfo.getEthernetConnections());
		fIndexArr = new Vector<Integer>();
		fClientTranserTableArr = new Vector<Integer>();
		fSlaveTranserTableArr = new Vector<Integer>();

		fClientRowIndex = 0;
		fSlaveRowIndex = 0;
	}

	protected void printEthernetInfo(Graphics pg, Dimension usableDimension) {
		int yPos = 0;
		// All three indexes are zero only at the very start, so the module block is drawn on the
		// first page only.
		if (fCurrentIndex == 0 && fClientRowIndex == 0 && fSlaveRowIndex == 0) {
			// no printed content
			yPos = printModule(pg, usableDimension);
		}

		// printModule returns 0 when it drew nothing; if there are also no connections, the page
		// is marked absent.
		if (yPos == 0 && fDataVector.size() == 0) {
			// nothing to print
			existsPage = false;
			return;
		}

		// Each iteration builds a new sector at the current yPos. Sectors that draw row by row
		// come back here for every row, so a failed height check can end the page in the middle of
		// a table.
		while (fDataVector.size() > fCurrentIndex) {
			EthernetConnection e = (EthernetConnection) fDataVector
					.elementAt(fCurrentIndex);

			AbstractPrintNetworkSector networksector = getInstanceSector(pg, e,
					yPos, usableDimension);
			// A connection without a sector, such as one with no remote TSAP, prints nothing.
			if (networksector == null) {
				fCurrentIndex++;
				continue;
			}

			if (networksector.checkSectorHeight()) {
				yPos = networksector.printSector();
			} else {
				break; // change to next page
			}
		}
	}

	private AbstractPrintNetworkSector getInstanceSector(Graphics pg,
			EthernetConnection e, int currentY, Dimension d) {
		AbstractPrintNetworkSector ret = null;

		// Connections that are both not created by the user and for a slave get a slave sector.
		// Otherwise isClient picks client or server, and a null remote TSAP yields null.
		if (e.isNotCreateByUser() && e.isForSlave()) {
			ret = new PrintSlaveSector(pg, e, currentY, d);
		} else {
			if (e.getRemoteTsap() != null) {
				if (e.isClient()) {
					ret = new PrintClientSector(pg, e, currentY, d);
				} else {
					ret = new PrintSeverSector(pg, e, currentY, d);
				}
			}
		}
		return ret;
	}

	private int printModule(Graphics pg, Dimension usableDimension) {
		// Returns 0 and draws nothing when IP address, subnet mask and gateway are all empty.
		if ("".equals(networkInfo.getIPAddress())
				&& "".equals(networkInfo.getSubnetMask())
				&& "".equals(networkInfo.getGateWay())) {
			return 0;
		}

		// Layout: title baseline at 18, rule at 30, first value line at 45, two more lines one
		// text height apart each, then a rule 15 lower, whose y is returned.
		int yPos = lineDiff;

		pg.setFont(new Font("Arial unicode", Font.BOLD, 12));
		pg.drawString(Language.getString(
				"ethernet.ethernetConfigurePanel.addressPanel", "Module Address"),
				xPosBlock, yPos + 3);

		pg.drawLine(0, yPos + 15 /* for line */, usableDimension.width, yPos
				+ 15);

		yPos += 30;
		pg.setFont(new Font("Arial unicode", Font.PLAIN, 12));
		FontMetrics metrics = pg.getFontMetrics();
		int textHeight = metrics.getHeight();
		String subnetMask = Language.getString("ethernet.ethernetConfigurePanel.subnetMask");
		int len = metrics.charsWidth(subnetMask.toCharArray(), 0, subnetMask
				.length());
		// All values are aligned in one column: x is 20 plus the subnet mask label width plus 20.
		int xIpPos = xPosBlock + len + 20;

		pg.drawString(Language.getString(
				"ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address"),
				20, yPos);
		pg.drawString(networkInfo.getIPAddress(), xIpPos, yPos);
		yPos += textHeight;
		pg.drawString(subnetMask, xPosBlock, yPos);
		pg.drawString(networkInfo.getSubnetMask(), xIpPos, yPos);
		yPos += textHeight;
		pg.drawString(Language.getString(
				"ethernet.ethernetConfigurePanel.gatewayMask", "Gateway:"),
				xPosBlock, yPos);
		pg.drawString(networkInfo.getGateWay(), xIpPos, yPos);
		yPos += 15 /* for line */;
		pg.drawLine(0, yPos, usableDimension.width, yPos);

		return yPos;
	}

	/**
	 * Contract of every sector: checkSectorHeight tells whether the next piece fits below the
	 * current y, and printSector draws it and returns the new y.
	 */
	interface printNetworkSector {
		boolean checkSectorHeight();

		int printSector();
	}
}
