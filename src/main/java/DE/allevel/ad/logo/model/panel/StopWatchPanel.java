/*
 * Adds a time-base selector to the inherited protection settings of a stop-watch parameter. The
 * combo box holds the default time bases, and loading selects the entry whose key matches the
 * parameter's output time base. checkChanged and storeFieldContents compare and write only that
 * key, and a renderer shows each entry by its toString text.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class StopWatchPanel extends AbstractProtectionPanel
{
	/*------------------------------------------------------------------------
	  Constants
	  ------------------------------------------------------------------------*/

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7053686366882143810L;

	
	/*------------------------------------------------------------------------
	  Members
	  ------------------------------------------------------------------------*/

	/**
	 * The time base combo box
	 */
	private JComboBox fTimeBaseCombo = null;
	
	
	/*------------------------------------------------------------------------
	  Constructors
	  ------------------------------------------------------------------------*/

	public StopWatchPanel(java.util.Vector panels, 
			Parameter parameterReference, 
			boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);

		// create the label
		JLabel timeBaseLabel = new JLabel(Language.getString("dialog.parameter.stopwatch.timebase", "Time base") + ":");

		// create the time base combo box
		fTimeBaseCombo = new JComboBox();
		// The list is fixed to the default time bases; if the stored key is not among them,
		// loading leaves the combo's selection unchanged.
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(TimeBase.getDefaultTimeBases());
		fTimeBaseCombo.setModel(comboBoxModel);
		fTimeBaseCombo.setRenderer(new TimeBaseListCellRender());
		// Five raster cells wide.
		fTimeBaseCombo.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
		
		// create a horizontal raster panel for the two objects
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		// Two raster gaps pad the label and combo on each side.
		contentPanel.addHorizontalRasterGaps(2);
		contentPanel.add(timeBaseLabel);
		contentPanel.add(fTimeBaseCombo);
		contentPanel.addHorizontalRasterGaps(2);

		// add to the parameter pane
		addParameterPane(contentPanel);
	}
	
	
	/*------------------------------------------------------------------------
	  Methods
	  ------------------------------------------------------------------------*/

	/**
	 * @see AbstractProtectionPanel#loadFieldContents()
	 */
	public void loadFieldContents()
	{
		super.loadFieldContents();
		
		// update the combo box
		ComboBoxModel comboBoxModel = fTimeBaseCombo.getModel();
		// Matches by key rather than by object, so an equal time base held by the parameter still
		// selects its list entry; the first match wins.
		int modelSize = comboBoxModel.getSize();
		for(int i = 0; i < modelSize; i++)
		{
			if(((TimeBase) comboBoxModel.getElementAt(i)).getTimeBaseKey() 
					== ((StopWatchParameter) fParameterReference).getOutputTimeBase().getTimeBaseKey())
			{
				fTimeBaseCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	
	/**
	 * @see AbstractProtectionPanel#checkChanged()
	 */
	public boolean checkChanged()
	{
		// The time base is compared before the inherited settings; either difference counts as a
		// change.
		if(((StopWatchParameter) fParameterReference).getOutputTimeBase().getTimeBaseKey() 
				!= ((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey())
		{
			return true;					
		}

		return super.checkChanged();
	}

	
	/**
	 * @see AbstractProtectionPanel#storeFieldContents()
	 */
	public void storeFieldContents()
	{
		// Inherited settings are stored first, then only the key is copied into the parameter's
		// existing output time base object.
		super.storeFieldContents();
		
		// store the new time base
		((StopWatchParameter) fParameterReference).getOutputTimeBase().setTimeBaseKey(((TimeBase) fTimeBaseCombo.getSelectedItem()).getTimeBaseKey());
				
		// In simulation mode the parameter is reset after its time base has been stored.
		if(fSimulationMode)
			((StopWatchParameter) fParameterReference).resetParmeter();
	}

	
	/*------------------------------------------------------------------------
	  Interne Klassen
	  ------------------------------------------------------------------------*/

	public static class TimeBaseListCellRender extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		//set the text from the object
		public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The superclass call applies the colors and border for the selection and focus state;
			// only the text is then replaced with the entry's toString.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			setText(value.toString());
			
			return this;
		}
	}
}
