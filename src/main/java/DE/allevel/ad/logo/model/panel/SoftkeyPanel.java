package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog panel for a softkey parameter: a Type group (Switch or Momentary) and a State group (On
 * or Off). In simulation mode it also shows a live state checkbox.
 */
public class SoftkeyPanel extends AbstractProtectionPanel implements ParameterSetListener
{


  private VerticalRasterPanel ivjParameterPanel = null;
  private RasterGroupPanel ivjStateBorder = null;
  private ButtonGroup ivjStateGroup = null;
  private RasterGroupPanel ivjTypeBorder = null;
  private ButtonGroup ivjTypeGroup = null;
  private JRadioButton ivjMomentaryButton = null;
  private JRadioButton ivjOffButton = null;
  private JRadioButton ivjOnButton = null;
  private JRadioButton ivjSwitchButton = null;
  private JCheckBox currentValueCheckBox = null;
  private SoftkeyParameter parameter = null;

  /**
   * Constructor
   */
  public SoftkeyPanel()
  {
    // Sets layout only and leaves parameter and fParameterReference null, so the field load, store
    // and check methods cannot be used on this instance.
    super();
    initialize();
  }

  /**
   * Constructor for special parameterReference
   * @param     parameterReference      the ParameterReference contains as content the specific parameter
   *                                          including all element specific values
   * @param     simulationMode          if true the panel is in simulation mode,
   *                                          else not
   */
  public SoftkeyPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
  {
    super(panels, parameterReference, simulationMode);

    // Throws ClassCastException unless the reference is a SoftkeyParameter. The later casts of
    // fParameterReference rely on this.
    parameter = (SoftkeyParameter) parameterReference;

    // add the panel for parameter setting
    addParameterPane(getParameterPanel());

    // if simulation mode add current parameter checkbox
    if (simulationMode)
    {
      currentParameterBorderPanel = new HorizontalRasterPanel();
      // Without simulation mode the pane holding the live state is hidden instead of filled.
      actualPane.getContentPane().add(currentParameterBorderPanel);
      currentValueCheckBox = new JCheckBox(Language.getString("dialog.parameter.softkey.state", "Status"));
      currentValueCheckBox.setFont(FontScaleUtil.getScaleFont(1, FontScaleUtil.getScaleFontSize()));
      currentValueCheckBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // By the time actionPerformed runs, the click or key has already toggled the box, so
          // isSelected() is the new state that gets pushed into the simulation.
          parameter.setSimulationSwitchState(new SoftkeyParameter.SwitchState(currentValueCheckBox.isSelected()));
        }
      });
      currentParameterBorderPanel.add(currentValueCheckBox);

      // Registered only in simulation mode, the only case where currentValueCheckBox exists.
      // parameterUpdated and parameterSet rely on this.
      parameterReference.addParameterSetListener(this);
    }
    else
      actualPane.setVisible(false);
      
    // Protection controls are shown only when the target hardware reports the "softkeyProtection"
    // feature.
    boolean state = parameter.getBlock().getWiringDiagram().getHardware().supports("softkeyProtection");
    setProtectionVisible(state);    
  }


  /**
   * Checks all fields to see if their value has changed since it has been loaded
   *
   * @return     true if any content values in the dialog have changed
   */
  public boolean checkChanged()
  {
    if (super.checkChanged())
    {
      return true;
    }

    SoftkeyParameter model = (SoftkeyParameter)fParameterReference;

    // Each group has two buttons, so Switch not selected means Momentary, and On not selected
    // means Off. Comparing one button per group covers every case.
    if (getSwitchButton().isSelected())
    {
      if (!model.isSwitch())
      {
        return true;
      }
    }
    else
    {
      if (model.isSwitch())
      {
        return true;
      }
    }
    if (getOnButton().isSelected())
    {
      if (!model.isOn())
      {
        return true;
      }
    }
    else
    {
      if (model.isOn())
      {
        return true;
      }
    }

    return false;
  }


  /**
   * Checks the fields of the dialog to be correct.
   *
   * @return     true if the content of all fields is correct
   */
  public boolean checkFieldContents()
  {
    return true;
  }


  /**
   * Event to be fired before dialog is closed
   */
  public void closeEvent()
  {
    // Detaches this panel from the parameter so parameter changes no longer reach a closed dialog.
    getParameterReference().removeParameterSetListener(this);
  }


  /**
   * Gets the MomentaryButton property (javax.swing.JRadioButton) value.
   *
   * @return     the MomentaryButton property value
   */
  private JRadioButton getMomentaryButton()
  {
    if (ivjMomentaryButton == null)
    {
      try
      {
        ivjMomentaryButton = new javax.swing.JRadioButton();
        ivjMomentaryButton.setName("MomentaryButton");
        ivjMomentaryButton.setText("Momentary");
        // The Type buttons are 9 raster units wide, against 2 for On/Off, within a 12-unit-wide
        // group border.
        ivjMomentaryButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
        ivjMomentaryButton.setActionCommand("");
        getTypeGroup().add(ivjMomentaryButton);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjMomentaryButton;
  }


  /**
   * Gets the OffButton property (javax.swing.JRadioButton) value.
   *
   * @return     the OffButton property value
   */
  private JRadioButton getOffButton()
  {
    if (ivjOffButton == null)
    {
      try
      {
        ivjOffButton = new javax.swing.JRadioButton();
        ivjOffButton.setName("OffButton");
        // Off starts selected, so the State group has a selection before any model data is loaded.
        ivjOffButton.setSelected(true);
        ivjOffButton.setText("Off");
        ivjOffButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
        getStateGroup().add(ivjOffButton);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjOffButton;
  }


  /**
   * Gets the OnButton property (javax.swing.JRadioButton) value.
   *
   * @return     the OnButton property value
   */
  private JRadioButton getOnButton()
  {
    if (ivjOnButton == null)
    {
      try
      {
        ivjOnButton = new javax.swing.JRadioButton();
        ivjOnButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 2,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
        ivjOnButton.setName("OnButton");
        ivjOnButton.setText("On");
        getStateGroup().add(ivjOnButton);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjOnButton;
  }


  /**
   * Gets the parameterPanel property (javax.swing.JPanel) value.
   *
   * @return     the parameterPanel property value
   */
  private JPanel getParameterPanel()
  {
    if (ivjParameterPanel == null)
    {
      try
      {
        ivjParameterPanel = new VerticalRasterPanel();
        ivjParameterPanel.setName("ParameterPanel");

        ivjParameterPanel.add(getTypeBorder().getSecondLevelRasterGroupPanel());
        ivjParameterPanel.add(getStateBorder().getSecondLevelRasterGroupPanel());
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjParameterPanel;
  }


  /**
   * Gets the StateBorder property (RasterGroupPanel) value.
   *
   * @return     the StateBorder property value
   */
  private RasterGroupPanel getStateBorder()
  {
    if (ivjStateBorder == null)
    {
      try
      {
        ivjStateBorder = new RasterGroupPanel("dialog.parameter.softkey.statusParameter", "State");
        ivjStateBorder.setName("StateBorder");

        JPanel titlePane = ivjStateBorder.getContentPane();
        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        verPanel.add(getOnButton());
        verPanel.add(getOffButton());
        titlePane.add(verPanel);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }

    // This runs on every call, not just on creation, so each setLabels call reapplies the size and
    // background.
    ivjStateBorder.setPreferredSize(
        new Dimension(RasterConstants.RASTER_SIZE * 12, (int) (RasterConstants.RASTER_SIZE * 3.5f)));
    getOnButton().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    getOffButton().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    ivjStateBorder.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return ivjStateBorder;
  }


  /**
   * Gets the StateGroup property (javax.swing.ButtonGroup) value.
   *
   * @return     the StateGroup property value
   */
  private ButtonGroup getStateGroup()
  {
    if (ivjStateGroup == null)
    {
      try
      {
        ivjStateGroup = new javax.swing.ButtonGroup();
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjStateGroup;
  }


  /**
   * Gets the SwitchButton property (javax.swing.JRadioButton) value.
   *
   * @return     the SwitchButton property value
   */
  private JRadioButton getSwitchButton()
  {
    if (ivjSwitchButton == null)
    {
      try
      {
        ivjSwitchButton = new javax.swing.JRadioButton();
        ivjSwitchButton.setName("SwitchButton");
        // Switch starts selected, so the Type group defaults to Switch before loadFieldContents
        // runs.
        ivjSwitchButton.setSelected(true);
        ivjSwitchButton.setText("Switch");
        ivjSwitchButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
        getTypeGroup().add(ivjSwitchButton);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjSwitchButton;
  }


  /**
   * Gets the TypeBorder property (RasterGroupPanel) value.
   *
   * @return     the TypeBorder property value
   */
  private RasterGroupPanel getTypeBorder()
  {
    if (ivjTypeBorder == null)
    {
      try
      {
        ivjTypeBorder = new RasterGroupPanel("dialog.parameter.softkey.type", "Type");
        ivjTypeBorder.setName("TypeBorder");

        JPanel titlePane = ivjTypeBorder.getContentPane();
        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        verPanel.add(getSwitchButton());
        verPanel.add(getMomentaryButton());
        titlePane.add(verPanel);
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
      // Height is truncated to int. For example, with RASTER_SIZE 5 it is (int) 17.5 = 17.
      ivjTypeBorder.setPreferredSize(
          new Dimension(RasterConstants.RASTER_SIZE * 12, (int) (RasterConstants.RASTER_SIZE * 3.5f)));

      getSwitchButton().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      getMomentaryButton().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      ivjTypeBorder.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      ivjTypeBorder.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }
    return ivjTypeBorder;
  }


  /**
   * Gets the TypeGroup property (javax.swing.ButtonGroup) value.
   *
   * @return     the TypeGroup property value
   */
  private ButtonGroup getTypeGroup()
  {
    if (ivjTypeGroup == null)
    {
      try
      {
        ivjTypeGroup = new javax.swing.ButtonGroup();
      }
      catch (Throwable ivjExc)
      {
        handleException(ivjExc);
      }
    }
    return ivjTypeGroup;
  }


  /**
   * Called whenever the part throws an exception.
   *
   * @param     exception      Throwable
   */
  private void handleException(Throwable exception)
  {
  }


  /**
   * Initialize the class.
   */
  private void initialize()
  {
    try
    {
      setName("SoftkeyPanel");
      setLayout(new java.awt.FlowLayout());
      // main uses this size as the starting frame size.
      setSize(52, 32);
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }
  }


  /**
   * Loads all data from parameter set into the view.
   *
   */
  public void loadFieldContents()
  {
    super.loadFieldContents();
    SoftkeyParameter model = (SoftkeyParameter)fParameterReference;

    // Each ButtonGroup holds exactly two buttons, and selecting one deselects the other. So only
    // the matching button needs to be set.
    if (model.isSwitch())
      getSwitchButton().setSelected(true);
    else
    {
      getMomentaryButton().setSelected(true);
    }
    if (model.isOn())
      getOnButton().setSelected(true);
    else
    {
      getOffButton().setSelected(true);
    }
  }


  /**
   * main entrypoint - starts the part when it is run as an application.
   *
   * @param     args      java.lang.String[]
   */
  public static void main(String[] args)
  {
    try
    {
      javax.swing.JFrame frame = new javax.swing.JFrame();
      SoftkeyPanel aSoftkeyPanel;
      aSoftkeyPanel = new SoftkeyPanel();
      // Builds the parameter panel for the standalone run. It is not added to this panel.
      aSoftkeyPanel.getParameterPanel();
      frame.setContentPane(aSoftkeyPanel);
      frame.setSize(aSoftkeyPanel.getSize());
      frame.addWindowListener(new java.awt.event.WindowAdapter()
      {
        public void windowClosing(java.awt.event.WindowEvent e)
        {
          System.exit(0);
        }
      });
      // The frame is shown first so its insets are known. They are then added so the content area
      // keeps the panel's full size, e.g. 52 + left + right wide.
      frame.show();
      java.awt.Insets insets = frame.getInsets();
      frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
      frame.setVisible(true);
    }
    catch (Throwable exception)
    {
      System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.ParameterPanel");
      exception.printStackTrace(System.out);
    }
  }


  /**
   * Parameter set callback method.
   *
   * @param parameter reference to the parameter that changed
   * @param newParameterText new parameter text
   */
  public void parameterSet(Parameter parameter, String newParameterText)
  {
    try
    {
      // Mirrors the parameter's switch state onto the On/Off buttons. Failures are printed and
      // never propagated to the caller.
      if (((SoftkeyParameter) parameter).getSwitchState())
        getOnButton().setSelected(true);
      else
        getOffButton().setSelected(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Text and Label design of the view.
   */
  public void setLabels()
  {
    super.setLabels();


    // Type borderpanel
    getTypeBorder().updateTitle("dialog.parameter.softkey.type", "Type");

    // Type borderpanel -> Switch button
    getSwitchButton().setText(Language.getString("dialog.parameter.softkey.switch", "Switch"));

    // Type borderpanel -> Momentary button
    getMomentaryButton().setText(Language.getString("dialog.parameter.softkey.momentary", "Momentary"));

    // State borderpanel
    getStateBorder().updateTitle("dialog.parameter.softkey.statusParameter", "State");

    // State borderpanel -> On button
    getOnButton().setText(Language.getString("dialog.parameter.softkey.on", "On"));

    getOffButton().setText(Language.getString("dialog.parameter.softkey.off", "Off"));
  }


  /**
   * Stores all data from view into the parameter set of the dialog.
   */
  public void storeFieldContents()
  {
    super.storeFieldContents();

    SoftkeyParameter model = (SoftkeyParameter)fParameterReference;

    // Mode true stands for Switch and false for Momentary, the same mapping isSwitch() uses in
    // loadFieldContents.
    if (getSwitchButton().isSelected())
      model.setMode(true);
    else
    {
      model.setMode(false);
    }
    // Stores the state as a Boolean object, whereas checkChanged reads it back via isOn().
    if (getOnButton().isSelected())
      model.setSwitchState(Boolean.TRUE);
    else
    {
      model.setSwitchState(Boolean.FALSE);
    }
  }
  
  public void parameterUpdated(ParameterUpdateEvent e)
  {
    SoftkeyParameter parameter = (SoftkeyParameter) fParameterReference;
    // Keeps the simulation checkbox in step with the model's simulated state when it changes from
    // outside this panel.
    currentValueCheckBox.setSelected(parameter.getSimulationSwitchState().getState());
  }
}
