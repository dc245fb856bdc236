/*
 * Lets the user choose, for a shift register block, which register bit drives the output and, on
 * hardware with more than one shift register, which register index the block uses. Both choices
 * are shown in two combo boxes as 1-based Integer items, while the parameter stores them 0-based.
 * So load adds 1, store subtracts 1, and checkChanged compares the stored value plus 1 with the
 * selection. loadFieldContents fills the combos from hardware resource counts and from the wiring
 * diagram's free numbers, and hides the index row when there is at most one shift register.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ShiftRegisterPanel extends BlockParameterPanel {
  private JComboBox fShiftRegisterOutput;
  private JComboBox fShiftRegisterIndex;
  private JLabel fShiftRegisterLabel;
  private JLabel fShiftRegisterIndexLable;

  public ShiftRegisterPanel(Vector panels, Parameter parameterReference, boolean simulation) {
    super(panels, parameterReference, simulation);

    JPanel shiftRegisterPanel = new VerticalRasterPanel();
    // The literal label texts set here are replaced by localized text when setLabels runs.
    fShiftRegisterIndexLable=new JLabel("Shift register index");
    fShiftRegisterIndexLable.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14 - 2,
        RasterConstants.LABEL_HEIGHT));
    fShiftRegisterIndexLable.setHorizontalAlignment(SwingConstants.RIGHT);
    fShiftRegisterIndex=new JComboBox();
    fShiftRegisterIndex.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2,
        RasterConstants.JRADIO_BUTTON_HIEGHT));
    fShiftRegisterLabel = new JLabel("Shfit register for output");
    fShiftRegisterLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14 - 2,
        RasterConstants.LABEL_HEIGHT));
    fShiftRegisterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fShiftRegisterOutput = new JComboBox();
    fShiftRegisterOutput.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2,
        RasterConstants.JTEXT_COMOBOX_HEIGHT));
    HorizontalRasterPanel firstGroup=new HorizontalRasterPanel();
    HorizontalRasterPanel secondGroup=new HorizontalRasterPanel();
    firstGroup.add(fShiftRegisterIndexLable);
    firstGroup.add(fShiftRegisterIndex);
    secondGroup.add(fShiftRegisterLabel);
    secondGroup.add(fShiftRegisterOutput);
    shiftRegisterPanel.add(firstGroup);
    shiftRegisterPanel.add(secondGroup);

    LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.shfitregister",
        "Shfit Register");
    titlePanel.getContentPane().add(shiftRegisterPanel);

    addParameterPane(titlePanel);
  }

  public void loadFieldContents() {
    super.loadFieldContents();

    ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter) fParameterReference;

    // get reference to block and hardware to compute needed values
    WiringDiagram wiringDiagram = shiftRegisterParameter.getBlock().getWiringDiagram();
    Hardware hardware = wiringDiagram.getHardware();

    // compute number of possible shift register numbers from hardware
    int maxShiftRegisterInputNumbers = hardware.getMaxResource(LogoConstants.RES_SHIFT_REGISTER_INP)
        / hardware.getMaxResource(LogoConstants.RES_SHIFT_REGISTER);

    Object selectedItem=null;
    // create combo box model and add all possible shift register output bit
    // numbers
    DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
    // Item i+1 is shown for the 0-based bit i. If the stored bit is outside the range,
    // selectedItem stays null and the model keeps its own default selection.
    for (int i = 0; i < maxShiftRegisterInputNumbers; i++) {
      Integer currentShiftRegisterOutput = new Integer(i + 1);
      comboBoxModel.addElement(currentShiftRegisterOutput);
      if (i == shiftRegisterParameter.getOutputBit().intValue()) {
        selectedItem = currentShiftRegisterOutput;
      }
    }
    fShiftRegisterOutput.setModel(comboBoxModel);
    if(selectedItem!=null)
      fShiftRegisterOutput.setSelectedItem(selectedItem);

    Block block=((BlockParameter)fParameterReference).getBlock();
    int[] freeInputNumbers=block.getWiringDiagram().getFreeNumbers(18);
    int curIndex=shiftRegisterParameter.getIndex();
    int insertPosition=-1;
    // The current index is inserted as curIndex+1 before the first free number greater than
    // curIndex, and free numbers are added unchanged. Example: with free {2,5} and curIndex 2, the
    // items become 2, 3, 5 and insertPosition is 1.
    if(freeInputNumbers.length>0){
      for(int i=0;i<freeInputNumbers.length;i++){
        if((insertPosition<0)&&(curIndex<freeInputNumbers[i])){
          fShiftRegisterIndex.addItem(new Integer(curIndex+1));
          insertPosition=i;
        }
        fShiftRegisterIndex.addItem(new Integer(freeInputNumbers[i]));
      }
      // If no free number is greater than curIndex, the current index is appended at the end. With
      // free {2,5} and curIndex 6, this adds 7 at position 2.
      if(curIndex>=freeInputNumbers[freeInputNumbers.length-1]){
        fShiftRegisterIndex.addItem(new Integer(curIndex+1));        
        insertPosition=freeInputNumbers.length;        
      }
    }else{
      // With no free numbers, the current index is the only choice.
      fShiftRegisterIndex.addItem(new Integer(curIndex+1));
      insertPosition=0;
    }
    // insertPosition points at the current index item in every branch, so the existing value is
    // preselected.
    fShiftRegisterIndex.setSelectedIndex(insertPosition);
    // With at most one register the row is hidden, and storeFieldContents checks isVisible so it
    // skips writing the index.
    if(hardware.getMaxResource(LogoConstants.RES_SHIFT_REGISTER)<=1){
      fShiftRegisterIndexLable.setVisible(false);
      fShiftRegisterIndex.setVisible(false);
    }
  }

  public void storeFieldContents() {
    super.storeFieldContents();
    ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter) fParameterReference;
    // store bit number counting from 0
    int bitNumber = ((Integer) fShiftRegisterOutput.getSelectedItem()).intValue() - 1;
    shiftRegisterParameter.setOutputBit(bitNumber);
    if(fShiftRegisterIndex.isVisible()){
      // The shown index is converted back to 0-based before it is stored.
      int index=((Integer)fShiftRegisterIndex.getSelectedItem()).intValue()-1;
      shiftRegisterParameter.setIndex(index,true);
    }
  }

  public boolean checkChanged() {
    boolean changed = super.checkChanged();
    ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter) fParameterReference;
    // compare number in bit counting from 1
    changed = changed
        || !((new Integer(shiftRegisterParameter.getOutputBit().intValue() + 1))
            .equals(fShiftRegisterOutput.getSelectedItem()));
    // The index is compared even when its row is hidden. The hidden combo still holds the
    // preselected current index, so it adds no change on its own.
    changed = changed
    || !((new Integer(shiftRegisterParameter.getIndex().intValue() + 1))
        .equals(fShiftRegisterIndex.getSelectedItem()));
    
    return changed;
  }

  public boolean checkFieldContents() {
    // Both combos must have a selection, because storeFieldContents casts and unboxes both without
    // checking for null.
    return (fShiftRegisterOutput.getSelectedItem() != null)&&(fShiftRegisterIndex.getSelectedItem() != null);
  }

  public void setLabels() {
    super.setLabels();

    fShiftRegisterLabel.setText(Language.getString("dialog.parameter.shiftRegister.outputBit",
        "Bit for output")
        + ":");
    fShiftRegisterIndexLable.setText(Language.getString("dialog.parameter.shiftRegister.index",
    "Index")+":");
  }
}
