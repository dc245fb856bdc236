/*
 * Edits the power-on screen of an offline TDE device as a 121-entry memory block: entry 0 holds
 * the character set and entries 1 to 120 hold six 20-character lines. loadFieldContents sets the
 * inherited display geometry, creates the device memory if absent, then splits it into
 * PowerOnScreenLine objects shown through a PowerOnScreenDisplayModel. storeFieldContents reverses
 * this, writes the block and the BM-setting flag back to the device, and marks the network drawing
 * as modified. A checkbox inserted above the inherited editor disables the editor and the
 * display's drag and drop while it is ticked.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel;
import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.PowerOnScreenDisplayModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.PowerOnScreenLine;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Offline TDE power-on screen setting panel.
 * 
 */
public class OfflinePowerOnScreenPanel extends SetPowerOnScreenPanel {

	/**
	 * Source and target of the power-on screen memory and the BM-setting flag.
	 */
	private LogoTDEDevice logoTDEDevice;

	
	private JCheckBox jbcBMSetting;
	
	private Component cptPowerOnScreen;
	
	public OfflinePowerOnScreenPanel(LogoTDEDevice logoTDEDevice) {
	    
		// The first super argument is null; the device's IP and mask are passed only when a device
		// is given.
		super(null, logoTDEDevice == null ? null : logoTDEDevice.getIpAddress(), 
		        logoTDEDevice == null ? null : logoTDEDevice.getMskAddress());
		// Hides the inherited button panel in this offline variant.
		buttonPanel.setVisible(false);
		
		this.logoTDEDevice = logoTDEDevice;
	}

	@Override
	protected LogoSettingTitlePanel getTitlePanel() {
		return new LogoSettingTitlePanel("dialog.logoTDESetting.online.tdePowerOnScreen",
				"TDE power-on screen", true);
	}
	
    @Override
    protected void initComponent() {
        super.initComponent();

        // Relies on the inherited layout: child 0 is the title panel, whose content pane's child 0
        // is a raster panel, whose child 0 is the power-on screen editor; any other layout makes
        // these casts fail.
        LogoSettingTitlePanel contentPanel = (LogoSettingTitlePanel) this.getComponent(0);
        VerticalRasterPanel rasterPanel = (VerticalRasterPanel) contentPanel.getContentPane().getComponent(0);
        // Captured before the checkbox and strut are inserted at indexes 0 and 1, which shift the
        // editor to index 2.
        cptPowerOnScreen = rasterPanel.getComponent(0);
        jbcBMSetting = new JCheckBox(Language.getString("dialog.powerOnScreen.useBMSetting", "Use BM's Setting"));
        jbcBMSetting.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                Object obj = e.getItem();
                // Each toggle sets the editor, drag and drop to the opposite of the checkbox, so a
                // ticked box locks the display.
                if (obj.equals(jbcBMSetting)){
                    cptPowerOnScreen.setEnabled(!jbcBMSetting.isSelected());
                    fLogoDisplay.setDragEnabled(!jbcBMSetting.isSelected());
                    fLogoDisplay.setDropEnabled(!jbcBMSetting.isSelected());
                }
            }
        });
        rasterPanel.add(jbcBMSetting, 0);
        rasterPanel.add(Box.createVerticalStrut(24), 1);
        
    }

	@Override
	public void loadFieldContents() throws ProgramException {
		
		fHeightOffset = 45;
		fWidthOffset = 120;
		fScreenLines = 6;
		fScreenWidth = 20;
		// 6 lines of 20 characters take 120 entries, plus one for the character set at entry 0,
		// giving 121.
		fMemorySize = 121;
		
		// initialize power on screen
        if (logoTDEDevice.getPowerOnScreenMemory() == null) {
            // A device with no stored screen gets a fresh block of that size, so fMemory is not
            // null after this step.
            logoTDEDevice.setPowerOnScreenMemory(new Memory("Power on screen", 0, 1, fMemorySize));
        }
		
		fMemory = logoTDEDevice.getPowerOnScreenMemory();

		// initialize display
		fLines = new PowerOnScreenLine[fScreenLines];
		for (int i = 0; i < fLines.length; i++) {
			fLines[i] = new PowerOnScreenLine(fCharSet, i, fScreenWidth);
		}
		
		CharsetDisplayModel model = new PowerOnScreenDisplayModel(fLines, fCharSet);
		fLogoDisplay.setModel(model);

		// read character set
		String charSetName = MessageGlobalInfo.getCharSetName(fMemory.get(0));
		// An unknown character set at entry 0 ends the load here: the lines stay blank and the
		// checkbox keeps its previous state.
		if (charSetName == null) {
			Log.println(Language.getString("dialog.powerOnScreen.characterError",
					"No screen read or wrong character set"));
			return;
		}

		fMessageLang1.setSelectedItem(charSetName);
		int[] bytes = fMemory.asArray();

		// read block bytes of lines
		for (int i = 0; i < fLines.length; i++) {
			fLines[i].setContentsBytes(bytes, i * fScreenWidth + 1);
		}

		((PowerOnScreenDisplayModel) fLogoDisplay.getModel()).updateDisplayElement();
		fLogoDisplay.repaint();
		
		jbcBMSetting.setSelected(logoTDEDevice.isUseBMPowerOnScreenSetting());
		this.updateUI();
	}
	
	@Override
	public void storeFieldContents() {
		// Copies the display model back into fLines before their bytes are written.
		writeModelToLines();

		// write character set at address 0
		fMemory.put(0, 0, fCharSet);
		
		// write lines from address 1
		fMemory.setPosition(1);

		for (int i = 0; i < fLines.length; i++) {
			// Each put continues from the current position, so the six lines land one after
			// another starting at 1, 21, 41, 61, 81 and 101.
			fMemory.put(fLines[i].getContentsBytes());
		}

        this.logoTDEDevice.setPowerOnScreenMemory(fMemory);
        this.logoTDEDevice.setUseBMPowerOnScreenSetting(jbcBMSetting.isSelected());
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
	}

	@Override
	public boolean checkChanged() {
		// Reports a change unconditionally.
		return true;
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.offline.tdePowerOnScreen", "TDE power-on screen(offline)");
	}
	
    @Override
    public String toString() {
        return getTitle();
    }
	
    @Override
    public String getHelpIdString() {
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }    

}
