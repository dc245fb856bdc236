/*
 * Parameter pane for input blocks that labels the inherited block-number field as the input
 * number. For an analog input block on hardware that supports "Analog_4_or_2_config", it adds an
 * "AI config..." button below the inherited input panel. The button opens the active editor's
 * drawing-parameter editing when clicked.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class InputPanel extends BlockNumberChangePanel 
{
	/**
	 * The no-argument constructor does no setup of its own beyond the implicit superclass
	 * constructor.
	 */
	public InputPanel() {
	}

	public InputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) 
	{
		super(panels, parameterReference, simulationMode);
		// Parameters that are not BlockParameters, or blocks that are not AnalogInputBlocks, get
		// no extra button.
		if (parameterReference instanceof BlockParameter) {
			Block block = ((BlockParameter)parameterReference).getBlock();

			if(block instanceof AnalogInputBlock) {
				Hardware hw = block.getHardware();

				if(hw.supports("Analog_4_or_2_config"))  {
					addButtonForAnalogSetting();
				}
			}
		}
	}
	public void setLabels() {
		// This override does not call super.setLabels; it only sets the block-number label text.
		lBlockNumber.setText(Language.getString("dialog.parameter.input.inputNumber", "Input number:"));
	}

	protected void addButtonForAnalogSetting( )
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The button panel goes into the SOUTH slot of the inherited fInputPanel.
		fInputPanel.add(panel, BorderLayout.SOUTH);

		JButton button1 = new JButton( Language.getString("AnalogInputPanel.configAI", "AI config...")); 
		panel.add(button1);
		ActionListener al = new ActionListener( ) {
			public void actionPerformed(ActionEvent e) {
				// The editor is looked up when the button is clicked, not when it is created, and
				// it must be a LogoComfort or the cast throws.
				LogoComfort editor = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
				editor.editDrawingParameter();
			}
		};
		button1.addActionListener(al);
	}
}
