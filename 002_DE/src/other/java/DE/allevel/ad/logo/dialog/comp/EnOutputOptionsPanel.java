package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Chooses what an analog maths block outputs when En=0. The chosen index is read from and written
 * to the AnalogMathsParameter passed to setAnalog.
 */
public class EnOutputOptionsPanel
    extends DataInputPanel
{
    /**
     * This inner class listens to changes of the decimal places spinner and
     * checks that the value is not out of bounds.
     */
    private class DecimalPlacesSpinnerHandler
        implements NumericSpinnerListener
    {
        public void spinnerChanged(SpinnerChangedEvent se)
        {
            if (fDecimalPlacesSpinner.checkValue(true))
            {
            }
        }
    }

    private Analog fAnalog;
    private JLabel fLblDescription;
    private EditableNumericSpinner fDecimalPlacesSpinner; //spinner
    private JLabel fLblPreview; //label for preview panel
    /**
     * Index into options and optionLabels, so 0 or 1.
     */
    private int optionID; //Before writing the chosen option ID to the model the current option ID is saved to optionID
    //RadioButton array and String array to create the User Interface: options for the output when En=0

    private JRadioButton[] options;

    //	constant Strings
    private String[] optionLabels ={ "0", Language.getString("dialog.parameter.analogMaths.lastValue", //0
                "Last Value")
            }; //Last Value
    protected JPanel fInputPanel;
    protected CardLayout fInputManager;

    /**
     * Create an EnOutputOptionsPanel
     */
    public EnOutputOptionsPanel()
    {
        initComponents();
    }

    /**
     * Init the panels and their gaps.
     *
     * Top		Description
     * Bottom	Option radio buttons
     */
    private void initComponents()
    {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); //gaps between panels

        HorizontalRasterPanel topHorizPanel = new HorizontalRasterPanel(); //topHorizontal containing InputPanel & intPanel
        topHorizPanel.addHorizontalRasterGap();

        // Card layout holding only the "Value" card.
        fInputManager = new CardLayout(0, 0);
        fInputPanel = new JPanel(fInputManager);
        topHorizPanel.add(fInputPanel);

        HorizontalRasterPanel intPanel = new HorizontalRasterPanel(); //holds the description label
        fInputPanel.add(intPanel, "Value");
        //Description for top panel
        fLblDescription
            = new JLabel(Language.getString("dialog.parameter.analogMaths.lastValuePre", //When En='0', output is
                    "When En='0', output is") + ":");
        intPanel.add(fLblDescription);

        //Bottom horizontal panel
        HorizontalRasterPanel bottomHorizPanel = new HorizontalRasterPanel();
        bottomHorizPanel.addHorizontalRasterGaps(5); //5

        //Create the JRadioButtons in a loop and add them
        Action[] action = new Action[2];
        ButtonGroup optionsGroup = new ButtonGroup();
        options = new JRadioButton[2];

        for (int i = 0; i < options.length; i++)
        {
            // The button's action command falls back to its text, which is the label. The two
            // labels must differ, or both buttons map to index 0.
            action[i]
                = new AbstractAction(optionLabels[i])
                    {
                        //Handles button with index i
                        public void actionPerformed(ActionEvent evt)
                        {
                            for (int j = 0; j < optionLabels.length; j++)
                            {
                                if (evt.getActionCommand().equals(optionLabels[j]))
                                {
                                    setOptionID(j);

                                    break;
                                }
                            }
                        }
                    };

            options[i] = new JRadioButton(action[i]); //JRadioButton
            optionsGroup.add(options[i]); //append option to group
            bottomHorizPanel.add(options[i]); //append option to panel
        }

        // Starts at option 0 until loadFieldContents reads the model.
        setOptionID(0);
        options[0].setSelected(true);

        //set standard-background
        fLblDescription.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        intPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);



        VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
        verticalRasterPanel.add(topHorizPanel);
        verticalRasterPanel.add(bottomHorizPanel);
        add(verticalRasterPanel);
    }

    /**
     * Only the description is refreshed. Radio button texts stay as built, since changing them
     * would also change the action commands matched above.
     */
    public void setLabels()
    {
        //		Labels for top panel
        fLblDescription.setText(Language.getString("dialog.parameter.analogMaths.lastValuePre", //When En='0', output is
                "When En='0', output is") + ":");
    }

    /**
     * This function is for storing the settings.
     * Set optionID to chosen Option ID
     */
    public void setOptionID(int optionID)
    {
        this.optionID = optionID;
    }

    public int getOptionID()
    {
        return optionID;
    }

    /**
     *
     * @see DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents()
    {
        // A null spinner counts as valid.
        return fDecimalPlacesSpinner == null || fDecimalPlacesSpinner.checkValue(true);
    }

    public boolean checkChanged()
    {
        // fAnalog must be an AnalogMathsParameter; otherwise this cast throws ClassCastException.
        return ((AnalogMathsParameter) fAnalog).getEnOutputOptionID() != optionID;
    }

    /**
     * Sets the Analog object reference. This reference is necessary to read
     * and set values! So, load and store fieldcontents will fail without
     * a reference to an Analog object.
     */
    public void setAnalog(Analog analog)
    {
        // Must be called before loadFieldContents, storeFieldContents or checkChanged.
        fAnalog = analog;
    }

    /*
     * (non-Javadoc)
     * @see DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents()
    {
        // Check if a reference to an analog block was set
        if (fAnalog == null)
            throw new IllegalStateException("Before a EnOutputOptionsPanel "
                + "can be use a Reference to an Analog block must be set with " + "'setAnalog'");
        // The stored ID must be 0 or 1, or the array access below throws.
        setOptionID(((AnalogMathsParameter) fAnalog).getEnOutputOptionID());
        // setSelected fires no ActionEvent, so optionID is set explicitly above.
        options[((AnalogMathsParameter) fAnalog).getEnOutputOptionID()].setSelected(true);
    }

    /*
     * (non-Javadoc)
     * @see DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
        // Check if a reference to an analog block was set
        if (fAnalog == null)
            throw new IllegalStateException("Before using a EnOutputOptionsPanel you"
                + " have to set a reference to an AnalogBlockParameter with " + "'setAnalog'");
        ((AnalogMathsParameter) fAnalog).setEnOutputOptionID(optionID);
    }
}
