/*
 * Swing panel that edits the location data of an astronomical clock parameter: longitude and
 * latitude as a direction plus degree, minute and second spinners, a time zone, and, where the
 * hardware supports it, sunrise and sunset offsets in minutes. A city combo box filled from
 * LogoXMLProperties drives the editor: selecting an entry loads that city's stored values through
 * setCityInfo, and setComponentEditable then shows, hides or locks controls. Callers build the
 * panel, then call loadFieldContents to copy the parameter into the widgets, checkFieldContents to
 * validate, checkChanged to detect edits and storeFieldContents to write back. Time zones are kept
 * as signed hours in the parameter and as combo indices in the widget, with indices 13 to 23
 * standing for -1 to -11.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The panel for the Astronomical Calendar.
 */
public class TheodolitePanel extends JPanel
{
  /**
   * Parameter being edited; loadFieldContents and checkChanged read it, storeFieldContents writes
   * into it, and init asks it through its block for the hardware's capabilities.
   */
  AstronomicalClockParameter parameter;

  private HorizontalRasterPanel namePanel;

  private HorizontalRasterPanel longitudePositionPanel;
  private HorizontalRasterPanel latitudePositionPanel;
  private HorizontalRasterPanel timeZonePanel;

  private JLabel longitudeLabel;
  private JLabel latitudeLabel;

  /**
   * Degree spinners carry a DegreeInputListener that caps the minute and second spinners of the
   * same axis when the degree reaches its limit.
   */
  private EditableNumericSpinner longitudeDegree;
  private EditableNumericSpinner latitudeDegree;
  private EditableNumericSpinner longitudeMinute;
  private EditableNumericSpinner latitudeMinute;
  private EditableNumericSpinner longitudeSecond;
  private EditableNumericSpinner latitudeSecond;
  /**
   * Created in the constructor rather than in getTimeOffsetPanel, because loadFieldContents,
   * checkFieldContents, checkChanged and storeFieldContents use both offset editors even when the
   * offset group is never added to the panel.
   */
  private EditableNumericSpinner sunriseOffsetEditor;
  private EditableNumericSpinner sunsetOffsetEditor;

  private JLabel timeZoneLabel;

  /**
   * Index 0 to 12 means +0 to +12 hours, index 13 to 23 means -1 to -11 hours; getTimeZone and the
   * two loaders convert between index and signed value.
   */
  private JComboBox timeZoneComboBox;
  private JComboBox longitudeComboBox;
  private JComboBox latitudeComboBox;
  /**
   * City selection combo; its selection events feed setCityInfo and setComponentEditable, and its
   * selected item becomes the parameter's city in storeFieldContents.
   */
  private JComboBox fJComboBox;

  private HorizontalRasterPanel cityListPanel;
  private JButton saveButton;
  private JButton removeButton;
  /**
   * Created in getNamePanel, so setComponentEditable, setCityInfo and setCityInfoEditable need
   * getNamePanel to have run first; init takes care of that.
   */
  private JTextField cityName;
  private JLabel cityNameLabel;
  /**
   * Spacer shown in the name row while the name field is hidden for an already saved city, so the
   * Update button keeps its position.
   */
  private JLabel gapLabel;

  /**
   * Builds all widgets but loads no values; loadFieldContents must be called afterwards to show
   * the parameter's data.
   */
  public TheodolitePanel(AstronomicalClockParameter parameter)
  {
    super();
    // Offset editors must exist before init, because getTimeOffsetPanel only configures and places
    // them.
    sunriseOffsetEditor = new EditableNumericSpinner();
    sunsetOffsetEditor = new EditableNumericSpinner();
    this.parameter = parameter;
    this.setLayout(new GridBagLayout());
    init();
  }

  /**
   * Lays out the location group with rows for city list, longitude, latitude, time zone and the
   * name/save row, then appends the offset group below it when the hardware supports time offsets.
   */
  private void init()
  {
    VerticalRasterPanel contentPanel = new VerticalRasterPanel();
    this.add(contentPanel);

    RasterGroupPanel titlePanel = 
      new RasterGroupPanel("dialog.parameter.astronomical.cityInfo", 
                           "Location info");
    titlePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20, 
                                              RasterConstants.RASTER_SIZE * 6 + 
                                              12));
    VerticalRasterPanel vpan = new VerticalRasterPanel();

    titlePanel.getContentPane().add(vpan);
    contentPanel.add(titlePanel.getSecondLevelRasterGroupPanel());
    saveButton = new JButton(Language.getString("dialog.parameter.astronomical.save", 
                                                "Save"));
    saveButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                              3, 
                                              RasterConstants.BUTTON_HEIGHT));
    saveButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    // Saves the coordinates under the typed name; in update mode the name field holds the selected
    // city's name, set by setCityInfo, so the same entry is overwritten.
    saveButton.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          super.mouseClicked(e);
          // An empty name is rejected with an error dialog and nothing is stored.
          if (cityName.getText().equals(""))
          {
            new LogoError(Language.getString("dialog.parameter.astronomical.cityNameNull", 
                                             "Please enter a location.")).display();
            return;
          }

          // Order matters: setCityInfo reads these three strings back as longitude, latitude, time
          // zone and hands the first two to loadLongitude(String) and loadLatitude(String).
          Vector cityInfo = new Vector<Object>(0);
          cityInfo.add(getLongitude().toString());
          cityInfo.add(getLatitude().toString());
          cityInfo.add(String.valueOf(getTimeZone()));

          // The combo only changes when the store reports success.
          if (LogoXMLProperties.getInstance().addCityInfo(cityName.getText(), 
                                                          cityInfo))
          {
            // The name field is visible only in "User defined" mode, so only a new city is added
            // to the combo; an update leaves the existing entry in place instead of duplicating
            // it.
            if (cityName.isVisible())
            {
              fJComboBox.addItem(cityName.getText());
              // Selecting the new entry fires the item listener, which reloads its stored values
              // and switches the panel into update mode for it.
              fJComboBox.setSelectedItem(cityName.getText());
            }
          }
        }
      });
    HorizontalRasterPanel namePan = new HorizontalRasterPanel();

    gapLabel = new JLabel();
    gapLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 - 
                                            2, RasterConstants.LABEL_HEIGHT));
    gapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    namePan.add(gapLabel);
    namePan.add(getNamePanel());
    namePan.addHorizontalRasterGaps(2);
    namePan.add(saveButton);

    vpan.add(getCityListPanel());
    vpan.add(getLongitudePositionPanel());
    vpan.add(getLatitudePositionPanel());
    vpan.add(getTimeZonePanel());
    vpan.add(namePan);

    // Hardware capability check; getTimeOffsetPanel repeats it and returns an empty panel when it
    // fails.
    if (parameter.getBlock().getWiringDiagram().getHardware().supports("supportAstronomicalTimeOffset"))
    {
      HorizontalRasterPanel hPanel1 = new HorizontalRasterPanel();
      hPanel1.addHorizontalRasterGaps(1);
      hPanel1.add(getTimeOffsetPanel());
      contentPanel.add(hPanel1);
    }
    titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

  }

  /**
   * getNamePanel
   *
   * @return HorizontalRasterPanel
   */
  public HorizontalRasterPanel getNamePanel()
  {
    // Built once and reused; the trailing empty JPanel fills the rest of the row.
    if (namePanel == null)
    {
      namePanel = new HorizontalRasterPanel();
      // Constructed with a limit of 12, while the overridden preferred size fixes the width at
      // seven raster units whatever that limit implies.
      cityName = new LengthRestrictedJTextField(12)
        {
          public Dimension getPreferredSize()
          {
            return new Dimension(RasterConstants.RASTER_SIZE * 7, 
                                 RasterConstants.JTEXT_FIELD_HEIGHT);
          }
        };
      cityNameLabel = new JLabel(Language.getString("dialog.parameter.astronomical.cityName", 
                                                    "City"));
      namePanel.add(cityNameLabel);
      cityNameLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                   3, 
                                                   RasterConstants.LABEL_HEIGHT));
      cityNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      namePanel.add(cityName);
      namePanel.add(new JPanel());
    }
    return namePanel;
  }

  private HorizontalRasterPanel getCityListPanel()
  {
    // Built once; fills the combo from the stored city names and wires both the selection listener
    // and the Remove button.
    if (cityListPanel == null)
    {
      cityListPanel = new HorizontalRasterPanel();
      JLabel label = new JLabel(Language.getString("dialog.parameter.astronomical.city", 
                                                   "City"));
      label.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 - 
                                           2, RasterConstants.LABEL_HEIGHT));
      label.setHorizontalAlignment(SwingConstants.RIGHT);

      fJComboBox = 
          new JComboBox(LogoXMLProperties.getInstance().getCityNameList());
      fJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                7, 
                                                RasterConstants.JTEXT_COMOBOX_HEIGHT));
      fJComboBox.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            // A selection change also fires a DESELECTED event for the old item; only the SELECTED
            // one is handled, so fields load once per change.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
              String selectedObject = e.getItem().toString();
              // setCityInfo must come first so the fields hold the city's values before
              // setComponentEditable locks or unlocks them.
              setCityInfo(selectedObject);
              setComponentEditable(selectedObject);
            }
          }
        });
      removeButton = new JButton(Language.getString("wizard.update.selectUpdateFilesPanel.remove", 
                                                    "Remove"));
      removeButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                  3, 
                                                  RasterConstants.BUTTON_HEIGHT));
      removeButton.addMouseListener(new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            super.mouseClicked(e);
            // The store entry is removed before the combo item, because removeItem changes the
            // selection and a second getSelectedItem would then name a different city.
            LogoXMLProperties.getInstance().removeCityInfo(fJComboBox.getSelectedItem().toString());
            // Removing the selected item lets the combo model select a neighbouring entry, and
            // that selection event reloads the fields for it.
            fJComboBox.removeItem(fJComboBox.getSelectedItem());
          }
        });

      cityListPanel.add(label);
      cityListPanel.add(fJComboBox);
      cityListPanel.addHorizontalRasterGaps(3);
      cityListPanel.add(removeButton);
    }
    return cityListPanel;
  }

  /**
   * getTimeZonePanel
   *
   * @return HorizontalRasterPanel
   */
  public HorizontalRasterPanel getTimeZonePanel()
  {
    // Built once; the combo's entries come from getTimeZoneData, whose order defines the index
    // mapping.
    if (timeZonePanel == null)
    {
      timeZonePanel = new HorizontalRasterPanel();
      timeZoneLabel = new JLabel(Language.getString("dialog.parameter.astronomical.selectTimeZone", 
                                                    "Time Zone") + ":");
      timeZoneLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                   4 - 2, 
                                                   RasterConstants.LABEL_HEIGHT));
      timeZoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      timeZoneComboBox = new JComboBox(getTimeZoneData());
      timeZonePanel.add(timeZoneLabel);
      timeZonePanel.add(timeZoneComboBox);
      timeZoneComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                      7, 
                                                      RasterConstants.JTEXT_COMOBOX_HEIGHT));

    }
    return timeZonePanel;
  }

  /**
   * Returns the offset group when the hardware supports time offsets, otherwise a plain empty
   * JPanel, so the caller can add the result either way.
   */
  private JPanel getTimeOffsetPanel()
  {
    JPanel rt = new JPanel();
    if (parameter.getBlock().getWiringDiagram().getHardware().supports("supportAstronomicalTimeOffset"))
    {
      RasterGroupPanel timeOffsetPanel = 
        new RasterGroupPanel("dialog.parameter.astronomical.timeOffset", 
                             "Time offset");
      timeOffsetPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                     20, 
                                                     RasterConstants.RASTER_SIZE * 
                                                     4));

      VerticalRasterPanel verPanel = new VerticalRasterPanel();
      timeOffsetPanel.getContentPane().add(verPanel);

      HorizontalRasterPanel row1 = new HorizontalRasterPanel();
      HorizontalRasterPanel row2 = new HorizontalRasterPanel();

      verPanel.add(row1);
      verPanel.add(row2);

      JLabel offsetLabel = new JLabel(Language.getString("dialog.parameter.astronomical.sunriseOffset", "Sunrise offset") + ": ");
      offsetLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8 - 
                                                 2, RasterConstants.LABEL_HEIGHT));
      offsetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      row1.add(offsetLabel);
      // Offsets are limited to -59 through 59 minutes, less than one hour in either direction.
      sunriseOffsetEditor.setMinMax(-59, 59);
      row1.add(sunriseOffsetEditor);
      row1.add(new JLabel(Language.getString("dialog.parameter.timebase.minutes", 
                                             "Minutes")));

      offsetLabel = 
          new JLabel(Language.getString("dialog.parameter.astronomical.sunsetOffset", 
                                        "Sunset offset") + ": ");
      offsetLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                 8 - 2, 
                                                 RasterConstants.LABEL_HEIGHT));
      offsetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      row2.add(offsetLabel);
      sunsetOffsetEditor.setMinMax(-59, 59);
      row2.add(sunsetOffsetEditor);
      row2.add(new JLabel(Language.getString("dialog.parameter.timebase.minutes", 
                                             "Minutes")));
      timeOffsetPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      rt = timeOffsetPanel;
    }
    return rt;
  }

  /**
   * getLongitudePositionPanel
   *
   * @return HorizontalRasterPanel
   */
  public HorizontalRasterPanel getLongitudePositionPanel()
  {
    // Built once; the degree spinner allows 0 to 180, while the minute and second ranges are set
    // later by loadLongitude or by the degree listener.
    if (longitudePositionPanel == null)
    {
      longitudePositionPanel = new HorizontalRasterPanel();

      longitudeLabel = 
          new JLabel(Language.getString("dialog.parameter.astronomical.longitude", 
                                        "Longitute") + ":");
      longitudeLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                    4 - 
                                                    2, RasterConstants.LABEL_HEIGHT));
      longitudeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      // Combo index 0 is east and 1 is west; that index is what Theodolite stores as its
      // direction.
      String[] longitudeData ={ "E", "W" };
      longitudeComboBox = new JComboBox(longitudeData);
      longitudeDegree = new EditableNumericSpinner();
      longitudeMinute = new EditableNumericSpinner();
      longitudeSecond = new EditableNumericSpinner();
      longitudeDegree.setMinMax(0, 180);
      longitudeDegree.setSpinnerWidth(2);
      longitudeMinute.setSpinnerWidth(2);
      longitudeSecond.setSpinnerWidth(2);
      longitudeComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                       2, 
                                                       RasterConstants.JTEXT_COMOBOX_HEIGHT));
      // Reacts to degree changes so that 180° cannot be combined with nonzero minutes or seconds.
      longitudeDegree.addNumericSpinnerListener(new DegreeInputListener(DegreeInputListener.LONGITUDE_TYPE));

      longitudePositionPanel.add(longitudeLabel);
      longitudePositionPanel.add(longitudeComboBox);
      longitudePositionPanel.add(longitudeDegree);

      // Icon labels sit between the degree, minute and second spinners as unit marks.
      JLabel labelO = new JLabel();
      labelO.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree3.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
      longitudePositionPanel.add(labelO);

      longitudePositionPanel.add(longitudeMinute);

      JLabel labelM = new JLabel();
      labelM.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree4.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
      longitudePositionPanel.add(labelM);

      longitudePositionPanel.add(longitudeSecond);

      JLabel labelS = new JLabel();
      labelS.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree5.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));

      longitudePositionPanel.add(labelS);
      // Empty trailing label fills the remaining row width.
      longitudePositionPanel.add(new JLabel(""));
    }
    return longitudePositionPanel;
  }

  /**
   * getLatitudePositionPanel
   *
   * @return HorizontalRasterPanel
   */
  public HorizontalRasterPanel getLatitudePositionPanel()
  {
    // Mirrors the longitude row, but with N and S as directions, a 0 to 90 degree range and a
    // three-column degree spinner.
    if (latitudePositionPanel == null)
    {
      latitudePositionPanel = new HorizontalRasterPanel();
      latitudeLabel = 
          new JLabel(Language.getString("dialog.parameter.astronomical.latitude", 
                                        "Latitude") + ":");
      latitudeLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                   4 - 2, 
                                                   RasterConstants.LABEL_HEIGHT));
      latitudeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

      String[] latitudeData ={ "N", "S" };
      latitudeComboBox = new JComboBox(latitudeData);

      latitudeDegree = new EditableNumericSpinner();
      latitudeMinute = new EditableNumericSpinner();
      latitudeSecond = new EditableNumericSpinner();
      latitudeDegree.setMinMax(0, 90);
      latitudeDegree.setColumns(3);
      latitudeDegree.setSpinnerWidth(2);
      latitudeMinute.setSpinnerWidth(2);
      latitudeSecond.setSpinnerWidth(2);

      latitudeComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 
                                                      2, 
                                                      RasterConstants.JTEXT_COMOBOX_HEIGHT));
      latitudeDegree.addNumericSpinnerListener(new DegreeInputListener(DegreeInputListener.LATITUDE_TYPE));
      latitudePositionPanel.add(latitudeLabel);
      latitudePositionPanel.add(latitudeComboBox);
      latitudePositionPanel.add(latitudeDegree);

      JLabel labelO = new JLabel();
      labelO.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree3.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
      latitudePositionPanel.add(labelO);

      latitudePositionPanel.add(latitudeMinute);

      JLabel labelM = new JLabel();
      labelM.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree4.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
      latitudePositionPanel.add(labelM);

      latitudePositionPanel.add(latitudeSecond);
      JLabel labelS = new JLabel();
      labelS.setIcon(ImageScaleUtil.getInstance().getScaleIcon("dialog-degree5.png", 
                                                               ImageZoomScaleType.ZOOM_SCALE_IMAGE_THEODOLITE));
      latitudePositionPanel.add(labelS);
      latitudePositionPanel.add(new JLabel(""));
    }
    return latitudePositionPanel;
  }

  /**
   * Twenty-four labels whose positions define the time zone index mapping; reordering them breaks
   * getTimeZone, loadFieldContents and setCityInfo.
   */
  private String[] getTimeZoneData()
  {
    String[] ret ={ "GMT(+0)", "GMT(+1)", "GMT(+2)", "GMT(+3)", "GMT(+4)", 
      "GMT(+5)", "GMT(+6)", "GMT(+7)", "GMT(+8)", "GMT(+9)", "GMT(+10)", 
      "GMT(+11)", "GMT(12)", "GMT(-1)", "GMT(-2)", "GMT(-3)", "GMT(-4)", 
      "GMT(-5)", "GMT(-6)", "GMT(-7)", "GMT(-8)", "GMT(-9)", "GMT(-10)", 
      "GMT(-11)" };
    return ret;
  }

  /**
   * Copies the parameter into the widgets; the city is selected first, and the parameter's own
   * coordinates are loaded after it.
   */
  public void loadFieldContents()
  {
    // If the city matches an entry, the selection event runs setCityInfo and fills the fields from
    // stored city data; the loads below then overwrite them with the parameter's values.
    fJComboBox.setSelectedItem(parameter.getCity());
    // Falls back to the first entry when nothing is selected.
    if (fJComboBox.getSelectedItem() == null)
    {
      fJComboBox.setSelectedIndex(0);
    }
    String selectedObject = fJComboBox.getSelectedItem().toString();
    setComponentEditable(selectedObject);

    loadLongitude(parameter.getLongitude());
    loadLatitude(parameter.getLatitude());

    // Converts the signed hour to a combo index, e.g. -3 becomes 3 + 12 = 15, which is "GMT(-3)";
    // 0 to 12 are used directly.
    int timeZoneValue = parameter.getTimeZone().getCurrentValue();
    if (timeZoneValue < 0)
    {
      timeZoneValue = Math.abs(timeZoneValue) + 12;
    }
    timeZoneComboBox.setSelectedIndex(timeZoneValue);

    setSunriseOffsetValue(parameter.getSunriseOffset().getCurrentValue());
    setSunsetOffsetValue(parameter.getSunsetOffset().getCurrentValue());
  }

  /**
   * Chooses between three modes: a default city is read-only with every action hidden, "User
   * defined" shows the name field and Save, and any other saved city shows Remove and Update with
   * the name hidden.
   */
  private void setComponentEditable(String selectedObject)
  {
    // Default cities offer neither remove nor save and cannot be edited.
    if (LogoXMLProperties.getInstance().isDefaultCity(selectedObject))
    {
      removeButton.setVisible(false);
      saveButton.setVisible(false);
      cityNameLabel.setVisible(false);
      cityName.setVisible(false);
      setCityInfoEditable(false);
      gapLabel.setVisible(false);
    }
    else if (selectedObject.equalsIgnoreCase(Language.getString("dialog.parameter.astronomical.city.userDefined", 
                                                                "User defined")))
    {
      // Nothing is stored yet, so Remove is hidden and the name field appears for the new entry.
      removeButton.setVisible(false);
      saveButton.setVisible(true);
      saveButton.setText(Language.getString("dialog.parameter.astronomical.save", 
                                            "Save"));
      cityNameLabel.setVisible(true);
      cityName.setVisible(true);
      setCityInfoEditable(true);
      gapLabel.setVisible(false);
    }
    else
    {
      // A saved city can be removed or updated; its name stays fixed, so the gap label takes the
      // name field's place.
      removeButton.setVisible(true);
      saveButton.setVisible(true);
      saveButton.setText(Language.getString("dialog.parameter.astronomical.update", 
                                            "Update"));
      gapLabel.setVisible(true);
      cityNameLabel.setVisible(false);
      cityName.setVisible(false);
      setCityInfoEditable(true);
    }
  }

  /**
   * setCityInfoEditable
   *
   * @param b boolean
   */
  private void setCityInfoEditable(boolean b)
  {
    // Enables or disables every coordinate and time zone control in one step; the offset editors
    // are not affected.
    cityName.setEditable(b);
    longitudeComboBox.setEnabled(b);
    longitudeDegree.setEnabled(b);
    longitudeMinute.setEnabled(b);
    longitudeSecond.setEnabled(b);
    latitudeComboBox.setEnabled(b);
    latitudeDegree.setEnabled(b);
    latitudeMinute.setEnabled(b);
    latitudeSecond.setEnabled(b);
    timeZoneComboBox.setEnabled(b);
  }

  /**
   * Fills the longitude widgets from a Theodolite; a type of -1 leaves them unchanged.
   */
  private void loadLongitude(AstronomicalClockParameter.Theodolite theodolite)
  {
    if (theodolite.getType() == -1)
    {
      return;
    }
    longitudeComboBox.setSelectedIndex(theodolite.getDir());
    longitudeDegree.setValue(theodolite.getDegree());
    longitudeMinute.setValue(theodolite.getMinute());
    longitudeSecond.setValue(theodolite.getSecond());
    // At 180° the minute and second ranges shrink to 0..0, otherwise they are 0..59, so the
    // longitude never exceeds 180° in total.
    if (theodolite.getDegree() >= 180)
    {
      longitudeMinute.setMinMax(0, 0);
      longitudeSecond.setMinMax(0, 0);
    }
    else
    {
      longitudeMinute.setMinMax(0, 59);
      longitudeSecond.setMinMax(0, 59);
    }
  }

  /**
   * Same as the longitude loader, with 90° as the limit.
   */
  private void loadLatitude(AstronomicalClockParameter.Theodolite theodolite)
  {
    if (theodolite.getType() == -1)
    {
      return;
    }
    latitudeComboBox.setSelectedIndex(theodolite.getDir());
    latitudeDegree.setValue(theodolite.getDegree());
    latitudeMinute.setValue(theodolite.getMinute());
    latitudeSecond.setValue(theodolite.getSecond());
    if (theodolite.getDegree() >= 90)
    {
      latitudeMinute.setMinMax(0, 0);
      latitudeSecond.setMinMax(0, 0);
    }
    else
    {
      latitudeMinute.setMinMax(0, 59);
      latitudeSecond.setMinMax(0, 59);
    }
  }

  /**
   * Parses a string such as E12°30'15" into direction E, 12 degrees, 30 minutes and 15 seconds; an
   * empty string leaves the widgets as they are.
   */
  private void loadLongitude(String longitude)
  {
    if (longitude.equals(""))
    {
      return;
    }

    // The first character picks the direction by item text, so it must be one of the combo's
    // letters.
    longitudeComboBox.setSelectedItem(String.valueOf(longitude.charAt(0)));
    longitudeDegree.setValue(Integer.parseInt(longitude.substring(1, longitude.indexOf("°"))));
    longitudeMinute.setValue(Integer.parseInt(longitude.substring(longitude.indexOf("°") + 1, 
                                                                  longitude.indexOf("'"))));
    longitudeSecond.setValue(Integer.parseInt(longitude.substring(longitude.indexOf("'") + 1, 
                                                                  longitude.indexOf("\""))));
  }

  /**
   * Latitude counterpart of the string parser, e.g. N48°8'0" gives N, 48, 8 and 0.
   */
  private void loadLatitude(String latitude)
  {
    if (latitude.equals(""))
    {
      return;
    }

    latitudeComboBox.setSelectedItem(String.valueOf(latitude.charAt(0)));
    latitudeDegree.setValue(Integer.parseInt(latitude.substring(1, 
                                                                latitude.indexOf("°"))));
    latitudeMinute.setValue(Integer.parseInt(latitude.substring(latitude.indexOf("°") + 
                                                                1, 
                                                                latitude.indexOf("'"))));
    latitudeSecond.setValue(Integer.parseInt(latitude.substring(latitude.indexOf("'") + 
                                                                1, 
                                                                latitude.indexOf("\""))));
  }

  /**
   * Reports a change when the city, either coordinate, the time zone or either offset differs from
   * the parameter, or when a coordinate is missing from the parameter.
   */
  public boolean checkChanged()
  {
    // The null checks come before the equals calls, and || stops at the first true term, so a
    // missing coordinate never reaches equals.
    if (
        !Util.isObjectEqual(fJComboBox.getSelectedItem().toString(), parameter.getCity()) || ((parameter.getLongitude() == null) || (parameter.getLatitude() == null)) || !((parameter.getLongitude().equals(getLongitude())) && (parameter.getLatitude().equals(getLatitude())))
        || (parameter.getTimeZone().getCurrentValue() != getTimeZone())
        || parameter.getSunsetOffset().getCurrentValue() != getSunsetOffset()
        || parameter.getSunriseOffset().getCurrentValue() != getSunriseOffset()
       )
    {
      return true;
    }
    return false;
  }

  /**
   * Validates all eight spinners; && stops at the first spinner whose check fails, so later
   * spinners are not checked in that call.
   */
  public boolean checkFieldContents()
  {
    if (longitudeDegree.checkValue(true) && 
        longitudeMinute.checkValue(true) && 
        longitudeSecond.checkValue(true) && latitudeDegree.checkValue(true) && 
        latitudeMinute.checkValue(true) && latitudeSecond.checkValue(true)
        && sunsetOffsetEditor.checkValue(true)
        && sunriseOffsetEditor.checkValue(true))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Writes the widget values into the Theodolite objects the parameter already holds rather than
   * replacing them, then stores the time zone as a signed hour, both offsets and the city name.
   */
  public void storeFieldContents()
  {
    parameter.getLatitude().setDir(latitudeComboBox.getSelectedIndex());
    parameter.getLatitude().setDegree(latitudeDegree.getValue());
    parameter.getLatitude().setMinute(latitudeMinute.getValue());
    parameter.getLatitude().setSecond(latitudeSecond.getValue());
    parameter.getLongitude().setDir(longitudeComboBox.getSelectedIndex());
    parameter.getLongitude().setDegree(longitudeDegree.getValue());
    parameter.getLongitude().setMinute(longitudeMinute.getValue());
    parameter.getLongitude().setSecond(longitudeSecond.getValue());
    parameter.setTimeZone(getTimeZone());
    parameter.getSunriseOffset().setCurrentValue(sunriseOffsetEditor.getValue());
    parameter.getSunsetOffset().setCurrentValue(sunsetOffsetEditor.getValue());

    parameter.setCity(fJComboBox.getSelectedItem().toString());
  }

  /**
   * Builds a fresh Theodolite of type 0, the same value as DegreeInputListener.LONGITUDE_TYPE,
   * used by checkChanged and the save handler.
   */
  private AstronomicalClockParameter.Theodolite getLongitude()
  {
    return new AstronomicalClockParameter.Theodolite(0, 
                                                     longitudeComboBox.getSelectedIndex(), 
                                                     longitudeDegree.getValue(), 
                                                     longitudeMinute.getValue(), 
                                                     longitudeSecond.getValue());
  }

  /**
   * Type 1, matching DegreeInputListener.LATITUDE_TYPE.
   */
  private AstronomicalClockParameter.Theodolite getLatitude()
  {
    return new AstronomicalClockParameter.Theodolite(1, 
                                                     latitudeComboBox.getSelectedIndex(), 
                                                     latitudeDegree.getValue(), 
                                                     latitudeMinute.getValue(), 
                                                     latitudeSecond.getValue());
  }

  private int getSunriseOffset()
  {
    return sunriseOffsetEditor.getValue();
  }

  private int getTimeZone()
  {
    // Inverse of the index mapping in the loaders: index 17 becomes "-5", parsed to -5, while
    // index 12 stays 12.
    int timeZone = timeZoneComboBox.getSelectedIndex();
    // indices above 12 stand for the negative offsets -1 .. -11
    if (timeZone > 12)
    {
      timeZone = Integer.parseInt("-" + (timeZone - 12));
    }
    return timeZone;
  }

  /**
   * Fills the coordinate and time zone widgets either with zeros for "User defined" or with the
   * stored values of the selected city.
   */
  private void setCityInfo(String name)
  {
    if (name.equalsIgnoreCase(Language.getString("dialog.parameter.astronomical.city.userDefined", 
                                                 "User defined")))
    {
      // Degrees of 0 keep the minute and second ranges at 0..59 in the Theodolite loaders.
      loadLatitude(new AstronomicalClockParameter.Theodolite(1, 0, 0, 0, 0));
      loadLongitude(new AstronomicalClockParameter.Theodolite(0, 0, 0, 0, 0));
      cityName.setText("");
      timeZoneComboBox.setSelectedIndex(0);
      removeButton.setEnabled(false);
      saveButton.setText(Language.getString("dialog.parameter.astronomical.save", 
                                            "Save"));
      cityName.setEditable(true);
    }
    else
    {
      // Reads the combo's current selection, which is the same item the listener passes as name.
      String selectedCity = fJComboBox.getSelectedItem().toString();
      // The stored list holds longitude, latitude and time zone as strings, in the order the save
      // handler writes them.
      Iterator<String> cityIterator = 
          LogoXMLProperties.getInstance().getCityInfo(selectedCity).iterator();
      cityName.setText(selectedCity);
      loadLongitude(cityIterator.next());
      loadLatitude(cityIterator.next());
      // Same signed-hour-to-index conversion as in loadFieldContents, e.g. -8 becomes index 20.
      int timeZone = Integer.parseInt(cityIterator.next());
      if (timeZone < 0)
      {
        timeZone = Math.abs(timeZone) + 12;
      }
      timeZoneComboBox.setSelectedIndex(timeZone);
      cityName.setEditable(false);
      removeButton.setEnabled(true);
      saveButton.setText(Language.getString("dialog.parameter.astronomical.update", 
                                            "Update"));
    }
  }

  /**
   * setLatitudeLabel
   *
   * @param string String
   */
  public void setLatitudeLabel(String string)
  {
    // Replaces the whole label text, including the colon the panel adds itself.
    latitudeLabel.setText(string);
  }

  /**
   * setTimeZoneLabel
   *
   * @param string String
   */
  public void setTimeZoneLabel(String string)
  {
    timeZoneLabel.setText(string);
  }

  /**
   * setLongitudeLabel
   *
   * @param string String
   */
  public void setLongitudeLabel(String string)
  {
    longitudeLabel.setText(string);
  }

  /**
   * Offsets are applied to the editor directly, whether or not the offset group is shown.
   */
  private void setSunriseOffsetValue(int offset)
  {
    sunriseOffsetEditor.setValue(offset);
  }

  private int getSunsetOffset()
  {
    return sunsetOffsetEditor.getValue();
  }

  private void setSunsetOffsetValue(int sunsetOffset)
  {
    sunsetOffsetEditor.setValue(sunsetOffset);
  }

  /**
   * Listener for the degree spinners; it keeps minutes and seconds at 0 while the degree sits at
   * its upper limit.
   */
  class DegreeInputListener implements NumericSpinnerListener
  {
    public static final int LONGITUDE_TYPE = 0;
    public static final int LATITUDE_TYPE = 1;

    /**
     * Holds which axis the listener watches, one of LONGITUDE_TYPE or LATITUDE_TYPE, not a degree
     * value.
     */
    private int degree;

    public DegreeInputListener(int degree)
    {
      this.degree = degree;
    }

    public void spinnerChanged(SpinnerChangedEvent se)
    {
      // Exactly 180° longitude caps minutes and seconds at 0; values below that fall through to
      // the else branch.
      if (degree == LONGITUDE_TYPE && longitudeDegree.getValue() == 180)
      {
        longitudeMinute.setMax(0);
        longitudeSecond.setMax(0);
      }
      else if (degree == LATITUDE_TYPE && latitudeDegree.getValue() == 90)
      {
        latitudeMinute.setMax(0);
        latitudeSecond.setMax(0);
      }
      else
      {
        // Below the limit, the minute and second spinners of both axes are set back to 0..59.
        longitudeMinute.setMinMax(0, 59);
        latitudeMinute.setMinMax(0, 59);
        longitudeSecond.setMinMax(0, 59);
        latitudeSecond.setMinMax(0, 59);
      }
    }
  }
}
