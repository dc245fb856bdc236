package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Here the User can choose the Type for all the AO Values.
 */
public class AnalogOutputTypePanel extends DataInputPanel
{
    /** Serial Version UID */
    private static final long serialVersionUID = 1L;

    /** Label for the first AO table */
    private JLabel flblType1;

    /** Label for the second AO table */
    private JLabel flblType2;

    /** Combobox for the first AO Table */
    private JComboBox fType1;

    /** Combobox for the second AO Table */
    private JComboBox fType2;

    /** Model with the current Settings */
    private PropertiesIfc fModel;

    /**
     * Constructor.
     * @param model
     */
    public AnalogOutputTypePanel(PropertiesIfc model) {
        super();
        this.fModel = model;
        // Initialize all components
        initialize();
    }

    /**
     * Indicates if any value was changed
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
     */
    public boolean checkChanged()
    {
    	// This reports a change on every call, whatever the combo boxes show.
    	return true;
    }

    /**
     * Transfer the values from the model to the view
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() {
        // Each stored AQ type is the combo index: 0 is 'Normal' and 1 is '4-20mA'. Any other value
        // makes setSelectedIndex throw IllegalArgumentException.
        this.fType1.setSelectedIndex(this.fModel.getAQType1());
        this.fType2.setSelectedIndex(this.fModel.getAQType2());
    }

    /**
     * Transfer the values back from the view to the model
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        // The index is written back unchanged. Entry 0 is preselected, so neither combo box is
        // ever unselected.
        this.fModel.setAQType1(this.fType1.getSelectedIndex());
        this.fModel.setAQType2(this.fType2.getSelectedIndex());
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    @Override
    public String getTitle()
    {
    	return Language.getString("AnalogOutputTypePanel.title","Analog Output Range");
    }

    /**
     * Creating the view components
     */
    private void initialize()  {
        
        GridBagConstraints gbc; // Used for the fieldform creating

        setLayout(new BorderLayout());
        
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridBagLayout());
        this.add(inputPanel, BorderLayout.CENTER);

        //---------------------------
        //---- First combo box -----
        //---------------------------

        // Description label for the first combo box
        this.flblType1 = new JLabel();
        this.flblType1.setText(Language.getString("AnalogOutputTypePanel.rangeLabel1", "AQ1 type")); //$NON-NLS-1$
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // GridBagLayout gives each column the largest weight among its cells. Weight 1 here
        // therefore makes column 0 absorb spare width for both rows, and the AQ2 label does not
        // need its own weight.
        gbc.weightx = 1;
        gbc.weighty = 0;
        // Only the first label fills its cell horizontally. Both labels are anchored WEST, so both
        // stay left-aligned.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new java.awt.Insets(5, 15, 5, 5);
        inputPanel.add(this.flblType1, gbc);

        // Combo box for the first AO table
        this.fType1 = new JComboBox<>();
        this.fillComboBox(this.fType1);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        inputPanel.add(this.fType1, gbc);

        //-------------------------
        //---- Second combo box -----
        //-------------------------

        // Description label for the second combo box
        this.flblType2 = new JLabel();
        this.flblType2.setText(Language.getString("AnalogOutputTypePanel.rangeLabel2", "AQ2 type")); //$NON-NLS-1$
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new java.awt.Insets(5, 15, 5, 5);
        inputPanel.add(this.flblType2, gbc);

        // Combo box for the second AO table
        this.fType2 = new JComboBox<>();
        // Both combo boxes are filled the same way, so an index means the same type for AQ1 and
        // AQ2.
        this.fillComboBox(this.fType2);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.EAST;
        inputPanel.add(this.fType2, gbc);
        
    }

    /** @see DataInputPanel#setLabels() */
    public void setLabels()
    {
        // The component name follows the localized title.
        this.setName(this.getTitle());
    }
    
    /**
     * Static filling of the combo boxes.
     * Entry 0 is 'Normal', Entry 1 is '4-20mA'.
     * Default value is 'Normal'. 
     */
    private void fillComboBox(JComboBox cob)
    {
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType1", "Normal")); //$NON-NLS-1$
        cob.addItem(Language.getString("AnalogOutputTypePanel.rangeType2", "4-20mA")); //$NON-NLS-1$
        // Preselecting entry 0 makes 'Normal' the value shown before loadFieldContents runs.
        cob.setSelectedIndex(0);
    }


}
