/*
 * Edits an Ethernet connection's synchronize interval, in milliseconds, with hour, minute, second
 * and millisecond spinners. A checkbox switches custom editing on and off. The constructor loads
 * the interval and the checkbox state from the connection. setInterval splits a millisecond count
 * across the spinners, and getInterval adds them back up. Unchecking the box resets the spinners
 * to 80 ms, and getInterval never returns less than 80.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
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
	 * Milliseconds per unit, used to split and recombine the interval.
	 */
	public final static int MINI_SECOND_UNIT = 1;
	public final static int SECOND_UNIT = 1000;
	public final static int MINITE_UNIT = 60 * 1000;
	public final static int HOUR_UNIT = 60 * 60 * 1000;

	public SyncIntervalSettingPanel(EthernetConnection conn) {
		super("ethernet.connectionConfigurePanel.syncInterval", "Synchronize interval", true);				
		initPanel();
		// The interval is loaded before the enabled state, so the spinners show the connection's
		// value even when customization is off.
		setInterval(conn.getSyncInterval());
		setEnable(conn.isCustomizedInterval());
	}
	
	private void setEnable(boolean isCustomized) {
		enableSync.setSelected(isCustomized);
		enableCustomizeInterval(isCustomized);
		
	}

	/**
	 * The spinners are editable only while customization is on; their values stay as they are when
	 * disabled.
	 */
	private void enableCustomizeInterval(boolean isCustomized) {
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
		enableSync.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				boolean isCustomized = enableSync.isSelected();
				enableCustomizeInterval(isCustomized);
				// Unchecking puts the spinners at 0 h 0 min 0 s 80 ms, the same floor that
				// getInterval enforces.
				if(!isCustomized) setInterval(80);
			}
		});
		enableSync.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
		VerticalRasterPanel rowPanel = new VerticalRasterPanel();
		rowPanel.add(enableSync);
		hourEditor.setSpinnerWidth(2);
		// With these ranges the largest value the spinners can show is 99 h 59 min 59 s 999 ms,
		// which is 359,999,999 ms.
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
		this.getContentPane().add(rowPanel);
	}

	public void setInterval(int interval) {
		// Each field takes its unit's share of the remainder. Example: 3,723,004 gives 3,723,004 %
		// 1000 = 4 ms, 3004 / 1000 = 3 s, 123,004 / 60,000 = 2 min, and 3,723,004 / 3,600,000 = 1
		// h.
		miniSecondEditor.setValue(interval % SECOND_UNIT);
		secondEditor.setValue(interval % MINITE_UNIT / SECOND_UNIT);
		miniteEditor.setValue(interval % HOUR_UNIT / MINITE_UNIT);
		hourEditor.setValue(interval / HOUR_UNIT);
	}

	public int getInterval() {
		int interval = miniSecondEditor.getValue() * MINI_SECOND_UNIT
				+ secondEditor.getValue() * SECOND_UNIT
				+ miniteEditor.getValue() * MINITE_UNIT
				+ hourEditor.getValue() * HOUR_UNIT;
		// Totals of 80 or below become 80, so 0 gives 80 and 81 stays 81; this floor applies even
		// while customization is off.
		return interval > 80 ? interval : 80;
	}
	
	public boolean isCustomizedInterval(){
		return enableSync.isSelected();
	}

}
