/*
 * Plain left-aligned JPanel, with no title or gaps, that edits a Timer's non-reference time
 * through a TimeInputPanel and a combo box of units from getNoReferAvailableTimeUnits. Spinner
 * edits and unit changes write into the TimeUnit object selected in the combo and fire a
 * TIME_UNIT_CHANGE_EVENT_NAME property change carrying it. The unit listener lives only between
 * addNotify and removeNotify. setTimer fills the combo and must come before loadFieldContents,
 * which selects entries by their index in the timer's unit array.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

@SuppressWarnings({"deprecation", "serial"})
public class TimeParameterWithoutTitlePanel extends JPanel
{
    /**
     * 时间数值变化时写回当前时间单位并通知监听者
     */
    public class TimeInputListener implements NumericSpinnerListener {
        /**
         * Writes the spinner values into the selected unit object; a null old value lets the event
         * fire for any non-null unit.
         */
        public void spinnerChanged(SpinnerChangedEvent se) {
            TimeUnit timeUnit = (TimeUnit) cobUnit.getSelectedItem();
            timeInputPanel.storeFieldContents(timeUnit);
            firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, timeUnit);
        }
    }

    protected String fTitleKey = "dialog.timeParameter.title";
    protected String fDefaultTitle = "Time parameter";
    
    protected Timer fTimer = null;
    
	protected SymItem lSymItem;
	/**
	 * 标示当面Panel是否被加入到窗口中，主要是为remove和add服务
	 * 初始化为false
	 */
	boolean isAdded = false;
    
	
    private TimeInputPanel timeInputPanel;
    private JComboBox cobUnit;
    // Shares TimeInputPanel's event name, so listeners can use either constant.
    public static String TIME_UNIT_CHANGE_EVENT_NAME =TimeInputPanel.TIME_UNIT_CHANGE_EVENT_NAME;
    
	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			if (event.getSource() == cobUnit)
				cobUnit_ItemStateChanged(event);
		}
	}
    
    public TimeParameterWithoutTitlePanel() {
        super();
		
        this.setLayout(new FlowLayout( FlowLayout.LEFT, 0 , 0) );
        
        HorizontalRasterPanel horiPanel=new HorizontalRasterPanel( );
        this.add(horiPanel);
        timeInputPanel = new TimeInputPanel();
        timeInputPanel.addValueChangedListener(new TimeInputListener());

        horiPanel.add(timeInputPanel);
        
        cobUnit = new JComboBox();
        cobUnit.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 6,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));
		cobUnit.setRequestFocusEnabled(false);
		cobUnit.setRenderer(new TimeUnitListCellRenderer());
		horiPanel.add(cobUnit);
    }

    public TimeParameterWithoutTitlePanel(Timer tp) {
        this();
        setTimer(tp);
    }

	/**
	 * 加入到窗口时注册cobUnit的监听
	 */
	public synchronized void addNotify() {
		super.addNotify();
		// Registers once per display; removeNotify nulls the field so a later addNotify can add
		// the listener again.
		if (lSymItem == null) {
			lSymItem = new SymItem();
			cobUnit.addItemListener(lSymItem);
		}
		isAdded = true;
	}
	
    // A unit key different from the timer's counts as changed; otherwise the spinner values are
    // compared with the timer's time.
    public boolean checkChanged() {
        if (!fTimer.getParamTime().getUnitKey().equals(
                ((TimeUnit) cobUnit.getSelectedItem()).getUnitKey()))
            return true;
        return timeInputPanel.checkChanged(fTimer.getParamTime());
    }
    
    
    public boolean checkFieldContents() {
        if (!timeInputPanel.checkFieldContents()) return false;
    		
    	return true;
    }
    
    
    /**
     * 响应cobUnit的LISTENER,
     * 换算数据
     * @param event
     */
    protected void cobUnit_ItemStateChanged(ItemEvent event) {
    	// Both the deselect and the select event of one change read the current selection, so both
    	// convert into the new unit. The panel switches units first, and the converted values are
    	// then stored in the selected unit object.
    	JComboBox c = (JComboBox)event.getSource();
    	TimeUnit selectedItem=(TimeUnit)c.getSelectedItem();
    	String newValue = selectedItem.getUnitKey();
    	timeInputPanel.changeTimeUnit(newValue);
    	selectedItem.setTime(
    			timeInputPanel.getHighValue(),
				timeInputPanel.getLowValue());
    	this.firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null,selectedItem);
    }
    
    
    /**
     * 创建后给定初值
     *
     */
    public void setValue(int highValue, int lowValue, String unitKey){
        // A null unitKey leaves the unit as it is; the combo selection is not touched.
        timeInputPanel.highValueSpinner.setValue(highValue);
        timeInputPanel.lowValueSpinner.setValue(lowValue);
        if (unitKey != null) {
            timeInputPanel.changeTimeUnit(unitKey);
        }
    }
    
    
    /**
     * 一些getXX
     *
     */
    public final Timer getTimer() {
        return fTimer;
    }
    
    public final String getTimeUnitKey() {
        return ((TimeUnit) cobUnit.getSelectedItem()).getUnitKey();
    }
   
    
    public void loadFieldContents() {
		
		timeInputPanel.loadFieldContents(fTimer.getParamTime());
		
       // Relies on the combo model having been built by setTimer from the same unit array in the
       // same order. No break; with no match the selection is kept.
       TimeUnit[] timeUnits = fTimer.getNoReferAvailableTimeUnits();
        for (int i = 0; i < timeUnits.length; i++){
           if (timeUnits[i].getUnitKey().equals(fTimer.getParamTime().getUnitKey())) {
               cobUnit.setSelectedIndex(i);
           }
       }
    }
 
    /**
     * 按给定的时间对象加载数值和时间单位
     * @param timeObject
     */
    public void loadFieldContents(TimeUnit timeObject) {
        timeInputPanel.loadFieldContents(timeObject);
 
        TimeUnit[] timeUnits = fTimer.getNoReferAvailableTimeUnits();
        for (int i = 0; i < timeUnits.length; i++){
           if (timeUnits[i].getUnitKey().equals(timeObject.getUnitKey())) {
               cobUnit.setSelectedIndex(i);
           }
       }
    }
    
    public synchronized void removeNotify() {
        	if (lSymItem != null) {
    			cobUnit.removeItemListener(lSymItem);
    			lSymItem = null;
    		}
    		super.removeNotify();
    		isAdded = false;
    }
    
    
    public void setLabels(){
    }
    
    // Unlike the titled panel, the timer's name is not shown. The new model selects its first unit
    // until loadFieldContents picks the timer's own.
    public final void setTimer(Timer timer) {
        fTimer = timer;
       
		// 选择Timer，得刷新加载时间单位
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(fTimer.getNoReferAvailableTimeUnits());
        
        cobUnit.setModel(comboBoxModel);
    }
    
    /**
     * 数据写回
     *
     */
    public void storeFieldContents() {
        // Without a Timer nothing is stored; otherwise the time is reset to zero in the selected
        // unit, then filled from the spinners.
        if (fTimer != null) {
            fTimer.setParamTime(0,0,((TimeUnit)cobUnit.getSelectedItem()).getUnitKey());
            timeInputPanel.storeFieldContents(fTimer.getParamTime());
        }
    }
    public void addPropertyChangeListener(String string,
            PropertyChangeListener listener) {
        super.addPropertyChangeListener(string,listener);
    }
}
