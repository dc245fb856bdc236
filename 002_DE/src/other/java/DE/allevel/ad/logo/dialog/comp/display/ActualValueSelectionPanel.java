package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The panel to select a parameterItem to be show as actual value. The parametr
 * item set to the parameter can has e. g. an integer value. Supported value
 * objects: IntValueProperties, IntegerOrBlockReference, Integer, Long
 * 
 */
public class ActualValueSelectionPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Label for block list.
   */
  private JLabel fLblBlocks;

  /**
   * Combobox for block list.
   */
  private JComboBox fCmbBlocks;

  /**
   * Label for parameter item list.
   */
  private JLabel fLblParamItems;

  /**
   * Combobox for parameter item list.
   */
  private JComboBox fCmbParamItems;

  private WiringDiagram fWD;


  /**
   * Creates a new instance.
   */
  public ActualValueSelectionPanel(WiringDiagram wd) {
    super(new GridBagLayout());
    this.fWD = wd;

    init();
  }


  /**
   * Sets the parameter item to be shown as actual value in the parameter.
   * @param paramItem
   */
  public void setParameterItem(ParameterItem paramItem) throws ProgramException {
    // For a null item, deselecting a previously selected block fires the block listener, and its
    // refill with no block empties the item list. Otherwise the block must be selected before the
    // item: that fires the listener that rebuilds the item list, and the item is then picked from
    // the new list.
    if (null == paramItem) {
      fCmbBlocks.setSelectedIndex(-1);
    }
    else {
      // select block
      fCmbBlocks.setSelectedItem(paramItem.getParameter().getBlock());

      // select parameter item
      fCmbParamItems.setSelectedItem(paramItem);
    }
  }


  /**
   * Gets the selected parameter item.
   * @return parameter item.
   */
  public ParameterItem getParameterItem() {
    // null when nothing is selected or the item list is empty.
    return (ParameterItem) fCmbParamItems.getSelectedItem();
  }


  /**
   * Initializes the panel.
   */
  private void init() {
    // ----- add block list -----
    fLblBlocks = new JLabel(Language.getString("dialog.parameter.message.setBarBlock1",
        "Block"));

    // Labels get weight 1 and combos weight 2, so spare width is split 1:2 between the columns.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(4, 4, 0, 4);
    add(fLblBlocks, gbc);

    // Only blocks with at least one supported item are listed. The list is built once here, so
    // blocks added to the diagram later are not offered.
    fCmbBlocks = new JComboBox(getBlockListForBarGraph());
    BlockListCellRenderer renderer = new BlockListCellRenderer(true);
    renderer.setScale((float) 0.7);

    fCmbBlocks.setRenderer(renderer);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(4, 0, 0, 4);
    add(fCmbBlocks, gbc);

    // ----- add parameter item list -----
    fLblParamItems = new JLabel(Language.getString("dialog.parameter.message.setBarBlock",
        "Actual value:"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(4, 4, 0, 4);
    add(fLblParamItems, gbc);
    fCmbParamItems = new JComboBox();
    BarGraphParamListCellRenderer paramRenderer = new BarGraphParamListCellRenderer();
    fCmbParamItems.setRenderer(paramRenderer);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(4, 0, 0, 4);
    add(fCmbParamItems, gbc);

    // ----- add listeners -----
    // parameter item listener
    fCmbBlocks.addItemListener(new ItemListener() {

      // Fires for both deselect and select, so one change refills the item list twice; the last
      // refill wins.
      public void itemStateChanged(ItemEvent e) {
        fillParameterList();
      }
    });

    // fill the list for parameter items
    fillParameterList();
  }


  /**
   * Gets a vector of blocks, which support integer value.
   * @return blocks
   */
  private Vector getBlockListForBarGraph() {
    Vector blocks = new Vector();

    // get all blocks
    Enumeration blockEnum = fWD.getBlocks().elements();
    while (blockEnum.hasMoreElements()) {
      Block block = (Block) blockEnum.nextElement();

      if (isContainsActualValueForBarGraph(block)) {
        blocks.addElement(block);
      }
    }

    return blocks;
  }


  /**
   * Returns, if blocks available for this parameter item
   * @return true, if blocks vailable
   */
  public boolean isAvailable() {
    // False when no block in the diagram has a supported item.
    return fCmbBlocks.getItemCount() > 0;
  }


  /**
   * Checks if the block contains a supported parameterItem for the bar graph.
   * @param block
   * @return true, the block is selectable
   */
  private boolean isContainsActualValueForBarGraph(Block block) {
    return getBarGraphParamItems(block).size() > 0;
  }


  /**
   * Fills the parameter item list for the selected block.
   */
  private void fillParameterList() {
    // At construction the block combo has already selected its first entry, if any, so the initial
    // item list matches it.
    Block block = (Block) fCmbBlocks.getSelectedItem();

    // A new model on every call, so any earlier item selection is lost.
    fCmbParamItems.setModel(new DefaultComboBoxModel(getBarGraphParamItems(block)));
  }


  /**
   * Get the parameter items, supported for the bar graph (in the order of the
   * parameter list).
   * @param block
   * @return parameter items
   */
  private Vector getBarGraphParamItems(Block block) {
    Vector ret = new Vector();
    // With no block selected the list is empty.
    if (block == null || block.getParameter() == null) {
      return ret;
    }

    BlockParameter blockParameter = block.getParameter();
    Iterator parameterItems = blockParameter.getParameterItems().getPublicParameterItemList()
        .iterator();
    while (parameterItems.hasNext()) {
      ParameterItem parameterItem = (ParameterItem) parameterItems.next();

      // The instance bound to the block's own parameter is what gets tested, listed and returned.
      ParameterItem inst = parameterItem.getInstanceForParameter(block.getParameter());

      // test for true value type
      if (isSupportParamItemType(inst)) {
        ret.add(inst);
      }
    }

    return ret;
  }


  /**
   * Checks if the item type is supported for a bar graph
   * @param paramItem
   * @return true, this parameter item is supported
   */
  private boolean isSupportParamItemType(ParameterItem paramItem) {
    // only parameter value type 1
    if (paramItem.getParameterValueType() != 1) {
      return false;
    }

    // Only type 1 items whose value is one of these four integer kinds qualify.
    Object value = paramItem.getValue();
    return value instanceof IntValueProperties ||
        value instanceof IntegerOrBlockReference || value instanceof Integer ||
        value instanceof Long;
  }


  /**
   * Cell renderer for parameter item list.
   */
  public static class BarGraphParamListCellRenderer extends DefaultListCellRenderer {
    /**
     * Parameter items show their localised name with no icon. Other values keep the default
     * rendering.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof ParameterItem) {
        ParameterItem parameterItem = (ParameterItem) value;
        setText(parameterItem.getLocalisedName());
        Icon icon = null;
        setIcon(icon);
      }
      return this;
    }
  }
}
