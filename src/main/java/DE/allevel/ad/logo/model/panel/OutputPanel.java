/*
 * Block-number change panel for outputs; it reuses the parent's constructors and only sets the
 * block-number label to a localized output-number text.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

public class OutputPanel extends BlockNumberChangePanel
{
    public OutputPanel()
    {
        super();
    }
    
    public OutputPanel( Vector panels, Parameter parameterReference, boolean simulationMode )
    {
        super( panels, parameterReference, simulationMode );
    }
    
    @Override
    public void setLabels()
    {
        lBlockNumber.setText( Language.getString( "dialog.parameter.output.outputNumber", "Output number:" ) );
    }
}
