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
 * Here the User can choose whether 2 or 4 AIs are used.
 */
public class AnalogInputArrangePanel extends DataInputPanel
{
    /** Serial Version UID */
    private static final long serialVersionUID = 1L;

    /** Label for the first AI table */
    private JLabel flblType1;

    /** Combobox for the first AI Table */
    private JComboBox fType1;

    /** Model with the current Settings */
    private PropertiesIfc fModel;

    /**
     * Constructor.
     * @param model
     */
    public AnalogInputArrangePanel(PropertiesIfc model) {
        super();
        this.fModel = model;
        // Initialize all components
        initialize();
    }

    /**
     * Indicates if any value was changed
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
     */
    public boolean checkChanged() {
        // This reports a change on every call, whatever the combo box shows.
        return true;
    }

    /**
     * Transfer the values from the model to the view
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() {
        // The stored AI position is used directly as the combo index: 0 selects '2 AIs' and 1
        // selects '4 AIs'. Any other model value makes setSelectedIndex throw
        // IllegalArgumentException.
        this.fType1.setSelectedIndex(this.fModel.getAIPosition());
    }

    /**
     * Transfer the values back from the view to the model
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        // The index is written back unchanged, so the model receives 0 or 1. fillComboBox
        // preselects entry 0, so nothing is ever unselected here.
        this.fModel.setAIPosition(this.fType1.getSelectedIndex());
    }

    /**
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    @Override
    public String getTitle() {
        return Language.getString("AnalogInputPanel.configAI","AI3 and AI4 Position"); //$NON-NLS-1$
    }

    /**
     * Creating the view components
     */
    private void initialize()  {
        
        GridBagConstraints gbc; // Used for the fieldform creating

        // The grid panel sits in CENTER so it takes all the space this panel gets.
        setLayout(new BorderLayout());
        
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridBagLayout());
        this.add(inputPanel, BorderLayout.CENTER);

        //---------------------------
        //---- First combo box -----
        //---------------------------

        // Description label for the first combo box
        this.flblType1 = new JLabel();
        this.flblType1.setText(Language.getString("AnalogInputPanel.functionExplain", "2 AIs or 4 AIs?")); //$NON-NLS-1$
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Only the label column has weight, so spare width goes to the label and the combo box
        // keeps its preferred size at the right.
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new java.awt.Insets(5, 15, 5, 5);
        inputPanel.add(this.flblType1, gbc);
        System.out.println(this.flblType1.getParent().getSize().width);

        // Combo box for the first AI table
        this.fType1 = new JComboBox<>();
        // The item order set here must match the model's index meaning.
        this.fillComboBox(this.fType1);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        inputPanel.add(this.fType1, gbc);
        
    }

    /** @see DataInputPanel#setLabels() */
    public void setLabels() {
        // The component name follows the localized title, so it changes with the language.
        this.setName(this.getTitle());
    }
    
    /**
     * Static filling of the combo boxes.
     * Entry 0 is '2 AIs', Entry 1 is '4 AIs'.
     * Default value is '2 AIs'. 
     */
    private void fillComboBox(JComboBox cob)
    {
        cob.addItem(Language.getString("AnalogInputPanel.positionLable1", "2 AIs")); //$NON-NLS-1$
        cob.addItem(Language.getString("AnalogInputPanel.positionLable2", "4 AIs")); //$NON-NLS-1$
        // Preselecting entry 0 makes '2 AIs' the value shown before loadFieldContents runs.
        cob.setSelectedIndex(0);
    }


}
