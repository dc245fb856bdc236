/*
 * The panel adapts the power-on screen editor to a TDE with 6 lines of 20 fields. It adds a "Use
 * BM's Setting" check box that turns the editor and its drag and drop off while checked. readData
 * fetches the screen memory and the BM flag from the device with retries. writeData sends both
 * back on a connection supplied by the caller. loadFieldContents sizes a new Memory to the TDE
 * grid, builds line objects and the display model, and fills the lines from that memory.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel;
import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.PowerOnScreenDisplayModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.PowerOnScreenLine;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.AbstractMap;

import javax.swing.Box;
import javax.swing.JCheckBox;

public class TDEPowerOnScreenPanel extends SetPowerOnScreenPanel {

   private static final long serialVersionUID = 1L;
   
   /**
    * The check box holds the device's BM flag: readData sets it and writeData sends it.
    */
   private JCheckBox jbcBMSetting;

   /**
    * This is the superclass's first raster panel child, which gets disabled while the BM setting
    * is used.
    */
   private Component cptPowerOnScreen;

   public TDEPowerOnScreenPanel(String cType, String ip, String msk) {
      super(cType, ip, msk, DeviceType.TDE);
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#getTitlePanel()
    */
   @Override
   protected LogoSettingTitlePanel getTitlePanel() {
      return new LogoSettingTitlePanel("dialog.logoTDESetting.online.tdePowerOnScreen", "TDE power-on screen", true);
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#initComponent()
    */
   @Override
   protected void initComponent() {
      super.initComponent();

      // The casts depend on the superclass layout: child 0 must be a LogoSettingTitlePanel whose
      // content pane's first child is a VerticalRasterPanel, or a ClassCastException follows.
      LogoSettingTitlePanel contentPanel = (LogoSettingTitlePanel) this.getComponent(0);
      VerticalRasterPanel rasterPanel = (VerticalRasterPanel) contentPanel.getContentPane().getComponent(0);

      // It must be captured before the check box is inserted at index 0, after which index 0 holds
      // the check box instead.
      this.cptPowerOnScreen = rasterPanel.getComponent(0);

      this.jbcBMSetting = new JCheckBox(Language.getString("dialog.powerOnScreen.useBMSetting", "Use BM's Setting"));
      this.jbcBMSetting.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));

      this.jbcBMSetting.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            // Only events whose item is the check box change the enable state.
            if (e.getItem().equals(TDEPowerOnScreenPanel.this.jbcBMSetting)) {
               // Checked turns the editor and drag and drop off; unchecked turns them back on.
               TDEPowerOnScreenPanel.this.cptPowerOnScreen.setEnabled(!TDEPowerOnScreenPanel.this.jbcBMSetting.isSelected());
               TDEPowerOnScreenPanel.this.fLogoDisplay.setDragEnabled(!TDEPowerOnScreenPanel.this.jbcBMSetting.isSelected());
               TDEPowerOnScreenPanel.this.fLogoDisplay.setDropEnabled(!TDEPowerOnScreenPanel.this.jbcBMSetting.isSelected());
            }
         }
      });

      // The order ends up as check box at index 0, a one-raster strut at 1, then the original
      // content from index 2.
      rasterPanel.add(this.jbcBMSetting, 0);
      rasterPanel.add(Box.createVerticalStrut(RasterConstants.RASTER_SIZE), 1);

   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#loadFieldContents()
    */
   @Override
   public void loadFieldContents() throws ProgramException {
      // Set the offset parameter so that they can be used to transform the Pixel co-ordinates
      // of the blocks into the corresponding array indices.
      this.fHeightOffset = 45;
      this.fWidthOffset = 120;

      // Set the number of lines & number of fields per line that are available on the TDE:
      this.fScreenLines = 6;
      this.fScreenWidth = 20;

      // The memory holds 6 × 20 + 1 = 121 cells; cell 0 sits before the first line.
      this.fMemorySize = this.fScreenLines * this.fScreenWidth + 1;

      // This replaces any Memory already held in fMemory.
      this.fMemory = new Memory("Power on screen", 0, 1, this.fMemorySize);
      this.fLines = new PowerOnScreenLine[this.fScreenLines];
      for (int lineNumber = 0; lineNumber < this.fLines.length; lineNumber++) {
         this.fLines[lineNumber] = new PowerOnScreenLine(this.fCharSet, lineNumber, this.fScreenWidth);
      }

      //Store the newly generated arrays into the current model object:
      CharsetDisplayModel tempModel = new PowerOnScreenDisplayModel(fLines, this.fCharSet);
      // The display model wraps the newly built lines, so later changes to fLines appear in the
      // display.
      this.fLogoDisplay.setModel(tempModel);;
      
      this.fMessageLang1.setSelectedItem(MessageGlobalInfo.getCharSetName(this.fCharSet));
      
      // Fill the text/color of the power-on-screen with the settings in the Memory
      // object:
      int[] bytes = this.fMemory.asArray();

      for (int i = 0; i < this.fLines.length; i++) {
         this.fLines[i].setContentsBytes(bytes, i * this.fScreenWidth + 1);
      }

      ((PowerOnScreenDisplayModel) this.fLogoDisplay.getModel()).updateDisplayElement();
      this.fLogoDisplay.repaint();

      // Update the screen:
      this.updateUI();

   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#readData()
    */
   @Override
   protected void readData() throws ExceptionAlreadyHandledException {
      // A handled error, a null connection or a failed refresh each end the read with fMemory and
      // the check box unchanged.
      try {
         this.fDT = this.getDataTransfer();
      } catch (ExceptionAlreadyHandledException e) {
         // The error has already been handled; nothing to read.
         return;
      }

      if (this.fDT == null) {
         // Terminate. The error was usually already communicated to the user.
         return;
      }

      if (!this.refreshDataTransfer(this.fDT)) {
         return;
      }

      // Each attempt resets the connection. The failure header is logged once, and
      // LogoError.checkRepeatTransmission decides whether to try again.
      boolean tryAgain = true;
      boolean printStartOfSequence = true;

      while (tryAgain) {
         try {
            this.fDT.reset();
            TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(this.fDT);
            AbstractMap.SimpleEntry<Memory, Boolean> result = wrapper.readPowerOnScreen(this.fMemory);
            // The key replaces fMemory and the value sets the check box, which fires the item
            // listener when its state changes.
            this.fMemory = result.getKey();
            this.jbcBMSetting.setSelected(result.getValue());
            Log.printStartSequence("log.msg.readTDEPowerOnScreen", "Read LOGO! TDE Power-On-Screen successful");
            tryAgain = false;
         } catch (TransmissionFailedException tfe) {
            if (printStartOfSequence) {
               Log.printStartSequence("log.err.readTDEPowerOnScreen", "Read LOGO! TDE Power-On-Screen failed");
               printStartOfSequence = false;
            }
            tryAgain = LogoError.checkRepeatTransmission(tfe);
         }
      }

      // The port closes once the loop ends, whether the read succeeded or retrying stopped.
      this.fDT.closePort();
      this.fDT = null;
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#writeData(DE.allevel.ad.logo.comm.DataTransfer)
    */
   @Override
   protected void writeData(DataTransfer dt) throws ExceptionAlreadyHandledException {
      // The caller owns dt; this method neither opens nor closes it.
      boolean tryAgain = true;

      boolean printStartOfSequence = true;

      // Write the contents and the BM setting flag to the device:
      while (tryAgain) {
         try {
            dt.reset();
            TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(dt);
            // The screen memory and the check box state go out together in one call.
            wrapper.setPowerOnScreen(this.fMemory, this.jbcBMSetting.isSelected());
            Log.printStartSequence("log.msg.writeTDEPowerOnScreenOK", "Write LOGO! TDE Power-On-Screen sucessfull");
            tryAgain = false;
         } catch (TransmissionFailedException tfe) {
            if (printStartOfSequence) {
               Log.printStartSequence("log.err.writeTDEPowerOnScreenFailed", "Write LOGO! TD Power-On-Screen failed");
               printStartOfSequence = false;
            }
            tryAgain = LogoError.checkRepeatTransmission(tfe);
         }
      }
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#getReadButtonString()
    */
   @Override
   protected String getReadButtonString() {
      return Language.getString("dialog.setPowerOnScreen.readTDEBtn", "Read from TDE");
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel#getWriteButtonString()
    */
   @Override
   protected String getWriteButtonString() {
      return Language.getString("dialog.setPowerOnScreen.writeTDEBtn", "Write to TDE");
   }

   @Override
   public String toString() {
      return Language.getStringNoTilde("dialog.logoTDESetting.online.tdePowerOnScreen", "TDE power-on screen");
   }

   @Override
   public String getHelpIdString() {
      return "DE.allevel.ad.logo.dialog.TDEOnlineSetting"; //$NON-NLS-1$
   }

}
