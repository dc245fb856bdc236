/*
 * Extends the output panel with two buttons, labelled for stop mode and analog output type, that
 * both open the drawing parameter editor of the active view's editor. Only the three-argument
 * constructor builds them, and one shared listener serves both.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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

/**
 * Output panel with buttons that open the drawing parameter editor.
 */
public class AnalogOutputPanel extends OutputPanel {  
    
    /**
     * Builds no buttons; only the three-argument constructor adds them.
     */
    public AnalogOutputPanel() {
    }
    
    /**
     * Creates an AnalogOutputPanel.
     *
     * @param panels            Panels of the model element
     * @param parameterReference The parameter a child panel edits
     * @param simulationMode does the dialog planed to run in simulation mode
     */
    public AnalogOutputPanel( Vector panels, Parameter parameterReference, boolean simulationMode ) {
        super( panels, parameterReference, simulationMode );
        JPanel panel = new JPanel();
        // A vertical box panel goes in the centre of fInputPanel. The buttons below are added to
        // fInputPanel itself, not to this box.
        panel.setLayout(new  BoxLayout( panel, BoxLayout.Y_AXIS ));
        
        this.fInputPanel.add( panel, BorderLayout.CENTER );
        
        JButton button1 = new JButton(Language.getString("analogOutputPanel.buttonStopMode", "Stop mode..."));
        // Each button is 16 raster units wide and the standard button height.
        button1.setPreferredSize( new Dimension( 16*RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT ) );
        this.fInputPanel.add( button1 );
        
        JButton button2 = new JButton(Language.getString("analogOutputPanel.OutputType", "Analog Output Type"));
        button2.setPreferredSize( new Dimension( 16*RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT ) );
        this.fInputPanel.add( button2 );
        
        ActionListener al = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The editor is looked up at click time, so whichever top-level view is active
                // then is used. Its editor must be a LogoComfort, or the cast throws
                // ClassCastException.
                final LogoComfort editor = (LogoComfort)Application.getInstance()
                .getActiveMDIManager()
                .getActiveTopLevelView()
                .getEditor();
                editor.editDrawingParameter();
            }
        };
        button1.addActionListener( al );
        button2.addActionListener( al );
    }
}
