/*
 * Shows an output block's analog value as text in a read-only six-column field in the centre of
 * the display. init and setState copy the block's value, reset writes a configured fixed value or
 * 0, and stateChanged writes 0 when the offline interpreter enters any of five net-off states.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * Anzeige für analoge Ausgänge
 */
public class AnalogOutputDisplay extends OutputDisplay {

	/**
	 * Shows 0 until init, setState or reset writes another value.
	 */
	private JTextField fAnalogField = new JTextField("0");

	public AnalogOutputDisplay(OutputBlock block) {
		super(block);

		fAnalogField.setEditable(false);
		fAnalogField.setColumns(6);
		add(fAnalogField, BorderLayout.CENTER);
	}

	/**
	 * Setzt die Anzeige zurück: Unterstützt die Hardware die analoge
	 * Berechnung (außer bei Analogmerkern), wird der eingestellte Festwert
	 * angezeigt, sofern nicht der letzte Wert beibehalten werden soll.
	 * Andernfalls wird auf 0 gesetzt.
	 */
	public void reset() {
		if (fBlock
			.getWiringDiagram()
			.getHardware()
			.supports("0BA5AnalogCalculation")
			&& !(fBlock instanceof AnalogMarkerBlock)) {
			// With the keep-last-value setting on, reset leaves the field unchanged.
			if ((fBlock
				.getWiringDiagram()
				.getDrawingProperties()
				.getAnalogOutputLastValueStatus())
				== true) {
				return;
			}
			double fixedValue;
			// Block number 1 uses fixed value 1 and any other number uses fixed value 2, so with
			// fixed value 2 at 5.0, block 2 shows 5.0.
			if (fBlock.getNumber() == 1) {
				fixedValue =
					fBlock
						.getWiringDiagram()
						.getDrawingProperties()
						.getAnalogOutputFixedValue1();
			} else {
				fixedValue =
					fBlock
						.getWiringDiagram()
						.getDrawingProperties()
						.getAnalogOutputFixedValue2();
			}
			fAnalogField.setText(Double.toString(fixedValue));
		} else {
			fAnalogField.setText("0");
		}
	}

	/**
	 * Zeigt den aktuellen Analogwert des Blocks an, falls er sich geändert hat.
	 */
	public void setState() {
		double analogValue = 0.0;
		analogValue = fBlock.getAnalogValue();

		// Comparing the formatted text skips setText when the value is unchanged, for example 3.5
		// against the text 3.5.
		if (!Double.toString(analogValue).equals(fAnalogField.getText())) {
			fAnalogField.setText(Double.toString(analogValue));
		}

	}
	public void init() {
		fAnalogField.setText(
			Double.toString(fBlock.getAnalogValue()));
	}

	public void stateChanged(
		StateMachine stateMachine,
		StateMachine.State newState) {
		if (newState instanceof OfflineInterpreter.RunningNetOff
			|| newState instanceof OfflineInterpreter.SuspendedNetOff
			|| newState instanceof OfflineInterpreter.CycleSteppingNetOff
			|| newState instanceof OfflineInterpreter.TimerSteppingNetOff
			|| newState instanceof OfflineInterpreter.StoppedNetOff) {
			fAnalogField.setText("0");
		}
	}

	public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState) {
	}

}
