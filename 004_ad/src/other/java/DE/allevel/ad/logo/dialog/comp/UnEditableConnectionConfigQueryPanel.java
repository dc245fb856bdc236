/*
 * Builds a read-only dialog page for one ethernet connection, with a head panel showing the client
 * and server settings on top and a data transfer section below it. When the transaction list is
 * empty, the section is a DataTransferJTablePanel filled from the connection; otherwise it is a
 * three-column table of the transaction triples. Hovering over a cell whose text contains one of
 * four marker substrings underlines that cell and shows a hand cursor. Clicking such a cell calls
 * gotoDiagram, which confirms the dialog, opens the owning device's diagram and selects the block
 * with that number. The change, check, store and load calls pass through to the head panel and the
 * superclass.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <code>UnEditableConnectionConfigQueryPanel</code> shows the read-only
 * ethernet connection configuration of a client logo device together with
 * its data transfer.
 * 
 */
public class UnEditableConnectionConfigQueryPanel extends DataInputPanel {

	private static final long serialVersionUID = -21496326441748013L;

	private EthernetDevice clientDevice;
	private EthernetDevice serverDevice;
	private EthernetConnection clientEthernetConnection;
	/**
	 * Set from the constructor's isServer flag and read only when choosing the panel name.
	 */
	private boolean isLogoDeviceServer;
	/**
	 * Each entry is read as three strings (local block, direction, remote block) for columns 0 to
	 * 2; an empty vector makes initialize show the table loaded from the connection instead.
	 */
	private Vector<String[]> transactions;
	/**
	 * Cell under the pointer that holds a jump target, or -1 in both fields when there is none;
	 * the mouse listeners write these and the cell renderer reads them, so only that cell is drawn
	 * as a link.
	 */
	private int mouseOverRow = -1;
	private int mouseOverColumn = -1;

	private ConnectionSettingPanel headPanel;

	/**
	 * Table model holding one three-element Vector per row; rows are appended before display, and
	 * no cell is editable.
	 */
	class DataTransferModel extends AbstractTableModel {

		private static final long serialVersionUID = 5103624026185815859L;

		private Vector content = null;
		private String[] titles = {
				Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.localAddress",
						"Address"),
				Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.operate",
						"Operate"),
				Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.localAddress",
						"Address") };

		public DataTransferModel() {
			super();
			content = new Vector();
		}

		public DataTransferModel(int count) {
			super();
			content = new Vector(count);
		}

		/**
		 * Appends a row without firing a model event; getDataTransferPanel adds every row before
		 * the table is shown.
		 */
		public void addRow(String localBlock, String direction,
				String remoteBlock) {
			Vector row = new Vector(3);
			row.add(localBlock);
			row.add(direction);
			row.add(remoteBlock);
			content.add(row);
		}

		public void removeRow(int row) {
			content.remove(row);
		}

		/**
		 * Removes up to count rows starting at index row, since each removal shifts the later rows
		 * down; once too few rows remain, it stops without error. Example: with 5 rows,
		 * removeRows(3, 4) removes index 3 twice and leaves 3 rows.
		 */
		public void removeRows(int row, int count) {
			for (int i = 0; i < count; i++) {
				if (content.size() > row) {
					content.remove(row);
				}
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Replaces the cell by removing it and reinserting at the same index, which keeps each row
		 * at three elements, then notifies listeners of that one cell.
		 */
		public void setValueAt(Object value, int row, int col) {
			((Vector) content.get(row)).remove(col);
			((Vector) content.get(row)).add(col, value);
			fireTableCellUpdated(row, col);
		}

		public String getColumnName(int col) {
			return titles[col];
		}

		public int getColumnCount() {
			return titles.length;
		}

		public int getRowCount() {
			return content.size();
		}

		public Object getValueAt(int row, int col) {
			return ((Vector) content.get(row)).get(col);
		}
	}

	/**
	 * Casts both devices to EthernetDevice and builds the whole layout at once; the transaction
	 * vector is kept by reference and is read by size, so it must not be null.
	 */
	public UnEditableConnectionConfigQueryPanel(IEthernetDevice startDevice,
			IEthernetDevice endDevice,
			EthernetConnection clientEthernetConnection,
			Vector<String[]> transactions, boolean isSlave, boolean isServer) {
		this.clientDevice = (EthernetDevice) startDevice;
		this.serverDevice = (EthernetDevice) endDevice;
		this.clientEthernetConnection = clientEthernetConnection;
		this.transactions = transactions;
		this.isLogoDeviceServer = isServer;
		initialize();
	}

	/**
	 * Initialize the GUI
	 */
	private void initialize() {

		if (isLogoDeviceServer) {
			setName(Language.getString(
					"Logo2NonLogoConnectionConfigurePanel.connection",
					"Connection"));
		} else {
			setName(Language.getString(
					"Logo2NonLogoConnectionConfigurePanel.connection",
					"Connection"));
		}

		setLayout(new LogoGridBagLayout());

		// The head panel fills one grid row at the top; the data transfer section below it starts
		// at row 1 and spans three rows.
		LogoGridBagConstraints cons = new LogoGridBagConstraints();
		cons.fill = LogoGridBagConstraints.HORIZONTAL;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridheight = 1;

		add(getHeadPanel(), cons);

		cons.gridy = 1;
		cons.gridheight = 3;
		// With no transactions, the page shows the connection's own data transfer settings, with
		// the row count taken from the client hardware property dataTransferNumber; the panel's
		// first-row check runs after loading.
		if (transactions.size() == 0) {
			DataTransferJTablePanel dataTable = getNormalDataTransfer();
			dataTable.loadFieldContents(clientEthernetConnection);
			dataTable.checkTheFirstRowOfTable();
			add(dataTable, cons);
		} else {
			add(getDataTransferPanel(), cons);
		}
	}

	/**
	 * Get head local and server panel
	 * 
	 * @return ConnectionSettingPanel
	 */
	private ConnectionSettingPanel getHeadPanel() {
		// Created once and cached. The check, store and load overrides all use this instance, so
		// they depend on initialize having run, which the constructor ensures.
		if (headPanel == null) {
			headPanel = new ConnectionSettingPanel(clientDevice, serverDevice,
					clientEthernetConnection);
		}
		return headPanel;
	}

	/**
	 * Get normal data transfer panel
	 * 
	 * @return DataTransferJTablePanel
	 */
	private DataTransferJTablePanel getNormalDataTransfer() {
		// Requires clientDevice to be a LogoDevice, because it is cast when the table panel is
		// built.
		Hardware fHardware = clientDevice.getNetworkConfiguration()
				.getHardware();
		DataTransferAddressHandler fDataTransferAddressHandler = new DataTransferAddressHandler(
				false);
		return new DataTransferJTablePanel(new DataTransferRasterJTable(),
				fHardware.getIntProperty("dataTransferNumber"),
				fDataTransferAddressHandler, (LogoDevice) clientDevice,
				serverDevice);
	}

	/**
	 * Init data transfer panel
	 * 
	 * @return JPanel
	 */
	private JPanel getDataTransferPanel() {
		JPanel dataTransferPanel = new JPanel();
		dataTransferPanel.setLayout(new BorderLayout());

		JScrollPane tablePanel = new JScrollPane();
		final RasterJTable table = new RasterJTable();
		tablePanel.setViewportView(table);

		DataTransferModel model = new DataTransferModel();
		table.setModel(model);

		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);

		// Draws the hovered link cell as underlined blue HTML text and every other cell as plain
		// black text, centred; it applies to all cells because it is registered for Object.class.
		DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
				if (row == mouseOverRow && column == mouseOverColumn) {
					setText("<html><u>" + value + "</u></html>");
					setForeground(Color.BLUE);
				} else {
					setText((String) value);
					setForeground(Color.BLACK);
				}

				return this;
			}
		};
		render.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(Object.class, render);

		// Each triple becomes one row, in the order of the transaction vector.
		for (String[] data : transactions) {
			model.addRow(data[0], data[1], data[2]);
		}

		table.setCellSelectionEnabled(true);
		table.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			// Records which cell is under the pointer and repaints the whole table, so the
			// previously hovered cell loses its link style.
			public void mouseMoved(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());

				String value = ((RasterJTable) table).getValueAt(row, col)
						.toString();
				// A cell counts as a link when its text contains any of these four substrings;
				// mouseClicked repeats the same test.
				if (value.contains("NI") || value.contains("NAI")
						|| value.contains("NQ") || value.contains("NAQ")) {
					mouseOverRow = row;
					mouseOverColumn = col;
					table.setCursor(Cursor
							.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					table.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					mouseOverColumn = mouseOverRow = -1;
				}
				table.repaint();
			}
		});

		table.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				String value = ((RasterJTable) table).getValueAt(row, col)
						.toString();

				if (value.contains("NI") || value.contains("NAI")
						|| value.contains("NQ") || value.contains("NAQ")) {
					LogoDrawingView drawingView = null;
					// Column 0 holds the client's block and column 2 the server's, so each opens
					// that device's diagram; the direction column leaves the view null, and the
					// click does nothing.
					if (col == 0) {
						drawingView = ((LogoDevice) clientDevice)
								.getDiagramLink();
					} else if (col == 2) {
						drawingView = ((LogoDevice) serverDevice)
								.getDiagramLink();
					}

					if (drawingView != null) {
						gotoDiagram(drawingView, value);
					}
				}
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			// Clears the hover state when the pointer leaves the table, so no cell stays
			// underlined.
			public void mouseExited(MouseEvent e) {
				mouseOverRow = -1;
				mouseOverColumn = -1;
				table.repaint();
			}
		});

		dataTransferPanel.add(tablePanel, BorderLayout.CENTER);
		dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
		return dataTransferPanel;
	}

	/**
	 * Get data transfer title panel
	 * 
	 * @return JPanel
	 */
	private JPanel getDatatransferTitlePanel() {
		// The leading spaces indent the title text inside the gradient bar.
		JLabel dataInformation = new JLabel(
				"    "
						+ Language
								.getString(
										"ethernet.ethernetConfigurePanel.dataTransfer.title",
										"Data transfer"));
		dataInformation.setFont(RasterConstants.LABEL_FONT);
		GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(
				new BorderLayout());
		dataInfoPanel.setOrientation(1);
		dataInfoPanel
				.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
		dataInfoPanel
				.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
		// The border has no bottom edge, so the title bar joins the table below it.
		dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1,
				Global.LINE_BORDER_COLOR_PALETTE));
		dataInfoPanel.add(dataInformation);
		return dataInfoPanel;
	}

	@Override
	public String getHelpIdString() {
		StringBuffer buffer = new StringBuffer(
				"dialog.connectionConfigure.uneditable");
		return buffer.toString();
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	/**
	 * Go to diagram
	 * 
	 * @param view
	 * @param value
	 */
	public void gotoDiagram(final LogoDrawingView view, String value) {
		// Presses the dialog's OK button before switching to the diagram view.
		getOkButton().doClick();
		ActionFactory actionFactory = NetworkProject.getInstance().getNetMenuManager().getActionOwner().getActionFactory();

		// The action is looked up by its class name and cast, so the action factory must register
		// it under exactly that key.
		OpenNetDiagramAction action = (OpenNetDiagramAction) actionFactory
				.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
		action.setView(view);
		Application.getInstance().getActionManager().invokeAction(action);

		// Only the first block whose number string equals the clicked text is scrolled to and made
		// the sole selection; if no block matches, the diagram is opened but nothing is selected.
		LogoDrawing drawing = (LogoDrawing) view.getModel();
		Vector<Block> blockVector = drawing.getWiringDiagram().getBlocks();
		for (Block block : blockVector) {
			if (block.getNumberString().equals(value)) {
				BlockFigure blockFigure = drawing.getBlockFigure(block);
				view.scrollToFigure(blockFigure);
				view.clearSelection();
				view.addToSelection(blockFigure);
				view.checkDamage();
				break;
			}
		}
	}

	@Override
	public boolean checkChanged() {
		// Short-circuits, so the superclass check runs only when the head panel reports no change.
		return headPanel.checkChanged() || super.checkChanged();
	}

	@Override
	public boolean checkFieldContents() {
		// Fails as soon as the head panel check fails, without running the superclass check.
		return headPanel.checkFieldContents()	&& super.checkFieldContents();
	}

	@Override
	public void storeFieldContents() {
		headPanel.storeFieldContents();
		super.storeFieldContents();
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		// Loads the superclass before the head panel; storeFieldContents uses the opposite order.
		super.loadFieldContents();
		headPanel.loadFieldContents();
	}
}
