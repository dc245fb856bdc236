package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class represents a generic panel for the parameter dialog. The contents of the parameter panel depends on the
 * block type.<br>
 * <br>
 * The usage of the parameter panel system is as follows:<br>
 * <br>
 * 1. Use the static method "ParameterPanel.createPanels(parameterReference, simulationMode)" to create the parameter
 * panel matching the parameter object; the created panel adds itself to the returned vector. The parameter panel
 * overrides the "setLabels()" method.<br>
 * 2. Override the "loadFieldContents()" and "storeFieldContents()" methods and transfer the panels fields from the
 * parameter object given in the constructor to the panels and vice versa.<br>
 * <br>
 * Every parameter panel is created either in the parameter setting mode or in the simulation mode, depending on the
 * simulation mode flag passed to "createPanels".<br>
 */
public abstract class ParameterPanel extends DataInputPanel {

    /**
     * Listeners on this source changed event.
     */
    protected Vector fParameterPanelSourceChangedListeners;

    /**
     * Contains the current parameter fields. Clear this panel and add a new one to change the current parameter field
     * panels.
     */
    protected JPanel paramPane;

    // representing the groups
    /**
     * Panel for global parameters. Insert all panels for global parameters in here.
     */
    protected VerticalRasterPanel globalParamPane;

    /**
     * Titled group "Current Parameter Value"; it is added to the scroll view last, so it sits at
     * the bottom.
     */
    protected LogoSettingTitlePanel actualPane;

    /**
     * Panel containing the title for the block specific params.
     */
    protected HorizontalRasterPanel blocknamePanel;

    /**
     * Name of this panel, i.e. "Parameter".
     */
    protected String fPanelName;

    /**
     * Titled group around blocknamePanel; it is added to the scroll view first, so it sits at the
     * top.
     */
    protected LogoSettingTitlePanel blockNameTitlePanel;

    /**
     * Used to display the panels, is the canvas of the panel.
     * <p/>
     * Do not do much on this pane, its used internal. Go to the variable you actually want to change/display fields on.
     */
    protected VerticalRasterPanel scrollViewPane;

    /**
     * Titled group "Others"; its content pane holds globalParamPane.
     */
    protected LogoSettingTitlePanel othersPanel;

    /**
     * Reference to the logo setting object, never change this.
     */
    protected Parameter fParameterReference;

    private static final int MINIMAL_HEIGHT = 200;

    /**
     * Minimal width of the component in pixel.
     */
    private static final int MINIMAL_WIDTH = 300;

    /**
     * Constructor for building the panel for the GUI designer.
     */
    public ParameterPanel() {

        // constructor is used for GUI, do not initialize subcomponents
    }

    /**
     * Constructs a new parameter panel for showing and modifying the parameters of the given given parameter object.
     * Constructs sooner or later an instance of a parameter panel sub class.
     */
    public ParameterPanel(Vector panels, Parameter parameterReference) {

        // store variables
        this.fParameterReference = parameterReference;

        // add to panel
        panels.addElement(this);

        // set layout
        this.setLayout(new BorderLayout(0, 0));

        // -----> PANE FOR BLOCK NAME

        blockNameTitlePanel =
                new LogoSettingTitlePanel("dialog.options.generalTab.label", "Parameter", true);

        // panel for the block name
        blocknamePanel = new HorizontalRasterPanel();
        blocknamePanel.addHorizontalRasterGap();

        // add the panel
        blockNameTitlePanel.add(blocknamePanel);

        // -----> PANE FOR BLOCK PARAMETER

        // create/adjust parameter view pane
        paramPane = new JPanel();
        // BorderLayout, so the component added through addParameterPane fills the whole pane.
        paramPane.setLayout(new BorderLayout(0, 0));

        // -----> "current parameter values"
        actualPane = new LogoSettingTitlePanel("dialog.parameter.currentParameter",
                                               "Current Parameter Value");

        // -----> "others"
        // pane which holds global params
        othersPanel = new LogoSettingTitlePanel("raster.titlepanel.others", "Others");
        globalParamPane = new VerticalRasterPanel();
        othersPanel.getContentPane().add(globalParamPane);

        // -----> scrollview for the boxes

        scrollViewPane = new VerticalRasterPanel();
        // The order of these adds sets the order on screen from top to bottom: block name, block
        // parameters, others, current values.
        scrollViewPane.add(blockNameTitlePanel);
        scrollViewPane.add(paramPane);

        // add global params
        scrollViewPane.add(othersPanel);
        scrollViewPane.add(actualPane);

        // use this vertical raster panel as panel to let the scroll pane scroll the content
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        // The fixed 12 pixel gap sits inside the scrolled content, so it scrolls away together
        // with the groups.
        contentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        contentPane.add(scrollViewPane, BorderLayout.CENTER);

        // add a scroll pane with the vertical alignment panel
        JScrollPane scrollPane = new JScrollPane(contentPane);
        scrollPane.setBorder(null);
        // This panel uses BorderLayout, so the scroll pane goes to the center and fills the panel.
        this.add(scrollPane);
    }

    /**
     * Adds to the center of paramPane's BorderLayout. Only the most recently added component there
     * is laid out and sized.
     */
    protected final void addParameterPane(JComponent parameterPanel) {
        paramPane.add(parameterPanel);
    }

    /**
     * Adds a listener for changes of the source (reference) of the parameter panel.
     */
    public void addParamterPanelSourceChangedListener(ParameterPanelSourceChangedListener ppscl) {

        // A listener that is already registered is not added again, so each one is notified at
        // most once per event.
        if (!getParameterPanelSourceChangedListeners().contains(ppscl)) {
            getParameterPanelSourceChangedListeners().add(ppscl);
        }
    }

    /**
     * Removes a listener for changes of the source (reference) of the parameter panel.
     */
    public void removeParameterPanelSourceChangedListener(ParameterPanelSourceChangedListener ppscl) {

        // Removing a listener that is not registered changes nothing.
        getParameterPanelSourceChangedListeners().remove(ppscl);
    }

    /**
     * Notifies all listeners that the parameter panel source changed.
     */
    public void fireParameterPanelSourceChangedEvent(Block newSource) {

        // Notification runs over a copy, so a listener may add or remove listeners while being
        // called without disturbing this round. Such changes take effect from the next event.
        Vector clone = (Vector) getParameterPanelSourceChangedListeners().clone();

        // call listener
        for (Enumeration e = clone.elements(); e.hasMoreElements();) {
            ((ParameterPanelSourceChangedListener) e.nextElement())
                    .parameterPanelSourceChanged(this, newSource);
        }
    }

    /**
     * Returns a vector of all registered listeners on the source changed event on this parameter panel.
     */
    public Vector getParameterPanelSourceChangedListeners() {

        // The vector is created on first use with room for two. The live vector is returned, so a
        // caller that changes it changes the registrations.
        if (fParameterPanelSourceChangedListeners == null) {
            fParameterPanelSourceChangedListeners = new Vector(2);
        }

        return fParameterPanelSourceChangedListeners;
    }

    /**
     * Returns a vector with all parameter panels of the given LogoSettings object with their specific methods
     * overridden.
     */
    public static Vector createPanels(Parameter parameterReference, boolean simulationMode)
            throws IOException {

        // This vector is filled as a side effect, because the ParameterPanel constructor adds each
        // new panel to it.
        Vector panels = new Vector();

        String panelClassName = "";
        String parameterClassName = parameterReference.getClass().getName();

        // extract the classname without the package name

        StringTokenizer st = new StringTokenizer(parameterClassName, ".");

        while (st.hasMoreTokens()) {
            // Keeps the last dot-separated token, which is the class name without its package.
            panelClassName = st.nextToken();
        }

        // Create correct parameterpanel class name in reference to parameterClassName
        if (parameterClassName.startsWith("DE.allevel.ad.kop.model")) {
            // Cuts the last 9 characters, the length of "Parameter", and appends "Panel". A simple
            // name shorter than 9 characters throws StringIndexOutOfBoundsException.
            panelClassName =
                    "DE.allevel.ad.kop.model.panel." +
                    panelClassName.substring(0, panelClassName.length() - 9) + "Panel";
        } else {
            // Example: DE.allevel.ad.logo.model.PulseRelayParameter maps to
            // DE.allevel.ad.logo.model.panel.PulseRelayPanel.
            panelClassName =
                    "DE.allevel.ad.logo.model.panel." +
                    panelClassName.substring(0, panelClassName.length() - 9) + "Panel";
        }

        // look for the parameter panel class and create an instance
        CodeBlock exe = new CodeBlock(panelClassName);
        // Arguments are added in constructor order (Vector, Parameter, boolean), which matches the
        // panel constructors such as PulseRelayPanel's.
        exe.addParameter(panels);

        // adding parameter
        try {
            // The type is given as Parameter rather than the runtime class, so it matches the
            // declared constructor parameter. A NoSuchMethodException here is ignored and
            // construction is still attempted.
            exe.addParameter("DE.allevel.ad.logo.model.Parameter", parameterReference);
        } catch (NoSuchMethodException e) {
            // nothing has to be done
        }

        // adding simulation mode
        exe.addParameter(simulationMode);

        try {
            // The new panel is reached through panels, where its own constructor registered it.
            exe.execConstructor();
        } catch (NoSuchMethodException e) {

            // there have been problems in the constructor of the parameter panel object
            // or the constructor was missing.

            Exception ie = exe.getInternalException();
            ie.printStackTrace();

            // Reflection wraps an exception thrown inside the constructor, so its target is
            // printed as well to show the real cause.
            if (ie instanceof InvocationTargetException) {
                ((InvocationTargetException) ie).getTargetException().printStackTrace();
            }

            // A missing constructor and a failure inside it both reach the caller as one
            // IOException that names the class.
            throw new IOException(
                    "Class " + panelClassName +
                    " does not seem to have the requested constructor or an Error within the Constructor occured.");
        }

        return panels;
    }

    /**
     * Returns the name of the panel.
     */
    public String getPanelName() {
        return fPanelName;
    }

    public Parameter getParameterReference() {
        return fParameterReference;
    }

    @Override
    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    /**
     * Returns the title of the data input panel.
     */
    @Override
    public String getTitle() {
        return getPanelName();
    }

    /**
     * Sets the panels name.
     */
    public void setPanelName(String name) {
        this.fPanelName = name;
    }
}
