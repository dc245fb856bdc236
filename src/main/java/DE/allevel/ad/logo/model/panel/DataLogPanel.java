/*
 * Swing panel for editing a data-log parameter: the user picks a block or a grouped I/O or marker
 * constant from a searchable list, picks one of its parameter items, and inserts it into a table
 * of logged items. The table is capped by the hardware property maximumDatalogRecords.
 * loadFieldContents copies the stored items into the ItemInfo list parameterItemList, rebinding
 * non-constant items to the current blocks of the wiring diagram, and storeFieldContents writes
 * that list back. The table model and both table renderers read parameterItemList and fWD
 * directly. fillParameterList recomputes the offered items and the insert button state after every
 * selection, insert or removal.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Builds on the protection panel base, but the three-argument constructor hides the inherited
 * protection checkbox and others panel, so only the data-log editor shows.
 */
public class DataLogPanel extends AbstractProtectionPanel
{
   /**
    * Shows parameterItemList through DataLogTableModel; column 0 holds Block values and column 1
    * holds ParameterItem values.
    */
   private JTable fTable;

   /**
    * Assigned only in loadFieldContents, from the edited parameter's block; it supplies the block
    * list, the hardware limits and the current block references used by listeners and renderers.
    */
   private WiringDiagram fWD;

   /**
    * Created once, disabled, by getInsertParameterItemButton; fillParameterList and the parameter
    * selection listener turn it on or off.
    */
   JButton insertParameterItemButton;

   JButton removeParameterItemButton;

   BorderJPanel blockListPanel;

   /**
    * Filters blockJList; it is wired in loadFieldContents with the full block array and the
    * parameter list.
    */
   BlockSearchTextFiled blockSearchTextFiled;

   JList blockJList;

   LogoSettingTitlePanel parameterListPanel;

   JList parameterItemJList;

   /**
    * Working list of logged items that insert and remove edit in place; the stored parameter
    * changes only in storeFieldContents, and the table's row count and cell values come straight
    * from it.
    */
   List<ItemInfo> parameterItemList = new ArrayList<ItemInfo>();

   /**
    * Items currently offered in parameterItemJList for the selected non-constant block;
    * fillParameterList replaces it on every call and leaves it empty for constants.
    */
   Vector concreteParameterItems;

   /**
    * Calls only the base constructor, so the lists, table and buttons are never created on this
    * path.
    */
   public DataLogPanel()
   {
      super();
   }

   public DataLogPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
   {
      super(panels, parameterReference, simulationMode);
      // The panel must be built before initListeners, because building it creates both lists and
      // both buttons that the listeners attach to.
      addParameterPane(getParameterPanel());
      initListeners();

      cbProtection.setVisible(false);

      othersPanel.setVisible(false);

   }

   /**
    * Lays out a search field and block list beside the parameter list, then the insert button,
    * then the logged-items table with its remove button; as a side effect it assigns fTable, the
    * search field, both lists and both buttons.
    */
   private JPanel getParameterPanel()
   {
      LogoSettingTitlePanel mainPanel = new LogoSettingTitlePanel(Language.getString(
         "dialog.parameter.editudf.blockParameterBorder", "Parameter"));

      VerticalRasterPanel panel = new VerticalRasterPanel();

      // up part start
      RasterGroupPanel topBackgroundGroup = new RasterGroupPanel("raster.titlepanel.blockandparameter",
         "Block and parameter");
      topBackgroundGroup.setPreferredSize(new Dimension(LayoutUtils.RASTER_21, LayoutUtils.RASTER_7 + 12));
      HorizontalRasterPanel topPanel = new HorizontalRasterPanel();

      LeftHorizontalRasterPanel inputPanel = new LeftHorizontalRasterPanel();
      VerticalRightRasterPanel vPanel = new VerticalRightRasterPanel();
      blockSearchTextFiled = new BlockSearchTextFiled();
      blockSearchTextFiled.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
         RasterConstants.JTEXT_FIELD_HEIGHT));
      vPanel.add(blockSearchTextFiled);
      JLabel label = new JLabel(Language.getString("raster.titlepanel.search", "Search:"));
      label.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.LABEL_HEIGHT));
      inputPanel.add(label);
      inputPanel.add(vPanel);

      VerticalRasterPanel blockPanel = new VerticalRasterPanel();
      blockPanel.add(inputPanel);
      blockPanel.add(getBlockListPanel());

      VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
      LeftHorizontalRasterPanel parameterLabelPanel = new LeftHorizontalRasterPanel();
      parameterLabelPanel.add(new JLabel(Language.getString("raster.titlepanel.parameter", "Parameter:")));
      parameterPanel.add(parameterLabelPanel);
      parameterPanel.add(getParameterListPanel());

      topPanel.add(blockPanel);
      topPanel.addHorizontalRasterGap();
      topPanel.add(parameterPanel);

      topBackgroundGroup.getContentPane().add(topPanel);
      panel.add(topBackgroundGroup);
      // up part end

      // middle part start
      panel.add(getInsertParameterItemButton());
      // middle part end

      panel.addVerticalRasterGap();

      // down part start
      RasterGroupPanel bottomBackgroundGroup = new RasterGroupPanel("panel.dataLog.datalogItems", "Datalog Items");
      bottomBackgroundGroup.setPreferredSize(new Dimension(LayoutUtils.RASTER_21, LayoutUtils.RASTER_8 + 12));
      VerticalRasterPanel bottomPanel = new VerticalRasterPanel();

      // The model keeps no rows of its own and fires no change events, so every edit of
      // parameterItemList is followed by repaint or updateUI on this table.
      fTable = new RasterJTable(new DataLogTableModel());
      JScrollPane jsp = new JScrollPane(fTable);
      jsp.setPreferredSize(new Dimension(LayoutUtils.RASTER_19, LayoutUtils.RASTER_6 - 4));
      fTable.setShowGrid(true);
      // Multiple selection lets Remove delete several rows at once; the remove handler walks the
      // selected indices from the end.
      fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // block render in table
      fTable.getColumnModel().getColumn(0).setCellRenderer(new BlockTableCellRender());
      fTable.getColumnModel().getColumn(1).setCellRenderer(new ParameterTableCellRender());
      bottomPanel.add(jsp);

      HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
      // Sixteen raster gaps before the button push it toward the right end of the row.
      btnPanel.addHorizontalRasterGaps(16);
      removeParameterItemButton = new JButton(Language.getString("dialog.parameter.editudf.removeBtn", "Remove"));
      removeParameterItemButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3 + 1, LayoutUtils.BUTTON_HEIGHT));
      removeParameterItemButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      btnPanel.add(removeParameterItemButton);
      bottomPanel.add(btnPanel);

      bottomBackgroundGroup.getContentPane().add(bottomPanel);
      panel.add(bottomBackgroundGroup);
      // down part end
      mainPanel.getContentPane().add(panel);

      topBackgroundGroup.setRasterBackground();
      bottomBackgroundGroup.setRasterBackground();
      return mainPanel;
   }

   /**
    * Builds the button only on the first call, but resets its preferred size on every call.
    */
   private JButton getInsertParameterItemButton()
   {
      if (insertParameterItemButton == null)
      {
         insertParameterItemButton = new JButton(Language.getString("raster.titlepanel.insertparam", "InsertParam"));
         insertParameterItemButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("DownArrowColor.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
         insertParameterItemButton.setEnabled(false);
      }
      insertParameterItemButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_21, LayoutUtils.BUTTON_HEIGHT));
      return insertParameterItemButton;
   }

   /**
    * Single selection matches addParaItemOrConstant, which inserts only the one selected value.
    */
   private JScrollPane getParameterListPanel()
   {
      parameterItemJList = new JList();
      ParameterItemListCellRenderer parameterItemListCellRenderer = new ParameterItemListCellRenderer();
      parameterItemListCellRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
      parameterItemJList.setCellRenderer(parameterItemListCellRenderer);
      parameterItemJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JScrollPane jScrollPane = new JScrollPane(parameterItemJList);
      jScrollPane.setPreferredSize(new Dimension(LayoutUtils.RASTER_9, LayoutUtils.RASTER_5));
      return jScrollPane;
   }

   private JScrollPane getBlockListPanel()
   {
      blockJList = new JList();
      blockJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // DataLogCellRender labels grouped digital input, output and marker blocks as ranges such as
      // I1-I8.
      blockJList.setCellRenderer(new DataLogCellRender(true));

      JScrollPane jScrollPane = new JScrollPane(blockJList);
      jScrollPane.setPreferredSize(new Dimension(LayoutUtils.RASTER_9, LayoutUtils.RASTER_5));
      return jScrollPane;
   }

   /**
    * The base load runs first; the working list is then rebuilt from the stored parameter, and the
    * block list and search filter are refreshed.
    */
   public void loadFieldContents()
   {
      super.loadFieldContents();

      DataLogParameter dataLogParam = (DataLogParameter) getParameterReference();
      fWD = dataLogParam.getBlock().getWiringDiagram();

      // get parameterItemList
      parameterItemList.clear();
      ParameterItemList itemListToLoad = dataLogParam.getParameterItemList();
      if (itemListToLoad != null)
      {
         for (Object item : itemListToLoad)
         {
            ParameterItem parameterItem = (ParameterItem) item;
            Block block = parameterItem.getParameter().getBlock();
            // Non-constant items are re-resolved by block number type and number in the current
            // diagram, and by identifier in that block's parameter, so the table holds the live
            // block's item; constants keep their stored block and item.
            if (!isConstant(block))
            {
               // get current reference block
               Block currBlock = fWD.getBlockByNumber(block.getNumberType(), block.getNumber());
               ParameterItem currParamItem = currBlock.getParameter().getParameterItem(parameterItem.getIdentifier());
               parameterItemList.add(new ItemInfo(currBlock, currParamItem));
            }
            else
            {
               parameterItemList.add(new ItemInfo(block, parameterItem));
            }
         }
      }

      // load blocks for reference
      Block[] blocks = getBlocksForReference();
      blockJList.setListData(blocks);
      blockSearchTextFiled.applySearchListener(Arrays.asList(blocks), blockJList, parameterItemJList);
   }

   /**
    * Returns the synthetic constant blocks from addConstants plus each diagram block whose
    * parameter has at least one public item, sorted by block number.
    */
   public Block[] getBlocksForReference()
   {
      Enumeration blockEnum = this.fWD.getBlocks().elements();
      Vector blocks = new Vector();
      addConstants(blocks);
      while (blockEnum.hasMoreElements())
      {
         Block block = (Block) blockEnum.nextElement();

         BlockParameter blockParameter = block.getParameter();
         // according to the rule: block with visible parameterItems
         if (blockParameter != null
            && !blockParameter.getParameterItems().getPublicParameterItemList().isEmpty())
         {
            blocks.addElement(block);
         }
      }
      // Vector.toArray returns Object[], so the elements are copied one by one into a typed Block
      // array.
      Object[] aObjects = blocks.toArray();
      Block[] aBlocks = new Block[aObjects.length];
      for (int i = 0; i < aBlocks.length; i++)
      {
         aBlocks[i] = (Block) aObjects[i];
      }
      Block.sortForBlockNumber(aBlocks);
      return aBlocks;
   }

   // digital I/O and markers are grouped in ranges of 8, analog ones are listed singly
   private void addConstants(Vector blocks)
   {
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_INP); i += 8)
      {
         InputBlock block = new InputBlock();
         block.setNumber(i);
         blocks.add(block);
      }
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_ANALOG_INP); i++)
      {
         AnalogInputBlock block = new AnalogInputBlock();
         block.setNumber(i);
         blocks.add(block);
      }
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_OUT); i += 8)
      {
         OutputBlock block = new OutputBlock();
         block.setNumber(i);
         blocks.add(block);
      }
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_ANALOG_OUT); i++)
      {
         AnalogOutputBlock block = new AnalogOutputBlock();
         block.setNumber(i);
         blocks.add(block);
      }
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_MARKER); i += 8)
      {
         MarkerBlock block = new MarkerBlock();
         block.setNumber(i);
         blocks.add(block);
      }
      for (int i = 1; i <= fWD.getHardware().getMaxResource(LogoConstants.RES_ANALOG_MARKER); i++)
      {
         AnalogMarkerBlock block = new AnalogMarkerBlock();
         block.setNumber(i);
         blocks.add(block);
      }
   }

   /**
    * Clears the stored list and refills it in table order: constants are stored with their own
    * synthetic item, other items are fetched again from their block's parameter by identifier, and
    * rows with a null block or identifier are skipped.
    */
   public void storeFieldContents()
   {
      super.storeFieldContents();
      DataLogParameter dataLogParam = (DataLogParameter) getParameterReference();
      ParameterItemList paraList = dataLogParam.getParameterItemList();
      paraList.clear();

      for (ItemInfo info : parameterItemList)
      {
         String paraItemIdentifier = info.item.getIdentifier();
         if (isConstant(info.block))
         {
            paraList.add(info.item);
         }
         else if (info.block != null && paraItemIdentifier != null)
         {
            ParameterItem paraItem = info.block.getParameter().getParameterItem(paraItemIdentifier);
            paraList.add(paraItem);
         }
      }
   }

   /**
    * Always reports a change, whatever was edited.
    */
   public boolean checkChanged()
   {
      return true;
   }

   public boolean checkFieldContents()
   {
      return super.checkFieldContents();
   }

   /**
    * Block list renderer that can also serve as a table renderer; it replaces the label for
    * digital input, output and marker groups with a number range.
    */
   private class DataLogCellRender extends BlockListCellRenderer implements TableCellRenderer
   {
      public DataLogCellRender(boolean b)
      {
         super(b);
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column)
      {
         // In a table the label takes the table's colours and ignores selection and focus;
         // handleLableByValue from the base renderer sets the content.
         setBackground(table.getBackground());
         setForeground(table.getForeground());
         handleLableByValue(value);
         return this;
      }

      /**
       * Range end is start plus 7, clipped to the hardware maximum: with 20 digital inputs, block
       * 9 gives I9-I16 and block 17 gives I17-I20 because 24 exceeds 20; any other number type
       * uses the base text.
       */
      protected String getValueText(Block block, Object value)
      {
         int blockNrType = block.getNumberType();
         int blockNr = block.getNumber();
         if (blockNrType == 6)
         {
            int maxL = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_INP);
            if ((blockNr + 7) > maxL)
            {
               return "I" + blockNr + "-I" + maxL;
            }
            return "I" + blockNr + "-I" + (blockNr + 7);
         }
         else if (blockNrType == 7)
         {
            int maxQ = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_OUT);
            if ((blockNr + 7) > maxQ)
            {
               return "Q" + blockNr + "-Q" + maxQ;
            }
            return "Q" + blockNr + "-Q" + (blockNr + 7);
         }
         else if (blockNrType == 10)
         {
            int maxM = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
            if ((blockNr + 7) > maxM)
            {
               return "M" + blockNr + "-M" + maxM;
            }
            return "M" + blockNr + "-M" + (blockNr + 7);
         }
         else
         {
            return super.getValueText(block, value);
         }
      }
   }

   /**
    * Later checks override earlier ones: type 1 not editable gives Refresh, type 1 editable gives
    * RefreshEditable, another type that is editable gives Editable, and type 2 gives Refresh even
    * when editable; any other non-editable item gets no icon.
    */
   private Icon getParamIcon(ParameterItem parameterItem)
   {
      Icon icon = null;

      if ((parameterItem.getParameterValueType() == 1) && (!parameterItem.isEditable()))
      {
         icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if ((parameterItem.getParameterValueType() == 1) && (parameterItem.isEditable()))
      {
         icon = ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if (parameterItem.getParameterValueType() != 1 && parameterItem.isEditable())
      {
         icon = ImageScaleUtil.getInstance().getScaleIcon("Editable.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if (parameterItem.getParameterValueType() == 2)
      {
         icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }

      return icon;
   }

   /**
    * Must run after getParameterPanel, since it uses both lists and both buttons created there.
    */
   private void initListeners()
   {
      blockJList.addListSelectionListener(new BlockListSelectionListener());
      parameterItemJList.addListSelectionListener(new ParameterItemSelectionListener());
      insertParameterItemButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            addParaItemOrConstant();
         }
      });

      removeParameterItemButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Any active cell edit is cancelled first, so no editor stays bound to a row that is
            // about to be removed.
            if (fTable.isEditing())
            {
               fTable.getCellEditor().cancelCellEditing();
            }
            if (parameterItemList == null || parameterItemList.size() == 0)
               return;
            int[] deleted = fTable.getSelectedRows();
            // remove the element from the parameterItemList
            for (int i = deleted.length - 1; i >= 0 && deleted[i] < parameterItemList.size(); i--)
            {
               parameterItemList.remove(deleted[i]);
            }
            fTable.repaint();
            // Refilling offers the removed items again and re-enables insertion of a constant
            // group that is no longer in the table.
            fillParameterList();
         }
      });
   }

   /**
    * For a constant the list stays empty and the insert button is enabled only when no table row
    * has a block with the same localized name; for other blocks the button waits for an item
    * selection and only public items of value type 1 that are not already in the table are
    * offered.
    */
   protected void fillParameterList()
   {
      Block block = (Block) blockJList.getSelectedValue();
      if (block == null)
      {
         return;
      }

      concreteParameterItems = new Vector();

      if (isConstant(block))
      {
         boolean contained = false;
         for (int i = 0; i < parameterItemList.size(); i++)
         {
            if (block.getLocalizedName(true).equals(parameterItemList.get(i).block.getLocalizedName(true)))
            {
               contained = true;
               break;
            }
         }
         insertParameterItemButton.setEnabled(!contained);
      }
      else
      {
         insertParameterItemButton.setEnabled(false);
         BlockParameter blockParameter = block.getParameter();
         Iterator parameterItems = blockParameter.getParameterItems().getPublicParameterItemList().instance(
            blockParameter).iterator();
         while (parameterItems.hasNext())
         {
            ParameterItem parameterItem = (ParameterItem) parameterItems.next();
            boolean insertFlg = true;
            if (parameterItemList.size() != 0)
            {
               for (int i = 0; i < parameterItemList.size(); i++)
               {
                  // With a non-empty table an item of another value type is rejected at the first
                  // comparison; with an empty table the else branch applies the same type rule.
                  if (parameterItem.equals(parameterItemList.get(i).item)
                     || parameterItem.getParameterValueType() != 1)
                  {
                     insertFlg = false;
                     break;
                  }
               }
            }
            else if (parameterItem.getParameterValueType() != 1)
            {
               insertFlg = false;
            }

            if (insertFlg)
            {
               concreteParameterItems.add(parameterItem);
            }
         }
      }
      // For a constant this clears the parameter list, because concreteParameterItems stays empty.
      parameterItemJList.setListData(concreteParameterItems);
   }

   // number types of the I/O and marker blocks offered as constants
   private boolean isConstant(Block block)
   {
      int blockType = block.getNumberType();
      return blockType == 6 || blockType == 11
         || blockType == 7 || blockType == 13
         || blockType == 10 || blockType == 16;
   }

   protected class BlockListSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {

         // Events that leave no selection are ignored, so the parameter list and button keep their
         // last state.
         if (blockJList.getSelectedIndex() != -1)
         {
            fillParameterList();
         }
      }
   }

   protected class ParameterItemSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {
         // Enabled only when an item is selected and the table is below the cap: with a cap of 8,
         // seven rows allow insertion and eight do not.
         insertParameterItemButton.setEnabled((parameterItemList == null || parameterItemList.size() < fWD
            .getHardware().getIntProperty("maximumDatalogRecords"))
            && ((JList) e.getSource()).getSelectedValue() != null);
      }
   }

   /**
    * Warns and stops at the cap; otherwise it adds either a new synthetic IOParameter item for the
    * selected constant group or the item selected in the parameter list with that item's own
    * block, then disables the button at the cap and refreshes the offered list.
    */
   protected void addParaItemOrConstant()
   {
      // remarks: no duplicated addition check because they are prevented through filtering
      // if the maximum number of datalog records is reached, give a warning
      if (parameterItemList != null && parameterItemList.size() >= fWD.getHardware().getIntProperty("maximumDatalogRecords"))
      {
         new LogoError(null, "panel.dataLog.MaxRecordsWarning",
                  "The maximum number of items to be logged has reached. To add more items, you must remove some other items from the list.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
         return;
      }

      ParameterItem parameterItem = null;
      Block selectedBlock = (Block) blockJList.getSelectedValue();
      if (isConstant(selectedBlock))
      {
         // create a parameter item for constant
         @SuppressWarnings("deprecation")
         BlockParameter blockPara = new IOParameter(selectedBlock);
         @SuppressWarnings("deprecation")
         ParameterItem paraItem = new ParameterItem(IOParameter.class, selectedBlock.getName(), 0, "",
            "ItemValue", 0, false, false, 0, false, (byte) 0, false);
         // The new item is attached to an IOParameter built on the synthetic block, so the table
         // renderer can reach the block through item.getParameter().getBlock().
         paraItem.setParameter(blockPara);

         // add it
         parameterItemList.add(new ItemInfo(selectedBlock, paraItem));
         // updateUI redraws the table, because the model announces no row insertion.
         fTable.updateUI();
      }
      else
      {
         if (parameterItemJList.getSelectedValue() != null)
         {
            parameterItem = (ParameterItem) parameterItemJList.getSelectedValue();
         }

         if (parameterItem == null)
            return;

         // add it
         parameterItemList.add(new ItemInfo(parameterItem.getParameter().getBlock(), parameterItem));
         fTable.updateUI();
      }

      // check if we will set insertParameterItemButton enabled
      if (parameterItemList != null
         && parameterItemList.size() >= fWD.getHardware().getIntProperty("maximumDatalogRecords"))
      {
         // fillParameterList also disables the button for a non-constant block, and for the
         // constant just added, because it is now contained.
         insertParameterItemButton.setEnabled(false);
      }

      fillParameterList();
   }

   /**
    * Shows each item's localised name with the icon from getParamIcon; a null value keeps the
    * default rendering.
    */
   private class ParameterItemListCellRenderer extends DefaultListCellRenderer
   {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
         boolean cellHasFocus)
      {

         super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (value == null)
         {
            return this;
         }
         ParameterItem parameterItem = (ParameterItem) value;

         setText(parameterItem.getLocalisedName());
         setIcon(getParamIcon(parameterItem));
         return this;
      }
   }

   /**
    * Two columns whose headers are localized; rows map one to one onto parameterItemList.
    */
   class DataLogTableModel extends AbstractTableModel
   {
      String[] columnNames = new String[] {
         Language.getString("dialog.parameter.editudf.paramColBlock", "Block"),
         Language.getString("dialog.parameter.editudf.paramColParameter", "Parameter") };

      public String getColumnName(int column)
      {
         return columnNames[column];
      }

      public int getColumnCount()
      {
         return columnNames.length;
      }

      public int getRowCount()
      {
         return parameterItemList.size();
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
         // A row whose item is null renders as an empty string in both columns.
         ItemInfo info = parameterItemList.get(rowIndex);
         if (info.item == null)
            return "";

         if (columnIndex == 0) // block
         {
            return info.block;
         }
         else
         // param
         {
            return info.item;
         }
      }
   }

   /***
    * the renderer of the first column of Table
    */
   private class BlockTableCellRender extends DefaultTableCellRenderer
   {
      /**
       * Factor read by scaleIcon; only the exact value 0.5 changes an icon.
       */
      protected float scale = 0.5f;

      public BlockTableCellRender()
      {
         super();
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column)
      {
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         if (!(value instanceof Block))
         {
            setIcon(null);
            return this;
         }
         Block block = (Block) value;

         int blockType = block.getNumberType();
         String text = null;
         // Digital input, output and marker groups get a range label; analog constants and diagram
         // blocks show their localized name.
         if (blockType == 6 || blockType == 7
            || blockType == 10)
         {
            text = getTextForDatalogDisplay(block);
         }
         else
         {
            text = block.getLocalizedName(true);
         }
         setText(text);
         setOpaque(true);
         setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         // The icon is the block's own icon scaled for tables, whichever label was chosen.
         setIcon(ImageScaleUtil.getInstance().getScaleIcon(((Block) value).getIconName(),
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
         return this;
      }

      /**
       * Uses the same clipping rule as DataLogCellRender.getValueText: with 4 digital outputs,
       * block 1 gives Q1-Q4; other number types return null, but the caller passes only types 6, 7
       * and 10.
       */
      private String getTextForDatalogDisplay(Block block)
      {
         int blockNrType = block.getNumberType();
         int blockNr = block.getNumber();

         String retStr = null;
         if (blockNrType == 6)
         {
            int maxL = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_INP);
            if ((blockNr + 7) > maxL)
            {
               retStr = "I" + blockNr + "-I" + maxL;
            }
            else
            {
               retStr = "I" + blockNr + "-I" + (blockNr + 7);
            }
         }
         else if (blockNrType == 7)
         {
            int maxQ = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_OUT);
            if ((blockNr + 7) > maxQ)
            {
               retStr = "Q" + blockNr + "-Q" + maxQ;
            }
            else
            {
               retStr = "Q" + blockNr + "-Q" + (blockNr + 7);
            }
         }
         else if (blockNrType == 10)
         {
            int maxM = fWD.getHardware().getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
            if ((blockNr + 7) > maxM)
            {
               retStr = "M" + blockNr + "-M" + maxM;
            }
            else
            {
               retStr = "M" + blockNr + "-M" + (blockNr + 7);
            }
         }
         return retStr;
      }

      /**
       * At scale 0.5 a 32 by 32 icon becomes 16 by 16 with smooth scaling, since the scale is
       * below 1; any other scale returns the icon unchanged.
       */
      protected Icon scaleIcon(ImageIcon orgIcon)
      {
         float scale = getScale();
         if (scale == 0.5f)
         {
            return new ImageIcon(orgIcon.getImage().getScaledInstance((int) (orgIcon.getIconWidth() * scale),
               (int) (orgIcon.getIconHeight() * scale), scale > 1.0f ? java.awt.Image.SCALE_FAST
                  : java.awt.Image.SCALE_SMOOTH));
         }
         return orgIcon;
      }

      public float getScale()
      {
         return scale;
      }

      public void setScale(float scale)
      {
         this.scale = scale;
      }

   }

   /***
    * the renderer of the second column of Table
    */
   private class ParameterTableCellRender extends DefaultTableCellRenderer
   {
      public ParameterTableCellRender()
      {
         super();
      }

      /**
       * The text comes from the item with the same identifier in its block's parameter and is
       * empty when that block has none; the icon comes from the stored item itself.
       */
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column)
      {
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         if (!(value instanceof ParameterItem))
         {
            setIcon(null);
            return this;
         }
         ParameterItem item = (ParameterItem) value;
         Block block = item.getParameter().getBlock();
         ParameterItem blockParameterItem = block.getParameter().getParameterItem(item.getIdentifier());
         String text = "";
         if (blockParameterItem != null)
         {
            text = blockParameterItem.getLocalisedName();
         }
         setText(text);
         setOpaque(true);
         setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         setIcon(getParamIcon((ParameterItem) value));
         // Text before the icon, matching the leading text position used in the parameter list.
         setHorizontalTextPosition(SwingConstants.LEFT);
         return this;
      }
   }

   /**
    * Pairs a table row's block with its parameter item; for constants the block is the synthetic
    * one from addConstants and the item is built in addParaItemOrConstant.
    */
   public class ItemInfo
   {
      Block block;

      ParameterItem item;

      public ItemInfo()
      {

      }

      public ItemInfo(Block block, ParameterItem item)
      {
         super();
         this.block = block;
         this.item = item;
      }
   }

}
