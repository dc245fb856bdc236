/*
 * Adapts an indexed table panel for a data table whose first column holds an address and second a
 * type. Pressing Enter on a valid row inserts a new row after it, with the next address and the
 * same type, then selects and scrolls to that row, notifies the DataTransferListener and keeps a
 * blank row at the bottom. checkAddress and getNextAddress share the same per-prefix limits,
 * several of them tied to the vmSize given at construction. A lazily built popup menu connects
 * Insert Row and Delete Row to inherited table operations.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * It makes DataTable support IndexedJTablePanel
 * 
 */
public final class DataTableIndexedJTablePanel extends IndexedJTablePanel {
	
	private static final long serialVersionUID = 8549019603831812504L;

	//Local logo VM size
	private int vmSize;
	
	private DataTransferListener listener;
	
	/**
	 * Index of the row most recently inserted by Enter; it can also be read and overwritten from
	 * outside through the accessor pair at the end.
	 */
	private int lastActualRow;
	
	public DataTableIndexedJTablePanel(RasterJTable jTable, int maxTableLine,
			int vmSize, DataTransferListener listener) {
		super(jTable, maxTableLine);
		
		this.vmSize = vmSize;
		
		this.listener = listener;
	}
	
	/**
	 * Always false, because trailing blank rows are added here by appendBlankRow instead.
	 */
	protected boolean lastRowNeedInsert() {
		return false;
	}
	
	protected LogoJPopupMenu getPopupMenu() {
		// The menu is built once on first request and then reused; the Insert item acts on
		// whichever row is selected at the moment it is clicked.
		if (null == fPopupMenu) {
			fPopupMenu = new LogoJPopupMenu();
			
			LogoJMenuItem insertItem = new LogoJMenuItem(Language.getString(
					"ethernet.connectionConfigurePanel.insertRow", "Insert Row"));
			insertItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int selectedRow = fTable.getSelectedRow();
	                insertAfterCurrentRow(selectedRow);
				}
	        });
			LogoJMenuItem deleteItem = new LogoJMenuItem(Language.getString(
					"ethernet.connectionConfigurePanel.deleteRow", "Delete Row"));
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

	/**
	 * Returns false and leaves the table unchanged when the row's address fails checkAddress or
	 * its type cell is null. Otherwise the new row copies the type, takes the next address and
	 * leaves its other two cells null; for example a row V3.7 yields V4.0 below it when vmSize is
	 * above 4.
	 */
	protected final boolean insertEnterAfterCurrentRow(int selectedRow) {
		String address = (String) fTable.getValueAt(selectedRow, 0);
		Object type = fTable.getValueAt(selectedRow, 1);
		
		if (checkAddress(address) && (type != null)) {
			// Only reached after checkAddress has passed, so the integer parsing inside
			// getNextAddress sees a well-formed, in-range address.
			String nextAddr = getNextAddress(address);
			addRowIntoJTable(selectedRow + 1,
					new Object[] {nextAddr, type, null, null});
			
			lastActualRow = selectedRow + 1;
			
				// Selects every column of the new row and scrolls to it, so typing continues on
				// that row.
				fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
				fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
				Rectangle rect = fTable.getCellRect(selectedRow + 1, 0, true);
				fTable.scrollRectToVisible(rect);
		
			listener.changeToBeDoneInLogo();
			// Runs after the insert, so if the new row is now the table's final row a blank row is
			// added beneath it.
			appendBlankRow(selectedRow + 1);
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only for the last column of a row that has nothing but null cells below it; rows that
	 * exist but are blank still count as past the end.
	 */
	protected boolean isLastLowerRightCorner(int selectedRow, int selectedColumn) {
		return isActualLastRow(selectedRow) 
			&& (selectedColumn == fTable.getColumnCount() - 1);
	}
	
	/**
	 * A row counts as the actual last row when every cell of every row below it is null; the
	 * table's final row always qualifies because the loops do not run.
	 */
	private boolean isActualLastRow(int selectedRow) {
		for (int i = selectedRow + 1; i < fTable.getRowCount(); i++) {
			for (int j = 0; j < fTable.getColumnCount(); j++) {
				if (fTable.getValueAt(i, j) != null) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Adds a default row only when the given row is the table's final row and nothing follows it,
	 * so no row is added while any row, blank or not, exists beneath it.
	 */
	protected void appendBlankRow(int selectedRow) {
		if (isActualLastRow(selectedRow) && (selectedRow == fTable.getRowCount() - 1)) {
			addRowIntoJTable(selectedRow + 1, defaultDataArray());
		}
	}
	
	/**
	 * Bit addresses V<byte>.<bit> step the bit, then roll to bit 0 of the next byte, then wrap to
	 * V0.0, keeping the case of the first letter. Prefixed addresses step by their width (1 for
	 * VB, IB, QB and MB, 2 for VW, 4 for VD) and wrap to offset 0 past the limit: with vmSize 100,
	 * VW98 becomes 100, above 98, so the result is VW0.
	 */
	private String getNextAddress(String address) {
		String lowerAddress = address.toLowerCase();
		int add = 0;
		int subAdd = 0;
		int maximunAdd = 0;
    	if (lowerAddress.startsWith("v") && (lowerAddress.indexOf(".") != -1)) {
    		String type = address.substring(0, 1);
    		add = Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf(".")));
    		subAdd = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf(".") + 1));
    		maximunAdd = getVMSize() - 1;
    		
    		// checkAddress rejects bit 8 through its pattern, so V5.7 falls through to V6.0.
    		if (checkAddress(type + add + "." + (subAdd + 1))) {
    			return type + add + "." + (subAdd + 1);
    		} else if (checkAddress(type + (add +1) + ".0")) {
    			return type + (add +1) + ".0";
    		} else {
    			return type + "0.0";
    		}
    	} else {
    		String type = address.substring(0, 2);
    		add = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length()));
    		
    		if (lowerAddress.startsWith("vb")) {
    			add++;
        		maximunAdd = getVMSize() - 1;
    		} else if (lowerAddress.startsWith("vw")) {
    			add = add + 2;
        		maximunAdd = getVMSize() - 2;
    		} else if (lowerAddress.startsWith("vd")) {
    			add = add + 4;
    			maximunAdd = getVMSize() - 4;
            } else if (lowerAddress.startsWith("ib")) {
            	add++;
            	maximunAdd = 2;
            } else if (lowerAddress.startsWith("qb")) {
            	add++;
            	maximunAdd = 2;
            } else if (lowerAddress.startsWith("mb")) {
            	add++;
            	maximunAdd = 7;
            }
    		
    		if (add <= maximunAdd) {
    			return type + add;
    		} else {
    			return type + 0;
    		}
    	}
	}

	private boolean checkAddress(String address) {
		if (Util.isEmptyString(address)) {
			return false;
		}
			
		// The whole string must match one of three forms, V<n>.<bit 0-7>, VB/VW/VD<n> or
		// IB/QB/MB<n>, with each letter allowed in either case.
		String rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)";
		Pattern pattern = Pattern.compile(rex);
		Matcher matcher = pattern.matcher(address);
		boolean matched = matcher.matches();
		if (!matched) {
			return false;
		}
		
		String lowerAddress = address.toLowerCase();
		int add = 0;
		int maximunAdd = 0;
    	// Limits mirror getNextAddress: the V byte and VB end at vmSize-1, VW at vmSize-2 and VD
    	// at vmSize-4 so the whole value fits, IB and QB at 2, MB at 7; for example vmSize 100
    	// accepts VD96 but rejects VD97.
    	if (lowerAddress.startsWith("v") && (lowerAddress.indexOf(".") != -1)) {
    		add = Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf(".")));
    		maximunAdd = getVMSize() - 1;
    	} else {
    		add = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length()));

    		if (lowerAddress.startsWith("vb")) {
        		maximunAdd = getVMSize() - 1;
    		} else if (lowerAddress.startsWith("vw")) {
        		maximunAdd = getVMSize() - 2;
    		} else if (lowerAddress.startsWith("vd")) {
    			maximunAdd = getVMSize() - 4;
            } else if (lowerAddress.startsWith("ib")) {
            	maximunAdd = 2;
            } else if (lowerAddress.startsWith("qb")) {
            	maximunAdd = 2;
            } else if (lowerAddress.startsWith("mb")) {
            	maximunAdd = 7;
            }
    	}
    	
    	if (add <= maximunAdd) {
    		return true;
    	} else {
    		return false;
    	}
	}

	private int getVMSize() {
		return vmSize;
	}
	
	public int getLastActualRow() {
		return lastActualRow;
	}
	
	public void setLastActualRow(int lastActualRow) {
		this.lastActualRow = lastActualRow;
	}
}
