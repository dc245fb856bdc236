/*
 * Panel with a decimal-places spinner and a preview label that shows a fixed sample value
 * formatted with the chosen number of places. The constructor builds the components before
 * attaching the listener, and each spinner change that passes validation refreshes the preview.
 * checkFieldContents reports whether the spinner value is valid, and subclasses reach the spinner
 * through getDecimalPlacesSpinner.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.util.Language;

import javax.swing.JLabel;

public abstract class AbstractDecimalPlacePanel extends DataInputPanel {
	private JLabel fLblDescription;

	private EditableNumericSpinner decimalPlacesSpinner;

	private JLabel fLblPreview;

	public AbstractDecimalPlacePanel() {
		super();
		initComponents();
		initListeners();
	}

	private class DecimalPlacesSpinnerHandler implements NumericSpinnerListener {
		public void spinnerChanged(SpinnerChangedEvent se) {
			// The preview is refreshed only for values that pass checkValue, so invalid input
			// leaves the previous preview in place.
			if (decimalPlacesSpinner.checkValue(true)) {
				setPreviewLabelText();
			}
		}
	}

	private void initListeners() {
		decimalPlacesSpinner.addNumericSpinnerListener(new DecimalPlacesSpinnerHandler());
	}

	private void initComponents() {

		setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));

		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(
				"raster.titlepanel.decimalplaces", "Decimal Places");

		HorizontalRasterPanel horiz = new HorizontalRasterPanel();
		titlePanel.add( horiz );

		fLblDescription = new JLabel("Number of decimal places:");
		horiz.add(fLblDescription);

		decimalPlacesSpinner = new EditableNumericSpinner();
		horiz.add(decimalPlacesSpinner);
		// The maximum size is pinned to the preferred size, so the layout cannot stretch the
		// spinner.
		decimalPlacesSpinner.setMaximumSize(decimalPlacesSpinner.getPreferredSize());

		fLblPreview = new JLabel();

		// Fills the preview once at build time from the spinner's initial value.
		setPreviewLabelText();

		horiz.add(fLblPreview);

		add( titlePanel );

	}

	public void setLabels() {
		// Replaces the fixed English description with localized text followed by a colon.
		fLblDescription.setText(Language.getString(
				"dialog.parameter.analogTrigger.decimalPlaces",
				"Decimal places")
				+ ":");
	}

	private String getAnalogValueString(int decimalPlaces) {

		// The sample 12345 is padded to 5 digits and gets a point inserted decimalPlaces from the
		// right, so 2 gives "+123.45", 0 gives "+12345" and 5 gives "+.12345". A value above 5
		// makes the insert index negative.
		int value = 12345;
		char sign = value < 0 ? '-' : '+';
		value = Math.abs(value);

		int width = 5;

		StringBuffer sb = new StringBuffer(Integer.toString(value));
		while (sb.length() < width) {
			sb.insert(0, "0");
		}
		if (decimalPlaces > 0) {
			sb.insert(sb.length() - decimalPlaces, ".");
		}
		sb.insert(0, sign);

		return sb.toString();
	}

	public boolean checkFieldContents() {
		return decimalPlacesSpinner.checkValue(true);
	}

	protected void setPreviewLabelText() {
		fLblPreview.setText(getAnalogValueString(decimalPlacesSpinner.getValue()));
	}

	protected EditableNumericSpinner getDecimalPlacesSpinner() {
		return decimalPlacesSpinner;
	}

}
