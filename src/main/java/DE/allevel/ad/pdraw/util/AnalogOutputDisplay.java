package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * Shows the block's analog value as text in a read-only field.
 */
public class AnalogOutputDisplay extends OutputDisplay {
	private JTextField fAnalogField;

	public AnalogOutputDisplay(OutputBlock block) {
		super(block);
		fAnalogField = new JTextField("0");
		fAnalogField.setEditable(false);
		fAnalogField.setColumns(6);
		this.add(fAnalogField,BorderLayout.CENTER);
	}

	/**
	 * This method is called whenever the state of the interpreter looses it's
	 * logical validity (a possible reason is changed hardware settings) and
	 * this Observer should get to a defined initial state (irrespective of the
	 * standard initialization in his / her constructor)
	 */	
	public void reset() {
		/* Hinweis: Die Abfrage trifft zu, wenn die Hardware die 0BA5-Analogberechnung
		            unterstützt und der Block kein analoger Merker ist.
		*/
		if(  fBlock.getWiringDiagram().getHardware().supports("0BA5AnalogCalculation") 
			&& (!(fBlock instanceof AnalogMarkerBlock )) ) 
			{  	
        // When the drawing keeps the last output value, reset leaves the field's current text
        // unchanged.
        if (fBlock.getWiringDiagram().getDrawingProperties().getAnalogOutputLastValueStatus())
                return; //rausspringen, falls der letzte Wert übernommen wird
    	 double fixedValue = fBlock.getWiringDiagram().getDrawingProperties()
    	 .getAnalogOutputFixedValue("AQ"+fBlock.getNumber());
		 // The fixed value is stored under "AQ" plus the block number, e.g. "AQ3", and is shown
		 // times 100, so 0.5 displays as "50.0".
		 fAnalogField.setText(Double.toString(fixedValue * 100));
		}
		else 
		   fAnalogField.setText("0");
	}
	
	/**
	 * Sets the display according to the state of the corresponding connector
	 */
	public void setState() {
		double analogValue = 0;
			analogValue = fBlock.getAnalogValue();
		// The field is written only when the string form of the value differs from the shown text.
		// This avoids redundant updates on every state change.
		if (!(Double.toString(analogValue).equals(fAnalogField.getText())  )) {
				fAnalogField.setText(Double.toString(analogValue));
		}
	}
	/**
	 * Shows the current analog value of the block.
	 */
	public void init() {
		fAnalogField.setText(Double.toString(fBlock.getAnalogValue()));
	}
	
	/**
	 * Reacts appropriately to the state 'NetOff' like e.g. all inputs 
	 * connectors have the logical value zero.
	 * In this class the value of the analog output is set to zero.
	 */
	public void stateChanged(StateMachine source, StateMachine.State state) {
		// Any of the five NetOff states clears the display to "0". All other states leave it
		// unchanged.
		if ( 
				(state instanceof OfflineInterpreter.RunningNetOff)
			 || (state instanceof OfflineInterpreter.SuspendedNetOff) 
			 || (state instanceof OfflineInterpreter.CycleSteppingNetOff) 
			 || (state instanceof OfflineInterpreter.TimerSteppingNetOff) 
			 || (state instanceof OfflineInterpreter.StoppedNetOff) ) {
			fAnalogField.setText("0");
		}
	}

	public void finalStateReached(StateMachine source, StateMachine.State finalState) {
	}

}
