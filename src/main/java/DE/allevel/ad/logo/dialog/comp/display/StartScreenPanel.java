/*
 * Offers three mutually exclusive start-screen choices (clock, in/output, menu) and maps them to
 * an integer start-screen setting in the model. loadFieldContents selects the button that matches
 * the stored value and enables the menu choice only on hardware supporting
 * "supportMenuItemInStartScreenProperty". storeFieldContents and checkChanged both get the value
 * from getCurrentStartScreenSetting, so the encoding lives in one place.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Setting for LogoSetting - Operator settings - Power on
 */
public class StartScreenPanel extends DataInputPanel
{
    /**
     * Holds the start-screen integer that this panel reads and writes.
     */
    private PropertiesIfc fModel;
    private JRadioButton fStartScreenClockButton;
    private JRadioButton fStartScreenIOButton;
    private JRadioButton fStartScreenMenuButton;
    private Hardware fHardware;

    public StartScreenPanel(PropertiesIfc model, Hardware hardware)
    {
        fModel = model;
		fHardware = hardware;
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BorderLayout(0, 0));

        // The clock label falls back to an empty string when the language key is missing.
        fStartScreenClockButton =
            new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.clock", ""));
        fStartScreenClockButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));
        fStartScreenIOButton =
            new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.io", "In-/Output"));
        fStartScreenIOButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));        
		fStartScreenMenuButton =
			new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.menu", "Menu"));
		fStartScreenMenuButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// Grouping makes selecting one choice deselect the others.
		ButtonGroup group = new ButtonGroup();
        group.add(fStartScreenClockButton);
        group.add(fStartScreenIOButton);
        group.add(fStartScreenMenuButton);
                
        LogoSettingTitlePanel fStartScreenPanel =
            new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.startScreen.label", "Start screen", true);

        HorizontalRasterPanel content = new HorizontalRasterPanel();
        content.addHorizontalRasterGap();
        
        VerticalRasterPanel btnsPanel = new VerticalRasterPanel(); 
        btnsPanel.add(fStartScreenClockButton);
        btnsPanel.add(fStartScreenIOButton);
		btnsPanel.add(fStartScreenMenuButton);
        
        content.add(btnsPanel);
        fStartScreenPanel.add(content);
        
        add(fStartScreenPanel);
    }

    public void loadFieldContents() throws ProgramException
    {
		// A disabled menu button can still show as selected when the stored value is 2.
		fStartScreenMenuButton.setEnabled(fHardware.supports("supportMenuItemInStartScreenProperty"));
		int startScreenSetting = fModel.getStartScreenSetting();
        // Both 0xFF and 0 display as clock; any other value selects nothing and keeps the previous
        // selection.
        if (startScreenSetting == 0xFF || startScreenSetting == 0)
        {
            fStartScreenClockButton.setSelected(true);
        }
        else if(startScreenSetting == 1)
        {
            fStartScreenIOButton.setSelected(true);
        }
		else if(startScreenSetting == 2)
		{
			fStartScreenMenuButton.setSelected(true);
		}
    }
    
    private int getCurrentStartScreenSetting()
    {
		// Stays 0 when no button is selected.
		int currentScreenSetting = 0;
		
		if(fStartScreenClockButton.isSelected())
		{
			// Clock always maps back to 0xFF, never 0, so a model holding 0 loads as clock and
			// then reads back as 0xFF.
			currentScreenSetting = 0xFF;
		}
		else if(fStartScreenIOButton.isSelected())
		{
			currentScreenSetting = 1;
		}
		else if(fStartScreenMenuButton.isSelected())
		{
			currentScreenSetting = 2;
		}
		return currentScreenSetting;
    }

    public void storeFieldContents()
    {
		int currentSetting = getCurrentStartScreenSetting();
		fModel.setStartScreenSetting(currentSetting);
    }

    public boolean checkChanged()
    {
		int startScreenSetting = fModel.getStartScreenSetting();
		int currentSetting = getCurrentStartScreenSetting();
		// With a stored 0 this returns true without user action: 0 shows as clock, clock yields
		// 0xFF, and 0xFF != 0.
		return startScreenSetting != currentSetting;
    }

    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.logoSetting.offline.power", "Power on");
    }

    public String toString()
    {
        return getTitle();
    }

	/**
	 * Controls only visibility; the enabled state is set separately in loadFieldContents.
	 */
	public void setStartScreenMenuVisible(boolean b)
	{
		fStartScreenMenuButton.setVisible(b);
	}
}
