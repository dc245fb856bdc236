/*
 * Base for table panels that edit the list of data transfers held by an EthernetConnection, where
 * each row pairs a local and a remote address with their lengths and a direction. Subclasses
 * supply the column layout through abstract hooks that convert between table rows and
 * EthernetConnection.Transfer objects in both directions. The panel is built either from two
 * wiring diagrams or from a local and a remote device, and the hardware used for address checks is
 * taken from whichever pair was given. A single address handler performs the checks, so its
 * hardware is set for the side being checked before each call.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import sun.swing.DefaultLookup;

public abstract class AbstractDataTransferTablePanel
        extends IndexedJTablePanel
{
    /**
     * Depending on the constructor, either the two devices or the two wiring diagrams are set, and
     * the other pair stays null.
     */
    protected LogoDevice localDevice;

    protected EthernetDevice remoteDevice;

    protected WiringDiagram localwd;

    protected WiringDiagram remotewd;

    /**
     * True only while checkFieldContents is stopping an active cell edit.
     */
    protected boolean tableEditing = false;

    /**
     * Shared by both sides; checkAddressWrap resets its hardware before each check.
     */
    protected AbstractDataTransferAddressHandler addressHandler;

    protected AbstractDataTransferTablePanel( AbstractDataTransferTable table, int maxTableLine,
        AbstractDataTransferAddressHandler addrHandler, WiringDiagram localwd, WiringDiagram remotewd )
    {
        super( table, maxTableLine );
        this.addressHandler = addrHandler;
        this.localDevice = null;
        this.remoteDevice = null;
        this.localwd = localwd;
        this.remotewd = remotewd;
        // The subclass's initTable runs here, inside this constructor and before the subclass's
        // own field initializers, so it must not depend on them. This constructor passes true, and
        // the device constructor passes false.
        initTable( remotewd, true );
    }

    protected AbstractDataTransferTablePanel( AbstractDataTransferTable table, int maxTableLine,
        AbstractDataTransferAddressHandler addrHandler, LogoDevice localDevice, EthernetDevice remoteDevice )
    {
        super( table, maxTableLine );
        this.addressHandler = addrHandler;
        this.localDevice = localDevice;
        this.remoteDevice = remoteDevice;
        this.localwd = null;
        this.remotewd = null;
        // A remote wiring diagram exists only when the remote device is a LogoDevice; otherwise
        // initTable receives null.
        WiringDiagram remoteWD = null;
        if ( remoteDevice != null )
            if ( remoteDevice instanceof LogoDevice )
                remoteWD = ( (LogoDevice) remoteDevice ).getWiringDiagram();
        initTable( remoteWD, false );
    }
    
    protected abstract void initTable( WiringDiagram wd, boolean newVersion );

    protected AbstractTableSpinnerCellEditor createSpinner()
    {
        
        
        // Cell editor for lengths, taking values 1 to 212 in steps of 1, the same 212 as
        // AbstractDataTransferTable.VM_MAX_LENGTH; editing starts on a double click.
        EditableNumericCellSpinner spinner = new EditableNumericCellSpinner();
        spinner.setSpinnerWidth( 4 );
        spinner.setMax( 212 );
        spinner.setMin( 1 );
        spinner.setIncrement( 1 );
        SpinnerCellEditor lengthCellEditor = new SpinnerCellEditor( spinner );
        lengthCellEditor.setClickCountToStart( 2 );
        return lengthCellEditor;
    }
	
    public void storeFieldContents( EthernetConnection fEthernetConnection )
    {
        // Replaces the connection's transfers with one per table row, in row order. Rows for which
        // getTransfer returns null are skipped, and a null connection leaves everything unchanged.
        if ( fEthernetConnection == null ) return;
        fEthernetConnection.clearVMTransaction();
        for ( int i = 0; i < fTable.getRowCount(); ++i )
        {
            EthernetConnection.Transfer transfer = getTransfer(i);    
            if ( transfer != null )
                fEthernetConnection.addVMTransaction( transfer );
        }
    }
    
    protected abstract EthernetConnection.Transfer getTransfer( int i );

    public void loadFieldContents( EthernetConnection fEthernetConnection )
    {
        if ( fEthernetConnection == null ) return;
        // Existing rows are not removed here; clearupFieldContents does that.
        Iterator<EthernetConnection.Transfer> tranfersIterator = fEthernetConnection.getVMTransactions().iterator();
        loadTransfers( tranfersIterator );	
    }

    public void clearupFieldContents()
    {
        // Keeps deleting row 0 until the count reaches zero, so the loop ends only if each
        // deleteRow call removes a row.
        while (fTable.getRowCount()>0)
            deleteRow( 0 );
    }

    public void checkTheFirstRowOfTable()
    {
        // Gives an empty table one row of defaultDataArray values; a table that already has rows
        // is left as it is.
        if ( fTable.getRowCount() < 1 )
        {
            addRowIntoJTable( -1 , defaultDataArray() );
        }
    }

    private void loadTransfers( Iterator<EthernetConnection.Transfer> tranfersIterator )
    {
        while ( tranfersIterator.hasNext() ) 
        {
            EthernetConnection.Transfer transfer = tranfersIterator.next();	
            // Each transfer becomes one row through the subclass's loadRowData, in iteration
            // order.
            Object[] rowData = loadRowData(transfer);
            addRowIntoJTable( -1 , rowData );
        }
    }

    protected abstract Object[] loadRowData(EthernetConnection.Transfer transfer);

    public boolean checkFieldContents()
    {
        // Stopping the editor first commits the value being typed, so the checks below see it.
        if ( fTable.isEditing() )
        {
            tableEditing = true;
            fTable.getCellEditor().stopCellEditing();
        }
        tableEditing = false;

        //~ first check in detail:
        TableTransfer tableTransfer = null;
        for ( int i = 0; i < fTable.getRowCount(); ++i )
        {
            //~ check if row is not empty:
            tableTransfer = getRowData(i);
            // Rows that the subclass reports as null are skipped.
            if ( tableTransfer == null ) continue;

            if ( tableTransfer.getLocalAddress() == null ||
                 tableTransfer.getRemoteAddress() == null ||
                 tableTransfer.getLocalLength() == -1 ||
                 tableTransfer.getRemoteLength() == -1 ||
                 tableTransfer.getDirection() == null )
            {

                Object[] info =
                    { i + 1 };	
                new LogoError(null, "ethernet.ipAndConnectionPanel.emptyVM", "The value in line " + ( i + 1 )
                    + " must not be empty.", info, 2, 0 ).display();
                return false;
            }
            
            //validate the address
            DataTransferValidateResult validateResult = validateTransfer(tableTransfer, getLocalHardware(), getRemoteHardware());
            // Any result other than CORRECT shows its message for the same 1-based line and stops.
            // A return of true means every non-null row passed both checks.
            if ( TransferError.CORRECT  != validateResult.getErrorType() )
            {
                DataTransferErrorMessage.showErrorMessage(i + 1, validateResult);
                return false;
            }
        }
        return true;
    }

    protected abstract TableTransfer getRowData(int i);

    /** 
     * validate the addresses of a transfer against the local and remote hardware
     * @return the validation result
     */
    protected abstract DataTransferValidateResult validateTransfer(
        TableTransfer tableTransfer, Hardware localHardware, Hardware remoteHardware);

    protected TransferError checkAddressWrap(int length, String address, boolean isLocalAddress)
    {
        // Points the shared handler at the hardware of the side being checked before delegating.
        // The handler's checkAddress returns WRONG_LENGTH_RANGE for a length of 0 or less, then
        // checks the address pattern and finally its range.
        if ( isLocalAddress )
        {
            addressHandler.setfHardware(getLocalHardware());
        }
        else
        {
            addressHandler.setfHardware(getRemoteHardware());
        }        
        return addressHandler.checkAddress(length, address, isLocalAddress);
    }

    protected Hardware getLocalHardware()
    {
        // A local device takes precedence over the local wiring diagram.
        return localDevice == null ? localwd.getHardware() : localDevice.getWiringDiagram().getHardware();
    }

    protected Hardware getRemoteHardware()
    {
        Hardware r = null;
        // A remote device that is not a LogoDevice yields null. With no device, the remote wiring
        // diagram is used, and null is returned when neither is set.
        if ( remoteDevice != null )
        {
            if ( remoteDevice instanceof LogoDevice )
                r = ( (LogoDevice) remoteDevice ).getWiringDiagram().getHardware();
        }
        else if ( remotewd != null )
            r = remotewd.getHardware();
        return r;
    }

    protected String getDestnationStr( boolean local )
    {
        // Maps the side flag to the word "local" or "remote".
        String destination;
        if ( local )
        {
            destination = "local";
        }
        else
        {
            destination = "remote";
        }
        return destination;
    }

    @Override
    protected void insertAfterCurrentRow( int selectedRow )
    {
        // The new row goes directly below the selection, so selected row 3 inserts at 4. It is
        // then selected across all columns and scrolled into view.
        int insertRow = selectedRow + 1;
        Object[] data = getInsertRowData(insertRow);
        addRowIntoJTable( insertRow, data );
        fTable.setRowSelectionInterval( insertRow, insertRow );
        fTable.setColumnSelectionInterval( 0, fTable.getColumnCount() - 1 );
        Rectangle rect = fTable.getCellRect( insertRow, 0, true );
        fTable.scrollRectToVisible( rect );
    }
    
    protected abstract Object[] getInsertRowData(int insertRow);

    protected String getNextAddress(int insertRow, int addressIndex, int lengthIndex, boolean isLocal)
    {
        // The first row has no predecessor, so its suggested address is empty.
        if ( insertRow == 0 )
            return "";
        else
        {
            // Otherwise the suggestion continues from the previous row's address and length, and a
            // missing length counts as 0.
            String previousLocalAddress = (String) fTable.getValueAt( insertRow - 1, addressIndex );
            Integer previousLength = (Integer) fTable.getValueAt( insertRow - 1, lengthIndex );
            int preIntVal = 0;
            if ( previousLength != null )
                preIntVal = previousLength.intValue();
            return addressHandler.getNextAddress(previousLocalAddress, preIntVal, isLocal);
        }
    }

    protected abstract JComboBox initAddressTypeComboBox();

    protected int getAddressValueIndex( String cellValue )
    {
        // Returns 4 for cell values that start with MODB in any letter case, for example modb5,
        // and 2 for all others.
        int valueIndex = 2;
        if ( cellValue.toUpperCase().startsWith( "MODB" ) )
            valueIndex = 4;
        return valueIndex;
    }
    
    class DefaultDisableTableCellRender extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Selected cells use the look-and-feel's Table.dropCellBackground when it is defined,
            // otherwise the table's selection colour; unselected cells use the table background
            // constant.
            Color bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
            if ( isSelected )
            {
                super.setBackground(
                        bg == null ? table.getSelectionBackground() : bg);
            }
            else
            {
                super.setBackground(LogoTableUI.TABLE_BACKGROUND);
            }
            // For a disabled table, the disable colour is set through the renderer's own
            // setBackground, which DefaultTableCellRenderer stores as its unselected background.
            if (!table.isEnabled())
            {
                setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
            }
            // The superclass call fills in the value text and applies its own colour handling on
            // top of the colours set above.
            return super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        }
    }

}
