/*
 * Wraps a RasterJTable in a scroll pane and shows a row header list of line numbers, keeping
 * header entries and table rows in step as rows are added or removed. Rows are capped at
 * fMaxTableLine: adds go through addRowIntoJTable, which refuses at the cap, and deletes trim the
 * last header number. Mouse and key handlers on the header and the table select whole rows, open
 * an insert/delete popup, and treat Enter, Delete and Insert as row commands. Subclasses supply
 * the blank row (defaultDataArray), whether the table may be empty (emptyable), and an edit
 * callback (onCellEndEditing).
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterListUI;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterViewportUI;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

public class IndexedJTablePanel extends JScrollPane {
    /**
     * Upper bound on table rows, checked by addRowIntoJTable, the Insert key, the Enter key and
     * the auto-append after an edit.
     */
    private int fMaxTableLine;
    protected RasterJTable fTable;
    protected LogoJPopupMenu fPopupMenu;

    private JList fRowHeader;
    private JPanel fTopLeftConner;
	/**
	 * Location of the last mouse click, in the coordinates of whichever component got it (this
	 * pane or the table).
	 */
	private Point fClickedPoint;
	/**
	 * Table row where the last plain, Ctrl or non-shift press in the header happened, used as the
	 * anchor for shift and drag selections; -1 means none yet.
	 */
	private int lastClickedLine = -1;
    
    /**
     * initialTable must run before initScrollPanel, because the header's UI and renderer read
     * fTable's row height and header.
     */
    public IndexedJTablePanel(RasterJTable jTable, int maxTableLine) {
        fMaxTableLine = maxTableLine;
        initialTable(jTable);

        initScrollPanel();
        initTableCellLisener();
    }

	public void setRowHeight(int rowHeight) {
		// Example: with a row height of 20 and a row margin of 1, the header cells are 20 high.
		fTable.setRowHeight(rowHeight);
		// row header's cell height = fTable cell height + the margin between fTable's cells
		fRowHeader.setFixedCellHeight(rowHeight + fTable.getRowMargin() - 1 ); 
	}

	public void setColumnWidth(int columnIndex, int width) {
		// The width is passed through LayoutUtils.getRasterSize before being used as the preferred
		// width, so callers give it in the units that method expects.
		fTable.getColumnModel().getColumn(columnIndex).setPreferredWidth(LayoutUtils.getRasterSize(width));
	}

    /**
     * Empty hook, called after every completed cell edit with the edited cell and its old and new
     * values.
     */
    protected void onCellEndEditing(int row, int col, Object oldValue, Object newValue) {

    };

    /**
     * After each edit, the callback runs first; then, while below the row cap, a default row is
     * appended whenever the last row no longer matches defaultDataArray, so a trailing blank row
     * tends to stay available.
     */
    protected void initTableCellLisener() {
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final TableCellListener tcl = (TableCellListener) e.getSource();
                onCellEndEditing(tcl.getRow(), tcl.getColumn(), tcl.getOldValue(), tcl.getNewValue());
               
                if(fTable.getRowCount() >= fMaxTableLine) {
                    return;
                }
                if(!lastRowNeedInsert()) {
                    return;
                }
                addRowIntoJTable(fTable.getRowCount(),defaultDataArray());
            }
        };
        // The listener is given the table and the action; the action casts the event source back
        // to TableCellListener to read the edited cell.
        new TableCellListener(fTable, action);
    }
    
    private void initScrollPanel() {
        // The header list starts empty; only addRowIntoJTable adds numbers to it, and deleteRow
        // and deleteSelectedRowsFromJTable remove them.
        DefaultListModel listModel = new DefaultListModel();
        fRowHeader = new JList(listModel);
        fRowHeader.setBackground(LogoTableUI.TABLE_BACKGROUND);
        fRowHeader.setUI(new RasterListUI(fMaxTableLine, fTable.getRowHeight()));
        // Delete and Insert work both from the header and from the table, because the same key
        // adapter type is registered on both.
        fRowHeader.addKeyListener(new RowHeaderKeyAdapter());
        RowHeaderMouseAdapter mouseAdapter = new RowHeaderMouseAdapter();
        fRowHeader.addMouseListener(mouseAdapter);
        fRowHeader.addMouseMotionListener(new RowHeaderMouseMotionAdapter());
        fRowHeader.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fRowHeader.setFixedCellWidth(LayoutUtils.RASTER_1);
        // Starting height only; setRowHeight replaces it to match the table rows.
        fRowHeader.setFixedCellHeight(LayoutUtils.RASTER_TABLE_CELL_HEIGHT);
        fRowHeader.setCellRenderer(new RowHeaderRenderer(fTable));
        JPanel cornorPanel = createCornor();
        fTopLeftConner = cornorPanel;
        fTopLeftConner.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
        
        this.setRowHeaderView(fRowHeader);
        this.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fTopLeftConner);
        this.setBackground(new Color(226,226,226));
        this.setWheelScrollingEnabled(true);
        this.setViewportView(fTable);
    }
    

	/**
	 * Builds the upper-left corner panel with a centred, localised "ID" label; subclasses may
	 * override it for a different corner.
	 */
	protected JPanel createCornor() {
		JPanel cornorPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        cornorPanel.setLayout(layout);
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.CENTER;
        cornorPanel.setBackground(new Color(226,226,226));
        JLabel label = new JLabel(Language.getString("panel.tablePanel.ID", "ID"));
        cornorPanel.add(label,cons);
		return cornorPanel;
	}
	
    /**
     * Returns true when any cell of the last row differs from the default row; the comparison uses
     * reference identity (!=), not equals. With a null default row, any non-null cell counts as a
     * difference.
     */
    protected boolean lastRowNeedInsert() {
        boolean ret = false;
        int rowCount = fTable.getRowCount();
        Object[] checkObjects = defaultDataArray();
        for(int i = 0; i < fTable.getColumnCount(); i++ ) {
            Object val =  fTable.getValueAt(rowCount - 1, i);
            if(checkObjects == null) {
                if(fTable.getValueAt(rowCount - 1, i) != null) {
                    ret = true;
                    break;
                }
            }else {
                if(checkObjects[i]  != val) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private void initialTable(RasterJTable jTable) {
        this.fTable = jTable;
        // Cell selection plus multiple intervals lets the header select whole rows by setting
        // every column and a row range.
        this.fTable.setCellSelectionEnabled(true);
        this.fTable.getTableHeader().setReorderingAllowed(false);
        this.fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Action handleEnter = new EnterKeyAction();
        // Binds Enter in the table's focused input map to EnterKeyAction in place of the default
        // Enter handling.
        fTable.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "handleEnter");
        fTable.getActionMap().put("handleEnter", handleEnter);
        fTable.addKeyListener(new RowHeaderKeyAdapter());
        fTable.addKeyListener(new IndexJTableKeyAdapter());
        

        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Recorded for every click, of any button, before the right-button handling.
                fClickedPoint = e.getPoint() ;
                if (e.getButton() == MouseEvent.BUTTON3) {
                    int rowNumber = fTable.rowAtPoint(e.getPoint());
                    // A right click on a row that is not yet selected replaces the selection with
                    // that whole row, while a right click inside an existing selection keeps it,
                    // so the popup acts on all selected rows.
                    if(rowNumber != -1 && !fTable.isRowSelected(rowNumber)) {
                        fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                        fTable.setRowSelectionInterval(rowNumber, rowNumber);
                    }
                    try {
                        LogoJPopupMenu popupMenu = getPopupMenu();
                        if(popupMenu != null) {
                            popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    } finally {
                        // The click is consumed even if showing the popup throws.
                        e.consume();
                    }
                }
            }
        };
        // The same adapter is on the pane and the table, so right clicks in empty space below the
        // rows also open the popup.
        this.addMouseListener(mouseAdapter);
        fTable.addMouseListener(mouseAdapter);

        fTable.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("RasterTableChanged".equals(evt.getPropertyName())) {
                    // Repaints the whole scroll pane, not just the table, so the row header and
                    // corner redraw as well.
                    IndexedJTablePanel.this.repaint();
                }
            }
        });
    }

    /**
     * Hook for the values of a new blank row; null here, which gives a row of empty cells in
     * DefaultTableModel.
     */
    protected Object[] defaultDataArray() {
        return null;
    }
	/**
	 * Empty hook, called by EnterKeyAction when moving to the next cell and when
	 * insertEnterAfterCurrentRow reports false.
	 */
	protected void appendBlankRow(int selectedRow){
	}
    protected void insertBeforeCurrentRow(int selectedRow){
    	addRowIntoJTable(selectedRow,defaultDataArray());
        // A row of -1 made addRowIntoJTable append, so the new last row is the one to select.
        if(selectedRow == -1) {
            selectedRow = fTable.getRowCount()-1;
        }
        fTable.setRowSelectionInterval(selectedRow, selectedRow);
        fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
        Rectangle rect = fTable.getCellRect(selectedRow, 0, true);
        fTable.scrollRectToVisible(rect);
    }
    /**
     * Inserts at selectedRow + 1 and selects that whole row; e.g. row 2 selected puts the new row
     * at index 3.
     */
    protected void insertAfterCurrentRow(int selectedRow){
    	addRowIntoJTable(selectedRow + 1,defaultDataArray());
        fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
        fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
        Rectangle rect = fTable.getCellRect(selectedRow + 1, 0, true);
        fTable.scrollRectToVisible(rect);
    }
    /**
     * Returns true to tell EnterKeyAction the row was inserted; a subclass returning false makes
     * it call appendBlankRow instead.
     */
    protected boolean insertEnterAfterCurrentRow(int selectedRow){
    	insertAfterCurrentRow(selectedRow);
		return true;
    }
    
    /**
     * Built once on first use and reused. Insert Row with nothing selected uses the last row, so
     * with 5 rows the new row goes in at index 4, before the current last row.
     */
    protected LogoJPopupMenu getPopupMenu() {
        if(fPopupMenu == null) {
            fPopupMenu = new LogoJPopupMenu();
            LogoJMenuItem insertItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.insertRow", "Insert Row"));
            insertItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int selectedRow = fTable.getSelectedRow();
                    if(selectedRow == -1) {
                        selectedRow = fTable.getRowCount()-1;
                    }
                    insertBeforeCurrentRow(selectedRow);
                }
            });
            LogoJMenuItem deleteItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.deleteRow", "Delete Row"));
            deleteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedRowsFromJTable();
                }
            });
            fPopupMenu.add(insertItem);
            fPopupMenu.add(deleteItem);
        }
        return fPopupMenu;
    }
    
    public final void addRowIntoJTable(int row,Object[] data) {
        // At the cap an error dialog is shown and nothing is added.
        if(((DefaultTableModel) fTable.getModel()).getRowCount() >= fMaxTableLine) {
            new LogoError(Language.getString("dialog.table.reachMaxLine",
                            "The number of lines must not exceed " + fMaxTableLine + ".",Integer.toString(fMaxTableLine)))
                            .display();
            return;
        }
        // A negative row appends at the end, any other value inserts before that index.
        if(row < 0){
            ((DefaultTableModel) fTable.getModel()).addRow(data);
        }else {
            ((DefaultTableModel) fTable.getModel()).insertRow(row, data);
        }
        // Header numbers are positional, so the new number is the new row count, whatever the
        // insert index; e.g. inserting into 3 rows appends "4", keeping the header 1..4.
        final JList headerList = (JList) getRowHeader().getView();
        ((DefaultListModel) headerList.getModel()).addElement(fTable.getRowCount());
    }
    
    /**
     * Deletes rows one by one through deleteRow so the header shrinks with the table; this path
     * does not consult emptyable.
     */
    public void clearData() {
    	while(getRowCount() > 0){
    		deleteRow(0);
    	}
    }
    public void deleteSelectedRowsFromJTable() {
        // The editor is removed first so an open edit does not sit on a row about to be deleted.
        fTable.removeEditor();
        int firstRowNumber;
        // Chooses the row to select afterwards: one above the first selected row, or 0. Example:
        // rows 3 to 5 selected gives row 2.
        if(fTable.getSelectedRow()==-1||fTable.getSelectedRow()==0){
        	 firstRowNumber = 0;
        }else {
            firstRowNumber = fTable.getSelectedRow()-1;
        }
        // Each pass removes the first selected row; the model shifts the remaining selection down,
        // so the loop runs until no selected row is left.
        while (fTable.getSelectedRow() != -1) {
        	if(fTable.getEditingRow() == fTable.getSelectedRow()) {
        		fTable.getCellEditor().stopCellEditing();
        	}
            ((DefaultTableModel) fTable.getModel()).removeRow(fTable.getSelectedRow());
            
            // When the last row is removed and the table may not be empty, a default row is added
            // back and the header keeps its "1".
            if(fTable.getRowCount() == 0 && !emptyable()){
            	((DefaultTableModel) fTable.getModel()).addRow(defaultDataArray());
            	continue;
            }
            // Removing the last header number, not the one at the deleted index, keeps the header
            // a plain 1..n count.
            final JList headerList = (JList) getRowHeader().getView();
            ((DefaultListModel) headerList.getModel()).removeElementAt(headerList.getModel().getSize() - 1);
        }
        if(fTable.getRowCount()>0)
        fTable.setRowSelectionInterval(firstRowNumber , firstRowNumber);

    }
    /**
     * The row a shift selection starts from: the last clicked row, or the given row when there is
     * none or it was deleted.
     */
    private int selectionAnchor(int rowNumber) {
        return (lastClickedLine < 0 || lastClickedLine >= fTable.getRowCount()) ? rowNumber : lastClickedLine;
    }

    /**
     * Removes the row and the last header number, keeping the header equal to the row count; the
     * row must exist.
     */
    public void deleteRow(int row){
        ((DefaultTableModel) fTable.getModel()).removeRow(row);
        final JList headerList = (JList) getRowHeader().getView();
        ((DefaultListModel) headerList.getModel()).removeElementAt(headerList.getModel().getSize() - 1);
    }
    public void setCellEditor(int columnIndex, TableCellEditor editor) {
        fTable.getColumnModel().getColumn(columnIndex).setCellEditor(editor);
    }

    public int getRowCount() {
        return fTable.getRowCount();
    }

    public RasterJTable getTable() {
        return fTable;
    }
    public Point getClickedPoint() {
		return fClickedPoint;
	}
    
    /**
     * Default false: deleting all selected rows leaves one default row behind.
     */
    protected boolean emptyable(){
    	return false;
    }
    /**
     * Draws each header entry as a centred label, taking font and foreground from the table header
     * so the numbers match the column titles.
     */
    class RowHeaderRenderer extends JPanel implements ListCellRenderer {

        private JLabel label;

        RowHeaderRenderer(JTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setForeground(header.getForeground());
            setBackground(LogoTableUI.TABLE_BACKGROUND);
            setFont(header.getFont());
            setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.WHITE));
            GridBagLayout layout = new GridBagLayout();
            setLayout(layout);
            GridBagConstraints cons = new GridBagConstraints();
            cons.fill = GridBagConstraints.BOTH;
            cons.anchor = GridBagConstraints.CENTER;
            label = new JLabel();
            add(label,cons);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The model stores row numbers as Integers; null shows as an empty cell.
            label.setText((value == null) ? "" : value.toString());
            return this;
        }
    }
    
    class RowHeaderMouseAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Clicks below the last header entry give a negative index and are ignored.
            int index = ((JList) e.getSource()).locationToIndex(e.getPoint());
            if (index < 0) {
                return;
            }
            // Header entries are 1-based numbers, so entry "4" selects table row 3.
            final int rowNumber = Integer.valueOf(((JList) e.getSource()).getModel().getElementAt(index).toString()) - 1;

            if (e.getButton() == MouseEvent.BUTTON3) {
                // Right Click
                if (!fTable.isRowSelected(rowNumber)) {
                    fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                    fTable.setRowSelectionInterval(rowNumber, rowNumber);
                }
                // The header event's x and y are reused as table coordinates for the popup
                // position.
                getPopupMenu().show(fTable, e.getX(), e.getY());
            } else if(e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK) {
                fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                // Selects whole rows from the anchor (last clicked row, or this row) to the
                // clicked row, in either direction.
                fTable.setRowSelectionInterval(selectionAnchor(rowNumber), rowNumber);
            } else if(e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK) {
                // Ctrl toggles the clicked row in or out of the selection without touching other
                // rows.
                if (fTable.isRowSelected(rowNumber)) {
                    fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                    fTable.removeRowSelectionInterval(rowNumber, rowNumber);
                } else {
                    fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                    fTable.addRowSelectionInterval(rowNumber, rowNumber);
                }
                // The header point's y is read as a table row, relying on header cells lining up
                // with table rows.
                lastClickedLine = fTable.rowAtPoint(e.getPoint());
            } else {
                fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
                fTable.setRowSelectionInterval(rowNumber, rowNumber);
                lastClickedLine = fTable.rowAtPoint(e.getPoint());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            int index = ((JList) e.getSource()).locationToIndex(e.getPoint());
            if (index < 0) {
                return;
            }

            // Only an exact shift plus left-button press keeps the old anchor, so a shift-click
            // extends from it instead of from itself.
            if (e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK + MouseEvent.BUTTON1_DOWN_MASK) {
                return;
            }

            lastClickedLine = fTable.rowAtPoint(e.getPoint());
        }


        @Override
        public void mouseDragged(MouseEvent e) {
            int index = ((JList) e.getSource()).locationToIndex(e.getPoint());
            int rowNumber = fTable.rowAtPoint(e.getPoint());
            if(index < 0 || rowNumber < -1 || rowNumber >= fTable.getRowCount()) {
                return;
            }
            
            fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
            fTable.setRowSelectionInterval(lastClickedLine, rowNumber);
        }
    }

    class RowHeaderMouseMotionAdapter extends MouseMotionAdapter {
        @Override
        public void mouseDragged(MouseEvent e) {
            // Drags outside the header entries or past the table's rows are ignored.
            int index = ((JList) e.getSource()).locationToIndex(e.getPoint());
            int rowNumber = fTable.rowAtPoint(e.getPoint());
            if(index < 0 || rowNumber < 0 || rowNumber >= fTable.getRowCount()) {
                return;
            }
            
            fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
            // Selects the whole rows between the anchor and the row under the pointer, so the
            // selection follows the drag.
            fTable.setRowSelectionInterval(selectionAnchor(rowNumber), rowNumber);
        }
    }

    class RowHeaderKeyAdapter extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                // Delete acts only when every column is selected, that is when whole rows are
                // selected; a plain cell selection is left alone.
                if (fTable.getSelectedColumnCount() == fTable.getColumnCount()) {
                    deleteSelectedRowsFromJTable();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                // Insert inserts before the selected row; with nothing selected (-1) the new row
                // is appended and then selected.
                if (fTable.getRowCount() < fMaxTableLine) {
                    int selectedRow = fTable.getSelectedRow();
                    insertBeforeCurrentRow(selectedRow);
                }
            }
            // Other handlers still see the key, including the table's own.
            super.keyPressed(e);
        }
    }
    
    class IndexJTableKeyAdapter extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            char keyChar = e.getKeyChar();
            // Only digits are handled; other keys reach the table as usual.
            if (!Character.isDigit(keyChar)){
                return;
            }

            int column = fTable.getSelectedColumn();
            int row = fTable.getSelectedRow();
            TableCellEditor cellEditor = fTable.getCellEditor(row, column);
            // A digit typed on a spinner cell that is not yet being edited becomes the spinner's
            // value and focuses it; e.g. typing 7 sets the value to 7.
            if(cellEditor instanceof SpinnerCellEditor) {
                if(!((SpinnerCellEditor)cellEditor).getComponent().hasFocus()) {
                    int numberKey = Integer.valueOf(String.valueOf(e.getKeyChar()));
                    ((SpinnerCellEditor)cellEditor).getComponent().setValue(numberKey);
                    ((SpinnerCellEditor)cellEditor).getComponent().requestFocus();
                }
            }
        }
    }
    
    /**
     * Enter moves the selection like a cursor: right within a row, to column 0 of the next row at
     * a row end, and at the last cell either adds a row or wraps.
     */
    public class EnterKeyAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            int selectedRow = fTable.getSelectedRow();
            int selectedColumn = fTable.getSelectedColumn();
            //Stop edit editor
            if(fTable.getEditorComponent() != null){
            	// The open edit is committed before the selection moves, so its value reaches the
            	// model.
            	fTable.getCellEditor().stopCellEditing();
            }

            Rectangle rect = null;
            if (isLastLowerRightCorner(selectedRow, selectedColumn)) {
                // last cell in table: add a new line while below the maximum, otherwise wrap to the first cell
                if (fTable.getRowCount() < fMaxTableLine) {
                	// The default insertEnterAfterCurrentRow already inserts and returns true, so
                	// appendBlankRow runs only when a subclass returns false.
                	if(!insertEnterAfterCurrentRow(selectedRow)){
                		appendBlankRow(selectedRow);
                	}
                    fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                    fTable.setColumnSelectionInterval(0, 0);
                    rect = fTable.getCellRect(selectedRow + 1, 0, true);
                } else {
                    // At the row cap, Enter on the last cell wraps to the first cell.
                    fTable.setRowSelectionInterval(0, 0);
                    fTable.setColumnSelectionInterval(0, 0);
                    rect = fTable.getCellRect(0, 0, true);
                }

            } else if (selectedColumn < fTable.getColumnCount() - 1) {
                // next cell in the same line
            	appendBlankRow(selectedRow);
                fTable.setColumnSelectionInterval(selectedColumn + 1, selectedColumn + 1);
                fTable.setRowSelectionInterval(selectedRow, selectedRow);
                rect = fTable.getCellRect(selectedRow, selectedColumn + 1, true);

            } else {
                //next line
                fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                fTable.setColumnSelectionInterval(0, 0);
                rect = fTable.getCellRect(selectedRow + 1, 0, true);
            }

            // rect is set on every branch, so this check is always true here.
            if (rect != null) {
                fTable.scrollRectToVisible(rect);
            }
        }
    }


    /**
     * True only for the bottom-right cell; e.g. in a 3-row, 4-column table only (2, 3) qualifies.
     */
    protected boolean isLastLowerRightCorner(int selectedRow, int selectedColumn) {
        return (selectedRow == fTable.getRowCount() - 1) && (selectedColumn == fTable.getColumnCount() - 1); 
    }

	/**
	 * Same result as getTable.
	 */
	public RasterJTable getfTable() {
		return fTable;
	}

	public int getfMaxTableLine() {
		return fMaxTableLine;
	}
	
	@Override
	protected JViewport createViewport(){
		JViewport vp = new JViewport();
		vp.setUI(new RasterViewportUI());
		return vp;
	}
}
