/*
 * Titled panel for a connection's keep-alive interval in seconds, with an enabling check box and a
 * numeric spinner. A value of 0 means the feature is off: the box is unchecked and the spinner is
 * disabled at 0. The check box listener keeps the spinner's enabled state and value in step with
 * the box, so getKeepAliveInterval returns 0 whenever the box is unchecked.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class KeepAlivePanel extends LogoSettingTitlePanel  {

	private JCheckBox fEnableKeepAlive;
	private EditableNumericSpinner fAliveInterval;
	
	public KeepAlivePanel( int interval ) {
		super("ethernet.connectionConfigurePanel.keepAlive", "Keep Alive", true);
		initPanel();
		setKeepAliveInterval(interval);
	}

	private void initPanel() {
		getContentPane().setLayout( new  LogoGridBagLayout());
		
		fAliveInterval = new EditableNumericSpinner();
		// Allowed range is 0 to 180 seconds; 0 is the "off" value.
		fAliveInterval.setMinMax(0,180);
		fAliveInterval.setValue(0);
		fAliveInterval.setIncrement(1);
		fAliveInterval.setEnabled(false);
		fEnableKeepAlive = new JCheckBox(Language
			.getString("ethernet.connectionConfigurePanel.enableAlive", "Enable the Keep Alive function for this connection."));
		// Checking the box enables the spinner and presets 5 seconds; unchecking disables it and
		// forces the value back to 0.
		fEnableKeepAlive.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if ( e.getStateChange() == ItemEvent.SELECTED ) {
					fAliveInterval.setEnabled(true);
					fAliveInterval.setValue(5);
				} else {
					fAliveInterval.setEnabled(false);
					fAliveInterval.setValue(0);
				}
			}
		});
		JLabel aliveLabel = new JLabel(Language
			.getString("ethernet.connectionConfigurePanel.aliveInterval", "Keep Alive  Interval"));
		
		JLabel timeUnit = new JLabel(Language
				.getString("ethernet.connectionConfigurePanel.timeUnit", "Seconds"));
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    	constraints.fill = GridBagConstraints.NONE;
    	
    	constraints.gridwidth = 3;
    	constraints.gridx = 0;
    	constraints.gridy = 0;
    	getContentPane().add(fEnableKeepAlive, constraints);
    	
    	constraints.gridx = 1;
    	constraints.gridy = 0;
    	constraints.gridwidth = 1;
    	constraints.gridx = 0;
    	constraints.gridy = 1;
    	getContentPane().add(aliveLabel, constraints);
    	constraints.gridx = 1;
    	constraints.gridy = 1;
    	getContentPane().add(fAliveInterval, constraints);
    	constraints.gridx = 2;
    	constraints.gridy = 1;
    	getContentPane().add(timeUnit, constraints);
    	
    	// The box is already unchecked here, so this call fires no item event.
    	fEnableKeepAlive.setSelected(false);
	}
	
	public void setKeepAliveInterval( int interval ){
		// Changing the box fires the listener, which overwrites the spinner with 5 or 0. The
		// following setValue then restores the real interval, e.g. 30 gives a checked box, then 5,
		// then 30.
		if( interval == 0 ){
			fEnableKeepAlive.setSelected(false);
		}else{
			fEnableKeepAlive.setSelected(true);
		}
		fAliveInterval.setValue(interval);
	}
	
	public int getKeepAliveInterval(){
		return fAliveInterval.getValue();
	}
	
	/**
	 * Sets the disabled state and 0 directly as well, so the reset holds even when the box was
	 * already unchecked and no item event fires.
	 */
	public void iniComponentValue(){
		fEnableKeepAlive.setSelected(false);
		fAliveInterval.setValue(0);
		fAliveInterval.setEnabled(false);
	}
}
