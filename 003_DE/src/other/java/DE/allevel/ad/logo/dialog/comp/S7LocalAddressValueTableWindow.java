/*
 * Builds the address-value table for an S7 device window. The parent table cell this window was
 * opened for sets an address type (VB, MB, IB or QB). A hardware property of the wiring diagram
 * sets the row count, and one row is made per address. For VB addresses, the diagram's VM mapping
 * info fills the second column with block-parameter names. It also builds a mark matrix that draws
 * a vertical bracket per mapping beside its rows. The brackets are packed into as few columns as
 * possible, and the inner renderer reads the matrix and shared labels on every paint, so the data
 * must be built before rendering.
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

public class S7LocalAddressValueTableWindow extends AbstractLocalAddressValueTableWindow {
  /**
   * One row per address of the chosen type: column 0 holds the name such as VB0, column 1 the
   * mapping text, or null where nothing maps.
   */
  private String[][] currentVM;
  /**
   * Rows match currentVM; each cell is null or a mark such as top-0, mid-0 or bot-0, whose number
   * is the mark column it is drawn in. Stays null unless the address is VB and mapping info
   * exists.
   */
  private String[][] param2VMMarks;
  /**
   * One label per packed mark column, shared by every row; the renderer re-icons them for each
   * cell it paints.
   */
  private JLabel[] markLabels;

  public S7LocalAddressValueTableWindow(AbstractDataTransferTable parentTable, LogoDevice device, WiringDiagram currentwd,
      int currentAddress, int currentLength, int addressRow, int addressColumn) {
    super(parentTable, device, currentwd, currentAddress, currentLength, addressRow, addressColumn);
  }

  @Override
  protected void initAddressTable(String[] columnNames) {
    // getAddressTableData runs the whole data build, mark matrix included, as a side effect before
    // the model and renderer are installed.
    DefaultTableModel dataTableModel = new DefaultTableModel(getAddressTableData(), columnNames);
    addressValueTable.setModel(dataTableModel);
    addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(addressColumnWidth);
    addressValueTable.getColumnModel().getColumn(1).setPreferredWidth(mappingColumnWidth);
    addressValueTable.setDefaultRenderer(Object.class, getAddressCellRenderer());
  }

  /**
   * VB is tested first; an address with none of the four types gives 0, so the table gets no rows.
   */
  protected int getMaxAddress(String address, WiringDiagram wDiagram) {
    int maxLen = 0;
    if (address.contains("VB")) {
      maxLen = wDiagram.getHardware().getIntProperty("vbAddress");
    } else if (address.contains("MB")) {
      maxLen = wDiagram.getHardware().getIntProperty("mbAddress");
    } else if (address.contains("IB")) {
      maxLen = wDiagram.getHardware().getIntProperty("ibAddress");
    } else if (address.contains("QB")) {
      maxLen = wDiagram.getHardware().getIntProperty("qbAddress");
    }
    return maxLen;
  }

  /**
   * Tested in the same order as getMaxAddress; an unknown address gives an empty prefix for the
   * row names.
   */
  protected String getAddressType(String address) {
    String addressType = "";
    if (address.contains("VB")) {
      addressType = "VB";
    } else if (address.contains("MB")) {
      addressType = "MB";
    } else if (address.contains("IB")) {
      addressType = "IB";
    } else if (address.contains("QB")) {
      addressType = "QB";
    }
    return addressType;
  }

  /**
   * The result is the currentVM field filled by the private initAddressTable. The device's wiring
   * diagram wins over currentwd, and if both are null the field is left as it was.
   */
  protected Object[][] getAddressTableData() {
    if (currentDevice != null) {
      initAddressTable(currentDevice.getWiringDiagram().getBlockVMMappingInfo());
    } else if (currentwd != null) {
      initAddressTable(currentwd.getBlockVMMappingInfo());
    }
    return currentVM;
  }

  private void initAddressTable(BlockVMMappingInfo currentVMMaps) {
    // The address text in the parent cell decides both the rows and whether marks are built.
    String address = (String) parentTable.getValueAt(addressRow, addressColumn);
    WiringDiagram wDiagram = (currentDevice == null) ? currentwd : currentDevice.getWiringDiagram();
    Object[][] addressData = initAddressData(address, wDiagram);
    if (currentVMMaps != null) {
      // VM mappings are indexed by VB row, so only VB addresses get mapping marks.
      if (address.contains("VB")) {
        initVMMappingInfos(currentVMMaps, addressData.length);
      }
    }
  }

  private Object[][] initAddressData(String address, WiringDiagram wDiagram) {
    String addressType = getAddressType(address);
    int maxLen = getMaxAddress(address, wDiagram);
    // Rebuilt on every call, so earlier mapping text is dropped; e.g. type VB with vbAddress 4
    // gives rows VB0 to VB3 with empty second cells.
    currentVM = new String[maxLen][2];
    for (int i = 0; i < maxLen; i++) {
      currentVM[i][0] = addressType + i;
    }
    return currentVM;
  }

  /**
   * vmCount must equal currentVM's row count, and every mapping's address range must lie inside
   * it, or the array indexing throws. Each mapping first gets its own column, numbered by
   * paramIdx.
   */
  private void initVMMappingInfos(BlockVMMappingInfo currentVMMaps, int vmCount) {
    Vector<BlockVMMappingInfo.Param2VMInfo> param2vmInfos = currentVMMaps.getMappingInfo();
    int paramIdx = 0;
    int param2VMCount = param2vmInfos.size();
    param2VMMarks = new String[vmCount][param2VMCount];
    for (BlockVMMappingInfo.Param2VMInfo param2vmInfo : param2vmInfos) {
      String mapping = param2vmInfo.paramItem.getParameter().getBlock().getNumberString() + "."
          + param2vmInfo.paramItem.toString();
      // Several mappings starting at the same address share one cell, joined by semicolons.
      if (currentVM[param2vmInfo.address][1] != null) {
        StringBuilder builder = new StringBuilder();
        currentVM[param2vmInfo.address][1] = builder.append(currentVM[param2vmInfo.address][1]).append(";")
            .append(mapping).toString();
      } else {
        currentVM[param2vmInfo.address][1] = mapping;
      }
      // A mapping at address 4 with length 3 marks rows 4, 5, 6 as top-0, mid-0, bot-0; length 1
      // leaves just the top mark.
      param2VMMarks[param2vmInfo.address][paramIdx] = "top-" + paramIdx;
      for (int i = 1; i < param2vmInfo.length; i++) {
        if (i == param2vmInfo.length - 1) {
          param2VMMarks[param2vmInfo.address + i][paramIdx] = "bot-" + paramIdx;
        } else {
          param2VMMarks[param2vmInfo.address + i][paramIdx] = "mid-" + paramIdx;
        }
      }
      paramIdx++;
    }
    compressMatrix(param2VMMarks);
    // After packing, the widest row's count of non-null marks sets how many labels are made.
    param2VMCount = compressedColCout(param2VMMarks);
    markLabels = new JLabel[param2VMCount];
    for (int i = 0; i < markLabels.length; i++) {
      markLabels[i] = new JLabel();
    }
  }

  // Moves each mark run leftwards into the first empty column it fits into, then restarts.
  private void compressMatrix(String[][] vmMatrix) {
    for (int i = 0; i < vmMatrix.length; i++) {
      ArrayList<Integer> emptyPos = new ArrayList<Integer>();
      for (int j = 0; j < vmMatrix[i].length; j++) {
        if (vmMatrix[i][j] != null) {
          // Only a run's top cell outside column 0 can move; emptyPos holds the empty columns left
          // of it in this row, tried left to right.
          if (j != 0 && vmMatrix[i][j].contains("top-")) {
            // indexStr keeps the dash, e.g. -2. The run is every following row in column j whose
            // mark contains it.
            String indexStr = vmMatrix[i][j].substring(vmMatrix[i][j].indexOf("-"));
            for (Integer k : emptyPos) {
              int index = 0;
              boolean canMove = true;
              // The run fits column k only if every row of it is empty there.
              while (i + index < vmMatrix.length && vmMatrix[i + index][j] != null
                  && vmMatrix[i + index][j].contains(indexStr)) {
                if (vmMatrix[i + index][k] != null) {
                  canMove = false;
                  break;
                }
                index++;
              }
              if (canMove) {
                index = 0;
                while (i + index < vmMatrix.length && vmMatrix[i + index][j] != null
                    && vmMatrix[i + index][j].contains(indexStr)) {
                  // Moved marks are renamed to the new column, e.g. top-2 moved to column 0
                  // becomes top-0, so the number keeps matching the column.
                  vmMatrix[i + index][k] = vmMatrix[i + index][j].replaceFirst(indexStr, "-" + k);
                  vmMatrix[i + index][j] = null;
                  index++;
                }
                // The matrix changed, so the scan restarts from row 0. Example: runs in column 0
                // on rows 0-1 and in column 1 on rows 3-4; column 0 is empty at row 3, so the
                // second run moves there and one mark column remains.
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
   * Counts the non-null marks in each row and returns the largest count.
   */
  private int compressedColCout(String[][] vmMatrix) {
    int maxColCnt = 0;
    for (int i = 0; i < vmMatrix.length; i++) {
      int inRowCnt = 0;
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
   * Draws the mapping column as a row of mark icons followed by the text, and other columns as
   * indented text; one instance and its labels serve every cell.
   */
  private class AddressValueTableCellRender extends JPanel implements TableCellRenderer {
    private final Icon defaultMarkIcon = ImageScaleUtil.getInstance().getScaleIcon("vmEmptyMark.png",
        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
    private JLabel valueJLabel = new JLabel();

    public AddressValueTableCellRender() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      // The row goes through the base class's adjustRow before any lookup, and the drop and
      // highlight tests use the adjusted value.
      row = adjustRow(row, column);
      this.removeAll();
      this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      this.setBackground(null);
      Color bg = null;
      // A drop-target cell takes the look-and-feel drop background and is then painted as
      // selected.
      JTable.DropLocation dropLocation = table.getDropLocation();
      if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn()
          && dropLocation.getRow() == row && dropLocation.getColumn() == column) {
        bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
        isSelected = true;
      }
      if (isSelected) {
        super.setBackground(bg == null ? table.getSelectionBackground() : bg);
      } else {
        super.setBackground(LogoTableUI.TABLE_BACKGROUND);
      }

      // Rows addressValue to addressValue+addressLength-1 are the current range and get the tint
      // below when not selected.
      boolean interestingRow = (row >= addressValue && row < addressValue + addressLength) ? true : false;
      boolean secondColumn = (column == 1);
      if (secondColumn) {
        valueJLabel.setText(null);
        // Without a mark matrix the mapping column shows no text, since its label was just
        // cleared.
        if (markLabels != null && param2VMMarks != null) {
          // Labels are shared across rows, so each is reset to the empty mark first; otherwise
          // icons from the previously painted row would remain.
          for (int i = 0; i < markLabels.length; i++) {
            markLabels[i].setIcon(defaultMarkIcon);
          }
          String val = (String) value;
          String[] result = param2VMMarks[row];
          for (int i = 0; i < result.length; i++) {
            if (result[i] != null) {
              // The digits after the dash are taken as the label index, e.g. "mid-13" gives 13.
              String indexStr = result[i].substring(result[i].indexOf("-") + 1);
              int indexInt = Integer.parseInt(indexStr);
              if (result[i].contains("top-")) {
                markLabels[indexInt]
                    .setIcon(ImageScaleUtil.getInstance().getScaleIcon("vmTopMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
              } else if (result[i].contains("mid-")) {
                markLabels[indexInt].setIcon(
                    ImageScaleUtil.getInstance().getScaleIcon("vmMiddleMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
              } else if (result[i].contains("bot-")) {
                markLabels[indexInt].setIcon(
                    ImageScaleUtil.getInstance().getScaleIcon("vmBottomMark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
              }
            }
          }
          // Layout is a 5 px lead, each mark followed by 3 px, then 12 px before the text.
          this.add(Box.createRigidArea(new Dimension(5, 0)));
          for (int i = 0; i < markLabels.length; i++) {
            this.add(markLabels[i]);
            this.add(Box.createRigidArea(new Dimension(3, 0)));
          }
          this.add(Box.createRigidArea(new Dimension(12, 0)));
          valueJLabel.setText(val);
        }
      } else {
        this.add(Box.createRigidArea(new Dimension(10, 0)));
        valueJLabel.setText((String) value);
      }

      if (interestingRow && !isSelected) {
        // Each hex channel is scaled to the 0..1 range, and the colour is drawn at 60% alpha.
        float r = 0xc4 / (float) 0xff;
        float g = 0xce / (float) 0xff;
        float b = 0xe9 / (float) 0xff;
        float alfa = 0.6f;
        this.setBackground(new Color(r, g, b, alfa));
      }

      this.add(valueJLabel);

      return this;
    }
  }

  public TableCellRenderer getAddressCellRenderer() {
    return new AddressValueTableCellRender();
  }
}
