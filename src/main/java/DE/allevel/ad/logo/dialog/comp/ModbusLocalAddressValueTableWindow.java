/*
 * Shows the local address values of one transfer-table row as a two-column table: each address and
 * the block parameters mapped onto it. initAddressTable reads the type from the parent cell and
 * picks the device's wiring diagram or the one passed in. getAddressTableData then lets a handler
 * chosen by type family build the rows. The model types column 0 as Address and column 1 as
 * AddressMapping so each gets its own renderer. Both renderers share a base that paints selection,
 * drop target and a tint for rows inside the selected address range; the mapping renderer draws
 * one mark column per group of non-overlapping mappings.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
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
    private WiringDiagram wDiagram;
    private String addressType;

    public ModbusLocalAddressValueTableWindow(
            AbstractDataTransferTable parent,LogoDevice device,WiringDiagram currentwd, int addrVal,
            int addrLeng,int addressRow, int addressColumn) {
        super(parent,device,currentwd,addrVal,addrLeng,addressRow,addressColumn);
    }

    @Override
    protected void initAddressTable(String[] columnNames) {
        // The parent cell holds "type#byte#bit"; only the type is kept, in a field that
        // getAddressTableData and the renderers' range highlight both read.
        String address = (String) parentTable.getValueAt(addressRow, addressColumn);
        String[] addressValues = address.split(ModbusDataTransferTable.ADDRESS_DEC);
        addressType = addressValues[ModbusDataTransferTable.LOCAL_ADDRESS_TYPE_INDEX];
        // A connected device's own wiring diagram wins over the one passed in; wDiagram must be
        // set before the mapping renderer is built, since its column model reads mapping info from
        // it.
        wDiagram = (currentDevice != null) ? currentDevice.getWiringDiagram() : currentwd;

        // get sub table data
        Object[][] tableData = getAddressTableData();
        DefaultTableModel dataTableModel = new ModbusTableModel(tableData, columnNames);
        addressValueTable.setModel(dataTableModel);
        addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(addressColumnWidth);
        addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(mappingColumnWidth);

        // Renderers are bound by class, so they take effect only through
        // ModbusTableModel.getColumnClass.
        addressValueTable.setDefaultRenderer(Address.class, new AddressCellRender());
        addressValueTable.setDefaultRenderer(AddressMapping.class, new AddressMappingCellRender());

    }

    protected Object[][] getAddressTableData() {
        // Keeps just the part before any "#", so a full address string here still yields the bare
        // type.
        String[] addressValues = addressType.split(ModbusDataTransferTable.ADDRESS_DEC);
        addressType = addressValues[ModbusDataTransferTable.LOCAL_ADDRESS_TYPE_INDEX];
        AddressMappingHandler handler;
        // Bit types, word types and every other type each get their own handler; word rows are set
        // to twice the raster cell height.
        if ("V".equals(addressType) || "VX".equals(addressType) || "VR".equals(addressType)) {
            handler = new VBitAddressMappingHandler(wDiagram, addressType);
        } else if ("VW".equals(addressType) || "VXW".equals(addressType) || "VRW".equals(addressType)) {
            handler = new VWAddressMappingHandler(wDiagram, addressType);
            addressValueTable.setRowHeight(RasterConstants.RASTER_TABLE_CELL_HEIGHT * 2);
        } else {
            handler = new IQMAddressMappingHandler(wDiagram, addressType);
        }

        return handler.initAddressMapping();
    }

    private class ModbusTableModel extends DefaultTableModel {
        public ModbusTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0)
                return Address.class;
            else if (columnIndex == 1)
                return AddressMapping.class;
            return super.getColumnClass(columnIndex);
        }
    }

    private abstract class AbsCellrender extends JPanel implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The same panel instance serves every cell, so old children are removed and the
            // layout reset on each call.
            this.removeAll();
            this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            java.awt.Color bg = null;
            JTable.DropLocation dropLocation = table.getDropLocation();
            // Only a drop location on exactly this row and column paints the drop background and
            // counts as selected; insert-row or insert-column drops and other cells keep normal
            // colours.
            if (dropLocation == null || dropLocation.isInsertRow() || dropLocation.isInsertColumn()
                    || dropLocation.getRow() != row || dropLocation.getColumn() != column) {

            } else {
                bg = DefaultLookup.getColor(this, this.ui, "Table.dropCellBackground");
                isSelected = true;
            }

            if (isSelected) {
                setBackground(bg == null ? table.getSelectionBackground() : bg);
            } else {
                setBackground(LogoTableUI.TABLE_BACKGROUND);
            }

            // Rows start at 0 but addresses at the type's offset, so a row is in range when row
            // plus offset lies within addressLength entries from addressValue. E.g. type M,
            // addressValue 5, addressLength 3: offset 1 highlights rows 4 to 6.
            int actualRow = row + ((ModbusDataTransferTable) parentTable).getStartAddress(addressType);
            boolean interestingRow = ((actualRow >= addressValue) && (actualRow < addressValue + addressLength));
            // Selection colour takes priority; the range tint is a translucent blue at 60 percent
            // alpha.
            if (interestingRow && !isSelected) {
                float r = (float) 0xc4 / 255;
                float g = (float) 0xce / 255;
                float b = (float) 0xe9 / 255;
                float alpha = 0.6f;
                setBackground(new Color(r, g, b, alpha));
            }
            // A 10-pixel gap indents the content of every cell.
            this.add(Box.createRigidArea(new Dimension(10, 0)));
            this.add(getRenderComponent(table, value, isSelected, hasFocus, row, column));
            return this;
        }

        abstract public JComponent getRenderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column);

    }

    private class AddressCellRender extends AbsCellrender {
        JLabel render;

        private AddressCellRender() {
            super();
            render = new JLabel("");
        }

        @Override
        public JComponent getRenderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Anything that is not an Address, null included, renders as blank text.
            if (value instanceof Address) {
                render.setText(((Address) value).getAddress());
            } else {
                render.setText("");
            }
            return render;
        }
    }

    private class AddressMappingCellRender extends AbsCellrender {
        MappingColumnModel mappingColMode;

        private AddressMappingCellRender() {
            super();
            this.mappingColMode = new MappingColumnModel();
        }

        /**
         * Puts every mapping into a mark column so overlapping mappings never share one; built
         * once per renderer from the wiring diagram's mapping info.
         */
        private class MappingColumnModel {
            List<MappingColumn> cols;

            MappingColumnModel() {
                cols = new ArrayList<MappingColumn>();
                Vector<BlockVMMappingInfo.Param2VMInfo> sortedInfo = sortBlockVMMappingInfo();
                initCols(sortedInfo);
            }

            /**
             * Greedy assignment in address order: each mapping joins the first column where it
             * overlaps nothing, else opens a new column. E.g. ranges 0-3, 2-5 and 4-7 give two
             * columns: 0-3 and 4-7 share the first, 2-5 takes the second.
             */
            private void initCols(Vector<BlockVMMappingInfo.Param2VMInfo> mappingInfos) {
                for (BlockVMMappingInfo.Param2VMInfo info : mappingInfos) {
                    boolean isSuitable = false;
                    for (MappingColumn col : cols) {
                        if (col.isSuitable(info)) {
                            col.infos.add(info);
                            isSuitable = true;
                            break;
                        }
                    }
                    if (!isSuitable) {
                        MappingColumn col = new MappingColumn();
                        col.infos.add(info);
                        cols.add(col);
                    }
                }
            }

            /**
             * Insertion sort by ascending address: each entry goes before the first stored entry
             * with a larger address, else at the end, so equal addresses keep their input order;
             * an empty source gives an empty result.
             */
            private Vector<BlockVMMappingInfo.Param2VMInfo> sortBlockVMMappingInfo() {
                Vector<BlockVMMappingInfo.Param2VMInfo> paramInfo = wDiagram.getBlockVMMappingInfo().getMappingInfo();
                Vector<BlockVMMappingInfo.Param2VMInfo> ret = new Vector<BlockVMMappingInfo.Param2VMInfo>();
                for (int i = 0; i < paramInfo.size(); i++) {
                    BlockVMMappingInfo.Param2VMInfo it = paramInfo.get(i);
                    int index = 0;
                    for (int j = 0; j < ret.size(); j++) {
                        BlockVMMappingInfo.Param2VMInfo info = ret.get(j);
                        if (it.address < info.address) {
                            index = j;
                            break;
                        } else {
                            index = ret.size();
                        }
                    }
                    ret.add(index, paramInfo.get(i));
                }

                return ret;

            }
        }

        private class MappingColumn {
            List<BlockVMMappingInfo.Param2VMInfo> infos;

            MappingColumn() {
                infos = new ArrayList<BlockVMMappingInfo.Param2VMInfo>();
            }

            /**
             * A column accepts a mapping only if it overlaps none already in it, so an empty
             * column accepts anything.
             */
            private boolean isSuitable(BlockVMMappingInfo.Param2VMInfo info) {
                for (BlockVMMappingInfo.Param2VMInfo vmInfo : infos) {
                    if (intersects(vmInfo, info))
                        return false;
                }
                return true;
            }

            /**
             * Ranges run from address to address+length-1 inclusive: address 10 with length 4
             * covers 10 to 13, meeting one that starts at 13 but not at 14.
             */
            private boolean intersects(BlockVMMappingInfo.Param2VMInfo info1, BlockVMMappingInfo.Param2VMInfo info2) {
                if (info1.address < info2.address) {
                    return (info1.address + info1.length - 1) >= info2.address;
                }
                return (info2.address + info2.length - 1) >= info1.address;
            }
        }

        /**
         * TOP, BOTTOM and MIDDLE each pick their mark image; any other position, null included,
         * gets the empty mark.
         */
        private ImageIcon getMarkIcon(Position pos) {
            ImageIcon icon;
            if (pos == Position.TOP) {
                icon = ImageScaleUtil.getInstance().getScaleIcon("vmTopMark.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            } else if (pos == Position.BOTTOM) {
                icon = ImageScaleUtil.getInstance().getScaleIcon("vmBottomMark.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            } else if (pos == Position.MIDDLE) {
                icon = ImageScaleUtil.getInstance().getScaleIcon("vmMiddleMark.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            } else {
                icon = ImageScaleUtil.getInstance().getScaleIcon("vmEmptyMark.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            return icon;
        }

        @Override
        public JComponent getRenderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // One line per byte of the mapping, stacked in a grid; each line holds one mark per
            // mapping column, empty unless a mapping of this byte belongs to that column, then
            // "block.parameter;" text for each such mapping.
            AddressMapping mapping = (AddressMapping) value;
            JPanel mappingPanel = new JPanel();
            int[] bytes = mapping.getByteAddress();
            mappingPanel.setLayout(new GridLayout(bytes.length, 1));
            for (int i = 0; i < bytes.length; i++) {
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
                List<BlockVMMappingInfo.Param2VMInfo> infos = mapping.getInfoList(bytes[i]);
                String mappingString = "";
                panel.add(Box.createRigidArea(new Dimension(5, 0)));
                for (MappingColumn col : mappingColMode.cols) {
                    JLabel markLabel = new JLabel();
                    markLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmEmptyMark.png",
                            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
                    // Adjust the position information of vmMark
                    for (BlockVMMappingInfo.Param2VMInfo info : infos) {
                        if (col.infos.contains(info)) {
                            mappingString += info.paramItem.getParameter().getBlock().getNumberString() + "."
                                    + info.paramItem.toString() + ";\t";
                            Position pos = mapping.getPosition(info, bytes[i]);
                            markLabel.setIcon(
                                    getMarkIcon(pos));
                        }
                    }
                    panel.add(markLabel);
                    panel.add(Box.createRigidArea(new Dimension(3, 0)));
                }
                panel.add(Box.createRigidArea(new Dimension(12, 0)));
                panel.add(new JLabel(mappingString));
                panel.setBackground(getBackground());
                mappingPanel.add(panel);
            }
            // The table row is resized to one raster cell per byte line, or one cell when the
            // mapping has no bytes.
            if (bytes.length > 0) {
                table.setRowHeight(row, RasterConstants.RASTER_TABLE_CELL_HEIGHT * bytes.length);
            } else {
                table.setRowHeight(row, RasterConstants.RASTER_TABLE_CELL_HEIGHT);
            }
            // Inner panels copy the background the base class chose, so selection and range tint
            // show through.
            mappingPanel.setBackground(getBackground());
            return mappingPanel;
        }

    }

}
