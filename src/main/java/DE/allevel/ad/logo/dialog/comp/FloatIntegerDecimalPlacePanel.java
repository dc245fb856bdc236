/*
 * Decimal-place panel bound to a FloatIntegerParameter, which setDecimalParameter must supply
 * first. loadFieldContents then copies the parameter's properties into the inherited spinner, and
 * storeFieldContents writes the chosen value back; both throw IllegalStateException when no
 * parameter is set.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.FloatIntegerParameter;

public class FloatIntegerDecimalPlacePanel extends AbstractDecimalPlacePanel {

	private FloatIntegerParameter	decimalParameter;

	@Override
	public boolean checkChanged() {
		// Reports a change when the spinner value differs from the parameter's stored decimal
		// place.
		return getDecimalPlacesSpinner().getValue() != decimalParameter.getDecimalPlace();
	}

	public void setDecimalParameter(FloatIntegerParameter parameter) {
		this.decimalParameter = parameter;
	}

	@Override
	public void loadFieldContents() {
		if (decimalParameter == null) {
			throw new IllegalStateException(
				"Before using a DecimalPlacePanel you have to set a reference to an FloatIntegerParameter with 'setDecimalParameter'");
		}
		getDecimalPlacesSpinner().setProperties(decimalParameter.getDecimalPlaceProperties());
		// Hides the whole panel when the parameter has no decimal places available.
		setVisible(decimalParameter.isDecimalPlacesAvailable());
		setPreviewLabelText();
	}

	@Override
	public void storeFieldContents() {
		if (decimalParameter == null) {
			throw new IllegalStateException(
				"Before using a DecimalPlacePanel you have to set a reference to an FloatIntegerParameter with 'setDecimalParameter'");
		}
		decimalParameter.setDecimalPlace(getDecimalPlacesSpinner().getValue());
	}
}
