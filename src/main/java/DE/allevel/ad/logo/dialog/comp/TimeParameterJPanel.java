/*
 * Titled raster group panel that edits a Timer's non-reference time: a TimeInputPanel holds the
 * numbers and a combo box offers the units from getNoReferAvailableTimeUnits. Spinner edits and
 * unit changes both write into the TimeUnit object currently selected in the combo and fire a
 * TIME_UNIT_CHANGE_EVENT_NAME property change carrying it. The combo's item listener is registered
 * in addNotify and removed in removeNotify, so unit changes are converted only while the panel is
 * displayed. setTimer must run before loadFieldContents, because loading selects combo entries by
 * their index in the timer's unit array.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings({"deprecation", "serial"})
public class TimeParameterJPanel extends RasterGroupPanel
{
    /**
     * 时间数值变化时写回当前时间单位并通知监听者
     */
    public class TimeInputListener implements NumericSpinnerListener {
        /**
         * Stores the spinner values into the selected unit object itself; with a null old value
         * the change event always fires for a non-null unit.
         */
        public void spinnerChanged(SpinnerChangedEvent se) {
            TimeUnit timeUnit = (TimeUnit) cobUnit.getSelectedItem();
            timeInputPanel.storeFieldContents(timeUnit);
            firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, timeUnit);
        }
    }
    
    // Stored by setTitle; the shown code does not read them back.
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
    // Same event name as TimeInputPanel, so listeners can register with either constant.
    public static String TIME_UNIT_CHANGE_EVENT_NAME =TimeInputPanel.TIME_UNIT_CHANGE_EVENT_NAME;
    
	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			if (event.getSource() == cobUnit)
				cobUnit_ItemStateChanged(event);
		}
	}
    
    public TimeParameterJPanel() {
        super(" ", " ");
		
        //加入水平状面板，通过Logo栅格风格显示
        getContentPane().setLayout(new RasterFlowLayout( new DefaultHorizontalRule() ) );

        HorizontalRasterPanel horiPanel=new HorizontalRasterPanel( );
        this.getContentPane().add(horiPanel);
        timeInputPanel = new TimeInputPanel();
        timeInputPanel.addValueChangedListener(new TimeInputListener());
        horiPanel.add(timeInputPanel);
        
        cobUnit = new JComboBox();
		cobUnit.setRequestFocusEnabled(false);
		cobUnit.setRenderer(new TimeUnitListCellRenderer());
		cobUnit.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 6,
				RasterConstants.JTEXT_COMOBOX_HEIGHT));
		horiPanel.add(cobUnit);
		
        this.add(horiPanel);
    }

    public TimeParameterJPanel(Timer tp) {
        this();
        setTimer(tp);
    }

	/**
	 * 加入到窗口时注册cobUnit的监听
	 */
	public synchronized void addNotify() {
		super.addNotify();
		// The null check keeps a repeated addNotify from registering a second listener;
		// removeNotify clears the field so the next addNotify registers again.
		if (lSymItem == null) {
			lSymItem = new SymItem();
			cobUnit.addItemListener(lSymItem);
		}
		isAdded = true;
	}
	
    // A different unit key counts as a change before the numbers are compared.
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
    	// A selection change sends both a deselect and a select event; each reads the combo's
    	// current selection, so both act on the new unit. The input panel is switched to that unit
    	// first, then its values are written into the unit object.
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
        // Sets the spinners directly; a null unitKey keeps the current unit, and the combo
        // selection is not changed.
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
		
       // Indexes into the array setTimer also used to fill the combo, so both must list units in
       // the same order. No break, and with no match the selection stays; while shown, a changed
       // selection triggers cobUnit_ItemStateChanged.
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
    
    // The title changes only for a non-empty timer name. DefaultComboBoxModel built from an array
    // selects its first unit, so a unit is selected until loadFieldContents picks the timer's own.
    public final void setTimer(Timer timer) {
        fTimer = timer;
        String timerName = fTimer.getName();
        if (timerName != null && timerName.length() > 0) {
        	updateTitle(timerName,timerName);
        }
        
		// 选择Timer，得刷新加载时间单位
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(fTimer.getNoReferAvailableTimeUnits());
        
        cobUnit.setModel(comboBoxModel);
    }
    
    public void setTitle(String titleKey, String defaultTitle){
        fTitleKey = titleKey;
        fDefaultTitle = defaultTitle;
        updateTitle(titleKey, defaultTitle );
    }
    
    
    /**
     * 数据写回
     *
     */
    public void storeFieldContents() {
        // Does nothing without a Timer; otherwise zeroes the time in the selected unit, then
        // writes the panel's values into it.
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
