/*
 * Offline editor for a TDE device's power-on screen that reuses the SetPowerOnScreenPanel layout,
 * hides its button panel, and adds a checkbox that locks editing when selected. loadFieldContents
 * sizes the screen to 6 lines of 20 characters, makes sure the device has a 121-byte memory block,
 * and reads the character set from byte 0 and the line text from the bytes after it.
 * storeFieldContents writes them back in the same layout, stores the checkbox state on the device
 * and marks the network drawing modified. Both methods use jbcBMSetting, so initComponent must
 * have run before either is called.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Offline Setting: TDE power-on screen
 * this panel is to display and set power-on screen parameter of the device.
 *
 */
public class OfflinePowerOnScreenPanel extends SetPowerOnScreenPanel {

	private LogoTDEDevice            logoTDEDevice;
	private JCheckBox	             jbcBMSetting;
	private Component                cptPowerOnScreen;
	
	public OfflinePowerOnScreenPanel(LogoTDEDevice logoTDEDevice) {
		// The conditionals let the super constructor run with a null device by passing a null IP
		// address and mask.
		super(null, (logoTDEDevice== null) ? null : logoTDEDevice.getIpAddress(), 
				(logoTDEDevice== null) ? null : logoTDEDevice.getMskAddress());
		// Hides the button panel inherited from the superclass.
		buttonPanel.setVisible(false);
		this.logoTDEDevice = logoTDEDevice;
	}
	@Override
	protected LogoSettingTitlePanel getTitlePanel(){
		return new LogoSettingTitlePanel("dialog.logoTDESetting.online.tdePowerOnScreen", "TDE power-on screen",true);
	}
	@Override
	protected void initComponent() {
 		super.initComponent();
 		//get components in associate panel
		LogoSettingTitlePanel contentPanel=((LogoSettingTitlePanel)this.getComponent(0));
		VerticalRasterPanel rasterPanel = (VerticalRasterPanel)contentPanel.getContentPane().getComponent(0);
		cptPowerOnScreen = rasterPanel.getComponent(0);
		//create and add BM Setting Checkbox
		jbcBMSetting = new JCheckBox(Language.getString("dialog.powerOnScreen.useBMSetting", "Use BM's Setting"));
		jbcBMSetting.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.JCHECK_BOX_HEIGHT));
		jbcBMSetting.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Get the affected item
				if (e.getItem().equals(jbcBMSetting)){
					cptPowerOnScreen.setEnabled(!jbcBMSetting.isSelected());
					fLogoDisplay.setDragEnabled(!jbcBMSetting.isSelected());
					fLogoDisplay.setDropEnabled(!jbcBMSetting.isSelected());
				}
			}
		});
		// Puts the checkbox above the screen editor with a strut below it, which moves the editor
		// to index 2. cptPowerOnScreen was read before this insert, so it still refers to the
		// editor.
		rasterPanel.add(jbcBMSetting,0);
		rasterPanel.add(Box.createVerticalStrut(RasterConstants.RASTER_SIZE), 1);
	}

	public void loadFieldContents() throws ProgramException {
        // The sizes fit together: 1 character-set byte plus 6 lines of 20 characters gives the 121
        // bytes of fMemorySize.
        fHeightOffset =                45;
        fWidthOffset =                 120;
        fScreenLines =                 6;
        fScreenWidth =                 20;
        fMemorySize =                121;
        // Creates the memory block on first use, so a device that has none still loads.
        if(logoTDEDevice.getPowerOnScreenMemory()==null)
        	logoTDEDevice.setPowerOnScreenMemory(new Memory("Power on screen", 0, 1,fMemorySize));//$NON-NLS-1$ //$NON-NLS-2$
        fMemory =              logoTDEDevice.getPowerOnScreenMemory();
		fLines =                new PowerOnScreenLine[fScreenLines];
		for (int i = 0; i < fLines.length; i++)
			fLines[i] =          new PowerOnScreenLine(fCharSet, i, fScreenWidth);
		CharsetDisplayModel			model = new PowerOnScreenDisplayModel(fLines, fCharSet);
        fLogoDisplay.setModel(model);
        //read power on display charset from the first byte
        String charSetName = MessageGlobalInfo.getCharSetName(fMemory.get(0));
		if (charSetName == null) {
			Log.println(Language.getString("dialog.powerOnScreen.characterError", "No screen read or wrong character set")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		else
			fMessageLang1.setSelectedItem(charSetName);
		int [] bytes = fMemory.asArray();
		for (int i = 0; i < fLines.length; i++)
			fLines[i].setContentsBytes(bytes,
					                   i * fScreenWidth + 1);
		((PowerOnScreenDisplayModel) fLogoDisplay.getModel()).updateDisplayElement();
		fLogoDisplay.repaint();
		jbcBMSetting.setSelected(logoTDEDevice.isUseBMPowerOnScreenSetting());
		updateUI();
	}

	
	/**
	 * With this method data can be stored in the LOGO! field items.
	 */
	public void storeFieldContents() {
		// Runs before the lines are read below, so their bytes match what the display holds.
		writeModelToLines();
		// Writes fCharSet at the start, where loadFieldContents reads the character set. Moving
		// the position to 1 makes each put append, which rebuilds the i*20+1 layout.
		fMemory.put(0, 0, fCharSet);
		fMemory.setPosition(1);
		for (int i = 0; i < fLines.length; i++)
			fMemory.put(fLines[i].getContentsBytes());
		logoTDEDevice.setPowerOnScreenMemory(fMemory);
		logoTDEDevice.setUseBMPowerOnScreenSetting(jbcBMSetting.isSelected());
		// Marks the network drawing modified so that the edit counts as an unsaved change.
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);	
	}
	/**
	 * Overrides the method in the super class and always reports
	 * the panel as changed.
	 * @return true
	 */
	public boolean checkChanged() {
		return true;
	}
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.offline.tdePowerOnScreen", "TDE power-on screen(offline)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public String toString() {
		return getTitle();
	}
	public String getHelpIdString() {
		return "DE.allevel.ad.logo.dialog.TDEOfflineSetting"; //$NON-NLS-1$
	}

}
