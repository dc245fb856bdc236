package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for choosing the output value when En='0':
 *
 * 0 or Last Value
 * 
 */
 public class EnOutputOptionsPanel extends DataInputPanel
 {
 	/**
 	 * Reference to analog parameter. Holds the selected En output option.
 	 */
 	private Analog fAnalog;
 												  
 	/**
 	 * Displays text describing that the options apply when En='0'
 	 */
 	private JLabel fLblDescription;
 						 
	
	
 	/**
 	 * Spinner for setting decimal places.
 	 */
 	private EditableNumericSpinner fDecimalPlacesSpinner;
 	
	/**
	 * Label for a preview of the value.
	 */
	private JLabel fLblPreview;

 	/**
 	 * Checks if the spinner contents are valid by using EditableNumericSpinner's check.
 	 *
 	 */
 	private class DecimalPlacesSpinnerHandler implements NumericSpinnerListener
 	{
 		public void spinnerChanged(SpinnerChangedEvent se)
 		{
 			if (fDecimalPlacesSpinner.checkValue(true))
 			{
 			}
 		}
 	}
 	
 	// help variable holding which option was selected
 	private int optionID;
 	private JRadioButton options[];
 	 
 	/**
 	 * The labels are also the button commands, and actionPerformed maps a command back to its
 	 * index, so they must stay distinct. The localized text is read once, when the panel is
 	 * created.
 	 */
 	private String optionLabels[] = {
 						"0"
 						,Language.getString("dialog.parameter.analogMaths.lastValue", "Last Value")
 						};
  
	/** A card panel which holds the description label.
	 */
	protected JPanel fInputPanel;
	/** The CardLayout manager which controls the input panel.
	 */
	protected CardLayout fInputManager;
 		
 	/**
 	 * Constructor.
 	 */
 	public EnOutputOptionsPanel()
 	{
 		initComponents();
 	}
 	
 	/**
 	 * Initializes the GUI components.
 	 */
 	private void initComponents()
 	{
			setLayout(new GridBagLayout());

			// create the input panel and the CardLayout controlling it
			fInputManager = new CardLayout(1, 1);
			fInputPanel = new JPanel(fInputManager);
			add(fInputPanel);
// creates the first (left) column containing the description label
			JPanel intPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			// "Value" is the only card, so it is always the one shown.
			fInputPanel.add(intPanel, "Value");
			fLblDescription = new JLabel("   " +Language.getString("dialog.parameter.analogMaths.lastValuePre","When En='0', output is") + " " );
			intPanel.add(fLblDescription);

			Action[] action = new Action[2];
			ButtonGroup optionsGroup = new ButtonGroup();
			// Sized to match optionLabels; adding an option means growing both arrays and the
			// action array.
			options = new JRadioButton[2];
				
			for(int i = 0; i < options.length; i++)
			{
				action[i] = new AbstractAction(optionLabels[i])
				{
					public void actionPerformed(ActionEvent evt)
					{	
					// find out which option was selected und set the optionID accordingly
						for (int j = 0; j < optionLabels.length; j++)
						{
							// Without an explicit command, the event carries the button text,
							// which here is the label.
							if (evt.getActionCommand().equals(optionLabels[j]))
							{
								setOptionID(j);
								break;
							}
						}
					}
				};
				
				options[i] = new JRadioButton(action[i]);
				optionsGroup.add(options[i]);
				add(options[i]);
			}
			// Default selection until loadFieldContents applies the stored option.
			setOptionID(0);
			options[0].setSelected(true);
		
 	}
 	
 	/**
 	 * Set label text.
 	 */
 	public void setLabels()
 	{
		fLblDescription.setText(Language.getString("dialog.parameter.analogTrigger.decimalPlaces", "Decimal places:"));
	}
	
		/**
	 * Sets the ID of the selected option. Option ID is an int corresponding to position in optionLabels. 
 	 */
	public void setOptionID(int optionID)
	{
		this.optionID = optionID;
	}
	
	/**
	 * Get the ID of the selected option.
	 */
	public int getOptionID()
	{
		return optionID;
	}

 	/**
 	 * Check contents of spinner.
 	 * @return true if value check was successful
 	 */
 	public boolean checkFieldContents() 
 	{
 		return fDecimalPlacesSpinner == null || fDecimalPlacesSpinner.checkValue(true);
 	}
 		
 	/**
 	 * Check if parameter changed in dialog compared to current parameter.
 	 * @return true if stored value and current value in dialog are different
 	 */
 	public boolean checkChanged()
 	{
 		// Requires setAnalog with an AnalogMathsParameter; only load and store check for a null
 		// reference.
 		return ((AnalogMathsParameter)fAnalog).getEnOutputOptionID() != optionID;
 	}

	/**
	 * Sets the analog block parameter used as source of information about the En output option.
	 * Must be called before the panel is used.
	 */
	public void setAnalog(Analog analog) 
	{
		fAnalog = analog;
	}
 	
 	/**
 	 * Loads the saved option into the panel.
 	 */
 	public void loadFieldContents() 
 	{
 		if (fAnalog == null)
 			throw new IllegalStateException("Before a EnOutputOptionsPanel can be use a Reference to an Analog block must be set with 'setAnalog'");
		// setSelected below fires no action event, so optionID must be set directly.
		setOptionID(((AnalogMathsParameter)fAnalog).getEnOutputOptionID());
		// The stored ID must be 0 or 1, or indexing options throws ArrayIndexOutOfBoundsException.
		options[((AnalogMathsParameter)fAnalog).getEnOutputOptionID()].setSelected(true);
 	}

	/**
	 * Saves the selected option.
	 */
	public void storeFieldContents() 
	{
		if (fAnalog == null)
			throw new IllegalStateException("Before using a EnOutputOptionsPanel you have to set a reference to an AnalogBlockParameter with 'setAnalog'");

		((AnalogMathsParameter)fAnalog).setEnOutputOptionID(optionID);
	}
}
