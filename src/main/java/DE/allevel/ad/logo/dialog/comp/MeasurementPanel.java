/*
 * Provides the measurement settings page, where the user picks a sensor from a combo box and edits
 * its analog parameters on a card for that sensor. loadFieldContents clones the model's sensor,
 * fills the combo box from the measurement's available sensors and adds one cached card per sensor
 * class. Choosing an entry goes through setSensor, which flushes the old card, copies properties
 * into the new sensor and loads its card. The nested panels form a chain: SensorPanel edits gain
 * and offset, SensorAdjustableMeasurementRangePanel adds a min/max range kept in step with gain
 * and offset, and SensorPT100Panel adds unit and resolution choices while disabling the inherited
 * fields. storeFieldContents writes a clone of the edited sensor back to the model, checkChanged
 * compares the two, and a model and a first loadFieldContents call are needed before storing or
 * checking.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.util.BorderUtil;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class MeasurementPanel extends DataInputPanel {

	/**
	 * Hashtable welche Sensor-Klassen auf ihre GUIs mappt
	 */
	private Hashtable fSensorPanelDictionary;

	/**
	 * The sensor being edited: either the clone made in loadFieldContents or whichever combo box
	 * entry was last chosen. It is the object bound to fCurrentSensorPanel and the one cloned into
	 * the model on store.
	 */
	private Measurement.Sensor fSensor;

	private JPanel fSensorsPanel;

	/**
	 * Card for fSensor; null until the first setSensor call, yet store, checkValue and
	 * checkChanged dereference it, so loadFieldContents must run first.
	 */
	private SensorPanel fCurrentSensorPanel;

	// Komponenten...
	private JLabel fLblSensorSelectionLabel;

	private LogoSettingTitlePanel sensorTitlePanel;

	/**
	 * Das bearbeitete Messungs-Modell.
	 */
	private Measurement fMeasurement;

	private JComboBox fCbxSensor;

	private HorizontalRasterPanel fSensorSelectionPanel;

	/**
	 * Zeigt die Sensoren korrekt an
	 */
	private class SensorListCellRenderer extends DefaultListCellRenderer {
		/**
		 * The default renderer first sets colours and selection/focus state; for sensor values
		 * only the text is then replaced by the name looked up under the sensor's name key, with
		 * getName as the default. Other values keep the default text.
		 */
		public Component getListCellRendererComponent(JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof Measurement.Sensor) {
				Measurement.Sensor sensor = (Measurement.Sensor) value;
				setText(Language.getString(sensor.getNameKey(), sensor.getName()));
			}
			return this;
		} // getListCellRendererComponent
	}

	/**
	 * Panel zum Bearbeiten von Temperatursensoren mit "Grad Celsius bzw. Farenheit"-Auswahl
	 * und eine Auswahl zwischen Zehnteln oder Einheiten.
	 */
	public static class SensorPT100Panel extends SensorAdjustableMeasurementRangePanel {

		private RasterGroupPanel fUnitPanel;
		private JRadioButton fRbFarenheit;
		private JRadioButton fRbCelsius;
		private RasterGroupPanel fResolutionPanel;
		private JRadioButton fRbOneDegree;
		private JRadioButton fRbTenthDegree;

		/**
		 * Constructor SensorPT100Panel
		 */
		public SensorPT100Panel() {
			initComponents();
			initListeners();
		}

		/**
		 * Method initComponents
		 */
		private void initComponents() {
			// The constructors of SensorPanel and SensorAdjustableMeasurementRangePanel have
			// already run their own private initComponents, so this panel already holds the range
			// and gain/offset layout. Replacing the layout here arranges those components together
			// with the unit/resolution row added below.
			this.setLayout(new RasterFlowLayout(new DefaultVerticalRule()));

			VerticalRasterPanel verPanel = new VerticalRasterPanel();

			////////////////////////unitPanel//////////////////////////////////
			// fUnitPanel
			fUnitPanel = new RasterGroupPanel("comp.measurement.unitBorder", "Unit");

			// fRbCelsius
			fRbCelsius = new JRadioButton("Celsius");
			fRbCelsius.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			// fRbFarenheit
			fRbFarenheit = new JRadioButton("Farenheit");
			fRbFarenheit.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			// Grouping makes the two unit buttons mutually exclusive; neither is selected until
			// loadFieldContents runs.
			ButtonGroup unitGroup = new ButtonGroup();
			unitGroup.add(fRbCelsius);
			unitGroup.add(fRbFarenheit);
			verPanel.add(fRbCelsius);
			verPanel.add(fRbFarenheit);
			fUnitPanel.add(verPanel);
			fRbCelsius.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JRADIO_BUTTON_HIEGHT));
			fRbFarenheit.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JRADIO_BUTTON_HIEGHT));
			// Each group is eight raster cells plus 12 wide by three cells plus 12 high, the same
			// size used for the range and parameter groups.
			fUnitPanel.setPreferredSize(
				new Dimension(
					RasterConstants.RASTER_SIZE * 8 + 12,
					RasterConstants.RASTER_SIZE * 3 + 12));
			BorderUtil.showBorder(fUnitPanel, Color.cyan);
			/////////////////////////resolutionPanel/////////////////////////////
			VerticalRasterPanel resolutionVerPanel = new VerticalRasterPanel();
			// fResolutionPanel
			fResolutionPanel = new RasterGroupPanel("comp.measurement.resolutionBorder", "Resolution");
			// fRbOneDegree
			fRbOneDegree = new JRadioButton("x 1");
			fRbOneDegree.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JRADIO_BUTTON_HIEGHT));
			fRbOneDegree.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			// fRbTenthDegree
			fRbTenthDegree = new JRadioButton("x 0.1");
			fRbTenthDegree.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JRADIO_BUTTON_HIEGHT));
			fRbTenthDegree.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			// Exclusive choice between whole and tenth resolution; only the tenth button is read
			// back, as the sensor's high-resolution flag.
			ButtonGroup resolutionGroup = new ButtonGroup();
			resolutionGroup.add(fRbOneDegree);
			resolutionGroup.add(fRbTenthDegree);
			resolutionVerPanel.add(fRbOneDegree);
			resolutionVerPanel.add(fRbTenthDegree);
			fResolutionPanel.add(resolutionVerPanel);
			fResolutionPanel.setPreferredSize(
				new Dimension(
					RasterConstants.RASTER_SIZE * 8 + 12,
					RasterConstants.RASTER_SIZE * 3 + 12));
			BorderUtil.showBorder(fResolutionPanel, Color.cyan);
			
			/////////////////////the right panel///////////////////////////////
			HorizontalRasterPanel huorPanel = new HorizontalRasterPanel();
			huorPanel.add(fUnitPanel);
			huorPanel.add(fResolutionPanel);
			huorPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE*8));
			add(huorPanel);
			BorderUtil.showBorder(huorPanel, Color.cyan);

			huorPanel.setBackground(Color.red);
			fRbTenthDegree.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fRbFarenheit.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fRbOneDegree.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			fRbCelsius.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

			// Analogmessungsbereich deaktivieren
			Util.setEnabledRecursive(fGainOffsetPanel, false);
			// The inherited groups are disabled recursively and the rounding message area is
			// hidden, leaving unit and resolution as the only editable controls on this card.
			Util.setEnabledRecursive(fMeasurementRangePanel, false);
			fMessageLabel.setVisible(false);
		}

		/**
		 * Method initListeners
		 */
		private void initListeners() {
			// Any radio click writes the choice into the sensor and reloads the whole card, so the
			// disabled gain, offset and range fields show the sensor's values after the change. A
			// ProgramException from reloading is only printed.
			ActionListener changeListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					storeFieldContents();
					try {
						loadFieldContents();
					} catch (ProgramException e) {
						e.printStackTrace();
					}
				}
			};

			fRbCelsius.addActionListener(changeListener);
			fRbFarenheit.addActionListener(changeListener);
			fRbOneDegree.addActionListener(changeListener);
			fRbTenthDegree.addActionListener(changeListener);
		}

		/**
		 * Lädt die Daten der Komponente aus dem Sensor.
		 */
		public void loadFieldContents() throws ProgramException {

			// Gain, offset and range spinners are loaded through the inherited chain before the
			// buttons of this card.
			super.loadFieldContents();

			// The cast succeeds only if setSensor bound a SensorPT100 or a subclass;
			// getSensorPanel also assigns this panel to SensorPT100Invers.
			Measurement.SensorPT100 pt100 = (Measurement.SensorPT100) fPanelSensor;

			fRbTenthDegree.setSelected(pt100.isHighResolution());
			fRbOneDegree.setSelected(!pt100.isHighResolution());

			// Only the exact string "farenheit" selects that button; any other unit value falls
			// back to Celsius. getUnit must not return null here.
			if (pt100.getUnit().equals("farenheit")) {
				fRbFarenheit.setSelected(true);
			} else {
				fRbCelsius.setSelected(true);
			}
		} // loadFieldContents

		/**
		 * speichert die darstellung in Internen Sensor.
		 */
		public void storeFieldContents() {

			// Writes only resolution and unit and does not call super, so the disabled gain,
			// offset and range spinners are never written back from this card.
			Measurement.SensorPT100 pt100 = (Measurement.SensorPT100) fPanelSensor;
			pt100.setHighResolution(fRbTenthDegree.isSelected());

			// If neither unit button is selected, the sensor's unit stays as it was.
			if (fRbCelsius.isSelected()) {
				pt100.setUnit("celsius");
			}
			if (fRbFarenheit.isSelected()) {
				pt100.setUnit("farenheit");
			}

		} //storeFieldContents

		/**
		 * super retitles the inherited range and parameter groups first; then this card's own
		 * groups and buttons are relabelled.
		 */
		public void setLabels() {
			super.setLabels();

			fResolutionPanel.updateTitle("comp.measurement.resolutionBorder", "Resolution");
			fRbOneDegree.setText(Language.getString("comp.measurement.resolution1", "x 1"));
			fRbTenthDegree.setText(Language.getString("comp.measurement.resolution01", "x 0.1"));

			fUnitPanel.updateTitle("comp.measurement.unitBorder", "Unit");
			fRbCelsius.setText(Language.getString("comp.measurement.celsiusButton", "Celsius"));
			fRbFarenheit.setText(Language.getString("comp.measurement.farenheitButton", "Farenheit"));
		}

	}

	/**
	 * Panel um Sensoren zu bearbeiten, bei denen die Auswahl des Messbereichs möglich ist.
	 */
	public static class SensorAdjustableMeasurementRangePanel extends SensorPanel {

		/**
		 * Guard flag, true while recalculateValues or loadFieldContents update spinners; any
		 * recalculateValues call arriving in that window does nothing.
		 */
		private boolean fRecalculatingValues;

		/**
		 * Read-only, wrapped, red text area used for the rounding warning; recalculateValues
		 * clears it whenever the requested range is accepted as given.
		 */
		protected JTextArea fMessageLabel;

		protected RasterGroupPanel fMeasurementRangePanel;
		protected EditableNumericSpinner fMinSpinner;
		protected EditableNumericSpinner fMaxSpinner;

		// Komponenten

		private JLabel fLblMin;
		private JLabel fLblMax;

		/**
		 * SensorPanel's constructor runs first and creates fGainOffsetPanel and the gain/offset
		 * spinners, which this constructor's initComponents and initListeners use.
		 */
		public SensorAdjustableMeasurementRangePanel() {
			initComponents();
			initListeners();
		}

		private void initComponents() {
			// Removes the gain/offset group that the superclass added directly, so it can be
			// placed again inside mianHorpanel beside the range group.
			this.removeAll();
			this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			// Komponenten der GUI

			// fMeasurementRangePanel
			fMeasurementRangePanel =
				new RasterGroupPanel("comp.measurement.measurementBorder", "Measurement Range");
			
			VerticalRasterPanel verPanel = new VerticalRasterPanel();
			HorizontalRasterPanel huorPanel1 = new HorizontalRasterPanel();
			HorizontalRasterPanel huorPanel2 = new HorizontalRasterPanel();
			verPanel.add(huorPanel1);
			verPanel.add(huorPanel2);
			
			fMeasurementRangePanel.add(verPanel);
			fMeasurementRangePanel.setPreferredSize(
				new Dimension(
					RasterConstants.RASTER_SIZE * 8 + 12,
					RasterConstants.RASTER_SIZE * 3 + 12));
			BorderUtil.showBorder(fMeasurementRangePanel, Color.red);

			// fLblMin
			fLblMin = new JLabel("Min:");
			fLblMin.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 3 - 2, RasterConstants.LABEL_HEIGHT));
			fLblMin.setHorizontalAlignment(SwingConstants.RIGHT);
			huorPanel1.add(fLblMin);

			// fMinSpinner
			fMinSpinner = new EditableNumericSpinner();
			fMinSpinner.setBackground(new Color(0xcc, 0xcc, 0xcc));
			fMinSpinner.setSpinnerWidth(3);
			fMinSpinner.setColumns(6);
			huorPanel1.add(fMinSpinner);

			// fLblMax
			fLblMax = new JLabel("Max:");
			fLblMax.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 3 - 2, RasterConstants.LABEL_HEIGHT));
			fLblMax.setHorizontalAlignment(SwingConstants.RIGHT);
			huorPanel2.add(fLblMax);

			// fMaxSpinner
			fMaxSpinner = new EditableNumericSpinner();
			fMaxSpinner.setSpinnerWidth(3);
			fMaxSpinner.setColumns(6);
			huorPanel2.add(fMaxSpinner);

			// fMessageLabel
			fMessageLabel = new JTextArea("");
			fMessageLabel.setLineWrap(true);
			fMessageLabel.setWrapStyleWord(true);
			fMessageLabel.setEditable(false);
			fMessageLabel.setFocusable(false);
			fMessageLabel.setBorder(null);
			fMessageLabel.setForeground(Color.red);
			fMessageLabel.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 4));
			fMessageLabel.setOpaque(false);
			BorderUtil.showBorder(fMessageLabel, Color.red);
			
			// Range group and parameter group sit side by side, with the message area below them.
			VerticalRasterPanel mianVerpanel = new VerticalRasterPanel(); 
			HorizontalRasterPanel mianHorpanel = new HorizontalRasterPanel();
			mianHorpanel.add(fMeasurementRangePanel);
			mianHorpanel.add(fGainOffsetPanel);
			mianVerpanel.add(mianHorpanel);
			mianVerpanel.add(fMessageLabel);
			this.add(mianVerpanel);
			
			mianHorpanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*18, RasterConstants.RASTER_SIZE*5));
			BorderUtil.showBorder(mianVerpanel, Color.blue);
			BorderUtil.showBorder(mianHorpanel, Color.gray);

			fMeasurementRangePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		}

		private void initListeners() {
			// One listener serves all four spinners; recalculateValues tells them apart by the
			// event source.
			NumericSpinnerListener changeListener = new NumericSpinnerListener() {
				public void spinnerChanged(SpinnerChangedEvent se) {
					recalculateValues(se.getSource());
				}
			};

			fMaxSpinner.addNumericSpinnerListener(changeListener);
			fMinSpinner.addNumericSpinnerListener(changeListener);
			fGainSpinner.addNumericSpinnerListener(changeListener);
			fOffsetSpinner.addNumericSpinnerListener(changeListener);
		}

		/**
		 * Gleicht nach einer Spinner-Änderung Min/Max bzw. Gain/Offset
		 * miteinander ab und zeigt ggf. einen Rundungshinweis an.
		 */
		private void recalculateValues(Object source) {
			// Nested calls return immediately while the flag is set, including any triggered by
			// the spinner updates inside this block.
			if (!fRecalculatingValues) {
				fRecalculatingValues = true;

				// The cast requires a SensorAdjustableMeasurementRange; getSensorPanel uses this
				// panel for Sensor0to10V, Sensor4to20mA, Sensor0to20mA and SensorNoSensor.
				Measurement.SensorAdjustableMeasurementRange sensor =
					(Measurement.SensorAdjustableMeasurementRange) fPanelSensor;

				// Update spinners on change

				// Falls Änderung gewollte Änderung des Offset
				if ((source == fOffsetSpinner) || (source == fGainSpinner)) {
					// storeFieldContents nur bei Änderung des Offset/Gain
					super.storeFieldContents();
					// Dies setzt aufgrund der Offset und Gain Änderung
					// den Min und Max Wert auf die Grenzen.
					// Bei dieser Änderung wird keine Nachricht angezeigt
					fMaxSpinner.setValue(sensor.getMaxAmplifiedValue());
					fMinSpinner.setValue(sensor.getMinAmplifiedValue());
					fMessageLabel.setText("");
				}
				// Setzt die eigentlichen Werte, sollte evtl. ein etwas unterschiedlicher Wert gewählt werden.
				boolean possible = sensor.setMinMaxAmplifiedValue(fMinSpinner.getValue(), fMaxSpinner.getValue());

				// Falls Änderung der Anzeigt geändert
				// (entweder durch erneutes überschreiben des User oder durch Korrektur der Spinner-Box)
				if ((source == fMinSpinner) || (source == fMaxSpinner)) {
					// After a min or max edit, the gain and offset spinners are reloaded so they
					// show the sensor's gain and offset once the new range has been applied. After
					// a gain or offset edit they already hold the values just stored.
					try {
						super.loadFieldContents();
					} catch (ProgramException e) {
						e.printStackTrace();
					}

				}

				// Bei jeder Änderung wird die Nachricht ab diesem Punkt neu gesetzt bzw. gelöscht.
				if (possible == false) {

					// Built when setMinMaxAmplifiedValue returns false. The two % placeholders
					// receive the minimum and maximum the sensor now reports, which is the range
					// it actually applied rather than the one typed.
					String s =
						Language.getString(
							"error.dialog.adjustMeasurementRange",
							"Rounding error in measurement range.\nUsed: % to %",
							new Object[] {
							new Integer(sensor.getMinAmplifiedValue()), new Integer(sensor.getMaxAmplifiedValue())});

					fMessageLabel.setText(s);
				} else {
					fMessageLabel.setText("");
				}

				fRecalculatingValues = false;
			}

		}

		/**
		 * Lädt die Daten der Komponente aus dem Sensor.
		 */
		public void loadFieldContents() throws ProgramException {
			// Set during loading so that setting gain, offset, min and max here does not run
			// recalculateValues, which would store spinner values back into the sensor mid-load.
			fRecalculatingValues = true;
			super.loadFieldContents(); // Lade gain, Offset
			// The range spinners are configured from the sensor's amplified-value properties after
			// gain and offset.
			fMinSpinner.setProperties(fPanelSensor.getMinAmplifiedValueProperties());
			fMaxSpinner.setProperties(fPanelSensor.getMaxAmplifiedValueProperties());
			fRecalculatingValues = false;
		}

		/**
		 * Method storeFieldContents, speichert die neuen Min max Werte.
		 */
		public void storeFieldContents() {
			Measurement.SensorAdjustableMeasurementRange sensor =
				(Measurement.SensorAdjustableMeasurementRange) fPanelSensor;

			// Gain and offset are stored by SensorPanel, which scales the gain according to the
			// calculation method.
			super.storeFieldContents();
			// Range is stored after gain and offset, the same order recalculateValues uses; the
			// boolean result is ignored here and only reported in recalculateValues.
			sensor.setMinMaxAmplifiedValue(fMinSpinner.getValue(), fMaxSpinner.getValue());
		}

		/* 
		 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
		 */
		public void setLabels() {
			super.setLabels();

			fLblMin.setText(Language.getString("comp.measurement.minMeasuredValue", "Minimum") + ":");
			fLblMax.setText(Language.getString("comp.measurement.maxMeasuredValue", "Maximum") + ":");

			fMeasurementRangePanel.updateTitle("comp.measurement.measurementBorder", "Measurement range");

		}

		/**
		 * Method checkFieldContents.
		 * @return boolean true, falls alle Komponenten die Eingaben des User entgegennehmen konnten,
		 * false sonst
		 */
		public boolean checkFieldContents() {
			// Short-circuits: once one check fails, the remaining spinners are not checked.
			return super.checkFieldContents() && fMaxSpinner.checkValue(true) && fMinSpinner.checkValue(true);
		}

		/**
		 * Method checkChanged
		 * @return true, falls ein Benutzer dieses Panel entscheidend geändert hat
		 */
		public boolean checkChanged() {
			// True if the inherited gain/offset check or either range spinner reports a change;
			// later spinners are skipped once one reports true.
			return super.checkChanged() || fMinSpinner.checkChanged() || fMaxSpinner.checkChanged();
		}

		public RasterGroupPanel getMeasurementRangePanel() {
			return fMeasurementRangePanel;
		}

		public JTextArea getMessageLabel() {
			return fMessageLabel;
		}

	}

	/**
	 * Reagiert auf die Auswahl eines Sensors in der Combobox.
	 */
	private class SensorSelectionHandler implements ItemListener {

		/**
		 * Method to handle selection events in the choice.
		 */
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED events are handled, so the DESELECTED event Swing sends for the
			// previous item does not trigger a second setSensor call.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Measurement.Sensor selectedSensor = (Measurement.Sensor) fCbxSensor.getSelectedItem();
				setSensor(selectedSensor);
			}
		}

	}

	/**
	 * Stellt alls grundlegenden Funktionen für jeden Sensor bereit.
	 * Das Setzen des Gain und des Offset.
	 */
	public static class SensorPanel extends DataInputPanel {

		/**
		 * Gain/offset group; subclasses move it into their own layout or disable it.
		 */
		protected RasterGroupPanel fGainOffsetPanel;

		// Komponenten

		private JLabel fLblPercent;

		// Gain und Offset
		protected DoubleNumericSpinner fGainSpinner;
		protected EditableNumericSpinner fOffsetSpinner;
		private JLabel fLblGain;
		private JLabel fLblOffset;
		/**
		 * Sensor this card edits; set through setSensor and dereferenced by load and store, so it
		 * must be bound first.
		 */
		protected Measurement.Sensor fPanelSensor;

		public SensorPanel() {
			initComponents();
		}

		private void initComponents() {
			fGainOffsetPanel = new RasterGroupPanel("comp.measurement.parameterBorder", "Parameter");
			
			VerticalRasterPanel verPanel = new VerticalRasterPanel();
			HorizontalRasterPanel huorPanel1 = new HorizontalRasterPanel();
			HorizontalRasterPanel huorPanel2 = new HorizontalRasterPanel();
			verPanel.add(huorPanel1);
			verPanel.add(huorPanel2);
			
			fGainOffsetPanel.add(verPanel);
			fGainOffsetPanel.setPreferredSize(
				new Dimension(
					RasterConstants.RASTER_SIZE * 8 + 12,
					RasterConstants.RASTER_SIZE * 3 + 12));
			BorderUtil.showBorder(fGainOffsetPanel, Color.red);

			// GAIN
			fLblGain = new JLabel("Gain:");
			huorPanel1.add(fLblGain);

			// fGainSpinner
			fGainSpinner = new DoubleNumericSpinner();
			huorPanel1.add(fGainSpinner);
			
			// OFFSET
			fLblOffset = new JLabel("Offset:");
			huorPanel2.add(fLblOffset);

			// fOffsetSpinner
			fOffsetSpinner = new EditableNumericSpinner();
			fOffsetSpinner.setColumns(4);
			huorPanel2.add(fOffsetSpinner);

			fGainOffsetPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
			add(fGainOffsetPanel);
		}

		/**
		 * Lädt die Daten der Komponente aus dem Sensor.
		 */
		public void loadFieldContents() throws ProgramException {

			// The sensor holds gain as an integer and the spinner shows it divided by quotient:
			// 100 with two decimals for AnalogCalculation0BA5 and 0BA4, otherwise 1 with whole
			// numbers. Example with 0BA5: gain properties 0..1000 with current 250 give a spinner
			// range 0.0..10.0, step 0.01, value 2.5.
			double quotient = 1.0;
			String pattern = null;
			Measurement.AnalogCalculationMethod analogCalculationMethod =
				fPanelSensor.getAnalogCalculationMethod();

			if (analogCalculationMethod.getClass() == Measurement.AnalogCalculation0BA5.class) {
				quotient = 100.0;
				pattern = "##.##";
			} else if (analogCalculationMethod.getClass() == Measurement.AnalogCalculation0BA4.class) {
				quotient = 100.0;
				pattern = "##.##";
			} else {
				pattern = "####";
			}

			// If the calculation method allows a negative gain, the pattern gets a leading minus,
			// e.g. "-##.##".
			if (analogCalculationMethod.getGainBounds().getMin() < 0) {
				pattern = "-" + pattern;
			}

			fGainSpinner.setPattern(pattern);

			IntValueProperties gainProperties = fPanelSensor.getGainProperties();
			double minGain = gainProperties.getMin() / quotient;
			double maxGain = gainProperties.getMax() / quotient;
			fGainSpinner.setMax(maxGain);
			fGainSpinner.setMin(minGain);
			// The step is one raw unit: 0.01 for quotient 100 and 1 for quotient 1.
			fGainSpinner.setIncrement(1 / quotient);
			fGainSpinner.setValue(gainProperties.getCurrentValue() / quotient);
			String s =
				Language.getString(
					"error.dialog.invalidFloatValue",
					"invalidValue", 
					new Object[] {
						new Double(gainProperties.getMin() / quotient),
						new Double(gainProperties.getMax() / quotient)});
			// The out-of-range error message and the tooltip both show the scaled bounds, matching
			// what the user types.
			fGainSpinner.setError(new LogoError(this, s));
			fGainSpinner.setToolTipText(
				Language.getString("comp.spinner.tooltip", "", new Object[] {
					new Double(minGain),
					new Double(maxGain)}));

			// Offset is not scaled; its spinner is configured straight from the sensor's
			// properties.
			fOffsetSpinner.setProperties(fPanelSensor.getOffsetProperties());
		} // loadFieldContents

		/**
		 * Method checkFieldContents.
		 * @return boolean true, falls alle Komponenten die Eingaben des User entgegennehmen konnten,
		 * false sonst
		 */
		public boolean checkFieldContents() {
			return super.checkFieldContents()
				&& fGainSpinner.checkValue(true)
				&& fOffsetSpinner.checkValue(true);
		}

		/**
		 * Method checkChanged
		 * @return true, falls ein Benutzer dieses Panel entscheidend geändert hat
		 */
		public boolean checkChanged() {
			return super.checkChanged() || fGainSpinner.checkChanged() || fOffsetSpinner.checkChanged();
		}

		public void setLabels() {
			super.setLabels();

			fLblGain.setText(Language.getString("comp.measurement.gain", "Gain") + ":");
			fLblOffset.setText(Language.getString("comp.measurement.offset", "Offset") + ":");

			fGainOffsetPanel.updateTitle("comp.measurement.parameterBorder", "Parameter");
		}

		/**
		 * speichert die darstellung in Internen Sensor.
		 */
		public void storeFieldContents() {

			// Converts the spinner value back to the integer gain: times 100 for every calculation
			// method except AnalogCalculation0BA3, which uses 1. Math.round matters here: 0.29 *
			// 100 is 28.999999999999996 as a double, which a plain cast would truncate to 28,
			// while rounding gives 29.
			int quotient = 100;
			if (fPanelSensor.getAnalogCalculationMethod().getClass() == Measurement.AnalogCalculation0BA3.class) {
				quotient = 1;
			}
			
			fPanelSensor.setGainOffset((int) Math.round (fGainSpinner.getValue() * quotient), fOffsetSpinner.getValue());

		} //storeFieldContents

		public Measurement.Sensor getPanelSensor() {
			return fPanelSensor;
		}

		/**
		 * Only binds the sensor; the spinners change only when loadFieldContents is called
		 * afterwards, as MeasurementPanel.setSensor does.
		 */
		public void setSensor(Measurement.Sensor sensor) {
			this.fPanelSensor = sensor;
		}

		public DoubleNumericSpinner getGainSpinner() {
			return fGainSpinner;
		}

		public EditableNumericSpinner getOffsetSpinner() {
			return fOffsetSpinner;
		}

		public JLabel getLblGain() {
			return fLblGain;
		}

		public JLabel getLblOffset() {
			return fLblOffset;
		}

		public void setGainOffsetPanelBorder(Border newBorder) {
			fGainOffsetPanel.setBorder(newBorder);
		}

	}

	/**
	 * Constructor for MeasurementPanel.
	 */
	public MeasurementPanel() {
		// initComponents creates fCbxSensor and fSensorsPanel, which initListeners and
		// loadFieldContents need; the dictionary only has to exist before the first getSensorPanel
		// call.
		super();
		initComponents();
		initListeners();
		fSensorPanelDictionary = new Hashtable();
	}

	/**
	 * Constructor for MeasurementPanel.
	 */
	public MeasurementPanel(Measurement measurement) {
		// With the no-argument constructor, fMeasurement stays null until setModel is called.
		this();
		this.fMeasurement = measurement;
	}

	/**
	 * Setzt den aktuellen Sensor fest, auf den sich alle Operationen beziehen.
	 * @param sensor der Sensor für anzuzeigende GUI
	 */
	private void setSensor(Measurement.Sensor sensor) {
		//Ändert die aktuelle Auswahl oder wechselt die auswahl
		if (fCurrentSensorPanel != null) {
			// The outgoing card is flushed into its own bound sensor before switching, so edits
			// made on that sensor are kept in that object.
			fCurrentSensorPanel.storeFieldContents();
		}

		// Copies settings from the previously current sensor into the new one. When called from
		// loadFieldContents, the argument is the fresh clone already held in fSensor, so it copies
		// from itself.
		sensor.loadPropertiesFrom(this.fSensor);

		fSensor = sensor;
		// Creates or reuses the card cached for the sensor's class, then binds, labels and loads
		// it in that order; loading needs the binding.
		fCurrentSensorPanel = getSensorPanel(sensor);

		fCurrentSensorPanel.setSensor(sensor);
		fCurrentSensorPanel.setLabels();
		
		try {
			// A ProgramException while loading is swallowed, leaving the card with whatever values
			// it already showed.
			fCurrentSensorPanel.loadFieldContents();
		} catch (ProgramException e) {
			//nothing to do...
		}


		((CardLayout) fSensorsPanel.getLayout()).show(fSensorsPanel, sensor.getNameKey());
		this.fCurrentSensorPanel = getSensorPanel(sensor);
		
		// alle benannten übergeordneten Container neu zeichnen
		repaitContainer(this);
	}
	
	/**
	 * Recurses to the top-most ancestor first and repaints on the way back down, so named
	 * containers from the root to this panel repaint outermost first; containers without a name
	 * are skipped. Returns its argument.
	 */
	private Container repaitContainer(Container c){
		if(c.getParent()!=null){
			repaitContainer(c.getParent());
		}
		if(c!=null && null!=c.getName()) c.repaint();
		return c;
	}

	/**
	 * Method getSensorPanel. Belegt eine instanz des sensorPanels
	 * @param sensor Sensor für den das pendant benötigt wird.
	 * @return SensorPanel zur weiteren manipulation.
	 */
	private SensorPanel getSensorPanel(Measurement.Sensor sensor) {
		// Falls noch kein Panel für diesen Sensor erzeugt wurde
		if (!fSensorPanelDictionary.containsKey(sensor.getClass())) {

			// Entpsrechend der Art des Sensor wird ein
			// geeignetes Panel erzeugt
			SensorPanel sensorPanel = null;

			// Cards are cached per exact sensor class, so each of these classes gets its own
			// instance even when the panel type is shared. At most one test matches, and any class
			// not listed gets a plain SensorPanel with gain and offset only.
			if (sensor.getClass() == Measurement.Sensor0to10V.class) {
				sensorPanel = new SensorAdjustableMeasurementRangePanel();
			}
			if (sensor.getClass() == Measurement.Sensor4to20mA.class) {
				sensorPanel =  new SensorAdjustableMeasurementRangePanel();
				
			}
			if (sensor.getClass() == Measurement.Sensor0to20mA.class) {
				sensorPanel = new SensorAdjustableMeasurementRangePanel(); 
			}
			if (sensor.getClass() == Measurement.SensorNoSensor.class) {
				sensorPanel = new SensorAdjustableMeasurementRangePanel();  
			}
			if (sensor.getClass() == Measurement.SensorPT100.class) {
				sensorPanel =  new SensorPT100Panel();   
			}
			if (sensor.getClass() == Measurement.SensorPT100Invers.class) {
				sensorPanel =  new SensorPT100Panel();  
				
			}
			if (sensorPanel == null) {
				sensorPanel = new SensorPanel();
			}

			// Background and border are set once, when a card is first created for a class.
			sensorPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			BorderUtil.showBorder(sensorPanel, Color.red);

			// Mapping zwischen Sensor-Klasse und Panel vornehmen
			fSensorPanelDictionary.put(sensor.getClass(), sensorPanel);

		}
		return (SensorPanel) fSensorPanelDictionary.get(sensor.getClass());
	}

	/**
	 * Builds two titled sections arranged by RasterFlowLayout: the sensor chooser, and an
	 * analog-settings area holding a CardLayout panel that starts empty and gets one card per
	 * available sensor in loadFieldContents.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		
		this.setLayout(new RasterFlowLayout(new DefaultVerticalRule()));
		
		sensorTitlePanel = new LogoSettingTitlePanel("raster.titlepanel.sensor", "Sensor");
		VerticalRasterPanel verPanel = new VerticalRasterPanel();
		sensorTitlePanel.getContentPane().add(verPanel);
		
		// fSensorSelectionPanel
		fSensorSelectionPanel = new HorizontalRasterPanel();
		fLblSensorSelectionLabel = new JLabel("Sensor");
		fCbxSensor = new JComboBox();
		fCbxSensor.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
		fCbxSensor.setRenderer(new SensorListCellRenderer());
		fSensorSelectionPanel.addHorizontalRasterGaps(2);
		fSensorSelectionPanel.add(fLblSensorSelectionLabel); 
		fSensorSelectionPanel.add(fCbxSensor);
		BorderUtil.showBorder(fSensorSelectionPanel, Color.orange);
		verPanel.add(fSensorSelectionPanel);
		
		LogoSettingTitlePanelWithoutSouthGap analogSettingTitlePanel = 
			new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.analogsetting", "Analog Setting");
		fSensorsPanel = new JPanel(new CardLayout(0, 0));
		BorderUtil.showBorder(fSensorsPanel, Color.black);
		fSensorsPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*17, RasterConstants.RASTER_SIZE*9));
		analogSettingTitlePanel.add(fSensorsPanel);
		
		this.add(sensorTitlePanel);
		this.add(analogSettingTitlePanel);
	}

	public LogoSettingTitlePanel getSensorTitlePanel() {
		return sensorTitlePanel;
	}

	private void initListeners() {

		fCbxSensor.addItemListener(new SensorSelectionHandler());

	}

	/**
	 * Lädt die Daten der Komponente aus der Messung.
	 */
	public void loadFieldContents() throws ProgramException {
		// Edits happen on a clone of the model's sensor, so the model itself changes only in
		// storeFieldContents. If cloning throws, fSensor keeps its earlier value.
		try {
			fSensor = (Measurement.Sensor) fMeasurement.getSensor().clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// A new combo box model is built on each call, so entries from an earlier load are
		// replaced.
		DefaultComboBoxModel sensorModel = new DefaultComboBoxModel(); 

		//Es wird nur der Sensor angezeigt, welcher modulseitig unterstützt wird
		Iterator availableSensors = fMeasurement.getAvailableSensors().iterator();
		while (availableSensors.hasNext()) {

			Measurement.Sensor currentSensor = (Measurement.Sensor) availableSensors.next();

			// Für die Klasse des aktuellen Sensors wird dessen Kopie angezeigt
			if (currentSensor.getClass() == fSensor.getClass()) {
				// The entry whose class matches the model's sensor is replaced by the clone, so
				// selecting it edits the clone. The other entries are the objects returned by
				// getAvailableSensors, and choosing one of them edits those objects directly.
				sensorModel.addElement(fSensor);
			} else {
				sensorModel.addElement(currentSensor);
			}

			// The card name is the sensor's name key, the same key setSensor passes to
			// CardLayout.show. Re-adding a cached card on a later load moves it rather than
			// duplicating it, because Swing removes a component from its old parent when it is
			// added.
			fSensorsPanel.add(getSensorPanel(currentSensor), currentSensor.getNameKey());
		}
		fCbxSensor.setModel(sensorModel);
		if (fSensor != null) {
			// If this changes the selection, the item listener already calls setSensor; the
			// explicit call below also covers a selection that did not change.
			fCbxSensor.setSelectedItem(fSensor);
		}
		setSensor(fSensor);

	} // loadFieldContents

	/**
	 * speichert die darstellung in model.
	 */
	public void storeFieldContents() {
		// The current card writes into fSensor, the object it is bound to, before a clone is
		// handed to the model, so later edits in the dialog do not touch the stored sensor. A
		// CloneNotSupportedException leaves the model unchanged.
		fCurrentSensorPanel.storeFieldContents();
		try {
			fMeasurement.setSensor((Measurement.Sensor) fSensor.clone());
		} catch (CloneNotSupportedException e) {
		}

	}

	public void setLabels() {
		super.setLabels();

		fLblSensorSelectionLabel.setText(
			Language.getString("comp.measurement.sensorBorder", "Sensor") + ":");

	}

	/**
	 * modeldatenverbinden
	 * */

	public void setModel(Measurement measurement) {
		// Only replaces the reference; the page shows the new model after the next
		// loadFieldContents call.
		fMeasurement = measurement;
	}

	/**
	 * The message flag is not used; the result is whatever the current card's checkFieldContents
	 * reports.
	 */
	public boolean checkValue(boolean message) {
		return fCurrentSensorPanel.checkFieldContents();
	}

	/**
	 * wurde die Eingabe geändert
	 */
	public boolean checkChanged() {
		//call this, that the active guis changes are stored.
		fCurrentSensorPanel.storeFieldContents();

		// A different sensor class counts as a change without comparing values; for the same
		// class, equalTo decides. Because of the store call above, this check also writes pending
		// GUI edits into fSensor.
		if (fMeasurement.getSensor().getClass() != fSensor.getClass()) {
			return true;
		}
		return !fMeasurement.getSensor().equalTo(fSensor);
	}

	public JPanel getSensorSelectionPanel() {
		return fSensorSelectionPanel;
	}

}
