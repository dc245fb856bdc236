/*
 * Edits a scale-time display element: the user picks a parameter through an
 * ActualValueSelectionPanel and a time base from a combo box filled with the default time bases.
 * loadFieldContents copies the element's parameter item into the selection panel and selects the
 * combo entry whose key equals the element's time base. storeFieldContents writes both values
 * back. checkFieldContents accepts input only when a parameter item is chosen, and isAvailable
 * defers to the selection panel.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.panel.StopWatchPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 ScaleTimeSettingPanel fuegt der Parameterauswahl eine ComboBox hinzu fuer die Einstellung des Parameters TimeBase.
 */
public class ScaleTimeSettingPanel extends DataInputPanel
{
	private static final long serialVersionUID = 1L;
	private WiringDiagram fWD;
	private ActualValueSelectionPanel paramSelectPanel;
	private ScaleTimeDisplayElement fScaleTime;

	/**
	 * Created in getBarSelectPanel; load and store use it directly, so the constructor must have
	 * run initialize first.
	 */
	private JComboBox fTimeBaseCombo = null;

	public ScaleTimeSettingPanel(WiringDiagram wd, ScaleTimeDisplayElement scaleTime)
	{
		fWD = wd;
		fScaleTime = scaleTime;
		initialize();
	}

	private void initialize()
	{
		setName(Language.getString("dialog.parameter.message.setScaleTimeTitle", "ScaleTime Setting"));
		setLayout(new BorderLayout());
		add(getBarSelectPanel(), BorderLayout.CENTER);
	}

	private JPanel getBarSelectPanel()
	{
		// Only the selection panel is reused across calls; the block below builds a new label,
		// combo and layout every time and reassigns fTimeBaseCombo.
		if (null == paramSelectPanel)
			paramSelectPanel = new ActualValueSelectionPanel(fWD);
		{
			JLabel timeBaseLabel = new JLabel(Language.getString("dialog.parameter.stopwatch.timebase", "Time base") + ": ");
			timeBaseLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));

			fTimeBaseCombo = new JComboBox();
			fTimeBaseCombo.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_COMOBOX_HEIGHT));
			// The entries are TimeBase objects; load and store cast them back and compare or store
			// their getTimeBaseKey values.
			DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(TimeBase.getDefaultTimeBases());
			fTimeBaseCombo.setModel(comboBoxModel);
			fTimeBaseCombo.setRenderer(new StopWatchPanel.TimeBaseListCellRender());

			HorizontalRasterPanel timePanel = new HorizontalRasterPanel();
			timePanel.add(timeBaseLabel);
			timePanel.add(fTimeBaseCombo);

			VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
			verticalRasterPanel.addVerticalRasterGap();
			verticalRasterPanel.add(paramSelectPanel);
			verticalRasterPanel.add(timePanel);
			// The whole block is fixed at 15 by 5 raster units.
			verticalRasterPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.RASTER_SIZE * 5));
			return verticalRasterPanel;
		}
	}

	public boolean isAvailable()
	{
		return paramSelectPanel.isAvailable();
	}

	public boolean checkFieldContents()
	{
		return paramSelectPanel.getParameterItem() != null;
	}

	public void loadFieldContents() throws ProgramException
	{
		paramSelectPanel.setParameterItem(fScaleTime.getParameterItem());

		ComboBoxModel comboBoxModel = fTimeBaseCombo.getModel();
		int modelSize = comboBoxModel.getSize();
		// Every entry is checked; when several share the key the last match wins, and when none
		// matches the combo keeps its current selection, initially the model's first item.
		for (int i = 0; i < modelSize; i++)
		{
			if (((TimeBase)comboBoxModel.getElementAt(i)).getTimeBaseKey() == fScaleTime.getTimeBase())
				fTimeBaseCombo.setSelectedIndex(i);
		}
	}

	public void storeFieldContents()
	{
		fScaleTime.setParameterItem(paramSelectPanel.getParameterItem());
		// The element receives the key of the selected entry, not the TimeBase object, so this
		// relies on an entry being selected.
		fScaleTime.setTimeBase(((TimeBase)fTimeBaseCombo.getSelectedItem()).getTimeBaseKey());
	}
}
