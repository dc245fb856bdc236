/*
 * Edits a sampling-duration parameter item with a numeric spinner and a unit combo. Combo indices
 * 0 to 3 hold Days, Hours, Minutes and Seconds, and 4 minus the index gives the time-base key 4 to
 * 1 used throughout. When editing starts, the item's current TimeBase is loaded into both controls
 * and kept. getCellEditorValue always stores a new TimeBase and fires the parameter-set event.
 * stopCellEditing stores it too, but fires only if the time or the unit content changed. Changing
 * the unit resets the spinner's maximum.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TimeBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * 抽样次数单元项编辑器类。 <p>
 */
public class SamplingNumberDisplayCellEditor extends ParameterItemDisplayCellEditor {
	protected JPanel fEditorComponent = new JPanel();

	private JComboBox fTimeBase;

	private LogoDisplayEditableNumericSpinner fValue;

	private String fIdentifier;

	/**
	 * Holds the value that was in place when editing started; stopCellEditing compares against it.
	 */
	private TimeBase formerBase;

	/**
	 * 创建新的 SamplingNumberDisplayCellEditor 实例.
	 */
	public SamplingNumberDisplayCellEditor() {
		fEditorComponent.setLayout(new BorderLayout());
		fEditorComponent.setFocusCycleRoot(true);
		fTimeBase = new JComboBox();
		fValue = new LogoDisplayEditableNumericSpinner();
		// The minimum of 1 keeps a sample count of zero from being entered.
		fValue.setMin(1);
		fEditorComponent.add(fValue, BorderLayout.WEST);
		fEditorComponent.add(fTimeBase, BorderLayout.CENTER);
		fTimeBase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( e.getSource() == fTimeBase ) {
					// Picking "Hours", index 1, gives key 3, so the spinner maximum becomes the
					// hour limit.
					setMaxSample(4 - fTimeBase.getSelectedIndex(), fValue.getValue());
				}
			}
		});
	}

	/**
	 * Gets the CellEditorValue attribute of the SamplingNumberDisplayCellEditor object.
	 * @return The CellEditorValue value
	 */
	public Object getCellEditorValue() {
		TimeBase timeBase = new TimeBase();
		// A new TimeBase is built on every call, and the item's value is replaced, not changed in
		// place.
		timeBase.setTimeBaseKey(4 - fTimeBase.getSelectedIndex());
		timeBase.setTime(fValue.getValue());
		fParameterItem.setValue(timeBase);
		// Unlike stopCellEditing, this fires the event even when nothing changed.
		fParameterItem.getParameter().fireParameterSetEvent();
		return fParameterItem;
	}

	/**
	 * 停止CellEditing，设置参数项；值有变化时触发参数设置事件。
	 * @return 总是返回false
	 */
	public boolean stopCellEditing() {
		TimeBase timeBase = new TimeBase();
		timeBase.setTimeBaseKey(4 - fTimeBase.getSelectedIndex());
		timeBase.setTime(fValue.getValue());
		fParameterItem.setValue(timeBase);

		// The event fires only if the count differs or the unit content is not equal to the one
		// seen when editing began.
		if ( (formerBase.getTime() != timeBase.getTime()) ||
			(!formerBase.getTimeBaseContent().equals(timeBase.getTimeBaseContent())) )
			fParameterItem.getParameter().fireParameterSetEvent();

		// Returns false whether or not anything was stored.
		return false;

	}

	/**
	 * 获取DisplayCellEditor (override super method)。
	 * @param logoDisplay 逻辑显示
	 * @param displayElement 显示元素
	 * @param isSelected 选中时
	 * @param row 行
	 * @param column 列
	 * @return Component
	 */
	public Component getDisplayCellEditorComponent(final LogoDisplay logoDisplay, Object displayElement,
		boolean isSelected, int row, int column) {
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
		if ( null != fParameterItem ) {
			fIdentifier = ((ParameterItem) displayElement).getIdentifier();
			fEditorComponent.setToolTipText(fIdentifier);
			// A fresh model is installed each time editing starts, in the index order that the
			// 4-minus-index key mapping relies on.
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement("Days");
			model.addElement("Hours");
			model.addElement("Minutes");
			model.addElement("Seconds");
			fTimeBase.setModel(model);
			TimeBase timeBase = (TimeBase) fParameterItem.getValue();
			formerBase = timeBase;
			System.out.println(timeBase.getTimeBaseContent());
			// The saved content must equal one of the four labels to be selected. Otherwise the
			// non-editable combo keeps its current item.
			fTimeBase.setSelectedItem(timeBase.getTimeBaseContent());
			fValue.setValue(timeBase.getTime());
		}
		return fEditorComponent;
	}

	/**
	 * 返回此单元项编辑器是否可编辑。
	 * @param anEvent 事件。
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	/**
	 * 设置最大采样次数。
	 * @param timeBasekey 时间基准键（1:秒，2:分，3:时，4:天）
	 * @param sampleTime 采样时间
	 */
	public void setMaxSample(int timeBasekey, int sampleTime) {
		int maxTime = 0;
		switch ( timeBasekey ) {
		case 1:
			maxTime = AverageValueParameter.MAX_TIME_VALUE_SECOND;
			break;
		case 2:
			maxTime = AverageValueParameter.MAX_TIME_VALUE_MINITUE;
			break;
		case 3:
			maxTime = AverageValueParameter.MAX_TIME_VALUE_HOUR;
			break;
		case 4:
			maxTime = AverageValueParameter.MAX_TIME_VALUE_DAY;
			break;
		default:
			break;
		}
		// An unknown key leaves the maximum at 0.
		fValue.setMax(maxTime);
	}
}
