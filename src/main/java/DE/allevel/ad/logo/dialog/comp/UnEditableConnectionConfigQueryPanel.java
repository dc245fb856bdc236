package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Read-only panel showing the settings of an ethernet connection and its data transfers.
 */
public class UnEditableConnectionConfigQueryPanel extends DataInputPanel
{
    /**
     * The table shows only data that was passed in, so every cell is read-only and the dialog can
     * never edit the transfers.
     */
    private static final long serialVersionUID = -21496326441748013L;

    /**
     * the dataTransfer table model<br>
     * used in  UnEditableConnectionConfigQueryPanel. getDataTransferModel(), UnEditableConnectionConfigQueryPanel
     * .getDataTransferPanel()
     */
    class DataTransferModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 5103624026185815859L;

        /**
         *  the table contents
         */
        protected Vector content = null;

        /**
         * the title names of the table columns
         */
        protected String[] titles = new String[]
            {
                Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddress", "Address"),
                Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate", "Operate"),
                Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddress", "Address") };

        /**
         * constructor.<br>
         * create a new content Vector to store the table contents
         */
        public DataTransferModel()
        {
            super();
            content = new Vector();
        }

        /**
         * constructor.<br>
         * create a new content Vector to store the table contents
         * @param count
         */
        public DataTransferModel(int count)
        {
            super();
            content = new Vector(count);
        }

        /**
         * add a new row to the table model
         * @param data
         */
        public void addRow(String[] data)
        {
            // Exactly the first three entries of data are used, so each array needs at least three
            // elements and any extra ones are ignored.
            Vector row = new Vector(3);
            row.add(data[0]);
            row.add(data[1]);
            row.add(data[2]);
            content.add(row);
        }

        /**
         * remove a row from the table model
         * @param row the row to be removed
         */
        public void removeRow(int row)
        {
            content.remove(row);
        }

        /**
         * remove several rows from the table model
         * @param row the first row to be removed
         * @param count the number of rows to be removed 
         */
        public void removeRows(int row, int count)
        {
            // Every pass removes at the same index because the later rows shift down after each
            // removal. If fewer rows remain than count, the loop stops removing without an error.
            for (int i = 0; i < count; i++)
            {
                if (content.size() > row)
                {
                    content.remove(row);
                }
            }
        }

        /**
         * set the table model to be un-editable
         * @param rowIndex int
         * @param columnIndex int
         * @return always false
         * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Returning false keeps JTable from ever starting a cell editor, so cells change only
            // through setValueAt.
            return false;
        }

        /**
         * set the new value to the row,col position of the Table
         * @param value the new value to be set
         * @param row  the row position in the table
         * @param col  the col position in the table
         * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object value, int row, int col)
        {
            ((Vector) content.get(row)).remove(col);
            ((Vector) content.get(row)).add(col, value);
            // The old value is removed and the new one inserted at the same index, so the other
            // columns of the row keep their positions.
            fireTableCellUpdated(row, col);
        }

        /**
         * get the name of the table column
         * @return the column name
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        public String getColumnName(int col)
        {
            // Columns 0 and 2 share one language key and show the same title. The click handler
            // treats column 0 as the client side and column 2 as the server side.
            return titles[col];
        }

        /** 
         * get the column count of the table model
         * @see javax.swing.table.AbstractTableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            // The column count follows whatever titles holds, so a subclass that replaces titles
            // changes the column count too.
            return titles.length;
        }

        /**
         * get the row count of the table model
         * @return content.size() 
         * @see javax.swing.table.AbstractTableModel#getRowCount()
         */
        public int getRowCount()
        {
            return content.size();
        }

        /**
         * Returns the value for the cell at row and col
         * @param row int
         * @param col int
         * @return the value for the cell at row and col
         * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col)
        {
            return ((Vector) content.get(row)).get(col);
        }
    }

    /**
     * the dataTransfer table model for ModBus connections<br>
     * adds a unit ID column to the headers.
     */
    class ModBusDataTransferModel extends DataTransferModel
    {
        private static final long serialVersionUID = 5103624026185815859L;

        public ModBusDataTransferModel()
        {
            super();
            // This replaces the three-column titles set by the super constructor. getColumnCount
            // therefore reports four columns for ModBus.
            titles = new String[]
                {
                    Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddress", "Address"),
                    Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate", "Operate"),
                    Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddress", "Address"),
                    Language.getString("modbus.ethernet.ethernetConfigurePanel.dataTransfer.unitId", "Unit ID") };
        }

        public void addRow(String[] data)
        {
            // The capacity is 3, but four entries are added and the Vector grows. Each ModBus
            // transaction array needs at least four elements, or data[3] throws
            // ArrayIndexOutOfBoundsException.
            Vector row = new Vector(3);
            row.add(data[0]);
            row.add(data[1]);
            row.add(data[2]);
            row.add(data[3]);
            content.add(row);
        }
    }

    /**
     * clientDevice
     * the client side of the connection<br>
     * used in UnEditableConnectionConfigQueryPanel.getNormalDataTransfer(), UnEditableConnectionConfigQueryPanel
     * .getDataTransferPanel(), UnEditableConnectionConfigQueryPanel.getHeadPanel()
     */
    private EthernetDevice clientDevice;

    /**
     * serverDevice
     * the server side of the connection<br>
     * used in UnEditableConnectionConfigQueryPanel.getNormalDataTransfer(), UnEditableConnectionConfigQueryPanel
     * .getDataTransferPanel(), UnEditableConnectionConfigQueryPanel.getHeadPanel()
     */
    private EthernetDevice serverDevice;

    /**
     * clientEthernetConnection
     * used in UnEditableConnectionConfigQueryPanel.getDataTransferModel() to decide the model type<br>
     * used in UnEditableConnectionConfigQueryPanel.getHeadPanel() to create the ConnectionSettingPanel
     */
    private EthernetConnection clientEthernetConnection;

    /**
     * the transactions to be transmitted with the connection<br>
     * used in UnEditableConnectionConfigQueryPanel .getDataTransferPanel() and are converted into the content set to
     * the model
     */
    private Vector<String[]> transactions;

    /**
     * row position of the mouseOver table element
     * used in UnEditableConnectionConfigQueryPanel.getDataTransferPanel()
     */
    private int mouseOverRow = -1;

    /**
     * column position of the mouseOver table element
     * used in UnEditableConnectionConfigQueryPanel.getDataTransferPanel()
     */
    private int mouseOverColumn = -1;

    /**
     * indicate the logo device is the server of the connection<br>
     * used in UnEditableConnectionConfigQueryPanel.initialize() and UnEditableConnectionConfigQueryPanel.getBoundsID()
     */
    private boolean isLogoDeviceServer;

    /**
     * connection settings panel shown at the top
     */
    private ConnectionSettingPanel headPanel;

    /**
     * SyncIntervalSettingPanel
     * used only by MODBUS
     */
    private SyncIntervalSettingPanel syncSettingPanel;

    /**
     * default constructor of the class<Br>
     * initial the private attributes and call the private method initialize()
     * 
     * @param startDevice
     * @param endDevice
     * @param clientEthernetConnection
     * @param transactions
     * @param isSlave
     * @param isServer
     */
    public UnEditableConnectionConfigQueryPanel(IEthernetDevice startDevice, IEthernetDevice endDevice,
            EthernetConnection clientEthernetConnection, Vector<String[]> transactions, boolean isSlave,
            boolean isServer)
    {
        super();

        // Both devices are cast to EthernetDevice, so any other IEthernetDevice implementation
        // throws ClassCastException here.
        this.clientDevice = (EthernetDevice) startDevice;
        this.serverDevice = (EthernetDevice) endDevice;

        this.clientEthernetConnection = clientEthernetConnection;
        this.transactions = transactions;
        // Both name branches in initialize set the same text, so this flag only changes the result
        // of getBoundsID.
        this.isLogoDeviceServer = isServer;

        initialize();
    }

    /**
     * initialize the current panel<br>
     * depending on whether transactions are given, a different data transfer table is shown
     */
    private void initialize()
    {
        if (isLogoDeviceServer)
        {
            setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection", "Connection"));
        }
        else
        {
            setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection", "Connection"));
        }
        setLayout(new BorderLayout());
        this.add(getHeadPanel(), BorderLayout.NORTH);
        // transactions must not be null. An empty vector selects the table loaded from the
        // connection itself, and a non-empty one selects the read-only transaction table.
        if (transactions.size() == 0)
        {
            // no transactions given: show the data transfers of the connection
            DataTransferJTablePanel dataTable = getNormalDataTransfer();
            // The contents are loaded and the first row is checked before the table is added to
            // the panel.
            dataTable.loadFieldContents(clientEthernetConnection);
            dataTable.checkTheFirstRowOfTable();

            this.add(dataTable, BorderLayout.CENTER);
        }
        else
        {
            // transactions given: show them in a read-only table
            this.add(getDataTransferPanel(), BorderLayout.CENTER);

        }
        this.add(getControlPanel(), BorderLayout.SOUTH);
    }

    private JComponent getControlPanel()
    {

        VerticalRasterPanel panel = new VerticalRasterPanel();
        // The sync interval panel exists only for ModBus connections. For any other connection
        // syncSettingPanel stays null, which storeFieldContents checks for.
        if (clientEthernetConnection.isModBusConnection())
        {
            panel.addVerticalRasterGap();
            syncSettingPanel = new SyncIntervalSettingPanel(clientEthernetConnection);
            panel.add(syncSettingPanel);
        }

        return panel;
    }

    private ConnectionSettingPanel getHeadPanel()
    {
        // initialize calls this, so headPanel is non-null once the constructor returns.
        // checkChanged, checkFieldContents, storeFieldContents and loadFieldContents rely on that.
        if (headPanel == null)
        {
            headPanel = new ConnectionSettingPanel(clientDevice, serverDevice, clientEthernetConnection);
        }
        return headPanel;
    }

    private DataTransferJTablePanel getNormalDataTransfer()
    {
        Hardware fHardware = clientDevice.getNetworkConfiguration().getHardware();
        DataTransferAddressHandler fDataTransferAddressHandler = new DataTransferAddressHandler(false);
        // The row count comes from the hardware property "dataTransferNumber". On this path the
        // client device must be a LogoDevice, or the cast throws.
        return new DataTransferJTablePanel(new DataTransferRasterJTable(), fHardware.getIntProperty("dataTransferNumber"),
                fDataTransferAddressHandler, (LogoDevice) clientDevice, serverDevice);
    }

    private DataTransferModel getDataTransferModel()
    {
        // Any connection that is not S7 gets the four-column ModBus model, so its transaction
        // arrays need four entries.
        if (clientEthernetConnection.isS7Connection())
        {
            // S7
            return new DataTransferModel();
        }
        else
        {
            // ModBus
            return new ModBusDataTransferModel();
        }
    }

    /**
     * Read-only table of the transactions; clicking a network input or output entry opens the diagram of the
     * target logo device and selects the block<br>
     * 
     * @return the data transfer panel
     */
    private JPanel getDataTransferPanel()
    {

        JPanel dataTransferPanel = new JPanel();
        dataTransferPanel.setLayout(new BorderLayout());

        JScrollPane tablePanel = new JScrollPane();
        RasterJTable table = new RasterJTable();
        tablePanel.setViewportView(table);

        final DataTransferModel model = getDataTransferModel();
        table.setModel(model);
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        // The renderer underlines the hovered cell in blue and draws every other cell in black.
        // The non-hovered branch casts the value to String, so all cell values must be Strings.
        DefaultTableCellRenderer render = new DefaultTableCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column)
            {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (row == mouseOverRow && column == mouseOverColumn)
                {
                    this.setText("<html><u>" + value + "</u></html>");
                    this.setForeground(Color.BLUE);
                }
                else
                {
                    this.setText((String) value);
                    this.setForeground(Color.BLACK);
                }
                return this;
            }
        };
        render.setHorizontalAlignment(SwingConstants.CENTER);
        // AbstractTableModel reports Object.class for every column, so this renderer applies to
        // all columns.
        table.setDefaultRenderer(Object.class, render);
        for (String[] data : transactions)
        {
            model.addRow(data);
        }
        table.setCellSelectionEnabled(true);

        table.addMouseMotionListener(new MouseMotionListener()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                String value = table.getValueAt(row, col).toString();
                // These are substring matches, so a value such as "NI3" counts as a network input
                // or output. The renderer reads mouseOverRow and mouseOverColumn to decide which
                // cell to underline.
                if (value.contains("NI") || value.contains("NAI") || value.contains("NQ") || value.contains("NAQ"))
                {
                    mouseOverRow = row;
                    mouseOverColumn = col;
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                else
                {
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    mouseOverRow = -1;
                    mouseOverColumn = -1;
                }
                // The whole table is repainted so the previously hovered cell loses its underline.
                table.repaint();
            }
        });

        table.addMouseListener(new MouseListener()
        {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                String value = table.getValueAt(row, col).toString();
                if (value.contains("NI") || value.contains("NAI") || value.contains("NQ") || value.contains("NAQ"))
                {
                    LogoDevice device = null;
                    // Only column 0 (client) and column 2 (server) lead to a device. The operate
                    // column and the unit ID column never navigate, even when their text matches.
                    // The device in the clicked column must be a LogoDevice.
                    if (col == 0)
                    {
                        device = (LogoDevice) clientDevice;
                    }
                    else if (col == 2)
                    {
                        device = (LogoDevice) serverDevice;
                    }
                    if (device != null)
                    {
                        // The full cell text is used as the block address, and gotoDiagram
                        // compares it with equals. A block is found only when the cell text and
                        // the block's number string are identical.
                        gotoDiagram(device, value);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                // Clearing the hover state when the pointer leaves means no cell stays underlined.
                mouseOverRow = -1;
                mouseOverColumn = -1;
                table.repaint();
            }
        });

        dataTransferPanel.add(tablePanel, BorderLayout.CENTER);
        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);

        return dataTransferPanel;

    }

    private JPanel getDatatransferTitlePanel()
    {
        JLabel dataInformation = new JLabel("    " + Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
        GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());
        dataInfoPanel.setOrientation(1);
        dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        // The border has no bottom edge, so the title strip joins the table below it without a
        // double line.
        dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));
        dataInfoPanel.add(dataInformation);
        return dataInfoPanel;
    }

    /**
     * return the String id of the panel
     * @return buffer
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getHelpIdString()
     */
    public String getHelpIdString()
    {
        StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.uneditable");
        return buffer.toString();
    }

    /**
     * return the bound ID of the panel<br>
     * clientDevice.getType(), serverDevice.getType(), isServer are added to the bound ID so that the dialog in
     * different connection situation is different
     * @return the bound id
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getBoundsID()
     */
    public String getBoundsID()
    {
        // The result is the help id followed by the two device types and "true" or "false". For
        // example, a LOGO server connection ends in "true". Each combination of device types and
        // server role therefore gets its own stored bounds.
        return getHelpIdString()+clientDevice.getType()+serverDevice.getType()+String.valueOf(isLogoDeviceServer);
    }

    /**
     * return that the dialog is resizable
     * @return true
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#isResizable()
     */
    public boolean isResizable()
    {
        return true;
    }

    public void gotoDiagram(LogoDevice device, String address)
    {
        // The view is fetched before the OK button is clicked and the diagram is opened, and it is
        // used afterwards to find the block. Only the first block with a matching number is
        // selected. If none matches, the diagram opens without a selection.
        LogoDrawingView view = device.getDrawingView();
        this.getOkButton().doClick();
        ActionFactory actionFactory = NetworkProject.getInstance().getNetMenuManager().getActionOwner().getActionFactory();
        OpenNetDiagramAction action = (OpenNetDiagramAction) actionFactory.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
        action.setView(device.getDrawingView());
        Application.getInstance().getActionManager().invokeAction(action);
        LogoDrawing drawing = (LogoDrawing) view.getModel();
        Vector<Block> blockVector = drawing.getWiringDiagram().getBlocks();
        for (Block block : blockVector)
        {
            if (block.getNumberString().equals(address))
            {
                BlockFigure blockFigure = drawing.getBlockFigure(block);
                view.scrollToFigure(blockFigure);
                view.clearSelection();
                view.addToSelection(blockFigure);
                view.checkDamage();
                break;
            }
        }
    }

    /**
     * Checks whether field contents has been changed.<br>
     * @return true if the head panel or the super class reports a change
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
     */
    @Override
    public boolean checkChanged()
    {
        // The check short-circuits: once the head panel reports a change, super.checkChanged is
        // not called.
        return headPanel.checkChanged() || super.checkChanged();
    }

    /**
     * Checks field contents.<br>
     * @return true if both the head panel and the super class accept the field contents
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
     */
    @Override
    public boolean checkFieldContents()
    {
        // Both the head panel and super.checkFieldContents must accept the contents;
        // super.checkFieldContents is consulted only when the head panel accepts them.
        return headPanel.checkFieldContents() && super.checkFieldContents();
    }

    /**
     * store the field contents of the head panel and syncSettingPanel to the connection
     */
    @Override
    public void storeFieldContents()
    {
        // The head panel is stored first, then the ModBus sync interval is written to the
        // connection, then super.storeFieldContents runs.
        headPanel.storeFieldContents();
        if (syncSettingPanel != null)
        {
            clientEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
            clientEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
        }
        super.storeFieldContents();
    }

    /**
     * load the field contents from the connection to the panel and the head panel<br>
     * @throws ProgramException
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     */
    @Override
    public void loadFieldContents() throws ProgramException
    {
        // The super class loads before the head panel, which is the reverse of the order in
        // storeFieldContents.
        super.loadFieldContents();
        headPanel.loadFieldContents();
    }
}
