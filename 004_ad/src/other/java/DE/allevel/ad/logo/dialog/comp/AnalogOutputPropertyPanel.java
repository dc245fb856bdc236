package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Fixed value panel for analog outputs to define the input range of the A-Q analog module.
 */
public class AnalogOutputPropertyPanel extends DataInputPanel
{
	private JCheckBox fLastValue;
	
	private PropertiesIfc fModel;
	private Hardware fHardware;
	
	/**
	 * Spinner elements to set the fixed value of analog output.
	 */
	private List<JSpinner> fFixedValueSpinnerList;
	
	/**
	 * The list of AQ's type
	 */
	private List<JComboBox> fTypeList;
	
	/**
	 * title for fixed value elements
	 */
	private List<JLabel> fFixedValueLabelList;
	
	/**
	 * are the stop value related elements available
	 */
	private boolean isAqStopValueAvailable;
	
	/**
	 * is the AQ type related elements available
	 */
	private boolean isAqTypeAvailable;
	
	/**
	 * fixed value title of Analog Output panel
	 */
	private JLabel fAqStopValueColTitle;
	
	/**
	 * AQ type title of Analog Output panel
	 */
	private JLabel fAqTypeColTitle;
	
	/**
	 * @param model
	 * 		The PropertiesIfc which contains the data information
	 * 
	 */
	public AnalogOutputPropertyPanel(PropertiesIfc model, Hardware hardware)
	{
		fModel = model;
		fHardware = hardware;
		fFixedValueSpinnerList = new ArrayList<JSpinner>();
		fFixedValueLabelList = new ArrayList<JLabel>();
		fTypeList = new ArrayList<JComboBox>();
		initialize();		
	}
	
	/**
	 * Initialize this panel.
	 */
	private void initialize()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		VerticalRasterPanel content = new VerticalRasterPanel();
		HorizontalRasterPanel hrp = new HorizontalRasterPanel();
		hrp.addHorizontalRasterGaps(1);
		
		fLastValue = new JCheckBox(Language.getString("analogOutputPanel.lastValue", "Use last value"));
		hrp.add(fLastValue);
		content.add(hrp);
		
		HorizontalRasterPanel childContent = new HorizontalRasterPanel();
		childContent.addHorizontalRasterGaps(1);

		MaskFormatter formatter = null;
	    try {
	        formatter = new MaskFormatter("##.00");
	    } catch (ParseException exc) { }
		
		// The number of AQ rows comes from this entry. Every list below gets exactly one element
		// per AQ, added in the same loop, so the lists share indices and sizes.
		int maxAQnum = fHardware.getMaxResources()[13];
		
		fAqTypeColTitle = new JLabel(Language.getString("AnalogOutputTypePanel.rangeLabelTitle", "Value Range Type"));
		fAqStopValueColTitle = new JLabel(Language.getString("analogOutputPanel.fixedValueLabelTitle", "value in stop mode"));
		VerticalRasterPanel column1 = new VerticalRasterPanel();
		VerticalRasterPanel column2 = new VerticalRasterPanel();
		VerticalRasterPanel column3 = new VerticalRasterPanel();
		column1.addVerticalRasterGap();
		column2.add(fAqTypeColTitle);
		column3.add(fAqStopValueColTitle);
			
		for(int i = 0; i < maxAQnum; i++)
			{
				JLabel aqNameLabel = new JLabel("AQ" + (i + 1));
				fFixedValueLabelList.add(aqNameLabel);
				column1.add(aqNameLabel);				
				
				
				JComboBox aqTypeCbx = new JComboBox();
				aqTypeCbx.setPreferredSize(new Dimension(120,20));
				fillComboBox(aqTypeCbx);
				// The name "AQn" is the key passed to the model getters and setters. The combo box
				// and the spinner of one output carry the same name.
				aqTypeCbx.setName("AQ" + (i + 1));
				fTypeList.add(aqTypeCbx);
				column2.add(aqTypeCbx);
				
				// The range is 0.0 to 10.0 in steps of 0.2, and checkFieldContents checks the same
				// bounds. Starting from 0.0 makes the value class Double, which the (Double) casts
				// in this class rely on.
				SpinnerNumberModel model = new SpinnerNumberModel(0.0, 0.0, 10.0, 0.2);				
				JSpinner aqFixValue = new JSpinner(model);
				aqFixValue.setPreferredSize(new Dimension(120,20));
				aqFixValue.setName("AQ" + (i + 1));
				JFormattedTextField formattedTextField = new JFormattedTextField(formatter);
				aqFixValue.setEditor(formattedTextField);
				
				// With at least two fraction digits and the separator always shown, 5 displays as
				// "5.00" and 0.2 as "0.20".
				JSpinner.NumberEditor ne = new JSpinner.NumberEditor(aqFixValue, "##.##");
                DecimalFormat decimalFormat = ne.getFormat();
                decimalFormat.setMinimumFractionDigits(2);
                decimalFormat.setDecimalSeparatorAlwaysShown(true);
                //Set the formatter factory using the model and format.
                JFormattedTextField.AbstractFormatterFactory texttField = new NumberFormatterFactory(model,
                                                                                            decimalFormat);
                // The factory hands the text field a LogoNumberEditorFormatter. That formatter
                // parses typed text to Double and reports open bounds, so typing is not rejected
                // against the 0..10 range.
                ne.getTextField().setFormatterFactory(texttField);
                // This editor replaces the formatted-field editor set just above, so the "##.##"
                // display is what the user sees.
                aqFixValue.setEditor(ne);
				                 
				aqFixValue.setToolTipText(Language.getString("analogOutputPanel.fixedValueTooltip", "0...10V"));
	    	    aqFixValue.setMinimumSize(new Dimension(100, aqFixValue.getHeight()));
				fFixedValueSpinnerList.add(aqFixValue);
			    column3.add(aqFixValue);
			}
		childContent.add(column1);
		childContent.addHorizontalRasterGaps(2);
		childContent.add(column2);
		childContent.addHorizontalRasterGaps(2);
		childContent.add(column3);
		content.add(childContent);
		
		add(content);
		
		// add listener to the checkbox
		fLastValue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setEnableDisable();
			}
		});
	}
	
	private void fillComboBox(JComboBox cob) {
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType1",
                                       "Normal"));
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType2",
                                       "4-20mA"));
        cob.setSelectedIndex(0);
    }
	
	
	public void setAQPropertiesAvailable(boolean aqStopAvailable, boolean aqTypeAvailable)
	{
		isAqStopValueAvailable = aqStopAvailable;
		isAqTypeAvailable = aqTypeAvailable;
		// The flags also gate loadFieldContents and storeFieldContents. Both are false until this
		// is called, so before then load and store do nothing.
		fAqStopValueColTitle.setEnabled(aqStopAvailable);
		fAqTypeColTitle.setEnabled(aqTypeAvailable);
		
		for(int i = 0; i < fFixedValueSpinnerList.size(); i++)
			{
				fFixedValueSpinnerList.get(i).setEnabled(aqStopAvailable);
				// The checkbox state is set inside the loop, so with zero AQ rows the checkbox is
				// left as it was.
				fLastValue.setEnabled(aqStopAvailable);
			}
		for( int i = 0; i <fTypeList.size(); i++)
			{
				fTypeList.get(i).setEnabled(aqTypeAvailable);
			}
		// AQ name labels are only ever disabled here, and only when both columns are unavailable.
		if(aqStopAvailable == false && aqTypeAvailable == false)
			{
				for(int i = 0; i< fFixedValueLabelList.size(); i++)
					{
						fFixedValueLabelList.get(i).setEnabled(aqStopAvailable);
					}
			}
	}
	
	public String getTitle()
	{
		return Language.getString("AnalogOutputPropertyPanel.title", "Analog Output Table");
	}

	public boolean checkChanged()
	{
		// The last-value state and the fixed values are compared, then the type combo boxes when
		// types are available.
		boolean result = false;
		// if last value state was changed, return directly
		if( fLastValue.isSelected() != fModel.getAnalogOutputLastValueStatus())
		{
			result = true;
		}
		else // if the last value state identical with model data,
		{
			// loop through all fixed values and compare them
			for( int i = 0; i < fFixedValueSpinnerList.size(); i++)
			{
				JSpinner spinner = fFixedValueSpinnerList.get(i);
				// This is an exact double comparison, so any difference in stored value reports a
				// change.
				if( ((Double)spinner.getValue()).doubleValue() != fModel.getAnalogOutputFixedValue(spinner.getName()) )
				{
					result = true;
					break;
				}
			}
		}
		if( !result && isAqTypeAvailable)
		{
			for( int i = 0; i < fTypeList.size(); i++)
			{
				JComboBox fType = fTypeList.get(i);
				if( fType.getSelectedIndex() != fModel.getAQType(fType.getName()) )
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean checkFieldContents()
	{
		// loop through all fixed values and check them
		for( int i=0; i<fFixedValueSpinnerList.size(); i++)
		{
			JSpinner spinner = fFixedValueSpinnerList.get(i);
			double value =((Double)spinner.getValue()).doubleValue();
			// This check is needed because SpinnerNumberModel.setValue does no bounds checking,
			// and the editor's formatter does not limit typed values. Checking stops at the first
			// spinner out of range and names it in the error.
			if( value < 0.0 || value > 10.0 )
			{
				String errorText = Language.getString("dialog.error.analogOutputProperty.aq", "Wrong value", spinner.getName() );
				new LogoError( this, errorText ).display();
				return false;
			}
		}
		return true;
	}

	public void loadFieldContents()
	{
		if(isAqStopValueAvailable == true)
			{
				// set the last value checkbox state
				fLastValue.setSelected( fModel.getAnalogOutputLastValueStatus() );
			
				// loop through all fixed values and set them
				for( int i = 0; i < fFixedValueSpinnerList.size(); i++)
					{
						JSpinner spFixedValue = fFixedValueSpinnerList.get(i);
						spFixedValue.setValue(new Double(fModel.getAnalogOutputFixedValue(spFixedValue.getName())));
					}
			
				// JCheckBox.setSelected fires no ActionEvent, so the listener does not run on
				// load. The spinners are enabled or disabled explicitly here instead.
				setEnableDisable();
			}
		if(isAqTypeAvailable == true)
			{
				for( int i = 0; i < fTypeList.size(); i++)
					{
						JComboBox fType = fTypeList.get(i);
						// The stored type is a combo index: 0 is Normal and 1 is 4-20mA.
						// setSelectedIndex throws IllegalArgumentException for values below -1 or
						// at least 2.
						fType.setSelectedIndex(fModel.getAQType (fType.getName()));
					}				
			}
	}

	public void storeFieldContents()
	{
		if(isAqStopValueAvailable == true)
			{
				// store the last value checkbox state
				fModel.setAnalogOutputLastValueStatus( fLastValue.isSelected() );
				
				// loop through all fixed values and store them
				for( int i = 0; i < fFixedValueSpinnerList.size(); i++)
					{
						JSpinner spFixedValue = fFixedValueSpinnerList.get(i);
						fModel.setAnalogOutputFixedValue( spFixedValue.getName(), (Double)spFixedValue.getValue() );
					}
			}
		if(isAqTypeAvailable == true)
			{
				for( int i = 0; i < fTypeList.size(); i++)
					{
						JComboBox fType = fTypeList.get(i);
						fModel.setAQType (fType.getName(), fType.getSelectedIndex());
					}
			}
	}
	
	/**
	 * Enable or disable the fixed analog output elements.
	 */
	private void setEnableDisable()
	{
		// A checked "last value" box disables every fixed-value spinner. The labels are not
		// touched.
		boolean enabledState = !(fLastValue.isSelected());
		// enable/disable the fixed values, depends on the checkbox state
		for( int i = 0; i < fFixedValueLabelList.size(); i++)
		{
			// This loop is bounded by the label list but indexes the spinner list. Both lists hold
			// one entry per AQ.
			fFixedValueSpinnerList.get(i).setEnabled( enabledState );
		}		 
	}
	
	/**
	 * @return the hardware
	 */
	public Hardware getHardware()
	{
		return fHardware;
	}

	/**
	 * @param hardware the hardware to set
	 */
	public void setHardware(Hardware hardware)
	{
		// The AQ rows are built once in the constructor, so a new hardware does not change their
		// number.
		fHardware = hardware;
	}
	
	/**
	 * Number formatter factory class.
	 */
	private class NumberFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {
		private SpinnerNumberModel fModel;
        private NumberFormat fFormat;
        
         /**
         * Sets formatter factory values
         * @param model spinner model
         * @param format number format
         */
        public NumberFormatterFactory(SpinnerNumberModel model,
                                      NumberFormat format) {
            fModel = model;
            fFormat = format;
        }

        /*
         * @see javax.swing.JFormattedTextField.AbstractFormatterFactory#getFormatter(javax.swing.JFormattedTextField)
         */
		public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
			// A new formatter is created on each request, and all of them share the spinner's
			// model.
			return new LogoNumberEditorFormatter(fModel, fFormat);
        }        
    }
	
	/**
	 * Number formatter class
	 */
	private class LogoNumberEditorFormatter extends NumberFormatter {
        private final SpinnerNumberModel model;

         /**
         * Sets number formatter values
         * @param model Spinner model
         * @param format Number format
         */
        LogoNumberEditorFormatter(SpinnerNumberModel model,
                                  NumberFormat format) {
            super(format);
            this.model = model;
            // The value class is taken from the model's current value (Double here), so committed
            // text becomes a Double.
            setValueClass(model.getValue().getClass());
        }

        /*
         * @see javax.swing.text.NumberFormatter#setMinimum(java.lang.Comparable)
         */
		public void setMinimum(Comparable min) {
            // Bounds set through the formatter go to the spinner model. The getters below do not
            // report them.
            model.setMinimum(min);
        }

        /*
         * @see javax.swing.text.NumberFormatter#getMinimum()
         */
		public Comparable getMinimum() {
            // An unbounded minimum and maximum keep the formatter from rejecting input while it is
            // being typed.
            return new Double(Double.NEGATIVE_INFINITY);
        }

        /*
         * @see javax.swing.text.NumberFormatter#setMaximum(java.lang.Comparable)
         */
		public void setMaximum(Comparable max) {
            model.setMaximum(max);
        }

        /*
         * @see javax.swing.text.NumberFormatter#getMaximum()
         */
		public Comparable getMaximum() {
            return new Double(Double.MAX_VALUE);
        }
    }
}
