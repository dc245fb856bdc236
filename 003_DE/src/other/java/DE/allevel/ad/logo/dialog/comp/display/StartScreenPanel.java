/*
 * Lets the user choose which screen the device shows after power-on, using three mutually
 * exclusive radio buttons that map to the integer start-screen value in the properties model. The
 * constructor builds the buttons once. loadFieldContents enables or disables them from the
 * hardware's feature flags and selects one from the model value. storeFieldContents and
 * checkChanged both read the current choice through getCurrentStartScreenSetting, so writing and
 * change detection share one mapping: clock to 255, I/O to 1, menu to 2.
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
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 Dialog zur Einstellung der Startseite des LOGO!.
 
 */
public class StartScreenPanel extends DataInputPanel
{
	/**
	 * Read on load and on every change check, and written on store.
	 */
	private PropertiesIfc fModel;
	private JRadioButton fStartScreenClockButton;
	private JRadioButton fStartScreenIOButton; // String = i/o
	private JRadioButton fStartScreenMenuButton; // String = menu
	/**
	 * Queried by feature name to decide whether the whole panel, and separately the menu option,
	 * can be used.
	 */
	private Hardware fHardware;

	/**
	 Create a new dialog.
	 
	 @param model the properties model
	 @param hardware the hardware whose supported features are checked
	 */
	public StartScreenPanel(PropertiesIfc model, Hardware hardware)
	{
		fModel = model;
		fHardware = hardware;
		initComponents();
	}

	// Instance initialization methods //

	/**
	 Initialize the dialog.
	 */
	private void initComponents()
	{
		setLayout(new BorderLayout(0, 0));

		fStartScreenClockButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.clock", ""));
		// All three buttons get the same preferred width of five raster units so the column lines
		// up.
		fStartScreenClockButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));
		fStartScreenIOButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.io", "In-/Output"));
		fStartScreenIOButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));
		fStartScreenMenuButton = new JRadioButton(Language.getString("dialog.pcLogoPropertyPanel.startScreen.menu", "Menu"));
		fStartScreenMenuButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// The group keeps at most one button selected; before any load none is, which
		// getCurrentStartScreenSetting turns into 0.
		ButtonGroup group = new ButtonGroup();
		group.add(fStartScreenClockButton);
		group.add(fStartScreenIOButton);
		group.add(fStartScreenMenuButton);

		LogoSettingTitlePanel fStartScreenPanel = new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.startScreen.label", "Start screen", true);

		HorizontalRasterPanel content = new HorizontalRasterPanel();
		// The leading gap indents the button column inside the titled panel.
		content.addHorizontalRasterGap();
		VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
		btnsPanel.add(fStartScreenClockButton);
		btnsPanel.add(fStartScreenIOButton);
		btnsPanel.add(fStartScreenMenuButton);
		content.add(btnsPanel);
		fStartScreenPanel.add(content);
		add(fStartScreenPanel);
	}

	// FieldsPanel methods //

	public void loadFieldContents() throws ProgramException
	{
		// Without the startScreen feature every child component is disabled and no selection is
		// loaded.
		if (!fHardware.supports("startScreen"))
		{
			Util.setEnabledRecursive(this, false);
			return;
		}
		// The menu button stays visible but is only enabled when the hardware reports this second
		// feature.
		fStartScreenMenuButton.setEnabled(fHardware.supports("supportMenuItemInStartScreenProperty"));

		// A value other than 0, 1, 2 or 255 changes no button, so whatever selection was there
		// before remains.
		int startScreenSetting = fModel.getStartScreenSetting();
		// 255 and 0 both stand for the clock screen
		if (startScreenSetting == 255 || startScreenSetting == 0)
			fStartScreenClockButton.setSelected(true);
		else
			if (startScreenSetting == 1)
				fStartScreenIOButton.setSelected(true);
			else
				if (startScreenSetting == 2)
					fStartScreenMenuButton.setSelected(true);
	}

	/**
	 * The clock choice always yields 255, never 0, and with no button selected the result stays 0.
	 */
	private int getCurrentStartScreenSetting()
	{
		int currentScreenSetting = 0;
		if (fStartScreenClockButton.isSelected())
			currentScreenSetting = 255;
		else
			if (fStartScreenIOButton.isSelected())
				currentScreenSetting = 1;
			else
				if (fStartScreenMenuButton.isSelected())
					currentScreenSetting = 2;
		return currentScreenSetting;
	}

	public void storeFieldContents()
	{
		int currentSetting = getCurrentStartScreenSetting();
		fModel.setStartScreenSetting(currentSetting);
	}

	/**
	 * Example: model 1 with the I/O button selected gives 1 != 1, false; model 0 with the clock
	 * button selected gives 0 != 255, true.
	 */
	public boolean checkChanged()
	{
		return fModel.getStartScreenSetting() != getCurrentStartScreenSetting();
	}

	/**
	 Get the title of this panel.
	 
	 @return the title
	 */
	public String getTitle()
	{
		// toString returns this same text, so the panel is labelled with the power-on string
		// wherever it is shown by name.
		return Language.getStringNoTilde("dialog.logoSetting.offline.power", "Power on");
	}

	/**
	 Get the name of this panel.
	 
	 @return the name
	 */
	public String toString()
	{
		return getTitle();
	}

	/**
	 * Hides rather than disables the menu option, independently of the enabled state set in
	 * loadFieldContents.
	 */
	public void setStartScreenMenuVisible(boolean b)
	{
		fStartScreenMenuButton.setVisible(b);
	}
}
