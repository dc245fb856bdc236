/*
 * Parameter panel for an Integer2FloatParameter: it embeds a FloatIntegerDataPanel with its eAx
 * group enabled, hides the inherited othersPanel, and copies address, data type, resolution and
 * extended input between the model and that panel. loadFieldContents fills the panel,
 * storeFieldContents writes it back, and checkChanged compares the two field by field after the
 * inherited checks.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

public class Integer2FloatPanel extends AbstractProtectionPanel{

private static final long serialVersionUID = -744413419273890550L;
    
    private FloatIntegerDataPanel parameterPanel = null;
    
    public Integer2FloatPanel( )
    {
        super( );
    }
    
    public Integer2FloatPanel( Vector panels, Parameter parameterReference,boolean simulationMode )
    {
        super( panels, parameterReference,simulationMode );
        // getParameterPanel creates the data panel on first use; the other methods read
        // parameterPanel directly, so they depend on this constructor having run, while the
        // no-argument constructor leaves it null.
        addParameterPane( getParameterPanel() );
        othersPanel.setVisible(false);
    }
        
    private JPanel getParameterPanel()
    {
        if (parameterPanel == null){
            parameterPanel = new FloatIntegerDataPanel(Language.getString("dialog.parameter.FloatIngeter.DataOutput", "Data Output"), true);  // "Data Output"
        }
        return parameterPanel;
    }
    
    public void setLabels() 
    {
        super.setLabels();
    }
    
    public void storeFieldContents()
    {
        super.storeFieldContents();
        Integer2FloatParameter model= (Integer2FloatParameter) fParameterReference;
        model.setAddress( parameterPanel.getVDValue() );
        model.setDataType( parameterPanel.getTypeValue() );
        model.getResolution().setCurrentValue(parameterPanel.getResolutionValue().floatValue());
        IntegerOrBlockReference ref = parameterPanel.getEaxValue();
        // Only the current number is taken from the panel's eAx value; it is written into the
        // model's existing IntValueProperties object, which is then attached to the panel's
        // reference before that reference is stored, so the model's own properties object carries
        // over.
        int cValue = ref.getIntValueProperties().getCurrentValue();
        IntValueProperties properties = model.getExtendedInput().getIntValueProperties(); 
        properties.setCurrentValue(cValue);
        ref.setIntValueProperties(properties);
        model.setExtendedInput( ref);
    }

    public void loadFieldContents() 
    {
        super.loadFieldContents();
        Integer2FloatParameter model= (Integer2FloatParameter) fParameterReference;
        parameterPanel.setVDValue( model.getAddress() );
        parameterPanel.setTypeValue( model.getDataType() );
        // The resolution is narrowed to float for the combo box editor.
        parameterPanel.setResolutionValue((float) model.getResolution().getCurrentValue());
        WiringDiagram wiringDiagram = model.getBlock().getWiringDiagram();
        Block notIncluded = ((BlockParameter)fParameterReference).getBlock();
        // Candidate blocks come from the block's wiring diagram, with the edited block passed as
        // the one not included.
        ArrayList l = wiringDiagram.getBlocksForReference(notIncluded, true);
        parameterPanel.setReferenceList(l);
        parameterPanel.setEaxProperties(model.getExtendedInput());
    }
    public boolean checkChanged()
    {
        // A change reported by the base class returns at once; otherwise the four fields here are
        // compared in turn and the first difference returns true.
        if ( super.checkChanged() )
            return true;
        
        Integer2FloatParameter model = (Integer2FloatParameter)fParameterReference;
        if( model.getDataType()!= parameterPanel.getTypeValue() )
            return true;
        
        if( model.getAddress().getCurrentValue() != parameterPanel.getVDValue().getCurrentValue() )
            return true;
        
        if( model.getResolution().getCurrentValue() != parameterPanel.getResolutionValue().floatValue() )
        	return true;

        if ((model.getExtendedInput().getValue() != parameterPanel.getEaxValue().getValue())) {
        	return true;
        }
        
        return false;
    }
    public boolean checkFieldContents()
    {
        // Performs no checks of its own and always reports the fields as valid.
        return true;
    }
}
