/*
 * Shows a popup table listing every address of one local address type beside the block parameters
 * mapped onto it, for picking a range in a Modbus row. initAddressTable takes the type from the
 * parent table's "#"-joined address cell and picks the device's wiring diagram when a device is
 * given. It then fills a two-column model through a handler chosen by that type. Two renderers
 * draw the cells, and both shade rows that fall inside the current address range. The mapping
 * renderer stacks one line per byte, with one mark column for each group of non-overlapping
 * parameter mappings.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

public class ModbusLocalAddressValueTableWindow extends AbstractLocalAddressValueTableWindow {
	
	/**
	 * Must be assigned before the mapping renderer is created, since that renderer reads the
	 * diagram's mapping info in its constructor.
	 */
	private WiringDiagram wDiagram;
	/**
	 * Holds only the type field of the parent cell; for example, "VW#10#0" gives "VW".
	 */
	private String addressType;

	public ModbusLocalAddressValueTableWindow(AbstractDataTransferTable parentTable, LogoDevice device, WiringDiagram currentwd, int currentAddress,
			int currentLength, int addressRow, int addressColumn) {
		super(parentTable, device, currentwd, currentAddress, currentLength, addressRow, addressColumn);
	}

	protected void initAddressTable(String[] columnNames) {
		String address = (String)parentTable.getValueAt(addressRow, addressColumn);
		String[] addressValues = address.split(ModbusDataTransferTable.ADDRESS_DEC);
		addressType = addressValues[ModbusDataTransferTable.LOCAL_ADDRESS_TYPE_INDEX];
		// A device's own diagram takes precedence; currentwd is used only when no device is given.
		wDiagram = (currentDevice != null) ? (currentDevice.getWiringDiagram()) : currentwd;
		
		Object [][] tableData = getAddressTableData();
		// Column 0 holds Address objects and column 1 holds AddressMapping objects, and the
		// renderers below are chosen by column class.
		DefaultTableModel dataTableModel = new ModbusTableModel(tableData,columnNames);
		addressValueTable.setModel(dataTableModel);
		addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(addressColumnWidth);
		addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(mappingColumnWidth);
		addressValueTable.setDefaultRenderer(Address.class, new AddressCellRender());
		// Creating this renderer builds its mapping columns from wDiagram, so it has to come after
		// wDiagram is assigned above.
		addressValueTable.setDefaultRenderer(AddressMapping.class, new AddressMappingCellRender());
	}
	
	@SuppressWarnings("serial")
	private class ModbusTableModel extends  DefaultTableModel {

		public ModbusTableModel(Object[][] data, Object[] columnNames) {
			super(data,columnNames);
		}
		
		/**
		 * Columns other than 0 and 1 fall back to DefaultTableModel's class.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == 0) {
				return Address.class;
			}
			else if(columnIndex == 1){
				return AddressMapping.class;
			}
			return super.getColumnClass(columnIndex);
		}
		
	}
	
	protected Object[][] getAddressTableData() {
		
		// Splitting again reduces a full "#"-joined value to its first field, and a bare type
		// passes through unchanged.
		String[] addressValues = addressType.split(ModbusDataTransferTable.ADDRESS_DEC);
		addressType = addressValues[0];
		
		AddressMappingHandler handler;
		// V uses the bit handler and VW uses the word handler. Every other type goes to the IQM
		// handler together with its type name.
		if("V".equals(addressType)) {
			handler = new VBitAddressMappingHandler(wDiagram);
		}
		else if("VW".equals(addressType)) {
			handler = new VWAddressMappingHandler(wDiagram);
			// VW rows get double height.
			addressValueTable.setRowHeight(RasterConstants.RASTER_TABLE_CELL_HEIGHT*2);
		}
		else {
			handler =  new IQMAddressMappingHandler(wDiagram,addressType);
		}
		Object[][] addressData = handler.initAddressMapping();
		return addressData;
	}
	
	@SuppressWarnings("serial")
	private abstract class AbsCellrender extends JPanel implements TableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			 // One panel instance renders every cell, so its children and layout are reset on each
			 // call.
			 removeAll();
			 setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
			 Color bg = null;

	            // A cell under an active drop counts as selected and uses the look-and-feel drop
	            // color when one is defined.
	            JTable.DropLocation dropLocation = table.getDropLocation();
	            if (dropLocation != null
	                    && !dropLocation.isInsertRow()
	                    && !dropLocation.isInsertColumn()
	                    && dropLocation.getRow() == row
	                    && dropLocation.getColumn() == column) {

	                bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
	                isSelected = true;
	            }

	            if (isSelected) {
	            	setBackground(bg == null ? table.getSelectionBackground() : bg);
	            } else {
	            	setBackground(LogoTableUI.TABLE_BACKGROUND);
	            }
	            // Turns the row into the shown address using the type's start address; for
	            // example, row 0 of "M" is address 1. Rows in [addressValue,
	            // addressValue+addressLength) are highlighted, so value 4 with length 3 shades 4,
	            // 5 and 6.
	            int actualRow = row + ((ModbusDataTransferTable)parentTable).getStartAddress(addressType);
	            boolean interestingRow = actualRow >= addressValue && actualRow < addressValue+addressLength;
	            if(interestingRow && !isSelected) {
	            	// The translucent tint (196, 206, 233 at alpha 0.6) is applied only to
	            	// unselected rows, so the selection color still shows.
	            	float r = (float)(196.0f/255);
	            	float g = (float)(206.0f/255);
	            	float b = (float)(233.0f/255);
					float a = 0.6f;
					setBackground(new Color(r, g, b, a));
	            }
	    		// A 10-pixel gap precedes the content of every cell.
	    		add(Box.createRigidArea(new Dimension(10, 0)));
	    		add(getRenderComponent(table, value, isSelected, hasFocus, row, column));
			return this;
		}
		
		public abstract JComponent getRenderComponent(JTable table, Object value,boolean isSelected,
				boolean hasFocus, int row, int column);
		
	}
	
	@SuppressWarnings("serial")
	private class AddressCellRender extends AbsCellrender {
		
		JLabel render = new JLabel("");
		
		public JComponent getRenderComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			// Any value that is not an Address renders as an empty label.
			if(value instanceof Address) {
				render.setText(((Address)value).getAddress());
			}else {
				render.setText("");
			}
			return render;
		}
	}
	
	@SuppressWarnings("serial")
	private class AddressMappingCellRender extends AbsCellrender {
		
		/**
		 * Built once, when the renderer is created.
		 */
		MappingColumnModel mappingColMode = new MappingColumnModel();
		
		private class MappingColumnModel {
			
			List<MappingColumn> cols = new ArrayList<MappingColumn>();
			
			MappingColumnModel() {
				Vector<Param2VMInfo> sortedInfo = sortBlockVMMappingInfo();
				initCols(sortedInfo);
			}
			
			/**
			 * Packs mappings greedily: each one goes into the first column where it overlaps
			 * nothing, otherwise into a new column. For example, ranges 0–1, 1–2 and 3–4 give the
			 * columns {0–1, 3–4} and {1–2}.
			 */
			private void initCols(Vector<Param2VMInfo> mappingInfos) {
				for(Param2VMInfo info : mappingInfos) {
					boolean isSuitable = false;
					for(MappingColumn col : cols) {
						if(col.isSuitable(info)) {
							col.infos.add(info);
							isSuitable = true;
							break;
						}
					}
					if(!isSuitable) {
						MappingColumn col = new MappingColumn();
						col.infos.add(info);
						cols.add(col);
					}
				}
			}

			/**
			 * Insertion-sorts by address: each item goes before the first kept item with a larger
			 * address, otherwise at the end. Equal addresses therefore keep their input order.
			 */
			private Vector<Param2VMInfo> sortBlockVMMappingInfo() {
				Vector<Param2VMInfo> paramInfo = wDiagram.getBlockVMMappingInfo().getMappingInfo();
				Vector<Param2VMInfo> ret = new Vector<>();
				for(int i=0;i<paramInfo.size();i++){
					Param2VMInfo it = paramInfo.get(i);
					int index = 0;
					for (int j = 0; j < ret.size(); j++) {
						Param2VMInfo info = ret.get(j);
							if(it.address < info.address){
								index = j;
								break;
							}
							else{
								index = ret.size();
							}
					}
					ret.add(index, paramInfo.get(i));
				}
				return ret;
			}

		}
		
		private class MappingColumn {
				List<Param2VMInfo> infos = new ArrayList<>();
				
				/**
				 * A column accepts a mapping only if it overlaps none of the column's members.
				 */
				private boolean isSuitable(Param2VMInfo info) {
					for(Param2VMInfo vmInfo : infos) {
						if(intersects(vmInfo,info)) {
							return false;
						}
					}
					return true;
				}
				
				/**
				 * Ranges are inclusive, from address to address+length-1; for example, address 4
				 * with length 2 covers 4–5, so it intersects a range starting at 5 but not one
				 * starting at 6.
				 */
				private boolean intersects(Param2VMInfo info1,Param2VMInfo info2) {
					if(info1.address < info2.address) {
						return info1.address+info1.length-1 >= info2.address;
					}
					return info2.address+info2.length-1 >= info1.address;
				}
		}

		/**
		 * Any position other than TOP, BOTTOM or MIDDLE, including null, gets the empty mark.
		 */
		private ImageIcon getMarkIcon(Position pos) {
			ImageIcon icon;
			if(pos == Position.TOP) {
				icon = ImageScaleUtil.getInstance().getScaleIcon("vmTopMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
			}else if (pos == Position.BOTTOM){
				icon = ImageScaleUtil.getInstance().getScaleIcon("vmBottomMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
			}else if(pos == Position.MIDDLE) {
				icon = ImageScaleUtil.getInstance().getScaleIcon("vmMiddleMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
			}else {
				icon = ImageScaleUtil.getInstance().getScaleIcon("vmEmptyMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
			}
			return icon;
		}
		
		public JComponent getRenderComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			AddressMapping mapping = (AddressMapping)value;
			JPanel mappingPanel = new JPanel();
			int[] bytes = mapping.getByteAddress();
			// Each byte of the address gets one grid line, so a row with two bytes shows two
			// lines.
			mappingPanel.setLayout(new GridLayout(bytes.length, 1));
			for(int i=0;i<bytes.length;i++) {
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel,BoxLayout.LINE_AXIS));
				List<Param2VMInfo> infos = mapping.getInfoList(bytes[i]);
				String mappingString = "";
				panel.add(Box.createRigidArea(new Dimension(5,0)));
				// Each mapping column contributes one mark label, which stays empty unless a
				// parameter in that column covers this byte. In that case the mark shows the
				// byte's position within the parameter, and "block.parameter;" is appended to the
				// line's text.
				for(MappingColumn col : mappingColMode.cols) {
					JLabel markLabel = new JLabel();
					markLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmEmptyMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
					for(Param2VMInfo info : infos) {
						if(col.infos.contains(info)) {
							mappingString += info.paramItem.getParameter().getBlock().getNumberString()+"."+info.paramItem.toString()+";\t";
							Position pos = mapping.getPosition(info,bytes[i]);
							markLabel.setIcon(getMarkIcon(pos));
						}
					}
					panel.add(markLabel);
					panel.add(Box.createRigidArea(new Dimension(3,0)));
				}
				panel.add(Box.createRigidArea(new Dimension(12,0)));
				panel.add(new JLabel(mappingString));
				panel.setBackground(getBackground());
				mappingPanel.add(panel);
			}
			// Row height grows with the byte count so every line fits, and zero bytes get one cell
			// height; rendering therefore changes the table's row heights.
			if(bytes.length>0) {
				table.setRowHeight(row, RasterConstants.RASTER_TABLE_CELL_HEIGHT*bytes.length);
			}
			else {
				table.setRowHeight(row, RasterConstants.RASTER_TABLE_CELL_HEIGHT);
			}
			// The outer and inner panels copy the background set by the base renderer, so the
			// selection or range tint shows through.
			mappingPanel.setBackground(getBackground());
			return mappingPanel;
		}
	}
}
