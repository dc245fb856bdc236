/*
 * Base panel for block parameter dialogs, holding the settings that blocks share: the remanence
 * check box and, where the block allows it, a user-defined block name. It also gives subclasses
 * helpers to build a V memory address type combo box. The constructor builds both controls;
 * loadFieldContents copies values from the BlockParameter into them, checkChanged compares the
 * two, and storeFieldContents writes them back. Controls are disabled when the wiring diagram's
 * free resources cannot cover a change or the block is in online testing, and a disabled name
 * field is not stored.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.AddressTypeComboBoxEntry;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.VariableConnectorBaseBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.simulation.OnlineTestProtocolHandler;
import DE.allevel.ad.udf.UDFBlock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public abstract class BlockParameterPanel extends ParameterPanel implements ParameterUpdateListener
{

  // ---------------------------------------------------------
  // Members fuer "Globale Parameter"
  // ---------------------------------------------------------

  protected JCheckBox cbRemanence;
  /**
   * Set only by the three-argument constructor; when false, actualPane is hidden.
   */
  protected boolean fSimulationMode;
  private JLabel fBlockNameLabel;
  /**
   * Created only when the parameter supports a user-defined name; otherwise it is null, which
   * checkChanged and storeFieldContents test for.
   */
  private LengthRestrictedJTextField fBlockName;

  // ---------------------------------------------------------
  // Konstruktoren
  // ---------------------------------------------------------
  public BlockParameterPanel()
  {
    super();
  }
  
  public BlockParameterPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
  {
    super(panels, parameterReference);
    fSimulationMode = simulationMode;

    setPanelName(Language.getString("dialog.parameter.parameter", "Parameter"));
    // Remanence must be added first: when the block has no user-defined name, addBlockName shows
    // othersPanel only if a visible check box such as cbRemanence is already in globalParamPane.
    addRemanence();
    addBlockName((BlockParameter) parameterReference);
  }

  private void addBlockName(BlockParameter parameter)
  {
    if (parameter.supportsUserDefinedName())
    {
      fBlockNameLabel = new JLabel(Language.getString("global.blockname", "Blockname") + ":");
      
      final BlockParameter blockParameter = (BlockParameter) fParameterReference;
      final Hardware hw = blockParameter.getBlock().getHardware();
      
      if (hw instanceof Logo8)
      {
        fBlockName = new LengthRestrictedJTextField(12);
      }
      else
      {
        fBlockName = new LengthRestrictedJTextField(8);
      }
      fBlockName.setMinimumSize(fBlockName.getPreferredSize());
      fBlockName.setMask(LengthRestrictedJTextField.ASCII);
      fBlockName.setRasterLength(5);
      blocknamePanel.add(fBlockNameLabel);
      blocknamePanel.add(fBlockName);
      // A block that has no name slot yet needs a free block name resource; with none left, the
      // label and field are disabled and made transparent so no name can be entered.
      if (!parameter.getBlock().isUserDefinedNameAvailable())
      {
        WiringDiagram wd = parameter.getBlock().getWiringDiagram();
        int[] freeResources = wd.getFreeResources();
        if (freeResources[LogoConstants.RES_BLOCKNAMES] == 0)
        {
          fBlockNameLabel.setEnabled(false);
          fBlockName.setEnabled(false);
          fBlockName.setOpaque(false);
        }
        // In this case, UDF, variable connector, XOR and NOT blocks have othersPanel taken off the
        // scroll view entirely.
        if ((parameter.getBlock() instanceof UDFBlock) || (parameter.getBlock() instanceof VariableConnectorBaseBlock)
            || (parameter.getBlock() instanceof XorBlock) || (parameter.getBlock() instanceof NotBlock))
        {
          scrollViewPane.remove(othersPanel);
        }
      }
      // While the interpreter is in the connected online test state the name cannot be edited, and
      // storeFieldContents then leaves the name untouched.
      if (null != parameter.getInterpreter())
      {
        if (parameter.getInterpreter().getStateMachine().getCurrentState() instanceof OnlineTestProtocolHandler.ConnectedTesting)
        {
          fBlockName.setEnabled(false);
        }
      }
    }
    else
    {
      // With no user-defined name, the name title panel is dropped, and othersPanel is shown only
      // if it has a visible check box to offer.
      scrollViewPane.remove(blockNameTitlePanel);
      othersPanel.setVisible(isShowOtherPanel());
    }
    // Outside simulation mode, actualPane is hidden.
    if (!fSimulationMode)
    {
      actualPane.setVisible(false);
    }
  }

  /**
   * check to see whether the others panel should be shown
   */
  public boolean isShowOtherPanel()
  {
    boolean isShowOtherPanel = false;
    Component[] components = globalParamPane.getComponents();
    for (Component component : components)
    {
      if(component instanceof JCheckBox)
      {
        JCheckBox jBox = (JCheckBox)component;
        if (jBox.isVisible())
        {
          isShowOtherPanel = true;
          break;
        }
      }
    }
    return isShowOtherPanel;
  }
  
  protected void addRemanence()
  {
    cbRemanence = new JCheckBox();
    cbRemanence.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));

    BlockParameter blockParameter = (BlockParameter) fParameterReference;
    // The check box is placed in the pane only when the block supports remanence; it is still
    // created, so later code can reference it.
    if (blockParameter.getRemanenceAvailable())
    {
    	globalParamPane.add(cbRemanence);
    	
      int[] freeResources = blockParameter.getBlock().getWiringDiagram().getFreeResources();
      
      // Switching remanence on needs getNeededREMOrRAM units of free REM; for example, a block
      // needing 2 with only 1 free REM cannot be made remanent, so the box is locked.
      if ((!blockParameter.getRemanenceObject().getRemanence())
          && (freeResources[LogoConstants.RES_REM] < blockParameter.getNeededREMOrRAM()))
      {
        cbRemanence.setEnabled(false);
      }
      // Likewise, an already remanent block's box is locked when free RAM is below that same
      // amount.
      if ((blockParameter.getRemanenceObject().getRemanence())
          && (freeResources[LogoConstants.RES_RAM] < blockParameter.getNeededREMOrRAM()))
      {
        cbRemanence.setEnabled(false);
      }
    }

  }

  public boolean checkChanged()
  {
    BlockParameter param = (BlockParameter) fParameterReference;

    if (param.getRemanenceAvailable() && (cbRemanence.isSelected() != param.getRemanenceObject().getRemanence()))
    {
      return true;
    }
    
    if (fBlockName != null)
    {
      // A block without a name compares as the empty string, so an empty field on an unnamed block
      // does not count as a change.
      String blockname = param.getBlock().getUserDefinedName();
      if (blockname == null)
      {
        blockname = "";
      }
      
      if (!fBlockName.getText().equals(blockname))
      {
        return true;
      }
    }
    
    return false;
  }

  public boolean checkFieldContents()
  {
    return true;
  }
  
  public void closeEvent()
  {
    ((BlockParameter) getParameterReference()).removeParameterUpdateListener(this);
  }
  
  public String getHelpIdString()
  {
    return ((BlockParameter) getParameterReference()).getBlock().getLanguageKey();
  }
  
  public JComponent getMinimizedPanel()
  {
    return null;
  }

  public boolean isResizable()
  {
    return true;
  }

  public void loadFieldContents()
  {
    BlockParameter blockParameter = (BlockParameter) fParameterReference;
    if (blockParameter.getRemanenceAvailable())
    {
      if (cbRemanence != null)
      {
      	cbRemanence.setSelected (blockParameter.getRemanenceObject ().getRemanence ());
      }
    }

    Block block = blockParameter.getBlock();
    // addBlockName created fBlockName whenever supportsUserDefinedName is true, so it is non-null
    // here.
    if (blockParameter.supportsUserDefinedName() && block.isUserDefinedNameAvailable())
    {
      fBlockName.setText( block.getUserDefinedName());
    }
  }

  public void parameterUpdated(ParameterUpdateEvent e)
  {
  }

  protected String replaceLineFeedBySlash(String string)
  {
    StringBuffer buffer = new StringBuffer(string);
    int index = -1;
    // The search restarts from the beginning on each pass; the replacement holds no newline, so
    // the loop ends, e.g. "On\nOff" becomes "On / Off".
    while ((index = buffer.toString().indexOf("\n")) != -1)
    {
      buffer.replace(index, index + 1, " / ");
    }
    return buffer.toString();
  }
  
  public void setLabels()
  {
    BlockParameter blockParameter = (BlockParameter) fParameterReference;
    blockParameter = (BlockParameter) fParameterReference;
    if (blockParameter.getRemanenceAvailable())
    {
      if (cbRemanence != null)
      {
        cbRemanence.setText(Language.getString("dialog.parameter.remanence", "Remanence"));
      }
    }
  }
  
  public void storeFieldContents()
  {
    BlockParameter blockParameter = (BlockParameter) fParameterReference;
    if (blockParameter.getRemanenceAvailable())
    {
      if (cbRemanence != null)
      {
        blockParameter.getRemanenceObject().setRemanence(cbRemanence.isSelected());
      }
    }
    // A disabled name field (no free name resource, or online testing) is skipped, so the stored
    // name is kept.
    if (fBlockName != null && fBlockName.isEnabled())
    {
      blockParameter.getBlock().setUserDefinedName(fBlockName.getText());
    }
  }
  
  protected JCheckBox getRemanenceField()
  {
    return cbRemanence;
  }

  protected Hardware getHardware()
  {
    return ((BlockParameter) getParameterReference()).getBlock().getHardware();
  }
  
  /**
   * create the combo-box for the V memory address type.
   * 
   * @param blockType the block type value
   * @param fIsDigital if is digital flag
   * @param selectFunction when address type change,you can handle the changes
   * @return the address type combo-box
   */
  protected JComboBox<AddressTypeComboBoxEntry> initAddressTypeComboBox(int blockType, boolean fIsDigital,
      Function<AddressTypeComboBoxEntry, Integer>... selectFunction)
  {
    AddressTypeComboBoxEntry[] addressTypes;

    Hardware hardware = getHardware();

    // With the V memory extension there are three entries whose type values are "V", "VX" and
    // "VR"; digital blocks get byte labels (VB...) and others get word labels (VW...). Without the
    // extension, only the single "V" entry is offered.
    if (hardware.supports("supportVMemoryExtension"))
    {
      if (fIsDigital)
      {
        addressTypes = new AddressTypeComboBoxEntry[] {
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vb", "VB"), "V"),
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vxb", "VXB"), "VX"),
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vrb", "VRB"), "VR") };

      }
      else
      {
        addressTypes = new AddressTypeComboBoxEntry[] {
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vw", "VW"), "V"),
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vxw", "VXW"), "VX"),
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vrw", "VRW"), "VR") };
      }
    }
    else
    {
      if (fIsDigital)
      {
        addressTypes = new AddressTypeComboBoxEntry[] {
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vb", "VB"), "V") };
      }
      else
      {
        addressTypes = new AddressTypeComboBoxEntry[] {
            new AddressTypeComboBoxEntry(Language.getString("block.addressType.vw", "VW"), "V") };
      }
    }

    @SuppressWarnings("serial")
    JComboBox<AddressTypeComboBoxEntry> comboBox = new JComboBox<AddressTypeComboBoxEntry>(addressTypes) {
      @Override
      public Dimension getPreferredSize()
      {
        // The preferred size is fixed at 4.5 rasters wide, truncated to int, and one combo box
        // height, whatever the content.
        return new Dimension((int) (RasterConstants.RASTER_SIZE * 4.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT);
      }
    };
    
    // The renderer shows getTypeName of each entry, not its toString.
    comboBox.setRenderer(new AddressTypeComboBoxRenderer());
    
    comboBox.addItemListener(new ItemListener()
    {
      @SuppressWarnings("unchecked")
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          final AddressTypeComboBoxEntry selectEntry = (AddressTypeComboBoxEntry) comboBox.getSelectedItem();

          // The callback is deferred to the event queue, so it runs after the selection change
          // completes; only the first function in the varargs array is used, and with none there
          // is no callback.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              if (selectFunction.length > 0)
              {
                selectFunction[0].apply(selectEntry);
              }
            }
          });
        }

      }
    });
    
    // A nonzero block type is mapped to its type name and the matching entry is selected; since
    // the combo box already holds the first entry, selecting that same entry fires no event, and
    // the callback does not run here.
    if (blockType != 0)
    {
      String blockTypeName = Global.getBlockTypeName(blockType);
      Optional<AddressTypeComboBoxEntry> addressType = Arrays.asList (addressTypes).stream().filter(b -> b.getTypeValue().equals(blockTypeName)).findAny();
      if (addressType.isPresent())
      {
        comboBox.setSelectedItem(addressType.get());
      }
      else
      {
        // For a type name with no matching entry, a new entry using that name as both label and
        // type value is passed to setSelectedItem.
        AddressTypeComboBoxEntry newObj = new AddressTypeComboBoxEntry(blockTypeName, blockTypeName);
        comboBox.setSelectedItem(newObj);
      }
    }
    else if (selectFunction.length > 0)
    {
      // initial fVBSpinner mask
      selectFunction[0].apply((AddressTypeComboBoxEntry) comboBox.getSelectedItem());
    }
    
    return comboBox;
  }

  /**
   * calculate VMemory Max according to the data type from {@link Hardware}
   * @param addressType the address type value ("V", "VX" or "VR")
   * @return the V memory size for the address type
   */
  protected int getVMSize(String addressType)
  {
    Hardware hardware = getHardware();
    
    // vbAddress is the result for "V", for any other string, and for all hardware without the
    // extension.
    int vmSize = hardware.getIntProperty("vbAddress");
    
    if(hardware.supports("supportVMemoryExtension"))
    {
      // A null addressType would throw NullPointerException in this switch, but only on hardware
      // with the extension.
      switch (addressType)
      {
        case "VX":
          vmSize = getHardware().getIntProperty("vxAddress");
          break;
        case "VR":
          vmSize = getHardware().getIntProperty("vrAddress");
          break;
        default:
          break;
      }
    }
    
    return vmSize;
  }
  
  /**
   * custom Render for address type combo box
   */
  protected static class AddressTypeComboBoxRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
        boolean cellHasFocus)
    {
      // Every value is cast to AddressTypeComboBoxEntry, so the model must hold only such entries.
      AddressTypeComboBoxEntry comboBoxEntry = (AddressTypeComboBoxEntry)value;
      return super.getListCellRendererComponent(list, comboBoxEntry.getTypeName(), index, isSelected, cellHasFocus);
    }
  };
}
