/*
 * Extends the output parameter panel with a "Stop mode" button and an "Analog Output Type" button.
 * Both use one shared listener that calls editDrawingParameter on the editor of the active
 * top-level view.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AnalogOutputPanel extends OutputPanel {

	/**
	 * The no-argument constructor adds neither button.
	 */
	public AnalogOutputPanel() {
		super();
	}

	public AnalogOutputPanel(Vector panels, Parameter reference, boolean helpMode) {
		super(panels, reference, helpMode);

		JPanel p;

		/* add dummy panel in the center */
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		fInputPanel.add(p, BorderLayout.CENTER);

		JButton b1 = new JButton(Language.getString("analogOutputPanel.buttonStopMode", "Stop mode..."));
		b1.setPreferredSize(new Dimension(384,22));
		fInputPanel.add(b1);
		
		
		JButton b2 = new JButton(Language.getString("analogOutputPanel.OutputType", "Analog Output Type"));
		b2.setPreferredSize(new Dimension(384,22));
		fInputPanel.add(b2);
	
		// The editor is looked up when a button is clicked, not at construction, so the listener
		// acts on whichever view is active at that moment. The cast throws ClassCastException if
		// that editor is not a LogoComfort.
		ActionListener al = new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				LogoComfort editor = (LogoComfort) Application.getInstance().getActiveMDIManager()
								.getActiveTopLevelView().getEditor();
				editor.editDrawingParameter();
			}
		};

		b1.addActionListener(al);
		b2.addActionListener(al);
	}
}
