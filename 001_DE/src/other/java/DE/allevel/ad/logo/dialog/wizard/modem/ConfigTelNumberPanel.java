/*
 * Builds the wizard step where the user keeps a telephone address book, picks the entry to use,
 * chooses a COM port and confirms that both modems are connected. The nested table shows rows from
 * ModemManager's address book and caches them in an array. Every add, remove, cell edit and
 * selection change is written back and saved at once. Ticking Done toggles the wizard's Finish
 * button through the model. loadFieldContents fills the table once. storeFieldContents saves the
 * book and records the selected port.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoAddressBook;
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

/**
 * This class implements a panel to select the telephone number of the remote modem
 */
public class ConfigTelNumberPanel extends WizardInputPanel
{
  /**
   * Same object as the constructor argument, cast so the Done checkbox can call setFinish.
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
   * Universal flag to avoid double contents loading
   */
  private transient boolean fAddressBookLoaded = false;

  public Icon getIcon()
  {
    return Global.getIcon("ConfigTelNumber.gif");
  }

  public void setLabels()
  {
    this.title = Language.getString("wizard.modem.configTelNumberPanel.title",
      "Config telephone number");
  }

  public ConfigTelNumberPanel(WizardPanelModel model)
  {
    super(model);
    // The wizard model passed in must be a ConfigTelNumberModel or this cast throws.
    this.model = ((ConfigTelNumberModel)model);
    initialize();
  }

  private void initialize()
  {
    setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;

    // 1st row: icon
    constraints.insets = new Insets(0, 4, 0, 0);
    constraints.gridx = 0;
    constraints.gridy = 0;
    add(new JLabel(getIcon()), constraints);

    // 2nd row: Telephone list
    constraints.insets = new Insets(2,4, 0, 0);
    constraints.gridx = 0;
    constraints.gridy = 1;
    // The telephone list row takes the extra vertical space; the weight is reset to zero for the
    // rows below.
    constraints.weighty=100;
    add(getTelephoneListPanel(), constraints);

    // 3rd row: port selection
      constraints.weighty=0;
    constraints.insets = new Insets(0,4, 0, 0);
    constraints.gridx = 0;
    constraints.gridy = 2;
    // Must be built before the connect panel, which copies interfaceLabel's font; building the
    // connect panel first would dereference a null label.
    add(getInterfacePanel(), constraints);
        
    // 4th row: connect modem
    constraints.gridx = 0;
    constraints.gridy = 3;
    // The connect panel spans two grid rows.
    constraints.gridheight = 2;
    add(getConnectModemPanel(), constraints);
  }

    public JPanel getInterfacePanel() {
      if (interfacePanel == null) {
          interfacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
          // Select port combobox:

          interfaceLabel = new JLabel(Language.getString("wizard.modem.configRemoteModemPanel.selectInterface", "Select port"));
          interfaceCombobox = new JComboBox(PortManager.getAvailableComPorts());
          // Preselects the port currently in use; if it equals no listed entry, the non-editable
          // combo box keeps its default selection.
          interfaceCombobox.setSelectedItem(PortManager.getActualComPort());

          interfacePanel.add(interfaceLabel);
          interfacePanel.add(interfaceCombobox);
      }
      return interfacePanel;
  }
  
  private JPanel getTelephoneListPanel() {
    if (addressPanel == null) {
      addressPanel = new JPanel();
      addressPanel.setLayout(new GridBagLayout());

      TitledBorder fTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
      fTitledBorder.setTitle(Language.getString("wizard.modem.configTelNumberPanel.telephoneList", "Telephone number list"));
      addressPanel.setBorder(fTitledBorder);

      fAddressBookTable = new JTableForAddressBook();
      JScrollPane scrollpane = new JScrollPane(fAddressBookTable);
      // The minimum size lets GridBagLayout shrink the list to 295x115 when space is short instead
      // of collapsing it.
      scrollpane.setPreferredSize(new Dimension(400, 160));
      scrollpane.setMinimumSize(new Dimension(295, 115));

      JPanel buttonPanel = new JPanel(new GridBagLayout());
      JButton fRemoveButton = new JButton(Language.getString("dialog.options.connectionTab.removeButtonText", "Remove"));

      fRemoveButton.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {
          // Removal is saved to the address book immediately, not deferred to storeFieldContents.
          fAddressBookTable.removeSelectedRow();
          ModemManager.getAddressBook().saveAddressBook();
        }
      });
      JButton fAddNewButton = new JButton(Language.getString("dialog.options.connectionTab.addNewButtonText", "Add New"));
      fAddNewButton.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {
          // The new row holds the single value "new" and is saved immediately.
          fAddressBookTable.addNewRow();
          ModemManager.getAddressBook().saveAddressBook();
        }
      });
      GridBagConstraints buttonConstraints = new GridBagConstraints();

      buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
      buttonConstraints.anchor = GridBagConstraints.WEST;

      buttonConstraints.insets = new Insets(10, 0, 0, 0);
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
      // The table column takes all extra width; the button column stays at its preferred width.
      constraints.weightx = 1;
      addressPanel.add(scrollpane, constraints);

      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.weightx = 0;
      addressPanel.add(buttonPanel, constraints);
    }
    return addressPanel;
  }
  
  private BorderJPanel getConnectModemPanel() {
    if (connectModemPanel == null) {
        connectInfo = new JTextArea(Language.getString("wizard.modem.configTelNumberPanel.connectModem",
                "Connect remote modem to LOGO! and local modem to PC"));
      // The text area is styled to read like a wrapped label: same background and font, word
      // wrapping, and no editing.
      connectInfo.setBackground(getBackground());
      connectInfo.setFont(interfaceLabel.getFont());
      connectInfo.setLineWrap(true);
      connectInfo.setWrapStyleWord(true);
      connectInfo.setEditable(false);

      doneCheckBox = new JCheckBox(Language.getString("log.msg.done", "Done"));
      doneCheckBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Finish is enabled exactly while Done is ticked.
          model.setFinish(doneCheckBox.isSelected());
        }
      });
      connectModemPanel = new BorderJPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;

      constraints.gridx = 0;
      constraints.gridy = 0;
      // The text spans both rows, so the checkbox in row 1, column 1, anchored south-west, sits at
      // its lower right.
      constraints.gridheight = 2;
      constraints.weightx = 1;
      constraints.weighty = 1;
      connectModemPanel.add(connectInfo, constraints);

      constraints.anchor = GridBagConstraints.SOUTHWEST;

      constraints.gridx = 1;
      constraints.gridy = 1;
      constraints.gridheight = 1;
      connectModemPanel.add(doneCheckBox, constraints);
    }
    return connectModemPanel;
  }

  /**
   * Load all field contents
   */
  public void loadFieldContents()
  {
    // Later calls return at once, so the table model setup and its selection and edit listeners
    // are not added a second time.
    if (this.fAddressBookLoaded) {
      return;
    }
    this.fAddressBookTable.loadFieldContents();

    this.fAddressBookLoaded = true;
  }

  /**
   * Store all field contents and the selected port
   */
  public void storeFieldContents()
  {
    // The address book is saved first; the port is stored only when one is selected, so an empty
    // port list leaves the previous selection untouched.
    this.fAddressBookTable.storeFieldContents();
      if (interfaceCombobox.getSelectedItem() != null) {
          PortManager.setPortSelection(interfaceCombobox.getSelectedItem().toString());
      }
  }

  public String getHelpIdString()
  {
    return "extras.configTelNumber";
  }

  /**
   * Table whose rows live in ModemManager's address book. fAddressData caches the book's data
   * array until refresh clears it. fDataModel is created once and reads rows through getData.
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
      // Auto-resize is off so the widths set by setTableColumnWidth are kept and the scroll pane
      // scrolls horizontally.
      this.setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    public void removeSelectedRow()
    {
      // Removes the row at the address book's stored selected index, which the selection listener
      // keeps in step with the table's selection.
      ModemManager.getAddressBook().removeRow(ModemManager.getAddressBook().getSelectedIndex());
      refresh();
    }

    public void addNewRow()
    {
      ModemManager.getAddressBook().addNewRow(new String[] { "new" });
      refresh();
    }

    private void refresh()
    {
      // Clearing the cache makes the next getData fetch the book's data again, so row counts
      // reflect the add or remove.
      this.fAddressData = null;
      setTableColumnWidth();
      updateUI();
    }

    public void loadFieldContents()
    {
      LogoAddressBook.close();

      // The model is created once; because its methods read through getData, a refreshed cache is
      // seen without replacing the model.
      if (this.fDataModel == null) {
        this.fDataModel = new AbstractTableModel()
        {
          private static final long serialVersionUID = 8642729477408054010L;
          // Column names are read once, when the model is created.
          String[] columnNames = ModemManager.getColumnNames();

          @Override
                    public String getColumnName(int col)
          {
            return this.columnNames[col].toString();
          }

          public int getColumnCount()
          {
            return this.columnNames.length;
          }

          public int getRowCount()
          {
            if (JTableForAddressBook.this.getData() != null) {
              return JTableForAddressBook.this.getData().length;
            }
            return 0;
          }

          public Object getValueAt(int row, int col)
          {
            // Rows outside the cached data yield null; the column index is not range-checked.
            if ((JTableForAddressBook.this.getData() != null) && (row >= 0) && (row < JTableForAddressBook.this.getData().length))
            {
              return JTableForAddressBook.this.getData()[row][col];
            }

            return null;
          }

          @Override
                    public boolean isCellEditable(int row, int col)
          {
            return true;
          }

          @Override
                    public void setValueAt(Object value, int row, int col)
          {
            if (JTableForAddressBook.this.getData() == null) {
              return;
            }
            if ((row >= 0) && (row < JTableForAddressBook.this.getData().length))
            {
              // The value goes into the cached array. fireTableCellUpdated then notifies
              // listeners, including the one from initEditTreating that has the address book
              // update and save that cell.
              JTableForAddressBook.this.getData()[row][col] = value;
              fireTableCellUpdated(row, col);
            }
            else
            {
              System.out.println("setValueAt row " + row + ", error catched");
            }
          }
        };
      }
      // The model must be set before the steps below, which rely on its column and row counts.
      setModel(this.fDataModel);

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
      if (this.fAddressData == null) {
        this.fAddressData = ModemManager.getAddressBook().getData();
      }
      return this.fAddressData;
    }

    /**
     * Sets each column's preferred width to the larger of the header width and the widest cell
     * plus padding. Each cell adds 10 to its preferred width and the maximum gets another 10. For
     * example, header 60 and widest cell 80 give max(60, 100) = 100; with no rows the result is
     * max(header, 10).
     */
    private void setTableColumnWidth()
    {
      TableColumn column = null;
      Component comp = null;
      int headerWidth = 0;
      int cellWidth = 0;
      int cellWidthRow = 0;
      TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();

      for (int i = 0; i < getColumnCount(); i++) {
        column = getColumnModel().getColumn(i);

        comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);

        headerWidth = comp.getPreferredSize().width;

        cellWidth = 0;

        for (int j = 0; j < getRowCount(); j++) {
          comp = getDefaultRenderer(getModel().getColumnClass(i)).getTableCellRendererComponent(this, getData()[j][i], false, false, 0, i);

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
      // Single selection makes getMinSelectionIndex the one selected row.
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Restores the saved selection only when it is a valid row; -1 or a stale index leaves
      // nothing selected.
      int fSelectedRowIndex = ModemManager.getAddressBook().getSelectedIndex();
      if ((fSelectedRowIndex >= 0) && (fSelectedRowIndex < getRowCount())) {
        setRowSelectionInterval(fSelectedRowIndex, fSelectedRowIndex);
      }
      ListSelectionModel rowSM = getSelectionModel();
      // The listener is added after the selection is restored, so restoring it does not trigger a
      // save.
      rowSM.addListSelectionListener(new ListSelectionListener()
      {
                public void valueChanged(ListSelectionEvent e) {
          // Intermediate events during a drag are skipped so only the final selection is stored
          // and saved.
          if (e.getValueIsAdjusting()) {
            return;
          }
          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          if (lsm.isSelectionEmpty()) {
            System.out.println("None selection");
            // An empty selection is stored as -1.
            ModemManager.getAddressBook().setSelectedIndex(-1);
          }
          else {
            ModemManager.getAddressBook().setSelectedIndex(lsm.getMinSelectionIndex());
          }

          ModemManager.getAddressBook().saveAddressBook();
        }
            });
    }

    private void initEditTreating()
    {
      getModel().addTableModelListener(new TableModelListener()
      {
        public void tableChanged(TableModelEvent e)
        {
          try {
            int row = e.getFirstRow();
            int column = e.getColumn();
            // Widths are recomputed and the book saved only when updateCell reports a change. Any
            // exception from these calls is caught and dropped, so editing carries on.
            if (ModemManager.getAddressBook().updateCell(row, column)) {
              setTableColumnWidth();
              ModemManager.getAddressBook().saveAddressBook();
            }
          } catch (Exception exception) {
          }
        }
      });
    }
  }
}
