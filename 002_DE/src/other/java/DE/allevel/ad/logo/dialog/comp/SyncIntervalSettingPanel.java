/*
 * Shows an Ethernet connection's synchronize interval as hour, minute, second and millisecond
 * spinners behind a checkbox that turns customizing on. The constructor copies the connection's
 * interval and customized flag into the controls. setInterval splits a millisecond count across
 * the spinners using the unit constants, and getInterval sums them back, never returning less than
 * 80. Clearing the checkbox disables the spinners and resets them to 80 ms.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SyncIntervalSettingPanel extends LogoSettingTitlePanel {

    private static final long serialVersionUID = 5436428343552816579L;
    private JCheckBox enableSync = new JCheckBox(Language.getString("ethernet.connectionConfigurePanel.cb_customize", "Enable customized interval")); 
    private EditableNumericSpinner hourEditor = new EditableNumericSpinner();
    private EditableNumericSpinner miniteEditor = new EditableNumericSpinner();
    private EditableNumericSpinner secondEditor = new EditableNumericSpinner();
    private EditableNumericSpinner miniSecondEditor = new EditableNumericSpinner();
    /**
     * Milliseconds per unit. setInterval divides by these and getInterval multiplies by them.
     */
    public static final int MINI_SECOND_UNIT = 1;
	public static final int SECOND_UNIT = 1000;
	public static final int MINITE_UNIT = 60000;
	public static final int HOUR_UNIT = 3600000;
	
    /**
     * initPanel runs first, so the spinner ranges are set before the connection's values are
     * written into them.
     */
    public SyncIntervalSettingPanel(EthernetConnection conn) {
        super("ethernet.connectionConfigurePanel.syncInterval", "Synchronize interval", true);
        initPanel();
        setInterval(conn.getSyncInterval());
        setEnable(conn.isCustomizedInterval());
    }
    
    private void setEnable(boolean isCustomized){ 
    	enableSync.setSelected(isCustomized);
    	enableCustomizeInterval(isCustomized);
    }
    
    /**
     * Turns all four spinners on or off together, following the checkbox.
     */
    private void enableCustomizeInterval(boolean isCustomized){
    	
        	hourEditor.setEnabled(isCustomized);
        	hourEditor.setEnabled(isCustomized);
        	miniteEditor.setEnabled(isCustomized);
        	miniteEditor.setEnabled(isCustomized);
        	secondEditor.setEnabled(isCustomized);
        	secondEditor.setEnabled(isCustomized);
        	miniSecondEditor.setEnabled(isCustomized);
        	miniSecondEditor.setEnabled(isCustomized);
    }

    private void initPanel() {
    	enableSync.addActionListener(new ActionListener(){

    		@Override
    		public void actionPerformed(ActionEvent e) {
    			boolean isCustomized = enableSync.isSelected();
    			enableCustomizeInterval(isCustomized);
    			if(!isCustomized)       //If unselect customized check, set the default interval.
    				setInterval(80);
    		}});
        VerticalRasterPanel rowPanel = new VerticalRasterPanel();
       
        rowPanel.add(enableSync);
        hourEditor.setSpinnerWidth(2);
        // The ranges match the remainders setInterval produces: minutes and seconds 0–59,
        // milliseconds 0–999. Hours cap the field at 99.
        hourEditor.setMinMax(0, 99);
        miniteEditor.setSpinnerWidth(2);
        miniteEditor.setMinMax(0, 59);
        secondEditor.setSpinnerWidth(2);
        secondEditor.setMinMax(0, 59);
        miniSecondEditor.setSpinnerWidth(2);
        miniSecondEditor.setMinMax(0, 999);
        
        JPanel intPanel = new JPanel();
        JLabel comma1 = new JLabel(Language.getString("dialog.parameter.timebase.hours", "Hours"));
        comma1.setHorizontalAlignment(SwingConstants.CENTER);
        intPanel.add(hourEditor);
        intPanel.add(comma1);
        
        JLabel comma2 = new JLabel(Language.getString("dialog.parameter.timebase.minutes", "Minutes"));
        comma2.setHorizontalAlignment(SwingConstants.CENTER);
        intPanel.add(miniteEditor);
        intPanel.add(comma2);
        
        JLabel comma3 = new JLabel(Language.getString("dialog.parameter.timebase.seconds", "Seconds"));
        comma3.setHorizontalAlignment(SwingConstants.CENTER);
        intPanel.add(secondEditor);
        intPanel.add(comma3);
        
        JLabel dot = new JLabel(Language.getString("dialog.parameter.timebase.miniseconds", "Milliseconds"));
        dot.setHorizontalAlignment(SwingConstants.CENTER);
        intPanel.add(miniSecondEditor);
        intPanel.add(dot);
        
        rowPanel.add(intPanel);
        getContentPane().add(rowPanel);
    }
    
    /**
     * Example: 3723456 ms gives 456 ms, (3723456 % 60000) / 1000 = 3 s, (3723456 % 3600000) /
     * 60000 = 2 min and 3723456 / 3600000 = 1 h. Hours are not capped here.
     */
    public void setInterval(int interval) {
        miniSecondEditor.setValue(interval%SECOND_UNIT);
        secondEditor.setValue((interval%MINITE_UNIT)/SECOND_UNIT);
        miniteEditor.setValue((interval%HOUR_UNIT)/MINITE_UNIT);
        hourEditor.setValue((interval)/HOUR_UNIT);
    }
    
    /**
     * Example: all spinners at zero sum to 0, which returns 80; 1 s and 5 ms return 1005. Any sum
     * of 80 or less yields 80.
     */
    public int getInterval(){
    	int interval = miniSecondEditor.getValue()*MINI_SECOND_UNIT +
    			      secondEditor.getValue()*SECOND_UNIT +
    			      miniteEditor.getValue()*MINITE_UNIT +
    			      hourEditor.getValue()*HOUR_UNIT;
    	return (interval>80)?interval:80;    		    	
	}
    
    /**
     * Reports the checkbox state, independent of the spinner values.
     */
    public boolean isCustomizedInterval(){
    	return enableSync.isSelected();
    }
}
