/*
 * Dialog panel for setting up a ScaleTimeDisplayElement. The constructor builds an
 * ActualValueSelectionPanel for picking a parameter item and adds a time base label and combo box
 * to it as a third row. loadFieldContents copies the element's item and time base into the
 * controls. storeFieldContents copies the chosen item and the key of the chosen TimeBase back into
 * the element. checkFieldContents only accepts the panel once an item has been picked.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.panel.StopWatchPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScaleTimeSettingPanel extends DataInputPanel{

	private static final long serialVersionUID = 1L;

	private WiringDiagram fWD;
	
	private ActualValueSelectionPanel paramSelectPanel;
	
	private ScaleTimeDisplayElement fScaleTime;
	
	private JComboBox fTimeBaseCombo = null;
	
	public ScaleTimeSettingPanel(WiringDiagram wd, ScaleTimeDisplayElement scaleTime) {
		super();
		
		fWD = wd;
		fScaleTime = scaleTime;
		
		initialize();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setName(Language.getString("dialog.parameter.message.setScaleTimeTitle", "ScaleTime Setting"));

		// setSize runs after setBounds, so the panel ends up 280 by 300 at origin 0,0.
		this.setBounds(0,0,600,400);
		this.setLayout(new BorderLayout());
		this.setSize(280,300);
		this.add(this.getBarSelectPanel(), java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Calling this again would add a second label and combo box to the same selection panel,
	 * because only the selection panel itself is created once; initialize calls it a single time.
	 */
	private JPanel getBarSelectPanel() {
		if (null == paramSelectPanel) {
			paramSelectPanel = new ActualValueSelectionPanel(fWD);
		}

		JLabel timeBaseLabel = new JLabel(Language.getString("dialog.parameter.stopwatch.timebase", "Time base")+": ");
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Row 2 puts the time base controls below the rows the selection panel already uses. The
		// label sits in column 0 and the combo box in column 1, which gets twice the horizontal
		// weight.
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 4, 0, 4);

		paramSelectPanel.add(timeBaseLabel, gbc);
		
		fTimeBaseCombo = new JComboBox();
		// The combo box lists TimeBase objects and not strings, so the code converts between combo
		// entries and element codes through getTimeBaseKey.
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(TimeBase.getDefaultTimeBases());
		fTimeBaseCombo.setModel(comboBoxModel);
		fTimeBaseCombo.setRenderer(new StopWatchPanel.TimeBaseListCellRender());
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 2.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 0, 0, 4);

		paramSelectPanel.add(fTimeBaseCombo, gbc);
		return paramSelectPanel;
	}

	public boolean isAvailable() {
		// paramSelectPanel already exists by now, because the constructor builds it through
		// initialize.
		return paramSelectPanel.isAvailable();
	}

	/**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkFieldContents()
	 */
	public boolean checkFieldContents() {
		return paramSelectPanel.getParameterItem() != null;
	}
	
	/**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
	 */
	public void loadFieldContents() throws ProgramException {
		paramSelectPanel.setParameterItem(fScaleTime.getParameterItem());
		ComboBoxModel comboBoxModel = fTimeBaseCombo.getModel();
		int modelSize = comboBoxModel.getSize();
		// The loop selects the last entry whose key matches the element's time base; if no entry
		// matches, the combo box keeps its previous selection.
		for(int i = 0; i < modelSize; i++){
			if(((TimeBase)comboBoxModel.getElementAt(i)).getTimeBaseKey() == fScaleTime.getTimeBase())
				fTimeBaseCombo.setSelectedIndex(i);
		}
	}
	
	/**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	
	public void storeFieldContents() {
		fScaleTime.setParameterItem(paramSelectPanel.getParameterItem());
		fScaleTime.setTimeBase(((TimeBase)fTimeBaseCombo.getSelectedItem()).getTimeBaseKey());
	}
}
