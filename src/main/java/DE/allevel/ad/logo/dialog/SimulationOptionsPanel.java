/*
 * Builds the simulation tab of an options dialog: seven checkboxes, split into a "Start
 * simulation" group and a "Display" group. The constructor builds every checkbox, so the other
 * methods can be called any time afterwards. loadFieldContents copies stored settings into the
 * boxes, and storeFieldContents writes them back to the same places. Five of the settings are
 * boolean entries in the LogoProperties singleton, and two go through the OptionsIfc passed in.
 * The captions set at construction are English text that stays until setLabels replaces it with
 * Language lookups.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class SimulationOptionsPanel extends DataInputPanel {

    private JCheckBox  fStartSimulationAutomatically;
    private JCheckBox  fSimulateInNetworkAuto;
    private JCheckBox  fShowParameterValues;
    private JCheckBox  fShowStates;

	private JCheckBox  fResetInputs;
	private JCheckBox  fShowTDSimPanel; //TD simulation window enable or disable
    private JCheckBox  fTimeFormat;

	/**
	 * Source and target of the two "show during simulation" settings. The constructor stores it
	 * without a check, so a null value only fails later, inside loadFieldContents or
	 * storeFieldContents.
	 */
	private OptionsIfc fOptions;

	/**
	 * Property keys shared by loadFieldContents and storeFieldContents. Both read these fields at
	 * call time, so a value stored under one of them reloads under the same key.
	 */
	public static String SIMULATION_RESET   = "simulation.resetFlag";
	public static String SIMULATION_TD_MSG   = "simulation.showTDMsg";

	/**
	 * Calls initComponents here so that every checkbox field is non-null before load, store or
	 * setLabels can touch it.
	 */
	public SimulationOptionsPanel(OptionsIfc options) {
        super();
        fOptions = options;
        initComponents();
    }

    public String getTitle() {
        return Language.getString("dialog.options.simulationTab.label", "Simulation");
    }

    private void initComponents() {
        // BorderLayout with no gaps. The strut added to NORTH gives a 12-pixel top margin, and the
        // grouped content fills CENTER.
        setLayout(new BorderLayout(0,0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        
        // Every checkbox gets the same preferred size, 19 raster units wide and one checkbox high,
        // so the rows line up. Each caption here stays until setLabels overwrites it.
        fStartSimulationAutomatically = new JCheckBox("Start simulation when entering simulation mode");
        fStartSimulationAutomatically.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 19, RasterConstants.JCHECK_BOX_HEIGHT));
       
        fSimulateInNetworkAuto = new JCheckBox("Start network simulation when entering simulation mode");
        fSimulateInNetworkAuto.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 19, RasterConstants.JCHECK_BOX_HEIGHT));
       
        fShowParameterValues = new JCheckBox("Show parameter values");
        fShowParameterValues.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 19, RasterConstants.JCHECK_BOX_HEIGHT));
        fShowStates = new JCheckBox("Show states");
        fShowStates.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
                RasterConstants.JCHECK_BOX_HEIGHT));
        
        fResetInputs = new JCheckBox("Reset (Analog) Inputs");
        fResetInputs.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*19,
                RasterConstants.JCHECK_BOX_HEIGHT));

        fTimeFormat = new JCheckBox("Time Display Format 12/24");
        fTimeFormat.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
                RasterConstants.JCHECK_BOX_HEIGHT));
        
        fShowTDSimPanel = new JCheckBox("TD Message Simulation");
        fShowTDSimPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
                RasterConstants.JCHECK_BOX_HEIGHT));

        // The order of the add calls sets the top-to-bottom order within each group, so the
        // reset-inputs box shows as the third row under "Start simulation".
        VerticalRasterPanel startvrp = new VerticalRasterPanel();
        LogoSettingTitlePanel startPanel = new LogoSettingTitlePanel(
        		"raster.titlepanel.startsimulation", "Start simulation");
        HorizontalRasterPanel h1 = createHorizontalPanel(fStartSimulationAutomatically);
        startvrp.add(h1);
        HorizontalRasterPanel h2 = createHorizontalPanel(fSimulateInNetworkAuto);
        startvrp.add(h2);
        HorizontalRasterPanel h3 = createHorizontalPanel(fResetInputs);
        startvrp.add(h3);
        startPanel.add(startvrp);
        
        VerticalRasterPanel displayvrp = new VerticalRasterPanel();
        LogoSettingTitlePanel displayPanel = new LogoSettingTitlePanel(
        		"raster.titlepanel.display", "Display");
        HorizontalRasterPanel h4 = createHorizontalPanel(fShowParameterValues);
        displayvrp.add(h4);
        HorizontalRasterPanel h5 = createHorizontalPanel(fShowStates);
        displayvrp.add(h5);
        
        // The TD message box and the time-format box join the "Display" group after the two state
        // and parameter boxes.
        HorizontalRasterPanel h6 = createHorizontalPanel(fShowTDSimPanel);
        displayvrp.add(h6);
        HorizontalRasterPanel h7 = createHorizontalPanel(fTimeFormat);
        displayvrp.add(h7);
        displayPanel.add(displayvrp);
        
        // Stacks the two titled groups vertically, start group first, in the panel's CENTER area.
        VerticalRasterPanel contentPane = new VerticalRasterPanel();
        contentPane.add(startPanel);
        contentPane.add(displayPanel);
        add(contentPane, BorderLayout.CENTER);
    }
    
    /**
     * Puts a horizontal raster gap before the component in a new row, so every checkbox row starts
     * with the same gap.
     */
    private HorizontalRasterPanel createHorizontalPanel(Component c){
    	HorizontalRasterPanel h1 = new HorizontalRasterPanel();
        h1.addHorizontalRasterGap();
        h1.add(c);
        return h1;
    }

    /**
     * Each LogoProperties lookup passes a fallback as its second argument, which applies when the
     * key has no stored value. Every fallback is false except the TD message one.
     */
    public void loadFieldContents() {
        fStartSimulationAutomatically.setSelected(LogoProperties.instance()
                .getBooleanProperty("simulation.startAutomatically", false));

        fSimulateInNetworkAuto.setSelected(LogoProperties.instance()
        		.getBooleanProperty("simulation.simulateInNetworkAuto", false));
        
        // These two values come from fOptions and not from LogoProperties, which matches where
        // storeFieldContents writes them.
        fShowParameterValues.setSelected(fOptions.getShowParameterValuesDuringSimulation());
        fShowStates.setSelected(fOptions.getShowStatesDuringSimulation());

        fResetInputs.setSelected(LogoProperties.instance().getBooleanProperty(
                SIMULATION_RESET, false));
        
        // Defaults to true, so the TD message box starts checked until a false value has been
        // stored under SIMULATION_TD_MSG.
        fShowTDSimPanel.setSelected(LogoProperties.instance().getBooleanProperty(
                SIMULATION_TD_MSG, true));
        
        fTimeFormat.setSelected(LogoProperties.instance().getBooleanProperty(
        		"simulation.timeFormat", false));
    }

    /**
     * Replaces the construction-time captions with localized text. Each second argument is the
     * text used when the key is missing, and several differ from the initial captions; the network
     * box, for example, ends up mentioning IP availability.
     */
    public void setLabels() {
        fStartSimulationAutomatically.setText(Language.getString(
                "dialog.options.simulationTab.automaticallyStartSimulation",
                "Start simulation when entering simulation mode."));
        
        fSimulateInNetworkAuto.setText(Language.getString(
        	    "dialog.options.simulationTab.SimulateInNetworkAuto",
        	    "Automatically simulate in the network when IP is available."));
        
        fShowStates
        .setText(Language.getString("dialog.options.simulationTab.showStatesDuringSimulation", "Show states"));

        fShowParameterValues.setText(Language.getString(
                "dialog.options.simulationTab.showParameterValuesDuringSimulation",
                "Show parameter values"));

        fResetInputs.setText(Language.getString("dialog.options.simulationTab.resetInputs",
                "Reset Signal State When Start Simulation"));	
        
        fShowTDSimPanel.setText(Language.getString("dialog.options.simulationTab.showTDMsg",
                "Show separated TD Window for Message text"));
        
        // Going by this caption, a checked box means 12-hour display, stored as true under
        // "simulation.timeFormat".
        fTimeFormat.setText(Language.getString("dialog.options.simulationTab.timeFormat", "Display simulation time as 12 hour format"));

    }

    /**
     * Writes each box back under the exact key loadFieldContents reads, so a save followed by a
     * load returns the same checkbox states.
     */
    public void storeFieldContents() {
        LogoProperties.instance().setBooleanProperty("simulation.startAutomatically",
                fStartSimulationAutomatically.isSelected());
        LogoProperties.instance().setBooleanProperty("simulation.simulateInNetworkAuto",
        		fSimulateInNetworkAuto.isSelected());
        
        // Goes through the OptionsIfc setters, because loadFieldContents reads these two values
        // from fOptions.
        fOptions.setShowParameterValuesDuringSimulation(fShowParameterValues.isSelected());
        fOptions.setShowStatesDuringSimulation(fShowStates.isSelected());

        LogoProperties.instance().setBooleanProperty(SIMULATION_RESET,
                fResetInputs.isSelected());
        
        LogoProperties.instance().setBooleanProperty(SIMULATION_TD_MSG,
                fShowTDSimPanel.isSelected());
        
        LogoProperties.instance().setBooleanProperty(
        		"simulation.timeFormat",
                fTimeFormat.isSelected());
    }

     /**
      * Returns FBDDiagram.png scaled with the JTree zoom type.
      */
     public Icon getIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }

    /**
     * Fixed help identifier for this tab.
     */
    public String getHelpIdString() {
        return "extras.options.simulation";
    }
}
