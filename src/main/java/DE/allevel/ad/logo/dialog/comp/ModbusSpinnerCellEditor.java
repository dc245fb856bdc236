/*
 * Edits a numeric count in a table cell with a spinner whose upper limit depends on the row being
 * edited. When editing starts, the editor records the table, row and column. It reads the local
 * address type, the direction and the remote address type from columns 0, 2 and 3 of that row and
 * passes them to getMaxLength. getMaxLength combines the capacity of the local hardware with
 * per-request limits. The limit is set on the shared spinner before the cell value is loaded, so
 * each edit starts with the bound of its own row.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;

import java.awt.Component;

import javax.swing.JTable;

public class ModbusSpinnerCellEditor extends AbstractTableSpinnerCellEditor {
  
  /**
   * Supplies the property and resource counts from which getMaxLength derives its limits; it is
   * dereferenced on every edit, so it must not be null.
   */
  private Hardware localHardware=null;
  
  public ModbusSpinnerCellEditor(final EditableNumericSpinner spinner,
                                 final Hardware localHardware) {
    
    super(spinner);
    this.localHardware = localHardware;
  }
  
  @Override
  public Component getTableCellEditorComponent( JTable table,
                                                Object value,
                                                boolean isSelected,
                                                int row,
                                                int column ) {
    
    // Table, row and column must be stored first because the three address helpers read fTable and
    // fRow.
    fTable = table;
    fColumn = column;
    fRow = row;
    final int maxLength = this.getMaxLength(this.getLocalAddrType(), this.getRemoteAddrType(), this.getDirection());
    fEditableNumericSpinner.setMax(maxLength);
    // A null cell starts the spinner at 0; any other value is parsed from its string form, so a
    // non-numeric value makes Integer.parseInt throw NumberFormatException.
    final int currentValue = (value == null) ? 0
                                             : Integer.parseInt(value.toString());
    
    fEditableNumericSpinner.setValue(currentValue);
    return fEditableNumericSpinner;
  }
  
  private String getLocalAddrType() {
    
    // Column 0 holds text split at '#', and only the part before the first '#' is used as the
    // local type.
    final String localAddressType = (String)fTable.getValueAt(fRow, 0);
    return localAddressType.split("#")[0];
  }
  
  private String getRemoteAddrType() {
    
    // Column 3 is split the same way, but the second '#'-separated part is taken, so that cell
    // must contain at least one '#'.
    final String remoteAddressType = (String)fTable.getValueAt(fRow, 3);
    return remoteAddressType.split("#")[1];
  }
  
  private String getDirection() {
    return (String)fTable.getValueAt(fRow, 2);
  }
  
  /**
   * Returns 0 for any pair of types it does not match, and for non-read directions onto DI or IR,
   * whose limits are then 0. Example: local type VW with vbAddress 100 gives vm_max 99 and
   * vw_maxlen 50, because 99 is odd and 99/2 + 1 = 50; a read from HR then gives min(50, 125) =
   * 50.
   */
  private int getMaxLength( final String localAddrType,
                            final String remoteAddrType,
                            String op) {
    
    int max = 0;
    // The V-memory span defaults to vbAddress minus 1; VX/VXW types take it from vxAddress and
    // VR/VRW types from vrAddress instead.
    int vm_max = localHardware.getIntProperty("vbAddress") - 1; //default VM length
    if (localAddrType.equals("VX") || localAddrType.equals("VXW")) {
      vm_max = localHardware.getIntProperty("vxAddress") - 1;
    } else if (localAddrType.equals("VR") || localAddrType.equals("VRW")) {
      vm_max = localHardware.getIntProperty("vrAddress") - 1;
    }
    // Bit types get eight items per byte, and word types get half the bytes rounded up; with
    // vm_max 99 that is 792 bits and 50 words.
    int vbit_maxlen = vm_max*8;
    int vw_maxlen = (vm_max % 2 == 0) ? vm_max/2 : vm_max/2 + 1;
    int m_maxlen = localHardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
    int q_maxlen = localHardware.getMaxResource(LogoConstants.RES_DIGITAL_OUT);
    int i_maxlen = localHardware.getMaxResource(LogoConstants.RES_DIGITAL_INP);
    int ai_maxlen = localHardware.getMaxResource(LogoConstants.RES_ANALOG_INP);
    int aq_maxlen = localHardware.getMaxResource(LogoConstants.RES_ANALOG_OUT);
    int am_maxlen = localHardware.getMaxResource(LogoConstants.RES_ANALOG_MARKER);
  
    // write operations allow fewer items per request than reads
    int coil_maxlen = (op != null && !op.equals(AbstractDataTransferAddressHandler.READ)) ?
      1968 : 2000;
    // A null direction counts as READ here as for coils; any other non-read direction gives DI
    // and, below, IR a limit of 0, so those combinations end with a maximum of 0.
    int di_maxlen = (op != null && !op.equals(AbstractDataTransferAddressHandler.READ)) ?
      0 : 2000;
    int hr_maxlen = (op != null && !op.equals(AbstractDataTransferAddressHandler.READ)) ?
      123 : 125;
    int ir_maxlen = (op != null && !op.equals(AbstractDataTransferAddressHandler.READ)) ?
      0 : 125;
    // Bit types pair only with Coil or DI and word types only with HR or IR; for example, local M
    // with remote Coil on a read yields min(marker count, 2000).
    if (localAddrType.equals("V") || localAddrType.equals("VX") || localAddrType.equals("VR")) {
      if (remoteAddrType.equals("Coil")) {
        max = Math.min(vbit_maxlen, coil_maxlen);
      } else if (remoteAddrType.equals("DI")) {
        max = Math.min(vbit_maxlen, di_maxlen);
      }
    } else if (localAddrType.equals("VW") || localAddrType.equals("VXW") || localAddrType.equals("VRW")) {
      if (remoteAddrType.equals("HR")) {
        max = Math.min(vw_maxlen, hr_maxlen);
      } else if (remoteAddrType.equals("IR")) {
        max = Math.min(vw_maxlen, ir_maxlen);
      }
    } else if (localAddrType.equals("M")) {
      if (remoteAddrType.equals("Coil")) {
        max = Math.min(m_maxlen, coil_maxlen);
      } else if (remoteAddrType.equals("DI")) {
        max = Math.min(m_maxlen, di_maxlen);
      }
    } else if (localAddrType.equals("Q")) {
      if (remoteAddrType.equals("Coil")) {
        max = Math.min(q_maxlen, coil_maxlen);
      } else if (remoteAddrType.equals("DI")) {
        max = Math.min(q_maxlen, di_maxlen);
      }
    } else if (localAddrType.equals("I")) {
      if (remoteAddrType.equals("Coil")) {
        max = Math.min(i_maxlen, coil_maxlen);
      } else if (remoteAddrType.equals("DI")) {
        max = Math.min(i_maxlen, di_maxlen);
      }
    } else if (localAddrType.equals("AI")) {
      if (remoteAddrType.equals("HR")) {
        max = Math.min(ai_maxlen, hr_maxlen);
      } else if (remoteAddrType.equals("IR")) {
        max = Math.min(ai_maxlen, ir_maxlen);
      }
    } else if (localAddrType.equals("AQ")) {
      if (remoteAddrType.equals("HR")) {
        max = Math.min(aq_maxlen, hr_maxlen);
      } else if (remoteAddrType.equals("IR")) {
        max = Math.min(aq_maxlen, ir_maxlen);
      }
    } else if (localAddrType.equals("AM")) {
      if (remoteAddrType.equals("HR")) {
        max = Math.min(am_maxlen, hr_maxlen);
      } else if (remoteAddrType.equals("IR")) {
        max = Math.min(am_maxlen, ir_maxlen);
      }
    }
    return max;
  }
  
}
