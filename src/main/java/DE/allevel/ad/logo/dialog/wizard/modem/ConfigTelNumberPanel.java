/*
 * Wizard page where the user maintains the modem telephone number list, chooses the serial port
 * and confirms that both modems are connected. The nested table reads its rows lazily from
 * `ModemManager.getAddressBook()` and writes every edit, added or removed row and selection change
 * back to that shared book, saving it each time. The table gets its model only in
 * `loadFieldContents`, so rows appear only after that call, and the flag keeps it to one run per
 * panel. `storeFieldContents` saves the book again and passes the chosen port to `PortManager`,
 * while the Done check box feeds the wizard model's finish flag.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoAddressBook;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ConfigTelNumberPanel extends WizardInputPanel
{
	/**
	 * Same object as the wizard model passed to the constructor, kept with its concrete type so
	 * the Done check box can call `setFinish`.
	 */
	private ConfigTelNumberModel model;
	private JPanel addressPanel;
	private BorderJPanel connectModemPanel;
	private JTextArea connectInfo;
	private JCheckBox doneCheckBox;
	private JTableForAddressBook fAddressBookTable;
	private JPanel interfacePanel;
	private JLabel interfaceLabel;
	private JComboBox interfaceCombobox;
	/**
	 * Set after the first load so repeated page visits do not add the table's selection and model
	 * listeners again; being transient, it reads as false after deserialization.
	 */
	private transient boolean fAddressBookLoaded = false;
	
	public Icon getIcon()
	{
		return ImageScaleUtil.getInstance().getScaleIcon("ConfigTelNumber.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
	}
	
	public void setLabels()
	{
		title = Language.getString("wizard.modem.configTelNumberPanel.title", "Config telephone number");
	}
	
	public ConfigTelNumberPanel(WizardPanelModel panelModel)
	{
		super(panelModel);
		// The cast throws `ClassCastException` if the wizard passes any other kind of model.
		model = (ConfigTelNumberModel)panelModel;
		initialize();
	}
	
	/**
	 * Stacks four rows in column 0: icon, number list, port selector and connection hint.
	 * `getInterfacePanel` must run before `getConnectModemPanel`, because the latter copies
	 * `interfaceLabel`'s font and would hit a null label otherwise.
	 */
	private void initialize()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0,4,0,0);
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(new JLabel(getIcon()),constraints);
		
		constraints.insets = new Insets(2,4,0,0);
		constraints.gridx = 0;
		constraints.gridy = 1;
		// Only the list row has vertical weight, so all extra height goes to the table.
		constraints.weighty = 100;
		add(getTelephoneListPanel(),constraints);
		
		// Reset so the port and hint rows keep their preferred height.
		constraints.weighty = 0;
		constraints.insets = new Insets(0,4,0,0);
		constraints.gridx = 0;
		constraints.gridy = 2;
		add(getInterfacePanel(),constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		// The hint panel spans grid rows 3 and 4.
		constraints.gridheight = 2;
		add(getConnectModemPanel(),constraints);
	}
	
	/**
	 * Built once; the combo box lists the ports `PortManager` reports and preselects the current
	 * one, which a non-editable `JComboBox` ignores if that port is not in the list.
	 */
	public JPanel getInterfacePanel()
	{
		if(interfacePanel == null)
		{
			interfacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			interfacePanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			
			interfaceLabel = new JLabel(Language.getString("wizard.modem.configRemoteModemPanel.selectInterface", "Select port"));
			interfaceCombobox = new JComboBox(PortManager.getAvailableComPorts());
			interfaceCombobox.setSelectedItem(PortManager.getActualComPort());
			interfacePanel.add(interfaceLabel);
			interfacePanel.add(interfaceCombobox);
		}
		return interfacePanel;
	}
	
	/**
	 * Puts the scrolling table on the left, with `weightx` 1 so it takes the extra width, and the
	 * Remove and Add New buttons stacked on the right.
	 */
	private JPanel getTelephoneListPanel()
	{
		if(addressPanel == null)
		{
			addressPanel = new JPanel();
			addressPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			addressPanel.setLayout(new GridBagLayout());
			TitledBorder fTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
			fTitledBorder.setTitle(Language.getString("wizard.modem.configTelNumberPanel.telephoneList", "Telephone number list"));
			addressPanel.setBorder(fTitledBorder);
			
			fAddressBookTable = new JTableForAddressBook();
			JScrollPane scrollpane = new JScrollPane(fAddressBookTable);
			// `GridBagLayout` drops to the 295x115 minimum when the wizard cannot give the
			// preferred 400x160.
			scrollpane.setPreferredSize(new Dimension(400, 160));
			scrollpane.setMinimumSize(new Dimension(295, 115));
			
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			buttonPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			
			JButton fRemoveButton = new JButton(Language.getString("dialog.options.connectionTab.removeButtonText", "Remove"));
			// Each button changes the book through the table and saves at once, so the change is
			// stored before the wizard finishes.
			fRemoveButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fAddressBookTable.removeSelectedRow();
					ModemManager.getAddressBook().saveAddressBook();
				}
			});

			JButton fAddNewButton = new JButton(Language.getString("dialog.options.connectionTab.addNewButtonText", "Add New"));
			fAddNewButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fAddressBookTable.addNewRow();
					ModemManager.getAddressBook().saveAddressBook();
				}
			});
			
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
			buttonConstraints.anchor = GridBagConstraints.WEST;
			buttonConstraints.insets = new Insets(10,0,0,0);
			buttonConstraints.gridx = 0;
			buttonConstraints.gridy = 0;
			buttonPanel.add(fRemoveButton, buttonConstraints);
			
			buttonConstraints.gridx = 0;
			buttonConstraints.gridy = 1;
			buttonPanel.add(fAddNewButton, buttonConstraints);
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1.0;
			addressPanel.add(scrollpane, constraints);
			
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.weightx = 0;
			addressPanel.add(buttonPanel, constraints);
		}
		return addressPanel;
	}
	
	private BorderJPanel getConnectModemPanel()
	{
		if(connectModemPanel == null)
		{
			connectInfo = new JTextArea(Language.getString("wizard.modem.configTelNumberPanel.connectModem", "Connect remote modem to LOGO! and local modem to PC"));
			connectInfo.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			connectInfo.setFont(interfaceLabel.getFont());
			connectInfo.setLineWrap(true);
			connectInfo.setWrapStyleWord(true);
			connectInfo.setEditable(false);
			doneCheckBox = new JCheckBox(Language.getString("log.msg.done", "Done"));
			// Each click copies the current check state into the model, so unticking clears the
			// finish flag again.
			doneCheckBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					model.setFinish(doneCheckBox.isSelected());
				}
			});
			
			connectModemPanel = new BorderJPanel(new GridBagLayout());
			connectModemPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			constraints.gridy = 0;
			// The text spans both rows of column 0; the check box sits in row 1 of column 1,
			// anchored `SOUTHWEST` so it lines up with the bottom of the text.
			constraints.gridheight = 2;
			constraints.weightx = 1;
			constraints.weighty = 1;
			connectModemPanel.add(connectInfo,constraints);
			
			constraints.anchor = GridBagConstraints.SOUTHWEST;
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			connectModemPanel.add(doneCheckBox,constraints);
		}
		return connectModemPanel;
	}

	/**
	 * Loads the address book into the table, only once
	 */
	public void loadFieldContents()
	{
		if(fAddressBookLoaded) return;
		fAddressBookTable.loadFieldContents();
		fAddressBookLoaded = true;
	}
	
	/**
	 * Saves the address book and the selected port
	 */
	public void storeFieldContents()
	{
		fAddressBookTable.storeFieldContents();
		// The selection is null when no ports were found, in which case the port setting is left
		// unchanged.
		if (interfaceCombobox.getSelectedItem() != null)
			PortManager.setPortSelection(interfaceCombobox.getSelectedItem().toString());
	}
	
	public String getHelpIdString()
	{
		return("extras.configTelNumber");
	}
	
	/**
	 * Table whose model reads the address book's row array, cached in `fAddressData` until
	 * `refresh` clears it.
	 */
	private static class JTableForAddressBook extends JTable
	{
		private static final long serialVersionUID = 8118815641788462776L;
		
		protected String[][] fAddressData;
		protected TableModel fDataModel;
		
		public JTableForAddressBook()
		{
			init();
		}
		
		protected void init()
		{
			// With auto-resize off, the widths set by `setTableColumnWidth` are kept and the
			// scroll pane scrolls sideways instead of squeezing columns.
			setAutoResizeMode(AUTO_RESIZE_OFF);
		}
		
	    public void removeSelectedRow()
	    {
	    	// Removes the row at the book's selected index, which the selection listener keeps
	    	// equal to the table's selected row.
	    	ModemManager.getAddressBook().removeRow(ModemManager.getAddressBook().getSelectedIndex());
	    	refresh();
	    }

	    public void addNewRow()
	    {
	    	// The new row starts with the single cell value "new".
	    	ModemManager.getAddressBook().addNewRow(new String[]{"new"});
	    	refresh();
	    }

	    private void refresh()
	    {
	    	// Dropping the cache makes the next `getData` call fetch the book's current rows
	    	// instead of the array from before the add or remove; `updateUI` then redraws the
	    	// table.
	    	fAddressData = null;
	    	setTableColumnWidth();
	    	updateUI();
	    }
	    
		public void loadFieldContents()
		{
			LogoAddressBook.close();
	    	// The model is created only once; later calls reuse it but still re-install it and
	    	// rerun the width, selection and edit setup.
	    	if(fDataModel == null)
			fDataModel = new AbstractTableModel()
            {
				private static final long serialVersionUID = 8642729477408054010L;
				
				// Column names are taken once, when the model is created, so the column count
				// stays fixed for this model.
				String[] columnNames = ModemManager.getColumnNames();
				
				public String getColumnName(int col)
				{
					return columnNames[col].toString();
				}
				
				public int getColumnCount()
				{
					return columnNames.length;
				}
				
				public int getRowCount()
				{
					// A null book array counts as zero rows.
					if(getData() != null) return getData().length;
					return 0;
				}
				
				public Object getValueAt(int row, int col)
				{
					// Only the row index is range-checked; an empty or out-of-range row yields
					// null.
					if(getData() != null && row >= 0 && row < getData().length) return getData()[row][col];
					else return null;
				}
				
				public boolean isCellEditable(int row, int col)
				{
					return true;
				}
				
				public void setValueAt(Object value, int row, int col)
				{
					if(getData() == null) return;
					if(row >= 0 && row < getData().length)
					{
						// Writes into the cached array, then fires an update so the listener from
						// `initEditTreating` pushes the cell to the book.
						getData()[row][col] = value;
						fireTableCellUpdated(row,col);
					}
					else System.out.println("setValueAt row " + row + ", error catched");
				}
			};
			
			setModel(fDataModel);
			setTableColumnWidth();
			initColumnComboBoxes();
			initRowSelection();
			initEditTreating();
		}
		
		public void storeFieldContents()
		{
			ModemManager.getAddressBook().saveAddressBook();
			LogoAddressBook.close();
		}
		
		private Object[][] getData()
		{
			if(fAddressData == null)
			{
				fAddressData = ModemManager.getAddressBook().getData();
			}
			return fAddressData;
		}
		
		/**
		 * Each column gets the larger of its header width and its widest cell plus padding: a 60px
		 * header with a widest cell rendering at 45px gives a cell width of 55 (45+10), then
		 * max(60, 55+10) = 65.
		 */
		private void setTableColumnWidth()
		{
			TableColumn column = null;
			Component comp = null;
			int headerWidth = 0;
			int cellWidth = 0;
			int cellWidthRow = 0;
			
			TableCellRenderer headerRenderer = this.getTableHeader().getDefaultRenderer();
			for(int i = 0; i < this.getColumnCount(); i++)
			{
				column = this.getColumnModel().getColumn(i);
				comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
				headerWidth = comp.getPreferredSize().width;
				
				cellWidth = 0;
				for(int j = 0; j < this.getRowCount(); j++)
				{
					// Uses the renderer for the column's class; the row argument is always 0.
					comp = this.getDefaultRenderer(this.getModel().getColumnClass(i)).
					getTableCellRendererComponent(this, getData()[j][i], false, false, 0, i);
					cellWidthRow = comp.getPreferredSize().width + 10;
					cellWidth = Math.max(cellWidth, cellWidthRow);
				}
				column.setPreferredWidth(Math.max(headerWidth, cellWidth + 10));
			}
		}

		private void initColumnComboBoxes()
		{
		}
		
		private void initRowSelection()
		{
			/** Select the line in table, which is selected in addressBook  */
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    	
	    	int fSelectedRowIndex = ModemManager.getAddressBook().getSelectedIndex();
	    	// Restores the book's saved selection only if it is a valid row; otherwise no row is
	    	// selected.
	    	if(fSelectedRowIndex >= 0 && fSelectedRowIndex < getRowCount()) setRowSelectionInterval(fSelectedRowIndex, fSelectedRowIndex);
			
	    	/** Updates selected off addressBook with actual selected row from table */
	    	ListSelectionModel rowSM = getSelectionModel();
	    	rowSM.addListSelectionListener(new ListSelectionListener()
	    			{
	    		public void valueChanged(ListSelectionEvent e)
	    		{
	    			// Skips the intermediate events a mouse drag produces and acts only on the
	    			// final selection.
	    			if(e.getValueIsAdjusting()) return;
	    			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	    			// An empty selection stores -1. Otherwise, under single selection, the minimum
	    			// index is the one selected row; the book is saved after either case.
	    			if(lsm.isSelectionEmpty())
	    			{
	    				System.out.println("None selection");
	    				ModemManager.getAddressBook().setSelectedIndex(-1);
	    			}
	    			else
	    			{
	    				ModemManager.getAddressBook().setSelectedIndex(lsm.getMinSelectionIndex());
	    			}
	    			ModemManager.getAddressBook().saveAddressBook();
	    		}
	    			});
		}
		
		private void initEditTreating()
		{
			// On each model change the book's `updateCell` is given the event's first row and
			// column, which is `TableModelEvent.ALL_COLUMNS` for whole-row events. Widths are
			// recomputed and the book saved only when `updateCell` returns true.
			getModel().addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					try
					{
						int row = e.getFirstRow();
						int column = e.getColumn();
						if(ModemManager.getAddressBook().updateCell(row,column))
						{
							setTableColumnWidth();
							ModemManager.getAddressBook().saveAddressBook();
						}
					}
					catch(Exception e1){}
				}
			});
		}
	}
}
