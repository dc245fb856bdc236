/*
 * Adds two buttons to the parameter area inherited from OutputPanel, and both hand control to the
 * editor of the active application surface. The three-argument constructor stacks the buttons
 * vertically in the center of fInputPanel and wires one shared listener to both of them.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/*
 * Panel for parameter editing of analog output parameters.
 */

public class AnalogOutputPanel extends OutputPanel {

	/**
	 * Builds only the inherited panel, without the two buttons.
	 */
	public AnalogOutputPanel() {
		super();
	}
	public AnalogOutputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		fInputPanel.add(panel, BorderLayout.CENTER);
		
    JButton buttonStopMode = new JButton(Language.getString("analogOutputPanel.buttonStopMode", "Stop mode..."));
    panel.add(buttonStopMode);

    JButton buttonOutputType = new JButton(Language.getString("analogOutputPanel.OutputType", "Analog Output Type"));

    panel.add(buttonOutputType);
    
    // both buttons open the drawing parameter editor
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The cast assumes that the active surface's editor is a LogoComfort; any other editor
        // type throws ClassCastException when a button is clicked.
        LogoComfort editor = (LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor();
        editor.editDrawingParameter();
      }	
    };
    
    buttonStopMode.addActionListener(al);
    buttonOutputType.addActionListener(al);
	}
}
