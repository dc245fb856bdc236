/*
 * Specializes the data-transfer table for a remote device that is not a LOGO device. It gives the
 * remote address column, column 4, its own renderer and editor, and supplies the default content
 * of a new row. The renderer and the editor normalize the remote address the same way. When the
 * row's column 6 (length) and column 3 both hold values, the inherited addressHandler strips
 * leading zeros and checks the address against the length. An out-of-range address is replaced by
 * the handler's corrected value, and the result is shown in upper case. The two constructors only
 * forward to the superclass, one with wiring diagrams and one with devices.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import sun.swing.DefaultLookup;

public class NonLogoDataTransferJTablePanel extends DataTransferJTablePanel
{
	
	private static final long	serialVersionUID	= 1L;
	
	public NonLogoDataTransferJTablePanel(DataTransferRasterJTable table,int maxTableLine,DataTransferAddressHandler addrHandler,WiringDiagram localwd, WiringDiagram remotewd)
	{
		super(table,maxTableLine,addrHandler,localwd, remotewd);
		
	}
	
	public NonLogoDataTransferJTablePanel(DataTransferRasterJTable table,int maxTableLine,DataTransferAddressHandler addrHandler,LogoDevice localDevice, EthernetDevice remoteDevice)
	{
		super(table,maxTableLine,addrHandler,localDevice, remoteDevice);
		
	}
	
	@Override
	protected void initRemoteAddressCell()
	{
		// Column index 4 is the remote address; the renderer and editor below read columns 3 and 6
		// of the same row to check it.
		TableColumn remoteAddress = fTable.getColumnModel().getColumn(4);
        remoteAddress.setCellRenderer(new RemoteAddressColumnCellRender());
		remoteAddress.setCellEditor(new RemoteAddressColumnCellEditor(new JTextField()));
	}
	
	@Override
	protected Object[] defaultDataArray()
	{		
		// Eight entries, one per table column: the first defaults to "VB" and the rest start
		// empty.
		Object[] objs = {"VB",null,null,null,null,null, null,null};
		return objs;
	}
	
	class RemoteAddressColumnCellRender extends JPanel implements TableCellRenderer
	{
		
		private static final long	serialVersionUID	= 1L;
		/**
		 * Position at which the address label is inserted into this panel.
		 */
		private final int LABEL_INDEX=0;
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
            // The same panel instance is reused for every cell, so its layout and children are
            // reset on each call.
            setLayout(new BorderLayout(5, 0));
            // lazily calculate selected color
            Color bg = null;

            JTable.DropLocation dropLocation = table.getDropLocation();
            // A cell under an active drop that is not an insert row or column is painted with the
            // look-and-feel drop background and treated as selected.
            if(dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn() && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column)
            {
                bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
                isSelected = true;
            }

            if(isSelected)
            {
                super.setBackground(bg == null ? table.getSelectionBackground() : bg);
            }
            else
            {
            	super.setBackground(LogoTableUI.TABLE_BACKGROUND);
            }
            // A disabled table overrides both the selected and the unselected backgrounds.
            if(!table.isEnabled())
            {
            	setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
            }

            // A null value renders as an empty panel showing only the background.
            if(value==null)
            {
            	removeAll();
            	return this;
            }
            
            String renderValue=(String)value;
            
            removeAll();

            JLabel displayLabel = new JLabel(renderValue);
           //for check the remote address range
            Object length=table.getValueAt(row,6);
            Object op=table.getValueAt(row, 3);
            if(length!=null&&op!=null)
            {     	
            	// The length cell must hold an integer string; otherwise Integer.valueOf throws.
            	int len=Integer.valueOf(length.toString());
            	// Only column 0 counts as local; on column 4, where initRemoteAddressCell installs
            	// this renderer, isLocal is false.
            	boolean isLocal = 0 == column;
            	boolean correct = false;
            	String cellValue = addressHandler.removeLeadingZero(renderValue, isLocal);
            	TransferError addressChk = addressHandler.checkAddress(len, cellValue, isLocal);
            	// Only a range error is corrected; format and transferred-area errors leave the
            	// stripped value displayed as is.
            	if(addressChk == TransferError.WRONG_ADDRESS_RANGE)
            	{
            		cellValue = addressHandler.correctAddress(cellValue, len, isLocal);
            		correct = true;
            	}
            	else if(addressChk == TransferError.WRONG_ADDRESS_FORMAT)
            	{
            		
            	}
            	else if(addressChk == TransferError.WRONG_TRANSFERRED_AREA)
            	{
            		
            	}
            	displayLabel.setText(cellValue.toUpperCase());
            	if(correct)
            	{
            		// A corrected value is also written back into the table during painting, so
            		// the stored cell matches what is displayed.
            		fTable.setValueAt(cellValue.toUpperCase(), row, column);
            	}
            }

            add(displayLabel, BorderLayout.WEST, this.LABEL_INDEX);
            
            return this;
		}
	}
	
	class RemoteAddressColumnCellEditor extends DefaultCellEditor
	{
		
		public RemoteAddressColumnCellEditor(JTextField textField)
		{
			super(textField);
			// Replacing the inherited delegate changes how the text field is filled when editing
			// starts and what value it hands back.
			delegate = new EditorDelegate()
			{
				@Override
				public void setValue(Object value)
				{
					if(value!=null)
					{
						String editCellValue=((String)value).trim();
						// The row comes from the table selection, not from the editing row that
						// stopCellEditing uses.
						int row=fTable.getSelectedRow();
				        Object length=fTable.getValueAt(row, 6);
				        Object op=fTable.getValueAt(row, 3);
				        if(length!=null&&op!=null)
				        {      	
				        	int len=Integer.valueOf(length.toString());                 	
				        	editCellValue = addressHandler.removeLeadingZero(editCellValue,false);
				        	TransferError addressChk = addressHandler.checkAddress(len, editCellValue, false);
							if (addressChk == TransferError.WRONG_ADDRESS_RANGE){ 
								editCellValue = addressHandler.correctAddress(editCellValue, len, false); 
							}
				        }
						textField.setText(editCellValue.toUpperCase());
					}
					else
					{
						textField.setText(null);
					}
				}
				
				@Override
				public Object getCellEditorValue()
				{
					String cellValueString = textField.getText().trim();
					// Empty or blank text commits null, matching the null that the renderer shows
					// as an empty cell.
					if(cellValueString.equals(""))
					{
						return null;
					}
					else
					{
						return cellValueString.toUpperCase();
					}					 
				}
			};

		}
		
		@Override
		public boolean stopCellEditing()
		{
			 // Re-runs the range check on the typed text before committing; without a length or a
			 // column 3 value, the text is committed only trimmed and upper-cased.
			 Object length=fTable.getValueAt(fTable.getEditingRow(), 6);
	         Object op = fTable.getValueAt(fTable.getEditingRow(), 3);
	         if(length!=null&&op!=null&&getCellEditorValue()!=null)
	         {
	        	int len=Integer.valueOf(length.toString());
	        	String cellValue = addressHandler.removeLeadingZero(getCellEditorValue().toString(), false);
	        	TransferError addressChk = addressHandler.checkAddress(len, cellValue, false); 
        		if(addressChk == TransferError.WRONG_ADDRESS_RANGE)
        		{
        			String oldCellValue = cellValue;
        			cellValue = addressHandler.correctAddress(oldCellValue, len, false); 
        			// The information dialog appears only while tableEditing is set. It shows the
        			// destination, a 1-based row number (editing row index 2 reports row 3), and
        			// the old and corrected addresses.
        			if(tableEditing)
					{
						String destination = getDestnationStr(false);
						Object[] info = {destination, fTable.getEditingRow() + 1, oldCellValue, cellValue};
						new LogoError(null, "ethernet.connectionConfigurePanel.correctWrongAddress", "correct the wrong address", info, JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
					}
        		}
        		((JTextField)getComponent()).setText(cellValue);
	         }
			
	         // The corrected text placed in the field above is what the superclass commits,
	         // through getCellEditorValue, in upper case.
	         return super.stopCellEditing();
		}
		
	}

	
}
