/*
 * Input-parameter panel that relabels the inherited block-number field as an input number and, for
 * analog input blocks on hardware supporting the 4-or-2 analog setting, adds a button that opens
 * the drawing's parameter editor.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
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

public class InputPanel extends BlockNumberChangePanel 
{
	public InputPanel()
	{
		
	}
	
	public InputPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels,parameterReference,simulationMode);
		// All three conditions must hold: the parameter belongs to a block, the block is an
		// AnalogInputBlock, and its hardware reports the feature; otherwise the panel stays as
		// inherited.
		if(parameterReference instanceof BlockParameter)
		{
			Block block = ((BlockParameter)parameterReference).getBlock();
			if(block instanceof AnalogInputBlock )
			{
				if(block.getHardware().supports("Analog_4_or_2_config"))
				{
					// If project containts an AI block and the hardware supports the analog in 4 or 2, an AI
					// configuration can be used
					addButtonForAnalogSetting();
				}
			}
		}
	}
	
	public void setLabels()
	{
		lBlockNumber.setText(Language.getString("dialog.parameter.input.inputNumber","Input number:"));
	}
	
	protected void addButtonForAnalogSetting()
	{
		JButton configButton = new JButton(Language.getString("AnalogInputPanel.configAI","AI config...")); 
		configButton.setPreferredSize(new Dimension(192, 22));

		((VerticalRasterPanel)fInputPanel).addVerticalRasterGap();

		// The vertical gap added to fInputPanel just above requires it to be a
		// VerticalRasterPanel; the leading horizontal gap here shifts the button right within its
		// row.
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		buttonPanel.addHorizontalRasterGap();
		buttonPanel.add(configButton);
		fInputPanel.add(buttonPanel);

		ActionListener listener = new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				// The editor is looked up at click time, not when the panel is built, through the
				// active MDI manager and its active top-level view; the cast requires that editor
				// to be a LogoComfort.
				LogoComfort editor = (LogoComfort)Application.getInstance()
								.getActiveMDIManager().getActiveTopLevelView().getEditor();
				editor.editDrawingParameter();
			}			
		};
		
		configButton.addActionListener(listener);
	}
}
