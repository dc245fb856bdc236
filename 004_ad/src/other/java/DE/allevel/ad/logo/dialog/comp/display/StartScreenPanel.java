/*
 * Settings panel that chooses what a device shows when it powers on: a clock, the inputs and
 * outputs, or a menu, as one group of radio buttons. loadFieldContents turns the model's numeric
 * start screen setting into a button choice. storeFieldContents and checkChanged turn the button
 * choice back into a number through getCurrentStartScreenSetting. The hardware object decides
 * whether the panel is usable at all and whether the menu choice is enabled.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The start screen panel contains the local start screen panel.
 * 
 * 
 */
public class StartScreenPanel extends DataInputPanel {

    private PropertiesIfc fModel;
    private JRadioButton fStartScreenClockButton;
    private JRadioButton fStartScreenIOButton;
    private JRadioButton fStartScreenMenuButton;
    private Hardware fHardware;

    /**
     * Creates a new start screen panel
     */
    public StartScreenPanel(PropertiesIfc model, Hardware hardware) {
	this.fModel = model;
	this.fHardware = hardware;
	initComponents();
    }

    private void initComponents()
    {

	setLayout(new BorderLayout(0, 0));

	// The clock label falls back to an empty string when no translation exists, while the other
	// two labels have English fallbacks.
	fStartScreenClockButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.clock", ""));
	fStartScreenIOButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.io", "In-/Output"));
	fStartScreenMenuButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.menu", "Menu"));

	// The ButtonGroup makes sure at most one start screen choice is selected at a time.
	ButtonGroup group = new ButtonGroup();
	group.add(fStartScreenClockButton);
	group.add(fStartScreenIOButton);
	group.add(fStartScreenMenuButton);

	LogoSettingTitlePanel fStartScreenPanel = new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.startScreen.label", "Start screen", true);

	HorizontalRasterPanel content = new HorizontalRasterPanel();
	content.addHorizontalRasterGap();

	VerticalRasterPanel btnsPanel = new VerticalRasterPanel();

	btnsPanel.add(fStartScreenClockButton);
	btnsPanel.add(fStartScreenIOButton);
	btnsPanel.add(fStartScreenMenuButton);

	content.add(btnsPanel);

	fStartScreenPanel.add(content);

	this.add(fStartScreenPanel);
    }

    /**
     * Load the views fields with model data
     */
    public void loadFieldContents() throws ProgramException {

	// On hardware without start screen support, every control is disabled and the model value is
	// not loaded.
	if (!fHardware.supports("startScreen")) {
	    Util.setEnabledRecursive(this, false);
	    return;
	}

	fStartScreenMenuButton.setEnabled(fHardware.supports("supportMenuItemInStartScreenProperty"));

	int startScreenSetting = fModel.getStartScreenSetting();
	// Both 255 and 0 mean the clock. Any other value outside 0, 1, 2 and 255 selects nothing and
	// leaves the buttons as they were.
	if ((startScreenSetting == 255) || (startScreenSetting == 0)) {
	    fStartScreenClockButton.setSelected(true);
	} else if (startScreenSetting == 1) {
	    fStartScreenIOButton.setSelected(true);
	} else if (startScreenSetting == 2) {
	    fStartScreenMenuButton.setSelected(true);
	}
    }

    /**
     * Mapping back: clock gives 255, in/out gives 1, menu gives 2, and 0 is returned when no
     * button is selected.
     */
    private int getCurrentStartScreenSetting() {
	int currentScreenSetting = 0;
	if (fStartScreenClockButton.isSelected()) {
	    currentScreenSetting = 255;
	} else if (fStartScreenIOButton.isSelected()) {
	    currentScreenSetting = 1;
	} else if (fStartScreenMenuButton.isSelected()) {
	    currentScreenSetting = 2;
	}
	return currentScreenSetting;
    }

    /**
     * Storing model values with entered contents.
     * 
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel
     */
    public void storeFieldContents() {
	int currentSetting = getCurrentStartScreenSetting();
	fModel.setStartScreenSetting(currentSetting);
    }

    public boolean checkChanged() {
	// Because the clock is always stored as 255, a model value of 0 with the clock selected counts
	// as a change: 0 differs from 255.
	return fModel.getStartScreenSetting() != getCurrentStartScreenSetting();
    }

    public String getTitle() {
	return Language.getStringNoTilde("dialog.logoSetting.offline.power", "Power on"); //$NON-NLS-1$
    }

    public String toString() {
	return getTitle();
    }

    public void setStartScreenMenuVisible(boolean b) {
	fStartScreenMenuButton.setVisible(b);
	
    }
}
