/*
 * Lets the user choose comma or semicolon as the CSV separator, and keeps the choice in the
 * boolean property "CSVSeparator.commaSeparator", where true means comma and is also the default
 * when unset. loadFieldContents sets the radio buttons from the property, checkChanged compares
 * the comma button with it, and storeFieldContents writes it back. The I/O names export reads this
 * same property.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Selection dialog for CSV separator (comma or semicolon)
 */
public class ListSeparatorOptionPanel extends DataInputPanel {

	private static final long serialVersionUID = 6669013991290224956L;

	private JRadioButton fCommaRadioButton;

	private JRadioButton fSemiColonRadioButton;

	public ListSeparatorOptionPanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// Adds a 12-pixel gap above the titled panel.
		add(Box.createVerticalStrut(12), BorderLayout.NORTH);

		// creating the separator selection UI
		fCommaRadioButton = new JRadioButton(Language.getString("raster.titlepanel.csv.comma", "Comma"));
		fSemiColonRadioButton = new JRadioButton(Language.getString("raster.titlepanel.csv.semicolon", "Semicolon"));

		HorizontalRasterPanel h1 = new HorizontalRasterPanel();
		h1.addHorizontalRasterGap();
		h1.add(fCommaRadioButton);

		VerticalRasterPanel separatorvrp = new VerticalRasterPanel();
		separatorvrp.add(h1);

		HorizontalRasterPanel h2 = new HorizontalRasterPanel();
		h2.addHorizontalRasterGap();
		h2.add(fSemiColonRadioButton);

		separatorvrp.add(h2);

		HorizontalRasterPanel h3 = new HorizontalRasterPanel();
		h3.addHorizontalRasterGap();

		// The HTML markup lets the label wrap onto several lines.
		JLabel note = new JLabel(Language.getString("dialog.options.CSVseparator.note", 
				"<html>Note: Comma or semicolon is the seperator stored in the CSV file. <br>To show as expected in you calculation SW tool the character must  <br>fit to the seperator character specified on your pc</html>"));
		h3.add(note);

		separatorvrp.add(h3);

		LogoSettingTitlePanel separatorPanel = new LogoSettingTitlePanel(
				"raster.titlepanel.csvseparator", "CSV separator");

		// add the separator choice panel
		separatorPanel.add(separatorvrp);

		// add the titled panel to this panel
		add(separatorPanel, BorderLayout.CENTER);

		// Grouping makes the two buttons mutually exclusive; until loadFieldContents runs, neither
		// is selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(fCommaRadioButton);
		bg.add(fSemiColonRadioButton);

	}

	@Override
	public String getTitle() {
		return Language.getString("raster.titlepanel.csvseparator", "CSV separator");
	}

	/**
	 * Only the comma button is compared, with semicolon taken as its opposite. For example, if the
	 * property is true and the user picks semicolon, false differs from true, so the result is
	 * true.
	 */
	@Override
	public boolean checkChanged() {

		LogoProperties logoProperties = LogoProperties.instance();
		boolean isCommaSeparator = logoProperties
				.getBooleanProperty(
						"CSVSeparator.commaSeparator", true);
		if (fCommaRadioButton.isSelected() != isCommaSeparator) 
			return true;
		
		return false;
	}

	@Override
	public void loadFieldContents() {
		LogoProperties logoProperties = LogoProperties.instance();
		fCommaRadioButton
				.setSelected(logoProperties
						.getBooleanProperty("CSVSeparator.commaSeparator", true));
		fSemiColonRadioButton
				.setSelected(!logoProperties
						.getBooleanProperty("CSVSeparator.commaSeparator", true));
	}

	/**
	 * Writes the comma button's state, so choosing semicolon stores false.
	 */
	@Override
	public void storeFieldContents() {
		LogoProperties logoProperties = LogoProperties.instance();
		logoProperties.setBooleanProperty(
				"CSVSeparator.commaSeparator", fCommaRadioButton.isSelected());
		
	}
}
