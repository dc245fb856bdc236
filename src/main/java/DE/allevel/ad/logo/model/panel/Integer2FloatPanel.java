package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel for the editing of the integer2float parameters.
 */
public class Integer2FloatPanel extends AbstractProtectionPanel {
    private static final long serialVersionUID = -744413419273890550L;

    private FloatIntegerDataPanel parameterPanel = null;

    public Integer2FloatPanel() {

    }

    /**
     * The parameter panel is created and added here. The other methods use the parameterPanel
     * field directly and rely on this constructor having run.
     */
    public Integer2FloatPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        addParameterPane(getParameterPanel());
        othersPanel.setVisible(false);
    }

    private JPanel getParameterPanel() {
        if (parameterPanel == null) {
            parameterPanel = new FloatIntegerDataPanel(Language.getString("dialog.parameter.FloatIngeter.DataOutput",
                    "Data Output"), true);
        }

        return parameterPanel;
    }

    /**
     * Sets the label for the panel (translates the text string).
     */
    public void setLabels() {
        super.setLabels();
    }

    /**
     * Sets the used parameter / model object in derived panels according to the
     * contents of the input fields.
     */
    public void storeFieldContents() {
        super.storeFieldContents();
        Integer2FloatParameter model = (Integer2FloatParameter) fParameterReference;
        model.setAddress(parameterPanel.getVDValue());
        model.setDataType(parameterPanel.getTypeValue());
        
        // set the resolution from the float value of the input field
        model.getResolution().setCurrentValue(Util.float2Double(parameterPanel.getResolutionValue()));
        
        // The value comes from the field's reference, but the properties object is the model's
        // own. The current value is copied into it, and it is then attached to the reference
        // before that reference is stored in the model.
        IntegerOrBlockReference ref = parameterPanel.getEaxValue();
        int cValue = ref.getIntValueProperties().getCurrentValue();
        IntValueProperties p = model.getExtendedInput().getIntValueProperties();
        p.setCurrentValue(cValue);
        ref.setIntValueProperties(p);
        model.setExtendedInput(ref);
        // The decimal sub-panel is pointed at this model before each store or load, so it writes
        // to and reads from the same parameter.
        parameterPanel.getDecimalPanel().setDecimalParameter(model);
        parameterPanel.getDecimalPanel().storeFieldContents();
    }

    /**
     * Loads the used parameter / model object into derived panels.
     */
    public void loadFieldContents() {
        super.loadFieldContents();
        Integer2FloatParameter model = (Integer2FloatParameter) fParameterReference;
        parameterPanel.setVDValue(model.getAddress());
        parameterPanel.setTypeValue(model.getDataType());

        // need the float value for the resolution input field
        parameterPanel.setResolutionValue(Util.double2Float(model.getResolution().getCurrentValue()));

        WiringDiagram wiringDiagram = model.getBlock().getWiringDiagram();
        Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
        // Reference choices come from the wiring diagram of this parameter's block, which is
        // passed as notIncluded.
        ArrayList list = wiringDiagram.getBlocksForReference(notIncluded, true);

        parameterPanel.setReferenceList(list);
        parameterPanel.setEaxProperties(model.getExtendedInput());
        parameterPanel.getDecimalPanel().setDecimalParameter(model);
        parameterPanel.getDecimalPanel().loadFieldContents();
    }

    /**
     * Checks, if panel contents was modified compared to the used parameter /
     * model.
     * 
     * @return true, if panel contents was modified
     */
    public boolean checkChanged() {
        if (super.checkChanged())
            return true;
        Integer2FloatParameter model = (Integer2FloatParameter) fParameterReference;
        if (model.getDataType() != parameterPanel.getTypeValue())
            return true;
        if (model.getAddress().getCurrentValue() != parameterPanel.getVDValue().getCurrentValue())
            return true;
        // Converted as storeFieldContents converts it, so an unedited value matches.
        if (model.getResolution().getCurrentValue() != Util.float2Double(parameterPanel.getResolutionValue()))
            return true;
        if (model.getExtendedInput().getValue() != parameterPanel.getEaxValue().getValue())
            return true;
        if (parameterPanel.getDecimalPanel().checkChanged())
            return true;
        return false;
    }

    /**
     * Checks, if the contents of the fields is valid.
     * 
     * @return true, if the contents is valid
     */
    public boolean checkFieldContents() {
        // Only the decimal sub-panel is validated; the other fields of this panel are not checked
        // here.
        if (!parameterPanel.getDecimalPanel().checkFieldContents())
            return false;
        return true;
    }
}
