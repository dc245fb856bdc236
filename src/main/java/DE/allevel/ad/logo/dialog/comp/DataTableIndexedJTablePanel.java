package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 1. The last row is not fixed. 2. The new row is added by default. A blank row appears when last
 * row is not null and the row is the last row. 3. Address column acts as continuous values, such
 * as VB1, appears in first row, and when add a new row, VB2 will be added in the next row. The type
 * column can be configured by users.
 * 
 */
public final class DataTableIndexedJTablePanel extends IndexedJTablePanel {

    private static final long serialVersionUID = 8549019603831812504L;

    // Indicates the size of Vm area of the logo.
    private int vmSize;

    private DataTransferListener listener;
    
    private int lastActualRow;
    
    private Hardware hardware;

    // Constructor
    public DataTableIndexedJTablePanel(RasterJTable jTable, int maxTableLine, int vmSize, DataTransferListener listener,Hardware hardware) {
        // Without a hardware object, VX and VR addresses are never accepted and all V sizes come
        // from vmSize.
        super(jTable, maxTableLine);
        this.vmSize = vmSize;
        this.listener = listener;
        this.hardware=hardware;
    }
    // Constructor
    public DataTableIndexedJTablePanel(RasterJTable jTable, int maxTableLine, int vmSize, DataTransferListener listener) {
        super(jTable, maxTableLine);
        this.vmSize = vmSize;
        this.listener = listener;
    }

    /**
     * Override the lastRow, this table doesn't need the lastRow.
     */
    protected boolean lastRowNeedInsert() {
        // No permanent trailing blank row; appendBlankRow adds one only when needed.
        return false;
    }

    /**
     * JPopupMenu of the table.
     * 
     * Insert Row: insert a new row after current row. Delete Row: delete selected row.
     * 
     * @return JPopupMenu
     */
    protected LogoJPopupMenu getPopupMenu() {
        // Init.
        if (fPopupMenu == null) {
            fPopupMenu = new LogoJPopupMenu();
            LogoJMenuItem insertItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.insertRow",
                    "Insert Row"));
            insertItem.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The new row goes below this row and is validated against it.
                    int selectedRow = fTable.getSelectedRow();
                    //Insert a new row after the current row.
                    insertAfterCurrentRow(selectedRow);
                }
            });

            LogoJMenuItem deleteItem = new LogoJMenuItem(Language.getString("ethernet.connectionConfigurePanel.deleteRow",
                    "Delete Row"));
            deleteItem.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    deleteSelectedRowsFromJTable();

                }
            });

            fPopupMenu.add(insertItem);
            fPopupMenu.add(deleteItem);
        }
        return fPopupMenu;
    }

    /**
     * Inserts a row with the next address after the current row.
     * 
     * @see DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel#insertEnterAfterCurrentRow(int)
     */
    protected final boolean insertEnterAfterCurrentRow(int selectedRow) {
        // Column 0 holds the address and column 1 the type.
        String address = (String) fTable.getValueAt(selectedRow, 0);
        Object type = fTable.getValueAt(selectedRow, 1);
        // gets the first error checking result,
        // if error,do nothing
        // if no error,insert a new entry after this row.
        // if no data,do nothing.
        if (checkAddress(address) && type != null) {
            // insert a new entry after the current row.
            String nextAddr = getNextAddress(address);
            // The new row copies the type, and the last two columns start empty.
            addRowIntoJTable(selectedRow + 1, new Object[] { nextAddr, type, null, null });
            lastActualRow = selectedRow + 1;
            // set to select the new row.
            fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
            fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
            fTable.scrollRectToVisible(fTable.getCellRect(selectedRow + 1, 0, true));
            // mark the data as changed.
            listener.changeToBeDoneInLogo();

            // Adds a blank row below the new one only if it ended up last.
            appendBlankRow(selectedRow + 1);

            return true;
        } 
        return false;
    }

    /**
     * Returns whether current selected row is the last row.
     * 
     * @param selectedRow
     *            the index of current selected row
     * @param selectedColumn
     *            the index of current column
     * @return Boolean
     */
    protected boolean isLastLowerRightCorner(int selectedRow, int selectedColumn) {
        // judged by the data in the following rows, not by the row index.
        return isActualLastRow(selectedRow) && selectedColumn == fTable.getColumnCount() - 1;
    }

    /**
     * Returns whether current selected row is the actual last row. In other words, whether the rest
     * of the table doesn't have any data in any cell.
     * 
     * @param selectedRow
     *            the index of current selected row
     * @return Boolean
     */
    private boolean isActualLastRow(int selectedRow) {
        // Any non-null cell counts as data, including an empty string.
        for (int curr = selectedRow + 1; curr < fTable.getRowCount(); curr++) {
            for (int col = 0; col < fTable.getColumnCount(); col++) {
                if (fTable.getValueAt(curr, col) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * If current row is the last row, after the data on the last row entered completely, insert the
     * last row as blank row into the table.
     * 
     * @param selectedRow
     *            int
     */
    protected void appendBlankRow(int selectedRow) {
        // the row after selected row need to be inserted,
        // only when the selected row is the last row.
        if (isActualLastRow(selectedRow) && selectedRow == (fTable.getRowCount() - 1)) {
            // insert a new row after the selected row only when the table has not reached
            // it's max row count.
            if (fTable.getRowCount() < getfMaxTableLine()) {
                // A blank row is added only when the selected row is both the physical last row
                // and has nothing below it, and only while the table is under its maximum row
                // count.
                addRowIntoJTable(selectedRow + 1, defaultDataArray());
            }
        }
    }

    /**
     * Returns the address that follows the given one, wrapping to offset 0 when the next one is
     * out of range. The input must already pass checkAddress. The prefix keeps its original case.
     * Examples: V10.3 gives V10.4; V10.7 gives V11.0; VW4 gives VW6; VD8 gives VD12; IB2 gives
     * IB0.
     */
    private String getNextAddress(String address) {
        String lowerAddress = address.toLowerCase();
        int add = 0;
        int subAdd = 0;
        int maximunAdd = 0;
        String type;
        if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                type = address.substring(0, 2);
                add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
            } else {
                type = address.substring(0, 1);
                add = Integer.parseInt(lowerAddress.substring(1, lowerAddress.indexOf(".")));
            }
            subAdd = Integer.parseInt(lowerAddress.substring(lowerAddress.indexOf(".") + 1));
            maximunAdd = getVMSize(lowerAddress) - 1;
            // A bit above 7 fails the pattern in checkAddress, so .7 rolls over to bit 0 of the
            // next byte.
            if (checkAddress(type + add + "." + (subAdd + 1))) {
                return type + add + "." + (subAdd + 1);
            }
                else if (checkAddress(type + (add + 1) + "." + 0)) {
                    // last bit of the byte reached, go on with the next byte.
                    return type + (add + 1) + "." + 0;
                } else {
                    // if reach the limit of the address type, return the first
                    // one adress.
                    return type + "0" + "." + "0";
                }
        }
            else {
                if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                    // VX and VR addresses have a three-letter prefix, such as VXB, before the
                    // number.
                    type = address.substring(0, 3);
                    add = Integer.parseInt(lowerAddress.substring(3, lowerAddress.length()));
                } else {
                    type = address.substring(0, 2);
                    add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.length()));
                }

                // The step equals the width of the access: 1 for byte, 2 for word, 4 for double
                // word.
                if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb")) {
                    add += 1;
                    maximunAdd = getVMSize(lowerAddress) - 1;
                } else if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
                    add += 2;
                    // A word must fit inside the area, so its last valid start is size - 2. With a
                    // size of 850, VW848 is the limit and VW848 wraps to VW0.
                    maximunAdd = getVMSize(lowerAddress) - 2;
                } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
                    add += 4;
                    maximunAdd = getVMSize(lowerAddress) - 4;
                } else if (lowerAddress.startsWith("ib")) {
                    add += 1;
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("qb")) {
                    add += 1;
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("mb")) {
                    add += 1;
                    maximunAdd = 7;
                }

                if (add <= maximunAdd) {
                    return type + add;
                } else {
                    return type + 0;
                }
            }
    }

    /**
     * Accepts bit addresses (V<byte>.<0-7>), V byte, word and double-word addresses, and IB, QB
     * and MB bytes. VX and VR forms are accepted only when the hardware supports the V memory
     * extension. The offset must also lie within the range of its area.
     */
    private boolean checkAddress(String address) {
        if (Util.isEmptyString(address)) {
            return false;
        }
        String rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)";
        if (hardware!=null && hardware.supports("supportVMemoryExtension")) {            
            rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)||([Vv][XxRr][0-9]+\\.[0-7])||([Vv][XxRr][BbWwDd][0-9]+)";
        } 
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(address);
        boolean matched = matcher.matches();
        if (matched) {
            String lowerAddress = address.toLowerCase();
            int add = 0;
            int maximunAdd = 0;

            if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
                if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                    add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
                    maximunAdd = getVMSize(lowerAddress) - 1;
                } else {
                    add = Integer.parseInt(lowerAddress.substring(1, lowerAddress.indexOf(".")));
                    // Plain V bit addresses are limited by vmSize.
                    maximunAdd = getVMSize() - 1;
                }

            } else {
                if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                    add = Integer.parseInt(lowerAddress.substring(3, lowerAddress.length()));
                } else {
                    add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.length()));
                }
                if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb")) {
                    maximunAdd = getVMSize(lowerAddress) - 1;
                } else if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
                    maximunAdd = getVMSize(lowerAddress) - 2;
                } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
                    maximunAdd = getVMSize(lowerAddress) - 4;
                } else if (lowerAddress.startsWith("ib")) {

                    // IB and QB accept offsets 0 to 2, and MB accepts offsets 0 to 7.
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("qb")) {

                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("mb")) {

                    maximunAdd = 7;
                }
            }
            if (add <= maximunAdd) {
                return true;
            }
        } 

        return false;
    }

    private int getVMSize() {
        return vmSize;
    }
    
    private int getVMSize(String lowerAddress) {
        // VX and VR areas take their sizes from hardware properties; every other V address uses
        // vmSize.
        if(hardware!=null && hardware.supports("supportVMemoryExtension")){
            if(lowerAddress.startsWith("vx")){
                return hardware.getIntProperty("vxAddress");
            }
            else if(lowerAddress.startsWith("vr")){
                return hardware.getIntProperty("vrAddress");
            }
            else {
                return vmSize ;
            }
        }else{
            return vmSize;
        }
    }

    /**
     * Set on each successful insert and by the setter, and nowhere else.
     */
    public int getLastActualRow() {
        return lastActualRow;
    }

    public void setLastActualRow(int lastActualRow) {
        this.lastActualRow = lastActualRow;
    }

}
