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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class implements a panel to select the output of an analog maths
 * block when En='0'.
 *
 */
public class EnOutputOptionsPanel extends DataInputPanel
{
  /**
   * NumericSpinnerHandler.
   */
  private class DecimalPlacesSpinnerHandler implements NumericSpinnerListener
  {
    /**
     * Called whenever the spinner value has changed.
     */
    public void spinnerChanged(SpinnerChangedEvent se)
    {
      fDecimalPlacesSpinner.checkValue(true);
    }
  }
  
 

  /**
   * The reference to the Analog block.
   */
  private Analog fAnalog;

  // CONTROLS ---------------------------------------------- 
    
  /** The label for the description */
  private JLabel fLblDescription;
  
  /** Spinner for the decimal places */
  private EditableNumericSpinner fDecimalPlacesSpinner;
  
  /** Label for the layout preview */
  private JLabel fLblPreview;
    
  private int optionID;

  private JRadioButton[] options;

  /**
   * The array index is the option ID: 0 for "0", 1 for last value; actions find the ID by matching
   * this text.
   */
  private String[] optionLabels = new String[] { "0", Language.getString("dialog.parameter.analogMaths.lastValue", "Last Value")
                                               };

  // CONTAINERS ----------------------------------------------------  
   
  /** The components of this panel */      
  protected JPanel     fInputPanel;
  protected CardLayout fInputManager;
  
 

  /**
   * Construct a new EnOutputOptionsPanel.
   *
   */
  public EnOutputOptionsPanel()
  {
    super();
    initComponents();
  }

  /**
   * Initialize (create) the components of this panel.
   */
  private void initComponents()
  {
    setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    HorizontalRasterPanel topHorizPanel = new HorizontalRasterPanel();
    // first row  - description
    topHorizPanel.addHorizontalRasterGap();
    fInputManager = new CardLayout(0, 0);
    fInputPanel   = new JPanel(fInputManager);
    topHorizPanel.add(fInputPanel);
    
    // description label
    HorizontalRasterPanel intPanel = new HorizontalRasterPanel();
    fInputPanel.add(intPanel, "Value");
    fLblDescription = new JLabel(Language.getString("dialog.parameter.analogMaths.lastValuePre", "When En='0', output is") + ":");   
    intPanel.add(fLblDescription);
    
    // second row - options
    HorizontalRasterPanel bottomHorizPanel = new HorizontalRasterPanel();
    bottomHorizPanel.addHorizontalRasterGaps(5);
    Action action[]  = new Action[2];
    ButtonGroup optionsGroup = new ButtonGroup(); 
    options = new JRadioButton[2];
    for(int i=0;i<options.length;i++){
      action[i] = new AbstractAction(optionLabels[i]) {
        public void actionPerformed(ActionEvent evt) {
          for(int j=0;j<optionLabels.length;j++){
            // The action command defaults to the Action name, i.e. the label, so the first label
            // equal to the command gives the ID.
            if(evt.getActionCommand().equals(optionLabels[j])){
              setOptionID(j);
              break;
            }
          }
        }
      };
      options[i] = new JRadioButton(action[i]);
      options[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4,RasterConstants.JRADIO_BUTTON_HIEGHT));
      optionsGroup.add(options[i]);
      bottomHorizPanel.add(options[i]);
    }
    // Option 0 is the initial choice until loadFieldContents reads the block.
    setOptionID(0);
    options[0].setSelected(true);
  
    
    // Layout     
    fLblDescription.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    intPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    
    VerticalRasterPanel verticalRasterPanel=new VerticalRasterPanel();
    verticalRasterPanel.add(topHorizPanel);
    verticalRasterPanel.add(bottomHorizPanel);
    add(verticalRasterPanel);
  }
  
  /**
   * Set the labels of the components of this panel.
   */
  public void setLabels()
  {
    fLblDescription.setText(Language.getString("dialog.parameter.analogTrigger.decimalPlaces", "Decimal places:")); 
  }
  
  public void setOptionID(int optionID){
    this.optionID=optionID;
  }
  
  public int getOptionID(){
    return optionID;
  }
  
  /**
   * Check the content of each component of this panel.
   *
   * @return true if all fields are valid
   */
  public boolean checkFieldContents()
  {              
    return fDecimalPlacesSpinner.checkValue(true);       
  }

  /**
   * Check if the user has changed anything
   *
   * @return true if any value has changed
   */
  public boolean checkChanged()
  {
    // The block must be an AnalogMathsParameter; only the selected option is compared, not the
    // spinner.
    return ((AnalogMathsParameter)fAnalog).getEnOutputOptionID() != optionID;    
  }

  /**
   * Set the Analog block.
   *
   * @param analog  Analog block
   */
  public void setAnalog(Analog analog)
  {
    fAnalog = analog;
  }

  /**
   * Load the contents of the model into each component of this panel.
   */
  public void loadFieldContents()
  {
    // setAnalog must be called before loading; otherwise this fails fast instead of with a
    // NullPointerException.
    if (fAnalog == null)
    {
      throw new IllegalStateException("Before a EnOutputOptionsPanel can be use a Reference to an Analog block must be set with 'setAnalog'");
    }    
    
    setOptionID(((AnalogMathsParameter)fAnalog).getEnOutputOptionID());
    // The stored ID is used as an array index and must be 0 or 1, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    options[((AnalogMathsParameter)fAnalog).getEnOutputOptionID()].setSelected(true);
  }

  /**
   * Store the content of each component of this panel into the model.
   */
  public void storeFieldContents()
  {
    if (fAnalog == null)
    {
      throw new IllegalStateException("Before using a EnOutputOptionsPanel you have to set a reference to an AnalogBlockParameter with 'setAnalog'");
    }
    ((AnalogMathsParameter)fAnalog).setEnOutputOptionID(optionID);
  }
}
