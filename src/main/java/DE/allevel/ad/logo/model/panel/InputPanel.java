package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Panel for input blocks showing the input number and, for analog inputs
 * on supporting hardware, a button to open the AI configuration
 */
public class InputPanel extends BlockNumberChangePanel{

    public InputPanel(){
    }

    public InputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);	
		//Check if the hardware supports analog input config, then display the button
		if ( parameterReference instanceof BlockParameter )
		{
			Block block = ( (BlockParameter)parameterReference).getBlock();
			if (block instanceof AnalogInputBlock)
				if ( block.getHardware().supports("Analog_4_or_2_config" ) )
					addButtonForAnalogSetting();
		}
	}

    public void setLabels() {
		lBlockNumber.setText(Language.getString("dialog.parameter.input.inputNumber","Input number:"));	
    }

    /**
     * Add a button on the initial screen to invoke the AI config editor
     * if it is the case of an AI
     */
    protected void addButtonForAnalogSetting(){
    	
    	JButton button = new JButton(Language.getString("AnalogInputPanel.configAI","AI config..."));
    	button.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.BUTTON_HEIGHT));
    	((VerticalRasterPanel) fInputPanel).addVerticalRasterGap();
    	
    	// The leading horizontal gap indents the button from the panel edge.
    	HorizontalRasterPanel hp = new HorizontalRasterPanel();
    	hp.addHorizontalRasterGap();
    	hp.add(button);
    	fInputPanel.add(hp);
    	
   		ActionListener al = new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			// The editor is looked up when the button is clicked, so it is the editor active
    			// at that moment. The cast requires it to be a LogoComfort.
    			LogoComfort editor  = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
    			editor.editDrawingParameter();
    		}
    	};
    	button.addActionListener(al);

    }
}
