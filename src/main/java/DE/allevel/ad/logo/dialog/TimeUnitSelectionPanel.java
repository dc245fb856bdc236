package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.model.AbstractTimer;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Panel for selection the time base of time parameters
 * 
 */
public class TimeUnitSelectionPanel extends JPanel {
	/**
	 * The panel lets the user pick the time base of a timer's time parameter. The constructor
	 * fills the list and preselects the unit of the timer's current value.
	 */
	private static final long serialVersionUID = 1L;
	
	private JList fTimeUnitList;
	private JTextArea remindInfo;
	private TimeUnit[] fTimeUnits;
	
	/**
	 * Creates a new TimeUnitSelectionPanel
	 * @param timer the timer whose time units are offered
	 */
	public TimeUnitSelectionPanel(AbstractTimer timer) {
		// A time given as a Reference gets a different set of units. The same flag is passed to
		// the cell renderer so that list and labels match.
		boolean isReferring = timer.getParamTime() instanceof Reference; 
		// This must run before the model is set, because it creates fTimeUnitList.
		initComponents(isReferring);
		if(isReferring == false) {
			fTimeUnits = timer.getNoReferAvailableTimeUnits();
		}
		else{
			// get list of units from timer for mapping to combo box
			fTimeUnits = timer.getAvailableTimeUnitObjects();
		}
		
		fTimeUnitList.setModel(new DefaultComboBoxModel<TimeUnit>(fTimeUnits));
		// set current time base as selected item
		for (int i = 0; i < fTimeUnits.length; i++) {
			// Units are matched by unit key. If several match, the last one stays selected. If
			// none matches, nothing is selected and getSelectItem returns null.
			if (fTimeUnits[i].getUnitKey().equals(timer.getParamTime().getUnitKey())) {
				fTimeUnitList.setSelectedIndex(i);
			}
		}
	}
	
	/**
	 * Initiates all components of the panel and sets their layout
	 */
	private void initComponents(boolean isReferring) {
		setLayout(new BorderLayout());

		// info text area
		remindInfo = new JTextArea();
		remindInfo.setLineWrap(true);
		remindInfo.setWrapStyleWord(true);
		remindInfo.setEditable(false);
		// Takes the panel's background and font so the read-only text reads like a label.
		remindInfo.setBackground(getBackground());
		remindInfo.setFont(getFont());

		// line of time units
		fTimeUnitList = new JList<TimeUnit>();
		fTimeUnitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// set background color
		fTimeUnitList.setBackground(IconTextTooltip.WARNING);
		// set custom cell renderer for items of the list
		UnitCellRenderer unitCellRenderer = new UnitCellRenderer(isReferring);
		fTimeUnitList.setCellRenderer(unitCellRenderer);

		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.add(remindInfo, BorderLayout.NORTH);
		add(titlePanel, BorderLayout.NORTH);

		add(new JScrollPane(fTimeUnitList), BorderLayout.CENTER);
	}

	/**
	 * Returns the list with time units
	 * @return list with time units
	 */
	public JList getTimeUnitList() {
		return fTimeUnitList;
	}
	
	/**
	 * Sets the info text shown above the list of time units
	 * @param text info text
	 */
	public void setRemidInfo(String text) {
		remindInfo.setText(text);
	}
	
	/**
	 * Returns the selected time unit
	 * @return time unit
	 */
	public TimeUnit getSelectItem() {
		// Null while no row is selected.
		return (TimeUnit)fTimeUnitList.getSelectedValue();
	}
}
