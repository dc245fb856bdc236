/*
 * Edits the location settings of an astronomical clock parameter: a city chooser, longitude and
 * latitude as a direction plus degree, minute and second spinners, a time-zone list and, when the
 * hardware supports it, sunrise and sunset offsets in minutes. init builds the layout, and most
 * sub-panels are created lazily by their getters. Callers then use loadFieldContents to copy the
 * parameter into the widgets, checkFieldContents to validate, checkChanged to compare and
 * storeFieldContents to write back. Picking a city loads its stored coordinates and time zone from
 * the shared LogoXMLProperties store and switches which controls are shown and editable. The
 * Save/Update and Remove buttons add to or delete from that store.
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
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.Util;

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

public class TheodolitePanel extends JPanel {
	/**
	 * The one parameter object that every load, compare and store method reads or writes. It is
	 * set once by the constructor.
	 */
	AstronomicalClockParameter parameter;
	private	HorizontalRasterPanel	namePanel;
	private	HorizontalRasterPanel	longitudePositionPanel;
	private	HorizontalRasterPanel	latitudePositionPanel;
	private	HorizontalRasterPanel	timeZonePanel;
	private JLabel					longitudeLabel;
	private JLabel					latitudeLabel;
	private EditableNumericSpinner	longitudeDegree, latitudeDegree;
	private EditableNumericSpinner	longitudeMinute, latitudeMinute;
	private EditableNumericSpinner	longitudeSecond, latitudeSecond;
	/**
	 * Both offset editors are created with the fields rather than in a getter. loadFieldContents,
	 * checkChanged, checkFieldContents and storeFieldContents use them even when
	 * getTimeOffsetPanel never places them on screen.
	 */
	private EditableNumericSpinner	sunriseOffsetEditor	= new EditableNumericSpinner();
	private EditableNumericSpinner	sunsetOffsetEditor	= new EditableNumericSpinner();
	private JLabel					timeZoneLabel;
	private JComboBox				timeZoneComboBox;
	private JComboBox				longitudeComboBox;
	private	JComboBox				latitudeComboBox;
	private	JComboBox				cityComboBox;
	private	HorizontalRasterPanel	cityListPanel;
	private	JButton					saveButton;
	private	JButton					removeButton;
	/**
	 * Created in getNamePanel. setComponentEditable, setCityInfo and the save handler all
	 * dereference it, so getNamePanel must have run before any city is selected.
	 */
	private JTextField				cityName;
	private JLabel					cityNameLabel;
	/**
	 * Blank spacer, 94 px wide like the row labels. setComponentEditable shows it only for a saved
	 * user city, where the name label and field are hidden and the Update button would otherwise
	 * shift left.
	 */
	private JLabel gapLabel;
	
	public TheodolitePanel(AstronomicalClockParameter parameter) {
		this.parameter = parameter;
		// A GridBagLayout with one child added under default constraints keeps contentPanel
		// centred at its preferred size.
		setLayout (new GridBagLayout ());
		init();
	}

	/**
	 * Builds every widget before any listener can fire. The city combo's listener reaches into the
	 * name, coordinate and time-zone widgets, so selection must not change until this method has
	 * finished.
	 */
	private void init() {
		VerticalRasterPanel contentPanel = new VerticalRasterPanel ();
		add (contentPanel);
		RasterGroupPanel titlePanel = new RasterGroupPanel("dialog.parameter.astronomical.cityInfo", "Location info");
		titlePanel.setPreferredSize(new Dimension(480,156));
		VerticalRasterPanel vpan = new VerticalRasterPanel ();
		titlePanel.getContentPane().add(vpan);
		contentPanel.add (titlePanel.getSecondLevelRasterGroupPanel ());
		saveButton = new JButton(Language.getString("dialog.parameter.astronomical.save", "Save"));
		saveButton.setPreferredSize(new Dimension(72,22));
		saveButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND); 
		// Saving with an empty name shows an error and stores nothing. Otherwise three strings are
		// stored in the order longitude, latitude, time zone, which is the order setCityInfo reads
		// them back.
		saveButton.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				if(cityName.getText().equals("")){
					new LogoError(Language.getString("dialog.parameter.astronomical.cityNameNull", "Please enter a location.")).display();
					return;
				}
				Vector cityInfo = new Vector(0);
				// setCityInfo parses these strings with loadLongitude(String) and
				// loadLatitude(String). Theodolite.toString must therefore yield the direction
				// letter, then degrees, °, minutes, ', seconds and ".
				cityInfo.add(getLongitude().toString());
				cityInfo.add(getLatitude().toString());
				// Stored as the signed hour offset, e.g. "-5", not as the combo index.
				cityInfo.add(String.valueOf(getTimeZone()));
				if(LogoXMLProperties.getInstance().addCityInfo(cityName.getText(), cityInfo)){
					// The name field is visible only for the user-defined entry, so only a new
					// city is added to and selected in the combo. For Update the name is already
					// listed.
					if(cityName.isVisible()){
						cityComboBox.addItem(cityName.getText());
						cityComboBox.setSelectedItem(cityName.getText());
					}
				}
				}
		});
		HorizontalRasterPanel namePan = new HorizontalRasterPanel();
		gapLabel = new JLabel();
		gapLabel.setPreferredSize(new Dimension(94,16));
		gapLabel.setHorizontalAlignment(JLabel.RIGHT);
		namePan.add(gapLabel);
		namePan.add(getNamePanel());
		namePan.addHorizontalRasterGaps(2);
		namePan.add(saveButton);
		vpan.add (getCityListPanel());
		vpan.add (getLongitudePositionPanel());
		vpan.add (getLatitudePositionPanel());
		vpan.add (getTimeZonePanel ());
		vpan.add (namePan);
		// The offset group appears only when the hardware reports the feature. getTimeOffsetPanel
		// repeats the same check and otherwise returns an empty JPanel.
		if(parameter.getBlock().getWiringDiagram().getHardware().supports("supportAstronomicalTimeOffset")) {
			HorizontalRasterPanel hPanel1 = new HorizontalRasterPanel ();
			hPanel1.addHorizontalRasterGaps(1);
			hPanel1.add(getTimeOffsetPanel());
			contentPanel.add(hPanel1);
		}
		titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND); 
	}
	

	
	/**
	 * Lazily builds the label, a text field fixed at 168×20 to line up with the combo boxes, and a
	 * trailing empty JPanel. Repeated calls return the same panel.
	 */
	public HorizontalRasterPanel getNamePanel() {
		if (namePanel == null) {
			namePanel = new HorizontalRasterPanel ();
			cityName = new LengthRestrictedJTextField(12){
				public Dimension getPreferredSize() {
					return new Dimension (168, 20);
				}
			};
			cityNameLabel = new JLabel(Language.getString("dialog.parameter.astronomical.cityName", "City"));
			namePanel.add(cityNameLabel);
			cityNameLabel.setPreferredSize(new Dimension(72,16));
			cityNameLabel.setHorizontalAlignment(JLabel.RIGHT);
			namePanel.add(cityName);
			namePanel.add(new JPanel());
			
		}
		return namePanel;
	}
	
	/**
	 * Fills the city combo from the stored name list. The combo's item listener drives both the
	 * field contents and the editability mode.
	 */
	private HorizontalRasterPanel getCityListPanel(){
		if(cityListPanel == null){
			cityListPanel = new HorizontalRasterPanel ();
			JLabel label = new JLabel(Language.getString("dialog.parameter.astronomical.city","City"));
			label.setPreferredSize(new Dimension(94,16));
			label.setHorizontalAlignment(JLabel.RIGHT);
			cityComboBox = new JComboBox(LogoXMLProperties.getInstance().getCityNameList());
			cityComboBox.setPreferredSize(new Dimension(168,22));
			cityComboBox.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					// Each selection change also fires a DESELECTED event for the old item.
					// Filtering on SELECTED makes setCityInfo run once per change, for the new
					// item.
					if(e.getStateChange() == ItemEvent.SELECTED){
						String selectedObject = e.getItem().toString();
						setCityInfo(selectedObject); 
						setComponentEditable(selectedObject);
					}
				}
			});
			removeButton = new JButton(Language.getString("wizard.update.selectUpdateFilesPanel.remove", "Remove"));
			removeButton.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					super.mouseClicked(e);
					// Removes the selected name from the store and then from the combo. Removing
					// the selected item makes the combo model select a neighbouring entry, which
					// fires SELECTED and reloads that city's data.
					LogoXMLProperties.getInstance().removeCityInfo(cityComboBox.getSelectedItem().toString());
					cityComboBox.removeItem(cityComboBox.getSelectedItem());
					
				}
			});
			cityListPanel.add(label);
			cityListPanel.add(cityComboBox);
			cityListPanel.add(removeButton);
		}
		return cityListPanel;
	}
	
	/**
	 * Lazily builds the time-zone row. The combo's entries follow the index layout defined by
	 * getTimeZoneData.
	 */
	public HorizontalRasterPanel getTimeZonePanel() {
		if (timeZonePanel == null) {
			timeZonePanel = new HorizontalRasterPanel ();
			timeZoneLabel = new JLabel (Language.getString("dialog.parameter.astronomical.selectTimeZone", "Time Zone") + ":");
			timeZoneLabel.setPreferredSize(new Dimension(94, 16));
			timeZoneLabel.setHorizontalAlignment(JLabel.RIGHT);
			timeZoneComboBox = new JComboBox(getTimeZoneData());
			timeZonePanel.add (timeZoneLabel);
			timeZonePanel.add (timeZoneComboBox);
			timeZoneComboBox.setPreferredSize (new Dimension(168, 20));
		}
		return timeZonePanel;
	}

	/**
	 * Builds a new group on each call rather than caching it. Both offsets are limited to -59..59
	 * minutes.
	 */
	private JPanel getTimeOffsetPanel() {
		JPanel rt = new JPanel();
		if(parameter.getBlock().getWiringDiagram().getHardware().supports("supportAstronomicalTimeOffset")) {
			RasterGroupPanel timeOffsetPanel = new RasterGroupPanel("dialog.parameter.astronomical.timeOffset", "Time offset");
			timeOffsetPanel.setPreferredSize(new Dimension(480,84));
			VerticalRasterPanel verPanel = new VerticalRasterPanel ();
			timeOffsetPanel.getContentPane().add(verPanel);
			HorizontalRasterPanel row1 = new HorizontalRasterPanel ();
			HorizontalRasterPanel row2 = new HorizontalRasterPanel ();
			verPanel.add(row1);
			verPanel.add(row2);
			JLabel offsetLabel = new JLabel(Language.getString("dialog.parameter.astronomical.sunriseOffset", "Sunrise offset") + ": ");
			offsetLabel.setPreferredSize(new Dimension(190,16));
			offsetLabel.setHorizontalAlignment(JLabel.RIGHT);
			row1.add (offsetLabel);
			sunriseOffsetEditor.setMinMax(-59, 59);
			row1.add (sunriseOffsetEditor);  
			row1.add(new JLabel(Language.getString("dialog.parameter.timebase.minutes", "Minutes")));
			offsetLabel = new JLabel(Language.getString("dialog.parameter.astronomical.sunsetOffset", "Sunset offset") + ": ");
			offsetLabel.setPreferredSize(new Dimension(190,16));
			offsetLabel.setHorizontalAlignment(JLabel.RIGHT);
			row2.add(offsetLabel);
			sunsetOffsetEditor.setMinMax(-59, 59);
			row2.add (sunsetOffsetEditor);
			row2.add(new JLabel(Language.getString("dialog.parameter.timebase.minutes", "Minutes")));
			timeOffsetPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			rt = timeOffsetPanel;
		}
		return rt;
	}

	/**
	 * Lazily builds the longitude row. Degrees are limited to 0..180 here. Minute and second
	 * ranges are left to loadLongitude(Theodolite) and to DegreeInputListener, which clamps them
	 * to 0 at 180°, so the row cannot exceed 180°0'0".
	 */
	public HorizontalRasterPanel getLongitudePositionPanel() {
		if (longitudePositionPanel == null) {
			longitudePositionPanel = new HorizontalRasterPanel ();
			longitudeLabel = new JLabel (Language.getString("dialog.parameter.astronomical.longitude", "Longitute") + ":");
			longitudeLabel.setPreferredSize(new Dimension(94, 16));
			longitudeLabel.setHorizontalAlignment(JLabel.RIGHT);
			String[] longitudeData = {"E", "W"};
			longitudeComboBox = new JComboBox(longitudeData);
			longitudeDegree = new EditableNumericSpinner();
			longitudeMinute = new EditableNumericSpinner();
			longitudeSecond = new EditableNumericSpinner();
			longitudeDegree.setMinMax(0, 180);
			longitudeDegree.setSpinnerWidth(2);
			longitudeMinute.setSpinnerWidth(2);
			longitudeSecond.setSpinnerWidth(2);
			longitudeComboBox.setPreferredSize(new Dimension(48, 20));
			longitudeDegree.addNumericSpinnerListener(new DegreeInputListener(DegreeInputListener.LONGITUDE_TYPE));
			longitudePositionPanel.add (longitudeLabel);
			longitudePositionPanel.add (longitudeComboBox);
			longitudePositionPanel.add (longitudeDegree);
			JLabel labelO = new JLabel();
			labelO.setIcon(Global.getIcon("dialog-degree3.png"));
			longitudePositionPanel.add(labelO);
			longitudePositionPanel.add (longitudeMinute);
			JLabel labelM = new JLabel();
			labelM.setIcon(Global.getIcon("dialog-degree4.png"));
			longitudePositionPanel.add(labelM);
			longitudePositionPanel.add(longitudeSecond);
			JLabel labelS = new JLabel();
			labelS.setIcon(Global.getIcon("dialog-degree5.png"));
			longitudePositionPanel.add(labelS);
			longitudePositionPanel.add(new JLabel(""));
		}
		return longitudePositionPanel;
	}
	
	/**
	 * Same layout as the longitude row, with N/S as the direction and degrees limited to 0..90.
	 * DegreeInputListener clamps minutes and seconds at 90°.
	 */
	public HorizontalRasterPanel getLatitudePositionPanel() {
		if (latitudePositionPanel == null) {
			latitudePositionPanel = new HorizontalRasterPanel ();
			latitudeLabel = new JLabel (Language.getString("dialog.parameter.astronomical.latitude", "Latitude") + ":");
			latitudeLabel.setPreferredSize(new Dimension(94, 16));
			latitudeLabel.setHorizontalAlignment(JLabel.RIGHT);
			String[] latitudeData = {"N", "S"};
			latitudeComboBox = new JComboBox(latitudeData);
			latitudeDegree = new EditableNumericSpinner();
			latitudeMinute = new EditableNumericSpinner();
			latitudeSecond = new EditableNumericSpinner();
			latitudeDegree.setMinMax(0, 90);
			latitudeDegree.setColumns(3);
			latitudeDegree.setSpinnerWidth(2);
			latitudeMinute.setSpinnerWidth(2);
			latitudeSecond.setSpinnerWidth(2);
			latitudeComboBox.setPreferredSize(new Dimension(48, 20));
			latitudeDegree.addNumericSpinnerListener(new DegreeInputListener(DegreeInputListener.LATITUDE_TYPE));
			latitudePositionPanel.add (latitudeLabel);
			latitudePositionPanel.add (latitudeComboBox);
			latitudePositionPanel.add (latitudeDegree);
			JLabel labelO = new JLabel();
			labelO.setIcon(Global.getIcon("dialog-degree3.png"));
			latitudePositionPanel.add(labelO);
			latitudePositionPanel.add (latitudeMinute);
			JLabel labelM = new JLabel();
			labelM.setIcon(Global.getIcon("dialog-degree4.png"));
			latitudePositionPanel.add(labelM);
			latitudePositionPanel.add(latitudeSecond);
			JLabel labelS = new JLabel();
			labelS.setIcon(Global.getIcon("dialog-degree5.png"));
			latitudePositionPanel.add(labelS);
			latitudePositionPanel.add(new JLabel(""));
		}
		return latitudePositionPanel;
	}

	/**
	 * There are 24 entries. Index i from 0 to 12 means +i hours, and index i from 13 to 23 means
	 * -(i-12) hours. loadFieldContents, setCityInfo and getTimeZone all depend on this layout.
	 */
	private String[] getTimeZoneData() {
		String[] ret = {"GMT(+0)","GMT(+1)","GMT(+2)","GMT(+3)","GMT(+4)","GMT(+5)","GMT(+6)","GMT(+7)","GMT(+8)","GMT(+9)","GMT(+10)","GMT(+11)",
						"GMT(12)","GMT(-1)","GMT(-2)","GMT(-3)","GMT(-4)","GMT(-5)","GMT(-6)","GMT(-7)","GMT(-8)","GMT(-9)","GMT(-10)","GMT(-11)"};
		return ret;
	}

	/**
	 * The city is selected first because that can fire the item listener and load the stored city
	 * data. The parameter's own coordinates, time zone and offsets are applied afterwards, so they
	 * win over the stored values.
	 */
	public void loadFieldContents() {
		cityComboBox.setSelectedItem(parameter.getCity());
		// On a non-editable combo, setSelectedItem ignores a name that is not in the list. Only a
		// null selection falls back to the first entry.
		if(cityComboBox.getSelectedItem() == null) cityComboBox.setSelectedIndex(0);
		String selectedObject = cityComboBox.getSelectedItem().toString();
		setComponentEditable(selectedObject);
		loadLongitude(parameter.getLongitude());
		loadLatitude(parameter.getLatitude());
		// Example: a stored value of -5 becomes index 17, which is "GMT(-5)". Values 0 to 12 are
		// used directly as the index.
		int timeZoneValue = parameter.getTimeZone().getCurrentValue();
		// negative offsets are listed after index 12
		if (timeZoneValue < 0) timeZoneValue = Math.abs(timeZoneValue) + 12;
		timeZoneComboBox.setSelectedIndex(timeZoneValue);
		setSunriseOffsetValue(parameter.getSunriseOffset().getCurrentValue()); 
		setSunsetOffsetValue(parameter.getSunsetOffset().getCurrentValue());
	}
	
	/**
	 * Chooses one of three modes. A default city has everything read-only and no buttons. The
	 * localized "User defined" entry, matched case-insensitively, gets a name field, Save and
	 * editable fields. Any other city gets Update and Remove, with the name hidden and the gap
	 * label keeping alignment.
	 */
	private void setComponentEditable(String selectedObject) {
		if(LogoXMLProperties.getInstance().isDefaultCity(selectedObject)){
			removeButton.setVisible(false);
			saveButton.setVisible(false);
			cityNameLabel.setVisible(false);
			cityName.setVisible(false);
			setCityInfoEditable(false);
			gapLabel.setVisible(false);
		} else if(selectedObject.equalsIgnoreCase(Language.getString("dialog.parameter.astronomical.city.userDefined", "User defined"))) {
			removeButton.setVisible(false);
			saveButton.setVisible(true);
			saveButton.setText(Language.getString("dialog.parameter.astronomical.save", "Save"));
			cityNameLabel.setVisible(true);
			cityName.setVisible(true);
			setCityInfoEditable(true);
			gapLabel.setVisible(false);
		} else {
			removeButton.setVisible(true);
			saveButton.setVisible(true);
			saveButton.setText(Language.getString("dialog.parameter.astronomical.update", "Update"));
			gapLabel.setVisible(true);
			cityNameLabel.setVisible(false);
			cityName.setVisible(false);
			setCityInfoEditable(true);
		}
	}
	
	/**
	 * The offset editors are not touched, so offsets stay editable even for default cities.
	 * cityName is switched with setEditable, while the other widgets are switched with setEnabled.
	 */
	private void setCityInfoEditable(boolean editable){
		cityName.setEditable(editable);
		longitudeComboBox.setEnabled(editable);
		longitudeDegree.setEnabled(editable);
		longitudeMinute.setEnabled(editable);
		longitudeSecond.setEnabled(editable);
		latitudeComboBox.setEnabled(editable);
		latitudeDegree.setEnabled(editable);
		latitudeMinute.setEnabled(editable);
		latitudeSecond.setEnabled(editable);
		timeZoneComboBox.setEnabled(editable);
	}
	
	/**
	 * A type of -1 leaves the fields unchanged. The direction is used as a combo index, 0 for E
	 * and 1 for W. Example: a value of 180°, any minutes and seconds, narrows minutes and seconds
	 * to 0..0. Any smaller degree gives 0..59.
	 */
	private void loadLongitude(AstronomicalClockParameter.Theodolite theodolite) {
		if (theodolite.getType() == -1) return;
		longitudeComboBox.setSelectedIndex(theodolite.getDir());
		longitudeDegree.setValue(theodolite.getDegree());
		longitudeMinute.setValue(theodolite.getMinute());
		longitudeSecond.setValue(theodolite.getSecond());
		if (theodolite.getDegree() >= 180) {
			longitudeMinute.setMinMax(0, 0);
			longitudeSecond.setMinMax(0, 0);
		} else {
			longitudeMinute.setMinMax(0, 59);
			longitudeSecond.setMinMax(0, 59);
		}
	}

	/**
	 * Latitude counterpart: direction 0 is N and 1 is S, and 90° is the point at which minutes and
	 * seconds are narrowed to 0..0.
	 */
	private void loadLatitude(AstronomicalClockParameter.Theodolite theodolite) {
		if (theodolite.getType() == -1) return;
		latitudeComboBox.setSelectedIndex(theodolite.getDir());
		latitudeDegree.setValue(theodolite.getDegree());
		latitudeMinute.setValue(theodolite.getMinute());
		latitudeSecond.setValue(theodolite.getSecond());
		if (theodolite.getDegree() >= 90) {
			latitudeMinute.setMinMax(0, 0);
			latitudeSecond.setMinMax(0, 0);
		} else {
			latitudeMinute.setMinMax(0, 59);
			latitudeSecond.setMinMax(0, 59);
		}
	}
	
	/**
	 * Parses the stored form, e.g. E12°30'15": the first character selects the direction, then
	 * "12", "30" and "15" are cut between the marks. An empty string changes nothing. If a mark is
	 * missing, indexOf returns -1 and substring throws. Unlike the Theodolite overload, it leaves
	 * the minute and second ranges as they are.
	 */
	private void loadLongitude(String longitude) {
		if (longitude.equals("")) return;
		longitudeComboBox.setSelectedItem(String.valueOf(longitude.charAt(0)));
		longitudeDegree.setValue(Integer.parseInt(longitude.substring(1, longitude.indexOf("°"))));
		longitudeMinute.setValue(Integer.parseInt(longitude.substring(longitude.indexOf("°") + 1, longitude.indexOf("'"))));
		longitudeSecond.setValue(Integer.parseInt(longitude.substring(longitude.indexOf("'") + 1, longitude.indexOf("\""))));
	}
	
	/**
	 * Same parsing as loadLongitude(String), with N or S as the first character.
	 */
	private void loadLatitude(String latitude) {
		if (latitude.equals("")) return;
		latitudeComboBox.setSelectedItem(String.valueOf(latitude.charAt(0)));
		latitudeDegree.setValue(Integer.parseInt(latitude.substring(1, latitude.indexOf("°"))));
		latitudeMinute.setValue(Integer.parseInt(latitude.substring(latitude.indexOf("°") + 1, latitude.indexOf("'"))));
		latitudeSecond.setValue(Integer.parseInt(latitude.substring(latitude.indexOf("'") + 1, latitude.indexOf("\""))));
	}

	/**
	 * Reports no change only when the city name, both coordinates, the signed time zone and both
	 * offsets all match the parameter. A null longitude or latitude in the parameter always counts
	 * as changed.
	 */
	public boolean checkChanged() {
		if ((Util.isObjectEqual(cityComboBox.getSelectedItem().toString(), parameter.getCity()))
				&& parameter.getLongitude() != null && parameter.getLatitude() != null &&	parameter.getLongitude().equals(getLongitude())
				&& parameter.getLatitude().equals(getLatitude()) && parameter.getTimeZone().getCurrentValue() == getTimeZone()
				&& parameter.getSunsetOffset().equals(getSunsetOffset()) 
				&& parameter.getSunriseOffset().equals(getSunriseOffset())) {
			return false;
		}
		return true;
	}

	/**
	 * Calls checkValue(true) on each spinner in turn and stops at the first one that fails. The
	 * offset editors are checked even when they are not shown. The combo boxes need no check.
	 */
	public boolean checkFieldContents() {
		if (longitudeDegree.checkValue(true) && longitudeMinute.checkValue(true)
				&& longitudeSecond.checkValue(true) && latitudeDegree.checkValue(true)
				&& latitudeMinute.checkValue(true) && latitudeSecond.checkValue(true)
				&& sunsetOffsetEditor.checkValue(true) && sunriseOffsetEditor.checkValue(true)) return true;
		return false;
	}
	/**
	 * Writes through the parameter's existing Theodolite objects rather than replacing them, so
	 * both must be non-null. The time zone is converted from combo index to signed hours, and the
	 * city is stored as its display text.
	 */
	public void storeFieldContents() {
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
		parameter.setCity(cityComboBox.getSelectedItem().toString());
	}
	
	/**
	 * Builds a fresh value with type 0 for longitude (latitude uses 1), the same type codes
	 * setCityInfo passes when resetting fields. checkChanged compares these values and the save
	 * handler serialises them.
	 */
	private AstronomicalClockParameter.Theodolite getLongitude() {
		return new AstronomicalClockParameter.Theodolite(0,(int)longitudeComboBox.getSelectedIndex(), (int)longitudeDegree.getValue(), (int)longitudeMinute.getValue(), 
				(int)longitudeSecond.getValue());
	}
	
	private AstronomicalClockParameter.Theodolite getLatitude() {
		return new AstronomicalClockParameter.Theodolite(1,(int)latitudeComboBox.getSelectedIndex(), (int)latitudeDegree.getValue(), (int)latitudeMinute.getValue(), 
				(int)latitudeSecond.getValue());
	}

	
	private int getSunriseOffset() {
		return sunriseOffsetEditor.getValue();
	}
	
	/**
	 * Example: index 17 gives "-5", which parses to -5. Index 12 stays +12. This is the inverse of
	 * the mapping in loadFieldContents and setCityInfo.
	 */
	private int getTimeZone() {
		int timeZone = 0;
		timeZone = timeZoneComboBox.getSelectedIndex();
		// indices above 12 hold the negative offsets
		if(timeZone > 12) timeZone = Integer.parseInt("-"+(timeZone-12));
		return timeZone;
	}
	
	/**
	 * For "User defined" it resets both coordinates to 0°0'0", restoring their 0..59 minute and
	 * second ranges, clears the name and selects GMT(+0). For any other city it reads the stored
	 * strings in the order the save handler wrote them: longitude, latitude, time zone.
	 */
	private void setCityInfo(String name){
		if(name.equalsIgnoreCase(Language.getString("dialog.parameter.astronomical.city.userDefined", "User defined"))){
			loadLatitude(new AstronomicalClockParameter.Theodolite(1, 0,0,0,0));
			loadLongitude(new AstronomicalClockParameter.Theodolite(0, 0,0,0,0));
			cityName.setText("");
			timeZoneComboBox.setSelectedIndex(0);
			removeButton.setEnabled(false);
			saveButton.setText(Language.getString("dialog.parameter.astronomical.save", "Save"));
			cityName.setEditable(true);
		} else {
			// Reads the combo's current selection rather than name. When called from the item
			// listener the two are the same.
			String selectedCity = cityComboBox.getSelectedItem().toString();
			Iterator cityIterator = LogoXMLProperties.getInstance().getCityInfo(selectedCity).iterator();
			cityName.setText(selectedCity);
			loadLongitude((String)cityIterator.next());
			loadLatitude((String)cityIterator.next());
			int timeZone = Integer.parseInt((String)cityIterator.next());
			// Same mapping as in loadFieldContents: a stored value of -3 selects index 15.
			if(timeZone < 0) timeZone = Math.abs(timeZone) + 12;
			timeZoneComboBox.setSelectedIndex(timeZone);
			cityName.setEditable(false);
			removeButton.setEnabled(true);
			saveButton.setText(Language.getString("dialog.parameter.astronomical.update", "Update"));
		}
	}
	
	/**
	 * Works only after getLatitudePositionPanel has created the label. The given text replaces the
	 * default, including its trailing colon.
	 */
	public void setLatitudeLabel(String text) {
		latitudeLabel.setText(text);
	}
	
	public void setTimeZoneLabel(String text) {
		timeZoneLabel.setText(text);
	}
	
	public void setLongitudeLabel(String text) {
		longitudeLabel.setText(text);
	}
	
	private void setSunriseOffsetValue(int offset) {
		sunriseOffsetEditor.setValue(offset);
	}
	
	private int getSunsetOffset() {
		return sunsetOffsetEditor.getValue();
	}
	
	private void setSunsetOffsetValue(int sunsetOffset) {
		sunsetOffsetEditor.setValue(sunsetOffset);
	}
	
	/**
	 * Adjusts the minute and second limits after a degree spinner changes. The degree field holds
	 * the axis selector, LONGITUDE_TYPE or LATITUDE_TYPE, not an angle.
	 */
	class DegreeInputListener implements NumericSpinnerListener {
		public static final int LONGITUDE_TYPE = 0;
		public static final int LATITUDE_TYPE = 1;
		
		private int degree = DegreeInputListener.LONGITUDE_TYPE;
		
		public DegreeInputListener(int degree) {
			this.degree = degree;
		}
		
		public void spinnerChanged(SpinnerChangedEvent se) {
			
			// At exactly 180° or 90° only the maximum is lowered to 0, so the minimum stays as it
			// was.
			if (degree == DegreeInputListener.LONGITUDE_TYPE && (longitudeDegree.getValue() == 180)) {
				longitudeMinute.setMax(0);
				longitudeSecond.setMax(0);
			} else if (degree == DegreeInputListener.LATITUDE_TYPE && (latitudeDegree.getValue() == 90)) {
				latitudeMinute.setMax(0);
				latitudeSecond.setMax(0);
			} else {
				longitudeMinute.setMinMax(0, 59);
				latitudeMinute.setMinMax(0, 59);
				longitudeSecond.setMinMax(0, 59);
				latitudeSecond.setMinMax(0, 59);
			}
		}
	}
}
