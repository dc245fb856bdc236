package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.util.Util;

/**
 * Used if an parameter is an input.
 */
public class InputParameter
    extends IOParameter {

    /**
     * Needed for Serialization in a SerializationContext.
     */
    static final long serialVersionUID = 7279786502674899301L;
    /**
     * Number of the version of the data in the serialized objects. This has to
     * be incremented if any fields are changed.
     */
    private int inputParameterSerializedDataVersion = 1;

    /**
     * Create Parameter.
     */
    public InputParameter(Block block) {
        super(block);
    }

    /**
     * Return the text of the current parameter value.
     * @return String
     */
    public String getCurrentParameterText() {

        // An analog input shows its external value rounded to a whole number and padded to width
        // 6. When a sensor is set, the internal value follows on a second line. For example,
        // extern 23.6 shows "24" followed by four spaces.
        if (getBlock() instanceof AnalogInputBlock) { // externer Analogwert
            // Assumes an AnalogInputBlock always carries an AnalogInputSimulationParameter; any
            // other type throws ClassCastException here.
            AnalogInputSimulationParameter simpara = (AnalogInputSimulationParameter) getBlock().getSimulationParameter();
            double intern = simpara.getInternAnalogValue();
            double extern = simpara.getExternAnalogValue();
            Measurement.Sensor sensor = simpara.getSensor();

            if (sensor != null) {
                return Util.addTrailingSpaces(String.valueOf(Math.round(extern)),
                                              6) + "\n" +
                    Util.addTrailingSpaces(String.valueOf(Math.round(intern)), 6);
            }
            else {
                return Util.addTrailingSpaces(String.valueOf(Math.round(extern)),
                                              6);
            }
        }
        else { // normaler Input
            return super.calculateCurrentParameterText();
        }
    }

}
