/*
 * Shows a block's analog value in a read-only six-column text field placed in the centre of the
 * OutputDisplay panel. reset() picks one of three outcomes: keep the value already shown, show a
 * configured fixed value, or show "0". setState() and init() copy the block's current analog value
 * into the field. stateChanged() clears the field to "0" whenever the offline interpreter enters
 * one of its listed states.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class AnalogOutputDisplay extends OutputDisplay {
    private JTextField fAnalogField = new JTextField("0");

    public AnalogOutputDisplay(OutputBlock block){
        super(block);
        fAnalogField.setEditable(false);
        fAnalogField.setColumns(6);

        add(fAnalogField, BorderLayout.CENTER);
    }

    public void reset(){
        // The fixed-value path applies only when the hardware supports "0BA5AnalogCalculation" and
        // the block is not an AnalogMarkerBlock; every other block falls through to "0".
        if (fBlock.getWiringDiagram().getHardware().supports("0BA5AnalogCalculation")&&!(fBlock instanceof AnalogMarkerBlock)) {
            // With last-value status set, reset leaves whatever text the field already holds.
            if (fBlock.getWiringDiagram().getDrawingProperties().getAnalogOutputLastValueStatus()) {
                return;
            }
            // The key is "AQ" followed by the block number, so block 3 looks up "AQ3".
            double fixedValue = fBlock.getWiringDiagram().getDrawingProperties().getAnalogOutputFixedValue("AQ" + fBlock.getNumber());
            fAnalogField.setText(Double.toString(fixedValue));
        } else 
            fAnalogField.setText("0");
    }

    public void setState(){
        double analogValue =  0.0;
        analogValue = fBlock.getAnalogValue();
        // The text is compared first so that setText is only called when the shown value changes;
        // Double.toString turns 12 into "12.0", which is the form the field holds.
        if (!Double.toString((double)analogValue).equals(fAnalogField.getText()) ){
            fAnalogField.setText(Double.toString(analogValue));
        }
    }

    public void init(){
      fAnalogField.setText(Double.toString(fBlock.getAnalogValue()));
    }

    public void stateChanged(StateMachine sm, StateMachine.State newState){
        // Entering any of these five offline interpreter states clears the display to "0".
        if (newState instanceof OfflineInterpreter.RunningNetOff ||
            newState instanceof OfflineInterpreter.SuspendedNetOff ||
            newState instanceof OfflineInterpreter.CycleSteppingNetOff ||
            newState instanceof OfflineInterpreter.TimerSteppingNetOff ||
            newState instanceof OfflineInterpreter.StoppedNetOff ) {
            fAnalogField.setText("0");
        }
    }
  public void finalStateReached(StateMachine sm, StateMachine.State finalState){}
}
