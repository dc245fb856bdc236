/*
 * Edits one integer spacing distance in a spinner and can store it as the default. The constructor
 * reads the saved default from LogoProperties into the public field space. loadFieldContents sets
 * the spinner's range and shows space, checkFieldContents checks the entry, and storeFieldContents
 * copies the spinner value back into space, which getSpace returns. When "use as default" is
 * checked, the value is also written back to the properties.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SpacePanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Spinner limits: 10 to 3000 in steps of 5. The saved default of 50 fits this range, since 50
	 * = 10 + 8 × 5.
	 */
	public final int MAX_DISTANCE = 3000;
	public final int MIN_DISTANCE = 10;
	public final int INCREMENT = 5;

	private JCheckBox fCbxUseAsDefault;

	private EditableNumericSpinner fSpinnerSpaceDistance;

	private JLabel fLblSpaceDistance;

	/**
	 * Spacing value, read from the properties at construction and replaced by storeFieldContents.
	 */
	public int space;

	/**
	 * Erzeugt ein neues SpacePanel, laedt gespeicherte Werte aus LogoProperties
	 */
	public SpacePanel() {
		super();
		initialize();
		loadValuesFromIni();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
	 */
	public boolean checkFieldContents() {
		// If the spinner value is rejected, focus moves back to the spinner and false is returned.
		if ( ! fSpinnerSpaceDistance.checkValue(false)) {
			fSpinnerSpaceDistance.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	public String getTitle() {
		return Language.getString("dialog.space.title", "Spacing");
	}

	/**
	 * Initialisiert alle Components des Panels
	 */
	private void initialize() {
		DefaultTitlePanel defaultTitlePanel = new DefaultTitlePanel(
				"dialog.space.title", "Spacing");

		this.setLayout(new BorderLayout());

		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();


		HorizontalRasterPanel row1 = new HorizontalRasterPanel();
		fLblSpaceDistance = new JLabel();
		row1.add(fLblSpaceDistance);
		fSpinnerSpaceDistance = new EditableNumericSpinner();
		row1.add(fSpinnerSpaceDistance);
		verticalRasterPanel.add(row1);

		fCbxUseAsDefault = new JCheckBox("Use as default");
		fCbxUseAsDefault.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
		verticalRasterPanel.add(fCbxUseAsDefault);

		defaultTitlePanel.getContentPane().add(verticalRasterPanel);

		JPanel contentPane = new JPanel(new BorderLayout(0, 0));
		contentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		contentPane.add(Box.createVerticalStrut(12),
						BorderLayout.NORTH);
		contentPane.add(defaultTitlePanel, BorderLayout.CENTER);
		this.add(contentPane);
	}

	/**
	 * Laedt die Inhalte in die Felder
	 */
	public void loadFieldContents() {

		// The range and step are set here rather than in initialize, right before the current
		// space value is shown.
		fSpinnerSpaceDistance.setMax(MAX_DISTANCE);
		fSpinnerSpaceDistance.setMin(MIN_DISTANCE);
		fSpinnerSpaceDistance.setIncrement(INCREMENT);
		fSpinnerSpaceDistance.setValue( space );
	}

	/**
	 * Setzt die Namen der Labels
	 */
	public void setLabels() {
		fLblSpaceDistance.setText(Language.getString("dialog.space.horizontal", "Distance:"));
		// The message arguments are min, max and increment, in the same order as in the default
		// text.
		fSpinnerSpaceDistance.setError(new LogoError(
				fSpinnerSpaceDistance,
				"error.dialog.invalidValueIncrement",
				"Please enter an integer between 10 and 3000 in the distance of 5",
				new Object[]{
					new Integer(MIN_DISTANCE),
					new Integer(MAX_DISTANCE),
					new Integer(INCREMENT)
				},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK
				));
		// No default text is passed here, unlike the other labels in this panel.
		fCbxUseAsDefault.setText(Language.getString("dialog.useAsDefault"));
	}

	/**
	 * Speichert die Werte vom Panel auf das zugehoerige Dialog
	 */
	public void storeFieldContents() {
		// space is updated before saveAsDefault runs, because saveAsDefault stores the field, not
		// the spinner value.
		space = (fSpinnerSpaceDistance.getValue());

		if (fCbxUseAsDefault.isSelected()) {
			saveAsDefault();
		}
	}

	/**
	 *	Holt die Option des Dialogs
	 */
	public int getSpace(){
		return space;
	}

	/**
	 * Speichert die Abstandsangabe als default-Wert in LogoProperties.
	 */
	public void saveAsDefault() {
		LogoProperties logoProperties = LogoProperties.instance();
		// Writes to the same key that loadValuesFromIni reads.
		logoProperties.setIntProperty("space.distance", space);
	}

	/**
	 * Laedt gespeicherte Werte aus LogoProperties
	 */
	private void loadValuesFromIni() {
		LogoProperties logoProperties = LogoProperties.instance();

		// Passes 50 as the default value when reading the key.
		space = logoProperties.getIntProperty("space.distance", 50);
	}
}
