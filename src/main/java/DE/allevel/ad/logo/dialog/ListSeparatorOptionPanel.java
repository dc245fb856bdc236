/*
 * Options page where the user picks comma or semicolon as the CSV separator, kept as the boolean
 * preference "CSVSeparator.commaSeparator", where true means comma. loadFieldContents copies the
 * preference into two mutually exclusive radio buttons, checkChanged compares the comma button
 * with the stored value, and storeFieldContents writes it back. A missing preference counts as
 * comma in every place it is read. Only the comma button's state is saved; semicolon is simply the
 * case where comma is not selected.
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
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * 自定义添加首选项选项，这个选项页面用来给出CSV输出的时候的分隔符配置
 *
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
        // A 12-pixel strut above the titled section keeps it away from the top edge of the page.
        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        fCommaRadioButton = new JRadioButton(Language.getString("raster.titlepanel.csv.comma", "Comma"));
        // Both buttons get the same preferred size of four raster units by one radio-button
        // height, so they line up in their rows.
        fCommaRadioButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
                RasterConstants.JRADIO_BUTTON_HIEGHT));

        fSemiColonRadioButton = new JRadioButton(Language.getString("raster.titlepanel.csv.semicolon", "Semicolon"));
        fSemiColonRadioButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
                RasterConstants.JRADIO_BUTTON_HIEGHT));

        HorizontalRasterPanel h1 = new HorizontalRasterPanel();
        h1.addHorizontalRasterGap();
        h1.add(fCommaRadioButton);

        // Stacks three rows (comma, semicolon, explanatory note), each starting with a horizontal
        // raster gap so they share the same indent.
        VerticalRasterPanel separatorvrp = new VerticalRasterPanel();
        separatorvrp.add(h1);

        HorizontalRasterPanel h2 = new HorizontalRasterPanel();
        h2.addHorizontalRasterGap();
        h2.add(fSemiColonRadioButton);
        separatorvrp.add(h2);

        HorizontalRasterPanel h3 = new HorizontalRasterPanel();
        h3.addHorizontalRasterGap();
        // The default text is HTML, so the JLabel breaks it at the br tags.
        JLabel note = new JLabel(Language.getString("dialog.options.CSVseparator.note",
                "<html>Note: Comma or semicolon is the seperator stored in the CSV file. <br>To show as expected in you calculation SW tool the character must  <br>fit to the seperator character specified on your pc</html>"));
        h3.add(note);
        separatorvrp.add(h3);

        final LogoSettingTitlePanel separatorPanel = new LogoSettingTitlePanel("raster.titlepanel.csvseparator",
                "CSV separator");
        separatorPanel.add(separatorvrp);

        add(separatorPanel, BorderLayout.CENTER);

        // The group makes the two buttons exclusive, so selecting one clears the other.
        ButtonGroup bg = new ButtonGroup();
        bg.add(fCommaRadioButton);
        bg.add(fSemiColonRadioButton);

    }

    @Override
    public String getTitle() {
        return Language.getString("raster.titlepanel.csvseparator", "CSV separator");
    }

    @Override
    public boolean checkChanged() {
        LogoProperties logoProperties = LogoProperties.instance();
        boolean isCommaSeparator = logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true);
        // Only the comma button is compared, since the group keeps the semicolon button as its
        // opposite.
        if (fCommaRadioButton.isSelected() != isCommaSeparator) {
            return true;
        }
        return false;
    }

    @Override
    public void loadFieldContents() {
        LogoProperties logoProperties = LogoProperties.instance();
        fCommaRadioButton.setSelected(logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true)
        );
        // Both buttons are set explicitly, so the group never shows neither or both selected after
        // loading.
        fSemiColonRadioButton.setSelected(!logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true)
        );
    }

    @Override
    public void storeFieldContents() {
        LogoProperties logoProperties = LogoProperties.instance();
        logoProperties.setBooleanProperty("CSVSeparator.commaSeparator", fCommaRadioButton.isSelected());
    }

}
