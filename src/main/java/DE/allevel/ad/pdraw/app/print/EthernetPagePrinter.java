/*
 * Lays out and prints the Ethernet settings of the drawing's wiring diagram: an optional
 * module-address block followed by one section per Ethernet connection. Printing runs in two
 * passes. getPageCount first lays every page out on the given Graphics and records, for each page,
 * the connection index and the client and slave row indexes it starts at. print then restores
 * those three indexes for the requested page and draws it again inside the printable area. Each
 * connection is drawn by a sector object chosen by its kind (S7 server, client or slave, Modbus
 * server or client). Sectors share the outer class's running indexes, and each new sector first
 * checks that its next piece fits on the page.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;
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

public class EthernetPagePrinter extends LogoPrintable implements Printable
{
    /**
     * Row cursors into a client's or a slave's transfer list. Because they are static, every
     * instance of this printer shares them. Row 0 means the connection's heading still has to be
     * drawn.
     */
    static int fClientRowIndex = 0;
    static int fSlaveRowIndex = 0;
    /**
     * Index into fDataVector of the connection being laid out. Sectors advance it only after they
     * have drawn their last piece.
     */
    protected int fCurrentIndex = 0;
    /**
     * Per-page start state, kept as three parallel tables indexed by page number: the connection
     * index here, and the client and slave row indexes in the next two fields.
     */
    private Vector<Integer> fIndexArr;
    private Vector<Integer> fClientTranserTableArr;
    private Vector<Integer> fSlaveTranserTableArr;
    /**
     * Page count from the last layout pass, or -1 before any pass has run.
     */
    private int fPages = -1;
    private NetworkConfiguration networkInfo;
    /**
     * Connections being printed, taken from a deep copy of the network info so that the layout
     * works on its own snapshot.
     */
    private Vector<EthernetConnection> fDataVector;
    /**
     * Extra vertical gap, in page units, added after headings and before separator lines.
     */
    private final int lineDiff = 15;
    /**
     * Left margin of the text blocks and of the transfer tables.
     */
    private final int xPosBlock = 20;
    /**
     * Set to false when the first page would have neither a module block nor any connections; no
     * code here sets it back to true.
     */
    private boolean existsPage = true;

    public EthernetPagePrinter(LogoDrawing logoDrawing)
    {
        super(logoDrawing);
        fCurrentIndex = 0;
        fPages = -1;
    }

    /**
     * Runs the layout pass and returns how many pages it produced. This must be called before
     * print, which reads the tables the pass fills. On an exception the count reached so far is
     * returned, which is at least 0 because the pass resets it first.
     */
    public int getPageCount(PageFormat pf, Graphics g)
    {
        try
        {
            fillEthernetArray(g, pf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fPages;
    }

    /**
     * Draws page pi by restoring the cursors recorded for it and rerunning the same layout that
     * fillEthernetArray used. This keeps each page's content consistent with the page count.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
    {
        // Turns the job-wide page number into an index among this printer's own pages.
        pi -= fFirstPageNumber;

        // Any index past the counted pages ends this printer's part of the job.
        if (pi >= fPages)
        {
            return Printable.NO_SUCH_PAGE;
        }

        // Restoring all three cursors makes printEthernetInfo resume mid-connection or mid-table
        // exactly where this page began during the layout pass.
        fClientRowIndex = fClientTranserTableArr.get(pi).intValue();
        fSlaveRowIndex = fSlaveTranserTableArr.get(pi).intValue();
        fCurrentIndex = fIndexArr.get(pi).intValue();

        g.setColor(Color.black);
        translate(g, pf, true);

        // The footer is given the 1-based job page number and the total, and it returns the area
        // left for content.
        Dimension printArea = printFooter(g, pf, pi + fFirstPageNumber + 1, getTotalPage());

        Rectangle preClip = g.getClipBounds();
        Rectangle curClip = new Rectangle(1, 1, printArea.width, printArea.height);
        // Content is clipped to the intersection of the existing clip and the printable area. The
        // old clip is put back afterwards.
        Rectangle newClip = preClip.intersection(curClip);

        if (!newClip.isEmpty())
        {
            setClip(g, newClip, pf, false);
            printEthernet(g, pf);
            setClip(g, preClip, pf, false);
        }
        translate(g, pf, false);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Layout pass: draws page after page onto g until every connection has been consumed,
     * recording each page's start cursors before drawing it. With no connections the loop still
     * runs once, so the module block alone can make one page.
     */
    public void fillEthernetArray(Graphics g, PageFormat pf) throws PrinterException
    {
        fPages = 0;
        fCurrentIndex = 0;
        fillEthernetsConn();
        do
        {
            // The cursors are saved before printEthernet advances them, so each entry holds where
            // its page starts.
            fIndexArr.add(fPages, Integer.valueOf(fCurrentIndex));
            fClientTranserTableArr.add(fPages, Integer.valueOf(fClientRowIndex));
            fSlaveTranserTableArr.add(fPages, Integer.valueOf(fSlaveRowIndex));
            printEthernet(g, pf);
            // A page that drew nothing (no module address and no connections) is not counted,
            // which leaves fPages at 0.
            if (existsPage) fPages++;
        }
        while (fCurrentIndex < fDataVector.size());
    }

    /**
     * Draws one page's worth of content into the area that printFooter reports as usable.
     */
    protected void printEthernet(Graphics g, PageFormat pf)
    {
        Dimension printArea = printFooter(g, pf, 0, 0);
        printEthernetInfo(g, printArea);
    }

    /**
     * Resets all layout state from the current network info. The order matters: the tables and row
     * cursors must be fresh before the do-loop in fillEthernetArray records page 0.
     */
    protected void fillEthernetsConn()
    {
        this.networkInfo = this.fDrawing.getWiringDiagram().getNetworkInfo();
        fDataVector = (Vector<EthernetConnection>) Util.deepCopy(networkInfo.getEthernetConnections());
        fIndexArr = new Vector();
        fClientTranserTableArr = new Vector();
        fSlaveTranserTableArr = new Vector();
        fClientRowIndex = 0;
        fSlaveRowIndex = 0;
    }

    /**
     * Fills one page from the current cursors. It starts at y 0, or below the module block on the
     * first page, and then hands connections to sector objects until one reports it does not fit.
     * A connection that spans pages leaves fCurrentIndex unchanged, so the next page builds a new
     * sector for it that continues from the saved row cursor.
     */
    protected void printEthernetInfo(Graphics pg, Dimension usableDimension)
    {

        int yPos = 0;
        // Only the very first page (all cursors at 0) carries the module-address block.
        if (fCurrentIndex == 0 && fClientRowIndex == 0 && fSlaveRowIndex == 0)
        {
            yPos = printModule(pg, usableDimension);
        }


        // An empty first page: the module block drew nothing and there are no connections.
        if (yPos == 0 && fDataVector.size() == 0)
        {
            existsPage = false;
            return;
        }
        // Each pass builds a new sector at the current yPos. Client and slave sectors draw one
        // table row per pass, so a long transfer list goes through here once per row.
        while (fDataVector.size() > fCurrentIndex)
        {
            EthernetConnection e = fDataVector.elementAt(fCurrentIndex);
            AbstractPrintNetworkSector networksector = getInstanceSector(pg, e, yPos, usableDimension);
            // A connection without a sector, such as one with no remote TSAP, prints nothing.
            if (networksector == null)
            {
                fCurrentIndex++;
                continue;
            }

            // The page is full. The cursors stay where they are, and the next page starts from
            // them.
            if (!networksector.checkSectorHeight()) break;

            yPos = networksector.printSector();
        }

    }

    /**
     * Picks the sector type for a connection. The S7 check runs second, so a connection flagged as
     * both Modbus and S7 gets an S7 sector. A connection flagged as neither gets null and is
     * skipped.
     */
    private AbstractPrintNetworkSector getInstanceSector(Graphics pg, EthernetConnection e, int currentY, Dimension d)
    {
        AbstractPrintNetworkSector ret = null;
        if(e.isModBusConnection())
        {
            ret = getModbusSector(pg, e, currentY, d);
        }
        if(e.isS7Connection())
        {
            ret = getS7Sector(pg, e, currentY, d);
        }
        return ret;
    }

    /**
     * S7 connections: one not created by the user and meant for a slave prints as a slave sector.
     * Otherwise a remote TSAP is required, and the client flag chooses between the client and
     * server layouts. Without a remote TSAP it returns null.
     */
    private AbstractPrintNetworkSector getS7Sector(Graphics pg, EthernetConnection e, int currentY, Dimension d)
    {
        AbstractPrintNetworkSector ret = null;
        if(e.isNotCreateByUser() && e.isForSlave())
        {
            ret = new PrintSlaveSector(pg, e, currentY, d);
            return ret;
        }
        if(e.getRemoteTsap() != null)
        {
            if(e.isClient())
            {
                ret = new PrintClientSector(pg, e, currentY, d);
            }
            else
            {
                ret = new PrintSeverSector(pg, e, currentY, d);
            }
        }
        return ret;
    }

    /**
     * Modbus connections always get a sector: the client flag chooses the client layout, otherwise
     * the server layout.
     */
    private AbstractPrintNetworkSector getModbusSector(Graphics pg, EthernetConnection e, int currentY, Dimension d)
    {
        if(e.isClient())
            return new ModbusClientPrinter(pg, e, currentY, d);
        else
            return new ModbusServerPrinter(pg, e, currentY, d);
    }

    /**
     * Draws the module-address block and returns the y of its closing line, which becomes the
     * start y for the first connection. It returns 0, drawing nothing, when the IP address, subnet
     * mask and gateway are all empty strings.
     */
    private int printModule(Graphics pg, Dimension usableDimension)
    {
        if ("".equals(networkInfo.getIPAddress()) && "".equals(networkInfo.getSubnetMask()) && "".equals(networkInfo.getGateWay()))
        {
            // if IPAddress,SubnetMask and GateWay are all empty, don't display on the printer view
            return 0;
        }
        int yPos = 15;
        // Heading baseline at y 18 with an underline at y 30; the label and value rows then start
        // at y 45.
        pg.setFont(FontScaleUtil.getScaleFont(Font.BOLD, 12));
        pg.drawString(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"), xPosBlock, yPos + 3);
        pg.drawLine(0, yPos + 15, usableDimension.width, yPos + 15);
        yPos += 30;

        pg.setFont(FontScaleUtil.getScaleFont(Font.PLAIN, 12));
        FontMetrics metrics = pg.getFontMetrics();
        int textHeight = metrics.getHeight();
        String subnetMask = Language.getString("ethernet.ethernetConfigurePanel.subnetMask");
        int len = metrics.charsWidth(subnetMask.toCharArray(), 0, subnetMask.length());
        // Values are aligned in one column placed 40 units past the subnet-mask label. For
        // example, a label 80 wide puts the values at x 20 + 80 + 40 = 140.
        int xIpPos = xPosBlock + len + 40;
        pg.drawString(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address"), xPosBlock, yPos);
        pg.drawString(networkInfo.getIPAddress(), xIpPos, yPos);
        yPos += textHeight;
        pg.drawString(subnetMask, xPosBlock, yPos);
        pg.drawString(networkInfo.getSubnetMask(), xIpPos, yPos);
        yPos += textHeight;
        pg.drawString(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask", "Gateway:"), xPosBlock, yPos);
        pg.drawString(networkInfo.getGateWay(), xIpPos, yPos);
        // With a 15-unit text height the three rows sit at 45, 60 and 75, and the closing line and
        // the return value are at 90.
        yPos += 15;
        pg.drawLine(0, yPos, usableDimension.width, yPos);
        return yPos;
    }

    /**
     * Contract used by printEthernetInfo: checkSectorHeight is asked first, and printSector is
     * called only if it returns true. printSector returns the new y.
     */
    interface printNetworkSector
    {
        boolean checkSectorHeight();

        int printSector();
    }

    /**
     * Shared state and label helpers for every connection sector. A sector is built for one
     * drawing step at the page's current y, moves its own yPos down as it draws, and hands that y
     * back through printSector.
     */
    abstract class AbstractPrintNetworkSector implements printNetworkSector
    {
        Graphics fpg;
        EthernetConnection fe;
        protected Font ftBold;
        protected Font ftPlain;
        protected String connectName;
        /**
         * Running baseline, starting at the y passed in by printEthernetInfo.
         */
        protected int yPos;
        protected Dimension fd;

        AbstractPrintNetworkSector(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            fpg = pg;
            fe = e;
            yPos = currentYpos;
            fd = dim;
            ftBold = FontScaleUtil.getScaleFont(Font.BOLD, 12);
            ftPlain = FontScaleUtil.getScaleFont(Font.PLAIN, 12);
            // Heading text is the localized connection label followed directly by the connection
            // ID.
            connectName = Language.getString("dialog.options.color.connection") + e.getID();
        }

        /**
         * Field initializers run before the constructor body, so these localized labels are ready
         * by the time any sector method runs.
         */
        protected String clientStr = "(" + Language.getString("ethernet.connectionConfigurePanel.client") + ")";
        protected String serverStr = "(" + Language.getString("ethernet.connectionConfigurePanel.server") + ")";
        protected String localProperties = Language.getString("ethernet.connectionConfigurePanel.localProperties");
        protected String remoteProperties = Language.getString("ethernet.connectionConfigurePanel.remoteProperties");
        protected String tsap = Language.getString("ethernet.connectionConfigurePanel.tsap");
        protected String syncInterval = Language.getString("ethernet.connectionConfigurePanel.syncInterval");
        protected String seconds = Language.getString("ethernet.connectionConfigurePanel.timeUnit");
        /**
         * Horizontal indent for detail lines under a label, so details start at x 40.
         */
        protected int indent = 20;


        protected final void printConnectName(String param)
        {
            fpg.drawString(connectName + " " + param, xPosBlock, yPos);
        }

        /**
         * The base labels describe the server side, with local as server and remote as client.
         * PrintClientSector swaps them.
         */
        protected void printLocalLabel()
        {
            fpg.drawString(localProperties + serverStr, xPosBlock, yPos);
        }

        protected void printRemoteLabel()
        {
            fpg.drawString(remoteProperties + clientStr, xPosBlock, yPos);
        }

        protected void printTsapLocal(String param)
        {
            fpg.drawString(tsap + " " + fe.getLocalTsap() + " " + param, xPosBlock + indent, yPos);
        }

        protected void printTsapRemote()
        {
            fpg.drawString(tsap + " " + fe.getRemoteTsap(), xPosBlock + indent, yPos);
        }
    }

    /**
     * S7 server connection, printed in one piece: a heading, the local section with TSAP and
     * accepted IP, and the remote section with TSAP.
     */
    class PrintSeverSector extends AbstractPrintNetworkSector
    {
        PrintSeverSector(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            super(pg, e, currentYpos, dim);
        }

        /**
         * Fits if the current y plus one bold line, six plain lines and one gap stays within the
         * usable height.
         */
        @Override
        public boolean checkSectorHeight()
        {
            boolean ret = true;
            fpg.setFont(ftBold);
            int title = fpg.getFontMetrics().getHeight();
            int thisSectorHeight = 0;
            fpg.setFont(ftPlain);
            int textHeight = fpg.getFontMetrics().getHeight();
            // For example, at yPos 90 with a bold height of 16 and a plain height of 15, it needs
            // 90 + 16 + 90 + 15 = 211.
            thisSectorHeight += yPos + title + textHeight * 6 + lineDiff;
            if (thisSectorHeight > fd.height)
                ret = false;
            return ret;
        }

        @Override
        public int printSector()
        {
            int textHeight = 0;
            String op = "";
            // The extra OP marker is appended only when the local TSAP equals Global.OP_TSAP.
            if (Global.OP_TSAP.equals(fe.getLocalTsap()))
            {
                op = Language.getString("ethernet.connectionConfigurePanel.op");
            }
            String resStr;
            String acceptAllRequests = Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests");
            String all = Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests");
            String onlyThisConnection = Language.getString("ethernet.connectionConfigurePanel.acceptOneIP");
            fpg.setFont(ftBold);
            textHeight = fpg.getFontMetrics().getHeight();

            yPos += textHeight;

            printConnectName(serverStr);
            yPos += textHeight + lineDiff;

            fpg.setFont(ftPlain);
            textHeight = fpg.getFontMetrics().getHeight();
            printLocalLabel();
            yPos += textHeight;
            // For IDEC products the local TSAP line is left out, but its line space is still
            // advanced, so the layout keeps the height that checkSectorHeight assumed.
            if (!Global.isIDECProduct())
                printTsapLocal(op);
            yPos += textHeight;
            // An empty accepted IP means requests from any address are accepted. Otherwise the
            // line names the single accepted IP.
            if ("".equals(fe.getAcceptedIP())) resStr = all;
            else resStr = onlyThisConnection + " " + fe.getAcceptedIP();
            fpg.drawString(resStr, xPosBlock + indent, yPos);
            yPos += textHeight;
            printRemoteLabel();
            yPos += textHeight;
            printTsapRemote();
            yPos += lineDiff;
            fpg.drawLine(0, yPos, fd.width, yPos);
            // The whole connection is done, so the outer loop moves on to the next one.
            fCurrentIndex++;
            return yPos;
        }
    }

    /**
     * S7 client connection: a heading block, then a data-transfer table printed one row per
     * printSector call, with the row cursor kept in fClientRowIndex so the table can continue on a
     * later page.
     */
    class PrintClientSector extends AbstractPrintNetworkSector
    {
        private String READ = Language.getString("ethernet.device.connection.tranfer.op.read", "Read");
        private String WRITE = Language.getString("ethernet.device.connection.tranfer.op.write", "Write");
        /**
         * Offset from each cell's text start to its right border. Entry 0 stays at the margin
         * value, and initializeColumn sets the other entries from the header text widths.
         */
        int[] ColumnLen = new int[]{xPosBlock, 70, 90, 110, 110};

        PrintClientSector(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            super(pg, e, currentYpos, dim);
        }

        /**
         * On the first row it reserves the heading block (a bold line, six plain lines and a gap)
         * plus three lines and a gap for the table start. A continuation row needs only one line
         * and a gap beyond the current y.
         */
        @Override
        public boolean checkSectorHeight()
        {
            boolean ret = true;
            fpg.setFont(ftBold);
            int title = fpg.getFontMetrics().getHeight();
            int thisSectorHeight = 0;
            fpg.setFont(ftPlain);
            int textHeight = fpg.getFontMetrics().getHeight();
            if (fClientRowIndex == 0)
            {
                thisSectorHeight += title + textHeight * 6 + lineDiff;
                thisSectorHeight += yPos + textHeight * 3 + lineDiff;
            }
            else
                thisSectorHeight += yPos + textHeight + lineDiff;
            if (thisSectorHeight > fd.height)
                ret = false;

            return ret;
        }


        protected void printLocalLabel()
        {
            fpg.drawString(localProperties + clientStr, xPosBlock, yPos);
        }

        protected void printRemoteLabel()
        {
            fpg.drawString(remoteProperties + serverStr, xPosBlock, yPos);
        }

        @Override
        public int printSector()
        {
            int textHeight = 0;

            // The connection heading, local and remote details and the table title appear only
            // before the first transfer row.
            if (fClientRowIndex == 0)
            {

                String tabTitle;
                String ipAddress = Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel");
                fpg.setFont(ftBold);
                textHeight = fpg.getFontMetrics().getHeight();

                yPos += textHeight;

                printConnectName(clientStr);
                yPos += textHeight + lineDiff;

                fpg.setFont(ftPlain);
                textHeight = fpg.getFontMetrics().getHeight();
                printLocalLabel();
                yPos += textHeight;
                printTsapLocal("");
                yPos += textHeight;
                printRemoteLabel();
                yPos += textHeight;
                fpg.drawString(ipAddress + fe.getRemoteIP(), xPosBlock + indent, yPos);
                yPos += textHeight;
                printTsapRemote();
                yPos += textHeight + lineDiff;
                tabTitle = Language.getString("ethernet.connectionConfigurePanel.dataTransfer");
                fpg.drawString(tabTitle, xPosBlock, yPos);
            }
            // The header cells are measured on every call, so ColumnLen is always set before
            // generateRow uses it.
            Object[] title = initializeColumn();
            // The column header is drawn on a connection's first row, or on a row that opens a
            // page (yPos 0).
            if (fClientRowIndex == 0 || yPos == 0)
            {
                yPos += 3;
                generateRow(title);
            }
            // Row IDs are 1-based: row cursor 0 prints as ID 1.
            int id = fClientRowIndex + 1;
            // A connection with no transfers draws only its heading and table header. The cursor
            // then becomes 1, which is at least the size of 0, so the connection finishes in the
            // same call.
            if (fClientRowIndex < fe.getVMTransactions().size())
            {
                EthernetConnection.Transfer t = fe.getVMTransactions().get(fClientRowIndex);
                generateRow(convertTransfer(t, id));
            }

            fClientRowIndex++;

            // After the last row it draws the separator, resets the row cursor for the next client
            // connection and advances to the next connection.
            if (fClientRowIndex >= fe.getVMTransactions().size())
            {
                yPos += lineDiff;
                fpg.drawLine(0, yPos, fd.width, yPos);
                fClientRowIndex = 0;
                fCurrentIndex++;
            }
            return yPos;
        }

        /**
         * Builds the five header cells and sizes columns 1 to 4 from their text widths in the
         * current font. The operation column gets 60 units of padding and the others 20. For
         * example, a header 40 wide gives 100 for the operation column and 60 for any other
         * column.
         */
        protected Object[] initializeColumn()
        {
            String titleId = Language.getString("panel.tablePanel.ID");
            String titleOp = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate");
            String titleLen = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.length");
            String titleLocAdd = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddressSuffix");
            String titleRemAdd = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.remoteAddressSuffix");

            FontMetrics metrics = fpg.getFontMetrics();

            Object[] title = new String[] { titleId, titleOp, titleLen, titleLocAdd, titleRemAdd };

            for (int i = 1; i < title.length; i++)
            {
                int len = metrics.charsWidth(((String)title[i]).toCharArray(), 0, ((String)title[i]).length());
                if (i == 1)
                {
                    ColumnLen[i] = len + 60;
                }
                else
                {
                    ColumnLen[i] = len + 20;
                }
            }

            return title;
        }

        /**
         * Builds one table row: a 1-based ID, the operation name, the length, and the local and
         * remote addresses.
         */
        protected Object[] convertTransfer(EthernetConnection.Transfer transferAction, int index)
        {
            String localAdd = Global.getDataTypeName(transferAction.fLocalDataBlockType) + transferAction.fLocalAddress;
            String remoteDataTypeName = Global.getDataTypeName(transferAction.fRemoteDataBlockType);
            String remoteAdd;
            // For a DB remote area the remote address is written as DB<block>.DBB<byte>; for
            // example, block 1, byte 10 gives DB1.DBB10.
            if (remoteDataTypeName.equals("DB"))
            {
                remoteAdd = remoteDataTypeName + transferAction.fBlockAddress + ".DBB" + transferAction.fBlockByteAddress;
            }
            else
            {
                // For other areas, a NetworkParameter found for this transfer supplies both
                // addresses, replacing the local one built above. Without one, the remote address
                // is the type name plus the remote address number.
                NetworkParameter np = NetworkBlockUtil.getNetworkParameter(fDrawing.getWiringDiagram(), fe, transferAction);
                if (np != null)
                {
                    localAdd = NetworkBlockUtil.getLocalAddress(np);
                    remoteAdd = NetworkBlockUtil.getRemoteAddress(np);
                }
                else
                    remoteAdd = remoteDataTypeName + transferAction.fRemoteAddress;
            }

            Object[] rowData = { String.valueOf(index), getOperateName(transferAction.fOperateCode), String.valueOf(transferAction.fLength), localAdd, remoteAdd };
            return rowData;
        }

        /**
         * Operate code 0 reads as Read; every other code reads as Write.
         */
        protected String getOperateName(int operateType)
        {
            if (operateType == 0)
                return READ;
            else
                return WRITE;
        }

        /**
         * Draws one 25-unit-high bordered row of five cells and moves yPos below it. Each cell's
         * text starts 15 units past the previous border with its baseline 18 units down, and the
         * next border falls ColumnLen[i] past the text start. For example, the first border is at
         * 20, the text at 35 and the second border at 55.
         */
        protected void generateRow(Object[] row)
        {
            int currenttextX = xPosBlock;
            int cellHeight = 25;
            int cellTextX = 15;
            int cellTextY = 18;

            fpg.drawLine(xPosBlock, yPos, xPosBlock, yPos + cellHeight);
            currenttextX = xPosBlock + cellTextX;
            fpg.drawString((String) row[0], currenttextX, yPos + cellTextY);

            // Borders are placed cumulatively, so one wide column shifts every column after it to
            // the right.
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

            fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
            // The top and bottom borders span from the margin to the last right border.
            yPos += cellHeight;
            fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
        }
    }

    /**
     * S7 connection generated for a slave: a heading with the remote address, then one From/To
     * line per transfer, with the line cursor kept in fSlaveRowIndex across printSector calls and
     * pages.
     */
    class PrintSlaveSector extends AbstractPrintNetworkSector
    {
        PrintSlaveSector(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            super(pg, e, currentYpos, dim);
        }

        /**
         * The first line needs room for the bold heading, the gap, the remote-address line and one
         * transfer line. A later line needs room for one plain line.
         */
        @Override
        public boolean checkSectorHeight()
        {
            boolean ret = true;
            int textHeight;
            int thisSectorHeight = 0;
            fpg.setFont(ftBold);
            textHeight = fpg.getFontMetrics().getHeight();
            fpg.setFont(ftPlain);
            // After this line, textHeight holds bold height + plain height + gap, and the font is
            // left plain for the checks below.
            textHeight += fpg.getFontMetrics().getHeight() + lineDiff;
            if (fSlaveRowIndex == 0)
                thisSectorHeight += yPos + textHeight + fpg.getFontMetrics().getHeight();
            else
                thisSectorHeight += yPos + fpg.getFontMetrics().getHeight();

            if (thisSectorHeight > fd.height)
            {
                ret = false;
            }
            return ret;
        }

        @Override
        public int printSector()
        {
            // The heading and remote address are drawn only before the first transfer line.
            if (fSlaveRowIndex == 0)
            {
                String slaveStr = "(" + Language.getString("panel.networkNodePanel.slaveSelection") + ")";
                int textHeight;
                fpg.setFont(ftBold);
                textHeight = fpg.getFontMetrics().getHeight();
                yPos += textHeight;
                fpg.drawString(connectName + " " + slaveStr, xPosBlock, yPos);
                fpg.setFont(ftPlain);
                textHeight = fpg.getFontMetrics().getHeight();
                yPos += textHeight + lineDiff;
                final String remoteAddress = Language.getString("print.ethernet.slave.remoteAddress");
                fpg.drawString(remoteAddress + fe.getRemoteIP(), xPosBlock, yPos);
                yPos += textHeight;
            }


            // A slave with no transfers gets only its heading, and the cursor check below then
            // finishes it at once.
            if (fSlaveRowIndex < fe.getVMTransactions().size())
            {
                EthernetConnection.Transfer transfer = fe.getVMTransactions().get(fSlaveRowIndex);
                String from, to;

                // Operate code 0 lists the transfer from remote to local; any other code lists it
                // from local to remote.
                if (transfer.fOperateCode == 0)
                {
                    // Each address packs a name-prefix selector in the bits above the low byte and
                    // the number in the low byte. For example, 0x0203 prints as the prefix for 2
                    // followed by 3.
                    from = Language.getString("ethernet.device.connection.transfer.from", "From") + ": " + Global.getNamePrefix(transfer.fRemoteAddress >> 8) + (transfer.fRemoteAddress & 0xFF);
                    to = Language.getString("ethernet.device.connection.transfer.to", "To") + ": " + Global.getNamePrefix(transfer.fLocalAddress >> 8) + (transfer.fLocalAddress & 0xFF);
                }
                else
                {
                    from = Language.getString("ethernet.device.connection.transfer.from", "From") + ": " + Global.getNamePrefix(transfer.fLocalAddress >> 8) + (transfer.fLocalAddress & 0xFF);
                    to = Language.getString("ethernet.device.connection.transfer.to", "To") + ": " + Global.getNamePrefix(transfer.fRemoteAddress >> 8) + (transfer.fRemoteAddress & 0xFF);
                }
                fpg.drawString(from + to, xPosBlock, yPos);
                yPos += fpg.getFontMetrics().getHeight();
            }

            // After the last transfer line it draws the separator, resets the slave cursor and
            // advances to the next connection.
            fSlaveRowIndex++;

            if (fSlaveRowIndex >= fe.getVMTransactions().size())
            {
                fpg.drawLine(0, yPos, fd.width, yPos);
                fSlaveRowIndex = 0;
                fCurrentIndex++;
            }

            return yPos;
        }
    }

    /**
     * Modbus server: uses the S7 server layout and its height check, but with port labels in place
     * of TSAP and without a remote section.
     */
    class ModbusServerPrinter extends PrintSeverSector
    {
        private String portlabel = Language.getString("ethernet.modbusConnectionConfigurePanel.port");

        ModbusServerPrinter(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            super(pg, e, currentYpos, dim);
        }

        /**
         * The field that holds the TSAP is printed under a port label for Modbus.
         */
        @Override
        protected void printTsapLocal(String param)
        {
            fpg.drawString(portlabel + " " + fe.getLocalTsap() + " " + param, xPosBlock + indent, yPos);
        }

        @Override
        protected void printTsapRemote()
        {
            fpg.drawString(portlabel + " " + fe.getRemoteTsap(), xPosBlock + indent, yPos);
        }

        /**
         * Draws the heading, the local label, the local port with the OP marker when it matches
         * Global.OP_TSAP, and the accepted-IP line, then closes with a separator.
         */
        private void printConnectionInfo()
        {
            {
                int textHeight = 0;


                String op = "";
                if (Global.OP_TSAP.equals(this.fe.getLocalTsap()))
                {
                          op = Language.getString("ethernet.connectionConfigurePanel.op");
                }
                String resStr;
                String all = Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests");
                String onlyThisConnection = Language.getString("ethernet.connectionConfigurePanel.acceptOneIP");

                //Server
                fpg.setFont(ftBold);
                textHeight = fpg.getFontMetrics().getHeight();

                yPos += textHeight;

                printConnectName(this.serverStr);
                yPos += textHeight + lineDiff;

                fpg.setFont(ftPlain);
                textHeight = fpg.getFontMetrics().getHeight();
                printLocalLabel();
                yPos += textHeight;
                printTsapLocal(op);
                yPos += textHeight;
                if ("".equals(fe.getAcceptedIP())) resStr = all;
                else resStr = onlyThisConnection + " " + fe.getAcceptedIP();
                fpg.drawString(resStr, xPosBlock + indent, yPos);
                yPos += textHeight;
                // The separator is drawn directly under the accepted-IP line, without the gap that
                // the S7 server layout adds.
                fpg.drawLine(0, yPos, fd.width, yPos);
            }
        }

        /**
         * A Modbus server always prints in one piece, so the connection cursor advances at once.
         */
        public int printSector()
        {
            printConnectionInfo();
            fCurrentIndex++;
            return yPos;
        }
    }

    /**
     * Modbus client: uses the client table paging of PrintClientSector, with a heading that shows
     * the remote IP, port and sync interval, and a sixth table column for the remote unit ID.
     */
    class ModbusClientPrinter extends PrintClientSector
    {
        /**
         * This six-entry array hides the inherited five-entry one. The overrides below read and
         * write this array.
         */
        int[] ColumnLen = new int[]{xPosBlock, 70, 90, 110, 110, 50};
        private String portlabel = Language.getString("ethernet.modbusConnectionConfigurePanel.port");


        ModbusClientPrinter(Graphics pg, EthernetConnection e, int currentYpos, Dimension dim)
        {
            super(pg, e, currentYpos, dim);
        }

        @Override
        protected void printTsapLocal(String param)
        {
            fpg.drawString(portlabel + " " + fe.getLocalTsap() + " " + param, xPosBlock + indent, yPos);
        }

        @Override
        protected void printTsapRemote()
        {

            fpg.drawString(portlabel + " " + fe.getRemoteTsap(), xPosBlock + indent, yPos);
        }

        /**
         * Heading drawn before the first row: the connection name and the remote section with IP,
         * port and sync interval, then the table title. No local section is printed.
         */
        protected void printConnectionInfo()
        {
            int textHeight = 0;

            String tabTitle;
            String ipAddress = Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel");
            fpg.setFont(ftBold);
            textHeight = fpg.getFontMetrics().getHeight();

            yPos += textHeight;

            printConnectName(clientStr);
            yPos += textHeight + lineDiff;

            fpg.setFont(ftPlain);
            textHeight = fpg.getFontMetrics().getHeight();

                printRemoteLabel();
                yPos += textHeight;
            fpg.drawString(ipAddress + ":\t" + fe.getRemoteIP(), xPosBlock + indent, yPos);
                yPos += textHeight;
            printTsapRemote();
                yPos += textHeight;
            printSyncInterval();

            yPos += textHeight + lineDiff;
            tabTitle = Language.getString("ethernet.connectionConfigurePanel.dataTransfer_simple") + ":";
            fpg.drawString(tabTitle, xPosBlock, yPos);
        }

        /**
         * Formats the sync interval, taken as milliseconds, into hours, minutes, seconds and
         * milliseconds, leaving out zero parts. An interval of 0 shows only the label.
         */
        protected final void printSyncInterval()
        {
            StringBuffer intervalStr = new StringBuffer();
            int interval = fe.getSyncInterval();
            // For example, 3723004 gives h = 1, min = 2, sec = 3 and ms = 4, printed as
            // 1Hours2Minutes3Seconds4Milliseconds with the default labels.
            int miniSec = interval % 1000;
            int sec = (interval % 60000) / 1000;
            int min = (interval % 3600000) / 60000;
            int h = interval / 3600000;
            appendSyncTime(intervalStr, h,  Language.getString("dialog.parameter.timebase.hours", "Hours"));
            appendSyncTime(intervalStr, min, Language.getString("dialog.parameter.timebase.minutes", "Minutes"));
            appendSyncTime(intervalStr, sec,  Language.getString("dialog.parameter.timebase.seconds", "Seconds"));
            appendSyncTime(intervalStr, miniSec, Language.getString("dialog.parameter.timebase.miniseconds", "Milliseconds"));

            fpg.drawString(syncInterval + ": " + intervalStr.toString(), xPosBlock, yPos);
        }

        /**
         * Zero parts are skipped, so 60000 prints only as 1Minutes.
         */
        private void appendSyncTime(StringBuffer buffer, int value, String unit)
        {
            if(value != 0)
            {
                buffer.append(value).append(unit);
            }
        }

        /**
         * Same cell geometry as the five-column row, extended with a sixth cell for the unit ID.
         * The column widths come from this class's own ColumnLen.
         */
        protected void generateRow(Object[] row)
        {
            int currenttextX = xPosBlock;
            int cellHeight = 25;
            int cellTextX = 15;
            int cellTextY = 18;

            fpg.drawLine(xPosBlock, yPos, xPosBlock, yPos + cellHeight);
            currenttextX = xPosBlock + cellTextX;
            fpg.drawString((String)row[0], currenttextX, yPos + cellTextY);

            currenttextX += ColumnLen[0];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

            currenttextX += cellTextX;
            fpg.drawString((String)row[1], currenttextX, yPos + cellTextY);

            currenttextX += ColumnLen[1];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
            currenttextX += cellTextX;
            fpg.drawString((String)row[2], currenttextX, yPos + cellTextY);

            currenttextX += ColumnLen[2];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);
            currenttextX += cellTextX;
            fpg.drawString((String)row[3], currenttextX, yPos + cellTextY);

            currenttextX += ColumnLen[3];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

            currenttextX += cellTextX;
            fpg.drawString((String)row[4], currenttextX, yPos + cellTextY);
            currenttextX += ColumnLen[4];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

            currenttextX += cellTextX;
            fpg.drawString((String)row[5], currenttextX, yPos + cellTextY);
            currenttextX += ColumnLen[5];
            fpg.drawLine(currenttextX, yPos, currenttextX, yPos + cellHeight);

            fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
            yPos += cellHeight;
            fpg.drawLine(xPosBlock, yPos, currenttextX, yPos);
        }

        /**
         * Builds a six-cell row. The local address depends on the data unit: with unit 1, local
         * type 0 prints address.bit and any other type prints only the bit address, while other
         * units print the word address.
         */
        @Override
        protected Object[] convertTransfer(EthernetConnection.Transfer transferAction, int index)
        {
            String localAdd = Global.getDataTypeName4Modbus(transferAction.fLocalDataBlockType,
                    transferAction.fDataUnit);
            String length = String.valueOf(transferAction.fLength);
            if(1 == transferAction.fDataUnit)
            {
                if(0 == transferAction.fLocalDataBlockType)
                    localAdd  += transferAction.fLocalAddress+"."+transferAction.fLocalBitAddress;
                else
                    localAdd  += transferAction.fLocalBitAddress;
            }
            else
                localAdd  += transferAction.fLocalAddress;

            String remoteDataTypeName = Global.getDataTypeName4Modbus(
                    transferAction.fRemoteDataBlockType, transferAction.fDataUnit);
            String remoteAdd;
            // A NetworkParameter for this transfer, when one exists, supplies both addresses.
            // Otherwise the remote address is the Modbus type name plus the remote address number.
            NetworkParameter np = NetworkBlockUtil.getNetworkParameter(fDrawing.getWiringDiagram(), fe, transferAction);
            if (np != null)
            {
                localAdd = NetworkBlockUtil.getLocalAddress(np);
                remoteAdd = NetworkBlockUtil.getRemoteAddress(np);
            }
            else
                remoteAdd = remoteDataTypeName + transferAction.fRemoteAddress;

            Object[] rowData = { String.valueOf(index), getOperateName(transferAction.fOperateCode),
                    length, localAdd, remoteAdd,  String.valueOf(transferAction.remoteUnitId)};
            return rowData;
        }

        /**
         * Sizes columns 1 to 5 from their header widths with the same padding rule as the S7
         * table: 60 for the operation column and 20 for the others.
         */
        @Override
        protected Object[] initializeColumn()
        {
            String titleId = Language.getString("panel.tablePanel.ID");
            String titleOp = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate");
            String titleLen = Language.getString("modbus.ethernet.ethernetConfigurePanel.dataTransfer.length");
            String titleLocAdd = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddressSuffix");
            String titleRemAdd = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.remoteAddressSuffix");
            String titleRemUnitId = Language.getString("modbus.ethernet.ethernetConfigurePanel.dataTransfer.unitId");

            FontMetrics metrics = fpg.getFontMetrics();
            Object[] title = new String[] { titleId, titleOp, titleLen, titleLocAdd, titleRemAdd, titleRemUnitId};

            for (int i = 1; i < title.length; i++)
            {
                int len = metrics.charsWidth(((String)title[i]).toCharArray(), 0, ((String)title[i]).length());
                if (i == 1)
                {
                    ColumnLen[i] = len + 60;
                }
                else
                {
                    ColumnLen[i] = len + 20;
                }
            }
            return title;
        }

        /**
         * Same row-by-row paging as the client sector: the heading only for row 0, the table
         * header on row 0 or at the top of a page, one row per call, and the connection cursor
         * advancing after the last row.
         */
        public int printSector()
        {
            if (fClientRowIndex == 0)
            {
                printConnectionInfo();
            }

            Object[] title = initializeColumn();
            if (fClientRowIndex == 0 || yPos == 0)
            {
                yPos += 3;
                generateRow(title);
            }
            int id = fClientRowIndex + 1;
            if (fClientRowIndex < fe.getVMTransactions().size())
            {
                EthernetConnection.Transfer t = fe.getVMTransactions().get(fClientRowIndex);
                generateRow(convertTransfer(t, id));
            }

            fClientRowIndex++;

            if (fClientRowIndex >= fe.getVMTransactions().size())
            {
                yPos += lineDiff;
                fpg.drawLine(0, yPos, fd.width, yPos);
                fClientRowIndex = 0;
                fCurrentIndex++;
            }
            return yPos;
        }
    }
}
