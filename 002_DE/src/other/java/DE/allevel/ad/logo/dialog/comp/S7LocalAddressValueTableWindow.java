package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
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
 * Shows the VB, MB, IB and QB address values together with their VM mapping.
 */
public class S7LocalAddressValueTableWindow extends AbstractLocalAddressValueTableWindow
{

	// For VM mapping window
	private String[][] currentVM;

	/**
	 * Marks matrix with one row per address row of currentVM and, before compressMatrix, one
	 * column per mapping entry. A cell is null or holds "top-k", "mid-k" or "bot-k", where k is
	 * the column the swatch sits in.
	 */
	private String[][] param2VMMarks;

	private JLabel[] markLabels;

	public S7LocalAddressValueTableWindow(AbstractDataTransferTable parentTable, LogoDevice device, WiringDiagram currentwd, int currentAddress,
			int currentLength, int addressRow, int addressColumn)
	{
		super(parentTable, device, currentwd, currentAddress, currentLength, addressRow, addressColumn);
	}

	@Override
	protected void initAddressTable(String[] columnNames)
	{
		DefaultTableModel dataTableModel = new DefaultTableModel(getAddressTableData(), columnNames);
		addressValueTable.setModel(dataTableModel);
		addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(mappingColumnWidth);
		// DefaultTableModel reports Object for every column, so this renderer draws both columns.
		addressValueTable.setDefaultRenderer(Object.class, getAddressCellRenderer());
	}

	/**
	 * Return maximum address length according to different types
	 * 
	 * @param address
	 *            Address string
	 * @param wDiagram
	 *            Current {@link WiringDiagram}
	 * @return Maximum length
	 */
	protected int getMaxAddress(String address, WiringDiagram wDiagram)
	{
		int maxLen = 0;

		if (address.contains("V"))
		{
			maxLen = wDiagram.getHardware().getIntProperty("vbAddress");
		}
		else if (address.contains("MB"))
		{
			maxLen = wDiagram.getHardware().getIntProperty("mbAddress");
		}
		else if (address.contains("IB"))
		{
			maxLen = wDiagram.getHardware().getIntProperty("ibAddress");
		}
		else if (address.contains("QB"))
		{
			maxLen = wDiagram.getHardware().getIntProperty("qbAddress");
		}

		return maxLen;
	}

	/**
	 * Return address type
	 * 
	 * @param address
	 *            Address string
	 * @return Address type
	 */
	protected String getAddressType(String address)
	{
		String addressType = "";

		if (address.contains("VB"))
		{
			addressType = "VB";
		}
		else if (address.contains("MB"))
		{
			addressType = "MB";
		}
		else if (address.contains("IB"))
		{
			addressType = "IB";
		}
		else if (address.contains("QB"))
		{
			addressType = "QB";
		}

		return addressType;
	}

	/**
	 * 
	 * Fill address table with default data and initialize VM mapping.
	 * 
	 * @return Default data.
	 * 
	 */
	protected Object[][] getAddressTableData()
	{
		// Init VM mapping information structure before using.
		if (currentDevice != null)
		{
			initAddressTable(currentDevice.getWiringDiagram().getBlockVMMappingInfo());
		}
		else if (currentwd != null)
		{
			initAddressTable(currentwd.getBlockVMMappingInfo());
		}
		return currentVM;
	}

	/*----------------- Functionalities about VM mapping data handle Starting-------------------*/

	/**
	 * Initialize the address data and the VM mapping data.
	 * 
	 * @param currentVMMaps
	 *            Currently used VM mapping information.
	 * 
	 */
	private void initAddressTable(BlockVMMappingInfo currentVMMaps)
	{
		String address = (String) parentTable.getValueAt(addressRow, addressColumn);

		// Get current WiringDiagram
		WiringDiagram wDiagram = (currentDevice == null) ? currentwd : currentDevice.getWiringDiagram();

		Object[][] addressData = initAddressData(address, wDiagram);

		// If current address type is VB or VW or V
		if (currentVMMaps != null)
		{
			if (address.contains("VB") || address.contains("VW") || address.contains("V"))
			{
				// vmCount is the number of address rows, so the marks matrix lines up row for row
				// with currentVM.
				initVMMappingInfos(currentVMMaps, addressData.length);
			}
		}
	}

	/**
	 * Initialize address data which is used to show all available address information.
	 * 
	 * @param address
	 *            Address string
	 * @param wDiagram
	 *            Current {@link WiringDiagram}
	 * @return Address data, one row per address
	 */
	private Object[][] initAddressData(String address, WiringDiagram wDiagram)
	{
		String addressType = getAddressType(address);
		int maxLen = getMaxAddress(address, wDiagram);

		currentVM = new String[maxLen][2];
		for (int i = 0; i < maxLen; i++)
		{
			currentVM[i][0] = addressType + i;
		}
		return currentVM;
	}

	/**
	 * Initialize VM mapping relationship data and the marks showing the occupied address ranges.
	 */
	private void initVMMappingInfos(BlockVMMappingInfo currentVMMaps, int vmCount)
	{
		// Init VM mapping information
		Vector<BlockVMMappingInfo.Param2VMInfo> param2vmInfos = currentVMMaps.getMappingInfo();
		int paramIdx = 0;
		int param2VMCount = param2vmInfos.size();

		//Used to show VM mark information
		param2VMMarks = new String[vmCount][param2VMCount];

		String mapping = null;

		// Put all of mapping information into a new variable.
		for (BlockVMMappingInfo.Param2VMInfo param2vmInfo : param2vmInfos)
		{
			mapping = param2vmInfo.paramItem.getParameter().getBlock().getNumberString() + "." + param2vmInfo.paramItem.toString();

			// Several parameters can start at the same address, so their labels are joined with
			// ";" in a single cell.
			if (currentVM[param2vmInfo.address][1] != null)
			{
				currentVM[param2vmInfo.address][1] = currentVM[param2vmInfo.address][1] + ";" + mapping;
			}
			else
			{
				currentVM[param2vmInfo.address][1] = mapping;
			}
			//Show top mark of continues space
			param2VMMarks[param2vmInfo.address][paramIdx] = "top-" + paramIdx;
			//Show middle or bottom mark of continues space
			for (int i = 1; i < param2vmInfo.length; i++)
			{
				if (i == param2vmInfo.length - 1)
				{
					param2VMMarks[param2vmInfo.address + i][paramIdx] = "bot-" + paramIdx;
				}
				else
				{
					param2VMMarks[param2vmInfo.address + i][paramIdx] = "mid-" + paramIdx;
				}
			}
			paramIdx++;
		}

		//Compress matrix for showing
		compressMatrix(param2VMMarks);

		//Set maximum column count
		param2VMCount = compressedColCout(param2VMMarks);

		//Add JLabels to show marks
		markLabels = new JLabel[param2VMCount];
		for (int i = 0; i < markLabels.length; i++)
		{
			markLabels[i] = new JLabel();
		}

	}

	/**
	 * This method switch the small variable swatch to empty position in the left of the big VM swatch.
	 * 
	 * @param vmMatrix
	 *            VM mark matrix
	 */
	private void compressMatrix(String[][] vmMatrix)
	{
		//Compress matrix for showing
		int cRow = 0; //Current row
		int cCol = 0; //Current column
		int index = 0; //Row offset inside the variable swatch
		boolean canMove = true;
		String indexStr = "";
		ArrayList<Integer> emptyPos = null; // Empty position for variable swatch

		for (int i = 0; i < vmMatrix.length; i++)
		{
			emptyPos = new ArrayList<Integer>();
			// emptyPos only collects columns to the left of j, so a swatch can only move left.
			for (int j = 0; j < vmMatrix[i].length; j++)
			{
				if (vmMatrix[i][j] != null)
				{
					if (j != 0 && vmMatrix[i][j].contains("top-")) // Look for top of every variable swatch
					{
						cRow = i;
						cCol = j;
						//Get the index suffix of variable swatch, e.g. "-3"
						indexStr = vmMatrix[i][j].substring(vmMatrix[i][j].indexOf("-"));
						//Find empty space via empty position list
						for (Integer emptyCol : emptyPos)
						{
							canMove = true;
							index = 0;
							// This walks down the swatch's own rows, which are the contiguous
							// cells carrying the same suffix.
							while (((cRow + index) < vmMatrix.length) && (vmMatrix[cRow + index][cCol] != null)
									&& (vmMatrix[cRow + index][cCol].contains(indexStr)))
							{
								if (vmMatrix[cRow + index][emptyCol] != null) //If not empty, cannot move
								{
									canMove = false;
									break;
								}
								index++;
							}
							//Move variable swatch to the empty space
							if (canMove)
							{
								index = 0;
								while (((cRow + index) < vmMatrix.length) && (vmMatrix[cRow + index][cCol] != null)
										&& (vmMatrix[cRow + index][cCol].contains(indexStr)))
								{
									vmMatrix[cRow + index][emptyCol] = vmMatrix[cRow + index][cCol].replaceFirst(indexStr, "-" + emptyCol);
									vmMatrix[cRow + index][cCol] = null;
									index++;
								}
								compressMatrix(vmMatrix);
								//Stop searching empty positions because the swatch has been moved
								break;
							}
						}
					}
				}
				else
				{
					emptyPos.add(j);
				}
			}
		}
	}

	/**
	 * Return maximum column count of whole matrix
	 * 
	 * @param vmMatrix
	 *            VM mark matrix
	 * @return Maximum count of used columns in one row
	 */
	private int compressedColCout(String[][] vmMatrix)
	{
		int inRowCnt = 0; //Column count of one row
		int maxColCnt = 0; //Maximum column count

		for (int i = 0; i < vmMatrix.length; i++)
		{
			inRowCnt = 0;
			for (int j = 0; j < vmMatrix[i].length; j++)
			{
				if (vmMatrix[i][j] != null)
				{
					inRowCnt++;
				}
			}
			if (inRowCnt > maxColCnt)
			{
				maxColCnt = inRowCnt;
			}
		}

		return maxColCnt;
	}

	private class AddressValueTableCellRender extends JPanel implements TableCellRenderer
	{
		private final Icon defaultMarkIcon;

		private JLabel valueJLabel;

		public AddressValueTableCellRender()
		{
			defaultMarkIcon = Global.getIcon("vmEmptyMark.png");
			valueJLabel = new JLabel();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			row = adjustRow(row, column);

			// The same panel is reused for every cell, so its children and layout are rebuilt on
			// each call.
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setBackground(null);

			Color bg = null;
			// A cell that is the current drop target is drawn as selected, using the drop
			// background when one is defined.
			JTable.DropLocation dropLocation = table.getDropLocation();
			if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn() && dropLocation.getRow() == row
					&& dropLocation.getColumn() == column)
			{
				bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
				isSelected = true;
			}
			if (isSelected)
			{
				super.setBackground(bg == null ? table.getSelectionBackground() : bg);
			}
			else
			{
				super.setBackground(LogoTableUI.TABLE_BACKGROUND);
			}

			// Rows from addressValue up to, but not including, addressValue + addressLength get a
			// translucent highlight unless selected. For example, addressValue 10 and length 4
			// highlight rows 10 to 13.
			boolean interestingRow = row >= addressValue && row < addressValue + addressLength;
			final boolean secondColumn = column == 1;
			if (secondColumn)
			{
				// Column 1 shows its text only when marks exist; otherwise the value stays blank.
				valueJLabel.setText(null);

				// Draw the mark icon.
				if (markLabels != null && param2VMMarks != null)
				{
					// The labels are shared by all rows, so every icon is reset before this row's
					// marks are applied.
					for (int i = 0; i < markLabels.length; i++)
					{
						markLabels[i].setIcon(defaultMarkIcon);
					}

					//Check different positions to set marks
					final String val = (String) value;
					String[] result = param2VMMarks[row];
					int indexInt;
					for (int i = 0; i < result.length; i++)
					{
						if (result[i] != null)
						{
							String indexStr = result[i].substring(result[i].lastIndexOf("-") + 1);
							indexInt = Integer.parseInt(indexStr);

							if (result[i].contains("top-"))
							{
								markLabels[indexInt].setIcon(Global.getIcon("vmTopMark.png"));
							}
							else if (result[i].contains("mid-"))
							{
								markLabels[indexInt].setIcon(Global.getIcon("vmMiddleMark.png"));
							}
							else if (result[i].contains("bot-"))
							{
								markLabels[indexInt].setIcon(Global.getIcon("vmBottomMark.png"));
							}
						}
					}

					// draw a rigid area to the left of the icon
					add(Box.createRigidArea(new Dimension(5, 0)));
					for (int i = 0; i < markLabels.length; i++)
					{
						// draw the icon
						add(markLabels[i]);
						// draw a rigid area to the right of the icon
						add(Box.createRigidArea(new Dimension(3, 0)));
					}
					add(Box.createRigidArea(new Dimension(12, 0)));
					valueJLabel.setText(val);
				}
			}
			else
			{
				// draw a rigid area to the left of the value
				add(Box.createRigidArea(new Dimension(10, 0)));
				valueJLabel.setText((String) value);
			}

			if (interestingRow && !isSelected)
			{
				float r = 196f / 255f;
				float g = 206f / 255f;
				float b = 233f / 255f;
				float alpha = 0.6f;
				setBackground(new Color(r, g, b, alpha));
			}

			add(valueJLabel);
			return this;
		}

	}


	/**
	 * Each call returns a new renderer instance.
	 */
	public TableCellRenderer getAddressCellRenderer()
	{
		return new AddressValueTableCellRender();
	}

	/*----------------- Functionalities about VM mapping data handle Finished-------------------*/
}
