/*
 * Builds and draws a two-column table listing each byte address of one memory area: column 0 holds
 * the address name, column 1 the block parameters mapped onto it. getAddressTableData reads the
 * chosen address from the parent table and takes the row count from the hardware property for that
 * area. For VB addresses it also fills mapping texts into currentVM and bar marks into
 * param2VMMarks. compressMatrix then packs the bars into as few columns as it can, and one mark
 * label is made per packed column. The renderer reads param2VMMarks and markLabels, so they must
 * be built before cells are painted.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

/**
 *  S7 channel address value table 
 */
public class S7LocalAddressValueTableWindow extends AbstractLocalAddressValueTableWindow {

	
	/** Current VM mappings */
	private String[][] currentVM;

	/** VM marks for current wiring diagram */
	private String[][] param2VMMarks;
	/** VM mark labels */
	private JLabel[] markLabels;

	/**
	 * 
	 * @param parentTable
	 *            parent table
	 * @param device
	 *            current device
	 * @param currentwd
	 *            current wiring diagram
	 * @param currentAddress
	 *            address value
	 * @param currentLength
	 *            address length
	 * @param addressRow
	 *            address row
	 * @param addressColumn
	 *            address column
	 */
	public S7LocalAddressValueTableWindow(
			final AbstractDataTransferTable parentTable, LogoDevice device,
			WiringDiagram currentwd, int currentAddress, int currentLength,
			int addressRow, int addressColumn) {
		super(parentTable, device, currentwd, currentAddress, currentLength,
				addressRow, addressColumn);
	}

	@Override
	protected void initAddressTable(String[] columnNames) {
		// getAddressTableData rebuilds currentVM, param2VMMarks and markLabels before the model is
		// made, so the renderer set below finds marks that match these rows.
		DefaultTableModel dataTableModel = new DefaultTableModel(
				getAddressTableData(), columnNames);
		addressValueTable.setModel(dataTableModel);
		addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(
				addressColumnWidth);
		addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(
				mappingColumnWidth);
		// Registered for Object.class, so this one renderer draws every column, because
		// DefaultTableModel reports Object as the class of each column.
		addressValueTable.setDefaultRenderer(Object.class,
				getAddressCellRenderer());
	}

	/**
	 * Get maximum list size
	 * @param address
	 *            address value
	 * @param wDiagram
	 *            wiring diagram
	 * @return maximum list size
	 */
	protected int getMaxAddress(String address, WiringDiagram wDiagram) {
		// The key for the hardware property comes from the area code in the address text. If no
		// code matches, 0 is returned and the table gets no rows. 'VXB' and 'VRB' do not contain
		// 'VB', so the first test does not catch them.
		int maxLen = 0;
		if(address.contains("VB")) {
			maxLen = wDiagram.getHardware().getIntProperty("vbAddress");
		}
		else if(address.contains("MB")) {
			maxLen = wDiagram.getHardware().getIntProperty("mbAddress");
		}
		else if(address.contains("IB")) {
			maxLen = wDiagram.getHardware().getIntProperty("ibAddress");
		}
		else if(address.contains("QB")) {
			maxLen = wDiagram.getHardware().getIntProperty("qbAddress");
		}
		else if(address.contains("VXB")) {
			maxLen = wDiagram.getHardware().getIntProperty("vxAddress");
		}
		else if(address.contains("VRB")) {
			maxLen = wDiagram.getHardware().getIntProperty("vrAddress");
		}
		return maxLen;
	}
	
	/**
	 * Get address type for current address value
	 * @param address
	 *            address value
	 * @return address type for current data table
	 */
	protected String getAddressType(String address) {
		// Uses the same tests in the same order as getMaxAddress, so the row prefix and the row
		// count come from the same area. An unmatched address yields an empty prefix.
		String addressType = "";
		if(address.contains("VB")) {
			addressType = "VB";
		}
		else if(address.contains("MB")) {
			addressType = "MB";
		}
		else if(address.contains("IB")) {
			addressType = "IB";
		}
		else if(address.contains("QB")) {
			addressType = "QB";
		}
		else if(address.contains("VXB")) {
			addressType = "VXB";
		}
		else if(address.contains("VRB")) {
			addressType = "VRB";
		}
		return addressType;
	}

	protected Object[][] getAddressTableData() {
		// The device's wiring diagram takes precedence over currentwd. With neither set, nothing
		// is rebuilt and currentVM is returned as it stands.
		if (currentDevice != null) {
			initAddressTable(currentDevice.getWiringDiagram()
					.getBlockVMMappingInfo());
		} else if (currentwd != null) {
			initAddressTable(currentwd.getBlockVMMappingInfo());
		}
		return currentVM;
	}

	/**
	 * Initial address data table according to address and VM mapping
	 * @param currentVMMaps
	 *            current VM mappings
	 */
	private void initAddressTable(BlockVMMappingInfo currentVMMaps) {
		// The address text in the parent table's cell picks the memory area. It is cast to String,
		// so that cell must hold a String.
		String address = (String) parentTable.getValueAt(addressRow,
				addressColumn);

		WiringDiagram wDiagram = currentDevice == null ? currentwd
				: currentDevice.getWiringDiagram();
		// initAddressData replaces currentVM, so mapping texts from an earlier call are dropped
		// before the new mappings are added.
		Object[][] addressData = initAddressData(address, wDiagram);
		// VM mappings are indexed by VB row, so only VB addresses get mapping marks.
		if (currentVMMaps != null && address.contains("VB")) {
			initVMMappingInfos(currentVMMaps, addressData.length);
		}
	}

	/**
	 * Initial address data for all addresses
	 * @param address
	 *            address value
	 * @param wDiagram
	 *            current wiring diagram
	 * @return initialized address data Object[][] array 
	 */
	private Object[][] initAddressData(String address, WiringDiagram wDiagram) {
		String addressType = getAddressType(address);
		int maxLen = getMaxAddress(address, wDiagram);
		// Each row is {name, mapping}, and the mapping column stays null until initVMMappingInfos
		// fills it. For example, type 'VB' with maxLen 3 gives rows VB0, VB1 and VB2.
		currentVM = new String[maxLen][2];
		for (int i = 0; i < maxLen; i++) {
			currentVM[i][0] = addressType + i;
		}
		return currentVM;
	}

	/**
	 * Initial VM marks
	 * @param currentVMMaps
	 *            current VM
	 * @param vmCount
	 *            maximum VB or VW count
	 */
	private void initVMMappingInfos(BlockVMMappingInfo currentVMMaps,
			int vmCount) {
		Vector<BlockVMMappingInfo.Param2VMInfo> param2vmInfos = currentVMMaps.getMappingInfo();
		// Before compression each mapping gets its own column, numbered paramIdx in list order.
		int paramIdx = 0;
		int param2VMCount = param2vmInfos.size();
		// init mark matrix
		param2VMMarks = new String[vmCount][param2VMCount];

		for (BlockVMMappingInfo.Param2VMInfo param2vmInfo : param2vmInfos) {
			// The mapping text is the block number and the parameter joined by a dot. Several
			// mappings that start at the same address are joined with ';' in one cell.
			String mapping = param2vmInfo.paramItem.getParameter().getBlock()
					.getNumberString()
					+ "." + param2vmInfo.paramItem.toString();
			if (currentVM[param2vmInfo.address][1] != null) {
				currentVM[param2vmInfo.address][1] = new StringBuilder()
						.append(currentVM[param2vmInfo.address][1]).append(";")
						.append(mapping).toString();
			} else {
				currentVM[param2vmInfo.address][1] = mapping;
			}

			// Marks a bar in this mapping's column: 'top-' at its first row, 'mid-' on the rows in
			// between and 'bot-' at its last row. Address 4, length 3 and paramIdx 2 give top-2,
			// mid-2 and bot-2 in rows 4 to 6. A length of 1 leaves only the top mark. address +
			// length - 1 must be below vmCount, or the array access throws.
			param2VMMarks[param2vmInfo.address][paramIdx] = "top-" + paramIdx;
			for (int i = 1; i < param2vmInfo.length; i++) {
				if (i == param2vmInfo.length - 1) {
					param2VMMarks[param2vmInfo.address + i][paramIdx] = "bot-"
							+ paramIdx;
				} else {
					param2VMMarks[param2vmInfo.address + i][paramIdx] = "mid-"
							+ paramIdx;
				}
			}
			paramIdx++;
		}
		// After compression a mark's suffix equals the column it sits in, and the renderer uses
		// that number as the label index. The label count is the largest number of marks in any
		// single row.
		compressMatrix(param2VMMarks);
		param2VMCount = compressedColCout(param2VMMarks);

		markLabels = new JLabel[param2VMCount];
		for (int i = 0; i < markLabels.length; i++) {
			markLabels[i] = new JLabel();
		}
	}

	/**
	 * Compress VM marks
	 * @param vmMatrix
	 *            VM marks
	 */
	private void compressMatrix(String[][] vmMatrix) {
		// Moves each bar left into a column that is free on every row the bar spans, and renames
		// its marks to the new column. Bars in column 0 never move. For example, bar 1 in column 1
		// over rows 3-4, with column 0 empty there, becomes top-0 and bot-0 in column 0. After a
		// move the whole scan restarts by recursion. Each move lowers a bar's column, so the scan
		// ends.
		for (int i = 0; i < vmMatrix.length; i++) {
			// emptyPos holds only the columns left of j that are empty in row i, so bars only ever
			// move left.
			ArrayList<Integer> emptyPos = new ArrayList<Integer>();
			for (int j = 0; j < vmMatrix[i].length; j++) {
				if (vmMatrix[i][j] != null) {
					if (j == 0) {
						continue;
					}
					if (vmMatrix[i][j].contains("top-")) {
						// indexStr is '-' plus the bar's number. It is used to follow the bar's
						// run of marks down column j.
						String indexStr = vmMatrix[i][j].substring(vmMatrix[i][j]
								.indexOf("-"));
						for (Integer k : emptyPos) {
							int index = 0;
							boolean canMove = true;
							// First pass: the bar may move only if target column k is empty on
							// every row the bar covers.
							while (i + index < vmMatrix.length
									&& vmMatrix[i + index][j] != null
									&& vmMatrix[i + index][j].contains(indexStr)) {
								if (vmMatrix[i + index][k] != null) {
									canMove = false;
									break;
								}
								index++;
							}

							if (canMove == true) {
								index = 0;
								// Second pass: copies each mark of the run into column k with its
								// suffix changed to k, and clears the old cell.
								while (i + index < vmMatrix.length
										&& vmMatrix[i + index][j] != null
										&& vmMatrix[i + index][j]
												.contains(indexStr)) {
									vmMatrix[i + index][k] = vmMatrix[i + index][j]
											.replaceFirst(indexStr, "-" + k);
									vmMatrix[i + index][j] = null;
									index++;
								}
								// Rescans the changed matrix. The break stops trying further
								// target columns for this bar.
								compressMatrix(vmMatrix);
								break;
							}
						}
					}

				} else {
					emptyPos.add(j);
				}
			}
		}
	}

	/**
	 * Get compressed address array column count
	 * @param vmMatrix
	 *            VM mark array
	 * @return compressed address array column count
	 */
	private int compressedColCout(String[][] vmMatrix) {
		// Counts the non-null marks in each row and keeps the largest count. An empty matrix gives
		// 0.
		int maxColCnt = 0;
		int inRowCnt;
		for (int i = 0; i < vmMatrix.length; i++) {
			inRowCnt = 0;
			for (int j = 0; j < vmMatrix[i].length; j++) {
				if (vmMatrix[i][j] != null) {
					inRowCnt++;
				}
			}
			if (inRowCnt > maxColCnt) {
				maxColCnt = inRowCnt;
			}
		}
		return maxColCnt;
	}

	/**
	 * set table cell render
	 */
	private class AddressValueTableCellRender extends JPanel implements
			TableCellRenderer {
		/**
		 * Empty mark, shown on any label that has no bar in the row being drawn.
		 */
		private final Icon defaultMarkIcon = ImageScaleUtil.getInstance()
				.getScaleIcon("vmEmptyMark.png",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);

		private JLabel valueJLabel;

		/**
		 * One panel and one value label are reused for every cell this renderer draws.
		 */
		public AddressValueTableCellRender() {
				valueJLabel = new JLabel();
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// adjustRow is inherited. Its result is the row used for the mark lookup and for the
			// highlighted-range test.
			row = adjustRow(row, column);
			// The same panel serves every cell, so the previous cell's children are removed and
			// the layout is rebuilt on each call.
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setBackground(null);

			// drop over the table cell
			JTable.DropLocation dropLocation = table.getDropLocation();
			Color bg = null;
			// A drop onto this exact cell, not an insert between rows or columns, is painted in
			// the look-and-feel drop color and treated as selected.
			if (dropLocation != null && !dropLocation.isInsertRow()
					&& !dropLocation.isInsertColumn()
					&& dropLocation.getRow() == row
					&& dropLocation.getColumn() == column) {
				bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
				isSelected = true;
			}
			if (isSelected) {
				super.setBackground(bg == null ? table.getSelectionBackground()
						: bg);
			} else {
				super.setBackground(LogoTableUI.TABLE_BACKGROUND);
			}

			// if row includes changed address
			boolean interestingRow = (row >= addressValue && row < (addressValue + addressLength));
			boolean secondColumn = column == 1;

			if (secondColumn) {
				valueJLabel.setText(null);
				// With no marks, for example in a non-VB area or with no mappings, the mapping
				// column stays blank because the value label was just cleared.
				if (markLabels != null && param2VMMarks != null) {
					for (int i = 0; i < markLabels.length; i++) {
						// markLabels are shared by all rows, so each label is first reset to the
						// empty icon and then this row's marks are applied.
						markLabels[i].setIcon(defaultMarkIcon);
					}
					String val = (String) value;
					String[] result = param2VMMarks[row];
					for (int i = 0; i < result.length; i++) {
						if (result[i] != null) {
							// The number after the last '-' is the label index. For example,
							// 'mid-2' sets the middle icon on label 2.
							String indexStr = result[i].substring(result[i]
									.lastIndexOf("-") + 1);
							int indexInt = Integer.parseInt(indexStr);
							if (result[i].contains("top-")) {
								markLabels[indexInt].setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmTopMark.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
								
							} else if (result[i].contains("mid-")) {
								markLabels[indexInt].setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmMiddleMark.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
								
							} else if (result[i].contains("bot-")) {
								markLabels[indexInt].setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmBottomMark.png",
										ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
								
							}
						}
					}
					// Gaps: 5 px before the first mark, 3 px after each mark, then 12 px before
					// the mapping text.
					add(Box.createRigidArea(new Dimension(5, 0)));
					for (int i = 0; i < markLabels.length; i++) {
						add(markLabels[i]);
						add(Box.createRigidArea(new Dimension(3, 0)));
					}
					add(Box.createRigidArea(new Dimension(12, 0)));
					
					valueJLabel.setText(val);
				}
			} else {
				// All other columns get a 10 px lead-in before the address text.
				add(Box.createRigidArea(new Dimension(10, 0)));
				valueJLabel.setText((String)value);
				
			}

			// Rows from addressValue up to, but not including, addressValue + addressLength get a
			// translucent tint unless they are selected. With addressValue 10 and addressLength 2,
			// rows 10 and 11 are tinted.
			if (interestingRow && !isSelected) {

				float r = (float) 0.76862746;
				float g = (float) 0.80784315;
				float b = (float) 0.9137255;
				float alpha = (float) 0.6;

				setBackground(new Color(r, g, b, alpha));

			} 
			add(valueJLabel);
			return this;
		}
	}

	/**
	 * Get the address value table cell render
	 * @return the address value table cell render
	 */
	public TableCellRenderer getAddressCellRenderer() {
		// Each call makes a new renderer, and each renderer keeps its own reused panel.
		return new AddressValueTableCellRender();
	}
}
