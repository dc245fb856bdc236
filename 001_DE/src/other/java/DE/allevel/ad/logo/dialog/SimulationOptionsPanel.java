/*
 * Edits simulation settings that live in two places. The start-automatically, reset-inputs and
 * TD-message flags are kept in the LogoProperties singleton. The parameter-value and state display
 * flags are kept in the OptionsIfc passed to the constructor. loadFieldContents copies both stores
 * into the check boxes, and storeFieldContents writes the box states back to the same keys and
 * setters, so the two methods must stay in step. Until loadFieldContents runs, every box shows the
 * JCheckBox default of unchecked.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class SimulationOptionsPanel extends DataInputPanel
{
    private JCheckBox fStartSimulationAutomatically;
    private JCheckBox fShowParameterValues;
    private JCheckBox fShowStates;
    private JCheckBox fResetInputs;
    private JCheckBox fShowTDSimPanel;
    private OptionsIfc fOptions;
    
    /**
     * Property keys used by both loading and storing. Changing one of these strings means values
     * saved under the old key are no longer read.
     */
    public static String SIMULATION_RESET = "simulation.resetFlag";
    public static String SIMULATION_TD_MSG = "simulation.showTDMsg";
    
    
    public SimulationOptionsPanel (OptionsIfc options)
    {
        super ();
        fOptions = options;
        // Only builds the widgets; their checked states come from loadFieldContents.
        initComponents ();
    }

    public String getTitle ()
    {
        return Language.getString ("dialog.options.simulationTab.label",
                "Simulation");
    }

    private void initComponents ()
    {
        this.setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
        fStartSimulationAutomatically = new JCheckBox (
                "Start simulation when entering simulatio mode");
        fShowParameterValues = new JCheckBox ("Show parameter values");
        fShowStates = new JCheckBox ("Show states");
        fResetInputs = new JCheckBox ("Reset (Analog) Inputs");
        
        add (fStartSimulationAutomatically);
        // Struts of 10 pixels split the boxes into three groups: the start option, the display
        // options, and the reset option.
        add (Box.createVerticalStrut (10));
        add (fShowParameterValues);
        add (fShowStates);
        fShowTDSimPanel = new JCheckBox ("TD Message Simulation");
        add (fShowTDSimPanel);
        add (Box.createVerticalStrut (10));
        add (fResetInputs);
    }

    public void loadFieldContents ()
    {
        // The start flag is read under a literal key that storeFieldContents repeats. The fallback
        // argument is false here and for the reset flag, but true for the TD message flag.
        fStartSimulationAutomatically.setSelected (LogoProperties.instance ()
                .getBooleanProperty ("simulation.startAutomatically", false));
        fShowParameterValues.setSelected (fOptions
                .getShowParameterValuesDuringSimulation ());
        fShowStates.setSelected (fOptions.getShowStatesDuringSimulation ());
        fResetInputs.setSelected (LogoProperties.instance().getBooleanProperty (SIMULATION_RESET, false));
        fShowTDSimPanel.setSelected (LogoProperties.instance().getBooleanProperty (SIMULATION_TD_MSG, true));
    }

    public void setLabels ()
    {
        // Overwrites the label texts set in initComponents with localized strings, each with its
        // own English fallback.
        fStartSimulationAutomatically
            .setText (Language
                    .getString (
                            "dialog.options.simulationTab.automaticallyStartSimulation",
                            "Start simulation when entering simuulation mode."));
        fShowStates.setText (Language.getString (
                "dialog.options.simulationTab.showStatesDuringSimulation", "Show states"));
        fShowParameterValues
                .setText (Language
                        .getString (
                                "dialog.options.simulationTab.showParameterValuesDuringSimulation",
                                "Show parameter values"));

  fResetInputs
            .setText (Language
                    .getString (
                            "dialog.options.simulationTab.resetInputs",
                            "Reset Signal State When Start Simulation"));
  fShowTDSimPanel
      .setText (Language
              .getString (
                      "dialog.options.simulationTab.showTDMsg",
                      "Show separated TD Window for Message text"));
    }

    public void storeFieldContents ()
    {
        LogoProperties.instance ().setBooleanProperty (
                "simulation.startAutomatically",
                fStartSimulationAutomatically.isSelected ());
        // These two settings go to the options object rather than to LogoProperties.
        fOptions.setShowParameterValuesDuringSimulation (fShowParameterValues
                .isSelected ());
        fOptions.setShowStatesDuringSimulation (fShowStates.isSelected ());
      LogoProperties.instance().setBooleanProperty (SIMULATION_RESET, fResetInputs.isSelected ());
      LogoProperties.instance().setBooleanProperty (SIMULATION_TD_MSG, fShowTDSimPanel.isSelected ());
    }

    public Icon getIcon ()
    {
        // Icon for this tab, looked up by its file name.
        return Global.getIcon ("Simulation.gif");
    }
}
