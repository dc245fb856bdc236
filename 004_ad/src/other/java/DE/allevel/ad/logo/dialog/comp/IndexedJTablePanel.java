/*
 * Wraps a RasterJTable in a scroll pane with a numbered row header, an ID corner label and a
 * right-click menu, and keeps the table's DefaultTableModel and the header's list of numbers the
 * same length as rows are added and removed. The constructor configures the table before building
 * the scroll pane, because the header takes its row height and renderer from the table. Most row
 * insertions go through addRowIntoJTable, which enforces the fMaxTableLine limit. Enter, Insert,
 * Delete, right-click and header clicks either change the selection or call the shared add and
 * delete methods. Subclasses supply the contents of new rows through defaultDataArray.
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

public class IndexedJTablePanel extends  JScrollPane
{
	/**
	 * Upper bound on the row count, checked by addRowIntoJTable, EnterKeyAction, the Insert key
	 * and lastRowNeedInsert.
	 */
	private  int fMaxTableLine;
	protected RasterJTable fTable;
	
	private LogoJPopupMenu fPopupMenu;
	/**
	 * Its DefaultListModel holds the numbers 1..n, one per table row, so the header shows
	 * positions and not row identities.
	 */
	private JList fRowHeader;
	private JPanel fTopLeftConner;

	/**
	 * Point of the most recent click of any button on the table, in table coordinates.
	 */
	private Point	fClickedPoint;
	/**
	 * Anchor row for shift-click and drag range selection in the header; -1 until a header press
	 * sets it, and range-checked before each use.
	 */
	private int lastClickedLine =-1;
	
	public IndexedJTablePanel( RasterJTable jTable, int maxTableLine)
	{
		fMaxTableLine =maxTableLine ;
		// Order matters: initScrollPanel reads fTable's row height and builds the renderer from
		// fTable, so the table must be set first.
		initialTable(jTable);
		initScrollPanel();
		initTableCellLisener();
	}
	
	public void setRowHeight(int rowHeight)
	{
		fTable.setRowHeight(rowHeight);
		// The header cell height includes the table's row margin minus one; with a margin of 1, a
		// row height of 18 gives header cells of 18, so the numbers stay level with their rows.
		fRowHeader.setFixedCellHeight(rowHeight + (fTable.getRowMargin() - 1));
	}
	
	public void setColumnWidth(int columnIndex, int rasterSize)
	{
		fTable.getColumnModel().getColumn(columnIndex).setPreferredWidth(LayoutUtils.getRasterSize(rasterSize));
	}
	
	@SuppressWarnings("serial")
	private void initTableCellLisener()
	{
		// The action appends a default row only while the last row differs from defaultDataArray,
		// which leaves a blank row at the bottom for new input.
		Action action = new AbstractAction()
	      {
	         public void actionPerformed(ActionEvent e)
	         {
	            if(lastRowNeedInsert())
	            {
	            	addRowIntoJTable(fTable.getRowCount(),defaultDataArray());
	            }
	         }
	      };
	      
	      new TableCellListener(fTable, action);
	}

	@SuppressWarnings({"rawtypes","serial"})
	private void initScrollPanel()
	{
		DefaultListModel listModel = new DefaultListModel();
		fRowHeader = new JList(listModel);
		fRowHeader.setBackground(LogoTableUI.TABLE_BACKGROUND);
		fRowHeader.setUI(new RasterListUI(fMaxTableLine,fTable.getRowHeight()));
		fRowHeader.addKeyListener(new RowHeaderKeyAdapter());
		RowHeaderMouseAdapter mouseAdapter = new RowHeaderMouseAdapter();
		fRowHeader.addMouseListener(mouseAdapter );
		fRowHeader.addMouseMotionListener(new RowHeaderMouseMotionAdapter());
		fRowHeader.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fRowHeader.setFixedCellWidth(LayoutUtils.RASTER_1);
		// Fixed height applies until setRowHeight is called, which recomputes it from the table.
		fRowHeader.setFixedCellHeight(19);
		fRowHeader.setCellRenderer(new RowHeaderRenderer(fTable));

		JPanel cornorPanel =createCornor();
		fTopLeftConner = cornorPanel;
		fTopLeftConner.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
		
		// JScrollPane creates the row header viewport through createViewport, so it also gets
		// RasterViewportUI.
		setRowHeaderView(fRowHeader);
		setCorner(JScrollPane.UPPER_LEFT_CORNER, fTopLeftConner);
		setBackground(new Color(226,226,226));
		setWheelScrollingEnabled(true);
		setViewportView(fTable);
	}
	/**
	 * Protected so subclasses can supply another upper-left corner; the label text is localized
	 * and falls back to "ID".
	 */
	protected  JPanel createCornor()
	{
		JPanel cornorPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		cornorPanel.setLayout(layout);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor  = GridBagConstraints.CENTER;
		cornorPanel.setBackground(new Color(226,226,226));
		JLabel label = new JLabel(Language.getString("panel.tablePanel.ID", "ID"));
		cornorPanel.add(label,cons);
		return cornorPanel;
	}
	/**
	 * Returns true when the row count is below the limit and any cell of the last row differs from
	 * the default row. Example: defaults {null, 0} and last row {null, 5} give true at column 1,
	 * while a null default array makes any non-null cell count as a difference.
	 */
	private boolean lastRowNeedInsert()
	{
		boolean ret = false;
		int lastRow = fTable.getRowCount();
		if(fMaxTableLine != lastRow)
		{
			Object[] checkObjects = defaultDataArray();
			for(int i=0;i<fTable.getColumnCount();i++)
			{
				Object val = fTable.getValueAt(lastRow-1,i);
				if(checkObjects == null)
				{
					if(fTable.getValueAt(lastRow-1,i)!=null)
					{
						ret = true;
						return ret;
					}
				}
				else
				{
					if(checkObjects[i]== null && checkObjects[i] != val)
					{
						ret = true;
						return ret;
					}
					else if(checkObjects[i] != null && !(checkObjects[i]).equals(val))
					{
						ret = true;
						return ret;
					}
				}
			}
		}
		return ret;
	}
	@SuppressWarnings("serial")
	private void initialTable(RasterJTable jTable)
	{
		fTable = jTable;
		fTable.setCellSelectionEnabled(true);
		fTable.getTableHeader().setReorderingAllowed(false);   
		fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		Action handleEnter = new EnterKeyAction();
		// getInputMap() is the WHEN_FOCUSED map, so while the table has focus Enter runs
		// EnterKeyAction in place of JTable's own Enter binding.
		fTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "handleEnter");
		fTable.getActionMap().put("handleEnter", handleEnter);
		// The same Delete/Insert handler is attached to both the table and the row header, so the
		// keys work from either one.
		fTable.addKeyListener(new RowHeaderKeyAdapter());
		fTable.addKeyListener(new IndexJTableKeyAdapter());

		fTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				fClickedPoint = e.getPoint();
				if(e.getButton() == MouseEvent.BUTTON3)
				{
					int rowNumber = fTable.rowAtPoint(e.getPoint());
					// A right-click outside the current selection selects that whole row first, so
					// the menu's Delete acts on the clicked row.
					if(!fTable.isRowSelected(rowNumber))
					{
						fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
						fTable.setRowSelectionInterval(rowNumber,rowNumber);
					}
					getPopupMenu().show(fTable, e.getX(), e.getY());
				}
			}
		});
		
		fTable.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if("RasterTableChanged".equals(evt.getPropertyName()))
				{
					// Repaints the whole scroll pane and not only the table, so the header and
					// corner follow table changes.
					IndexedJTablePanel.this.repaint();
				}
			}
		});
	}
	/**
	 * Hook for subclasses; the null returned here makes DefaultTableModel add a row of null cells.
	 */
	protected Object[] defaultDataArray()
	{
		return null;
	}
	/**
	 * A negative selectedRow appends at the end, and the last row is then selected. At the row
	 * limit nothing is inserted, but the row at selectedRow is still selected and scrolled into
	 * view.
	 */
	protected void insertBeforeCurrentRow(int selectedRow)
	{
		addRowIntoJTable(selectedRow,defaultDataArray());
		if(selectedRow < 0)
			selectedRow = fTable.getRowCount()-1;
		fTable.setRowSelectionInterval(selectedRow,selectedRow);
		fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
		Rectangle rect = fTable.getCellRect(selectedRow, 0, true);
		fTable.scrollRectToVisible(rect);
	}
	/**
	 * Inserts below selectedRow and selects the whole new row; with selectedRow -1 the row goes in
	 * at index 0.
	 */
	protected void insertAfterCurrentRow(int selectedRow)
	{
		addRowIntoJTable(selectedRow+1,defaultDataArray());
		fTable.setRowSelectionInterval(selectedRow+1,selectedRow+1);
		fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
		Rectangle rect = fTable.getCellRect(selectedRow+1, 0, true);
		fTable.scrollRectToVisible(rect);
	}
	
	/**
	 * Built once on first use and reused afterward. Insert takes the row under the location the
	 * menu reports, so a point below the last row gives -1 and appends.
	 */
	private LogoJPopupMenu	getPopupMenu( ) {
		if(fPopupMenu==null) {
			fPopupMenu = new LogoJPopupMenu();
			LogoJMenuItem insertItem = new LogoJMenuItem( Language.getString( "ethernet.connectionConfigurePanel.insertRow", "Insert Row" ));
			insertItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int selectedRow = fTable.rowAtPoint(fPopupMenu.getPopUpLocation());
					insertBeforeCurrentRow(selectedRow);
				}
			});
			LogoJMenuItem deleteItem = new LogoJMenuItem( Language.getString( "ethernet.connectionConfigurePanel.deleteRow", "Delete Row" ));
			deleteItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteSelectedRowsFromJTable();
				}
			});
			fPopupMenu.add( insertItem );
			fPopupMenu.add( deleteItem );
		}
		return fPopupMenu;
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	public void addRowIntoJTable(int row,Object[] data)
	{
		// The limit is checked against the model's count before inserting, so at fMaxTableLine
		// rows the error is shown and neither model changes.
		if(((DefaultTableModel)fTable.getModel()).getRowCount()>=fMaxTableLine)
		{
			LogoError le = new LogoError(Language.getString("dialog.table.reachMaxLine", "The number of lines must not exceed "+fMaxTableLine+".", Integer.toString(fMaxTableLine)));
			le.display();
			return;
		}
		
		if(row<0)
		{
			((DefaultTableModel)fTable.getModel()).addRow(data);
		}
		else
		{
			((DefaultTableModel)fTable.getModel()).insertRow(row, data);
		}
		// The new count is always appended to the header whatever the insert position. Example:
		// header [1,2,3], insert at 0 gives 4 rows and header [1,2,3,4].
		JList headerList = (JList) getRowHeader().getView();
		((DefaultListModel)headerList.getModel()).addElement(fTable.getRowCount());
	}
	
	public void clearData()
	{
		// Each deleteRow also drops the last header number, so both end empty.
		while(getRowCount()>0)
		{
			deleteRow(0);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void deleteSelectedRowsFromJTable()
	{
		// The editor is removed first so that a pending edit is not written into a row that shifts
		// or disappears.
		fTable.removeEditor();		
		// The row above the first selected row, or 0, gets the selection afterward. Example:
		// selected rows 2 and 3 of 5 give 1.
		int firstRowNumber = ((fTable.getSelectedRow() != -1) && (fTable.getSelectedRow()!=0)) ? fTable.getSelectedRow()-1:0;
		// getSelectedRow returns the lowest selected index, and removing a row shifts the later
		// selected indices down, so the loop deletes the selected rows one at a time until none
		// remain selected.
		while (fTable.getSelectedRow() != -1)
		{
			if(fTable.getEditingRow()==fTable.getSelectedRow())
			{
				fTable.getCellEditor().stopCellEditing();
			}
			((DefaultTableModel) fTable.getModel()).removeRow(fTable.getSelectedRow());
			// When the table empties, a default row is added directly, bypassing the limit, and
			// the header keeps its single number, so at least one row always remains.
			if(fTable.getRowCount()==0)
			{
				((DefaultTableModel)fTable.getModel()).addRow(defaultDataArray());
			}
			else
			{
				JList headerList = (JList) getRowHeader().getView();
				((DefaultListModel)headerList.getModel()).removeElementAt(headerList.getModel().getSize()-1);
			}
		}
		fTable.setRowSelectionInterval(firstRowNumber, firstRowNumber);
	}
	
	@SuppressWarnings("rawtypes")
	public void deleteRow(int row)
	{
		((DefaultTableModel) fTable.getModel()).removeRow(row);
		// Removes the last header number and not the one at row, since the header shows positions
		// 1..n.
		JList headerList = (JList) getRowHeader().getView();
		((DefaultListModel)headerList.getModel()).removeElementAt(headerList.getModel().getSize()-1);
	}
	
	public void setCellEditor(int columnIndex,TableCellEditor editor)
	{
		fTable.getColumnModel().getColumn(columnIndex).setCellEditor(editor);
	}
	
	public int getRowCount()
	{
		return fTable.getRowCount();
	}
	
	public RasterJTable getTable()
	{
		return fTable;
	}
	
	public Point getClickedPoint()
	{
		return fClickedPoint;
	}
	
	@SuppressWarnings({"rawtypes","serial"})
	class RowHeaderRenderer extends JPanel implements ListCellRenderer
	{
		private JLabel label;
		
		RowHeaderRenderer(JTable table)
	     {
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
	       cons.anchor  = GridBagConstraints.CENTER;
	       label = new JLabel();
	       add(label,cons);
	     }

		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// One panel is reused for every header cell; only the label text changes, and null
			// shows as empty.
			label.setText((value == null) ? "" : value.toString());
		    return this;
		}
	}
	
	
	@SuppressWarnings("serial")
	class EnterKeyAction extends AbstractAction {
	    public void actionPerformed(ActionEvent e){
	    	int selectedRow = fTable.getSelectedRow();
	    	int selectedColumn = fTable.getSelectedColumn();
			if(fTable.getEditorComponent() != null)
			{
				// Commits any open edit before the selection moves away from the cell.
				fTable.getCellEditor().stopCellEditing();		
			}
				
			Rectangle rect = null;
			if(selectedRow == fTable.getRowCount() -1 && selectedColumn == fTable.getColumnCount() - 1)
			{
				// Checking the limit here avoids the error dialog from addRowIntoJTable; at the
				// limit Enter wraps instead.
				if( fTable.getRowCount() < fMaxTableLine)
				{
		    		insertAfterCurrentRow(selectedRow);
					fTable.setRowSelectionInterval(selectedRow+1,selectedRow+1);
					// insertAfterCurrentRow selected every column, so this narrows the selection
					// to the first cell of the new row.
					fTable.setColumnSelectionInterval(0, 0);
					rect = fTable.getCellRect(selectedRow+1, 0, true);
				}
				else
				{
					fTable.setRowSelectionInterval(0,0);
					fTable.setColumnSelectionInterval(0, 0);
					rect = fTable.getCellRect(0, 0, true);
				}
			}
			else if(selectedColumn < fTable.getColumnCount() -1)
			{
				fTable.setColumnSelectionInterval(selectedColumn+1, selectedColumn+1);
				fTable.setRowSelectionInterval(selectedRow,selectedRow);
				rect = fTable.getCellRect(selectedRow, selectedColumn+1, true);
			}
			else
			{
				fTable.setRowSelectionInterval(selectedRow+1,selectedRow+1);
				fTable.setColumnSelectionInterval(0, 0);
				rect = fTable.getCellRect(selectedRow+1, 0, true);
			}
			if(rect != null)
			{
				fTable.scrollRectToVisible(rect);
			}
	    }
	}
	
	@SuppressWarnings({"rawtypes","serial"})
	class RowHeaderMouseAdapter extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
	        int index = ((JList)e.getSource()).locationToIndex(e.getPoint());
	        if(index<0)
	        {
	        	return;
	        }
	        // Header values are 1-based, so subtracting one gives the table row index.
	        int rowNumber = Integer.valueOf(((JList)e.getSource()).getModel().getElementAt(index).toString())-1;
	        if(e.getButton() ==  MouseEvent.BUTTON3)
	        {
				if(!fTable.isRowSelected(rowNumber))
				{
					fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
					fTable.setRowSelectionInterval(rowNumber,rowNumber);
				}
				getPopupMenu().show(fTable, e.getX(), e.getY());
	        }
	        else if(e.getModifiersEx() == 64)
	        {
				// Shift-click selects from the anchor to this row; a missing or out-of-range
				// anchor collapses the range to the clicked row alone.
				int anchor = (lastClickedLine < 0 || lastClickedLine >= fTable.getRowCount()) ? rowNumber : lastClickedLine;
				fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
				fTable.setRowSelectionInterval(anchor,rowNumber);
	        }
	        else if(e.getModifiersEx() == 128)
	        {
	        	if(fTable.isRowSelected(rowNumber))
	        	{
	        		fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
	        		fTable.removeRowSelectionInterval(rowNumber, rowNumber);
	        	}
	        	else
	        	{
	        		fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
					fTable.addRowSelectionInterval(rowNumber,rowNumber);
	        	}
	        	// The header point is used against the table, which relies on header cells lining
	        	// up with table rows.
	        	lastClickedLine = fTable.rowAtPoint(e.getPoint());
	        }
	        else
	        {
				fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
				fTable.setRowSelectionInterval(rowNumber,rowNumber);
				lastClickedLine = fTable.rowAtPoint(e.getPoint());
	        }
		}
		
		public void mousePressed(MouseEvent e)
		{
	        int index = ((JList)e.getSource()).locationToIndex(e.getPoint());
	        if(index<0)
	        {
	        	return;
	        }
	        // Shift plus button-1 during a press keeps the existing anchor, so the following
	        // shift-click can extend from it.
	        if(e.getModifiersEx() == (1088))
	        {
	        	return;
	        }
	        lastClickedLine = fTable.rowAtPoint(e.getPoint());		
		}
		
		public void mouseDragged(MouseEvent e)
		{
	        int index = ((JList)e.getSource()).locationToIndex(e.getPoint());
	        int rowNumber =fTable.rowAtPoint(e.getPoint());
	        if( index<0 ||rowNumber<-1||(rowNumber >= fTable.getRowCount()))
	        {
	        	return;
	        }
	        	
			fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
	        fTable.setRowSelectionInterval(lastClickedLine,rowNumber);
		}
	}
	
	@SuppressWarnings({"rawtypes","serial"})
	class RowHeaderMouseMotionAdapter extends MouseMotionAdapter
	{
		// While dragging over the header, selects whole rows from the anchor to the row under the
		// pointer and ignores points outside the table's rows.
		public void mouseDragged(MouseEvent e)
		{
	        int index = ((JList)e.getSource()).locationToIndex(e.getPoint());
	        int rowNumber =fTable.rowAtPoint(e.getPoint());
	        if( index<0 ||rowNumber<0||(rowNumber >= fTable.getRowCount()))
	        {
	        	return;
	        }
	        	
			fTable.setColumnSelectionInterval(0, fTable.getColumnCount()-1);
			int anchor = (lastClickedLine < 0 || lastClickedLine >= fTable.getRowCount()) ? rowNumber : lastClickedLine;
	        fTable.setRowSelectionInterval(anchor,rowNumber);
		}
		
	}
	
	@SuppressWarnings("serial")
	class RowHeaderKeyAdapter extends KeyAdapter
	{
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_DELETE)
			{
				// Rows are deleted only when every column is selected, as after a header click, so
				// Delete on a cell selection does not remove rows.
				if(fTable.getSelectedColumnCount() == fTable.getColumnCount())
				{
					deleteSelectedRowsFromJTable();
				}
			}
			else if(e.getKeyCode() == KeyEvent.VK_INSERT)
			{
				// With no selected row, the -1 makes insertBeforeCurrentRow append at the end.
				if((fTable.getRowCount() < fMaxTableLine ))
				{

					int selectedRow = fTable.getSelectedRow();
					insertBeforeCurrentRow(selectedRow);
				}
			}

			super.keyPressed(e);
		}
	}
	@SuppressWarnings("serial")
	class IndexJTableKeyAdapter extends KeyAdapter
	{	

		public void keyTyped(KeyEvent e)
		{
			if((Character.isDigit(e.getKeyChar())))
			{
				int column = fTable.getSelectedColumn();
		   		int row = fTable.getSelectedRow();
				
				TableCellEditor cellEditor = fTable.getCellEditor(row, column);
				// A digit typed on a spinner cell that does not yet have focus becomes the
				// spinner's value, and focus moves to it so typing can continue there.
				if(cellEditor instanceof SpinnerCellEditor && !((SpinnerCellEditor)cellEditor).getComponent().hasFocus())
				{
		   			int numberKey = Integer.valueOf(String.valueOf(e.getKeyChar()));
		   			((SpinnerCellEditor)cellEditor).getComponent().setValue(numberKey);
		   			((SpinnerCellEditor)cellEditor).getComponent().requestFocus();
				}
			}
		}
	}
	
	public RasterJTable	getfTable()
	{
		return this.fTable;
	}

	public int getfMaxTableLine()
	{
		return this.fMaxTableLine;
	}

	/**
	 * Overrides the JScrollPane factory so every viewport it creates, including the row header's,
	 * uses RasterViewportUI.
	 */
	protected JViewport createViewport()
	{
		JViewport viewport = new JViewport();
		viewport.setUI(new RasterViewportUI());
		return viewport;
		
	}
}
