/*
 * Shows one row per analog output, each with a label and a combo box offering two range types, and
 * copies the chosen types to and from the properties model. The constructor builds the rows once,
 * sizing them from the hardware, and names each combo "AQ1", "AQ2" and so on. That name is the key
 * passed to getAQType and setAQType, and the combo's selected index is the value stored.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AnalogOutputTypePanel extends DataInputPanel {
    /**
     * Define serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Propertiesifc is an model and also an interface.
     */
    private PropertiesIfc fModel;
    
    /**
     * The list of AQ's type
     */
    private List<JComboBox> fTypeList;
    
    /**
     * Hardware is an model and also an interface.
     */
    private Hardware fHardware;

    /**
     * Constructor for AnalogOutputTypePanel, initialize the params.
     * @param model Propertiesifc is an model and also an interface.
     * @param hardware Hardware is an model and also an interface.
     */
    public AnalogOutputTypePanel(PropertiesIfc model, Hardware hardware) {
        // The model and hardware must be set before initialize runs, because initialize reads the
        // row count from fHardware.
        fModel = model;
        fHardware = hardware;
        fTypeList = new ArrayList<JComboBox>();
        initialize();
    }

    /**
     * @see DataInputPanel#checkChanged
     *
     * @return True
     */
    public boolean checkChanged() {
        // Always true, so the panel counts as changed even when nothing was edited.
        return true;
    }


    /**
     * @see DataInputPanel#loadFieldContents
     */
    public void loadFieldContents() {
		for( int i = 0; i < fTypeList.size(); i++)
			{
				JComboBox fType = fTypeList.get(i);
				// The stored type is used directly as the list index, where 0 is Normal and 1 is
				// 4-20mA. A value outside the two items makes setSelectedIndex throw
				// IllegalArgumentException.
				fType.setSelectedIndex(fModel.getAQType (fType.getName()));									
			}
    }

    /**
     * @see DataInputPanel#storeFieldContents
     */
    public void storeFieldContents() {
        for( int i = 0; i < fTypeList.size(); i++)
			{
				JComboBox fType = fTypeList.get(i);
				// Mirrors loadFieldContents and writes each index back under the same "AQn" key.
				fModel.setAQType (fType.getName(), fType.getSelectedIndex());									
			}
    }

    /**
     * @see DataInputPanel#getTitle
     *      
     * @return Language string
     */
    public String getTitle() {
        return Language.getString("AnalogOutputTypePanel.title",
                                  "Analog Output Range");
    }

    /**
     * initialize the layout
     */
    private void initialize() {
        setLayout(new BorderLayout());

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        add(inputPanel, BorderLayout.CENTER);
        
        // The row count comes from the RES_ANALOG_OUT entry of the hardware resources; a count of
        // zero leaves the panel empty.
        int maxAQnum = fHardware.getMaxResources()[LogoConstants.RES_ANALOG_OUT];

        // Create label and type combo box for each AQ
        for(int i = 0; i < maxAQnum; i++)
        	{
		        JLabel lblType = new JLabel();
		        lblType.setText(Language.getString("AnalogOutputTypePanel.rangeLabel",
		                                           "AQ type", (i+1)));
		        gbc.gridx = 0;
		        // Each output gets its own grid row. For i = 2 the label gets argument 3, and the
		        // combo is named "AQ3".
		        gbc.gridy = i;
		        gbc.weightx = 1.0;
		        gbc.weighty = 0;
		        gbc.fill = GridBagConstraints.HORIZONTAL;
		        gbc.anchor = GridBagConstraints.WEST;
		        gbc.insets = new Insets(5, 15, 5, 5);
		        inputPanel.add(lblType, gbc);
		
		        JComboBox fType = new  JComboBox();
		        fillComboBox(fType);
		        // The combo keeps the fill, anchor and insets set for the label. Only the column
		        // and weightx change, so the label column takes any extra width.
		        gbc.gridx = 1;
		        gbc.gridy = i;
		        gbc.weightx = 0;
		        gbc.weighty = 0;
		        inputPanel.add(fType, gbc);
		        fTypeList.add(fType);
		        // This name must match the keys the model uses, since load and store look values
		        // up by it.
		        fType.setName("AQ" + (i+1));
        	}    

    }

    @Override
    public void setLabels() {
        setName(getTitle());
    }

    private void fillComboBox(JComboBox cob) {
        // The order of the items sets the stored values: Normal is stored as 0 and 4-20mA as 1.
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType1",
                                       "Normal"));
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType2",
                                       "4-20mA"));
        cob.setSelectedIndex(0);
    }


}
