/*
 * The panel lets the user pick the TDE message text character set through three mutually exclusive
 * radio buttons, then read that setting from the device and write it back. Codes 0, 1 and 2 map to
 * radioButton1, radioButton2 and radioButton3, both when loading and when storing. The constructor
 * builds the buttons through getNewFeaturePanel, so they exist before any load or store. Each load
 * or store opens a connection with getDataTransfer and wraps it in TDEDataTransferWrapper. A
 * finally block then closes the port and clears the shared fDT field, so no connection stays open
 * between calls.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The panel lets the user choose the character set used for TDE message texts:
 * character set 1, character set 2 or following the BM setting.<br>
 *
 */
public class TDEMessageTextSettingPanel extends AbstractOnlineSettingPanel {

   /**
    * These stay null until getNewFeaturePanel runs; loadFieldContents and storeFieldContents
    * dereference them without a null check.
    */
   private JRadioButton radioButton1 = null;
   private JRadioButton radioButton2 = null;
   private JRadioButton radioButton3 = null;

   /**
    * Each label getter builds a new label and overwrites its field on every call.
    */
   private JLabel fMessageLangLabel1 = null;
   private JLabel fMessageLangLabel2 = null;
   private JLabel fMessageLangLabel3 = null;

   /**
    * With all three buttons in this group, at most one can be selected; none is selected until
    * loadFieldContents picks one.
    */
   private ButtonGroup buttonGroup = null;

   /**
    * Generates a TDEMessageTextSettingPanel type JPanel, for user configuring and configuration data transfer
    * 
    * @param cType connection type.
    * @param ip string used to store the setting information of IP address.
    * @param msk string used to store the setting information of subnet mask
    */
   public TDEMessageTextSettingPanel(String cType, String ip, String msk) {
      // DeviceType.TDE ties the inherited connection handling to the TDE device.
      super(cType, ip, msk, DeviceType.TDE);
      setName(Language.getString("dialog.parameter.message.menu.title", "Message Text Setting"));
      // Set the layout for the message setting frame
      this.setLayout(new BorderLayout());
      //~ Set the general setting panel
      VerticalRasterPanel content = new VerticalRasterPanel();
      // Set the title panel General Setting
      LogoSettingTitlePanel generalTitle = new LogoSettingTitlePanel(
              "dialog.parameter.message.menu.setMessageGeneralTitle", "General Setting", true);
      // Set the contect panel for General Setting
      VerticalRasterPanel generalTitleContent = new VerticalRasterPanel();

      // Set the character set selection area
      generalTitleContent.add(getNewFeaturePanel());
      // The nesting is: title panel, its content pane, then the vertical panel holding the three
      // label and button rows.
      generalTitle.getContentPane().add(generalTitleContent);
      content.add(generalTitle);

      //~ Set the Apply Button Panel
      this.fApplyButton = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
      this.fApplyButton.setPreferredSize(new Dimension(
              RasterConstants.RASTER_SIZE * 4 + 1, RasterConstants.BUTTON_HEIGHT));
      // The checks short-circuit, so checkFieldContents runs only when checkChanged reports a
      // change, and storeFieldContents runs only when both checks return true.
      this.fApplyButton.addActionListener(new ActionListener() {

         @Override
         // Validate & save
         public void actionPerformed(ActionEvent e) {
            // If the settings were changed and are valid, store them.
            if (TDEMessageTextSettingPanel.this.checkChanged()) {
               if (TDEMessageTextSettingPanel.this.checkFieldContents()) {
                  TDEMessageTextSettingPanel.this.storeFieldContents();
               }
            }
         }
      });

      // The button row starts with eight raster gaps and then the Apply button.
      HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
      btnPanel.addHorizontalRasterGaps(8);
      btnPanel.add(this.fApplyButton);
      content.add(btnPanel);
      this.add(content);
   }

   /**
    * Each call makes new buttons and a new group and replaces the fields, so load and store always
    * act on the buttons from the latest call.
    */
   public JPanel getNewFeaturePanel() {
      VerticalRasterPanel generalContent = new VerticalRasterPanel();
      //~ Labels and the radio buttons
      // Set the character set selection buttons
      this.buttonGroup = new ButtonGroup();
      this.radioButton1 = new JRadioButton();
      this.radioButton1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
      this.radioButton2 = new JRadioButton();
      this.radioButton2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
      this.radioButton3 = new JRadioButton();
      this.radioButton3.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));

      // Grouping makes selecting one button deselect the other two.
      this.buttonGroup.add(this.radioButton1);
      this.buttonGroup.add(this.radioButton2);
      this.buttonGroup.add(this.radioButton3);

      // Each row is a six-raster-wide label, one raster gap, then a one-raster-wide radio button.
      HorizontalRasterPanel cs1 = new HorizontalRasterPanel();
      cs1.add(this.getMessageLangLabel1());
      cs1.addHorizontalRasterGap();
      cs1.add(this.radioButton1);
      generalContent.add(cs1);

      HorizontalRasterPanel cs2 = new HorizontalRasterPanel();
      cs2.add(this.getMessageLangLabel2());
      cs2.addHorizontalRasterGap();
      cs2.add(this.radioButton2);
      generalContent.add(cs2);

      HorizontalRasterPanel cs3 = new HorizontalRasterPanel();
      cs3.add(this.getMessageLangLabel3());
      cs3.addHorizontalRasterGap();
      cs3.add(this.radioButton3);
      generalContent.add(cs3);
      return generalContent;
   }

   /**
    * @return the Message Language Label
    */
   private JLabel getMessageLangLabel1() {
      // If building the label throws, the Throwable is printed and the field is returned as it
      // then stands, possibly a label with no text.
      try {
         this.fMessageLangLabel1 = new JLabel();
         this.fMessageLangLabel1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
               RasterConstants.LABEL_HEIGHT));
         this.fMessageLangLabel1.setText(Language.getString("dialog.parameter.message.menu.charset1", "Character Set 1"));
      } catch (Throwable exception) {
         exception.printStackTrace();
      }
      return this.fMessageLangLabel1;
   }

   private JLabel getMessageLangLabel2() {
      try {
         this.fMessageLangLabel2 = new JLabel();
         this.fMessageLangLabel2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
               RasterConstants.LABEL_HEIGHT));
         this.fMessageLangLabel2.setText(Language.getString("dialog.parameter.message.menu.charset2", "Character Set 2"));
      } catch (Throwable exception) {
         exception.printStackTrace();
      }
      return this.fMessageLangLabel2;
   }

   private JLabel getMessageLangLabel3() {
      try {
         this.fMessageLangLabel3 = new JLabel();
         this.fMessageLangLabel3.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6,
               RasterConstants.LABEL_HEIGHT));
         this.fMessageLangLabel3.setText(Language.getString("dialog.parameter.message.menu.charsetfollowbm", "Follow BM"));
      } catch (Throwable exception) {
         exception.printStackTrace();
      }
      return this.fMessageLangLabel3;
   }

   //~ Load the set contents
   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel#loadFieldContents()
    */
   @Override
   public void loadFieldContents() throws ProgramException {
      // When getDataTransfer returns null, the buttons keep their current state and functionEnable
      // still runs. Either caught exception becomes a new ProgramException that carries no cause.
      try {
         this.fDT = this.getDataTransfer();
         if (this.fDT != null) {
            TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(this.fDT);
            int currentCharSet = wrapper.getMessageTextCharSet();
            switch (currentCharSet) {
               case 0:
                  this.radioButton1.setSelected(true);
                  break;
               case 1:
                  this.radioButton2.setSelected(true);
                  break;
               case 2:
                  this.radioButton3.setSelected(true);
                  break;
               // Any code besides 0, 1 and 2, such as 3 or -1, selects the first button, the same
               // as 0.
               default:
                  this.radioButton1.setSelected(true);
                  break;
            }
         }
         this.functionEnable();
      } catch (ExceptionAlreadyHandledException e) {
         throw new ProgramException();
      } catch (TransmissionFailedException ex) {
         throw new ProgramException();
      } finally {
         // The finally block runs even while a ProgramException is being thrown, so the port is
         // closed on success and on failure.
         if (this.fDT != null) {
            this.fDT.closePort();
            this.fDT = null;
         }
      }
   }

   //~ Store the input contents
   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel#storeFieldContents()
    */
   @Override
   public void storeFieldContents() {
      // Nothing is written when no button is selected, for example before the first load.
      // Transmission errors are swallowed, and the method returns normally after the finally block
      // closes the port.
      try {
         // Get the dataTransfer instance. If it is not available, nothing is written.
         this.fDT = this.getDataTransfer();
         if (this.fDT != null) {
            TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(this.fDT);
            // The else-if chain sends exactly one code, matching the mapping in loadFieldContents.
            if (this.radioButton1.isSelected()) {
               wrapper.setMessageTextCharSet(0);
            } else if (this.radioButton2.isSelected()) {
               wrapper.setMessageTextCharSet(1);
            } else if (this.radioButton3.isSelected()) {
               wrapper.setMessageTextCharSet(2);
            }
         }
         this.functionEnable();
      } catch (ExceptionAlreadyHandledException e) {
         // Returning here skips functionEnable, but the finally block still runs.
         return;
      } catch (TransmissionFailedException e) {
         return;
      } finally {
         if (this.fDT != null) {
            this.fDT.closePort();
            this.fDT = null;
         }
      }
   }

   @Override
   public String getTitle() {
      return Language.getStringNoTilde("dialog.logoSetting.online.msgTxt", "Assign Message text");
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // The string form is the same text as getTitle.
      return this.getTitle();
   }

   /**
    * This returns false and does nothing else.
    */
   @Override
   public boolean functionDisable() {
      return false;
   }

   /**
    * This returns false with no side effect, so its calls in load and store change nothing here.
    */
   @Override
   public boolean functionEnable() {
      return false;
   }

   @Override
   public String getHelpIdString() {
      // This is the same help id that TDEPowerOnScreenPanel returns.
      return "DE.allevel.ad.logo.dialog.TDEOnlineSetting"; //$NON-NLS-1$
   }

}
